/*
 * Publishes the dashboard's electronic-form operations as JSON routes under one base path. Each
 * route reads query or body parameters and calls a handler that delegates to an EformController,
 * the accessor clients, the application's pre-save store or the print controller factory. Handlers
 * wrap results and failures into ReturnObject or ActionResult values. HTML sent to the browser
 * first goes through prepareForDashboard, which adds scripts, styles and a hidden form-data id
 * field. Saving can run in two steps. A pre-save parks the converted form data in the pre-save
 * store under an "XFORM" tag, and a later full save, load or cancel reads or clears that same tag.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.IPrintController;
import ca.ralvivio.ofys.client.modules.eform.EFormPrepare;
import ca.ralvivio.ofys.client.modules.eform.EformController;
import ca.ralvivio.ofys.client.util.ExceptionUtils;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.JsonAsMap;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.dataaccess.client.CnesstAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.client.EFormAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.IDDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.LightweightReport;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.ReportProperties;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedDocument;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XAttenteResultats;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.IReportProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.FaxData;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.FaxDataProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.OutputProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintMode;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.dashboard.models.CAttenteResultats;
import ca.ralvivio.ofys.ui.dashboard.models.CForm;
import ca.ralvivio.ofys.ui.dashboard.models.CFormData;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most handlers follow one convention. A StatusException passes its severity and message to the
 * client, with newlines turned into "<br>". Any other exception is logged at SEVERE and reported
 * as an ERROR status with the exception message.
 */
public class FormController extends AbstractWebController {
	private static final Logger logger = Logger.getLogger(FormController.class.getName());
	
	/**
	 * Body of the /save route, filled by req.getPostBody; its fields are package-private and read
	 * only by save, _preSave and _save.
	 */
	public static class FormDataSave {
		/**
		 * True sends the request down the pre-save path; false or null runs a full persistent
		 * save.
		 */
		Boolean preSaveOnly;
		/**
		 * Passed to saveInputsToEFormData; null is treated as false.
		 */
		Boolean mustCheckMetaData;
		CFormData formData;
		/**
		 * Raw input entries from the browser, turned into a name-to-value map by mapFormInputs
		 * before being merged into the form data.
		 */
		Object[] inputs;
		Object[] metas;
		String resumeValue;

		/**
		 * Used when a failed save logs its payload, so every field shows up in the log line.
		 */
		@Override
		public String toString() {
			return "FormSavePayload [preSaveOnly=" + preSaveOnly + ", mustCheckMetaData=" + mustCheckMetaData
					+ ", formData=" + formData + ", inputs=" + Arrays.toString(inputs) + ", metas="
					+ Arrays.toString(metas) + ", resumeValue=" + resumeValue + "]";
		}
	}

	/**
	 * Body of the /autoFill route; readonly is copied as is onto EFormPrepare and may stay null.
	 */
	public static class FormAutoFill {
		public CFormData formData;
		public Boolean readonly;
		public Object[] inputs;
	}

	/**
	 * Body of the fax routes; a null id ends in a NOTHING_TO_PRINT error, and faxdata may be null,
	 * in which case no fax property is attached.
	 */
	public static class FormFaxPrint {
		public Integer id;
		public FaxData faxdata;
	}

	/**
	 * Shared by almost all handlers; getFormHtmlForCrds is the only handler that builds its own
	 * EformController.
	 */
	private final EformController controller = new EformController();
	/**
	 * Used only by the CNESST domain-value and send routes.
	 */
	private final CnesstAccessorClient cnesstSyncAccessorClient;
	/**
	 * Persists full form saves and AttenteResultats records; reads go through controller instead.
	 */
	private final EFormAccessorClient eFormAccessorClient;
	/**
	 * Injected by the caller; autoFill uses it only when the client sent a patient id but no
	 * patient object.
	 */
	private final PatientController patientController;
	
	public FormController(final PatientController patientController) {
		this.patientController = patientController;
		cnesstSyncAccessorClient = new CnesstAccessorClient();
		eFormAccessorClient = new EFormAccessorClient();
	}

	/**
	 * Rewrites the form's HTML in place and returns the same data object, so callers may ignore
	 * the result and still see the change. The global additions run first, then the dashboard
	 * additions, and the ":formDataId" placeholder they add is substituted last.
	 */
	private XEformData prepareForDashboard(XEformData data) {
		XEform eform = (XEform) data.getForm();
		String html = eform.getHtml();

		html = EFormPrepare.injectAdditionalHtml(html);
		html = injectDashboardAdditionalHtml(html);
		
		// This replace must follow injectDashboardAdditionalHtml, which is what puts the
		// placeholder into the page; if the order were swapped, the hidden field would keep the
		// literal text ":formDataId".
		html = html.replace(":formDataId", String.valueOf(data.getId()));
		
		eform.setHtml(html);
		
		return data;
	}

