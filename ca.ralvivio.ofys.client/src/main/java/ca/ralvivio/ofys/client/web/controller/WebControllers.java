/*
 * Creates one instance of each web controller at construction, keeps each in its own field for
 * typed access through the getters, and also records every instance in one list so they can be
 * enumerated and disposed together. Creation order follows the constructor arguments: a controller
 * that receives another is built after it. DocumentsController and DSQController need each other,
 * so each receives a supplier that reads the field later instead of the field itself. The two
 * setters swap a field after construction but leave the list unchanged.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.util.Util;
import ca.ralvivio.ofys.ui.dashboard.controller.PrefController;

import java.util.ArrayList;
import java.util.List;

public class WebControllers {
	
	private HomeController homeController;
	private DebugController debugController;
	private UserController userController;
	private ProfessionalController professionalController;
	private CompletionController completionController;
	private CommonController commonController;
	private AppointmentController appointmentController;
	private RessourceController ressourceController;
	private PatientController patientController;
	private PatientSurveyController patientSurveyController;
	private ReportController reportController;
	private DocumentsController documentsController;
	private DSQController dsqController;
	private EncounterController encounterController;
	private TemplateAssistController templateAssistController;
	private CourrielController courrielController;
	private TaskController taskController;
	private FormController formController;
	private CrdsController crdsController;
	private PrefController prefController;
	private LaboratoryController laboratoryController;
	private RTSSOAuthController rtssoAuthController;
	private FacilityController facilityController;
	private FaxController faxController;

	/**
	 * Every controller built by the constructor, in creation order; entries are added only in the
	 * constructor, getAll hands out this same list, and dispose walks it.
	 */
	private List<IWebController> all = new ArrayList<IWebController>();

	private InspqImmunizationController inspqImmunizationController;
	private B2bController b2bController;
	private SuiviPrevController suiviPrevController;
	private IaController iaController;

	public WebControllers () {
		// Each line assigns the field and appends the same instance to the list in one expression,
		// so a field and its list entry are the same object until a setter replaces the field.
		all.add(this.homeController        = new HomeController());
		all.add(this.debugController       = new DebugController());
		all.add(this.userController        = new UserController());
		all.add(this.rtssoAuthController   = new RTSSOAuthController());
		// Relies on rtssoAuthController having been assigned on the line above; moving this line
		// earlier would pass null.
		all.add(this.inspqImmunizationController = new InspqImmunizationController(rtssoAuthController));
		all.add(this.professionalController= new ProfessionalController());
		all.add(this.completionController   = new CompletionController());
		all.add(this.commonController	   = new CommonController());
		all.add(this.appointmentController = new AppointmentController());
		all.add(this.ressourceController   = new RessourceController());
		all.add(this.patientController     = new PatientController());
		all.add(this.patientSurveyController =  new PatientSurveyController());
		all.add(this.reportController      = new ReportController());
		// dsqController is still null at this point, so the dependency is passed as a lambda that
		// calls getDsqController() only when invoked; once the constructor has finished, that call
		// returns the DSQ instance.
		all.add(this.documentsController   = new DocumentsController(() -> getDsqController()));
		// patientController is already assigned, so it is passed directly, while the documents
		// controller is reached through a supplier, mirroring the line above.
		all.add(this.dsqController   	   = new DSQController(patientController, () -> getDocumentsController()));
		// Takes both patientController and dsqController directly, so it must stay after both are
		// created.
		all.add(this.encounterController   = new EncounterController(patientController, dsqController));
		all.add(this.templateAssistController   = new TemplateAssistController());
		all.add(this.courrielController   = new CourrielController(patientController));
		all.add(this.taskController   = new TaskController(this.taskController, patientController));
		all.add(this.formController   = new FormController(patientController));
		all.add(this.crdsController   = new CrdsController());
		all.add(this.prefController   = new PrefController());
		// Takes dsqController directly, so it must follow its creation.
		all.add(this.laboratoryController   = new LaboratoryController(dsqController));
		all.add(this.facilityController    = new FacilityController());
		all.add(this.faxController    = new FaxController());
		all.add(this.b2bController    = new B2bController());
		all.add(this.suiviPrevController    = new SuiviPrevController());
    all.add(this.iaController    = new IaController());

	}

	public HomeController getHomeController() {
		return homeController;
	}

	public DebugController getDebugController() {
		return debugController;
	}

	public UserController getUserController() {
		return userController;
	}

	public ProfessionalController getProfessionalController() {
		return professionalController;
	}

	public CompletionController getCompletionController() {
		return completionController;
	}

	public CommonController getCommonController() {
		return commonController;
	}

	/**
	 * Replaces only the field; the list still holds the instance built in the constructor, so
	 * getAll and dispose keep using that one.
	 */
	public void setCommonController(CommonController commonController) {
		this.commonController = commonController;
	}
	
	public AppointmentController getAppointmentController() {
		return appointmentController;
	}
	
	public RessourceController getRessourceController() {
		return ressourceController;
	}

	public PatientController getPatientController() {
		return patientController;
	}

	public final PatientSurveyController getPatientSurveyController() {
		return patientSurveyController;
	}
	
	public ReportController getPrintController() {
		return reportController;
	}
	
	public EncounterController getEncounterController() {
		return encounterController;
	}

	public TemplateAssistController getTemplateAssistController() {
		return templateAssistController;
	}

	public TaskController getTaskController() {
		return taskController;
	}

	public CourrielController getCourrielController() {
		return courrielController;
	}
	/**
	 * As with setCommonController, only the field changes and the list keeps the original
	 * instance.
	 */
	public void setCourrielController(CourrielController courrielController) {
	  this.courrielController = courrielController;
  }

	public FormController getFormController() {
		return formController;
	}

	public CrdsController getCrdsController() {
		return crdsController;
	}

	public PrefController getPrefController() {
		return prefController;
	}

	public LaboratoryController getLaboratoryController() {
		return laboratoryController;
	}

	public FacilityController getFacilityController() {
		return facilityController;
	}

	public FaxController getFaxController() {
		return faxController;
	}

	public DocumentsController getDocumentsController() {
		return documentsController;
	}

	public DSQController getDsqController() {
		return dsqController;
	}

	public RTSSOAuthController getRtssoAuthController() {
		return rtssoAuthController;
	}

	public InspqImmunizationController getInspqImmunizationController() {
		return inspqImmunizationController;
	}

	public B2bController getB2bController() {
		return b2bController;
	}

	public SuiviPrevController getSuiviPrevController() {
		return suiviPrevController;
	}

  public IaController getIaController() {
    return iaController;
  }

	/**
	 * Returns the live list rather than a copy, so changes made by callers also change what
	 * dispose walks.
	 */
	public List<IWebController> getAll() {
		return all;
	}

	/**
	 * Disposes controllers in creation order, passing each dispose as a method reference to
	 * Util.executeAndLogOnError rather than calling it directly; a controller installed through a
	 * setter is not reached here.
	 */
	public void dispose() {
		for(IWebController controller : all) {
			Util.executeAndLogOnError(controller::dispose);
		}
	}
}
