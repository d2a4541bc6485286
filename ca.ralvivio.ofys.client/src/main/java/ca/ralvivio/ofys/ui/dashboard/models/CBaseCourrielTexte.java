/*
 * Client-side model of a message text and its sender. init copies the XCourrielTexte fields and
 * adds client-only values: a fresh uid, a formatted date string and an int importance. xbase
 * rebuilds an XCourrielTexte from these, re-deriving the person type and importance enums from
 * their int forms. convertc refills this object through init, and convertx returns xbase.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XMsgImportance;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonType;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielTexte;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public class CBaseCourrielTexte extends CEditableDataObject {
	 
	private static final long serialVersionUID = 1L;

    public String className = CBaseCourrielTexte.class.getSimpleName();

	public Long activityDate;

	/**
	 * Reassigned from Utils.getNewAtomicInteger on every init call, so refilling through convertc
	 * also gives the object a new uid.
	 */
	public int uid;

	public Integer id;
	public Integer idPatient;
    public Integer fromIdPerson;
    public Integer personTypeInt; 
    public Integer fromIdProf;
    public Integer fromIdEmpl;
    public Integer fromIdPat;
    public String dataTitre;
    public String dataText;
    public Long createDateTime;
    /**
     * Stored as the int value of the XMsgImportance and mapped back with XMsgImportance.from in
     * xbase.
     */
    public int importance;
    public Integer idPrevCourrielTexte;
    
    /**
     * Formatted in init from the same creation time kept in createDateTime; xbase sends
     * createDateTime, not this string.
     */
    public String date;
    private String linksTypeIdJson;
    
    public String fromNamePlus;

    public String patientName;
    
    /**
     * Copied in from the source but not written back by xbase.
     */
    public int numberOfRead = 0;
    
    public CBaseCourrielTexte(XCourrielTexte source) {
        init(source);
    }
    
    
    
    protected void init(XCourrielTexte source) {
    	super.init(source);
        this.uid = Utils.getNewAtomicInteger();
        this.id = source.getId();
        this.idPrevCourrielTexte = source.getIdPrevCourrielTexte();
        this.fromIdPerson = source.getFromIdPerson();
        this.personTypeInt = source.getPersonTypeInt();
        this.fromIdEmpl = source.getFromIdEmpl();
        this.fromIdProf = source.getFromIdProf();
        this.fromIdPat = source.getFromIdPat();

        this.fromNamePlus = source.getFromNamePlus();
        this.createDateTime = source.getCreatedDate();
        this.date = Utils.getDateTimeFromLong(source.getCreatedDate());
        this.importance = source.getImportance().getValue();
        
        this.linksTypeIdJson = source.getLinksTypeIdJson();
        
        this.idPatient = source.getIdPatient();
        this.patientName = source.getPatientName();
        this.dataTitre = source.getDataTitre();
        this.dataText = source.getDataText();
        this.idPrevCourrielTexte = source.getIdPrevCourrielTexte();
        
        this.numberOfRead = source.getNumberOfRead();
  
    }



    
	public XCourrielTexte xbase() {
    	final XCourrielTexte x = new XCourrielTexte();
    	super.x(x);

    	x.setId(this.id);

    	x.setIdPrevCourrielTexte(this.idPrevCourrielTexte);
    	x.setFromIdPerson(this.fromIdPerson);
    	x.setFromIdPat(this.fromIdPat);
    	x.setFromIdProf(this.fromIdProf);
    	x.setFromIdEmpl(this.fromIdEmpl);
    	x.setFromNamePlus(this.fromNamePlus);
    	x.setPersonTypeInt(this.personTypeInt);
    	// The enum person type is rebuilt from personTypeInt, so the two forms set on the outgoing
    	// object agree.
    	x.setPersonType(XPersonType.from(this.personTypeInt));
    	x.setLinksTypeIdJson(this.linksTypeIdJson);
    	x.setCreatedDate(createDateTime);
    	x.setImportance(XMsgImportance.from(importance));
    	x.setIdPatient(idPatient);
    	x.setPatientName(patientName);
    	x.setDataTitre(dataTitre);
    	x.setDataText(dataText);
    	x.setNeutral();
    	
    	return x;
    }
    
	
	/**
	 * Null-safe factory: a null source gives null instead of an object.
	 */
	public static CBaseCourrielTexte c(XCourrielTexte from) {
		return from == null ? null : new CBaseCourrielTexte(from);
	}

	@Override
	public <T> CEditableDataObject convertc(T type) {
		final XCourrielTexte x = XCourrielTexte.class.cast(type);
        init(x);
        return this;
	}

	@Override
	public EditableDataObject convertx() {
		return  xbase();
	}
    
}
