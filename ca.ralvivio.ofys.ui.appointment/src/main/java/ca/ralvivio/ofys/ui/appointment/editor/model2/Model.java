/*
 * Keeps one shared appointment model that loads appointment data for a date range and a
 * professional from the server, stores it in Data and Cache, and applies pushed update
 * notifications to it. getInstance creates the model lazily. The constructor wires a Cache whose
 * received containers feed Data.initBlock, creates a CacheCleaner and registers the model with the
 * application's notification system; dispose undoes each of these steps. Reads and writes of data
 * and cache run inside blocks synchronized on one lock object, while listener events go through
 * the proxy outside those blocks. reset empties everything, reloads the ranges still marked in
 * use, then fires every change event.
 */
package ca.ralvivio.ofys.ui.appointment.editor.model2;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.JustLogStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentCompleteDataContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateKey;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentObjects;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mb.listeners.GenListenerManager;

/**
 * Implementing IConsumerListener lets the notification system deliver updates to handle,
 * handleOther and forceRefresh.
 */
public final class Model implements IConsumerListener {
	private static final Logger logger = Logger.getLogger(Model.class.getName());
	
	/**
	 * Created on the first getInstance call and set back to null by disposeInstance.
	 */
	private static Model instance = null;
	
	final IServer server;
	final Data data;
	final Cache cache;
	final CacheCleaner cacheCleaner;
	
	/**
	 * Returns true when no model exists yet, as well as after dispose.
	 */
	public static boolean isInstanceDisposed() {
		if(instance == null || instance.isDisposed)
			return true;
		return false;
	}

	public static Model getInstance() {
		if(instance == null) {
			instance = new Model();
		}
		return instance;
	}

	/**
	 * The field is cleared after dispose, so the next getInstance builds a fresh model with a new
	 * notification registration.
	 */
	public static void disposeInstance() {
	    if(instance != null) {
	        instance.dispose();
	        instance = null;
	    }
    }

	/**
	 * Guards data and cache. initBlock is also called from inside reset's synchronized block,
	 * which works because Java monitors are reentrant.
	 */
	final Object lock = new Object();
	
    private boolean isDisposed;
	
	Model() {
		this(new ServerImpl());
	}

	public Model(IServer server) {
		this.server = server;
		this.data = new Data(server);
		// This override routes every container the cache receives into data, so cache-driven loads
		// also fill the data lists.
		this.cache = new Cache(server, data) {
			void outProcessReceivedObjects(final XAppointmentCompleteDataContainer container) {
				Model.this.data.initBlock(container);
			}
		};
		this.cacheCleaner = new CacheCleaner(this);
		Application.get().getGlobalInstances().getNotificationSystem().addListener(this);
	}

	
	/**
	 * Every listener event in this class is sent through the proxy taken from this manager.
	 */
	private GenListenerManager<IAppointmentModelListener> manager = new GenListenerManager<Model.IAppointmentModelListener>(IAppointmentModelListener.class);
	private IAppointmentModelListener proxy = manager.getProxy();
	
	/**
	 * Clears cache and data while holding the lock, then reloads each professional's vetoed days.
	 * The days are sorted in a TreeSet so that only first and last are needed. For example, a veto
	 * set holding two days a week apart reloads the whole span between them, including the days
	 * that were not vetoed. All six change events fire only after the lock is released.
	 */
	public void reset() {
		logger.info("Model.reset");
		try {
			synchronized (lock) {
				cache.reset();
				data.reset();
				ConcurrentHashMap<XBaseProfessionnal, Set<LocalDate>> vetos = cacheCleaner.getVetos();
				for(Map.Entry<XBaseProfessionnal, Set<LocalDate>> veto : vetos.entrySet()) {
					XBaseProfessionnal prof = veto.getKey();
					TreeSet<LocalDate> treeSet = new TreeSet<LocalDate>(veto.getValue());
					if(treeSet.size() > 0) {
						System.out.println(veto.getKey() + " = " + veto.getValue().size());
						LocalDate first = treeSet.first();
						LocalDate last = treeSet.last();
						this.initBlock(first, last,prof.getId());
					}
				}
			}
			
			proxy.appointmentPeriodTypesChanged();
			proxy.baseAppointmentDatesChanged();
			proxy.appointmentDateTemplatesChanged();
			proxy.appointmentWeekTemplateChanged();
			proxy.appointmentDatesChanged();
			proxy.appointmentsChanged();
		} catch (Exception e) {
			// Any failure is logged here, so reset never throws to its caller.
			Log.severe("Model-donop instance dispose exception", e);
		}
	}
	
