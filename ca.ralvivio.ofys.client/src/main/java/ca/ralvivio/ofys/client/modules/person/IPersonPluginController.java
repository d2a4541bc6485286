/*
 * Contract of the person controller: resolving users, professionals, employees and person groups
 * by various ids, accessors for the session professional, employee and supervisor, print
 * preferences, replacement queries, the sensitive-patient access check, the current patient, and
 * dispose. AbstractPersonPluginController implements the name, session, preference, replacement
 * and access methods on top of the plain lookups, leaving the rest to concrete classes.
 */
package ca.ralvivio.ofys.client.modules.person;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonReplacement;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public interface IPersonPluginController {
    /**
     * AbstractPersonPluginController answers the three name methods with the fixed text infodata
     * when the user id does not resolve.
     */
    String getUserCompleteName(Integer idUser);

    String getUserName(Integer idUser);

    String getUserPersonName(Integer idUser);

    XBaseUser getUser(Integer idUser);

    XBaseUser getUserByIdPerson(Integer idPerson);

    /**
     * AbstractPersonPluginController tries the professional lookup before the employee one, so a
     * person who resolves as both comes back as a professional.
     */
    XBasePerson getBasePersonByIdPerson(Integer idPerson);

    Set<XBaseUser> getUsers();

    XBaseProfessionnal getSessionProfessionnal();

    XProfessionnal getSessionXProfessionnal();

    /**
     * Implemented in AbstractPersonPluginController from the superviseurId user preference, with
     * -1 or a non-Integer value giving null.
     */
    XBaseProfessionnal getSessionSuperviseur();

    void setSessionSuperviseur(Integer id);

    void setDirectPrint(boolean b);

    /**
     * The abstract implementation reads both on/off values from user preferences through
     * isPreferenceOn.
     */
    boolean getDirectPrint();

    void setPrintRxDevSep(boolean b);

    boolean getPrintRxDevSep();

    XBaseProfessionnal getProfessionnalByNoProf(String noProf);

    XBaseProfessionnal getBaseProfessionnalByIdPerson(Integer idPerson);

    XBaseProfessionnal getBaseProfessionnalByIdPerson(Integer idPerson, boolean logIfNotFound);

    XBaseProfessionnal getBaseProfessionnalByIdPerson(Integer idPerson, Integer servePerson, boolean logIfNotFound, boolean serveurServeillancePlugin);

    /**
     * In AbstractPersonPluginController the shorter overloads pass true for the last flag and
     * return null for a null id.
     */
    XBaseProfessionnal getBaseProfessionnalByIdPerson(Integer idPerson, boolean logIfNotFound, boolean serveurServeillancePlugin);

    XBaseProfessionnal getBaseProfessionnal(Integer id);

    XProfessionnal getProfessionnalByIdPerson(Integer idPerson);

    XProfessionnal getProfessionnalByIdPerson(Integer idPerson, boolean logIfNotFound);

    XProfessionnal getProfessionnalByIdPerson(Integer idPerson, Integer servePerson, boolean logIfNotFound, boolean serveurServeillancePlugin);

    XProfessionnal getProfessionnalByIdPerson(Integer idPerson, boolean logIfNotFound, boolean serveurServeillancePlugin);

    XProfessionnal getProfessionnal(Integer id);

    Stream<XBaseProfessionnal> getTreatingProfessionnals();

    XBaseEmployee getSessionEmployee();

    List<XBaseEmployee> getAllBaseEmployees();

    XBaseEmployee getBaseEmployeeByIdPerson(Integer idPerson);

    XBaseEmployee getBaseEmployeeByIdPerson(Integer idPerson, boolean logIfNotFound);

    XBaseEmployee getBaseEmployeeByIdPerson(Integer idPerson, boolean logIfNotFound, boolean serveurServeillancePlugin);

    XEmployee getEmployeeByIdPerson(Integer idPerson);

    XEmployee getEmployeeByIdPerson(Integer idPerson, boolean logIfNotFound);

    XEmployee getEmployeeByIdPerson(Integer idPerson, boolean logIfNotFound, boolean serveurServeillancePlugin);

    /**
     * DefaultNamValidatorService is an implementation of the returned type.
     */
    INamValidatorService getNamValidatorService();

    /** returns all pairs replacement/replaced. */
    Stream<XPersonReplacement> findAllReplacements();

    /**
     * Stream of professionals which are replaced by the professionnal with id id and a certain base date
     */
    Stream<XBaseProfessionnal> getWhoProfReplace(Integer id, LocalDate baseDate);

    /**
     * boolean if professionnal id is replacing someone at baseDate
     */
    boolean doesProfReplace(Integer id, LocalDate baseDate);

    /**
     * Stream of professionals which are replaced by the professionnal with id id over a certain date range
     */
    Stream<XBaseProfessionnal> getWhoProfReplace(Integer id, LocalDateRange baseRange);

    /**
     * Function returning the {@link XBaseProfessionnal} which replaces the base professionnal id id at base date. If
     * id < 0 returns null
     */
    XBaseProfessionnal getWhoReplaceProf(Integer id, LocalDate baseDate);

    /**
     * Throws instead of returning false when
     * isPatientClinicalFileAccessGrantedForSessionProfessionnal denies access, so callers can
     * abort with the error status.
     */
    void checkAgainstPatientSensibleMarker(IPatient patient) throws StatusException;

    /**
     * In the abstract implementation a null patient is denied and a non-sensitive one is always
     * allowed; a sensitive one is allowed only when it has no treating professional or the session
     * professional is that professional.
     */
    boolean isPatientClinicalFileAccessGrantedForSessionProfessionnal(IPatient patient);

    XPersonGroup getPersonGroupById(Integer id, boolean nullOnInexistent);

    XPersonGroup getPersonGroupById(Integer id, boolean nullOnInexistent, boolean throwOnInexistent);

    Stream<XPersonGroup> getAllPersonGroups();

    Stream<XPersonGroup> getActivePersonGroups();

    XPatient getCurrentPatient();

    void setCurrentPatient(IPatient patient);

    void dispose();
}
