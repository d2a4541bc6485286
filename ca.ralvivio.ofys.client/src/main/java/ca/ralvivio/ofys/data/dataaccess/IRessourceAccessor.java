/*
 * Declares access to resources, taxes and sectors on top of save and delete. Taxes are read all at
 * once, by criteria, or as active on a date. Resources are read by resource criteria, or through
 * XBillCriteria for billing, billed and financial views. A billed resource can also be sent by
 * email.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeCriteria;

import java.io.Serializable;

public interface IRessourceAccessor extends ISaveAccessor, IDeleteAccessor {

    ReturnObject getAllSecteurs();

    /**
     * The date is passed as an Integer, not a date type.
     */
    ReturnObject getActiveTaxeByDate(Integer date);

    ReturnObject getAllTaxes();

    ReturnObject getTaxeByCriteria(XTaxeCriteria criteria);

    ReturnObject getRessourceByCriteria(XRessourceCriteria criteria);

    /**
     * getBillingRessourceByCriteria, getBilledRessourceByCriteria and getFinancialReportByCriteria
     * all take XBillCriteria, so one criteria object fits all three.
     */
    ReturnObject getBillingRessourceByCriteria(XBillCriteria criteria);

    ReturnObject getBilledRessourceByCriteria(XBillCriteria criteria);

    ReturnObject getRessourceDefDataByCriteria(XRessourceCriteria criteria);

    ReturnObject getAllRessourceDefData();

    /**
     * Six positional parameters of mixed types; the two Integers, idPat and idSite, can
     * be swapped without a compile error.
     */
    ReturnObject sendByEmailBilledRessource(String dest, Serializable dataObject, XReportContainer container, Integer idPat, Integer idSite, String pin);

    ReturnObject getFinancialReportByCriteria(XBillCriteria criteria);

}
