/*
 * Holds a lighter copy of a professional's data. It is filled either from a full XProfessionnal
 * through the copying constructor, or built empty and then set through its accessors. The
 * constructor copies codes, flags, type, licence, speciality and billing data, takes a deepClone
 * of the site list, and derives cityName from the first address. Equality rests on hashCode, which
 * comes from the id once one is set. getSearchText returns the code, getText falls back to the
 * name, and compareTo orders by lowercased name. Two helpers cut the code down to five or six
 * characters; the six-character one picks its prefix from the professional type.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.billingnb.XProfessionnalFacturationNB;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ISearchTextObject;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.RxVigilanceLicenceType;
import ca.ralvivio.ofys.data.middle.dataobjects.professionnal.XProfessionnalType;
import ca.ralvivio.util1.StringUtils;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

/**
 * Version allégée de XProfessionnal.
 */
public class XBaseProfessionnal extends XBasePerson implements ISearchTextObject, ICompletionComboItem, Comparable<XBaseProfessionnal> {
	private static final long serialVersionUID = 1L;

	/**
	 * Le code AMQ ou code interne
	 */
	@FieldSerializer.NotNull
	public String code;

	/**
	 * Le code RAMQ
	 */
	public String codeRamq;
	public String codeCollege;

	public String noAgenceRamq;
	public String noGroup;
	public boolean useAppointment;
	public boolean isProfTx;

	public boolean isSetSeenManual;
	public boolean isUser;
	public boolean isStagiaire;
	public boolean isHubSynchro;

	public String note;

	/**
	 * Filled by the copying constructor from the city of the first address; it is an empty string
	 * when there is no usable address or city.
	 */
	public String cityName;
	public String street;
    public String tel;
	public String telnote;
	public String fax ;

    public XProfessionnalFacturationNB facturationNB;

	/**
	 * Kryo's FieldSerializer.NotNull declares that this field is never null, so Kryo writes no
	 * null marker for it. The value taken from getSpeciality() therefore has to be non-null before
	 * the object is serialized.
	 */
	@FieldSerializer.NotNull
	public Integer speciality;

	@FieldSerializer.NotNull
	public XProfessionnalType professionalType;

	@FieldSerializer.NotNull
	public RxVigilanceLicenceType rxvLicence;

    public XBaseProfessionnal(XProfessionnal professional)
    {
    	// The XBasePerson constructor receives the professional first; the assignments below then
    	// cover the fields declared here plus id and isDeleted.
    	super(professional);
		this.id = professional.id;
		this.isProfTx = professional.isProfTx;
		this.isSetSeenManual = professional.isSetSeenManual;
		this.code = professional.code;
        this.codeRamq = professional.codeRamq;
        this.codeCollege = professional.codeCollege;
		// Boolean.TRUE.equals maps both null and false to false, so a source with no deleted flag
		// yields a record that isActive() reports as active.
		this.isDeleted = Boolean.TRUE.equals(professional.isDeleted);
		this.noAgenceRamq = professional.noAgenceRamq;
		this.noGroup = professional.noGroup;
		this.useAppointment = professional.useAppointment;
		this.isHubSynchro = professional.isHubSynchro;
		this.professionalType = professional.getProfessionnalType();
		this.rxvLicence = professional.getRxvLicence();
		this.speciality = professional.getSpeciality();
		this.facturationNB = professional.getFacturationNB();
		this.isUser = Boolean.TRUE.equals(professional.getIsUser());
		this.note = professional.note;
		// The site list is taken as lstSites.deepClone() rather than as the source reference; a
		// null list stays null.
		this.sites = professional.lstSites == null ? null :  professional.lstSites.deepClone();
		// The checks run in order: null list, empty list, null first address, null city. Each
		// failing case falls to the empty string. For example, one address whose city is null
		// gives cityName "".
		if(professional.getLstAddress() != null && !professional.getLstAddress().isEmpty() && professional.getLstAddress().get(0) !=null && professional.getLstAddress().get(0).getCity() != null)
		{
			this.cityName = professional.getLstAddress().get(0).getCity().getName();
		}
		else
		{
			this.cityName ="";
		}
    }

    public XBaseProfessionnal()
    {
    	// The empty constructor only sets the display label from the message key. Since getText
    	// prefers a non-empty str, a new record shows that label instead of a name.
    	setText(Messages.getString("NOUVEAU_DISPENSATEUR_DE_SERVICES"));
    }

