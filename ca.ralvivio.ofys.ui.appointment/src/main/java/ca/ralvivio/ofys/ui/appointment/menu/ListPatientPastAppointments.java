/*
 * Builds the tree node that holds a patient's past appointments, filled lazily from the server.
 * The first getChildren call swaps in a single loading placeholder and starts an asynchronous
 * lookup. The callback hands the result list to fill, which sorts it, drops deleted and cancelled
 * appointments, wraps the rest as child elements and queues a refresh of the parent node on the
 * SWT display thread. Failures and empty responses also end in fill with an empty list, so the
 * placeholder is replaced either way.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorInput;

/**
 * Tree element listing the past appointments of a patient
 * 
 */
public class ListPatientPastAppointments implements ITreeElements, IFontProvider {

	private static final Logger logger = Logger.getLogger(ListPatientPastAppointments.class.getName());

	/**
	 * Tree node this element hangs under; it is also the only instance input to hashCode and
	 * equals.
	 */
	private ITreeElements parent;
	private IPatient patient;
	/**
	 * True from fillAsLoading until fill finishes; while it is true, getChildren treats the node
	 * as unloaded.
	 */
	private boolean isLoading;
	/**
	 * Null before the first getChildren call, then the one-element loading placeholder, then the
	 * filtered appointment elements.
	 */
	private ITreeElements[] children;

	/**
	 * Both arguments are required; a null parent or patient throws IllegalArgumentException before
	 * any field is set.
	 */
	public ListPatientPastAppointments(ITreeElements parent, IPatient patient) {
		if (patient == null || parent == null) {
			throw new IllegalArgumentException();
		}
		this.parent = parent;
		this.patient = patient;
	}

	@Override
	public Object[] getChildren() {
		if (this.notLoaded()) {
			//get the appointment now
			fillAsLoading();
		}
		return children;
	}

	private void fillAsLoading() {
		this.isLoading = true;
		this.children = new ITreeElements[] { new LoadingElement(this) };

		//async find past appointments
		findTodayAppointments();
	}

	/**
	 * Si les enfants ne sont pas encore charges
	 */
	private boolean notLoaded() {
		// Because isLoading counts as unloaded, a getChildren call that lands before fill
		// completes runs fillAsLoading again and issues another lookup.
		return this.children == null || this.isLoading;
	}

	private void findTodayAppointments() {
		try {
			// The patient's hashCode goes in the first argument and its id in the last; the
			// session comes from the global application instances, and the job reports through the
			// default status handler.
			AppointmentAccessorClient.getInstance().findPastAppointmentsByPatient(
					this.patient.hashCode(),
					Application.get().getGlobalInstances().getSession(),
					new JobCallback(Messages.getString("TROUVER_LES_RENDEZVOUS_PASSES"),//$NON-NLS-1$
							DefaultStatusHandler.getInstance()) {

						@Override
						public void responseReceived(ReturnObject response) {
							// A null response or null payload is treated as an empty list, leaving
							// the node with no children instead of the placeholder.
							if (response == null || response.getObj() == null) {
								fill(Collections.EMPTY_LIST);
							}
							else {
								fill((List<IAppointment>) response.getObj());
							}
						}
					},
					this.patient.getId()

			);
		}
		catch (Exception e) {
			// Any exception thrown while issuing the request is logged and handled as if no
			// appointments were found.
			logger.log(Level.SEVERE, "Erreur", e); //$NON-NLS-1$
			fill(Collections.EMPTY_LIST);
		}
	}

	private void fill(List<IAppointment> appointments) {
		// Sorts the given list in place, so the caller's list is reordered too.
		Collections.sort(appointments,
				AppointmentPlugin.getDefault().getXAppointmentComparator(false));
		List<ITreeElements> listChild = new ArrayList<ITreeElements>(
				appointments.size());
		for (IAppointment appointment : appointments) {

			// A null deleted flag counts as not deleted, since only Boolean.TRUE skips. For
			// example, three appointments where one is CANCEL_LESS_24H yield two children.
			if (Boolean.TRUE.equals(appointment.getIsDeleted())
					|| appointment.getPatientStatus() == XPatientStatus.CANCEL
					|| appointment.getPatientStatus() == XPatientStatus.CANCEL_LESS_24H) {
				continue;
			}

			listChild.add(new PatientAppointmentElements(this, appointment));
		}
		this.children = listChild.toArray(new ITreeElements[listChild.size()]);
		refreshTree();
		this.isLoading = false;
	}

	/**
	 * Posted with asyncExec so the refresh runs on the UI thread whatever thread the callback
	 * arrives on; it refreshes the parent node and is skipped if the tree has been disposed by
	 * then.
	 */
	private void refreshTree() {
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				TreeViewer treeViewer = DossierPlugin.getDefault().getTreeViewer();
				Tree tree = treeViewer.getTree();
				if (tree != null && !tree.isDisposed()) {
					treeViewer.refresh(getParent());
				}
			}
		});
	}

	@Override
	public Object getParent() {
		return this.parent;
	}

	/**
	 * Always true, so the tree offers to expand the node before anything has been loaded.
	 */
	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public String getText() {
		return Messages.getString("PASSES");//$NON-NLS-1$
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/rendez-vous.gif");//$NON-NLS-1$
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

	/**
	 * Hashes the text "<parent hash> <class name>"; a parent hash of 42 gives the hash of "42 "
	 * followed by this class's full name, so two instances under the same parent hash alike
	 * whatever their patient.
	 */
	@Override
	public int hashCode() {
		return new String(this.parent.hashCode() + " " + getClass().getName()).hashCode();//$NON-NLS-1$
	}

	/**
	 * Equal when the other object is of this class and its hashCode matches.
	 */
	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		if (toCompare instanceof ListPatientPastAppointments
				&& toCompare.hashCode() == hashCode()) {
			ret = true;
		}
		return ret;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
	}

	/**
	 * Reports zero as the pastille count for this node.
	 */
	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}

	@Override
	public Font getFont(Object element) {
		return ResourceGetter.getFontNormal();
	}

}
