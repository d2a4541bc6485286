/*
 * Tree node for appointments whose patient has not been seen yet, built from a list handed in by
 * its creator. getChildren recomputes its children on every call, wrapping each appointment whose
 * status is not SEEN, so changes to the list show up on the next call. No server access or
 * asynchronous loading happens here.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListPatientToSee implements ITreeElements {

	private ITreeElements parent;
	/**
	 * Kept by reference, so later changes made by the creator are reflected in getChildren.
	 */
	private List<IAppointment> appointments;
	/**
	 * Pastille count; starts at -1 and this class never assigns it, so it holds whatever the
	 * creator sets.
	 */
	public int childrenNumber = -1;

	public ListPatientToSee(ITreeElements parent, List<IAppointment> appointments) {
		super();
		this.parent = parent;
		this.appointments = appointments;
	}

	@Override
	/**
	 * Return the children of the current element
	 */
	public Object[] getChildren() {
		List<ITreeElements> children = new ArrayList<ITreeElements>();
		// Appointments with statuses SEEN, CANCEL and another non-SEEN status give two children;
		// each child gets this node's parent as its parent, not this node.
		for (IAppointment appointment : this.appointments) {
			if (appointment.getPatientStatus() != XPatientStatus.SEEN) {
				children.add(new ProfessionnalAppointmentElements(this.parent,
						appointment));
			}
		}
		return children.toArray(new ITreeElements[children.size()]);
	}

	@Override
	/**
	 * Return the parent of the current element
	 */
	public Object getParent() {
		return this.parent;
	}

	@Override
	/**
	 * Return true if it has children
	 */
	public boolean hasChildren() {
		// Always true, even when every appointment is SEEN and getChildren returns an empty array.
		return true;
	}

	@Override
	/**
	 * Return the text to display for the current element
	 */
	public String getText() {
		return Messages.getString("A_VOIR");//$NON-NLS-1$
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	/**
	 * Return the image to display for the current element
	 */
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

	@Override
	public int hashCode() {
		// Hashes "<parent hash> <class name>", so two instances under the same parent are equal
		// regardless of their appointment lists.
		return new String(this.parent.hashCode() + " " + getClass().getName()).hashCode();//$NON-NLS-1$
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		if (toCompare instanceof ListPatientToSee
				&& toCompare.hashCode() == hashCode()) {
			ret = true;
		}
		return ret;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
	}

	@Override
	public int getChildrenNumberForPastille() {
		return this.childrenNumber;
	}
}