	/**
	 * Adds a hidden formDataId input just before the last closing form tag, then hands a script
	 * include and a print/margin style block to EFormPrepare.injectBeforeClosingBody. The hidden
	 * input carries a placeholder value that the caller replaces with a real id.
	 */
	private String injectDashboardAdditionalHtml(String html) {
		String s1 = "<script type=\"text/javascript\" src=\"/dashboard/resources/ofys/eform/eformInject.js\"></script>\n";


		s1 += "<style type=\"text/css\">body{margin:0px} @media print {body {-webkit-print-color-adjust: exact;margin: 6.35mm 6.35mm 6.35mm 6.35mm;}}</style>\n";

		String addition = "<input type=\"hidden\" id=\"formDataId\" name=\"formDataId\" value=\":formDataId\" />";
		// The greedy first group with DOTALL makes the split happen at the last closing form tag.
		// For example, "<form>a</form>b" splits into "<form>a" and "</form>b", giving
		// "<form>a<input …/></form>b".
		final Pattern pattern2 = Pattern.compile("(.*)(</.?[fF][oO][rR][Mm].?>.*)", Pattern.DOTALL);
		final Matcher matcher2 = pattern2.matcher(html);
		// If there is no closing form tag, the hidden input is not added, but the script and style
		// are still injected below.
		if (matcher2.find()) {
			final String start = matcher2.group(1);
			final String close = matcher2.group(2);
			// The input is also skipped when nothing but whitespace comes before or after the tag,
			// so a page that begins with the closing tag is left as it is.
			if (!StringUtils.isBlank(start) && !StringUtils.isBlank(close)) {
				StringBuilder sb = new StringBuilder();
				sb.append(start);
				sb.append(addition);
				sb.append(close);
				html = sb.toString();

			}
		}
		return EFormPrepare.injectBeforeClosingBody(html, s1);
	}
	
	@Override
	public RouterFunction<?> getRoutes() {
		return RouterFunctions.routes("/dashboard/forms/ws",  
				RouterFunctions.route("/getformhtml", (req) -> {
					// Only this route is declared with ActionResult.class, because getformhtml
					// returns an ActionResult whose skin is the page itself rather than a
					// ReturnObject.
					Integer idEformData = req.getRequiredQueryParam("idEformData", Integer.class); 
					return ServerResponses.toJsonActionResult(getformhtml(idEformData));
				}, ActionResult.class), 

				RouterFunctions.routeAction("/get", (req) -> 
				{
					Integer idEformData = req.getRequiredQueryParam("id", Integer.class); 
					return ServerResponses.toJsonActionResult(get(idEformData));
				}),
				
				RouterFunctions.routeAction("/getPlain", (req) -> 
				{
					Integer idEform = req.getRequiredQueryParam("id", Integer.class); 
					return ServerResponses.toJsonActionResult(getPlainForm(idEform));
				}),
				
				RouterFunctions.routeAction("/byIdAnchors", (req) -> 
				{
					// An absent revision parameter becomes false through Boolean.TRUE.equals, so
					// the handler never receives null.
					Boolean revision = req.getQueryParam("revision", Boolean.class);
					Integer[] ids = req.getRequiredQueryParam("ids", Integer[].class); 
					return ServerResponses.toJsonActionResult(dataByIdAnchors(ids, Boolean.TRUE.equals(revision)));
				}),
				
				RouterFunctions.routeAction("/getFormHtmlForCrds", (req) -> 
				{
					Integer formId = req.getRequiredQueryParam("formId", Integer.class); 
					Integer formDataId = req.getQueryParam("formDataId", Integer.class);
					return ServerResponses.toJsonActionResult(getFormHtmlForCrds(formId, formDataId));
				}),

				RouterFunctions.routeAction("/addToFavorites", (req) -> 
				{	
 					Integer eformId = req.getRequiredQueryParam("formId", Integer.class); 
					return ServerResponses.toJsonActionResult(addToFavorites(eformId));
				}), 
				
				RouterFunctions.routeAction("/removeFavorite", (req) -> 
				{	
					Integer eformId = req.getRequiredQueryParam("formId", Integer.class); 
					return ServerResponses.toJsonActionResult(removeFavorite(eformId));
				}),


				RouterFunctions.routeAction("/addToAvailables", (req) -> 
				{	
					Integer eformId = req.getRequiredQueryParam("formId", Integer.class); 
					return ServerResponses.toJsonActionResult(addToAvailables(eformId));
				}), 
				
				RouterFunctions.routeAction("/removeAvailables", (req) -> 
				{	
					Integer eformId = req.getRequiredQueryParam("formId", Integer.class); 
					return ServerResponses.toJsonActionResult(removeAvailables(eformId));
				}),

				
				RouterFunctions.routeAction("/new", (req) -> 
				{	
					// The patient is optional here, so a form can be started without one; formId
					// is mandatory.
					Integer patientId = req.getQueryParam("patientId", Integer.class); 
					Integer formId = req.getRequiredQueryParam("formId", Integer.class); 
					return ServerResponses.toJsonActionResult(newformData(patientId, formId));
				}),
				
				RouterFunctions.routeAction("/copy", (req) -> 
				{
					Integer patientId = req.getRequiredQueryParam("patientId", Integer.class); 
					Integer formDataId = req.getRequiredQueryParam("formDataId", Integer.class); 
					return ServerResponses.toJsonActionResult(copy(patientId, formDataId));
				}), 
				
				RouterFunctions.routeAction("/autoFill", (req) -> 
				{
					FormAutoFill arg = req.getPostBody(FormAutoFill.class); 
					return ServerResponses.toJsonActionResult(autoFill(arg));
				}),
				
				RouterFunctions.routeAction("/save", (req) -> 
				{
					FormDataSave payload = req.getPostBody(FormDataSave.class); 
					return ServerResponses.toJsonActionResult(save(payload));
				}), 
				
				RouterFunctions.routeAction("/saveAttenteResultats", (req) -> 
				{
					CAttenteResultats payload = req.getPostBody(CAttenteResultats.class); 
					return ServerResponses.toJsonActionResult(save(payload));
				}),
				
				RouterFunctions.routeAction("/delAttenteResultats", (req) -> 
				{
					JsonAsMap payload = req.getPostBody(JsonAsMap.class);
					Integer formDataId = payload.getRequired("id", Integer.class);
					return ServerResponses.toJsonActionResult(delAttenteResultats(formDataId));
				}),

				
				RouterFunctions.routeAction("/getCnesstDV", (req) -> 
				{
					return ServerResponses.toJsonActionResult(getDomainValues());
				}),

				RouterFunctions.routeAction("/toCnesst", (req) -> 
				{	 
				    // Read as optional; sendDataToCnesst answers with an ERROR status itself when
				    // it is missing.
				    Integer idEformData = req.getQueryParam("eformDataId", Integer.class);
					return ServerResponses.toJsonActionResult(sendDataToCnesst(idEformData));
				}),

				RouterFunctions.routeAction("/delete", (req) -> 
				{
					JsonAsMap payload = req.getPostBody(JsonAsMap.class);
					Integer formDataId = payload.getRequired("formDataId", Integer.class);
					return ServerResponses.toJsonActionResult(delete(formDataId));
				}),
				
				RouterFunctions.routeAction("/undelete", (req) -> 
				{
					JsonAsMap payload = req.getPostBody(JsonAsMap.class);
					Integer formDataId = payload.getRequired("formDataId", Integer.class);
					return ServerResponses.toJsonActionResult(unDelete(formDataId));
				}), 
				
				RouterFunctions.routeAction("/cancel", (req) -> 
				{
					// Optional; cancel treats a missing tag as nothing to remove and still reports
					// OK.
					Integer preSavedTag = req.getQueryParam("preSavedTag", Integer.class); 
					return ServerResponses.toJsonActionResult(cancel(preSavedTag));
				}),
				
				RouterFunctions.routeAction("/loadPreSaved", (req) -> 
				{
					JsonAsMap payload = req.getPostBody(JsonAsMap.class);
					Integer preSavedTag = payload.getRequired("preSavedTag", Integer.class);
					return ServerResponses.toJsonActionResult(loadPreSaved(preSavedTag));
				}),

				RouterFunctions.routeAction("/patientFormData", (req) -> 
				{
					Integer patientId = req.getRequiredQueryParam("patientId", Integer.class); 
					return ServerResponses.toJsonActionResult(patientFormData(patientId));
				}),


				RouterFunctions.routeAction("/userFormData", (req) -> 
				{
					Integer idPerson = req.getRequiredQueryParam("idPerson", Integer.class); 
					return ServerResponses.toJsonActionResult(userFormData(idPerson));
				}),
				
				RouterFunctions.routeAction("/availablesList", (req) -> 
				{
					return ServerResponses.toJsonActionResult(availableList());
				}),

				RouterFunctions.routeAction("/favoritesList", (req) -> 
				{
					return ServerResponses.toJsonActionResult(favoriteList());
				}),

				RouterFunctions.routeAction("/adminList", (req) -> 
				{
					return ServerResponses.toJsonActionResult(adminList());
				}),

				RouterFunctions.routeAction("/print", (req) -> 
				{
					Integer formDataId = req.getRequiredQueryParam("formDataId", Integer.class); 
					// The patient id is optional for a plain print but required by /printWithLinks
					// below.
					Integer idPat = req.getQueryParam("idPatient", Integer.class);
					return ServerResponses.toJsonActionResult(print(formDataId, idPat));
				}),
				
				RouterFunctions.routeAction("/printWithLinks", (req) -> 
				{
					Integer formDataId = req.getRequiredQueryParam("formDataId", Integer.class); 
					Integer idPat = req.getRequiredQueryParam("idPatient", Integer.class); 
					return ServerResponses.toJsonActionResult(printWithLinks(formDataId, idPat));
				}),
				
				RouterFunctions.routeAction("/fax", (req) ->
				{
					FormFaxPrint faxPrint = req.getPostBody(FormFaxPrint.class); 
					return ServerResponses.toJsonActionResult(fax(faxPrint)); 
				}),

				RouterFunctions.routeAction("/faxWithLinks", (req) -> 
				{
					FormFaxPrint faxPrint = req.getPostBody(FormFaxPrint.class); 
					return ServerResponses.toJsonActionResult(faxWithLinks(faxPrint));
				})
				);
	}
	
