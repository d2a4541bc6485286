/*
 * Base for multi-page editors that first build their own pages through createMyPages and then add
 * pages contributed by plug-ins through an extension point. If either step throws,
 * createPagesFailed is set, every page is removed and replaced by a single error control, and the
 * key-binding context is not activated. Printing, lookup by part or class, and saving all go
 * through getPage by index, which yields null for pages that are plain controls. Page changes fire
 * PROP_PAGE on this editor and on the newly shown page when that page is an EditorPart2.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.util.LogUtils;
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
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.MultiPageEditorPart;

public abstract class MultiPageEditorPart2 extends MultiPageEditorPart
                implements
                IMultiPageEditorPart
{
    /**
     * Extension point read by createExtensionPages; each element names, as its targetID, the
     * editor id it belongs to.
     */
    public static final String SUB_EDITORS_ID = "ca.ralvivio.ofys.ui.controls.subeditors";

    /**
     * Property id fired from pageChange when the active page changes.
     */
    public static final int PROP_PAGE = -2;

    private static final Logger logger = Logger.getLogger(MultiPageEditorPart2.class.getName());

    /**
     * Set only when createPages falls back to the error page.
     */
    protected boolean createPagesFailed = false;

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.part.MultiPageEditorPart#createPages()
     */
    @Override
    public void createPages()
    {
        try
        {
            // Own pages are created first, so extension pages always follow them.
            createMyPages();
            createExtensionPages();
        }
        catch (final Exception e)
        {
            createPagesFailed = true;
            // An EditorInput has its data object formatted for the log; any other input is logged
            // by string concatenation.
            if (getEditorInput() instanceof EditorInput)
            {
                final String input = LogUtils.format(((EditorInput) getEditorInput()).getDataObject());
                logger.log(Level.SEVERE, "Failed to open editor " + getEditorSite().getId() + " for input " + input, e);
            }
            else
            {
                logger.log(Level.SEVERE, "Failed to open editor " + getEditorSite().getId() + " for input " + getEditorInput(), e);
            }
            // Remove from the end so that no page is skipped while indices shift
            for (int i = getPageCount() - 1; i >= 0; i--)
            {
                try
                {
                    removePage(i);
                }
                catch (final Exception e2)
                {
                    // A failed removal is logged at FINE and the loop goes on, so the error page
                    // is added even if some pages remain.
                    logger.log(Level.FINE, "Failed to remove page " + i + " on editor " + getPartName());
                }
            }
            // The error control becomes the editor's content, and the return skips the context
            // activation below.
            addPage(ControlsPlugin.newUnexpectedExceptionControl(getContainer()));
            return;
        }
        //Obtiens le service et permet d'activer le contexte
        final IContextService contextService = getSite().getService(IContextService.class);
        contextService.activateContext("ca.ralvivio.ofys.ui.controls.EditorPart.keybinding.context");
    }

    private void createExtensionPages() throws PartInitException
    {
        final IConfigurationElement[] config = Platform.getExtensionRegistry()
                                                       .getConfigurationElementsFor(SUB_EDITORS_ID);
        // Elements whose targetID differs from this editor's id, including those with no targetID,
        // are skipped.
        for (final IConfigurationElement e: config)
        {
            String id = null;
            try
            {
                id = e.getAttribute("id");
                final String targetID = e.getAttribute("targetID");
                if (getConfigurationElement().getAttribute("id")
                                             .equals(targetID))
                {
                    // A contribution takes one of two forms. With factoryClass, an
                    // IEditorPartFactory builds the part and its own title and image label the
                    // tab. Otherwise the class attribute names the IEditorPart, labelled with the
                    // name attribute and a fixed pen icon. Objects of any other type are ignored
                    // without a log entry.
                    final String factoryClass = e.getAttribute("factoryClass");
                    if (factoryClass != null)
                    {
                        final Object factory = e.createExecutableExtension("factoryClass");
                        if (factory instanceof IEditorPartFactory)
                        {
                            final IEditorPartFactory partFactory = (IEditorPartFactory) factory;

                            final IEditorPart page = partFactory.newEditorPart(this, e);
                            // A factory can decline by returning null, and then no page is added.
                            if (page != null)
                            {
                                final int index = addPage(page, getEditorInput());
                                setPageText(index, page.getTitle());
                                setPageImage(index, page.getTitleImage());
                            }
                        }
                    }
                    else
                    {
                        final Object page = e.createExecutableExtension("class");
                        if (page instanceof IEditorPart)
                        {
                            final int index = addPage((IEditorPart) page, getEditorInput());
                            final String name = e.getAttribute("name");
                            setPageText(index, name);
                            setPageImage(index, ResourceGetter.getImage("images/pen.gif"));
                        }
                    }
                }
            }
            catch (final CoreException ex)
            {
                // PartInitException from addPage is also a CoreException, so one bad contribution
                // is logged and the loop moves on; runtime exceptions still reach createPages and
                // bring up the error page.
                logger.log(Level.WARNING, "Failed to load subEditorExtention " + id + " for MultiEditor " + getConfigurationElement().getAttribute("id"), ex);
            }
        }
    }

    /**
     * Subclasses add their own pages here; any exception switches the editor to the error page.
     */
    protected abstract void createMyPages() throws PartInitException;

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.IMultiPageEditorPart#print()
     */
    @Override
    public void print()
    {
        // The result of print2 is dropped; call print2 to learn whether anything printed.
        print2();
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.IMultiPageEditorPart#print2()
     */
    @Override
    public boolean print2()
    {
        final int activePage = getActivePage();
        // -1 means there is no active page, so nothing prints.
        if (activePage != -1)
        {
            return print(activePage);
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.IMultiPageEditorPart#print(int)
     */
    @Override
    public boolean print(int page)
    {
        final IEditorPart editor = getEditor(page);
        // Only IPrintable pages print; a plain control page gives null and returns false.
        if (editor instanceof IPrintable)
        {
            ((IPrintable) editor).print();
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.IMultiPageEditorPart#setActivePage(int)
     */
    @Override
    public void setActivePage(int pageIndex)
    {
        // This and the other one-line overrides below route the inherited page methods through
        // IMultiPageEditorPart so other code can drive pages by index.
        super.setActivePage(pageIndex);
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.IMultiPageEditorPart#addPage(org.eclipse.ui.IEditorPart, org.eclipse.ui.IEditorInput)
     */
    @Override
    public int addPage(IEditorPart editorPart, IEditorInput input) throws PartInitException
    {
        return super.addPage(editorPart, input);
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.IMultiPageEditorPart#setPageImage(int, org.eclipse.swt.graphics.Image)
     */
    @Override
    public void setPageImage(final int page, final Image image)
    {
        super.setPageImage(page, image);
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.IMultiPageEditorPart#setPageText(int, java.lang.String)
     */
    @Override
    public void setPageText(final int page, final String text)
    {
        super.setPageText(page, text);
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.IMultiPageEditorPart#getPage(int)
     */
    @Override
    public IEditorPart getPage(final int page)
    {
        // getEditor returns null for pages created from a plain control, which is why callers here
        // check for null.
        return super.getEditor(page);
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.IMultiPageEditorPart#getPage(org.eclipse.ui.IEditorPart)
     */
    @Override
    public int getPage(IEditorPart part)
    {
        // Matches by identity, not equals: the first page holding this exact instance wins, and -1
        // means null or not found.
        if (part == null)
        {
            return -1;
        }

        final int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++)
        {
            final IEditorPart candidate = getPage(i);
            if (candidate != null)
            {
                if (part == candidate)
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.IMultiPageEditorPart#getPages(java.lang.Class)
     */
    @Override
    public int[] getPages(Class<?> editorClass)
    {
        // Class names are compared exactly, so subclasses of editorClass do not match. Example:
        // for pages Foo, a plain control, Bar, Foo, the call getPages(Foo.class) gives {0, 3}, and
        // no match gives an empty array.
        if (editorClass == null)
        {
            throw new NullPointerException("editorClass");
        }
        final IntArrayList list = new IntArrayList();
        final int pageCount = getPageCount();
        for (int i = 0; i < pageCount; i++)
        {
            final IEditorPart part = getPage(i);
            if (part != null)
            {
                if (editorClass.getName()
                               .equals(part.getClass()
                                           .getName()))
                {
                    list.add(i);
                }
            }
        }
        return list.toArray();
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.IMultiPageEditorPart#getActivePage()
     */
    @Override
    public int getActivePage()
    {
        return super.getActivePage();
    }

    /*
     * (non-Javadoc)
     *
     * @see ca.ralvivio.ofys.ui.controls.IMultiPageEditorPart#isActivePage(org.eclipse.ui.IEditorPart)
     */
    @Override
    public boolean isActivePage(IEditorPart part)
    {
        final int activePage = getActivePage();
        if (activePage == -1)
        {
            return false;
        }
        // True only when part is the very instance shown on the active page.
        final IEditorPart activePart = getPage(activePage);
        if (part == activePart)
        {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.part.MultiPageEditorPart#pageChange(int)
     */
    @Override
    protected void pageChange(int newPageIndex)
    {
        super.pageChange(newPageIndex);
        // Fired after super.pageChange, so listeners already see the new active page.
        firePropertyChange(PROP_PAGE);
        final IEditorPart page = getPage(newPageIndex);
        if (page instanceof EditorPart2)
        {
            ((EditorPart2) page).firePropertyChange(PROP_PAGE);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.part.MultiPageEditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void doSave(IProgressMonitor monitor)
    {
        // monitor.done and the dirty notification run even when saving stopped early on cancel.
        doSaveSubEditor(monitor);
        monitor.done();
        firePropertyChange(IEditorPart.PROP_DIRTY);
    }

    protected void doSaveSubEditor(IProgressMonitor monitor)
    {
        final int pageCount = getPageCount();
        // beginTask counts one unit per page, control pages included.
        monitor.beginTask("Sauvegarde", pageCount);
        for (int i = 0; i < pageCount; i++)
        {
            final IEditorPart page = getPage(i);
            // Pages built from a plain control have no editor to save
            if (page == null)
            {
                continue;
            }
            // Each page gets a SubMonitor wrapping the shared monitor; a cancel seen after one
            // page's save stops the loop and leaves the later pages unsaved.
            final SubMonitor saveMonitor = SubMonitor.convert(monitor);
            page.doSave(saveMonitor);
            if (saveMonitor.isCanceled())
            {
                break;
            }
        }
    }

}
