/*
 * Holds one user account: login name and encrypted password pair, deletion and password-change
 * flags, validity dates, a regular role set and a crisis role set that can temporarily replace it,
 * billing credentials, two-factor flags and nested preferences. Kryo serialization writes and
 * reads every field in one fixed order, with the superclass fields last, so write and read must
 * always change together. Most setters for core account fields call setUpdated, and isDirty also
 * reports changes inside the preferences. Role checks go through getCrisisManagedRole, which
 * chooses between the crisis and regular sets each time it is called.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.util.EnumWithValueFactory;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.EnumSet;

public final class XUser extends XBaseUser implements KryoSerializable {

	private static final long serialVersionUID = 8619378203322060925L;

	public String name;

	public String encryptedPassword;

	public String encryptedPasswordConfirm;

	public Boolean isDeleted;

	public boolean mustChangePassword;

	public XUserPreferences userPreferences;

	public Integer basePerson;

	public LocalDate passwordCreationDate;

	public LocalDate validFromDate;

	public LocalDate validToDate;

	public EnumSet<XUserRole> role;

	public EnumSet<XUserRole> crisisRole;

	public Boolean crisisRoleEnabled;

	public LocalDate crisisRoleEndDate;

	public XFacturationType factType;

	public String factCodeProf;

	public String factUsername;

	public String factPswd;

	public String factNoagenceRamq;

	public Boolean twoFactorSuspended;

	public Boolean twoFactorActive;

	public Boolean twoFactorConfigured;

	public String twoFactorEmail;


	/**
	 * Fields are written by position with no names or tags, so read must consume them in exactly
	 * this order and with the same types; nullable Boolean fields are flattened to false and a
	 * null factType is written as 0.
	 */
	@Override
	public void write(Kryo k, Output out) {
		out.writeString(MiscUtil.fromString(this.name));
		out.writeString(MiscUtil.fromString(this.encryptedPassword));
		out.writeString(MiscUtil.fromString(this.encryptedPasswordConfirm));
		out.writeBoolean(Boolean.TRUE.equals(this.isDeleted));
		out.writeBoolean(this.mustChangePassword);
		out.writeInt(MiscUtil.fromInt(this.basePerson));
		out.writeShort(MiscUtil.fromLocalDateToShort(this.passwordCreationDate));
		out.writeShort(MiscUtil.fromLocalDateToShort(this.validFromDate));
		out.writeShort(MiscUtil.fromLocalDateToShort(this.validToDate));
		// The role set is packed into one int by EnumWithValueFactory and written with Kryo's
		// variable-length positive encoding, which read matches with readInt(true).
		out.writeInt(EnumWithValueFactory.to(this.role), true);
		// A null crisis role set is written as the empty set.
		EnumSet<XUserRole> cr = this.crisisRole == null ? EnumSet.noneOf(XUserRole.class) : this.crisisRole;
		out.writeInt(EnumWithValueFactory.to(cr), true);
		out.writeBoolean(Boolean.TRUE.equals(this.crisisRoleEnabled));
		out.writeShort(MiscUtil.fromLocalDateToShort(this.crisisRoleEndDate));
		out.writeShort(this.getFactType() == null ? 0 : this.getFactType().getValue());
		out.writeString(MiscUtil.fromString(this.getFactCodeProf()));
		out.writeString(MiscUtil.fromString(this.getFactNoagenceRamq()));
		out.writeString(MiscUtil.fromString(this.getFactUsername()));
		out.writeString(MiscUtil.fromString(this.getFactPswd()));
		out.writeBoolean(Boolean.TRUE.equals(this.twoFactorSuspended));
		out.writeBoolean(Boolean.TRUE.equals(this.twoFactorActive));
		out.writeBoolean(Boolean.TRUE.equals(this.twoFactorConfigured));
		out.writeString(MiscUtil.fromString(this.getTwoFactorEmail()));

		// Preferences are written as a nested object with a null marker, so a user without
		// preferences reads back with null preferences.
		k.writeObjectOrNull(out, this.userPreferences, XUserPreferences.class);

		// Superclass state goes last, and read calls super.read last for the same reason.
		super.write(k, out);
	}

	/**
	 * Mirrors write step by step; inserting a field in one method but not the other shifts every
	 * later value in the stream.
	 */
	@Override
	public void read(Kryo k, Input in) {
		this.name = MiscUtil.toString(in.readString());
		this.encryptedPassword = MiscUtil.toString(in.readString());
		this.encryptedPasswordConfirm = MiscUtil.toString(in.readString());
		// Because write stores null as false, these Boolean fields are non-null after a round
		// trip.
		this.isDeleted = in.readBoolean();
		this.mustChangePassword = in.readBoolean();
		this.basePerson = MiscUtil.toInt(in.readInt());
		this.passwordCreationDate = MiscUtil.toLocalDate(in.readShort());
		this.validFromDate = MiscUtil.toLocalDate(in.readShort());
		this.validToDate = MiscUtil.toLocalDate(in.readShort());
		this.role = EnumWithValueFactory.fromSet(XUserRole.class, in.readInt(true));
		this.crisisRole = EnumWithValueFactory.fromSet(XUserRole.class, in.readInt(true));
		this.crisisRoleEnabled = in.readBoolean();
		this.crisisRoleEndDate = MiscUtil.toLocalDate(in.readShort());
		this.factType = EnumWithValueFactory.fromInt(XFacturationType.class, in.readShort());
		this.factCodeProf = MiscUtil.toString(in.readString());
		this.factNoagenceRamq = MiscUtil.toString(in.readString());
		this.factUsername = MiscUtil.toString(in.readString());
		this.factPswd = MiscUtil.toString(in.readString());
		
		this.twoFactorSuspended = in.readBoolean();
		this.twoFactorActive = in.readBoolean();
		this.twoFactorConfigured = in.readBoolean();
		this.twoFactorEmail = MiscUtil.toString(in.readString());

		this.userPreferences = k.readObjectOrNull(in, XUserPreferences.class);

		super.read(k, in);
	}

	@Override
	public void initialize() {
		this.setNew();
		this.setIsDeleted(false);
		this.setName("");
		this.setMustChangePassword(true);
		this.setEncryptedPassword("");
		this.role = EnumSet.noneOf(XUserRole.class);
		this.crisisRole = EnumSet.noneOf(XUserRole.class);
	}

	@Override
	public boolean isDirty() {
		// The && binds before the ||, so preferences are checked only when the superclass reports
		// clean and preferences exist.
		boolean dirty = super.isDirty() || this.userPreferences != null && this.userPreferences.isDirty();
		return dirty;
	}

	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
		this.setUpdated();
	}

	public String getEncryptedPassword() {
		return this.encryptedPassword;
	}

	public void setEncryptedPasswordConfirm(String encryptedPasswordConfirm) {
		this.encryptedPasswordConfirm = encryptedPasswordConfirm;
		this.setUpdated();
	}

	public String getEncryptedPasswordConfirm() {
		return this.encryptedPasswordConfirm;
	}

	public XUserPreferences getUserPreferences() {
		return this.userPreferences;
	}

	public void setUserPreferences(XUserPreferences userPreferences) {
		this.userPreferences = userPreferences;
		this.setUpdated();
	}
	
	/**
	 * Tests the effective set from getCrisisManagedRole, so an active crisis set replaces the
	 * regular roles here; called with no arguments it returns false.
	 */
	public boolean hasOneOfRoles(XUserRole... roles) {
		EnumSet<XUserRole> role2 = this.getCrisisManagedRole();
		for (XUserRole role3 : roles) {
			if (role2.contains(role3))
				return true;
		}
		return false;
	}

	/**
	 * Falls back to the regular set when the crisis set is null or empty, crisisRoleEnabled is not
	 * TRUE, or the end date has passed; an end date equal to today still counts as active. For
	 * example, with end date yesterday, enabled TRUE and crisis set {ADMIN}, the regular set is
	 * returned. The stored set itself is returned, so changing it changes the user.
	 */
	public EnumSet<XUserRole> getCrisisManagedRole() {
		EnumSet<XUserRole> crisisRole2 = this.getCrisisRole();

		if (crisisRole2 == null || crisisRole2.size() <= 0 || !Boolean.TRUE.equals(this.getCrisisRoleEnabled()) || this.getCrisisRoleEndDate() != null && !LocalDate.today().beforeOrEquals(this.getCrisisRoleEndDate())) {
			return this.getRole();
		}

		return crisisRole2;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
		this.setUpdated();
	}

	public Boolean getIsDeleted() {
		return this.isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		this.setUpdated();
	}

	public boolean isMustChangePassword() {
		return this.mustChangePassword;
	}

	public void setMustChangePassword(boolean mustChangePassword) {
		this.mustChangePassword = mustChangePassword;
		this.setUpdated();
	}

	public Integer getBasePerson() {
		return this.basePerson;
	}

	public void setBasePerson(Integer basePerson) {
		this.basePerson = basePerson;
		this.setUpdated();
	}

	public LocalDate getPasswordCreationDate() {
		return this.passwordCreationDate;
	}

	public void setPasswordCreationDate(LocalDate passwordCreationDate) {
		this.passwordCreationDate = passwordCreationDate;
		this.setUpdated();
	}

	@Override
	public XUser clone() {
		XUser c = (XUser) super.clone();
		c.id = this.id;
		c.name = this.name;
		c.encryptedPassword = this.encryptedPassword;
		c.encryptedPasswordConfirm = this.encryptedPasswordConfirm;
		c.isDeleted = this.isDeleted;
		c.isBlocked = this.isBlocked;
		c.mustChangePassword = this.mustChangePassword;
		c.passwordCreationDate = this.passwordCreationDate;
		c.role = this.role;
		c.crisisRole = this.crisisRole;
		c.crisisRoleEnabled = this.crisisRoleEnabled;
		c.crisisRoleEndDate = this.crisisRoleEndDate;
		c.validFromDate = this.validFromDate;
		c.validToDate = this.validToDate;
		c.basePerson = this.basePerson;
		c.twoFactorSuspended = this.twoFactorSuspended;
		c.twoFactorActive = this.twoFactorActive;
		c.twoFactorConfigured = this.twoFactorConfigured;
		c.twoFactorEmail = this.twoFactorEmail;
		if (this.userPreferences != null) {
			c.userPreferences = this.userPreferences.clone();
		}
		return c;
	}

	@Override
	public String toString() {
		if (this.getName() != null) {
			return this.getName();
		} else {
			return super.toString();
		}
	}

	@Override
	public IStatus valid() {
		IStatus status = super.valid();
		if (status.isOK() && (this.getId() != null || !Boolean.TRUE.equals(this.getIsDeleted()))) {
			if (StringUtils.isBlank(this.getName())) {
				status = new Status(IStatus.Severity.ERROR, Messages.getString("ENTREZ_UN_NOM_UTILISATEUR"));
			} else if (this.getName().length() < 5) {
				status = new Status(IStatus.Severity.ERROR, Messages.getString("NOM_UTILISATEUR_DOIT_AVOIR_MINIMUM_5_CARACTERES"));
			} else if (StringUtils.isBlank(this.getEncryptedPassword())) {
				status = new Status(IStatus.Severity.ERROR, Messages.getString("ENTREZ_UN_MOT_DE_PASSE"));
			} else if (!this.getEncryptedPassword().equals(this.getEncryptedPasswordConfirm())) {
				status = new Status(IStatus.Severity.ERROR, Messages.getString("MOT_DE_PASSE_CONFIRMATION_INCORRECT"));
			} else if (this.getRole().size() <= 0) {
				status = new Status(IStatus.Severity.ERROR, Messages.getString("USER_ROLE_INVALIDE"));
			}
		}
		return status;
	}

	public boolean isAdmin() {
		return this.getCrisisManagedRole().contains(XUserRole.ADMIN);
	}

	/**
	 * True only when the effective set is exactly {ADMIN}; {ADMIN, BILLING} gives false.
	 */
	public boolean isOnlyAdmin() {
		return this.isAdmin() && this.getCrisisManagedRole().size() == 1;
	}

	public LocalDate getValidFromDate() {
		return this.validFromDate;
	}

	public void setValidFromDate(LocalDate validFromDate) {
		this.validFromDate = validFromDate;
		this.setUpdated();
	}

	public LocalDate getValidToDate() {
		return this.validToDate;
	}

	public void setValidToDate(LocalDate validToDate) {
		this.validToDate = validToDate;
		this.setUpdated();
	}

	public EnumSet<XUserRole> getRole() {
		return this.role;
	}

	public void setRole(EnumSet<XUserRole> role) {
		this.role = role;
		this.setUpdated();
	}

	public EnumSet<XUserRole> getCrisisRole() {
		return this.crisisRole;
	}

	public void setCrisisRole(EnumSet<XUserRole> crisisRole) {
		this.crisisRole = crisisRole;
		this.setUpdated();
	}

	public Boolean getCrisisRoleEnabled() {
		return this.crisisRoleEnabled;
	}

	public void setCrisisRoleEnabled(Boolean crisisRoleEnabled) {
		this.crisisRoleEnabled = crisisRoleEnabled;
		this.setUpdated();
	}

	public LocalDate getCrisisRoleEndDate() {
		return this.crisisRoleEndDate;
	}

	public void setCrisisRoleEndDate(LocalDate crisisRoleEndDate) {
		this.crisisRoleEndDate = crisisRoleEndDate;
		this.setUpdated();
	}

	/**
	 * Unlike the setters above, the billing and two-factor setters from here on assign their field
	 * without calling setUpdated.
	 */
	public XFacturationType getFactType() {
		return this.factType;
	}

	public void setFactType(XFacturationType factType) {
		this.factType = factType;
	}

	public final String getFactCodeProf() {
		return this.factCodeProf;
	}

	public final void setFactCodeProf(String factCodeProf) {
		this.factCodeProf = factCodeProf;
	}

	public String getFactUsername() {
		return this.factUsername;
	}

	public void setFactUsername(String factUsername) {
		this.factUsername = factUsername;
	}

	public String getFactPswd() {
		return this.factPswd;
	}

	public void setFactPswd(String factPswd) {
		this.factPswd = factPswd;
	}

	public String getFactNoagenceRamq() {
		return this.factNoagenceRamq;
	}

	public void setFactNoagenceRamq(String factNoagenceRamq) {
		this.factNoagenceRamq = factNoagenceRamq;
	}
	
	public Boolean getTwoFactorActive() {
		return this.twoFactorActive;
	}

	public void setTwoFactorActive(Boolean twoFactorActive) {
		this.twoFactorActive = twoFactorActive;
	}

	public Boolean getTwoFactorSuspended() {
		return this.twoFactorSuspended;
	}

	public void setTwoFactorSuspended(Boolean twoFactorSuspended) {
		this.twoFactorSuspended = twoFactorSuspended;
	}

	public Boolean getTwoFactorConfigured() {
		return this.twoFactorConfigured;
	}

	public void setTwoFactorConfigured(Boolean twoFactorConfigured) {
		this.twoFactorConfigured = twoFactorConfigured;
	}
	
	public String getTwoFactorEmail() {
		return this.twoFactorEmail;
	}

	public void setTwoFactorConfigured(String twoFactorEmail) {
		this.twoFactorEmail = twoFactorEmail;
	}

}
