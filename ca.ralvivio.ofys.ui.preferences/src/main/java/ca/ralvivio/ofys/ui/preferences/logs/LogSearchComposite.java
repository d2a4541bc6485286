/*
 * Builds a log search form and its results table. Either constructor runs createMyPartControl,
 * which lays out filters for two log type levels, a date range, a user and a result limit, plus a
 * search button, a red message label and a CallbackComposite that owns the table. search takes a
 * snapshot of the filters with getSearchLogCriteria, switches the callback composite to loading
 * and asks LogAccessorClient for matching logs, passing the composite's callback.
 * updateLoadedComposite fills the table from the response, writes the same rows to a CSV file and
 * fits the columns. LogEditor's print also uses getSearchLogCriteria.
 */
package ca.ralvivio.ofys.ui.preferences.logs;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.client.dataaccess.LogAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XLog;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XLogType1;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XLogType2;
import ca.ralvivio.ofys.data.middle.dataobjects.log.XSearchLogCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.controls.CallbackComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MySpinner;
import ca.ralvivio.ofys.ui.controls.form.MyTable;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.user.UserComboForSelection;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import com.csvreader.CsvWriter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LogSearchComposite extends Composite {
    /**
     * These message lookups run once, at class initialization, not for each instance.
     */
    private static final String DATE_DE_DEBUT = Messages
            .getString("AccessLogSearchView.DATE_DE_DEBUT"); //$NON-NLS-1$
    private static final String DATE_DE_FIN = Messages
            .getString("AccessLogSearchView.DATE_DE_FIN"); //$NON-NLS-1$
    private static final String NOM_DUTILISATEUR = Messages
            .getString("AccessLogSearchView.NOM_DUTILISATEUR"); //$NON-NLS-1$

    private static final String TYPE_DE_LOG = Messages.getString("TYPE_DE_LOG"); //$NON-NLS-1$
    private static final String TYPE_DE_LOG2 = Messages.getString("TYPE_DE_LOG2"); //$NON-NLS-1$

    private MyLabel lblUser;
    private UserComboForSelection cmbUser;

    private MyCombo<XLogType1> cmbLogType1;

    private MyCombo<XLogType2> cmbLogType2;

    private MyLabel lblDateStart;

    private MyLabel lblDateEnd;

    private MyCalendarText txtDateStart;

    private MyCalendarText txtDateEnd;
    private MySpinner txtLimit;

    private CallbackComposite tblSearchCallbackComposite;
    /**
     * Package-private and assigned only inside createLoadedComposite, so it stays null until the
     * callback composite builds its loaded view.
     */
    MyTable<XLog> tblSearch;
    private MyLabel lblMessage;
    private MyButton btnSearch;
    public Class<?> myClass;
    private Color colorRed;

    /**
     * Create the composite
     *
     * @param parent
     * @param style
     */
    public LogSearchComposite(Composite parent, int style) {
        super(parent, style);
        // With no toolkit given, createMyPartControl makes one itself.
        createMyPartControl(null);
    }

    public LogSearchComposite(Composite parent, FormToolkit toolkit, int style) {
        super(parent, style);
        createMyPartControl(toolkit);
    }

    public void createMyPartControl(FormToolkit toolkit) {
        /* Create the gui */
        if (toolkit == null) {
            // A null toolkit is replaced by one made for this composite, so both constructors end
            // up with the same widgets.
            toolkit = UI.createToolKit(this);
        }

        toolkit.adapt(this);

        lblUser = new MyLabel(this, NOM_DUTILISATEUR, SWT.WRAP, toolkit);
        cmbUser = new UserComboForSelection(this, SWT.READ_ONLY);
        cmbUser.fill(true);

        MyLabel lblLogType = new MyLabel(this, TYPE_DE_LOG, SWT.WRAP, toolkit);
        cmbLogType1 = new MyCombo<XLogType1>(this, SWT.READ_ONLY, toolkit);

        cmbLogType1.setLabelProvider(new ProviderAR<XLogType1, String>() {

            @Override
            public String get(XLogType1 type) {
                // This is how the null entry added below displays, as a blank choice; selecting it
                // leaves the matching criteria field null.
                if (type == null) {
                    return ""; // Only valid for combos
                }
                return type.toString();
            }
        });

        List<XLogType1> types = new ArrayList<XLogType1>();
        // A leading null gives the combo a blank first choice ahead of every XLogType1 constant.
        types.add(null);
        MiscUtil.addArrayToList(XLogType1.values(), types);
        cmbLogType1.setItems(types);

        MyLabel lblLogTypeData = new MyLabel(this, TYPE_DE_LOG2, SWT.WRAP,
                toolkit);
        cmbLogType2 = new MyCombo<XLogType2>(this, SWT.READ_ONLY, toolkit);
        cmbLogType2.setLabelProvider(new ProviderAR<XLogType2, String>() {

            @Override
            public String get(XLogType2 type) {
                if (type == null) {
                    return ""; // Only valid for combos
                }
                return type.toString();
            }
        });

        List<XLogType2> types2 = new ArrayList<XLogType2>();
        // Same blank-first arrangement for the XLogType2 choices.
        types2.add(null);
        MiscUtil.addArrayToList(XLogType2.values(), types2);
        cmbLogType2.setItems(types2);

        lblDateStart = new MyLabel(this, DATE_DE_DEBUT, SWT.WRAP, toolkit);

        txtDateStart = new MyCalendarText(this, SWT.NONE, toolkit);

        lblDateEnd = new MyLabel(this, DATE_DE_FIN, SWT.WRAP, toolkit);

        txtDateEnd = new MyCalendarText(this, SWT.NONE, toolkit);

        MyLabel lblLimit = new MyLabel(this, "Limite", SWT.WRAP, toolkit);
        txtLimit = new MySpinner(this, SWT.BORDER, toolkit);
        // In SWT Spinner argument order, this is selection 100, minimum 0, maximum 500, no decimal
        // digits, step 10 and page step 100; the value becomes criteria.limit.
        txtLimit.setValues(100, 0, 500, 0, 10, 100);

        // The anonymous subclass supplies the loaded view, which is the results table, and the way
        // a response fills it; search and the constructor switch the callback composite between
        // its loading, error and loaded states.
        tblSearchCallbackComposite = new CallbackComposite(this,
                SWT.NONE, toolkit) {

            @Override
            protected FontAwareComposite createLoadedComposite(Composite parent,
                    FormToolkit toolkit, ReturnObject response) {
                toolkit.adapt(parent);
                FontAwareComposite c = new FontAwareComposite(parent, SWT.NONE);
                toolkit.adapt(c);
                FillLayout layout = new FillLayout();
                layout.marginHeight = 0;
                layout.marginWidth = 0;
                c.setLayout(layout);
                tblSearch = new MyTable<XLog>(c, SWT.BORDER
                        | SWT.FULL_SELECTION);
                tblSearch.setHeaderVisible(true);
                tblSearch.setLinesVisible(true);
                // Twelve headers; getLine must return its cells in exactly this count and order,
                // or values land under the wrong columns.
                tblSearch.setColumns(new String[] { "Id", //$NON-NLS-1$
                    "Date / heure", "Type", "Description", "Utilisateur", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    "R\u00f4le", "Nom du patient", "Nam du patient", "Util. sys.", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                    "Ip", "Mac", "Crise?" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                for (TableColumn c2 : tblSearch.getControl().getColumns()) {
                    c2.setMoveable(true);
                    c2.setResizable(true);
                    // Each column also carries a "maxWidth" value of 150 in its widget data, for
                    // any code that reads that key.
                    c2.setData("maxWidth", 150);
                }
                tblSearch
                        .setLabelProvider(new ProviderAR<XLog, String[]>() {

                            @Override
                            public String[] get(XLog log) {
                                return getLine(log);
                            }
                        });

                return c;
            }

            // Builds one row of display strings, used for both the table and the CSV export, so
            // the two show the same text.
            protected String[] getLine(XLog log) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(String.valueOf(log.getId()));
                // The pattern is the preferred date format with " HH:mm:ss" appended; for example,
                // a date format of "yyyy-MM-dd" gives "yyyy-MM-dd HH:mm:ss".
                list.add(DateUtil.nonThreadSafeFormat(log.getDateTime(),
                        FormatDateProvider.getFormatDate().toString()
                                + " HH:mm:ss"));
                // Both log type levels share one cell, joined by " - ".
                list.add(new JoinList(" - ", log.getType1(), log.getType2())
                .toString());
                list.add(log.getText());
                list.add(log.getUserName());
                // Roles are joined with commas; a null role list yields a null cell rather than an
                // empty string.
                list.add(log.getUserRoles() == null ? null : new JoinList(
                        ",", log.getUserRoles()).toString());
                list.add(log.getPatientName());
                list.add(log.getPatientNam());
                list.add(log.getSystemUser());
                list.add(log.getIpAddress());
                list.add(log.getMacAddress());
                // Crisis entries get a mark character, and all others an empty cell.
                list.add(log.isCrisis() ? "\u221a" : "");
                return list.toArray(new String[list.size()]);
            }

            @Override
            protected void updateLoadedComposite(ReturnObject response) {
                // A missing response or an empty payload clears the table and returns before the
                // CSV export and the column fitting.
                if (response == null || response.getObj() == null) {
                    tblSearch.removeAll();
                    return;
                }
                // Unchecked cast: the response payload is taken to be a List of XLog.
                List<XLog> list = (List<XLog>) response.getObj();
                tblSearch.setItems(list);
                try {
                    // Each filled response writes a new file under LibPlugin.OFYS_HOME named
                    // "logins_" plus the current epoch milliseconds; a clock reading of 1234 gives
                    // "logins_1234.csv".
                    CsvWriter csv = new CsvWriter(LibPlugin.OFYS_HOME
                            + "logins_" + System.currentTimeMillis() //$NON-NLS-1$
                            + ".csv"); //$NON-NLS-1$
                    // The header goes through writeComment, so it appears as a comment line in the
                    // output rather than as a data record.
                    csv.writeComment("Id,Date / heure,Type,Description,Utilisateur,Role,Nom du patient,Nam du patient,Util. sys.,Ip,Mac,Crise?");
                    for (XLog xLog : list) {
                        csv.writeRecord(getLine(xLog));
                    }
                    csv.flush();
                    csv.close();
                } catch (Exception e) {
                    // An export failure is only printed, so the table stays filled and the column
                    // fitting below still runs.
                    e.printStackTrace();
                }
                // Widths are fitted after setItems, so they reflect the new rows.
                UI.autoAdjustColumnWidthToContent(tblSearch.getControl(), true);
            }
        };
        // Zero stack margins let the table reach the edges of the callback composite.
        tblSearchCallbackComposite.getStackLayout().marginHeight = 0;
        tblSearchCallbackComposite.getStackLayout().marginWidth = 0;

        // Shows the loaded view with a null response before any search has run.
        tblSearchCallbackComposite.showLoadedCompositeInSwtThread(null);

        btnSearch = new MyButton(this,
                Messages.getString("RECHERCHER"), SWT.WRAP, toolkit); //$NON-NLS-1$
        btnSearch.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                search();
            }
        });
        btnSearch.setToolTipText(Messages.getString("RETOUR")); //$NON-NLS-1$

        lblMessage = new MyLabel(this, "", SWT.WRAP, toolkit); //$NON-NLS-1$
        colorRed = ResourceGetter.getColor(255, 0, 0);
        ResourceGetter.linkResourceWithWidgetLife(colorRed, this);
        lblMessage.setForeground(colorRed);

        /* Create the layout */
        FormLayout layout = new FormLayout();
        // The form has 5-pixel margins and 5 pixels of spacing between attached controls.
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.spacing = 5;
        setLayout(layout);

        FormData data = new FormData();
        // Each label is vertically centred on the field it names, and each field's left edge
        // attaches to the control before it, chaining a row from left to right.
        data.top = new FormAttachment(txtDateStart.getControl(), 0,
                SWT.CENTER);
        data.left = new FormAttachment(0);
        lblDateStart.setLayoutData(data);

        data = new FormData();
        // First row: both date fields sit 2 pixels below the top edge.
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(lblDateStart.getControl());
        txtDateStart.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtDateEnd.getControl(), 0,
                SWT.CENTER);
        data.left = new FormAttachment(txtDateStart.getControl());
        lblDateEnd.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(lblDateEnd.getControl());
        txtDateEnd.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(cmbLogType1.getControl(), 0,
                SWT.CENTER);
        data.left = new FormAttachment(0);
        lblLogType.getControl().setLayoutData(data);

        data = new FormData();
        // Second row: both log type combos hang below txtDateStart.
        data.top = new FormAttachment(txtDateStart.getControl());
        data.left = new FormAttachment(lblLogType.getControl());
        cmbLogType1.getControl().setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(cmbLogType2.getControl(), 0,
                SWT.CENTER);
        data.left = new FormAttachment(cmbLogType1.getControl());
        lblLogTypeData.getControl().setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtDateStart.getControl());
        data.left = new FormAttachment(lblLogTypeData.getControl());
        cmbLogType2.getControl().setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(cmbUser.getControl(), 0, SWT.CENTER);
        data.left = new FormAttachment(0);
        lblUser.getControl().setLayoutData(data);

        data = new FormData();
        // Third row: the user combo sits under the first type combo, at a fixed width of 100
        // pixels.
        data.top = new FormAttachment(cmbLogType1.getControl());
        data.left = new FormAttachment(lblUser.getControl());
        data.width = 100;
        cmbUser.getControl().setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtLimit, 0, SWT.CENTER);
        data.left = new FormAttachment(0);
        lblLimit.getControl().setLayoutData(data);

        data = new FormData();
        // Fourth row: the limit spinner sits under the user combo.
        data.top = new FormAttachment(cmbUser.getControl());
        data.left = new FormAttachment(lblLimit.getControl());
        txtLimit.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtLimit);
        // The search button spans the right half of the form, from 50% to 100% of its width.
        data.left = new FormAttachment(50);
        data.right = new FormAttachment(100);
        btnSearch.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnSearch.getControl());
        data.left = new FormAttachment(0);

        data.right = new FormAttachment(100);
        // A height of 0 keeps the message label collapsed in the layout.
        data.height = 0;
        lblMessage.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblMessage.getControl());
        data.right = new FormAttachment(100);
        data.left = new FormAttachment(0);
        // The table area fills everything below the message label down to the bottom edge.
        data.bottom = new FormAttachment(100);
        tblSearchCallbackComposite.setLayoutData(data);
    }

    /**
     * Reads every filter fresh from the widgets. A blank combo choice or no selected user becomes
     * null, and the two dates form a closed range, so both end dates are included.
     */
    protected XSearchLogCriteria getSearchLogCriteria() {
        XSearchLogCriteria criteria = new XSearchLogCriteria();
        criteria.logType1 = cmbLogType1.getSelection();
        criteria.logType2 = cmbLogType2.getSelection();
        criteria.dateRange = new LocalDateRange(txtDateStart.getDate(),
                txtDateEnd.getDate(), RangeNotation.CLOSED);
        XBaseUser user = cmbUser.getSelection();
        criteria.idUser = user == null ? null : user.getId();
        criteria.limit = txtLimit.getSelection();
        return criteria;
    }

    protected void search() {
        try {
            // The loading view goes up before the request. If building the criteria or sending the
            // request throws, the error view replaces it and shows that exception.
            tblSearchCallbackComposite.showLoadingComposite();

            XSearchLogCriteria criteria = getSearchLogCriteria();
            // The first argument is this composite's hashCode; results arrive through the callback
            // composite's callback, not as a return value.
            LogAccessorClient.getInstance().find(hashCode(),
                    Application.get().getGlobalInstances().getSession(),
                    tblSearchCallbackComposite.getCallback(), criteria);

        } catch (Exception e) {
            tblSearchCallbackComposite.showErrorComposite(null, e);
        }
    }

    /**
     * The current selection, or null when the blank entry is chosen; the same holds for
     * getLogType2.
     */
    public XLogType1 getLogType1() {
        return cmbLogType1.getSelection();
    }

    public XLogType2 getLogType2() {
        return cmbLogType2.getSelection();
    }

    /**
     * Whatever the date field holds now, which can differ from the dates of the last search.
     */
    public LocalDate getStartDate() {
        return txtDateStart.getDate();
    }

    public LocalDate getEndDate() {
        return txtDateEnd.getDate();
    }

    /**
     * Null when no user is selected.
     */
    public XBaseUser getUser() {
        return cmbUser.getSelection();
    }
}
