/*
 * Serializable bag of public, mutable fields describing one patient's follow-up item: ids, email
 * created and read dates, age bounds, month counts, bilingual titles, and a second group taken
 * from the last completed entry. Callers fill and read the fields directly, with no checks.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;

public class CSummarySuiviPrev implements Serializable {
	private static final long serialVersionUID = 1L;	
	/**
	 * Static and not final, so assigning it changes the value seen through every instance.
	 */
	public static String type = "summarySuiviPrev";

	public String className = CSummarySuiviPrev.class.getSimpleName();
	
	public int uid;
	public Integer idPatient;
	
	public Integer idSuiviPrev;
    public Integer idSuiviPrevProf;
    public Integer idSuiviPrevPat;
    public Integer idCourrielDest;
    public LocalDate courrielCreatedDate;
    public LocalDate courrielReadDate;
    
    public Short rappelAutoMois;
    public String titreFr;
    public String titreEn;
    public Short targetGtAge;
    public Short targetLtAge;
    public Short folMonths;
    
    // summary information from last successful suivi preventif
    public Integer idSuiviPrevPatDone;
    public Integer doneIdSuiviPrev;
    public Integer doneIdSuiviPrevProf;
    public Integer doneIdSuiviPrevPat;
    public Integer idProfessionnal;
    public LocalDate doneDate;
    public Integer nextScheduledDate;
    public Boolean toDo;
    public String note;
}
