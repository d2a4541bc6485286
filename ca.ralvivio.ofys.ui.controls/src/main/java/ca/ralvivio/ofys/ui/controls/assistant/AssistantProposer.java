/*
 * Abstract source for the assistant popup: returns propositions for a search word, plus legend
 * entries, which may be null or empty.
 */
package ca.ralvivio.ofys.ui.controls.assistant;

import java.util.List;

public abstract class AssistantProposer<A> {

    public abstract List<AssistantProposition<A>> getList(String word);

    public abstract LegendControl[] getLegendControl();

    protected int getLegendColumnNumber() {
        return 1;
    }

    
}
