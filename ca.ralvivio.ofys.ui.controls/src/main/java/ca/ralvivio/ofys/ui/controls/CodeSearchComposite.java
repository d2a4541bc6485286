/*
 * Provides a code search panel made of a search text field and a classification combo, whose
 * search() sends the typed words to EncounterAccessorClient as an asynchronous job. The job's
 * JobCallback hands the returned list to searchResponse, which moves onto the UI thread. There it
 * rebuilds the three table columns, sorts the codes and loads them into the search table.
 * openNewDialog wraps the panel in a modal shell, and the panel's close() closes that shell.
 * showVisitReasonsOnly switches search() to a visit-reason lookup that ignores the selected
 * classification.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.EncounterAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.billingnb.XNBServiceCode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.ICode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCode;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLabType;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumn;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnChoiceElement;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Fills in the BaseSearchComposite hooks: it builds its own controls and runs the search, but
 * leaves row selection without effect, offers no column choices or preferences key, and turns off
 * the new button.
 */
public class CodeSearchComposite extends BaseSearchComposite
{
    /** Log **/
    private static final Logger                                   logger            = Logger.getLogger(CodeSearchComposite.class.getName());

    /** Label message of the search field */
    protected String                                              MOT_CODE          = Messages.getString("MOT(S)_OU_CODE");

    /**
     * Control of the composite
     **/
    protected MyLabel                                             lblDescDiagnostic;
    /**
     * Holds the search words, limited to 95 characters. setFocus targets it, and it gets focus
     * back when a search returns nothing.
     */
    protected MyText                                              txtDescDiagnostic;
    /** For the classification of the diagnostics **/
    protected MyCombo<XCodeClassification>                        cmbClassification;

    /**
     * Passes the same value as both the default and the only choice, so the varargs array has
     * length 1 and the combo stays disabled.
     */
    public static void openNewDialog(Shell parent, IReferenceControl referenceControl, XCodeClassification classification)
    {
        openNewDialog(parent, referenceControl, classification, classification);
    }

    /**
     * Shows a warning instead of the search panel when no session is open. Otherwise it restricts
     * the combo to the given classifications and selects the default one.
     */
    public static void openNewDialog(Shell parent, IReferenceControl referenceControl, XCodeClassification defaultClassification, XCodeClassification... classification)
    {
        // The dialog blocks input to the rest of the application until it is closed, and it offers
        // a close button and resizable borders.
        Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
        shell.setLayout(new FillLayout());

        if (Application.get().getGlobalInstances().getSession() == null)
        {
            new NoSessionWarningComposite(shell, SWT.NONE);
        }
        else
        {
            // The anonymous subclass ties close() to the dialog shell, so closing the panel also
            // closes the window built here.
            CodeSearchComposite searhComposite = new CodeSearchComposite(shell, SWT.NONE)
            {
                @Override
                public void close()
                {
                    shell.close();
                }
            };

            // The array is null only when a caller passes null explicitly; the combo then keeps
            // every classification value, with CIM10 selected by createMyControl.
            if (classification != null)
            {
                searhComposite.setClassificationChoices(classification);
                // The user may switch classification only when more than one choice was given, for
                // example (CIM10, CIM10, CCI) gives length 2, so the combo is enabled.
                searhComposite.setClassification(defaultClassification, classification.length > 1);
            }

            searhComposite.setReferenceControl(referenceControl);
        }

        // Centring uses the 600x400 size, and the shell then grows to 500 high from the same
        // top-left corner. The final window therefore reaches 100 pixels further down than a
        // centred 500-high window would.
        shell.setSize(600, 400);
        UI.centerComposite(shell, shell.getParent());
        shell.setSize(600, 500);
        shell.open();
    }

    /** true si on affiche seulement les raisons de visite **/
    protected boolean visitReasonMode = false;

    /**
     * Constructeur de la classe.
     */
    public CodeSearchComposite(Composite parent, FormToolkit toolkit, int style)
    {
        super(parent, toolkit, style);
    }

    /**
     * Constructeur sur un composite.
     */
    public CodeSearchComposite(Composite parent, int style)
    {
        super(parent, style);
    }

