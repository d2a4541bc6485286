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

/**
 * Tree element for a list of appointment which represent appointment for the day.
 */
public class ListPatientArrived implements ITreeElements {
  /** Parent. */
  private ITreeElements parent;

  /** Appointments. */
  private List<IAppointment> appointments;

  /** Children number. */
  public int childrenNumber = -1;

  /**
   * Constructor.
   *
   * @param appointments
   * @param parent
   */
  public ListPatientArrived(final List<IAppointment> appointments, final ITreeElements parent) {
    // Neither argument is checked. getChildren needs a non-null list, and hashCode needs a
    // non-null parent.
    super();
    this.appointments = appointments;
    this.parent = parent;
  }

  /**
   * Returns the children: the appointments of the arrived patients.
   *
   * @return children
   */
  public Object[] getChildren() {
    // Children are rebuilt on every call from the held list, keeping only ARRIVED appointments.
    final List<ITreeElements>children = new ArrayList<ITreeElements>();
    for (final IAppointment appointment : appointments) {
      if (appointment.getPatientStatus() == XPatientStatus.ARRIVED) {
        // Each child gets this node's parent as its parent, not this node.
        children.add(new ProfessionnalAppointmentElements(parent, appointment));
      }
    }
    return children.toArray(new ITreeElements[children.size()]);
  }

  /**
   * Returns the parent.
   *
   * @return parent
   */
  public Object getParent() {
    return parent;
  }

  /**
   * Returns true.
   *
   * @return returns true
   */
  public boolean hasChildren() {
    // This reports children even when no appointment has arrived, so the node stays expandable and
    // opens on an empty list.
    return true;
  }

  /**
   * Returns the text.
   *
   * @return text
   */
  public String getText() {
    return Messages.getString("ARRIVE"); //$NON-NLS-1$
  }

  /**
   * Returns the tooltiptext.
   *
   * @return tooltiptext
   */
  public String getTooltipText() {
    return getText();
  }

  /**
   * Returns the image.
   *
   * @return image
   */
  public Image getImage() {
    return ResourceGetter.getImage("images/rendez-vous.gif"); //$NON-NLS-1$
  }

  /**
   * Returns no editor class.
   *
   * @return null
   */
  public String getEditorClass() {
    return null;
  }

  /**
   * Returns the input.
   *
   * @return null
   */
  public IEditorInput getEditorInput() {
    return null;
  }

  /**
   * Returns decorations.
   *
   * @return decorations
   */
  public XImageDecorator getDecorators() {
    return XImageDecorator.NULL_DECORATORS;
  }

  /**
   * Show contextmenu, does nothing.
   *
   * @param control
   */
  public void showContextMenu(final Control control) {
    // Does nothing
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // The hash is the parent hash plus the class name, so equals below is true for any two of
    // these nodes under one parent.
    return new String(parent.hashCode() + " " + getClass().getName()).hashCode(); //$NON-NLS-1$
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object toCompare) {
    boolean ret = false;
    if ((toCompare instanceof ListPatientArrived) && (toCompare.hashCode() == hashCode())) {
      ret = true;
    }
    return ret;
  }

  /**
   * Does nothing.
   *
   * @see ca.ralvivio.ofys.ui.controls.ITreeElements#doKeyListener(org.eclipse.swt.widgets.Control,
   * org.eclipse.swt.events.KeyEvent)
   */
  public void doKeyListener(final Control control, final KeyEvent ke) {
    // Does nothing
  }

  /**
   * Returns the children number.
   *
   * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildrenNumberForPastille()
   */
  public int getChildrenNumberForPastille() {
    // This stays -1 unless set from outside, since this class never writes it.
    return childrenNumber;
  }
}
