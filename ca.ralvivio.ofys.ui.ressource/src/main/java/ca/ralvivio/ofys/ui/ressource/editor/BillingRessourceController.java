/*
 * Keeps a patient's list of billing entries at a site and lets a UI edit them, send the changed
 * ones to the server, bill them and confirm payments. New entries are built by
 * addNewBillingRessource from a resource definition and appended to the shared list. save, billAll
 * and doConfirmPayment each tag the objects they send, call RessourceAccessorClient.saveSync with
 * an XObjectContainer, then use equal tags to put the returned objects back into the list.
 * Listeners registered through addListener are told of changes through a proxy. The static
 * lastUsedProf is shared by all controllers: save records it, and later new entries fall back to
 * it.
 */
package ca.ralvivio.ofys.ui.ressource.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.RessourceAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatusManager;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessourcePaid;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessourceData;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessourceDataTaxe;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDefData;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceUnit;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XServiceType;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDefData;
import ca.ralvivio.ofys.data.middle.dataobjects.site.SiteAddedAs;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.date.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.mb.listeners.GenListenerManager;
import org.mb.listeners.IListenerManager;

/**
 * Also acts as an object listener, but only modifications of XBillingRessourceData objects have
 * any effect, through objectModified.
 */
public class BillingRessourceController implements IObjectListener<Object> {

	  private static final Logger logger = Logger.getLogger(BillingRessourceController.class.getName()); 


	  // ==================================================
	  // Private Instance Fields.
	  // --------------------------------------------------

	  /** Manager of the listeners. */
	  private final IListenerManager<IBillingRessourceControllerListener> manager;

	  /** Proxy to fire the event to the listeners. */
	  private final IBillingRessourceControllerListener proxy;

	  //====================================================
	  private List<XBillingRessource> lstBillingRessources= new ArrayList<XBillingRessource>();
	  /**
	   * The entry listeners treat as being edited; save, cancel and addNewBillingRessource replace
	   * it, and every null-safe delegating getter and setter below reads it.
	   */
	  private XBillingRessource currentBillingRessource;
	  private XBilledRessource currentBilledRessource;
	  private XPatient currentPatient;
	  private XSite currentSite;
	  private XBaseProfessionnal currentProfessionnal;
	  /**
	   * Static, so one value is shared by every controller in the process; save writes it and
	   * addNewBillingRessource uses it as the last fallback for a professional.
	   */
	  public static Integer lastUsedProf = null;

	  /**
	   * Builds an instance of BillingRessourceController.
	   * 
	   * @param billingRess billing resource to edit.
	   * @param pt current patient.
	   * @param site current site.
	   */
	  public BillingRessourceController(XBillingRessource billingRess,XPatient pt, XSite site) {
	    // Events are fired by calling methods on the proxy, which the manager takes from its
	    // registered listeners of this interface.
	    this.manager = new GenListenerManager<IBillingRessourceControllerListener>(
	        IBillingRessourceControllerListener.class);
	    this.proxy = this.manager.getProxy();
	    // The constructor only stores its arguments: the entry list starts empty, no listener is
	    // notified and no professional is set.
	    currentBillingRessource=billingRess;
	    currentPatient=pt;
	    currentSite=site;
	  }

	  // --------------------------------------------------
	  // Private methods.
	  // --------------------------------------------------

	  /**
	   * Changes the billing resource to edit.
	   * 
	   * @param billingRessource new billing resource to edit.
	   */
	  private void setBillingRessource(XBillingRessource billingRessource) {
	    // The value is assigned before the event fires, so listeners that call getBillingRessource
	    // see the new entry.
	    this.currentBillingRessource = billingRessource;
	    this.proxy.billingRessourceChanged();
	  }

