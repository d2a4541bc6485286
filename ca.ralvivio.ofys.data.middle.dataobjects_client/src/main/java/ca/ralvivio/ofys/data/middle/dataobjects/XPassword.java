/*
 * Holds a user's password record: an id, a creation date, the encrypted password text in the
 * passwords field, the owning user and a passwordModified flag. The encrypted value enters through
 * setEncryptedPassword and leaves through getEncryptedPassword; the plain-text accessors never
 * expose or store a value. Public setters mark the object updated, and isDirty also reports
 * changes in the linked user.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.Date;

public class XPassword
	extends EditableDataObject
{	private static final long serialVersionUID = 1L;

    public Integer id;
    public Date dateCreation;
    
    public String passwords;

    public XUser users;
    
    /**
     * Starts false, changes only through setPasswordModified (which also marks the object
     * updated), and is carried into clones.
     */
    private boolean passwordModified = false;

    
    @Override
	public void initialize()
    {	this.setNew(  );
    }

    
    public boolean isDirty()
    {	boolean dirty = super.isDirty() || ( this.users != null && this.users.isDirty() );
        	
        	
        	return dirty;
    }
    
    
    /**
     * getUser and setUser are public wrappers around the protected getUsers and setUsers; setUsers
     * itself does not mark the object updated, so setUser does.
     */
    public XUser getUser()
    {	return this.getUsers();
    }

    
    
    public void setUser(XUser user)
    {	this.setUsers(user);
    	this.setUpdated(  );
    }
    
    
    /**
     * Always returns null; only the encrypted form is available, through getEncryptedPassword.
     */
    public String getPassword()
    {	return null;
    }
    
    
    public String getEncryptedPassword()
    {	return this.getPasswords();
    }

    
    // Neither stores the password nor sets passwordModified.
    public void setPassword(String password)
    {	this.setUpdated(  );
    }

    
    public void setEncryptedPassword(final String password)
    {	this.setPasswords(password);
    	this.setUpdated(  );
    }

    
    public boolean isPasswordModified()
    {	return passwordModified;
    }

    

    public void setPasswordModified(boolean isPasswordModified)
    {	this.passwordModified = isPasswordModified;
    	this.setUpdated(  );
    }

    
    
    @Override
	public Integer getId()
    {	return this.id;
    }

    
    
    @Override
	public void setId( final Integer id )
    {	this.id = id;
    	this.setUpdated(  );
    }

    
    
    public Date getDateCreation()
    {	return this.dateCreation;
    }

    
    
    public void setDateCreation(Date dateCreation)
    {	this.dateCreation = dateCreation;
    	this.setUpdated(  );
    }

    
    
    protected String getPasswords()
    {	return passwords;
    }

    

    protected void setPasswords(final String passwords)
    {	this.passwords = passwords;
    	this.setUpdated(  );
    }

    

    protected XUser getUsers()
    {	return this.users;
    }

    

    protected void setUsers( final XUser users )
    {	this.users = users;
    }

    
    
    @Override
    public boolean equals (Object obj)
    {	boolean equals = false;
    
        if (obj instanceof XPassword)
        {   if (this.getId () == null)
            {   equals = super.equals (obj);
            }
            else
            {   equals = this.hashCode () == obj.hashCode ();
            }
        }
        
        return equals;
    }
    
    
    
    /**
     * Once an id exists, hashes "XPassword" plus the id's hash, so id 3 gives "XPassword3"; before
     * that it uses the superclass hash.
     */
    @Override
    public int hashCode ()
    {   int hashCode = 0;

        if (this.getId () == null)
        {   hashCode = super.hashCode ();
        }
        else
        {   hashCode = ("XPassword" + this.getId ().hashCode ()).hashCode ();
        }

        
        
        return hashCode;
    }

    
    
    /**
     * Copies the flag and fields over the superclass clone. The linked user, when present, is
     * cloned rather than shared, while the Date is copied by reference.
     */
    @Override
    public XPassword clone()
    {	XPassword c = (XPassword) super.clone();
    	
    	c.passwordModified = this.passwordModified;
    	
    	c.id = this.id;
    	c.dateCreation = this.dateCreation;
    	c.passwords = this.passwords;
        if(this.users != null)
        {	c.users = this.users.clone();
        }
    	
    	
    	return c;
    }
}
