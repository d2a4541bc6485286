/*
 * Restricts the person-site section to drug stores. The display predicate set in the constructor
 * shows only entries added as drug stores whose site still resolves. The edition area built by the
 * superclass has its combo swapped for a drug-store combo. New entries are tagged as drug stores,
 * and saving requires a chosen pharmacy.
 */
package ca.ralvivio.ofys.ui.person.site;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.SiteAddedAs;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.site.DrugStoreSiteCombo;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.PredicateA;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DrugStoreSitesControl extends SitesControl {

	public DrugStoreSitesControl(final Composite parent, final IBaseEditor parentEditor,
			final FormToolkit toolkit) {
		super(parent, parentEditor, toolkit);

		// A row is hidden when the entry is null, when its site id no longer resolves through
		// SitePlugin, or when it was added as anything other than DRUG_STORE, so a WORK_SITE entry
		// for the same person is not listed here.
		setDisplayPredicate(new PredicateA<XPersonSite>() {

			@Override
			public boolean evaluate(final XPersonSite s) {
				if (s == null) {
					return false;
				}

				final XSite site = SitePlugin.getDefault().getSite(s.getIdSite());
				if (site == null) {
					return false;
				}

				if (s.getAddedAs() == SiteAddedAs.DRUG_STORE) {
					return true;
				}

				return false;
			}
		});
	}

	@Override
	protected void createEditionControl(final Composite parent) {
		super.createEditionControl(parent);

		// The superclass has already built a work-site combo and attached its listener; that
		// control is disposed and replaced, so the listener and layout data must be attached again
		// to the new combo below.
		cmbSite.getControl().dispose();
		cmbSite = new DrugStoreSiteCombo(parent, SWT.READ_ONLY, toolkit);
		ControlDecorator.decorateWithRequiredField(cmbSite.getControl());

		cmbSite.addListener(SWT.Selection, new BaseSectionSwitchTable.SwitchTableModifyListener(this) {

			@Override
			public void sectionEdited(final Event e) {
				final XSite site = cmbSite.getSelection();
				current.setIdSite(site == null ? null : site.getId());
			}

		});

		// The new control carries no layout data of its own; the FormLayout it attaches to was set
		// on the parent by the superclass call above.
		final FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.width = 200;
		cmbSite.getControl().setLayoutData(data);
	}

	@Override
	protected String getTitle() {
		return Messages.getString("PHARMACIES");//$NON-NLS-1$
	}

	@Override
	public boolean validForSave(final EditableDataObject dataObject, final EditableDataObject editorInput) {
		final XPersonSite s = (XPersonSite) dataObject;
		// Resetting first makes getError report only the outcome of this call, empty when the
		// pharmacy is set.
		error = ""; //$NON-NLS-1$
		if (s.getIdSite() == null) {
			error = Messages.getString("SELECTIONNEZ_PHARMACIE"); //$NON-NLS-1$
			return false;
		}

		return true;
	}

	@Override
	protected XPersonSite initializeNewDataObject() {
		// The superclass tags new entries as WORK_SITE, so the tag is overwritten after that call
		// returns.
		final XPersonSite s = super.initializeNewDataObject();
		s.setAddedAs(SiteAddedAs.DRUG_STORE);

		return s;
	}
}