	  /**
	   * Changes the billed resource to edit.
	   * 
	   * @param billedRessource new billed resource to edit.
	   */
	  private void setBilledRessource(XBilledRessource billedRessource) {
	    this.currentBilledRessource= billedRessource;
	    this.proxy.billedRessourceChanged();
	  }
	  // --------------------------------------------------
	  // Public methods.
	  // --------------------------------------------------

	  
	  public IStatus save(IProgressMonitor monitor, boolean askQuestion, IStatusHandler statusHandler) {
		  // The professional is remembered before saving, so it is kept even when the save later
		  // fails.
		  XBillingRessource billingRessource=getBillingRessource();
		  if( billingRessource!=null && billingRessource.getIdProfessionnalAnchor()!=null) {
			  lastUsedProf=billingRessource.getIdProfessionnalAnchor();
		  }
	    Log.logOperation("BillingController.save", new Object[] { billingRessource });

	    // Assume that we have a success.
	    IStatus status = Status.OK_STATUS;


	    try {
	    	// Only new or updated entries are sent; each one and all its data lines get a tag so
	    	// returned copies can be matched to them. When nothing qualifies, no call is made and
	    	// OK_STATUS is returned.
	    	List<XBillingRessource> lstBR=new ArrayList<XBillingRessource>();
	    	for(XBillingRessource x : lstBillingRessources) {
	    		if(x.isUpdated() || x.isNewOrNewUpdated()) {
	    			x.setTag();
	    			for(XBillingRessourceData xbrd : x.getBillingRessourceDatas()) {
	    				xbrd.setTag();
	    			}
	    			lstBR.add(x);
	    		}
	    	}
	    	if(lstBR.size()>0) {
	    		//Tout est bon on peut appeler le service
	    	 
		    	XObjectContainer xObjectContainer=new XObjectContainer(lstBR);
		    	ReturnObject ret=null;

		        try {
		        	// Only this call's exceptions become an error status; a failure in the later
		        	// result handling goes to the outer catch and is rethrown.
		        	ret = RessourceAccessorClient.getInstance().saveSync(this.hashCode(),
		                    Application.get().getGlobalInstances().getSession(),xObjectContainer, askQuestion);
		            status = ret.getStatus();
		          } catch (CannotConnectToServerException e) {
		            // A connection failure also shows the standard user message; any other
		            // exception is only logged as a warning.
		            status = new Status(IStatus.Severity.ERROR, "CannotConnectToServer", e);

		            MessageUtil.cannotConnectToServerExceptionMsg();
		          } catch (Exception e) {
		            status = new Status(IStatus.Severity.ERROR, "save exception", e);

		            logger.log(Level.WARNING, "Failed to save", e);
		          }
		          // On success, each returned entry replaces, at the same index, every list entry
		          // with an equal tag. The last returned item becomes the current entry and fires
		          // billingRessourceChanged; with an empty container the current entry is set to
		          // null.
		          if (status.isOkToProceed()) {
		        	  if(ret!=null) {
		        		  if( ret.getObj()!=null) {
		    	        	  IMinimalEditableDataObject e=(IMinimalEditableDataObject) ret.getObj();
		    	        	  if(e instanceof XObjectContainer) {
		    	        		  XObjectContainer container=(XObjectContainer) e;
		    	        		  XBillingRessource x=null;
		    	        		  for(IMinimalEditableDataObject item : container.getObjects()) {
		    	        				  // Every returned item must be an XBillingRessource; a
		    	        				  // ClassCastException here ends in the RuntimeException
		    	        				  // thrown below.
		    	        				  x=(XBillingRessource)item;
		    		        		  for(int i=0;i<lstBillingRessources.size();i++) {
		    		        			  XBillingRessource xb=lstBillingRessources.get(i);
		    		        			  if(xb.getTag()!=null && xb.getTag().equals(x.getTag())) {
		    		        				 lstBillingRessources.set(i, x);
		    		        			  }
		    		        		  }
		    	        		  }
		    	        		  setBillingRessource(x);
		    	        	  }
		        		  }
		        	  }
		          }
	    	
	    	}

	    } catch (Exception e) {
	      // Any unexpected exception is rethrown unchecked; the finally block still marks the
	      // monitor done.
	      throw new RuntimeException(e);
	    } finally {
	      if (monitor != null) {
	        monitor.done();
	      }
	    }
	    return status;
	  }

		
	  /**
	   * Sends every billed resource that has a changed payment or is itself dirty, and shows a
	   * confirmation dialog when the server accepts it. It returns OK_STATUS and leaves the
	   * monitor untouched when no patient is selected.
	   */
	  public IStatus doConfirmPayment(IProgressMonitor monitor, boolean askQuestion, IStatusHandler statusHandlerExtension) {

	    // Assume that we have a success.
	    IStatus status = Status.OK_STATUS;
	    if(getCurrentPatient()!=null) {
		    try {
		    	// A set keeps a billed resource shared by several entries from being sent more
		    	// than once, as judged by its equals.
		    	Set<XBilledRessource> setBR=new HashSet<XBilledRessource>();
		    	for(XBillingRessource x : lstBillingRessources) {
		    		boolean hasPaid=false;
		    		if( x.billedRessource!=null) {
			    		for(XBilledRessourcePaid xPaid : x.billedRessource.lstBilledRessourcePaid) {
			    			// Every dirty payment is tagged, and any dirty payment pulls its
			    			// parent billed resource into the batch even when the parent itself is
			    			// clean.
			    			if(xPaid.isDirty()) {
			    				xPaid.setTag();
			    				hasPaid=true;
			    			}
			    		}
			    		if(hasPaid || x.billedRessource.isDirty()) {
			    			x.billedRessource.setTag();
			    			setBR.add(x.billedRessource);
			    		}
		    		}
		    	
		    	}
		    	if(setBR.size()>0) {
		    		//Tout est bon on peut appeler le service
		    		List<XBilledRessource> lstBR=new ArrayList<XBilledRessource>(setBR);
			    	XObjectContainer xObjectContainer=new XObjectContainer(lstBR);
			    	ReturnObject ret=null;
			        try {
			        	ret = RessourceAccessorClient.getInstance().saveSync(this.hashCode(),
			                    Application.get().getGlobalInstances().getSession(),xObjectContainer, askQuestion);
			            status = ret.getStatus();
			          } catch (CannotConnectToServerException e) {
			            status = new Status(IStatus.Severity.ERROR, "CannotConnectToServer", e);

			            MessageUtil.cannotConnectToServerExceptionMsg();
			          } catch (Exception e) {
			            status = new Status(IStatus.Severity.ERROR, "save exception", e);

			            logger.log(Level.WARNING, "Failed to save", e);
			          }
			          if (status.isOkToProceed()) {
			        	  if(ret!=null) {
			        		  if( ret.getObj()!=null) {
			    	        	  IMinimalEditableDataObject e=(IMinimalEditableDataObject) ret.getObj();
			    	        	  if(e instanceof XObjectContainer) {
			    	        		  XObjectContainer container=(XObjectContainer) e;
			    	        		  XBilledRessource x=null;
			    	        		  for(IMinimalEditableDataObject item : container.getObjects()) {
			    	        				  x=(XBilledRessource)item;
			    		        		  for(XBillingRessource xblr: lstBillingRessources) {
			    		        			  // A returned billed resource is attached to each
			    		        			  // entry whose current billed resource has the same
			    		        			  // tag. The entry objects themselves stay in the
			    		        			  // list.
			    		        			  if(x.getTag()!=null && x.getTag().equals(xblr.getBilledRessource().getTag())) {
			    		        				 xblr.billedRessource=x;
			    		        			  }
			    		        		  }
			    	        		  }
			    	        	  }
			        		  }
			        	  }
				          // Shown whenever the status allows proceeding, even if no object came
				          // back to reattach.
				          MessageDialog.openInformation(UI.getWorkbenchShell().getShell(), Messages.getString("FACTURATION"),Messages.getString("PMT_CONFIRME"));

			          }
			    	
		    	}
	
		    } catch (Exception e) {
		      throw new RuntimeException(e);
		    } finally {
		      if (monitor != null) {
		        monitor.done();
		      }
		    }
	    }
	    return status;
	  }
	  
	  
	  
