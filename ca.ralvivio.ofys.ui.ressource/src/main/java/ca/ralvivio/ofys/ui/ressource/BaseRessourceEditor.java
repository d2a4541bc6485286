/*
 * Builds an editor page that stacks three form sections for a resource, its definition and the
 * definition's data inside one white composite, each section holding a control that receives this
 * editor cast to RessourceEditor. The first section keeps its natural height at the top, the
 * second sits 10 pixels below it, and the third runs from 10 pixels below the second down to the
 * bottom edge. selectedRessourceDefChanged forwards a chosen definition to the data control, so
 * createMyControl must have run first. One hideDeletedItems filter instance is handed out to
 * whoever asks for it.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDef;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.IBaseEditor2;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.ressource.cellediting.HideDeletedItems;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

public abstract class BaseRessourceEditor extends BaseEditor implements IPrintable {

	protected RessourceControl ressourceControl;
	protected RessourceDefControl ressourceDefControl;
	protected RessourceDefDataControl ressourceDefDataControl;
	
	private Section sectionRessource;
	private Section sectionRessourceDef;
	private Section sectionRessourceDefData;
	protected Composite compArea;
	protected SashForm mainSash;
	protected final HideDeletedItems hideDeletedItems = new HideDeletedItems();
	
	@Override
	public void createMyControl(Composite parent) {
        Color white = ResourceGetter.getColor(255, 255, 255);

		// FillLayout makes compParent, the only child, take the whole editor area.
		parent.setLayout(new FillLayout());


		Composite compParent = toolkit.createComposite(parent, SWT.NULL);
		compParent.setBackground(white);
		FormLayout form = new FormLayout();
		// Gives the form a 5-pixel margin on every side, so no section touches the editor border.
		form.marginHeight = form.marginWidth = 5;
		compParent.setLayout(form);
		
		

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);

		sectionRessource = toolkit.createSection(compParent, Section.COMPACT | Section.NO_TITLE_FOCUS_BOX);
		toolkit.createCompositeSeparator(sectionRessource);
		sectionRessource.setText(Messages.getString("RESSOURCE"));

		// The cast means any concrete subclass must also be a RessourceEditor, or a
		// ClassCastException is thrown here while the page is being built.
		ressourceControl = new RessourceControl(sectionRessource, (RessourceEditor) getEditor(), toolkit);
		sectionRessource.setClient(ressourceControl);
		
		// Focus that lands on the section itself is passed on to the resource control's first
		// field.
		sectionRessource.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				ressourceControl.setFirstFocus();
			}
		});

		
		
		sectionRessourceDef = toolkit.createSection(compParent, Section.COMPACT | Section.NO_TITLE_FOCUS_BOX);
		toolkit.createCompositeSeparator(sectionRessourceDef);
		sectionRessourceDef.setText(Messages.getString("RESSOURCE_DEF"));
		

		ressourceDefControl = new RessourceDefControl(sectionRessourceDef, (RessourceEditor) getEditor(), toolkit);
		sectionRessourceDef.setClient(ressourceDefControl);
		

		sectionRessourceDefData = toolkit.createSection(compParent, Section.COMPACT | Section.NO_TITLE_FOCUS_BOX);
		toolkit.createCompositeSeparator(sectionRessourceDefData);
		sectionRessourceDefData.setText(Messages.getString("RESSOURCE_DEF_DATA"));
		

		ressourceDefDataControl = new RessourceDefDataControl(sectionRessourceDefData, (RessourceEditor) getEditor(), toolkit);
		sectionRessourceDefData.setClient(ressourceDefDataControl);
		

		
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		// No bottom attachment, so the resource section keeps its preferred height at the top of
		// the form.
		sectionRessource.setLayoutData(data);

		data = new FormData();
		// Attaching the top to sectionRessource with offset 10 places this section 10 pixels under
		// the resource section's bottom edge.
		data.top = new FormAttachment(sectionRessource, 10);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		sectionRessourceDef.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		// Gives the definition control a FormData that spans its whole parent, edge to edge.
		ressourceDefControl.setLayoutData(data);

		data = new FormData();
		// With top tied 10 pixels under the definition section and bottom at 100%, the data
		// section absorbs all remaining height when the editor is resized.
		data.top = new FormAttachment(sectionRessourceDef, 10);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		sectionRessourceDefData.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		ressourceDefDataControl.setLayoutData(data);
		
		// Applies the toolkit's form styling to the outer composite after all children exist.
		toolkit.adapt(compParent);
		

	}


	/**
	 * Returns this instance typed as IBaseEditor2, which is what the casts to RessourceEditor in
	 * createMyControl start from.
	 */
	private IBaseEditor2 getEditor() {
		return this;
	}

	public XRessource getRessource() {
		// Requires the editor input to be an EditorInput whose complete data object is an
		// XRessource; any other input makes one of the casts throw.
		return (XRessource)((EditorInput)getEditorInput()).getCompleteDataObject();
	}


	
	
	/**
	 * Called when a different definition becomes selected; the data control then shows the data of
	 * ressDef.
	 */
	public void selectedRessourceDefChanged(XRessourceDef ressDef) {
		ressourceDefDataControl.setRessourceDef(ressDef);
	}


	/**
	 * Always the same filter instance, so a viewer that removes it removes exactly the one it
	 * added earlier.
	 */
	public final HideDeletedItems getHideDeletedItems() {
		return hideDeletedItems;
	}

	/**
	 * Printing is always offered; print() saves pending changes first.
	 */
	@Override
	public boolean isPrintAllowed() {
		return true;
	}


	
}
