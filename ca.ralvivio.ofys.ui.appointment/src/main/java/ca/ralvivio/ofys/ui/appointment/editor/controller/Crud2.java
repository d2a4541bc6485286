/*
 * Collects the saveable, changed objects of an XObjectContainer2 into a fixed list when
 * constructed, then sends that list to the server to save, extend or cancel reservations, or to
 * save it through an IServer. Each save-style call builds a SaveAllCallbackExtension and passes it
 * with the current session to the remote call. It then reads the status the callback recorded once
 * the call returns. After a successful reservation save or extension, ids returned by the server
 * are copied onto the local objects whose tags match. The filtered list is built once in the
 * constructor, so objects added to or removed from the container afterwards are not seen by later
 * calls.
 */
package ca.ralvivio.ofys.ui.appointment.editor.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.IStatus.Severity;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.appointment.editor.model2.IServer;
import ca.ralvivio.util1.ClosureA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class Crud2 {
	final static Logger logger = Logger.getLogger(Crud2.class.getName());

    /**
     * Snapshot built by getObjectToSave, holding only objects accepted by shouldAdd; every
     * operation sends this same list, and getSavedObjects wraps it.
     */
    private final ArrayList<Serializable> container;
    /**
     * Only save uses this, passing it unchanged to IServer.save_sync.
     */
    private boolean askQuestion;
	/**
	 * Never null after construction, because the constructor falls back to the plugin's default
	 * handler.
	 */
	private IStatusHandler statusHandler;
	private IServer server;

    /**
     * Keeps the outcome of one remote call in a status field so the caller can read it after the
     * call returns; the field stays null until a response or an exception arrives.
     */
    private static class SaveAllCallbackExtension extends SaveCallback {
        private IStatus status;

         protected IStatus getStatus() {
            return status;
        }
         
        private SaveAllCallbackExtension( XSession sess,  IStatusHandler sh) {
            super(sess, sh);
        }
 
        /**
         * A null response becomes a BUG status with no data. Otherwise the server's status is
         * kept, and its data is set to the returned object only when the status allows proceeding,
         * so callers never see data attached to a failed status.
         */
        public void responseReceived(ReturnObject response) {
            if (response == null) {
                status = new Status(Severity.BUG, "Error", new RuntimeException("response is null"));
                status.setData(null);
            }
            else {
                status = response.getStatus();
                if (status.isOkToProceed())
                    status.setData((Serializable)response.getObj());
                else
                    status.setData(null);
            }
        }
        
        @Override
        public void exception(Exception e) {
            super.exception(e);
            status = new Status(Severity.BUG, "Error", e);
        }
    }

 	public Crud2( IServer server, XObjectContainer2 container, boolean askQuestion, IStatusHandler statusHandler) {
        this.server = server;
        this.container = Crud2.getObjectToSave(container);
        this.askQuestion = askQuestion;
		this.statusHandler = statusHandler != null ? statusHandler : AppointmentPlugin.getDefaultStatusHandler();
	}
 
 	/**
 	 * Returns OK_STATUS when there is nothing to save. Otherwise it sends the snapshot to
 	 * saveReservedAppt and uses the callback's status, or a BUG status if none was recorded. A
 	 * connection failure gives a plain ERROR status; any other exception gives an ERROR carrying
 	 * the exception and kills the callback if it is still alive.
 	 */
 	public IStatus saveReservation() {
        IStatus status = Status.OK_STATUS;
        if (container.isEmpty())
            logger.info("crud : Nothing to save");
        else {
        	logger.info("crud : Saving " + container.size() + " objects ");
            SaveAllCallbackExtension callback = null;
            try {
                callback = new SaveAllCallbackExtension(Application.get().getGlobalInstances().getSession(), statusHandler);
            	AppointmentAccessorClient.getInstance().saveReservedAppt( Application.get().getGlobalInstances().getSession(), container, callback);
                status = callback.getStatus();
                status = status == null ? new Status(Severity.BUG) : status;
			} catch (CannotConnectToServerException e) {
				logger.log(Level.SEVERE, "", e);
				status = new Status(Severity.ERROR);
			} catch (Exception e) {
				status = new Status(Severity.ERROR, "save exception", e);
				logger.log(Level.WARNING, "Failed to save", e);
				if (callback != null && !callback.killed()) {
					callback.kill();
				}
			}
            // When the server returns a list, each returned object's id is copied to every
            // snapshot object with an equal tag. For example, a local reservation tagged T with no
            // id receives id 42 when the response holds an object tagged T with id 42. The nested
            // loops cost the product of the two list sizes.
            if (status.isOkToProceed()) {
                @SuppressWarnings("unchecked")
				ArrayList<IMinimalEditableDataObject> data = (ArrayList<IMinimalEditableDataObject>) status.getData();
                if (data != null) {
					for (IMinimalEditableDataObject e : data) {
                    	for (Serializable s : container) {
                            if (s instanceof IMinimalEditableDataObject) {
                            	IMinimalEditableDataObject xr = (IMinimalEditableDataObject) s;
         					   if (xr.getTag().equals(e.getTag())) {
									xr.setId(e.getId());
								}
							}
                    	}
					}
                    return status;
				}
            }
        }
        return status;
     }
 	
  	/**
  	 * Follows the same flow as saveReservation but calls extendsReservedAppt; the status handling
  	 * and the id copying by tag after success work the same way.
  	 */
  	public IStatus extendsReservation() {
       IStatus status = Status.OK_STATUS;
       if (container.isEmpty())
           logger.info("crud : Nothing to save");
       else {
       	logger.info("crud : Saving " + container.size() + " objects ");
       	SaveAllCallbackExtension callback = null;
           try {
               callback = new SaveAllCallbackExtension(Application.get().getGlobalInstances().getSession(), statusHandler);
           	AppointmentAccessorClient.getInstance().extendsReservedAppt( Application.get().getGlobalInstances().getSession(), container, callback);
               status = callback.getStatus();
               status = status == null ? new Status(Severity.BUG) : status;
			} catch (CannotConnectToServerException e) {
				logger.log(Level.SEVERE, "", e);
				status = new Status(Severity.ERROR);
			} catch (Exception e) {
				status = new Status(Severity.ERROR, "save exception", e);
				logger.log(Level.WARNING, "Failed to save", e);
				if (callback != null && !callback.killed()) {
					callback.kill();
				}
			}
           if (status.isOkToProceed()) {
               @SuppressWarnings("unchecked")
				ArrayList<IMinimalEditableDataObject> data = (ArrayList<IMinimalEditableDataObject>) status.getData();
               if (data != null) {
					for (IMinimalEditableDataObject e : data) {
                   	for (Serializable s : container) {
                           if (s instanceof IMinimalEditableDataObject) {
                           	IMinimalEditableDataObject xr = (IMinimalEditableDataObject) s;
        					   if (xr.getTag().equals(e.getTag())) {
								xr.setId(e.getId());
							}
						}
                   	}
				}
                   return status;
								}
           }
       }
       return status;
    }
 	
    /**
     * Sends the snapshot to deleteReservedAppt without a callback; failures are only logged, and
     * no status reaches the caller.
     */
    public void cancelReservation() {
        
        if (this.container.isEmpty())
            logger.info("crud : Nothing to cancelReservation");
        else {
            logger.info("crud : Cancelling " + container.size() + " objects ");
            try {
             	AppointmentAccessorClient.getInstance().deleteReservedAppt(Application.get().getGlobalInstances().getSession(), container);
			} catch (CannotConnectToServerException e) {
		    	logger.log(Level.SEVERE, "", e);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Failed to save",e); 
			}
        }
    }
 
    /**
     * Saves through the IServer given to the constructor, using this object's hash code as the
     * first argument. Unlike the reservation methods, it returns the callback's status as
     * recorded, with no BUG substitution when none was recorded and no id copying. A connection
     * failure also shows the standard cannot-connect message and kills the callback.
     */
    public IStatus save() {
        IStatus status = Status.OK_STATUS;
        if (this.container.isEmpty())
            logger.info("crud : Nothing to save");
        else {
        	logger.info("crud : Saving " + container.size() + " objects ");
            SaveAllCallbackExtension callback = null;
            try {
                callback = new SaveAllCallbackExtension(Application.get().getGlobalInstances().getSession(), statusHandler);
                this.server.save_sync(this.hashCode(), Application.get().getGlobalInstances().getSession(), callback, askQuestion, container);
                status = callback.getStatus();
            } catch (CannotConnectToServerException e) {
                status = new Status(Severity.ERROR, "CannotConnectToServer", e);
                MessageUtil.cannotConnectToServerExceptionMsg();
                if (callback != null && !callback.killed()) {
                    callback.kill();
                }                
            } catch (Exception e) {
                status = new Status(Severity.ERROR, "save exception", e);
                logger.log(Level.WARNING, "Failed to save", e);
                if (callback != null && !callback.killed()) {
                    callback.kill();
                }
            }
        }
        return status;
    }

    /**
     * Applies the same shouldAdd filter as getObjectToSave but returns a typed list and logs
     * nothing.
     */
    public static ArrayList<IMinimalEditableDataObject> getObjectToSaveNoLog(XObjectContainer2 container) {
         final ArrayList<IMinimalEditableDataObject> list = new ArrayList<IMinimalEditableDataObject>(container.size());
        container.iterator(new ClosureA<IMinimalEditableDataObject>() {
            public void execute(IMinimalEditableDataObject e) {
                if (shouldAdd(e)) {
                    list.add(e);
                }
            }
        });
        return list;
    }
  
    /**
     * Walks the container through its iterator closure and keeps each object accepted by
     * shouldAdd, logging additions at INFO and skips at FINE.
     */
    public static ArrayList<Serializable> getObjectToSave(XObjectContainer2 container) {
        logger.info("crud-size " + container.size());
         final ArrayList<Serializable> list = new ArrayList<Serializable>(container.size());
        container.iterator(new ClosureA<IMinimalEditableDataObject>() {
            public void execute(IMinimalEditableDataObject e) {
                if (shouldAdd(e)) {
                    if (logger.isLoggable(Level.INFO)) {
                        logger.info("crud-added " + e);
                    }
                    list.add(e);
                }
                else {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("crud-skipped " + e);
                    }
                }
            }
        });
        return list;
    }

    /**
     * Matched by exact runtime class through getClass, so a subclass of one of these five types is
     * never accepted.
     */
    private static final List<Class<?>> saveableClasses = Arrays.asList(
            XAppointmentDate.class, 
            XAppointmentDateTemplate.class, 
            XAppointmentWeekTemplate.class, 
            XAppointment.class,
            XReservedAppointment.class);  

    /**
     * Rejects null and any object whose class is not listed. An EditableDataObject must be dirty
     * and either exist and not be deleted, or already have an id. For example, a dirty deleted
     * object with id 7 is kept, while a dirty non-existing object with no id is dropped. Any other
     * IMinimalEditableDataObject of a listed class is kept whether dirty or not.
     */
    private static boolean shouldAdd( Serializable e) {
        boolean b = false;
        if (e != null) {
            if (e instanceof EditableDataObject) {
                if (saveableClasses.contains(e.getClass())) {
                    EditableDataObject object = (EditableDataObject) e;
                    b = object.isDirty() &&  (!(object.isNonExisting() || object.isStatusDeleted()) || object.getId() != null);
                }
            }
            else if (e instanceof IMinimalEditableDataObject) {
                if (saveableClasses.contains(e.getClass())) {
                    b = true; 
                }
            }
        }
        return b;
    }

	/**
	 * Wraps the snapshot, so it lists what was sent rather than the container's current content.
	 */
	public EditableDataObjectList<?> getSavedObjects() {
		return new EditableDataObjectList(this.container);
	}

 }
