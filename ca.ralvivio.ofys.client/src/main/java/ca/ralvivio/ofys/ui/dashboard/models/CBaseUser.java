/*
 * Client-side model of a user account that copies the id, person link, display name, text and the
 * active and blocked flags to and from a user transfer object, letting the editable-object parent
 * handle its own shared state through init() and x().
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

public class CBaseUser extends CEditableDataObject {
	private static final long serialVersionUID = 1L;
	public String className = CBaseUser.class.getSimpleName();
	public Integer id;
	public Integer idPerson;
	public String personName;
	public String str;
	public boolean isActive;
	public boolean isBlocked;//non nullable
	public boolean useAppt = false;
	
	public CBaseUser(XBaseUser user) {
		init(user);
	}
	
	private void init(XBaseUser user) {
		// A null user is ignored, leaving the fields at their defaults, including useAppt at
		// false.
		if (user != null) {
			super.init(user);
			this.id = user.id;
			this.idPerson = user.idPerson;
			this.personName = user.personName;
			this.str = user.str;
			this.isActive = user.isActive;
			this.isBlocked = user.isBlocked;
		}
	}
	
	public XBaseUser xbase(XBaseUser user) {
		if (user == null) {
			user = new XBaseUser();
		}
		super.x(user);
		user.id = this.id;
		user.idPerson = this.idPerson;
		user.str = this.str;
		user.personName = this.personName;
		user.isActive = this.isActive;
		user.isBlocked = this.isBlocked;
		return user;
	}
	public static CBaseUser c(XBaseUser x) {
		return x == null ? null : new CBaseUser(x);
	}

	@Override
	public <T> CEditableDataObject convertc(T type) {
		XBaseUser x = XBaseUser.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XBaseUser convertx() {
		// Always builds a new target, so this conversion never writes into an existing object.
		XBaseUser x = new XBaseUser();
		return xbase(x);
	}

}
