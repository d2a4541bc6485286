/*
 * Serves sector, resource, tax and billing data to the dashboard by forwarding to the resource
 * accessor fetched from the application at construction. Most list getters accept the payload
 * either as a List, which is returned as is, or as an array, which is converted with
 * MiscUtil.asList, so callers get a List in both cases. Two billing queries build an XBillCriteria
 * from separate arguments, while the overloads that take a ready criteria return the raw
 * ReturnObject. Saving goes through the parent's shared helper to satisfy ISaveAccessor.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IRessourceAccessor;
import ca.ralvivio.ofys.data.dataaccess.ISaveAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDefData;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XSecteur;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDef;
import ca.ralvivio.ofys.util.MiscUtil;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;

import java.io.Serializable;
import java.util.List;

public class RessourceSyncAccessorClient extends AbstractDashboardAccessorClient implements ISaveAccessor {

	/**
	 * The field is final and set only in the constructor, so every call on an instance uses the
	 * same accessor.
	 */
	private final IRessourceAccessor accessor;

	public RessourceSyncAccessorClient() {
		this.accessor = Application.get().getDataAccessors().getRessourceAccessor();
	}

	public List<XSecteur> getAllSecteurs() {
		ReturnObject response = null;
		response = this.accessor.getAllSecteurs();
		// The payload may come as a List or as an XSecteur array. A payload that is neither fails
		// the array cast below with ClassCastException.
		if (response != null && response.getObj() instanceof List) {
			return (List<XSecteur>) response.getObj();
		}
		return MiscUtil.asList((XSecteur[]) response.getObj());

	}

	public List<XRessourceDefData> getAllRessourceDefData() {
		ReturnObject response = null;
		response = this.accessor.getAllRessourceDefData();
		if (response != null && response.getObj() instanceof List) {
			return (List<XRessourceDefData>) response.getObj();
		}
		return MiscUtil.asList((XRessourceDefData[]) response.getObj());

	}

	public List<XTaxeDef> getAllTaxes() {
		ReturnObject response = null;
		response = this.accessor.getAllTaxes();
		if (response != null && response.getObj() instanceof List) {

			return (List<XTaxeDef>) response.getObj();
		}
		return MiscUtil.asList((XTaxeDef[]) response.getObj());

	}

	/**
	 * Both the single patient id and the set of patient ids are set on the criteria, and the
	 * accessor decides how to apply them.
	 */
	public List<XBillingRessource> getBillingRessourceByCriteria(final Integer secteurId, final Integer patientId,
			final Long time, final Integer profId, final IntAVLTreeSet patientIds) {
		ReturnObject response = null;
		final XBillCriteria c = new XBillCriteria();
		c.idPatientAnchor = patientId;
		c.idPatientAnchors = patientIds;
		c.idProfessionnalAnchor = profId;
		c.idSecteur = secteurId;
		c.billingRessourceDate = time;
		// When a patient is given, the terminated flag stays null; when none is given, it is set
		// to FALSE. For example, patientId 12 gives null and a null patientId gives Boolean.FALSE.
		c.isTermnated = patientId != null ? null : Boolean.FALSE;

		response = this.accessor.getBillingRessourceByCriteria(c);
		if (response != null && response.getObj() instanceof List) {
			return (List<XBillingRessource>) response.getObj();
		}
		return MiscUtil.asList((XBillingRessource[]) response.getObj());

	}

	public List<XRessource> getRessourceByCriteria(final XRessourceCriteria criteria) {
		ReturnObject response = null;
		response = this.accessor.getRessourceByCriteria(criteria);
		if (response != null && response.getObj() instanceof List) {
			return (List<XRessource>) response.getObj();
		}
		return MiscUtil.asList((XRessource[]) response.getObj());

	}

	public List<XRessourceDefData> getRessourceDefDataByCriteria(final XRessourceCriteria criteria) {
		ReturnObject response = null;
		response = this.accessor.getRessourceDefDataByCriteria(criteria);
		if (response != null && response.getObj() instanceof List) {
			return (List<XRessourceDefData>) response.getObj();
		}
		return MiscUtil.asList((XRessourceDefData[]) response.getObj());

	}

	/**
	 * Builds the same criteria as getBillingRessourceByCriteria but asks the accessor for billed
	 * rather than billing resources.
	 */
	public List<XBilledRessource> getBilledRessourceByCriteria(final Integer secteurId, final Integer patientId,
			final Long time, final Integer profId, final IntAVLTreeSet patientIds) {
		ReturnObject response = null;
		final XBillCriteria c = new XBillCriteria();
		c.idPatientAnchor = patientId;
		c.idPatientAnchors = patientIds;
		c.idProfessionnalAnchor = profId;
		c.idSecteur = secteurId;
		c.billingRessourceDate = time;
		c.isTermnated = patientId != null ? null : Boolean.FALSE;
		response = this.accessor.getBilledRessourceByCriteria(c);
		if (response != null && response.getObj() instanceof List) {
			return (List<XBilledRessource>) response.getObj();
		}
		return MiscUtil.asList((XBilledRessource[]) response.getObj());

	}

	/**
	 * Forwards every argument to the accessor unchanged and returns its response.
	 */
	public ReturnObject sendByEmailBilledRessource(final String dest, final Serializable obj,
			final XReportContainer container, final Integer idPat, final Integer idSite, final String nip) {
		return accessor.sendByEmailBilledRessource(dest, obj, container, idPat, idSite, nip);
	}

	/**
	 * Overload that takes a prepared criteria and returns the response unconverted, leaving the
	 * payload type to the caller.
	 */
	public ReturnObject getBilledRessourceByCriteria(final XBillCriteria c) {
		ReturnObject response = null;

		response = this.accessor.getBilledRessourceByCriteria(c);

		return response;

	}

	/**
	 * Returns the accessor's response as is, like the criteria overload above.
	 */
	public ReturnObject getFinancialReportByCriteria(final XBillCriteria criteria) {
		ReturnObject response = null;

		response = this.accessor.getFinancialReportByCriteria(criteria);

		return response;

	}

	/**
	 * Always passes false to the parent save, whatever askQuestion the caller gives.
	 */
	@Override
	public ReturnObject save(final IDataObject obj, boolean askQuestion) {
		final ReturnObject response = super.save(obj, false, this.accessor);
		return response;
	}

}
