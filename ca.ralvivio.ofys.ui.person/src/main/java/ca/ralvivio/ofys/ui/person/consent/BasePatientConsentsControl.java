/*
 * Builds the edit panel of a table of patient consents, where each row pairs a user with a set of
 * rights. createEditionControl creates the explanation texts, a user combo and a rights criteria
 * control, then places them with a FormLayout. Edits go straight into currentConsent: choosing a
 * user sets its user id, and toggling a right adds or removes that right and refreshes the
 * active-rights label. The table shows two columns, the user's name and the rights text.
 */
package ca.ralvivio.ofys.ui.person.consent;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable;
import ca.ralvivio.ofys.ui.controls.FontAwareLabel;
import ca.ralvivio.ofys.ui.controls.ListTable;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.person.user.UserComboForSelection;
import ca.ralvivio.util1.ProviderAR;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public abstract class BasePatientConsentsControl extends BaseSectionSwitchTable<XConsentement>
{
	public static final String DROITS = Messages.getString("DROITS");
	public static final String CONSENT_EXPLICATION = Messages.getString("CONSENT_EXPLICATION");
	public static final String CONSENT_EXPLICATION2 = Messages.getString("CONSENT_EXPLICATION2");
	private static final String UTILISATEUR = Messages.getString("UTILISATEUR");
	private FontAwareLabel lblInfo;
	private FontAwareLabel lblInfo2;
	private MyLabel lblUser;
	protected UserComboForSelection cmbListUsers;
	private MyLabel lblDroits;

	/**
	 * Its selection callbacks write into currentConsent, so a consent must be current before any
	 * right is toggled.
	 */
	protected ConsentCriteriaControl consentCriteriaControl;

	protected FontAwareLabel lblDroitsActifs;
	/**
	 * This is the consent being edited. Both edit handlers write into it, and the user combo
	 * handler does nothing while it is null.
	 */
	protected XConsentement currentConsent;

	public BasePatientConsentsControl(Composite parent, FormToolkit toolkit, PatientMultiEditor parentEditor)
	{
		super(parent, parentEditor, ListTable.TOP | ListTable.HIDE_UP_DOWN, toolkit);

	}

	@Override
	protected int getInternalSectionStyle()
	{
		// Adds the compact style on top of whatever section style the base table uses.
		return super.getInternalSectionStyle() | Section.COMPACT;
	}

	protected void createEditionControl(Composite parent)
	{
		{
			FormLayout layout = new FormLayout();
			layout.marginBottom = 5;
			layout.marginHeight = 5;
			layout.spacing = 5;
			parent.setLayout(layout);

			this.lblInfo = new FontAwareLabel(parent, CONSENT_EXPLICATION, SWT.WRAP | SWT.LEFT, this.toolkit);
			this.lblInfo2 = new FontAwareLabel(parent, CONSENT_EXPLICATION2, SWT.WRAP | SWT.LEFT, this.toolkit);
			this.lblUser = new MyLabel(parent, UTILISATEUR, SWT.NONE, this.toolkit);

			this.cmbListUsers = new UserComboForSelection(parent, SWT.READ_ONLY);
			// The combo is filled when it is created, so the user list is available before any
			// consent is shown.
			this.cmbListUsers.fill(true);
			this.lblDroits = new MyLabel(parent, DROITS, SWT.NONE, this.toolkit);

			this.consentCriteriaControl = new ConsentCriteriaControl(parent, SWT.NONE, this.toolkit)
			{
				@Override
				protected void dataSelectedInControl(XConsentement.Rights e, boolean selected)
				{
					super.dataSelectedInControl(e, selected);

					if (selected)
					{
						// A right is applied to the consent before the summary label is rebuilt,
						// so the label always shows the updated set.
						BasePatientConsentsControl.this.currentConsent.addRight(e.getRight());
					} else
					{
						BasePatientConsentsControl.this.currentConsent.removeRight(e.getRight());
					}
					BasePatientConsentsControl.this.lblDroitsActifs.setText(BasePatientConsentsControl.this.currentConsent.getDroitsText());
				}
			};

			this.lblDroitsActifs = new FontAwareLabel(parent, "", SWT.WRAP | SWT.LEFT, this.toolkit);
			// The two widths match the two cells returned by the label provider: 140 px for the
			// user name, 800 px for the rights text.
			addColumn(140);
			addColumn(800);

			setLabelProvider(new ProviderAR<XConsentement, String[]>()
			{
				@Override
				public String[] get(XConsentement consent)
				{
					if (consent == null)
					{
						// A null row gets a single cell, so only the first column shows text.
						return new String[] { "null" };
					}
					// The user name is looked up through the plugin for each row each time it is
					// rendered.
					return new String[] { PersonUiPlugin.getDefault().getUser(consent.getIdUserAnchor()).personName, consent.getDroitsText() };
				}
			});

			this.cmbListUsers.getControl().addListener(SWT.Selection, new SwitchTableModifyListener(this)
			{
				@Override
				public void sectionEdited(Event e)
				{
					// Nothing is written while no consent is being edited or while the combo has
					// no selection.
					if ((BasePatientConsentsControl.this.currentConsent == null) || (BasePatientConsentsControl.this.cmbListUsers.getSelection() == null))
					{
						return;
					}
					BasePatientConsentsControl.this.currentConsent.setIdUserAnchor(BasePatientConsentsControl.this.cmbListUsers.getSelection().getId());
				}
			});
		}
		{
			FormData data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(95);
			// Both explanation texts get fixed heights (70 and 90 px) and wrap within 95% of the
			// width. Longer text is cut off instead of pushing the fields down.
			data.height = 70;

			this.lblInfo.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(this.lblInfo.getControl(), 5);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(95);
			data.height = 90;

			this.lblInfo2.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(this.lblInfo2.getControl(), 5);
			data.left = new FormAttachment(0);
			// Labels take the left 25% of the width. Their fields run from 5 px after the label to
			// the 70% mark.
			data.right = new FormAttachment(25);

			this.lblUser.setLayoutData(data);

			data = new FormData();
			// The combo is attached to the second explanation text with no offset, while its label
			// uses 5 px, so the two are not offset by the same amount.
			data.top = new FormAttachment(this.lblInfo2.getControl());
			data.left = new FormAttachment(this.lblUser.getControl(), 5);
			data.right = new FormAttachment(70);

			this.cmbListUsers.getControl().setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(this.lblUser.getControl());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(25);

			this.lblDroits.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(this.lblUser.getControl());
			data.left = new FormAttachment(this.lblDroits.getControl(), 5);
			data.right = new FormAttachment(70);

			this.consentCriteriaControl.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(this.lblDroits.getControl());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(70);
			// The active-rights summary wraps within 70% of the width in a fixed 40 px box.
			data.height = 40;

			this.lblDroitsActifs.setLayoutData(data);
		}

	}

}
