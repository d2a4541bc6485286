/*
 * Edits the basic fields of the resource held by the parent RessourceEditor: the French and
 * English names, the code, an active flag, and one checkbox for each XResponsablePmt constant.
 * createMyControl builds the widgets and their listeners, then arranges them in a form layout. The
 * name, code and active fields go in the left half, and the payment label with its column of
 * checkboxes goes to the right. Each listener writes its widget's value straight into
 * getParentEditor().getRessource(), unless the ignore flag is true. Any change to a payment
 * checkbox makes setResponsablePmt rebuild the resource's whole set of payment responsibilities.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XResponsablePmt;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseRessourceControl extends Composite {
    public static final int STANDARD_TEXT_LIMIT = 150;

    protected MyMaskedText txtNameFr;
    protected MyMaskedText txtNameEn;
    protected MyMaskedText txtCode;
    protected MyLabel lblResponablePmt;
    protected MyButton btnIsActive;
    protected MyButton[] btnResponsablePmt;

    protected String szErrors;

    private RessourceEditor parentEditor;
    /**
     * Starts false; each listener checks it and skips writing to the resource while it is true.
     */
    private boolean ignore = false;

    public BaseRessourceControl(Composite parent, RessourceEditor parentEditor, FormToolkit toolkit) {
        super(parent, SWT.NONE);
        this.parentEditor = parentEditor;
        createMyControl(this, toolkit);
    }

    public void createMyControl(Composite parentSection, FormToolkit toolkit) {
        // The outer fill layout makes the single inner composite fill this control. That inner
        // composite carries the form layout, with 5-pixel left and right margins.
        FillLayout f = new FillLayout();
        f.spacing = 0;
        f.marginHeight = 0;
        f.marginWidth = 0;

        parentSection.setLayout(f);

        Composite parent = toolkit.createComposite(parentSection, SWT.NONE);
        FormLayout layout = new FormLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.spacing = 0;
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.marginLeft = 5;
        layout.marginRight = 5;
        parent.setLayout(layout);

        txtNameFr = new MyMaskedText(parent, toolkit);
        txtNameFr.showRequiredFieldDecorator(true);
        txtNameFr.setMessage(Messages.getString("NOM") + " " + (Messages.getString("FRANCAIS").toLowerCase()));

        txtNameEn = new MyMaskedText(parent, toolkit);
        txtNameEn.showRequiredFieldDecorator(true);
        txtNameEn.setMessage(Messages.getString("NOM") + " " + Messages.getString("ANGLAIS").toLowerCase());

        txtCode = new MyMaskedText(parent, toolkit);
        txtCode.showRequiredFieldDecorator(true);
        txtCode.setMessage(Messages.getString("CODE"));

        lblResponablePmt = new MyLabel(parent, Messages.getString("RESPONSABLE_PMT"), SWT.NONE, toolkit);

        btnIsActive = new MyButton(parent, Messages.getString("ACTIVE"), SWT.CHECK, toolkit);

        // Index i of this array matches XResponsablePmt.values()[i]. Each button stores its
        // constant with setData, so setResponsablePmt can read the constant back without relying
        // on the index.
        btnResponsablePmt = new MyButton[XResponsablePmt.values().length];

        for (int i = 0; i < XResponsablePmt.values().length; i++) {
            XResponsablePmt x = XResponsablePmt.values()[i];
            btnResponsablePmt[i] = new MyButton(parent, x.toString(), SWT.CHECK, toolkit);
            btnResponsablePmt[i].setData(x);
        }

        txtNameFr.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(Event e) {
                if (ignore)
                    return;
                // Leading and trailing spaces are trimmed before the value is stored, and the same
                // holds for the English name and the code.
                getParentEditor().getRessource().setNameFr(txtNameFr.getText().trim());
            }
        });

        txtNameEn.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(Event e) {
                if (ignore)
                    return;
                getParentEditor().getRessource().setNameEn(txtNameEn.getText().trim());
            }
        });

        txtCode.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(Event e) {
                if (ignore)
                    return;
                getParentEditor().getRessource().setCode(txtCode.getText().trim());
            }
        });

        btnIsActive.addListener(SWT.Selection, new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(Event e) {
                if (ignore)
                    return;
                // Stores the inverse of the checkbox: a checked box sets isDeleted to false, and
                // an unchecked box sets it to true.
                getParentEditor().getRessource().setIsDeleted(Boolean.FALSE.equals(btnIsActive.getSelection()));
            }
        });

        for (int i = 0; i < XResponsablePmt.values().length; i++) {
            btnResponsablePmt[i].addListener(SWT.Selection, new EditorModifyListener(getParentEditor()) {
                @Override
                public void edited(Event e) {
                    if (ignore)
                        return;
                    // Whichever box changed, the whole set is rebuilt from every box, so the
                    // resource never holds a partly updated set.
                    setResponsablePmt();
                }
            });
        }

        FormData data = new FormData();
        data.top = new FormAttachment(0, 5);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(50);
        txtNameFr.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtNameFr.getControl());
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(50);
        txtNameEn.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtNameEn.getControl());
        data.left = new FormAttachment(0, 5);
        // The code field spans from the left edge to 20% of the width, and the active checkbox
        // sits between it and the 50% mark on the same row.
        data.right = new FormAttachment(20);
        txtCode.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtNameEn.getControl());
        data.left = new FormAttachment(txtCode.getControl(), 5);
        data.right = new FormAttachment(50);
        btnIsActive.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 5);
        // The payment label starts 5 pixels to the right of the French name field, level with the
        // top row.
        data.left = new FormAttachment(txtNameFr.getControl(), 5);
        lblResponablePmt.setLayoutData(data);

        Control prevButton = null;

        // The checkboxes form one column to the right of the label. The first is 5 pixels from the
        // top, and each later one is attached below the one before it.
        for (int i = 0; i < btnResponsablePmt.length; i++) {
            data = new FormData();
            if (prevButton == null) {
                data.top = new FormAttachment(0, 5);
            } else {
                data.top = new FormAttachment(prevButton);
            }
            data.left = new FormAttachment(lblResponablePmt.getControl());
            data.right = new FormAttachment(100, 5);

            prevButton = btnResponsablePmt[i];
            prevButton.setLayoutData(data);
        }

        toolkit.adapt(this);
    }

    protected void setResponsablePmt() {
        // Starts from an empty set and adds the constant of each checked box, so with no box
        // checked the resource gets an empty set. The new set replaces the old one instead of
        // being merged into it.
        EnumSet<XResponsablePmt> pmt = EnumSet.noneOf(XResponsablePmt.class);

        for (int i = 0; i < btnResponsablePmt.length; i++) {
            if (btnResponsablePmt[i].getSelection()) {
                pmt.add((XResponsablePmt) btnResponsablePmt[i].getData());
            }
        }

        getParentEditor().getRessource().setResponsablePmt(pmt);
    }

    public RessourceEditor getParentEditor() {
        return parentEditor;
    }
}