    @Override
	public void initialize()
    {
        super.initialize();
        // Runs after the base initialization and resets code to an empty string, which keeps the
        // NotNull code field non-null.
        this.code = "";
    }

	@Override
	public Boolean getIsDeleted() {
		return this.isDeleted;
	}

	@Override
	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

    public String getCode()
    {
        return this.code;
    }

    public void setCode(String code)
    {
    	this.code = code;
    }


    public final String getCodeRamq()
    {
	    return codeRamq;
    }

    public final void setCodeRamq(String codeRamq)
    {
	    this.codeRamq = codeRamq;
    }

    public final String getCodeCollege()
    {
	    return codeCollege;
    }

    public final void setCodeCollege(String codeCollege)
    {
	    this.codeCollege = codeCollege;
    }

    public final String getCityName()
    {
	    return cityName;
    }

    public final void setCityName(String cityName)
    {
	    this.cityName = cityName;
    }

    /**
     * {@inheritDoc} La recherche se fait sur le code du dispensateur.
     */
    @Override
    public String getSearchText()
    {
        // Search matches on the code alone, not on the name.
        return getCode();
    }

	/**
	 * Retourne les deux premières lettres du nom et du prénom, séparées par une virgule.
	 *
	 * @return Initiales
	 */
	public String getInitials()
	{
		// Keeps at most two characters of each name. For lastName "Tremblay" and firstName "Jo",
		// the result is "Tr, Jo". A length of exactly two takes the else branch with the same
		// outcome, and a null name throws NullPointerException at length().
		final StringBuilder initials = new StringBuilder(4);
		if (lastName.length() > 2)
		{
			initials.append(lastName.substring(0, 2)).append(", "); //$NON-NLS-1$
		}
		else
		{
			initials.append(lastName).append(", "); //$NON-NLS-1$
		}

		if (firstName.length() > 2)
		{
			initials.append(firstName.substring(0, 2));
		}
		else
		{
			initials.append(firstName);
		}

		return initials.toString();
	}

    @Override
    public boolean equals(final Object obj)
    {
    	if(obj == null)
    	{
    		return false;
    	}
		// Any object whose hashCode matches counts as equal, whatever its class. With an id set,
		// two instances with the same id are equal; without an id, the result rests on
		// super.hashCode().
		return this.hashCode() == obj.hashCode();
    }

    @Override
    public int hashCode()
    {
    	int hashCode = 0;

		if(getId() == null)
		{
			hashCode = super.hashCode();
		}
		else
		{
			// Hashes a string built from a prefix and the id's own hash. An Integer id of 42 has
			// hash 42, giving the string "XProfessionnal42".
			hashCode = ("XProfessionnal" + getId().hashCode()).hashCode();  //$NON-NLS-1$
		}

		return hashCode;
    }

    @Override
    public XBaseProfessionnal clone()
    {
        final XBaseProfessionnal c = (XBaseProfessionnal) super.clone();
        c.id = this.id;
        c.code = this.code;
        c.isProfTx = this.isProfTx;
		c.isStagiaire = this.isStagiaire;
	    c.noAgenceRamq = this.noAgenceRamq;
	    c.noGroup = this.noGroup;
		c.speciality = this.speciality;
		c.professionalType = this.professionalType;
		c.rxvLicence = this.rxvLicence;
		// The site list is deep-cloned as in the constructor. Other fields are left to
		// super.clone() and copyTo, which shares the decorators, so the clone gets its own copy.
		c.sites = this.sites == null ? null :  this.sites.deepClone();
        copyTo(c);
        c.decorators = this.decorators == null ? null : this.decorators.clone();
        return c;
    }

	@Override
    public String getType()
    {
        // Uses the runtime class, so a subclass instance reports its own class name.
        return this.getClass().getName();
    }

    @Override
    public String getText()
    {
    	// When str is empty according to StringUtils.isEmpty, the person's name is shown instead.
    	return StringUtils.isEmpty(str) ? getName() : str;
    }

	@Override
    public boolean isActive()
    {
        // Reverses the deleted flag; a null flag counts as active.
        return !Boolean.TRUE.equals(getIsDeleted());
    }

    public String getNoAgenceRamq() {
		return noAgenceRamq;
	}

	public void setNoAgenceRamq(final String noAgenceRamq) {
		this.noAgenceRamq = noAgenceRamq;
	}

	public String getNoGroup() {
		return noGroup;
	}

	public void setNoGroup(final String noGroup) {
		this.noGroup = noGroup;
	}

