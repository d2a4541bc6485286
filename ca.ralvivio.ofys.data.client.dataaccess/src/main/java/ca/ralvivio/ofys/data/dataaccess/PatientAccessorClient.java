/*
 * Forwards patient lookups, searches and usage updates to a patient accessor taken from the
 * application, through one cached proxy per connection. Most methods follow one pattern: ask
 * isOkToCallFunction whether a call under a string key may start, call the accessor, hand the
 * ReturnObject to an ICallback or return it, and release the same key with functionCallEnded in a
 * finally block. Asynchronous variants put this work in the run method of an anonymous DoThread,
 * while the Sync variants and a few others run it on the caller's thread. Failures are logged and
 * then passed to callback.exception, turned into a null result, or rethrown, depending on the
 * method.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.PatientFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientFamilly;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.util1.date.LocalDateRange;

import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;

/**
 * Client proxy to maintain reseach of patient
 * 
 */
@SuppressWarnings(
{ "unchecked", "rawtypes" }
)
public class PatientAccessorClient extends BaseAccessorClient implements ISearchTextAccessor
{
    // Shared cached proxy. getInstance replaces it whenever a different connection is requested,
    // and several run methods read the accessor through it instead of through this.
    private static PatientAccessorClient instance;
    // Patient accessor fetched from the application's data accessors at construction; every data
    // call in this class goes through it.
    private final IPatientAccessor accessor;

    // Methods
    public static PatientAccessorClient getInstance() throws CannotConnectToServerException
    {
        // Uses the application's global connection info, so this overload yields the proxy for the
        // current default connection.
        return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
    };

