/*
 * Shows one of two stacked panels, a view panel and an edit panel, and lets the user switch
 * between them with small edit and cancel buttons pinned to the top-right corner of each panel.
 * Callers fill both panels through the getters. The edit button brings the edit panel to the front
 * and the cancel button brings back the view panel, but each switch happens only when its
 * overridable hook returns true. A display-wide mouse-move filter keeps the buttons hidden unless
 * the pointer is over this composite, and the filter is removed when the composite is disposed.
 */
package ca.ralvivio.ofys.ui.b2b.simple;

import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ViewModifySwitchComposite extends Composite {
    private StackLayout stackLayout;
    private FormToolkit toolkit;
    private Composite viewComposite;
    private Composite modifyComposite;
    private MyButton btnModify;
    private MyButton btnCancel;
    private Listener listener;

    /**
     * Create the composite
     */
    public ViewModifySwitchComposite(final Composite parent, final int style, final FormToolkit toolkit) {
        super(parent, style);
        
        this.toolkit = toolkit;
        this.toolkit.adapt(this);
        
        // Zero margins let whichever panel is on top fill the whole area.
        this.stackLayout = new StackLayout();
        this.stackLayout.marginHeight = 0;
        this.stackLayout.marginWidth = 0;
        this.setLayout(this.stackLayout);
        
        this.viewComposite = toolkit.createComposite(this);
        this.viewComposite.setLayout(UI.newFormLayout(0, 0));
        
        this.btnModify = new MyButton(this.viewComposite, null, SWT.PUSH | SWT.FLAT, toolkit);
        this.btnModify.setImage(ResourceGetter.getImage("images/edit.gif"));
        // The button starts hidden; only the mouse filter below makes it visible.
        this.btnModify.setVisible(false);
        this.btnModify.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                inner_buttonModifySelected();
            }
        });
        FormData data = new FormData();
        // A right attachment at 100 percent and a top attachment at 0 pin the button to the
        // top-right corner at its preferred size.
        data.right = new FormAttachment(100);
        data.top = new FormAttachment(0);
        this.btnModify.setLayoutData(data);
        
        
        this.modifyComposite = toolkit.createComposite(this);
        this.modifyComposite.setLayout(UI.newFormLayout(0, 0));
        this.btnCancel = new MyButton(this.modifyComposite, null, SWT.PUSH | SWT.FLAT, toolkit);
        this.btnCancel.setImage(ResourceGetter.getImage("images/undo_edit16.gif"));
        this.btnCancel.setVisible(false);
        this.btnCancel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                inner_buttonCancelSelected();
            }
        });
        data = new FormData();
        data.right = new FormAttachment(100);
        data.top = new FormAttachment(0);
        this.btnCancel.setLayoutData(data);
        
        // Shows the edit/cancel buttons only while the mouse hovers over this composite
        this.listener = new Listener() {
            @Override
            public void handleEvent(final Event event) {
                // Filter events can still arrive while the widget is being torn down, before the
                // dispose listener removes the filter.
                if (ViewModifySwitchComposite.this.isDisposed()) {
                    return;
                }

                if (UI.isMouseOver(ViewModifySwitchComposite.this)) {
                    // In view mode the cancel button, which sits on the hidden edit panel, is
                    // shown as well, so it is already visible if the user switches panels while
                    // hovering. The getVisible check skips a relayout on every mouse move.
                    if (ViewModifySwitchComposite.this.stackLayout.topControl == ViewModifySwitchComposite.this.viewComposite) {
                        if (!ViewModifySwitchComposite.this.btnModify.getVisible()) {
                            ViewModifySwitchComposite.this.btnModify.setVisible(true);
                            ViewModifySwitchComposite.this.btnCancel.setVisible(true);
                            layout(true);
                        }
                    }
                    else {
                        if (ViewModifySwitchComposite.this.stackLayout.topControl == ViewModifySwitchComposite.this.modifyComposite) {
                            if (!ViewModifySwitchComposite.this.btnCancel.getVisible()) {
                                ViewModifySwitchComposite.this.btnCancel.setVisible(true);
                                layout(true);
                            }
                        }
                    }
                } else {
                    // When the pointer leaves, both buttons are hidden whichever panel is on top.
                    if ((ViewModifySwitchComposite.this.btnModify.getVisible()) || (ViewModifySwitchComposite.this.btnCancel.getVisible())) {
                        ViewModifySwitchComposite.this.btnModify.setVisible(false);
                        ViewModifySwitchComposite.this.btnCancel.setVisible(false);
                        layout(true);
                    }
                }
            }
        };
        
        // A display filter sees every mouse move, including those over child widgets and outside
        // this composite, which is how leaving is detected.
        getDisplay().addFilter(SWT.MouseMove, this.listener);
        this.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                // Without this, the display would keep calling the filter after the composite is
                // gone.
                e.display.removeFilter(SWT.MouseMove, ViewModifySwitchComposite.this.listener);
            }
        });
        // StackLayout shows only topControl, so no panel would appear until this is set.
        this.stackLayout.topControl = this.viewComposite;
    }

    /**
     * The top control is swapped only if the hook agrees, and layout(true) is what makes
     * StackLayout apply the new top control.
     */
    protected final void inner_buttonCancelSelected() {
        if (buttonCancelSelected()) {
            this.stackLayout.topControl = this.viewComposite;
            layout(true);
        }
    }

    protected final void inner_buttonModifySelected() {
        if (buttonModifySelected()) {
            this.stackLayout.topControl = this.modifyComposite;
            layout(true);
        }
    }

    /**
     * Subclasses can return false to block the switch, for example to keep unsaved edits. By
     * default the switch is always allowed.
     */
    protected boolean buttonCancelSelected() {
        return true;
    }

    protected boolean buttonModifySelected() {
        return true;
    }
    
    /**
     * Both panels use FormLayout with zero margins, so content added to them should carry
     * FormData.
     */
    public Composite getViewComposite() {
        return this.viewComposite;
    }
    
    public Composite getModifyComposite() {
        return this.modifyComposite;
    }

    
}
