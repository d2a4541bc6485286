/*
 * Exposes billing and resource data to the dashboard as JSON web actions, plus a push channel for
 * billing-resource updates. Each handler reads query parameters or a JSON post body as client
 * models (C types) and converts them to data objects (X types) with convertx or toX. It then calls
 * the single shared accessor and converts the X results back into C models before wrapping them in
 * a JSON ActionResult. Several lists are sorted by a locale-aware name comparator, and save
 * handlers replace the payload of the returned ReturnObject with client models. The constructor
 * wires the notification handler, so updates are pushed without any route being called.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.IPrintController;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDefData;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XSecteur;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDef;
import ca.ralvivio.ofys.ui.dashboard.accessor.RessourceSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CBilledRessource;
import ca.ralvivio.ofys.ui.dashboard.models.CBillingRessource;
import ca.ralvivio.ofys.ui.dashboard.models.CEditableDataObjectList;
import ca.ralvivio.ofys.ui.dashboard.models.CFinancialReportCriteria;
import ca.ralvivio.ofys.ui.dashboard.models.CFinishedReportQuery;
import ca.ralvivio.ofys.ui.dashboard.models.CPatient;
import ca.ralvivio.ofys.ui.dashboard.models.CRessource;
import ca.ralvivio.ofys.ui.dashboard.models.CRessourceCriteria;
import ca.ralvivio.ofys.ui.dashboard.models.CRessourceDefData;
import ca.ralvivio.ofys.ui.dashboard.models.CSecteur;
import ca.ralvivio.ofys.ui.dashboard.models.CTaxDef;
import ca.ralvivio.ofys.ui.dashboard.models.IName;
import ca.ralvivio.util1.date.LocaleProvider;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handlers are private method references bound in getRoutes; only sendByEmailBilledRessource is
 * public.
 */
public class RessourceController extends AbstractWebController {
	
	/**
	 * Created once in the constructor and shared by every handler for both reads and saves.
	 */
	private final RessourceSyncAccessorClient accessor;
	
	//classe pour communiquer les requetes de rapports
	public class CSendEmailReportQuery extends CFinishedReportQuery {
		/**
		 * Destination address handed unchanged to the accessor's e-mail call, together with idPat
		 * and idSite below.
		 */
		public String email;
		public Integer idPat;
		public Integer idSite;
	}
	
