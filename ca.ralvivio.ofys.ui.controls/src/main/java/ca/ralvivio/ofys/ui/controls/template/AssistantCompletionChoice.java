/*
 * Builds a fill-in form from a template string: each ${label;format} placeholder becomes a masked
 * or date field, and each ${label;a/b/c} placeholder becomes a multi-select list, laid out in
 * columns of six beside a live preview. Every field keeps its placeholder text under the "VAR" key
 * and its current value under "VAL". Any edit calls doReplaces, which substitutes all values into
 * the template and refreshes the preview. OK stores the substituted text in textToWrite and hands
 * the inserted values to the assist text for highlighting. A choice ending in ":$name" opens a
 * nested instance on the completion with that name.
 */
package ca.ralvivio.ofys.ui.controls.template;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.MaskedText;
import ca.ralvivio.ofys.ui.controls.MsgBox;
import ca.ralvivio.ofys.ui.controls.MyStyledText;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.textAssistant.AssistText;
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
	
	private static final String RESULTAT = Messages.getString("AssistantCompletionChoice.RESULTAT");//$NON-NLS-1$
	private static final String TITLE    = Messages.getString("AssistantCompletionChoice.TITRE");   //$NON-NLS-1$
	private static final String OK       = Messages.getString("AssistantCompletionChoice.OK");      //$NON-NLS-1$
	private static final String CANCEL   = Messages.getString("AssistantCompletionChoice.ANNULER"); //$NON-NLS-1$

	/**
	 * Conjunction placed before the last of several selected list choices.
	 */
	protected static final String ET = Messages.getString("AssistantCompletionChoice.ET"); //$NON-NLS-1$

	/**
	 * Command key on macOS, Control elsewhere.
	 */
	protected static int ctrlCmd = LibPlugin.ON_MAC ? SWT.COMMAND : SWT.CTRL;
	
	private String textToWrite;
	/**
	 * Fixed capacity of 20 list fields and 20 text fields; one more throws
	 * ArrayIndexOutOfBoundsException. Slots fill from index 0 upward, which lets doReplaces stop
	 * at the first empty one.
	 */
	private final List[] lstControls = new org.eclipse.swt.widgets.List[20];
	private final Control[] txtText = new Control[20];
	/**
	 * These counters start at -1 and are incremented before use, so each holds the index of the
	 * most recently created label, text field or list.
	 */
	private int iLabel = -1;
	private int iControl = -1;
	private int iList = -1;
	protected MyStyledText txtStyledText;
	/**
	 * Field values in the order doReplaces substitutes them (text fields, then lists), used to
	 * style the inserted text in the preview and the assist text.
	 */
	protected java.util.List<String> stringForSetRange;
	private String formatOrChoices;
	private final AssistText assistText;
	protected XTemplate[] lstCompletions;
	
	
	/**
	 * assist may be null, as for nested instances opened from a sub-template choice; s is the
	 * template to fill and completions is the pool searched for sub-templates.
	 */
	public AssistantCompletionChoice(AssistText assist, Shell parentShell, String s, XTemplate[] completions) {
		super(parentShell, TITLE, null,null);
		assistText    = assist;
		textToWrite   = s;
		lstCompletions = completions;
		setButtonLabels(new String[] {OK, CANCEL});
		setImageType(0);
	}
		
	@Override
	protected Control createPersonnalArea(Composite parent) {
		Composite main = new Composite(parent,SWT.NONE);
		main.setLayout(new FormLayout());
		String tempRc = textToWrite;
		
		// Without any placeholder, the template is shown as a plain label and no preview is built,
		// so txtStyledText stays null.
		if (tempRc.indexOf("${") == -1) {
			Label lbl = new Label(main, SWT.NONE);
			lbl.setText(tempRc);
			
			FormData data = new FormData();
			data.top   = new FormAttachment(0);
			data.left  = new FormAttachment(0);
			data.right = new FormAttachment(100);
			
			lbl.setLayoutData(data);
			return main;
		}
		
		
		int iLastAccollade;
		Control lastControl = null;
		Label[] lblLabel = new Label[150];
		
		java.util.List<Control> allControls = new ArrayList<Control>();

		Control firstControl = null;
		Control leftControl = null;

		// Each ${label;format} or ${label;choice1/choice2/...} becomes a label followed by an input control
		while(tempRc.indexOf("${")>-1) {			
			int iTempRcDebut = tempRc.indexOf("${");
		    int iPointVirg   = tempRc.indexOf(";", iTempRcDebut);	  
		    // The closing brace is searched from the start of the remaining text, not from the
		    // marker. A placeholder counts only in the order ${ then ; then }. A brace after the
		    // marker without that order skips the fragment; otherwise the loop stops.
		    iLastAccollade   = tempRc.indexOf("}");
		    
		    if (iLastAccollade > iPointVirg && iPointVirg > iTempRcDebut) {
		    	iLabel++;
		    	
		    	// Start a new column every 6 fields
		    	if (iLabel != 0 && iLabel % 6 == 0) {
		    		// Field 7 (iLabel 6) starts a second column: its label returns to the top, and
		    		// it and all later fields attach 20 px right of field 6's label.
		    		leftControl = lblLabel[iLabel - 1];
		    	}
		    	
		    	String label = tempRc.substring(iTempRcDebut+2,iPointVirg);
				lblLabel[iLabel] = new Label(main,SWT.NONE);
				lblLabel[iLabel].setText(label);
				
				FormData data;
				
				
				if (lastControl == null) {
					data = new FormData();
					data.left = new FormAttachment(0);
					data.top  = new FormAttachment(0);
					data.width = 200;
				} else {
					data = new FormData();
					if (leftControl != null) {
						data.left = new FormAttachment(leftControl, 20);
					} else {
						data.left = new FormAttachment(0);
					}
					data.top  = iLabel % 6 == 0 ? new FormAttachment(0) : new FormAttachment(lastControl, 3);
					data.width = 200;
				}
				lblLabel[iLabel].setLayoutData(data);
				
				// Example: ${Side;left/right} gives the label "Side" and the choices "left/right",
				// which make a list; text without a slash is a date keyword or an input mask.
				formatOrChoices = tempRc.substring(iPointVirg+1, iLastAccollade);
				
				if (formatOrChoices.indexOf("/")>-1) {
			    	iList++;
			    	lstControls[iList] = new List(main,SWT.MULTI | SWT.BORDER);
					allControls.add(lstControls[iList]);
			    	
			    	String[] rcs = formatOrChoices.split("/");
			    	for(String element : rcs) {
			    		lstControls[iList].add(element);
			    	}
	
			    	// The first choice is preselected only when it needs no sub-template, since
			    	// selecting one opens a nested dialog; VAL starts as that first choice either
			    	// way.
			    	if ((rcs[0]).indexOf(":$") == -1) {
			    		lstControls[iList].select(0);
			    	}
			    	
			    	lstControls[iList].setData("VAL",rcs[0]);
		    		
					data = new FormData();
					if (leftControl != null) {
						data.left = new FormAttachment(leftControl, 20);
					} else {
						data.left = new FormAttachment(0);
					}
					data.top = new FormAttachment(lblLabel[iLabel]);
					data.width = 200;
					// One row per choice, 19 px on macOS and 15 px elsewhere; three choices give
					// 45 px.
					data.height = rcs.length * (LibPlugin.ON_MAC ? 19 : 15); 
					lstControls[iList].setLayoutData(data);
					// VAR is the whole placeholder, braces included, so doReplaces can find and
					// replace it in the template.
					lstControls[iList].setData("VAR",tempRc.substring(iTempRcDebut,iLastAccollade+1));
	
					lstControls[iList].addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent se) {
							String s = "";
					    	List list = (List)se.getSource();
					    	for (int k=0;k<list.getSelectionCount();k++) {
					    		String selTxt = list.getSelection()[k];
					    		// A choice of the form "text:$name" opens the sub-template "name"
					    		if (selTxt.indexOf(":$")>-1) {
									String subProp = selTxt.substring(selTxt.indexOf(":$") + 2);
									
									selTxt = selTxt.substring(0,selTxt.indexOf(":$"));
									// A caption in parentheses such as "(other)" contributes
									// nothing; only the sub-template result is inserted.
									if (selTxt.trim().startsWith("(") && selTxt.endsWith(")")) {
										selTxt = "";
									}
									
									// The sub-template result is cached on the list under its
									// name, so reselecting reuses it instead of reopening the
									// dialog; Delete or Backspace clears that cache.
									if (lstCompletions != null && (list.getData(subProp) == null || ((String)list.getData(subProp)).length() == 0)) {
										String subPropVal = "";
										// The loop does not stop on a match, so the last
										// completion with that name wins.
										for (XTemplate compProp : lstCompletions) {
											if (compProp.getName().equals(subProp)) {
												subPropVal = compProp.getResult();
											}
										}
										if (subPropVal.length()>0) {
											AssistantCompletionChoice win = new AssistantCompletionChoice(null, getShell(), subPropVal,lstCompletions);
											// An answer of 0 is the OK button; on any other
											// answer, only the caption text is kept and cached.
											int rep = win.open();
											if (rep == 0) {
												selTxt = selTxt+(win.getTextToWrite());
											}
										}
										list.setData(subProp,selTxt);
									} else {
										selTxt = (String)list.getData(subProp);
									}
					    		}
					    		
					    		if (k==0) {
					    			s = selTxt;
					    		}else {
					    			
					    			// Selections A, B and C join as "A, B " + ET + "C": middle
					    			// items are preceded by a comma, and the last by a space and
					    			// the conjunction.
					    			s+= (k==list.getSelectionCount()-1 ? " " + ET:", ") + selTxt;
					    		}
					    	}
					    	list.setData("VAL",s);
					    	
							// The whole text is rebuilt from every field, so the values of the
							// other fields stay in the preview.
							String theString = doReplaces();
							txtStyledText.setText(theString);
							txtStyledText.setStyleRanges(txtStyledText.getStyleRangesList(theString, stringForSetRange));
						}
					});
					lstControls[iList].addMouseListener(new MouseAdapter() {
						
						@Override
						public void mouseDoubleClick(MouseEvent e) {
							// A double-click accepts the form, just like OK.
							btnPressed(0);
							getMyDialog().close();							
						}
					});

					lstControls[iList].addKeyListener(new KeyListener() {

						@Override
						public void keyReleased(org.eclipse.swt.events.KeyEvent e) {
							if (((List)e.getSource()).getSelectionCount()>0 && ((List)e.getSource()).getSelectionIndex() > -1) {
								// Deleting on a sub-template choice clears its cached result and
								// replays the selection, which opens the nested dialog again.
								if ((e.keyCode == SWT.DEL || e.keyCode == SWT.BS)) {
									String selTxt = ((List)e.getSource()).getItem(((List)e.getSource()).getSelectionIndex());
									if (selTxt.indexOf(":$")>-1) {
										String SubProp = selTxt.substring(selTxt.indexOf(":$") + 2);
										((List)e.getSource()).setData(SubProp,null);
										((List)e.getSource()).notifyListeners(SWT.Selection, new Event());
									}
							    	
								}
							}
						}
						
						@Override
						public void keyPressed(org.eclipse.swt.events.KeyEvent e) {
							if (e.keyCode == SWT.ARROW_UP) {
								if (((List)e.getSource()).getSelectionIndex() == 0) {
									// Up on the first item wraps to the last, and Down on the last
									// wraps to the first. doit=false suppresses the default move,
									// and the manual notify refreshes VAL and the preview.
									e.doit = false;
									((List)e.getSource()).setSelection(((List)e.getSource()).getItemCount() - 1);
									((List)e.getSource()).notifyListeners(SWT.Selection, new Event());
								}
							}
							else if (e.keyCode == SWT.ARROW_DOWN) {
								if (((List)e.getSource()).getSelectionIndex() == ((List)e.getSource()).getItemCount() - 1) {
									e.doit = false;
									((List)e.getSource()).setSelection(0);
									((List)e.getSource()).notifyListeners(SWT.Selection, new Event());
								}
							}
						}

					});
					
					lastControl = lstControls[iList];
				} else {
			    	iControl++;
			    	
			    	
			    	// The keywords date and date_partielle, in any letter case, give a calendar
			    	// field, and the second also accepts partial dates; any other text is used as
			    	// the input mask.
			    	if (formatOrChoices.toLowerCase().equals("date") || formatOrChoices.toLowerCase().equals("date_partielle")) {
			    		
			    		txtText[iControl] = new MyCalendarText(main, SWT.BORDER).getControl();
			    		
						((MyCalendarText)txtText[iControl]).getTextControl().setAllowPartial(formatOrChoices.toLowerCase().equals("date_partielle"));
					} else {
						txtText[iControl] = new MaskedText(main,SWT.BORDER,formatOrChoices, MaskedText.VALID_NOT, MaskedText.CASE_NORMAL) {

							@Override
							protected boolean numKeyPressed(char eventchar) {
								boolean ret = true;
				            	if ((eventchar<'0' || eventchar>'9') && (eventchar!='.')) {
				            		ret = false;
								}
								return ret;
							}
						};
					}
			    	allControls.add(txtText[iControl]);
					txtText[iControl].setData("VAR",tempRc.substring(iTempRcDebut,iLastAccollade+1));
					// Text fields start empty, so their placeholder vanishes from the preview
					// until the user types into them.
					txtText[iControl].setData("VAL","");
					
					data = new FormData();
					if (leftControl != null) {
						data.left = new FormAttachment(leftControl, 20);
					} else {
						data.left = new FormAttachment(0);
					}
					data.top = new FormAttachment(lblLabel[iLabel]);
					data.width = 200;
					txtText[iControl].setLayoutData(data);
					
					// VAL is written on the text's parent, the same control that holds VAR,
					// because doReplaces reads both keys from that control.
					final ModifyListener modifyListener = new ModifyListener() {
						@Override
						public void modifyText(ModifyEvent ke) {
					    	((Text)ke.getSource()).getParent().setData("VAL",((Text)ke.getSource()).getText());
							String theString = doReplaces();
							txtStyledText.setText(theString);
							txtStyledText.setStyleRanges(txtStyledText.getStyleRangesList(theString, stringForSetRange));
						}
					};
					// A date is typed in the calendar's own text, whose parent is the calendar.
					if (txtText[iControl] instanceof MyCalendarText) {
						((MyCalendarText)txtText[iControl]).getTextControl().addModifyListener(modifyListener);
					} else {
						((MaskedText)txtText[iControl]).addModifyListener(modifyListener);
					}

					txtText[iControl].addKeyListener(new KeyAdapter() {
		            	@Override
						public void keyPressed(KeyEvent e) {
		            		// Enter in a text field accepts the form; it is skipped only when the
		            		// owning assist text has been disposed.
		            		boolean hasDoneCR = (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR);
		            		if(hasDoneCR && (assistText == null || !assistText.getStyledText().isDisposed())) {
								btnPressed(0);
								getMyDialog().close();							
		            		}
		            	}
		            });
					
					lastControl = txtText[iControl];
				}
				
				// Focus goes to the first field created, whether it is a list or a text field.
				if (firstControl == null) {
					if (iList == 0) {
						firstControl = lstControls[0];
					} else {
						if (txtText[0] instanceof IControl) {
							firstControl = ((IControl)txtText[0]).getControl();
						} else if (txtText[0] instanceof MyCalendarText) {
							firstControl = txtText[0];
						}
					}
				}
				
			    // The processed placeholder is dropped, so the next indexOf finds the one that
			    // follows.
			    tempRc = tempRc.substring(iLastAccollade + 1);
		    } else if (iLastAccollade > iTempRcDebut) {
				tempRc = tempRc.substring(iLastAccollade + 1);
		    } else {
		    	break;
		    }
		}

		Label lblTxtTextToWrite = new Label(main, SWT.NONE);
		
		lblTxtTextToWrite.setText(RESULTAT);
		
		FormData data;
		
		data = new FormData();
		data.top = new FormAttachment(0);
		// The result label and preview sit 15 px right of the last label, which places them beside
		// the last column.
		data.left = (iLabel >= 0) ? new FormAttachment(lblLabel[iLabel], 15) : new FormAttachment(0);
		data.width = 400;
		
		lblTxtTextToWrite.setLayoutData(data);
		
		String theString = doReplaces();
		
		txtStyledText = new MyStyledText(main);
		txtStyledText.setTextWithDefaultStyleRanges(theString);
		txtStyledText.setStyleRanges(txtStyledText.getStyleRangesList(theString, stringForSetRange));
		
		data = new FormData();
		data.top = new FormAttachment(lblTxtTextToWrite);
		data.left = (iLabel >= 0) ? new FormAttachment(lblLabel[iLabel], 15) : new FormAttachment(0);
		data.bottom =  new FormAttachment(100);
		data.width = 400;

		txtStyledText.setLayoutData(data);
		
		if (firstControl != null) {
			firstControl.setFocus();
		}
		
		// The tab order follows the order of placeholders in the template.
		Control[] controls = new Control[allControls.size()];
		
		int ii = 0;
		for(Control control: allControls) {
			controls[ii++] = control;
		}

		main.setTabList(controls);
		return main;
	}
	
	@Override
	protected boolean btnPressed(int btnId) {
		// Button 0 is OK. The substituted text replaces the template, and the inserted values are
		// appended to the assist text's LISTRANGE list, or become that list if none exists.
		if (btnId == 0) {
			textToWrite = doReplaces();
			if (assistText != null && !assistText.getStyledText().isDisposed()) {
				java.util.List<String> assistRange = null;
				if (assistText.getData("LISTRANGE") != null) {
					assistRange = (java.util.List<String>)assistText.getData("LISTRANGE");
				}
				if (assistRange == null) {
					assistRange = stringForSetRange;
				} else {
					// The existing list is extended in place, so ranges from earlier insertions
					// are kept.
					assistRange.addAll(stringForSetRange);
				}
				assistText.setData("LISTRANGE", assistRange);
			}
		} else {
			 // Any other button leaves an empty result.
			 textToWrite = "";
		}
		return true;
	}

	protected String doReplaces() {
		// A fresh list is built on each call, so the ranges always match the latest values.
		stringForSetRange = new ArrayList<String>();
		String textTemp = textToWrite;
		for(Control c : txtText) {
			// Slots are filled from index 0 upward, so the first null marks the end.
			if (c == null) {
				break;
			}
			textTemp = strTran (textTemp,(String) c.getData("VAR"),(String) c.getData("VAL"));
			stringForSetRange.add((String) c.getData("VAL"));
		}
		for(List c : lstControls) {
			if (c == null) {
				break;
			}
			textTemp = strTran (textTemp,(String) c.getData("VAR"),(String) c.getData("VAL"));
			stringForSetRange.add((String) c.getData("VAL"));
		}
		
		return textTemp;
	}
	
	public String getTextToWrite() {
		return textToWrite;
	}
	
	/**
	 * Replaces every occurrence of o with n in ps; for example, strTran("a-b-c", "-", "+") gives
	 * "a+b+c". The loop also stops when the next match is found at the same index as the previous
	 * one.
	 */
	public static String strTran (
		String ps,
		String o,
		String n
		) {
		String s = ps;
		int i    = s.indexOf(o);
		int h    = -1;
		
		while ((i >- 1) && (i != h) ) {
			h= i;
			s = s.substring(0,i) + n + s.substring(i+o.length());
		 	i = s.indexOf(o);
		}
		return s;
    }

	
	
	public final AssistText getAssistText() {
		return assistText;
	}
	
}
