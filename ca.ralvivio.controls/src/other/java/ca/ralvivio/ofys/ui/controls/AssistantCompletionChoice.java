/*
 * Builds a dialog that turns a template containing ${label;spec} placeholders into a filled-in
 * text. createPersonnalArea parses the template once, making a labelled input for each
 * placeholder: a multi-select list when the spec has "/"-separated choices, otherwise a date or
 * masked text field. Each input keeps its placeholder under "VAR" and its current answer under
 * "VAL". Every edit calls doReplaces, which rebuilds the result by replacing each VAR with its VAL
 * and refreshes the styled preview. On OK, btnPressed stores the result for getTextToWrite and
 * appends the inserted values to the AssistText's "LISTRANGE" data.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XICompletionProposal;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.library.LibPlugin;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AssistantCompletionChoice extends MsgBox {

	private static final String RESULTAT = Messages.getString("AssistantCompletionChoice.RESULTAT"); //$NON-NLS-1$
	private static final String TITLE = Messages.getString("AssistantCompletionChoice.TITRE"); //$NON-NLS-1$
	private static final String OK = Messages.getString("AssistantCompletionChoice.OK"); //$NON-NLS-1$
	private static final String CANCEL = Messages.getString("AssistantCompletionChoice.ANNULER"); //$NON-NLS-1$
	protected static final String ET = Messages.getString("AssistantCompletionChoice.ET"); //$NON-NLS-1$
	/**
	 * Platform modifier mask: Command on Mac, Control elsewhere.
	 */
	protected static int ctrlCmd = LibPlugin.ON_MAC ? SWT.COMMAND : SWT.CONTROL;

	private String textToWrite;
	/**
	 * Up to 20 choice lists and 20 field controls, filled from index 0 upward; doReplaces stops at
	 * the first empty slot.
	 */
	private final List[] lstControls = new List[20];
	private final Control[] txtText = new Control[20];
	/**
	 * Indexes of the last label, field and list created; -1 means none yet.
	 */
	private int iLabel = -1;
	private int iControl = -1;
	private int iList = -1;
	protected MyStyledText txtStyledText;
	/**
	 * The VAL strings used in the last doReplaces call, passed to the preview for style ranges.
	 */
	protected java.util.List<String> stringForSetRange;
	private String formatOrChoices;
	final AssistText assistText;
	protected XICompletionProposal[] lstCompletions;

	public AssistantCompletionChoice(final AssistText assist, final Shell parentShell, final String s, final XICompletionProposal[] completions) {
		super(parentShell, TITLE, null, null);
		this.assistText = assist;
		this.textToWrite = s;
		this.lstCompletions = completions;
		setButtonLabels(new String[] { OK, CANCEL });
		setImageType(SWT.NONE);
	}

	@Override
	protected Control createPersonnalArea(final Composite parent) {

		//initialisation
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new FormLayout());

		//Local variables
		Label[] lblLabel = new Label[150];

		String tempRc = this.textToWrite;
		int iTempRcDebut;
		int iPointVirg;
		int iLastAccollade;
		String label;

		//test rapide si possible
		if (tempRc.indexOf("${") == -1) { //$NON-NLS-1$
			Label lbl = new Label(main, SWT.NONE);
			lbl.setText(tempRc);

			FormData data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			lbl.setLayoutData(data);
			return main;
		}


		java.util.List<Control> allControls = new ArrayList<Control>();
		Control firstControl = null;
		Control leftControl = null;
		Control lastControl = null;
		FormData data;

		while (tempRc.indexOf("${") > -1) { //$NON-NLS-1$
			iTempRcDebut = tempRc.indexOf("${"); //$NON-NLS-1$
			// The ";" is searched from the "${", the "}" from the beginning of the remaining text,
			// so a placeholder is taken only when its ";" lies before the first "}".
			iPointVirg = tempRc.indexOf(";", iTempRcDebut); //$NON-NLS-1$
			iLastAccollade = tempRc.indexOf("}");//$NON-NLS-1$
			// Handles a full ${label;spec}, for example "${Sex;M/F}" gives label "Sex", spec "M/F"
			// and VAR "${Sex;M/F}".
			if ((iLastAccollade > iPointVirg) && (iPointVirg > iTempRcDebut)) {
				//label
				iLabel++;

				if (iLabel != 0) {
					// Every sixth label (index 6, 12, ...) starts a new 200-wide column to the
					// right of the previous label, with its top reset to 0.
					if ((iLabel % 6) == 0) {
						leftControl = lblLabel[iLabel - 1];
					}
				}

				label = tempRc.substring(iTempRcDebut + 2, iPointVirg);
				lblLabel[iLabel] = new Label(main, SWT.NONE);
				lblLabel[iLabel].setText(label);

				if (lastControl == null) {
					data = new FormData();
					data.left = new FormAttachment(0);
					data.top = new FormAttachment(0);
					data.width = 200;
				} else {
					data = new FormData();
					if (leftControl != null) {
						data.left = new FormAttachment(leftControl, 20);
					} else {
						data.left = new FormAttachment(0);
					}
					data.top = ((iLabel % 6) == 0) ? new FormAttachment(0) : new FormAttachment(lastControl, 3);
					data.width = 200;
				}

				lblLabel[iLabel].setLayoutData(data);

				this.formatOrChoices = (tempRc.substring(iPointVirg + 1, iLastAccollade));

				//Choix multiple
				if (this.formatOrChoices.indexOf("/") > -1) { //$NON-NLS-1$
					this.iList++;
					this.lstControls[this.iList] = new List(main, SWT.BORDER | SWT.MULTI);
					allControls.add(this.lstControls[this.iList]);
					String[] rcs = this.formatOrChoices.split("/");//$NON-NLS-1$
					for (String element : rcs) {
						this.lstControls[this.iList].add(element);
					}
					// An item containing ":$" names a sub-proposal after the marker; the first
					// item is preselected only if it is not one.
					if (rcs[0].indexOf(":$") == -1) {
						this.lstControls[this.iList].select(0);
					}
					// VAL starts as the raw first item so the preview is filled before any
					// selection.
					this.lstControls[this.iList].setData("VAL", rcs[0]); //$NON-NLS-1$

					data = new FormData();
					if (leftControl != null) {
						data.left = new FormAttachment(leftControl, 20);
					} else {
						data.left = new FormAttachment(0);
					}
					data.top = new FormAttachment(lblLabel[iLabel]);
					data.width = 200;
					// Sized to show every item: 19 px per item on Mac, 15 otherwise.
					data.height = rcs.length * (ControlsPlugin.ON_MAC ? 19 : 15);
					this.lstControls[this.iList].setLayoutData(data);
					this.lstControls[this.iList].setData("VAR", tempRc.substring(iTempRcDebut, iLastAccollade + 1));
					this.lstControls[this.iList].addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(final SelectionEvent se) {
							String s = "";
							List list = (List) se.getSource();
							for (int k = 0; k < list.getSelectionCount(); k++) {
								String selTxt = list.getSelection()[k];
								// For an item "text:$Name", the proposal whose getName equals
								// "Name" supplies a nested template; its filled result is appended
								// to "text" and cached on the list under "Name". A later selection
								// reuses the cache instead of reopening the dialog.
								if (selTxt.indexOf(":$") > -1) {
									String subProp = selTxt.substring(selTxt.indexOf(":$") + 2);
									selTxt = selTxt.substring(0, selTxt.indexOf(":$"));

									// Item text that is wholly in parentheses is dropped, keeping
									// only the nested result.
									if (selTxt.trim().startsWith("(") && selTxt.endsWith(")")) {
										selTxt = "";
									}

									if ((AssistantCompletionChoice.this.lstCompletions != null) && ((list.getData(subProp) == null) || (((String) list.getData(subProp)).length() == 0))) {

										String subPropVal = "";
										for (XICompletionProposal compProp : AssistantCompletionChoice.this.lstCompletions) {
											if (compProp.getName().equals(subProp)) {
												subPropVal = compProp.getResult();
											}
										}
										if (subPropVal.length() > 0) {
											// The nested dialog gets no AssistText, so its OK only
											// computes text and does not touch LISTRANGE.
											AssistantCompletionChoice win = new AssistantCompletionChoice(null, getShell(), subPropVal, AssistantCompletionChoice.this.lstCompletions);

											int rep = win.open();
											if (rep == 0) {

												selTxt += win.getTextToWrite();

											}
										}

										list.setData(subProp, selTxt);
									} else {

										selTxt = (String) list.getData(subProp);

									}
								}
								if (k == 0) {
									s = selTxt;
								} else {

									// Selections are joined with ", ", except the last, which is
									// preceded by a space and the ET message.
									s += (k == (list.getSelectionCount() - 1)) ? " " + AssistantCompletionChoice.ET : ", ";
									s += selTxt;
								}
							}
							((List) se.getSource()).setData("VAL", s);

							String theString = doReplaces();
							AssistantCompletionChoice.this.txtStyledText.setText(theString);
							AssistantCompletionChoice.this.txtStyledText.setStyleRanges(AssistantCompletionChoice.this.txtStyledText.getStyleRangesList(theString, AssistantCompletionChoice.this.stringForSetRange));
						}
					});
					this.lstControls[this.iList].addMouseListener(new MouseAdapter() {

						@Override
						public void mouseDoubleClick(final MouseEvent e) {

							// A double-click commits the dialog as OK would.
							btnPressed(0);
							getMyDialog().close();
						}

						@Override
						public void mouseDown(final MouseEvent e) {
						}

					});

					this.lstControls[this.iList].addKeyListener(new KeyListener() {
						public void keyPressed(final KeyEvent e) {
							// Up on the first item and Down on the last wrap around. doit is
							// cleared to stop the default move, and Selection is fired by hand
							// because setSelection does not notify listeners, so the preview would
							// stay stale.
							if (e.keyCode == SWT.ARROW_UP) {
								if (((List) e.getSource()).getSelectionIndex() == 0) {
									e.doit = false;

									((List) e.getSource()).setSelection(((List) e.getSource()).getItemCount() - 1);
									((List) e.getSource()).notifyListeners(SWT.Selection, new Event());
								}
							} else if (e.keyCode == SWT.ARROW_DOWN) {
								if (((List) e.getSource()).getSelectionIndex() == (((List) e.getSource()).getItemCount() - 1)) {
									e.doit = false;

									((List) e.getSource()).setSelection(0);
									((List) e.getSource()).notifyListeners(SWT.Selection, new Event());
								}
							}
						}

						public void keyReleased(final KeyEvent e) {

							// Delete or Backspace on a sub-proposal item clears its cached value
							// and reselects it, so the nested dialog opens again.
							if ((((List) e.getSource()).getSelectionCount() > 0) && (((List) e.getSource()).getSelectionIndex() > -1) && ((e.keyCode == SWT.DEL) || (e.keyCode == SWT.BS))) {
								String selTxt = ((List) e.getSource()).getItem(((List) e.getSource()).getSelectionIndex());
								if (selTxt.indexOf(":$") > -1) {
									String subProp = selTxt.substring(selTxt.indexOf(":$") + 2);
									((List) e.getSource()).setData(subProp, null);
									((List) e.getSource()).notifyListeners(SWT.Selection, new Event());
								}
							}
						}

					});
					lastControl = this.lstControls[this.iList];
				}
				//Format ou date ou nombre
				else {
					this.iControl++;
					if (this.formatOrChoices.toLowerCase().equals("date")) { //$NON-NLS-1$
						// Date
						this.txtText[this.iControl] = new MyCalendarText(main, SWT.BORDER).getControl();
						((MyCalendarText) this.txtText[this.iControl]).getTextControl().setAllowPartial(this.formatOrChoices.toLowerCase().equals("date_partielle")); //$NON-NLS-1$
					} else {
						this.txtText[this.iControl] = new MaskedText(main, SWT.BORDER, this.formatOrChoices, MaskedText.VALID_NOT, 0) {
							@Override
							protected boolean numKeyPressed(final char eventchar) {
								boolean ret = true;
								// Numeric keys accept only digits and '.'.
								if (((eventchar < '0') || (eventchar > '9')) && (eventchar != '.')) {
									ret = false;
								}
								return ret;
							}
						};
					}
					allControls.add(this.txtText[this.iControl]);
					this.txtText[this.iControl].setData("VAR", tempRc.substring(iTempRcDebut, iLastAccollade + 1)); //$NON-NLS-1$
					// Text fields start with an empty VAL, so their placeholders disappear from
					// the preview until typed into.
					this.txtText[this.iControl].setData("VAL", ""); //$NON-NLS-1$

					data = new FormData();
					if (leftControl != null) {
						data.left = new FormAttachment(leftControl, 20);
					} else {
						data.left = new FormAttachment(0);
					}
					data.top = new FormAttachment(lblLabel[iLabel]);
					data.width = 200;
					this.txtText[this.iControl].setLayoutData(data);

					((MaskedText) this.txtText[this.iControl]).addModifyListener(new ModifyListener() {
						@Override
						public void modifyText(final ModifyEvent ke) {
							((Text) ke.getSource()).getParent().setData("VAL", ((Text) ke.getSource()).getText()); //$NON-NLS-1$
							String theString = doReplaces();
							AssistantCompletionChoice.this.txtStyledText.setText(theString);
							AssistantCompletionChoice.this.txtStyledText.setStyleRanges(AssistantCompletionChoice.this.txtStyledText.getStyleRangesList(theString, AssistantCompletionChoice.this.stringForSetRange));
						}
					});

					this.txtText[this.iControl].addKeyListener(new KeyAdapter() {
						@Override
						public void keyPressed(final KeyEvent e) {
							final boolean hasDoneCR = (e.keyCode == SWT.KEYPAD_CR) || (e.keyCode == SWT.CR);
							// Enter commits as OK, unless the target AssistText's styled text is
							// already disposed; a null assistText (nested dialog) still commits.
							if (hasDoneCR) {
								// nested dialogs have no AssistText
								if ((AssistantCompletionChoice.this.assistText == null) || !AssistantCompletionChoice.this.assistText.getStyledText().isDisposed()) {
									btnPressed(0);
									getMyDialog().close();
								}
							}
						}

					});
					lastControl = this.txtText[this.iControl];
				}

				if (firstControl == null) {
					// Focus goes to the first list if the first input was a list, otherwise to the
					// inner text of the first masked field.
					if (this.iList == 0) {
						firstControl = this.lstControls[0];
					} else if (this.txtText[0] instanceof MaskedText) {
						firstControl = ((MaskedText) this.txtText[0]).myText;
					} else if (this.txtText[0] instanceof MyCalendarText) {
						firstControl = this.txtText[0];
					}
				}
				// Parsing continues after this placeholder's "}".
				tempRc = tempRc.substring(iLastAccollade + 1);
			} else if (iLastAccollade > iTempRcDebut) {
				// A "${...}" without a ";" before the "}" is skipped; the loop ends when no "}"
				// follows the "${", including when an earlier "}" comes first.
				tempRc = tempRc.substring(iLastAccollade + 1);
			} else {
				break;
			}
		}

		Label lblTxtTextToWrite = new Label(main, SWT.NONE);
		lblTxtTextToWrite.setText(RESULTAT);

		data = new FormData();
		data.top = new FormAttachment(0);
		// The preview sits to the right of the last label created, if any.
		data.left = (this.iLabel >= 0) ? new FormAttachment(lblLabel[this.iLabel], 15) : new FormAttachment(0);
		data.width = 400;
		lblTxtTextToWrite.setLayoutData(data);

		String theString = doReplaces();
		this.txtStyledText = new MyStyledText(main);
		this.txtStyledText.setTextWithDefaultStyleRanges(theString);
		this.txtStyledText.setStyleRanges(this.txtStyledText.getStyleRangesList(theString, this.stringForSetRange));
		data = new FormData();
		data.top = new FormAttachment(lblTxtTextToWrite);
		data.left = (this.iLabel >= 0) ? new FormAttachment(lblLabel[this.iLabel], 15) : new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		data.width = 400;
		this.txtStyledText.setLayoutData(data);
		if (firstControl != null) {
			firstControl.setFocus();
		}

		Control[] controls = new Control[allControls.size()];
		int ii = 0;
		for (Control control : allControls) {
			controls[ii++] = control;
		}
		// Tab order follows the order in which the inputs were created.
		main.setTabList(controls);

		System.out.println(this.iList);

		return main;
	}

	@Override
	protected void btnPressed(final int btnId) {
		// Button 0 is OK. Any other button leaves textToWrite empty, which is what a caller such
		// as a parent dialog sees from getTextToWrite.
		if (btnId == 0) {
			this.textToWrite = doReplaces();
			//Add to AssistantText
			if ((this.assistText != null) && (!this.assistText.getStyledText().isDisposed())) {
				java.util.List<String> assistRange = null;
				if (this.assistText.getData("LISTRANGE") != null) {
					assistRange = (java.util.List<String>) this.assistText.getData("LISTRANGE");
				}
				if (assistRange == null) {
					assistRange = this.stringForSetRange;
				} else {
					// Inserted values are appended to an existing LISTRANGE list; otherwise this
					// dialog's list becomes LISTRANGE.
					assistRange.addAll(this.stringForSetRange);
				}
				this.assistText.setData("LISTRANGE", assistRange);

			}

		} else {
			this.textToWrite = "";
		}
	}

	protected String doReplaces() {
		// Recreated on each call, so it holds only the current answers: text fields first, then
		// lists.
		this.stringForSetRange = new ArrayList<String>();
		String textTemp = this.textToWrite;

		for (Control c : this.txtText) {
			if (c == null) {
				break;
			}
			textTemp = strTran(textTemp, (String) c.getData("VAR"), (String) c.getData("VAL")); //$NON-NLS-1$
			this.stringForSetRange.add((String) c.getData("VAL")); //$NON-NLS-1$
		}
		for (List c : this.lstControls) {
			if (c == null) {
				break;
			}
			textTemp = strTran(textTemp, (String) c.getData("VAR"), (String) c.getData("VAL")); //$NON-NLS-1$
			this.stringForSetRange.add((String) c.getData("VAL")); //$NON-NLS-1$
		}
		return textTemp;
	}

	public String getTextToWrite() {
		return this.textToWrite;
	}

	/**
	 * Replaces every occurrence of o with n, searching again from the start after each change. It
	 * stops when a match is found at the same index as the previous one, so strTran("x", "x",
	 * "xx") gives "xx" instead of looping; strTran("a-b-c", "-", "+") gives "a+b+c".
	 */
	public static String strTran(final String ps, final String o, final String n) {
		int i, h;
		String s = ps;

		h = -1;
		i = s.indexOf(o);
		while ((i > -1) && (i != h)) {
			h = i;
			s = s.substring(0, i) + n + s.substring(i + o.length());
			i = s.indexOf(o);
		}
		return s;
	}

	/**
	 * @return the assistText
	 */
	public final AssistText getAssistText() {
		return this.assistText;
	}

}