	public boolean isUseAppointment()
	{
		return useAppointment;
	}

	public void setUseAppointment(final boolean useAppointment)
	{
		this.useAppointment = useAppointment;
	}

    /**
     * @return  si c'est un professionnel de la santé
     */
    public boolean isProfTx()
    {
        return isProfTx;
    }

    public void setIsProfTx(boolean v)
    {
        isProfTx = v;
    }

    /**
     * @return Les informations de facturation du medecin NB
     */
    public XProfessionnalFacturationNB getFacturationNB(){
    	return facturationNB;
    }

    public void setFacturationNB(final XProfessionnalFacturationNB facturationNB){
    	this.facturationNB = facturationNB;
    }

    public Integer getSpeciality()
	{
		return speciality;
	}

	public void setSpeciality(final Integer speciality)
	{
		this.speciality = speciality;
	}

	/**
	 * Code identifiant le type de professionnel de la santé
	 */
	public XProfessionnalType getProfessionalType()
	{
		return professionalType;
	}

	/**
	 * Permet de changer le type de professionnel
	 */
	public void setProfessionalType(XProfessionnalType t) {
		this.professionalType = t;
	}

	/**
	 * @return le type de licence rxv
	 */
    public RxVigilanceLicenceType getRxvLicence()
	{
		return rxvLicence;
	}

	public void setRxvLicence(RxVigilanceLicenceType rxvLicence)
	{
		this.rxvLicence = rxvLicence;
	}


    @Override
    public int compareTo(final XBaseProfessionnal o2)
    {
    	// Both names are lowercased before comparison, so "dupont" and "Dupont" compare equal. A
    	// null name on either side throws NullPointerException.
    	return StringUtils.compareAscii(this.getName().toLowerCase(), o2.getName().toLowerCase());
	}


	/**
	 * @return is the professional define as a user or as a professional
	 */
	public boolean isUser()
	{
	    return isUser;
	}

    public void setUser(boolean isUser)
    {
        this.isUser = isUser;
    }

    public final String getNote()
    {
	    return note;
    }

    public final void setNote(String note)
    {
	    this.note = note;
    }

    public boolean isStagiaire() {
		return isStagiaire;
	}

	public boolean isHubSynchro() {
		return isHubSynchro;
	}

	public void setHubSynchro(final boolean isHubSynchro) {
		this.isHubSynchro = isHubSynchro;
	}

	/**
	 * Codes of five characters or fewer come back unchanged, and a null code throws
	 * NullPointerException. A longer code that starts with "1" loses that digit: "123456" gives
	 * "23456". Any other longer code keeps its first five characters: "234567" gives "23456". The
	 * length check guarantees the six characters substring(1,6) needs.
	 */
	public String getCode5chiffres()
    {
    	String code5 = this.code;
    	if(code5.length() > 5)
    	{
    		if(!code5.startsWith("1"))  //$NON-NLS-1$
    		{
    			code5 = code5.substring(0,5);
    		}
    		else
    		{
    			code5 = code5.substring(1,6);
    		}
    	}
		return code5;
	}

    /**
     * Static version working on a given professional. Codes of six characters or fewer are
     * returned unchanged. A longer code that starts with the type's prefix keeps its first six
     * characters; otherwise its first character is dropped and the next six are kept.
     */
    public static String getCode6chiffres(XBaseProfessionnal p)
    {
    	String code6 = p.code;
    	if(code6.length() > 6)
    	{
    		// "1" is the default for any type not listed below, so the medical-doctor branch only
    		// restates it.
    		String startsWith = "1";
    		if(XProfessionnalType.MD_OMNIPRATICIEN.equals(p.professionalType) || XProfessionnalType.MD_SPECIALISTE.equals(p.professionalType))
    		{
    			startsWith = "1";
    		}
    		else if(XProfessionnalType.RESIDENT.equals(p.professionalType))
    		{
    			startsWith = "5";
    		}
    		else if(XProfessionnalType.INFIRMIERE.equals(p.professionalType) || XProfessionnalType.INFIRMIERE_PRATICIENNE.equals(p.professionalType))
    		{
    			startsWith = "8";
    		}

    		// Example for a resident (prefix "5"): "5123456" gives "512345", while "1234567" gives
    		// "234567". The length above seven characters makes substring(1,7) valid.
    		if(code6.startsWith(startsWith))
    		{
    			code6 = code6.substring(0,6);
    		}
    		else
    		{
    			code6 = code6.substring(1,7);
    		}
    	}
		return code6;
	}
}
