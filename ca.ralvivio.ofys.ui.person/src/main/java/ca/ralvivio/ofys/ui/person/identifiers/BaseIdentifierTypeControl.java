/*
 * Builds the shared form for editing one identifier type: a masked name field, a wrapping note
 * field with completion proposals, and a button that opens proposal editing for that note. Edits
 * in either field are written straight into whatever object getType() returns, so a subclass
 * decides which object is edited and fills the fields from it in show(). The boolIsPaintBefore
 * flag is kept here for subclasses that take focus on the first paint only.
 */
package ca.ralvivio.ofys.ui.person.identifiers;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XIdentifierType;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.QuickProposalEdition;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

abstract class BaseIdentifierTypeControl extends Composite {
	protected MyLabel lblNameType;
	protected MyMaskedText txtNameType;
	protected MyLabel lblNote;
	protected TemplateAssistText txtNote;
	private MyButton cmdEditCompletionProposal;
	private final IBaseEditor editor;
	/**
	 * Read and set by IdentifierTypeControl so the name field grabs focus on the first paint only;
	 * it starts false and is never reset here.
	 */
	protected boolean boolIsPaintBefore = false;

	public BaseIdentifierTypeControl(Composite parent, FormToolkit toolkit, IBaseEditor editor) {
		super(parent, SWT.NONE);

		// The editor must be stored before createMyControl runs, because both modify listeners
		// built there take this field; assigned afterwards, they would receive null.
		this.editor = editor;
		createMyControl(toolkit);
	}//constructor()

	private void createMyControl(FormToolkit toolkit) {
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.spacing = 5;
		setLayout(layout);

		lblNameType = new MyLabel(this, Messages.getString("NOM"), SWT.NONE, toolkit);
		txtNameType = new MyMaskedText(this, SWT.NONE, toolkit);
		txtNameType.setMask(MyMasks.standardText);

		lblNote = new MyLabel(this, Messages.getString("NOTE"), SWT.NONE, toolkit);
		txtNote = new TemplateAssistText(this, SWT.WRAP, toolkit);
		txtNote.setType(XCompletionProposalType.FACILITY_NOTE);
		// Caps the note at 100 characters of input.
		txtNote.getStyledText().setTextLimit(100);

		cmdEditCompletionProposal = new MyButton(this, Messages.getString("EDITION"), SWT.PUSH, toolkit);
		cmdEditCompletionProposal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Opens proposal editing for the note field's own completion type, FACILITY_NOTE,
				// set above.
				QuickProposalEdition.editProposal(txtNote);
			}
		});

		// The null check makes an edit a no-op while no identifier type is loaded; show() in the
		// subclass also empties and disables the fields in that case.
		txtNameType.addModifyListener(new EditorModifyListener(editor) {

			@Override
			public void edited(Event e) {
				XIdentifierType type = getType();
				if (type != null) {
					type.setName(txtNameType.getText());
				}
			}
		});
		txtNote.getStyledText().addModifyListener(new EditorModifyListener(editor) {

			@Override
			public void edited(Event e) {
				XIdentifierType type = getType();
				if (type != null) {
					type.setNote(txtNote.getText());
				}
			}
		});
		// Vertical stack: each widget attaches its top to the one above, and both text fields stop
		// at 90% of the width, leaving room on the right for the edit button.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblNameType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNameType.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(90);
		txtNameType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtNameType.getControl());
		data.left = new FormAttachment(0);
		lblNote.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNote.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(90);
		// A fixed height of 50 is used instead of the note's preferred size, so the wrapping text
		// does not resize the form.
		data.height = 50;
		txtNote.getControl().setLayoutData(data);

		data = new FormData();
		// The button shares the note label's top edge, so it lines up with the note field, and
		// sits just right of that field with a width of 70.
		data.top = new FormAttachment(lblNote.getControl());
		data.left = new FormAttachment(txtNote.getControl());
		data.width = 70;
		cmdEditCompletionProposal.setLayoutData(data);

		toolkit.adapt(this);

	}//createMyControl()

	/**
	 * Subclasses load the current type into the name and note fields.
	 */
	public abstract void show();

	/**
	 * Supplies the object both modify listeners write into; it may return null, which the
	 * listeners tolerate.
	 */
	public abstract XIdentifierType getType();
}//class BaseIdentifierTypeControl