    public static PatientAccessorClient getInstance(IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException
    {
        // A new proxy is built when none exists yet or when the cached one's connection info is
        // not equal to the requested one; for an equal connection the cached one is reused. Asking
        // for connection B after A replaces the A proxy, so only one connection is cached at a
        // time.
        if (instance == null || !(instance.getConnectionInfo().equals(serverConnectionInfo)))
            instance = new PatientAccessorClient(serverConnectionInfo);

        return PatientAccessorClient.instance;
    }

    private PatientAccessorClient(final IConnectionInfo connectionInfo) throws CannotConnectToServerException
    {
        super(connectionInfo);
        try
        {
            // Any exception while fetching the accessor is turned into a
            // CannotConnectToServerException that carries the connection info and the cause.
            this.accessor = Application.get().getDataAccessors().getPatientAccessor();
        }
        catch (final Exception e)
        {
            final CannotConnectToServerException e2 = new CannotConnectToServerException(connectionInfo, e);
            // Logged as a throwing event under the name "cinit" before being thrown, so a
            // construction failure reaches both the log and the caller of getInstance.
            BaseAccessorClient.logger.throwing(getClass().getName(), "cinit", e2);
            throw e2;
        }
    }

    // Asynchronous; answers through the callback with the accessor's last-used patients. The
    // session argument is not passed on. When isOkToCallFunction refuses the key, this method
    // itself does not call the callback.
    public void findLastUsed(XSession session, final ICallback callback)
    {
        if (isOkToCallFunction("PatientAccessorClient.findLastUsed", callback))
        {
            final DoThread thread = new DoThread()
            {
                @Override
                public ICallback run()
                {
                    try
                    {

                        // Reads the accessor through the static instance at run time, so if
                        // getInstance has since swapped in a proxy for another connection, that
                        // proxy's accessor answers.
                        callback.response(PatientAccessorClient.instance.accessor.findLastUsed());
                    }
                    catch (final Exception e)
                    {
                        callback.exception(e);
                        // The callback is told of the failure before it is logged; the finally
                        // block then releases the key whether the call succeeded or failed.
                        Log.severe("Erreur", e);
                    }
                    finally
                    {
                        functionCallEnded("PatientAccessorClient.findLastUsed", callback);
                    }
                    return callback;
                }
            };
        }
    }

    // Asynchronous flag lookup for one patient. Unlike findLastUsed, a refused call ends the
    // callback with kill().
    public void getPatientFlag(XSession session, final Integer idPatient, final ICallback callback)
    {

        if (isOkToCallFunction("PatientAccessorClient.getPatientFlag", callback))
        {

            final DoThread thread = new DoThread()
            {
                @Override
                public ICallback run()
                {
                    try
                    {
                        // The whole ReturnObject is passed on unchanged; reading the flags out of
                        // it is left to the callback.
                        final ReturnObject ret = PatientAccessorClient.instance.accessor.getPatientFlag(idPatient);
                        callback.response(ret);
                    }
                    catch (final Exception e)
                    {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    }
                    finally
                    {
                        functionCallEnded("PatientAccessorClient.getPatientFlag", callback);
                    }
                    return callback;
                }
            };
        }
        else
        {
            callback.kill();
        }
    }

    // Asynchronous identifier lookup that takes and releases the same "getPatientFlag" key as
    // getPatientFlag, so the two calls are gated as one function rather than separately.
    public void findPatientIdentifiers(XSession session, final Integer idPatient, final ICallback callback)
    {

        if (isOkToCallFunction("PatientAccessorClient.getPatientFlag", callback))
        {
            final DoThread thread = new DoThread()
            {
                @Override
                public ICallback run()
                {
                    try
                    {
                        callback.response(PatientAccessorClient.instance.accessor.findPatientIdentifiers(idPatient));
                    }
                    catch (final Exception e)
                    {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    }
                    finally
                    {
                        functionCallEnded("PatientAccessorClient.getPatientFlag", callback);
                    }
                    return callback;
                }
            };
        }
        else
        {
            // Same refusal handling as getPatientFlag: the callback is killed rather than
            // answered.
            callback.kill();
        }
    }

    // Blocking variant gated under its own "findPatientIdentifiers" key, distinct from the key the
    // asynchronous version uses. It returns null both when the call is refused and when the
    // accessor throws, because the exception is only logged.
    public ReturnObject findPatientIdentifiersSync(XSession session, final Integer idPatient)
    {
        ReturnObject ro = null;
        if (isOkToCallFunction("PatientAccessorClient.findPatientIdentifiers"))
        {
            try
            {
                ro = PatientAccessorClient.instance.accessor.findPatientIdentifiers(idPatient);
            }
            catch (final Exception e)
            {
                Log.severe("Erreur", e);
            }
            finally
            {
                functionCallEnded("PatientAccessorClient.findPatientIdentifiers");
            }
            // ro is still null here if the accessor threw.
            return ro;
        }

        return ro;
    }

    // Asynchronous detail lookup for one flag type of one patient. Both values go to the accessor
    // as given, and a refused call kills the callback.
    public void getPatientFlagDetail(XSession session, final Integer idPatient, final PatientFlag flagType, final ICallback callback)
    {
        if (isOkToCallFunction("PatientAccessorClient.getPatientFlagDetail", callback))
        {
            final DoThread thread = new DoThread()
            {
                @Override
                public ICallback run()
                {
                    try
                    {

                        callback.response(PatientAccessorClient.instance.accessor.getPatientFlagDetail(idPatient, flagType));
                    }
                    catch (final Exception e)
                    {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    }
                    finally
                    {
                        functionCallEnded("PatientAccessorClient.getPatientFlagDetail", callback);
                    }
                    return callback;
                }
            };
        }
        else
        {
            callback.kill();
        }
    }

    // Asynchronous; answers with the accessor's most-used patients. As in findLastUsed, a refused
    // call is not reported to the callback by this method.
    public void findMostUsed(XSession session, final ICallback callback)
    {
        if (isOkToCallFunction("PatientAccessorClient.findMostUsed", callback))
        {
            final DoThread thread = new DoThread()
            {
                @Override
                public ICallback run()
                {
                    try
                    {
                        callback.response(PatientAccessorClient.instance.accessor.findMostUsed());
                    }
                    catch (final Exception e)
                    {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    }
                    finally
                    {
                        functionCallEnded("PatientAccessorClient.findMostUsed", callback);
                    }
                    return callback;
                }
            };
        }
    };

    // Blocking; records the patient as used through the accessor and returns its ReturnObject.
    // Null comes back when the call is refused or when the accessor throws, so a null result does
    // not tell those cases apart.
    public Object setAsUsed(XSession session, int patientId)
    {
        ReturnObject returnObject = null;
        if (isOkToCallFunction("PatientAccessorClient.setAsUsed"))
        {
            try
            {
                // Uses this proxy's own accessor, not the one reached through the static instance.
                returnObject = this.accessor.setAsUsed(patientId);
            }
            catch (final Exception e)
            {
                Log.severe("Erreur", e);
            }
            finally
            {
                functionCallEnded("PatientAccessorClient.setAsUsed");
            }
            return returnObject;
        }
        else
        {
            return returnObject;
        }
    }

    // Asynchronous patient fetch. The gating key ends with uniqueKey, so calls under different
    // keys, such as "PatientAccessorClient.getPatient1" and "PatientAccessorClient.getPatient2",
    // are gated separately, while a repeat of the same key is gated with the first.
    public void getPatient(final int uniqueKey, XSession session, final ICallback callback, final int patientId)
    {
        if (isOkToCallFunction("PatientAccessorClient.getPatient" + uniqueKey, callback))
        {
            final DoThread thread = new DoThread()
            {
                @Override
                public ICallback run()
                {
                    try
                    {

                        final ReturnObject returnObject = PatientAccessorClient.this.accessor.getPatient(patientId);
                        callback.response(returnObject);
                    }
                    catch (final Exception e)
                    {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    }
                    finally
                    {
                        functionCallEnded("PatientAccessorClient.getPatient" + uniqueKey, callback);
                    }
                    return callback;
                }
            };
        }
    }

    // Blocking patient fetch gated under a key that ends with the patient id, so fetches of
    // different patients are gated separately. It returns null only when the call is refused;
    // otherwise it returns a patient or throws.
    public XPatient getPatientSync(XSession session, int patientId) throws Exception
    {
        String function = "PatientAccessorClient.getPatient" + patientId;

        if (isOkToCallFunction(function))
        {
            try
            {

                final ReturnObject returnObject = this.accessor.getPatient(patientId);

                // The accessor's object may be a single XPatient or an XPatient array. An array
                // must hold exactly one patient, so an array of two or of zero ends in an
                // exception naming the id.
                if (returnObject.getObj() instanceof XPatient[])
                {
                    XPatient[] xpts = (XPatient[]) returnObject.getObj();
                    if (xpts != null && xpts.length == 1)
                    {
                        return xpts[0];
                    }
                    else
                    {
                        throw new Exception((xpts == null ? "Patient on trouvé" : "ai trouvé > 1 XPatient") + " pour idPatient:" + patientId);
                    }

                }
                else if (returnObject.getObj() instanceof XPatient)
                {
                    return (XPatient) (returnObject == null ? null : returnObject.getObj());
                }
                else
                {
                    // Any other object type, including a null object, is reported on standard
                    // output with its class name and then fails with an exception.
                    System.out.println("N'est pas une instance de XPatient ou XPatient[] : " + (returnObject.getObj() == null ? "returnObject.getObj() is null" : returnObject.getObj().getClass().getName().toString()));
                    throw new Exception("N'est pas une instance de XPatient ou XPatient[]");
                }
            }
            catch (final Exception e)
            {
                // Every failure, including the exceptions thrown just above, is logged at SEVERE
                // and rethrown unchanged, and the finally block still releases the key.
                logger.log(Level.SEVERE, "Failed to get Patient " + patientId, e);
                throw e;

            }
            finally
            {
                functionCallEnded(function);
            }
        }
        // Reached only when isOkToCallFunction refused the key.
        return null;
    }

    // Search-text entry point built on findPatient. The record number is searched as nameDossier,
    // the other criteria are left empty, idIntervenant is -1 and deleted is false. returnOneOrNull
    // is true unless specialCase is 1, so specialCase 0 asks for one patient or none while 1 drops
    // that request. uniqueKey is not used.
    @Override
    public void findFromSearchText(int uniqueKey, XSession session, ICallback callback, int specialCase, String recordNumber)
    {
        findPatient(session, callback, false, recordNumber, null, null, null, null, null, null, false, null, new Integer(-1), false, null, specialCase != 1, false);
    }

    // Asynchronous. Answers with the base patient for the id. The call is taken and released
    // under the "getBasePatient" key.
    @Override
    public void findFromId(final int uniqueKey, XSession session, final ICallback callback, final int idPatient)
    {
        if (isOkToCallFunction("PatientAccessorClient.getBasePatient", callback))
        {
            final DoThread thread = new DoThread()
            {
                @Override
                public ICallback run()
                {
                    try
                    {

                        // getBasePatientSync takes the same key, so the asynchronous and blocking
                        // base lookups are gated together.
                        final ReturnObject returnObject = PatientAccessorClient.this.accessor.getBasePatient(idPatient);
                        callback.response(returnObject);

                    }
                    catch (final Exception e)
                    {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    }
                    finally
                    {
                        functionCallEnded("PatientAccessorClient.getBasePatient", callback);
                    }
                    return callback;
                }
            };
        }

    }

    public void findFamilly(XSession session, final ICallback callback, final int idPatient, final EnumSet<XPatientFamilly> filter)
    {
        // The key joins the patient id and the filter's hash code, using 0 for a null filter, so
        // requests differing in either get different keys. For example, patient 42 with no filter
        // gives "PatientAccessorClient.findFamilly420".
        final String key = "PatientAccessorClient.findFamilly" + idPatient + (filter == null ? 0 : filter.hashCode());
        if (isOkToCallFunction(key, callback))
        {
            final DoThread thread = new DoThread()
            {
                @Override
                public ICallback run()
                {
                    try
                    {
                        // The enum set is packed into one Integer by EnumWithValues.toSet, the
                        // form in which the accessor takes the filter.
                        final Integer filterValue = EnumWithValues.toSet(filter);
                        final ReturnObject returnObject = PatientAccessorClient.this.accessor.findFamilly(idPatient, filterValue);
                        callback.response(returnObject);
                    }
                    catch (final Exception e)
                    {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    }
                    finally
                    {
                        // Releases the same combined key built before the thread, captured as a
                        // final local.
                        functionCallEnded(key, callback);
                    }
                    return callback;
                }
            };
        }
    }

    // Asynchronous batch fetch by a list of ids. uniqueKey and session are not used, and every
    // call shares the single "findSimplePatientFromIds" key.
    public void getSimplePatients(final int uniqueKey, XSession session, final ICallback callback, final List<Integer> ids)
    {
        if (isOkToCallFunction("PatientAccessorClient.findSimplePatientFromIds", callback))
        {
            final DoThread thread = new DoThread()
            {
                @Override
                public ICallback run()
                {
                    try
                    {
                        final ReturnObject returnObject = PatientAccessorClient.this.accessor.getSimplePatients(ids);
                        callback.response(returnObject);
                    }
                    catch (final Exception e)
                    {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    }
                    finally
                    {
                        functionCallEnded("PatientAccessorClient.findSimplePatientFromIds", callback);
                    }
                    return callback;
                }
            };
        }
    }

    // Asynchronous multi-criteria search. Every argument after the callback goes to the accessor
    // in the same order, and the call is gated under "PatientAccessorClient.findPatient", the key
    // that findPatientSync also takes.
    public void findPatient(XSession session, final ICallback callback, final boolean noLimit, final String nameDossier, final String noDossier, final String nam,
            final String[] dateDernActivite, final String noTelephone, final String[] dateRapp, final String note, final boolean inObjectUsage, final Integer idProfessionnal,
            final Integer idIntervenant, final boolean rdvsToMove, final List<XSite> sites, final boolean returnOneOrNull, final Boolean deleted)
    {
        if (isOkToCallFunction("PatientAccessorClient.findPatient", callback))
        {
            final DoThread thread = new DoThread()
            {
                @Override
                public ICallback run()
                {
                    try
                    {
                        final ReturnObject returnObject = PatientAccessorClient.this.accessor.findPatient(noLimit, nameDossier, noDossier, nam, dateDernActivite, noTelephone,
                                dateRapp, note, inObjectUsage, idProfessionnal, idIntervenant, rdvsToMove, sites, returnOneOrNull, deleted);
                        callback.response(returnObject);

                    }
                    catch (final Exception e)
                    {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    }
                    finally
                    {
                        functionCallEnded("PatientAccessorClient.findPatient", callback);
                    }
                    return callback;
                }
            };
        }
    }

    // Same search as findPatient but run on the caller's thread. The result still arrives through
    // callback.response or callback.exception, before this method returns. Because it shares the
    // findPatient key, a blocking search and an asynchronous one are gated together.
    public void findPatientSync(XSession session, final ICallback callback, final boolean noLimit, final String nameDossier, final String noDossier, final String nam, final String[] dateDernActivite, final String noTelephone, final String[] dateRapp, final String note, final boolean inObjectUsage, final Integer idProfessionnal, final Integer idIntervenant,
            final boolean rdvsToMove, final List<XSite> sites, final boolean returnOneOrNull, final Boolean deleted)
    {
        if (isOkToCallFunction("PatientAccessorClient.findPatient", callback))
        {
            try
            {
                final ReturnObject returnObject = PatientAccessorClient.this.accessor.findPatient(noLimit, nameDossier, noDossier, nam, dateDernActivite, noTelephone, dateRapp, note, inObjectUsage, idProfessionnal, idIntervenant, rdvsToMove, sites, returnOneOrNull, deleted);
                callback.response(returnObject);

            }
            catch (final Exception e)
            {
                callback.exception(e);
                Log.severe("Erreur", e);
            }
            finally
            {
                functionCallEnded("PatientAccessorClient.findPatient", callback);
            }

        }
    }

    // Exact record-number lookup run on the caller's thread; it answers through the callback
    // before returning.
    public void findPatientExactNoDossier(final ICallback callback, final String noDossier)
    {
        if (isOkToCallFunction("PatientAccessorClient.findPatientExactNoDossier", callback))
        {
            try
            {
                final ReturnObject returnObject = PatientAccessorClient.this.accessor.findPatientExactNoDossier(noDossier);
                callback.response(returnObject);
            }
            catch (final Exception e)
            {
                callback.exception(e);
                Log.severe("Erreur", e);
            }
            finally
            {
                functionCallEnded("PatientAccessorClient.findPatientExactNoDossier", callback);
            }
        }
    }

    // Asynchronous light fetch of one patient. uniqueKey is not part of the key, so all
    // simple-patient fetches, blocking ones included, share
    // "PatientAccessorClient.getSimplePatient".
    public void getSimplePatient(final int uniqueKey, XSession session, final ICallback callback, final int patientId)
    {
        if (isOkToCallFunction("PatientAccessorClient.getSimplePatient", callback))
        {
            final DoThread thread = new DoThread()
            {
                @Override
                public ICallback run()
                {
                    try
                    {
                        // instance here is the static cached proxy, read when run executes.
                        final ReturnObject returnObject = instance.accessor.getSimplePatient(patientId);
                        callback.response(returnObject);

                    }
                    catch (final Exception e)
                    {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    }
                    finally
                    {
                        functionCallEnded("PatientAccessorClient.getSimplePatient", callback);
                    }
                    return callback;
                }
            };
        }
    }

    // Blocking light fetch. It returns null when the call is refused or when the accessor gives no
    // ReturnObject.
    public XPatient getSimplePatientSync(final int uniqueKey, XSession session, final int patientId) throws Exception
    {
        final String function = "PatientAccessorClient.getSimplePatient";
        if (isOkToCallFunction(function))
        {
            try
            {
                final ReturnObject returnObject = PatientAccessorClient.instance.accessor.getSimplePatient(patientId);
                if (returnObject == null)
                {
                    return null;
                }
                else
                {
                    XPatient pt = null;
                    // Unlike getPatientSync, an array whose length is not 1 gives null rather than
                    // an exception; for example, an array of two patients yields null.
                    if (returnObject.getObj() instanceof XPatient[])
                    {
                        XPatient[] xpts = (XPatient[]) returnObject.getObj();
                        if (xpts.length == 1)
                        {
                            pt = xpts[0];
                        }
                    }
                    else
                    {
                        // Any object that is not an array is cast directly. A null object gives
                        // null, and an object of another type throws ClassCastException, which the
                        // catch logs and rethrows.
                        pt = (XPatient) returnObject.getObj();
                    }
                    return pt;
                }
            }
            catch (final Exception e)
            {
                logger.log(Level.SEVERE, "Failed to get simple patient " + patientId, e);
                throw e;

            }
            finally
            {
                functionCallEnded(function);
            }
        }

        return null;
    }


    // Blocking base-patient fetch. It returns null when the call is refused or when the accessor
    // returns no ReturnObject, and otherwise casts its object to XBasePatient. Failures are logged
    // with the patient id and rethrown.
    public XBasePatient getBasePatientSync(final int uniqueKey, final XSession session, final int patientId) throws Exception
    {
        final String function = "PatientAccessorClient.getBasePatient";
        if (isOkToCallFunction(function))
        {
            try
            {
                final ReturnObject returnObject = PatientAccessorClient.instance.accessor.getBasePatient(patientId);
                return (XBasePatient) (returnObject == null ? null : returnObject.getObj());
            }
            catch (final Exception e)
            {
                logger.log(Level.SEVERE, "Failed to get base patient " + patientId, e);
                throw e;
            }
            finally
            {
                functionCallEnded(function);
            }
        }
        return null;
    }

    public void getFusionPatient(final int uniqueKey, final XSession session, final ICallback callback, final int patientId)
    {
        // The key ends with uniqueKey, so fusion fetches under different keys are gated
        // separately.
        final String function = "PatientAccessorClient.getFusionPatient" + uniqueKey;
        if (isOkToCallFunction(function, callback))
        {
            final DoThread thread = new DoThread()
            {
                @Override
                public ICallback run()
                {
                    try
                    {
                        callback.response(PatientAccessorClient.instance.accessor.getFusionPatient(patientId));
                    }
                    catch (final Exception e)
                    {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    }
                    finally
                    {
                        functionCallEnded(function, callback);
                    }
                    return callback;
                }
            };
        }
    }

    // Hands the base class the accessor, typed as the patient accessor.
    @Override
    protected IPatientAccessor getAccessor()
    {
        return this.accessor;
    }

    // Asynchronous summary for one patient. Inside the thread, the professional id and date range
    // are packed into an XFindPatientSummaryCriteria and sent along with the patient id.
    public void findPatientSummary(XSession session, final ICallback callback, final int idPatient, final Integer idProf, final LocalDateRange dateRange)
    {
        if (isOkToCallFunction("PatientAccessorClient.findPatientSummary", callback))
        {
            final DoThread thread = new DoThread()
            {
                @Override
                public ICallback run()
                {
                    try
                    {

                        // A fresh criteria object is built for each call, and its fields are
                        // assigned directly from the captured arguments.
                        final XFindPatientSummaryCriteria parameters = new XFindPatientSummaryCriteria();
                        parameters.idProf = idProf;
                        parameters.dateRange = dateRange;

                        final ReturnObject returnObject = PatientAccessorClient.this.accessor.findPatientSummary(idPatient, parameters);
                        callback.response(returnObject);

                    }
                    catch (final Exception e)
                    {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    }
                    finally
                    {
                        // The key released here is the "findPatientSummary" key taken above.
                        functionCallEnded("PatientAccessorClient.findPatientSummary", callback);
                    }
                    return callback;
                }
            };
        }
    }

    // Blocking group search. The gate is asked with a null callback, and null is returned when it
    // refuses. Accessor failures reach the caller after the key is released.
    public ReturnObject find(XSession session, Group group) throws Exception
    {
        if (isOkToCallFunction("PatientAccessorClient.find", null))
        {
            try
            {
                return this.accessor.find(group);

            }
            catch (final Exception e)
            {
                // The exception is rethrown unchanged; releasing the key is left to the finally
                // block.
                throw e;
            }
            finally
            {
                functionCallEnded("PatientAccessorClient.find", null);
            }
        }
        else
        {
            return null;
        }
    }

    // Always throws UnsupportedOperationException, whatever patient is given.
    public ReturnObject validNam(IPatient patient)
    {
        throw new UnsupportedOperationException();
    }

}
