package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.util1.date.LocalDateRange;

/**
 * Criteria used by {@link IPatientAccessor#findPatientSummary(int, XFindPatientSummaryCriteria)}.
 */
public class XFindPatientSummaryCriteria {

    /**
     * Professional identifier
     */
    public Integer idProf;

    /**
     * dateRange is a public, mutable field, like idProf.
     */
    public LocalDateRange dateRange;

    /**
     * Leaves both fields null; set them directly afterwards.
     */
    public XFindPatientSummaryCriteria() {

    }

    public XFindPatientSummaryCriteria(Integer idProf, LocalDateRange dateRange) {
        this.idProf = idProf;
        this.dateRange = dateRange;
    }

    /**
     *
     * @return a string representation of this object
     */
    @Override
    public String toString() {
        return "XFindPatientSummaryCriteria [idProf=" + idProf + ", dateRange=" + dateRange + "]";
    }
}