	  /**
	   * Groups every entry not yet billed by its professional, builds one new billed resource per
	   * group with discounted, taxed totals, and saves them in one call. It does nothing and
	   * returns OK_STATUS when no patient is selected.
	   */
	  public IStatus billAll(IProgressMonitor monitor, boolean askQuestion, IStatusHandler statusHandlerExtension) {

	    // Assume that we have a success.
	    IStatus status = Status.OK_STATUS;
	    // Key that stands for entries with no professional anchor while grouping; it is turned
	    // back into null when the billed resource is built.
	    Integer nullIdProf= new Integer(-1000);//L'entier utilisé pour signifier aucune anchor professionnelle
	    BigDecimal ZERO=new BigDecimal(0);
	    // One timestamp is used for every end date set during this run.
	    Long now=DateUtil.now();
	    if(getCurrentPatient()!=null) {
		    try {
		    	List<XBilledRessource> lstBR=new ArrayList<XBilledRessource>();
		    	Set<Integer> setIdProf=new HashSet<Integer>();
		    	for(XBillingRessource x : lstBillingRessources) {
		    		if( x.getBilledRessource()==null) {
		    			if(x.getIdProfessionnalAnchor()!=null) {
		    				setIdProf.add(x.getIdProfessionnalAnchor());
		    			}else {
		    				setIdProf.add(nullIdProf);
		    			}
		    		}
		    	}
		    	
		    	// The grouping keeps each group's entries in list order; entries that already have
		    	// a billed resource are left out.
		    	Map<Integer,List<XBillingRessource>> mapProfListXBilling=new HashMap<Integer,List<XBillingRessource>>();
		    	for(XBillingRessource x : lstBillingRessources) {
		    		if( x.getBilledRessource()==null) {
		    			Integer idProf= x.getIdProfessionnalAnchor()==null?nullIdProf: x.getIdProfessionnalAnchor();
		    			if(mapProfListXBilling.containsKey(idProf)) {
		    				mapProfListXBilling.get(idProf).add(x);
		    			}else {
		    				List<XBillingRessource> lstProf=new ArrayList<XBillingRessource>();
		    				lstProf.add(x);
		    				mapProfListXBilling.put(idProf,lstProf);
		    			}
		    		}
		    	}
		    	
			    // One billed resource per professional. HashMap order is unspecified, so the order
			    // of billed resources in the batch is not fixed. Each one is tagged so the
			    // server's copy can be matched afterwards.
			    for(Integer  i : mapProfListXBilling.keySet()) {
			    	XBilledRessource b=new XBilledRessource();
			    	b.initialize();
			    	b.setTag();
			    	Integer profId=i.equals(nullIdProf)?null:i;
			    	b.idProfessionnalAnchor=profId;
			    	List<XBillingRessource>  lst=mapProfListXBilling.get(i);
			    	BigDecimal fact_total=new BigDecimal(0);
					   
			        BigDecimal fact_grand_total=new BigDecimal(0);
			        BigDecimal fact_taxes_total=new BigDecimal(0);
			    	for(XBillingRessource xx : lst) {
		    			// Entries measured in the ITEM unit keep their end time; all other units
		    			// end now.
		    			if( !XRessourceUnit.ITEM.equals(xx.getRessourceDefData().getUnit())) {
		    				xx.setDateTimeEnd(now);
						}
		    			xx.setBilledRessource(b);
		    			b.addBillingRessource(xx);
		    			// Each entry overwrites the patient anchor, so the billed resource ends up
		    			// with that of the group's last entry.
		    			b.idPatientAnchor=xx.idPatientAnchor;
		    			
		    			xx.setTag();
		    			for(XBillingRessourceData xbrd : xx.getBillingRessourceDatas()) {
		    				// Deleted data lines add nothing to the totals and are not tagged.
		    				if(Boolean.TRUE.equals(xbrd.getIsDeleted())) {
		    					continue;
		    				}
			     			BigDecimal escPrix=new BigDecimal(0);
			     			// The discount is a fraction of the price and applies only when it is
			     			// above zero: price 100 and escompte 0.10 gives 10 off, so the net
			     			// price is 90.
			     			if( ZERO.compareTo(xbrd.getEscompte())<0) {
			     				escPrix= xbrd.getPrix().multiply(xbrd.getEscompte());
			     			}
			     			BigDecimal prix=xbrd.getPrix().subtract(escPrix);
			            	for(XBillingRessourceDataTaxe brdt : xbrd.billingRessourceDataTaxes) {
			            		// Each positive tax rate taxes the discounted price: 90 at rate
			            		// 0.05 adds 4.50 to the tax total.
			            		if( ZERO.compareTo(brdt.getTaux())<0) {
			            			BigDecimal prixTx= prix.multiply(brdt.getTaux());
			            			fact_taxes_total=fact_taxes_total.add(prixTx);
			            		}
			            	}
			            	fact_total=fact_total.add(prix);
			            	// The grand total is recomputed from the running sums after each line,
			            	// so 90 net and 4.50 tax give 94.50. A group with no live lines stays
			            	// at 0.
			            	fact_grand_total=fact_total.add(fact_taxes_total);
			        	     
		    				xbrd.setTag();
		    			}

			    	}
			    	
		            // Rounding happens once, on the grand total only, half up to cents: 94.505
		            // becomes 94.51. The outstanding balance starts equal to it.
		            fact_grand_total=fact_grand_total.setScale(2,BigDecimal.ROUND_HALF_UP);
		            b.setGrandTotal(fact_grand_total);
		        	b.setSolde(b.getGrandTotal());
			    	lstBR.add(b);
			    	 
			    }
			    
			    if(lstBR.size()>0) {
		    		 XObjectContainer xObjectContainer=new XObjectContainer(lstBR);
			    	 ReturnObject ret=null;
			         try {
					       	ret = RessourceAccessorClient.getInstance().saveSync(this.hashCode(),
					                    Application.get().getGlobalInstances().getSession(),xObjectContainer, askQuestion);
					         status = ret.getStatus();
					      } catch (CannotConnectToServerException e) {
					          status = new Status(IStatus.Severity.ERROR, "CannotConnectToServer", e);
					          MessageUtil.cannotConnectToServerExceptionMsg();
					       } catch (Exception e) {
				            status = new Status(IStatus.Severity.ERROR, "save exception", e);
				            logger.log(Level.WARNING, "Failed to save", e);
				          }
				          
				          if(status.isOkToProceed()) {
				        	  if(ret!=null) {
				        		  if( ret.getObj()!=null) {
				    	        	  IMinimalEditableDataObject e=(IMinimalEditableDataObject) ret.getObj();
				    	        	  if(e instanceof XObjectContainer) {
				    	        		  XObjectContainer container=(XObjectContainer) e;
				    	        		  XBilledRessource x=null;
				    	        		  for(IMinimalEditableDataObject item : container.getObjects()) {
				    	        				  x=(XBilledRessource)item;
				    		        		  for(int i=0;i<lstBillingRessources.size();i++) {
				    		        			  XBillingRessource xb=lstBillingRessources.get(i);
				    		        			  // Entries are matched through their billed
				    		        			  // resource's tag. The local entry's resource
				    		        			  // definition is copied onto the returned billed
				    		        			  // resource's child with the same entry tag, and the
				    		        			  // local entry is then pointed at the returned billed
				    		        			  // resource without being replaced in the list.
				    		        			  if(xb.getBilledRessource()!=null && xb.getBilledRessource().getTag()!=null && xb.getBilledRessource().getTag().equals(x.getTag())) {
				    		        				  XRessourceDefData  ressourceDefData= xb.ressourceDefData;
				    		        				  IEditableDataObjectList<XBillingRessource> lstBillingRessource=	x.lstBillingRessource;
				    		        					for(XBillingRessource xbr : lstBillingRessource) {
				    		        						if(xbr.getTag()!=null && xbr.getTag().equals(xb.getTag())) {
				    		        							xbr.ressourceDefData=ressourceDefData;
				    		        						}
				    		        					}
				    		        				 xb.billedRessource=x;
				    		        			  }
				    		        		  }
				    	        		  }
				    	        	  }
				        		  }
				        	  }
				        	

				          }
		    	
			}
	        if (monitor != null) {
	            monitor.done();
	          }
		    } catch (Exception e) {
		      throw new RuntimeException(e);
		    } finally {
		      if (monitor != null) {
		        monitor.done();
		      }
		    }
	    }
	    
	    return status;
	    
	  }
	  
