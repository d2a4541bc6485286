/*
 * Holds one contact entry: a numeric type code, the contact text, a note, an importance value and
 * an origin. It also provides Kryo write/read, validation, display formatting and id-based
 * equality. The CONTACT_TYPE_* codes 0 to 8 index CONTACT_TYPE_TEXT and key TYPES_FORMAT, and the
 * phone and e-mail lists group those codes so that valid(), getFormatedContact() and isEmailType()
 * can branch by type. Each setter stores its value and then calls an inherited update marker:
 * setImportance uses setUpdatedOrder and the others use setUpdated. initialize() sets its defaults
 * through those setters and only then marks the entry neutral and new.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.util.EnumWithValueFactory;
import ca.ralvivio.ofys.util.MiscUtil;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XContactInformation extends EditableDataObject implements KryoSerializable, IImportance
{

    public static String[] fields = { "id", "version", "importance", "origin", "typeContact", "contact", "note" };

    /**
     * Transient, so Java serialization skips it, and write() and read() do not carry it either; it
     * stays false unless it is set directly.
     */
    public transient boolean saveContextVar_saveFromIClsc = false;
    public Integer id;
    public Integer typeContact;
    public String contact;
    public String note;
    public Short importance;
    public XContactInformationOrigin origin;

    private static final long serialVersionUID = 1L;

    /**
     * Labels in the order of the CONTACT_TYPE_* values, because toString() indexes this array by
     * typeContact; for example, code 5 picks the sixth label. A new code must therefore sit at its
     * own index here, and a code outside 0 to 8 would throw ArrayIndexOutOfBoundsException in
     * toString().
     */
    public static final String[] CONTACT_TYPE_TEXT = new String[]
            { Messages.getString("TELEPHONE"),
              Messages.getString("COURRIEL_PRINC"),
              Messages.getString("TELECOPIEUR"),
              Messages.getString("TELEAVERTISSEUR"),
              Messages.getString("COURRIEL_AUTRE"),
              Messages.getString("CELLULAIRE"),
              Messages.getString("CELLULAIRE_AUTRE"),
              "iPhone ID",
              Messages.getString("PHONE_AUTRE"),
              };

    public static final Integer CONTACT_TYPE_PHONE = 0;

    public static final Integer CONTACT_TYPE_EMAIL = 1;

    public static final Integer CONTACT_TYPE_FAX = 2;

    public static final Integer CONTACT_TYPE_PAGET = 3;

    public static final Integer CONTACT_TYPE_EMAILS_AUTRES = 4;

    public static final Integer CONTACT_TYPE_CELL_TEXTO = 5;

    public static final Integer CONTACT_TYPE_CELL_AUTRE = 6;

    public static final Integer CONTACT_TYPE_IPHONE = 7;

    public static final Integer CONTACT_TYPE_PHONE_AUTRE = 8;

    /**
     * Phone-like codes that getFormatedTelephone() and getFormatedContact() test with contains()
     * before splitting a 10-character contact; the order of the entries does not affect those
     * checks.
     */
    public static final List<Integer> CONTACT_PHONE_TYPES = Collections.unmodifiableList( Arrays.asList( new Integer[]
            { CONTACT_TYPE_PHONE,
              CONTACT_TYPE_CELL_TEXTO,
              CONTACT_TYPE_CELL_AUTRE,
              CONTACT_TYPE_PAGET,
              CONTACT_TYPE_FAX,
              CONTACT_TYPE_PHONE_AUTRE
              } ) );

    public static final List<Integer> CONTACT_PHONE_TYPES_NO_FAX = Collections.unmodifiableList( Arrays.asList( new Integer[]
            { CONTACT_TYPE_PHONE,
              CONTACT_TYPE_CELL_TEXTO,
              CONTACT_TYPE_CELL_AUTRE,
              CONTACT_TYPE_PAGET,
              CONTACT_TYPE_PHONE_AUTRE,
              } ) );

    /**
     * The two e-mail codes; valid() uses this list to choose the e-mail check over the length
     * check.
     */
    public static final List<Integer> CONTACT_EMAILS_TYPES = Collections.unmodifiableList( Arrays.asList( new Integer[]
            { CONTACT_TYPE_EMAIL, CONTACT_TYPE_EMAILS_AUTRES } ) );

    public static final Map<Integer, String> TYPES_FORMAT;

    /**
     * Relies on the CONTACT_TYPE_* constants above being set first, which the textual order of
     * static initialization guarantees. The map is filled as a local and then wrapped
     * unmodifiable, so callers cannot change TYPES_FORMAT.
     */
    static
    {
        Map<Integer, String> temp = new HashMap<Integer, String>();
        temp.put( CONTACT_TYPE_PHONE, Messages.getString( "TELEPHONE" ) ); //$NON-NLS-1$

        temp.put( CONTACT_TYPE_EMAIL, Messages.getString( "COURRIEL_PRINC" ) ); //$NON-NLS-1$

        temp.put( CONTACT_TYPE_FAX, Messages.getString( "TELECOPIEUR" ) ); //$NON-NLS-1$

        temp.put( CONTACT_TYPE_PAGET, Messages.getString( "TELEAVERTISSEUR" ) ); //$NON-NLS-1$

        temp.put( CONTACT_TYPE_EMAILS_AUTRES, Messages.getString( "COURRIEL_AUTRE" ) ); //$NON-NLS-1$

        temp.put( CONTACT_TYPE_CELL_TEXTO, Messages.getString( "CELLULAIRE" ) ); //$NON-NLS-1$

        temp.put( CONTACT_TYPE_CELL_AUTRE, Messages.getString( "CELLULAIRE_AUTRE" ) ); //$NON-NLS-1$
        
        temp.put( CONTACT_TYPE_IPHONE, "iPhone ID" ); //$NON-NLS-1$
        
        temp.put( CONTACT_TYPE_PHONE_AUTRE, Messages.getString( "PHONE_AUTRE" ) ); //$NON-NLS-1$

        TYPES_FORMAT = Collections.unmodifiableMap( temp );

    }

    /**
     * The field order must match read() exactly: id, type as a short, contact, note, importance,
     * origin as a short, then the parent's fields. typeContact must not be null here, and it is
     * narrowed to a short.
     */
    @Override
    public void write( Kryo k, Output out )
    {
        out.writeInt( MiscUtil.fromInt( this.id ) );
        out.writeShort( this.typeContact.shortValue() );
        out.writeString( MiscUtil.fromString( this.contact ) );
        out.writeString( MiscUtil.fromString( this.note ) );
        out.writeShort( MiscUtil.fromShort( this.importance ) );
        // Hands null to MiscUtil.fromIntToShort rather than dereferencing a missing origin; read()
        // turns the short back into an enum through EnumWithValueFactory.
        out.writeShort( MiscUtil.fromIntToShort( this.origin == null ? null : this.origin.getValue() ) );
        super.write( k, out );
    }

    /**
     * Reads the fields in exactly the order write() emits them. typeContact comes back widened
     * from a short, so codes 0 to 8 round-trip unchanged.
     */
    @Override
    public void read( Kryo k, Input in )
    {
        this.id = MiscUtil.toInt( in.readInt() );
        this.typeContact = Integer.valueOf( in.readShort() );
        this.contact = MiscUtil.toString( in.readString() );
        this.note = MiscUtil.toString( in.readString() );
        this.importance = MiscUtil.toShort( in.readShort() );
        this.origin = EnumWithValueFactory.fromInt( XContactInformationOrigin.class, in.readShort() );
        super.read( k, in );
    }

    /**
     * Every setter call here marks the object updated, so setNeutral() and then setNew() run last
     * to leave it new, which the assert checks when assertions are on. Type 0 is
     * CONTACT_TYPE_PHONE, so a fresh entry is a phone with an empty contact, and valid() rejects
     * it until 10 characters are entered. Origin is left null.
     */
    @Override
    public void initialize()
    {
        this.setImportance( (short) 0x100 );
        this.setTypeContact( 0 );
        this.setContact( "" );
        this.setNote( "" );
        this.setNeutral();
        this.setNew();
        assert this.isNew();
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

    public Integer getTypeContact()
    {
        return this.typeContact;
    }

    public void setTypeContact( Integer typeContact )
    {
        this.typeContact = typeContact;
        this.setUpdated();    
    }

    public String getContact()
    {
        return this.contact;
    }

    public void setContact( String contact )
    {
        this.contact = contact;
        this.setUpdated();
    }

    public String getNote()
    {
        return this.note;
    }

    public void setNote( String note )
    {
        this.note = note;
        this.setUpdated();
    }

    @Override
    public Short getImportance()
    {
        return this.importance;
    }

    @Override
    public void setImportance( Short importance )
    {
        this.importance = importance;
        this.setUpdatedOrder();
    }

    /**
     * Without an id, the parent's equals decides. With an id, two entries are equal when their
     * hash codes match; for id 42 both sides hash "XContactInformation42", so entries with the
     * same id compare equal whatever their other fields hold.
     */
    @Override
    public boolean equals( Object obj )
    {
        boolean equals = false;
        if( obj instanceof XContactInformation )
        {
            if( this.getId() == null )
                equals = super.equals( obj );
            else
                equals = this.hashCode() == obj.hashCode();
        }

        return equals;
    }

    /**
     * The class name joined to the id's hash keeps the hash stable across field edits. Assigning
     * the id later changes the hash, so an entry already held in a hash-based collection would
     * then be filed under its old value.
     */
    @Override
    public int hashCode()
    {
        int hashCode = 0;
        if( this.getId() == null )
            hashCode = super.hashCode();
        else
            hashCode = ("XContactInformation" + this.getId().hashCode()).hashCode(); //$NON-NLS-1$

        return hashCode;
    }

    /**
     * Returns an empty string, not null, when the type is null, is not a phone code, or the
     * trimmed contact is not 10 characters. Otherwise it splits the contact 3-3-4, so 5145551234
     * becomes (514)555-1234. toString() relies on that empty string to fall back to the raw
     * contact.
     */
    @Deprecated
    public String getFormatedTelephone()
    {
        if( this.getTypeContact() == null )
            return ""; //$NON-NLS-1$

        String strReturn = ""; //$NON-NLS-1$
        Integer type = this.getTypeContact();
        if( CONTACT_PHONE_TYPES.contains( type ) && this.getContact().trim().length() == 10 )
        {
            strReturn = "(" + this.getContact().substring( 0, 3 ) + ")" + //$NON-NLS-1$ //$NON-NLS-2$
                    this.getContact().substring( 3, 6 ) + "-" + //$NON-NLS-1$
                    this.getContact().substring( 6, 10 );
        }
        return strReturn;
    }

    /**
     * Prints the importance, the type label looked up by code, the formatted or raw contact, the
     * note and the id; a null type leaves the label part empty.
     */
    @Override
    public String toString()
    {
        String contact = getFormatedTelephone(); 
        if("".equals( contact ))
            contact = this.getContact();
        return "First: " + this.getImportance() + ", " //$NON-NLS-1$//
                + ( ( this.getTypeContact() == null ) ? "" : CONTACT_TYPE_TEXT[this.getTypeContact()] ) + ", " //$NON-NLS-1$ //$NON-NLS-2$
                + contact + ", " //$NON-NLS-1$
                + this.getNote() + ", id = " + this.getId(); //$NON-NLS-1$
    }

    /**
     * Copies id, type, contact, note and importance onto the parent's clone; these are strings and
     * boxed numbers, which are immutable, so sharing the references is enough.
     */
    @Override
    public XContactInformation clone()
    {
        XContactInformation c = ( XContactInformation ) super.clone();
        c.id = this.id;
        c.typeContact = this.typeContact;
        c.contact = this.contact;
        c.note = this.note;
        c.importance = this.importance;
        return c;
    }

    /**
     * @return the origin
     */
    public XContactInformationOrigin getOrigin()
    {
        return origin;
    }

    /**
     * @param origin
     *            the origin to set
     */
    public void setOrigin( XContactInformationOrigin origin )
    {
        this.origin = origin;
        this.setUpdated();
    }

    /**
     * A null type is an error. The CONTACT_EMAILS_TYPES must pass validEmail. Any other type needs at
     * least 10 characters.
     */
    @Override
    public IStatus valid()
    {
        MultiStatus status = new MultiStatus();

        status.add( super.valid() );

        Integer type = getTypeContact();
        if( type == null )
        {
            status.add( new Status( IStatus.Severity.ERROR, Messages.getString( "TYPE_CONTACT_INVALID" ) ) ); //$NON-NLS-1$
        }
        else
        {
            String contact = getContact();
            if( !CONTACT_EMAILS_TYPES.contains( type ) )
            {
                // The length test counts characters, not digits: "514555123" (9 characters) fails,
                // while "514-555-12" (10 characters) passes.
                if( ( contact == null ) || ( contact.length() == 0 ) || contact.length() < 10 )
                    status.add( new Status( IStatus.Severity.ERROR, Messages.getString("ENTREZ_NUMERO_TELEPHONE_VALIDE" )  )); //$NON-NLS-1$
            }
            else
            {

                if( ( contact == null ) || ( contact.length() == 0 ) || !validEmail( contact ) )
                    status.add( new Status( IStatus.Severity.ERROR, Messages.getString("ENTREZ_COURRIEL_VALIDE" )  ));
            }
        }

        return status;
    }

    private boolean validEmail( String contact )
    {
        boolean valid = false;
        if( ( contact != null ) && ( contact.length() != 0 ) )
        {
            int indexA = contact.indexOf( "@" ); //$NON-NLS-1$
            if( indexA >= 1 )
            {
                int indexPt = contact.indexOf( ".", indexA ); //$NON-NLS-1$
                if( indexPt >= ( indexA + 2 ) && indexPt < contact.length() - 1 )
                    valid = true;
            }
        }

        return valid;
    }
    /**
     * Get a formated contact string for a type
     * @return the formated contact, or null if there is no contact
     */
    public String getFormatedContact ( )
    {
        String s = getContact();
        Integer type = getTypeContact();
        // Formats phone codes the same way as getFormatedTelephone(). For other types or lengths
        // it returns the contact trimmed, and it returns null only when the contact is null. A
        // null type fails the contains() check, so no formatting is done.
        if( s != null && (CONTACT_PHONE_TYPES.contains( type ) && s.trim().length() == 10 ))
        {
            s = "("+ s.substring( 0, 3 ) + ")" +
            s.substring( 3, 6 ) + "-" +
            s.substring( 6, 10 );
        }
        s = s == null ? null : s.trim();
        return s;
    }
    /**
     * Compares int values because == on two Integer objects would test identity; it matches the
     * same two codes as CONTACT_EMAILS_TYPES and returns false for a null type.
     */
    public boolean isEmailType ( )
    {
        Integer type = getTypeContact();
        if ( type == null )
            return false;
        return type.intValue () == CONTACT_TYPE_EMAIL.intValue() ||type.intValue () == CONTACT_TYPE_EMAILS_AUTRES.intValue();
    }
}