    /**
     * @see ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite#setFocus()
     */
    @Override
    public void setFocus()
    {
        // Takes focus right away, then takes it again 50 ms later through a display timer.
        this.txtDescDiagnostic.setFocus();
        // Redonner le focus au champ un peu plus tard
        this.txtDescDiagnostic.getDisplay().timerExec(50, new Runnable()
        {
            public void run()
            {
                // The timer runs after the call has returned, so the widget may already be
                // disposed, and setFocus on a disposed SWT widget throws.
                if (!CodeSearchComposite.this.txtDescDiagnostic.isDisposed())
                {
                    CodeSearchComposite.this.txtDescDiagnostic.setFocus();
                }
            }
        });
    }

    @Override
    protected void createMyControl(Composite parent, FormToolkit toolkit)
    {
        // Both are off because this panel has no view choices and createNew throws
        // UnsupportedOperationException.
        setViewSelectInactive();
        setIsWithButtonNew(false);

        //
        // Champ Recherche
        lblDescDiagnostic = new MyLabel(parent, this.MOT_CODE, SWT.NONE, toolkit);

        txtDescDiagnostic = new MyText(parent, toolkit);
        txtDescDiagnostic.setTextLimit(95);

        //
        // Appuyer sur Ctrl+Enter pour chercher
        txtDescDiagnostic.addKeyListener(enterCtrlEnterListener);
        // Aussi ajouter la même chose dans le tool tips
        txtDescDiagnostic.setToolTipText(ENTER_CTRL_ENTER_TOOLTIP);

        //
        // Classification
        cmbClassification = new MyCombo<XCodeClassification>(parent, SWT.READ_ONLY, toolkit);
        // Every classification is offered by default with CIM10 selected; setClassificationChoices
        // can later replace these items.
        cmbClassification.setItems(XCodeClassification.values());
        cmbClassification.setDefaultSelection(XCodeClassification.CIM10);
        cmbClassification.select(XCodeClassification.CIM10);

        //
        // Searchcomposite
        FormLayout layout = new FormLayout();
        layout.marginWidth = 5;
        layout.marginHeight = 5;
        layout.spacing = 5;
        parent.setLayout(layout);

        //
        // Recherche de diagnostics
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        lblDescDiagnostic.setLayoutData(data);

        data = new FormData();
        // The combo sits below the label against the right edge. The text field sits below the
        // label, running from the left edge to the combo's left side, so it takes whatever width
        // the combo leaves.
        data.top = new FormAttachment(lblDescDiagnostic.getControl());
        data.right = new FormAttachment(100);
        cmbClassification.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblDescDiagnostic.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(cmbClassification.getControl());
        txtDescDiagnostic.setLayoutData(data);
    }

    /**
     * Picking a row in the results does nothing in this panel.
     */
    @Override
    protected void processSelection(SearchItem item)
    {
    }

    /**
     * Recherche.
     */
    @Override
    protected void search() throws ErrorWhileSearchingException
    {
        // Declared before the try so both catch blocks can kill a callback that has already been
        // created.
        JobCallback callback = null;
        String text = txtDescDiagnostic.getText();
        // Text and classification are read here on the calling thread, before the request leaves;
        // later edits do not change a search already sent.
        String classification = cmbClassification.getSelection().id;
        try
        {
            callback = new JobCallback(Messages.getString("RECHERCHE"))
            {
                @SuppressWarnings("unchecked")
                public void responseReceived(ReturnObject response)
                {
                    // The response object is cast without a check, so the server must return a
                    // list of ICode; searchResponse then runs on the UI thread.
                    searchResponse((List<ICode>) response.getObj());
                }
            };

            // In visit-reason mode the classification is read but not sent, because
            // findCodeReasonVisit takes only the text.
            if (visitReasonMode == false)
            {

                EncounterAccessorClient.getInstance().findCode(hashCode(), Application.get().getGlobalInstances().getSession(), callback, text, classification);
            }
            else
            {
                EncounterAccessorClient.getInstance().findCodeReasonVisit(hashCode(), Application.get().getGlobalInstances().getSession(), callback, text);
            }
        }
        catch (CannotConnectToServerException e)
        {
            // A lost connection shows the standard message and stops a still-running callback. It
            // is then rethrown wrapped, so the base class learns the search failed.
            MessageUtil.cannotConnectToServerExceptionMsg();
            if (callback != null && callback.killed() == false)
            {
                callback.kill();
            }
            throw new ErrorWhileSearchingException(e);
        }
        catch (Exception e)
        {
            // Any other failure is only logged, with the text and classification, and the callback
            // killed; nothing is rethrown, so the caller sees no error.
            logger.log(Level.SEVERE, "Failed to find code with " + text + ", classi. " + classification, e);
            if (callback != null && callback.killed() == false)
            {
                callback.kill();
            }
        }
    }

