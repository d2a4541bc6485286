/*
 * Represents one patient as a node in the dossier navigation tree, supplying its label, tooltip,
 * gender-based icon, decorators and editor input, and reacting to double-click, selection and
 * context-menu requests. The patient reference is the state most methods consult; a null patient
 * or null id marks an empty or new node, for which the label is "...", there are no children, no
 * editor input, no decorators and no menu. Children come from getChildrenByExtension and are
 * cached until setPatient installs a different patient, which clears the cache and asks the tree
 * to refresh. Identity in the tree rests on a hash built from parent, patient and class name.
 */
package ca.ralvivio.ofys.ui.person.menu.element;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.person.PersonMultiEditorFactory;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.FusionPatientEditor;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.person.patient.XPatientFormatter;
import ca.ralvivio.ofys.ui.person.print.PatientPrintDialog;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;

/**
 * PatientElements
 *
 */
public class PatientElements extends AbstractTreeElement implements ITreeElements2 {

 // array of children
	private ITreeElements [] children;

	// parent of the children
	private XPatient patient;

	/**
	 * @param parent
	 */
	public PatientElements(ITreeElements parent,
			XPatient patient) {
		super(parent);
		this.patient = patient;
	}

	/**
	 * getChildren
	 *
	 * @return an array of children
	 */
	@Override
	public Object[] getChildren() {
		System.out.println ("PatientElements.getChildren()");
			// The child list is built once and cached in children; setPatient resets the field to
			// null so the next call rebuilds it from the extension contributions.
			if (children == null) {
				List<ITreeElements> listChild = new ArrayList<>(2);
				listChild.addAll(getChildrenByExtension());
				children = listChild.toArray(new ITreeElements [0]);
			}

		return children;
	}