	/**
	 * Uses English names when the current locale's language starts with "en"; "fr" and every other
	 * language fall back to French names. Any exception is printed and the pair then compares as
	 * equal (0), so sorting still completes.
	 */
	private final Comparator<IName> CompIName = new Comparator<IName>() {
		@Override
		public int compare(IName o1, IName o2) {
			int i = 0;
			try {
				// Only the first two letters matter: a language of "en" or "en" followed by more
				// characters both select English; a code shorter than two characters throws here
				// and lands in the catch.
				String l = LocaleProvider.getLocale().getLanguage().toLowerCase().substring(0, 2);
				String d1, d2;
				if ("en".equals(l)) {
					d1 = o1.getNameEn();
					d2 = o2.getNameEn();
				} else {
					if ("fr".equals(l)) {
						d1 = o1.getNameFr();
						d2 = o2.getNameFr();
					} else {
						d1 = o1.getNameFr();
						d2 = o2.getNameFr();
					}

				}
				// Plain String.compareTo is case-sensitive, so "Zinc" sorts before "acier"; a null
				// name throws and yields 0.
				i = d1.compareTo(d2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return i;
		}
	};
	
	/**
	 * Registering the handler here means notifications are received as soon as the controller
	 * exists.
	 */
	public RessourceController() {
		this.accessor = new RessourceSyncAccessorClient();
		this.getNotificationSystemConsumer().setHandleMethod(this::handleNofitication);
	}
	
	/**
	 * Only XBillingRessource updates are forwarded; they go as a CBillingRessource under the
	 * "billing.resource.update" message to the client id carried by the notification. Other object
	 * types are silently ignored.
	 */
	private void handleNofitication(final DataObjectUpdatedNotification notification) throws Exception {
		final IDataObject object = notification.getObject();
		
		if (object instanceof XBillingRessource) {
			final CBillingRessource jMsg = new CBillingRessource();
			jMsg.init((XBillingRessource) object);
			ServerResponses.sendJsonToClient(notification.getClientId(), "billing.resource.update", jMsg);
		}
	}
	
	@Override
	public RouterFunction<?> getRoutes() {
		return RouterFunctions.routes("/dashboard/ress/ws",
				RouterFunctions.routeAction("/secteur/list", this::listSecteurs),
				RouterFunctions.routeAction("/defData/list", this::listResources),
				RouterFunctions.routeAction("/tax/list", this::listTaxes),
				RouterFunctions.routeAction("/billingDefData/list", this::listBySecteur),
				RouterFunctions.routeAction("/billingDefDataIdPts/list", this::listByPatients),
				RouterFunctions.routeAction("/list/bypat", this::listByPatient),
				RouterFunctions.routeAction("/ressourceBilling/post", this::save),
				RouterFunctions.routeAction("/ress/getByCriteria", this::getRessByCriteria),
				RouterFunctions.routeAction("/ressDefData/getByCriteria", this::getRessDefDataByCriteria),
				RouterFunctions.routeAction("/secteur/save", this::saveSecteurs),
				RouterFunctions.routeAction("/ress/save", this::saveResources),
				RouterFunctions.routeAction("/tax/save", this::saveTaxes),
				RouterFunctions.routeAction("/billed/save", this::saveBilledRessource),
				RouterFunctions.routeAction("/billed/sendByEmail", this::sendByEmailBilledRessource),
				RouterFunctions.routeAction("/billedDefIdPat/list", this::getBilledByPat),
				RouterFunctions.routeAction("/getFinancialReport", this::getFinancialReport)
			);
	}
	
	private ActionResult listSecteurs(IServerRequest req) {
		// A missing or false withDeleted drops entries flagged deleted; true keeps them. A null
		// list from the accessor skips filtering and is passed as is to the list constructor.
		Boolean withDeleted = req.getQueryParam("withDeleted", Boolean.class);
		List<XSecteur> lstRess = this.accessor.getAllSecteurs();
		if (lstRess != null) {
			if (withDeleted == null || !withDeleted) {
				lstRess.removeIf(p -> Boolean.TRUE.equals(p.isDeleted));
			}
		}
		CEditableDataObjectList<CSecteur> list = new CEditableDataObjectList<>(lstRess, CSecteur.class);
		list.sort(CompIName);
		return ServerResponses.toJsonActionResult(list);
	}
	
	private ActionResult listResources(IServerRequest req) {
		List<XRessourceDefData> lstRess = this.accessor.getAllRessourceDefData();
		// Unlike sectors and taxes, deleted definitions are always removed here, with no
		// withDeleted option.
		lstRess.removeIf(p -> Boolean.TRUE.equals(p.isDeleted));
		CEditableDataObjectList<CRessourceDefData> list = new CEditableDataObjectList<>(lstRess, CRessourceDefData.class);
		list.sort(CompIName);
		return ServerResponses.toJsonActionResult(list);
	}
	
	private ActionResult listTaxes(IServerRequest req) {
		// Same deleted filtering as listSecteurs, but the tax list is not sorted and keeps the
		// accessor's order.
		Boolean withDeleted = req.getQueryParam("withDeleted", Boolean.class);
		List<XTaxeDef> lstRess = this.accessor.getAllTaxes();
		if (lstRess != null) {
			if (withDeleted == null || !withDeleted) {
				lstRess.removeIf(p -> Boolean.TRUE.equals(p.isDeleted));
			}
		}
		CEditableDataObjectList<CTaxDef> list = new CEditableDataObjectList<>(lstRess, CTaxDef.class);
		return ServerResponses.toJsonActionResult(list);
	}
	
	private ActionResult getRessByCriteria(IServerRequest req) {
	    // The posted criteria are converted with toX and the matching resources are returned
	    // sorted by localized name.
	    CRessourceCriteria data = req.getPostBody(CRessourceCriteria.class);
		List<XRessource> lstRess = this.accessor.getRessourceByCriteria(data.toX());
		CEditableDataObjectList<CRessource> list = new CEditableDataObjectList<>(lstRess, CRessource.class);
		list.sort(CompIName);
		return ServerResponses.toJsonActionResult(list);
	}
	
	private ActionResult getRessDefDataByCriteria(IServerRequest req) {
	    CRessourceCriteria data = req.getPostBody(CRessourceCriteria.class);
		List<XRessourceDefData> lstRess = this.accessor.getRessourceDefDataByCriteria(data.toX());
		CEditableDataObjectList<CRessourceDefData> list = new CEditableDataObjectList<>(lstRess, CRessourceDefData.class);
		list.sort(CompIName);
		return ServerResponses.toJsonActionResult(list);
	}
	
	private ActionResult saveSecteurs(IServerRequest req) {
		// Converts each posted sector, saves them together in one XObjectContainer, then rebuilds
		// client models from what the save returned. An empty array gives an empty container and
		// an empty result list.
		CSecteur[] data = req.getPostBody(CSecteur[].class);
		List<XSecteur> xlist = new ArrayList<>(data.length);
		
		for (CSecteur c : data) {
			xlist.add(c.convertx());
		}
		XObjectContainer container = new XObjectContainer(xlist);
		ReturnObject response = this.accessor.save(container, false);
		// Requires the save response to carry an XObjectContainer whose objects are all XSecteur;
		// otherwise the casts throw ClassCastException.
		IEditableDataObjectList<IMinimalEditableDataObject> secteurs = ((XObjectContainer)response.getObj()).getObjects();
		
		CEditableDataObjectList<CSecteur> clist = new CEditableDataObjectList<>();
		for (IMinimalEditableDataObject secteur : secteurs) {
			CSecteur cSecteur = new CSecteur();
			cSecteur.init((XSecteur) secteur);
			clist.add(cSecteur);
		}
		clist.sort(CompIName);
		// Only the payload is swapped for the sorted client list; the rest of the ReturnObject is
		// sent back unchanged.
		response.setObj(clist);
		return ServerResponses.toJsonActionResult(response);
	}
	
	private ActionResult saveResources(IServerRequest req) {
		CRessource data = req.getPostBody(CRessource.class);
		// The saved XRessource is copied back into the same posted object, which becomes the
		// response payload.
		ReturnObject response = this.accessor.save(data.convertx(), false);
		data.convertc((XRessource)response.getObj());
		response.setObj(data);
		return ServerResponses.toJsonActionResult(response);
	}
	
	private ActionResult saveTaxes(IServerRequest req) {
		// Same convert, save-in-container and rebuild pattern as saveSecteurs, except the result
		// is not sorted.
		CTaxDef[] data = req.getPostBody(CTaxDef[].class);
		List<XTaxeDef> xtaxList = new ArrayList<>(data.length);
		for (CTaxDef ctax : data) {
			xtaxList.add(ctax.convertx());
		}
		XObjectContainer container = new XObjectContainer(xtaxList);
		ReturnObject response = this.accessor.save(container, false);
		IEditableDataObjectList<IMinimalEditableDataObject> taxes = ((XObjectContainer)response.getObj()).getObjects();
		
		CEditableDataObjectList<CTaxDef> ctaxlist = new CEditableDataObjectList<>();
		for (IMinimalEditableDataObject tax : taxes) {
			CTaxDef cTax = new CTaxDef();
			cTax.init((XTaxeDef) tax);
			ctaxlist.add(cTax);
		}
		response.setObj(ctaxlist);
		return ServerResponses.toJsonActionResult(response);
	}
	
	private ActionResult saveBilledRessource(IServerRequest req) {
		// Same container save pattern; each returned object must be an XBilledRessource for the
		// cast below.
		CBilledRessource[] data = req.getPostBody(CBilledRessource[].class);
		List<XBilledRessource> xbilledList = new ArrayList<>(data.length);
		for (CBilledRessource ctax : data) {
			xbilledList.add(ctax.convertx());
		}
		XObjectContainer container = new XObjectContainer(xbilledList);
		ReturnObject response = this.accessor.save(container, false);
		IEditableDataObjectList<IMinimalEditableDataObject> billed = ((XObjectContainer)response.getObj()).getObjects();
		
		CEditableDataObjectList<CBilledRessource> cbilledlist = new CEditableDataObjectList<>();
		for (IMinimalEditableDataObject billedres : billed) {
			CBilledRessource cBilled = new CBilledRessource();
			cBilled.init((XBilledRessource) billedres);
			cbilledlist.add(cBilled);
		}
		response.setObj(cbilledlist);
		return ServerResponses.toJsonActionResult(response);
	}
	
	/**
	 * Builds a print controller for the posted data object, adds the requested report to its
	 * selection and sends that selection by e-mail through the accessor.
	 */
	public ActionResult sendByEmailBilledRessource(IServerRequest req) {
		//on récupère le facture selectionnée et l'email
		CSendEmailReportQuery query = req.getPostBody(CSendEmailReportQuery.class);
		//on demande au controller de façon adaptée le rapport de la factures selection
		
		IPrintController ctrl =Application.get().getPrintControllerFactory().newPrintController(query.getDataObject());
		((Set) ctrl.getSelection()).add(query.getIReport());
		
		XReportContainer reportContainerToSend = new XReportContainer();
		// The container receives the controller's whole selection, not just the report added
		// above.
		reportContainerToSend.setLstReport(ctrl.getSelection());
		
	
		// The last accessor argument is always null from this action.
		ReturnObject res =this.accessor.sendByEmailBilledRessource(query.email, query.getDataObject(),reportContainerToSend,query.idPat, query.idSite, null);
		return ServerResponses.toJsonActionResult(res);
	}
	
	private ActionResult listBySecteur(IServerRequest req) {
		// Null is passed through a Long-typed variable, which fixes the static type of that
		// argument as Long for overload resolution.
		Integer idSect = req.getRequiredQueryParam("idSecteur", Integer.class);
		Long l = null;
		List<XBillingRessource> lstRess = this.accessor.getBillingRessourceByCriteria(idSect, null, l, null, null);
		CEditableDataObjectList<CBillingRessource> appList = new CEditableDataObjectList<>(lstRess, CBillingRessource.class);
		
		// First pass indexes the patients already attached to entries by patient id; the second
		// pass lends them to entries that only carry an anchor id. Example: entry A has patient 7,
		// entry B has no patient but anchor 7, so B gets the same CPatient instance as A.
		Map<Integer, CPatient> mapPt = new HashMap<>(appList.size());
		for (CBillingRessource cb : appList) {
			if (cb.getPatient() != null) {
				mapPt.put(cb.getPatient().id, cb.getPatient());
			}
		}
		
		// correspondre les métadatas des objets aux documents par idpatient anchor
		for (CBillingRessource cb : appList) {
			// Entries whose anchor matches no attached patient keep a null patient.
			if (null == cb.getPatient() && cb.getIdPatientAnchor() != null) {
				CPatient cPatient = mapPt.get(cb.getIdPatientAnchor());
				if (cPatient != null) {
					cb.setPatient(cPatient);
				}
			}
		}

		return ServerResponses.toJsonActionResult(appList);
	}
	
	private ActionResult listByPatients(IServerRequest req) {
		// The patient ids arrive as a sorted int set and are passed as the last accessor
		// criterion.
		IntAVLTreeSet idPts = req.getRequiredQueryParam("idPts", IntAVLTreeSet.class);

		List<XBillingRessource> lstRess = this.accessor.getBillingRessourceByCriteria(null, null, null, null, idPts);
		CEditableDataObjectList<CBillingRessource> appList = new CEditableDataObjectList<>(lstRess, CBillingRessource.class);
		
		Map<Integer, CPatient> mapPt = new HashMap<>(appList.size());
		for (CBillingRessource cb : appList) {
			if (cb.getPatient() != null) {
				mapPt.put(cb.getPatient().id, cb.getPatient());
			}
		}

		// Same anchor-based patient filling as in listBySecteur.
		for (CBillingRessource cb : appList) {
			if (null == cb.getPatient() && cb.getIdPatientAnchor() != null) {
				CPatient cPatient = mapPt.get(cb.getIdPatientAnchor());
				if (cPatient != null) {
					cb.setPatient(cPatient);
				}
			}
		}
		return ServerResponses.toJsonActionResult(appList);
	}
	
	private ActionResult listByPatient(IServerRequest req) {
		Integer idPat = req.getRequiredQueryParam("id", Integer.class);
		// When the id is null, an error result with the message is returned instead of a list.
		if (idPat != null) {
			List<XBillingRessource> lstRess = this.accessor.getBillingRessourceByCriteria(null, idPat, null, null, null);
			CEditableDataObjectList<CBillingRessource> appList = new CEditableDataObjectList<>(lstRess, CBillingRessource.class);
			return ServerResponses.toJsonActionResult(appList);
		}
		return ServerResponses.ERROR("Absence du id patient!");
	}
	
	private ActionResult save(IServerRequest req) {
		// The body is a CUidObject wrapper whose content is read as a CBillingRessource.
		CBillingRessource data = req.getPostBody(EncounterController.CUidObject.class).getObject(CBillingRessource.class);
		// A missing id marks a new record; any id marks an update.
		data.modificationStatus = data.getId() == null ? "STATUS_NEW" : "STATUS_UPDATED";
		if(data.idSite==null) {
			// When no site is posted, the site of the current context is used.
			data.idSite = Application.get().getSitePluginController().getContextSite().getId();
		}
		ReturnObject obj = this.accessor.save(data.convertx(),false);
		// The saved XBillingRessource is converted into a fresh client model that replaces the
		// response payload.
		CBillingRessource cRessource = new CBillingRessource();
		cRessource.convertc((XBillingRessource)obj.getObj());
		obj.setObj(cRessource);
		return ServerResponses.toJsonActionResult(obj);
	}
	
	private ActionResult getBilledByPat(IServerRequest req) {
		Integer idPat = req.getRequiredQueryParam("id", Integer.class);
		// Same null-id handling as listByPatient, but reading billed entries.
		if (idPat != null) {
			List<XBilledRessource> xlstRess = this.accessor.getBilledRessourceByCriteria(null, idPat, null, null, null);
			CEditableDataObjectList<CBilledRessource> clstRess = new CEditableDataObjectList<>(xlstRess, CBilledRessource.class);
			return ServerResponses.toJsonActionResult(clstRess);
		}
		return ServerResponses.ERROR("Absence du id patient!");
	}
	
	private ActionResult getFinancialReport(IServerRequest req) {
		CFinancialReportCriteria data = req.getPostBody(CFinancialReportCriteria.class);
		// With a type and getBilledList() true, billed entries are returned sorted by invoice
		// number, e.g. 12, 3, 7 becomes 3, 7, 12. Each entry needs a non-null noFacture, because
		// intValue is called on it.
		if (data.type != null && data.getBilledList()) {
			ReturnObject res = this.accessor.getBilledRessourceByCriteria(data.buildBillCriteria());
			CEditableDataObjectList<CBilledRessource> clstRess = new CEditableDataObjectList<>((List)res.getObj(), CBilledRessource.class);
			clstRess.sort((a,b) -> {return Integer.compare(a.noFacture.intValue(), b.noFacture.intValue());});
			res.setObj(clstRess);
			return ServerResponses.toJsonActionResult(res);
		} else {

			// With a type but no billed-list flag, the accessor's financial report is returned
			// directly; without a type, an error result is sent.
			if (data.type != null) {

				return ServerResponses.toJsonActionResult(this.accessor.getFinancialReportByCriteria(data.buildBillCriteria()));
			}
			return ServerResponses.ERROR("Erreur dans les critères reçu!");
		}
	}
}
