/*
 * Eclipse editor part that hosts a CompletionComboControl inside an expanded form section and
 * shows the combo type carried by its CompletionComboInput. A property listener registered in the
 * constructor handles PROP_INPUT by renaming the part and refreshing the control.
 * createPartControl builds the widgets and then fires PROP_INPUT itself, so the first display
 * happens only once the control exists. Nothing is ever saved: isDirty always returns false and
 * the save methods write nothing.
 */
package ca.ralvivio.ofys.ui.preferences.completioncombo;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionComboType;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;

public class CompletionComboEditor extends EditorPart {

    private static final Logger logger = Logger.getLogger(CompletionComboEditor.class.getName());

    protected CompletionComboControl completionComboControl;
	
	private Section sectionCompletionCombo;
	
	public CompletionComboEditor(){
		// Registered at construction, so the listener also sees the PROP_INPUT fired at the end of
		// createPartControl.
		addPropertyListener(new IPropertyListener() {
			public void propertyChanged(Object source, int propId) {
				if (propId == IWorkbenchPartConstants.PROP_INPUT){
					showDataObject();
				}
			}
		});
	}
	
	@Override
	public String getTitle() {
		final XCompletionComboType completionComboType = getComboType();
		if (completionComboType != null) {
			return completionComboType.getText();
		}
		// With no input, the title falls back to the literal "Type".
		return "Type";
	}

	@Override
	public Image getTitleImage() {
		return ResourceGetter.getImage("images/assistant.gif");
	}

	@Override
	public void createPartControl(final Composite parent) {
		final FormToolkit toolkit = UI.createToolKit(parent);
		toolkit.adapt(parent);
		
		sectionCompletionCombo = toolkit.createSection(parent, Section.EXPANDED);
		sectionCompletionCombo.setText(Messages.getString("COMPLETION_AUTOMATIQUE",new String[]{}));
		
		// The control is created with the section as its parent and then set as the section's
		// client, so the section owns and shows it.
		completionComboControl = new CompletionComboControl(sectionCompletionCombo, toolkit,this);
		sectionCompletionCombo.setClient(completionComboControl); 
		toolkit.createCompositeSeparator(sectionCompletionCombo);
		// Do a minimum layout in order to see something
		
		sectionCompletionCombo.setLayout(new FormLayout());
		FormData formData;
		FormLayout formLayout;
		formLayout = new FormLayout();
		formLayout.marginWidth = 10;
		formLayout.spacing = 5;
		parent.setLayout(formLayout);
		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		sectionCompletionCombo.setLayoutData(formData);
	
		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		// This replaces the layout data the control set on itself during construction, using the
		// same four edge attachments.
		completionComboControl.setLayoutData(formData);
		
		// Firing PROP_INPUT here runs showDataObject after the control exists, which gives the
		// first title and table load.
		firePropertyChange(IWorkbenchPartConstants.PROP_INPUT);
	}
	
	
	public XCompletionComboType getComboType() {
		IEditorInput input = getEditorInput();
		// The cast relies on init accepting only CompletionComboInput.
		return input == null ? null : ((CompletionComboInput)input).getCompletionComboType();
	}
	
	@Override
	public void doSave(final IProgressMonitor monitor) {
		// saving is not supported
                logger.warning("doSave not supported");
	}
	@Override
	public void doSaveAs() {
		
	}
	
	/**
	 * Requires createPartControl to have run; before that, completionComboControl is null.
	 */
	protected void showDataObject() {
		setPartName(getTitle());
		completionComboControl.showDataObject();
	}

	@Override
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		// A null input fails the instanceof test, so it is also rejected, with "null" shown in the
		// message.
		if (! (input instanceof CompletionComboInput)) {
			throw new IllegalArgumentException("input must be instance of CompletionComboInput but is instanceof " + (input == null ? "null" : input.getClass().getName()));
		}
		setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
            return false;
        }
	
	@Override
	public void setFocus() {
		completionComboControl.setFocus();
	}
}
