/*
 * Supplies templates of one completion-proposal type and turns a chosen template into the text to
 * insert. listSync asks TemplateAccessorClient for the most-used templates once and keeps the
 * array. use() edits the chosen template's text: in a browser for HTML templates, or in a
 * field-filling dialog for plain templates that contain fields. It then records the use with the
 * server and returns the final text.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.client.modules.template.DField;
import ca.ralvivio.ofys.client.modules.template.DRaw;
import ca.ralvivio.ofys.client.modules.template.TemplateDefinitionParser;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.controls.template.TemplateAssistTextDialog;
import ca.ralvivio.ofys.ui.controls.webbrowser.AdvancedBrowser;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.IPair;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

public class CompletionProposalManager
{

    private static final Logger     logger = Logger.getLogger(CompletionProposalManager.class.getName());

    private XCompletionProposalType type;
    private XTemplate[]             list;

    public CompletionProposalManager(XCompletionProposalType type)
    {
        this.type = type;
    }

    /**
     * The array is kept only when loading succeeds. After a failure it returns null, and the next
     * call tries again; an empty result is kept and not fetched again.
     */
    public XTemplate[] listSync()
    {
        if (list == null)
        {
            try
            {
                this.list = TemplateAccessorClient.getInstance().findMostUsedClient(type, null).toArray(new XTemplate[0]);
            }
            catch (Exception e)
            {
                // on ne crée pas d'alerte pour l'utilisateur mais on s'assure qu'il va rester des traces.
                logger.log(Level.WARNING, "Could not load templates list", e);
            }
        }

        return this.list;
    }

    public String use(Shell parent, XTemplate proposal)
    {
        String text = proposal.getText();
        // Boolean.TRUE.equals treats a null isHtml as plain text.
        if (Boolean.TRUE.equals(proposal.getIsHtml()))
        {
            AdvancedBrowser browser = new AdvancedBrowser(UI.getWorkbenchShell(),text);
            browser.open();
            // If the browser is closed without OK, the template's text is returned unedited.
            if (browser.isOkPressed())
            {
                text = browser.getHtml();
            }
        }
        else
        {
            TemplateDefinitionParser parser = new TemplateDefinitionParser();

            List<DField> fields = parser.parse(text);
            // Plain text made only of DRaw parts is returned as is, without a dialog.
            if (containsNonRaw(fields))
            {
                final TemplateAssistTextDialog dialog = new TemplateAssistTextDialog(UI.getWorkbenchShell(), proposal.getName(), fields);
                ShellAdapter shellAdapter = new ShellAdapter()
                {

                    @Override
                    public void shellActivated(ShellEvent shellevent)
                    {
                        // Each time the dialog is activated, a Selection event is sent to each of
                        // its list controls that is not disposed, so their listeners run again.
                        for (Control list : dialog.getLstListe())
                        {
                            if (!list.isDisposed())
                            {
                                list.notifyListeners(SWT.Selection, new Event());
                            }
                        }
                    }
                };
                IPair<Shell, Integer> rep = dialog.buildAndOpen2(shellAdapter);
                // Only return code 0 keeps the typed text; any other code, or none, gives an empty
                // string.
                if (rep.getSecond() != null && rep.getSecond().intValue() == 0)
                {
                    text = dialog.getWriteText();
                }
                else
                {
                    text = "";
                }
            }
        }

        // An empty string is not null, so a cancelled field dialog still records the use; only a
        // null text skips it.
        if (text != null)
        {
            TemplateAccessorClient.getInstance().use(proposal.getId());
        }

        return text;
    }

    /**
     * Retourner si on a un non DRaw
     * 
     * @param fields Liste.
     * @return TRUE si la liste contient au moins un élément qui n'est pas un Draw
     */
    private boolean containsNonRaw(List<DField> fields)
    {
        // An empty list returns false, so use() opens no dialog.
        for (DField f : fields)
        {
            if (!(f instanceof DRaw))
            {
                return true;
            }
        }

        return false;
    }
}
