/*
 * Edits an IntegerCriteria through a popup with three radio-button modes: a value compared using
 * an operator, a range between two values, or null and non-null checks. Values are typed as free
 * text and parsed only when OK is pressed. okSelected reads the same widgets that
 * createDialogContent created.
 */
package ca.ralvivio.ofys.ui.person.patient.search.control;

import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.IntegerCriteria;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NumberCriteriaControl extends CriteriaControl<IntegerCriteria> {

	private Button btnCompare;
	private Combo cmbMode;
	private Text txtCompare;

	private Button btnBetween;
	private Text txtStart;
	private Text txtEnd;

	private Button btnIsNull;
	private Button btnIsNotNull;
	
	public NumberCriteriaControl(Composite parent,
			IntegerCriteria criteria,
			SearchController controller) {
		super(parent, criteria, controller);
		
	}

	@Override
	protected Control createDialogContent(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		
		btnCompare = new Button(main, SWT.RADIO);
		cmbMode = new Combo(main, SWT.CENTER | SWT.READ_ONLY);
		
		// Combo entries follow Operator.values() order, so the selected index maps back to the
		// same constant in okSelected; the third entry is preselected.
		for(Operator op : Operator.values()){
			this.cmbMode.add(op.toString());
		}
		cmbMode.select(2);
		txtCompare = new Text(main, SWT.SINGLE | SWT.BORDER);

		btnBetween = new Button(main, SWT.RADIO);
		btnBetween.setText("Entre : ");
		
		Label lblBetween = new Label(main, SWT.CENTER);
		lblBetween.setText("et");
		
		txtStart = new Text(main, SWT.SINGLE | SWT.BORDER);
		txtEnd = new Text(main, SWT.SINGLE | SWT.BORDER);
		
		btnIsNull = new Button(main, SWT.RADIO);
		btnIsNull.setText("Est null");
		btnIsNotNull = new Button(main, SWT.RADIO);
		btnIsNotNull.setText("Est non-null");
		
		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		main.setLayout(layout);
		FormData data;
		
		// The compare radio is centred on the combo that anchors the first row; the between row
		// hangs below txtCompare, and the two null radios stack underneath at full width.
		data = new FormData();
		data.top = new FormAttachment(cmbMode, 0, SWT.CENTER);
		data.left = new FormAttachment(0);
		btnCompare.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(btnCompare);
		cmbMode.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cmbMode, 0, SWT.CENTER);
		data.left = new FormAttachment(cmbMode);
		txtCompare.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtCompare);
		data.left = new FormAttachment(0);
		btnBetween.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnBetween, 0, SWT.CENTER);
		data.left = new FormAttachment(btnBetween);
		txtStart.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(btnBetween, 0, SWT.CENTER);
		data.left = new FormAttachment(txtStart);
		lblBetween.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnBetween, 0, SWT.CENTER);
		data.left = new FormAttachment(lblBetween);
		txtEnd.setLayoutData(data);		
		
		data = new FormData();
		data.top = new FormAttachment(txtEnd);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		btnIsNull.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnIsNull);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		btnIsNotNull.setLayoutData(data);
		
		main.pack();
		return main;
	}

	@Override
	protected void updateDialogContent() {
		
	}

	@Override
	protected void okSelected() {
		IntegerCriteria c = this.getCriteria();
		// Clearing first means only the mode selected now survives; with no radio selected, the
		// criterion ends up as clear() leaves it.
		c.clear();
		
		if(btnCompare.getSelection()){
			try{
				// Input is trimmed before parsing, so " 42 " becomes 42. Text such as "4a" or an
				// empty field throws NumberFormatException, which is swallowed; because the value
				// is assigned before the operator is read, neither compare field is set in that
				// case.
				c.compareValue = Integer.parseInt(txtCompare.getText().trim());
				int i = cmbMode.getSelectionIndex();
				c.compareMode = Operator.values()[i];
			}catch(Exception e){
			}
		}
		
		if(btnBetween.getSelection()){
			try{
				// The two bounds are parsed one after the other. With "10" and "x", betweenValue1
				// is already 10 when parsing the end value fails, and betweenValue2 stays as
				// clear() left it.
				c.betweenValue1 = Integer.parseInt(txtStart.getText().trim());
				c.betweenValue2 = Integer.parseInt(txtEnd.getText().trim());
			}catch(Exception e){
			}
		}
		
		if(btnIsNotNull.getSelection()){
			c.isNotNull = true;
		}
		if(btnIsNull.getSelection()){
			c.isNull = true;
		}
		
		this.updateText();
	}

}