	  /**
	   * Unlike the filter in save, this also counts entries whose children are updated.
	   */
	  public boolean hasBillingRessourceReadyToSave() {
		   boolean somethingToSave=false; 
		   for(XBillingRessource x : lstBillingRessources) {
			  if(x.isUpdated()  || x.isNewOrNewUpdated() || x.isChildrenUpdated() ) {
				  somethingToSave=true;
				  break;
			  }
		   }
		   return somethingToSave;
	  }
	  

	  
	  /**
	   * True as soon as any entry's billed resource is dirty; entries with no billed resource are
	   * skipped.
	   */
	  public boolean hasBilledRessourceReadyToSave() {
		   boolean somethingToSave=false; 
		   for(XBillingRessource x : lstBillingRessources) {
			  if(x.billedRessource!=null   && x.billedRessource.isDirty()  ) {
				  somethingToSave=true;
				  break;
			  }
		   }
		   return somethingToSave;
	  }
	  
	  /**
	   * Cancels the editing of the billing resource.
	   */
	  public void cancel() {
	    Log.logOperation("BillingRessourceController.cancel");

	    // Clears only the current entry and fires billingRessourceChanged; the entry list and any
	    // unsaved changes in it stay as they are.
	    setBillingRessource(null);
	  }

	  /**
	   * Gives the current entry's patient as name, birthdate and sex, or an empty string when
	   * there is no entry or no patient.
	   */
	  public String format(boolean includeDate, boolean includeProfessional) {
		    XBillingRessource billingRessource = this.getBillingRessource();
		    if(billingRessource!=null && billingRessource.getPatient()!=null) {
		    	return billingRessource.getPatient().getNameBirthdateSex();
		    }
		    return "";
		  }
			  

