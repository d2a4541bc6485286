/*
 * Serves the dashboard's document endpoints. getRoutes maps paths under /dashboard to handlers
 * that search, fetch, save, reassign, print and fax patient documents (scanned images and PDFs),
 * manage their annotations and review statuses, and render growth charts. Each request becomes a
 * query container or data object, goes to the patient-image accessor, and the answer is wrapped
 * into client models and JSON results. For viewing, getCPatientImage stores document bytes as
 * viewer resources in the web-resources delegate, keyed by document id, and hands back only their
 * URLs, so later fetches of the same document can reuse them. Server update notifications for
 * documents take the same path and are pushed to the notifying client.
 */
package ca.ralvivio.ofys.client.web.controller;

import static ca.ralvivio.ofys.client.web.core.ServerResponses.SUCCESS;
import static ca.ralvivio.ofys.client.web.core.routes.RouterFunctions.routeAction;
import static ca.ralvivio.ofys.client.web.core.routes.RouterFunctions.routeReturnObject;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.IPrintController;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.IWebResource;
import ca.ralvivio.ofys.client.web.core.IWebResourcesDelegate;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.WebApplication;
import ca.ralvivio.ofys.client.web.core.WebSocketFilterByRequest;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.CDsqDmeObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.LightweightReport;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.ReportProperties;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedDocument;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.growthChart.MeasurementGraph;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.Age;
import ca.ralvivio.ofys.data.middle.dataobjects.pdf.PdfUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.IReportProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.FaxData;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.FaxDataProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.OutputProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintMode;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageAnnotation;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageResultType;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.ui.dashboard.accessor.CommonSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.PatientImageSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.PatientSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CBasePatientImage;
import ca.ralvivio.ofys.ui.dashboard.models.CDocumentNote;
import ca.ralvivio.ofys.ui.dashboard.models.CLabelDef;
import ca.ralvivio.ofys.ui.dashboard.models.CPatient;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientImage;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientImageProfessionnal;
import ca.ralvivio.ofys.ui.dashboard.models.CQueryPatientImageSearch;
import ca.ralvivio.ofys.ui.dashboard.models.CQueryScanImage;
import ca.ralvivio.ofys.ui.dashboard.models.CScanImageNumberContainer;
import ca.ralvivio.ofys.ui.dashboard.models.IdsProf;
import ca.ralvivio.ofys.ui.dashboard.models.Utils;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.math.NumberUtils;

public class DocumentsController extends AbstractWebController {

    private static final Logger logger = Logger.getLogger(DocumentsController.class.getName());
	/**
	 * Created once in the constructor and shared by every handler; the patient-image accessor
	 * carries all document reads, saves, counts, status changes and annotation calls,
	 * commonAccessor the label lookups and patientAccessor the patient lookup.
	 */
	private PatientImageSyncAccessorClient patientImageAccessor;
	private CommonSyncAccessorClient commonAccessor;
	private PatientSyncAccessorClient patientAccessor;
	/**
	 * A supplier rather than a direct reference, so the DSQ controller is fetched only when
	 * getDocumentsByPatient pushes DSQ lists, at each such call.
	 */
	private Supplier<DSQController> dsqController;

	public DocumentsController (Supplier<DSQController> dsqController) {
        this.dsqController = dsqController;
		patientImageAccessor = new PatientImageSyncAccessorClient();
		commonAccessor = new CommonSyncAccessorClient();
		patientAccessor = new PatientSyncAccessorClient();
        // Registers handleNotification with the inherited notification consumer, so document
        // updates reach the client from the moment the controller exists.
        getNotificationSystemConsumer().setHandleMethod(this::handleNotification);
	}
	
    /**
     * Only XPatientImage updates are handled; other objects are ignored. The image goes through
     * getCPatientImage, so its bytes become stored viewer resources, and the client named in the
     * notification receives only the resulting URLs under "patient.image.update".
     */
    private void handleNotification(DataObjectUpdatedNotification notification) throws Exception {
        IDataObject object = notification.getObject();
        if (object instanceof XPatientImage) {
            XPatientImage ximage = (XPatientImage)object;
            String docId = ximage.id.toString();
            CPatientImage cimage = getCPatientImage(docId, new CPatientImage(ximage));
            ServerResponses.sendJsonToClient(notification.getClientId(), "patient.image.update", cimage);
        }
    }
	
	/**
	 * Used by documentQuery for positive professional ids.
	 */
	public XBaseProfessionnal getProfById (int idProf) {
		return Application.get().getPersonPluginController().getBaseProfessionnal(idProf);
	}
	
	/**
	 * Any accessor failure is logged and turned into null, so documentQuery then sets a null
	 * patient instead of failing the whole search.
	 */
	public XPatient getPatient (int id) {
		try {
			return patientAccessor.getPatient(id);
		} catch (Exception e) {
            logger.log(Level.WARNING, "Error while retreiving patient", e);
			return null;
		}
	}
	
	/**
	 * Single-status query for review lists. In documentQuery, -2 selects the session professional
	 * and -1 leaves the patient unset; no types or date are applied.
	 */
	public XScanImageContainer documentStatusQuery (XPatientImageProfessionnalStatus status) throws ParseException {
		EnumSet<XPatientImageProfessionnalStatus> statusList = EnumSet.noneOf(XPatientImageProfessionnalStatus.class);
		statusList.add(status);
		return documentQuery(-2, -1, null, statusList, null);
	}
	
	/**
	 * The criteria are the same defaults as documentStatusQuery without a status. The /search
	 * route filters the returned list by the words of q in getDocs.
	 */
	public XScanImageContainer documentSearchQuery (String q) throws ParseException {
		return documentQuery(-2, -1, null, null, null);
	}
	
	/**
	 * Maps a posted CQueryScanImage field by field onto documentQuery, so its idProfessionnal
	 * follows the same -1/positive/other rules and its date must be yyyy-MM-dd.
	 */
	public XScanImageContainer documentSearchQuery (CQueryScanImage q) throws ParseException {
		return documentQuery(q.idProfessionnal, q.idPatient, q.types, q.status, q.date);
	}
	
