/*
 * Builds an editor from the createPagesOverride hook's pages plus extension contributions that
 * target this editor's id. If either step throws, it removes what pages it can, shows one error
 * control and leaves uiLoaded false. Saving walks the pages in index order. The two validation
 * passes ask ISubEditor pages whether saving or cancelling may go ahead, and report a refusal
 * through the monitor's cancel flag. The one-line overrides are public and hand straight to
 * MultiPageEditorPart.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.IntArrayList;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * Subclasses add pages by overriding createPagesOverride; contributed pages are appended after
 * them, so they get the higher indices.
 */
public abstract class MyMultiPageEditorPart extends MultiPageEditorPart implements IMultiPageEditorPart {
  private static final Logger logger = Logger
                      .getLogger(MyMultiPageEditorPart.class.getName());

  /**
   * True only once createPages has finished both page steps without an exception.
   */
  private boolean    uiLoaded;
     
  /**
   * Extension point whose elements are used only when their targetID attribute equals this
   * editor's configuration id.
   */
  private static final String SUB_EDITORS_ID = "ca.ralvivio.ofys.ui.controls.subeditors";

  protected final void createPages() {
    LibPlugin.showTime("createPagesStart");
    try {
      createPagesOverride();
      createExtensionPages();
      setUiLoaded(true);
    }
    catch (Exception e) {
      logger.log(Level.SEVERE, "Failed to open editor " + getEditorSite().getId() + " for input " + getEditorInput(), e);
      // on part de la fin pour que les indices restent valides après chaque retrait
      for (int i = getPageCount() - 1; i >= 0; i--) {
        try {
          // A failed removal is logged at FINE without the exception and the loop goes on, so one
          // bad page does not stop the others from being removed.
          removePage(i);
        }
        catch(Exception e1) {
          logger.log(Level.FINE, "Failed to remove page " + i + " on editor " + getPartName());
        }
      }
      
      // addPage with a control appends, so the error control follows any page that could not be
      // removed.
      addPage(ControlsPlugin.newUnexpectedExceptionControl(getContainer()));
      

    }
    LibPlugin.showTime("createPages");

  }
  
  /**
   * Matching elements are handled in registry order: a factoryClass attribute wins, otherwise the
   * class attribute is instantiated directly. A CoreException stops the loop but keeps the pages
   * already added. A PartInitException from addPage reaches createPages, which falls back to the
   * error control.
   */
  private void createExtensionPages() throws PartInitException {
    IConfigurationElement[] config = Platform.getExtensionRegistry()
                        .getConfigurationElementsFor(SUB_EDITORS_ID);
    try {
      for (IConfigurationElement e : config) {
        String targetID = e.getAttribute("targetID");
        if (getConfigurationElement().getAttribute("id").equals(targetID)) {
          String factoryClass = e.getAttribute("factoryClass");
          
          if (factoryClass != null) {
            Object created = e.createExecutableExtension("factoryClass");
            if (created instanceof IEditorPartFactory) {
              IEditorPartFactory factory = (IEditorPartFactory)created;
              
              IEditorPart page = factory.newEditorPart(this, e);
              // A factory may return null to contribute nothing; title and image are read from the
              // part once addPage has initialized it.
              if (page != null) {
                int index = addPage (page, getEditorInput());
                setPageText(index, page.getTitle());
                setPageImage(index, page.getTitleImage());
              }
            }
          }
          else {
            Object page = e.createExecutableExtension("class");
            if (page instanceof IEditorPart) {
              int index = addPage ((IEditorPart)page, getEditorInput());
              String name = e.getAttribute("name");
              setPageText(index, name);
              setPageImage(index, ResourceGetter.getImage("images/pen.gif"));
              
            }
          }
        }
      }
    }
    catch (CoreException ex) {
      logger.log(Level.WARNING, "Failed to load subEditorExtentions for MultiEditor " + getConfigurationElement().getAttribute("id"), ex);
    }

  }

  protected void createPagesOverride() throws Exception {}
  
  public boolean isUiLoaded() {
    return this.uiLoaded;
  }

  public void setUiLoaded(boolean uiLoaded) {
    this.uiLoaded = uiLoaded;
  }

