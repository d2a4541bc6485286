/*
 * Records one appointment confirmation: the address or number it went to, creation and
 * modification times, the response and its text, and both the patient and the appointment as
 * objects and as ids. Once an id is set, equality and hashing rest on the class name and id;
 * before that they defer to EditableDataObject. The natural order is by creation time, with
 * missing times last.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.communication;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

public class XConfirmAppt extends EditableDataObject implements Comparable<XConfirmAppt>{

	private static final long serialVersionUID = 1L;
	
	private Integer id;
	private String emailAddressOrTextoNumber;
	private Long modifyDateTime;
	private Long createDateTime;
	private XConfirmApptResponse response;
	private String responseText;
	
	/**
	 * setPatient does not touch idPatient, nor does setAppointment touch idAppointment; each pair
	 * is set separately.
	 */
	private IPatient patient;
	private Integer idPatient;
	
	private XAppointment appointment;
	private Integer idAppointment;
	
	
	public XConfirmAppt(){
		super();
	}

	@Override
	public Integer getId() { return id; }
	
	@Override
	public void setId(Integer id) { this.id = id; }
	
	public IPatient getPatient(){ return patient; }
	public void setPatient(IPatient dataPatient) { this.patient = dataPatient; }



	public String getEmailAddressOrTextoNumber() {
		return emailAddressOrTextoNumber;
	}

	public void setEmailAddressOrTextoNumber(String dataText) {
		this.emailAddressOrTextoNumber = dataText;
	}

	public Long getModifyDateTime() {
		return modifyDateTime;
	}

	public void setModifyDateTime(Long readDateTime) {
		this.modifyDateTime = readDateTime;
	}

	public Long getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(Long createDateTime) {
		this.createDateTime = createDateTime;
	}

	public XConfirmApptResponse getResponse() {
		return this.response;
	}

	public void setResponse(XConfirmApptResponse response) {
		this.response = response;
	}

	/**
	 * An object without an id uses the inherited equality. With an id, any XConfirmAppt,
	 * subclasses included, whose hashCode matches counts as equal.
	 */
	@Override
	public boolean equals(Object obj) {
	    boolean equals = false;
	    if(obj instanceof XConfirmAppt)
        {
            if(this.getId() == null)
            {
                equals = super.equals(obj);
            }
            else
            {
                // obj.hashCode() runs the other object's own override, which falls back to the
                // inherited hash when that object has no id.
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
            // Example: id 7 gives the string "XConfirmAppt7", and that string's hash is the
            // result.
            hashCode = ("XConfirmAppt"+this.getId().hashCode()).hashCode();
        }
        return hashCode;
	}
	
	@Override
	public XConfirmAppt clone(){
	    return (XConfirmAppt)super.clone();
	}

	/**
	 * Orders by ascending createDateTime and puts null times after set ones: 100 against null
	 * returns -1, and two nulls return 0.
	 */
	@Override
	public int compareTo(XConfirmAppt obj) {
		Long createDateTime1 = getCreateDateTime();
		Long createDateTime2 = obj.getCreateDateTime();
		if(createDateTime1 == null && createDateTime2 == null){
			return 0;
		}
		else if(createDateTime1 != null && createDateTime2 == null){
			return -1;
		}
		else if(createDateTime1 == null && createDateTime2 != null){
			return 1;
		}
		else{
			return (createDateTime1.compareTo(createDateTime2));
		}
	}

	public Integer getIdPatient() {
		return idPatient;
	}

	public void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
	}

	public final XAppointment getAppointment() {
		return appointment;
	}

	public final void setAppointment(XAppointment appointment) {
		this.appointment = appointment;
	}

	public final Integer getIdAppointment() {
		return idAppointment;
	}

	public final void setIdAppointment(Integer idAppointment) {
		this.idAppointment = idAppointment;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}
}