	/**
	 * Loads the saved form data, prepares its HTML for the dashboard and returns the page as the
	 * skin of an ActionResult named "form" plus the id. Any exception is printed and yields null
	 * instead of an error status.
	 */
	public ActionResult getformhtml(Integer idEformData) {
		try {
			ActionResult res = new ActionResult("form" + idEformData);
			XEformData data = this.controller.getFormData(idEformData, true);
			data = prepareForDashboard(data);
			final CFormData c = new CFormData(data, data.getForm());
			// Relative "../tools" references are rewritten to the root-absolute "/tools" path, so
			// that resources resolve from the dashboard URL.
			res.setSkin(c.form.html.replaceAll("../tools", "/tools"));
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Loads a blank form definition by form id, runs the same HTML additions as
	 * prepareForDashboard and returns it as a CForm. On any exception it prints the stack trace
	 * and returns null.
	 */
	public ReturnObject getPlainForm(Integer idForm) {
		try {
			ReturnObject res = new ReturnObject();
			XEform data = this.controller.getFullEForm(idForm);
			String html = data.getHtml();
			html = EFormPrepare.injectAdditionalHtml(html);
			html = injectDashboardAdditionalHtml(html);
			// With no form data here, the placeholder is filled with the form definition's own id.
			html = html.replace(":formDataId", String.valueOf(data.getId()));
			data.setHtml(html);
			final CForm c = new CForm(data);
			res.setObj(c);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * On success the returned ReturnObject has no status attached; only the failure branches set
	 * one.
	 */
	private Object delete(Integer formDataId) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			this.controller.deleteFormData(formDataId);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to delete eform data. formDataId=" + formDataId, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage("Erreur lors de l'effacement du formulaire: " + ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}

	/**
	 * Reports ERROR when unDeleteFormData returns false. On true, the new MultiStatus is attached
	 * without any severity or message being set on it.
	 */
	private Object unDelete(Integer formDataId) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			boolean success = this.controller.unDeleteFormData(formDataId);
			if(!success) {
				ms.setSeverity(IStatus.Severity.ERROR);
				ms.setMessage("Erreur lors de la réactivation du formulaire");
			}
			ro.setStatus(ms);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to reactivate eform data. formDataId=" + formDataId, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage("Erreur lors de la réactivation du formulaire: " + ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}

	/**
	 * Builds a transient XEformData around the full form loaded for formId and formDataId, only so
	 * that prepareForDashboard can process it. The response object is just the resulting HTML
	 * string.
	 */
	private ReturnObject getFormHtmlForCrds(Integer formId, Integer formDataId) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			// Uses its own EformController rather than the shared field; the form comes back with
			// formDataId passed along, and formDataId may be null.
			final XEform form = new EformController().getFullEForm(formId, formDataId);
			XEformData data = new XEformData();
			data.setEform(form);
			data.setId(formDataId);
			data = prepareForDashboard(data);
			// form is the same object prepareForDashboard edited through data, so its HTML already
			// holds the dashboard additions and the substituted id.
			ro.setObj(form.getHtml());
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to load eform data. formId=" + formId + ", formDataId=" + formDataId, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}

	/**
	 * Loads one saved form data with the form attached, prepares its HTML and returns it as a
	 * CFormData with an OK status.
	 */
	private ReturnObject get(Integer idEformData) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			final XEformData data = this.controller.getFormData(idEformData, true);
			// The return value is not needed, because prepareForDashboard edits the form held by
			// data in place.
			prepareForDashboard(data);
			final CFormData c = new CFormData(data, data.getForm());
			if (c.data != null) {
				// Every "~~~" in the stored data string becomes "=" before it is sent; _save
				// applies the same replacement to freshly saved data.
				c.data = c.data.replaceAll("~~~", "=");
			}
			ro.setObj(c);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to load eform data. idEformData=" + idEformData, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}
	
	/**
	 * A null or empty id array skips the lookup entirely and returns OK with no object, rather
	 * than an empty list.
	 */
	private ReturnObject dataByIdAnchors(Integer[] ids, Boolean revision) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			if(ids != null && ids.length > 0) {
				// The fixed true and the caller's revision flag are passed straight to the
				// controller. Each result is wrapped with its own form and no HTML preparation.
				List<XBaseEformData> list = this.controller.dataByIdAnchors(ids, true, revision);
				List<CFormData> clist = new ArrayList<>(list.size());
				for (XBaseEformData x : list) {
					clist.add(new CFormData(x, x.getForm()));
				}
				ro.setObj(clist);
			}
			
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to load eform data by ids. ids=" + ids, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}
	
	/**
	 * Returns the controller's boolean result as the payload, with an OK status whenever no
	 * exception was thrown.
	 */
	private ReturnObject addToFavorites(Integer eformId) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			boolean o = this.controller.addToFavorites(eformId);
			ro.setObj(o);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to add eform to favorite. formId=" + eformId, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}
	
	private ReturnObject addToAvailables(Integer eformId) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			// The single id is wrapped in a one-element int array. A null eformId therefore fails
			// on unboxing with a NullPointerException, which lands in the generic ERROR branch.
			boolean o = this.controller.setActiveList(new int[] { eformId });
			ro.setObj(o);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to add eform to active list. formId=" + eformId, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}
	
	
	/**
	 * Mirrors addToFavorites, using removeFromFavorites and returning its boolean.
	 */
	public ReturnObject removeFavorite(Integer eformId) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			boolean o = this.controller.removeFromFavorites(eformId);
			ro.setObj(o);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to remvoe eform from active list. formId=" + eformId, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}
	
	private ReturnObject removeAvailables(Integer eformId) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			// Same one-element wrapping as addToAvailables, so a null id also ends in the generic
			// ERROR branch.
			boolean o = this.controller.setInactiveList(new int[] { eformId });
			ro.setObj(o);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to remvoe eform from favorite. formId=" + eformId, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}
	
	/**
	 * Asks the controller for a fresh form data of formId for the possibly null patient, prepares
	 * its HTML and returns it as a CFormData.
	 */
	private ReturnObject newformData(Integer patientId, Integer formId) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			XEformData data = this.controller.newFormData(formId, patientId);
			data = prepareForDashboard(data);
			CFormData o = new CFormData(data, data.getForm());
			ro.setObj(o);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to create new form data. patientId=" + patientId + ", formId=" + formId, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}

	/**
	 * Creates a new form data copied from formDataId for patientId, then prepares and wraps it the
	 * same way as newformData.
	 */
	public ReturnObject copy(Integer patientId, Integer formDataId) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			XEformData res = this.controller.newFormDataCopy(formDataId, patientId);
			res = prepareForDashboard(res);
			CFormData o = new CFormData(res, res.getForm());
			ro.setObj(o);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to create copy form data. formDataId=" + formDataId + ", patientId=" + patientId, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}
	
	/**
	 * Rebuilds an EFormPrepare from the client's current form data, its mapped inputs, the patient
	 * and the readonly flag. It runs the property and saved-status setup and sends that configured
	 * object back as the payload.
	 */
	private ReturnObject autoFill(FormAutoFill arg) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			CFormData data = arg.formData;
			Boolean readonly = arg.readonly;
			Object[] in = arg.inputs;
			// Used as the label passed to mapFormInputs; it falls back to "FormNameNull" when the
			// form data or its form is absent.
			String errorMessge = StringUtils.safeToString(logger, (data == null || data.form == null ? "FormNameNull" : data.form.name));
			Map<String, Object> inputs = this.controller.mapFormInputs(in, errorMessge);
			XPatient patient = null;
			// An embedded patient object takes precedence, converted with x(); otherwise the
			// patient is fetched by idPatient, and with neither present EFormPrepare gets null.
			if(data.patient != null) {
				patient = data.patient.x();
			} else if(data.idPatient != null) {
				patient = this.patientController.getPatient(data.idPatient);
			}
			EFormPrepare config = new EFormPrepare(patient);
			config.edata = data.toXEformData();
			config.inputs = inputs;
			config.readonly = readonly;
			// Must run after edata, inputs and readonly are assigned, because the setup works from
			// those fields.
			config.doPropertyAndSavedStatusSetup();
			
			ro.setObj(config);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to autoFill eform data. ", e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}		
		return ro;
	}
	
	/**
	 * Drops the "XFORM" pre-save entry for the tag, abandoning an edit started by a pre-save. The
	 * answer is always OK, even when no entry existed.
	 */
	private ReturnObject cancel(Integer preSavedTag) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		if(preSavedTag != null) {
			Application.get().getPreSaveController().removeByTag("XFORM", preSavedTag);
		}
		ms.setSeverity(IStatus.Severity.OK);
		ro.setStatus(ms);
		return ro;
	}
	
	
	/**
	 * Fetches CNESST domain values as a string map from the CNESST accessor client and returns
	 * them with an OK status and an empty message.
	 */
	private ReturnObject getDomainValues( ) {
		
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		
	   try {
		   
	        Map<String, String> dv ;
			dv = cnesstSyncAccessorClient.getDomainValues();
			ms.setSeverity(IStatus.Severity.OK);
			ms.setMessage("");
			ro.setStatus(ms);
			ro.setObj(dv);
			
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to getDomainValues", e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage("Erreur lors de getDomainValues "+ ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		
		return ro;
		
	}
	
	/**
	 * Sends the stored form data with the given id to CNESST through the accessor client. The
	 * returned pair holds the resulting form data first and a MultiStatus second.
	 */
	private ReturnObject sendDataToCnesst(Integer idEformData) {
		
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		
	    // A missing id is reported as ERROR without contacting the client.
	    if(idEformData == null ){
	    	ms.setSeverity(IStatus.Severity.ERROR);
	 		ms.setMessage("eformDataId est null");
	 		ro.setStatus(ms);
	 		
	    } else {
	    	
	    	try {
			    
		        Pair<XEformData,MultiStatus> response ;
				response = cnesstSyncAccessorClient.sendEformData(idEformData);
			
					// Only a non-OK status is copied over; the returned object is attached in both
					// cases, so the client gets the data even with a warning or error.
					if(!response.second.isOK()) {
						ms.setMessage(response.second.getMessage());
						ms.setSeverity(response.second.getSeverity());
					}
					ro.setStatus(ms);
					ro.setObj(response.first);
					
				} catch (final StatusException e) {
		
					// Any StatusException is reported as ERROR whatever its own severity, unlike
					// the other handlers, which copy it.
					ms.setSeverity(IStatus.Severity.ERROR);
					String message = e.getStatus().getMessage();
					
					if(e.getStatus() instanceof MultiStatus) {
						
						MultiStatus multiStatus = (MultiStatus) e.getStatus();
						// Child messages are appended only if their text does not already appear
						// in the accumulated message. For example, top "A" with children "A" and
						// "B\nC" gives "A<br>B<br>C".
						for(IStatus st : multiStatus.getChildren()) {
							if(message.indexOf(st.getMessage()) == -1) {
								message += "<br>" + st.getMessage().replaceAll("\n", "<br>");
							}
						}
					}
					
					ms.setMessage(message);
					ro.setStatus(ms);
					
				} catch (final Exception e) {
					logger.log(Level.SEVERE, "Failed to sendDataToCnesst for idEformData : " + idEformData, e);
					ms.setSeverity(IStatus.Severity.ERROR);
					ms.setMessage( "Erreur lors de l'envoi du formulaire: " + ExceptionUtils.getMessage(e));
					ro.setStatus(ms);
				}
				
			}
			return ro;
		
	}
	
	/**
	 * Converts the client AttenteResultats to its data object, saves it through the eform accessor
	 * client and returns the saved record, wrapped again, with an OK status.
	 */
	private ReturnObject save(CAttenteResultats data) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			XAttenteResultats xData = data.convertx();	
			XAttenteResultats savedData = this.eFormAccessorClient.save(xData);
			CAttenteResultats cAttenteResultats = new CAttenteResultats(savedData);
			// The success path returns a fresh OK object, so ro and ms are used only by the
			// failure branches.
			return ServerResponses.OKReturnObject(cAttenteResultats);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to save AttenteResultats. payload=" + data, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage( "Erreur lors de la sauvegarde de AttenteResultats: " + ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}
	
	/**
	 * As with delete, success returns a ReturnObject without a status; only the two failure
	 * branches attach one.
	 */
	private Object delAttenteResultats(Integer formDataId) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			this.controller.delAttenteResultats(formDataId);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to delete eform data. formDataId=" + formDataId, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage("Erreur lors de l'effacement du formulaire: " + ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}
	
	/**
	 * Dispatches to _preSave or _save. Exceptions from either path, including StatusException, are
	 * turned into a status here.
	 */
	private ReturnObject save(FormDataSave data) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			// Boolean.TRUE.equals makes a missing preSaveOnly behave as false, so an absent flag
			// causes a full save.
			boolean doPreSaveOnly = Boolean.TRUE.equals(data.preSaveOnly);
			if (doPreSaveOnly) { return _preSave(data); }
			return _save(data);
		} catch (final StatusException e) {
			ms.setSeverity(e.getStatus().getSeverity());
			ms.setMessage(e.getStatus().getMessage().replace("\n", "<br>"));
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to save eform data. payload=" + data, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage( "Erreur lors de la sauvegarde du formulaire: " + ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}


	/**
	 * Merges the browser inputs into the form data without persisting it. It parks the result in
	 * the pre-save store and returns the tag, which loadPreSaved, cancel and the later _save use
	 * to find that entry.
	 */
	private ReturnObject _preSave(FormDataSave data) {
		boolean mustCheckMetaData = Boolean.TRUE.equals(data.mustCheckMetaData);

		// The tag is taken before conversion, so the returned tag and the store key are always the
		// same value.
		Integer tag = data.formData.getSetTag();
		XEformData xData = data.formData.toXEformData();
		
		String formName = StringUtils.safeToString(logger, data.formData.form.name);
		Map<String, Object> inputs = this.controller.mapFormInputs(data.inputs, formName);
		// mustCheckMetaData, metas and resumeValue go to the controller unchanged; the controller
		// returns the data object to store.
		xData = this.controller.saveInputsToEFormData(xData, inputs, data.metas, mustCheckMetaData, data.resumeValue);
		
		// saveOrUpdate under the same tag replaces an earlier pre-save of the same edit rather
		// than adding a second entry.
		Application.get().getPreSaveController().saveOrUpdate("XFORM", tag, xData);
		return ServerResponses.OKReturnObject(tag);
	}
	
	/**
	 * Merges inputs the same way as _preSave, but persists through the eform accessor client. It
	 * then either clears the pre-save entry or writes the new ids back into the client's form
	 * data, depending on the form type.
	 */
	private ReturnObject _save(FormDataSave data) throws Exception {
		boolean mustCheckMetaData = Boolean.TRUE.equals(data.mustCheckMetaData);

		XEformData xData = data.formData.toXEformData();
		String formName = StringUtils.safeToString(logger, data.formData.form.name);
		Map<String, Object> inputs = this.controller.mapFormInputs(data.inputs, formName);
		xData = this.controller.saveInputsToEFormData(xData, inputs, data.metas, mustCheckMetaData, data.resumeValue);
		
		// savedData is the persisted form data returned by the accessor client; its id, idAnchor
		// and data string are what the steps below use.
		XEformData  savedData = this.eFormAccessorClient.saveData(xData);
		
		if(savedData.getData() != null ){
			// Applies the same "~~~" to "=" replacement as get, so saved and loaded data look
			// alike on the client.
			savedData.setData(savedData.getData().replaceAll("~~~", "="));
		}
		
		// Type 2 forms keep their pre-saved copy; their ids are synced back instead
		if(data.formData.form.type != 2) {
			// Removal uses the formData.tag field directly, whereas _preSave obtained its key
			// through getSetTag.
			Application.get().getPreSaveController().removeByTag("XFORM", data.formData.tag);			
		} else {
			// The saved id and idAnchor are written back into the client's form data object, and
			// the attached AttenteResultats gets the same id.
			data.formData.id = savedData.getId();
			data.formData.idAnchor = savedData.getIdAnchor();
			if(data.formData.attente != null) {
				data.formData.attente.setId(data.formData.id);
			}
			ServerResponses.OKReturnObject(data.formData);
		}
		// The response is always built from savedData, for type 2 forms as well as for all others.
		return ServerResponses.OKReturnObject(new CFormData(savedData));
	}

	/**
	 * Returns the form data parked by _preSave for the tag as a CFormData. A null tag, a missing
	 * cache entry and any exception each yield an ERROR status with a French message.
	 */
	private ReturnObject loadPreSaved(Integer preSavedTag) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			if (preSavedTag == null) {
				ms.setSeverity(IStatus.Severity.ERROR);
				ms.setMessage("Erreur lors de la récupération du formulaire: preSavedTag null");
				ro.setStatus(ms);
				return ro;
			}
			
			final XEformData xData;
			// The store is shared with _preSave, _save and cancel under the "XFORM" key, so an
			// entry disappears once a full save or cancel removes it.
			Object object = Application.get().getPreSaveController().getByTag("XFORM", preSavedTag);
			if (object == null) {		
				ms.setSeverity(IStatus.Severity.ERROR);
				ms.setMessage("Les données \'preSavedTag pour le formulaire (formData) n'ont pas été retrouvées dans la cache id " + preSavedTag);
				ro.setStatus(ms);
				return ro;
			}
			
			// An entry of another type throws ClassCastException here, which the catch below turns
			// into an ERROR status.
			xData = (XEformData) object;
			
			if (xData != null) {
				ro.setObj(new CFormData(xData));
				ms.setSeverity(IStatus.Severity.OK);
				ms.setMessage("");
				ro.setStatus(ms);
			}
			return ro;
			
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to save eform data. preSavedTag=" + preSavedTag, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage("Erreur lors de la récupération du formulaire: " + ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
			return ro;
		}
	}

	/**
	 * Delegates to personFormData; the same id works as a person id.
	 */
	private ReturnObject userFormData(Integer idPerson) {
		return personFormData(idPerson);
	}

	private ReturnObject personFormData(Integer personId) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			// Lists the person's form data with the flag set to false, whereas the patient listing
			// passes true; each item is wrapped with its form and no HTML preparation.
			List<XBaseEformData> list = this.controller.listPersonFormData(personId, false);
			List<CFormData> clist = new ArrayList<>(list.size());
			for (XBaseEformData x : list) {
				clist.add(new CFormData(x, x.getForm()));
			}
			ro.setObj(clist);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to list person eform data", e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}
	
	private ReturnObject patientFormData(Integer patientId) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			// Same wrapping as personFormData, but uses listFormData with true.
			List<XBaseEformData> list = this.controller.listFormData(patientId, true);
			List<CFormData> clist = new ArrayList<>(list.size());
			for (XBaseEformData x : list) {
				clist.add(new CFormData(x, x.getForm()));
			}
			
			ro.setObj(clist);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to list patient eform data", e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}

	/**
	 * Wraps each favorite form definition in a CForm, keeping the controller's order.
	 */
	public ReturnObject favoriteList() {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			List<XBaseEform> favorites = this.controller.getFavorites();
			ArrayList<CForm> list = new ArrayList<>(favorites.size());
			for (XBaseEform f : favorites) {
				list.add(new CForm(f));
			}
			ro.setObj(list);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error loading favorite eform list", e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}
	
	/**
	 * Lists all form definitions except null entries and sorts them by name, ignoring case.
	 */
	public ReturnObject availableList() {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			List<XBaseEform> forms = this.controller.getAllForms();
			ArrayList<CForm> list = new ArrayList<>(forms.size());
			for (XBaseEform f : forms) {
				if(f != null) {
					list.add(new CForm(f));
				}
			}
			// Names are compared in lower case, so "beta", "Alpha", "alpha2" come out as Alpha,
			// alpha2, beta.
			list.sort((a, b)-> a.name.toLowerCase().compareTo(b.name.toLowerCase()));
			ro.setObj(list);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error loading available eform list", e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}
	
	/**
	 * Like availableList but from getAllFormsForAdmin, skipping nulls and keeping the controller's
	 * order without sorting.
	 */
	public ReturnObject adminList() {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {			
			List<XBaseEform> forms = this.controller.getAllFormsForAdmin();
			ArrayList<CForm> list = new ArrayList<>(forms.size());
			for (XBaseEform f : forms) {
				if(f != null) {
					list.add(new CForm(f));
				}
			}
			ro.setObj(list);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error loading available eform list", e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}

	/**
	 * Prints the form data together with its added links as one joined document. The print
	 * controller is built from a stub XEformData holding only the ids, and the response is
	 * produced by ServerResponses.print.
	 */
	private ReturnObject printWithLinks(Integer formDataId, Integer idPatient) {
		try {

			// Only the id and patient id are set; the print controller works from these
			// identifiers.
			XEformData data = new XEformData();
			data.setId(formDataId);
			data.setIdPatient(idPatient);
			
			IPrintController printController = Application.get().getPrintControllerFactory().newPrintController(data, "form");
			LightweightReport report = new LightweightReport("eformdata", Messages.getString("FORMULAIRE", new String[0]), PrintMode.ACTUAL_SIZE);
			report.setProperties( new ReportProperties() );
			// These two report properties are what separate this route from plain print: they
			// request the linked documents and ask for them to be merged into a single document.
			report.getProperties().put("includeAddedLinks", true);
			report.getProperties().put("joinAsOneDocument", true);
			
			printController.getSelection().add( report );
			return ServerResponses.print(printController);
		} catch (Exception e) {
			ReturnObject ro = new ReturnObject();
			MultiStatus ms = new MultiStatus();
			logger.log(Level.SEVERE, "Error printing formDataId=" + formDataId, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage("Erreur d'impression du formulaire avec liens.");
			ro.setStatus(ms);
			return ro;
		}
	}
	
	/**
	 * Same flow as printWithLinks with a report that has no extra properties, so only the form
	 * data itself is printed.
	 */
	private ReturnObject print(Integer formDataId, Integer idPatient) {
		try {

			XEformData data = new XEformData();
			data.setId(formDataId);
			data.setIdPatient(idPatient);
			
			IPrintController printController = Application.get().getPrintControllerFactory().newPrintController(data, "form");
			LightweightReport report = new LightweightReport("eformdata", Messages.getString("FORMULAI", new String[0]), PrintMode.ACTUAL_SIZE);
			printController.getSelection().add( report );
			
			return ServerResponses.print(printController);
		} catch (Exception e) {
			ReturnObject ro = new ReturnObject();
			MultiStatus ms = new MultiStatus();
			logger.log(Level.SEVERE, "Erreur d'impression de formulaire  formDataId=" + formDataId, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage("Erreur d'impression du formulaire");
			ro.setStatus(ms);
			return ro;
		}
	}
	
	/**
	 * Renders the form data to PDF and faxes it synchronously. A null id answers NOTHING_TO_PRINT;
	 * a print failure returns only the exception message, while any other failure returns the full
	 * stack trace as text.
	 */
	private ActionResult fax(FormFaxPrint faxPrint) {
		
		try {		
			
			if( faxPrint.id != null ) {
				final XFinishedReport finishedReport = new XFinishedReport(null);
				finishedReport.setProperties( new ReportProperties() );
				// Sets PDF output on the finished report that the lightweight report is linked to
				// below.
				finishedReport.getProperties().put( (IReportProperty) new OutputProperty("pdf") );

				XEformData xData = new XEformData();
				xData.setId(faxPrint.id);
				// The patient id comes from the fax data when present, otherwise it stays null.
				xData.setIdPatient(faxPrint.faxdata == null ? null : faxPrint.faxdata.idPatient);

				IPrintController printController = Application.get().getPrintControllerFactory().newPrintController( xData, "form");
			
				LightweightReport report = new LightweightReport("eformdata", Messages.getString("FORMULAIRE", new String[0]), PrintMode.ACTUAL_SIZE);
				report.setFinishedReport(finishedReport);
				// The report is declared to produce exactly one document and is linked to the PDF
				// finished report before it is added to the selection.
				report.setNumberOfDocuments(1);
				printController.getSelection().add(report);
				// The fax property is built after the report is in the selection; a null result
				// means no fax data was given, and nothing is attached.
				FaxDataProperty faxProp = setFaxProp(faxPrint, finishedReport, report);
				if(faxProp != null) {
					report.getProperties().put("faxData", faxProp);
				}
				try {
					// printSync runs the print in this thread, so the OK answer below is sent only
					// after printing has finished without an exception.
					printController.printSync();
				} catch (Exception e) {
					return ServerResponses.toJsonActionResult(ServerResponses.ErrorReturnObject(e.getMessage()));
				}
				return ServerResponses.toJsonActionResult(ServerResponses.OKReturnObject());
			} 
			return ServerResponses.toJsonActionResult(ServerResponses.ErrorReturnObject(Messages.getString("NOTHING_TO_PRINT", new String[0])));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error printing", e);
			return ServerResponses.toJsonActionResult(ServerResponses.ErrorReturnObject(MiscUtil.getStackTraceAsString(e)));
		}
	}
	
	/**
	 * Same as fax, but asks for added links joined into one document. The print controller is
	 * given an IDDataObject carrying only the id and the XEformData type, so no patient id is
	 * passed.
	 */
	private ActionResult faxWithLinks(FormFaxPrint faxPrint) {
		
		try {		
			
			if( faxPrint.id != null ) {
				final XFinishedReport finishedReport = new XFinishedReport(null);
				finishedReport.setProperties( new ReportProperties() );
				finishedReport.getProperties().put( (IReportProperty) new OutputProperty("pdf") );

				IDDataObject data = new IDDataObject(faxPrint.id, XEformData.class, XEformData.class.getName());
				IPrintController printController = Application.get().getPrintControllerFactory().newPrintController( data, "form");
			
				LightweightReport report = new LightweightReport("eformdata", Messages.getString("FORMULAIRE", new String[0]), PrintMode.ACTUAL_SIZE);
				// The same two properties that printWithLinks sets, here on the report that is
				// faxed.
				report.getProperties().put("includeAddedLinks", true);
				report.getProperties().put("joinAsOneDocument", true);
				
				report.setFinishedReport(finishedReport);
				report.setNumberOfDocuments(1);
				printController.getSelection().add(report);
				FaxDataProperty faxProp = setFaxProp(faxPrint, finishedReport, report);
				if(faxProp != null) {
					report.getProperties().put("faxData", faxProp);
				}
				try {
					printController.printSync();
				} catch (Exception e) {
					return ServerResponses.toJsonActionResult(ServerResponses.ErrorReturnObject(e.getMessage()));
				}
				return ServerResponses.toJsonActionResult(ServerResponses.OKReturnObject());
			} 
			return ServerResponses.toJsonActionResult(ServerResponses.ErrorReturnObject(Messages.getString("NOTHING_TO_PRINT", new String[0])));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error printing", e);
			return ServerResponses.toJsonActionResult(ServerResponses.ErrorReturnObject(MiscUtil.getStackTraceAsString(e)));
		}
	}
	
	/**
	 * Completes the caller's fax data in place with the context site id and a document name, wraps
	 * it in a "faxData" property and attaches that property to the finished report. It returns
	 * null and changes nothing when no fax data was sent.
	 */
	private FaxDataProperty setFaxProp(FormFaxPrint faxPrint, final XFinishedReport finishedReport, LightweightReport report) {
		FaxDataProperty faxProp = null;
		if( faxPrint.faxdata != null ) {
			faxPrint.faxdata.idSite = Application.get().getSitePluginController().getContextSite().getId();
			final List<XFinishedDocument> documents = finishedReport.getDocuments();
			// A set keeps each document name once, however many documents share it.
			final Set<String> set = new HashSet<>(documents.size()); 
			for(XFinishedDocument x : documents) {
				set.add(x.name);
			}
			// A blank docName falls back to the report name, and the distinct document names are
			// appended after ": ". For example, a blank name, report "Formulaire" and documents
			// a.pdf and b.pdf give "Formulaire: a.pdf, b.pdf", with the set's order deciding the
			// sequence.
			faxPrint.faxdata.docName = (StringUtils.isBlank(faxPrint.faxdata.docName) ? report.getName() : faxPrint.faxdata.docName) + (set.isEmpty() ? "" : ": " + new JoinList(", ", set).toString());
			faxProp = new FaxDataProperty("faxData", faxPrint.faxdata);
			// The property goes on the finished report here; fax and faxWithLinks also put the
			// returned property on the lightweight report.
			finishedReport.getProperties().put("faxData", faxProp);
		} 		
		return faxProp;
	}
}
