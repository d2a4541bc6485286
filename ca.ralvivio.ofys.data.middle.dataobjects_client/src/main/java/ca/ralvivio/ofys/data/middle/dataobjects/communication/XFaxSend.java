/*
 * Holds one fax send: the account, file name, destination, time stamp, document, a status with a
 * separate status string, a numeric fax id, cover page options, the user, the patient as object
 * and id, and a resend count. Equality and hashing follow the same rule as XConfirmAppt: with an
 * id, the class name plus the id decides; without one, EditableDataObject does.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.communication;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

import java.util.Date;

public class XFaxSend extends EditableDataObject {


	private static final long serialVersionUID = 1L;
	
	private Integer id;
	
	private String account;
	private String fileName;
	private String destination;
	/**
	 * A mutable Date, stored and returned as the same object.
	 */
	private Date stamp;
	private String document;
	/**
	 * status and statusString are set independently; neither setter updates the other.
	 */
	private XFaxStatus status;
	private Long faxId;
	private String statusString;
	private Boolean withCoverPage;
	private String coverPageLangue;
	private String coverPageFrom;
	private String coverPageOrganisation;
	private String coverPageSubject;
	private String coverPageNote;
	
	private Integer idUser;
	
	/**
	 * setPatient leaves idPatient unchanged; the two are set separately.
	 */
	private IPatient patient;
	private Integer idPatient;
	
	/**
	 * Starts at 0, and nothing in this class changes it except setResend.
	 */
	private short resend = 0;
		
	public XFaxSend(){
		super();
	}

	@Override
	public Integer getId() { return id; }
	
	@Override
	public void setId(Integer id) { this.id = id; }
		
	public IPatient getPatient(){ return patient; }
	public void setPatient(IPatient dataPatient) { this.patient = dataPatient; }

	
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public Date getStamp() {
		return stamp;
	}

	public void setStamp(Date stamp) {
		this.stamp = stamp;
	}

	public String getDocument() {
		return document;
	}

	public void setDocument(String document) {
		this.document = document;
	}

	public XFaxStatus getStatus() {
		return status;
	}

	public void setStatus(XFaxStatus status) {
		this.status = status;
	}
	
	public Long getFaxId() {
		return faxId;
	}

	public void setFaxId(Long faxId) {
		this.faxId = faxId;
	}

	/**
	 * @return the statusString
	 */
	public String getStatusString() {
		return statusString;
	}

	/**
	 * @param statusString the statusString to set
	 */
	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}

	/**
	 * @return the withCoverPage
	 */
	public Boolean getWithCoverPage() {
		return withCoverPage;
	}

	/**
	 * @param withCoverPage the withCoverPage to set
	 */
	public void setWithCoverPage(Boolean withCoverPage) {
		this.withCoverPage = withCoverPage;
	}

	/**
	 * @return the coverPageLangue
	 */
	public String getCoverPageLangue() {
		return coverPageLangue;
	}

	/**
	 * @param coverPageLangue the coverPageLangue to set
	 */
	public void setCoverPageLangue(String coverPageLangue) {
		this.coverPageLangue = coverPageLangue;
	}

	/**
	 * @return the coverPageFrom
	 */
	public String getCoverPageFrom() {
		return coverPageFrom;
	}

	/**
	 * @param coverPageFrom the coverPageFrom to set
	 */
	public void setCoverPageFrom(String coverPageFrom) {
		this.coverPageFrom = coverPageFrom;
	}

	/**
	 * @return the coverPageOrganisation
	 */
	public String getCoverPageOrganisation() {
		return coverPageOrganisation;
	}

	/**
	 * @param coverPageOrganisation the coverPageOrganisation to set
	 */
	public void setCoverPageOrganisation(String coverPageOrganisation) {
		this.coverPageOrganisation = coverPageOrganisation;
	}

	/**
	 * @return the coverPageSubject
	 */
	public String getCoverPageSubject() {
		return coverPageSubject;
	}

	/**
	 * @param coverPageSubject the coverPageSubject to set
	 */
	public void setCoverPageSubject(String coverPageSubject) {
		this.coverPageSubject = coverPageSubject;
	}

	/**
	 * @return the coverPageNote
	 */
	public String getCoverPageNote() {
		return coverPageNote;
	}

	/**
	 * @param coverPageNote the coverPageNote to set
	 */
	public void setCoverPageNote(String coverPageNote) {
		this.coverPageNote = coverPageNote;
	}

	/**
	 * @return the idUser
	 */
	public Integer getIdUser() {
		return idUser;
	}

	/**
	 * @param idUser the idUser to set
	 */
	public void setIdUser(Integer idUser) {
		this.idUser = idUser;
	}

	public short getResend() {
		return resend;
	}
	public void setResend(short resend) {
		this.resend = resend;
	}
	
	/**
	 * Accepts any XFaxSend, subclasses included. Without an id, the inherited equals decides. With
	 * an id, only hash codes are compared, and obj.hashCode() is the other object's own override.
	 */
	@Override
	public boolean equals(Object obj) {
	    boolean equals = false;
	    if(obj instanceof XFaxSend)
        {
            if(this.getId() == null)
            {
                equals = super.equals(obj);
            }
            else
            {
                equals = (this.hashCode() == obj.hashCode());
            }
        }
        return equals;
	}
	
	@Override
	public int hashCode() {
	    int hashCode = 0;
        if(this.getId() == null)
        {
            hashCode = super.hashCode();
        }
        else
        {
            // Example: id 12 gives "XFaxSend12", and that string's hash is returned, so two faxes
            // with the same id hash alike whatever their other fields hold.
            hashCode = ("XFaxSend" + this.getId().hashCode()).hashCode();
        }
        return hashCode;
	}

	@Override
	public XFaxSend clone(){
	    // The copying is done by EditableDataObject.clone; this override only narrows the return
	    // type.
	    return (XFaxSend)super.clone();
	}

	public Integer getIdPatient() {
		return idPatient;
	}
	public void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
	}
	
}
