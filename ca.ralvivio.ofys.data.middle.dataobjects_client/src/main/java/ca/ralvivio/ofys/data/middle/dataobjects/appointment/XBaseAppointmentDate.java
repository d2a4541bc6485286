/*
 * Describes one scheduling day for a professional: the LocalDate, the professional's number,
 * messages, the sets of message and de garde types, and an attached statistics object. It can be
 * built from an XAppointmentDate, which supplies the id, date and professional. Identity uses the
 * id when present, and otherwise hashCode falls back to date and professional. clone copies the
 * three enum sets so the copy's sets can be changed on their own.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.EnumSet;

public final class XBaseAppointmentDate implements IDataObject {
	private static final long	  				 serialVersionUID = 1L;
	private Integer								 id;
	private LocalDate							 date;
	private Integer								 professional;
	private String								 message;
	private String								 messageAll;
	/**
	 * The enum sets start empty rather than null. clone relies on them being non-null, since
	 * EnumSet.copyOf rejects null.
	 */
	private EnumSet<XAppointmentDateMessageType> messageTypesAll = EnumSet.noneOf(XAppointmentDateMessageType.class);
	private EnumSet<XAppointmentDateMessageType> messageTypes    = EnumSet.noneOf(XAppointmentDateMessageType.class);
	private EnumSet<XAppointmentDateDeGardeType> deGardeTypes    = EnumSet.noneOf(XAppointmentDateDeGardeType.class);
	
	private XAppointmentDateStatistics2			 statistic;
	
	public XBaseAppointmentDate() {	}
	
	public XBaseAppointmentDate(final XAppointmentDate date) {
		// A null source fails at once with a NullPointerException carrying the message "date".
		if (date == null) throw new NullPointerException("date");
		this.id				= date.getId();
		this.date			= date.getDate();
		this.professional	= date.getProfessional();
	}
	
	@Override
	public XBaseAppointmentDate clone() {
		XBaseAppointmentDate c;
		try {
			// super.clone makes a field-by-field copy, and a CloneNotSupportedException is turned
			// into an InternalError.
			c = (XBaseAppointmentDate) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
		c.id               = this.id;
		c.statistic        = this.statistic;
		c.date             = this.date;
		c.professional     = this.professional;
		c.message          = this.message;
		c.messageAll       = this.messageAll;
		// Fresh sets keep the copy's message and de garde types apart from the original's, while
		// the date and statistic objects stay shared.
		c.messageTypes	   = EnumSet.copyOf(this.messageTypes);
		c.messageTypesAll  = EnumSet.copyOf(this.messageTypesAll);
		c.deGardeTypes	   = EnumSet.copyOf(this.deGardeTypes);
		return c;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof XBaseAppointmentDate) {
			if (this.getId() == null) {
				// Without an id, this falls back to Object.equals, so only the same instance
				// matches even when date and professional agree.
				equals = super.equals(obj);
			}
			else {
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}
	
	public LocalDate getDate() {
		return date;
	}
	
	public Integer getProfessional() {
		return professional;
	}
	
	@Override
	public Integer getId() {
		return id;
	}
	
	@Override
	public void setId(final Integer id) {
		this.id = id;
	}
	
	public void setDate(LocalDate date) {
		this.date = date;
	}
	
	public void setProfessional(Integer professional) {
		this.professional = professional;
	}
	
	public XAppointmentDateStatistics2 getStatistic() {
		return statistic;
	}
	
	public void setStatistic(XAppointmentDateStatistics2 statistic) {
		this.statistic = statistic;
	}
			
	@Override
	public int hashCode() {
		int hashCode = 0;
		if (this.getId() != null) {
			// Id 7 hashes the string "XBaseAppointmentDate7". With no id but both date and
			// professional set, their hash codes are appended to the prefix instead.
			hashCode = ("XBaseAppointmentDate" + this.getId().hashCode()).hashCode();
		}
		else if (this.date != null && this.professional != null) {
			hashCode = ("XBaseAppointmentDate" + this.date.hashCode() + this.professional.hashCode()).hashCode();
		}
		else {
			hashCode = super.hashCode();
		}
		return hashCode;
	}
	
	@Deprecated
	@Override
	public void initialize() {
	}

	@Override
	public String toString() {
		// Formats the date with whatever format FormatDateProvider currently supplies, so the text
		// follows that setting.
		return "XBaseDate " +
			   id + ", " +
			   LocalDateFormat.format(this.getDate(), FormatDateProvider.getFormatDate().toString()) + ", " +
			   professional+ ", " +
			   statistic;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageAll() {
		return messageAll;
	}

	public void setMessageAll(String messageAll) {
		this.messageAll = messageAll;
	}

	public EnumSet<XAppointmentDateMessageType> getMessageTypes() {
		// Returns the stored set itself, so a caller's changes alter this object.
		return messageTypes;
	}

	public void setMessageTypes(EnumSet<XAppointmentDateMessageType> messageTypes) {
		this.messageTypes = messageTypes;
	}
	
	public EnumSet<XAppointmentDateMessageType> getMessageTypesAll() {
		return messageTypesAll;
	}
	
	public void setMessageTypesAll(EnumSet<XAppointmentDateMessageType> messageTypesAll) {
		this.messageTypesAll = messageTypesAll;
	}

	public EnumSet<XAppointmentDateDeGardeType> getDeGardeTypes() {
		return deGardeTypes;
	}

	public void setDeGardeTypes(EnumSet<XAppointmentDateDeGardeType> deGardeTypes) {
		this.deGardeTypes = deGardeTypes;
	}
		
}