	  /**
	   * These getters return null when there is no current entry, rather than throwing.
	   */
	  public Integer getVersion() {
	    return (this.getBillingRessource()==null) ? null : this.getBillingRessource().getVersion();
	  }

	  public boolean isDirty() {
	    XBillingRessource billingRessource = this.getBillingRessource();
	    if (billingRessource != null && billingRessource.isDirty()) {
	      return true;
	    }

	    return false;
	  }

	  public Integer getId() {
	    return (this.getBillingRessource()==null) ? null : this.getBillingRessource().getId();
	  }

	  public ModificationStatus getModificationStatus() {
	    return (this.getBillingRessource()==null) ? null : this.getBillingRessource().getModificationStatus();
	  }

	  public Long getDateTimeStart() {
	    return (this.getBillingRessource()==null) ? null : this.getBillingRessource().getDateTimeStart();
	  }

	  public Integer getIdProfessionnalAnchor() {
	    return (this.getBillingRessource()==null) ? null : this.getBillingRessource().getIdProfessionnalAnchor();
	  }


	  /**
	   * With no current entry this reports false rather than null.
	   */
	  public final boolean isDeleted() {
		    return (this.getBillingRessource() == null) ? false : this.getBillingRessource().isStatusDeleted();
	  }

	  public void setId(Integer id) {
	    if (this.getBillingRessource() != null) {
	      this.getBillingRessource().setId(id);
	    }
	}
   
