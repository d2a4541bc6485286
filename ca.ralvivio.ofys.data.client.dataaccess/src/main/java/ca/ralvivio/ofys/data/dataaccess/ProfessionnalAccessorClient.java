/*
 * Client-side wrapper that fetches professional records from an accessor obtained through the
 * application and offers each lookup as a callback-driven call or a synchronous one. One static
 * instance is kept and is replaced whenever a different connection info is requested. Each guarded
 * call builds a string key from the method name and its id arguments and proceeds only when
 * isOkToCallFunction accepts that key. It then releases the key with functionCallEnded in a
 * finally block. Callback variants put the remote call in the run() of a DoThread, pass the result
 * to callback.response or the failure to callback.exception, and log errors.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalWebCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XWebSearchProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.library.log.Log;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProfessionnalAccessorClient extends BaseAccessorClient implements ISearchTextAccessor {
    private static final Logger logger = Logger.getLogger(ProfessionnalAccessorClient.class.getName());

    /**
     * Shared by all callers, and the callback bodies read the accessor through this field when
     * they run, so they use whichever instance is current at that moment.
     */
    private static ProfessionnalAccessorClient instance;
    private final IProfessionnalAccessor accessor;

    /**
     * Takes the connection info held by the application's global instances.
     */
    public static ProfessionnalAccessorClient getInstance() throws CannotConnectToServerException {
        IConnectionInfo connectionInfo = Application.get().getGlobalInstances().getConnectionInfo();
        return getInstance(connectionInfo);
    }

    /**
     * An instance is rebuilt when none exists or when its connection info is not equal to the one
     * passed, and that fresh instance is returned without the accessibility check made here. When
     * the existing instance already matches, an inaccessible connection raises
     * CannotConnectToServerException, which is logged through logger.throwing before being thrown.
     */
    public static ProfessionnalAccessorClient getInstance(IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
        if (instance == null || !instance.getConnectionInfo().equals(serverConnectionInfo)) {
            instance = new ProfessionnalAccessorClient(serverConnectionInfo);
        } else if (!serverConnectionInfo.isAccessible()) {
            CannotConnectToServerException e = new CannotConnectToServerException(serverConnectionInfo);
            logger.throwing(instance.getClass().getName(), "getInstance", e);
            throw e;
        }
        return instance;
    }

    /**
     * Any failure getting the accessor from the application's data accessors is wrapped in
     * CannotConnectToServerException with the original as cause, so getInstance callers see only
     * that exception type.
     */
    private ProfessionnalAccessorClient(IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
        super(serverConnectionInfo);
        try {
            this.accessor = Application.get().getDataAccessors().getProfessionnalAccessor();
        } catch (Exception e) {
            CannotConnectToServerException e2 = new CannotConnectToServerException(serverConnectionInfo, e);
            logger.throwing(this.getClass().getName(), "cinit", e2);
            throw e2;
        }
    }

    @Override
    public IProfessionnalAccessor getAccessor() {
        return accessor;
    }

    /**
     * The key includes functionCallId, so id 3 gives
     * "ProfessionnalAccessorClient.countAllAppointmentProfessionnals3" and calls with distinct ids
     * are guarded separately. The raw ReturnObject is handed to callback.response.
     */
    public void countAllAppointmentProfessionnals(final int functionCallId, XSession session, final ICallback callback) {
        if (isOkToCallFunction("ProfessionnalAccessorClient.countAllAppointmentProfessionnals"+functionCallId, callback)) {
            new DoThread() {
                public ICallback run() {
                    try {
                        callback.response(instance.getAccessor().countAllAppointmentProfessionnals());
                    } catch (Exception e) {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    } finally {
                        // Runs on success and on failure, so the key taken by isOkToCallFunction
                        // is released in both cases.
                        functionCallEnded("ProfessionnalAccessorClient.countAllAppointmentProfessionnals"+functionCallId, callback);
                    }
                    return callback;
                }
            };
        }
    }

    /**
     * Returns null when isOkToCallFunction refuses the key or when the accessor returns no
     * ReturnObject, and otherwise the unwrapped getObj() value. For professionnalId 42 and xbase
     * true the key is "ProfessionnalAccessorClient.getProfessionnal42true". Exceptions are logged
     * and rethrown, and the key is still released by the finally block.
     */
    public Object getProfessionnalSync(XSession session, final int professionnalId, final boolean xbase) throws Exception {
        Object ret = null;
        String funcName = "ProfessionnalAccessorClient.getProfessionnal" + professionnalId + xbase;
        if (isOkToCallFunction(funcName)) {
            try {
                ReturnObject returnObject = instance.getAccessor().getProfessionnal(professionnalId, xbase);
                ret = returnObject == null ? null : returnObject.getObj();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Failed to get Professionnal " + professionnalId, e);
                throw e;
            } finally {
                functionCallEnded(funcName);
            }
        }
        return ret;
    }

    /**
     * Same contract as getProfessionnalSync but looks up by person id, so personId 7 with xbase
     * false gives the key "ProfessionnalAccessorClient.getProfessionnalByIdPersonSync7false".
     */
    public Object getProfessionnalByIdPersonSync(XSession session, final int personId, final boolean xbase) throws Exception {
        Object ret = null;
        String funcName = "ProfessionnalAccessorClient.getProfessionnalByIdPersonSync" + personId + xbase;
        if (isOkToCallFunction(funcName)) {
            try {
                ReturnObject returnObject = instance.getAccessor().getProfessionnalByIdPerson(personId, xbase);
                ret = returnObject == null ? null : returnObject.getObj();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Failed to get Professionnal " + personId, e);
                throw e;
            } finally {
                functionCallEnded(funcName);
            }
        }
        return ret;
    }

    /**
     * Always asks for the non-xbase form. The guard key is built from id while the lookup uses
     * professionnalId.
     */
    @Override
    public void findFromId(final int id, XSession session, ICallback iCallback, final int professionnalId) {
        getProfessionnal(id, session, iCallback, professionnalId, false);
    }
    
    /**
     * The key is built from id alone, so two calls with the same id but different professionnalId
     * or xbase share one key.
     */
    public void getProfessionnal(final int id, XSession session, final ICallback callback, final int professionnalId, final boolean xbase) {
        if (isOkToCallFunction("ProfessionnalAccessorClient.getProfessionnal"+id, callback)) {
            new DoThread() {
                public ICallback run() {
                    try {
                        callback.response(instance.getAccessor().getProfessionnal(professionnalId, xbase));
                    } catch (Exception e) {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    } finally {
                        functionCallEnded("ProfessionnalAccessorClient.getProfessionnal"+id, callback);
                    }
                    return callback;
                }
            };
        }
    }

    /**
     * The key comes from id, and type is the only argument sent to the accessor.
     */
    public void findTreatingProfessionnals(final int id, XSession session, final ICallback callback, final int type) throws RemoteException {
        if (isOkToCallFunction("ProfessionnalAccessorClient.findTreatingProfessionnals"+id, callback)) {
            new DoThread() {
                public ICallback run() {
                    try {
                        callback.response(instance.getAccessor().findTreatingProfessionnals(type));
                    } catch (Exception e) {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    } finally {
                        functionCallEnded("ProfessionnalAccessorClient.findTreatingProfessionnals"+id, callback);
                    }
                    return callback;
                }
            };
        }
    }

    /**
     * Runs on the caller's thread and uses the same key as findTreatingProfessionnals, so for a
     * given id the two share one guard. Errors go to the callback instead of being thrown.
     */
    public void synchronizedFindTreatingProfessionnals(final int id, XSession session, final ICallback callback, final int type) throws Exception {
        if (isOkToCallFunction("ProfessionnalAccessorClient.findTreatingProfessionnals"+id, callback)) {
            try {
                // This logging line sits inside the try, so a failure reading the application's
                // global session id is reported through callback.exception.
                logger.fine("ca.ralvivio.ofys.client.Application.get().getGlobalInstances().getSession().getId().intValue() = "+ Application.get().getGlobalInstances().getSession().getId().intValue() +", type = " + type);
                callback.response(instance.getAccessor().findTreatingProfessionnals(type));
            } catch (Exception e) {
                callback.exception(e);
                Log.severe("Erreur", e);
            } finally {
                functionCallEnded("ProfessionnalAccessorClient.findTreatingProfessionnals"+id, callback);
            }
        }
    }

    /**
     * Delegates as a local, non-web search that expects one match or none, is limited to active
     * records and has no province.
     */
    @Override
    public void findFromSearchText(final int uniqueKey, XSession session, final ICallback iCallback, final int type, final String search) {
        findProfesssionnals(session, iCallback, search, type, false, true, null, true);
    }

    /**
     * The key carries no id, so every call to this method uses the same key.
     */
    public void findProfesssionnals(XSession session, final ICallback callback, final String nameOrCode, final Integer type, final boolean web, 
            final boolean returnOneOrNone, final XWebSearchProvince webProvince, final Boolean isActive) {
        if (isOkToCallFunction("ProfessionnalAccessorClient.findProfessional", callback)) {
            new DoThread() {
                public ICallback run() {
                    try {
                        // The web branch sends only the name or code, the province and
                        // returnOneOrNone; type and isActive play no part there.
                        if (web) {
                            XProfessionnalWebCriteria c = new XProfessionnalWebCriteria();
                            c.nameOrCode = nameOrCode;
                            c.webProvince = webProvince;
                            c.returnOneOrNone = returnOneOrNone;
                            ReturnObject ret = instance.getAccessor().find(c);
                            callback.response(ret);
                        } else {
                            XProfessionnalCriteria c = new XProfessionnalCriteria();
                            c.nameOrCode = nameOrCode;
                            c.returnOneOrNone = returnOneOrNone;
                            // A missing type becomes -1, which matches none of the codes below, so
                            // both flags end up false.
                            int t = type != null?type:-1;
                            // For example, type 4 gives isTreating true and useAppointment false,
                            // type 1 makes both true, and type 3 leaves both false.
                            c.isTreating = t == 1 
                                    || t == 0
                                    || t == 4
                                    || t == 8
                                    || t == 2;
                            c.useAppointment = t == 1 || t == 0;
                            c.isActive = isActive;
                            ReturnObject r = instance.getAccessor().find(c);
                            callback.response(r);
                        }
                    } catch (Exception e) {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    } finally {
                        functionCallEnded("ProfessionnalAccessorClient.findProfessional", callback);
                    }
                    return callback;
                }
            };
        }
    }

    /**
     * Builds criteria the same way as findProfesssionnals but runs on the caller's thread with no
     * guard key. It reads this object's accessor field instead of the static instance, and
     * exceptions from find reach the caller.
     */
    public ReturnObject findProfesssionnalsSync(XSession session, final String nameOrCode, final Integer type, final boolean web, 
            final boolean returnOneOrNone, final XWebSearchProvince webProvince) {
        if (web) {
            XProfessionnalWebCriteria c = new XProfessionnalWebCriteria();
            c.nameOrCode = nameOrCode;
            c.webProvince = webProvince;
            c.returnOneOrNone = returnOneOrNone;
            return accessor.find(c);
        } else {
            XProfessionnalCriteria c = new XProfessionnalCriteria();
            c.nameOrCode = nameOrCode;
            c.returnOneOrNone = returnOneOrNone;
            int t = type != null?type:-1;
            c.isTreating = t == 1 
                    || t == 0
                    || t == 4
                    || t == 8
                    || t == 2;
            c.useAppointment = t == 1 || t == 0;
            return accessor.find(c);
        }
    }

    public void findProfessionnalTypeInUse(int functionCallId, XSession session, final ICallback callback) {
        final String funcName = "ProfessionnalAccessorClient.findProfessionnalTypeInUse"+functionCallId;
        if (isOkToCallFunction(funcName, callback)) {
            new DoThread() {
                public ICallback run() {
                    try {
                        callback.response(instance.getAccessor().findProfessionnalTypeInUse());
                    } catch (Exception e) {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    } finally {
                        functionCallEnded(funcName, callback);
                    }
                    return callback;
                }
            };
        }
    }

    /**
     * Has no guard key and no error handling, so accessor exceptions propagate to the caller.
     */
    public ReturnObject findProfessionnalTypeInUseSync(XSession session) {
        return instance.getAccessor().findProfessionnalTypeInUse();
    }

    /**
     * The key includes functionCallId, and the replacements ReturnObject goes unchanged to the
     * callback.
     */
    public void findAllPersonReplacements(int functionCallId, XSession session, final ICallback callback) {
        final String funcName = "ProfessionnalAccessorClient.findAllPersonReplacements"+functionCallId;
        if (isOkToCallFunction(funcName, callback)) {
            new DoThread() {
                public ICallback run() {
                    try {
                        callback.response(instance.getAccessor().findAllPersonReplacements());
                    } catch (Exception e) {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    } finally {
                        functionCallEnded(funcName, callback);
                    }
                    return callback;
                }
            };
        }
    }

    /**
     * Runs on the caller's thread. Its key ends in "Sync", so it is guarded separately from
     * findAllPersonReplacements with the same id.
     */
    public void findAllPersonReplacementsSync(int functionCallId, XSession session, final ICallback callback) {
        final String funcName = "ProfessionnalAccessorClient.findAllPersonReplacementsSync"+functionCallId;
        if (isOkToCallFunction(funcName, callback)) {
            try {
                callback.response(instance.getAccessor().findAllPersonReplacements());
            } catch (Exception e) {
                callback.exception(e);
                Log.severe("Erreur", e);
            } finally {
                functionCallEnded(funcName, callback);
            }
        }
    }

    /**
     * Same guarded callback pattern as findAllPersonReplacements, keyed by functionCallId.
     */
    public void findAllOtherProviders(int functionCallId, XSession session, final ICallback callback) {
        final String funcName = "ProfessionnalAccessorClient.findAllOtherProviders"+functionCallId;
        if (isOkToCallFunction(funcName, callback)) {
            new DoThread() {
                public ICallback run() {
                    try {
                        callback.response(instance.getAccessor().findAllOtherProviders());
                    } catch (Exception e) {
                        callback.exception(e);
                        Log.severe("Erreur", e);
                    } finally {
                        functionCallEnded(funcName, callback);
                    }
                    return callback;
                }
            };
        }
    }
}
