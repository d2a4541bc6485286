/*
 * Declares the property contract for a user record: an Integer id, name and password strings, an
 * admin flag and access level held as Integers, a linked person id, a last log date as a Long,
 * deletion and must-change-password flags, and a LocalDate validity range. Each of these has a
 * getter and a setter, while isActive is a query with no setter.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;

/**
 * Extends Serializable, so implementations can be written with Java object serialization.
 */
public interface IUser extends Serializable {

	/**
	 * Id
	 */
	public Integer getId();
	
	/**
	 * the id
	 */
	public void setId(Integer id);
	
	
	/**
	 * Name
	 */
	public String getName();
	
	public void setName(String name);

	
	/**
	 * password
	 */
	public String getPasswordUser();
	
	public void setPasswordUser(String passwordUser);
	
	
	/**
	 * isAdmin
	 */
	public Integer getIsAdmin() ;
	
	public void setIsAdmin(Integer isAdmin) ;

	
	/**
	 * accessLevel
	 */
	public Integer getAccessLevel();
	
	public void setAccessLevel(Integer accessLevel);
	
	
	/**
	 * idPerson
	 */
	public Integer getIdPerson();
	
	public void setIdPerson(Integer idPerson);
	
	
	/**
	 * Last Log Date
	 */
	public Long getLastLogDate();
	
	public void setLastLogDate(Long lastLogDate);
	
	
	/**
	 * Is deleted
	 */
	public Boolean getIsDeleted();
	
	public void setIsDeleted(Boolean isDeleted);
	
	/**
	 * Must Change Password
	 */
	public Boolean getMustChangePassword();
	
	public void setMustChangePassword(Boolean mustChangePassword);
	
	/**
	 * Valid From
	 */
	public LocalDate getValidFromDate();
	
	public void setValidFromDate(LocalDate fromDate);
	
	/**
	 * Valid To
	 */
	public LocalDate getValidToDate();
	
	public void setValidToDate(LocalDate validToDate);
	
	/**
	 * Is Active
	 */
	public boolean isActive();
	
}