    /**
     * Sorts the list in place. Only pairs where both items are XNBServiceCode are ordered, and
     * every other pair counts as equal, so, since Collections.sort is stable, a list without
     * XNBServiceCode keeps the server's order.
     */
    private void sortResponse(List<ICode> list)
    {
        Collections.sort(list, new Comparator<ICode>()
        {
            public int compare(ICode arg0, ICode arg1)
            {
                if ((arg0 instanceof XNBServiceCode) && (arg1 instanceof XNBServiceCode))
                {
                    XNBServiceCode o1 = (XNBServiceCode) arg0;
                    XNBServiceCode o2 = (XNBServiceCode) arg1;
                    // A null code sorts first, and codes compare ignoring case, so "a12" and "A12"
                    // are treated as the same code.
                    if (o1.getCode() == null && o2.getCode() == null)
                    {
                        return 0;
                    }
                    else if (o1.getCode() == null)
                    {
                        return -1;
                    }
                    else if (o2.getCode() == null)
                    {
                        return 1;
                    }
                    else if (o1.getCode().compareToIgnoreCase(o2.getCode()) == 0)
                    {
                        // Note: les date null les bon retour? à tester surtout celle du startdate
                        if (o1.getEndDate() == null && o2.getEndDate() == null)
                        {
                            return 0;
                        }
                        // For the same code, a null end date sorts after any set date; otherwise
                        // the later end date comes first.
                        if (o1.getEndDate() == null)
                        {
                            return 1;
                        }
                        else if (o2.getEndDate() == null)
                        {
                            return -1;
                        }
                        else if (o1.getEndDate().equals(o2.getEndDate()))
                        {
                            // trier selon le startate si possible
                            if (o1.getStartDate() == null && o2.getStartDate() == null)
                            {
                                return 0;
                            }
                            if (o1.getStartDate() == null)
                            {
                                return 1;
                            }
                            else if (o2.getStartDate() == null)
                            {
                                return -1;
                            }
                            else if (o1.getStartDate().dayFrom1970 - o2.getStartDate().dayFrom1970 > 0)
                            {
                                // c'est le plus récent
                                return -1;
                            }
                            else if (o1.getStartDate().dayFrom1970 - o2.getStartDate().dayFrom1970 < 0)
                            {
                                return 1;
                            }

                            return 0;
                        }
                        else if (o1.getEndDate().dayFrom1970 - o2.getEndDate().dayFrom1970 > 0)
                        {
                            // c'est le plus récent
                            return -1;
                        }
                        else if (o1.getEndDate().dayFrom1970 - o2.getEndDate().dayFrom1970 < 0)
                        {
                            return 1;
                        }

                        return 0;
                    }
                    else
                    {
                        return o1.getCode().compareToIgnoreCase(o2.getCode());
                    }
                }
                return 0;
            }
        });
    }

    /**
     * On a reçu la réponse de la recherche. La traiter.
     * 
     * @param list Charger une liste.
     */
    private void searchResponse(final List<ICode> list)
    {
        // syncExec runs the block on the UI thread and makes the job thread wait until the table
        // is loaded.
        Display.getDefault().syncExec(new Runnable()
        {
            public void run()
            {
                // Runtime errors while loading are logged together with the whole list, one item
                // per line, instead of escaping from syncExec.
                try
                {
                    // The dialog may have been closed while the request was running; in that case
                    // the response is dropped.
                    if (parent.isDisposed())
                    {
                        return;
                    }

                    if (list.isEmpty())
                    {
                        setMessage(MSG_AUCUNES_DONNEES);
                        txtDescDiagnostic.setFocus();
                    }
                    else
                    {
                        setMessage(null);
                    }

                    // Columns are disposed and rebuilt on every response, so createTableColumns
                    // always starts from an empty table.
                    disposeTableColumns();
                    createTableColumns();

                    // Trier la liste avant de l'afficher.
                    sortResponse(list);

                    // One SearchItem is built per code, in the sorted order.
                    SearchItem[] search = new SearchItem[list == null ? 0 : list.size()];
                    for (int i = 0; i < search.length; i++)
                    {
                        ICode d = list.get(i);
                        search[i] = newSearchItem(d);
                    }
                    loadSearchListInTable(search);
                    callbackContainerReferenceControl(list);
                }
                catch (RuntimeException e)
                {
                    // même avec un message adapté, l'exception peut nous indiquer quel est le problème.
                    logger.log(Level.SEVERE, "Failed to load resonse list " + new JoinList("\n", list), e);
                }
            }
        });
    }

