/*
 * Cloneable contract for a life-habit entry, with paired getters and setters for id, entry date,
 * type, frequency, note, deletion flag, encounter, and start and end dates, plus an isDirty check.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICloneable;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;

public interface IHabitus extends ICloneable {

	public Integer getId();

	public LocalDate getEntryDate();

	public XLifeHabitType getType();

	public XLifeHabitFrequency getFrequency();

	public String getNote();

	public Boolean getIsDeleted();

	public XBaseEncounter getEncounter();

	public void setId(Integer id);

	public void setEntryDate(LocalDate entryDate);

	public void setType(XLifeHabitType type);

	public void setFrequency(XLifeHabitFrequency frequency);

	public void setNote(String note);

	public void setIsDeleted(Boolean isDeleted);

	public void setEncounter(XBaseEncounter encounter);

	public boolean isDirty();

	/**
	 * Start and end use IPartialDate, unlike the full LocalDate of the entry date.
	 */
	public void setEndDate(IPartialDate endDate);

	public IPartialDate getEndDate();

	public void setStartDate(IPartialDate startDate);

	public IPartialDate getStartDate();
}
