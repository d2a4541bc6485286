/*
 * Acts as the appointment bundle's activator and as a front for appointment reference data.
 * Starting the bundle creates an AppointmentPluginController and registers it with the
 * Application. It also adds a session listener that disposes the shared editor Model on logout
 * once no session remains. Most instance methods delegate straight to that controller, so they
 * work only after start has run. The color methods also turn the controller's int arrays into SWT
 * RGB values through ResourceGetter. openAppointmentEditor either reuses an open appointment
 * editor for the appointment's professional or opens a new one.
 */
package ca.ralvivio.ofys.ui.appointment;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XConsultationReason;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.ui.appointment.editor.AppointmentMainEditor;
import ca.ralvivio.ofys.ui.appointment.editor.AppointmentMainEditorInput;
import ca.ralvivio.ofys.ui.appointment.editor.model2.Model;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.PredicateA;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class AppointmentPlugin extends AbstractUIPlugin {

	/**
	 * Preference keys under the appointment/ prefix, plus two editor-kind values; this class
	 * declares them for other code and never reads them itself.
	 */
	public static final String SHOW_DELETED_APPOINTMENT_PREF = "appointment/show_deleted_appointment";
	public static final String SHOW_CANCELED_APPOINTMENT_PREF = "appointment/show_canceled_appointment";
	public static final String LAST_OPENED_EDITOR_TYPE = "appointment/last-opened-editor-type";
	public static final String SINGLE_PROF_EDITOR = "single-prof";
	public static final String MULTI_PROF_EDITOR = "multi-prof";
	public static final String SINGLE_PROF_EDITOR_INPUT = "appointment/single-prof-input";
	public static final String MULTI_PROF_EDITOR_INPUT = "appointment/multi-prof-input";

	// The shared instance
	private static AppointmentPlugin plugin;

	// Status Handler
	private static IStatusHandler statusHandler = ControlsPlugin.getDefaultStatusHandler();

	/**
	 * Notification property ids; the date notification is derived as 1 + 1 = 2, so the two values
	 * stay distinct.
	 */
	public static final int PROP_APPOINTMENT_NOTIFICATION = 1;
	public static final int PROP_APPOINTMENT_DATE_NOTIFICATION = PROP_APPOINTMENT_NOTIFICATION + 1;

	/**
	 * Created in start; every delegating getter below dereferences it, so calling one before start
	 * throws NullPointerException.
	 */
	private AppointmentPluginController appointmentPluginController;

	/**
	 * The Model singleton is disposed only if the session has actually become null, so a logout
	 * callback that leaves a session in place keeps the editor model.
	 */
	private final GlobalInstancesAdapter sessionListener = new GlobalInstancesAdapter() {

		@Override
		public void logout() {
			
			if (Application.get().getGlobalInstances().getSession() == null) {
				Model.disposeInstance();
			}
		}

	};
	
	/**
	 * Single slot for a patient recall passed between callers; a set replaces any earlier value,
	 * and get returns null until one is set.
	 */
	private XPatientRecall patientRecallTemp;

	/**
	 * The constructor
	 */
	public AppointmentPlugin() {

		// Publishes the instance the platform creates so getDefault can return it; stop sets it
		// back to null.
		plugin = this;
	}

	/**
	 * Ensure we always have a default IStatusHandler
	 *
	 * @param statusHandler
	 *            A new IStatusHandler
	 * @throws NullPointerException
	 *             if statusHandler == null
	 */
	public static void setDefaultStatusHandler(IStatusHandler statusHandler) {
		if (statusHandler == null)
			throw new NullPointerException("statusHandler"); //$NON-NLS-1$

		// The field is static, so one handler is shared by every caller of getDefaultStatusHandler
		// in the bundle.
		AppointmentPlugin.statusHandler = statusHandler;
	}

	/**
	 * @return the statusHandler
	 */
	public static IStatusHandler getDefaultStatusHandler() {

		return statusHandler;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		
		System.out.println("AppointmentPlugin.start()");
		super.start(context);
		
		// The controller's constructor immediately loads types and preferences from the current
		// session, if one exists.
		appointmentPluginController = new AppointmentPluginController();
		
		// Hands the controller to the Application singleton, where other code can fetch it.
		Application.get().setAppointmentPluginController(appointmentPluginController);

		Application.get().getGlobalInstances().addGlobalInstancesListener(sessionListener);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {

		super.stop(context);
		// After stop, getDefault returns null until a new instance is constructed.
		plugin = null;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static AppointmentPlugin getDefault() {

		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 *
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {

		// The literal must match this bundle's symbolic name; the lookup returns null when no such
		// bundle or file exists.
		return AbstractUIPlugin.imageDescriptorFromPlugin("ca.ralvivio.ofys.ui.appointment", path);
	}

	/**
	 * Returns null for a null id; an unknown id is logged with a stack trace and also yields null.
	 */
	public XAppointmentPeriodType getPeriodType(Integer idType) {
		
		return appointmentPluginController.getPeriodType(idType);
	}

	/**
	 * Returns the controller's current list object, not a copy.
	 */
	public List<XAppointmentPeriodType> getPeriodTypes() {
		
		return appointmentPluginController.getPeriodTypes();
	}

	public XAppointmentType getAppointmentType(Integer id) {

		return appointmentPluginController.getAppointmentType(id);
	}

	public List<XAppointmentType> getAppointmentTypes() {

		return appointmentPluginController.getAppointmentTypes();
	}

	/**
	 * Consultation reasons are keyed by string uid, unlike the Integer-keyed types; the
	 * placeholder reason is stored under "-null".
	 */
	public XConsultationReason getConsultationReason(String id) {

		return appointmentPluginController.getConsultationReason(id);
	}

	/**
	 * Keeps professionals whose useAppointment flag is set and whose deleted flag is not TRUE, so
	 * a null deleted flag counts as active.
	 */
	public List<XBaseProfessionnal> getProfessionnals() {

		return appointmentPluginController.findNonDeletedProfessionnalsThatUseAppointments();
	}

	/**
	 * The start hour, end hour and scale getters unbox Integer values loaded from client
	 * preferences; with no session loaded they are null, and the call throws NullPointerException.
	 */
	public int getDefaultTemplateStartHour() {

		return appointmentPluginController.getDefaultTemplateStartHour();
	}

	public int getDefaultTemplateEndHour() {

		return appointmentPluginController.getDefaultTemplateEndHour();
	}

	public int getDefaultTemplateScale() {

		return appointmentPluginController.getDefaultTemplateScale();
	}

	/**
	 * Returns the type flagged as default in preferences, else the first listed type, else null
	 * when no types exist.
	 */
	public XAppointmentType getDefaultAppointmentType() {

		return appointmentPluginController.getDefaultAppointmentType();
	}

	public XAppointmentPeriodType getDefaultAppointmentPeriodType() {

		return appointmentPluginController.getDefaultAppointmentPeriodType();
	}

	public boolean canSeeAndModifyAppointment(IAppointment appointment) {
		
		return appointmentPluginController.canSeeAndModifyAppointment(appointment);
	}

	/**
	 * ASC set to true selects ascending order; the controller inherits the ordering from its base
	 * class.
	 */
	public Comparator<IAppointment> getXAppointmentComparator(boolean ASC) {

		return appointmentPluginController.getXAppointmentComparator(ASC);
	}

	public Comparator<XPatientRecall> getXRecallComparator(boolean ASC) {
		
		return appointmentPluginController.getXRecallComparator(ASC);
	}
	
	public void openAppointmentEditor(String inputId, IAppointment appointment) {
		// The input carries the editor's simple class name and the appointment's professional, and
		// the filter matches open editors by editor id and this input, so the first match found is
		// reused.
		AppointmentMainEditorInput input = new AppointmentMainEditorInput(
				AppointmentMainEditor.class.getSimpleName());
		input.setProfessional(appointment.getIdProfessional());
		List<IEditorReference> references = BaseEditor
				.findOpenEditorReferences((PredicateA<IEditorReference>) new BaseEditor.EditorNameAndInputFilter(
						AppointmentMainEditor.class.getName(), input));
		if (references.size() > 0) {
			// getEditor(true) restores the editor if it is not yet instantiated, so the cast and
			// state change below act on a live editor.
			AppointmentMainEditor editor = (AppointmentMainEditor) references.get(0).getEditor(true);
			
			// An existing editor is moved to the appointment's date instead of taking the
			// appointment through its input.
			editor.setEditorStateTo_DATE(appointment);
			
			BaseEditor.setActiveEditor(editor);
		} else {
			// Only a newly opened editor receives the appointment through its input.
			input.setAppointment(appointment);

			BaseEditor.openEditorSafe(input, AppointmentMainEditor.class.getName());
		}
	}

	public XPatientRecall getPatientRecallTemp() {
		return patientRecallTemp;
	}

	public void setPatientRecallTemp(XPatientRecall patientRecallTemp) {
		this.patientRecallTemp = patientRecallTemp;
	}

	public RGB getColorByStatus(XAppointmentStatus appointmentStatus) {
		// The controller supplies the color as an int array, which ResourceGetter turns into an
		// SWT RGB; the three color methods below follow the same path.
		int[] color = appointmentPluginController.getColorByStatus(appointmentStatus);
		return ResourceGetter.getRGB(color);
	}

	public RGB getColorByPatientStatus(XPatientStatus patientStatus) {
		int[] color = appointmentPluginController.getColorByPatientStatus(patientStatus);
		return ResourceGetter.getRGB(color);
	}

	public RGB getColorByAppointmentType(XAppointmentType type) {
		int[] color = appointmentPluginController.getColorByAppointmentType(type);
		return ResourceGetter.getRGB(color);
	}

	public RGB getColorByAppointmentPeriodType(XAppointmentPeriodType type) {
		int[] color = appointmentPluginController.getColorByAppointmentPeriodType(type);
		return ResourceGetter.getRGB(color);
	}
	
}
