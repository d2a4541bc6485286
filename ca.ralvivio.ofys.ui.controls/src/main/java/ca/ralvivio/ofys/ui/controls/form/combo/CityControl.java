package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.ui.controls.FontAwareText;

import org.eclipse.swt.widgets.Composite;

/**
 * Plain text control for a city name.
 */
public class CityControl extends FontAwareText {

    /**
     * Create a city text control.
     *
     * @param parent The parent composite
     * @param style - constant from SWT to set the style of the text control
     */
    public CityControl(Composite parent, int style) {
        super(parent, style);
    }

    public void initContentProposal() {

    }
}
