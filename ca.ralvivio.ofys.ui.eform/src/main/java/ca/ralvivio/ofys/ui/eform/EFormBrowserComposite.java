/*
 * Shows an electronic form's HTML in an embedded browser and bridges it both ways with Java.
 * Loading stores the form and pushes the injected HTML to the browser from a background progress
 * runnable; the stored form's type, CRDS or not, then decides which page functions later calls
 * use. Java reads and writes form state by running named page scripts. The functions registered in
 * init let the page open search views, text assistants, template editors and external links, and
 * search results are written back into page fields through setVariableInBrowser.
 */
package ca.ralvivio.ofys.ui.eform;

import ca.ralvivio.ofys.client.modules.eform.EFormPrepare;
import ca.ralvivio.ofys.client.modules.eform.EformController;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.TimeTriggeredProgressMonitorDialog2;
import ca.ralvivio.ofys.ui.controls.assistant.gabarit.tools.TemplateHelper;
import ca.ralvivio.ofys.ui.controls.browser.BrowserComposite;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.controls.template.AssistTextDialog;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.controls.template.editor.TemplateEditor;
import ca.ralvivio.ofys.ui.controls.template.editor.XTemplateContainer;
import ca.ralvivio.ofys.ui.person.search.PatientSearchView;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchView;
import ca.ralvivio.ofys.util.EnumWithValues;
import ca.ralvivio.util1.StringUtils;

