/*
 * Exposes patient actions to a browser dashboard. getRoutes maps request paths to handlers that
 * read query parameters or a posted JSON body, call the patient, appointment and identifier
 * accessors or the application UI plugin, and wrap the outcome as a JSON action result, SUCCESS or
 * ERROR. Data moves between two model families: accessor results in the X types become C types for
 * JSON through convertToX and XToCPatient, and posted C models turn back into X types with x().
 * The constructor subscribes to data object updates and pushes each updated patient to the client
 * id carried by the update, while successful saves send such updates through the global
 * notification system.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.base64.Base64DecodedString;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.WebSocketFilterById;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.data.middle.dataobjects.IDDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListText;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XBaseIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XIdentifierType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XFusionPatient;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.dashboard.accessor.AppointmentSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.CompletionComboSyncAccessor;
import ca.ralvivio.ofys.ui.dashboard.accessor.PatientSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.ReportSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CBaseIdentifierType;
import ca.ralvivio.ofys.ui.dashboard.models.CBasePatient;
import ca.ralvivio.ofys.ui.dashboard.models.CEditableDataObjectList;
import ca.ralvivio.ofys.ui.dashboard.models.CFusionPatient;
import ca.ralvivio.ofys.ui.dashboard.models.CPatient;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDateRange;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import static ca.ralvivio.ofys.client.web.core.ServerResponses.ERROR;
import static ca.ralvivio.ofys.client.web.core.ServerResponses.SUCCESS;
import static ca.ralvivio.ofys.client.web.core.ServerResponses.toJsonActionResult;
import static ca.ralvivio.ofys.client.web.core.routes.RouterFunctions.routeAction;
import static ca.ralvivio.ofys.client.web.core.routes.RouterFunctions.routes;

/**
 * Extends AbstractWebController, which supplies the notification consumer used by the constructor
 * and the route contract that getRoutes overrides.
 */
public class PatientController extends AbstractWebController {

    private static final Logger logger = Logger.getLogger(PatientController.class.getName());
    /**
     * Created once per controller and shared by every handler below; field initialisers run before
     * the constructor body, so the accessors exist before any notification or route can arrive.
     */
    private final PatientSyncAccessorClient patientAccessor = new PatientSyncAccessorClient();
    private final ReportSyncAccessorClient reportAccessor = new ReportSyncAccessorClient();
    private final AppointmentSyncAccessorClient appointmentAccessor = new AppointmentSyncAccessorClient();

    /**
     * Registers handleNotification as the callback of the inherited notification consumer, so
     * patient updates are forwarded as soon as the controller is built.
     */
    public PatientController() {
        getNotificationSystemConsumer().setHandleMethod(this::handleNotification);
    }

    /**
     * Ignores null notifications and any whose object is not an XPatient. Otherwise it wraps the
     * patient in a CPatient and sends it as a patient.update message to the client id the
     * notification carries. Failures are logged together with the notification text and are not
     * rethrown, so the exception never reaches the consumer that invoked this handler.
     */
    private void handleNotification(DataObjectUpdatedNotification notification) {
        if (notification == null || notification.getObject() instanceof XPatient == false) {
            return;
        }
        try {
            final CPatient jMsg = new CPatient((XPatient) notification.getObject());
            ServerResponses.sendJsonToClient(notification.getClientId(), "patient.update", jMsg);
        } catch (Exception e) {
            logger.log(
                    Level.SEVERE,
                    "notification=" + StringUtils.safeToString(logger, notification),
                    e
            );
        }
    }

    /**
     * Returns null, not an empty list, when no patient id is given; idProf and dateRange are
     * passed to the accessor unchanged.
     */
    public List<Object> getPatientActivities(Integer idProf, Integer idPatient, LocalDateRange dateRange) {
        if (null != idPatient) {
            List<Object> activities = patientAccessor.getPatientActivities(idProf, idPatient, dateRange);
            return activities;
        }
        return null;
    }

    /**
     * Delegates to the UI plugin's setCurrentPatient; the /curr route calls it only for ids above
     * zero.
     */
    public void setCurrentPatientAsync(Integer id) {
        Application.get().getApplicationUiPlugin().setCurrentPatient(id);
    }

