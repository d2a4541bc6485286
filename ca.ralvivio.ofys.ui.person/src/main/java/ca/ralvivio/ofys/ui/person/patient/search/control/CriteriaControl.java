/*
 * Base widget for one search criterion: a bordered chip with an edit button that shows the
 * criterion's text and an "x" button that deletes it. Clicking edit opens a DialogPopupFeature,
 * which forwards content creation, refresh and OK handling to the three abstract methods.
 * Subclasses therefore only build their form, refresh it and copy its state into the criterion.
 * Deleting removes the criterion from the shared SearchController and then disposes the chip.
 */
package ca.ralvivio.ofys.ui.person.patient.search.control;

import ca.ralvivio.ofys.ui.controls.popup.DialogPopupFeature;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.ICriteria;
import ca.ralvivio.util1.StringUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class CriteriaControl<E extends ICriteria> extends Composite {

    private Button delete;
    private Button edit;
    private SearchController controller;
    private E criteria;

    public CriteriaControl(Composite parent, E criteria, SearchController controller) {
        super(parent, SWT.BORDER);

        this.criteria = criteria;
        this.controller = controller;

        this.edit = new Button(this, SWT.PUSH);
        // The first label is the criterion's full text; only later updates made through updateText
        // are shortened.
        this.edit.setText(criteria.getText());

        this.delete = new Button(this, SWT.PUSH);
        this.delete.setText("x");

        this.setLayout(new FormLayout());

        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.bottom = new FormAttachment(100);
        data.right = new FormAttachment(100);
        this.delete.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0);
        data.bottom = new FormAttachment(100);
        data.left = new FormAttachment(0);
        // The edit button stretches from the left edge up to the delete button, which is pinned to
        // the right; on macOS a 10-pixel offset is added to that attachment.
        data.right = new FormAttachment(this.delete, (UI.OS_MAC) ? 10 : 0);
        this.edit.setLayoutData(data);

        this.pack();

        DialogPopupFeature popupFeature;
        popupFeature = new DialogPopupFeature(this) {

            @Override
            protected void okSelected() {
                CriteriaControl.this.okSelected();
            }

            @Override
            protected Control createDialogContent(Composite parent) {
                return CriteriaControl.this.createDialogContent(parent);
            }

            @Override
            protected void refreshPopup() {
                CriteriaControl.this.updateDialogContent();
            }
        };

        this.edit.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                popupFeature.openPopupWindow();
            }
        });

        this.delete.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The criterion is removed from the controller before the widget is disposed, so
                // the next query the controller builds no longer contains it.
                CriteriaControl.this.controller.remove(CriteriaControl.this.getCriteria());
                CriteriaControl.this.dispose();
            }
        });

    }

    public SearchController getController() {
        return this.controller;
    }

    public E getCriteria() {
        return this.criteria;
    }

    /**
     * Subclasses call this after okSelected changes the criterion. The button shows the text cut
     * to about 50 characters at a word boundary with "..." appended, and the tooltip keeps the
     * full text. The parent is laid out again because the button's preferred width has changed.
     */
    protected void updateText() {
        String text = this.criteria.getText();
        this.edit.setText(StringUtils.abbreviateToWord(text, 50, "..."));
        this.edit.setToolTipText(text);
        this.getParent().layout(true);
    }

    protected abstract Control createDialogContent(Composite parent);

    protected abstract void updateDialogContent();

    protected abstract void okSelected();
}
