/*
 * Thin facade through which the application reaches DSQ features through the IDSQPluginController
 * interface it implements. It owns one BaseDSQAction, created in the constructor, and forwards the
 * signature, alias and status calls to it. The application's progress monitor is converted to an
 * Eclipse monitor through wrap before each forwarded call. Enablement queries and the session
 * switch go to the DSQPlugin passed in. clearDSQSession and dispose both reset state through the
 * static BaseDSQAction.resetState, so the reset is done at class level rather than on this
 * controller's own action instance.
 */
package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.IDSQPluginController;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.StatusException;

import java.util.HashMap;

/**
 * utilisé pour simplifier et découpler les appels entre l'application et le plugin DSQ
 *
 */
public class DSQPluginController implements IDSQPluginController {

	/**
	 * Single action instance, which DSQPlugin.getBaseDSQAction also exposes.
	 */
	private final BaseDSQAction dsq;
	private DSQPlugin dsqPlugin;

	public DSQPluginController(DSQPlugin dsqPlugin) {
		this.dsqPlugin = dsqPlugin;
		this.dsq = new BaseDSQAction();
	}

	public BaseDSQAction getDsq() {
		return this.dsq;
	}

	public boolean isDsqEnabled() {
		return this.dsqPlugin.isDsqEnabled();
	}

	/**
	 * Retourne true si DSQ est actif pour le client
	 *
	 * @return
	 */
	public boolean isDsqEnabledForClient() {
		return this.dsqPlugin.isDsqEnabledForClient();
	}

	/**
	 * Retourne true si DSQ est actif pour la session
	 *
	 * @return
	 */
	public boolean isDsqEnabledForSession() {
		return this.dsqPlugin.isDsqEnabledForSession();
	}

	@Override
	public void setDsqEnabledForSession(boolean enabled) {
		this.dsqPlugin.setDsqEnabledForSession(enabled);
	}

	public boolean hasSignatures(Integer idPatient) {
		return this.dsq.hasSignatures(idPatient);
	}

	public void checkIfDsqFunctionnalitiesAreActive() throws AbortException {
		this.dsq.checkIfDsqFunctionnalitiesAreActive();
	}

	public Alias getAlias(IProgressMonitor monitor) throws AbortException, CancelException {
		return this.dsq.getAlias(wrap(monitor));
	}

	/**
	 * A null monitor stays null so callers can omit one; any other monitor is adapted with
	 * IProgressMonitorWrapper.
	 */
	private org.eclipse.core.runtime.IProgressMonitor wrap (IProgressMonitor monitor) {
		if (monitor == null) {
			return null;
		}
		return new IProgressMonitorWrapper(monitor);
	}

	/**
	 * This call and every signature call below pass null as the third argument to BaseDSQAction.
	 */
	public HashMap<Integer, XmlSignatureI> getXmlSignatureIForCache(IProgressMonitor monitor, Alias alias) throws CancelException, AbortException {
		return this.dsq.getXmlSignatureIForCache(wrap(monitor), alias, null);
	}

	public XmlSignatureI getSignatureI(IProgressMonitor monitor, Alias alias) throws CancelException, AbortException {
		return this.dsq.getSignatureI(wrap(monitor), alias, null);
	}

	/**
	 * Overload that adds niu to the delegated call; the two-argument version leaves it out.
	 */
	public XmlSignatureI getSignatureI(IProgressMonitor monitor, Alias alias, String niu) throws CancelException, AbortException {
		return this.dsq.getSignatureI(wrap(monitor), alias, null, niu);
	}

	public XmlSignatureI getXmlSignatureI(IProgressMonitor monitor, Alias alias, String niu) throws CancelException, AbortException {
		return this.dsq.getXmlSignatureI(wrap(monitor), alias, null, niu);
	}

	public Signature getPkcs7SignatureI(IProgressMonitor monitor, Alias alias, String niu)
			throws CancelException, AbortException {
		return this.dsq.getPkcs7SignatureI(wrap(monitor), alias, null, niu);
	}

	public Signature getSignatureS(IProgressMonitor monitor, Alias alias, String hash) throws CancelException, AbortException {
		return this.dsq.getSignatureS(wrap(monitor), alias, null, hash);
	}

	public void checkIfActionWasCanceled(IProgressMonitor monitor) throws CancelException {
		this.dsq.checkIfActionWasCanceled(wrap(monitor));
	}

	@Override
	public void clearDSQSession() {
		// Static reset, so it does not depend on this controller's dsq field.
		BaseDSQAction.resetState();

	}

	public void manageDsqStatus(MultiStatus multiStatus) throws StatusException, Exception {
		this.dsq.manageDsqStatus(multiStatus);
	}

	/**
	 * Disposing only clears the DSQ session state; the action and plug-in references are kept.
	 */
	public void dispose() {
		clearDSQSession();
	}

}
