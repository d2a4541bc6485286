/*
 * Links a collapsible Section to a SashForm and switches the panes to fixed weight ratios whenever
 * the section expands or collapses. The constructor rejects null arguments, applies the initial
 * weights once, and then registers the listener. Expanding sets 60:40 and collapsing sets 99:1,
 * which leaves the second pane almost no room.
 */
package ca.ralvivio.ofys.ui.appointment.editor;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.Section;

public class HideableSection {

    protected int sashWeightsNormal0NotExp = 35;

    protected int sashWeightsNormal0 = 400;

    protected int sashWeightsNormal2 = 50;
    protected final int sashWeightsNormal2Closed = 6;

    private final Section section;
    private final SashForm sashForm;

    /**
     * Applied only once, during construction; SashForm.setWeights throws IllegalArgumentException
     * if its length differs from the sash's number of children.
     */
    private final int[] initialWeights;

    public HideableSection(Section section, SashForm sashForm, int[] initialWeights) {
        super();
        if (section == null) {
            throw new NullPointerException("section");
        }
        if (sashForm == null) {
            throw new NullPointerException("sashForm");
        }
        if (initialWeights == null) {
            throw new NullPointerException("initialWeights");
        }
        this.section = section;
        this.sashForm = sashForm;
        this.initialWeights = initialWeights;
        // init() runs only after all fields are assigned, because it applies the weights and the
        // listener reads sashForm.
        this.init();
    }

    private void init() {
        this.sashForm.setWeights(initialWeights);

        this.section.addExpansionListener(new IExpansionListener() {

            @Override
            public void expansionStateChanged(ExpansionEvent e) {
                // getState() gives the new state, so the weights follow the state the section has
                // just reached.
                boolean expanded = e.getState();
                /** change sash zone **/
                if (expanded) {
                    sashForm.setWeights(new int[] { 60, 40 });
                } else {
                    sashForm.setWeights(new int[] { 99, 1 });
                }

            }

            @Override
            public void expansionStateChanging(ExpansionEvent e) {
            }
        });
    }



}