	/**
	 * Builds the advanced-search criteria directly rather than through documentQuery. The
	 * container is constructed with 0 where documentQuery uses the preference page size, dates
	 * arrive as epoch milliseconds, and ids are copied as given without the special professional
	 * values. Each set holds at most one result or status value, and a null field gives an empty
	 * set, not null.
	 */
	private XScanImageContainer documentSearchQuery(CQueryPatientImageSearch data) throws ParseException{
		XScanImageContainer criteria = new XScanImageContainer(0);
		criteria.setDocumentDateRange(createLocalDateRange(data.startDocDate, data.endDocDate));
		criteria.setCreationDateRange(createLocalDateRange(data.startCreateDate, data.endCreateDate));
		
		EnumSet<XPatientImageResultType> setResult = EnumSet.noneOf(XPatientImageResultType.class);
		if (data.getResults() != null)
		{
			setResult.add(XPatientImageResultType.from(data.getResults()));
		}
		criteria.setResults(setResult);
		
		EnumSet<XPatientImageProfessionnalStatus> setStatus = EnumSet.noneOf(XPatientImageProfessionnalStatus.class);
		if (data.getStatus() != null)
		{
			setStatus.add(XPatientImageProfessionnalStatus.from(data.getStatus()));
		}
		criteria.setStatus(setStatus);
		
		// Label types become XLabelDef objects on which only the id is set; a null type list gives
		// an empty label list.
		List<XLabelDef> labels = new ArrayList<XLabelDef>();
		if (data.getListTypes() != null)
		{
			for (Integer typeInt : data.getListTypes())
			{
				XLabelDef label = new XLabelDef();
				label.setId(typeInt);
				labels.add(label);
			}
		}
		criteria.setLabels(labels);
		
		criteria.setName(data.getName());
		criteria.setIdPatient(data.getIdPatient());
		criteria.setIdProfessionnal(data.getIdProfessionnal());
		criteria.setIdUser(data.getIdUser());
		criteria.setOffsetPage(0);
		criteria.setFuturAppts(data.getFuturAppts());
		
		return criteria;
	}
	
	/**
	 * Both bounds null means no range at all (null). Otherwise each present bound is converted
	 * from UTC milliseconds and a missing one stays null. Example: start set and end null gives
	 * LocalDateRange(start, null, CLOSED).
	 */
	private LocalDateRange createLocalDateRange(Long startDate, Long endDate) throws ParseException
	{
		if (startDate == null && endDate == null)
		{
			return null;
		}
		LocalDate localStartDate = null;
		LocalDate LocalEndDate = null;
		if (startDate != null)
		{
			localStartDate = LocalDate.fromTimeInMillisUTC(startDate);
		}
		if (endDate != null)
		{
			LocalEndDate = LocalDate.fromTimeInMillisUTC(endDate);
		}
		return new LocalDateRange(localStartDate, LocalEndDate, RangeNotation.CLOSED);
	}
	
