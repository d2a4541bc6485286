package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.ui.pdf.Messages;
import ca.ralvivio.util1.ProviderAR;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Three-state filter. The blank null entry means no filter, and TRUE and FALSE are shown with the
 * localized yes and no texts.
 */
public class BooleanFilterCombo extends MyCombo<Boolean> {

    /**
     * Create the combo.
     *
     * @param parent The parent composite
     * @param toolKit The toolkit to use with the combo
     */
    public BooleanFilterCombo(Composite parent, FormToolkit toolKit) {
        this(parent, 0, toolKit);
    }

    /**
     * Create the combo.
     *
     * @param parent The parent composite
     * @param style - constant from SWT to set the style of the combo
     * @param toolKit The toolkit to use with the combo
     */
    public BooleanFilterCombo(Composite parent, int style, FormToolkit toolKit) {
        // Always read-only, whatever style is passed.
        super(parent, SWT.READ_ONLY | style, toolKit);
        setItemsWithNull(new Boolean[] { Boolean.TRUE, Boolean.FALSE });
        setLabelProvider(new ProviderAR<Boolean, String>() {
            @Override
            public String get(Boolean obj) {
                return obj== null? "" : obj? Messages.getString("OUI"): Messages.getString("NON");
            }
        });
    }
}
