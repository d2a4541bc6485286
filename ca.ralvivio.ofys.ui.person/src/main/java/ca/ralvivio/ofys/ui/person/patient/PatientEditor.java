/*
 * Shows one patient record in an editor and runs the flow that marks that patient inactive.
 * showDataObjectOverride takes the patient from the editor input and fills the person, address,
 * contact, site and patient sections. It shows or hides each section according to the current
 * user's consent entry, and it builds an age label from the birth date. showInactivationCondition
 * first asks the server, behind a progress dialog, whether a patient with no inactivation reason
 * has future appointments or recalls. It then opens PatientInactiationDialog, whose onFinsh writes
 * the reason, the date, the deletion flag and a dated note onto the patient object.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientHaveAppRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialog;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class PatientEditor extends BasePatientEditor
{
	private static final String		VERIFICATION_DES_INFORMATIONS_RENDEZ_VOUS_ET_RAPPEL	= Messages.getString("PatientEditor.VERIFICATION_DES_INFORMATIONS_RENDEZ_VOUS_ET_RAPPEL");					//$NON-NLS-1$
	private static final String		CE_CLIENT_A_DES_RENDEZ_VOUS_FUTURS									= Messages.getString("PatientEditor.CE_CLIENT_A_DES_RENDEZ_VOUS_FUTURS");										//$NON-NLS-1$
	private static final String		CE_CLIENT_A_DES_RAPPELS												= Messages.getString("PatientEditor.CE_CLIENT_A_DES_RAPPELS");												//$NON-NLS-1$
	private static final String		NOTE_DE_DESACTIVATION												= Messages.getString("PatientEditor.NOTE_DE_DESACTIVATION");												//$NON-NLS-1$
	/**
	 * MOIS, ANS and AN carry a leading space so they can be appended straight after a number; AN
	 * is the years label with every "s" removed, used when the age is exactly one year.
	 */
	private static final String		MOIS																= " " + Messages.getString("MOIS").toLowerCase();															//$NON-NLS-1$ //$NON-NLS-2$
	private static final String		ANS																	= " " + Messages.getString("Client.AGE_ANS").toLowerCase();													//$NON-NLS-1$ //$NON-NLS-2$
	private static final String		AN																	= " " + Messages.getString("Client.AGE_ANS").replace("s", "").toLowerCase();								//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final Logger		logger																= Logger.getLogger("ca.ralvivio.ofys.ui.person.patient.PatientEditor");										//$NON-NLS-1$

	public PatientEditor(BaseMultiEditor parentEditor)
	{
		super(parentEditor);
	}

	@Override
	protected XPatient getPatient()
	{
		// The patient is read from the editor input on every call, so it follows whatever input is
		// set; an input holding another type makes this cast throw ClassCastException.
		return (XPatient) ((EditorInput) getEditorInput()).getCompleteDataObject();
	}

	@Override
	protected XPerson getPerson()
	{
		return getPatient();
	}

	@Override
	public void load()
	{
		// Intentionally does nothing
	}

	@Override
	public void showDataObjectOverride()
	{
		XPatient patient = getPatient();
		if (patient != null && patient.getPatientRecordNumber() != null)
		{
			sectionPerson.setText(PERSONNE);
		}
		else
		{
			sectionPerson.setText(PERSONNE);
		}

		// These flags only matter when a patient exists; they start true so that, with no consent
		// restriction, every section is shown.
		boolean showPatient = true;
		boolean showPatientOther = true;
		boolean showAddress = true;
		boolean showComm = true;
		if (patient != null)
		{
			boolean showToAll = true;
			XConsentement consent = null;

			Integer idUser = Application.get().getGlobalInstances().getSession().getUser().getId();
			// A null or empty consent list leaves every section visible; once any consent exists,
			// only the first consent anchored to the logged-in user can grant a section.
			if (patient.getConsentement() != null && patient.getConsentement().size() > 0)
			{
				showToAll = false;
				for (XConsentement consentement : patient.getConsentement())
				{
					if (consentement.getIdUserAnchor().equals(idUser))
					{
						consent = consentement;
						break;
					}
				}
			}

			boolean checkDroit = false;
			if (!showToAll && consent != null)
			{
				checkDroit = true;
			}

			// Example: consents exist but none belongs to this user, so consent stays null and
			// checkDroit is false, making all four flags false. Address sections follow
			// hasRightAddres, contacts follow hasRightComm, the patient section follows
			// hasRightPatient, and sites, professionals, identifiers, alerts and drug store sites
			// follow hasRightPatientOther; isOnlyAdmin hides all of these as well.
			showPatient = (showToAll) ? true : ((checkDroit && consent.hasRightPatient()) ? true : false);
			showPatientOther = (showToAll) ? true : ((checkDroit && consent.hasRightPatientOther()) ? true : false);
			showAddress = (showToAll) ? true : ((checkDroit && consent.hasRightAddres()) ? true : false);
			showComm = (showToAll) ? true : ((checkDroit && consent.hasRightComm()) ? true : false);

			String ageLabel = "";
			String dcd = "";
			if (patient.getBirthDate() != null)
			{
				// Age is measured up to today, unless the patient is inactive for reason DCD; then
				// it is measured up to the inactivation date, and a suffix with DCD and that date
				// in the preferred format is added.
				LocalDate dateDecesOrToday = LocalDate.today();

				if (patient.getInactiveDate() != null)
				{
					Long dateDeces = patient.getInactiveDate().toAbsoluteDate().toTimeInMillisUTC();
					if (XPatientInactiveRaison.DCD.equals(patient.getInactiveRaison()))
					{
						dateDecesOrToday = LocalDate.fromTimeInMillisUTC(dateDeces);
						dcd = " " + XPatientInactiveRaison.DCD.toString() + " " + LocalDateFormat.format(dateDecesOrToday, FormatDateProvider.getFormatDate().toString());
					}
				}
				int yearDiff = dateDecesOrToday.getYearDiff(patient.getBirthDate());
				// Example: a yearDiff of 5 gives "5" plus ANS and 1 gives "1" plus AN; 0 falls
				// back to months, such as "7" plus MOIS. With no birth date, the label is empty.
				if (yearDiff > 0)
				{
					ageLabel = yearDiff + ((yearDiff > 1) ? ANS : AN);
				}
				else
				{
					int monthDiff = dateDecesOrToday.getMonthDiff(patient.getBirthDate());
					ageLabel = monthDiff + MOIS;
				}
			}
			personControl.setAgeLabel(ageLabel + dcd);

			personControl.showCurrentPerson();
			// Sorting happens in place on the data object's own lists before they reach the
			// controls, so the controls show them in compImportance order.
			Collections.sort(getPerson().getLstAddress(), XPerson.compImportance);
			Collections.sort(getPerson().getLstContactInformation(), XPerson.compImportance);
			addressControl.setStatusList(getPerson().getLstAddress());
			addressControl.setVisible(!isOnlyAdmin && showAddress);
			contactControl.setStatusList(getPerson().getLstContactInformation());
			contactControl.setVisible(!isOnlyAdmin && showComm);
			siteControl.setStatusList(getPerson().getLstSites());
			siteControl.setVisible(!isOnlyAdmin && showPatientOther);

			// this.patient is the patient section control, not the local patient variable that
			// shadows it in this method.
			this.patient.showCurrentPatient();
			this.patient.setVisible(!isOnlyAdmin && showPatient);

			// Related persons that are not loaded yet are set by their id
			if (getPatient().getMotherId() != null && getPatient().getMother() == null)
			{
				this.patient.txtMother.setDataObjectId(getPatient().getMotherId());
			}
			if (getPatient().getFatherId() != null && getPatient().getFather() == null)
			{
				this.patient.txtFather.setDataObjectId(getPatient().getFatherId());
			}
			if (getPatient().getTutorId() != null && getPatient().getTutor() == null)
			{
				this.patient.txtTutor.setDataObjectId(getPatient().getTutorId());
			}

			patientProfessionnalControl.setStatusList(getPatient().getLstPatientProfessionnal());
			patientProfessionnalControl.setVisible(!isOnlyAdmin && showPatientOther);
			patientIdentifiersControl.setStatusList(getPatient().getLstPatientIdentifier());
			patientIdentifiersControl.setVisible(!isOnlyAdmin && showPatientOther);
			patientAlertsControl.setStatusList(getPatient().getLstPatientAlerts());
			patientAlertsControl.setVisible(!isOnlyAdmin && showPatientOther);
			drugStoreSiteControl.setStatusList(getPatient().getLstSites());
			drugStoreSiteControl.setVisible(!isOnlyAdmin && showPatientOther);
			// The consent list is filled here without a visibility toggle tied to the consent
			// flags.
			patientConsentsControl.setStatusList(getPatient().getConsentement());
		}
	}

	/**
	 * Returns the reason followed by the inactivation date in slash format in parentheses; it
	 * returns an empty string when there is no patient or no reason, and gives the reason alone
	 * when there is no date.
	 */
	public String getInactiveText()
	{
		XPatient pat = getPatient();
		if (pat != null)
		{
			String txt = "";
			if (pat.getInactiveRaison() != null)
			{
				txt = pat.getInactiveRaison().toString();
				if (pat.getInactiveDate() != null)
				{
					txt += " (" + pat.getInactiveDate().formatSlash() + ")";
				}
			}
			return txt;
		}
		return "";
	}

	public void setInactiveRaison(XPatientInactiveRaison r)
	{
		XPatient pat = getPatient();
		if (pat != null)
		{
			pat.setInactiveRaison(r);
		}
	}

	public XPatientInactiveRaison getInactiveRaison()
	{
		XPatient pat = getPatient();
		if (pat != null)
		{
			return pat.getInactiveRaison();
		}
		return null;
	}

	/**
	 * A patient must be loaded, since pat is dereferenced without a check. Returns true only when
	 * the user pressed Continue in the dialog.
	 */
	public boolean showInactivationCondition(boolean forDcd)
	{
		final XPatient pat = getPatient();

		XPatientInactiveRaison reason = pat.getInactiveRaison();
		StringBuilder sb = new StringBuilder();
		// The server check runs only for a patient with no inactivation reason yet; an already
		// inactive patient gets no warning text, and so no deletion checkbox.
		if (reason == null)
		{
			// Check whether the patient has future appointments or recalls
			final XPatientHaveAppRecall haveIt = new XPatientHaveAppRecall(false, false);

			MyProgressMonitorDialog monitorDialog = new MyProgressMonitorDialog(parentComposite.getShell());
			InactiveCallBackJob callbackApp = new InactiveCallBackJob(VERIFICATION_DES_INFORMATIONS_RENDEZ_VOUS_ET_RAPPEL)
			{
				@Override
				public void responseReceived(ReturnObject response)
				{
					XPatientHaveAppRecall xphar = (XPatientHaveAppRecall) response.getObj();
					haveIt.haveAppointment = xphar.haveAppointment;
					haveIt.haveRecall = xphar.haveRecall;
					workedWell = true;
				}
			};

			try
			{

				monitorDialog.run(true, false, new IRunnableWithProgress()
				{
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						try
						{
							// A patient with no id, for example one not yet saved, skips the
							// query, so workedWell stays false.
							if (pat.getId() != null)
							{
								AppointmentAccessorClient.getInstance().countPatientRecallAndFutureAppointmentSync(Application.get().getGlobalInstances().getSession(), callbackApp, pat.getId());
							}
						}
						catch (CannotConnectToServerException e)
						{
							// Ignored
						}
						catch (Exception e)
						{
							logger.log(Level.SEVERE, "Failed to get appointment or patient recall : " + pat, e);
						}
					}
				});
			}
			catch (Throwable e)
			{
				// If running the progress dialog throws, a callback that is still alive is killed
				// before the error is logged.
				if (callbackApp != null && !callbackApp.killed())
				{
					callbackApp.kill();
				}
				logger.log(Level.SEVERE, "Couldn't check for appointment and recall on delete : " + pat, e);
			}
			// When the check failed (workedWell is false), this block is entered but neither flag
			// is set, so no text is added. Example: both an appointment and a recall give two
			// messages joined by a newline.
			if (haveIt.haveAppointment || haveIt.haveRecall || !callbackApp.workedWell)
			{
				if (haveIt.haveAppointment)
				{
					sb.append(CE_CLIENT_A_DES_RENDEZ_VOUS_FUTURS);
				}
				if (haveIt.haveRecall)
				{
					if (sb.toString().length() > 0)
					{
						sb.append("\n");
					}
					sb.append(CE_CLIENT_A_DES_RAPPELS);
				}
			}
		}

		PatientInactiationDialog dialog = new PatientInactiationDialog(parentComposite.getShell(), sb.toString())
		{

			@Override
			protected void onFinsh(boolean mustDeleteAppRec, XPatientInactiveRaison raison, IPartialDate date, String comments)
			{
				// The handler reads the patient again through getPatient instead of using the
				// captured pat.
				XPatient pat = getPatient();
				if (pat != null)
				{
					// A null reason or date keeps the values already stored on the patient.
					if (raison != null)
					{
						pat.setInactiveRaison(raison);
					}
					if (date != null)
					{
						pat.setInactiveDate(date);
					}
					if (mustDeleteAppRec)
					{
						// This only ever sets the flag to true; it is never cleared here.
						pat.mustDeleteFutureAppointmentAndReccallOnDelete = true;
					}
					if (StringUtils.isNotBlank(comments))
					{
						// Comments are appended after any existing note as a header line with
						// NOTE_DE_DESACTIVATION and today's date, followed by the text; blank
						// comments leave the note untouched.
						String nNote = "";
						if (StringUtils.isNotBlank(pat.getNote()))
						{
							nNote = pat.getNote() + "\n";
						}
						nNote += "---- " + NOTE_DE_DESACTIVATION + " / " + LocalDate.today().formatSlash() + " ----\n";
						nNote += comments;

						pat.setNote(nNote);
					}
				}
			}
		};
		if (forDcd)
		{
			// For a death, DCD is preselected unless the patient already has it; in that case only
			// the stored date is loaded, replacing the dialog's default of today.
			if (!XPatientInactiveRaison.DCD.equals(pat.getInactiveRaison()))
			{
				dialog.setInactionRaison(XPatientInactiveRaison.DCD);
			}
			else
			{
				dialog.setInactionDate(pat.getInactiveDate());
			}
			dialog.fromDcd(true);
		}
		else
		{
			if (pat.getInactiveRaison() != null)
			{
				dialog.setInactionRaison(pat.getInactiveRaison());
			}
			if (pat.getInactiveDate() != null)
			{
				dialog.setInactionDate(pat.getInactiveDate());
			}
			dialog.fromDcd(false);
		}

		return dialog.open();
	}

	/**
	 * Extends JobCallback with a workedWell flag, which the response handler sets and
	 * showInactivationCondition reads once the progress dialog has returned.
	 */
	private abstract class InactiveCallBackJob extends JobCallback
	{
		public boolean	workedWell	= false;

		public InactiveCallBackJob(String title)
		{
			super(title);
		}
	}
}
