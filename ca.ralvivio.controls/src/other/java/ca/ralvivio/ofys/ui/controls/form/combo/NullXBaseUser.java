/*
 * An IUser with no state. Every getter returns null except isActive, which returns false, and
 * every setter discards its argument. Because nothing is stored, instances are interchangeable and
 * each one stays empty whatever callers write into it.
 */
package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IUser;
import ca.ralvivio.util1.date.LocalDate;

public final class NullXBaseUser implements IUser {

    private static final long serialVersionUID = 1L;

    public NullXBaseUser() {
        setId(-1);
    }

    /**
     * Null rather than a sentinel number, so code that reads the id must handle null.
     */
    @Override
    public Integer getId() {
        return null;
    }

    /**
     * Ignores the value, so a later getId still returns null.
     */
    @Override
    public void setId(Integer id) {
    
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {
    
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

    /**
     * The Boolean flags come back null rather than false, so unboxing them without a check throws
     * NullPointerException.
     */
    @Override
    public Boolean getIsDeleted() {
        return null;
    }

    @Override
    public void setIsDeleted(Boolean isDeleted) {
    
    }

    @Override
    public Boolean getMustChangePassword() {
        return null;
    }

    @Override
    public void setMustChangePassword(Boolean mustChangePassword) {
    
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

    /**
     * A primitive return can't be null, so the user is reported as inactive.
     */
    @Override
    public boolean isActive() {
        return false;
    }

}