	private void dispose() {
        // The flag is set before anything is torn down, so isInstanceDisposed already reports true
        // while disposal is still running.
        isDisposed = true;
        
        // Each part is disposed in its own try block, so an exception in one does not stop the
        // others from being disposed.
        try {
            cache.dispose();
        } catch (Exception e) {
            Log.severe("Model-cache instance dispose exception", e);
        }
        try {
            cacheCleaner.dispose();
        } catch (Exception e) {
            Log.severe("Model-cacheCleaner instance dispose exception", e);
        }
        try {
            data.dispose();
        } catch (Exception e) {
            Log.severe("Model-data instance dispose exception", e);
        }
        try {
            Application.get().getGlobalInstances().getNotificationSystem().removeListener(this);
        } catch (Exception e) {
            Log.severe("Model-donop instance dispose exception", e);
        }
    }

	/**
	 * Asks the server for the range only when shouldDoCall finds a gap. The call is synchronous
	 * and runs while the lock is held, so other model reads wait for it to finish. A null
	 * professional is still sent as a one-element list.
	 */
	public void initBlock(final LocalDate startDate, final LocalDate endDate, final Integer professional) {
		synchronized (lock) {
			if(shouldDoCall(startDate,endDate,professional)) {
				try {
					server.getCompleteAppointmentData_sync(Application.get().getGlobalInstances().getSession(), new Callback(new JustLogStatusHandler()) {
						public void responseReceived(ReturnObject response) {
							XAppointmentCompleteDataContainer container = (XAppointmentCompleteDataContainer)response.getObj();
							data.initBlock(container);
							// The cache block is marked for the professionals that actually appear
							// in the returned dates, not for the one that was requested.
							Set<Integer> queriedProfessionnals = new HashSet<Integer>();
							if(container.appointmentDates != null) {
								for(XAppointmentDate xdate : container.appointmentDates)
									queriedProfessionnals.add(xdate.getProfessional());
							}
							if(container.baseAppointmentDates != null) {
								for(XBaseAppointmentDate xdate : container.baseAppointmentDates)
									queriedProfessionnals.add(xdate.getProfessional());
							}
							// cacheStart and cacheEnd arrive as day counts from 1970. The server
							// chooses this span, and it may differ from the requested range.
							Model.this.cache.initBlock(LocalDate.fromDayFrom1970(container.cacheStart), LocalDate.fromDayFrom1970(container.cacheEnd), queriedProfessionnals);
						}
					},startDate,endDate, Arrays.asList(professional));
				} catch (Exception e) {
					Log.severe("erreur",e);
				}
			}
		}
	}

	
	/**
	 * Returns true when no professionals are known yet, or when any day in the range lacks a
	 * cached base date. With a professional given, only that one is checked; with null, every
	 * known professional is checked. For example, for a three-day range and professional 7 with
	 * only the first two days cached, the loop returns true on the third day.
	 */
	private boolean shouldDoCall(LocalDate startDate, LocalDate endDate, Integer professional) {
		if(data.getLstProfessional().isEmpty())
			return true;
		
		List<LocalDate> dates = LocalDate.generateList(startDate, endDate);

		if(professional != null) {
			for(LocalDate date : dates)
				if(!cache.isBaseAppointmentDateInCache(date,professional))
					return true;
			return false;
		}
		
		for(XBaseProfessionnal prof : data.getLstProfessional()) {
			for(LocalDate date : dates)
				if(!cache.isBaseAppointmentDateInCache(date,prof.getId()))
					return true;
		}
		return false;
	}

