/*
 * Contract for objects that can return their associated IPatient and MessageLink.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient;

import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public interface IPatientRelated {
    IPatient getPatient();
    MessageLink getMessageLink();
}
