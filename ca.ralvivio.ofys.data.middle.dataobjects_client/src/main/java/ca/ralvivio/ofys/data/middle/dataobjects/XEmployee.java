/*
 * An employee: an XPerson with its own id, employee type and number, marked as person type EMP.
 * write() and read() put these three fields first and then pass the stream to XPerson, so both
 * must keep that order. write() needs a non-null type because it calls getValue() on it. Display
 * text prefers the inherited str field and falls back to the person's name.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.employee.XEmployeeType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

public final class XEmployee extends XPerson implements ICompletionComboItem, KryoSerializable
{

    private static final long serialVersionUID = 1L;

    public Integer id;
    public XEmployeeType type;
    public String number;

    @Override
    public void write( Kryo k, Output out )
    {
        out.writeInt( MiscUtil.fromInt( this.id ) );
        out.writeShort( this.type.getValue() );
        out.writeString( MiscUtil.fromString( this.number ) );
        super.write( k, out );
    }

    @Override
    public void read( Kryo k, Input in )
    {
        this.id = MiscUtil.toInt( in.readInt() );
        this.type = XEmployeeType.from( (int) in.readShort() );
        this.number = MiscUtil.toString( in.readString() );
        super.read( k, in );
    }

    /**
     * Sets the employee's own defaults, XEmployeeType.RECEPTIONISTE and person type EMP, before
     * XPerson's initialize() runs last.
     */
    @Override
    public void initialize()
    {
        this.setNew();
        this.setNumber( "" );
        this.setPersonType( XPersonType.EMP );
        this.setEmployeeType( XEmployeeType.RECEPTIONISTE );
        super.initialize();
    }

    @Override
    public Integer getId()
    {
        return this.id;
    }
    
    @Override
    public void setId( Integer id )
    {
        this.id = id;
        this.setUpdated();
    }

    /**
     * @return the type
     */
    public XEmployeeType getEmployeeType()
    {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setEmployeeType( XEmployeeType type )
    {
        this.type = type;
        this.setUpdated();
    }

    /**
     * @return the number
     */
    public String getNumber()
    {
        return number;
    }

    /**
     * @param number
     *            the number to set
     */
    public void setNumber( String number )
    {
        this.number = number;
        this.setUpdated();
    }


    /**
     * With an id, two employees are equal when their hashes match; id 7 hashes "XEmployee7" on
     * both sides. Without an id, XPerson's equals decides.
     */
    @Override
    public boolean equals( Object obj )
    {
        boolean equals = false;
        if( obj instanceof XEmployee )
        {
            if( this.getId() == null )
                equals = super.equals( obj );
            else
                equals = this.hashCode() == obj.hashCode();
        }

        return equals;
    }

    @Override
    public int hashCode()
    {
        int hashCode = 0;
        if( this.getId() == null )
            hashCode = super.hashCode();
        else
            hashCode = ("XEmployee" + this.getId().hashCode()).hashCode(); //$NON-NLS-1$

        return hashCode;
    }

    /**
     * Returns str whenever it is non-null, even when empty. Otherwise it returns the new-employee
     * label for new or new-updated objects and the name for all others.
     */
    @Override
    public String toString()
    {
        String ret = str;
        if ( ret == null ) {
            ret = isNewOrNewUpdated() ? Messages.getString("NOUVEL_EMPLOYE") : getName();
        }
        return ret;
    }

    /**
     * Copies the employee fields, forces personType to EMP whatever the source held, then lets
     * XPerson copy its own state into the clone through copyTo.
     */
    @Override
    public XEmployee clone()
    {
        XEmployee c = ( XEmployee ) super.clone();
        c.id = this.id;
        c.type = this.type;
        c.number = this.number;
        c.personType = XPersonType.EMP;
        super.copyTo( c );
        return c;
    }

    /**
     * Returns the fully qualified class name rather than a fixed key such as XCountry's "country".
     */
    @Override
    public String getType()
    {
        return this.getClass().getName();
    }

    /**
     * Unlike toString(), which only checks for null, this falls through to getName() whenever
     * StringUtils.isEmpty accepts str.
     */
    @Override
    public String getText()
    {
        return StringUtils.isEmpty( str ) ? getName() : str;
    }

    /**
     * Active unless getIsDeleted() is Boolean.TRUE, so a null flag counts as active, whereas
     * XCountry treats null as inactive.
     */
    @Override
    public boolean isActive()
    {
        return !Boolean.TRUE.equals(getIsDeleted());
    }

}