	/**
	 * Reads data directly without asking the cache to load, so a day that is not loaded comes back
	 * as whatever data holds for it.
	 */
	public XAppointmentDate getDateFromCache(LocalDate date, Integer professional) {
		synchronized (lock) {
			return data.getAppointmentDates().get(date, professional);
		}
	}

	/**
	 * Unlike getDateFromCache, this asks the cache to check the day before reading it.
	 */
	public XAppointmentDate getDate(LocalDate date, Integer professional) {
		synchronized (lock) {
			this.cache.checkCacheForAppointmentDate(date,professional);
			return data.getAppointmentDates().get(date, professional);
		}
	}

	public XBaseAppointmentDate getBaseDate(LocalDate date, Integer professional) {
		synchronized (lock) {
			this.cache.checkCacheForBaseAppointmentDates(date,professional);
			return data.getBaseAppointmentDates().get(date, professional);
		}
	}

	/**
	 * Each cache check below is only forwarded under the lock, so it cannot interleave with
	 * initBlock or a notification update.
	 */
	public void checkCacheForBaseAppointmentDates(final List<LocalDate> dates,final List<Integer> professionals) {
		synchronized (lock) {
			this.cache.checkCacheForBaseAppointmentDates(dates,professionals);
		}
	}

	public void checkCacheForAppointmentDates(final Collection<LocalDate> dates,final List<Integer> professionals) {
		synchronized (lock) {
			this.cache.checkCacheForAppointmentDates(dates,professionals);
		}
	}
	


	public void checkCacheForAppointmentDates(final LocalDate date,final Integer professional) {
		synchronized (lock) {
			this.cache.checkCacheForAppointmentDate(date,professional);
		}
	}

	public boolean isBaseAppointmentDateInCache(LocalDate date, Integer professional) {
		synchronized (lock) {
			return this.cache.isBaseAppointmentDateInCache(date, professional);
		}
	}

	public boolean isAppointmentDateInCache(LocalDate date, Integer professional) {
		synchronized (lock) {
			return this.cache.isAppointmentDateInCache(date, professional);
		}
	}

	/**
	 * These list getters read data without taking the lock.
	 */
	public XAppointmentDateTemplateSet getLstAppointmentDateTemplate() {
		return data.getLstAppointmentDateTemplate();
	}

	public XAppointmentWeekTemplateSet getLstAppointmentWeekTemplate() {
		return data.getLstAppointmentWeekTemplate();
	}

	public Collection<XBaseProfessionnal> getLstProfessional() {
		return data.getLstProfessional();
	}
	
	public Collection<XPersonGroup> getLstPersonGroup() {
		return data.getLstPersonGroup();
	}

	/**
	 * Only logs at FINE level when the garbage collector reclaims the model.
	 */
	@Override
	protected void finalize() throws Throwable {
        logger.log(Level.FINE,this + "was finalized by gc");
		super.finalize();
	}

	public void addListener(IAppointmentModelListener listener) {
		manager.addListener(listener);
	}

	public void removeListener(IAppointmentModelListener listener) {
		manager.removeListener(listener);
	}

	/**
	 * Vetoes registered here are the professional and day ranges that reset reloads.
	 */
	public void markAsUsing(XBaseProfessionnal prof, Collection<LocalDate> dates) {
		synchronized (lock) {
			cacheCleaner.veto(prof,dates);
		}
	}

	public void markAsUnusing(XBaseProfessionnal prof, Collection<LocalDate> dates) {
		synchronized (lock) {
			cacheCleaner.unveto(prof,dates);
		}
	}
	
	/**
	 * The cut and copy appointments are kept in data. reset also calls data.reset, which may
	 * affect them.
	 */
	public IAppointment getCutTemp() {
		return data.getCutTemp();
	}

	public void setCutTemp(IAppointment cutTemp) {
		data.setCutTemp(cutTemp);
	}

	public IAppointment getCopyTemp() {
		return data.getCopyTemp();
	}

	public void setCopyTemp(IAppointment copyTemp) {
		data.setCopyTemp(copyTemp);
	}