  /**
   * Only Boolean.TRUE has an effect; false or null leaves the entry's deleted state unchanged.
   */
  public void setIsDeleted(Boolean isDeleted) {
    if (this.getBillingRessource() != null && Boolean.TRUE.equals(isDeleted)) {
      this.getBillingRessource().setDeleted();
    }
  }

  public void setListenerEnabled(boolean enable) {
    if (this.getBillingRessource() != null) {
      this.getBillingRessource().setListenerEnabled(enable);
    }
  }

  public void setDateTimeStart(Long dateTimeStart) {
    if (this.getBillingRessource() != null) {
      this.getBillingRessource().setDateTimeStart(dateTimeStart);
    }
  }

   public void setAutoRepeat(Boolean autoRepeat) {
    if (this.getBillingRessource() != null) {
      this.getBillingRessource().setAutoRepeat(autoRepeat);
    }
  }

  /**
   * Adds a listener to the model.
   * 
   * @param listener listener to add.
   */
  public void addListener(IBillingRessourceControllerListener listener) {
    this.manager.addListener(listener);
  }

  /**
   * Removes a listener to the model.
   * 
   * @param listener listener to remove.
   */
  public void removeListener(IBillingRessourceControllerListener listener) {
    this.manager.removeListener(listener);
  }

  /**
   * Unregisters this controller from ObjectListenerManager so objectModified stops being called;
   * listeners added through addListener are not removed.
   */
  public void dispose() {
    ObjectListenerManager.removeListener(this);
  }
  /**
   * Interface to implement to be informed when something change in the
   * billing resource controller.
   */
  public interface IBillingRessourceControllerListener {

    /**
     * Called when the billing resource change.
     */
    void billingRessourceChanged();
	/**
	 * Called when the billed resource change.
	 */
	void billedRessourceChanged();
   /**
	 * Called when the patient change.
	 */
	void patientChanged();    
	/**
	 * Called when the patient info ( sex,dob, note) change.
	 */	
	void patientModified();
	
	/**
	 * Called when the billing Ressource is modified.
	 */
	void billingRessourceModified();	

  }
   /**
   * @return the billing resource being edited
   */
  public XBillingRessource getBillingRessource() {
    return this.currentBillingRessource;
  }

  
  
  /**
   * Only setCurrentBilledRessource or the private setter change this value; save and billAll do
   * not.
   */
  public XBilledRessource getBilledRessource(){return this.currentBilledRessource; }
   
  /**
   * Writes the site id into the current entry only, clearing it for a null site; currentSite is
   * unchanged and no event fires.
   */
  public void setSite(XSite site) {
    if (this.getBillingRessource() != null) {
      this.getBillingRessource().setIdSite((site==null)?null:site.getId());
    }
  }

