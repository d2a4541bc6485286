/*
 * Holds optional search filters for bills and their billing lines as public fields that callers
 * set directly, with null standing for an unset filter; toString lists a subset of the filters
 * that are set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

public final class XBillCriteria implements Serializable {
    private static final long serialVersionUID = 1L;

    public Set<Integer> idsOfFavorites;

    // bill criteria
    public Integer id;
    public Long billedRessourceDate;
    public Long billedRessourceDateEnd;
    public XBilledStatus billedStatus;

    // billing criteria
    public Long billingRessourceDate;
    public Long billingRessourceDataDate;
    public Integer idSecteur;
    public Integer idBilled;
    public Integer idPatientAnchor;
    /**
     * A fastutil sorted set of primitive int ids, kept alongside the single idPatientAnchor field.
     */
    public IntAVLTreeSet idPatientAnchors;
    public Integer idProfessionnalAnchor;
    public Boolean isTermnated;
    public Boolean idBilledNotNull;
    public String name;
    public String code;
    public EnumSet<XResponsablePmt> responsablePmt;
    public EnumSet<XServiceType> serviceType;
    public Boolean withSolde;
    /**
     * Primitive, so unlike the other flags it cannot be unset and defaults to false.
     */
    public boolean fillPatient;

    /**
     * Only eight of the filters are printed, each as "key=value " when non-null; the professional
     * anchor appears under the shorter key idProf.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        if (this.name != null) {
            sb.append("name=" + this.name + " ");
        }
        if (this.id != null) {
            sb.append("id=" + this.id + " ");
        }
        if (this.idsOfFavorites != null) {
            sb.append("idsOfFavorites=" + this.idsOfFavorites + " ");
        }
        if (this.billedRessourceDate != null) {
            sb.append("billedRessourceDate=" + this.billedRessourceDate + " ");
        }
        if (this.code != null) {
            sb.append("code=" + this.code + " ");
        }
        if (this.responsablePmt != null) {
            sb.append("responsablePmt=" + this.responsablePmt + " ");
        }
        if (this.serviceType != null) {
            sb.append("serviceType=" + this.serviceType + " ");
        }
        if (this.idProfessionnalAnchor != null) {
            sb.append("idProf=" + this.idProfessionnalAnchor + " ");
        }
        // Wraps only when something was appended, so criteria with none of the eight fields set
        // print as an empty string; with name "a" and id 3 the result is "XBillCriteria=[name=a
        // id=3 ]".
        if (sb.length() > 0) {
            sb.insert(0, "XBillCriteria=[");
            sb.append("]");
        }
        return sb.toString();
    }

}