	/**
	 * The arguments are passed to data in the reverse order, professional first.
	 */
	public IEditableDataObjectList<XAppointment> getAppointments(LocalDate date, Integer idProf) {
		return data.getAppointments(idProf, date);
	}

	public IEditableDataObjectList<XReservedAppointment> getReservedAppointments(LocalDate date, Integer idProf) {
		return data.getReservedAppointments(idProf, date);
	}
	
	public XAppointment getAppointment(Integer id) {
		return data.getAppointments().get(id);
	}

	/**
	 * Any exception, including the IllegalStateException thrown by _handle, is logged here.
	 * Because of this, one bad object does not break the notification system or the loops in
	 * refresFromServer.
	 */
	public void handle(DataObjectUpdatedNotification notification) {
		try {
			_handle(notification);
		}catch(Exception e) {
			logger.log(Level.SEVERE, "Error in Model.handle", e);
		}
	}

	/**
	 * Branches on the runtime type of the object, and the first matching instanceof wins. Each
	 * branch updates data or cache under the lock, then notifies listeners outside it.
	 */
	private void _handle(DataObjectUpdatedNotification notification) {
		IDataObject object = notification.getObject();
		if(object == null) return;
		
		logger.info("Model"+System.identityHashCode(this)+" handle " + object);

		if(object instanceof XReservedAppointment) {
		    logger.info("Model"+System.identityHashCode(this)+" handle XReservedAppointment " + object);
			XReservedAppointment xReservedAppt = (XReservedAppointment)object;
			synchronized (lock) {
				// An invalidated reservation is replaced without checking the result. Otherwise, a
				// failed replace counts as an error.
				if(xReservedAppt.isInvalidateMe()) {
					data.getReservedAppointments().replace(xReservedAppt);
				} else {
					boolean b = data.getReservedAppointments().replace(xReservedAppt);
					if(!b)
						throw new IllegalStateException("XReservedAppointment "+xReservedAppt+" was not replaced in model");
				}
			}
			
			proxy.handleNotification(notification);
		} else
		if(object instanceof XBaseAppointmentDate) {
            logger.info("Model"+System.identityHashCode(this)+" handle XBaseAppointmentDate " + object);
			XBaseAppointmentDate xdate = (XBaseAppointmentDate)object;
			synchronized (lock) {
				// Removes and then re-adds, so the incoming object takes the place of any existing
				// entry that matches it.
				data.getBaseAppointmentDates().remove(xdate);
				data.getBaseAppointmentDates().add(xdate);
			}
			
			proxy.handleNotification(notification);
			proxy.baseAppointmentDatesChanged();
		} else
		if(object instanceof XAppointmentDate) {
            logger.info("Model"+System.identityHashCode(this)+" handle XAppointmentDate " + object);
            XAppointmentDate xdate = (XAppointmentDate)object;
			synchronized (lock) {
				data.getAppointmentDates().remove(xdate);
				data.getAppointmentDates().add(xdate);
				// Changing a day's appointment date also drops the cached base entry for that
				// professional and day.
				cache.removeBase(xdate.getProfessional(),xdate.getDate());
			}

			proxy.handleNotification(notification);
			proxy.appointmentDatesChanged();
			proxy.baseAppointmentDatesChanged();
		} else if(object instanceof XAppointmentDateKey) {
            logger.info("Model"+System.identityHashCode(this)+" handle XAppointmentDateKey " + object);
            XAppointmentDateKey xdatekey = (XAppointmentDateKey)object;
			synchronized (lock) {
				// A bare date key carries no data. It only drops the cached base entry and tells
				// listeners to refresh.
				cache.removeBase(xdatekey.professional,xdatekey.date);
			}
			proxy.handleNotification(notification);
			proxy.baseAppointmentDatesChanged();
			proxy.appointmentDatesChanged();
		} else
		if(object instanceof XAppointment) {
            logger.info("Model"+System.identityHashCode(this)+" handle XAppointment " + object);
			XAppointment appointment = (XAppointment)object;

            boolean doNotify = false;
            boolean doNotifyAppointmentMoved = false;
            XAppointment doNotifyAppointmentMovedModelVersion = null;
            
    		synchronized (lock) {
    			// The appointment is shown to everyone only if every patient allows it; with no
    			// patients, showToAll stays true. If any patient refuses, the shared consent
    			// filled by those calls decides: it must have rights, and hasRightRdvs must be
    			// true. Otherwise, nothing is stored and no event fires.
    			List<XPatient> patients = appointment.getPatients();
    			XConsentement consent = new XConsentement();
    			boolean showToAll = true;
    			for(XPatient patient : patients) {
    				showToAll = showToAll && patient.getShowToAllAndConsent(consent, Application.get().getGlobalInstances().getSessionIdUser());
    			}
    			boolean checkDroit = false;
    			if(!showToAll) {
        			if(consent.getDroits() != null)
        				checkDroit = true;
    			}
    			final boolean showRdvs = showToAll || (checkDroit && consent.hasRightRdvs());
    			if(showRdvs) {
                    XAppointment modelVersion = data.getAppointments().get(appointment.getId());
                    if(modelVersion != null && modelVersion.getId() != null && modelVersion.getVersion() != null) {
                        // Stale notifications are dropped. For example, with local version 5 and
                        // incoming version 4, the method returns without notifying; equal versions
                        // are still replaced.
                        if(modelVersion.getVersion() > appointment.getVersion()) {
                            logger.info("Model"+System.identityHashCode(this)+" XAppointment not replaced.\n\tLocal=" + modelVersion+"\n\tNotification="+appointment);
                            return;
                        }
                    }
                    boolean b = data.getAppointments().replace(appointment);
                    if(!b)
                        throw new IllegalStateException("appointment "+appointment+" was not replaced in model");
                    
                    // The base cache is invalidated for each professional on the appointment's new
                    // date.
                    for(Integer idProf : appointment.getIdProfessionals())
                        cache.removeBase(idProf,appointment.getDate());
                    
                    
                    doNotify = true;
    		        // A change of date or of professionals counts as a move, and the old version
    		        // is kept so its former days can be announced.
    		        if(modelVersion != null && (!modelVersion.getDate().equals(appointment.getDate()) 
    		            || !modelVersion.getIdProfessionals().equals(appointment.getIdProfessionals())) ) {
    		            doNotifyAppointmentMoved = true;
    		            doNotifyAppointmentMovedModelVersion = modelVersion;
    		        }
    			}
            } // end of synchronized block
    		
    		if(doNotify) {
				proxy.handleNotification(notification);
				proxy.currentAppointmentChanged(appointment);
				proxy.baseAppointmentDatesChanged();
    		}
    		
    		if(doNotifyAppointmentMoved) { // Gérer un cas d'un déplacement de RDV
    		    // These synthetic date-key notifications go to listeners only; they are not passed
    		    // back through _handle.
    		    for(Integer idProf : doNotifyAppointmentMovedModelVersion.getIdProfessionals()) {
                    proxy.handleNotification(new DataObjectUpdatedNotification(new XAppointmentDateKey(idProf,doNotifyAppointmentMovedModelVersion.getDate())));
    		    }
    		}
		} else
		if(object instanceof XAppointmentDateTemplate) {
			logger.info("Model"+System.identityHashCode(this)+" handle XAppointmentDateTemplate " + object);
			XAppointmentDateTemplate template = (XAppointmentDateTemplate)object;
			synchronized (lock) {
				// The template is used both as the key to find and as its replacement.
				data.getLstAppointmentDateTemplate().replace(template, template);
			}
			proxy.handleNotification(notification);
			proxy.appointmentDateTemplatesChanged();
		} else
		if(object instanceof XAppointmentWeekTemplate) {
            logger.info("Model"+System.identityHashCode(this)+" handle XAppointmentWeekTemplate " + object);
			XAppointmentWeekTemplate template = (XAppointmentWeekTemplate)object;
			synchronized (lock) {
				data.getLstAppointmentWeekTemplate().replace(template, template);
			}
			proxy.handleNotification(notification);
			proxy.appointmentWeekTemplateChanged();
		} else
		if(object instanceof XPatient) {
			logger.info("Model"+System.identityHashCode(this)+" handle XPatient  " + object);
			XPatient patient = (XPatient)object;
			synchronized (lock) {
				// Every loaded appointment is scanned, and each patient equal to the updated one
				// is swapped in place. The list's object listeners are disabled only around the
				// set call.
				for(XAppointment appointment : data.getAppointments().getAll()) {
				    List<XPatient> patients = appointment.getPatients();
                    int indexOf = patients.indexOf(patient);
                    if(indexOf != -1) {
                        ObjectListenerManager.disable(patients);
                        patients.set(indexOf, patient);
                        ObjectListenerManager.enable(patients);
                    }
				}
			}
			proxy.handleNotification(notification);
		} else
		if(object instanceof XAppointmentPeriodType) {
			// Period types are not stored here, so only the change event fires.
			proxy.appointmentPeriodTypesChanged();
		}
	}
	
	
	/**
	 * Sorts the given objects into four groups, and objects of any other type are dropped. After a
	 * synchronous server refresh, each returned object goes through handle as if it had been
	 * pushed, in this order: appointments, appointment dates, date templates, then week templates.
	 */
	public void refresFromServer(List<? extends IDataObject> list) {
		Callback callback = new Callback(new JustLogStatusHandler()) {
			public void responseReceived(ReturnObject response) {
				XAppointmentObjects x = (XAppointmentObjects)response.getObj();
				for(XAppointment e : x.getAppointments())
					handle(new DataObjectUpdatedNotification(e));
				for(XAppointmentDate e : x.getAppointmentDates())
					handle(new DataObjectUpdatedNotification(e));
				for(XAppointmentDateTemplate e : x.getAppointmentDateTemplates())
					handle(new DataObjectUpdatedNotification(e));
				for(XAppointmentWeekTemplate e : x.getAppointmentWeekTemplates())
					handle(new DataObjectUpdatedNotification(e));
			}
		};
		
		XAppointmentObjects object = new XAppointmentObjects();
		for(IDataObject e : list) {
			if( e instanceof XAppointment)
				object.getAppointments().add((XAppointment) e);
			else if( e instanceof XAppointmentDate)
                object.getAppointmentDates().add((XAppointmentDate) e);
			else if( e instanceof XAppointmentDateTemplate)
                object.getAppointmentDateTemplates().add((XAppointmentDateTemplate) e);
			else if( e instanceof XAppointmentWeekTemplate)
                object.getAppointmentWeekTemplates().add((XAppointmentWeekTemplate) e);
		}
		
		try {
			// The container's hashCode is passed as the first argument. A connection failure is
			// only logged, so no callback runs.
			AppointmentAccessorClient.getInstance().refreshFromServerSync(object.hashCode(),callback,Application.get().getGlobalInstances().getSession(),object);
		} catch (CannotConnectToServerException e) {
			logger.log(Level.SEVERE,"",e);
		}
	}

	/**
	 * Events sent to registered listeners through the proxy; handleNotification receives the raw
	 * notifications, including the synthetic moved-appointment ones.
	 */
	public interface IAppointmentModelListener {
		void appointmentDatesChanged();
		void appointmentDateTemplatesChanged();
		void appointmentWeekTemplateChanged();
		void baseAppointmentDatesChanged();
		void professionalsChanged();
		void appointmentsChanged();
		void appointmentPeriodTypesChanged();
		void currentAppointmentChanged(XAppointment appointment);
		void handleNotification(DataObjectUpdatedNotification notification);
	}

	public IServer getServer() {
		return server;
	}

	/**
	 * reset already logs its own failures, so this catch only sees errors thrown outside reset's
	 * try block.
	 */
	public void forceRefresh() {
	    logger.log(Level.INFO,"model reset called by RabbitMqConsumer listener");
	    try {
	        reset();
	    }catch(Exception e) {
	        logger.log(Level.SEVERE, "Error in Model.forceRefresh", e);
	    }
	}

	/**
	 * Notifications that are not DataObjectUpdatedNotification are ignored.
	 */
	@Override
	public void handleOther(Notification notification) {
	}

}
