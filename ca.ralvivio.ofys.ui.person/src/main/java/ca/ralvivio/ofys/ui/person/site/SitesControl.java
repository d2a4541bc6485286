/*
 * Edits the sites linked to a person in a section that switches between a table and an edition
 * area. The combo chooses a site, and its selection writes the site id into current, the entry
 * last passed to showDataObject. The table labels each row with that site's common name. The class
 * acts as its own pre-validator, requiring a site id before saving. It is also its own table
 * modification listener, asking the parent editor to recheck its dirty state after every save,
 * update, reorder or delete.
 */
package ca.ralvivio.ofys.ui.person.site;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.site.SiteAddedAs;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.ListTable;
import ca.ralvivio.ofys.ui.site.SiteCombo;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.ofys.ui.site.WorkSiteCombo;
import ca.ralvivio.util1.ProviderAR;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SitesControl extends BaseSectionSwitchTable<XPersonSite> implements IPreValidator,
		ListTable.IListTableModificationListener<XPersonSite> {
	/**
	 * Protected so subclasses can dispose and replace the combo with another site combo after this
	 * class builds it.
	 */
	protected SiteCombo cmbSite;
	/**
	 * The entry the combo edits; selection changes are written straight into it.
	 */
	protected XPersonSite current;
	/**
	 * Message from the last validForSave call, returned by getError.
	 */
	protected String error;

	public SitesControl(final Composite parent, final IBaseEditor parentEditor,
			final FormToolkit toolkit) {
		// The flags are OR-ed together, and registering this object makes the callbacks at the end
		// of the class fire on table changes.
		super(parent, parentEditor, ListTable.HIDE_UP_DOWN | ListTable.TOP, toolkit);
		addTableModificationListener(this);
	}

	@Override
	protected void createEditionControl(final Composite parent) {
		cmbSite = new WorkSiteCombo(parent, SWT.READ_ONLY, toolkit);
		ControlDecorator.decorateWithRequiredField(cmbSite.getControl());

		// One column whose width of 500 matches the single-element label array below.
		addColumn(500);

		setLabelProvider(new ProviderAR<XPersonSite, String[]>() {

			@Override
			public String[] get(final XPersonSite a) {
				// A site id that does not resolve shows an empty label instead of failing.
				final XSite site = SitePlugin.getDefault().getSite(a.getIdSite());
				return new String[] { site == null ? "" : site.getNameCommon() }; //$NON-NLS-1$
			}

		});

		// A cleared selection stores a null id, which validForSave then rejects.
		cmbSite.addListener(SWT.Selection, new BaseSectionSwitchTable.SwitchTableModifyListener(this) {

			@Override
			public void sectionEdited(final Event e) {
				final XSite site = cmbSite.getSelection();
				current.setIdSite(site == null ? null : site.getId());
			}

		});

		final FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout(layout);

		final FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.width = 200;
		cmbSite.getControl().setLayoutData(data);
	}

	@Override
	protected void showDataObject(final XPersonSite a) {
		current = a;

		// With no entry shown, the combo is emptied so no stale site stays selected.
		if (a == null) {
			cmbSite.selectNone();
		} else {
			cmbSite.select(SitePlugin.getDefault().getSite(a.getIdSite()));
		}
	}

	@Override
	protected XPersonSite initializeNewDataObject() {
		// Default tag for entries created here; subclasses may overwrite it after calling this.
		final XPersonSite s = new XPersonSite();
		s.setAddedAs(SiteAddedAs.WORK_SITE);

		return s;
	}

	@Override
	protected String getTitle() {
		return Messages.getString("SITES");//$NON-NLS-1$
	}

	@Override
	protected void setFirstFocus() {
		cmbSite.getControl().setFocus();
	}

	/**
	 * Returning this means validation shares the error field read by getError.
	 */
	@Override
	protected IPreValidator getPreValidatorNewInstance() {
		return this;
	}

	@Override
	public boolean validForSave(final EditableDataObject dataObject, final EditableDataObject editorInput) {
		final XPersonSite s = (XPersonSite) dataObject;
		error = ""; //$NON-NLS-1$
		// Only a missing site id blocks saving.
		if (s.getIdSite() == null) {
			error = Messages.getString("SELECTIONNEZ_UN_SITE");//$NON-NLS-1$
			return false;
		}

		return true;
	}

	@Override
	public boolean validForDelete(final EditableDataObject dataObject, final EditableDataObject editorInput) {
		return true;
	}

	@Override
	public boolean validForEdition(final EditableDataObject dataObject, final EditableDataObject editorInput) {
		return true;
	}

	@Override
	public String getError() {
		return error;
	}

	@Override
	public void saved(final List<XPersonSite> lstBefore, final List<XPersonSite> lstAfter, final XPersonSite dataObject) {
		getParentEditor().checkDirty();
	}

	@Override
	public void updated(final List<XPersonSite> lstBefore, final List<XPersonSite> lstAfter,
			final XPersonSite dataObject) {
		getParentEditor().checkDirty();
	}

	@Override
	public void orderUpdated(final XPersonSite dataObject) {
		getParentEditor().checkDirty();
	}

	@Override
	public void deleted(final List<XPersonSite> lstBefore, final List<XPersonSite> lstAfter, final XPersonSite labo) {
		getParentEditor().checkDirty();
	}

	/**
	 * Gives callers the combo currently in use, which may be the subclass replacement.
	 */
	public SiteCombo getCmbSite() {
		return cmbSite;
	}

}
