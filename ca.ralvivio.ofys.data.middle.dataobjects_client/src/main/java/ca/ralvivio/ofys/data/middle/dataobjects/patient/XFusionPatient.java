/*
 * Groups a root patient with a set of target patients for a merge. Both the id and the patient
 * come from the root, so the object has no id until a root is set. Cloning copies the root and the
 * target set through their own clone paths, so the copy can be edited separately.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient;

import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.util.MiscUtil;

import java.util.HashSet;
import java.util.Set;

public final class XFusionPatient extends EditableDataObject implements IPatientRelated {

	private static final long serialVersionUID = 1L;

	private IPatient rootPatient;

	private Set<IPatient> targetPatients = new HashSet<IPatient> ();

	public XFusionPatient() {
	}

	// @formatter:off

    public IPatient getRootPatient() { return rootPatient; }

	public void setRootPatient(IPatient patient) { this.rootPatient = patient; }
	
	/**
	 * Returns the live set, so callers add targets through it; there is no setter.
	 */
	public Set<IPatient> getTargetPatients() { return targetPatients; }
	
	// @formatter:on

	@Override
	public Integer getId () {
	    // The id is the root patient's id, or null while no root is set.
	    return this.rootPatient == null ? null : this.rootPatient.getId();
	}
	@Override
	@Deprecated
	public void setId (Integer id) {
	}

	@Override
	public XFusionPatient clone() {
		XFusionPatient c = (XFusionPatient) super.clone();

		if (this.rootPatient == null)
            c.rootPatient = null;
        else
            c.rootPatient = this.rootPatient.clone ();

		c.targetPatients = MiscUtil.deepClone (this.targetPatients);
		
		return c;
	}

	@Override
	public String toString() {
		return String.format("XFusionPatientOperation [originPatient=%s, fusionnedPatients=%s]", rootPatient,
				targetPatients);
	}

    @Override
    public IPatient getPatient() {
        return this.rootPatient;
    }

    @Override
    public MessageLink getMessageLink() {
        // No message link is attached to a merge, so callers always get null.
        return null;
    }
}
