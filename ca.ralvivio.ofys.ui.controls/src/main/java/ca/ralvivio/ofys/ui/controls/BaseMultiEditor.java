/*
 * An abstract multi-page editor that hands nearly all of its life cycle (dirty state, save,
 * cancel, delete, refresh, titles, toolbar, disposal flags) to an EditorsGenericFunctions helper,
 * and repeats per-page calls on every page that implements IBaseEditor. init sets site and input,
 * builds the helper and runs initData, which calls this editor's initDataOverride and then each
 * page's. createPages disables the pages, hooks a dispose listener that calls disposed and marks
 * the UI as loaded. Showing data turns the helper's mustEditDataObject flag off while pages
 * display values, checks dirtiness and toolbar state, then turns it back on. Every save path first
 * runs justBeforeSaving across the pages.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public abstract class BaseMultiEditor extends
        MultiPageEditorPart2 implements
        ISaveablePart, ICancelablePart, IBaseEditor, IMultiPageEditorPart, IRefreshFont,
        IRefreshablePart
{
  protected boolean	         canScroll	= true;
  /**
   * Created in init through initializeEditorsGeneric; every delegating method dereferences it, so
   * none of them may run before init.
   */
  protected EditorsGenericFunctions	generic;

  //----------------------------------------------------------------------------------------------

  @Override
  public IEditorPart getEditorPart()
  {
    return this;
  }

  //----------------------------------------------------------------------------------------------

  public boolean isSaveAsAllowed()
  {
    return false;
  }

  //----------------------------------------------------------------------------------------------

  // Checkstyle: resolve EmptyBlock issue on functions override
  @SuppressWarnings("PMD.UncommentedEmptyMethodBody")
  public void doSaveAs()
  {
    // Empty code block : Arrete PMD de se plaindre
  }

  //----------------------------------------------------------------------------------------------

  public Shell getShell()
  {
    // Null before a site has been set.
    return getSite() == null ? null : getSite().getShell();
  }

  //----------------------------------------------------------------------------------------------

  public void checkDirty()
  {
    generic.checkDirty();

  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void firePropertyChange(int property)
  {
    // Overridden only to make the inherited protected method public.
    super.firePropertyChange(property);
  }

  //----------------------------------------------------------------------------------------------

  public void disposed()
  {
    // Stops font-refresh notifications to this editor and marks the helper disposed, which
    // isDisposed then reports.
    ResourceGetter.removeListener(this);
    generic.setDisposed();
  }

  //----------------------------------------------------------------------------------------------

  public final boolean isUILoaded()
  {
    return generic.isUILoaded();
  }

  //----------------------------------------------------------------------------------------------

  protected final void setDataLoaded()
  {
    generic.setDataLoaded(true);
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void setEnabled(boolean enabled)
  {
    // Only pages implementing IBaseEditor are enabled or disabled; other pages are left as they
    // are.
    for (int i = 0; i < getPageCount(); ++i)
    {
      if (getEditor(i) instanceof IBaseEditor)
      {
        ((IBaseEditor) getEditor(i)).setEnabled(enabled);
      }
    }

  }

  //----------------------------------------------------------------------------------------------

  public final void showDataObject(int page)
  {
    if (!isDisposed())
    {
      // Page indexes past the last page are rejected before any flag is changed.
      if (page >= getPageCount()) { throw new IndexOutOfBoundsException("page : " + page
              + ", page count : " + getPageCount()); }
      // mustEditDataObject stays false while the page and this editor display their data, and is
      // set back to true only after the dirty check and toolbar update.
      generic.setMustEditDataObject(false);
      ((IBaseEditor) getEditor(page)).showDataObject();
      showDataObject();
      checkDirty();
      generic.setAllToolBarStatus();
      generic.setMustEditDataObject(true);
    }
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public final void showAllDataObject()
  {
    if (!isDisposed())
    {
      // Same sequence as showDataObject(int), but every IBaseEditor page displays its data.
      generic.setMustEditDataObject(false);
      for (int i = 0; i < getPageCount(); ++i)
      {
        final IEditorPart editor = getEditor(i);
        if (editor instanceof IBaseEditor)
        {
          ((IBaseEditor) editor).showDataObject();
        }
      }
      showDataObject();
      checkDirty();
      generic.setAllToolBarStatus();
      generic.setMustEditDataObject(true);
    }
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public final void setFocus()
  {
    generic.setFocus();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public String getEditorTitle()
  {
    return generic.getEditorTitle();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void changeEditorInput(IEditorInput input)
  {
    // Pages are disabled before the input is swapped and the data reloaded through initData.
    setEnabled(false);
    setInput(input);
    initData();

  }

  //----------------------------------------------------------------------------------------------

  @Override
  public String getSuperTitleToolTip()
  {
    return super.getTitleToolTip();
  }

  //----------------------------------------------------------------------------------------------

  public void init(IEditorSite site, IEditorInput input) throws PartInitException
  {
    setSite(site);
    setInput(input);
    // Site and input are set before the helper is built, and the helper exists before initData
    // runs.
    generic = initializeEditorsGeneric();
    initData();
  }

  //----------------------------------------------------------------------------------------------

  protected EditorsGenericFunctions initializeEditorsGeneric()
  {
    // Subclasses override this to supply a different helper.
    return new EditorsGenericFunctions(this, true);
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public String getTitleToolTip()
  {
    return generic.getTitleToolTip();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public final boolean isDirty()
  {
    return generic.isDirty();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public boolean isSaveAllowed()
  {
    return generic.isSaveAllowed();
  }

  //----------------------------------------------------------------------------------------------

  public void doClose()
  {
    generic.doClose();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void doSave(IProgressMonitor progress)
  {
    justBeforeSaving();
    // Saves without a completion callback.
    generic.doSave(null);
    // From the close prompt: a save refused (a field to correct) cancels the close, so the edits stay.
    if (progress != null && isDirty())
      progress.setCanceled(true);
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void doCancel()
  {
    generic.doCancel();

  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void doDelete(Runnable callback)
  {
    generic.doDelete(callback);
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public boolean isRefreshAllowed()
  {
    return generic.isRefreshAllowed();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void doRefresh()
  {
    generic.doRefresh();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void doSave(Runnable callback)
  {
    // Each save overload runs justBeforeSaving before the helper saves.
    justBeforeSaving();
    generic.doSave(callback);
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void doSave(Runnable callback, SaveCallback callbackDelegate, boolean askQuestion)
  {
    justBeforeSaving();
    generic.doSave(callback, callbackDelegate, askQuestion);
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void justBeforeSaving()
  {
    // syncExec runs the loop on the display's UI thread and blocks the calling thread until it
    // finishes, so a save started off the UI thread waits for the pages.
    getSite().getShell().getDisplay().syncExec(new Runnable()
    {
      @Override
      public void run()
      {
        for (int i = 0; i < getPageCount(); i++)
        {
          final IEditorPart editor = getEditor(i);
          if (editor instanceof IBaseEditor)
          {
            ((IBaseEditor) editor).justBeforeSaving();
          }
        }
      }
    });
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void saveFailed()
  {
    // Forwards the failure to each IBaseEditor page.
    for (int i = 0; i < getPageCount(); i++)
    {
      final IEditorPart editor = getEditor(i);
      if (editor instanceof IBaseEditor)
      {
        ((IBaseEditor) editor).saveFailed();
      }
    }
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void saved()
  {
    // Forwards the success to each IBaseEditor page.
    for (int i = 0; i < getPageCount(); i++)
    {
      final IEditorPart editor = getEditor(i);
      if (editor instanceof IBaseEditor)
      {
        ((IBaseEditor) editor).saved();
      }
    }
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void doCancel(IProgressMonitor progress)
  {
    // The monitor is ignored; the result is the same as doCancel().
    generic.doCancel();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void doDelete(IProgressMonitor progress)
  {
    generic.doDelete(progress);
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void doRefresh(IProgressMonitor monitor)
  {
    // The monitor is ignored; the result is the same as doRefresh().
    generic.doRefresh();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void initializeCompleteDataObject(EditableDataObject completeDataObject)
  {
    generic.initializeCompleteDataObject(completeDataObject);
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public boolean mustEditDataObject()
  {
    return generic.mustEditDataObject();
  }

  //----------------------------------------------------------------------------------------------

  /**
   * By default, no variable replacer - need to override to form variable replacer
   */
  @Override
  public IVariablesReplacer<EditableDataObject> getVariablesReplacerNewInstance()
  {
    // Null means the editor provides no variable replacer.
    return null;
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public final void/*
                    * [] initData() will call initDataOverride from base and from all of the
                    * pages
                    */
  initData()
  {
    // This editor's override runs first, then each IBaseEditor page in page order.
    initDataOverride();
    for (int i = 0; i < getPageCount(); ++i)
    {
      final IEditorPart editor = getEditor(i);
      if (editor instanceof IBaseEditor)
      {
        ((IBaseEditor) editor).initDataOverride();
      }
    }

  }

  //----------------------------------------------------------------------------------------------

  @Override
  public abstract void setToolBarStatus();

  //----------------------------------------------------------------------------------------------

  @Override
  public abstract void initDataOverride();

  //----------------------------------------------------------------------------------------------

  @Override
  public abstract boolean isDataDirty();

  //----------------------------------------------------------------------------------------------

  @Override
  public abstract BaseAccessorClient getAccessor() throws CannotConnectToServerException;

  //----------------------------------------------------------------------------------------------

  public void redrawControls()
  {
    // shrink then restore the shell size to force a new layout
    Composite comp = getSite().getShell();
    // A one-pixel change followed by the reverse, e.g. 800x600 becomes 799x601 and then 800x600
    // again, ending at the original size.
    comp.setSize(comp.getSize().x - 1, comp.getSize().y + 1);
    comp.setSize(comp.getSize().x + 1, comp.getSize().y - 1);
  }

  //----------------------------------------------------------------------------------------------

  // Checkstyle: resolve EmptyBlock issue on functions override
  @SuppressWarnings("PMD.UncommentedEmptyMethodBody")
  @Override
  public void showDataObject()
  {
    // Empty code block : Arrete PMD de se plaindre
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void createPages()
  {
    super.createPages();
    // Pages start out disabled after creation.
    setEnabled(false);
    // When page creation failed, no dispose listener is added and the UI is never marked loaded,
    // so isUILoaded stays false.
    if (!createPagesFailed)
    {
      getContainer().addDisposeListener(new DisposeListener()
      {
        @Override
        public void widgetDisposed(DisposeEvent e)
        {
          // Disposing the page container is what triggers disposed().
          disposed();
        }
      });
      generic.setUILoaded();
    }
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void registerSwitchTable(ISwitchTable table)
  {
    generic.registerSwitchTable(table);
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public final IVariablesReplacer<EditableDataObject> getVariablesReplacer()
  {
    return generic.getVariablesReplacer();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public boolean isDisposed()
  {
    return generic.isDisposed();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void setPartName(String partName)
  {
    // Overridden only to make the inherited protected method public.
    super.setPartName(partName);
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void setTitleImage(Image image)
  {
    // Overridden only to make the inherited protected method public.
    super.setTitleImage(image);
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public boolean getLastKnowDirtyStatus()
  {
    return generic.getLastKnowDirtyStatus();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public int getUniqueKey()
  {
    return generic.getUniqueKey();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public IStatus getLastSaveOrDeleteStatus()
  {
    return generic.getLastSaveOrDeleteStatus();
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public int addPage(IEditorPart editorPart, IEditorInput input) throws PartInitException
  {
    // Sub-editors get their back-reference before the superclass adds the page.
    if (editorPart instanceof BaseSubEditor)
    {
      ((BaseSubEditor) editorPart).setParentEditor(this);
    }
    return super.addPage(editorPart, input);
  }

  //----------------------------------------------------------------------------------------------

  @Override
  public void refreshFont()
  {
    FontAwareComposite.refreshFont(getContainer());
    // Both flags true make the container re-lay out every descendant with the refreshed fonts.
    getContainer().layout(true, true);
  }

  //----------------------------------------------------------------------------------------------

}
