/*
 * Carries the state of an appointment operation between callers: the selected year and month, a
 * date range and date list, a start and end time, professional ids, the current period,
 * appointment date and appointment, arrays of appointment dates and base appointment dates, a list
 * of saved editable objects, and an untyped object slot. It extends EditableDataObject but stays
 * out of its change tracking: setters never call setUpdated, isDirty always returns false, getId
 * always returns 0 and setId does nothing. Because getId is not null here, hashCode always takes
 * the id branch. As a result every instance gets the same hash, and equals treats any two
 * containers as equal.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.Calendar;
import java.util.List;

public class XAppointmentReturnContainer extends EditableDataObject {

	private static final long serialVersionUID = 1L;
	private Object object = null;

	private Integer[] professionnalsIds = null;

	/**
	 * Year and month start at 0 and the two times at -1 until a caller sets them.
	 */
	private Integer currentYear = 0;
	private Integer currentMonth = 0;
	private Calendar currentStartDate = null;
	private Calendar currentEndDate = null;
	private Calendar[] currentDates = null;
	private Integer currentStartTime = -1;
	private Integer currentEndTime = -1;

	private XAppointmentPeriod currentPeriod = null;
	private XAppointmentDate currentAppointmentDate = null;
	private XAppointment currentAppointment = null;

	/**
	 * The two array getters return a new empty array when the field is null; every other getter
	 * can return null.
	 */
	private XAppointmentDate[] appointmentDates = null;
	private XBaseAppointmentDate[] baseAppointmentDates = null;
	private List<EditableDataObject> savedEditdableDataObjects = null;

	public XAppointmentReturnContainer() {
	}

	@Override
	@Deprecated
	public void initialize() {
		// NOP
	}

	/**
	 * Returns false whatever the base-class state is.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public Integer getId() {
		// A new Integer is created on each call, but hashCode uses only its value, so the hash
		// stays constant.
		return new Integer(0);
	}

	@Override
	public void setId(final Integer id) {
		// NOP
	}

	/**
	 * @return Returns the object.
	 */
	public Object getObject() {
		return object;
	}

	public XAppointmentDate[] getAppointmentDates() {
		return appointmentDates == null ? new XAppointmentDate[0] : appointmentDates;
	}

	public void setAppointmentDates(final XAppointmentDate[] appointmentDates) {
		this.appointmentDates = appointmentDates;
	}

	public XBaseAppointmentDate[] getBaseAppointmentDates() {
		return baseAppointmentDates == null ? new XBaseAppointmentDate[0] : baseAppointmentDates;
	}

	public void setBaseAppointmentDates(final XBaseAppointmentDate[] baseAppointmentDates) {
		this.baseAppointmentDates = baseAppointmentDates;
	}

	/**
	 * getMonth/setMonth and getCurrentMonth/setCurrentMonth share currentMonth, and the year pairs
	 * share currentYear. The int versions unbox, so after setCurrentMonth(null) or
	 * setCurrentYear(null) the matching int getter throws NullPointerException.
	 */
	public int getMonth() {
		return currentMonth;
	}

	public void setMonth(final int month) {
		this.currentMonth = month;
	}

	public int getYear() {
		return currentYear;
	}

	public void setYear(final int year) {
		this.currentYear = year;
	}

	/**
	 * The Calendar values, the date array, the id array and the untyped object are shared by
	 * reference. The current period, appointment date and appointment are cloned through their own
	 * clone methods. The two appointment-date arrays are copied shallowly: each clone gets a new
	 * array holding the same element objects.
	 */
	public XAppointmentReturnContainer clone() {
		final XAppointmentReturnContainer c = (XAppointmentReturnContainer) super.clone();
		c.object = object;
		c.professionnalsIds = professionnalsIds;
		c.currentYear = currentYear;
		c.currentMonth = currentMonth;
		c.currentStartDate = currentStartDate;
		c.currentEndDate = currentEndDate;
		c.currentDates = currentDates;
		if (currentPeriod != null) {
			c.currentPeriod = currentPeriod.clone();
		}
		if (currentAppointmentDate != null) {
			c.currentAppointmentDate = currentAppointmentDate.clone();
		}
		if (currentAppointment != null) {
			c.currentAppointment = currentAppointment.clone();
		}
		if (baseAppointmentDates != null) {
			c.baseAppointmentDates = baseAppointmentDates.clone();
		}
		if (appointmentDates != null) {
			c.appointmentDates = appointmentDates.clone();
		}
		return c;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (getId() == null) {
			hashCode = super.hashCode();
		} else {
			// Always hashes the string "XAppointmentReturnContainer0", because getId always
			// returns 0.
			hashCode = ("XAppointmentReturnContainer" + getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	@Override
	public boolean equals(final Object obj) {
		boolean equals = false;
		if (obj instanceof XAppointmentReturnContainer) {
			if (getId() == null) {
				equals = super.equals(obj);
			} else {
				// Since every container hashes the same, this comparison is true for any two
				// instances.
				equals = (hashCode() == obj.hashCode());
			}
		}
		return equals;
	}

	/**
	 * @return the serialversionuid
	 */
	public static long getSerialVersionUID() {
		// Exposes the serialization constant, which is 1L.
		return serialVersionUID;
	}

	/**
	 * @return the professionnalsIds
	 */
	public Integer[] getProfessionnalsIds() {
		// Returns the stored array itself, so changes made through it are seen by the container
		// and by any clone that shares it.
		return professionnalsIds;
	}

	/**
	 * @param professionnalsIds
	 *            the professionnalsIds to set
	 */
	public void setProfessionnalsIds(final Integer[] professionnalsIds) {
		this.professionnalsIds = professionnalsIds;
	}

	/**
	 * @return the savedEditdableDataObjects
	 */
	public List<EditableDataObject> getSavedEditdableDataObjects() {
		// Returns the stored list without copying it; the list is not touched by clone.
		return savedEditdableDataObjects;
	}

	/**
	 * @param savedEditdableDataObjects
	 *            the savedEditdableDataObjects to set
	 */
	public void setSavedEditdableDataObjects(final List<EditableDataObject> savedEditdableDataObjects) {
		this.savedEditdableDataObjects = savedEditdableDataObjects;
	}

	/**
	 * @return the currentAppointmentDate
	 */
	public XAppointmentDate getCurrentAppointmentDate() {
		return currentAppointmentDate;
	}

	/**
	 * @param currentAppointmentDate
	 *            the currentAppointmentDate to set
	 */
	public void setCurrentAppointmentDate(final XAppointmentDate currentAppointmentDate) {
		this.currentAppointmentDate = currentAppointmentDate;
	}

	/**
	 * @return the currentYear
	 */
	public Integer getCurrentYear() {
		return currentYear;
	}

	/**
	 * @param currentYear
	 *            the currentYear to set
	 */
	public void setCurrentYear(final Integer currentYear) {
		this.currentYear = currentYear;
	}

	/**
	 * @return the currentMonth
	 */
	public Integer getCurrentMonth() {
		return currentMonth;
	}

	/**
	 * @param currentMonth
	 *            the currentMonth to set
	 */
	public void setCurrentMonth(final Integer currentMonth) {
		this.currentMonth = currentMonth;
	}

	/**
	 * @return the currentStartDate
	 */
	public Calendar getCurrentStartDate() {
		return currentStartDate;
	}

	/**
	 * @param currentStartDate
	 *            the currentStartDate to set
	 */
	public void setCurrentStartDate(final Calendar currentStartDate) {
		this.currentStartDate = currentStartDate;
	}

	/**
	 * @return the currentEndDate
	 */
	public Calendar getCurrentEndDate() {
		return currentEndDate;
	}

	/**
	 * @param currentEndDate
	 *            the currentEndDate to set
	 */
	public void setCurrentEndDate(final Calendar currentEndDate) {
		this.currentEndDate = currentEndDate;
	}

	/**
	 * @return the currentAppointment
	 */
	public XAppointment getCurrentAppointment() {
		return currentAppointment;
	}

	/**
	 * @param currentAppointment
	 *            the currentAppointment to set
	 */
	public void setCurrentAppointment(final XAppointment currentAppointment) {
		this.currentAppointment = currentAppointment;
	}

	/**
	 * @param object
	 *            the object to set
	 */
	public void setObject(final Object object) {
		this.object = object;
	}

	/**
	 * @return the currentDates
	 */
	public Calendar[] getCurrentDates() {
		// Returns the stored Calendar array, which clones share by reference.
		return currentDates;
	}

	/**
	 * @param currentDates
	 *            the currentDates to set
	 */
	public void setCurrentDates(final Calendar[] currentDates) {
		this.currentDates = currentDates;
	}

	/**
	 * @return the currentPeriod
	 */
	public XAppointmentPeriod getCurrentPeriod() {
		return currentPeriod;
	}

	/**
	 * @param currentPeriod
	 *            the currentPeriod to set
	 */
	public void setCurrentPeriod(final XAppointmentPeriod currentPeriod) {
		this.currentPeriod = currentPeriod;
	}

	/**
	 * @return the currentStartTime
	 */
	public Integer getCurrentStartTime() {
		return currentStartTime;
	}

	/**
	 * @param currentStartTime
	 *            the currentStartTime to set
	 */
	public void setCurrentStartTime(final Integer currentStartTime) {
		this.currentStartTime = currentStartTime;
	}

	/**
	 * @return the currentEndTime
	 */
	public Integer getCurrentEndTime() {
		return currentEndTime;
	}

	/**
	 * @param currentEndTime
	 *            the currentEndTime to set
	 */
	public void setCurrentEndTime(final Integer currentEndTime) {
		this.currentEndTime = currentEndTime;
	}
}
