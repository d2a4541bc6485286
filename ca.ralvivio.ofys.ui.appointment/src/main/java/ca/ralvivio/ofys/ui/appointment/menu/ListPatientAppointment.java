package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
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
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

/**
 * League TreeElements which represent the appointment folder.
 */
public final class ListPatientAppointment implements ITreeElements, IFontProvider {
  /** Logger. */
  private static final Logger logger = Logger.getLogger(ListPatientAppointment.class.getName());

  /** Parent. */
  private ITreeElements parent;

  /** Patient. */
  private IPatient patient;

  /** Children. */
  private ITreeElements[] children;

  /** Is loading. */
  private boolean isLoading;

  /**
   * Constructor.
   *
   * @param parent
   * @param patient
   */
  public ListPatientAppointment(final ITreeElements parent, final IPatient patient) {
    super();
    // Both arguments are required, since the request uses the patient and hashCode uses the
    // parent.
    if ((patient == null) || (parent == null)) {
      throw new IllegalArgumentException();
    }
    this.parent = parent;
    this.patient = patient;
  }

  /**
   * Returns the children.
   *
   * @return children
   */
  public Object[] getChildren() {
    // The first call returns a single loading placeholder and sends the request. The real children
    // arrive later through fill.
    if (notLoaded()) {
      fillAsLoading();
    }
    return children;
  }

  /**
   * Fill as loading.
   */
  private void fillAsLoading() {
    // The flag is set before the request is sent, so a reply that arrives at once can still clear
    // it in fill.
    isLoading = true;
    children = new ITreeElements[]{new LoadingElement(this)};
    findTodayAppointments();
  }

  /**
   * Returns TRUE if is not loaded.
   *
   * @return
   */
  private boolean notLoaded() {
    // While isLoading is true, every getChildren call counts as not loaded, resets the placeholder
    // and sends another request.
    return (children == null) || isLoading;
  }

  /**
   * Sends the client request for the today appointments for the patient.
   */
  private void findTodayAppointments() {
    // A null list is treated as empty, so the node still gets its three sub-folders.
    final JobCallback callback = new JobCallback(Messages.getString("ListPatientAppointment.TROUVER_LES_RENDEZVOUS_DAUJOURHDUI"), //$NON-NLS-1$
        DefaultStatusHandler.getInstance()) {
      @SuppressWarnings("unchecked")
      @Override
      public void responseReceived(final ReturnObject response) {
        List<IAppointment> obj = (List<IAppointment>)response.getObj();
        if (obj == null) {
          obj = new ArrayList<IAppointment>(0);
        }
        fill(obj);
      }
    };
    try {
      AppointmentAccessorClient.getInstance().findTodayAppointmentsByPatient(patient.hashCode(),
          Application.get().getGlobalInstances().getSession(), callback, patient.getId());
    } catch (final CannotConnectToServerException e) {
      // On any failure the callback is killed and an empty list is filled, so the placeholder is
      // replaced instead of staying.
      MessageUtil.cannotConnectToServerExceptionMsg();
      callback.kill();
      fill(new ArrayList<IAppointment>(0));
    } catch (final Exception e) {
      logger.log(Level.SEVERE, "Erreur", e); //$NON-NLS-1$
      callback.kill();
      fill(new ArrayList<IAppointment>(0));
    }
  }

  /**
   * Fills the children with the appointments.
   *
   * @param apps
   */
  private void fill(final List<IAppointment> apps) {
    // Collections.sort reorders the received list in place.
    Collections.sort(apps, AppointmentPlugin.getDefault().getXAppointmentComparator(true));
    final List<ITreeElements> listChild = new ArrayList<ITreeElements>(apps.size() + 2);
    for (final IAppointment appointment : apps) {
      // Deleted appointments and both cancellation statuses are left out of the tree.
      if (Boolean.TRUE.equals(appointment.getIsDeleted())) {
        continue;
      }
      if ((appointment.getPatientStatus() == XPatientStatus.CANCEL) || (appointment.getPatientStatus() == XPatientStatus.CANCEL_LESS_24H)) {
        continue;
      }

      listChild.add(new PatientAppointmentElements(this, appointment));
    }

    // The past, future and family sub-folders are always appended after today's appointments, even
    // when there are none.
    listChild.add(new ListPatientPastAppointments(this, patient));
    listChild.add(new ListPatientFutureAppointments(this, patient));
    listChild.add(new ListPatientFutureFamillyAppointments(this, patient));

    children = listChild.toArray(new ITreeElements[listChild.size()]);
    // The flag is cleared before the refresh, so a getChildren call made by the refresh returns
    // these children instead of sending a new request.
    isLoading = false;
    DossierPlugin.getDefault().refreshTree((ITreeElements)getParent());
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
   * Returns the true.
   *
   * @return true
   */
  public boolean hasChildren() {
    return true;
  }

  /**
   * Returns text.
   *
   * @return text
   */
  public String getText() {
    return Messages.getString("RENDEZVOUS"); //$NON-NLS-1$
  }

  /**
   * Returns the tooltip.
   *
   * @return tooltip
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
   * Return null.
   */
  public IEditorInput getEditorInput() {
    return null;
  }

  /**
   * Returns null decorators.
   *
   * @return decorators
   */
  public XImageDecorator getDecorators() {
    return XImageDecorator.NULL_DECORATORS;
  }

  /**
   * No context menu.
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
    // The hash depends only on the parent's hash and the class name, and the patient does not
    // enter it. Example: a parent hash of 42 hashes the string "42
    // ca.ralvivio.ofys.ui.appointment.menu.ListPatientAppointment".
    return new String(parent.hashCode() + " " + getClass().getName()).hashCode(); //$NON-NLS-1$
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object toCompare) {
    boolean ret = false;
    // Equality is decided by hashCode alone, so two nodes of this class under the same parent are
    // equal.
    if ((toCompare instanceof ListPatientAppointment) && (toCompare.hashCode() == hashCode())) {
      ret = true;
    }
    return ret;
  }

  /**
   * Returns the patient.
   *
   * @return patient
   */
  public IPatient getPatient() {
    return patient;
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
   * Returns 0.
   *
   * @see ca.ralvivio.ofys.ui.controls.ITreeElements#getChildrenNumberForPastille()
   */
  public int getChildrenNumberForPastille() {
    // This node reports no count.
    return 0;
  }

  /**
   * Returns the font.
   *
   * @see org.eclipse.jface.viewers.IFontProvider#getFont(java.lang.Object)
   */
  public Font getFont(final Object element) {
    return ResourceGetter.getFontNormal();
  }
}
