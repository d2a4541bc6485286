/*
 * Shows and creates patient consents in the consents section of the patient editor. It fills the
 * inherited user combo, rights control and rights label from the consent being shown.
 */
package ca.ralvivio.ofys.ui.person.consent;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.util1.date.DateUtil;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PatientConsentsControl extends BasePatientConsentsControl {

  public static final String NAME_SECTION = Messages.getString("CONSENTEMENTS");

  public PatientConsentsControl(Composite parent, FormToolkit toolkit, PatientMultiEditor parentEditor) {
    super(parent, toolkit, parentEditor);
  }

  protected String getTitle() {
    return NAME_SECTION;
  }

  @Override
  protected XConsentement initializeNewDataObject() {
    XConsentement consent = new XConsentement();
    // A new consent starts with no rights and a start time of now, so PatientConsentPreValidator
    // refuses to save it until at least one right is checked.
    consent.droits = new Integer(0);
    consent.datetimeStart = DateUtil.now();
    return consent;
  }

  protected void setFirstFocus() {
    cmbListUsers.getControl().setFocus();
  }

  @Override
  protected void showDataObject(XConsentement selection) {
    setCurrentConsent(selection);
  }

  private void setCurrentConsent(final XConsentement consent) {
    this.currentConsent = consent;
    // The stored user id is resolved to a user object through the plugin before it is selected in
    // the combo; setRights then replaces the whole checked set with the consent's bits.
    cmbListUsers.select(PersonUiPlugin.getDefault().getUser(currentConsent.getIdUserAnchor()));
    consentCriteriaControl.setRights(currentConsent.getDroits());
    lblDroitsActifs.setText(currentConsent.getDroitsText());
  }
  
  protected IPreValidator getPreValidatorNewInstance() {
    return new PatientConsentPreValidator();
  }

 
}
