package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.callback.DefaultCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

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
public class ChatMessageAccessorClient extends BaseAccessorClient {
	private static final Logger logger = Logger.getLogger(ChatMessageAccessorClient.class.getName());
	/**
	 * Only instance shared across the application. getInstance replaces it when the connection
	 * info differs.
	 */
	private static ChatMessageAccessorClient instance;
	/**
	 * Assigned only in the constructor.
	 */
	private IChatMessageAccessor accessor;

	public static ChatMessageAccessorClient getInstance() throws CannotConnectToServerException {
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
	public static ChatMessageAccessorClient getInstance(IConnectionInfo serverConnectionInfo)
			throws CannotConnectToServerException {

		// Equality of connection info decides reuse. A different server builds a new instance with
		// a new accessor.
		if (instance == null || !instance.getConnectionInfo().equals(serverConnectionInfo)) {
			 instance = new ChatMessageAccessorClient(serverConnectionInfo);    
		} else if (!serverConnectionInfo.isAccessible()) {
			CannotConnectToServerException e2 = new CannotConnectToServerException(serverConnectionInfo);
	    		// Logged at FINER through Logger.throwing, under the existing instance's class
	    		// name, before throwing.
	    		logger.throwing(instance.getClass().getName(), "getInstance", e2);
	    		throw e2;
		} 
		return instance;
	}
	
	private ChatMessageAccessorClient(IConnectionInfo connectionInfo) throws CannotConnectToServerException {
		super(connectionInfo);
		// Any failure to obtain the accessor becomes CannotConnectToServerException carrying the
		// cause.
		try {    
			accessor = Application.get().getDataAccessors().getChatMessageAccessor();
		} catch (Exception e) {
			CannotConnectToServerException e2 = new CannotConnectToServerException(connectionInfo, e);
            		logger.throwing(getClass().getName(), "cinit", e2);
            		throw e2;
		}
	}

	@Override
	protected IChatMessageAccessor getAccessor() {
		return accessor;
	}
	
	
	/**
	 * Retourne le nombre de message non lu par un utilisateur synchone
	 *     
	 * @param idUser - utilisateur dont on veut avoir le nombre de messages non lu.
	 * @param session - session
	 */
	
	public ReturnObject getNewChatMessagesCountSync(int idUser,
			                                        XSession session )  throws Exception 
	{
		// A guard without a callback. A refused call and a failed call both return null. Server
		// exceptions are logged, not rethrown, despite the throws clause.
		final String function = "ChatMessageAccessorClient.getNewChatMessagesCount" + idUser;
		if (isOkToCallFunction(function)) {
			try {
				// Uses the current singleton's accessor, not this object's field, so an older
				// reference still reaches the newest connection.
				return instance.accessor.getNewChatMessagesCount(idUser);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded(function);
			}
		}
		return null;                                              
	}

	/**
	 * Retourne la listes de tous les messages non lu par un utilisateur.
	 *     
	 * @param callback - callback pour le retour. 
	 * @param session - session
	 * @param idUser - utilisateur dont on veut avoir la liste des messages non lu.
	 * @param fromId - id du message de départ.
	 */
	
	public void findNewChatMessages(final ICallback callback,
			                        XSession session,
			                        final int idUser, 
			                        final Integer fromId)
	{
		// The key is per user only. A second fetch for the same user is not sent while one is
		// running, even with a different fromId.
		final String function = "ChatMessageAccessorClient.findNewChatMessages" + idUser;
		if (isOkToCallFunction(function, callback)) {
			new BaseAccessorClient.DoThread() {
				@Override
				public ICallback run() {
					try {                               
						callback.response(instance.accessor.findNewChatMessages(idUser, fromId));
					} catch (Exception e) {
			    			callback.exception(e);
		    				logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						// Releasing the key in finally keeps a failed fetch from blocking later
						// fetches for this user.
						functionCallEnded(function, callback);
                            		}
					return callback;
				}
			};
		}                                                   
	}

	/**
	 * Retourne la liste des messages d'un patient par id.
	 *     
	 * @param idPatient - id du patient dont ont veut avoir la liste des messages.
	 * @param fromId - id du message de départ.
	 * @param callback - callback pour le retour. 
	 * @param session - session
	 */
	public void findPatientChatMessages(final int idPatient, 
			                            final Integer fromId,  
			                            final ICallback callback,
			                            XSession session)
	{
		// Keyed by patient only, so fromId does not distinguish two running requests.
		final String function = "ChatMessageAccessorClient.findPatientChatMessages" + idPatient;
		if (isOkToCallFunction(function, callback)) {
			new BaseAccessorClient.DoThread() {
				@Override
				public ICallback run() {
					try {                               
						callback.response(instance.accessor.findPatientChatMessages(idPatient, fromId));
					} catch (Exception e) {
			    			callback.exception(e);
		    				logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
                            		}
					return callback;
				}
			};
		}
	}                                              

	/**
	 * Retourne l'annee du plus ancien message pour un utilisateur donne.
	 *     
	 * @param callback - call back
	 * @param idUser - id de l'utilisateur
	 * @param session - session
	 */
	public void getOldestMessageYear(final ICallback callback,
									 final int idUser,
									 XSession session)
	{
		// Keyed per user, so this lookup does not block lookups for other users.
		final String function = "ChatMessageAccessorClient.getOldestMessageYear" + idUser;
		if (isOkToCallFunction(function, callback)) {
			new BaseAccessorClient.DoThread() {
				@Override
				public ICallback run() {
					try {                               
						callback.response(instance.accessor.getOldestMessageYear(idUser));
					}
					catch (Exception e) {
			    			callback.exception(e);
		    				logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
                            		}
					return callback;
				}
			};
		}
	}                                              
	
	/**
	 * Retourne le nombre de message archive pour une annee et un mois
	 *
	 */
	public ReturnObject getArchivedChatMessageCount(XSession session,
			                                        int idUser,         
			                                        int y,              
			                                        int m) throws Exception {
		// The key leaves out year and month, so counts for different months of one user share a
		// key. The local callback only records the outcome; the reply itself is returned.
		final String function = "ChatMessageAccessorClient.findArchivedChatMessage" + idUser;
		DefaultCallback callback = new DefaultCallback();
		if (isOkToCallFunction(function, callback)) {
			try {
				ReturnObject r = instance.accessor.getArchivedMessageCount(idUser, y, m);
				callback.response(r);
				return r;
			} catch (Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				// Runs before the return value reaches the caller, so the key is free again on
				// every path.
				functionCallEnded(function, callback);
			}
		} 
		return null;
	}

	/**
	 * Retourne les messages de chat archive pour une annee et un mois
	 *     
	 * @param callback - callback pour le retour. 
	 * @param session - session
	 * @param idUser - utilisateur dont on veut avoir la liste des messages archivés.
	 * @param y - annee
	 * @param m - mois
	 */                              
	public void findArchivedChatMessage(final ICallback callback, 
	                                     XSession session,        
										 final int idUser,        
										 final int y,             
										 final int m) throws Exception 
    {
		// For idUser 12, y 7, m 4 the key ends in "findArchivedChatMessage12y7m4". The y and m
		// separators keep user 1, year 23 apart from user 12, year 3.
		final String function = "ChatMessageAccessorClient.findArchivedChatMessage" + idUser + "y" + y + "m" + m;
		if (isOkToCallFunction(function, callback)) {                             
			new BaseAccessorClient.DoThread() {
				@Override
				public ICallback run() {
					try {                               
						callback.response(instance.accessor.findArchivedChatMessage(idUser, y, m));
					} catch (Exception e) {                           
			    			callback.exception(e);                    
		    				logger.log(Level.SEVERE, "Erreur", e);                    
					} finally {                                       
						functionCallEnded(function, callback); 
                            		}
					return callback;
				}                                                     
			};                                                        
		}                                                             
    }                                                             
                                                                      
                                                                      
	/**
	 * Retourne le nombre de messages envoye pour l'annnee y et le mois m 
	 *     
	 *                              
	 */
	public ReturnObject getSentChatMessageCount(XSession session,
                                                            int idUser,         
                                                            int y,              
                                                            int m) throws Exception 
	{ 
		// This string is the same one getArchivedChatMessageCount builds, so the sent and archived
		// counts for one user share a key.
		final String function = "ChatMessageAccessorClient.findArchivedChatMessage" + idUser;
		DefaultCallback callback = new DefaultCallback();
		if (isOkToCallFunction(function, callback)) {
			try {
				ReturnObject r = instance.accessor.getSentMessageCount(idUser, y, m);
				callback.response(r);
				return r;
			} catch (Exception e) {
				callback.exception(e);
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded(function, callback);
			}
		} 
		// Null when the call was not made or when it failed; both cases look the same to the
		// caller.
		return null;
	}

	/**
	 * Recherche les messages envoyées pour un utilisateur pour cette annee et ce mois.
	 *     
	 * @param callback - callback pour le retour. 
	 * @param session - session
	 * @param idUser - utilisateur dont on veut avoir la liste des messages envoyés.
	 * @param y - annee
	 * @param m - mois
	 */                              
	public void findSentChatMessageBetween(final ICallback callback, 
	                                     XSession session,        
										 final int idUser,        
										 final int y,             
										 final int m) throws Exception 
    {
		// Keyed per user, year and month, like findArchivedChatMessage, so other months are
		// guarded separately.
		final String function = "ChatMessageAccessorClient.findSentChatMessageBetween" + idUser + "y" + y + "m" + m;
		if (isOkToCallFunction(function, callback)) {                             
			new BaseAccessorClient.DoThread() {
				@Override
				public ICallback run() {
					try {                               
						callback.response(instance.accessor.findSentMessageBetween(idUser, y, m));
					} catch (Exception e) {                           
			    			callback.exception(e);                    
		    				logger.log(Level.SEVERE, "Erreur", e);                    
					} finally {                                       
						functionCallEnded(function, callback); 
                            		}
					return callback;
				}                                                     
			};                                                        
		}                                                             
    }

	/**
	 * 
	 * Lire le message pour idMessage et ajouter read a true.
	 *     
	 * @param callback - callback pour le retour. 
	 * @param session - session
	 * @param idMessage - id du messag a lire.
	 */
	 
	public void getAndRead(final ICallback callback,
			               XSession session,
			               final int idMessage)
	{
		// Keyed by message, so reading two different messages is guarded separately.
		final String function = "ChatMessageAccessorClient.getAndRead" + idMessage;
		if (isOkToCallFunction(function, callback)) {
			new BaseAccessorClient.DoThread() {
				@Override
				public ICallback run() {
					try {                               
						callback.response(instance.accessor.getAndRead(idMessage));
					} catch (Exception e) {
			    			callback.exception(e);
		    				logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
                            		}
					return callback;
				}
			};
		}					
	}
                            
	/**
	 * Met des messages comme archives
	 *     
	 * @param callback - callback pour le retour. 
	 * @param session - session
	 * @param idMessages - id des messages a archiver.
	 */
	public void archive(final ICallback callback, XSession session, final int[] idMessages)
	{
		// Appending an int array uses its Object.toString. Two calls share a key only when they
		// pass the same array object, not when the arrays have equal contents.
		final String function = "ChatMessageAccessorClient.archive" + idMessages;
		if (isOkToCallFunction(function, callback)) {
			new BaseAccessorClient.DoThread() {
				@Override
				public ICallback run() {
					try {                               
						callback.response(instance.accessor.archive(idMessages));
					} catch (Exception e) {
			    			callback.exception(e);
		    					logger.log(Level.SEVERE, "Erreur", e);
					} finally {
						functionCallEnded(function, callback);
                            		}
					return callback;
				}
			};
		}	
	}

	/**
	 * Met des messages comme archives
	 *     
	 * @param session - session
	 * @param idMessages - id des messages a archiver.
	 */
		
	public ReturnObject archive(XSession session, int[] idMessages)  throws Exception 
	{
		// Same array-identity key as the asynchronous archive. A refused or failed call returns
		// null and server exceptions are not rethrown.
		final String function = "ChatMessageAccessorClient.archive" + idMessages;
		if (isOkToCallFunction(function)) {
			try {
				return instance.accessor.archive(idMessages);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded(function);
			}
		}
		return null;
	}

	/**
	 * Pouvoir repondre a ce message.
	 *     
	 * @param session - session
	 * @param idMessage - id du message a repondre.
	 * @param message - message re-envoye
	 * @param idUser - utilisateur qui repond.
	 *                                  
	 */
	
	public ReturnObject respondTo(XSession session,      
			               int idMessage, 
			               String message,
			               int idUser) throws Exception 
	{
		// Keyed by the message being answered. A concurrent reply to the same message is not sent
		// and returns null, just like a failure.
		final String function = "ChatMessageAccessorClient.respondTo" + idMessage;                   
		if (isOkToCallFunction(function)) {
			try {
				return instance.accessor.respondTo(idMessage, message, idUser);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Erreur", e);
			} finally {
				functionCallEnded(function);
			}
		}                                                       
		return null;
	}                 
}
