/*
 * Fluent search criteria for recorded audio, by person, by id list or by a recording date range.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.ia;

import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import it.unimi.dsi.fastutil.ints.IntList;

import java.io.Serializable;

public class XIaAudioCriteria implements Serializable, Cloneable{
	
	private static final long serialVersionUID = 1L;

	public Integer idPerson;
	public IntList ids;
	public LocalDateRange recordedDateRange;
	

	/**
	 * Returns true only when all three criteria are null, for example a fresh instance.
	 */
	public boolean notValid() {
		    if (this.idPerson == null
		            && ids == null
		            && recordedDateRange == null) {
		        return true;
		    } else {
		        return false;
		    }
		}
	
	public XIaAudioCriteria setIdPerson(Integer id) {
	    this.idPerson = id;
	    return this;
	}
	
	public XIaAudioCriteria setIds(IntList idList) {
		    this.ids = idList;
		    return this;
		}
	
    /**
     * Fills a missing start or end with today's date on the passed range itself, so the caller's
     * object is changed: a range from a given start with no end gets today as its end. A null
     * range throws NullPointerException.
     */
    public XIaAudioCriteria setRecordedDateRange(LocalDateRange recDateRange)
    {
        if (recDateRange.start == null) {
            recDateRange.start = LocalDate.today();
        }
        if (recDateRange.end == null) {
            recDateRange.end = LocalDate.today();
        }
    	this.recordedDateRange = recDateRange;
        return this;
    }
	
}
