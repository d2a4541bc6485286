/*
 * Holds one user's presence on a patient: the actif value, the user and patient ids, a name, a
 * since value and a reply flag that starts false. It implements IDataObject directly rather than
 * extending Notification, so it has no priority, session or client id. Identity rests only on the
 * patient and user ids: hashCode builds a string from them, equals compares those hash codes, and
 * clone rebuilds through the constructor and then restores the reply flag.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.notification;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

import java.io.Serializable;

public final class PresenceNotification implements Serializable, IDataObject {

    private static final long serialVersionUID = 1L;
    int actif;
    int userId;
    int idPatient;
    String name;
    long since;
    boolean aReply;

    public PresenceNotification(int actif, int idp, int userId, String name, long since) {
	super();
	this.actif = actif;
	this.idPatient = idp;
	this.userId = userId;
	this.name = name;
	this.since = since;
	// New instances are never replies; callers mark a reply through setaReply after construction.
	this.aReply = false;
    }

    /**
     * @return the actif
     */
    public int getActif() {
	return actif;
    }

    /**
     * @param actif
     *            the actif to set
     */
    public void setActif(int actif) {
	this.actif = actif;
    }

    /**
     * @return the userId
     */
    public int getUserId() {
	return userId;
    }

    /**
     * @param userId
     *            the userId to set
     */
    public void setUserId(int userId) {
	this.userId = userId;
    }

    /**
     * @return the idPatient
     */
    public int getIdPatient() {
	return idPatient;
    }

    /**
     * @param idPatient
     *            the idPatient to set
     */
    public void setIdPatient(int idPatient) {
	this.idPatient = idPatient;
    }

    /**
     * @return the name
     */
    public String getName() {
	return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
	this.name = name;
    }

    public long getSince() {
	return since;
    }

    public void setSince(long since) {
	this.since = since;
    }

    @Override
    public Integer getId() {
	// There is no id of its own, so this always returns null and setId ignores its argument.
	return null;
    }

    @Override
    public void setId(Integer id) {
    }

    /**
     * @return the aReply
     */
    public boolean isaReply() {
	return aReply;
    }

    /**
     * @param aReply
     *            the aReply to set
     */
    public void setaReply(boolean aReply) {
	this.aReply = aReply;
    }

    @Override
    @Deprecated
    public void initialize() {

    }

    @Override
    public Object clone() {
	// The constructor resets aReply to false, so the flag has to be copied separately on the next
	// line or a cloned reply would lose it.
	PresenceNotification p = new PresenceNotification(actif, idPatient, userId, name, since);
	p.setaReply(aReply);
	return p;
    }

    @Override
    public boolean equals(Object obj) {
	boolean equals = false;
	if (obj instanceof PresenceNotification) {
	    // Because hashCode depends only on idPatient and userId, two presences for the same
	    // patient and user are equal even when actif, name, since or aReply differ.
	    equals = (this.hashCode() == obj.hashCode());
	}
	return equals;
    }

    @Override
    public int hashCode() {
	// For idPatient 12 and userId 3 the hashed string is "p12u3"; the letters keep pairs such as 1
	// and 23 and 12 and 3 from forming the same digits.
	return ("p" + this.idPatient + "u" + this.userId).hashCode();
    }
}
