/*
 * Shows one appointment type as a row of widgets: a color swatch, labels for code, duration,
 * description, professional, survey id, status count and active marker, and delete and edit
 * buttons. All widgets are created on the parent composite passed in, not on the row itself, so
 * the parent lays them out as cells. setType stores the type and calls showDataObject, which
 * redraws the swatch and rewrites every label. The delete button marks the type deleted and
 * redraws the row. The swatch color is released when the parent is disposed, and dispose()
 * disposes each widget one by one.
 */
package ca.ralvivio.ofys.ui.appointment.editor.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionalFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.JoinList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public final class AppointmentTypeListRow extends ColorRow {

  // LOCALIZE
  public static final String CODE = Messages.getString("CODE"); //$NON-NLS-1$
  public static final String DUREE_RDVS = Messages.getString("DUREE"); //$NON-NLS-1$
  public static final String ACTIF = Messages.getString("ACTIF"); //$NON-NLS-1$
  public static final String COULEUR = Messages.getString("COULEUR"); //$NON-NLS-1$
  public static final String DESCRIPTION = Messages.getString("DESCRIPTION"); //$NON-NLS-1$
  public static final String PROFESSIONNEL = Messages.getString("PROFESSIONNEL"); //$NON-NLS-1$
  public static final String STATUS = Messages.getString("STATUS"); //$NON-NLS-1$
  public static final String QUESTION_ID = Messages.getString("QUESTION_ID"); //$NON-NLS-1$
  public static final String ON_SITE = Messages.getString("ON_SITE"); //$NON-NLS-1$
  public static final String TELMED = Messages.getString("TELMED"); //$NON-NLS-1$
  public static final String BY_PHONE = Messages.getString("BY_PHONE"); //$NON-NLS-1$
  public static final String NO_AUTO_COMM = Messages.getString("NO_AUTO_COMM"); //$NON-NLS-1$
  public static final String NO_COMM = Messages.getString("NO_COMM"); //$NON-NLS-1$
  public static final String IS_TODO = Messages.getString("IS_TODO"); //$NON-NLS-1$
  public static final String VALEUR_DEFAUT = Messages.getString("VALEUR_DEFAUT"); //$NON-NLS-1$
  /**
   * These widgets are children of the parent composite, not of this row.
   */
  private final MyLabel lblCode;
  private final MyLabel lblDuree;
  private final MyLabel lblDescription;
  private final MyLabel lblProfessional;
  private final MyLabel lblSurveyId;
  private final MyLabel lblStatus;
  private final MyLabel lblActif;
  private final MyButton btnDelete;
  private final MyButton btnEdit;
  /**
   * The type being shown; null makes showDataObject clear the row.
   */
  private XAppointmentType type;

  public AppointmentTypeListRow(final IBaseEditor editor, final Composite parent, final int style, final FormToolkit toolkit) {
    super(parent, style);
    // Checked only after super has run, so a null editor or toolkit throws after the row composite
    // already exists.
    if (editor == null) throw new NullPointerException("editor"); //$NON-NLS-1$
    if (toolkit == null) throw new NullPointerException("toolkit"); //$NON-NLS-1$
    // Built by ColorRow.createLabel, so the swatch is bordered, sized 15x15 and draws a rectangle
    // outline.
    cvsColor = createLabel(parent, SWT.BORDER, ""); //$NON-NLS-1$
    lblCode = new MyLabel(parent, null, SWT.NONE, toolkit);
    lblDuree = new MyLabel(parent, null, SWT.NONE, toolkit);
    lblDescription = new MyLabel(parent, null, SWT.NONE, toolkit);
    lblProfessional = new MyLabel(parent, null, SWT.NONE, toolkit);
    lblSurveyId = new MyLabel(parent, null, SWT.NONE, toolkit);
    lblStatus = new MyLabel(parent, null, SWT.NONE, toolkit);
    lblActif = new MyLabel(parent, null, SWT.NONE, toolkit);
    btnDelete = new MyButton(parent, null, SWT.PUSH, toolkit);
    btnDelete.setImage(ResourceGetter.getImage("images/delete_edit.gif")); //$NON-NLS-1$
    btnDelete.setToolTipText(Messages.getString("SUPPRIMER")); //$NON-NLS-1$
    // Deleting only sets the type's deleted flag and redraws, which hides this button again. The
    // row stays in place.
    btnDelete.addSelectionListener(new EditorModifyListener(editor, SWT.Selection) {
      @Override
      public void edited(final Event e) {
        // A click on a row with no type does nothing.
        if (type != null) {
          type.setIsDeleted(true);
          showDataObject();
        }
      }
    });
    // No listener is added here; callers reach this button through getBtnEdit.
    btnEdit = new MyButton(parent, null, SWT.PUSH, toolkit);
    btnEdit.setImage(ResourceGetter.getImage("images/edit.gif")); //$NON-NLS-1$
    btnEdit.setToolTipText(Messages.getString("MODIFIER")); //$NON-NLS-1$
    // The color can be replaced on each showDataObject call, so the current one is released when
    // the parent goes away.
    parent.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(final DisposeEvent e) {
        ResourceGetter.dispose(color);
      }
    });
  }

  public XAppointmentType getType() {
    return type;
  }

  public void setType(final XAppointmentType type) {
    this.type = type;
    showDataObject();
  }

  public void showDataObject() {
    // A null type, or a type with no valid color, yields white (255,255,255). For example, a type
    // color {10,20,30} yields RGB(10,20,30).
    final RGB typeColor = getTypeColor();
    // The color is reused when its RGB is unchanged. Otherwise the old one is disposed before a
    // new one is fetched.
    if (color == null) {
      color = ResourceGetter.getColor(typeColor);
    } else if (!typeColor.equals(color.getRGB())) {
      ResourceGetter.dispose(color);
      color = ResourceGetter.getColor(typeColor);
    }
    cvsColor.setBackground(color);
    if (type != null) {
      // A null default flag counts as not default.
      final boolean isDefault = Boolean.TRUE.equals(type.getIsDefault());
      lblCode.setText(type.getCode());
      lblDuree.setText(type.getDuree() == null ? null : type.getDuree().toString());
      lblDescription.setText(type.getDescription());
      // The label stays empty when the type names no professional or when the plugin lookup finds
      // none.
      if (type.getProfessionnal() == null) {
        lblProfessional.setText(null);
      } else {
        final XBaseProfessionnal baseProfessionnal = PersonUiPlugin.getDefault().getBaseProfessionnal(type.getProfessionnal());
        if (baseProfessionnal == null) {
          lblProfessional.setText(null);
        } else {
          lblProfessional.setText(XProfessionalFormatter.format(baseProfessionnal, false));
        }
      }
      // Unlike the other labels, an absent survey id gives an empty string rather than null.
      lblSurveyId.setText(type.getSurvey1Q() == null ? "" : type.getSurvey1Q().toString()); //$NON-NLS-1$
      // The label shows only the count and the tooltip lists each status on its own line; for
      // example, three statuses show "3".
      if (type.getStatus().size() > 0) {
        lblStatus.setText(new StringBuilder().append(type.getStatus().size()).toString());
        lblStatus.setToolTipText((new JoinList("\n", type.getStatus())).toString()); //$NON-NLS-1$
      } else {
        lblStatus.setText(null);
      }
      // The asterisk appears only when the deleted flag is explicitly false; a null flag counts as
      // inactive.
      if (type.getIsDeleted() == null || type.getIsDeleted().booleanValue()) {
        lblActif.setText(null);
      } else {
        lblActif.setText("*"); //$NON-NLS-1$
      }
      // Delete is offered only for types that are new or newly updated.
      btnDelete.setVisible(type.isNewOrNewUpdated());
      btnEdit.setEnabled(!type.isStatusDeleted() && !type.isNonExisting());
      // Default types are shown in bold with a tooltip. The status label gets bold but no tooltip,
      // and the active marker is left alone.
      if (isDefault) {
        lblCode.setFont(SWT.NONE, SWT.BOLD);
        lblCode.setToolTipText(VALEUR_DEFAUT);
        lblDuree.setFont(SWT.NONE, SWT.BOLD);
        lblDuree.setToolTipText(VALEUR_DEFAUT);
        lblDescription.setFont(SWT.NONE, SWT.BOLD);
        lblDescription.setToolTipText(VALEUR_DEFAUT);
        lblProfessional.setFont(SWT.NONE, SWT.BOLD);
        lblProfessional.setToolTipText(VALEUR_DEFAUT);
        lblSurveyId.setFont(SWT.NONE, SWT.BOLD);
        lblSurveyId.setToolTipText(VALEUR_DEFAUT);
        lblStatus.setFont(SWT.NONE, SWT.BOLD);
      } else {
        lblCode.setFont(SWT.NONE, SWT.NONE);
        lblCode.setToolTipText(""); //$NON-NLS-1$
        lblDuree.setFont(SWT.NONE, SWT.NONE);
        lblDuree.setToolTipText(""); //$NON-NLS-1$
        lblDescription.setFont(SWT.NONE, SWT.NONE);
        lblDescription.setToolTipText(""); //$NON-NLS-1$
        lblProfessional.setFont(SWT.NONE, SWT.NONE);
        lblProfessional.setToolTipText(""); //$NON-NLS-1$
        lblSurveyId.setFont(SWT.NONE, SWT.NONE);
        lblSurveyId.setToolTipText(""); //$NON-NLS-1$
        lblStatus.setFont(SWT.NONE, SWT.NONE);
      }
    } else {
      // With no type, texts are cleared and both buttons are turned off, but fonts and tooltips
      // keep their previous state.
      lblCode.setText(null);
      lblDuree.setText(null);
      lblDescription.setText(null);
      lblProfessional.setText(null);
      lblSurveyId.setText(null);
      lblStatus.setText(null);
      lblActif.setText(null);
      btnDelete.setVisible(false);
      btnEdit.setEnabled(false);
    }
  }

  /**
   * A null type passes null, which ColorRow.getTypeColor maps to white.
   */
  private RGB getTypeColor() {
    return getTypeColor(type == null ? null : type.getColor());
  }

  public Label getCvsColor() {
    return cvsColor;
  }

  public MyLabel getLblCode() {
    return lblCode;
  }

  public MyLabel getLblDuree() {
    return lblDuree;
  }

  public MyLabel getLblDescription() {
    return lblDescription;
  }

  public MyLabel getLblProfessional() {
    return lblProfessional;
  }

  public MyLabel getLblSurveyId() {
    return lblSurveyId;
  }

  public MyLabel getLblStatus() {
    return lblStatus;
  }

  public MyLabel getLblActif() {
    return lblActif;
  }

  @Override
  public void dispose() {
    lblActif.dispose();
    cvsColor.dispose();
    lblCode.dispose();
    lblDuree.dispose();
    lblDescription.dispose();
    lblProfessional.dispose();
    lblSurveyId.dispose();
    lblStatus.dispose();
    btnDelete.dispose();
    btnEdit.dispose();
  }

  public MyButton getBtnDelete() {
    return btnDelete;
  }

  public MyButton getBtnEdit() {
    return btnEdit;
  }

};
