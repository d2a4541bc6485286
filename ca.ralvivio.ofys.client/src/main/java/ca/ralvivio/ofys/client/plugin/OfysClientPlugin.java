/*
 * Eclipse plugin activator that, on start, builds the process-wide Application and wires its
 * services: a unique value generator, a resource delegate mapping lookup keys to bundle files, a
 * job executor, localized error messages, data accessors, base64 and conversion processors, and
 * the Gson type adapters for domain types. stop disposes that Application and clears the static
 * instance. The constructor sets the instance, so getInstance works before start, but the bundle
 * context is only stored near the end of start.
 */
package ca.ralvivio.ofys.client.plugin;

import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.IProvider;
import ca.ralvivio.dsq.domain.Id;
import ca.ralvivio.dsq.domain.NIU;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.IMessageService;
import ca.ralvivio.ofys.client.base64.DefaultBase64Processor;
import ca.ralvivio.ofys.client.convert.ConvertProcessor;
import ca.ralvivio.ofys.client.gson.impl.AgeTypeAdapter;
import ca.ralvivio.ofys.client.gson.impl.BrowserGson;
import ca.ralvivio.ofys.client.gson.impl.CUidObjectTypeAdapter;
import ca.ralvivio.ofys.client.gson.impl.CalendarTypeAdapter;
import ca.ralvivio.ofys.client.gson.impl.CodeJsonTypeAdapter;
import ca.ralvivio.ofys.client.gson.impl.EditableDataObjectPropertySerializer;
import ca.ralvivio.ofys.client.gson.impl.EmptyStringToBigDecimalTypeAdapter;
import ca.ralvivio.ofys.client.gson.impl.EmptyStringToNumberXTypeAdapter;
import ca.ralvivio.ofys.client.gson.impl.IProviderJsonTypeAdapter;
import ca.ralvivio.ofys.client.gson.impl.IdJsonTypeAdapter;
import ca.ralvivio.ofys.client.gson.impl.IntListTypeAdapter;
import ca.ralvivio.ofys.client.gson.impl.JsonAsMapTypeAdapter;
import ca.ralvivio.ofys.client.gson.impl.LocalDateTypeAdapter;
import ca.ralvivio.ofys.client.gson.impl.NiuJsonTypeAdapter;
import ca.ralvivio.ofys.client.gson.impl.TimeZoneTypeAdapter;
import ca.ralvivio.ofys.client.job.JobExecutorImpl;
import ca.ralvivio.ofys.client.resources.impl.ResourceDelegateImpl;
import ca.ralvivio.ofys.client.uniqueValue.LocalAtomicUniqueValueGenerator;
import ca.ralvivio.ofys.client.web.controller.EncounterController;
import ca.ralvivio.ofys.client.web.core.JsonAsMap;
import ca.ralvivio.ofys.data.dataaccess.impl.DataAccessorsImpl;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.Age;
import ca.ralvivio.ofys.util.json.XPatientJsonTypeAdapter;
import ca.ralvivio.util1.ClosureA;
import ca.ralvivio.util1.date.LocalDate;

import com.google.gson.GsonBuilder;

