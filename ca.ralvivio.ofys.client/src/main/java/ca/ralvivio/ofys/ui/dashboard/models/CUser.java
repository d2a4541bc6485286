/*
 * Client model of an XUser for account editing. CBaseUser's constructor handles the base part,
 * then init copies the name, passwords, roles, validity dates, billing settings and two-factor
 * state. Dates become hyphen text through formatHyphen, and x parses them back with the yyyy-MM-dd
 * pattern, so the two forms must stay matched. x and convertx build a new XUser through xbase plus
 * the fields declared here, while convertc re-runs only init.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XFacturationType;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

import java.util.EnumSet;

public class CUser extends CBaseUser {

	private static final long serialVersionUID = 1L;

	public String name;
	public boolean changePassword;
	/**
	 * newPassword and newPasswordConfirm are neither set by init nor read by x; they hold only
	 * form input.
	 */
	public String newPassword;
	public String newPasswordConfirm;
	public String encryptedPassword;
	public String encryptedPasswordConfirm;
	public Boolean isDeleted;
	public boolean mustChangePassword;
	public CUserPreferences userPreferences;
	public Integer basePerson;
	public String passwordCreationDate;
	public String validFromDate;
	public String validToDate;
	public EnumSet<XUserRole> role;
	public EnumSet<XUserRole> crisisRole;
	public Boolean crisisRoleEnabled;
	public String crisisRoleEndDate;
	public XFacturationType factType;
	public Integer factTypeI;
	public String factCodeProf;
	public String factUsername;
	public String factPswd;
	public String factNoagenceRamq;
	public Boolean twoFactorSuspended;
	public Boolean twoFactorActive;
	public Boolean twoFactorConfigured;
	public String twoFactorEmail;

	public CUser(final XUser usr){
		super(usr);
		this.init(usr);
	}

	public void init(final XUser usr){
		this.className = CUser.class.getSimpleName();
		this.name = usr.name;
		// Reset on every init, so reloading a user through convertc drops any pending
		// password-change request.
		this.changePassword = false;
		this.encryptedPassword = usr.encryptedPassword;
		this.encryptedPasswordConfirm = usr.encryptedPasswordConfirm;
		this.isDeleted = usr.isDeleted;
		this.mustChangePassword = usr.mustChangePassword;
		this.userPreferences = usr.userPreferences == null ? null : new CUserPreferences(usr.userPreferences);
		this.basePerson = usr.basePerson;
		this.passwordCreationDate = usr.passwordCreationDate != null ? usr.passwordCreationDate.formatHyphen() : null;
		this.validFromDate = usr.validFromDate != null ? usr.validFromDate.formatHyphen() : null;
		this.validToDate = usr.validToDate != null ? usr.validToDate.formatHyphen() : null;
		// The EnumSet references are shared with the XUser, not copied. Changing role here
		// therefore also changes the source set, and x passes the same sets on.
		this.role = usr.role;
		this.crisisRole = usr.crisisRole;
		this.crisisRoleEnabled = usr.crisisRoleEnabled;
		this.crisisRoleEndDate = usr.crisisRoleEndDate != null ? usr.crisisRoleEndDate.formatHyphen() : null;
		this.factType = usr.factType;
		// factTypeI is 0 when factType is null, otherwise factType.getValue().
		this.factTypeI = usr.factType == null ? 0 : usr.factType.getValue();
		this.factCodeProf = usr.factCodeProf;
		this.factUsername = usr.factUsername;
		this.factPswd = usr.factPswd;
		this.factNoagenceRamq = usr.factNoagenceRamq;
		this.twoFactorSuspended = usr.twoFactorSuspended;
		this.twoFactorActive = usr.twoFactorActive;
		this.twoFactorConfigured = usr.twoFactorConfigured;
		this.twoFactorEmail = usr.twoFactorEmail;
	}

	public XUser x(){
		final XUser xu = new XUser();
		super.xbase(xu);
		xu.name = this.name;
		xu.encryptedPassword = this.encryptedPassword;
		xu.encryptedPasswordConfirm = this.encryptedPasswordConfirm;
		xu.isDeleted = this.isDeleted;
		xu.mustChangePassword = this.mustChangePassword;
		xu.userPreferences = this.userPreferences == null ? null : this.userPreferences.x();
		xu.basePerson = this.basePerson;
		xu.passwordCreationDate = Utils.strToLocalDate(this.passwordCreationDate, "yyyy-MM-dd");
		xu.validFromDate = Utils.strToLocalDate(this.validFromDate, "yyyy-MM-dd");
		xu.validToDate = Utils.strToLocalDate(this.validToDate, "yyyy-MM-dd");
		xu.role = this.role;
		xu.crisisRole = this.crisisRole;
		xu.crisisRoleEnabled = this.crisisRoleEnabled;
		xu.crisisRoleEndDate = Utils.strToLocalDate(this.crisisRoleEndDate, "yyyy-MM-dd");
		// A null factType is saved as XFacturationType.AUCUN; factTypeI is not read back here.
		xu.factType = this.factType == null ? XFacturationType.AUCUN : this.factType;
		xu.factCodeProf = this.factCodeProf;
		xu.factUsername = this.factUsername;
		xu.factPswd = this.factPswd;
		xu.factNoagenceRamq = this.factNoagenceRamq;
		xu.twoFactorEmail = this.twoFactorEmail;
		xu.twoFactorActive = this.twoFactorActive;
		xu.twoFactorConfigured = this.twoFactorConfigured;
		xu.twoFactorSuspended = this.twoFactorSuspended;
		return xu;
	}

	public static CUser c(final XUser x){
		// Null in gives null out.
		return x == null ? null : new CUser(x);
	}

	@Override
	public <T> CEditableDataObject convertc(final T type){
		// init sets only the fields declared in CUser, so base fields filled by the constructor
		// keep their earlier values.
		final XUser x = XUser.class.cast(type);
		this.init(x);
		return this;
	}

	@Override
	public XUser convertx(){
		return this.x();
	}

}
