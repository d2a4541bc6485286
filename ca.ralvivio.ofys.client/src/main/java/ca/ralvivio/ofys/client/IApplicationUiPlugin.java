/*
 * Declares the hooks through which client code asks the user interface layer to act. It opens
 * editors for appointments, templates, patients, encounters, recalls, messages, lab results, faxes
 * and patient images, and opens print dialogs. It also launches a program, copies text to the
 * clipboard and reports which kind of client is running. Only some open methods return a boolean,
 * so only those can report an outcome to the caller. Application holds one implementation and
 * disposes it during shutdown.
 */
package ca.ralvivio.ofys.client;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSend;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;

public interface IApplicationUiPlugin {

    void notifyUserInteraction();

    String getPrintedByNotice();

    boolean openAppointmentMultiProfEditor();

    boolean openAppointmentEditor(XBaseProfessionnal appointment);

    boolean openTemplateEditor(Integer id);

    void openPatientEditEditor(XPatient patient);

    void openEncounterEditor(XPatient patient);

    void openNewRecallEditor(XPatient patient);

    boolean openNewPatientEditor();

    void openNewMessage(MessageLink messageLink);

    /**
     * Overloaded for base and full lab result types; the argument's static type at the call site
     * picks which method runs, the same rule as the patient image overloads.
     */
    void openLaboEditor(XBaseLaboResultsProfessionnal data);

    void openLaboEditor(XLaboResultsProfessionnal data);

    void openFaxEditor(XFaxSend data);

    void openPatientImageEditor(XPatientImage patientImage);
    void openPatientImageEditor(XBasePatientImage patientImage);

    void dispose();

    void setCurrentPatient(Integer currentPatientId);

    void openPatientPrintDialog(IPatient patient);

    void openEncounterPrintDialog(XEncounter encounter);

    void programLaunch(String program);

    void copyToClipboard(String text);

    /**
     * Three separate client-kind flags; nothing in the interface ties them together, so callers
     * should not assume exactly one is true.
     */
    boolean isWindowsDesktop();

    boolean isOfysProWeb();

    boolean isOfysProLocal();
}
