/*
 * Shows a modal SWT dialog in which a subclass supplies its own input widgets and turns them into
 * an ISearchElement. The constructor builds the whole shell at once: a white, bordered modal
 * window with a form layout, a child composite filled by the subclass, and Cancel and Ok buttons
 * placed beneath it. open() sizes, centres and shows the shell, then blocks until it closes and
 * returns whatever Ok stored. Cancel, or closing from the title bar, leaves that result null.
 */
package ca.ralvivio.ofys.ui.site2.search;

import ca.ralvivio.ofys.data.middle.dataobjects.patient.searchElement.ISearchElement;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractSearchDialog<E>
{
    private Shell dialog;
    private FormToolkit toolkit;
    /**
     * Stays null unless oki() runs, so open() returns null for every other way of closing.
     */
    private ISearchElement ise = null;
    private E data;

    public AbstractSearchDialog(Shell parent, E data)
    {
        // Set before the shell is built so that createChilds, which runs inside this constructor,
        // can already read it through getData(); subclass field initializers have not run yet at
        // that point.
        this.data = data;
        this.createDialog(parent);
    }

    private void createDialog(Shell parent)
    {
        this.dialog = new Shell(parent, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);
        Color white = ResourceGetter.getColor(255, 255, 255);
        ResourceGetter.linkResourceWithWidgetLife(white, this.dialog);
        this.dialog.setBackground(white);

        // Setup the form
        FormLayout layout = new FormLayout();
        layout.marginBottom = 5;
        layout.marginTop = 5;
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.spacing = 5;
        this.dialog.setLayout(layout);
        this.toolkit = UI.createToolKit(this.dialog);

        // Create the form
        this.createBody(this.dialog, this.toolkit);
    }

    private void createBody(Composite parent, FormToolkit toolkit)
    {
        // Create the private composite
        Composite childs = new Composite(parent, SWT.NULL);
        FormLayout layout = new FormLayout();
        childs.setLayout(layout);
        toolkit.adapt(childs);

        // Filled before the buttons exist because both buttons attach their top edge to this
        // composite.
        this.createChilds(childs, this.toolkit);

        // Create the buttons
        MyButton buCancel = new MyButton(parent, "CANCEL", SWT.NULL, toolkit);
        MyButton buOki = new MyButton(parent, "Ok", SWT.NULL, toolkit);

        // Create the formdata and attach the created elements to the composite
        // main form body
        FormData fdata = new FormData();
        fdata.top = new FormAttachment(0);
        fdata.left = new FormAttachment(0);
        childs.setLayoutData(fdata);

        fdata = new FormData();
        // Ten pixels below the composite; Cancel is pinned to the left edge and Ok to the right
        // edge (100% of the width).
        fdata.top = new FormAttachment(childs, 10);
        fdata.left = new FormAttachment(0);
        buCancel.setLayoutData(fdata);

        fdata = new FormData();
        fdata.top = new FormAttachment(childs, 10);
        fdata.right = new FormAttachment(100);
        buOki.setLayoutData(fdata);
        buOki.setFocus();

        // Fonctions for buttons
        buCancel.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                AbstractSearchDialog.this.cancel();
            }
        });
        buOki.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                AbstractSearchDialog.this.oki();
            }
        });
    }

    protected abstract void createChilds(Composite parent, FormToolkit toolkit);

    protected abstract ISearchElement createSearchElement();

    protected E getData()
    {
        return this.data;
    }

    public ISearchElement open()
    {
        this.dialog.pack();
        UI.centerComposite(this.dialog, this.dialog.getParent());
        this.dialog.open();
        // Blocks here until the shell is closed, so the result below is read only afterwards.
        UI.waitForWindowToClose(this.dialog);
        return this.ise;
    }

    protected void cancel()
    {
        this.dialog.close();
    }

    protected void oki()
    {
        // Built before close(), since SWT's Shell.close() disposes the shell and the widgets the
        // subclass reads from.
        this.ise = this.createSearchElement();
        this.dialog.close();
    }
}