import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EFormBrowserComposite extends BrowserComposite {
	
	private static final Logger logger = Logger.getLogger(EFormBrowserComposite.class.getName());
	
	private XEform form;
	private final EformController eformController = new EformController();

	public EFormBrowserComposite(Composite parent, FormToolkit toolkit) {
		super(parent, toolkit);
	}
	
	@Override
	protected void init() {
		// The inner browser must exist before functions can be registered on it, so the parent
		// init runs first.
		super.init();
		// Each function object registers a JavaScript global on this browser under the name it
		// passes to its superclass, e.g. searchProf.
		new SearchProfessionnalFunction(getInnerBrowser());
		new SearchPatientFunction(getInnerBrowser());
		new AssistTextFunction(getInnerBrowser());
		new AssistantGetterFunction(getInnerBrowser());
		new AssistantCountFunction(getInnerBrowser());
		new AssistantNewFunction(getInnerBrowser());
		new GabaritGetDescriptionFunction(getInnerBrowser());
		new GabaritGetFinalTextFunction(getInnerBrowser());
		new OpenTemplateEditorFunction(getInnerBrowser());
		new OpenJavaFunction(getInnerBrowser());
	}

	protected String getResourceName() {
		// The current time in milliseconds makes each name differ between loads, giving "eform"
		// followed by the millis and ".html".
		return new StringBuilder().append("eform").append(System.currentTimeMillis()).append(".html").toString();
	}
	
	protected void viewEFormData(final XEformData data) {
		// A null data clears the browser directly without a dialog; otherwise the form is loaded
		// in a forked, cancelable progress run.
		if(data == null) {
			internalViewEform(null);
		} else {
			try {
				TimeTriggeredProgressMonitorDialog2 dialog=new TimeTriggeredProgressMonitorDialog2(getShell(),1000);
				// With fork set to true the runnable leaves the UI thread, which is why
				// internalViewEform pushes HTML through setHtmlInUIThread.
				dialog.run(true,true,new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask("Chargement du formulaire", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
						internalViewEform((XEform)data.getForm());
					}
				});
				
			} catch (Exception e) {
				logger.log(Level.WARNING, data.toString(), e);
			}
		}
	}
	
	public void viewEForm(final XEform f) {
		try {
			TimeTriggeredProgressMonitorDialog2 dialog=new TimeTriggeredProgressMonitorDialog2(getShell(),500);
			// Same loading path as viewEFormData but not cancelable, and the monitor is marked
			// done after loading.
			dialog.run(true,false,new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask("Chargement du formulaire", IProgressMonitor.UNKNOWN);//$NON-NLS-1$
					internalViewEform(f);
					monitor.done();
				}
			});
			
		} catch (Exception e) {
			logger.log(Level.WARNING, f.toString(), e);
		}
	}
	
	
	protected void internalViewEform(XEform form) {
		// The form is stored before the null check, so a null load also clears the state that
		// listFormInputs and setVariableInBrowser read.
		this.form = form;
		if(form == null) {
			setHtmlInUIThread("");
			return;
		}
		try {
			String html;
			// CRDS forms get their own HTML injection; every other type uses the generic one.
			if(this.form.getType() == XEformType.CRDS){
				html = EFormPrepare.injectAdditionalHtmlCRDS(form.getHtml());
			}else {
				html = EFormPrepare.injectAdditionalHtml(form.getHtml());
			}
			setHtmlInUIThread(html);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to show html resource", e); //$NON-NLS-1$
			// On failure the exception itself is handed to the browser for display instead of
			// HTML.
			setHtmlInUIThread(e);
		}
	}

	public Map<String, Object> listFormInputs() {
		// CRDS forms return an empty map without calling the page. Other forms call the page's
		// listFormInputs, which comes back as an Object array, and the controller maps it using
		// the form name as error context.
		if(form.getType() == XEformType.CRDS){
			return Collections.emptyMap();
		} else {
			Object[] inputs = (Object[])evaluate("return listFormInputs();");
			if(inputs == null) {
				return Collections.emptyMap();
			}
			String errorMessge =StringUtils.safeToString(logger, form == null ? null : form.getName()); 
			return this.eformController.mapFormInputs(inputs, errorMessge);
		}
	}
	
	public Object[] listMetadata() {
		try {
			return (Object[])evaluate("return ofys_get_metadata();"); //$NON-NLS-1$
		} catch (Exception e) {
			// A failure is logged and rethrown unchecked, unlike listFormInputs, which maps a null
			// result to an empty map.
			logger.log(Level.SEVERE, "Failed to get medatada values from browser", e);  //$NON-NLS-1$
			throw new RuntimeException(e);
		}
	}
	
	public void setBrowserDirty(boolean b) {
		// Assigns the literal true or false to the page's global dirty variable.
		getInnerBrowser().evaluate(new StringBuilder().append("dirty = ").append(b).append(";").toString());
	}
	
	public void setBrowsertReadonly(boolean b) {
		// Calls the page's setReadonlyOld with the boolean literal.
		getInnerBrowser().execute(new StringBuilder().append("setReadonlyOld(").append(b).append(");").toString());
	}
	
	public String getResumeValue() {
		String func = "return getResumeValueInfodataCall();";
		String val = (String)getInnerBrowser().evaluate(func);
		// A null result becomes an empty string.
		return val == null ? "" : val;
	}
	
	public void preSaveForm() {
		// This and postLoadForm run SubmitImage and ReloadImage on the page and ignore any result,
		// so the page must define both.
		String text = "SubmitImage();";
		getInnerBrowser().execute(text);
	}
	
	public void postLoadForm() {
		String text = "ReloadImage();";
		getInnerBrowser().execute(text);
	}
	
	public void setLoadedInfo(EFormPrepare config) {
		// Each part is serialized to JSON and then embedded as a quoted JavaScript string, so
		// setLoaded receives text to parse, not an object. Example: a meta of {"a":1} produces the
		// call setLoaded("{\"a\":1}", ...).
		Gson gson = new Gson();
		String jMeta = gson.toJson(config.meta);
		String jAuto = gson.toJson(config.auto);
		String jSave = gson.toJson(config.saved);
		String s = "setLoaded(_M_, _A_, _S_);";
		// A blank JSON result passes the JavaScript null instead of an empty string; the same rule
		// holds for the auto and saved parts below.
		if(StringUtils.isBlank(jMeta)) {
			s = s.replace("_M_", "null");
		} else {
			s = s.replace("_M_", new StringBuilder().append("\"").append(escapeAndPrepareJSValue(jMeta)).append("\"").toString());
		}
		if(StringUtils.isBlank(jAuto)) {
			s = s.replace("_A_", "null");
		} else {
			s = s.replace("_A_", new StringBuilder().append("\"").append(escapeAndPrepareJSValue(jAuto)).append("\"").toString());
		}
		if(StringUtils.isBlank(jSave)) {
			s = s.replace("_S_", "null");
		} else {
			s = s.replace("_S_", new StringBuilder().append("\"").append(escapeAndPrepareJSValue(jSave)).append("\"").toString());
		}
		getInnerBrowser().execute(s);
	}
	
	public void setVariableInBrowser(String var, Object value) {
		setVariableInBrowser(getInnerBrowser(), var, value);
	}

	/**
	 * Sets a form field value in the given browser, using the CRDS call for CRDS forms.
	 */
	protected void setVariableInBrowser(Browser browser, String var, Object value) {
		// The value is turned into text with String.valueOf, so a null value becomes the text
		// null.
		String value2 = String.valueOf(value)
				.replaceAll("\n", "\\\\n");
		value2 = value2
				.replaceAll("\r", "\\\\r");
		value2 = value2
				.replace("\"", "\\\"");
		String escapedValue = escapeAndPrepareJSValue(value2);
		// CRDS forms take the value through setValeursChamp and others through setVariable; in
		// both cases the field name is inserted as given.
		if(form.getType() == XEformType.CRDS){
			String text = new StringBuilder().append("setValeursChamp(\"").append(var).append("\", \"").append(escapedValue).append("\");").toString(); //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
			browser.execute(text);
		} else {
			String text = new StringBuilder().append("setVariable(\"").append(var).append("\", \"").append(escapedValue).append("\");").toString();
			browser.execute(text);
		}
	}
	
	/**
	 * Backslashes are doubled first so that the backslashes added for newlines, returns and quotes
	 * are not doubled again. Example: a, quote, b, newline becomes a\"b\n, ready to sit between
	 * double quotes.
	 */
	private static String escapeAndPrepareJSValue(Object value) {
		String value2 = String.valueOf(value);
		value2 = value2.replace("\\", "\\\\");
		value2 = value2
				.replaceAll("\n", "\\\\n");
		value2 = value2
				.replaceAll("\r", "\\\\r");
		value2 = value2
				.replace("\"", "\\\"");
		return value2;
	}
	
	public void setVariablesInBrowser(Properties prop) {
		// The text built by propertiesToString is placed as the argument verbatim, so it must
		// already be valid JavaScript.
		String js = new StringBuilder().append("setVariables(").append(EFormPrepare.propertiesToString(prop)).append(")").toString();
		getInnerBrowser().execute(js);
	}
	
	/**
	 * Page function open_java(href) opens the URL in the workbench external browser, or in a
	 * workbench browser with id eform when none is returned. A bad URL is only logged, and the
	 * page always gets null.
	 */
	private final class OpenJavaFunction extends BrowserFunction {

		private OpenJavaFunction(Browser browser) {
			super(browser, "open_java");
		}

		@Override
		public Object function(Object[] arguments) {
			String href = null;
			try {
				href = (String)arguments[0];
				IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
				if(browser == null) {
					browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser("eform");
				}
				URL url = new URL(href);
				browser.openURL(url);
			} catch(Exception e) {
				logger.log(Level.WARNING, new StringBuilder().append("Failed to open url ").append(href).toString(), e);
			}
			return null;
		}
	}

	/**
	 * Page function searchProf(idField, nameField, optional codeField) opens the professional
	 * search view. When the user picks one, its id, its name and, if a code field was named, its
	 * code are written into those page fields.
	 */
	protected class SearchProfessionnalFunction extends BrowserFunction {

		SearchProfessionnalFunction(Browser browser) {
			super(browser, "searchProf");
		}

		@Override
		public Object function(Object[] arguments) {
			final String idField = (String)arguments[0];
			final String nameField = (String)arguments[1];
			final String codeField = arguments.length > 2 ? (String)arguments[2] : "";
			BaseSearchView.openView(ProfessionnalSearchView.class, new IReferenceControl() {
				
				@Override
				public void callback(Object o) {
					if(o instanceof XBaseProfessionnal) {
						// getBrowser is the browser this function was registered on, so results go
						// to the page that made the call.
						setVariableInBrowser(getBrowser(), idField, ((XBaseProfessionnal)o).getId());
						setVariableInBrowser(getBrowser(), nameField, ((XBaseProfessionnal)o).getName());
						if(!StringUtils.isEmpty(codeField)) {
							setVariableInBrowser(getBrowser(), codeField, ((XBaseProfessionnal)o).getCode());
						}
					}
				}
			});
			return null;
		}
	}

	/**
	 * Page function searchPatient(idField, nameField) opens the patient search view and fills the
	 * two fields from the chosen patient.
	 */
	protected class SearchPatientFunction extends BrowserFunction {

		SearchPatientFunction(Browser browser) {
			super(browser, "searchPatient");
		}

		@Override
		public Object function(Object[] arguments) {
			final String idField = (String)arguments[0];
			final String nameField = (String)arguments[1];
			
			BaseSearchView.openView(PatientSearchView.class, new IReferenceControl() {
				
				@Override
				public void callback(Object o) {
					if(o instanceof IPatient) {
						setVariableInBrowser(getBrowser(), idField, ((IPatient)o).getId());
						setVariableInBrowser(getBrowser(), nameField, ((IPatient)o).getName());
					} else if(o instanceof IPatientRelated) {
						// A patient-related pick is unwrapped by calling back again with its
						// patient; any other selection is ignored.
						callback(((IPatientRelated)o).getPatient());
					}
				}
			});
			return null;
		}
	}
	
	/**
	 * Page function assistText(type, field) opens a text-assist dialog for the proposal type and
	 * writes a non-null chosen value into the field.
	 */
	protected class AssistTextFunction extends BrowserFunction {

		AssistTextFunction(Browser browser) {
			super(browser, "assistText");
		}
		
		@Override
		public Object function(Object[] arguments) {
			try {
				final double aTypeD = (Double)arguments[0];
				final String nameField = (String)arguments[1];
				// JavaScript numbers arrive as Double, so the type is truncated to int, e.g. 3.0
				// to 3, before being mapped to a proposal type.
				int aType = (int)aTypeD;
				XCompletionProposalType xcpt = EnumWithValues.from(XCompletionProposalType.class, aType);
				AssistTextDialog atd = new AssistTextDialog(getShell(), null, xcpt) {
		
					@Override
					public void onSelect(String value) {
						if(value != null) {
							setVariableInBrowser(AssistTextFunction.this.getBrowser(), nameField, value);
						}
					}
					
				};
				atd.open();
			} catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	
	}
	
	/**
	 * Page function getAssistText(typeString, text) returns the matching templates as a JSON
	 * string, or null on any error.
	 */
	protected class AssistantGetterFunction extends BrowserFunction {

		AssistantGetterFunction(Browser browser) {
			super(browser, "getAssistText");
		}
		
		@Override
		public Object function(Object[] arguments) {
			try {
				String text = (String)(arguments.length > 1 ? arguments[1]: null);
				// Unlike assistText, the type arrives here as a string and is parsed, so a
				// non-numeric value falls into the catch and yields null.
				int aType = Integer.parseInt((String)arguments[0]);
				if(text != null) {
					// The search text is lowercased and passed through removeAccent before the
					// lookup; a missing text is passed on as null.
					text = StringUtils.removeAccent(text.toLowerCase());
				}
				List<XTemplate> list = TemplateAccessorClient.getInstance().findOneListGrouping(aType, text);
				Gson gs = new Gson();
				String jsString = gs.toJson(list);
				return jsString;
			} catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * Page function gabaritGetDescription(value) returns TemplateHelper's description text, or
	 * null for a null value or an error.
	 */
	protected class GabaritGetDescriptionFunction extends BrowserFunction {

		GabaritGetDescriptionFunction(Browser browser) {
			super(browser, "gabaritGetDescription");
		}
		
		@Override
		public Object function(Object[] arguments) {
			try {
				String value = (String)arguments[0];
				if(value == null) {
					return null;
				}
				String text = TemplateHelper.getDescriptionString(value);
				return text;
			} catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	
	}
	
	/**
	 * Page function openTemplateEditor(type) loads a template container and opens it in the
	 * template editor; errors are logged with the type.
	 */
	protected class OpenTemplateEditorFunction extends BrowserFunction {

		OpenTemplateEditorFunction(Browser browser) {
			super(browser, "openTemplateEditor");
		}
		
		@Override
		public Object function(Object[] arguments) {
			Integer type = null;
			try {
				type = ((Double)arguments[0]).intValue();
				XCompletionProposalType xcpt = XCompletionProposalType.getType(type);
				// An unknown numeric type falls back to EFORM_ADAPTER, while the container still
				// receives the original number.
				if(xcpt == null) {
					xcpt = XCompletionProposalType.EFORM_ADAPTER;
				}
				XTemplateContainer xtc = new XTemplateContainer(xcpt, type);
				xtc.load();
				BaseEditor.openEditor(xtc, TemplateEditor.class.getName());
			} catch(Exception e) {
				logger.log(Level.SEVERE, new StringBuilder().append("Unable to open template editor: type=").append(type).toString(), e);
			}
			return null;
		}
	}
	
	/**
	 * Page function gabaritGetFinalText(value) returns TemplateHelper's final text for the value,
	 * or null for a null value or an error.
	 */
	protected class GabaritGetFinalTextFunction extends BrowserFunction {

		GabaritGetFinalTextFunction(Browser browser) {
			super(browser, "gabaritGetFinalText");
		}
		
		@Override
		public Object function(Object[] arguments) {
			try {
				String value = (String)arguments[0];
				if(value == null) {
					return null;
				}
				String text = TemplateHelper.getFinalString(value, new TemplateHelper.TemplateHelperComplexCallback() {
					
					@Override
					public void callback(Object... context) {
						// no callback action is provided here
					}
				});
				return text;
			} catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	
	}
		
	/**
	 * Page function createNewAssistant(typeString, optional text, optional name) saves a new
	 * active, non-private, plain-text template and always returns null.
	 */
	protected class AssistantNewFunction extends BrowserFunction {

		AssistantNewFunction(Browser browser) {
			super(browser, "createNewAssistant");
		}
		
		@Override
		public Object function(Object[] arguments) {
			try {
				String text = (String)(arguments.length > 1 ?  arguments[1] : null);
				String name = (String)(arguments.length > 2 ? arguments[2] : null);
				int aType = Integer.parseInt((String)arguments[0]);
				XTemplate t = new XTemplate();
				t.setIsActif(true);
				t.setIsClientPrivate(false);
				t.setIsHtml(false);
				t.setName(name);
				t.setText(text);
				t.setType(aType);
				TemplateAccessorClient.getInstance().save(t);
			} catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
		
	/**
	 * Page function assistantSelectedCount(id) reports a use of the template with that id, after
	 * truncating the Double argument to int.
	 */
	protected class AssistantCountFunction extends BrowserFunction {

		AssistantCountFunction(Browser browser) {
			super(browser, "assistantSelectedCount");
		}
		
		@Override
		public Object function(Object[] arguments) {
			try {
				
				int idTemplate = ((Double)arguments[0]).intValue();
				TemplateAccessorClient.getInstance().use(idTemplate);
				return null;
			} catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}		
		
	public boolean validate() {
		try {
			Object r =  evaluate("return formValidator.validate();");
			// Either the string "true" or a Boolean true from the page's formValidator.validate
			// counts as valid; any other result returns false, and an exception during evaluation
			// returns true.
			if("true".equals(r) || Boolean.TRUE.equals(r)) {
				return true;
			}
			return false;
		} catch(Exception e) {
			
		}
		return true;
	}

}
