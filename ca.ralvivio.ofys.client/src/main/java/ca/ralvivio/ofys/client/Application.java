/*
 * Holds one reference to each client-side service, controller, processor and index. Outside code
 * wires them in through setters and reads them back through getters. The single process-wide
 * instance lives in a static field: startup code must build this object and pass it to set before
 * anyone calls get, or get returns null. The setters check nothing and the class does no wiring of
 * its own, so each getter returns null until its setter has run. At shutdown, dispose walks the
 * held components in a fixed order, calling each one's dispose and skipping any that were never
 * set.
 */
package ca.ralvivio.ofys.client;

import ca.ralvivio.ofys.city.ICityIndex;
import ca.ralvivio.ofys.client.base64.IBase64Processor;
import ca.ralvivio.ofys.client.cache.IApplicationCaches;
import ca.ralvivio.ofys.client.convert.IConvertProcessor;
import ca.ralvivio.ofys.client.gson.IGsonProcessor;
import ca.ralvivio.ofys.client.job.IJobExecutor;
import ca.ralvivio.ofys.client.modules.appointment.IAppointmentPluginController;
import ca.ralvivio.ofys.client.modules.dsq.IDSQPluginController;
import ca.ralvivio.ofys.client.modules.person.IPersonPluginController;
import ca.ralvivio.ofys.client.modules.preferences.ILocalUserPreferences;
import ca.ralvivio.ofys.client.modules.preferences.IPreferencesPluginController;
import ca.ralvivio.ofys.client.modules.site.ISitePluginController;
import ca.ralvivio.ofys.client.resources.IResourceDelegate;
import ca.ralvivio.ofys.client.uniqueValue.IAtomicUniqueValueGenerator;
import ca.ralvivio.ofys.client.util.Util;
import ca.ralvivio.ofys.client.web.core.IWebApplication;
import ca.ralvivio.ofys.data.dataaccess.IDataAccessors;
import ca.ralvivio.ofys.data.dataaccess.util.IGlobalInstances;

public class Application  {


    /**
     * Plain static field with neither volatile nor synchronization, so a write made by set on one
     * thread is seen by other threads only when the callers' own code orders the two.
     */
    private static Application instance;

    /**
     * Replaces the shared instance unconditionally. A second call swaps in the new object without
     * disposing the previous one, and passing null clears the slot.
     */
    public static void set(Application application) {
        Application.instance = application;
    }

    /**
     * Returns whatever set last stored, or null if set has not been called yet.
     */
    public static Application get() {
        return instance;
    }

    /**
     * None of the component fields is final, so any may be swapped at runtime. A setter only
     * overwrites the reference and never disposes the object it replaces.
     */
    private IGlobalInstances globalInstances;
    private IDataAccessors accessors;
    private ICityIndex cityIndex;

    private IPreferencesPluginController preferencesPluginController;
    private IAppointmentPluginController appointmentPluginController;
    private IPersonPluginController personPluginController;
    private ISitePluginController sitePluginController;
    private IPreSaveController preSaveController;
    private IDSQPluginController dsqPluginController;
    private IPrintControllerFactory printControllerFactory;
    private IApplicationCaches cache;
    private IBase64Processor base64Processor;
    private IGsonProcessor gsonProcessor;
    private IConvertProcessor convertProcessor;
    private IApplicationUiPlugin applicationUiPlugin;
    private IWebApplication webApplication;
    private IMessageService messageService;
    private IResourceDelegate resourceDelegate;
    private IJobExecutor jobExecutor;

    /**
     * Kept alongside the other components but touched here only by its getter and setter.
     */
    private IAtomicUniqueValueGenerator atomicUniqueValueGenerator;

    /**
     * Starts as an empty holder; every component field is null until its setter is called.
     */
    public Application() {

    }

    public IApplicationUiPlugin getApplicationUiPlugin() {
        return applicationUiPlugin;
    }

    public void setApplicationUiPlugin(IApplicationUiPlugin applicationUiPlugin) {
        this.applicationUiPlugin = applicationUiPlugin;
    }

    public IBase64Processor getBase64Processor() {
        return base64Processor;
    }

    public void setBase64Processor(IBase64Processor base64Processor) {
        this.base64Processor = base64Processor;
    }


    public IPersonPluginController getPersonPluginController() {
        return personPluginController;
    }

