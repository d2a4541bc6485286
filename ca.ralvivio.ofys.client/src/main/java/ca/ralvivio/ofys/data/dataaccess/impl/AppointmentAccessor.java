/*
 * Client side of the appointment service: each method builds a session-bound web request to
 * getPath plus an operation name, fills a map of named values, posts it and returns the server's
 * ReturnObject. Dates travel as dayFrom1970 numbers, id and date lists as comma-joined text, enums
 * through value or values, and whole objects through serialize under the key "dataObject".
 * Appointment and recall lookups pass the reply through adaptFindAppointmentsReturnObject, which
 * turns an array payload into a list. Four operations (a single de garde type change, emails, text
 * messages and save) turn off the standard retry before posting.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.data.dataaccess.IAppointmentAccessor;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.dataaccess.ISessionProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateDeGardeType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateMessageType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentObjects;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields of its own; the client, connection info and session all reach BaseAccessor
 * through the constructor.
 */
public class AppointmentAccessor extends BaseAccessor implements IAppointmentAccessor {

    /**
     * Base of every route here, built from the inherited contextRoot; each method appends "/" and
     * an operation name, e.g. "/save", which must match the server route exactly or that call
     * fails.
     */
    private static String getPath() {
        return "/" + contextRoot + "/jaxrs/AppointmentAccessor";
    }

    public AppointmentAccessor(RestfulClient restfulClient, IConnectionInfoProvider connectionInfoProvider, ISessionProvider sessionProvider) {
        super(restfulClient, connectionInfoProvider, sessionProvider);
    }

    @Override
    public ReturnObject changeAppointmentDateDeGardeTypes(List<LocalDate> dates, List<Integer> profs, List<XAppointmentDateDeGardeType> deGardeTypes) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/changeAppointmentDateDeGardeTypes"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        // dayFrom1970 turns each LocalDate into a day number, and JoinList with the separator ","
        // renders the list as one text value; profs [3, 7], for example, are sent as "3,7".
        post.put("dates", new JoinList(",", dayFrom1970(dates)).toString());
        post.put("profs", new JoinList(",", profs).toString());
        // values maps each enum in the list to its stored value before the comma join, so the list
        // order of types is kept in the text sent.
        post.put("deGardeTypes", new JoinList(",", values(deGardeTypes)).toString());

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject changeAppointmentDateDeGardeType(List<LocalDate> dates, List<Integer> profs, XAppointmentDateDeGardeType deGardeType) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/changeAppointmentDateDeGardeType"), "application/octet-stream", "application/json");
        // With the standard retry disabled, a failed post here is not reissued automatically by
        // the builder; the caller gets the outcome of the single attempt.
        wb.disableStandardRetry();

        Map<String, Object> post = new HashMap<>();
        post.put("dates", new JoinList(",", dayFrom1970(dates)).toString());
        post.put("profs", new JoinList(",", profs).toString());
        // The cast to EnumWithValue fixes the parameter type the value call binds to; the single
        // enum goes as one value, not as joined text.
        post.put("deGardeType", value((EnumWithValue) deGardeType));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject changeAppointmentDateMessage(List<LocalDate> dates, List<Integer> profs, String message, XAppointmentDateMessageType messageType) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/changeAppointmentDateMessage"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("dates", new JoinList(",", dayFrom1970(dates)).toString());
        post.put("profs", new JoinList(",", profs).toString());
        // message is put in the map unchanged; HashMap accepts a null value, so no check happens
        // before posting.
        post.put("message", message);
        post.put("messageType", value((EnumWithValue) messageType));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject changePatientRecallStatus(int patientRecallId, XStatus newStatus) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/changePatientRecallStatus"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        // Keys such as "id" and "newStatus" are the names the server endpoint reads; renaming one
        // here breaks that operation without any compile error.
        post.put("id", patientRecallId);
        post.put("newStatus", value(newStatus));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject findAvailableAppointmentSpaces(XSearchPeriodCriteria criteria) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/findAvailableAppointmentSpaces"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        // serialize turns the whole criteria object into one value carried under "dataObject", the
        // same key used by every object-valued call in this class.
        post.put("dataObject", serialize(criteria));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject findFutureAppointmentsByPatient(int patientId, String sortBy, Integer limit) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/findFutureAppointmentsByPatient"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("sortBy", sortBy);
        // limit is an Integer, so null can be passed; it is stored in the map as a null entry
        // rather than omitted.
        post.put("limit", limit);

        ReturnObject response = wb.post(ReturnObject.class, post);
        // The raw reply may carry an array; the adapter swaps it for a list before the caller sees
        // it.
        response = adaptFindAppointmentsReturnObject(response);

