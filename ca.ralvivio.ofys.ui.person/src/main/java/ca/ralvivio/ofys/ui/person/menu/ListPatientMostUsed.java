/*
 * Shows the patients used most often as a tree branch that is loaded lazily from the server. The
 * first getChildren call starts an asynchronous query and returns a loading placeholder. A
 * successful response goes through fillChildren, which stores the patient elements and asks
 * IntroPlugin to refresh the views. If the request fails to start, the callback is killed and an
 * empty array is stored. Once filled, children are returned as they are, so each instance loads
 * once.
 */
package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;
import ca.ralvivio.ofys.ui.person.menu.element.PatientElements;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListPatientMostUsed
		implements ITreeElements {

	private final ITreeElements parent;
	/**
	 * null until loading ends; an empty array marks a failed or empty load.
	 */
	private ITreeElements[] children;

	public ListPatientMostUsed(ITreeElements parent) {
		this.parent = parent;
	}

	@Override
	public Object[] getChildren() {
		// Until a result is stored, each call starts a new query and returns a fresh placeholder.
		if (children == null) {
			// Patients are loaded asynchronously; show a placeholder until they arrive
			findMostUsedPatients();
			return new ITreeElements[] { new LoadingElement(this) };
		} else {
			return children;
		}
	}

	private void findMostUsedPatients() {

		// Only responseReceived is overridden, so fillChildren runs on a successful response;
		// errors are left to the JobCallback base class.
		JobCallback callback = new JobCallback(Messages.getString("RECHERCHE_LES_CLIENTS_LES_PLUS_UTILISES"),
				DefaultStatusHandler.getInstance()) {

			@Override
			public void responseReceived(ReturnObject response) {
				// A null patient array is treated like a failure and stored as no children.
				fillChildren((XPatient[]) response.getObj());
			}

		};

		try {
			PatientAccessorClient.getInstance().findMostUsed(Application.get().getGlobalInstances().getSession(),
					callback);
		} catch (final CannotConnectToServerException e) {
			// A connection failure shows the dedicated message to the user, while other exceptions
			// are only logged.
			MessageUtil.cannotConnectToServerExceptionMsg();

			// Kills the callback if it is still alive, then stores an empty array so the
			// placeholder goes away.
			if (callback != null && !callback.killed()) {
				callback.kill();
			}

			fillChildren(null);
		} catch (final Exception e) {
			Log.severe(e);
			if (callback != null && !callback.killed()) {
				callback.kill();
			}

			fillChildren(null);
		}
	}

	private void fillChildren(XPatient[] patients) {
		if (patients != null) {
			// With five patients the array holds five PatientElements in the order received, each
			// with this node as parent.
			final List<ITreeElements> listChild = new ArrayList<>(patients.length);
			for (final XPatient patient : patients) {
				listChild.add(new PatientElements(this, patient));
			}

			children = listChild.toArray(new ITreeElements[listChild.size()]);
		} else {
			children = new ITreeElements[0];
		}

		// Refreshing lets the views ask for children again and replace the placeholder.
		IntroPlugin.getDefault().refreshViews(this);
	}

	@Override
	public Object getParent() {
		return parent;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public String getText() {
		return Messages.getString("FREQUENTLYSEEN"); //$NON-NLS-1$
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/persons-icon16.png"); //$NON-NLS-1$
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
		// Hashes the parent's hash, a space and the class name; a null parent throws a
		// NullPointerException.
		return new String(parent.hashCode() + " " + getClass().getName()).hashCode();
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;

		// Equal when the other object is a ListPatientMostUsed and the hashes match, which follows
		// from parents with equal hash codes.
		if (toCompare instanceof ListPatientMostUsed && toCompare.hashCode() == hashCode()) {
			ret = true;
		}

		return ret;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {

	}

	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}

}
