/*
 * Bundles the filters for a search of form records as public fields that callers set directly;
 * nothing here checks or combines them. toString lists only a subset of the fields, leaving out
 * idAnchors, ids, crdsSousStatut, crdsFlag, idCrdsProf, crdsModifDateStart and crdsModifDateSEnd.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import it.unimi.dsi.fastutil.ints.IntCollection;

import java.io.Serializable;
import java.util.Collection;
import java.util.EnumSet;

final public class XEformDataCriteria implements Serializable {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public Integer idAnchor;
    /**
     * fastutil IntCollection holds these ids as primitive ints.
     */
    public IntCollection idAnchors;
    public IntCollection ids;
    /**
     * A primitive, so it defaults to false rather than null, unlike the Boolean filters
     * hasCrdsRequestId and deleted.
     */
    public boolean allVersions;
    public Integer idPatient;
    public Integer createdByUserWithId;
    public XUserRole createdByUserWithRole;
    public XUserRole notCreatedByUserWithRole;

    public LocalDateRange dateRange;

    public EnumSet<XEformType> eformTypes;
    public String eformCode;
    public Integer limit;

    public Collection<String> crdsRequestIds;
    public Boolean hasCrdsRequestId;

    public XEnumCrdsSousStatut crdsSousStatut;
    public XFlagStatutCrdsFormData crdsFlag;
    public Integer idCrdsProf;
    public LocalDate crdsModifDateStart;
    public LocalDate crdsModifDateSEnd;
    public Boolean deleted;

    @Override
    public String toString() {
        return "XEformDataCriteria [id=" + id
                + ", idAnchor=" + idAnchor
                + ", allVersions=" + allVersions
                + ", idPatient=" + idPatient
                + ", createdByUserWithId=" + createdByUserWithId
                + ", createdByUserWithRole=" + createdByUserWithRole
                + ", notCreatedByUserWithRole=" + notCreatedByUserWithRole
                + ", dateRange=" + dateRange
                + ", eformTypes=" + eformTypes
                + ", eformCode=" + eformCode
                + ", limit=" + limit
                + ", crdsRequestIds=" + crdsRequestIds
                + ", hasCrdsRequestId=" + hasCrdsRequestId
                + ", deleted=" + deleted
                + "]";
    }
}
