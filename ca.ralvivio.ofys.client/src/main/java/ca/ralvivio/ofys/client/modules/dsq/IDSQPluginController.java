/*
 * Declares the DSQ controller operations: enabled checks at global, client and session level,
 * obtaining an Alias, and obtaining XML, PKCS7 or other signatures under a progress monitor, plus
 * session cleanup and status handling. Each signature method takes an Alias, as returned by
 * getAlias, so that call comes first; all of these calls can throw CancelException or
 * AbortException.
 */
package ca.ralvivio.ofys.client.modules.dsq;

import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.StatusException;

import java.util.HashMap;

public interface IDSQPluginController
{

  boolean isDsqEnabled();

  boolean isDsqEnabledForClient();

  boolean isDsqEnabledForSession();

  void setDsqEnabledForSession(boolean value);

  boolean hasSignatures(Integer employeeId);

  void checkIfDsqFunctionnalitiesAreActive() throws AbortException;

  Alias getAlias(IProgressMonitor progressMonitor) throws AbortException, CancelException;

  HashMap<Integer, XmlSignatureI> getXmlSignatureIForCache(IProgressMonitor progressMonitor, Alias alias) throws CancelException, AbortException;

  XmlSignatureI getSignatureI(IProgressMonitor progressMonitor, Alias alias) throws CancelException, AbortException;

  XmlSignatureI getSignatureI(IProgressMonitor progressMonitor, Alias alias, String signingData) throws CancelException, AbortException;

  XmlSignatureI getXmlSignatureI(IProgressMonitor progressMonitor, final Alias alias, String signingData) throws CancelException, AbortException;

  Signature getPkcs7SignatureI(IProgressMonitor progressMonitor, final Alias alias, String signingData) throws CancelException, AbortException;

  Signature getSignatureS(IProgressMonitor progressMonitor, Alias alias, String signingData) throws CancelException, AbortException;

  void checkIfActionWasCanceled(IProgressMonitor progressMonitor) throws CancelException;

  void clearDSQSession();

  /**
   * Declares the broad Exception besides StatusException, so every caller must catch or rethrow
   * Exception.
   */
  void manageDsqStatus(MultiStatus status) throws StatusException, Exception;

  void dispose();

}