  /**
   * Falls back to the plugin's context site when there is no current entry.
   */
  public XSite getSite() {
  	if( this.getBillingRessource()==null) {
  		return SitePlugin.getDefault().getContextSite();
  	}
	return SitePlugin
        .getDefault()
        .getSite(this.getBillingRessource().getIdSite());
  }

  @Override
  public String toString() {
    return String.format("AppointmentController [billingRessource=%s]", this.getBillingRessource());
  }

  public XPatient getCurrentPatient() {
	    return currentPatient;
 }

 /**
  * Fires patientChanged, unlike setCurrentPatient, which only stores the value.
  */
 public void setPatient(XPatient currentPatient) {
	    this.setCurrentPatient(currentPatient);
	    this.proxy.patientChanged();
  }
 
  public void setCurrentPatient(XPatient currentPatient) {
		this.currentPatient = currentPatient;
  }
  
  
  public XBillingRessource addNewBillingRessource(XRessourceDefData rdd) {
		// The user gets an error dialog and null is returned when no patient or no resource
		// definition is selected; the list is not changed.
		if( this.getCurrentPatient()==null) {
			 MessageDialog.openError(UI.getWorkbenchShell().getShell(), "Patient", "Vous devez avoir sélectionné un patient auparavant");
			 return null;
		}
		if( rdd==null) {
			 MessageDialog.openError(UI.getWorkbenchShell().getShell(), "Ressource", "Vous devez avoir sélectionné une ressource auparavant");
			 return null;
		}
	    
	    XBillingRessource x = new XBillingRessource();
	    x.initialize();
	    x.setPatient(this.getCurrentPatient() );
	    Long now=DateUtil.now();
	    x.setDateTimeStart(now);
	    // Requires currentSite to be non-null.
	    x.setIdSite(currentSite.getId());
	    // A professional is set only for dispensing service types. The order of preference is the
	    // definition's own anchor, then the controller's current professional, then the session
	    // professional, then lastUsedProf; if all are absent, the entry has none.
	    if( rdd.getRessourceDef().getServiceType().contains(XServiceType.DISPENSATEUR)) {
		    if( rdd.getIdProfessionnalAnchor()!=null) {
		    	x.setIdProfessionnalAnchor(rdd.getIdProfessionnalAnchor());
		    }else
		    	if( currentProfessionnal!=null) {
			        x.setIdProfessionnalAnchor(currentProfessionnal.getId());
			    }else {
			    	XBaseProfessionnal prof= PersonUiPlugin.getDefault().getSessionProfessionnal();
			    	if(prof!=null) {
			    		x.setIdProfessionnalAnchor(prof.getId());
			    	}else {
			    		if(lastUsedProf!=null) {
			    			x.setIdProfessionnalAnchor(lastUsedProf);
			    			
			    		}
			    	}
			    }
	    }
	    // Each new entry starts with one ordered unit and one data line with zero discount, priced
	    // at the base price plus one unit: base 20 and per-unit 5 give 25.
	    x.setNbOrdered(new Integer(1));
	    x.setRessourceDefData(rdd);
	    XBillingRessourceData xd=new XBillingRessourceData();
	    xd.initialize();
	    xd.setBillingRessource(x);
	    xd.setCreatedDatetime(now);
	    xd.setEscompte(new BigDecimal(0));
	    xd.setPrix(rdd.getPrixBaseInitial().add(rdd.getPrixParUnit()));
	    // Each tax definition is copied into its own tax line, which keeps the name and rate as
	    // they were at creation.
	    if( rdd.ressourceDef.taxeDef!=null) {
	    	    for(XTaxeDefData xtdd : rdd.ressourceDef.taxeDef.lstTaxeDefData) {
		    	    XBillingRessourceDataTaxe xbrdt=new XBillingRessourceDataTaxe();
		    	    xbrdt.initialize();
		    	    xbrdt.billingRessourceData=xd;
		    	    xbrdt.nameEn=xtdd.getNameEn();
		    	    xbrdt.nameFr=xtdd.getNameFr();
		    	    xbrdt.taux=xtdd.getTaux();
		    	    xd.billingRessourceDataTaxes.add(xbrdt);
	    	    }
	    }
	    x.billingRessourceDatas.add(xd);
	    
	    
	    // Listeners receive billingRessourceChanged twice: once here and once from
	    // setBillingRessource, which then makes the entry current.
	    lstBillingRessources.add(x);
	    this.proxy.billingRessourceChanged();
	    setBillingRessource(x);
	    return x;
	  }
  
