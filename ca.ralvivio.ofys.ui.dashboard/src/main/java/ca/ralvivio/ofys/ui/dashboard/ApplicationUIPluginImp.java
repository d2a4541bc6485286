/*
 * Carries out UI requests for the desktop client behind IApplicationUiPlugin: opening editors and
 * dialogs, setting the current patient, copying text and launching programs. Most methods wrap the
 * work in a Runnable queued with asyncExec on the default SWT Display, so it runs later on the UI
 * thread and the method returns before anything opens. For that reason the boolean results only
 * say that a request was queued, or was refused up front, not that an editor actually opened. The
 * one shared state is the clipboard, created lazily inside a UI-thread runnable. The last methods
 * answer fixed platform questions.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.IApplicationUiPlugin;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxSend;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.ui.appointment.editor.recall.PatientRecallEditor2;
import ca.ralvivio.ofys.ui.appointment.menu.OpenAppointmentAction;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.controls.template.editor.TemplateEditor;
import ca.ralvivio.ofys.ui.controls.template.editor.XTemplateContainer;
import ca.ralvivio.ofys.ui.intro.ClientSessionTimeoutTool;
import ca.ralvivio.ofys.ui.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.laboresults.editor.LaboResultsEditor;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonMultiEditorFactory;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.person.print.PatientPrintDialog;
import ca.ralvivio.util1.StringUtils;

import ca.ralvivio.ofys.ui.task.wizard.TaskWizard;
import ca.ralvivio.ofys.ui.task.wizard.TaskWizardDialog;
import java.util.Date;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.time.FastDateFormat;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

class ApplicationUIPluginImp implements IApplicationUiPlugin
{
  private static Logger logger = Logger.getLogger(ApplicationUIPluginImp.class.getName());
  /**
   * Null until the first non-empty copyToClipboard request runs on the UI thread; that clipboard
   * is then reused for later copies.
   */
  private Clipboard clipboard;

  @Override
  public void notifyUserInteraction()
  {
    // Both the client session timer and the intro plugin's application timer are reset, so any
    // user activity postpones both timeouts.
    ClientSessionTimeoutTool.getInstance().resetTimer();
    IntroPlugin.getDefault().getApplicationTimeoutTool().resetTimer();
  }

  /**
   * Return a Print By notice containing the current user andthe current time <br>
   * Format : printed by USERNAME DATE TIME - confidentiel . <br>
   * 
   * @return the date time notice.
   */
  @Override
  public String getPrintedByNotice()
  {
    String printedBy = Messages.getString("PRINTED_BY");
    printedBy += " " + LibPlugin.getUserName();
    // The date pattern comes from the user's format preference with " HH:mm" appended for 24-hour
    // time; a preference of yyyy-MM-dd, for example, gives the pattern "yyyy-MM-dd HH:mm".
    printedBy += " " + FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString() + " HH:mm").format(new Date());
    printedBy += " - " + Messages.getString("CONFIDENTIAL");
    return printedBy;
  }

  @Override
  public boolean openAppointmentMultiProfEditor()
  {

    Display.getDefault().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        OpenAppointmentAction.openAppointmentMultiProfEditor(null);
      }
    });

    // Returns true as soon as the request is queued; the editor opens later on the UI thread.
    return true;
  }

  @Override
  public boolean openAppointmentEditor(final XBaseProfessionnal professionnal)
  {
    // Nothing is queued and false is returned when the professional is null or does not use
    // appointments.
    if (professionnal != null && professionnal.isUseAppointment())
    {
      Display.getDefault().asyncExec(new Runnable()
      {
        @Override
        public void run()
        {
          OpenAppointmentAction.openAppointmentEditor(professionnal);
        }
      });

      return true;
    }
    else
      return false;
  }

  @Override
  public boolean openTemplateEditor(final Integer type)
  {
    Display.getDefault().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          XCompletionProposalType xcpt = XCompletionProposalType.getType(type);
          // A type code with no matching XCompletionProposalType falls back to EFORM_ADAPTER,
          // while the original code is still passed to the container.
          if (xcpt == null)
            xcpt = XCompletionProposalType.EFORM_ADAPTER;
          XTemplateContainer xtc = new XTemplateContainer(xcpt, type);
          // Loaded inside the try, before opening, so a load failure is logged and no editor
          // opens.
          xtc.load();

          BaseEditor.openEditor(xtc, TemplateEditor.class.getName());

        }
        catch (Exception e)
        {
          // The failure can only be logged here, because the caller already received true when the
          // runnable was queued.
          logger.log(Level.SEVERE, "Unable to open template editor: type=" + type, e);
        }
      }
    });

    return true;
  }

  @Override
  public void openPatientEditEditor(final XPatient patient)
  {
    Display.getDefault().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        PersonMultiEditorFactory.openPatient(patient);
      }
    });
  }

  @Override
  public void openEncounterEditor(final XPatient patient)
  {
    // The patient's encounters are in the patient's file.
    openPatientEditEditor(patient);
  }

  @Override
  public void openNewRecallEditor(final XPatient patient)
  {
    Display.getDefault().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        String editorClass = PatientRecallEditor2.class.getName();
        org.eclipse.ui.IEditorInput editorInput = null;
        try
        {
          // A new, unsaved recall is bound to the patient and wrapped as the editor input for the
          // recall editor.
          XPatientRecall recall = new XPatientRecall();
          recall.setPatient(patient);
          IEditorInput input = new EditorInput(recall);
          if (input != null)
            BaseEditor.openEditor(input, editorClass);
        }
        catch (Exception e)
        {
          String input = null;
          try
          {
            input = String.valueOf(editorInput);
          }
          catch (Exception e2)
          {
            input = e2.getMessage();
          }
          logger.log(Level.SEVERE, "Failed to open editor " + editorClass + "with input " + input, e);
        }

      }

    });

  }

  @Override
  public boolean openNewPatientEditor()
  {
    boolean success;
    // This try covers only the queuing call; exceptions thrown later inside the runnable run on
    // the UI thread and do not change the result.
    try
    {
      Display.getDefault().asyncExec(new Runnable()
      {
        @Override
        public void run()
        {
          // Session and client preferences are each checked for null before the multiple-windows
          // preference is read.
          if (Application.get().getGlobalInstances().getSession() != null && Application.get().getGlobalInstances().getSession().getClientPreferences() != null
              && Application.get().getGlobalInstances().getSession().getClientPreferences().isMultiplePatientWindows())
          {
            // A new, empty XBasePatient makes the editor start on a blank patient.
            BaseEditor.openEditorSafePlain(new EditorInput(new XBasePatient()), PatientMultiEditor.class.getName());
          }
          else
          {
            BaseEditor.openEditorSafePlain(new EditorInput(new XBasePatient()), PatientMultiEditor.class.getName());
          }

        }
      });
      success = true;
    }
    catch (Exception e1)
    {
      success = false;
    }
    return success;
  }

  @Override
  public void openNewMessage(final MessageLink mlArg)
  {
    // As the toolbar's message button: the task wizard, linked to the message link.
    Display.getDefault().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        new TaskWizardDialog(UI.getWorkbenchShell(), new TaskWizard(null, mlArg)).open();
      }
    });
  }

  @Override
  public void openLaboEditor(final XBaseLaboResultsProfessionnal laboResultsProfessionnal)
  {
    if (laboResultsProfessionnal != null)
    {
      Display.getDefault().asyncExec(new Runnable()
      {
        @Override
        public void run()
        {
          // The editor receives clone() rather than the caller's object, while the SEEN status
          // below is added to the caller's object.
          EditorInput input = new EditorInput(laboResultsProfessionnal.clone());
          IEditorPart editor = BaseEditor.openEditorSafe(input, LaboResultsEditor.class.getName());
          if (editor != null)
          {
            // SEEN is added only when openEditorSafe returned an editor, and only if it is not
            // already present, so it is never added twice.
            EnumSet<XLaboResultsProfessionnalStatus> status = laboResultsProfessionnal.getStatus();
            if (!status.contains(XLaboResultsProfessionnalStatus.SEEN))
              laboResultsProfessionnal.addXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.SEEN);
          }
        }
      });
    }
  }

  @Override
  public void openLaboEditor(final XLaboResultsProfessionnal laboResultsProfessionnal)
  {
    if (laboResultsProfessionnal != null)
    {
      Display.getDefault().asyncExec(new Runnable()
      {
        @Override
        public void run()
        {
          // Same flow as the other overload: open on a clone, then mark the caller's object SEEN
          // if the editor opened.
          EditorInput input = new EditorInput(laboResultsProfessionnal.clone());
          IEditorPart editor = BaseEditor.openEditorSafe(input, LaboResultsEditor.class.getName());
          if (editor != null)
          {
            EnumSet<XLaboResultsProfessionnalStatus> status = laboResultsProfessionnal.getStatus();
            if (!status.contains(XLaboResultsProfessionnalStatus.SEEN))
              laboResultsProfessionnal.addXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.SEEN);
          }
        }
      });
    }
  }

  @Override
  public void openPatientImageEditor(final XPatientImage patientImageInfo)
  {
    Display.getDefault().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {

        // No editor class is passed here, unlike the labo and template editors; openEditorSafe
        // receives only the input.
        IEditorInput input = new EditorInput(patientImageInfo);
        if (input != null)
          BaseEditor.openEditorSafe(input);
      }
    });
  }

  @Override
  public void openPatientImageEditor(final XBasePatientImage patientImageInfo)
  {
    Display.getDefault().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {

        IEditorInput input = new EditorInput(patientImageInfo);
        if (input != null)
          BaseEditor.openEditorSafe(input);
      }
    });
  }

  @Override
  public void openFaxEditor(final XFaxSend patientImageInfo)
  {
    Display.getDefault().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        IEditorInput input = new EditorInput(patientImageInfo);
        if (input != null)
          BaseEditor.openEditorSafe(input);
      }
    });
  }

  @Override
  public void dispose()
  {
  }

  @Override
  public void setCurrentPatient(final Integer idPatient)
  {
    Display.getDefault().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {

        // The patient is looked up by id on the UI thread, then set as current through the person
        // plugin controller.
        XPatient pat = PatientUtil.getXPatient(idPatient);
        Application.get().getPersonPluginController().setCurrentPatient(pat);
      }

    });

  }

  @Override
  public void openPatientPrintDialog(final IPatient patient)
  {
    Display.getDefault().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        // With no session, the cannot-connect message is shown; with a session that cannot reach
        // the server, nothing is shown and no dialog opens.
        XSession session = Application.get().getGlobalInstances().getSession();
        if (session != null)
        {
          if (Application.get().getGlobalInstances().canConnectToServer())
          {
            new PatientPrintDialog(UI.getWorkbenchShell(), patient).open();
          }
        }
        else
          MessageUtil.cannotConnectToServerExceptionMsg();

      }
    });

  }

  @Override
  public void openEncounterPrintDialog(final XEncounter encounter)
  {

    Display.getDefault().asyncExec(new Runnable()
    {
      @Override
      public void run()
      {
        PrintDialog2 dialog = new PrintDialog2(UI.getWorkbenchShell(), encounter);
        // The dialog's shell is centered over the workbench shell before the dialog opens.
        UI.centerComposite(dialog.getShell(), UI.getWorkbenchShell());
        dialog.open();
      }
    });

  }

  @Override
  public void programLaunch(String url)
  {
    // Runs directly on the caller's thread, unlike the other requests; SWT's Program.launch hands
    // the string to the operating system's associated program.
    Program.launch(url);
  }

  @Override
  public void copyToClipboard(final String text)
  {
    try
    {
      // Null or empty text queues nothing, so the clipboard is never created or overwritten for
      // it.
      if (StringUtils.isNotEmpty(text))
      {
        Display.getDefault().asyncExec(new Runnable()
        {
          @Override
          public void run()
          {
            // The clipboard is created on the UI thread, inside the runnable, because SWT ties it
            // to the Display it is built with.
            if (clipboard == null)
              clipboard = new Clipboard(Display.getDefault());
            clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
          }
        });
      }
    }
    catch (Exception e)
    {
      // Only failures while queuing reach this catch; errors in the runnable happen later on the
      // UI thread.
      logger.log(Level.SEVERE, "Copy to clipboard error", e);
    }

  }

  @Override
  public boolean isWindowsDesktop()
  {
    // Reports the platform flag that LibPlugin holds.
    return LibPlugin.ON_WIN;
  }

  @Override
  public boolean isOfysProWeb()
  {
    // This implementation always identifies itself as the local client, never as the web client.
    return false;
  }

  @Override
  public boolean isOfysProLocal()
  {
    return true;
  }

}
