/*
 * Single-input window that lists XTemplate objects by name and remembers the one the user picks.
 * setModel must provide the list before the control is created, because createControlOverride
 * copies it into the list widget then. getSelectedTemplate returns the last selection, or null if
 * the user selected nothing.
 */
package ca.ralvivio.ofys.ui.person.patient.search.editor;

import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.ControlWrapper;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.form.MyList;
import ca.ralvivio.ofys.ui.controls.windows.AbstractSingleInputWindows;
import ca.ralvivio.util1.ProviderAR;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ChooseTemplateDialog extends AbstractSingleInputWindows {

	private List<XTemplate> templates;
	private MyList<XTemplate> listTemplate;
	private XTemplate currentTemplate;
	
	public ChooseTemplateDialog(Shell parent, int style) {
		// The superclass receives the parent shell and two empty strings.
		super(parent, "", "");
	}

	@Override
	protected boolean btnPressed(int btnId) {
		// Every button press is accepted.
		return true;
	}

	@Override
	protected IControl createControlOverride(Composite parent, FormToolkit toolkit) {
		listTemplate = new MyList<XTemplate>(parent, SWT.BORDER | SWT.SINGLE);
		// Each selection change overwrites currentTemplate, so it holds whatever item was selected
		// last.
		listTemplate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				currentTemplate = listTemplate.getSelection3();
			}
		});
		listTemplate.setLabelProvider(new ProviderAR<XTemplate, String>() {
			public String get(XTemplate t) {
				return t.getName();
			}
		});

		// 10-pixel margins and spacing; the list is pinned to the top, spans the full width and is
		// 200 pixels high.
		FormLayout layout = new FormLayout();
		layout.spacing = 10;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		parent.setLayout(layout);
		
		FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.height = 200;
        listTemplate.setLayoutData(data);
        
        // This uses the list given to setModel, so that call must come before the window builds
        // its controls.
        listTemplate.setItems(templates);
		
		return new ControlWrapper(parent);
	}

	public XTemplate getSelectedTemplate() {
		return currentTemplate;
	}

	public void setModel(List<XTemplate> list) {
		this.templates = list;
	}

	
	
}
