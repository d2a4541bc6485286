/*
 * Abstract editor that lays out two form sections and keeps the definition chosen in the first in
 * step with the second. selectedTaxeDefChanged stores currentTaxeDef and hands it to
 * taxeDefDataControl. The definitions come from the editor input through getTaxeDef, and both
 * controls are built with this editor. createMyControl must run before selectedTaxeDefChanged,
 * which uses taxeDefDataControl.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDef;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.IBaseEditor2;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.ressource.cellediting.HideDeletedItems;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editor with two sections stacked top to bottom: the tax definitions, and the data of the
 * selected definition.
 */
public abstract class BaseTaxeEditor extends BaseEditor implements IPrintable {

	/**
	 * Both controls are null until createMyControl runs.
	 */
	protected TaxeDefControl taxeDefControl;
	protected TaxeDefDataControl taxeDefDataControl;

	private Section sectionTaxeDef;
	private Section sectionTaxeDefData;

	/**
	 * Definition selected in the definition table; null when nothing is selected.
	 */
	protected XTaxeDef currentTaxeDef;

	/**
	 * One instance for the editor's lifetime, so the controls can add and remove the same filter.
	 */
	protected final HideDeletedItems hideDeletedItems = new HideDeletedItems();

	@Override
	public void createMyControl(Composite parent) {
		// Background of the outer composite, seen in its 5-pixel margins and in the gap between
		// the sections.
		Color white = ResourceGetter.getColor(255, 255, 255);

		// FillLayout makes the single composite below fill the editor area.
		parent.setLayout(new FillLayout());
		Composite compParent = toolkit.createComposite(parent, SWT.NULL);
		compParent.setBackground(white);

		FormLayout form = new FormLayout();
		form.marginHeight = 5;
		form.marginWidth = 5;
		compParent.setLayout(form);

		sectionTaxeDef = toolkit.createSection(compParent, Section.COMPACT | Section.NO_TITLE_FOCUS_BOX);
		toolkit.createCompositeSeparator(sectionTaxeDef);
		sectionTaxeDef.setText(Messages.getString("TAXE"));

		// The controls take this editor as a TaxeEditor, so a subclass of another type throws
		// ClassCastException here.
		taxeDefControl = new TaxeDefControl(sectionTaxeDef, (TaxeEditor) getEditor(), toolkit);
		// The control was created with the section as parent, which setClient needs before it can
		// become the section's body.
		sectionTaxeDef.setClient(taxeDefControl);

		sectionTaxeDefData = toolkit.createSection(compParent, Section.COMPACT | Section.NO_TITLE_FOCUS_BOX);
		toolkit.createCompositeSeparator(sectionTaxeDefData);
		sectionTaxeDefData.setText(Messages.getString("DONNEES"));

		taxeDefDataControl = new TaxeDefDataControl(sectionTaxeDefData, (TaxeEditor) getEditor(), toolkit);
		sectionTaxeDefData.setClient(taxeDefDataControl);

		// Attached at the top and both sides only, with no bottom attachment, so this section
		// keeps its preferred height.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		sectionTaxeDef.setLayoutData(data);

		// Only the data section is anchored to the bottom, so it takes the remaining height.
		data = new FormData();
		// Starts 10 pixels below the definitions section.
		data.top = new FormAttachment(sectionTaxeDef, 10);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		sectionTaxeDefData.setLayoutData(data);

		// Gives compParent the same toolkit styling as the widgets the toolkit created.
		toolkit.adapt(compParent);
	}

	/**
	 * Returns this under its IBaseEditor2 type; the TaxeEditor casts in createMyControl apply to
	 * this value.
	 */
	private IBaseEditor2 getEditor() {
		return this;
	}

	/**
	 * The editor input must be an EditorInput whose complete data object is an XObjectContainer
	 * holding every tax definition.
	 */
	public XObjectContainer getTaxeDef() {
		// Nothing is cached: each call reads the current editor input.
		return (XObjectContainer) ((EditorInput) getEditorInput()).getCompleteDataObject();
	}

	public XTaxeDef getCurrentTaxeDef() {
		return currentTaxeDef;
	}

	/**
	 * Called when the selected definition changes, so the data section follows the definition
	 * table.
	 */
	public void selectedTaxeDefChanged(XTaxeDef taxeDef) {
		// Stored before setDef, so getCurrentTaxeDef already returns the new definition while the
		// data control updates. Calling this before createMyControl throws NullPointerException.
		this.currentTaxeDef = taxeDef;
		taxeDefDataControl.setDef(taxeDef);
	}

	/**
	 * The controls add and remove this one instance as a viewer filter, so it must stay the same
	 * object.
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