        return response;
    }

    @Override
    public ReturnObject findFutureFamillyAppointmentsByPatient(int patientId, String sortBy) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/findFutureFamillyAppointmentsByPatient"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);

        ReturnObject response = wb.post(ReturnObject.class, post);
        response = adaptFindAppointmentsReturnObject(response);

        return response;
    }

    @Override
    public ReturnObject findPastAppointmentsByPatient(int patientId, String sortBy, Integer limit) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/findPastAppointmentsByPatient"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);
        post.put("sortBy", sortBy);
        post.put("limit", limit);

        ReturnObject response = wb.post(ReturnObject.class, post);
        response = adaptFindAppointmentsReturnObject(response);

        return response;
    }

    @Override
    public ReturnObject findAllAppointmentsByPatient(int patientId) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/findAllAppointmentsByPatient"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);

        ReturnObject response = wb.post(ReturnObject.class, post);
        response = adaptFindAppointmentsReturnObject(response);

        return response;
    }

    @Override
    public ReturnObject findPatientRecall(XPatientRecallSearchCriteria criteria) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/findPatientRecall"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("dataObject", serialize(criteria));

        ReturnObject response = wb.post(ReturnObject.class, post);
        // Recall searches use the same adapter, so an XPatientRecall[] payload also comes back as
        // a list.
        response = adaptFindAppointmentsReturnObject(response);

        return response;
    }

    @Override
    public ReturnObject countPatientRecallAndFutureAppointment(int idPatient) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/countPatientRecallAndFutureAppointment"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("id", idPatient);

        // The count comes back as the server sent it, with no adapting step.
        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject suppressPatientRecallAndFutureAppointment(int idPatient) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/suppressPatientRecallAndFutureAppointment"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("id", idPatient);

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject findTodayAppointmentsByPatient(int patientId) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/findTodayAppointmentsByPatient"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("id", patientId);

        ReturnObject response = wb.post(ReturnObject.class, post);
        response = adaptFindAppointmentsReturnObject(response);

        return response;
    }

    @Override
    public ReturnObject getReservedAppointment() {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/getReservedAppointment"), "application/octet-stream", "application/json");

        // An empty map is still posted; the only context the server gets is what
        // buildWebBuilderWithSession attached to the request.
        Map<String, Object> post = new HashMap<>();

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject deleteReservedAppt(ArrayList<Serializable> dataObject) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/deleteReservedAppt"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        // The list of reserved-appointment items is serialized as a single value; the delete,
        // extend and save calls for reserved appointments share this shape and differ only in the
        // route.
        post.put("dataObject", serialize(dataObject));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject extendsReservedAppt(ArrayList<Serializable> dataObject) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/extendsReservedAppt"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("dataObject", serialize(dataObject));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject saveReservedAppt(ArrayList<Serializable> dataObject) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/saveReservedAppt"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("dataObject", serialize(dataObject));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject sendEmails(HashMap<String, Map<String, Serializable>> params) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/sendEmails"), "application/octet-stream", "application/json");
        // Retry is turned off before sending emails, so a failed post is not resent by the
        // standard retry.
        wb.disableStandardRetry();

        Map<String, Object> post = new HashMap<>();
        // The nested map of per-key parameters is serialized as one value under "dataObject".
        post.put("dataObject", serialize(params));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject sendTexto(HashMap<String, Serializable> params) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/sendTexto"), "application/octet-stream", "application/json");
        // As with emails, retry is turned off so a text message post is not resent by the standard
        // retry.
        wb.disableStandardRetry();

        Map<String, Object> post = new HashMap<>();
        post.put("dataObject", serialize(params));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject findAppointmentsByProfessional(int idProf, LocalDate date) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/findAppointmentsByProfessional"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("id", idProf);
        // The single date goes as its dayFrom1970 number under the key "date1970", and the reply
        // passes through the adapter like the patient lookups.
        post.put("date1970", dayFrom1970(date));

        ReturnObject response = wb.post(ReturnObject.class, post);
        response = adaptFindAppointmentsReturnObject(response);

        return response;
    }

    @Override
    public ReturnObject getAppointmentAppointmentDates(LocalDate cacheStart, LocalDate cacheEnd, List<Integer> professionalIds) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/getAppointmentAppointmentDates"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        // cacheStart and cacheEnd bound the range as two day numbers, and the professional ids go
        // as comma-joined text under "professionalIds".
        post.put("cacheStart", dayFrom1970(cacheStart));
        post.put("cacheEnd", dayFrom1970(cacheEnd));
        post.put("professionalIds", new JoinList(",", professionalIds).toString());

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject getAppointmentAppointmentDatesDeGarde(LocalDate cacheStart) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/getAppointmentAppointmentDatesDeGarde"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("cacheStart", dayFrom1970(cacheStart));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject getAppointmentBaseAppointmentDates(LocalDate cacheStart, LocalDate cacheEnd, List<Integer> professionalIds) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/getAppointmentBaseAppointmentDates"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("cacheStart", dayFrom1970(cacheStart));
        post.put("cacheEnd", dayFrom1970(cacheEnd));
        post.put("professionalIds", new JoinList(",", professionalIds).toString());

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject getAppointmentBaseAppointmentDates2(HashMap<Integer, LocalDateRange> dateIntervalsByProfessionnals) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/getAppointmentBaseAppointmentDates2"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        // Unlike the range-based variant, this one sends a separate date range per professional id
        // as a serialized map, so professionals can be queried over different dates in one call.
        post.put("dataObject", serialize(dateIntervalsByProfessionnals));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject getAppointmentCompleteDateContainer(LocalDate cacheStart, LocalDate cacheEnd, List<Integer> professionalIds) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/getAppointmentCompleteDateContainer"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("cacheStart", dayFrom1970(cacheStart));
        post.put("cacheEnd", dayFrom1970(cacheEnd));
        post.put("professionalIds", new JoinList(",", professionalIds).toString());

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject getAppointmentObjects(XAppointmentObjects objects) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/getAppointmentObjects"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("dataObject", serialize(objects));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject save(IDataObject dataObject, boolean askQuestion) {
        // The cast to Serializable makes this call bind to the Serializable overload; without it
        // the call would resolve back to this same method and recurse. An IDataObject that is not
        // Serializable throws ClassCastException here.
        return save((Serializable)dataObject, askQuestion);
    }

    @Override
    public ReturnObject save(Serializable dataObject, boolean askQuestion) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/save"), "application/octet-stream", "application/json");
        // Retry is off for save, so a failed post is not resent by the standard retry and the
        // single attempt's result is returned.
        wb.disableStandardRetry();

        Map<String, Object> post = new HashMap<>();
        post.put("dataObject", serialize(dataObject));
        // askQuestion is sent beside the object under its own key; delete sends the same pair of
        // keys.
        post.put("askQuestion", askQuestion);

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject setPatientStatus(int appointmentId, XPatientStatus ptStatusId) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/setPatientStatus"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("appointmentId", appointmentId);
        // The patient status goes through value without a cast and lands under "statusId", the
        // same key the appointment status call uses.
        post.put("statusId", value(ptStatusId));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject setAppointmentStatus(int appointmentId, XAppointmentStatus ptStatusId) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/setAppointmentStatus"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("appointmentId", appointmentId);
        // Here the status is cast to EnumWithValue before value; both status setters post the
        // appointment id under "appointmentId", not "id".
        post.put("statusId", value((EnumWithValue) ptStatusId));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject setPatientArrived(int appointmentId) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/setPatientArrived"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("id", appointmentId);

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject setPatientRecallNote(int patientRecallId, String note) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/setPatientRecallNote"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("id", patientRecallId);
        post.put("note", note);

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject setPatientSeen(int appointmentId) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/setPatientSeen"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("id", appointmentId);

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject getPatientRecall(int recallId, boolean xbase) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/getPatientRecall"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("id", recallId);
        post.put("xbase", xbase);

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject delete(IDataObject dataObject, boolean askQuestion) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/delete"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("dataObject", serialize(dataObject));
        post.put("askQuestion", askQuestion);

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject getProfessionalsWithSchedule(LocalDate theDate) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/getProfessionalsWithSchedule"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        // The date is sent under the lowercase key "thedate", which differs from the "date1970"
        // key used by the professional lookup.
        post.put("thedate", dayFrom1970(theDate));

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject findAppointmentPeriodTypes(Integer idPeriodType) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/findAppointmentPeriodTypes"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        // idPeriodType is an Integer, so a null id can be sent and is stored in the map as a null
        // entry.
        post.put("id", idPeriodType);

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    @Override
    public ReturnObject findAppointmentTypes(Integer idType) {
        WebBuilder wb = buildWebBuilderWithSession(this.getSecureURI(getPath() + "/findAppointmentTypes"), "application/octet-stream", "application/json");

        Map<String, Object> post = new HashMap<>();
        post.put("id", idType);

        ReturnObject response = wb.post(ReturnObject.class, post);

        return response;
    }

    /**
     * Rewrites the payload of a reply in place: an IAppointment[], XAppointment[] or
     * XPatientRecall[] becomes a list built by MiscUtil.asList, and any other payload is left
     * untouched. For example, a reply holding an XPatientRecall[2] comes back as the same
     * ReturnObject holding a two-element list.
     */
    protected ReturnObject adaptFindAppointmentsReturnObject(ReturnObject returnObject) {
        // A missing reply is passed through as null instead of failing on getObj.
        if (returnObject == null)
            return null;
        // Branches are tried in this order, so an array that passes an earlier instanceof never
        // reaches a later branch; a null payload fails every instanceof and stays null.
        if (returnObject.getObj() instanceof IAppointment[]) {
            IAppointment[] ret = (IAppointment[])returnObject.getObj();
            // setObj replaces the payload on the same ReturnObject, so the reply passed in is
            // changed, not copied.
            returnObject.setObj(MiscUtil.asList(ret));
        } else if (returnObject.getObj() instanceof XAppointment[]) {
            XAppointment[] ret = (XAppointment[])returnObject.getObj();
            returnObject.setObj(MiscUtil.asList(ret));
        } else if (returnObject.getObj() instanceof XPatientRecall[]) {
            XPatientRecall[] ret = (XPatientRecall[])returnObject.getObj();
            returnObject.setObj(MiscUtil.asList(ret));
        }

        // Returns the same instance it received, now holding a list when one of the array types
        // matched.
        return returnObject;
    }

}
