/*
 * Builds a form with one input widget per template field and shows, as the user types, the text
 * made from the template's fixed pieces and the entered values. The fields come either from a
 * given list or from parsing a template definition string, and DRaw entries add fixed text but get
 * no widget. Each FieldControl reports edits through onValueChange; the dialog's implementation
 * stores the value in fieldsValue and calls refreshText. refreshText runs generateText, which
 * rebuilds the display text, the write text and the measurement and data lists that the getters
 * expose. The result widget exists only after createCustomArea, so regeneration before then
 * updates the strings alone.
 */
package ca.ralvivio.ofys.ui.controls.template;

import ca.ralvivio.ofys.client.modules.template.DDate;
import ca.ralvivio.ofys.client.modules.template.DField;
import ca.ralvivio.ofys.client.modules.template.DList;
import ca.ralvivio.ofys.client.modules.template.DNum;
import ca.ralvivio.ofys.client.modules.template.DRaw;
import ca.ralvivio.ofys.client.modules.template.DText;
import ca.ralvivio.ofys.client.modules.template.TemplateDefinitionParser;
import ca.ralvivio.ofys.client.modules.template.TypeDeDonnee;
import ca.ralvivio.ofys.client.modules.template.TypeDeMesure;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.DateText;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.ComplexNumberText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TemplateAssistTextDialog extends MyMessageDialogBuilder {

	/**
	 * Composite holding a label above one input control, chosen by the field's concrete type
	 * (DText, DList, DNum or DDate). Each control's listener turns the current input into a string
	 * and passes it, with the field, to onValueChange, which subclasses implement.
	 */
	public static abstract class FieldControl extends Composite {

		DField field;
		Label label;
		Control control;

		public FieldControl(Composite parent, DField f) {
			super(parent, SWT.NONE);
			this.field = f;
			this.label = new Label(this, SWT.LEFT);
			label.setText(f.name);
			if (f instanceof DText) {
				final DText dtext = (DText) f;
				int style = SWT.BORDER;
				// wrap is a Boolean, so the null check avoids an unboxing failure; only an
				// explicit true makes the text multi-line.
				if (dtext.wrap != null && dtext.wrap == true) {
					style |= SWT.MULTI;
				}
				// The computeSize override swaps in the field's fixed height and width, when
				// given, for the preferred size, and keeps SWT's computed value for any dimension
				// left null.
				final Text text = new Text(this, style) {
					@Override
					public Point computeSize(int wHint, int hHint, boolean changed) {

						Point size = super.computeSize(wHint, hHint, changed);

						if (dtext.height != null) {
							size.y = dtext.height;
						}
						if (dtext.width != null) {
							size.x = dtext.width;
						}

						return size;
					}
					@Override
					protected void checkSubclass() {           // allow subclassing an SWT widget
					}
				};
				text.addModifyListener(new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent e) {
						onValueChange(f, text.getText());
					}
				});
				if (dtext.maxLen != null) {
					text.setTextLimit(dtext.maxLen);
				}

				// The green background and tooltip mark fields whose value generateText also
				// collects into lstDonnees; DET_EP selects the details tooltip and every other
				// type the other tooltip.
				if (dtext.typeDeDonnee != null && !dtext.typeDeDonnee.equals(TypeDeDonnee.S_O)) {
					text.setBackground(ResourceGetter.getColor(192, 255, 192));
					if (dtext.typeDeDonnee.equals(TypeDeDonnee.DET_EP))
						text.setToolTipText(Messages.getString("AUTO_ADD_DETAILS_EX"));
					else
						text.setToolTipText(Messages.getString("AUTO_ADD_DX"));

				}
				this.control = text;
			}
			else if (f instanceof DList) {
				final DList dList= (DList) f;
				int style = SWT.V_SCROLL | SWT.BORDER;
				if (dList.multiple != null && dList.multiple == true) {
					style |= SWT.MULTI;
				}
				final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(this, style);
				// The array is one longer than items so that index 0 holds the empty choice, e.g.
				// items {"R1","R2","R3"} become {"","R1","R2","R3"}. Every item index is shifted
				// by one as a result.
				String values[] = new String[((DList) f).items.length + 1];

				values[0] = ""; 										// Pour permettre le choix vide
				for (int i = 1; i < values.length; i++) {
					values[i] = ((DList) f).items[i - 1];
				}
				list.setItems(values);
				list.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						String s = "";
						// Joins the selected items in order: the first stands alone, middle ones
						// follow ", ", and the last follows a space and the localized ET string.
						// Three selections R1, R2, R3 give "R1, R2 " + ET + "R3"; a single
						// selection is passed through unchanged.
						for (int k = 0; k < list.getSelectionCount(); k++) {
							String selTxt = list.getSelection()[k];
							if (k == 0)
								s = selTxt;
							else
								s += ((k == list.getSelectionCount() - 1) ? ( " " + TemplateAssistTextDialog.ET) : ", ") + selTxt;
						}
						onValueChange(f, s);
					}
				});
				list.addKeyListener(new KeyListener() {

					@Override
					public void keyReleased(KeyEvent e) {}
					@Override
					public void keyPressed(KeyEvent e) {
						// A nonzero character means a printable key, which is left to the list;
						// only non-character keys such as the arrows are handled here.
						if (e.character != 0) {
							return;
						}
						org.eclipse.swt.widgets.List w = (org.eclipse.swt.widgets.List) e.widget;
						// Arrow navigation wraps around: Up on the first item jumps to the last,
						// and Down on the last jumps to the first. doit is cleared so the default
						// move does not also happen. Programmatic setSelection sends no selection
						// event, so one is fired by hand to update the value.
						if (e.keyCode == SWT.ARROW_UP && w.getSelectionIndex() == 0) {
							e.doit = false;
							w.setSelection(w.getItemCount() - 1);
							w.notifyListeners(SWT.Selection, new Event());

						} else if (e.keyCode == SWT.ARROW_DOWN && w.getSelectionIndex() == w.getItemCount() - 1) {
							e.doit = false;
							w.setSelection(0);
							w.notifyListeners(SWT.Selection, new Event());
						}
					}
				});
				// The +1 skips the added empty entry. This selection fires no listener, so the
				// default is not stored in fieldsValue until the user changes the selection.
				list.setSelection(dList.defaultItem + 1);
				list.addFocusListener(new FocusListener() {

					@Override
					public void focusLost(FocusEvent e) {
					}

					@Override
					public void focusGained(FocusEvent e) {
						// When the list gains focus with nothing selected, the empty entry is
						// selected so the arrow keys have a starting point; this also sends no
						// selection event.
						if (((org.eclipse.swt.widgets.List)e.widget).getSelectionCount() == 0) {
							((org.eclipse.swt.widgets.List)e.widget).select(0);
						}
					}
				});
				if (dList.typeDeDonnee != null && !dList.typeDeDonnee.equals(TypeDeDonnee.S_O)) {
					list.setBackground(ResourceGetter.getColor(192, 255, 192));
					if (dList.typeDeDonnee.equals(TypeDeDonnee.DET_EP))
						list.setToolTipText(Messages.getString("AUTO_ADD_DETAILS_EX"));
					else
						list.setToolTipText(Messages.getString("AUTO_ADD_DX"));

				}

				this.control = list;
			}
			else if (f instanceof DNum) {
				final DNum num = (DNum) f;
				final ComplexNumberText text = new ComplexNumberText(this, SWT.BORDER);
				// digits sets the scale and max, truncated to int, sets the precision; a null
				// leaves that setting unchanged.
				if (num.digits != null)
					text.setScale(num.digits);
				if (num.max != null) {
					text.setPrecision(num.max.intValue());
				}
				text.addModifyListener(new ModifyListener() {

					@Override
					public void modifyText(ModifyEvent e) {
						onValueChange(f, text.getText());
					}
				});
				// Measurement-typed numbers are highlighted because generateText records them as
				// Mesure entries and adds the type's unit to the text.
				if (num.typeDeMesure != null && !num.typeDeMesure.equals(TypeDeMesure.S_O)) {
					text.setBackground(ResourceGetter.getColor(192, 255, 192));
					text.setToolTipText(Messages.getString("AUTO_ADD_MESURES"));
				}
				this.control = text.getControl();
			}
			else if (f instanceof DDate) {
				final DDate dd = (DDate) f;
				final MyCalendarText text = new MyCalendarText(this, SWT.BORDER);
				// Allowing partial dates means partialChanged can receive an incomplete date,
				// which is still formatted and reported.
				text.getTextControl().setAllowPartial(true);
				text.addDateListener(new DateText.DateAdapter() {

					@Override
					public void partialChanged(IPartialDate date) {
						// Each change first resets the colour, then turns it red for a past date
						// when past is disallowed, or a future date when future is disallowed. The
						// value is reported either way, so the colour only warns.
						text.getTextControl().setForeground(null);
						if  (dd.allowPast != null && dd.allowPast == false && date != null && date.before(LocalDate.today())) {
							text.getTextControl().setForeground(ResourceGetter.getColor(255, 0, 0));
						}
						if  (dd.allowFuture != null && dd.allowFuture == false && date != null && date.after(LocalDate.today()))
						{
							text.getTextControl().setForeground(ResourceGetter.getColor(255, 0, 0));
						}

						// A null date becomes the empty string, which generateText treats as blank
						// and shows as the bracketed field name.
						onValueChange(f, date == null ? "" : date.formatSlash());
					}
				});
				if (dd.todayAuto != null && dd.todayAuto == true)
					text.setDate(LocalDate.today());
				this.control = text;
			}
			if (f.required && this.control != null) {
				ControlDecorator.decorateWithRequiredField(this.control);
			}
			// Label pinned top-left; the control sits under it and stretches to the full width of
			// the composite.
			FormLayout layout = new FormLayout();
			layout.spacing = 5;
			this.setLayout(layout);
			FormData data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			this.label.setLayoutData(data);
			data = new FormData();
			data.top = new FormAttachment(label);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			this.control.setLayoutData(data);
		}

		abstract void onValueChange(DField field, String value);
	}

	/**
	 * Measurement produced by generateText: the field's measurement type and the entered value,
	 * without the unit that the text gets.
	 */
	public static class Mesure {
		final TypeDeMesure type;
		final String value;

		public Mesure(TypeDeMesure type, String value) {
			this.type = type;
			this.value = value;
		}
		public final TypeDeMesure getType() {
			return type;
		}
		public final String getValue() {
			return value;
		}
		/**
		 * True when any of the given types equals this one; with no arguments the loop never runs
		 * and the result is false.
		 */
		public final boolean isOneOf(TypeDeMesure... type) {
			for (TypeDeMesure t : type) {
				if (t.equals(this.type))
					return true;
			}
			return false;
		}
	}

	/**
	 * Data entry produced by generateText for text and list fields whose type is not S_O.
	 */
	public static class Donnee {
		final TypeDeDonnee type;
		final String value;

		public Donnee(TypeDeDonnee type, String value) {
			this.type = type;
			this.value = value;
		}

		public final TypeDeDonnee getType() {
			return type;
		}
		public final String getValue() {
			return value;
		}
	}

	/**
	 * The list widgets of DList fields, in field order, exposed through getLstListe.
	 */
	private List<Control> lstListe = new ArrayList<>();

	private static final String RESULTAT = Messages.getString("AssistantCompletionChoice.RESULTAT");
	private static final String OK = Messages.getString("AssistantCompletionChoice.OK");
	private static final String CANCEL = Messages.getString("AssistantCompletionChoice.ANNULER");
	/**
	 * Localized conjunction placed before the last selected item when FieldControl joins list
	 * selections.
	 */
	protected static final String ET = Messages.getString("AssistantCompletionChoice.ET");

	private List<DField> fields;
	/**
	 * Latest string reported for each field object; fields with no entry or a blank value count as
	 * empty in generateText.
	 */
	private Map<DField, String> fieldsValue;
	private StyledText txtStyledText;
	/**
	 * Text without placeholders: blank fields contribute nothing.
	 */
	private String writeText;
	/**
	 * Text with a "[name]" placeholder for every blank field; shown in the result widget.
	 */
	private String displayText;
	private List<Mesure> lstMesures = new ArrayList<TemplateAssistTextDialog.Mesure>();
	private List<Donnee> lstDonnees = new ArrayList<TemplateAssistTextDialog.Donnee>();

	/**
	 * Rejects a null field list up front, since generateText and createCustomArea iterate it;
	 * button 0 (OK) is the default.
	 */
	public TemplateAssistTextDialog(Shell shell, String name, List<DField> fields) {
		super();
		if (fields == null)
			throw new NullPointerException("fields");
		this.fields = fields;
		fieldsValue = new HashMap<DField, String>();
		this.setButtonLabels(OK, CANCEL);
		this.setParent(shell);
		this.setDefaultButton(0);
		this.setTitle(name);
	}

	/**
	 * Field list comes from parsing a template definition string, in the parser's order.
	 */
	public TemplateAssistTextDialog(Shell shell, String name, String text) {
		super();
		fields = new TemplateDefinitionParser().parse(text);
		fieldsValue = new HashMap<DField, String>();
		this.setButtonLabels(OK, CANCEL);
		this.setParent(shell);
		this.setDefaultButton(0);
		this.setTitle(name);
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		// Raw fields only add fixed text, so they are left out before widgets are created.
		List<DField> nonRawFields = new ArrayList<DField>();
		for (DField field : fields) {
			if (field instanceof DRaw) {
				continue;
			}
			nonRawFields.add(field);
		}

		Composite mainParent = new Composite(parent, SWT.NONE);
		Composite fieldParent = new Composite(mainParent, SWT.NONE);

		List<FieldControl> controls = new ArrayList<FieldControl>();
		for (final DField field : nonRawFields) {

			// Each edit stores the value and regenerates the whole text, so the result pane is
			// kept current as the user types.
			FieldControl fieldControl = new FieldControl(fieldParent, field) {
				@Override
				void onValueChange(DField field, String value) {
					fieldsValue.put(field, value);
					refreshText();
				}
			};
			if (field instanceof DList) {
				this.lstListe.add(fieldControl.control);
			}
			controls.add(fieldControl);
		}

		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		fieldParent.setLayout(layout);
		Map<Control, Point> sizes = new HashMap<Control, Point>();
		int maxWidth;
		int maxHeight;

		// Preferred sizes are measured once and reused by both the height limit and the column
		// flow.
		for (FieldControl control : controls) {
			sizes.put(control, control.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		}

		// Height limit is the screen's client height minus 150, raised to the tallest field so
		// that each field fits in a column on its own. On a 1080-pixel-high client area the limit
		// starts at 930.
		maxWidth = UI.getWorkbenchShell().getDisplay().getClientArea().width;
		maxHeight = UI.getWorkbenchShell().getDisplay().getClientArea().height - 150;
		for (Point size : sizes.values()) {
			maxHeight = Math.max(maxHeight, size.y);
		}

		List<List<Control>> grid = new ArrayList<List<Control>>();
		List<Control> column = new ArrayList<Control>();
		grid.add(column);
		int colNo = 0;
		Map<Integer, Integer> widthColumn = new HashMap<Integer, Integer>();
		int totalWidth = 0;
		int h = 0;

		// Fields flow down a column until adding the next would exceed maxHeight, then a new
		// column starts. Each column's width is its widest field. With limit 930 and heights 400,
		// 400, 200 the first two fit (800) and the third would reach 1000, so it opens column 1.
		// Column 0 gets its width on the first field because its lookup returns null.
		for (Control control : controls) {
			Point size = sizes.get(control);
			if (h + size.y > maxHeight) {
				column = new ArrayList<Control>();
				h = 0;
				grid.add(column);
				widthColumn.put(new Integer(++colNo), null);
			}
			Integer width = widthColumn.get(colNo);
			if (width == null || width.intValue() < size.x) {
				widthColumn.put(new Integer(colNo), new Integer(size.x));
			}
			column.add(control);
			h += size.y;
		}
		for (Integer value : widthColumn.values()) {
			totalWidth += value;
		}

		// The result pane takes 400 pixels. If the columns plus the pane exceed the screen width,
		// all widths are divided by the same ratio, e.g. columns 500 and 600 plus 400 on a
		// 1200-wide screen give ratio 1.25, so 400, 480 and 320.
		int resultTextWidth = 400;
		totalWidth += resultTextWidth;
		if (totalWidth > maxWidth) {

			float ratio = (float) totalWidth / maxWidth;
			for (Map.Entry<Integer, Integer> entry : widthColumn.entrySet()) {
				entry.setValue(new Integer((int) (entry.getValue() / ratio)));
			}
			resultTextWidth = new Integer((int) (resultTextWidth / ratio));
		}
		Control topControl = null;
		Control leftControl = null;

		// Each control is attached below the previous one in its column, the first at the top.
		// Each column is attached to the right of the first control of the previous column. A
		// column with no computed width falls back to 140 pixels.
		for (int i = 0; i < grid.size(); i++) {
			List<Control> c = grid.get(i);
			for (Control control : c) {
				FormData data = new FormData();
				if (topControl == null) {
					data.top = new FormAttachment(0);
				}
				else {
					data.top = new FormAttachment(topControl);
				}

				if (leftControl == null) {
					data.left = new FormAttachment(0);
				}
				else {
					data.left = new FormAttachment(leftControl);
				}

				data.width = widthColumn.containsKey(new Integer(i)) ? widthColumn.get(new Integer(i)) : 140;

				control.setLayoutData(data);

				topControl = control;
			}
			// Reset so that the next column again starts at the top edge.
			topControl = null;
			leftControl = c.isEmpty() ? null : c.get(0);
		}

		Composite displayParent = new Composite(mainParent, SWT.NONE);

		Label lblTxtTextToWrite = new Label(displayParent, SWT.NONE);
		lblTxtTextToWrite.setText(RESULTAT);
		this.txtStyledText = new StyledText(displayParent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER);
		this.txtStyledText.setEditable(false);

		displayParent.setLayout(new FormLayout());

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.width = resultTextWidth;
		lblTxtTextToWrite.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblTxtTextToWrite);
		data.left = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		data.width = resultTextWidth;
		this.txtStyledText.setLayoutData(data);

		layout = new FormLayout();
		mainParent.setLayout(layout);

		// Fields on the left with their natural height; the result pane sits 20 pixels to their
		// right and takes the remaining width.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		fieldParent.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(fieldParent, 20);
		data.bottom = new FormAttachment(100);
		data.right = new FormAttachment(100);
		displayParent.setLayoutData(data);
		parent.setLayout(new FillLayout());
		// Initial generation so the result pane shows the raw text and placeholders before any
		// edit.
		this.refreshText();
		return mainParent;
	}

	/**
	 * generateText always runs; the widget is updated only once createCustomArea has created it.
	 */
	protected void refreshText() {
		this.generateText();
		if (this.txtStyledText != null) {
			this.txtStyledText.setText(this.displayText);
		}
	}

	/**
	 * Walks every field in order: raw text goes to both outputs, a non-blank value goes to both,
	 * and a blank value adds only a "[name]" placeholder to the display text. The measurement and
	 * data lists are cleared first and rebuilt on each call. Example: DRaw "\nDate " followed by
	 * an empty DDate "Date" gives display "\nDate [Date]" and write "\nDate ".
	 */
	private void generateText() {
		this.lstMesures.clear();
		this.lstDonnees.clear();
		StringBuilder displayB = new StringBuilder(this.fields.size() * 50);
		StringBuilder writeB = new StringBuilder(this.fields.size() * 50);
		for (DField f : this.fields) {
			if (f instanceof DRaw) {
				displayB.append(((DRaw) f).raw);
				writeB.append(((DRaw) f).raw);
			}
			else {
				String value = this.fieldsValue.get(f);
				if (StringUtils.isNotBlank(value)) {
					displayB.append(value);
					writeB.append(value);


					// The unit is appended right after the value in both texts, while the Mesure
					// keeps the bare value.
					if ((f instanceof DNum)) {
						if (((DNum) f).typeDeMesure != null && ! ((DNum)f).typeDeMesure.equals(TypeDeMesure.S_O)) {
							this.lstMesures.add(new Mesure(((DNum)f).typeDeMesure, value));
							displayB.append(((DNum)f).typeDeMesure.getUnite());
							writeB.append(((DNum)f).typeDeMesure.getUnite());
						}
					}
					else if ((f instanceof DText)) {
						if (((DText)f).typeDeDonnee != null && ! ((DText)f).typeDeDonnee.equals(TypeDeDonnee.S_O)) {
							// DET_EP entries are prefixed with the field name, e.g. field "Raison"
							// with value "R1" gives "Raison R1"; other types keep the value alone.
							if (((DText)f).typeDeDonnee.equals(TypeDeDonnee.DET_EP)) {
								this.lstDonnees.add(new Donnee(((DText)f).typeDeDonnee, f.name + " " + value));
							}
							else {
								this.lstDonnees.add(new Donnee(((DText)f).typeDeDonnee, value));
							}
						}
					}
					else if ((f instanceof DList)) {
						if (((DList)f).typeDeDonnee != null && ! TypeDeDonnee.S_O.equals(((DList)f).typeDeDonnee)) {
							if (((DList)f).typeDeDonnee.equals(TypeDeDonnee.DET_EP)) {
								this.lstDonnees.add(new Donnee(((DList)f).typeDeDonnee, f.name + " " + value));
							}
							else {
								this.lstDonnees.add(new Donnee(((DList)f).typeDeDonnee, value));
							}
						}
					}
				}
				else {
					displayB.append("[" + f.name + "]");
				}
			}
		}
		this.displayText = displayB.toString();
		this.writeText = writeB.toString();
	}

	public final String getWriteText() {
		return this.writeText;
	}

	/**
	 * Returns the live list, which the next generateText clears and refills.
	 */
	public final List<Mesure> getLstMesures() {
		return this.lstMesures;
	}

	public final List<Donnee> getLstDonnees() {
		return this.lstDonnees;
	}

	@Override
	protected boolean customShouldTakeFocus() {
		return true;
	}

	@Override
	protected boolean buttonPressed(int buttonId) {
		return true;
	}



	/**
	 * Returns the live list of DList widgets built by createCustomArea; it is empty before that
	 * runs.
	 */
	public final List<Control> getLstListe() {
		return this.lstListe;
	}

	/**
	 * Demo: builds sample fields, formats them to a definition string and parses it back through
	 * the string constructor, then runs the SWT event loop until the shell is disposed.
	 */
	public static void main(String[] args) {

		List<DField> list = new ArrayList<DField>();
		list.add(new DRaw("\nDate "));
		list.add(new DDate("Date", null, null, null, false));
		list.add(new DRaw("\nTexte libre : "));
		list.add(new DText("Texte libre : ", null, false, null, false));
		list.add(new DRaw("\nTexte max 10 : "));
		list.add(new DText("Texte max 10 : ", 10, false, null, false));
		list.add(new DRaw("\nListe "));
		list.add(new DList("Raison", ", ", true, true, null, new String[] {"R1", "R2", "R3"}));
		list.add(new DRaw("\nChiffre : "));
		list.add(new DNum("Chiffre", null, null, null, false));
		list.add(new DRaw("\nChiffre entre 0 et 9 : "));
		list.add(new DNum("Chiffre entre 0 et 9 : ", 9, null, null, false));
		list.add(new DRaw("\nChiffre entre 0.00 et 9.99 : "));
		list.add(new DNum("Chiffre entre 0.00 et 9.99 : ", 9, 2, null, false));

		TemplateDefinitionParser parser = new TemplateDefinitionParser();
		String s = parser.format(list);
		final Display display = new Display();
		Shell shell = new Shell(display);
		TemplateAssistTextDialog d = new TemplateAssistTextDialog(shell, "Test", s);

		d.buildAndOpen();
		shell.pack();
		shell.setSize(400, 400);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();

	}
}
