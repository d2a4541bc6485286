package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.DefaultJobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.billingnb.XBilling;
import ca.ralvivio.ofys.data.middle.dataobjects.billingnb.XBillingSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.billingnb.XCommunicationLog;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Class qui permet d'accèder aux données du serveur sans connaitre ou se préoccuper des  
 * couches intermédiaire, comme les "facilities".
 * 
 * - Les callBacks sont retournée directement dans des "Thread".
 * - Les connections au serveur sont limitées à un seul à la fois, et réutilsisées.
 * - Les erreurs de connections au réseau sont gérées.
 *
 */
public class BillingNBAccessorClient extends BaseAccessorClient {
	private static final Logger logger = Logger.getLogger(BillingNBAccessorClient.class.getName());
	/**
	 * The only instance shared across the application. getInstance replaces it whenever the
	 * requested connection info is not equal to the current one.
	 */
	private static BillingNBAccessorClient instance;
	
	private final IBillingNBAccessor accessor;

	 /**
	  * Uses the application's global connection info, so the same object comes back as long as
	  * that info stays equal.
	  */
	 public static BillingNBAccessorClient getInstance() throws CannotConnectToServerException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}
	
	/**
	 * Retourne la version unique de la classe. Toutefois, si le serveur de connection est différent, une
	 * nouvelle connection est effectuée.
	 * 
	 * 
	 * @param serverConnectionInfo - serveur de connection.
	 * @return - instance unique dans l'ensemble de l'APPLICATION.
	 * 
	 * @throws CannotConnectToServerException - si on ne peut pas se connecter au serveur.
	 */
	public static BillingNBAccessorClient getInstance(IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		// Equality of the connection info decides reuse. A different server discards the existing
		// instance and its accessor and builds a new one.
		if (instance == null || !instance.getConnectionInfo().equals(serverConnectionInfo)) {
			instance = new BillingNBAccessorClient(serverConnectionInfo);    
		} 
		return instance;
	}
	
	private BillingNBAccessorClient(IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		// Any failure to obtain the accessor, checked or not, surfaces as
		// CannotConnectToServerException, so callers handle a single exception type.
		try {
			accessor = Application.get().getDataAccessors().getBillingNBAccessor();
		} catch (Exception e) {
			CannotConnectToServerException e2 = new CannotConnectToServerException(connectionInfo, e);
			// Logger.throwing records the wrapped exception at FINER under the method name "cinit"
			// before it is rethrown.
			logger.throwing(getClass().getName(), "cinit", e2);
			throw e2;
		}
	}

	/**
	 * Retourne une facturation par défaut, celle-ci n'est pas sauvegardé. En cas d'erreur, retourne un statut
	 * d'erreur sans facturation.
	 * 
	 * @param professionnal - professionnel (obligatoire).
	 * @param session - session.
	 * 
	 * @return une nouvelle facturation vide
	 */
	public IPair<? extends IStatus, XBilling> getNewDefaultBilling(XBaseProfessionnal professionnal, XSession session) {
		// Each synchronous call gets its own job callback. It is fed the server reply or the
		// exception, and finally always kills it, whether the call returns or fails.
		Callback callback = new DefaultJobCallback();
		try {
			// This goes through the current singleton's accessor rather than this object's field,
			// so a reference kept from before a server switch still reaches the newest connection.
			// A null professionnal throws here and ends in the catch.
			ReturnObject r = instance.accessor.getNewDefaultBilling(professionnal.getId());
			callback.response(r);
			// Unchecked cast: the server object is expected to already be a status and billing
			// pair.
			return (IPair) r.getObj();
		} catch (Exception e) {
			callback.exception(e);
			logger.log(Level.SEVERE, "Erreur", e);
			// Failures never propagate out of this method. The caller gets a BUG-severity status
			// holding the exception and a null billing; for example, a null professionnal yields
			// (BUG status, null).
			return Pair.newPair(new Status(IStatus.Severity.BUG, e), null);
		} finally {
			callback.kill();
		}
	}

	/**
	 * Trouver les facturations qui n'ont pas été envoyées pour un professionnel.
	 * 
	 * @param professionnal - professionnel a rechercher pour les facturation non envoyées.
	 * @param session - session
	 * 
	 * @return liste des facturations au format simple retournées.
	 */
	public List<XBilling> findBillingNotSentByProfessionnal(XBaseProfessionnal professionnal, XSession session) {
		Callback callback = new DefaultJobCallback();
		try {
			ReturnObject r = instance.accessor.findBillingNotSentByProfessionnal(professionnal.getId());
			callback.response(r);
			return (List<XBilling>) r.getObj();
		} catch (Exception e) {
			callback.exception(e);
			logger.log(Level.SEVERE, "Erreur", e);
			// A null here means the exception was logged, so callers must check for null before
			// iterating.
			return null;
		} finally {
			callback.kill();
		}
	}

	/**
	 * Charge une facturation à partir de son id unique, seul un id par fonction sera envoyé au serveur pour éviter
	 * qu'il ne perde temps à traiter plusieurs fois la même chose et consommer inutilement de la bande passante.
	 * 
	 * @param uniqueKey - clef unique permettant d'identifier la source de l'appel.
	 * @param session - session
	 * @param callback - callback pour le retour.
	 * @param ids - clef identifiant la facturation à retourner.
	 * 
	 */
	public void loadBilling(final int uniqueKey, XSession session, final ICallback callback, final Collection<Integer> ids) {
		// The key holds the caller's uniqueKey, not the ids. A second load from the same caller is
		// therefore not sent while the first is still running, whatever ids it asks for.
		final String key = "PatientAccessorClient.loadBilling" + uniqueKey;
		if (isOkToCallFunction(key, callback)) {
			// The server call and the callback delivery happen in run() of the DoThread, following
			// the class rule that callbacks come back in threads.
			new BaseAccessorClient.DoThread() {
				@Override
				public ICallback run() {
					try {                               
						ReturnObject ret = accessor.loadBilling(ids);
						callback.response(ret);
					} catch (Exception e) {
			    			callback.exception(e);
		    				Log.severe("Erreur", e);
					} finally {
						// Releasing the key in finally keeps a failed call from blocking every
						// later call with the same key.
						functionCallEnded(key, callback);
                            		}
					return callback;
				}
			};
		}
	}

	/**
	 * Permet de rechercher par critère de recherche des facturations.	 
	 * Seul un id par fonction sera envoyé au serveur pour éviter
	 * qu'il ne perde temps à traiter plusieurs fois la même chose ce qui consomme inutilement de la bande passante.
	 * 
	 * @param uniqueKey - clef unique permettant d'identifier la source de l'appel.
	 * @param session - session
	 * @param callback - callback pour le retour. 
	 * @param criteria - critères de recherche.
	 * 
	 */
	public void findBilling(final int uniqueKey, XSession session, final ICallback callback, final XBillingSearchCriteria criteria) {
		// Same per-caller key rule as loadBilling; the criteria take no part in the key.
		final String key = "PatientAccessorClient.findBilling" + uniqueKey;
		if (isOkToCallFunction(key, callback)) {
			new BaseAccessorClient.DoThread() {
				@Override
				public ICallback run() {
					try {                               
						ReturnObject ret = accessor.findBilling(criteria);
						callback.response(ret);
					} catch (Exception e) {
			    			callback.exception(e);
		    				Log.severe("Erreur", e);
					} finally {
						functionCallEnded(key, callback);
                            		}
					return callback;
				}
			};
		}
	}
		
	/**
	 * Rechercher selon le critère indiqué les id des facturations trouvé.
	 * 
	 * @param criteria - critères de recherche.
	 * @param session - session
	 * 
	 * @return liste des identifiants des facturations trouvées.
	 */
	public List<Integer> findBilling(XBillingSearchCriteria  criteria, XSession session) {
		Callback callback = new DefaultJobCallback();
		try {
			// Uses the same server method as the asynchronous findBilling but has no
			// duplicate-call guard, so this overload is never held back by a running search.
			ReturnObject r = instance.accessor.findBilling(criteria);
			callback.response(r);
			return (List<Integer>) r.getObj();
		} catch (Exception e) {
			callback.exception(e);
			logger.log(Level.SEVERE, "Erreur", e);
			return null;
		} finally {
			callback.kill();
		}
	}

	/**
	 * Recherche les immunisations pour un code de service.
	 * 
	 * @param callback - callback pour le retour.
	 * @param serviceCode - code de service.
	 * @param session - session
	 */
	public void findImmunization(final ICallback callback, 
		                          final String serviceCode,
		                          XSession session) 
	{

		// Keyed by service code, so searches for different codes are guarded separately. A null
		// code becomes the text "null" in the key.
		final String key = "PatientAccessorClient.findImmunization" + serviceCode;
		if (isOkToCallFunction(key, callback)) {
			new BaseAccessorClient.DoThread() {
				@Override
				public ICallback run() {
					try {                               
						ReturnObject ret = accessor.findImmunization(serviceCode);
						callback.response(ret);
					} catch (Exception e) {
			    			callback.exception(e);
		    				Log.severe("Erreur", e);
					} finally {
						functionCallEnded(key, callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * Retourne la liste de tous les facturations qui n'ont pas été envoyées.
	 * @param session - session
	 * 
	 * @return liste des facturations qui n'ont pas été envoyées.
	 */
	public List<XBilling> findAllBillingNotSent(XSession session) {
		Callback callback = new DefaultJobCallback();
		try {
			ReturnObject r = instance.accessor.findAllBillingNotSent();
			callback.response(r);
			return (List<XBilling>) r.getObj();
		} catch (Exception e) {
			callback.exception(e);
			logger.log(Level.SEVERE, "Erreur", e);
			return null;
		} finally {
			callback.kill();
		}
	}
	
	
	/**
	 * Permet de rechercher tous les CommunicationLog pour une période donnée.
	 * 
	 * @param from - date de début
	 * @param to - date de fin
	 * @param session - session
	 * 
	 * @return liste des CommunicationLog trouvés.
	 */
	public List<XCommunicationLog> getAllCommunicationLog(LocalDate from, LocalDate to, XSession session) {
		Callback callback = new DefaultJobCallback();
		try {
			ReturnObject r = instance.accessor.getAllCommunicationLog(from, to);
			callback.response(r);
			return (List<XCommunicationLog>) r.getObj();
		} catch (Exception e) {
			callback.exception(e);
			logger.log(Level.SEVERE, "Erreur", e);
			return null;
		} finally {
			callback.kill();
		}
	}


	/**
	 * Retourne le CommunicationLog selon la clef de search.
	 * 
	 * @param idCommunicationLog - identifiant du communicationLog a retourner.
	 * @param session - session
	 * 
	 * @return communicationLog trouvé.
	 */
	public XCommunicationLog getCommunicationLog(int idCommunicationLog, XSession session) {
		Callback callback = new DefaultJobCallback();
		try {
			ReturnObject r = instance.accessor.getCommunicationLog(idCommunicationLog);
			callback.response(r);
			return (XCommunicationLog) r.getObj();
		} catch (Exception e) {
			callback.exception(e);
			logger.log(Level.SEVERE, "Erreur", e);
			return null;
		} finally {
			callback.kill();
		}
	}
	
	/**
	 * Trouver les rendez-vous de facturations a envoyé à partir d'une date précise donnée
	 * 
	 * @param idProfessionnal - identifiant du professionnel.
	 * @param startFrom - date de début
	 * @param session - session du professionnel.
	 * 
	 * @return liste de rendez-vous à facturer.
	 */
	public List<Integer> findAppointmentForBilling(int idProfessionnal, LocalDate startFrom, XSession session) {
		Callback callback = new DefaultJobCallback();
		try {
			ReturnObject r = instance.accessor.findAppointmentForBilling(idProfessionnal, startFrom);
			callback.response(r);
			return (List<Integer>) r.getObj();
		} catch (Exception e) {
			callback.exception(e);
			logger.log(Level.SEVERE, "Erreur", e);
			return null;
		} finally {
			callback.kill();
		}
	}
	
	/**
	 * Ne plus facturer pour et ignorer le rendez-vous indiqué.
	 * 
	 * @param idAppointment - id du rendez-vous a ignorer.
	 * @param session - session de l'utilisateur.
	 */
	public void doNotBillThisAppointment(int idAppointment, XSession session) {
		Callback callback = new DefaultJobCallback();
		try {
			ReturnObject r = instance.accessor.doNotBillThisAppointment(idAppointment);
			// The reply only goes to the job callback and nothing is returned, so the caller
			// cannot tell from here whether the appointment was excluded.
			callback.response(r);
		} catch (Exception e) {
			callback.exception(e);
			logger.log(Level.SEVERE, "Erreur", e);
			// The finally block still kills the callback after this return.
			return;
		} finally {
			callback.kill();
		}
	}

	/**
	 * Cree une nouvelle facture a partir d'un billing groupe. Si le idBilling n'existe pas, 
	 * on retourne un billing vide par defaut.
	 * 
	 * @param idBilling - identifiant du billing a cloner.	 
	 * @param idAppointment - id du rendez-vous a trouver dans le group.
	 * @param session - session de l'utilisateur.
	 * 
	 * @return nouveau billing pour le rdv.
	 */
	public XBilling createNewBillingFromAppointment(int idBilling, int idAppointment, XSession session)  {
		Callback callback = new DefaultJobCallback();
		try {
			// Per the method doc, the server answers an unknown idBilling with a default empty
			// billing. A null result here follows a logged exception.
			ReturnObject r = instance.accessor.createNewBillingFromAppointment(idBilling, idAppointment);
			callback.response(r);
			return (XBilling) r.getObj();
		} catch (Exception e) {
			callback.exception(e);
			logger.log(Level.SEVERE, "Erreur", e);
			return null;
		} finally {
			callback.kill();
		}
	}
  
	
	/**
	 * Cree une nouvelle facture a partir d'un billing non groupe pour le meme patient. 
	 *
	 * @param idBilling - identifiant du billing a cloner.	 
	 * @param session - session de l'utilisateur.
	 */
	public XBilling createNewBillingSamePatient(int idBilling, XSession session)  {
		Callback callback = new DefaultJobCallback();
		try {
			ReturnObject r = instance.accessor.createNewBillingSamePatient(idBilling);
			callback.response(r);
			return (XBilling) r.getObj();
		} catch (Exception e) {
			callback.exception(e);
			logger.log(Level.SEVERE, "Erreur", e);
			return null;
		} finally {
			callback.kill();
		}
	}
	
	
	/**
	 * Cree une nouvelle facture a partir d'un billing non groupe pour le meme service. 
	 * 
	 * @param idBilling - identifiant du billing a cloner.	 
	 * @param session - session de l'utilisateur.
	 */
	public XBilling createNewBillingSameService(int idBilling, XSession session)  {
		Callback callback = new DefaultJobCallback();
		try {
			ReturnObject r = instance.accessor.createNewBillingSameService(idBilling);
			callback.response(r);
			return (XBilling) r.getObj();
		} catch (Exception e) {
			callback.exception(e);
			logger.log(Level.SEVERE, "Erreur", e);
			return null;
		} finally {
			callback.kill();
		}
	}

	@Override
	protected IBillingNBAccessor getAccessor() {
		return accessor;
	}
}