import it.unimi.dsi.fastutil.ints.IntList;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.TimeZone;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class OfysClientPlugin extends Plugin {
    /**
     * Set by the constructor and cleared by stop, so getInstance returns null after stop.
     */
    private static OfysClientPlugin instance;
    /**
     * Assigned only after every service is configured, so getBundleContext returns null until
     * start has got that far.
     */
    private BundleContext context;

    public OfysClientPlugin() {
        instance = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        System.out.println("OfysClientPlugin.start()");
        Application application =new Application();
        // Installing the Application first is required because the later Application.get() calls
        // in this method must reach this same object.
        Application.set(application);
        Application.get().setAtomicUniqueValueGenerator(new LocalAtomicUniqueValueGenerator());
        // Maps a lookup key to a supplier that reads the bundle file only when asked.
        ResourceDelegateImpl resourceDelegate = new ResourceDelegateImpl();

        resourceDelegate.register("templates/error.html", new BundleResourceSupplier("templates/error.html", context));

        resourceDelegate.register("templates/flot_suivi.html", new BundleResourceSupplier("templates/flot_suivi.html", context));
        resourceDelegate.register("templates/viewer_image.html", new BundleResourceSupplier("templates/viewer_image.html", context));
        resourceDelegate.register("templates/viewer-debug.html", new BundleResourceSupplier("templates/viewer-debug.html", context));
        resourceDelegate.register("templates/viewer-noprint-debug.html", new BundleResourceSupplier("templates/viewer-noprint-debug.html", context));
        // The second viewer (user preference) shows PDFs with the same pages as the first.
        resourceDelegate.register("templates/pdf2/viewer-noprint.html", new BundleResourceSupplier("templates/viewer-noprint.html", context));
        resourceDelegate.register("templates/viewer-noprint.html", new BundleResourceSupplier("templates/viewer-noprint.html", context));
        resourceDelegate.register("templates/viewer.html", new BundleResourceSupplier("templates/viewer.html", context));
        // As with the noprint pair above, the pdf2 key reads the same file as
        // templates/viewer.html.
        resourceDelegate.register("templates/pdf2/viewer.html", new BundleResourceSupplier("templates/viewer.html", context));
        resourceDelegate.register("dashboard/resources/ofys/dsq/dsq.html", new BundleResourceSupplier("dashboard/resources/ofys/dsq/dsq.html", context));
        resourceDelegate.register("dashboard/resources/ofys/dsq/dsq.css", new BundleResourceSupplier("dashboard/resources/ofys/dsq/dsq.css", context));
        resourceDelegate.register("dashboard/resources/ofys/dsq/dsq.js", new BundleResourceSupplier("dashboard/resources/ofys/dsq/dsq.js", context));
        // This key is a name rather than a path; its supplier reads status_page.html.
        resourceDelegate.register("StatusPageTemplate", new BundleResourceSupplier("dashboard/resources/ofys/template/status_page.html", context));
        // Handed to the Application only after all entries are registered.
        application.setResourceDelegate(resourceDelegate);
        application.setJobExecutor(new JobExecutorImpl());
        // Each getter looks up the localized string on every call; dispose has nothing to release.
        application.setMessageService(new IMessageService() {
            
            @Override
            public String getUNEXPECTED_ERROR_MESSAGE() {
                return Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE");
            }
            
            @Override
            public String getCANNOT_CONNECT_TO_SERVER_MESSAGE() {
                return Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA");
            }
            
            @Override
            public void dispose() {
                
            }
        });
        application.setAccessors(new DataAccessorsImpl());
        application.setBase64Processor(new DefaultBase64Processor());
        application.setConvertProcessor(new ConvertProcessor());
        // Set before the next line, which reaches the processor through Application.get().
        Application.get().setGsonProcessor(new BrowserGson());
        Application.get().getGsonProcessor().modifyGson(new ClosureA<GsonBuilder>() {
            @Override
            public void execute(final GsonBuilder builder) {
                // registerTypeAdapter matches only the exact type, whereas
                // registerTypeHierarchyAdapter also covers subclasses and implementations.
                builder.registerTypeAdapter(XPatient.class, new XPatientJsonTypeAdapter());
                builder.registerTypeHierarchyAdapter(Age.class, new AgeTypeAdapter());
                builder.registerTypeHierarchyAdapter(IntList.class, new IntListTypeAdapter());
                builder.registerTypeHierarchyAdapter(LocalDate.class, new LocalDateTypeAdapter());
                builder.registerTypeHierarchyAdapter(Calendar.class, new CalendarTypeAdapter());
                // The primitive int gets a variant with setNullable(false) because a primitive
                // field cannot hold null, while boxed Integer keeps the default adapter; double
                // and Double follow the same split.
                builder.registerTypeAdapter(int.class, new EmptyStringToNumberXTypeAdapter<>(Integer.class).setNullable(false));
                builder.registerTypeHierarchyAdapter(Integer.class, new EmptyStringToNumberXTypeAdapter<>(Integer.class));
                builder.registerTypeAdapter(double.class, new EmptyStringToNumberXTypeAdapter<>(Double.class).setNullable(false));
                builder.registerTypeHierarchyAdapter(Double.class, new EmptyStringToNumberXTypeAdapter<>(Double.class));
                builder.registerTypeHierarchyAdapter(Float.class, new EmptyStringToNumberXTypeAdapter<>(Float.class));
                builder.registerTypeHierarchyAdapter(BigDecimal.class, new EmptyStringToBigDecimalTypeAdapter());
                builder.registerTypeHierarchyAdapter(TimeZone.class, new TimeZoneTypeAdapter());
                // The NIU and Code adapters are single instances, passed to the provider adapter
                // as well, so codes and NIUs nested inside a provider use the same adapters as
                // top-level ones.
                NiuJsonTypeAdapter niuAdapter = new NiuJsonTypeAdapter();
                CodeJsonTypeAdapter codeAdapter = new CodeJsonTypeAdapter();
                IProviderJsonTypeAdapter providerAdapter = new IProviderJsonTypeAdapter(codeAdapter, niuAdapter);
                IdJsonTypeAdapter idAdapter = new IdJsonTypeAdapter();
                builder.registerTypeHierarchyAdapter(NIU.class, niuAdapter);
                builder.registerTypeHierarchyAdapter(IProvider.class, providerAdapter);
                builder.registerTypeHierarchyAdapter(Code.class, codeAdapter);
                builder.registerTypeHierarchyAdapter(Id.class, idAdapter);
                // Exact-type registrations: subclasses of these three types are not covered.
                builder.registerTypeAdapter(EncounterController.CUidObject.class, new CUidObjectTypeAdapter());
                builder.registerTypeAdapter(JsonAsMap.class, new JsonAsMapTypeAdapter());
                builder.registerTypeAdapter(EditableDataObject.Property.class, new EditableDataObjectPropertySerializer());
            }
        });
        this.context = context;
        // The parent start runs last, after the Application is fully configured.
        super.start(context);
    }
    @Override
    public void stop(BundleContext context) throws Exception {
        System.out.println("OfysClientPlugin.stop()");
        // Errors from dispose are printed and swallowed so that super.stop and the clearing of
        // instance still run.
        try {
            Application.get().dispose();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.stop(context);
        // Cleared after super.stop, so getInstance still returns this plugin while the parent
        // shuts down.
        instance = null;
    }
    
    public BundleContext getBundleContext() {
        return context;
    }
    
    public static OfysClientPlugin getInstance() {
        return instance;
    }
    
}
