/*
 * Web endpoints under /dashboard/courriel/ws that let the dashboard read, flag, file, look up and
 * send internal mail messages, and push mail updates to the page. Each handler reads query
 * parameters or a JSON body from IServerRequest and calls the shared CourrielSyncAccesorClient, or
 * PreferencesSyncAccessorClient for folder names. It turns X data objects into C models, mostly
 * through ToCCourrielTexte, and wraps the result with ServerResponses. Separately, the constructor
 * hooks handleNotification into the inherited notification consumer, so server-side changes reach
 * the client without a request. patientController is used only to load a patient when a link is
 * opened.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.base64.Base64DecodedString;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielDest;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielTexte;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielTexteCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.ui.dashboard.accessor.CourrielSyncAccesorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.PreferencesSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CCourrielDest;
import ca.ralvivio.ofys.ui.dashboard.models.CCourrielTexte;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.List;

public class CourrielController extends AbstractWebController {
	public static final int PROP_CHAT_MESSAGE_NOTIFICATION = 1;

	private final PreferencesSyncAccessorClient preferencesAccessor;
	private final CourrielSyncAccesorClient accessor;
	private final PatientController patientController;

	public CourrielController(final PatientController patientController) {
		super();
		this.patientController = patientController;
		this.accessor = new CourrielSyncAccesorClient();
		this.preferencesAccessor = new PreferencesSyncAccessorClient();
		// From here on, every notification delivered to this controller's consumer goes through
		// handleNotification; the accessor fields are already assigned, so nothing runs before the
		// controller is fully built.
		this.getNotificationSystemConsumer().setHandleMethod(this::handleNotification);
	}

	/**
	 * Picks the outgoing message by runtime type. A recipient row (XCourrielDest) is sent as
	 * "mail.alert" and a message text (XCourrielTexte) as "mail.new". Both go only to the client
	 * id carried by the notification, and any other object type is dropped without a reply.
	 */
	private void handleNotification(final DataObjectUpdatedNotification notification) throws Exception {
		final IDataObject object = notification.getObject();
		if (object instanceof XCourrielDest) {
			final CCourrielDest jMsg = new CCourrielDest((XCourrielDest) object);
			ServerResponses.sendJsonToClient(notification.getClientId(), "mail.alert", jMsg);

		} else if (object instanceof XCourrielTexte) {
			final CCourrielTexte jMsg = new CCourrielTexte((XCourrielTexte) object);
			ServerResponses.sendJsonToClient(notification.getClientId(), "mail.new", jMsg);

		}
	}

	@Override
	public RouterFunction<?> getRoutes() {
		// Paths below are relative to this prefix. /findIds and /nameFolder produce a
		// ReturnObject, so they go through routeAction with an explicit toJsonActionResult. Every
		// other route returns an ActionResult directly.
		return RouterFunctions.routes("/dashboard/courriel/ws",
				RouterFunctions.route("/find", this::handleFind, ActionResult.class),
				RouterFunctions.route("/findIdsPerFolder", this::handleFindIdsPerFolder, ActionResult.class),
				RouterFunctions.routeAction("/findIds", req -> ServerResponses.toJsonActionResult(handleFindIds(req))),
				RouterFunctions.route("/setRead", this::handleSetRead, ActionResult.class),
				RouterFunctions.route("/setUnread", this::handleSetUnread, ActionResult.class),
				RouterFunctions.route("/setArchive", this::handleSetArchive, ActionResult.class),
				RouterFunctions.route("/setUnarchive", this::handleSetUnarchive, ActionResult.class),
				RouterFunctions.route("/list/bypat", this::handleListByPat, ActionResult.class),
				RouterFunctions.route("/list/frompat", this::handleListFromPat, ActionResult.class),
				RouterFunctions.route("/byIds", this::handleListByIds, ActionResult.class),
				RouterFunctions.route("/responses", this::handleListResponses, ActionResult.class),
				RouterFunctions.route("/previous", this::handleListPrevious, ActionResult.class),
				RouterFunctions.route("/moveTo", this::handleMoveTo, ActionResult.class),
				RouterFunctions.route("/openLink", this::handleOpenLink, ActionResult.class),
				RouterFunctions.routeAction("/nameFolder", req -> ServerResponses.toJsonActionResult(handleNameFolder(req))),
				RouterFunctions.route("/save", this::handleSave, ActionResult.class));
	}

	/**
	 * Goes through createCourriel, so a saved message comes back already converted to the
	 * CCourrielTexte shape that the list endpoints return.
	 */
	private ActionResult handleSave(final IServerRequest req) {
		final CCourrielTexte courrielToSave = req.getPostBody(CCourrielTexte.class);
		return ServerResponses.toJsonActionResult(this.createCourriel(courrielToSave));
	}

	/**
	 * A missing or empty ids list returns success without calling the accessor. Otherwise the
	 * boxed ids are unboxed into an IntArrayList, so a null element throws on intValue(). The next
	 * three handlers follow the same pattern and differ only in the accessor call.
	 */
	private ActionResult handleSetRead(final IServerRequest req) {
		final Integer[] ids = req.getRequiredQueryParam("ids", Integer[].class);
		if ((ids == null) || (ids.length == 0)) {
			return ServerResponses.SUCCESS();
		}
		final IntArrayList l = new IntArrayList();
		for (final Integer i : ids) {
			l.add(i.intValue());
		}
		return ServerResponses.toJsonActionResult(this.accessor.setReadStatus(l));
	}

	private ActionResult handleSetUnread(final IServerRequest req) {
		final Integer[] ids = req.getRequiredQueryParam("ids", Integer[].class);
		if ((ids == null) || (ids.length == 0)) {
			return ServerResponses.SUCCESS();
		}
		final IntArrayList l = new IntArrayList();
		for (final Integer i : ids) {
			l.add(i.intValue());
		}
		return ServerResponses.toJsonActionResult(this.accessor.setUnreadStatus(l));
	}

	private ActionResult handleSetArchive(final IServerRequest req) {
		final Integer[] ids = req.getRequiredQueryParam("ids", Integer[].class);
		if ((ids == null) || (ids.length == 0)) {
			return ServerResponses.SUCCESS();
		}
		final IntArrayList l = new IntArrayList();
		for (final Integer i : ids) {
			l.add(i.intValue());
		}
		return ServerResponses.toJsonActionResult(this.accessor.setArchived(l));
	}

	private ActionResult handleSetUnarchive(final IServerRequest req) {
		final Integer[] ids = req.getRequiredQueryParam("ids", Integer[].class);
		if ((ids == null) || (ids.length == 0)) {
			return ServerResponses.SUCCESS();
		}
		final IntArrayList l = new IntArrayList();
		for (final Integer i : ids) {
			l.add(i.intValue());
		}
		return ServerResponses.toJsonActionResult(this.accessor.setUnarchived(l));
	}

	private ActionResult handleMoveTo(final IServerRequest req) {
		final Integer[] ids = req.getRequiredQueryParam("ids", Integer[].class);
		// folder is optional and read before the ids check, but it is used only when at least one
		// id is present.
		Integer folder = req.getQueryParam("folder", Integer.class);
		if ((ids == null) || (ids.length == 0)) {
			return ServerResponses.SUCCESS();
		}
		final IntArrayList l = new IntArrayList();
		for (final Integer i : ids) {
			l.add(i.intValue());
		}
		// Any folder below 5 is sent to moveTo as null, and so is an absent one. For example,
		// folder=3 becomes null, while folder=7 is passed through as 7.
		if ((folder == null) || (folder.intValue() < 5)) {
			folder = null;
		}
		return ServerResponses.toJsonActionResult(this.accessor.moveTo(l, folder));
	}

	private ActionResult handleListByIds(final IServerRequest req) {
		final Integer[] ids = req.getRequiredQueryParam("ids", Integer[].class);
		if ((ids == null) || (ids.length == 0)) {
			return ServerResponses.SUCCESS();
		}
		final IntArrayList l = new IntArrayList();
		for (final Integer i : ids) {
			l.add(i.intValue());
		}
		// The fetched messages are converted with ToCCourrielTexte, so a null result from byIds is
		// returned as an empty JSON list.
		return ServerResponses.toJsonActionResult(this.ToCCourrielTexte(this.accessor.byIds(l, true)));
	}

	private ActionResult handleListByPat(final IServerRequest req) {
		final Integer idPat = req.getRequiredQueryParam("id", Integer.class);
		return ServerResponses.toJsonActionResult(this.ToCCourrielTexte(this.accessor.listByPatient(idPat)));
	}

	private ActionResult handleListFromPat(final IServerRequest req) {
		// This route takes the patient id as "patId", while /list/bypat expects it as "id".
		final Integer idPat = req.getRequiredQueryParam("patId", Integer.class);
		return ServerResponses.toJsonActionResult(this.ToCCourrielTexte(this.accessor.listFromAndToPatient(idPat)));
	}

	/**
	 * Refuses the call when the session user has no person id. Otherwise it lists the messages
	 * whose response field equals the given id, limited to the first 99 from offset 0.
	 */
	private ActionResult handleListResponses(final IServerRequest req) {
		final Integer idResp = req.getRequiredQueryParam("id", Integer.class);
		final XUser user = Application.get().getGlobalInstances().getSession().getUser();
		if (user.getIdPerson() == null) {
			return ServerResponses.ERROR("No id person with active user");
		}
		final XCourrielTexteCriteria criteria = new XCourrielTexteCriteria();
		criteria.response = idResp;
		criteria.limit = 99;
		criteria.offset = 0;
		return ServerResponses.toJsonActionResult(this.ToCCourrielTexte(this.accessor.getCourrielWithLimitOffset(criteria)));
	}

	/**
	 * Unlike handleListResponses, the criteria here also restrict results to messages sent to the
	 * session user's person id, matched on the previous field.
	 */
	private ActionResult handleListPrevious(final IServerRequest req) {
		final Integer idPrevious = req.getRequiredQueryParam("id", Integer.class);
		final XUser user = Application.get().getGlobalInstances().getSession().getUser();
		if (user.getIdPerson() == null) {
			return ServerResponses.ERROR("No id person with active user");
		}
		final XCourrielTexteCriteria criteria = new XCourrielTexteCriteria();
		criteria.toPerson = user.getIdPerson();
		criteria.previous = idPrevious;
		criteria.limit = 99;
		criteria.offset = 0;
		return ServerResponses.toJsonActionResult(this.ToCCourrielTexte(this.accessor.getCourrielWithLimitOffset(criteria)));
	}

	/**
	 * The client's criteria are passed unchanged, and the accessor's ReturnObject, status
	 * included, is returned as-is.
	 */
	private ReturnObject handleFindIds(final IServerRequest req) {
		final XCourrielTexteCriteria data = req.getPostBody(XCourrielTexteCriteria.class);
		return this.accessor.findIds(data);
	}

	private ActionResult handleFindIdsPerFolder(final IServerRequest req) {
		final Integer idPerson = req.getRequiredQueryParam("idPerson", Integer.class);
		Integer folderId = req.getQueryParam("folderId", Integer.class);
		// When no folderId is sent, the ids of folder 1 are listed.
		if (folderId == null) {
			folderId = new Integer(1);
		}
		return ServerResponses.toJsonActionResult(this.accessor.getCourrielIdsPerFolder(idPerson, folderId));
	}

	/**
	 * Paging comes entirely from the posted criteria's limit and offset; nothing is capped here,
	 * unlike the fixed limit of 99 used by /responses and /previous.
	 */
	private ActionResult handleFind(final IServerRequest req) {
		final XCourrielTexteCriteria data = req.getPostBody(XCourrielTexteCriteria.class);
		return ServerResponses.toJsonActionResult(this.ToCCourrielTexte(this.accessor.getCourrielWithLimitOffset(data)));
	}

	/**
	 * Marks the converted object as STATUS_NEW before saving, whatever status the client model
	 * held, so every save through here is a new message.
	 */
	public ReturnObject createCourriel(final CCourrielTexte toSave) {
		final XCourrielTexte x = toSave.x();
		x.setModificationStatus(ModificationStatus.STATUS_NEW);
		final ReturnObject ro = this.accessor.save(x);
		if (!ro.getStatus().isOK()) {
			ro.getStatus().setSeverity(ro.getStatus().getSeverity());
			ro.getStatus().setMessage(ro.getStatus().getMessage());
		}
		// Swaps the saved X object for a CCourrielTexte so the client gets the same model it sent.
		// Failed saves without an object are returned with just their status.
		if (ro.getObj() != null) {
			final XCourrielTexte chat = (XCourrielTexte) ro.getObj();
			ro.setObj(CCourrielTexte.c(chat));
		}
		return ro;
	}

	/**
	 * The folder name arrives base64-encoded in "name" and defaults to Base64DecodedString.BLANK
	 * when absent. toFolder is optional and passed on even when null.
	 */
	public ReturnObject handleNameFolder(final IServerRequest req) {
		final Integer ids = req.getRequiredQueryParam("id", Integer.class);
		final Integer idUser = req.getRequiredQueryParam("idUser", Integer.class);
		final Integer toFolder = req.getQueryParam("toFolder", Integer.class);
		final Base64DecodedString q = req.getQueryParam("name", Base64DecodedString.BLANK, Base64DecodedString.class);
		final String name = q.getDecoded();
		if ((ids == null) || (idUser == null) || (name == null)) {
			return ServerResponses.ErrorReturnObject("data null or not of 2 int");
		}
		return this.preferencesAccessor.setCourrielDossier(idUser, ids, name, toFolder);
	}

	/**
	 * The body must be exactly two ints: a LINK_TYPE value and the id of the linked record. For
	 * example, [PATIENT value, 42] loads patient 42 through patientController and opens its edit
	 * editor. Lab and scan links open their editors on a new object holding only the id. An
	 * unknown type returns an error naming the value.
	 */
	public ActionResult handleOpenLink(final IServerRequest req) {
		final int[] data = req.getPostBody(int[].class);
		if ((data == null) || (data.length != 2)) {
			return ServerResponses.ERROR("data null or not of 2 int");
		}
		final int linkTypeToOpen = data[0];
		final int idLink = data[1];
		if (linkTypeToOpen == LINK_TYPE.PATIENT.getValue()) {
			Application.get().getApplicationUiPlugin().openPatientEditEditor(patientController.getXPatient(idLink));

		} else if (linkTypeToOpen == LINK_TYPE.LABO.getValue()) {
			final XBaseLaboResultsProfessionnal x = new XBaseLaboResultsProfessionnal();
			x.setId(idLink);
			Application.get().getApplicationUiPlugin().openLaboEditor(x);

		} else if (linkTypeToOpen == LINK_TYPE.SCAN.getValue()) {
			final XBasePatientImage x = new XBasePatientImage();
			x.setId(idLink);
			Application.get().getApplicationUiPlugin().openPatientImageEditor(x);

		} else if (linkTypeToOpen == LINK_TYPE.FORM.getValue()) {
			final XBaseEformData x = new XBaseEformData();
			x.setId(idLink);

		} else {
			return ServerResponses.ERROR("linkTypeToOpen not supported:" + linkTypeToOpen);
		}
		return ServerResponses.SUCCESS();
	}

	/**
	 * Keeps the input order, and a null input yields an empty list rather than null, so JSON
	 * clients always receive an array.
	 */
	public List<CCourrielTexte> ToCCourrielTexte(final List<XCourrielTexte> msgs) {
		final List<CCourrielTexte> activities = new ArrayList<>();
		if (msgs == null) {
			return activities;
		}
		for (final XCourrielTexte obj : msgs) {
			activities.add(new CCourrielTexte(obj));
		}
		return activities;
	}

	/**
	 * Converts each recipient row into a CCourrielDest, keeping the input order.
	 */
	public List<CCourrielDest> ToCCourrielDest(final List<XCourrielDest> msgs) {
		final List<CCourrielDest> activities = new ArrayList<>();
		for (final XCourrielDest obj : msgs) {
			activities.add(new CCourrielDest(obj));
		}
		return activities;
	}
}
