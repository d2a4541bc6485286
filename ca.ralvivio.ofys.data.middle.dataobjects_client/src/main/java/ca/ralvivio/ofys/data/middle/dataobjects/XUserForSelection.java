/*
 * One row of the user pickers, with public fields holding the user, the person and the
 * live-session state. Equality and hash follow userId only.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import java.io.Serializable;

/**
 * One line of the user pickers (tasks, groups, messages): the user, the person behind the account
 * with its kind, and whether that user has an open session now and on which site.
 */
public class XUserForSelection implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userName;
	public Integer userId;
	/**
	 * Display text of the kind of person (professional, employee ...).
	 */
	public String personType;
	public String personName;
	public Integer personId;
	public Integer personTypeInt;
	public Integer professionnalTypeInt;
	public Integer specialityInt;
	public Integer employeeTypeInt;
	public Integer sessionSiteId;
	public boolean sessionIsActive;

	/**
	 * The same user is the same line, so a selection survives a refill of the list.
	 */
	@Override
	public boolean equals(Object o) {
		return o == this || (o instanceof XUserForSelection && userId != null && userId.equals(((XUserForSelection) o).userId));
	}

	@Override
	public int hashCode() {
		// Follows equals: same user id, same hash, and the identity hash when there is no id.
		return userId != null ? userId.hashCode() : System.identityHashCode(this);
	}

	@Override
	public String toString() {
		// Shows the person's name when it is neither null nor empty. Otherwise it shows the user
		// name, or "null" when that is missing too.
		return personName != null && !personName.isEmpty() ? personName : String.valueOf(userName);
	}
}