    /**
     * Builds three columns with the header hidden: the code, a description, and extra detail that
     * depends on the code's type.
     */
    protected void createTableColumns()
    {
        tblSearch.setLinesVisible(true);
        tblSearch.setHeaderVisible(false);

        tableColumns = new ArrayList<>();

        SearchColumn<ICode> sc = new SearchColumn<ICode>(tblSearch, "Code")
        {
            @Override
            public String getText(ICode e)
            {
                return e.getCode();
            }
        };
        // Stores a width limit of 150 on the code column as widget data under the key "maxWidth".
        sc.getColumn().setData("maxWidth", 150);
        tableColumns.add(sc);

        sc = new SearchColumn<ICode>(tblSearch, "")
        {
            @Override
            public String getText(ICode e)
            {
                // An XCode shows its long description shortened by StringUtils.abbreviateToWord
                // with a limit of 60. An XLabType shows its interval, and anything else shows
                // getDescription.
                if (e instanceof XCode)
                {
                    return StringUtils.abbreviateToWord(((XCode) e).getDescriptionLong(), 60);
                }
                if (e instanceof XLabType)
                {
                    return ((XLabType) e).getInterval();
                }

                return e.getDescription();
            }
        };

        tableColumns.add(sc);

        sc = new SearchColumn<ICode>(tblSearch, "")
        {

            @Override
            public String getText(ICode e)
            {
                // XLabType is tested first and shows its unit. An XNBServiceCode shows its
                // validity dates in slash format, with a missing date left empty, so a code with
                // only a start date shows the date, then " <-> ", then nothing.
                if (e instanceof XLabType)
                {
                    return ((XLabType) e).getUnit();
                }

                if (e instanceof XNBServiceCode)
                {
                    XNBServiceCode code = (XNBServiceCode) e;
                    return ((code.getStartDate() == null ? "" : code.getStartDate().formatSlash())) + " <-> " + ((code.getEndDate() == null ? "" : code.getEndDate().formatSlash()));
                }

                if (e instanceof XCode)
                {
                    return "";
                }

                return "";
            }
        };

        tableColumns.add(sc);
    }

    @Override
    protected void createNew()
    {
        // Never reached from the panel, since createMyControl turns off the new button.
        throw new UnsupportedOperationException();
    }

    /**
     * Replaces the combo's items, so the earlier CIM10 selection may no longer be among them;
     * openNewDialog follows this with setClassification.
     */
    public void setClassificationChoices(XCodeClassification... classifications)
    {
        cmbClassification.setItems(classifications);
    }

    /**
     * A null classification falls back to CIM10. For CCI, the label loses everything from its
     * first comma on; for example, "Words, code" becomes "Words".
     */
    public void setClassification(XCodeClassification classification, boolean userCanChangeSelection)
    {
        if (classification == null)
        {
            classification = XCodeClassification.CIM10;
        }
        if (XCodeClassification.CCI.equals(classification))
        {
            lblDescDiagnostic.setText(MOT_CODE.substring(0, MOT_CODE.indexOf(',')));
        }

        this.cmbClassification.select(classification);
        this.cmbClassification.setEnabled(userCanChangeSelection);

    }

    /**
     * Locks the combo on ICPC2 and switches search() to findCodeReasonVisit, which does not send
     * the classification, so the combo only displays it.
     */
    public void showVisitReasonsOnly()
    {
        setClassification(XCodeClassification.ICPC2, false);
        visitReasonMode = true;
    }

    @Override
    protected SearchColumnChoiceElement[] getSearchColumnChoiceElements()
    {
        // Returns null, so the base class gets no column choices.
        return null;
    }

    @Override
    protected String getPreferencesKeys()
    {
        // Returns null, so the base class gets no preferences key.
        return null;
    }
}