	/**
	 * Builds the container sent to docList, with the page size taken from the user preferences.
	 * Null arguments other than status leave their criterion unset; status is always assigned,
	 * null included.
	 */
	public XScanImageContainer documentQuery (Integer idProf, Integer idPatient, List<XLabelDef> types, EnumSet<XPatientImageProfessionnalStatus> status, String sdate) throws ParseException {		
		XScanImageContainer query = new XScanImageContainer(Application.get().getPreferencesPluginController().getNB_RESULT_BY_PAGE());
		// The date is parsed in the default time zone and becomes a closed one-day range. A
		// malformed string throws ParseException to the caller.
		if (sdate != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(sdate));
			LocalDate date = LocalDate.fromCalendar(cal);
			query.setDocumentDateRange(new LocalDateRange(date, date, RangeNotation.CLOSED));
		}
		// For idProf, null leaves the professional unset, -1 sets it explicitly to null, a
		// positive value looks it up, and 0 or any other negative (callers pass -2) selects the
		// session professional.
		if (idProf != null) {
			if (idProf.intValue() == -1) {
				query.setProfessionnal(null);
			} else if (idProf.intValue() > 0) {
				query.setProfessionnal(getProfById(idProf));
			} else {
				query.setProfessionnal(Application.get().getPersonPluginController().getSessionProfessionnal());
			}
		}
		// Only positive patient ids restrict the query; null, 0 and negatives leave the patient
		// unset.
		if (idPatient != null && idPatient.intValue() > 0) {
			query.setPatient(getPatient(idPatient));
		}
		if (types != null) {
			query.setLabelDefs(types);
		}
		// Every query built here has its results filter cleared and starts at the first page.
		query.setResults(null);
		query.setOffsetPage(0);
		query.setStatus(status);
		return query;
	}
	
	private ReturnObject save(CPatientImage cimage){
		ReturnObject answer = patientImageAccessor.save(cimage.x());
		XPatientImage savedXimage = (XPatientImage) answer.getObj();
		// A null object in the answer, such as after a failed save, is returned as is. Otherwise
		// the stored copy replaces it, with the type and URLs carried over from the request and
		// both byte arrays cleared, so the reply holds no image data.
		if (savedXimage != null) {
			CPatientImage savedCimage = new CPatientImage(savedXimage);
			savedCimage.type = cimage.type;
			savedCimage.viewerUrl = cimage.viewerUrl;
			savedCimage.printUrl = cimage.printUrl;
			savedCimage.pictureToPrint = null;
			savedCimage.picture = null;
			answer.setObj(savedCimage);
		}
		return answer;
	}
	
	/**
	 * Saves all images in one container call and returns them as a list of CPatientImage in the
	 * same ReturnObject. Unlike save, no type or URL fields are carried over and byte arrays are
	 * not cleared here.
	 */
	private ReturnObject saveQRCode(CPatientImage[] cPatientImage){
		List<XPatientImage> xPatlist = new ArrayList<XPatientImage>();
		for (CPatientImage cpat : cPatientImage) 
			xPatlist.add(cpat.x());
		XPatientImageContainer container = new XPatientImageContainer(xPatlist);
		ReturnObject answer = patientImageAccessor.save(container);
		container = (XPatientImageContainer) answer.getObj();
		if (container != null) {
			List<CPatientImage> savedCimageList = new ArrayList<CPatientImage>();
			for (XPatientImage savedXimage : container.getImages()) {
				savedCimageList.add(new CPatientImage(savedXimage));
			}
			answer.setObj(savedCimageList);
		}
		return answer;
	}
	
	/**
	 * Converts a server result into client models, optionally filtered by words. A null container
	 * gives an empty list.
	 */
	private List<CBasePatientImage> getDocs (XScanImageContainer docsList, String[] query, Boolean fromSearch) {
		List<CBasePatientImage> res = new ArrayList<CBasePatientImage>();
		if (docsList == null) {
			return res;
		}
		XBaseProfessionnal professionnal = Application.get().getPersonPluginController().getSessionProfessionnal();
		Integer idProf = null;
		if (professionnal != null) {
			idProf = professionnal.id;
		}
		// With query words, a document is kept when its getStr text contains any one word,
		// ignoring case, and the loop stops at the first hit. Example: q "chest x-ray" splits into
		// ["chest","x-ray"], so a document whose text holds only "X-Ray" matches. A doubled space
		// yields an empty word, which every text contains, so every document matches.
		boolean search = query != null;
		for (XBasePatientImage doc : docsList.getBaseImages()) {
			boolean match = false;
			if (search) {
				for (int i = 0; !match && i < query.length; i++) {
					match = (doc.getStr().toLowerCase().contains(query[i].toLowerCase()));
				}	
			} else {
				match = true;
			}
			if (match) {
				// The session professional's id goes in as both professional arguments. fromSearch
				// records whether the list came from the advanced search.
				CBasePatientImage cPatIma = new CBasePatientImage(doc, idProf, idProf);
				cPatIma.fromSearch = fromSearch;
				res.add(cPatIma);
			}
		}
		return res;
	}
	
	/**
	 * Variant for lists already fetched, with no filtering. A null selectedIdProf falls back to
	 * the session professional's id, which is itself null when no professional is in session.
	 */
	private List<CBasePatientImage> getDocs (List<XBasePatientImage> lstIm, Integer selectedIdProf) {
		List<CBasePatientImage> res = new ArrayList<CBasePatientImage>();
		if (lstIm == null) {
			return res;
		}
		XBaseProfessionnal sessionProfessionnal = Application.get().getPersonPluginController().getSessionProfessionnal();
		Integer idProf = sessionProfessionnal == null ? null : sessionProfessionnal.getId();
		if (selectedIdProf == null) {
			selectedIdProf = idProf;
		}
		for (XBasePatientImage doc : lstIm) {
		    res.add(new CBasePatientImage(doc, idProf, selectedIdProf));
		}
		return res;
	}
	
	/**
	 * Review list for one status, built for the session professional and returned without any text
	 * filter.
	 */
	private List<CBasePatientImage> getReview (XPatientImageProfessionnalStatus status) throws ParseException {
		XScanImageContainer query = documentStatusQuery(status);
		List<CBasePatientImage> res = getDocs(patientImageAccessor.docList(query), null, false);
		return res;
	}
	
	public XPatientImage getDocumentById(int documentId, boolean hasResourceLocally) {
        // Ids below 1 are rejected before any server call. The cast requires the accessor's answer
        // to hold an XPatientImage or null.
        if (documentId < 1) {
            throw new IllegalArgumentException("Invalide document id ");
        }
	    // if we have no locals images, then we need to set the basePatientimage's status to professionals seen
		return (XPatientImage) patientImageAccessor.getPatientImageAndSetSeenStatus(documentId, !hasResourceLocally).getObj();
	}
	
	/**
	 * Renders a growth chart PDF for the posted patient and measurements and answers with its
	 * viewer URL, or with a localized error for missing birth date, no data or an age beyond the
	 * charts.
	 */
	public ReturnObject growChart(IServerRequest req) {
		try {
            final ReturnObject ret;

			GrowChartData data = req.getPostBody(GrowChartData.class);
            // Sorted newest first, so index 0 below is the latest measurement and the age is taken
            // at that date.
            Collections.sort(data.measurementsForGraph, new Comparator<CEncounter.Measurement>() {
                @Override
                public int compare(CEncounter.Measurement o1, CEncounter.Measurement o2) {
                    return o2.timeVitalSign.compareTo(o1.timeVitalSign);
                }
            });
            // get birth day of pat
            if(StringUtils.isNotBlank(data.pat.birthDate)){
                // Date.valueOf accepts only the yyyy-[m]m-[d]d form; any other text throws and
                // ends in the generic failure result of the catch.
                LocalDate birthDay = Utils.dateToLocalDate(Date.valueOf(data.pat.birthDate));

					if(data.measurementsForGraph.size() == 0){
						ret = ServerResponses.ErrorReturnObject(Messages.getString("NO_DATA_FOR_GROWTHCURVE"));
					}else{
						List<XMeasurement> lstMesures = new ArrayList<XMeasurement>(data.measurementsForGraph.size());
						for(CEncounter.Measurement m: data.measurementsForGraph){
							lstMesures.add(m.x());
						}
						LocalDate measureDate = LocalDate.fromTimeInMillisLOCAL(lstMesures.get(0).timeVitalSign);
						Age oAge = new Age(birthDay, measureDate);
						// Age bands by total months at the latest measurement: under 24 uses the
						// 0–24 month chart, 24 to 227 uses the longer chart (which also receives
						// the age), and 228 or more is refused. Example: 30 months picks
						// getGrowChart219_024Pdf.
						if(228 > oAge.totalMonths){
							byte[] pdf = null;
							if(24 > oAge.totalMonths) {
								pdf = MeasurementGraph.getChart024Pdf(data.gender, data.pat.x(), lstMesures, data.blackAndWhite);
							} else {
								pdf = MeasurementGraph.getGrowChart219_024Pdf(data.gender, data.pat.x(), oAge.totalMonths, lstMesures, data.blackAndWhite);
							}
			                boolean recentViewer = (boolean)Application.get().getPreferencesPluginController().getUserProp("user_settings_UseNewPDFViewer");
			                // The PDF is stored as a viewer resource named after the patient id
			                // and only its URL is returned. The user preference chooses which PDF
			                // viewer is built.
			                IWebResource resp = WebApplication.get().getWebResourcesDelegate().newHtmlPdfViewerResource("growthChart" + data.pat.id, pdf, true, recentViewer);
			                ret = ServerResponses.OKReturnObject(resp.getUrl());
						}else{
							ret = ServerResponses.ErrorReturnObject(Messages.getString("TOO_OLD_FOR_GROWTHCURVE"));
						}
					}
				}else{
					ret = ServerResponses.ErrorReturnObject(Messages.getString("MISSING_DOB_GROWTHCURVE"));
				}

				return ret;
			} catch (Exception e) {
                // Any exception, including a null measurement list or a malformed birth date, ends
                // here with a fixed message.
                logger.log(Level.SEVERE, "Growth chart generation failed", e);
                return ServerResponses.ErrorReturnObject("Generation du courbe de croissance échoué");
			}
	}
	
	/**
	 * Posted body of /docs/growchart, bound by req.getPostBody. growChart sorts
	 * measurementsForGraph in place.
	 */
	public static class GrowChartData{
		public CPatient pat;
		public XPerson.Gender gender;
		public List<CEncounter.Measurement> measurementsForGraph;
		public boolean blackAndWhite;
	}

	private ActionResult assignOtherPatient(Integer docId, Integer patId) {
		// true is inverted to false before it reaches the accessor, the same flag getDocument
		// sends when a viewer is already stored.
		XPatientImage doc = getDocumentById(docId, true);

		// Only the id is set on this patient object, and its modification status is set to
		// neutral.
		XPatient pt = new XPatient();
		pt.id = patId;
		pt.modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
        doc.setPatient(pt);

		ReturnObject returnObject = patientImageAccessor.save(doc);

		// Three outcomes: a non-OK status returns its message as an error, a saved XPatientImage
		// returns success, and anything else, including a null answer, falls to the generic error
		// below.
		if(returnObject != null){
			if (!returnObject.getStatus().isOK()) {
				return ServerResponses.toJsonActionResult(ServerResponses.ErrorReturnObject(returnObject.getStatus().getMessage()));
            }else if(returnObject.getObj() instanceof XPatientImage){
    			return ServerResponses.SUCCESS();
            }
		}

	    return ServerResponses.ERROR("returnObject null");
	}

	/**
	 * Replaces the document's professional list with the posted one, saves it, and answers with
	 * the saved entries that correspond to the posted ones.
	 */
	private ActionResult assignOtherProf(Integer docId, List<CPatientImageProfessionnal> profs) {
		XPatientImage doc = getDocumentById(docId, true);

		Collection<XPatientImageProfessionnal> profsAsCollection = CPatientImageProfessionnal.CtoXList(profs);
		IEditableDataObjectList<XPatientImageProfessionnal> xProfs = new EditableDataObjectList<>(profsAsCollection.size());
		xProfs.addAll(profsAsCollection);
		doc.setProfessionnals(xProfs);

		ReturnObject returnObject = patientImageAccessor.save(doc);

		if(returnObject != null){
			if (!returnObject.getStatus().isOK()) {
				return ServerResponses.toJsonActionResult(ServerResponses.ErrorReturnObject(returnObject.getStatus().getMessage()));
            }else if(returnObject.getObj() instanceof XPatientImage){
    			// Only returned professionals whose tag equals the tag of a posted one are
    			// reported back. Entries without a tag are skipped, and two posted entries sharing
    			// a tag add the match twice.
    			List<CPatientImageProfessionnal> lstC = new ArrayList<>(1);
    			XPatientImage x = (XPatientImage)returnObject.getObj();
    			for(XPatientImageProfessionnal xpip: x.getProfessionnals()){
    				if(xpip.getTag() != null){
    					for(XPatientImageProfessionnal xp: xProfs){
    						if(xpip.getTag().equals(xp.getTag())){
    							lstC.add(CPatientImageProfessionnal.c(xpip));
    						}
    					}
    				}
    			}
    			return ServerResponses.toJsonActionResult(ServerResponses.OKReturnObject(lstC));
            }
		}

	    return ServerResponses.ERROR("returnObject null");
	}

	/**
	 * Collects the ids of the nested notes and sends them in one call with the patient id and the
	 * fixed value 1. Null or empty docNotes skip the call and return the new MultiStatus
	 * unchanged. The ids are attached as data only when the copied severity is OK.
	 */
	private IStatus saveEnumReset(CDocumentNote docNote){
		MultiStatus status = new MultiStatus();

		if (docNote.docNotes != null && docNote.docNotes.length > 0) {
	        int[] ids = new int[docNote.docNotes.length];
	        for(int i = 0; i < docNote.docNotes.length; i++){
	        	CDocumentNote ln = docNote.docNotes[i];
	        	ids[i] = ln.id;
	        }

	        IStatus stat = patientImageAccessor.setPatientImageProfessionnalEnumSetStatus(ids, new Integer(1), docNote.idPatient);
			status.setMessage(stat.getMessage());
			status.setSeverity(stat.getSeverity());
			if(status.isOK()){
				status.setData(ids);
			}
		}

		return status;
	}

	/**
	 * Same shape as saveEnumReset, but it calls delAllDocProfStatus with the fixed value 8. The
	 * ids are echoed as data only on OK.
	 */
	private IStatus delAllAutoOpen(CDocumentNote labNote){
		MultiStatus status = new MultiStatus();

		if (labNote.docNotes != null && labNote.docNotes.length > 0) {
	        int[] ids = new int[labNote.docNotes.length];
	        for(int i = 0; i < labNote.docNotes.length; i++){
	        	CDocumentNote ln = labNote.docNotes[i];
	        	ids[i] = ln.id;
	        }

	        IStatus stat = patientImageAccessor.delAllDocProfStatus(ids, new Integer(8), labNote.idPatient);
			status.setMessage(stat.getMessage());
			status.setSeverity(stat.getSeverity());
			if(status.isOK()){
				status.setData(ids);
			}
		}

		return status;
	}

	public CPatientImage getDocument(int docId, Integer idProf, Integer selectedProf) throws Exception {
	    IWebResourcesDelegate resourcesDelegate = WebApplication.get().getWebResourcesDelegate();
	    String resourceName = getCPatientImageResourceName(String.valueOf(docId));
        // A stored PDF or image viewer under the document's resource name counts as local. This
        // sets the flag passed to getDocumentById and, when the fetched object carries no bytes,
        // lets getCPatientImage reuse the stored viewer URLs.
        boolean hasResourceLocally = resourcesDelegate.hasHtmlPdfViewerResource(resourceName) || resourcesDelegate.hasHtmlImageViewerResource(resourceName);
	    XPatientImage doc = getDocumentById(docId, hasResourceLocally);
		// A null document gives null, which handleDocView sends as the JSON body.
		if (doc != null) {
			CPatientImage res = new CPatientImage(doc, idProf, selectedProf);
			res = getCPatientImage(String.valueOf(docId), res);
			return res;
		}
		return null;
	}

    /**
     * Turns the byte arrays of cimage into stored resources and URLs, then clears the arrays; the
     * same object is modified and returned.
     */
    public CPatientImage getCPatientImage(String docId, CPatientImage cimage) throws Exception {
        if (docId == null) {
            throw new IllegalArgumentException("docId cant be null");
        }

        IWebResourcesDelegate webResourcesDelegate = WebApplication.get().getWebResourcesDelegate();
        String resourceName = getCPatientImageResourceName(docId);
        // Example: docId "42" uses the resource "CPatientImage_42" for viewing and
        // "CPatientImage_42_print" for printing.
        String resourceNamePrint = resourceName + "_print";
        // More than 3 bytes are needed because isPdf reads a 4-byte header. Shorter or missing
        // data falls to the lookup branch, which only reuses resources already stored.
        if (cimage.picture != null && cimage.picture.length > 3) {
            // isPdf may overwrite some bytes of picture in place before they are stored.
            boolean isPdf = isPdf(cimage.picture);
            if (isPdf) {
                cimage.type = "pdf";
                if (cimage.picture != null) {
                    // The preference is cast to Boolean and unboxed, so an unset preference would
                    // throw here.
                    boolean recentViewer = (Boolean)Application.get().getPreferencesPluginController().getUserProp("user_settings_UseNewPDFViewer");
                    IWebResource html = webResourcesDelegate.getOrCreateHtmlPdfViewerResource(resourceName, cimage.picture, false, recentViewer);
                    String url = html.getUrl();
                    cimage.viewerUrl = url;
                    cimage.picture = null;
                }
                if (cimage.pictureToPrint != null) {
                	// The print copy is stored as a plain PDF resource rather than a viewer, which
                	// is why the lookup branch reads it back with getHtmlPdfResource.
                	IWebResource html = webResourcesDelegate.getOrCreateHtmlPdfResource(resourceNamePrint, cimage.pictureToPrint);
                    String url = html.getUrl();
                    cimage.printUrl = url;
                    cimage.pictureToPrint = null;
                }
            } else {
                cimage.type = "img";
                if (cimage.picture != null) {
                    IWebResource html = webResourcesDelegate.getOrCreateImageViewerResource(resourceName, cimage.picture);
                    String url = html.getUrl();
                    cimage.viewerUrl = url;
                    cimage.picture = null;
                }
                if (cimage.pictureToPrint != null) {
                    IWebResource html = webResourcesDelegate.getOrCreateImageViewerResource(resourceNamePrint, cimage.pictureToPrint);
                    String url = html.getUrl();
                    cimage.printUrl = url;
                    cimage.pictureToPrint = null;
                }
             }
        } else {
            // With no bytes, a stored PDF viewer is tried before an image viewer; when neither
            // exists the type becomes "nan" and viewerUrl is cleared.
            IWebResource pdfViewerResource = webResourcesDelegate.getHtmlPdfViewerResource(resourceName);
            if (pdfViewerResource != null) {
                cimage.type = "pdf";
                cimage.viewerUrl = pdfViewerResource.getUrl();
                cimage.picture = null;
            	IWebResource printResource = webResourcesDelegate.getHtmlPdfResource(resourceNamePrint);
                cimage.printUrl = printResource == null ? null : printResource.getUrl();
                cimage.pictureToPrint = null;
            } else {
            	IWebResource imageViewerResource = webResourcesDelegate.getImageViewerResource(resourceName);
                if (imageViewerResource != null) {
                    cimage.type = "img";
                    cimage.viewerUrl = imageViewerResource.getUrl();
                    cimage.picture = null;
                    IWebResource printResource = webResourcesDelegate.getImageViewerResource(resourceNamePrint);
                    cimage.printUrl = printResource == null ? null : printResource.getUrl();
                    cimage.pictureToPrint = null;
                } else {
                    cimage.type = "nan";
                    cimage.viewerUrl = null;
                    cimage.picture = null;
                    cimage.pictureToPrint = null;
                }
            }
        }
        return cimage;
    }

	private String getCPatientImageResourceName(String docId) {
        return "CPatientImage_" + docId;
    }

	/**
	 * false is inverted to true for the accessor, as when no viewer is stored. The editor opens
	 * through the UI plugin.
	 */
	public void openEditor(int docId) {
        Application.get().getApplicationUiPlugin().openPatientImageEditor(getDocumentById(docId, false));
    }
	
	public Boolean isPdf(byte[] data){
		// Checks the first four bytes for the "%PDF" signature; null or shorter data is not a PDF.
		if (data != null && data.length > 3){
			byte[] p = new byte[4];
			for (int i = 0; i<4; i++){
				p[i] = data[i];
			}
			String pdf = new String(p);
			if (pdf.startsWith("%PDF")) {
				// The header searched is the first min(66, length - 1) characters decoded with the
				// platform charset; for example, a 40-byte array gives 39 characters. When
				// "this.print" occurs there, 14 bytes from its start are overwritten in the
				// caller's array, so the change persists in the bytes getCPatientImage then
				// stores.
				String head = new String(data).substring(0, org.apache.commons.lang3.math.NumberUtils.min(new int[]{66, data.length-1}));
				int idx0 = head.indexOf("this.print");
				if (idx0 != -1){
					for (int i = idx0; i < idx0 + 14; i++){
						data[i] = 59;
					}
				}
				return true;
			}
		}
		return false;
	}

	public byte[] addPrintByText(byte[] document, boolean isPdf) {
        try {
            // The stamp text is quoted and made of the localized printed-by label, the session
            // user's name, and the current time in the preferred date format plus HH:mm, followed
            // by the localized confidential label.
            String printedBy = "\"" + Messages.getString("PRINTED_BY") + " " + Application.get().getGlobalInstances().getSession().getUser().getPersonNameOrTextOrEmpty() + " "
                    + new SimpleDateFormat(FormatDateProvider.getFormatDate().toString() + " HH:mm").format(new java.util.Date());

            printedBy += " - " + Messages.getString("CONFIDENTIAL") + "\"";

            if (isPdf) {
                document = PdfUtil.addPrintedByToPdf(document, printedBy);
            } else {
                document = addPrintByToImage(document, printedBy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return document;
    }

    public byte[] addPrintByToImage(byte[] image, String printedBy) {
        try {
            BufferedImage old = ImageIO.read(new ByteArrayInputStream(image));
            BufferedImage img = old;
            Graphics2D g2d = img.createGraphics();
            g2d.drawImage(old, 0, 0, null);
            g2d.setFont(new Font("SansSerif", Font.PLAIN, 12));
            FontMetrics fm = g2d.getFontMetrics();
            // Centres the text horizontally and puts its baseline one text-line height above the
            // bottom edge. Example: a 1000-pixel-wide image with 200-pixel-wide text gives x =
            // 400.
            int x = (img.getWidth() / 2) - (fm.stringWidth(printedBy) / 2);
            int y = img.getHeight() - fm.getHeight();

            // The white box is drawn before the text so it lies underneath it, keeping the stamp
            // readable over the page content.
            drawBackGroundRect(fm, printedBy, g2d, x, y);
            drawString(fm, printedBy, g2d, x, y);

            g2d.dispose();

            // The result is re-encoded as PNG whatever the input format was.
            return getImageBytes(img);
        } catch (IOException e) {
            // A read failure returns null, which addPrintByText passes on as the document.
            e.printStackTrace();
            return null;
        }
    }

    private void drawBackGroundRect(FontMetrics fm, String printedBy, Graphics2D g2d, int x, int y) {
        Color bgColor = Color.WHITE;
        g2d.setPaint(bgColor);
        Rectangle2D rect = fm.getStringBounds(printedBy, g2d);
        // The box top is the baseline minus the font ascent, so it covers the glyphs drawn at (x,
        // y). Width and height come from the string bounds, truncated to int.
        g2d.fillRect(x, y - fm.getAscent(), (int) rect.getWidth(), (int) rect.getHeight());
    }

    private void drawString(FontMetrics fm, String printedBy, Graphics2D g2d, int x, int y) {
        Color textColor = Color.BLACK;
        g2d.setPaint(textColor);
        g2d.drawString(printedBy, x, y);
    }

    /**
     * Encodes to PNG in memory; returns null when encoding fails.
     */
    public byte[] getImageBytes(BufferedImage img) {
        byte[] imageInByte = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", baos);
            baos.flush();
            imageInByte = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageInByte;
    }

	/**
	 * Asks the server for per-status counts for one professional; the container sent is replaced
	 * by the server's answer. A null idProf is passed through as is.
	 */
	public XScanImageNumberContainer getReviewCount(Integer idProf){
		XScanImageNumberContainer container = new XScanImageNumberContainer();
		container.doCountByStatus = true;
		container.idProfessionnal = idProf;

		container = patientImageAccessor.getCount(container);

		return container;
	}

	@Override
	public RouterFunction<?> getRoutes() {
		// All paths are prefixed with /dashboard, and the document services sit under
		// /dashboard/docs/ws. The growth chart, save, saveQRCode and print routes return a
		// ReturnObject; the others build an ActionResult.
		return RouterFunctions.routes("/dashboard"
				,routeReturnObject("/docs/growchart", this::growChart)
				,routeAction("/docs/editor", req -> {
					// docId is required. The editor opens on the application side, and the route
					// only reports success.
					Integer docId = req.getRequiredQueryParam("docId", Integer.class);
			        openEditor(docId);
                    return SUCCESS();
				})
				,RouterFunctions.routes("/docs/ws"
						,routeAction("/review", req -> {
							XPatientImageProfessionnalStatus status = req.getQueryParam("status",
                                    XPatientImageProfessionnalStatus.class);
							return ServerResponses.toJsonActionResult(getReview(status));
						})
						,routeAction("/labels", req ->
                                ServerResponses.toJsonActionResult(CLabelDef.XLablelToCList(commonAccessor.findLabelDef(XLabelResType.PATIENT_IMAGE)))
                        )
						,routeAction("/alllabels", req -> {
							// The type defaults to PATIENT_IMAGE; unlike /labels, findLabelDef
							// receives false as its second argument.
							XLabelResType lblType = req.getQueryParam("type", XLabelResType.PATIENT_IMAGE, XLabelResType.class);
							return ServerResponses.toJsonActionResult(CLabelDef.XLablelToCList(commonAccessor.findLabelDef(lblType, false)));
						})
						,routeAction("/reviewCount", req -> {
	                        Integer prof = req.getQueryParam("idProf", Integer.class);
							return ServerResponses.toJsonActionResult(new CScanImageNumberContainer(getReviewCount(prof)));
						})
						,routeAction("/bypat", req -> {
							Integer id = req.getQueryParam("id", Integer.class);
							IWebSocketChannel wsChannel = null;
							try {
								wsChannel = WebApplication.get().getWebSocketDelegate().get(new WebSocketFilterByRequest(req));
							} catch (Exception e) {
								// A missing channel is only logged. With a null channel the DSQ
								// lists are not pushed, but the document list is still returned.
								logger.log(Level.SEVERE, "Failed to get websocket channel documents by patient", e);
							}
							return getDocumentsByPatient(id, wsChannel);
						})
						,routeAction("/byIds", req -> {
	                        IdsProf data = req.getPostBody(IdsProf.class);
							List<CBasePatientImage> docs;
	                        // Null or empty ids skip the server call and answer an empty list.
	                        if (data.ids != null && data.ids.length > 0) {
	                            docs = getDocs(patientImageAccessor.byIds(data.ids, Boolean.TRUE), data.idProf);
	                        } else {
	                            docs = Collections.emptyList();
	                        }
	                        return ServerResponses.toJsonActionResult(docs);
	                    })
						,routeAction("/search", req -> {
							// The q query parameter takes precedence over a posted body; with
							// neither, the route returns null.
							if(req.hasQueryParam("q")){
								String q = req.getQueryParam("q");
								// q is split on single spaces, and the words only filter the
								// returned list in getDocs.
								return ServerResponses.toJsonActionResult(getDocs(patientImageAccessor.docList(documentSearchQuery(q)), q.split(" "), false));
							}else if(req.hasPostBody()){
								CQueryScanImage data = req.getPostBody(CQueryScanImage.class);
								return ServerResponses.toJsonActionResult(getDocs(patientImageAccessor.docList(documentSearchQuery(data)), null, false));
							}else
								return null;
						})
						,routeReturnObject("/save", req -> {
	                        CPatientImage cimage = req.getPostBody(CPatientImage.class);
	                        return save(cimage);
	                    })
	                    ,routeReturnObject("/saveQRCode", req -> {
	                        CPatientImage[] cimage = req.getPostBody(CPatientImage[].class);
	                        return saveQRCode(cimage);
	                    })
	                    ,routeReturnObject("/print", req -> {
	                        CPatientImage cimage = req.getPostBody(CPatientImage.class);
	                        return print(cimage);
	                    })
	                    ,routeAction("/fax", req -> {
	                        DocumentsController.DocFaxPrint faxPrint = req.getPostBody(DocFaxPrint.class);
	                        return ServerResponses.toJsonActionResult(fax(faxPrint));
						})
						,routeAction("/assignOtherPatient", req -> {
							Integer docId = req.getQueryParam("id", Integer.class);
							Integer patId = req.getQueryParam("idPatient", Integer.class);
							// Both ids are required; when either is missing an error is returned
							// before the document is loaded.
							if (docId != null && patId != null) {
								return assignOtherPatient(docId, patId);
							} else {
								return ServerResponses.ERROR("Invalid document id or patient id");
							}
						})
						,routeAction("/assignOtherProf", req -> {
							Integer docId = req.getQueryParam("id", Integer.class);
							CPatientImageProfessionnal[] profs = req.getPostBody(CPatientImageProfessionnal[].class);

							if(docId != null && profs != null){
								return assignOtherProf(docId, Arrays.asList(profs));
							}else {
								return ServerResponses.ERROR("Invalid document id or patient id");
							}
						})
						,routeAction("/saveEnumSet", req -> {
							// Without a posted body no status is changed and an error is returned.
							if(req.hasPostBody()){
								CDocumentNote note = req.getPostBody(CDocumentNote.class);
								return ServerResponses.toJsonActionResult(saveEnumReset(note));
							}else
								return ServerResponses.ERROR("Échec de sauvegarde");
						})
						,routeAction("/searchDoc", req -> {
							CQueryPatientImageSearch data = req.getPostBody(CQueryPatientImageSearch.class);
							try {
								// A ParseException or an accessor failure becomes an error
								// carrying the exception message.
								XScanImageContainer documentSearchQuery = documentSearchQuery(data);
								return ServerResponses.toJsonActionResult(getDocs(patientImageAccessor.docList(documentSearchQuery), null, true));
							} catch (Exception e) {
								return ServerResponses.ERROR(e.getMessage());
							}
						})
						,routeAction("/delAllAutoOpen", req -> {
							if(req.hasPostBody()){
								CDocumentNote note = req.getPostBody(CDocumentNote.class);
								return ServerResponses.toJsonActionResult(delAllAutoOpen(note));
							}else
								return ServerResponses.ERROR("Échec de sauvegarde");
						})
						,RouterFunctions.routeAction("/docview", this::handleDocView)
						,routeAction("/annotations", req -> {
							// A patientImageId parameter means listing, with deleted annotations
							// included only when includeDeleted is true (default false). Otherwise
							// a posted body creates an annotation, and neither gives an error.
							if(req.hasQueryParam("patientImageId")) {
                                Integer patientImageId = req.getQueryParam("patientImageId", Integer.class);
                                Boolean includeDeleted = req.getQueryParam("includeDeleted", Boolean.FALSE, Boolean.class);
                                try {
                                    List<XPatientImageAnnotation> annotations = patientImageAccessor.getAnnotations(patientImageId, includeDeleted);
                                    return ServerResponses.toJsonActionResult(annotations);
                                } catch (Exception e) {
                                    logger.log(Level.SEVERE, "Error getting annotations for patientImageId=" + patientImageId, e);
                                    return ServerResponses.ERROR("Error getting annotations");
                                }
                            } else if (req.hasPostBody()) {
                                XPatientImageAnnotation annotation = req.getPostBody(XPatientImageAnnotation.class);
								try {
                                    XPatientImageAnnotation created = patientImageAccessor.createAnnotation(annotation);
                                    return ServerResponses.toJsonActionResult(created);
                                } catch (Exception e) {
                                    logger.log(Level.SEVERE, "Error creating annotation", e);
                                    return ServerResponses.ERROR("Error creating annotation");
                                }
                            } else {
                                return ServerResponses.ERROR("Invalid request");
                            }
                        })
                        ,routeAction("/annotations/delete", req -> {
                        	Integer annotationId = req.getQueryParam("id", Integer.class);
                        	if(annotationId != null) {
								try {
                                    XPatientImageAnnotation deleted = patientImageAccessor.deleteAnnotation(annotationId);
                                    return ServerResponses.toJsonActionResult(deleted);
                                } catch (Exception e) {
                                    logger.log(Level.SEVERE, "Error deleting annotation " + annotationId, e);
                                    return ServerResponses.ERROR("Error deleting annotation");
                                }
							} else {
								return ServerResponses.ERROR("Invalid annotation id");
							}
						})
						,routeAction("/annotations/move", req -> {
							Integer annotationId = req.getQueryParam("id", Integer.class);
							Integer pageNumber = req.getQueryParam("pageNumber", Integer.class);
							Double positionX = req.getQueryParam("positionX", Double.class);
							Double positionY = req.getQueryParam("positionY", Double.class);
							// All four parameters must be present; the position values are passed
							// to the accessor as given.
							if(annotationId != null && pageNumber != null && positionX != null && positionY != null) {
								try {
                                    XPatientImageAnnotation moved = patientImageAccessor.moveAnnotation(annotationId, pageNumber, positionX, positionY);
                                    return ServerResponses.toJsonActionResult(moved);
                                } catch (Exception e) {
                                    logger.log(Level.SEVERE, "Error moving annotation " + annotationId, e);
                                    return ServerResponses.ERROR("Error moving annotation");
                                }
							} else {
								return ServerResponses.ERROR("Invalid parameters for move annotation");
							}
						})
						,routeAction("/annotations/update", req -> {
							Integer annotationId = req.getQueryParam("id", Integer.class);
							String textContent = req.getQueryParam("textContent", String.class);
							// The new text comes from a query parameter, not from a body.
							if(annotationId != null && textContent != null) {
								try {
                                    XPatientImageAnnotation updated = patientImageAccessor.updateAnnotation(annotationId, textContent);
                                    return ServerResponses.toJsonActionResult(updated);
                                } catch (Exception e) {
                                    logger.log(Level.SEVERE, "Error updating annotation " + annotationId, e);
                                    return ServerResponses.ERROR("Error updating annotation");
                                }
							} else {
								return ServerResponses.ERROR("Invalid parameters for update annotation");
							}
						})
				)
        );
	}
	
	/**
	 * Faxes one stored document through a print controller built around a scanned-document report,
	 * with the fax settings attached as report properties.
	 */
	private ActionResult fax(DocFaxPrint faxPrint){
		try {
			if (faxPrint.id != null) {
                // A new finished report with pdf output carries the fax settings; setFaxProp reads
                // its document list to extend the fax name.
                XFinishedReport finishedReport = new XFinishedReport(null);
	            finishedReport.setProperties(new ReportProperties());
                finishedReport.getProperties().put((IReportProperty) new OutputProperty("pdf"));
	            
				XBasePatientImage img = new XBasePatientImage();
				img.id = faxPrint.id;
                // The patient id comes from the fax data and is null when no fax data was posted.
                img.idPatient = faxPrint.faxdata == null ? null : faxPrint.faxdata.idPatient;
                IPrintController printController = Application.get().getPrintControllerFactory().newPrintController(img);

	            LightweightReport report = new LightweightReport("scan", "Document numérisé", PrintMode.ACTUAL_SIZE);
	            report.setFinishedReport(finishedReport);
	            report.setNumberOfDocuments(1);
                printController.getSelection().add(report);

	            // setFaxProp stores the property on the finished report, and it is added to the
	            // lightweight report here. Without fax data neither report gets one.
	            FaxDataProperty faxProp = setFaxProp(faxPrint, finishedReport, report);
	            if(faxProp != null)
	            	report.getProperties().put("faxData", faxProp);

                try {
                    printController.printSync();
                } catch (Exception e1) {
                	// A print failure returns its message. Other failures reach the outer catch,
                	// which returns the full stack trace text.
                	return ServerResponses.toJsonActionResult(ServerResponses.ErrorReturnObject(e1.getMessage()));
                }

            	return ServerResponses.toJsonActionResult(ServerResponses.OKReturnObject());
			}
            else {
                return ServerResponses.toJsonActionResult(ServerResponses.ErrorReturnObject(Messages.getString("NOTHING_TO_PRINT")));
            }
		} catch (Exception e) {
            logger.log(Level.SEVERE, "Error printing", e);
			return ServerResponses.toJsonActionResult(ServerResponses.ErrorReturnObject(MiscUtil.getStackTraceAsString(e)));
		}
	}
	
	 private ActionResult handleDocView(IServerRequest req) {
	        Integer docId = req.getRequiredQueryParam("docId", Integer.class);
	        // The session professional's id and the optional idProf query value both go to
	        // getDocument, which passes them to the CPatientImage model.
	        Integer selectedIdProf = req.getQueryParam("idProf", Integer.class);
	        if (docId != null) {
	            XBaseProfessionnal professionnal = Application.get().getPersonPluginController().getSessionProfessionnal();
				Integer idProf = null;
				if (professionnal != null) {
					idProf = professionnal.id;
				}
	            try {
					CPatientImage document = getDocument(docId, idProf, selectedIdProf);
					return ServerResponses.toJsonActionResult(document);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Error getting document " + docId, e);
					return ServerResponses.ERROR("Error getting document");
				}
	        } else {
	            return ServerResponses.ERROR("Invalid document id");
	        }
        }
	
	/**
	 * Loads the patient's DSQ lists once, pushes the imaging-exam and discharge-summary lists over
	 * the websocket when a channel exists, and answers with the patient image list.
	 */
	private ActionResult getDocumentsByPatient(Integer id, final IWebSocketChannel wsChannel) {
        List<CDsqDmeObjectList> cdsqList = patientImageAccessor.docListByPatient(id);

        if (cdsqList != null && wsChannel != null) {
            // imaging exams and discharge care summaries are pushed to the client through the websocket
            try {
                // Each DSQ list is pushed in its own try, so a failure on imaging exams still lets
                // the discharge summaries be sent.
                CDsqDmeObjectList c = getCDsqDmeObjectList(cdsqList, CDsqDmeObjectList.METHODS.listImagingExam);
                if (c != null) {
                    dsqController.get().sendDsqListImagingExam(wsChannel, c);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Failed to sendDsqListImagingExam for patient id " + id, e);
            }
            try {
                CDsqDmeObjectList c = getCDsqDmeObjectList(cdsqList, CDsqDmeObjectList.METHODS.listPatientDischargeCareSummary);
                if (c != null) {
                    dsqController.get().sendDsqListDischargeCareSummary(wsChannel, c);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Failed to sendDsqListDischargeCareSummary for patient id " + id, e);
            }
        }
        

        CDsqDmeObjectList ol = getCDsqDmeObjectList(cdsqList, CDsqDmeObjectList.METHODS.listPatientImage);
        // The patient image list may arrive only as LZMA-compressed bytes. These are deserialized
        // when the plain list is null or empty; otherwise the plain list is kept.
        if (ol != null && ol.lstPatientImageBA != null && (ol.lstPatientImage == null || ol.lstPatientImage.isEmpty())) {
            ol.lstPatientImage = (ArrayList<XBasePatientImage>)LZMAClientSerialiser.deserialize(ol.lstPatientImageBA, true);
        }
        // With no patient-image entry the list is null, which getDocs turns into an empty result.
        List<XBasePatientImage> lstPatientImage = ol == null ? null : ol.lstPatientImage;
        return ServerResponses.toJsonActionResult(getDocs(lstPatientImage, null));
	}

	/**
	 * Returns the first entry with the given method, logging any further ones; returns null when
	 * none match.
	 */
	private CDsqDmeObjectList getCDsqDmeObjectList(List<CDsqDmeObjectList> list, CDsqDmeObjectList.METHODS method) {
	    CDsqDmeObjectList r = null;
	    for (CDsqDmeObjectList c : list) {
	        if (c.method == method) {
	            if (r == null) {
	                r = c;
	            } else {
	                logger.log(Level.SEVERE, "More than 1 CDsqDmeObjectList with method " + method + " found in list. first one is returned");
	            }
	        }
	    }
	    return r;
    }

	public ReturnObject print(CPatientImage image) {
        // Builds the print controller from the base form of the posted image and adds one
        // scanned-document report; ServerResponses.print runs it and builds the answer.
        IPrintController ctrl = Application.get().getPrintControllerFactory().newPrintController(image.x().toXBase(false));
        ctrl.getSelection().add(new LightweightReport("scan", "Document numérisé", PrintMode.ACTUAL_SIZE));
        return ServerResponses.print(ctrl);
    }

    public String cleanString(String note){
		// removes quotes and turns blank strings into empty ones
		if (note != null)
			note = note.replaceAll("\"", "");
		// Example: "\" \"" loses its quotes and becomes " ", which is blank and therefore returns
		// ""; null stays null.
		if (note != null && note.trim().length() == 0)
			note = "";
		return note;
	}

	/**
	 * Posted body of /fax: the id of the document to send and optional fax data, which setFaxProp
	 * completes.
	 */
	public static class DocFaxPrint { public Integer id; public FaxData faxdata; }
    
    private FaxDataProperty setFaxProp(DocFaxPrint faxPrint, XFinishedReport finishedReport, LightweightReport report){
    	FaxDataProperty faxProp = null;
    	if(faxPrint.faxdata != null){
			// The context site id is written into the posted fax data, overriding any value the
			// client sent.
			faxPrint.faxdata.idSite = Application.get().getSitePluginController().getContextSite().getId();

            List<XFinishedDocument> documents = finishedReport.getDocuments();
            Set<String> set = new HashSet<>(documents.size());
            for (XFinishedDocument x : documents) {
                set.add(x.name);
            }
            // The name is the posted one, or the report name when that is blank, followed by ": "
            // and the finished document names joined with ", " in hash order, each name once.
            // Example: names a and b give "<name>: a, b" or "<name>: b, a", and no documents add
            // nothing.
            faxPrint.faxdata.docName = (StringUtils.isBlank(faxPrint.faxdata.docName) ? report.getName() : faxPrint.faxdata.docName)
                    + (set.isEmpty() ? "" : ": " + new JoinList(", ", set).toString());

			faxProp = new FaxDataProperty("faxData", faxPrint.faxdata);
			finishedReport.getProperties().put("faxData", faxProp);
		}

	    return faxProp;
    }
}
