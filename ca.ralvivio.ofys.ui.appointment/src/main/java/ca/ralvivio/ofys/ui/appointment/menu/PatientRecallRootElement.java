/*
 * Builds the recall root node of the navigation tree, labelled with the localized "RAPPELS" text
 * and an alarm clock icon, whose children are created fresh on each request.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;

import java.util.Collections;

public class PatientRecallRootElement extends AbstractTreeElement {

    public PatientRecallRootElement(ITreeElements parent) {
        super(parent, Messages.getString("RAPPELS", new String[0]), "images/alarmclock22.png", Collections.EMPTY_LIST);

    }

    @Override
    public Object[] getChildren() {
        // Three new child nodes are built on every call, so callers get new instances each time.
        return new Object[] { new NewPatientRecallElement(this),new ListPatientRecallSearch(this),new PatientRecallReportElements(this) };
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

}