    public void printPatientDocuments(IPatient patient) {
        Application.get().getApplicationUiPlugin().openPatientPrintDialog(patient);
    }

    /**
     * Fetches the patient through the accessor rather than the cache before opening the editor; a
     * null from the accessor is handed to the plugin unchanged.
     */
    public void openPatientEditor(Integer idPatient) {
        final XPatient patient = getXPatient(idPatient);
        Application.get().getApplicationUiPlugin().openPatientEditEditor(patient);
    }

    public void openPatientEncounterEditor(Integer idPatient) {
        final XPatient patient = getXPatient(idPatient);
        Application.get().getApplicationUiPlugin().openEncounterEditor(patient);
    }

    /**
     * Sorts the given list in place and returns that same list, newest date first, by parsing each
     * label as day, full month name and year in the default locale. For example, "3 March 2020"
     * sorts before "1 March 2020". When either label of a pair fails to parse, the stack trace is
     * printed and the pair compares as equal (0).
     */
    public ArrayList<String> activitiesGroupOrder(ArrayList<String> groupList) {
        ArrayList<String> orderByDate = groupList;
        Collections.sort(orderByDate, new Comparator<Object>() {

            public int compare(Object o1, Object o2) {
                // A formatter is created for each comparison; SimpleDateFormat instances hold
                // mutable parse state, so none is shared between calls.
                SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
                Date d1 = null;
                Date d2 = null;
                int i = 0;
                try {
                    d1 = sdf.parse((String) o1);
                    d2 = sdf.parse((String) o2);
                    // Negating the comparison gives descending order: when d1 is later than d2 the
                    // result is negative, so later dates come first.
                    i = -d1.compareTo(d2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return i;
            }
        });
        return orderByDate;
    }

    /**
     * Unwraps each list-text row to its patient in the same order; null input stays null, which
     * XToCPatient then turns into an empty array.
     */
    private XPatient[] convertToX(XPatientListText[] patients) {
        if (patients == null) {
            return null;
        }
        XPatient[] res = new XPatient[patients.length];
        for (int i = 0; i < patients.length; i++) {
            res[i] = patients[i].getPatient();
        }
        return res;
    }

    /**
     * Null becomes an empty array, so the routes that use this send a JSON array rather than null;
     * each element is wrapped in a new CPatient in the same order.
     */
    private CPatient[] XToCPatient(XPatient[] patients) {
        if (patients == null) {
            return new CPatient[0];
        }
        CPatient[] res = new CPatient[patients.length];
        for (int i = 0; i < patients.length; i++) {
            res[i] = new CPatient(patients[i]);
        }
        return res;
    }

    /**
     * Reads from the application's patient cache, whereas getXPatient asks the patient accessor.
     */
    public XPatient getPatient(int id) {
        return Application.get().getCache().getPatientCache().get(id);
    }

    public XPatient getXPatient(int id) {
        return patientAccessor.getPatient(id);
    }

    /**
     * Normalises the supported patient shapes to an XPatient. An XPatient is returned as is, a
     * list-text row is unwrapped without a server call, and a base patient, any other IDDataObject
     * and a bare Integer are resolved by id through the accessor. The instanceof checks run in
     * this order, so an object matching several types takes the first branch. Null returns null;
     * any other type throws IllegalArgumentException with the object's text.
     */
    public XPatient getXPatient(Object patient) {
        if (patient == null) {
            return null;
        }
        if (patient instanceof XPatient) {
            return (XPatient) patient;
        }
        if (patient instanceof XPatientListText) {
            return ((XPatientListText) patient).getPatient();
        }
        if (patient instanceof XBasePatient) {
            return patientAccessor.getPatient(((XBasePatient) patient).getId());
        }
        if (patient instanceof IDDataObject) {
            return patientAccessor.getPatient(((IDDataObject) patient).getId());
        }
        if (patient instanceof Integer) {
            return patientAccessor.getPatient((Integer) patient);
        }
        throw new IllegalArgumentException("unsupported type " + patient);
    }

    /**
     * Builds the route tree: the two editor routes sit directly under /dashboard, and the
     * remaining actions are grouped under the nested /Patients/ws prefix by the inner routes call.
     */
    @Override
    public RouterFunction<?> getRoutes() {
        return routes(
                "/dashboard",
                routeAction(
                        "/Patients/editPatient",
                        req -> {
                            // SUCCESS is returned once the editor call returns; the route does not
                            // check that the patient exists.
                            final Integer idPatient = req.getRequiredQueryParam("idPatient", Integer.class);
                            openPatientEditor(idPatient);
                            return SUCCESS();
                        }
                ),
                routeAction(
                        "/Patients/patientEncounter",
                        req -> {
                            final Integer idPatient = req.getRequiredQueryParam("idPatient", Integer.class);
                            openPatientEncounterEditor(idPatient);
                            return SUCCESS();
                        }
                ),
                routes(
                        "/Patients/ws",
                        routeAction(
                                "/newReminder",
                                req -> {
                                    // The posted model is converted back with x() so the recall
                                    // editor receives the X form of the patient.
                                    final CPatient p = req.getPostBody(CPatient.class);
                                    Application.get().getApplicationUiPlugin().openNewRecallEditor(p.x());
                                    return SUCCESS();
                                }
                        ),
                        routeAction(
                                "/new",
                                req -> {
                                    // The plugin reports whether the dialog was created; false
                                    // maps to an ERROR with a fixed message.
                                    if (Application.get().getApplicationUiPlugin().openNewPatientEditor()) {
                                        return SUCCESS();
                                    } else {
                                        return ERROR("New patient dialog could not be created");
                                    }
                                }
                        ),
                        routeAction(
                                "/print",
                                req -> {
                                    // Any exception from reading the body or from the print dialog
                                    // becomes an ERROR whose text ends with the exception message.
                                    try {
                                        final CPatient p = req.getPostBody(CPatient.class);
                                        printPatientDocuments(p.x());
                                        return SUCCESS();
                                    } catch (
                                            Exception e) {
                                        return ERROR("Échec d'impression. " + e.getMessage());
                                    }
                                }
                        ),
                        routeAction(
                                "/get",
                                req -> {
                                    final Integer idPatient = req.getRequiredQueryParam("idPatient", Integer.class);
                                    final XPatient xPatient = getXPatient(
                                            idPatient
                                    );
                                    // A null from the accessor becomes an ERROR instead of a JSON
                                    // null.
                                    if (xPatient != null) {
                                        return toJsonActionResult(new CPatient(xPatient));
                                    }
                                    return ERROR("Could not find patient");
                                }
                        ),
                        routeAction(
                                "/getByIds",
                                req -> {
                                    // The ids string is passed to getPatientsByIds as it arrives;
                                    // a null answer becomes an empty JSON array through convertToX
                                    // and XToCPatient.
                                    final String ids = req.getRequiredQueryParam("ids");
                                    final CPatient[] list = XToCPatient(convertToX(patientAccessor.getPatientsByIds(ids)));
                                    return toJsonActionResult(list);
                                }
                        ),
                        routeAction(
                                "/getCreatinine",
                                req -> {
                                    final Integer idPatient = req.getRequiredQueryParam("idPatient", Integer.class);
                                    // getCreatinine yields null when its lookup fails, so the
                                    // client can receive a JSON null here rather than an ERROR.
                                    final String creatinine = getCreatinine(
                                            idPatient
                                    );
                                    return toJsonActionResult(creatinine);
                                }
                        ),
                        routeAction(
                                "/curr",
                                req -> {
                                    final Integer idPatient = req.getRequiredQueryParam("idPatient", Integer.class);
                                    // Zero and negative ids are rejected before the UI plugin is
                                    // called; for example idPatient=0 returns the invalid-id
                                    // error.
                                    if (idPatient > 0) {
                                        setCurrentPatientAsync(idPatient);
                                        return SUCCESS();
                                    } else {
                                        return ERROR("Invalid patient id argument");
                                    }
                                }
                        ),
                        routeAction(
                                "/getFusionPatient",
                                req -> {
                                    final Integer idPatient = req.getRequiredQueryParam("idPatient", Integer.class);
                                    // Like getCreatinine, getFusionPatient yields null on failure,
                                    // and that null is sent as the result instead of an ERROR.
                                    final List<CBasePatient> fusionPatient = getFusionPatient(
                                            idPatient
                                    );
                                    return toJsonActionResult(fusionPatient);
                                }
                        ),
                        routeAction(
                                "/lastseen",
                                req -> {
                                    // The last-seen patients arrive as an X array; a null answer
                                    // is sent as an empty array.
                                    final CPatient[] list = XToCPatient(patientAccessor.findLastSeen());
                                    return toJsonActionResult(list);
                                }
                        ),
                        routeAction(
                                "/identifiers",
                                req -> {
                                    final List<CBaseIdentifierType> list = findIdentifiers();
                                    return toJsonActionResult(list);
                                }
                        ),
                        routeAction(
                                "/save",
                                req -> {
                                    final CPatient cpatient = req.getPostBody(CPatient.class);
                                    // The second argument is the default, so askQuestion is true
                                    // when the parameter is absent; it is passed to save
                                    // unchanged.
                                    final Boolean askQuestion = req.getQueryParam("askQuestion", true, Boolean.class);
                                    return toJsonActionResult(save(cpatient, askQuestion));
                                }
                        ),
                        routeAction(
                                "/saveFusion",
                                req -> {
                                    final CFusionPatient fusionPatient = req.getPostBody(CFusionPatient.class);
                                    // Fusion saves pass false for askQuestion regardless of any
                                    // request parameter.
                                    return toJsonActionResult(saveFusion(fusionPatient, false));
                                }
                        ),
                        routeAction(
                                "/openFile",
                                req -> {
                                    // Both arguments are null, so openPatientFile falls back to
                                    // the person plugin's current patient, or sends a null
                                    // patient, and the message is filtered by a
                                    // WebSocketFilterById built from a null id.
                                    openPatientFile(null, null);
                                    return SUCCESS();
                                }
                        ),
                        routeAction(
                                "/telmedtexto",
                                req -> {
                                    Integer idPatient = req.getRequiredQueryParam("idPatient", Integer.class);
                                    String cell = req.getRequiredQueryParam("cell", String.class);
                                    String room = req.getRequiredQueryParam("room", String.class);
                                    // The text is sent only when the cell number is non-empty and
                                    // the patient id is positive; otherwise the route still
                                    // answers SUCCESS without sending anything.
                                    if (StringUtils.isNotEmpty(cell) && idPatient != null && idPatient > 0) {
                                        // The room is appended to the fixed address base as plain
                                        // text; no HTML escaping is applied on this route.
                                        String messageBase = "TelMed Ofys " + "https://tm.telmed.example/" + room;
                                        try {
                                            // The map carries the patient id, the cell number and
                                            // the message under the keys id, no and txt; its
                                            // values must be Serializable, which Integer and
                                            // String are.
                                            HashMap<String, Serializable> mapAppt = new HashMap<>();
                                            mapAppt.put("id", idPatient);
                                            mapAppt.put("no", cell);
                                            mapAppt.put("txt", messageBase);
                                            ReturnObject sent = Application.get().getDataAccessors().getPatientAccessor().sendTexto(mapAppt);
                                            // A returned status that does not allow proceeding
                                            // becomes an ERROR with that status message;
                                            // exceptions of either kind also become an ERROR with
                                            // their message.
                                            if (!sent.getStatus().isOkToProceed()) {
                                                return ERROR(sent.getStatus().getMessage());
                                            }
                                        } catch (StatusException e) {
                                            return ERROR(e.getMessage());
                                        } catch (Exception e) {
                                            return ERROR(e.getMessage());
                                        }
                                    }
                                    return SUCCESS();
                                }
                        ),
                        routeAction(
                                "/telmedemail",
                                req -> {
                                    Integer idPatient = req.getRequiredQueryParam("idPatient", Integer.class);
                                    String email = req.getRequiredQueryParam("email", String.class);
                                    String with = req.getRequiredQueryParam("with", String.class);
                                    String room = req.getRequiredQueryParam("room", String.class);
                                    // idClient, idPatient, with, email, the escaped link and the
                                    // fixed type telmed are all forwarded to sendEmails in one
                                    // map.
                                    Integer idClient = req.getRequiredQueryParam("idClient", Integer.class);
                                    // The room goes inside a double-quoted href, so it is
                                    // HTML-escaped first. A room value of a"b becomes a&quot;b.
                                    String messageBase = "<a href=\"" + "https://tm.telmed.example/" + escapeHtml(room) + "\">" + "TelMed Ofys" + "</a>";

                                    // No returned status is inspected here: only a thrown
                                    // exception turns into an ERROR, and otherwise the route
                                    // answers SUCCESS.
                                    try {
                                        HashMap<String, Serializable> map = new HashMap<String, Serializable>();
                                        map.put("idClient", idClient);
                                        map.put("idPatient", idPatient);
                                        map.put("txt", messageBase);
                                        map.put("with", with);
                                        map.put("email", email);
                                        map.put("type", "telmed");
                                        Application.get().getDataAccessors().getPatientAccessor().sendEmails(map);
                                    } catch (StatusException e) {
                                        return ERROR(e.getMessage());

                                    } catch (Exception e) {
                                        return ERROR(e.getMessage());

                                    }

                                    return SUCCESS();
                                }
                        ),
                        routeAction(
                                "/setAsUsed",
                                req -> {
                                    Integer id = req.getRequiredQueryParam("idPatient", Integer.class);
                                    // Marks the patient as used through the accessor; the answer
                                    // is a JSON action result wrapping null.
                                    patientAccessor.setAsUsed(id);
                                    return toJsonActionResult(null);
                                }
                        ),
                        routeAction(
                                "/search",
                                req -> {
                                    CPatient[] list;
                                    try {
                                        // The q parameter arrives Base64 encoded and defaults to
                                        // BLANK when absent. Any failure, from decoding through
                                        // the search, is logged and answered with an empty array
                                        // rather than an error, so the client sees no results.
                                        final Base64DecodedString q = req.getQueryParam("q", Base64DecodedString.BLANK, Base64DecodedString.class);
                                        list = XToCPatient(convertToX(patientAccessor.findPatient(q.getDecoded())));
                                    } catch (Exception e) {
                                        list = XToCPatient(null);
                                        logger.log(Level.SEVERE, "Patient search failed", e);
                                    }
                                    return toJsonActionResult(list);
                                }
                        ),
                        routeAction(
                                "/patientDependents",
                                req -> {
                                    Integer id = req.getRequiredQueryParam("idPatient", Integer.class);
                                    // Dependents arrive as X patients directly, without the
                                    // list-text unwrapping that the searches need.
                                    final CPatient[] list = XToCPatient(patientAccessor.findPatientDependents(id));
                                    return toJsonActionResult(list);
                                }
                        ),
                        routeAction(
                                "/findPatientExactNoDossier",
                                req -> {
                                    // The file number is required and Base64 encoded; an exact
                                    // match returns one patient, and no match becomes an ERROR.
                                    final Base64DecodedString noDossier = req.getRequiredQueryParam("noDossier", Base64DecodedString.class);
                                    final XPatient xPatient = patientAccessor.findPatientExactNoDossier(noDossier.getDecoded());
                                    if (xPatient != null) {
                                        return toJsonActionResult(new CPatient(xPatient));
                                    }
                                    return ERROR("Could not find patient");
                                }
                        ),
                        routeAction(
                                "/searchAdvanced",
                                req -> {
                                    CPatient[] list;
                                    try {
                                        final PatientSyncAccessorClient.PatientSearchQuery data = req.getPostBody(PatientSyncAccessorClient.PatientSearchQuery.class);
                                        // Only a non-empty q is decoded, here through the
                                        // application's Base64 processor as UTF-8; null and the
                                        // empty string are left as they are.
                                        if (data.q != null && !data.q.equals("")) {
                                            data.q = Application.get().getBase64Processor().decodeUTF8(data.q);
                                        }
                                        // Each missing optional field gets a default before the
                                        // search: false for the boolean flags, an empty phone
                                        // number, and -1 for the two professional ids.
                                        if (data.noLimit == null) {
                                            data.noLimit = false;
                                        }
                                        if (data.noTelephone == null) {
                                            data.noTelephone = "";
                                        }
                                        if (data.inObjectUsage == null) {
                                            data.inObjectUsage = false;
                                        }
                                        if (data.idProfessionnal == null) {
                                            data.idProfessionnal = -1;
                                        }
                                        if (data.idIntervenant == null) {
                                            data.idIntervenant = -1;
                                        }
                                        if (data.rdvsToMove == null) {
                                            data.rdvsToMove = false;
                                        }
                                        if (data.returnOneOrNull == null) {
                                            data.returnOneOrNull = false;
                                        }
                                        // Failure handling matches /search: any exception yields
                                        // an empty array and a log entry.
                                        list = XToCPatient(convertToX(patientAccessor.findPatient(data)));
                                    } catch (Exception e) {
                                        list = XToCPatient(null);
                                        logger.log(Level.SEVERE, "Patient advanced search failed", e);
                                    }
                                    return toJsonActionResult(list);
                                }
                        )
                )
        );
    }

    /**
     * Escapes the five characters that are significant in HTML text and in quoted attributes. For
     * example, "a&b<c" becomes "a&amp;b&lt;c". Null becomes an empty string rather than "null".
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return "";
        }
        // Capacity starts at the input length; each escaped character makes the builder grow as
        // needed.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the flag detail object cast to String. A null object gives null through the cast,
     * and any failure, including a null answer or an object that is not a String, is logged and
     * also yields null.
     */
    public String getCreatinine(int idPatient) {
        String p = "";
        try {
            p = (String) patientAccessor.getPatientFlagDetail(idPatient).getObj();
            return p;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "failed to get creatinine", e);
            return null;
        }

    }

    /**
     * Converts each target patient of the fusion record to a CBasePatient through an XBasePatient;
     * the root patient is not included. Any failure, such as a null answer or an object that is
     * not an XFusionPatient, is logged and gives null rather than a partial list.
     */
    public List<CBasePatient> getFusionPatient(int idPatient) {
        List<CBasePatient> patientList = new ArrayList<>();
        try {
            XFusionPatient p = (XFusionPatient) patientAccessor.getFusionPatient(idPatient).getObj();
            for (IPatient pat : p.getTargetPatients()) {
                patientList.add(new CBasePatient(new XBasePatient(pat)));
            }
            return patientList;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "failed to get fusion patient", e);
            return null;
        }

    }

