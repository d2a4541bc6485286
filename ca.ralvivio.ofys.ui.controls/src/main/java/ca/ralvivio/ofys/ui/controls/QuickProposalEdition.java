/*
 * Opens the template editor for a completion proposal type. The type is wrapped in an
 * XTemplateContainer, loaded, and then passed to BaseEditor.openEditor under the TemplateEditor
 * class name. Any failure in those steps is logged and swallowed, so callers never see it.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.ui.controls.actions.IRefreshable;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.controls.template.editor.TemplateEditor;
import ca.ralvivio.ofys.ui.controls.template.editor.XTemplateContainer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class QuickProposalEdition {
    private final static Logger logger = Logger.getLogger(QuickProposalEdition.class.getName());

    public static void editProposal(TemplateAssistText assistText) {
        QuickProposalEdition.editProposal(assistText.getType(), null);
    }

    public static void editProposal(XCompletionProposalType type, IRefreshable refreshable) {
        // A null type fails here, outside the try, so it reaches the caller instead of only being
        // logged.
        if(type == null) {
            throw new NullPointerException("type");
        }
        try {
            XTemplateContainer xtc = new XTemplateContainer(type);
            xtc.load();
            BaseEditor.openEditor(xtc, TemplateEditor.class.getName());
        } catch(Exception e) {
            logger.log(Level.SEVERE, "Failed to open editor " + TemplateEditor.class.getName() + " with type " + type, e);
        }
    }
}
