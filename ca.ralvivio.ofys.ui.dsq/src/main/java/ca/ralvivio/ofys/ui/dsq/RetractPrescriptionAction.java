/*
 * Retracts a prescription from the DSQ registry in two server round trips with a user approval in
 * between. Public retract overloads pack the format text, id and version into a Data holder; the
 * private retract gets an alias and, when needed, a signature, then retract1 fetches a request to
 * approve, the user confirms, and its hash is signed and sent through retract2. Both calls block
 * on an EventLockCallback that writes results into the shared Data. Static fields let setEnabled
 * reach the workbench action before or after selectionChanged stores it.
 */
package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.dsq.domain.ApprovedRequest;
import ca.ralvivio.dsq.domain.IPrescriptionSummary;
import ca.ralvivio.dsq.domain.PrescriptionDeviceSummary;
import ca.ralvivio.dsq.domain.PrescriptionDrugSummary;
import ca.ralvivio.dsq.domain.ToBeApprovedRequest;
import ca.ralvivio.dsq.service.oe.OEC1701Svc.RetractRequestCriteria;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.data.client.dataaccess.DSQAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.EventLockCallback;
import ca.ralvivio.ofys.data.dataaccess.callback.JustLogStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class RetractPrescriptionAction extends BaseDSQAction implements IWorkbenchWindowActionDelegate
{

	/**
	 * Mutable holder shared by the retract flow and the callbacks: retract1 fills
	 * toBeApprovedRequest and requestStatus, the flow sets approvedRequest, retract2 fills
	 * retractStatus.
	 */
	private static class Data
	{
		String prescriptionFormat;
		String prescriptionId;
		String prescriptionVersion;

		ToBeApprovedRequest toBeApprovedRequest;
		ApprovedRequest<RetractRequestCriteria> approvedRequest;
		IStatus requestStatus;
		IStatus retractStatus;

		@Override
		public int hashCode()
		{
			// Only id and version count; a null field adds 0, so with both null the result is 31 *
			// (31 * 1 + 0) + 0 = 961.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((prescriptionId == null) ? 0 : prescriptionId.hashCode());
			result = prime * result + ((prescriptionVersion == null) ? 0 : prescriptionVersion.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			Data other = (Data) obj;
			if (hashCode() == other.hashCode()) return true;
			else return false;
		}
	}

	/**
	 * Labels read once at class load from the data-objects Messages class, not this package's.
	 */
	private static final String CANCELLATION_OF = ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("CANCELLATION_OF");
	private static final String PREPARATION = ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("PREPARATION");
	private static final String CANCELLING = ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("CANCELLING");

	/**
	 * Last action handed to selectionChanged; tempEnable keeps an enable request made while no
	 * action is stored yet.
	 */
	private static IAction action;
	private static boolean tempEnable = true;
	private Image disable;
	private boolean silent;

	public void dispose()
	{
		if (disable != null && !disable.isDisposed()) disable.dispose();
	}

	public void run(IAction action)
	{
		// Retraction is only reached through the retract methods, never through the action
		// delegate's run.
		throw new UnsupportedOperationException();
	}

	public boolean retract(IPatient patient, IPrescriptionSummary prescription, IProgressMonitor monitor)
	{
		if (patient == null) throw new NullPointerException("patient");
		if (prescription == null) throw new NullPointerException("prescription");
		Data data = new Data();
		// format throws IllegalArgumentException for summaries that are neither drug nor device
		// prescriptions.
		data.prescriptionFormat = format(prescription);
		data.prescriptionId = prescription.getId();
		data.prescriptionVersion = prescription.getVersion();
		return retract(patient, data, monitor);
	}

	/** return true if prescription has been retracted. */
	public boolean retract(IPatient patient, String prescriptionFormat, String dsqPrescriptionId, String dsqPrescriptionVersion, IProgressMonitor monitor)
	{
		if (patient == null) throw new NullPointerException("patient");
		if (dsqPrescriptionId == null) throw new NullPointerException("dsqPrescriptionId");
		if (dsqPrescriptionVersion == null) throw new NullPointerException("dsqPrescriptionVersion");
		// prescriptionFormat is not null-checked; a null shows as "null" in the task name and
		// confirmation text.
		Data data = new Data();
		data.prescriptionFormat = prescriptionFormat;
		data.prescriptionId = dsqPrescriptionId;
		data.prescriptionVersion = dsqPrescriptionVersion;
		return retract(patient, data, monitor);
	}

	/** return true if prescription has been retracted. */
	private boolean retract(IPatient patient, Data data, IProgressMonitor monitor)
	{
		boolean retracted = false;
		// Four units in total: one after preparation, one after confirmation, then one after
		// signing and one after retract2, or two at once when not confirmed.
		monitor.beginTask(CANCELLATION_OF + data.prescriptionFormat, 4);
		try
		{
			final Signature signature;

			Alias alias = getAlias(monitor);

			// With no stored signatures, Windows collects one through getSignatureI while other
			// systems abort with the ABSENCE_SIGN_DSQ message; otherwise the server calls get a
			// null signature.
			if (!hasSignatures(patient.getId()))
			{
				// La signature de la prescription n'a pas été saisie.
				if (UI.OS_WINDOWS)
				{
					signature = getSignatureI(monitor, alias, null);
				}
				else throw new AbortException(ca.ralvivio.ofys.data.middle.dataobjects.Messages.getString("ABSENCE_SIGN_DSQ"));
			}
			else signature = null;

			boolean confirmed = false;

			monitor.subTask(PREPARATION);

			try
			{
				retract1(patient, signature, data);
			}
			catch (InterruptedException ex)
			{
				// Rethrown so the outer catch ends quietly; any other failure becomes a BUG status
				// instead.
				throw ex;
			}
			catch (Exception e)
			{
				data.requestStatus = new Status(IStatus.Severity.BUG, e);
			}
			// retract1 leaves the status null when it catches a connection or other failure
			// itself, so a default BUG status is set here.
			if (data.requestStatus == null) data.requestStatus = new Status(IStatus.Severity.BUG, "Failed to retract");

			monitor.worked(1);

			// An OK status with a null request object is accepted by the callback but leads here
			// to showing the status instead of confirming.
			if (data.requestStatus.isOK() && data.toBeApprovedRequest != null)
			{
				if (isSilent()) confirmed = true;
				else confirmed = showConfirmation(data);
			}
			else
			{
				if (!isSilent()) MessageUtil.show(getShell(), data.requestStatus);
			}

			monitor.worked(1);

			if (confirmed)
			{
				// The approval signature covers the server-supplied hash of the pending request;
				// the approved request built from it is what retract2 sends.
				final Signature approvalSignature = getSignatureS(monitor, alias, null, data.toBeApprovedRequest.hash);
				data.approvedRequest = data.toBeApprovedRequest.toApprovedRequest(approvalSignature);

				monitor.worked(1);

				monitor.subTask(CANCELLING);

				retract2(patient, signature, data);
				// retract2's callback sets no status on a null response or an exception, hence the
				// same fallback.
				if (data.retractStatus == null) data.retractStatus = new Status(IStatus.Severity.BUG, "Failed to retract");

				if (data.retractStatus.isOK())
				{
					retracted = true;
					if (!isSilent()) MessageUtil.infoMsg(getShell(), "Le retrait a réussi :)");
				}
				else
				{
					retracted = false;
					if (!isSilent()) MessageUtil.warningMsg(getShell(), "Le retrait a échoué :( avec le message suivant : \n\n " + getReadTimeoutMessage(data.retractStatus.getMessage()));
				}
				monitor.worked(1);
			}
			else
			{
				// Adds the two skipped units so the task still totals four.
				monitor.worked(2);
			}
		}
		catch (AbortException e)
		{
			// The abort message is shown even in silent mode; interrupts and cancels end quietly
			// and other exceptions are only logged, all returning false.
			MessageUtil.errorMsg(getShell(), e.getMessage());
		}
		catch (InterruptedException e)
		{
			/* */
		}
		catch (CancelException e)
		{
			/* */
		}
		catch (Exception e)
		{
			Log.log(e);
		}
		return retracted;
	}

	private String format(IPrescriptionSummary prescription)
	{
		String prescriptionText;
		if (prescription instanceof PrescriptionDrugSummary)
		{
			// Example: a drug named Amox with dosage text 500 mg gives "Amox: 500 mg"; device
			// summaries use device name and usage instructions.
			prescriptionText = ((PrescriptionDrugSummary) prescription).medication.name + ": " + ((PrescriptionDrugSummary) prescription).dosageText;
		}
		else if (prescription instanceof PrescriptionDeviceSummary)
		{
			prescriptionText = ((PrescriptionDeviceSummary) prescription).device.name + ": " + ((PrescriptionDeviceSummary) prescription).usageInstructions;
		}
		else throw new IllegalArgumentException("unsupported prescription class type " + prescription.getClass().getSimpleName());
		return prescriptionText;
	}

	private boolean showConfirmation(Data data)
	{
		MyMessageDialogBuilder builder = new MyMessageDialogBuilder();
		builder.setParent(getShell());
		builder.setImageType(3);
		builder.setButtonLabels(new String[] { MessageUtil.CONFIRMER, MessageUtil.ANNULER });
		builder.setDefaultButton(0);
		builder.setTitle("Confirmer le retrait");
		String prescriptionText = data.prescriptionFormat;
		builder.setMessage("Veuillez confirmer le retrait de la prescription suivante du registre DSQ. \n\n " + prescriptionText);

		int result = builder.buildAndOpen();

		// Index 0 is the Confirm label, also the default button; any other result counts as
		// refusal.
		if (result == 0) return true;
		else return false;
	}

	private void retract1(final IPatient patient, final Signature signature, final Data data) throws InterruptedException
	{
		EventLockCallback callback = new EventLockCallback(JustLogStatusHandler.getInstance())
		{
			@SuppressWarnings("unchecked")
			@Override
			public void responseOverride(ReturnObject response)
			{
				if (response != null)
				{
					// The pending request is stored only when the status allows proceeding and the
					// object is null or a ToBeApprovedRequest; the status is stored in either
					// case.
					if (response.getStatus().isOkToProceed() && (response.getObj() == null || response.getObj() instanceof ToBeApprovedRequest))
					{
						data.toBeApprovedRequest = (ToBeApprovedRequest) response.getObj();
					}
					data.requestStatus = response.getStatus();
				}
				else data.requestStatus = new Status(IStatus.Severity.BUG, "response is null");
			}

			@Override
			public void exceptionOverride(Exception e)
			{
				super.exceptionOverride(e);
				data.requestStatus = new Status(IStatus.Severity.BUG, "Failed to retract", e);
			}

		};

		XSession session = Application.get().getGlobalInstances().getSession();
		try
		{
			DSQAccessorClient.getInstance().retractPrescription1(callback, session, patient.getId(), signature, data.prescriptionId, data.prescriptionVersion);
			// Blocks until the callback fires, so Data is populated when retract1 returns; each
			// failure path kills the callback.
			callback.getLock().waitUntilEvent();
		}
		catch (CannotConnectToServerException ex)
		{
			callback.kill();
			// The connection error is shown here but requestStatus stays null for the caller's
			// fallback.
			MessageUtil.cannotConnectToServerExceptionMsg();
		}
		catch (InterruptedException ex)
		{
			callback.kill();
			throw ex;
		}
		catch (Exception ex)
		{
			callback.kill();
			Log.log(ex);
		}

	}

	private void retract2(final IPatient patient, final Signature signature, final Data data) throws InterruptedException
	{
		EventLockCallback callback = new EventLockCallback(JustLogStatusHandler.getInstance())
		{
			@SuppressWarnings("unchecked")
			@Override
			public void responseOverride(ReturnObject response)
			{
				// A null response leaves retractStatus null, as does an exception, since
				// exceptionOverride is not overridden here.
				if (response != null)
				{
					data.retractStatus = response.getStatus();
				}
			}
		};

		XSession session = Application.get().getGlobalInstances().getSession();
		try
		{
			// Sends the same signature as the first call together with the approved request.
			DSQAccessorClient.getInstance().retractPrescription2(callback, session, patient.getId(), signature, data.prescriptionId, data.prescriptionVersion, data.approvedRequest);
			callback.getLock().waitUntilEvent();
		}
		catch (InterruptedException ex)
		{
			callback.kill();
			throw ex;
		}
		catch (CannotConnectToServerException ex)
		{
			callback.kill();
			MessageUtil.cannotConnectToServerExceptionMsg();
		}
		catch (Exception ex)
		{
			callback.kill();
			Log.log(ex);
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		// Stores the action statically and applies any enable state requested before it existed.
		RetractPrescriptionAction.action = action;
		action.setEnabled(tempEnable);

		Image icon = ResourceGetter.getImage("images/enc-icon16.png");
		action.setImageDescriptor(ImageDescriptor.createFromImage(icon));

		// greyed copy of the icon for the disabled state
		if (disable == null || disable.isDisposed()) disable = new Image(Display.getDefault(), icon, 2);
		action.setDisabledImageDescriptor(ImageDescriptor.createFromImage(disable));
	}

	public static void setEnabled(boolean value)
	{
		// tempEnable is written only while no action is stored, so a later selectionChanged
		// reapplies that earlier value.
		if (action != null) action.setEnabled(value);
		else tempEnable = value;
	}

	public boolean isSilent()
	{
		return silent;
	}

	/**
	 * Silent mode auto-confirms and suppresses status, success and failure dialogs, but not abort
	 * errors.
	 */
	public void setSilent(boolean silent)
	{
		this.silent = silent;
	}
}
