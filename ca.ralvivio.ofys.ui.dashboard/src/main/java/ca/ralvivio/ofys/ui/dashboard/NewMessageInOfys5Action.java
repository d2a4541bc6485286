package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.ui.browser.sonar.SonarWS;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Writes a new message about the current patient in a connected web client, launching the external
 * browser first when none answers.
 */
public class NewMessageInOfys5Action implements IWorkbenchWindowActionDelegate{
	/**
	 * Kept static so setEnabled works before any instance has received a selection. The stored
	 * flag is applied on the next selectionChanged.
	 */
	private static IAction action;
	private static boolean tempEnable=true;
	private Image disable;
	/**
	 * Client uid last used, shared across instances, so the same client is preferred on later
	 * runs.
	 */
	private static String clientUid=null;
	Timer timer;
	TimerTask task;
	public NewMessageInOfys5Action() {
	}

	public NewMessageInOfys5Action(boolean isNewEditor) { 
	}
	
	@Override
	public void dispose() {
		if(disable!=null&&!disable.isDisposed())disable.dispose();
		if(timer!=null)timer.cancel();
	}
	
	@Override
	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void run(IAction action) {
		// we will get the current patientFile and run our client with the uri to patient
		XPatient xPatient = Application.get().getPersonPluginController().getCurrentPatient();
		final IPatient patient = xPatient;
		if (patient == null || xPatient == null || xPatient.getId()==null) return;
		openPatientInOfys5(xPatient);

	}

	private void openPatientInOfys5(XPatient patient) {
		if(!hasRightToOpenEncounter(patient))return;

		List<String> uids = new ArrayList<>();
		boolean foundIt = false;
		//take the first ofys5 we see
		//cannot select others
		for(Map.Entry<String,SonarWS> socket : SonarWS.getInstances().entrySet()) {
			String uid = socket.getKey();
			if(StringUtils.isNotBlank(uid)) {
				if(socket.getValue().ping()){
					uids.add(uid);
					if(uid.equals(clientUid)) {
						foundIt = true;
						break; //most likely
					}
				}
			}
		}
		// No live client: launch the browser, then poll every 2 seconds on the UI thread until a
		// non-blank uid answers ping, and retry.
		if(uids.isEmpty()) {
			// launch ofysCef.exe and show the dashboard
			//then we would have to double check with a timer to se when is able to open the patient
			DashboardPlugin.getDefault().openOfysChrome();
			List<String> lstUid = new ArrayList<>();
			if(timer!=null)timer.cancel();
			timer = new Timer();
			//listen if Ofys5 TabPage is open...
			task = new TimerTask() {
				
				@Override
				public void run() {
					// get in the main thread in Display
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							for (Map.Entry<String, SonarWS> socket : SonarWS.getInstances().entrySet()) {
								String uid = socket.getKey();
								if (StringUtils.isNotBlank(uid) && socket.getValue().ping()) {
									lstUid.add(uid);
									break;
								}
							}
							// Cancelled before the retry, because a retry that again finds no live
							// client creates a new timer and task in these same fields.
							if(!lstUid.isEmpty()) {
								task.cancel();
								timer.cancel();
								// a client is connected now, try opening the patient again
								openPatientInOfys5(patient);
							}
							
						}
					});
					
				}
			};
			//scheduled to be call after 2 seconds and repeated each 2 seconds
			timer.schedule(task, 2000, 2000);
		} else {
			// Falls back to the first live client when the remembered one is not live, and
			// remembers that choice.
			if (!foundIt){
				clientUid = uids.get(0);
			}
			
			if(StringUtils.isNotEmpty(clientUid)){
				DashboardPlugin.getDefault().getPatientControllerWeb().newCourriel(patient,clientUid);
			}
			
		}
	}



	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		System.out.println("NewMessageInOfys5Action.selectionChanged()");
		NewMessageInOfys5Action.action = action;
		action.setEnabled(tempEnable);
		Image icon = ResourceGetter.getImage("images/enc-icon16.png");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));
		// The grayed copy is owned by this delegate and disposed in dispose().
		if (disable == null || disable.isDisposed())
			disable = new Image(Display.getDefault(),icon,SWT.IMAGE_GRAY);
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));
	}
	
	/**
	 * Before the action is known, the value is only stored.
	 */
	public static void setEnabled(boolean value){
		if(action!=null){
			action.setEnabled(value);
		}else{
			tempEnable=value;
		}
	}


	// checks the patient's consent and warns the user when access is refused
	private boolean hasRightToOpenEncounter(final IPatient patient){
		boolean ok = true;
		if(patient instanceof XPatient){
			XPatient p = (XPatient) patient;
			XConsentement consent = new XConsentement();
			boolean showToAll = p.getShowToAllAndConsent(consent,Application.get().getGlobalInstances().getSessionIdUser());
			boolean checkDroit = false;
			if (!showToAll && consent.getDroits() != null) 
				checkDroit = true;
			// && binds tighter than ||, so access means visible to all, or rights were loaded and
			// they grant the file. A patient that is not an XPatient always passes.
			ok = showToAll || checkDroit && consent.hasRightDossier();
		}
		if (!ok)
			MessageUtil.warningMsg(UI.getWorkbenchShell(),Messages.getString("PATIENT_DOES_DOT_CONSENT"));
		return ok;
	}
	

}
