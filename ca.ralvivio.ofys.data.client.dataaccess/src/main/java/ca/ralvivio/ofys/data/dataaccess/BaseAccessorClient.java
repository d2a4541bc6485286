/*
 * Provides the shared client side for calling a remote data accessor that subclasses supply
 * through getAccessor. Save, delete and validation requests either run on the caller's thread
 * (saveSync, deleteSync, validForSaveSync) or are wrapped by DoThread in FutureTasks on a daemon
 * thread pool, with results passed to callbacks. Before a tracked call, isOkToCallFunction probes
 * the server unless it answered within the last minute, shows a cancelable retry dialog on the SWT
 * display thread when it is unreachable, and records the call in a bounded history.
 * functionCallEnded closes each call by refreshing the per-server contact time, killing the
 * callback and clearing any pending timeout. All bookkeeping state is static and shared by every
 * subclass instance.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.callback.DefaultCallback;
import ca.ralvivio.ofys.data.dataaccess.callback.DeleteCallback;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.EventLock;
import ca.ralvivio.util1.Pair;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public abstract class BaseAccessorClient {
    protected final static Logger logger = Logger.getLogger("dataaccess.accessor.client");
    
    /**
     * Non-null from construction on; isOkToCallFunction probes its server address, and
     * functionCallEnded stamps that address in lastConnexionTime.
     */
    protected IConnectionInfo connectionInfo;
    
    protected BaseAccessorClient(IConnectionInfo connectionInfo) {
        if (connectionInfo == null){
            throw new IllegalArgumentException("serverConnectionInfo cant be null");
        }
        this.connectionInfo = connectionInfo;
    }

    protected IConnectionInfo getConnectionInfo() {
        return this.connectionInfo;
    }
    
    /**
     * save and delete cast this object to ISaveAccessor or IDeleteAccessor, or find public
     * save/validForSave methods on its class by reflection. A cast or lookup failure lands in the
     * surrounding catch and is reported as a BUG status or through callback.exception.
     */
    protected abstract Object getAccessor();

    /**
     * Holds up to 100 entries, newest first.
     */
    private static final ArrayDeque<Pair<Long, String>> lastCalls = new ArrayDeque<Pair<Long,String>>(100);
    
    /**
     * Maps a server address to the epoch milliseconds of its last successful contact. An entry
     * younger than one minute lets validThatServerIsAccessible skip the probe entirely.
     */
    protected static ConcurrentHashMap<String, Long> lastConnexionTime = new ConcurrentHashMap<String,Long>(3);
    
    /**
     * Maps a function key to its pending FunctionTimeout. serverResponseReceived removes and kills
     * the entry, and a firing timeout acts only while its key is still present.
     */
    private static ConcurrentHashMap<String, FunctionTimeout> runningCalls = new ConcurrentHashMap<String, FunctionTimeout>();
    
    public static IStatusHandler defaultStatusHandler;
    
    /**
     * Threads are daemons, so pending calls do not keep the JVM alive. The cached pool creates
     * threads on demand and reuses idle ones.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "executorService Thread");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * Every DoThread future is registered here before it starts, so interrupt can find it by id.
     * Access is always synchronized on the list itself, because the cleanup timer mutates it from
     * its own thread.
     */
    private static final List<FutureTask<ICallback>> futures = new ArrayList<FutureTask<ICallback>>();
    private static final Timer futuresCleanTimer = new Timer("futuresCleanTimer", true);
    /**
     * Removes finished futures through the iterator, which is safe while iterating, and logs each
     * one. interrupt can therefore only reach calls that are still running or that finished less
     * than about two seconds ago.
     */
    private static final TimerTask futuresCleanTask = new TimerTask() {
        public void run() {
            synchronized (futures) {
                Iterator<FutureTask<ICallback>> iFutures = futures.iterator();
                FutureTask<ICallback> task;

                while (iFutures.hasNext()) {
                    task = iFutures.next();
                    if (task.isDone()) {
                        logTaskDone(task);
                        iFutures.remove();
                    }
                }
            }
        }
    };

    static {
        // First run is immediate, then it repeats every 2000 ms on a daemon timer thread for the
        // life of the class.
        futuresCleanTimer.schedule(futuresCleanTask, 0, 2000);
    }
    
    
    /**
     * Called only for tasks whose isDone is true, so get() returns at once. A task that threw
     * surfaces as ExecutionException, and a cancelled one as CancellationException. Each case is
     * logged rather than rethrown, so one bad task cannot stop the cleanup timer.
     */
    private static void logTaskDone(FutureTask<ICallback> task) {
        Log.log(logger, "BaseAccessorClient.logTaskDone", new String[] {"task"}, new Object[] {task});
        
        try {
            ICallback callback = task.get();
            
            if(callback != null) {
                logger.fine("FutureTask DONE : " + callback.getFunctionName());
            } else {
                logger.fine("FutureTask DONE : ICallback null");
            }
        } catch(InterruptedException e) {
            logger.log(Level.SEVERE, "task is supposed to be done. " + task, e);
        } catch(ExecutionException e) {
            logger.log(Level.SEVERE, "task is supposed to be done. " + task, e);
        } catch(CancellationException e) {
            logger.log(Level.WARNING, "task was cancelled. " + task, e);
        } catch(NullPointerException e) {
            logger.log(Level.SEVERE, "NPE in logTaskDone " + task, e);
        }
    }
    
    /**
     * Subclassing and instantiating this starts the work: no start call is needed. The anonymous
     * subclasses in save and delete return their callback, which logTaskDone later reads for its
     * function name.
     */
    protected abstract class DoThread {
        public final int id;
        private final Callable<ICallback> call = new Callable<ICallback>() {
            @Override
            public ICallback call() throws Exception {
                // latency runs first on the pool thread, so a test override can delay every
                // asynchronous call before it reaches the server.
                latency();
                return run();
            }
        };

        public DoThread() {
            FutureTask<ICallback> futur = new FutureTask<ICallback>(call);
            
            // The id is the FutureTask's identity hash, the same value interrupt compares against.
            // Identity hashes are not guaranteed distinct, so one id may match several futures.
            id = futur.hashCode();
            
            // Registering before execute guarantees the future is in the list before it can finish
            // and be pruned.
            synchronized (futures) {
                futures.add(futur);
            }
            
            
            executorService.execute(futur);


        }

        public abstract ICallback run() throws Exception;
    }

    /**
     * Guarded by the class lock through the synchronized static getters.
     */
    private static long uniqueKeyCount = 0;

    /**
     * Post-increment makes the first key "GeneratedUniqueKey0", then "GeneratedUniqueKey1", and so
     * on for the life of the class.
     */
    public synchronized static String getNextUniqueKey() {
        return "GeneratedUniqueKey"+(uniqueKeyCount++);
    }

    /**
     * Consumes a key from the same counter and returns its String hashCode. The string keys never
     * repeat, but their hash codes are not guaranteed to.
     */
    public synchronized static int getNextUniqueKey2() {
        return getNextUniqueKey().hashCode();
    }

    protected boolean isOkToCallFunction(final String function) {
        return isOkToCallFunction(function, null);
    }

    

    
    public static void validThatServerIsAccessible(IConnectionInfo connectionInfo) {
        // Uses only the server address. The probe in the overload below builds its own
        // ConnectionInfo with a 2 second timeout, whatever the caller's timeout is.
        validThatServerIsAccessible(connectionInfo.getServerAddress());
    }
    
    public static void validThatServerIsAccessible(final String serverAddress) {
        boolean isServerAccessible = false;
        
        // Probes when the address was never reached or was last reached more than 60000 ms ago.
        // For example, a stamp at t skips the probe at t+30 s and probes again at t+61 s.
        if(!lastConnexionTime.containsKey(serverAddress) || System.currentTimeMillis() - lastConnexionTime.get(serverAddress) > TimeUnit.MINUTES.toMillis(1)) {
            final IConnectionInfo connectionInfo = new ConnectionInfo(serverAddress, (int) TimeUnit.SECONDS.toMillis(2) );
            isServerAccessible = connectionInfo.isAccessible2();
            
            if(!isServerAccessible) {
                // syncExec blocks the calling thread, often a pool worker, until the dialog
                // closes. The method reports no outcome, so callers continue whether or not the
                // server came back.
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        final EventLock lock = new EventLock(); 
                        
                        ProgressMonitorDialog dialog = new ProgressMonitorDialog(UI.getWorkbenchShell());
                        dialog.setOpenOnRun(true);
                        dialog.setCancelable(true);
                        
                        try {
                            // fork=true runs the retry loop off the display thread, so the UI
                            // stays responsive, and cancelable=true lets the user stop it through
                            // monitor.isCanceled.
                            dialog.run(true, true, new IRunnableWithProgress() {
                                @Override
                                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                                    monitor.beginTask("Tentative de connexion au serveur acmesoft", IProgressMonitor.UNKNOWN);
                                    int count = 0;
                                    boolean isAccessible = false;
                                    // Retry every 2 seconds for up to 30 seconds or until cancelled
                                    do {
                                        isAccessible = connectionInfo.isAccessible2();
                                        Thread.sleep(TimeUnit.SECONDS.toMillis(2));
                                        count += 2;
                                    } while (!monitor.isCanceled() && !isAccessible && count < 30);
                                    // Signals the lock whether the loop ended by success, cancel
                                    // or count. Only a success stamps lastConnexionTime, so a
                                    // failed wait means the next call probes again.
                                    lock.eventOccured();
                                    if(isAccessible) {
                                        lastConnexionTime.put(serverAddress, new Long(System.currentTimeMillis()));
                                    }
                                }
                            });
                            
                            // Waits at most the probe's own timeout, 2000 ms, for the event
                            // signalled at the end of the retry loop.
                            lock.waitUntilEvent(connectionInfo.getTimeoutInMillis());
                        } catch (InvocationTargetException e) {
                            
                        } catch (InterruptedException e) {
                        }
                    }
                });
                
                
            }
            else {
                // A direct success stamps the time, so calls within the next minute skip the
                // probe.
                lastConnexionTime.put(serverAddress, new Long(System.currentTimeMillis()));
            }
        }
        
    }

    /**
     * Runs the server probe first, so any caller, even one on a pool thread, may block behind the
     * retry dialog. A null callback is replaced by a DefaultCallback so that the function name is
     * always set.
     */
    protected boolean isOkToCallFunction(final String function, ICallback callback) {
        if (function == null) {
            throw new IllegalArgumentException("function is null");
        }
        
        validThatServerIsAccessible(this.connectionInfo);
        
        if (callback == null) {
            callback = new DefaultCallback();
        }
        
        // Evicts the oldest entry (the tail) before inserting at the head, which keeps at most 100
        // entries, newest first.
        synchronized (lastCalls) {
            if (lastCalls.size() >= 100) {
                lastCalls.pollLast();
            }
            
            lastCalls.offerFirst(Pair.newPair(System.currentTimeMillis(), function));
        }

        boolean isRunning = false;
        
        synchronized (runningCalls) {
            // The flag is always false here, so the kill and INFO branches below are not taken and
            // the method returns true.
            isRunning = false;
        }
        if(callback != null) {
            callback.setFunctionName(function);
        }
        
        if (isRunning && callback != null) {
            callback.kill();
        }

        if (isRunning) {
            logger.log(Level.INFO, function + " is running");
        } else {
            logger.fine("OK to call function : " + function);
        }
        
        return !isRunning;
    }

    public void functionCallEnded(final String function) {
        functionCallEnded(function, null);
    }

    /**
     * A null callback skips both the time refresh and the kill, so functionCallEnded(function)
     * only clears the timeout. A callback holding an exception is still killed, but the server
     * contact time is not refreshed.
     */
    public void functionCallEnded(final String function, ICallback callback) {
        if (callback != null) {
            
            if(callback.getException() == null) {
                lastConnexionTime.put(this.connectionInfo.getServerAddress(), new Long(System.currentTimeMillis()));
            }
            
            callback.kill();
        }
        serverResponseReceived(function);
    }

    /**
     * Use only if functionCallEnded isn't used. 
     */
    public static void serverResponseReceived(String function) {
        // Lookup and removal happen under one lock, so two concurrent ends for the same key cannot
        // both kill the timeout.
        synchronized (runningCalls) {
            FunctionTimeout timeout = runningCalls.get(function);

            if (timeout != null) {
                timeout.kill();
                runningCalls.remove(function);
            }
        }
    }
    
    /**
     * Runs entirely on the caller's thread and returns only after the callback has received the
     * response and been killed.
     */
    public ReturnObject saveSync(int uniqueKey, final XSession session, final SaveCallback saveCallback, final Serializable dataObject, final boolean askQuestion) {
        saveCallback.setAccessorClient(this);
        saveCallback.setDataObject(dataObject);
        
        //Attention,  S'assurer de la valeur de uniqueKey si elle est utilisée
        ReturnObject response = saveSync(uniqueKey, session, dataObject, askQuestion);
        
        saveCallback.response(response);
        saveCallback.kill();
        
        return response;
    }
    
    public ReturnObject saveSync(int uniqueKey, final XSession session, final Serializable dataObject, final boolean askQuestion) {
        ReturnObject returnObject = null;
        // The key includes uniqueKey, so saves with different keys are tracked separately. The
        // same key reused concurrently shares one timeout entry.
        String function = "AccessorClient.saveSync" + uniqueKey;
        // Evaluated before the session check, so the server probe and history entry happen even
        // when session is null.
        boolean okToCallFunction = isOkToCallFunction(function);
        
        if(session != null && okToCallFunction) {
            try {
                if(dataObject instanceof IMinimalEditableDataObject) {
                    // Both checks run before either is tested. When both fail, only validStatus is
                    // attached, so the question status is reported only once the plain validation
                    // passes.
                    IStatus validStatus = ((IMinimalEditableDataObject) dataObject).valid();
                    IStatus validQuestionStatus = ((IMinimalEditableDataObject) dataObject).validQuestion();
                    
                    if(validStatus.isOK() && validQuestionStatus.isOK()) {
                        ISaveAccessor saveAccessor = (ISaveAccessor) this.getAccessor();
                        returnObject = saveAccessor.save((IDataObject) dataObject, askQuestion);
                    } else {
                        returnObject = new ReturnObject();
                        returnObject.setObj(dataObject);
                        
                        if(!validStatus.isOK()) {
                            returnObject.getStatus().add(validStatus);
                        } else if(!validQuestionStatus.isOK()) {
                            returnObject.getStatus().add(validQuestionStatus);
                        }
                    }
                } else {
                    // Reflective path for objects that are not IMinimalEditableDataObject.
                    // getMethod needs a public save(Serializable, boolean) on the accessor's
                    // class. A missing method or an exception thrown inside save arrives as
                    // NoSuchMethodException or InvocationTargetException and becomes a BUG status
                    // in the catch below.
                    returnObject = (ReturnObject) this.getAccessor().getClass().getMethod(
                            "save", new Class[] { Serializable.class, boolean.class })
                            .invoke(this.getAccessor(), new Object[] { dataObject, askQuestion });
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, String.format("Error in save call. {session=%s, dataObject=%s }", session, dataObject), e);
                
                returnObject = new ReturnObject();
                returnObject.getStatus().add(new Status(IStatus.Severity.BUG, e));
            } finally {
                // Called without a callback, so a successful sync save does not refresh
                // lastConnexionTime.
                functionCallEnded(function);
            }
        } else if(session == null) {
            returnObject = new ReturnObject();
            returnObject.getStatus().add(new Status(IStatus.Severity.BUG, "Aucune session active"));
        } else if(!okToCallFunction) {
            returnObject = new ReturnObject();
            returnObject.getStatus().add(new Status(IStatus.Severity.BUG, "Opération en cours... "));
        } 
        
        // The notification goes out for any branch whose status allows proceeding and whose object
        // is an IDataObject. It uses the caller's session and runs on the caller's thread.
        if(returnObject != null && returnObject.getStatus() != null && returnObject.getStatus().isOkToProceed() && returnObject.getObj() instanceof IDataObject) {
            Application.get().getGlobalInstances().getNotificationSystem().sendDataObjectUpdatedNotification((IDataObject) returnObject.getObj(), session);
        }
        
        return returnObject;
    }
    
    /**
     * Validation runs on the caller's thread, and the save itself runs on the pool. With a null
     * session or a false isOkToCallFunction, nothing is scheduled and the callback is never
     * called.
     */
    public void save(int uniqueKey, final XSession session, final SaveCallback callback, final Serializable dataObject, final boolean askQuestion) {
        if(session != null && isOkToCallFunction("AccessorClient.save" + uniqueKey, callback)) {
            final IStatus validStatus;
            final IStatus validQuestionStatus;
            
            if(dataObject instanceof IMinimalEditableDataObject) {
                validStatus = ((IMinimalEditableDataObject) dataObject).valid();
                validQuestionStatus = ((IMinimalEditableDataObject) dataObject).validQuestion();
            } else {
                // Non-editable objects count as valid, so they always go straight to the accessor.
                validStatus = Status.OK_STATUS;
                validQuestionStatus = Status.OK_STATUS;
            }
            
            new DoThread() {
                public ICallback run() {
                    try {
                        callback.setAccessorClient(BaseAccessorClient.this);
                        callback.setDataObject(dataObject);
                        
                        // Within the background task, an IDataObject goes through ISaveAccessor
                        // and any other Serializable through the reflective save, with askQuestion
                        // boxed to match the boolean parameter.
                        if(validStatus.isOK() && validQuestionStatus.isOK()) {
                            if(dataObject instanceof IDataObject) {
                                ISaveAccessor saveAccessor = (ISaveAccessor) BaseAccessorClient.this.getAccessor();
                                callback.response( saveAccessor.save((IDataObject) dataObject, askQuestion));
                            } else {
                                callback.response((ReturnObject) BaseAccessorClient.this.getAccessor().getClass().getMethod(
                                        "save", new Class[] { Serializable.class, boolean.class })
                                        .invoke(BaseAccessorClient.this.getAccessor(), new Object[] { dataObject, new Boolean(askQuestion) }));
                            }
                        } else {
                            ReturnObject returnObject = new ReturnObject();
                            returnObject.setObj(dataObject);
                            
                            if(!validStatus.isOK()) {
                                returnObject.getStatus().add(validStatus);
                            } else if(!validQuestionStatus.isOK()) {
                                returnObject.getStatus().add(validQuestionStatus);
                            }
                            
                            callback.response(returnObject);
                        }
                    } catch (Exception e) {
                        // The callback is told of the failure before logging. functionCallEnded
                        // then sees the exception and leaves the server contact time unchanged.
                        callback.exception(e);
                        logger.log(Level.SEVERE, String.format("Error in save call. {session=%s, callback=%s, dataObject=%s, askQuestion=%s}", session, callback, dataObject, askQuestion), e);
                    } finally {
                        functionCallEnded( "AccessorClient.save" + uniqueKey, callback);
                    }
                    // The callback becomes the future's result, which logTaskDone reads once the
                    // cleanup timer collects the task.
                    return callback;
                }
            };
        }
    }
    
    /**
     * Overload chosen when the argument's static type is IDataObject. It skips the
     * valid/validQuestion checks of the Serializable overload and sends the object to the server
     * as is.
     */
    public void save(int uniqueKey, final XSession session, final SaveCallback callback, final IDataObject dataObject, final boolean askQuestion) {
        if(session != null && isOkToCallFunction("AccessorClient.save" + uniqueKey, callback)) {
            new DoThread() {
                public ICallback run() {
                    try {
                        callback.setAccessorClient(BaseAccessorClient.this);
                        callback.setDataObject(dataObject);
                        
                        if(dataObject instanceof IDataObject) {
                            ISaveAccessor saveAccessor = (ISaveAccessor) BaseAccessorClient.this.getAccessor();
                            callback.response( saveAccessor.save(dataObject, askQuestion));
                        } else {
                            callback.response((ReturnObject) BaseAccessorClient.this.getAccessor().getClass().getMethod(
                                    "save", new Class[] { Serializable.class, boolean.class })
                                    .invoke(BaseAccessorClient.this.getAccessor(), new Object[] { dataObject, new Boolean(askQuestion) }));
                        }
                    } catch (Exception e) {
                        callback.exception(e);
                        logger.log(Level.SEVERE, String.format("Error in save call. {session=%s, callback=%s, dataObject=%s, askQuestion=%s}", session, callback, dataObject, askQuestion), e);
                    } finally {
                        functionCallEnded("AccessorClient.save" + uniqueKey, callback);
                    }
                    return callback;
                }
            };
        }
    }
    
    /**
     * Same background pattern as save, keyed "AccessorClient.delete" plus uniqueKey. The final
     * modifier keeps subclasses from replacing it.
     */
    public final void delete(final int uniqueKey, final XSession session, final DeleteCallback callback, final IDataObject dataObject, final boolean askQuestion) {
        if(session != null && isOkToCallFunction("AccessorClient.delete" + uniqueKey, callback)) {
            new DoThread() {
                public ICallback run() {
                    try {
                        callback.setAccessorClient(BaseAccessorClient.this);
                        callback.setDataObject(dataObject);
                        
                        IDeleteAccessor deleteAccessor = (IDeleteAccessor) BaseAccessorClient.this.getAccessor();
                        callback.response(deleteAccessor.delete(dataObject, askQuestion));
                    } catch (Exception e) {
                        callback.exception(e);
                        logger.log(Level.SEVERE, String.format("Error in delete call. {session=%s, callback=%s, dataObject=%s, askQuestion=%s}", session, callback, dataObject, askQuestion), e);
                    } finally {
                        functionCallEnded("AccessorClient.delete" + uniqueKey, callback);
                    }
                    return callback;
                }
            };
        }
    }
    
    /**
     * Runs on the caller's thread without isOkToCallFunction, so there is no server probe and no
     * lastCalls entry. It always ends under the fixed key "AccessorClient.deleteSync0", so it
     * refreshes the contact time on success and kills the callback.
     */
    public void deleteSync(final IDataObject dataObject, final XSession session, final DeleteCallback callback, final boolean askQuestion) {
        try {
            callback.setAccessorClient(BaseAccessorClient.this);
            callback.setDataObject(dataObject);
            
            IDeleteAccessor deleteAccessor = (IDeleteAccessor) BaseAccessorClient.this.getAccessor();
            ReturnObject r = deleteAccessor.delete(dataObject, askQuestion);
            callback.response(r);
        } catch (Exception e) {
            logger.log(Level.SEVERE, String.format("Error in delete call. {session=%s, callback=%s, dataObject=%s, askQuestion=%s}", session, callback, dataObject, askQuestion), e);
            callback.exception(e);
        } finally {
            functionCallEnded("AccessorClient.deleteSync" +0, callback);
        }
    }
    
    /**
     * Returns the MultiStatus with nothing added when dataObject or session is null. Otherwise the
     * client-side valid() result comes first and the server check runs only if that allows
     * proceeding.
     */
    public MultiStatus validForSaveSync(IMinimalEditableDataObject dataObject, XSession session) {
        if (session == null){
            logger.log(Level.WARNING, "XSession is null on validForSaveSync for " + dataObject + ". " +Log.getPrintedStackTrace());
        }
        
        // The key falls back to 0 for a null object. With a non-null object, it is the object's
        // hashCode, so equal objects share a key.
        String function = "EncounterAccessorClient.validForSaveSync" + ((dataObject == null) ? 0 : dataObject.hashCode());
        MultiStatus status = new MultiStatus();
        
        if(dataObject != null && session != null) {
            status.add(dataObject.valid());
            
            if(status.isOkToProceed()){
                try {
                    // Reflective lookup of a public validForSave(IDataObject) on the accessor's
                    // class. Failures and empty results both add a BUG status with the same
                    // localized message instead of throwing.
                    ReturnObject returnObject = (ReturnObject) this.getAccessor().getClass().getMethod(
                            "validForSave", new Class[] { IDataObject.class })
                            .invoke(this.getAccessor(), new Object[] { dataObject });
                    if(returnObject != null && returnObject.getStatus() != null) {
                        status.add(returnObject.getStatus());
                    } else {
                        logger.log(Level.SEVERE, String.format("Error in validation call. {session=%s, dataObject=%s }", session, dataObject));
                        status.add(new Status(IStatus.Severity.BUG, Messages.getString("UNE_ERREUR_EST_SURVENUE_PENDANT_LAPPEL_DE_CETTE_FONCTION")));
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, String.format("Error in validation call. {session=%s, dataObject=%s }", session, dataObject), e);
                    status.add(new Status(IStatus.Severity.BUG, Messages.getString("UNE_ERREUR_EST_SURVENUE_PENDANT_LAPPEL_DE_CETTE_FONCTION")));
                }
            }
            // Reached only when both arguments are non-null, and called without a callback, so the
            // call clears a timeout but refreshes no contact time.
            functionCallEnded(function);
            
        } 
        return status;
    }
    
    /**
     * One daemon timer per watched function fires once after 30 seconds. If the key is still
     * registered and not killed, it logs the delay and ends the call through functionCallEnded,
     * which kills the callback and removes the entry.
     */
    private class FunctionTimeout {
        private boolean killed = false;
        private Timer timer = new Timer("functionTimeout", true);

        public FunctionTimeout(final String function, final ICallback callback) {
            timer.schedule(new TimerTask() {
                public void run() {
                    if (runningCalls.containsKey(function) && !killed) {
                        logger.log(Level.SEVERE, Messages.getString("COMMUNICATION_AU_SERVEUR_DIFFICILE") + " function timeout (" + callback.getFunctionName() + ")");
                        functionCallEnded(function, callback);
                    }
                    // Cancels its own timer after firing so the timer thread ends. The null check
                    // covers a kill that raced with the task.
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }, TimeUnit.SECONDS.toMillis(30));
        }

        /**
         * Cancelling stops the scheduled task if it has not run yet, and the killed flag stops it
         * from acting if it is already running.
         */
        public void kill() {
            killed = true;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * @return the lastCalls
     */
    public static List<Pair<Long, String>> getLastCalls() {
        // Copies under the lock, so the caller gets a newest-first snapshot it can iterate while
        // new calls keep arriving.
        ArrayList<Pair<Long, String>> list;
        
        synchronized (lastCalls) {
            list = new ArrayList<Pair<Long,String>>(lastCalls);
        }
        
        return list;
    }

    /**
     * Matches ids from DoThread.id. cancel(true) interrupts a running worker, and a future already
     * finished is unaffected by cancel.
     */
    public void interrupt(int callid) {
        synchronized (futures) {
            for (FutureTask<ICallback> futur : futures) {
                if(futur.hashCode() == callid) {
                    futur.cancel(true);
                }
            }

        }
    }
    
    /**
     * Hook for GUI testing, called before each asynchronous call runs.
     * @throws InterruptedException 
     */
    protected void latency() throws InterruptedException {
    }
    
    /**
     * "~!~" is replaced before "~!n~". For example, "a~!n~b" becomes "a", a newline, then "b", and
     * "x~!~y" becomes "x~y".
     */
    protected static String replaceTildeInverse(String s){
        return s.replace("~!~", "~").replace("~!n~", "\n") ;
    }
    
    /**
     * Splits the low 24 bits into three parts, highest first, masking with 0xFF0000 and 0xFF00.
     * For example, 0x123456 (1193046) gives {18, 52, 86}. For non-negative input each part lies in
     * 0–255, and a null input returns null.
     */
    public static int[] transfertIntToIntegerArray(Integer intValue) {
        if (intValue==null) return null;
        int[] ret = new int[3];
        
        ret[0]=  (intValue & 16711680)/65536;
        ret[1] = ((intValue & 65280)/256)%256;
        ret[2] = (intValue % 256);
        
        return  ret;
        
    }

}
