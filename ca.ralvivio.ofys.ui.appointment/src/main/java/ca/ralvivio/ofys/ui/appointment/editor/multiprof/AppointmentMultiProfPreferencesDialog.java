/*
 * Builds and shows a modal preferences window for the multi-professional appointment view, and
 * writes every change straight to PreferencesSettings as the user makes it. The constructor
 * creates the widgets, ties each one to its own preference key, lays them out with a FormLayout
 * and opens the shell. Nothing is gathered when the window closes. A checkable table, built by
 * createAppointmentFormatControl, lists appointment format fields and saves the checked set under
 * one key. Two checkboxes hold the boolean keys for showing deleted and canceled appointments.
 */
package ca.ralvivio.ofys.ui.appointment.editor.multiprof;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentFormatField;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentFormatterSettingsBased;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.util.PreferencesSettings;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.ArrayList;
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

public class AppointmentMultiProfPreferencesDialog {
  /**
   * Label texts are resolved from Messages once, when the class is initialized, and every dialog
   * instance shares them.
   */
  private static final String PREFERENCES = Messages.getString("PREFERENCES");
  private static final String AFFICHER_LES_RENDEZ_VOUS_SUPPRIMES = Messages.getString("AFFICHER_LES_RENDEZ_VOUS_SUPPRIMES");
  private static final String AFFICHER_LES_RENDEZ_VOUS_ANNULES = Messages.getString("AFFICHER_LES_RENDEZ_VOUS_ANNULES");

  public AppointmentMultiProfPreferencesDialog(final Shell parent)
  {
    // APPLICATION_MODAL blocks input to the application's other windows while this shell is open.
    // SWT.CLOSE adds a close box, which ends the dialog just as the close button below does.
    final Shell dialog = new Shell(parent, SWT.APPLICATION_MODAL | SWT.CLOSE);
    dialog.setText(PREFERENCES);
    dialog.setLayout(new FillLayout());
    // All controls live in this one composite. The FillLayout stretches it over the whole shell,
    // and it gets the FormLayout further down.
    final Composite cStats = new Composite(dialog, SWT.NONE);
    final Label hseparator = new Label(cStats, SWT.HORIZONTAL | SWT.SEPARATOR);
    
    final Button btnShowDeleted = new Button(cStats, SWT.CHECK);
    btnShowDeleted.setText(AFFICHER_LES_RENDEZ_VOUS_SUPPRIMES);
    // The initial state comes from the stored preference, and the listener writes the new value on
    // every toggle, so there is no apply or cancel step.
    btnShowDeleted.setSelection(PreferencesSettings.getInstance().getBoolean("appointment/show_deleted_appointment"));
    btnShowDeleted.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        PreferencesSettings.getInstance().put("appointment/show_deleted_appointment", btnShowDeleted.getSelection());
      }
    });

    final Button btnShowCanceled = new Button(cStats, SWT.CHECK);
    btnShowCanceled.setText(AFFICHER_LES_RENDEZ_VOUS_ANNULES);
    // Same pattern as the deleted checkbox, under its own preference key.
    btnShowCanceled.setSelection(PreferencesSettings.getInstance().getBoolean("appointment/show_canceled_appointment"));
    btnShowCanceled.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        PreferencesSettings.getInstance().put("appointment/show_canceled_appointment", btnShowCanceled.getSelection());
      }
    });



    final MyLabel lblAppointmentFormat = new MyLabel(cStats, "Format du texte du rendez-vous", SWT.WRAP);
    final MyLabel lblAppointmentFormatWarning = new MyLabel(cStats, "de la vue multi-professionnels seulement", SWT.WRAP);
    // The red text sets the second label apart from the first as a warning.
    lblAppointmentFormatWarning.setForeground(ResourceGetter.getColor(255, 0, 0));
    final Table tblAppointmentFormat = createAppointmentFormatControl(cStats);

    final Button btnOk = new Button(cStats, SWT.PUSH);
    btnOk.setText("Fermer");
    // Closing only disposes the window, because each listener has already saved its own setting.
    btnOk.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e)
      {
        dialog.close();
      }
    });



    // spacing is the default gap in pixels between attached controls, and the margins pad the
    // composite's edges.
    FormLayout layout = new FormLayout();
    layout.spacing = 5;
    layout.marginHeight = 5;
    layout.marginWidth = 5;
    cStats.setLayout(layout);

    FormData data;

    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);

    lblAppointmentFormat.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblAppointmentFormat.getControl());
    data.left = new FormAttachment(0);
    lblAppointmentFormatWarning.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(lblAppointmentFormatWarning.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    // The table grows with the window but stops 120 pixels above the bottom. That leaves room for
    // the separator and the two checkboxes stacked below it, with the close button in the corner.
    data.bottom = new FormAttachment(100, -120);
    tblAppointmentFormat.setLayoutData(data);

    data = new FormData();
    // Each control from here on is attached to the one above it, so these top attachments decide
    // the visual order, not the order in which the controls were created.
    data.top = new FormAttachment(tblAppointmentFormat, 5);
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

    data = new FormData();
    // The close button is pinned to the bottom-right corner with a fixed width. It has no top
    // attachment, so it keeps its default height.
    data.bottom = new FormAttachment(100);
    data.right = new FormAttachment(100);
    data.width = UI.STANDARD_BUTTON_WIDTH;
    btnOk.setLayoutData(data);

    // The size is set before centering so that centering uses the final bounds. Shell.open shows
    // the window and returns at once, so the constructor does not wait for the dialog to close.
    dialog.setSize(500, 600);
    UI.centerComposite(dialog, parent);
    dialog.open();
  }

  /**
   * Makes one checkable row for each field in the fixed list below, in that order, and checks the
   * row when the stored EnumSet contains the field. Any toggle rewrites the whole stored format
   * from the checked rows. A stored field that has no row here is therefore dropped at the first
   * toggle.
   */
  private Table createAppointmentFormatControl(final Composite cStats)
  {
    final Table table = new Table(cStats, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);

    EnumSet<AppointmentFormatField> list = AppointmentFormatterSettingsBased.getFormatFromSettings("appointment/multi_prof_appointment_format_pref");
    List<AppointmentFormatField> fields = new ArrayList<>();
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
      // The enum value is kept on the item so the listener can read it back without parsing the
      // row text.
      item.setData(field);
      item.setChecked(list.contains(field));
      item.setText(field.toString());
    }
    table.addListener(SWT.Selection, new Listener() {
      @Override
      public void handleEvent(Event event)
      {
        // SWT reports a checkbox toggle as a Selection event with detail CHECK. Plain row
        // selection carries a different detail and is ignored.
        if (event.detail == SWT.CHECK) {
          List<AppointmentFormatField> list = new ArrayList<>();
          for (TableItem item : table.getItems()) {
            if (item.getChecked()) {
              list.add((AppointmentFormatField) item.getData());
            }
          }
          // This key must stay identical to the one read when the table was filled, or the view
          // will read a different setting than the one saved.
          AppointmentFormatterSettingsBased.setFormatToSettings("appointment/multi_prof_appointment_format_pref", list);
        }
      }
    });
    return table;
  }
}
