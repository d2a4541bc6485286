/*
 * Builds person lookups on top of data-fetching methods left abstract to subclasses: users,
 * professionals, employees and replacement records. From these it derives display names, a
 * professional-then-employee resolution of a person id, and lookups driven by the session person
 * id in Application's global instances. It also reads on/off print preferences through the
 * preferences controller and answers replacement queries. Every replacement query streams
 * findAllReplacements, ignores records flagged deleted and compares dates in a closed range, so
 * both end days count. The sensitive-patient check relies on getSessionProfessionnal.
 */
package ca.ralvivio.ofys.client.modules.person;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonReplacement;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import java.util.ArrayList;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public abstract class AbstractPersonPluginController implements IPersonPluginController {
    private static final Logger logger = Logger.getLogger(AbstractPersonPluginController.class.getName());
    
    @Override
    public String getUserCompleteName(Integer idUser) {
        // An unknown user gives the fixed text infodata, as in the two methods below; otherwise
        // the result reads as the person name followed by the user text in brackets, e.g. Name
        // [text].
        XBaseUser user = getUser(idUser);
        if (user == null)
            return "infodata";
        return user.getPersonName() + " [" + user.getText() + "]";
    }

    @Override
    public String getUserName(Integer idUser) {
        XBaseUser user = getUser(idUser);
        if (user == null)
            return "infodata";
        return user.str;
    }

    @Override
    public String getUserPersonName(Integer idUser) {
        XBaseUser user = getUser(idUser);
        if (user == null)
            return "infodata";
        return user.getPersonName();
    }

    @Override
    public abstract XBaseUser getUser(Integer idUser);

    @Override
    public abstract XBaseUser getUserByIdPerson(Integer idPerson);

    @Override
    public XBasePerson getBasePersonByIdPerson(Integer id) {
        // A null id returns null before any lookup, so nothing is logged for it.
        if (id == null)
            return null;
        // Tries professional then employee with the last flag false, and only when both miss
        // repeats the pair with it true; logging is off in all four calls, so a person found by
        // none is reported once, by the severe log below.
        XBaseProfessionnal prof = getBaseProfessionnalByIdPerson(id, false, false);
        if (prof != null)
            return prof;
        XBaseEmployee employee = getBaseEmployeeByIdPerson(id, false, false);
        if (employee != null)
            return employee;
        prof = getBaseProfessionnalByIdPerson(id, false, true);
        if (prof != null)
            return prof;
        employee = getBaseEmployeeByIdPerson(id, false, true);
        if (employee != null)
            return employee;
        logger.log(Level.SEVERE, "Unable to resolve idPerson " + id + " as an employee or as a professionnal. returning null.");
        return null;
    }

    @Override
    public abstract Set<XBaseUser> getUsers();

    @Override
    public XProfessionnal getSessionXProfessionnal() {
        // The session person id is passed on unchecked, so a missing session person is handled by
        // the implementing class's getProfessionnalByIdPerson.
        Integer idPerson = Application.get().getGlobalInstances().getSessionPerson();
        return getProfessionnalByIdPerson(idPerson, false);
    }

    @Override
    public XBaseProfessionnal getSessionProfessionnal() {
        Integer idPerson = Application.get().getGlobalInstances().getSessionPerson();
        return getBaseProfessionnalByIdPerson(idPerson, false);
    }

    @Override
    public XBaseProfessionnal getSessionSuperviseur() {
        // Only an Integer preference other than -1 names a supervisor; a missing value, any other
        // type, or -1 gives null.
        Object v = Application.get().getPreferencesPluginController().getUserProp("superviseurId");
        if (v != null && v instanceof Integer) {
            Integer vi = (Integer) v;
            if (vi != -1)
                return getBaseProfessionnal(vi);
        }
        return null;
    }

    @Override
    public void setSessionSuperviseur(Integer id) {
    }

    @Override
    public void setDirectPrint(boolean enabled) {
    }

    @Override
    public boolean getDirectPrint() {
        // No value is kept in this class; each call asks the preferences controller again.
        return isPreferenceOn(Application.get().getPreferencesPluginController().getUserProp("user_settings_DirectPrint"));
    }

    /**
     * The value of an on/off preference. It may be stored as an Integer, where only 1 means true,
     * as a String ("1" or "true", as the dashboard sets it) or as a Boolean. A missing value gives
     * false.
     */
    public static boolean isPreferenceOn(Object v) {
        if (v instanceof Integer)
            return new Integer(1).equals((Integer) v);
        // For example "1", "true" and "TRUE" give true, since parseBoolean ignores case, while
        // "yes" or "0" give false; an Integer 2 also gives false.
        if (v instanceof String)
            return "1".equals(v) || Boolean.parseBoolean((String) v);
        return Boolean.TRUE.equals((Boolean) v);
    }

    @Override
    public void setPrintRxDevSep(boolean enabled) {
    }

    @Override
    public boolean getPrintRxDevSep() {
        // Same rule as getDirectPrint.
        return isPreferenceOn(Application.get().getPreferencesPluginController().getUserProp("user_settings_PrintRxDevSep"));
    }

    @Override
    public abstract XBaseProfessionnal getProfessionnalByNoProf(String noProf);

    @Override
    public XBaseProfessionnal getBaseProfessionnalByIdPerson(Integer idPerson) {
        if (idPerson == null)
            return null;
        // The one- and two-argument lookups by person id pass true for the last flag, whereas
        // getBasePersonByIdPerson tries false first.
        return getBaseProfessionnalByIdPerson(idPerson, true, true);
    }

    @Override
    public XBaseProfessionnal getBaseProfessionnalByIdPerson(Integer idPerson, boolean logIfNotFound) {
        if (idPerson == null)
            return null;
        return getBaseProfessionnalByIdPerson(idPerson, logIfNotFound, true);
    }

    @Override
    public abstract XBaseProfessionnal getBaseProfessionnalByIdPerson(Integer idPerson, boolean logIfNotFound, boolean serveurServeillancePlugin);

    @Override
    public abstract Stream<XBaseProfessionnal> getTreatingProfessionnals();

    @Override
    public abstract XBaseProfessionnal getBaseProfessionnal(Integer id);

    @Override
    public XBaseEmployee getSessionEmployee() {
        Integer idPerson = Application.get().getGlobalInstances().getSessionPerson();
        return getBaseEmployeeByIdPerson(idPerson, false);
    }

    @Override
    public XBaseEmployee getBaseEmployeeByIdPerson(Integer idPerson) {
        if (idPerson == null)
            return null;
        // As with professionals, the one-argument form logs misses and the two-argument form
        // passes its own flag, both with the last flag true.
        return getBaseEmployeeByIdPerson(idPerson, true, true);
    }

    @Override
    public XBaseEmployee getBaseEmployeeByIdPerson(Integer idPerson, boolean mustLogFailed) {
        if (idPerson == null)
            return null;
        return getBaseEmployeeByIdPerson(idPerson, mustLogFailed, true);
    }

    @Override
    public abstract XBaseEmployee getBaseEmployeeByIdPerson(Integer idPerson, boolean logIfNotFound, boolean serveurServeillancePlugin);

    @Override
    public abstract INamValidatorService getNamValidatorService();

    @Override
    public abstract Stream<XPersonReplacement> findAllReplacements();

    @Override
    public Stream<XBaseProfessionnal> getWhoProfReplace(Integer id, final LocalDate baseDate) {
        // A negative id gives an empty stream; id must not be null, since this comparison unboxes
        // it.
        if (id < 0)
            return new ArrayList<XBaseProfessionnal>().stream();
        // The filter reads prof's person id, so id must resolve to a professional whenever
        // replacement records exist.
        final XBaseProfessionnal prof = getBaseProfessionnal(id);
        // One range object is overwritten with each record's dates just before that record's test,
        // so each test sees only the current record; CLOSED makes both the start and end days
        // match.
        final LocalDateRange range = new LocalDateRange();
        range.notation = RangeNotation.CLOSED;
        return findAllReplacements().map(r -> {
            // A record counts when it is not flagged deleted and prof is its replacing person; a
            // null deleted flag counts as not deleted.
            if (!Boolean.TRUE.equals(r.getIsDeletedB()) && r.getIdReplacementPerson().equals(prof.getIdPerson())) {
                range.start = r.getStartDate();
                range.end = r.getEndDate();
                if (range.contains(baseDate)) {
                    // The replaced person is resolved with logging on; records that fail the test,
                    // or whose person does not resolve, map to null and are dropped by the filter
                    // that follows.
                    return getBaseProfessionnalByIdPerson(r.getIdReplacedPerson());
                }
            }
            return null;
        }).filter(e -> e != null);
    }

    @Override
    public boolean doesProfReplace(Integer id, final LocalDate baseDate) {
        // Same record test as the date-based getWhoProfReplace, but findAny stops at the first
        // match and no professional is resolved.
        if (id < 0)
            return false;
        final XBaseProfessionnal prof = getBaseProfessionnal(id);
        final LocalDateRange range = new LocalDateRange();
        range.notation = RangeNotation.CLOSED;
        return findAllReplacements().filter(r -> {
            if (!Boolean.TRUE.equals(r.getIsDeletedB()) && r.getIdReplacementPerson().equals(prof.getIdPerson())) {
                range.start = r.getStartDate();
                range.end = r.getEndDate();
                if (range.contains(baseDate)) {
                    return true;
                }
            }
            return false;
        }).findAny().isPresent();
    }

    @Override
    public Stream<XBaseProfessionnal> getWhoProfReplace(Integer id, final LocalDateRange baseRange) {
        if (id < 0)
            return new ArrayList<XBaseProfessionnal>().stream();
        final XBaseProfessionnal prof = getBaseProfessionnal(id);
        final LocalDateRange range = new LocalDateRange();
        range.notation = RangeNotation.CLOSED;
        return findAllReplacements().filter(r -> {
            if (!Boolean.TRUE.equals(r.getIsDeletedB()) && r.getIdReplacementPerson().equals(prof.getIdPerson())) {
                range.start = r.getStartDate();
                range.end = r.getEndDate();
                // A record matches when baseRange.intersect accepts its closed range, rather than
                // when it contains a single date.
                if (baseRange.intersect(range)) {
                    return true;
                }
            }
            return false;
        }).map(r -> getBaseProfessionnalByIdPerson(r.getIdReplacedPerson()));
    }

    @Override
    public XBaseProfessionnal getWhoReplaceProf(Integer id, final LocalDate baseDate) {
        if (id < 0)
            return null;
        final XBaseProfessionnal prof = getBaseProfessionnal(id);
        final LocalDateRange range = new LocalDateRange();
        range.notation = RangeNotation.CLOSED;
        // Reverses the direction: matches records in which prof is the replaced person and returns
        // the replacing professional of the first match in stream order, or null when none
        // matches.
        return findAllReplacements().filter(r -> {
            if (!Boolean.TRUE.equals(r.getIsDeletedB()) && r.getIdReplacedPerson().equals(prof.getIdPerson())) {
                range.start = r.getStartDate();
                range.end = r.getEndDate();
                if (range.contains(baseDate)) {
                    return true;
                }
            }
            return false;
        }).map(r -> getBaseProfessionnalByIdPerson(r.getIdReplacementPerson())).findFirst().orElse(null);
    }

    @Override
    public void checkAgainstPatientSensibleMarker(IPatient patient) throws StatusException {
        // Turns a denied access into a StatusException of ERROR severity with a localized message;
        // granted access returns normally.
        if (!isPatientClinicalFileAccessGrantedForSessionProfessionnal(patient))
            throw new StatusException(new Status(IStatus.Severity.ERROR, Messages.getString("CE_PATIENT_A_DES_RESTRICTIONS_SUR_LACCES_A_SES_DONNEES_CLINIQUES")));
    }

    @Override
    public boolean isPatientClinicalFileAccessGrantedForSessionProfessionnal(IPatient patient) {
        // Rules in order: a null patient is denied; a patient whose sensitive flag is not TRUE,
        // null included, is allowed; a sensitive patient with no treating professional is allowed;
        // otherwise only a session professional equal to the treating one is allowed, and no
        // session professional means denied.
        if (patient == null)
            return false;
        if (!Boolean.TRUE.equals(patient.getIsSensible()))
            return true;
        if (patient.getTreatingProfessionnal() == null)
            return true;
        XBaseProfessionnal sessionProfessionnal = getSessionProfessionnal();
        if (sessionProfessionnal == null)
            return false;
        return sessionProfessionnal.equals(patient.getTreatingProfessionnal());
    }
}
