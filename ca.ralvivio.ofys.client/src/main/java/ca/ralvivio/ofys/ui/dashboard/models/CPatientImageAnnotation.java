/*
 * Holds one note placed on a page of a patient image, with its position, author, and creation and
 * deletion details. The class mirrors XPatientImageAnnotation field for field in both directions.
 * The two static helpers convert whole lists and are what CPatientImage.x uses for its
 * annotations.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageAnnotation;

import java.util.ArrayList;
import java.util.List;

public class CPatientImageAnnotation {

    public Integer id;
    public Integer patientImageId;
    public Integer professionnalId;
    public String professionnalName;
    
    public Integer pageNumber;
    public Double positionX;
    public Double positionY;

    public String textContent;
    public Long createdDatetime;
    /**
     * Defaults to false only on the no-argument path or a null source; the copy constructor
     * overwrites it with the source value, which may be null.
     */
    public Boolean deleted = false;
    public Long deletedDatetime;
    public Integer deletedByProfessionnalId;
    public String deletedByName;

    public CPatientImageAnnotation() {
        super();
    }

    public CPatientImageAnnotation(XPatientImageAnnotation x) {
        super();
        // A null source gives an empty annotation with deleted false instead of throwing.
        if(x != null) {
            this.id = x.id;
            this.patientImageId = x.patientImageId;
            this.professionnalId = x.professionnalId;
            this.professionnalName = x.professionnalName;

            this.pageNumber = x.pageNumber;
            this.positionX = x.positionX;
            this.positionY = x.positionY;
            
            this.textContent = x.textContent;
            this.createdDatetime = x.createdDatetime;
            this.deleted = x.deleted;
            this.deletedDatetime = x.deletedDatetime;
            this.deletedByProfessionnalId = x.deletedByProfessionnalId;
            this.deletedByName = x.deletedByName;
        }
    }

    /**
     * Builds a new XPatientImageAnnotation on every call; no id or default is filled in for null
     * fields.
     */
    public XPatientImageAnnotation x() {
        XPatientImageAnnotation x = new XPatientImageAnnotation();
        x.id = this.id;
        x.patientImageId = this.patientImageId;
        x.professionnalId = this.professionnalId;
        x.professionnalName = this.professionnalName;

        x.pageNumber = this.pageNumber;
        x.positionX = this.positionX;
        x.positionY = this.positionY;
        
        x.textContent = this.textContent;
        x.createdDatetime = this.createdDatetime;
        x.deleted = this.deleted;
        x.deletedDatetime = this.deletedDatetime;
        x.deletedByProfessionnalId = this.deletedByProfessionnalId;
        x.deletedByName = this.deletedByName;
        return x;
    }

    /**
     * A null list returns null, not an empty list, so callers must check for null.
     */
    public static List<CPatientImageAnnotation> XToCList(List<XPatientImageAnnotation> list) {
        if (list == null) {
            return null;
        }
        List<CPatientImageAnnotation> res = new ArrayList<>();
        for (XPatientImageAnnotation x : list) {
            // Null elements are skipped, so [a, null, b] gives a list of two.
            if (x != null) {
                res.add(new CPatientImageAnnotation(x));
            }
        }
        return res;
    }

    /**
     * Same rules as XToCList: a null list gives null, and null entries are dropped.
     */
    public static List<XPatientImageAnnotation> CToXList(List<CPatientImageAnnotation> list) {
        if (list == null) {
            return null;
        }
        List<XPatientImageAnnotation> res = new ArrayList<>();
        for (CPatientImageAnnotation c : list) {
            if (c != null) {
                res.add(c.x());
            }
        }
        return res;
    }
}
