/*
 * Builds the tree node listing a patient's recalls, always led by an element for creating a new
 * recall. Construction starts loading at once and registers the node with the global notification
 * system. Loading shows the new-recall element plus a placeholder and asks the server for recalls
 * matching the patient id. fill then replaces these with one element per recall, sets the pastille
 * count and asks DossierPlugin to refresh the node. A notification about an unknown recall of this
 * patient clears the children so the next getChildren reloads them.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.dataaccess.util.notification.DataObjectNotificationHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsPastille;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public final class ListPatientRecall implements ITreeElements, DataObjectNotificationHandler, ITreeElementsPastille, IFontProvider {

	private static final Logger logger = Logger.getLogger(ListPatientRecall.class.getName());

	private ITreeElements parent;
	private IPatient patient;
	/**
	 * True from fillAsLoading until fill finishes; while true, getChildren restarts loading.
	 */
	private boolean isLoading;
	private ITreeElements[] children;
	/**
	 * Copy of the last loaded recalls in the order received, used by handle to tell known recalls
	 * from new ones; null until the first fill.
	 */
	private CopyOnWriteArrayList<XPatientRecall> recalls;
	/**
	 * Recall count for the pastille: -1 before the first fill, then the child count minus the
	 * new-recall element.
	 */
	public int childrenNumber = -1;

	/**
	 * Throws NullPointerException naming the missing argument; getChildren runs before
	 * registration, so the first request is already sent when the node starts receiving
	 * notifications.
	 */
	public ListPatientRecall(ITreeElements parent, IPatient patient) {
		if (parent == null) {
			throw new NullPointerException("parent"); //$NON-NLS-1$
		}
		if (patient == null) {
			throw new NullPointerException("patient"); //$NON-NLS-1$
		}
		this.parent = parent;
		this.patient = patient;
		getChildren();
		Application.get().getGlobalInstances().getNotificationSystem().addDataObjectNotificationHandler(this);
	}

	@Override
	public Object[] getChildren() {
		if (this.notLoaded()) {
			//get the recalls now
			fillAsLoading();
		}
		return children;
	}

	private void fillAsLoading() {
		this.isLoading = true;
		// The new-recall element is first even while loading, so it is available before the server
		// answers.
		this.children = new ITreeElements[] {
				new NewPatientRecallElement(this, this.patient),
				new LoadingElement(this), };

		//async find patient recalls
		findPatientRecalls();
	}

	/**
	 * Si les enfants ne sont pas encore charges
	 */
	private boolean notLoaded() {
		return this.children == null || this.isLoading;
	}

	private void findPatientRecalls() {
		JobCallback callback = new JobCallback(Messages.getString("TROUVER_LES_RAPPELS"), DefaultStatusHandler.getInstance()) {//$NON-NLS-1$

			@Override
			public void responseReceived(ReturnObject response) {
				// A null payload becomes an empty list, so the node ends up holding only the
				// new-recall element.
				List<XPatientRecall> obj = (List<XPatientRecall>) response.getObj();
				if (obj == null) {
					obj = new ArrayList<XPatientRecall>(0);
				}
				fill(obj);
			}
		};
		try {
			XPatientRecallSearchCriteria criteria = new XPatientRecallSearchCriteria();
			criteria.patientId = this.patient.getId();
			AppointmentAccessorClient.getInstance().findPatientRecall(
					Application.get().getGlobalInstances().getSession(),
					callback,
					criteria
					);

		}
		catch (CannotConnectToServerException e) {
			// Connection failures show the standard cannot-connect message instead of being
			// logged; both failure paths kill the callback if it is still alive and then fill with
			// an empty list.
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
			fill(new ArrayList<XPatientRecall>(0));
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Error", e); //$NON-NLS-1$
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
			fill(new ArrayList<XPatientRecall>(0));
		}
	}

	private void fill(List<XPatientRecall> recalls) {

		// The copy is taken before sorting, so recalls keeps the order received while the children
		// follow the recall comparator.
		this.recalls = new CopyOnWriteArrayList<XPatientRecall>(recalls);

		Collections.sort(recalls, AppointmentPlugin.getDefault().getXRecallComparator(true));

		List<ITreeElements> listChild = new ArrayList<ITreeElements>(recalls.size() + 2);
		listChild.add(new NewPatientRecallElement(this, this.patient));
		for (XPatientRecall recall : recalls) {
			// Each recall is given this node's patient, and its element hides the patient name
			// because every row belongs to the same patient.
			recall.patient = this.patient;
			PatientRecallElement e = new PatientRecallElement(this, recall);
			e.setShowPatientName(false);
			listChild.add(e);
		}
		this.children = listChild.toArray(new ITreeElements[listChild.size()]);
		this.isLoading = false;
		// Three recalls give four children and a count of three; no recalls give one child and a
		// count of zero.
		this.childrenNumber = this.children.length - 1;
		DossierPlugin.getDefault().refreshTree(this);
	}

	@Override
	public Object getParent() {
		return this.parent;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public String getText() {
		return Messages.getString("RAPPELS");//$NON-NLS-1$
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/alarmclock22.png");//$NON-NLS-1$
	}

	@Override
	public String getEditorClass() {
		return null;
	}

	@Override
	public IEditorInput getEditorInput() {
		return null;
	}

	@Override
	public XImageDecorator getDecorators() {
		return XImageDecorator.NULL_DECORATORS;
	}

	@Override
	public void showContextMenu(Control control) {
	}

	@Override
	public int hashCode() {
		return new String(this.parent.hashCode() + " " + getClass().getName()).hashCode();//$NON-NLS-1$
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		if (toCompare instanceof ListPatientRecall
				&& toCompare.hashCode() == hashCode()) {
			ret = true;
		}
		return ret;
	}

	public IPatient getPatient() {
		return this.patient;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
	}

	@Override
	public void handle(DataObjectUpdatedNotification notification) {
		IDataObject object = notification.getObject();

		if (object instanceof XPatientRecall) {
			XPatientRecall recall = (XPatientRecall) object;

			// Only recalls whose patient equals this node's patient are considered, and nothing
			// happens before the first fill while recalls is null.
			if (this.patient.equals(recall.getPatient())) {
				if (this.recalls != null) {
					// A recall already in the list by equals causes no reload; an unknown one
					// nulls children, so the next getChildren starts a fresh fetch, and this node
					// is then refreshed through DossierPlugin.
					if (!this.recalls.contains(recall)) {
						this.children = null;
						DossierPlugin.getDefault().refreshTree(this);
					}
				}
			}
		}
	}

	@Override
	public int getChildrenNumberForPastille() {
		// Returns -1 until the first fill completes, then the recall count.
		return this.childrenNumber;
	}

	@Override
	public Color getPastilleColor() {
		return ResourceGetter.getColor(ResourceGetter.GREEN_WARNING_COLOR);
	}

	@Override
	public Font getFont(Object element) {
		return ResourceGetter.getFontNormal();
	}
}