  /**
   * Builds an empty new patient linked as a work site to the current entry's site, or to the
   * context site when there is none. It then makes that patient current through setPatient, which
   * fires patientChanged; billing entries are not touched.
   */
  public XPatient addNewPatient() {

    XBillingRessource billingRessource = this.getBillingRessource();
    Integer site = (billingRessource==null) ? null : billingRessource.getIdSite();
    if( site == null) {
    	site = SitePlugin.getDefault().getContextSite().getId();
    }
    XPatient patient = new XPatient();
    XPersonSite ps = new XPersonSite();
    ps.setIdSite(site);
    ps.setAddedAs(SiteAddedAs.WORK_SITE);
    ps.setNew();
    patient.getLstSites().add(ps);
    patient.setNew();
    this.setPatient(patient);
    
    return patient;
  }
  
  public void replacePatient(XPatient simplePatient) {
	  
  }

  /**
   * Entries that are unsaved (no id), not yet billed, not deleted and still existing, collected
   * into a new list each call.
   */
  public final List<XBillingRessource> getActiveLstBillingRessources() {
	  List<XBillingRessource> lstModel=new ArrayList<XBillingRessource>();
	  for(XBillingRessource xbr : lstBillingRessources) {
		  //Les facturations non sauvées qui ne doivent pas être en ligne de facturation
		  if(xbr.id==null && xbr.billedRessource==null && !xbr.isStatusDeleted() && !xbr.isNonExisting()) {
			  lstModel.add(xbr);
		  }
	  }
	  return lstModel;
  }
  /**
   * Returns the live list, so a caller's changes affect what save, billAll and doConfirmPayment
   * send.
   */
  public final List<XBillingRessource> getLstBillingRessources() {
	return lstBillingRessources;
  }

  /**
   * Swaps the list reference without notifying listeners or changing the current entry.
   */
  public final void setLstBillingRessources(List<XBillingRessource> lstBillingRessources) {
	this.lstBillingRessources = lstBillingRessources;
  }

  public final XBillingRessource getCurrentBillingRessource() {
	return currentBillingRessource;
  }

  public final void setCurrentBillingRessource(XBillingRessource currentBillingRessource) {
	this.currentBillingRessource = currentBillingRessource;
  }

  public final XBilledRessource getCurrentBilledRessource() {
	return currentBilledRessource;
  }

  public final void setCurrentBilledRessource(XBilledRessource currentBilledRessource) {
	this.currentBilledRessource = currentBilledRessource;
  }

  public final XSite getCurrentSite() {
	return currentSite;
  }

  public final void setCurrentSite(XSite currentSite) {
	this.currentSite = currentSite;
  }

  public final XBaseProfessionnal getCurrentProfessionnal() {
	return currentProfessionnal;
  }

  public final void setCurrentProfessionnal(XBaseProfessionnal currentProfessionnal) {
	this.currentProfessionnal = currentProfessionnal;
  }
  
  /**
   * A change is allowed when MiscUtil.areObjectsEquals reports the patients equal. Otherwise it is
   * allowed only if no entry is new or updated and no billed resource is dirty; child-only updates
   * do not block it.
   */
  public boolean validPatientChange(XPatient patient) {
   boolean canChange=true;
	if( !MiscUtil.areObjectsEquals(currentPatient, patient))
	{
		
			if(lstBillingRessources.size()>0) {
				 for(XBillingRessource x : lstBillingRessources) {
					  if(x.isUpdated()  || x.isNewOrNewUpdated() || (x.billedRessource!=null && x.billedRessource.isDirty())) {
						  canChange=false;
						  break;
					  }
				 }
	
			}
	}
	return canChange;
  }
  
  public final IBillingRessourceControllerListener getProxy() {
		return proxy;
  }
  
  /**
   * Only XBillingRessourceData changes are handled. The parent status of the data is combined with
   * STATUS_CHILDREN_UPDATED and stored on the current entry, which must not be null, and then
   * billingRessourceModified fires.
   */
  @Override
  public void objectModified(Object object) {
	  if(object instanceof XBillingRessourceData) {
		  XBillingRessourceData data=(XBillingRessourceData)object;
			this.getBillingRessource().modificationStatus.set(ModificationStatusManager.modifyStatus(data.billingRessource.modificationStatus.get(), ModificationStatus.STATUS_CHILDREN_UPDATED));
			this.proxy.billingRessourceModified();
	  }
  }

  
}
