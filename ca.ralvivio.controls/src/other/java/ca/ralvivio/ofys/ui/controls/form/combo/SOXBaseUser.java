/*
 * A fixed user entry that can appear in a completion combo. It keeps an id, a display text, an
 * active flag and a person name. The password, admin, access level, person id, log date and
 * validity fields are ignored on write and read back as null. The constructor sets id -2, text
 * "S/O" and active true. getComboItemType reports "user".
 */
package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IUser;
import ca.ralvivio.util1.date.LocalDate;

public final class SOXBaseUser implements IUser, ICompletionComboItem { 

	private static final long serialVersionUID = 1L;
	public Integer id;
	/**
	 * Display text returned by getText; getName reads personName instead, so the two can differ.
	 */
	public String str;
	public boolean isActive;
	public boolean isBlocked;
	public String personName;
	
	@Override
	public SOXBaseUser clone(){
	return null;
	}
	
    public SOXBaseUser() {
	    setId(-2);
	    setText("S/O");
	    // Set directly because the class has no setter for the flag, although the field is public;
	    // isActive reads it.
	    isActive = true;
    }

	public void setText(String text) {
		this.str = text;

	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return personName;
	}

	@Override
	public void setName(String name) {
	    personName = name;
	}

	@Override
	public String getPasswordUser() {
		return null;
	}

	@Override
	public void setPasswordUser(String passwordUser) {
	
	}

	@Override
	public Integer getIsAdmin() {
		return null;
	}

	@Override
	public void setIsAdmin(Integer isAdmin) {
	
	}

	@Override
	public Integer getAccessLevel() {
		return null;
	}

	@Override
	public void setAccessLevel(Integer accessLevel) {
	
	}

	@Override
	public Integer getIdPerson() {
		return null;
	}

	@Override
	public void setIdPerson(Integer idPerson) {
	
	}

	@Override
	public Long getLastLogDate() {
		return null;
	}

	@Override
	public void setLastLogDate(Long lastLogDate) {
	
	}

	@Override
	public LocalDate getValidFromDate() {
		return null;
	}

	@Override
	public void setValidFromDate(LocalDate validFromDate) {
	
	}

	@Override
	public LocalDate getValidToDate() {
		return null;
	}

	@Override
	public void setValidToDate(LocalDate validToDate) {
	
	}

    @Override
    public String getComboItemType() {
        return "user";
    }

    @Override
    public String getText() {
        return str;
    }

    @Override
    public boolean isActive() {
        return isActive;
    }

    /**
     * Nothing to prepare; all state comes from the constructor, the setters and the public fields.
     */
    @Override
    public void initialize() {
    
    }

    @Override
    public void setIsDeleted(Boolean isDeleted) {
    
    }

    @Override
    public void setMustChangePassword(Boolean mustChangePassword) {
    
    }

    /**
     * Unlike the other wrappers, these two flags return FALSE rather than null, so they can be
     * unboxed without a null check.
     */
    @Override
    public Boolean getIsDeleted() {
        return Boolean.FALSE;
    }

    @Override
    public Boolean getMustChangePassword() {
        return Boolean.FALSE;
    }

}
