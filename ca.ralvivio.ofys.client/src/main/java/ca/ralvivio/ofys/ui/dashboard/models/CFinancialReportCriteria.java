/*
 * Holds financial report filters and turns them into an XBillCriteria, choosing which fields to
 * fill according to the type string.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillCriteria;

public class CFinancialReportCriteria {

    public String type;
    public Long   startDate;
    public Long   endDate;
    public Integer idProf;
    public Integer id;
    
    /**
     * type must be non-null, or equals throws. An unrecognised type returns an XBillCriteria with
     * nothing set here. A "billed" type with an id selects that id alone and ignores the dates and
     * idProf; e.g. type "billed" with id 7 sets only id, fillPatient and isTermnated.
     */
    public XBillCriteria buildBillCriteria() {
        XBillCriteria x = new XBillCriteria();
        if (type.equals("billed") && id != null) {
            x.id = id;
            x.fillPatient = true;
            x.isTermnated = false;
        } else if (type.equals("billed")) {
            x.billedRessourceDate    = startDate;
            x.billedRessourceDateEnd = endDate;
            x.fillPatient            = true;
            x.isTermnated            = false;
            x.idProfessionnalAnchor = idProf;
        }  else if (type.equals("balance")) {
            x.billedRessourceDate    = startDate;
            x.billedRessourceDateEnd = endDate;
            x.withSolde              = true;
            x.fillPatient            = true;
            x.isTermnated            = false;
            x.idProfessionnalAnchor = idProf;
        }  else if (type.equals("product")) {
            x.billedRessourceDate    = startDate;
            x.billedRessourceDateEnd = endDate;
            x.isTermnated            = false;
            x.name                   = type;
        }  else if (type.equals("taxes")) {
            x.billedRessourceDate    = startDate;
            x.billedRessourceDateEnd = endDate;
            x.isTermnated            = false;
            x.name                   = type;
        }
        return x;
    }
    
    /**
     * True exactly for the two types whose criteria set fillPatient.
     */
    public boolean getBilledList() {
        return type.equals("billed") || type.equals("balance");
    }
}