    public void setPersonPluginController(IPersonPluginController personPluginController) {
        this.personPluginController = personPluginController;
    }

    public IAppointmentPluginController getAppointmentPluginController() {
        return appointmentPluginController;
    }

    public void setAppointmentPluginController(IAppointmentPluginController appointmentPluginController) {
        this.appointmentPluginController = appointmentPluginController;
    }

    public IGlobalInstances getGlobalInstances() {
        return globalInstances;
    }


    public void setGlobalInstances(IGlobalInstances globalInstances) {
        this.globalInstances = globalInstances;
    }


    /**
     * Read side of the accessors field. Its setter is named setAccessors, so under JavaBeans
     * naming rules the two methods describe different properties (dataAccessors read-only,
     * accessors write-only).
     */
    public IDataAccessors getDataAccessors() {
        return accessors;
    }


    public void setAccessors(IDataAccessors accessors) {
        this.accessors = accessors;
    }

    public ICityIndex getCityIndex() {
        return cityIndex;
    }


    public void setCityIndex(ICityIndex cityIndex) {
        this.cityIndex = cityIndex;
    }


    public IPreferencesPluginController getPreferencesPluginController() {
        return preferencesPluginController;
    }


    public void setPreferencesPluginController(IPreferencesPluginController preferencesPluginController) {
        this.preferencesPluginController = preferencesPluginController;
    }

    public ISitePluginController getSitePluginController() {
        return sitePluginController;
    }

    public void setSitePluginController(ISitePluginController sitePluginController) {
        this.sitePluginController = sitePluginController;
    }

    public IGsonProcessor getGsonProcessor() {
        return gsonProcessor;
    }

    public void setGsonProcessor(IGsonProcessor gsonProcessor) {
        this.gsonProcessor = gsonProcessor;
    }

    public IWebApplication getWebApplication() {
        return webApplication;
    }

    public void setWebApplication(IWebApplication webApplication) {
        this.webApplication = webApplication;
    }

    public IConvertProcessor getConvertProcessor() {
        return convertProcessor;
    }

    public void setConvertProcessor(IConvertProcessor convertProcessor) {
        this.convertProcessor = convertProcessor;
    }

    public IPreSaveController getPreSaveController() {
        return preSaveController;
    }

    public void setPreSaveController(IPreSaveController preSaveController) {
        this.preSaveController = preSaveController;
    }

    public IPrintControllerFactory getPrintControllerFactory() {
        return printControllerFactory;
    }

    public void setPrintControllerFactory(IPrintControllerFactory printControllerFactory) {
        this.printControllerFactory = printControllerFactory;
    }

    public IApplicationCaches getCache() {
        return cache;
    }

    public void setCache(IApplicationCaches cache) {
        this.cache = cache;
    }

    public IDSQPluginController getDsqPluginController() {
        return dsqPluginController;
    }

    public void setDsqPluginController(IDSQPluginController dsqPluginController) {
        this.dsqPluginController = dsqPluginController;
    }

    /**
     * Declared apart from the other fields but used the same way: set from outside, read through
     * its getter and disposed last in dispose.
     */
    private ILocalUserPreferences localUserPreferences;

    public IMessageService getMessageService() {
        return messageService;
    }

    public void setMessageService(IMessageService messageService) {
        this.messageService = messageService;
    }

    public IResourceDelegate getResourceDelegate() {
        return resourceDelegate;
    }

    public void setResourceDelegate(IResourceDelegate resourceDelegate) {
        this.resourceDelegate = resourceDelegate;
    }

    public IJobExecutor getJobExecutor() {
        return jobExecutor;
    }

    public void setJobExecutor(IJobExecutor jobManager) {
        this.jobExecutor = jobManager;
    }

    public ILocalUserPreferences getLocalUserPreferences() {
        return localUserPreferences;
    }

    public void setLocalUserPreferences(ILocalUserPreferences localUserPreferences) {
        this.localUserPreferences = localUserPreferences;
    }

    public IAtomicUniqueValueGenerator getAtomicUniqueValueGenerator() {
        return atomicUniqueValueGenerator;
    }

    public void setAtomicUniqueValueGenerator(IAtomicUniqueValueGenerator atomicUniqueValueGenerator) {
        this.atomicUniqueValueGenerator = atomicUniqueValueGenerator;
    }

