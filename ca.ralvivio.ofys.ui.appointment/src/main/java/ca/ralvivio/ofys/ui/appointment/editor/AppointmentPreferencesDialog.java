/*
 * Builds and opens a modal preferences window for the appointment calendar, and stores each choice
 * as soon as its control changes. The constructor reads current values from StatisticCellRenderer,
 * PreferencesSettings and AppointmentFormatterSettingsBased, creates every control inside one
 * Composite, and gives each control a listener that writes the new value straight back to the same
 * source. All controls are then placed with FormLayout attachments: calendar statistics options on
 * the left half, the appointment text format table on the right half, and the show-deleted and
 * show-canceled toggles plus the close button along the lower band. Closing the window saves
 * nothing further, because every change has already been written.
 */
package ca.ralvivio.ofys.ui.appointment.editor;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentFormatField;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentFormatterSettingsBased;
import ca.ralvivio.ofys.ui.appointment.control.StatisticCellRenderer;
import ca.ralvivio.ofys.ui.controls.FontAwareButton;
import ca.ralvivio.ofys.ui.controls.FontAwareLabel;
import ca.ralvivio.ofys.ui.controls.FontAwareShell;
import ca.ralvivio.ofys.ui.controls.FontAwareTable;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.util.PreferencesSettings;
import ca.ralvivio.ofys.ui.library.UI;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class AppointmentPreferencesDialog {
    private static final String PREFERENCES = Messages.getString("PREFERENCES");
    private static final String TYPES_DE_PERIODES_A_INCLURE = Messages.getString("TYPE_DE_PERIODES_A_INCLURE");
    private static final String INCLURE_DES_LES_RENDEZ_VOUS_HORS_PERIODE = Messages.getString("INCLURE_DES_LES_RENDEZ_VOUS_HORS_PERIODE");
    private static final String INCLURE_LES_RENDEZ_VOUS_EN_OVERBOOKING = Messages.getString("INCLURE_LES_RENDEZ_VOUS_EN_OVERBOOKING");
    private static final String AFFICHER_LES_RENDEZ_VOUS_SUPPRIMES = Messages.getString("AFFICHER_LES_RENDEZ_VOUS_SUPPRIMES");
    private static final String AFFICHER_LES_RENDEZ_VOUS_ANNULES = Messages.getString("AFFICHER_LES_RENDEZ_VOUS_ANNULES");
    private static final String CALCUL_STAT_CAL = Messages.getString("CALCUL_STAT_CAL");
    private static final String FORMAT_TEXT_RDV = Messages.getString("FORMAT_TEXT_RDV");
    private static final String FERMER = Messages.getString("FERMER");

    /**
     * All work happens in this constructor and the instance keeps no fields; open() does not
     * block, so the constructor returns while the window stays up.
     */
    public AppointmentPreferencesDialog(Shell parent) {
        // APPLICATION_MODAL blocks input to the application's other windows while this one is
        // open; RESIZE matters because most attachments below are percentages of the width.
        final Shell dialog = new FontAwareShell(parent, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE);
        dialog.setText(PREFERENCES);
        // FillLayout makes the single Composite cStats fill the whole shell.
        dialog.setLayout(new FillLayout());

        Composite cStats = new Composite(dialog, SWT.NONE);
        FontAwareLabel lblCalendarStats = new FontAwareLabel(cStats, SWT.WRAP);
        lblCalendarStats.setText(CALCUL_STAT_CAL);
        lblCalendarStats.setFont(SWT.NONE, SWT.BOLD);
        Label label = new FontAwareLabel(cStats, SWT.WRAP);
        label.setText(TYPES_DE_PERIODES_A_INCLURE);
        // Arrays.binarySearch below only gives a defined result if this array is sorted in
        // ascending order.
        final int[] excludedPeriodTypesPref = StatisticCellRenderer.getExcludedPeriodTypesPref();

        final Table tblPeriodType = new FontAwareTable(cStats, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
        final List<XAppointmentPeriodType> types = AppointmentPlugin.getDefault().getPeriodTypes();

        for (XAppointmentPeriodType type : types) {
            TableItem item = new TableItem(tblPeriodType, SWT.NONE);
            item.setData(type);
            // An item is checked when its id is absent from the excluded array; binarySearch
            // returns a negative value when the key is absent. With excluded {3, 7}, id 5 returns
            // -2 and is checked, while id 7 returns 1 and is unchecked.
            item.setChecked(Arrays.binarySearch(excludedPeriodTypesPref, type.getId().intValue()) < 0);
            // A leading asterisk marks inactive period types; they are still listed and can still
            // be excluded.
            item.setText((type.isActive() ? "" : "*") + type.getText());
        }
        tblPeriodType.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // SWT sets detail to CHECK only when a checkbox is toggled, so selecting a row
                // without toggling it stores nothing.
                if (event.detail == SWT.CHECK) {
                    // The excluded list is rebuilt from every unchecked item instead of applying
                    // just the toggled one, so the stored preference matches the whole table;
                    // types.size() is an upper bound for its capacity.
                    IntArrayList list = new IntArrayList(types.size());
                    for (TableItem item : tblPeriodType.getItems()) {
                        if (!item.getChecked()) {
                            list.add(((XAppointmentPeriodType) item.getData()).getId().intValue());
                        }
                    }
                    StatisticCellRenderer.setExcludedPeriodTypesPref(list);
                    return;
                }
            }
        });

        final Button btnIncludeAppointmentOutsidePeriods = new FontAwareButton(cStats, SWT.CHECK | SWT.WRAP);
        btnIncludeAppointmentOutsidePeriods.setText(INCLURE_DES_LES_RENDEZ_VOUS_HORS_PERIODE);
        // The initial state comes from StatisticCellRenderer, and the listener writes each toggle
        // back to it at once.
        btnIncludeAppointmentOutsidePeriods.setSelection(StatisticCellRenderer.getIncludeAppointmentOutsidePeriod());
        btnIncludeAppointmentOutsidePeriods.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                StatisticCellRenderer.setIncludeAppointmentOutsidePeriod(btnIncludeAppointmentOutsidePeriods.getSelection());
            }
        });

        final Button btnIncludeOverbooking = new FontAwareButton(cStats, SWT.CHECK | SWT.WRAP);
        btnIncludeOverbooking.setText(INCLURE_LES_RENDEZ_VOUS_EN_OVERBOOKING);
        btnIncludeOverbooking.setSelection(StatisticCellRenderer.getIncludeOverbooking());
        btnIncludeOverbooking.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                StatisticCellRenderer.setIncludeOverbooking(btnIncludeOverbooking.getSelection());
            }
        });

        // The vertical separator divides the two halves and the horizontal one sits above the
        // display toggles; both are positioned by the attachments further down.
        Label vseparator = new Label(cStats, SWT.SEPARATOR|SWT.VERTICAL);
        Label hseparator = new Label(cStats, SWT.SEPARATOR|SWT.HORIZONTAL);
        final Button btnShowDeleted = new FontAwareButton(cStats, SWT.CHECK);
        btnShowDeleted.setText(AFFICHER_LES_RENDEZ_VOUS_SUPPRIMES);
        // The same preference key string is used for both reading and writing, so the box and the
        // stored value stay in step.
        btnShowDeleted.setSelection(PreferencesSettings.getInstance().getBoolean("appointment/show_deleted_appointment"));
        btnShowDeleted.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                PreferencesSettings.getInstance().put("appointment/show_deleted_appointment", btnShowDeleted.getSelection());
            }
        });

        final Button btnShowCanceled = new FontAwareButton(cStats, SWT.CHECK);
        btnShowCanceled.setText(AFFICHER_LES_RENDEZ_VOUS_ANNULES);
        btnShowCanceled.setSelection(PreferencesSettings.getInstance().getBoolean("appointment/show_canceled_appointment"));
        btnShowCanceled.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                PreferencesSettings.getInstance().put("appointment/show_canceled_appointment", btnShowCanceled.getSelection());
            }
        });

        MyLabel lblAppointmentFormat = new MyLabel(cStats, FORMAT_TEXT_RDV, SWT.WRAP);
        lblAppointmentFormat.setFont(SWT.NONE, SWT.BOLD);
        // Builds the format table on cStats so that the FormLayout set below also positions it.
        Table tblAppointmentFormat = createAppointmentFormatControl(cStats);

        // Only closes the window; every preference has already been stored by its own listener.
        Button btnOk = new FontAwareButton(cStats, SWT.PUSH);
        btnOk.setText(FERMER);
        btnOk.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                dialog.close();
            }

        });

        // One FormLayout positions every child of cStats; spacing applies wherever a control is
        // attached to another control without an explicit offset.
        FormLayout layout = new FormLayout();
        layout.spacing = 5;
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        cStats.setLayout(layout);

        // The left column spans from 0 to 50 percent of the width, so it shrinks and grows with
        // the window.
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(50);
        lblCalendarStats.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblCalendarStats, 10);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(50);
        label.setLayoutData(data);

        // The period table stretches from under its label down to the out-of-period checkbox, so
        // it takes whatever height is left in the left column.
        data = new FormData();
        data.top = new FormAttachment(label);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(50);
        data.bottom = new FormAttachment(btnIncludeAppointmentOutsidePeriods);
        tblPeriodType.setLayoutData(data);

        // The left column is chained upward from the bottom: this box sits on the overbooking box,
        // which is pinned 120 pixels above the bottom of cStats, keeping that band free for the
        // lower controls.
        data = new FormData();
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(50);
        data.bottom = new FormAttachment(btnIncludeOverbooking);
        btnIncludeAppointmentOutsidePeriods.setLayoutData(data);

        data = new FormData();
        data.left = new FormAttachment(0);
        data.bottom = new FormAttachment(100, -120);
        btnIncludeOverbooking.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(vseparator);
        lblAppointmentFormat.setLayoutData(data);

        // The vertical separator starts 5 pixels right of the midline and ends level with the
        // bottom edge of the overbooking box, because SWT.BOTTOM aligns the two bottom edges.
        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(50, 5);
        data.bottom = new FormAttachment(btnIncludeOverbooking, 0, SWT.BOTTOM);
        vseparator.setLayoutData(data);

        // The format table's top is aligned with the period table's top so both lists start at the
        // same height, and its bottom uses the same 120-pixel band as the left column.
        data = new FormData();
        data.top = new FormAttachment(tblPeriodType, 0, SWT.TOP);
        data.left = new FormAttachment(vseparator, 5);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100, -120);
        tblAppointmentFormat.setLayoutData(data);

        // Attaching to vseparator places the horizontal separator just below the statistics area,
        // across the full width.
        data = new FormData();
        data.top = new FormAttachment(vseparator, 5);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100);
        hseparator.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(hseparator, 5);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100);
        btnShowDeleted.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnShowDeleted, 5);
        data.left = new FormAttachment(0, 5);
        data.right = new FormAttachment(100);
        btnShowCanceled.setLayoutData(data);



        // The close button is pinned to the bottom-right corner with a fixed standard width.
        data = new FormData();
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100);
        data.width = UI.STANDARD_BUTTON_WIDTH;
        btnOk.setLayoutData(data);

        // The fixed starting size of 700 by 540 must leave room for the 120-pixel lower band used
        // by the attachments above.
        dialog.setSize(700,540);
        UI.centerComposite(dialog, parent);
        dialog.open();
    }

    /**
     * Fills a check table with a fixed list of fourteen format fields, each checked when the
     * stored format contains it, and saves the checked set whenever a box is toggled. Only these
     * fields can be toggled, and saving rebuilds the setting from the table, so a stored field
     * outside this list is not carried over.
     */
    private Table createAppointmentFormatControl(Composite cStats) {
        final Table table = new FontAwareTable(cStats, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
        final EnumSet<AppointmentFormatField> list = AppointmentFormatterSettingsBased.getFormatFromSettings("appointment/appointment_format_pref");

        // The order of this list sets the display order and also the order in which fields are
        // saved.
        List<AppointmentFormatField> fields = new ArrayList<AppointmentFormatField>();
        fields.add(AppointmentFormatField.TIME);
        fields.add(AppointmentFormatField.DURATION);
        fields.add(AppointmentFormatField.NOTE);
        fields.add(AppointmentFormatField.STATUS);
        fields.add(AppointmentFormatField.PATIENT_STATUS);
        fields.add(AppointmentFormatField.PATIENT_NAME);
        fields.add(AppointmentFormatField.PATIENT_NAME_BIRTHDATE_SEX);
        fields.add(AppointmentFormatField.PATIENT_NAM);
        fields.add(AppointmentFormatField.PATIENT_NAM_EXP);
        fields.add(AppointmentFormatField.PATIENT_NO);
        fields.add(AppointmentFormatField.PATIENT_PHONE1);
        fields.add(AppointmentFormatField.PATIENT_PHONE2);
        fields.add(AppointmentFormatField.PATIENT_STATUS_B2B);
        fields.add(AppointmentFormatField.PATIENT_TREATING_PROF);
        for (AppointmentFormatField field : fields) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setData(field);
            item.setChecked(list.contains(field));
            item.setText(field.toString());
        }
        table.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                // The setting is rebuilt from all checked items in table order, not from the
                // single toggled item.
                if (event.detail == SWT.CHECK) {
                    List<AppointmentFormatField> list = new ArrayList<AppointmentFormatField>();
                    for (TableItem item : table.getItems()) {
                        if (item.getChecked()) {
                            list.add((AppointmentFormatField) item.getData());
                        }
                    }
                    AppointmentFormatterSettingsBased.setFormatToSettings("appointment/appointment_format_pref", list);
                    return;
                }
            }
        });

        return table;
    }
}
