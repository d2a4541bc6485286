/*
 * Tree node listing a patient's or a professional's lab results that have the to-resolve status.
 * The constructors build the query container and put the node in a loading state with an unknown
 * count of -1, and loadCountResponseOverride later shows the real count. On the first getChildren
 * call, fillAsLoading puts one loading child in place and calls find. find sends the query, and
 * its callback hands the returned list to fill. fill builds one LaboResultsElement per result,
 * clears isLoading and asks the tree to redraw this node.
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
import ca.ralvivio.ofys.ui.library.IPastilleInfo;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;

public class ListResultatsToResolve extends ListResultats implements IPastilleInfo {
  private static final Logger logger = Logger.getLogger(ListResultatsToResolve.class.getName());
  
  /**
   * Set from fillAsLoading until fill runs; while it is true, notLoaded reports the node as
   * unloaded, so a getChildren call during that time starts find again.
   */
  private boolean isLoading;

  /**
   * The patient is required but the professional may be null, in which case the query filters on
   * the patient alone. Because a patient id is set, fill hides patient names on the rows.
   */
  public ListResultatsToResolve(ITreeElements parent, final IPatient patient, XBaseProfessionnal professionnal) {
    super(parent);
    if (patient == null) {
      throw new NullPointerException("patient");
    }
    this.container = new XLaboResultsProfessionnalQuery();
    this.container.setIdPatient(patient.getId());
    this.container.setIdProfessionnal(professionnal == null ? null : professionnal.getId());
    this.container.setStatus(XLaboResultsProfessionnalStatus.TO_RESOLVE);
    initAsLoading();
  }

  /**
   * Never sets a patient id, so as long as that id reads as null, fill takes the professional
   * branch and shows each row's patient name.
   */
  public ListResultatsToResolve(ITreeElements parent, XBaseProfessionnal professionnal) {
    super(parent);
    if (professionnal == null) {
      throw new NullPointerException("professionnal");
    }
    this.container = new XLaboResultsProfessionnalQuery();
    this.container.setIdProfessionnal(professionnal.getId());
    this.container.setStatus(XLaboResultsProfessionnalStatus.TO_RESOLVE);
    initAsLoading();
  }
  
  @Override
  public void initAsLoading() {
    // The count of -1 means the count is not known yet; it keeps that value until
    // loadCountResponseOverride supplies a number.
    this.setText(ListResultatsToResolve.A_REGLER + getLoadingTextFlag());
    childrenNumber = -1;
  }

  @Override
  public void loadCountResponseOverride(XNumberByLaboResultsProfessionnalQuery number) {
    this.setText(ListResultatsToResolve.A_REGLER);
    // Drops the loading flag from the label. A null response keeps the count unknown at -1; a
    // numberToResolve of 4 gives 4.
    this.childrenNumber = number == null ? -1 : number.numberToResolve;
  }

  @Override
  public Object[] getChildren() {
    // Children are null before the first expansion and hold only the placeholder while a load is
    // running; either case triggers a load.
    if (notLoaded()) {
      fillAsLoading();
    }
    return this.children;
  }

  private void fillAsLoading() {
    this.isLoading = true;
    // The placeholder is what the tree shows until fill replaces the array.
    this.children = new ITreeElements[]{new LoadingElement(this)};
    find();
  }

  private boolean notLoaded() {
    return this.children == null || isLoading;
  }
  
  private void find() {
    // A null response, or one whose payload is not a List, goes to fill(null), which leaves an
    // empty array, so any response ends the loading state.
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
      // Sends the application's current session and this node's query; results come back through
      // the callback.
      LaboResultsAccessorClient.getInstance().findLaboResultsProfessionnal(Application.get().getGlobalInstances().getSession(), callback,getLaboResultsContainer());
    } catch (CannotConnectToServerException e) {
      // If the call throws, fill never runs, so isLoading stays true and the placeholder remains
      // until getChildren tries again.
      MessageUtil.cannotConnectToServerExceptionMsg();
    } catch (final Exception e) {
      logger.log(Level.SEVERE, "Erreur", e);
    } finally {
      // Runs in finally, so kill is called on the callback whether the request succeeded or threw.
      callback.kill();
    }
  }

  private void fill(List<XBaseLaboResultsProfessionnal> list) {
    final Integer patient = this.container.getIdPatient();
    final Integer professionnal = this.container.getIdProfessionnal();
    // The patient branch is tested first, so when both ids are set, patient names are hidden. If
    // neither id is set, children keeps its placeholder, but isLoading is still cleared below.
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
    // Cleared only after children is replaced, so the refresh that follows and any later
    // getChildren call return the cached array instead of loading again.
    this.isLoading = false;
    DossierPlugin.getDefault().refreshTree(this);
  }

  private LaboResultsElement newLaboElement(XBaseLaboResultsProfessionnal labo) {
    return new LaboResultsElement(this, labo);
  }

  @Override
  public Image getImage() {    
    return ResourceGetter.getImage("images/pechereRed_checked.gif");
  }

  @Override
  public XLaboResultsProfessionnalQuery getLaboResultsContainer() {
    return this.container;
  }

}
