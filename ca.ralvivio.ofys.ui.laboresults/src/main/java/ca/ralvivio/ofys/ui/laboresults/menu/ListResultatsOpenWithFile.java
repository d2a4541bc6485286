/*
 * Tree node listing lab results in the OPEN_WITH_FILE status, scoped to a patient (optionally also
 * a professional) or to one professional. Unlike its siblings, it builds its children lazily. The
 * first getChildren call installs a loading child and starts a search through a job callback. fill
 * turns the answer into result elements and asks the plugin to refresh this node. The children
 * array and isLoading are the state shared between those steps. Its count comes from
 * numberOpenWithFile through the base class.
 */
package ca.ralvivio.ofys.ui.laboresults.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.LaboResultsAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XNumberByLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.laboresults.Messages;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;

public class ListResultatsOpenWithFile  extends ListResultats {
	private static final Logger logger = Logger.getLogger(ListResultatsOpenWithFile.class.getName());
	/**
	 * Set when a search starts and cleared only by fill. notLoaded treats a node that is still
	 * loading the same as one that was never loaded.
	 */
	private boolean isLoading;

	public ListResultatsOpenWithFile(final ITreeElements parent, final IPatient patient, final XBaseProfessionnal professionnal){
		super(parent);
		if(patient == null) throw new NullPointerException("patient"); //$NON-NLS-1$
		this.container = new XLaboResultsProfessionnalQuery();
		this.container.setIdPatient(patient.getId());
		// The professional filter is optional here; null leaves the query scoped to the patient
		// alone.
		this.container.setIdProfessionnal(professionnal == null ? null : professionnal.getId());
		this.container.setStatus(XLaboResultsProfessionnalStatus.OPEN_WITH_FILE);
		initAsLoading();
	}
	
	public ListResultatsOpenWithFile(final ITreeElements parent, final XBaseProfessionnal professionnal){
		super(parent);
		if(professionnal == null) throw new NullPointerException("professionnal"); //$NON-NLS-1$
		this.container = new XLaboResultsProfessionnalQuery();
		this.container.setIdProfessionnal(professionnal.getId());
		this.container.setStatus(XLaboResultsProfessionnalStatus.OPEN_WITH_FILE);
		initAsLoading();
	}
	
	@Override
	public void initAsLoading() {
		// The label is the status's own toString text, unlike the sibling nodes, which use message
		// strings.
		setText(XLaboResultsProfessionnalStatus.OPEN_WITH_FILE.toString() + getLoadingTextFlag());
		this.childrenNumber = -1;
	}

	@Override
	public void loadCountResponseOverride(final XNumberByLaboResultsProfessionnalQuery number) {
		setText(XLaboResultsProfessionnalStatus.OPEN_WITH_FILE.toString());
		this.childrenNumber = (number == null ? -1 : number.numberOpenWithFile);
	}

	@Override
	public Object[] getChildren() {
		// Once fill has run and cleared isLoading, later calls return the stored array without
		// contacting the server.
		if(notLoaded()) {
			fillAsLoading();
		}
	    return children;
	}

	private void fillAsLoading() {
		isLoading = true;
		children = new ITreeElements[] {new LoadingElement(this)};
		find();
	}
	
	private boolean notLoaded() {
		return (children == null || isLoading);
	}
	
	private void find() {
		// Only a List payload is used. A null response or any other object type is passed to fill
		// as null, which gives an empty child array for a scoped query.
		final JobCallback callback = new JobCallback(Messages.getString("CHARGEMENT"), DefaultStatusHandler.getInstance()) { //$NON-NLS-1$
			@SuppressWarnings("unchecked")
			@Override
			public void responseReceived(final ReturnObject response) {
				if(response != null && response.getObj() instanceof List<?>) {
					fill((List<XBaseLaboResultsProfessionnal>)response.getObj());
	    		} else {
	    			fill(null);
	    		}				
			}
		};
		try {
			LaboResultsAccessorClient.getInstance().findLaboResultsProfessionnal(Application.get().getGlobalInstances().getSession(), callback, getLaboResultsContainer());
		} catch (final CannotConnectToServerException e) {
			// On a connection failure, the user gets a message. The loading child stays and
			// isLoading remains true, so the next getChildren call searches again.
			MessageUtil.cannotConnectToServerExceptionMsg();
			return;
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Erreur", e); //$NON-NLS-1$
			return;				
		} finally {
			callback.kill();
		}
	}

	/**
	 * Rows hide the patient name for a patient-scoped query and show it for a professional-only
	 * one, and a null list yields zero children. isLoading is cleared and the tree refreshed in
	 * every case, even when neither id is set and children are left untouched.
	 */
	private void fill(final List<XBaseLaboResultsProfessionnal> list) {
		final Integer patient = container.getIdPatient();
		final Integer professionnal = container.getIdProfessionnal();
		
		if (patient != null) {
			if(list != null) {
				final ArrayList<ITreeElements> listChild = new ArrayList<ITreeElements>(list.size());
				for (final XBaseLaboResultsProfessionnal labo : list) {
					final LaboResultsElement d = newLaboElement(labo);
					d.setShowPatientName(false);
					listChild.add(d);
				}
				children = listChild.toArray(new ITreeElements[listChild.size()]);
			} else {
				children = new ITreeElements[0];
			}
			
		} else if (professionnal != null){
			if(list != null) {
				final ArrayList<ITreeElements> listChild = new ArrayList<ITreeElements>(list.size());
				for (final XBaseLaboResultsProfessionnal labo : list) {
					final LaboResultsElement d = newLaboElement(labo);
					d.setShowPatientName(true);
					listChild.add(d);
				}
				children = listChild.toArray(new ITreeElements[listChild.size()]);
			} else {
				children = new ITreeElements[0];
			}
		}
		isLoading = false;
		DossierPlugin.getDefault().refreshTree(this);
	}

	private LaboResultsElement newLaboElement(final XBaseLaboResultsProfessionnal labo) {
		return new LaboResultsElement(this, labo);
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/pechereRed_checked.gif");
	}

	@Override
	public XLaboResultsProfessionnalQuery getLaboResultsContainer() {
		return container;
	}
}