    /**
     * Releases the held components one at a time, in the order the blocks appear, from
     * globalInstances first to localUserPreferences last. Each release sits in its own
     * Util.executeAndLogOnError call, so every block is a separate unit rather than part of one
     * try around the whole sequence. No field is nulled afterwards, so the getters keep returning
     * the disposed objects. A second call to dispose calls each component's dispose again.
     */
    public void dispose() {

        // The null check inside each lambda lets dispose run on a partly wired application,
        // because components whose setters were never called are simply passed over.
        Util.executeAndLogOnError(
                () -> {
                    if (globalInstances != null) {
                        globalInstances.dispose();
                    }
                }
        );


        // Data accessors go right after globalInstances, before the city index and the plugin
        // controllers. Moving a block changes which components have already been disposed when the
        // later ones are.
        Util.executeAndLogOnError(
                () -> {
                    if (accessors != null) {
                        accessors.dispose();
                    }
                }
        );


        // The city index has its own dispose in ICityIndex and is released with the same guarded
        // pattern, after the data layer and before the plugins.
        Util.executeAndLogOnError(
                () -> {
                    if (cityIndex != null) {
                        cityIndex.dispose();
                    }
                }
        );

        // The plugin controllers are released as one run: preferences, appointment, person and
        // site, then the pre-save controller and the DSQ controller.
        Util.executeAndLogOnError(
                () -> {
                    if (preferencesPluginController != null) {
                        preferencesPluginController.dispose();
                    }
                }
        );


        Util.executeAndLogOnError(
                () -> {
                    if (appointmentPluginController != null) {
                        appointmentPluginController.dispose();
                    }
                }
        );

        Util.executeAndLogOnError(
                () -> {
                    if (personPluginController != null) {
                        personPluginController.dispose();
                    }
                }
        );


        Util.executeAndLogOnError(
                () -> {
                    if (sitePluginController != null) {
                        sitePluginController.dispose();
                    }
                }
        );

        Util.executeAndLogOnError(
                () -> {
                    if (preSaveController != null) {
                        preSaveController.dispose();
                    }
                }
        );

        Util.executeAndLogOnError(
                () -> {
                    if (dsqPluginController != null) {
                        dsqPluginController.dispose();
                    }
                }
        );

        // Only the factory is disposed here. This class keeps no reference to the print
        // controllers the factory creates, so this method does not reach them.
        Util.executeAndLogOnError(
                () -> {
                    if (printControllerFactory != null) {
                        printControllerFactory.dispose();
                    }
                }
        );

        // The caches and then the Base64, Gson and convert processors come after all controllers
        // and the print factory.
        Util.executeAndLogOnError(
                () -> {
                    if (cache != null) {
                        cache.dispose();
                    }
                }
        );


        Util.executeAndLogOnError(
                () -> {
                    if (base64Processor != null) {
                        base64Processor.dispose();
                    }
                }
        );

        Util.executeAndLogOnError(
                () -> {
                    if (gsonProcessor != null) {
                        gsonProcessor.dispose();
                    }
                }
        );

        Util.executeAndLogOnError(
                () -> {
                    if (convertProcessor != null) {
                        convertProcessor.dispose();
                    }
                }
        );

        // The UI plugin and the web application are released after the processors and before the
        // message service.
        Util.executeAndLogOnError(
                () -> {
                    if (applicationUiPlugin != null) {
                        applicationUiPlugin.dispose();
                    }
                }
        );

        Util.executeAndLogOnError(
                () -> {
                    if (webApplication != null) {
                        webApplication.dispose();
                    }
                }
        );


        // The message service, the resource delegate and the job executor are released near the
        // end of the sequence, in that order.
        Util.executeAndLogOnError(
                () -> {
                    if (messageService != null) {
                        messageService.dispose();
                    }
                }
        );


        Util.executeAndLogOnError(
                () -> {
                    if (resourceDelegate != null) {
                        resourceDelegate.dispose();
                    }
                }
        );


        // The job executor is disposed second to last, after every component set up above it in
        // this method.
        Util.executeAndLogOnError(
                () -> {
                    if (jobExecutor != null) {
                        jobExecutor.dispose();
                    }
                }
        );

        // Local user preferences are released last of all.
        Util.executeAndLogOnError(
                () -> {
                    if (localUserPreferences != null) {
                        localUserPreferences.dispose();
                    }
                }
        );

    }
}
