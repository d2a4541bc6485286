/*
 * Immutable holder tying a LINK_TYPE and a record id to a patient; all three public final fields
 * are set once by the constructor and printed by toString.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.chat;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class MessageLink {

    public final LINK_TYPE linkType;
    public final Integer id;
    public final IPatient patient;

    public MessageLink(final IPatient patient, final LINK_TYPE linkType, final Integer id) {
        this.patient = patient;
        this.linkType = linkType;
        this.id = id;
    }

    @Override
    public String toString() {
        return String.format("MessageLink [linkType=%s, id=%s, patient=%s]", linkType, id, patient);
    }
}