  @Override
  public void setActivePage(int pageIndex) {
    super.setActivePage(pageIndex);
  }

  @Override
  public int addPage(IEditorPart editorPart, IEditorInput input) throws PartInitException {
    return super.addPage(editorPart, input);
  }

  @Override
  public void setPageImage(int page, Image image) {
    super.setPageImage(page, image);
  }
  
  
  @Override
  public void setPageText(int page, String text) {
    super.setPageText(page, text);
  }
  
  @Override
  public IEditorPart getPage(int page) {
    // getEditor gives null for pages that are plain controls, such as the error control.
    return super.getEditor(page);
  }
  
  /**
   * Matches by exact class name, so subclasses of editorClass are not counted and control pages
   * are skipped; with pages [A, control, A] and editorClass A the result is {0, 2}.
   */
  @Override
  public int[] getPages(Class<?> editorClass) {
    if (editorClass == null) {
      throw new NullPointerException("editorClass");
    }
    
    IntArrayList list = new IntArrayList();
    
    int pageCount = getPageCount();
    for (int i = 0; i < pageCount; i++) {
      IEditorPart part = getPage(i);
      if ((part != null) && (editorClass.getName().equals(part.getClass().getName()))) {
        list.add(i);
      }
      
    }
    

    
    return list.toArray();
  }

  @Override
  public boolean isActivePage(IEditorPart part) {
    // getActivePage gives -1 when no page is active; otherwise the part is compared by identity,
    // not by equals.
    int activePage = getActivePage();
    if (activePage == -1) { return false; }
    IEditorPart activePart = getPage(activePage);
    if (part == activePart) { return true; }
    return false;
  }
  
  @Override
  public int getActivePage() {
    return super.getActivePage();
  }
  
  /**
   * Control pages are skipped, and PROP_DIRTY is fired even when the loop stopped early, so
   * listeners recheck the dirty state either way.
   */
  @Override
  public void doSave(IProgressMonitor monitor) {
    int pageCount = getPageCount();
    
    monitor.beginTask("Sauvegarde", pageCount);
    
    for (int i = 0; i < pageCount; i++) {
    
      IEditorPart page = getPage(i);
      if (page == null) { continue; }
      
      SubMonitor saveMonitor = SubMonitor.convert(monitor);
      page.doSave (saveMonitor);
      
      // The SubMonitor reports the shared monitor's cancel flag, so a cancel during one page's
      // save leaves the later pages unsaved.
      if (saveMonitor.isCanceled()) { break; }
    }
    monitor.done();
    
    firePropertyChange(PROP_DIRTY);
  }
  
  /**
   * Stops at the first ISubEditor that answers false. Pages of other types pass without a check,
   * but each visited page still counts one unit of work. A refusal cancels the monitor, which the
   * caller reads before it saves.
   */
  public void doValidForSave (IProgressMonitor monitor) {
    int pageCount = getPageCount();
    monitor.beginTask("Validation en vue de la sauvegarde", pageCount);
    boolean valid = true;
    // Validity is tested before the index, so with 3 pages and page 1 refusing, only pages 0 and 1
    // are asked and worked(1) runs twice.
    for (int i = 0; (valid && (i < pageCount)); i++) {
      IEditorPart page = getPage(i);
      
      if (page instanceof ISubEditor) {
        valid = ((ISubEditor)page).doValidForSave(); 
      }
      
      monitor.worked (1);

    }
    if (!valid) { monitor.setCanceled(true); }
    monitor.done();
  }
  
  /**
   * Mirrors doValidForSave but asks doValidForCancel; a refusal leaves the monitor canceled for
   * the caller to check.
   */
  public void doValidForCancel (IProgressMonitor monitor) {
    int pageCount = getPageCount();
    monitor.beginTask("Validation en vue de l'annulation", pageCount);
    boolean valid = true;
    for (int i = 0; (valid && (i < pageCount)); i++) {
      IEditorPart page = getPage(i);
      
      if (page instanceof ISubEditor) {
        valid = ((ISubEditor)page).doValidForCancel(); 
      }
      
      monitor.worked (1);
    }
    if (!valid) { monitor.setCanceled(true); }
    monitor.done();
  }
  
  @Override
  public void doSaveAs() {
    // do nothing.
  }
  
  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }
}
