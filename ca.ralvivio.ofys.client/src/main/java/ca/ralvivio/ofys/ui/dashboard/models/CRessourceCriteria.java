/*
 * Holds the filters set for a resource search and turns them into the service criteria object
 * through toX. Most fields are copied straight across, while the date is reduced from local
 * milliseconds to a day count. The single responsablePmt and serviceType codes become entries in
 * the target's collections. A null date, responsablePmt or serviceType leaves the target's values
 * untouched, whereas the other fields are copied even when null.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.service.XResponsablePmt;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XServiceType;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Set;

public class CRessourceCriteria {

    /**
     * Passed to the service criteria as the same Set instance, not a copy.
     */
    public Set<Integer> idsOfFavorites;

    public Integer id;

    /**
     * Local time in milliseconds, converted to a day count when sent
     */
    public Long date;

    public String name;
    public String code;

    /**
     * Numeric code turned into an XResponsablePmt by XResponsablePmt.from in toX; serviceType
     * below is handled the same way with XServiceType.from.
     */
    public Integer responsablePmt;
    public Integer serviceType;

    public Integer idProfessionnalAnchor;

    public Boolean activeDefData;

    public Boolean activeRess;

    /**
     * 
     * @return idsOfFavorites
     */
    public Set<Integer> getIdsOfFavorites() {
        return this.idsOfFavorites;
    }

    public void setIdsOfFavorites(Set<Integer> idsOfFavorites) {
        this.idsOfFavorites = idsOfFavorites;
    }

    /**
     * 
     * @return id
     */
    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return the date
     */
    public Long getDate() {
        return this.date;
    }

    /**
     * @param date the date to set
     */
    public void setDate(Long date) {
        this.date = date;
    }

    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return this.code;
    }

    /**
     * @param code the code to set
     */
    public void setCode(String code) {
        this.code = code;
    }

    public Integer getResponsablePmt() {
        return this.responsablePmt;
    }

    public void setResponsablePmt(Integer responsablePmt) {
        this.responsablePmt = responsablePmt;
    }
        
    public Integer getServiceType() {
        return this.serviceType;
    }

    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }

    public Integer getIdProfessionnalAnchor() {
        return idProfessionnalAnchor;
    }

    public void setIdProfessionnalAnchor(Integer idProfessionnalAnchor) {
        this.idProfessionnalAnchor = idProfessionnalAnchor;
    }

    /**
     * @return the activeDefData
     */
    public Boolean getActiveDefData() {
        return this.activeDefData;
    }

    /**
     * @param activeDefData the activeDefData to set
     */
    public void setActiveDefData(Boolean activeDefData) {
        this.activeDefData = activeDefData;
    }

    /**
     * @return the activeRess
     */
    public Boolean getActiveRess() {
        return this.activeRess;
    }

    /**
     * @param activeRess the activeRess to set
     */
    public void setActiveRess(Boolean activeRess) {
        this.activeRess = activeRess;
    }

    public XRessourceCriteria toX() {
        XRessourceCriteria x = new XRessourceCriteria();
        x.idsOfFavorites = this.idsOfFavorites;
        x.id = this.id;
        if (this.date != null) {
            // Converts the millisecond value in local time to a LocalDate and keeps only its day
            // count since 1970, so any two times within the same local day yield the same filter
            // value.
            x.date = LocalDate.fromTimeInMillisLOCAL(this.date).dayFrom1970;
        }
        x.name = this.name;
        x.code = this.code;
        if (this.responsablePmt != null) {
            // Adds to the target's existing collection instead of replacing it, so this model
            // contributes at most one value of each kind.
            x.responsablePmt.add(XResponsablePmt.from(this.responsablePmt));
        }
        if (this.serviceType != null) {
            x.serviceType.add(XServiceType.from(this.serviceType));
        }
        x.idProfessionnalAnchor = this.idProfessionnalAnchor;
        x.activeDefData = this.activeDefData;
        x.activeRess = this.activeRess;
        return x;
    }
}
