/*
 * Lazily loads future appointments tied to a patient's family as tree children, with each
 * appointment labelled by patient name. The first getChildren call shows a single loading
 * placeholder and sends an asynchronous request. Its callback passes the list to fill, which sorts
 * and filters it, stores the children and queues a parent refresh on the UI thread. The children
 * array and the isLoading flag carry the state between these steps, and identity depends only on
 * the parent and the class.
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
 * League TreeElements which represent the appointment folder.
 */
public class ListPatientFutureFamillyAppointments implements ITreeElements, IFontProvider {
  /** Logger. */
  private static final Logger logger = Logger.getLogger(ListPatientFutureFamillyAppointments.class.getName());

  /** Parent. */
  private ITreeElements parent;

  /** Patient. */
  private IPatient patient;

  /** Children. */
  private ITreeElements[] children;

  /** Is loading. */
  private boolean isLoading;

  /** Futurs. */
  private final static String FUTURS = Messages.getString("FUTURS_FAMILLE"); //$NON-NLS-1$

  /** Children nmumber. */
  public int childrenNumber = -1;

  /**
   * Constructor.
   *
   * @param parent
   * @param patient
   */
  public ListPatientFutureFamillyAppointments(final ITreeElements parent, final IPatient patient) {
    super();
    // A missing patient or parent is rejected at once, since the request uses the patient's id and
    // hashCode uses the parent's hash.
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
    if (notLoaded()) {
      // notLoaded stays true while isLoading is set, so every getChildren call takes this path
      // until fill has run.
      fillAsLoading();
    }
    return children;
  }

  /**
   * Fill as loading.
   */
  private void fillAsLoading() {
    isLoading = true;
    // The placeholder gives the viewer one child to show until fill replaces the whole array.
    children = new ITreeElements[]{new LoadingElement(this)};
    findFutureAppointments();
  }

  /**
   * Returns TRUE if is not loaded.
   *
   * @return
   */
  private boolean notLoaded() {
    return (children == null) || isLoading;
  }


  /**
   * Sends the client request for the future family appointments of the patient.
   */
  private void findFutureAppointments() {
    try {
      // The patient's hash code, the session and the patient's id go with the request, and the
      // appointments come back only through the callback.
      AppointmentAccessorClient.getInstance().findFutureFamillyAppointmentsByPatient(
          patient.hashCode(),
          Application.get().getGlobalInstances().getSession(),
          new JobCallback(
          Messages.getString("TROUVER_LES_RENDEZVOUS_FUTURS"), DefaultStatusHandler.getInstance()) { //$NON-NLS-1$
            @SuppressWarnings("unchecked")
            @Override
            public void responseReceived(final ReturnObject response) {
              // A missing response or payload is filled as an empty list, so the loading
              // placeholder never stays after a reply.
              if ((response != null) && (response.getObj() != null)) {
                fill((List<IAppointment>)response.getObj());
              } else {
                fill(Collections.EMPTY_LIST);
              }
            }
          },
          patient.getId());
    } catch (final Exception e) {
      logger.log(Level.SEVERE, "Erreur", e); //$NON-NLS-1$
      // Any exception while sending is logged and handled as an empty result, which clears the
      // loading state.
      fill(Collections.EMPTY_LIST);
    }
  }

  /**
   * Fills the children tree.
   *
   * @param appointments
   */
  private void fill(final List<IAppointment> appointments) {
    // The list passed in is sorted in place, so the children follow the comparator's order.
    Collections.sort(appointments, AppointmentPlugin.getDefault().getXAppointmentComparator(true));
    final List<ITreeElements> listChild = new ArrayList<ITreeElements>(appointments.size() + 2);
    for (final IAppointment appointment : appointments) {
      // Deleted appointments and both cancellation statuses are skipped. Example: four
      // appointments with one CANCEL and one deleted leave two children.
      if (Boolean.TRUE.equals(appointment.getIsDeleted())) {
        continue;
      }
      if ((appointment.getPatientStatus() == XPatientStatus.CANCEL) || (appointment.getPatientStatus() == XPatientStatus.CANCEL_LESS_24H)) {
        continue;
      }

      final PatientAppointmentElements e = new PatientAppointmentElements(this, appointment);
      // Each family appointment element is set to show the patient name, which the patient's own
      // lists do not set.
      e.setShowPatientName(true);
      listChild.add(e);
    }

    // Only appointment elements are stored, so an empty or fully filtered result gives an empty
    // array.
    children = listChild.toArray(new ITreeElements[listChild.size()]);
    // The refresh is queued with asyncExec and runs later on the UI thread. When fill runs on that
    // thread, isLoading is already false by then.
    refreshTree();
    isLoading = false;
  }

  /**
   * Refreshes the tree.
   */
  private void refreshTree() {
    Display.getDefault().asyncExec(new Runnable() {
      public void run() {
        final TreeViewer treeViewer = DossierPlugin.getDefault().getTreeViewer();
        final Tree tree = treeViewer.getTree();
        // The queued runnable may run after the tree is disposed; then it does nothing.
        if ((tree != null) && (!tree.isDisposed())) {
          // The parent is refreshed, so the viewer asks this node for its children again and gets
          // the filled array.
          treeViewer.refresh(getParent());
        }
      }
    });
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
    // Children are always reported so the node can be expanded before loading starts.
    return true;
  }

  /**
   * Returns text.
   *
   * @return text
   */
  public String getText() {
    // The label comes from the FUTURS_FAMILLE message key, read once when the class loads.
    return FUTURS;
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
    // Only the parent's hash and the class name are hashed. Example: a parent hash of 7 hashes "7
    // ca.ralvivio.ofys.ui.appointment.menu.ListPatientFutureFamillyAppointments".
    return new String(parent.hashCode() + " " + getClass().getName()).hashCode(); //$NON-NLS-1$
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object toCompare) {
    boolean ret = false;
    // Because only hashes are compared, two nodes of this class under one parent are equal even
    // for different patients.
    if ((toCompare instanceof ListPatientFutureFamillyAppointments) && (toCompare.hashCode() == hashCode())) {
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
    // The public childrenNumber starts at -1 and is returned unchanged.
    return childrenNumber;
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