    public List<CBaseIdentifierType> findIdentifiers() {
        // A new combo accessor is created on each call; the unchecked cast assumes the answer for
        // the identifier type holds XIdentifierType elements, which the editable list then wraps
        // as CBaseIdentifierType.
        List<XIdentifierType> res = (List<XIdentifierType>) new CompletionComboSyncAccessor().findAllCompletionComboType(XBaseIdentifierType.type);
        List<CBaseIdentifierType> types = new CEditableDataObjectList<>(res, CBaseIdentifierType.class);
        return types;
    }

    /**
     * Saves the posted patient and reshapes the answer for JSON: the accessor object may be one
     * XPatient or an array of them, and either way it is replaced by a list of CPatient. Possible
     * duplicates under DUPLICATE_PATIENT are converted from XPatient to CPatient inside the status
     * data, so the client receives the same model for both.
     */
    public ReturnObject save(CPatient pat, boolean askQuestion) {
        XPatient xpat = pat.x();
        ReturnObject answer = patientAccessor.save(xpat, askQuestion);
        // This runs only when the save answered a status that allows proceeding (no pending
        // question), and it uses the id carried by the posted model.
        if (pat.mustDeleteFutureAppointmentAndRecallOnDelete && answer.getStatus().isOkToProceed()) {
            appointmentAccessor.suppressFuturApp(pat.idPatient);
        }
        final XPatient[] res;
        if (answer.getObj() instanceof XPatient) {
            res = new XPatient[]{(XPatient) answer.getObj()};
        } else {
            // Anything other than a single XPatient is cast to an array; a null object leaves res
            // null, which skips all conversion and returns the answer with its object and
            // duplicate data untouched.
            res = (XPatient[]) answer.getObj();
        }
        IStatus notif = answer.getStatus().getStatus(IStatus.Severity.NEED_MORE_INFO);
        IStatus duplicatePatient = answer.getStatus().getStatus("DUPLICATE_PATIENT");
        if (res != null) {
            ArrayList<CPatient> retour = new ArrayList<>();
            for (XPatient i : res) {

                // The update is announced only when no NEED_MORE_INFO status exists and the
                // overall status is OK, so an answer still waiting for a user decision sends no
                // notification.
                if (notif == null && answer.getStatus().isOK()) {
                    newLocalDataObjectNotificationSafe(i);
                }
                retour.add( new CPatient( i));
            }
            // Only an ArrayList payload is converted; any other data shape stays as the accessor
            // returned it.
            if (duplicatePatient != null && duplicatePatient.getData() != null && duplicatePatient.getData() instanceof ArrayList) {
                ArrayList<CPatient> possibledupes = new ArrayList<>();
                ArrayList<XPatient> xpossibledupes = (ArrayList<XPatient>) duplicatePatient.getData();
                for (XPatient app : xpossibledupes) {
                    possibledupes.add(new CPatient(app));
                }
                duplicatePatient.setData(possibledupes);
            }
            answer.setObj(retour);
        }
        return answer;
    }

