/*
 * Tree node listing a patient's or a professional's lab results that are still unseen. Each
 * constructor builds a query with the UNSEEN status and puts the node in a loading state with a
 * count of -1; loadCountResponseOverride then shows numberUnseen. The first getChildren call shows
 * a single loading child and runs find. find sends the query, and its callback passes the returned
 * list to fill. fill turns each result into a LaboResultsElement, ends the loading state and
 * refreshes this node in the tree.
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

public class ListResultatsToSee extends ListResultats {
  private static final Logger logger = Logger.getLogger(ListResultatsToSee.class.getName());
  
  /**
   * True from fillAsLoading until fill completes. notLoaded counts it as unloaded, so a
   * getChildren call in that window issues find again.
   */
  private boolean isLoading;


  /**
   * The patient is mandatory and the professional optional; with a null professional the query
   * filters on the patient only, and fill then omits patient names on the rows.
   */
  public ListResultatsToSee(ITreeElements parent, final IPatient patient, XBaseProfessionnal professionnal) {
    super(parent);
    if (patient == null) {
      throw new NullPointerException("patient");
    }
    container = new XLaboResultsProfessionnalQuery();
    container.setIdPatient(patient.getId());
    container.setIdProfessionnal(professionnal == null ? null : professionnal.getId());
    container.setStatus(XLaboResultsProfessionnalStatus.UNSEEN);
    initAsLoading();
  }

  /**
   * Never sets a patient id, so when that id reads as null, fill goes to the professional branch
   * and rows display the patient name.
   */
  public ListResultatsToSee(ITreeElements parent, XBaseProfessionnal professionnal) {
    super(parent);
    if (professionnal == null) {
      throw new NullPointerException("professionnal");
    }
    container = new XLaboResultsProfessionnalQuery();
    container.setIdProfessionnal(professionnal.getId());
    container.setStatus(XLaboResultsProfessionnalStatus.UNSEEN);
    initAsLoading();
  }
  
  /**
   * The count of -1 means unknown, and the label carries the loading flag until the count response
   * arrives.
   */
  public void initAsLoading() {
    this.setText(ListResultatsToSee.A_VOIR + getLoadingTextFlag());
    childrenNumber = -1;
  }
  
  @Override
  public void loadCountResponseOverride(XNumberByLaboResultsProfessionnalQuery number) {
    this.setText(ListResultatsToSee.A_VOIR);
    // A null response keeps the count unknown at -1; a numberUnseen of 2 gives a count of 2.
    this.childrenNumber = number == null ? -1 : number.numberUnseen;
  }

  @Override
  public Object[] getChildren() {
    // Loads when children has never been built, or when a previous load has not yet delivered its
    // results.
    if (notLoaded()) {
      fillAsLoading();
    }
    return this.children;
  }

  private void fillAsLoading() {
    this.isLoading = true;
    // Single placeholder child shown until fill swaps in the real elements.
    this.children = new ITreeElements[]{new LoadingElement(this)};
    find();
  }

  private boolean notLoaded() {
    return this.children == null || isLoading;
  }
  
  private void find() {
    // A null response or a non-List payload becomes fill(null), which yields no children, so any
    // response ends the loading state.
    JobCallback callback = new JobCallback(Messages.getString("CHARGEMENT"), DefaultStatusHandler.getInstance()) {
      @Override
      public void responseReceived(ReturnObject response) {
        if (response != null && response.getObj() instanceof List<?>) {
          fill((List<XBaseLaboResultsProfessionnal>) response.getObj());
        } else {
          fill(null);
        }
      }
    };
    try {
      // Uses the application's current session and this node's UNSEEN query.
      LaboResultsAccessorClient.getInstance().findLaboResultsProfessionnal(Application.get().getGlobalInstances().getSession(), callback,getLaboResultsContainer());
    } catch (CannotConnectToServerException e) {
      // On a thrown exception, fill is not reached, so isLoading stays true and the next
      // getChildren call retries.
      MessageUtil.cannotConnectToServerExceptionMsg();
    } catch (final Exception e) {
      logger.log(Level.SEVERE, "Erreur", e);
    } finally {
      // In finally, so kill runs on the callback both after a normal request and after an
      // exception.
      callback.kill();
    }
  }

  private void fill(List<XBaseLaboResultsProfessionnal> list) {
    final Integer patient = this.container.getIdPatient();
    final Integer professionnal = this.container.getIdProfessionnal();
    // The patient id is checked before the professional id, so a query holding both hides patient
    // names. With neither id set, children are left as they were, and isLoading is still reset.
    if (patient != null) {
      if (list != null) {
        List<ITreeElements> listChild = new ArrayList<ITreeElements>(list.size());
        for (XBaseLaboResultsProfessionnal labo : list) {
          LaboResultsElement e = newLaboElement(labo);
          e.setShowPatientName(false);
          listChild.add(e);
        }
        this.children = listChild.toArray(new ITreeElements[listChild.size()]);
      } else {
        this.children = new ITreeElements[0];
      }
    } else if (professionnal != null) {
      if (list != null) {
        List<ITreeElements> listChild = new ArrayList<ITreeElements>(list.size());
        for (XBaseLaboResultsProfessionnal labo : list) {
          LaboResultsElement e = newLaboElement(labo);
          e.setShowPatientName(true);
          listChild.add(e);
        }
        this.children = listChild.toArray(new ITreeElements[listChild.size()]);
      } else {
        this.children = new ITreeElements[0];
      }
    }
    // Reset after children is assigned, so the refresh that follows and later expansions reuse the
    // array instead of reloading.
    this.isLoading = false;
    DossierPlugin.getDefault().refreshTree(this);
  }

  private LaboResultsElement newLaboElement(XBaseLaboResultsProfessionnal labo) {
    return new LaboResultsElement(this, labo);
  }

  @Override
  public Image getImage() {
    return ResourceGetter.getImage("images/pechere.gif");
  }

  @Override
  public XLaboResultsProfessionnalQuery getLaboResultsContainer() {
    return this.container;
  }

}