	/**
	 * has Children
	 *
	 * @return boolean has children of not
	 */
	@Override
	public boolean hasChildren() {
		// Only a patient that has an id is treated as expandable; a null patient or a null id
		// gives false.
		if (this.patient == null ||
				this.patient.getId() == null)
			return false;

		return true;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#getText()
	 */
	@Override
	public String getText() {
		if (this.patient == null ||
				this.patient.getId() == null) {
			return "...";
		}

		XPatient xpt = null;
		if (this.patient instanceof XPatient) {
			xpt = this.patient;
		}
		else {
			xpt = PatientUtil.getSimplePatient(this.patient);
			if (xpt != null)
				this.patient = xpt;
		}

		// Without a resolved patient the label leaves out the record number; in debug mode the id
		// and a comma are put in front in both branches.
		if (xpt == null) {
			if (Application.get().getGlobalInstances().inDebugMode()) {
				return this.patient.getId() + ", " +
						patient.getNameBirthdateSex() ;
			}
			else {
				return this.patient.getNameBirthdateSex();
			}
		}

		// The record number is added after a single space only when it is non-empty, so a record
		// "00123" gives the name, birthdate and sex text followed by " 00123", while an empty
		// number adds nothing and leaves no trailing space.
		String dossier = (StringUtils.isEmpty(this.patient.getPatientRecordNumber())) ? "" : " " + this.patient.getPatientRecordNumber();
		if (Application.get().getGlobalInstances().inDebugMode()) {
			return this.patient.getId() + ", " +
					patient.getNameBirthdateSex() + dossier;
		}

		return this.patient.getNameBirthdateSex() + dossier;
	}

	/**
	 *
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#getTooltipText()
	 */
	@Override
	public String getTooltipText () {
		if (this.patient == null ||
				this.patient.getId() == null) {
			return "...";
		}
		// The tooltip repeats the getText label, adds a newline, then either the health insurance
		// number with its expiry in parentheses or the full formatted patient, depending on
		// whether a patient was resolved.
		StringBuffer sb = new StringBuffer (100);
		sb.append (getText ()).append ("\n");

		XPatient xpt = null;
		if (this.patient instanceof XPatient) {
			xpt = this.patient;
		}
		else {
			xpt = PatientUtil.getSimplePatient(this.patient);
			if (xpt != null)
				this.patient = xpt;
		}

		if (xpt == null)
			sb.append (this.patient.getHealthInsuranceNumber()).
					append (" (").append (this.patient.getExpirationCAM()).append (")");
		else
			sb.append (XPatientFormatter.formatComplete(xpt));

		return sb.toString();
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#getImage()
	 */
	@Override
	public Image getImage() {
		if (this.patient != null) {
			// Gender is matched case-insensitively; any other value, a null gender or a null
			// patient falls through to the generic persons icon.
			if ("F".equalsIgnoreCase(this.patient.getGender()))
				return ResourceGetter.getImage("images/person-female-icon16.png");
			else if ("M".equalsIgnoreCase(this.patient.getGender()))
				return ResourceGetter.getImage("images/person-male-icon16.png");
		}

		return ResourceGetter.getImage ("images/persons-icon16.png");
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#getEditorClass()
	 */
	@Override
	public String getEditorClass() {
		// Each link of the session and preferences chain is checked for null, so a missing session
		// or missing preferences falls back to the multi-editor class name; null is returned only
		// when multiple patient windows are enabled.
		if (Application.get ().getGlobalInstances().getSession() != null // any session exist?
				&& Application.get ().getGlobalInstances().getSession().getClientPreferences() != null // the user preferences
				&& Application.get ().getGlobalInstances().getSession().getClientPreferences().isMultiplePatientWindows()) // if the user allows multiple patient
			return null;

		return PatientMultiEditor.class.getName();
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#getEditorInput()
	 */
	@Override
	public IEditorInput getEditorInput() {
		// An empty node yields no input, so nothing can be opened for it.
		if (this.patient == null || this.patient.getId() == null)
			return null;

		return new EditorInput (this.patient);
	}

	@Override
	public XImageDecorator getDecorators() {
		if (this.patient == null || this.patient.getId() == null)
			return null;

		return this.patient.getDecorators();
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#getPatient()
	 * @return the patient
	 */
	public XPatient getPatient() {
		return this.patient;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#doKeyListener(org.eclipse.swt.widgets.Control, org.eclipse.swt.events.KeyEvent)
	 */
	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#showContextMenu(org.eclipse.swt.widgets.Control)
	 */
	@Override
	public void showContextMenu(final Control control) {
		if (this.patient == null ||
				this.patient.getId() == null) {
			// this element is a new element, or an empty element, do nothing
			return;
		}

		if (Application.get ().getGlobalInstances().getSession() == null)
			// not logged in?
			return;

		// A menu already set on the control is reused and the items are appended to it; a new menu
		// is created only when there is none or the old one was disposed.
		Menu menu = control.getMenu();
		if (menu == null || menu.isDisposed()) {
			menu = new Menu (control);
			menu.setVisible(true);
		}

		MenuItem item = null;
		// Open and Print both depend on the patient right; Open goes through doDoubleClick so the
		// menu and a double-click open the patient the same way.
		if (Application.get ().getGlobalInstances().hasRight(XRight.PATIENT)) {
			item = new MenuItem (menu, SWT.PUSH);
			item.setText (Messages.getString("OUVRIR_FICHE_PATIENT"));
			item.addSelectionListener(new SelectionAdapter () {
				/**
				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				@Override
				public void widgetSelected(SelectionEvent e) {
					doDoubleClick ();
				}

			});

			item = new MenuItem (menu, SWT.PUSH);
			item.setText (Messages.getString("IMPRIMER"));
			item.addSelectionListener(new SelectionAdapter () {
				/**
				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The anonymous listener reads the patient field when the item is clicked, not
					// when the menu was built.
					new PatientPrintDialog(control.getShell(),
							patient).open ();
				}
			});
		}


		if (Application.get ().getGlobalInstances().hasRight(XRight.FUSION_PATIENT)) {
			item = new MenuItem (menu, SWT.PUSH);
			item.setText (Messages.getString("FUSION/DEFUSION_DE_CLIENT"));
			item.addSelectionListener(new SelectionAdapter () {
				/**
				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The editor input wraps the result of patient.clone() rather than the
					// reference this node holds.
					EditorInput input = new EditorInput(patient.clone());
					String name = FusionPatientEditor.class.getName();
					BaseEditor.openEditorSafe(input, name);
				}

			});
		}
	}

	/*
	 * (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements2#showForPerspective()
	 */
	@Override
	public int showForPerspective () {
		return 0x0001;
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash is taken from a string joining the parent hash, the patient hash (0 when null)
		// and the class name, so two nodes under the same parent with equal patients hash alike.
		return new String (this.getParent ().hashCode () + " " +
				((this.patient == null) ? 0 : this.patient.hashCode ()) + " " +
				this.getClass ().getName ()).hashCode ();
	}

	/**
	 * @see ca.ralvivio.ofys.ui.controls.AbstractTreeElement#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;

		// Equality is decided by type and hash value alone, with no field-by-field comparison.
		if (toCompare instanceof PatientElements &&
				toCompare.hashCode () == this.hashCode ())
			ret = true;

		return ret;
	}

	/**
	 *
	 * Set the patient
	 *
	 * @param patient
	 */
	protected void setPatient (XPatient patient) {
		// Nothing happens when the new patient equals the current one; otherwise the child cache
		// is dropped before the tree refresh so the refresh rebuilds children for the new patient.
		if (!MiscUtil.areObjectsEquals (this.patient, patient)) {
			this.patient = patient;
			this.children = null; // force refresh
			DossierPlugin.getDefault().refreshTree(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#doDoubleClick()
	 */
	@Override
	public void doDoubleClick() {
		// A double-click on a node without a patient does nothing.
		if (this.patient != null)
			PersonMultiEditorFactory.openPatient(this.patient);
	}

	/*
	 * (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.controls.ITreeElements#doSelect()
	 */
	@Override
	public void doSelect() {
		// Selection publishes this node's patient, which may be null, as the plugin's current
		// patient.
		PersonUiPlugin.getDefault().setCurrentPatient(this.getPatient());
	}

	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}
}
