/*
 * Shows and edits one professional's note on a scanned patient image, next to a read-only notes
 * history pane and a section title that names the patient's next appointment. The constructor
 * builds and lays out the controls. It wires listeners, each an EditorModifyListener bound to the
 * editor, that write every edit straight into the record returned by
 * getSessionProfessionnalPatientImageProfessionnal. setPatientImage remembers the already saved
 * note so the verify listener keeps it read-only. showDataObject fills the controls from that
 * record, renders the image's notes history with one font per line, and starts an asynchronous
 * appointment lookup that later rewrites the section title on the UI thread.
 */
package ca.ralvivio.ofys.ui.scan.singleview;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.IProposalListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.date.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class NoteSection extends BaseScanSingleViewSection {
  private static final Logger logger = Logger.getLogger(NoteSection.class.getName());

  private static final String A_REGLER = Messages.getString("BaseScanEditor.A_REGLER"); //$NON-NLS-1$
  /**
   * Base section title; showDataObject and showFuturAppointments append a suffix to it: " ...",
   * the next appointment, or the none message.
   */
  private static final String NOTE_HISTORIC = Messages.getString("NOTES") + " - " + Messages.getString("BaseScanEditor.PROCHAIN_RDVS"); //$NON-NLS-1$ //$NON-NLS-2$

  private static final String OPEN_WITH_FILE = Messages.getString("OPEN_WITH_FILE"); //$NON-NLS-1$
  private static final String OPEN_WITH_FILE_TTT = Messages.getString("OPEN_WITH_FILE_TTT"); //$NON-NLS-1$

  private static final String SIGNER = Messages.getString("BaseScanEditor.SIGNER"); //$NON-NLS-1$
  private static final String SIGNE_RETIRE_RESULTAT_LISTE = Messages.getString("BaseScanEditor.SIGNE_RETIRE_RESULTAT_LISTE"); //$NON-NLS-1$

  /**
   * The reluctant group stops at the nearest closing tilde, so "~A~ x ~B~" yields the keys A and B
   * rather than "A~ x ~B".
   */
  private static final Pattern patternStringToExtract = Pattern.compile("~(.*?)~");

  /**
   * Each bracket class holds one character, so these eight patterns match the literal tags <p>,
   * </p>, <bp>, </bp>, <i>, </i>, <bi> and </bi>.
   */
  private static final Pattern patternNormalStart = Pattern.compile("([<][p][>])");
  private static final Pattern patternNormalEnd = Pattern.compile("([<][/][p][>])");
  private static final Pattern patternBoldNormalStart = Pattern.compile("([<][b][p][>])");
  private static final Pattern patternBoldNormalEnd = Pattern.compile("([<][/][b][p][>])");
  private static final Pattern patternItalicStart = Pattern.compile("([<][i][>])");
  private static final Pattern patternItalicEnd = Pattern.compile("([<][/][i][>])");
  private static final Pattern patternBoldItalicStart = Pattern.compile("([<][b][i][>])");
  private static final Pattern patternBoldItalicEnd = Pattern.compile("([<][/][b][i][>])");

  /**
   * One font per markup kind used in the history pane: <p> Arial, <bp> Arial bold, <i> Times
   * italic, <bi> Times bold italic, all size 12.
   */
  private Font fontArial;
  private Font fontArialBold;
  private Font fontTimesItalique;
  private Font fontTimesBoldItalique;

  private Color black;

  protected IProposalListener proposalListener;
  protected IProposalListener proposalListenerNote;

  private FormToolkit toolkit;
  private Section section;
  private BaseEditor editor;

  protected SourceViewer viewerNotesAndHistoric;
  protected TemplateAssistText txtNote;
  protected Composite compNote;
  protected MyButton chkToResolve;
  protected MyButton chkOpenWithFile;
  protected MyButton cmdSign;

  /**
   * Note text saved before editing began; while it is non-blank, the verify listener rejects any
   * change that starts inside it. Null or blank leaves the whole field editable.
   */
  protected String initialNote;

  public NoteSection(final BaseEditor editor, final Composite parent, final FormToolkit toolkit) {
    super();
    this.editor = editor;
    this.toolkit = toolkit;

    // Expanded twistie section whose client composite holds every control below, so collapsing it
    // hides them all.
    this.section = this.toolkit.createSection(parent, ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
    this.section.setText(NoteSection.NOTE_HISTORIC);
    this.toolkit.createCompositeSeparator(this.section);
    this.compNote = this.toolkit.createComposite(this.section, SWT.NONE);
    this.section.setClient(this.compNote);
    // Multi-line, wrapping note field with SCAN_NOTE template completion, decorated at its
    // top-left corner.
    this.txtNote = new TemplateAssistText(this.compNote, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL, this.toolkit);
    this.txtNote.setType(XCompletionProposalType.SCAN_NOTE);
    ControlDecorator.decorateWithEditProposal(this.txtNote, SWT.TOP | SWT.LEFT);
    this.cmdSign = new MyButton(this.compNote, NoteSection.SIGNER, SWT.PUSH, this.toolkit);
    this.cmdSign.setToolTipText(NoteSection.SIGNE_RETIRE_RESULTAT_LISTE);
    this.chkToResolve = new MyButton(this.compNote, NoteSection.A_REGLER, SWT.CHECK, this.toolkit);
    this.chkOpenWithFile = new MyButton(this.compNote, NoteSection.OPEN_WITH_FILE, SWT.CHECK, this.toolkit);
    this.chkOpenWithFile.setToolTipText(NoteSection.OPEN_WITH_FILE_TTT);
    // History viewer built with no vertical ruler and made read-only; its text is only set from
    // showDataObject.
    this.viewerNotesAndHistoric = new SourceViewer(this.compNote, null, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
    this.viewerNotesAndHistoric.setEditable(false);

    this.fontArial = ResourceGetter.getFont("Arial", 12, SWT.NORMAL, true); //$NON-NLS-1$
    this.fontArialBold = ResourceGetter.getFont("Arial", 12, SWT.BOLD, true); //$NON-NLS-1$
    this.fontTimesItalique = ResourceGetter.getFont("Times", 12, SWT.ITALIC, true); //$NON-NLS-1$
    this.fontTimesBoldItalique = ResourceGetter.getFont("Times", 12, SWT.BOLD | SWT.ITALIC, true); //$NON-NLS-1$

    this.black = ResourceGetter.getColor(0, 0, 0);

    ResourceGetter.linkResourceWithWidgetLife(this.fontArial, this.section);
    ResourceGetter.linkResourceWithWidgetLife(this.fontArialBold, this.section);
    ResourceGetter.linkResourceWithWidgetLife(this.fontTimesItalique, this.section);
    ResourceGetter.linkResourceWithWidgetLife(this.fontTimesBoldItalique, this.section);
    ResourceGetter.linkResourceWithWidgetLife(this.black, this.section);

    // Preferred sizes are measured before layout so that each button row is as tall as its own
    // control needs and the column is as wide as the open-with-file checkbox.
    final Point ptOpen = this.chkOpenWithFile.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
    final Point ptRegler = this.chkToResolve.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
    final Point ptSign = this.cmdSign.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);

    final FormLayout layout = new FormLayout();
    layout.spacing = 2;
    this.compNote.setLayout(layout);
    FormData data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    // The note field ends 100 px left of the middle: in a 1000 px wide composite it covers 0 to
    // 400 px, leaving the button column and the viewer the remaining 600 px.
    data.right = new FormAttachment(50, -100);
    data.bottom = new FormAttachment(100);
    this.txtNote.getControl().setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(0, 0);
    data.left = new FormAttachment(this.txtNote.getControl(), 3);
    data.width = ptOpen.x;
    data.height = ptSign.y;
    this.cmdSign.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(this.cmdSign.getControl(), 0);
    data.left = new FormAttachment(this.txtNote.getControl(), 3);
    // Right edge is aligned to the sign button's right edge, so all three buttons share the width
    // ptOpen.x and stack downward from the top.
    data.right = new FormAttachment(this.cmdSign.getControl(), 0, SWT.RIGHT);
    data.height = ptRegler.y;
    this.chkToResolve.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(this.chkToResolve.getControl(), 0);
    data.left = new FormAttachment(this.txtNote.getControl(), 3);
    data.right = new FormAttachment(this.cmdSign.getControl(), 0, SWT.RIGHT);
    data.height = ptOpen.y;
    this.chkOpenWithFile.setLayoutData(data);
    data = new FormData();
    data.top = new FormAttachment(0, 0);
    // The viewer starts 3 px right of the button column and stretches to the right and bottom
    // edges, taking whatever width the note field and buttons leave.
    data.left = new FormAttachment(this.cmdSign.getControl(), 3);
    data.right = new FormAttachment(100);
    data.bottom = new FormAttachment(100, 0);
    this.viewerNotesAndHistoric.getControl().setLayoutData(data);

    // The initial note is read-only: only text after it may be changed
    this.txtNote.getStyledText().addVerifyListener(new VerifyListener() {

      @Override
      public void verifyText(final VerifyEvent e) {
        if (StringUtils.isNotBlank(NoteSection.this.initialNote)) {
          // e.start is the offset where the change begins. With an initial note "abc" (length 3),
          // typing at offset 2 is refused and typing at offset 3 is allowed, so the saved text
          // stays as it was.
          e.doit = e.start >= NoteSection.this.initialNote.length();
        }
      }
    });

    this.txtNote.getStyledText().addModifyListener(new EditorModifyListener(getEditor()) {

      @Override
      public void edited(final Event e) {
        // With no session professional record the typed text is kept only in the widget and is not
        // stored anywhere.
        final XPatientImageProfessionnal s = getSessionProfessionnalPatientImageProfessionnal();
        if (s != null) {
          s.setNote(NoteSection.this.txtNote.getText());
        }
      }
    });

    this.chkToResolve.addSelectionListener(new EditorModifyListener(getEditor()) {

      @Override
      public void edited(final Event e) {
        // The checkbox state is mirrored into the record's status set: checked adds TO_RESOLVE,
        // unchecked removes it.
        final XPatientImageProfessionnal s = getSessionProfessionnalPatientImageProfessionnal();
        if (s != null) {
          if (NoteSection.this.chkToResolve.getSelection()) {
            s.addXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus.TO_RESOLVE);
          } else {
            s.removeXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus.TO_RESOLVE);
          }
        }
      }
    });

    this.chkOpenWithFile.addSelectionListener(new EditorModifyListener(getEditor()) {

      @Override
      public void edited(final Event e) {
        // Same mirroring as the to-resolve box, for the OPEN_WITH_FILE status.
        final XPatientImageProfessionnal s = getSessionProfessionnalPatientImageProfessionnal();
        if (s != null) {
          if (NoteSection.this.chkOpenWithFile.getSelection()) {
            s.addXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus.OPEN_WITH_FILE);
          } else {
            s.removeXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus.OPEN_WITH_FILE);
          }
        }
      }
    });

    this.cmdSign.addSelectionListener(new EditorModifyListener(getEditor(), SWT.Selection) {

      @Override
      public void edited(final Event event) {
        // The sign time is set to the current UTC time before doSave is called, so the save
        // includes it. Once the record carries a signed time, showDataObject leaves this button
        // disabled.
        final XPatientImageProfessionnal pip = getSessionProfessionnalPatientImageProfessionnal();
        if (pip != null) {
          pip.setSignedDatetime(DateUtil.nowUTC());
          NoteSection.this.getEditor().doSave((Runnable) null);
        }
      }
    });
  }

  @Override
  public void showDataObject() {
    final XPatientImage patientImage = getPatientImage();
    if (patientImage != null) {
      // Placeholder title while the asynchronous lookup runs; if the server cannot be reached it
      // stays like this.
      this.section.setText(NoteSection.NOTE_HISTORIC + " ...");
      showFuturAppointments(getPatient(), this.section);
      final XPatientImageProfessionnal pip = getSessionProfessionnalPatientImageProfessionnal();
      // No record for the session professional: all inputs are cleared and disabled, but the
      // history pane below is still filled.
      if (pip == null) {
        this.txtNote.setText(null);
        this.chkToResolve.setSelection(false);
        this.chkOpenWithFile.setSelection(false);
        this.txtNote.setEnabled(false);
        this.chkToResolve.setEnabled(false);
        this.chkOpenWithFile.setEnabled(false);
        this.cmdSign.setEnabled(false);
      } else {
        this.txtNote.setEnabled(true);
        this.chkToResolve.setEnabled(true);
        this.chkToResolve.setSelection(pip.getStatus().contains(XPatientImageProfessionnalStatus.TO_RESOLVE));
        this.chkOpenWithFile.setEnabled(true);
        this.chkOpenWithFile.setSelection(pip.getStatus().contains(XPatientImageProfessionnalStatus.OPEN_WITH_FILE));
        this.txtNote.setText(pip.getNote());
        // Signing is offered only while the record has no signed time.
        this.cmdSign.setEnabled(pip.getSignedDatetime() == null);
      }
      String texte = patientImage.notesHistory;
      // Replace every ~key~ by its translated message
      final Matcher matcher = patternStringToExtract.matcher(texte);
      // The matcher walks the original string while the replacements are made on the texte copy.
      // StringUtils.replace changes every occurrence, so in "~A~ and ~A~" both are translated on
      // the first find and the second find replaces nothing.
      while (matcher.find()) {
        final String extractedStringKey = matcher.group(1);
        texte = StringUtils.replace(texte, "~" + extractedStringKey + "~", Messages.getString(extractedStringKey));
      }

      try {
        // Convert the <p>, <bp>, <i> and <bi> markup into lines with their own font
        final StringBuilder newTexte = new StringBuilder();
        int newStart = 0;
        final TextStyle style = new TextStyle();
        final List<StyleRange> l = new ArrayList<StyleRange>();
        Matcher mns = patternNormalStart.matcher(texte);
        Matcher mne = patternNormalEnd.matcher(texte);
        Matcher mbns = patternBoldNormalStart.matcher(texte);
        Matcher mbne = patternBoldNormalEnd.matcher(texte);
        Matcher mis = patternItalicStart.matcher(texte);
        Matcher mie = patternItalicEnd.matcher(texte);
        Matcher mbis = patternBoldItalicStart.matcher(texte);
        Matcher mbie = patternBoldItalicEnd.matcher(texte);
        StyleRange sra = new StyleRange(style);
        int lastSrEnd = 0;
        final Map<Integer, String> mapText = new HashMap<Integer, String>();
        final Map<Integer, Font> mapFont = new HashMap<Integer, Font>();
        String temp = "";

        newStart = 0;
        // For each <p> tag, the first </p> found from the same start offset closes it. The text
        // between them is stored under the offset of that closing tag, and the search resumes
        // after it. A start tag with no later end tag makes mne.start() throw
        // IllegalStateException, which sends control to the catch block.
        while (mns.find(newStart)) {
          mne.find(newStart);
          temp = texte.substring(mns.end(), mne.start());
          mapText.put(new Integer(mne.start()), temp);
          mapFont.put(new Integer(mne.start()), this.fontArial);
          newStart = mne.end();
        }

        newStart = 0;
        // The same pairing is repeated for <bp>, <i> and <bi>. Each kind uses its own matchers and
        // keys, so the four loops can fill the two maps in any order.
        while (mbns.find(newStart)) {
          mbne.find(newStart);
          temp = texte.substring(mbns.end(), mbne.start());
          mapText.put(new Integer(mbne.start()), temp);
          mapFont.put(new Integer(mbne.start()), this.fontArialBold);
          newStart = mbne.end();
        }

        newStart = 0;
        while (mis.find(newStart)) {
          mie.find(newStart);
          temp = texte.substring(mis.end(), mie.start());
          mapText.put(new Integer(mie.start()), temp);
          mapFont.put(new Integer(mie.start()), this.fontTimesItalique);
          newStart = mie.end();
        }

        newStart = 0;
        while (mbis.find(newStart)) {
          mbie.find(newStart);
          temp = texte.substring(mbis.end(), mbie.start());
          mapText.put(new Integer(mbie.start()), temp);
          mapFont.put(new Integer(mbie.start()), this.fontTimesBoldItalique);
          newStart = mbie.end();
        }

        // Sorting by closing-tag offset restores document order across the four kinds. In
        // "<p>A</p><bi>B</bi>" the keys are 4 and 13, so A comes before B. Text outside any tag
        // pair is dropped.
        final List<Integer> keys = new ArrayList<Integer>(mapText.keySet());
        Collections.sort(keys);
        for (final Integer ii : keys) {
          temp = mapText.get(ii);
          newTexte.append(temp + "\n");
          // Each range covers its segment plus the added newline. For the example above, the
          // ranges are (0, 2) in Arial and (2, 2) in Times bold italic, both in black.
          sra = new StyleRange(lastSrEnd, newTexte.length() - lastSrEnd, this.black, null);
          sra.font = mapFont.get(ii);
          l.add(sra);
          lastSrEnd = newTexte.length();
        }

        // The list is copied into an array because setStyleRanges takes an array.
        final StyleRange[] srs = new StyleRange[l.size()];
        int i = 0;
        for (final StyleRange sr1 : l) {
          srs[i] = sr1;
          i++;
        }
        final Document doc = new Document(newTexte.toString());
        this.viewerNotesAndHistoric.setDocument(doc);
        this.viewerNotesAndHistoric.getTextWidget().setStyleRanges(srs);
      } catch (final Exception e) {
        // Fallback: the history is shown with its ~key~ values translated but with the markup left
        // as raw text and no styles, and the error is logged.
        final Document doc = new Document(texte);
        this.viewerNotesAndHistoric.setDocument(doc);
        this.viewerNotesAndHistoric.getTextWidget().setStyleRanges(null);
        NoteSection.logger.log(Level.SEVERE, "ERREUR", e);
      }
    } else {
      // No image: every input is cleared and disabled, and the viewer is given no document.
      this.txtNote.setText(null);
      this.txtNote.setEnabled(false);
      this.cmdSign.setEnabled(false);
      this.chkToResolve.setSelection(false);
      this.chkToResolve.setEnabled(false);
      this.chkOpenWithFile.setSelection(false);
      this.chkOpenWithFile.setEnabled(false);
      this.viewerNotesAndHistoric.setDocument(null);
    }
  }

  /**
   * Sets the section title from the patient's future appointments. The server answers through a
   * JobCallback, so the title may change well after showDataObject returns. If the patient or its
   * id is null, the none message is shown right away.
   */
  private void showFuturAppointments(final IPatient patient, final Section section) {
    if ((patient != null) && (patient.getId() != null)) {
      final JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"), ControlsPlugin.getDefaultStatusHandler()) { //$NON-NLS-1$
        @Override
        public void responseReceived(final ReturnObject response) {
          // syncExec runs the update on the UI thread; the section may have been disposed while
          // the request was pending, which is why it is checked first.
          Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
              if (!section.isDisposed()) {
                if ((response != null) && (response.getObj() != null)) {
                  final List<XAppointment> appointments = (List<XAppointment>) response.getObj();
                  if (appointments != null) {
                    // Keep only appointments that are neither deleted nor cancelled
                    for (final Iterator<XAppointment> iterator = appointments.iterator(); iterator.hasNext();) {
                      final XAppointment a = iterator.next();
                      // Removal goes through the iterator so the list can be changed while it is
                      // walked. Deleted and cancelled appointments (both normal cancellation and
                      // cancellation within 24 hours) are dropped before the next one is chosen.
                      if (Boolean.TRUE.equals(a.getIsDeleted()) || (a.getPatientStatus() == XPatientStatus.CANCEL) || (a.getPatientStatus() == XPatientStatus.CANCEL_LESS_24H)) {
                        iterator.remove();
                      }
                    }
                    if (appointments.isEmpty()) {
                      section.setText(NoteSection.NOTE_HISTORIC + Messages.getString("Print.AUCUN"));
                    } else {
                      // The next appointment is the first one left, in the order the list was
                      // received.
                      section.setText(NoteSection.NOTE_HISTORIC + XAppointmentFormatter.format(appointments.get(0), true, true, false, false, true));
                    }
                  } else {
                    section.setText(NoteSection.NOTE_HISTORIC + Messages.getString("Print.AUCUN"));
                  }
                } else {
                  section.setText(NoteSection.NOTE_HISTORIC + Messages.getString("Print.AUCUN"));
                }
              }
            }
          });
        }
      };
      try {
        final AppointmentAccessorClient client = AppointmentAccessorClient.getInstance();
        // The request is tied to this object's hashCode, the current session and the patient id;
        // the callback receives the result.
        client.findFutureAppointmentsByPatient(hashCode(), Application.get().getGlobalInstances().getSession(), callback, patient.getId());
      } catch (final CannotConnectToServerException e1) {
        // On a connection failure the callback is killed without logging, so no title update
        // arrives and the " ..." placeholder remains.
        if ((callback != null) && !callback.killed()) {
          callback.kill();
        }
      } catch (final Exception e1) {
        // Any other failure is logged with the patient id, and the callback is killed if it is
        // still alive.
        NoteSection.logger.log(Level.SEVERE, "Failed to find futures appointments for patient " + patient.getId(), e1);
        if ((callback != null) && !callback.killed()) {
          callback.kill();
        }
      }
    } else {
      section.setText(NoteSection.NOTE_HISTORIC + Messages.getString("Print.AUCUN"));
    }
  }

  /**
   * Returns the editor as IBaseEditor; the sign listener calls doSave through it.
   */
  private IBaseEditor getEditor() {
    return this.editor;
  }

  @Override
  public void setPatientImage(final XPatientImage patientImage) {
    super.setPatientImage(patientImage);
    final XPatientImageProfessionnal pip = getSessionProfessionnalPatientImageProfessionnal();
    this.initialNote = pip == null ? null : pip.getNote();
    // The note field gets focus with the caret placed after its current text, where new text can
    // be added.
    this.txtNote.getStyledText().setFocus();
    this.txtNote.getStyledText().setSelection(this.txtNote.getStyledText().getText().length());
  }

  @Override
  public Control getControl() {
    return this.section;
  }
}