    /**
     * Copies the target patients and the root from the posted fusion model into a new
     * XFusionPatient, converting each with x(), then delegates the save; the accessor answer is
     * returned without reshaping.
     */
    public ReturnObject saveFusion(CFusionPatient fusionPatient, Boolean askQuestion) {
        XFusionPatient xfusion = new XFusionPatient();
        for (CBasePatient cbase : fusionPatient.getTargetPatients()) {
            xfusion.getTargetPatients().add(cbase.x());
        }
        xfusion.setRootPatient(fusionPatient.getRootPatient().x());
        return patientAccessor.saveFusion(xfusion, askQuestion);
    }

    /**
     * Asks the client matched by clientUid to open its courriel page with no payload; failures are
     * only logged.
     */
    public void openCourriel(String clientUid) {
        try {
            ServerResponses.sendJsonToClient(new WebSocketFilterById(clientUid), "courriel.openPage", null);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error opening courriel in ofys 5.", e);
        }
    }

    /**
     * With no patient given, the person plugin's current patient is used if one is set, else a
     * null payload is sent; the courriel.createNew message goes only to the client matched by
     * clientUid. Failures are logged with the patient text.
     */
    public void newCourriel(XPatient patient, String clientUid) {
        try {
            final CPatient cpatient;
            if (patient == null && Application.get().getPersonPluginController().getCurrentPatient() != null) {
                cpatient = new CPatient(Application.get().getPersonPluginController().getCurrentPatient());
            } else if (patient == null) {
                cpatient = null;
            } else {
                cpatient = new CPatient(patient);
            }
            ServerResponses.sendJsonToClient(new WebSocketFilterById(clientUid), "courriel.createNew", cpatient);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error opening courreil in ofys 5 with linked patient=" + StringUtils.safeToString(logger, patient), e);
        }
    }

    /**
     * Chooses the payload the same way as newCourriel and sends it as patient.openFile to the
     * client matched by clientUid; failures are only logged.
     */
    public void openPatientFile(XPatient patient, String clientUid) {
        try {
            final CPatient cpatient;
            if (patient == null && Application.get().getPersonPluginController().getCurrentPatient() != null) {
                cpatient = new CPatient(Application.get().getPersonPluginController().getCurrentPatient());
            } else if (patient == null) {
                cpatient = null;
            } else {
                cpatient = new CPatient(patient);
            }
            ServerResponses.sendJsonToClient(new WebSocketFilterById(clientUid), "patient.openFile", cpatient);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error opening patien file in ofys 5. patient=" + StringUtils.safeToString(logger, patient), e);
        }
    }

    /**
     * Errors while notifying are logged, not thrown, so a failed notification does not turn a
     * completed save into a failed request.
     */
    private void newLocalDataObjectNotificationSafe(XPatient patient) {
        try {
            Application.get().getGlobalInstances().getNotificationSystem().sendDataObjectUpdatedNotification(patient);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to send local notification for patient " + StringUtils.safeToString(logger, patient), e);
        }
    }
}
