/*
 * Text field for patient record numbers built on the masked text control. Each of the four
 * constructors passes its arguments to the matching superclass constructor and then runs
 * initialize. initialize applies the record number mask and the validation style, and it clears
 * the selection whenever the field gains focus.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.form.MyText;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PatientRecordNumberText extends MyMaskedText
{

	public PatientRecordNumberText(Composite parent, FormToolkit formToolkit)
	{
		super(parent, formToolkit);
		initialize();
	}

	public PatientRecordNumberText(Composite parent, int style,	FormToolkit formToolkit)
	{
		super(parent, style, formToolkit);
		initialize();
	}

	public PatientRecordNumberText(Composite parent, int style)
	{
		super(parent, style);
		initialize();
	}

	public PatientRecordNumberText(final MyText text)
	{
		super(text);
		initialize();
	}

	private void initialize()
	{
		this.setMask(MyMasks.patientRecordNumber());
		// combined validation flags of the masked text
		this.setValidStyle(22);
		this.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				// Any selection is dropped each time the field gains focus.
				clearSelection();
			}
		});
	}
}
