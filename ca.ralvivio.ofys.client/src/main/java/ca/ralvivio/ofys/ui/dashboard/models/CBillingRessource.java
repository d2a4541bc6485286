/*
 * Client-side model of a billed resource: start, expected end and end timestamps, an ordered
 * count, a resource definition, patient, professional and site anchors, and a list of billing data
 * lines. init, reached through convertc, copies an XBillingRessource, wraps the nested definition,
 * patient and lines in client models, and formats start and end as display strings. x, reached
 * through convertx, builds a new XBillingRessource and leaves out those strings and uid. clone
 * gives a copy with a fresh uid, and equality rests on hashCode, which is keyed by id once one is
 * set.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class CBillingRessource extends CEditableDataObject
{
	private static final long					serialVersionUID			= 1L;
	/**
	 * Per-instance field that holds the simple class name, CBillingRessource.
	 */
	public String className = CBillingRessource.class.getSimpleName(); 

	/**
	 * Set from Utils.getNewAtomicInteger on each clone and init, and never sent to
	 * XBillingRessource.
	 */
	public int uid;

	public Integer								id;

	public Long									dateTimeStart;
	/**
	 * Display text set only by init from dateTimeStart; the setter does not refresh it and x does
	 * not send it. The same holds for dateTimeEndS.
	 */
	public String dateTimeStartS;
	public Long									dateTimeExpectedEnd;
	public Long									dateTimeEnd;
	public String dateTimeEndS;

	public Integer								nbOrdered;

	public Boolean								autoRepeat;

	public Integer								idRessourceDefData;
	public CRessourceDefData ressourceDefData;

	public Integer								idPatientAnchor;
	
	public Integer									idProfessionnalAnchor;
	
	public Integer								idSite;

	/**
	 * Empty list for a new object; init replaces it with null when x has no lines.
	 */
	public CEditableDataObjectList<CBillingRessourceData> billingRessourceDatas = new CEditableDataObjectList<CBillingRessourceData>();

	public CPatient patient;

	/**
	 * Resets to the defaults for a new entry: one ordered, no auto repeat, an empty line list.
	 * uid, idRessourceDefData, idProfessionnalAnchor, patient and the display strings keep their
	 * values.
	 */
	public void initialize()
	{
		id = null;
		dateTimeStart = null;
		dateTimeExpectedEnd = null;
		dateTimeEnd = null;
		nbOrdered = new Integer(1);
		autoRepeat = false;
		ressourceDefData = null;
		idPatientAnchor = null;
		idSite = null;
		billingRessourceDatas = new CEditableDataObjectList<CBillingRessourceData>();
	}

	@Override
	public CBillingRessource clone()
	{
		CBillingRessource c = new CBillingRessource();
		
		// The copy gets a new uid from Utils rather than the source's.
		c.uid = Utils.getNewAtomicInteger();
		
		c.id = id;
		
		c.dateTimeStart = dateTimeStart;
		c.dateTimeStartS = dateTimeStartS;
		
		c.dateTimeExpectedEnd = dateTimeExpectedEnd;
		
		c.dateTimeEnd = dateTimeEnd;
		c.dateTimeEndS = dateTimeEndS;

		c.nbOrdered = nbOrdered;
		c.autoRepeat = autoRepeat;

		// With a definition present, the copy's id comes from it: a stored idRessourceDefData of 5
		// and a ressourceDefData.id of 7 give the clone 7.
		if (ressourceDefData != null)
		{
			c.ressourceDefData = ressourceDefData.clone();
			c.idRessourceDefData = ressourceDefData.id;
		}
		else c.idRessourceDefData = idRessourceDefData;
		
		c.idPatientAnchor = idPatientAnchor;
		c.idProfessionnalAnchor = idProfessionnalAnchor;
		c.idSite = getIdSite();

		if (billingRessourceDatas != null) c.billingRessourceDatas = (CEditableDataObjectList<CBillingRessourceData>) billingRessourceDatas.clone();

		return c;
	}

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public final Long getDateTimeStart()
	{
		return dateTimeStart;
	}

	public final void setDateTimeStart(Long dateTimeStart)
	{
		this.dateTimeStart = dateTimeStart;
	}

	public final Long getDateTimeExpectedEnd()
	{
		return dateTimeExpectedEnd;
	}

	public final void setDateTimeExpectedEnd(Long dateTimeExpectedEnd)
	{
		this.dateTimeExpectedEnd = dateTimeExpectedEnd;
	}

	public final Long getDateTimeEnd()
	{
		return dateTimeEnd;
	}

	public final void setDateTimeEnd(Long dateTimeEnd)
	{
		this.dateTimeEnd = dateTimeEnd;
	}

	public final Integer getNbOrdered()
	{
		return nbOrdered;
	}

	public final void setNbOrdered(Integer nbOrdered)
	{
		this.nbOrdered = nbOrdered;
	}

	public final Boolean getAutoRepeat()
	{
		return autoRepeat;
	}

	public final void setAutoRepeat(Boolean autoRepeat)
	{
		this.autoRepeat = autoRepeat;
	}

	public final CRessourceDefData getRessourceDefData()
	{
		return ressourceDefData;
	}

	public final void setRessourceDefData(CRessourceDefData ressourceDefData)
	{
		this.ressourceDefData = ressourceDefData;
	}

	public final CEditableDataObjectList<CBillingRessourceData> getBillingRessourceDatas()
	{
		return billingRessourceDatas;
	}

	public final void setBillingRessourceDatas(CEditableDataObjectList<CBillingRessourceData> lstRessourceDefData)
	{
		billingRessourceDatas = lstRessourceDefData;
	}

	public final Integer getIdPatientAnchor()
	{
		return idPatientAnchor;
	}

	public final void setIdPatientAnchor(Integer idPatientAnchor)
	{
		this.idPatientAnchor = idPatientAnchor;
	}

	public final Integer getIdProfessionnalAnchor() {
		return idProfessionnalAnchor;
	}

	public final void setIdProfessionnalAnchor(Integer professionnalAnchor) {
		this.idProfessionnalAnchor = professionnalAnchor;
	}

	public final Integer getIdSite() {
		return idSite;
	}

	public final void setIdSite(Integer idSite)
	{
		this.idSite = idSite;
	}

	public final CPatient getPatient()
	{
		return patient;
	}

	public final void setPatient(CPatient patient)
	{
		this.patient = patient;
		// Keeps the patient anchor in step: a patient with id 12 sets idPatientAnchor to 12, and
		// null clears it.
		this.setIdPatientAnchor(patient == null ? null : patient.id);
	}

	@Override
	public String toString()
	{
		return String.format("XBillingRessource [id=%s, ressourceDefData=%s, dateTimeStart=%s, dateTimeEnd=%s]", 
			id, ressourceDefData, dateTimeStart, dateTimeEnd);
	}

	@Override
	public boolean equals(Object obj)
	{
		// Objects count as equal when their hash codes match, so two saved objects with the same
		// id are equal whatever their other fields hold.
		if (obj == null) return false;
		return this.hashCode() == obj.hashCode();
	}

	@Override
	public int hashCode()
	{
		int hashCode = 0;

		if (this.getId() == null)
		{
			hashCode = super.hashCode();
		}
		else
		{
			// Id 42 gives the hash of the string XBillingRessource42, since Integer.hashCode is
			// the value itself; without an id the inherited hash is used.
			hashCode = ("XBillingRessource" + this.getId().hashCode()).hashCode();
		}

		return hashCode;
	}

	public void init(XBillingRessource x){
		final SimpleDateFormat standardDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// A null x leaves the object unchanged, uid included.
		if (x == null) return;
		super.init(x);
		
		// Initializing the same object again gives it a new uid.
		uid = Utils.getNewAtomicInteger();
	
		id = x.id;
	
		dateTimeStart = x.dateTimeStart;
		// A null start gives a null string; otherwise the formatter keeps minutes and drops
		// seconds.
		dateTimeStartS = (x.dateTimeStart == null) ? null : standardDateTimeFormat.format(new Date(x.dateTimeStart));
		dateTimeExpectedEnd = x.dateTimeExpectedEnd;
		dateTimeEnd = x.dateTimeEnd;
		dateTimeEndS =(x.dateTimeEnd == null) ? null : standardDateTimeFormat.format(new Date(x.dateTimeEnd));
		nbOrdered = x.nbOrdered;
		autoRepeat = x.autoRepeat;

		// Both def-data fields are taken from x. ressourceDefData is null when x carries none.
		idRessourceDefData = x.idRessourceDefData;
		// Cleared first so a definition from an earlier init does not survive when x has none.
		ressourceDefData = null;
		if (x.ressourceDefData != null)
		{
			CRessourceDefData defData = new CRessourceDefData(); 
			defData.convertc(x.ressourceDefData);
			ressourceDefData = defData;
		}

		idPatientAnchor = x.idPatientAnchor;
		this.patient = CPatient.c(x.patient);
		idProfessionnalAnchor = x.idProfessionnalAnchor;
		idSite = x.getIdSite();

		// The raw List cast lets the X line objects go into the CEditableDataObjectList
		// constructor with CBillingRessourceData as the target class; a null list stays null.
		this.billingRessourceDatas = x.billingRessourceDatas == null ? null :  new CEditableDataObjectList<CBillingRessourceData>((List)x.billingRessourceDatas, CBillingRessourceData.class);
	}
	
	
	@Override
	public <T> CEditableDataObject convertc(T type) {
		XBillingRessource x = XBillingRessource.class.cast(type);
		init(x);
		return this;		
	}
	
	
	public XBillingRessource x()
	{
		XBillingRessource x = new XBillingRessource();

		super.x(x);

		x.id = this.id;

		x.dateTimeStart = this.dateTimeStart;
		x.dateTimeExpectedEnd = this.dateTimeExpectedEnd;
		x.dateTimeEnd = this.dateTimeEnd;

		x.nbOrdered = this.nbOrdered;
		x.autoRepeat = this.autoRepeat;

		// Same rule as clone: a present definition supplies both the nested object and its id.
		if (ressourceDefData != null)
		{
			x.ressourceDefData = ressourceDefData.convertx();
			x.idRessourceDefData = ressourceDefData.getId();
		}

		else x.idRessourceDefData = this.idRessourceDefData;

		x.idPatientAnchor = this.idPatientAnchor;
		x.idProfessionnalAnchor = this.idProfessionnalAnchor;
		x.idSite = this.getIdSite();
		
		// patient is converted only when set; otherwise x.patient keeps the value a new
		// XBillingRessource gives it.
		if (patient != null) x.patient = this.patient.x();

		// Lines are converted by CEditableDataObjectList.x; with a null list the X setter is not
		// called.
		if (this.billingRessourceDatas != null) x.setBillingRessourceDatas(CEditableDataObjectList.x(this.billingRessourceDatas));

		return x;
	}

	@Override
	public XBillingRessource convertx() {
		return x();
	}
}
