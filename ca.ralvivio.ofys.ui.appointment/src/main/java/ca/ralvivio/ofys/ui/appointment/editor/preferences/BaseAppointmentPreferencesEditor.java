/*
 * Builds an editor page where users with the global appointment-preferences right set appointment
 * defaults: a day scale, start and end hours, a hub flag, color swatches for calendar, day,
 * appointment and patient states, and lists of appointment and period types. createMyControl runs
 * in a fixed order. It creates every widget, then attaches listeners that write each edit straight
 * into the client preferences obtained from the abstract getPreferencesContainer, then places
 * everything with FormLayout and sets the tab order. The swatches are 30 by 30 Labels. Clicking
 * one opens a color dialog seeded from the swatch's stored "rgb" data or its background. A chosen
 * color is written to the preferences and painted on the swatch, while the paint listeners
 * drawRect and drawSelectedRect switch its frame while the dialog is open.
 */
package ca.ralvivio.ofys.ui.appointment.editor.preferences;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentTypeStatus;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.NumberMask;
import ca.ralvivio.ofys.ui.controls.SimpleNumberText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.Util;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Abstract base for the appointment preferences page; a subclass supplies the preferences
 * container, and every listener built here asks it for the client preferences only when an event
 * fires, so the container must be ready by then.
 */
public abstract class BaseAppointmentPreferencesEditor extends BaseSubEditor
{
    /**
     * Captions are looked up once, when the class loads, through Messages.getString; several of
     * them also serve as swatch titles, stored under the "text" key by createLabel and shown as
     * the color dialog title.
     */
    private static final String ECHELLE_PAR_DEFAUT_DES_JOURNEES = Messages.getString("ECHELLE_PAR_DEFAUT_DES_JOURNEES");
    
    private static final String HEURE_DE_DEBUT_DES_RENDEZVOUS = Messages.getString("HEURE_DE_DEBUT_DES_RENDEZVOUS");
    
    private static final String HEURE_DE_FIN_DES_RENDEZVOUS = Messages.getString("HEURE_DE_FIN_DES_RENDEZVOUS");

    private static final String CALENDRIER = Messages.getString("CALENDRIER");

    private static final String AUCUN_HORAIRE = Messages.getString("AUCUN_HORAIRE");

    private static final String HORAIRE_PRESENT = Messages.getString("HORAIRE_PRESENT");

    private static final String JOURNEE = Messages.getString("JOURNEE");

    private static final String PAS_DE_PERIODE = Messages.getString("PAS_DE_PERIODE");

    private static final String HEURES = Messages.getString("HEURES");

    private static final String RENDEZVOUS = Messages.getString("RENDEZVOUS");

    private static final String NORMAL = Messages.getString("NORMAL");

    private static final String MESSAGE_LAISSE = Messages.getString("MESSAGE_LAISSE");

    private static final String CONFIRME = Messages.getString("CONFIRME");
    
    /**
     * These two keys carry the class name as a prefix, unlike the other captions, so they must
     * exist under that exact key in the message bundle.
     */
    private static final String CONFIRMATION_MESSAGERIE_ENVOI = Messages.getString("BaseAppointmentPreferencesEditor.CONFIRMATION_MESSAGERIE_ENVOI");
    
    private static final String CONFIRMATION_MESSAGERIE_RECUE = Messages.getString("BaseAppointmentPreferencesEditor.CONFIRMATION_MESSAGERIE_RECUE");

    private static final String A_DEPLACER = Messages.getString("A_DEPLACER");

    private static final String PATIENT = Messages.getString("PATIENT");

    private static final String AUCUN = Messages.getString("AUCUN");

    private static final String ARRIVE = Messages.getString("ARRIVE");

    private static final String VU = Messages.getString("VU");

    private static final String A_ANNULE = Messages.getString("A_ANNULE");

    private static final String NE_SEST_PAS_PRESENTE = Messages.getString("NE_SEST_PAS_PRESENTE");

    private static final String PLACED = Messages.getString("PLACED");
    
    private static final String CHOIX_DES_COULEURS = Messages.getString("CHOIX_DES_COULEURS");
    
    private static final String PAS_DE_REPONSE = Messages.getString("PAS_DE_REPONSE");
    
    private static final String VEUT_DEVANCER_LE_RENDEZ_VOUS = Messages.getString("VEUT_DEVANCER_LE_RENDEZVOUS");
    
    private static final String ENABLE_SOFY = Messages.getString("ENABLE_SOFY");
    
    private static final String SOFY_AUTORISATION_REFUS_DOSSIER_DEMOGRAPHIQUE = Messages.getString("SOFY_AUTORISATION_REFUS_DOSSIER_DEMOGRAPHIQUE");
    
    private static final String SOFY_AUTORISER_TOUS_PATIENT = Messages.getString("SOFY_AUTORISER_TOUS_PATIENT");
    
    private static final String SOFY_AUTORISER_SELF_CHECKIN = Messages.getString("SOFY_AUTORISER_SELF_CHECKIN");
    
    private static final String SOFY_AUTORISER_SELF_CHECKIN_PROFILE = Messages.getString("SOFY_AUTORISER_SELF_CHECKIN_PROFILE");
	
	private static final String SOFY_AUTORISER_SELF_CHECKIN_PROFILE_EDIT = Messages.getString("SOFY_AUTORISER_SELF_CHECKIN_PROFILE_EDIT");
    
    private static final String SOFY_VALIDER_SELF_CHECKIN = Messages.getString("SOFY_VALIDER_SELF_CHECKIN");
    
    /**
     * Protected so that subclasses can use these two captions.
     */
    protected static final String GMF = Messages.getString("GMF");
    
    protected static final String NON_GMF = Messages.getString("NON_GMF");
    
    private static final String TYPE_DE_RENDEZ_VOUS = Messages.getString("TYPE_DE_RENDEZ_VOUS");
    
    private static final String TYPE_DE_PERIODES = Messages.getString("TYPE_DE_PERIODES");
    
    /**
     * Shown as the first line of the page whether or not the user holds the edit right.
     */
    private static final String VOUS_DEVEZ_ETRE_ADMIN = Messages.getString("VOUS_DEVEZ_ETRE_ADMIN");
    
    /**
     * Set at the start of createMyControl; it holds every top-level control and receives the
     * shared FormLayout.
     */
    protected Composite parent;
    
    /**
     * Masked to whole numbers from 0 to 60; its modify listener raises any value below 5 to 5
     * before storing it.
     */
    protected SimpleNumberText txtAppointmentBaseTime;
    
    /**
     * Shares hourMask (0 to 24) with the end-hour field; an empty field is stored as hour 0.
     */
    protected SimpleNumberText txtAppointmentStartHour;
    
    protected SimpleNumberText txtAppointmentEndHour;
    
    /**
     * Check box whose selection is copied to the client preferences' hub flag on every Selection
     * event.
     */
    protected MyButton btnHubEnabled;
    
    /**
     * Holds all color headings and swatches under its own FormLayout; it is enabled only with the
     * edit right, and its paint listener draws the gradient bars above three headings.
     */
    protected Composite compColors;
    
    /**
     * lblCalendar, lblDay and lblAppointmentState are fields because the compColors paint listener
     * reads their bounds to place the gradient bars; the patient heading is a local variable and
     * gets no bar.
     */
    protected MyLabel lblCalendar;
    
    protected MyLabel lblDay;
    
    protected MyLabel lblAppointmentState;
    
    /**
     * Despite the cvs prefix, each swatch is a Label built by createLabel; its MouseDown listener
     * in createMyControl maps it to exactly one color setter on the client preferences.
     */
    protected Label cvsCalendarBackground;
    
    protected Label cvsCalendarSchedule;
    
    protected Label cvsDayBackground;
    
    protected Label cvsDayHours;
    
    protected Label cvsAppointmentStateNormal;
    
    protected Label cvsAppointmentStateMessage;
    
    protected Label cvsAppointmentStateConfirmed;
    
    protected Label cvsAppointmentStateConfirmEnvoi;
    
    protected Label cvsAppointmentStateConfirmRecue;
    
    protected Label cvsAppointmentStateMoved;
    
    protected Label cvsAppointmentStateNoAnswer;
    
    protected Label cvsAppointmentStateWantAppointmentAhead;
    
    protected Label cvsAppointmentStateLineBusy;
    
    protected Label cvsAppointmentStateVoicemail;
    
    protected Label cvsAppointmentStateNoService;
    
    /**
     * Patient-state swatches, placed in the right-hand column at 50 percent under the patient
     * heading.
     */
    protected Label cvsPatientStateNone;
    
    protected Label cvsPatientStateArrived;
    
    protected Label cvsPatientStateSeen;
    
    protected Label cvsPatientStateCancelled;
    
    protected Label cvsPatientStateNotCame;
    
    protected Label cvsPatientStatePlaced;
    
    /**
     * Hand cursor, created in createMyControl before any swatch exists, set on a swatch when the
     * mouse hovers over it and disposed when parent is disposed.
     */
    protected Cursor cursor;
    
    // Alignment measures, in pixels.
    protected static final int left = 10;
    
    protected static final int add = 17;
    
    /**
     * White from ResourceGetter, assigned when the controls are built.
     */
    protected Color white;
    
    /**
     * Section wrapping appointmentPeriodTypeList; although created first, the layout places it
     * below the appointment-type section.
     */
    protected Section sectionPeriodType;
    
    /**
     * Anonymous subclass built in createMyControl; its add and delete callbacks edit the
     * period-type list of the client preferences directly.
     */
    protected AppointmentPeriodTypeList appointmentPeriodTypeList;
    
    protected Section sectionAppointmentType;
    
    /**
     * Anonymous subclass whose new types start with the NO_AUTO_COMM and ON_SITE statuses already
     * set.
     */
    protected AppointmentTypeList appointmentTypeList;
    
    /**
     * A PaintListener to draw a 30*30 black rectangle to a label.
     */
    protected PaintListener drawRect = new PaintListener() {
        // Default frame of every swatch; createLabel installs it, and the swatch listeners put it
        // back once the color dialog closes.
        @Override
		public void paintControl(PaintEvent e) {
            // Two-pixel pen, so the frame stays visible on top of the swatch's colored background.
            e.gc.setLineWidth(2);
            // The 30 by 30 rectangle matches the size the layout gives each swatch, so the outline
            // follows the swatch edge.
            e.gc.drawRectangle(0, 0, 30, 30);
            e.gc.setForeground(ResourceGetter.getColor(new RGB(0, 0, 0)));
        }
    };
    
    /**
     * A PaintListener to draw a 29*29 dotted and plain lined rectangle to a
     * label
     */
    protected PaintListener drawSelectedRect = new PaintListener() {
        // Frame for the swatch whose color dialog is open; openColorDialog(Label) swaps it in for
        // drawRect, and the caller swaps it back out afterwards.
        @Override
		public void paintControl(PaintEvent e) {
            // A three-pixel pen, one pixel wider than the plain frame, makes the selected swatch
            // stand out.
            e.gc.setLineWidth(3);
            // drawFocus draws the platform focus rectangle first; the dashed outline is then drawn
            // on top of it.
            e.gc.drawFocus(0, 0, 30, 30);
            // Dash pattern of two pixels on and two off, applied to the rectangle drawn next.
            e.gc.setLineDash(new int[] { 2, 2 });
            // One pixel smaller than the focus rectangle, so the dashes fall just inside it.
            e.gc.drawRectangle(0, 0, 29, 29);
            e.gc.setForeground(ResourceGetter.getColor(new RGB(0, 0, 0)));
        }
    };
    
    /**
     * Create the 30*30 Label in the parent composite and add the painListener
     * to it.
     * 
     * @return The Label.
     */
    protected Label createLabel(Composite parent, int style, String t) {
        // SWT.BORDER is always added to the given style.
        Label label = new Label(parent, SWT.BORDER | style);
        // The caption stored under "text" becomes the color dialog title when this swatch is
        // clicked.
        label.setData("text", t);
        // Initial size only; the FormData given to each swatch later also fixes width and height
        // at 30.
        label.setSize(30, 30);
        // Every swatch starts with the plain frame; only one of drawRect and drawSelectedRect
        // should be attached at a time.
        label.addPaintListener(drawRect);
        // The lambda reads the cursor field when the hover happens, so it picks up the Cursor
        // created in createMyControl.
        label.addListener(SWT.MouseHover, e -> label.setCursor(cursor));
        return label;
    }
    
    /**
     * Creates a bordered Canvas and lets the form toolkit adapt it, so it takes the toolkit's
     * colors and behaviour.
     */
    protected Canvas createCanvas(Composite parent, int style, FormToolkit toolkit)
    {
    	Canvas canvas = new Canvas(parent, SWT.BORDER | style);
    	toolkit.adapt(canvas);
    	return canvas;
    }

	/**
	 * Only passes the parent editor on; no widgets exist until createMyControl runs.
	 */
	public BaseAppointmentPreferencesEditor(BaseMultiEditor parentEditor) {
		super(parentEditor);
	}

    /**
     * Order matters: the widgets are created before the listeners that reference them, and the
     * layout data is applied last, once every control it attaches to exists.
     */
    @Override
    public void createMyControl(Composite _parent) {
        parent = _parent;
		// White comes from ResourceGetter rather than new Color, so this class does not dispose
		// it.
		white = ResourceGetter.getColor(255, 255, 255);
		// Checked once, when the page is built; it enables or disables the three number fields,
		// compColors and the two type lists.
		boolean modify = Application.get().getGlobalInstances().hasRight(XRight.EDIT_APPOINTMENT_GLOBAL_PREFERENCES);
		
		// A Cursor holds a system resource, so it is tied to the lifetime of parent through the
		// dispose listener below.
		cursor = new Cursor(UI.getWorkbenchShell().getDisplay(), SWT.CURSOR_HAND);
		parent.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent event)
			{
				cursor.dispose();
			}
		});
		// Uses the inherited toolkit, as every form control here does.
		MyLabel lblMsg = new MyLabel(parent, VOUS_DEVEZ_ETRE_ADMIN, 0, toolkit);
		
		// The caption is a literal, not looked up through Messages like the other captions.
		btnHubEnabled = new MyButton(parent, "Partager avec le HUB", SWT.CHECK, toolkit);

		// Two-pixel separator under the check box; the layout stretches it to 75 percent of the
		// width.
		Composite compSep1 = toolkit.createCompositeSeparator(parent);
		MyLabel lblAppointmentBaseTime = new MyLabel(parent, ECHELLE_PAR_DEFAUT_DES_JOURNEES, 0, toolkit);
		txtAppointmentBaseTime = new SimpleNumberText(parent, SWT.NONE, toolkit);
		// The mask bounds typing to 0 to 60 with no negatives; the modify listener then lifts
		// values under 5, so stored scales run from 5 to 60.
		final NumberMask scaleMask = new NumberMask();
		scaleMask.setAllowNegative(false);
		scaleMask.setMaximum(60);
		scaleMask.setMinimum(0);
		txtAppointmentBaseTime.setMask(scaleMask);
		txtAppointmentBaseTime.setEnabled(modify);

		// One mask object is shared by both hour fields, so changing its limits affects the start
		// and end hours together.
		NumberMask hourMask = new NumberMask();
		hourMask.setAllowNegative(false);
		hourMask.setMaximum(24);
		hourMask.setMinimum(0);
		MyLabel lblAppointmentStartHour = new MyLabel(parent, HEURE_DE_DEBUT_DES_RENDEZVOUS, 0, toolkit);
		txtAppointmentStartHour = new SimpleNumberText(parent, SWT.NONE, toolkit);
		txtAppointmentStartHour.setMask(hourMask);
		txtAppointmentStartHour.setEnabled(modify);

		MyLabel lblAppointmentEndHour = new MyLabel(parent, HEURE_DE_FIN_DES_RENDEZVOUS, 0, toolkit);
		txtAppointmentEndHour = new SimpleNumberText(parent, SWT.NONE, toolkit);
		txtAppointmentEndHour.setMask(hourMask);
		txtAppointmentEndHour.setEnabled(modify);

		// Disabling this composite blocks input to all the swatches inside it, so the swatches
		// themselves never need setEnabled.
		compColors = toolkit.createComposite(parent, SWT.NONE);
		compColors.setEnabled(modify);

		lblCalendar = new MyLabel(compColors, CALENDRIER, 0, toolkit);
		lblCalendar.setFont(1, 1);

		// Each state gets a caption MyLabel plus a swatch Label built from the same string, which
		// createLabel keeps as the dialog title.
		MyLabel lblCalendarBackground = new MyLabel(compColors, AUCUN_HORAIRE, 0, toolkit);
		cvsCalendarBackground = createLabel(compColors, SWT.NONE, AUCUN_HORAIRE);

		MyLabel lblCalendarSchedule = new MyLabel(compColors, HORAIRE_PRESENT, 0, toolkit);
		cvsCalendarSchedule = createLabel(compColors, SWT.NONE, HORAIRE_PRESENT);

		lblDay = new MyLabel(compColors, JOURNEE, 0, toolkit);
		lblDay.setFont(1, 1);

		MyLabel lblDayBackground = new MyLabel(compColors, PAS_DE_PERIODE, 0, toolkit);
		cvsDayBackground = createLabel(compColors, SWT.NONE, PAS_DE_PERIODE);

		MyLabel lblDayHours = new MyLabel(compColors, HEURES, 0, toolkit);
		cvsDayHours = createLabel(compColors, SWT.NONE, HEURES);

		lblAppointmentState = new MyLabel(compColors, RENDEZVOUS, 0, toolkit);
		lblAppointmentState.setFont(1, 1);

		MyLabel lblAppointmentStateNormal = new MyLabel(compColors, NORMAL, 0, toolkit);
		cvsAppointmentStateNormal = createLabel(compColors, SWT.NONE, NORMAL);

		MyLabel lblAppointmentStateMessage = new MyLabel(compColors, MESSAGE_LAISSE, 0, toolkit);
		cvsAppointmentStateMessage = createLabel(compColors, SWT.NONE, MESSAGE_LAISSE);

		MyLabel lblAppointmentStateConfirmed = new MyLabel(compColors, CONFIRME, 0, toolkit);
		cvsAppointmentStateConfirmed = createLabel(compColors, SWT.NONE, CONFIRME);
		
		MyLabel lblAppointmentStateConfirmEnvoi = new MyLabel(compColors, CONFIRMATION_MESSAGERIE_ENVOI, 0, toolkit);
		cvsAppointmentStateConfirmEnvoi = createLabel(compColors, SWT.NONE, CONFIRMATION_MESSAGERIE_ENVOI);
		
		MyLabel lblAppointmentStateConfirmRecue = new MyLabel(compColors, CONFIRMATION_MESSAGERIE_RECUE, 0, toolkit);
		cvsAppointmentStateConfirmRecue = createLabel(compColors, SWT.NONE, CONFIRMATION_MESSAGERIE_RECUE);

		MyLabel lblAppointmentStateMoved = new MyLabel(compColors, A_DEPLACER, 0, toolkit);
		cvsAppointmentStateMoved = createLabel(compColors, SWT.NONE, A_DEPLACER);

		MyLabel lblAppointmentStateNoAnswer = new MyLabel(compColors, PAS_DE_REPONSE, 0, toolkit);
		cvsAppointmentStateNoAnswer = createLabel(compColors, SWT.NONE, PAS_DE_REPONSE);

		MyLabel lblAppointmentStateWantAppointmentAhead = new MyLabel(compColors, VEUT_DEVANCER_LE_RENDEZ_VOUS, 0, toolkit);
		cvsAppointmentStateWantAppointmentAhead = createLabel(compColors, SWT.NONE, VEUT_DEVANCER_LE_RENDEZ_VOUS);

		// These three states take their caption from the status enum's toString instead of a
		// message key.
		MyLabel lblAppointmentStateLineBusy = new MyLabel(compColors, XAppointmentStatus.LIGNE_OCCUPEE.toString(), 0, toolkit);
		cvsAppointmentStateLineBusy = createLabel(compColors, SWT.NONE, XAppointmentStatus.LIGNE_OCCUPEE.toString());

		MyLabel lblAppointmentStateVoicemail = new MyLabel(compColors, XAppointmentStatus.BOITE_VOCALE.toString(), 0, toolkit);
		cvsAppointmentStateVoicemail = createLabel(compColors, SWT.NONE, XAppointmentStatus.BOITE_VOCALE.toString());

		MyLabel lblAppointmentStateNoService = new MyLabel(compColors, XAppointmentStatus.PAS_DE_SERVICE.toString(), 0, toolkit);
		cvsAppointmentStateNoService = createLabel(compColors, SWT.NONE, XAppointmentStatus.PAS_DE_SERVICE.toString());
		
		// Patient heading; it gets no gradient bar because only the three heading fields are drawn
		// in the compColors paint listener.
		MyLabel lblPatientState = new MyLabel(compColors, PATIENT, 0, toolkit);
		lblPatientState.setFont(1, 1);

		MyLabel lblPatientStateNone = new MyLabel(compColors, AUCUN, 0, toolkit);
		cvsPatientStateNone = createLabel(compColors, SWT.NONE, AUCUN);

		MyLabel lblPatientStateArrived = new MyLabel(compColors, ARRIVE, 0, toolkit);
		cvsPatientStateArrived = createLabel(compColors, SWT.NONE, ARRIVE);

		MyLabel lblPatientStateSeen = new MyLabel(compColors, VU, 0, toolkit);
		cvsPatientStateSeen = createLabel(compColors, SWT.NONE, VU);

		MyLabel lblPatientStateCancelled = new MyLabel(compColors, A_ANNULE, 0, toolkit);
		cvsPatientStateCancelled = createLabel(compColors, SWT.NONE, A_ANNULE);

		MyLabel lblPatientStateNotCame = new MyLabel(compColors, NE_SEST_PAS_PRESENTE, 0, toolkit);
		cvsPatientStateNotCame = createLabel(compColors, SWT.NONE, NE_SEST_PAS_PRESENTE);

		MyLabel lblPatientStatePlaced = new MyLabel(compColors, PLACED, 0, toolkit);
		cvsPatientStatePlaced = createLabel(compColors, SWT.NONE, PLACED);
				
		// Section.EXPANDED opens the section from the start; the list becomes its client a few
		// lines below.
		sectionPeriodType = toolkit.createSection(parent, Section.EXPANDED);
		sectionPeriodType.setText(TYPE_DE_PERIODES);
		
        toolkit.createCompositeSeparator(sectionPeriodType);
		// The anonymous subclass ties the generic list to this page's preferences through the
		// outer getPreferencesContainer.
		appointmentPeriodTypeList = new AppointmentPeriodTypeList(getParentEditor(), sectionPeriodType, 0, toolkit) {
			@Override
			protected XAppointmentPeriodType getNewXAppointmentPeriodType() {
				// A new type is marked new and added to the client preferences list right away, so
				// it travels with the preferences without a separate save step here.
				XAppointmentPeriodType type = new XAppointmentPeriodType();
				type.setNew();
				BaseAppointmentPreferencesEditor.this.getPreferencesContainer().getClientPreferences().getAppointmentPeriodTypes().add(type);
				return type;
			}

			@Override
			protected void deleteXAppointmentPeriodType(XAppointmentPeriodType type) {
				if (type.isNonExisting() || type.isNew()) {
					BaseAppointmentPreferencesEditor.this.getPreferencesContainer().getClientPreferences().getAppointmentPeriodTypes().remove(type);
					BaseAppointmentPreferencesEditor.this.getParentEditor().checkDirty();
				}
			}
		};
		appointmentPeriodTypeList.setEnabled(modify);
		sectionPeriodType.setClient(appointmentPeriodTypeList);

		sectionAppointmentType = toolkit.createSection(parent, Section.EXPANDED);
		sectionAppointmentType.setText(TYPE_DE_RENDEZ_VOUS);

        toolkit.createCompositeSeparator(sectionAppointmentType);
        
		appointmentTypeList = new AppointmentTypeList(getParentEditor(), sectionAppointmentType, 0, toolkit) {
			@Override
			protected XAppointmentType getNewXAppointmentType() {
				// New appointment types start with two statuses already set, NO_AUTO_COMM and
				// ON_SITE, before being marked new and appended to the preferences.
				XAppointmentType type = new XAppointmentType();
				type.getStatus().add(XAppointmentTypeStatus.NO_AUTO_COMM);
				type.getStatus().add(XAppointmentTypeStatus.ON_SITE);
				type.setNew();
				BaseAppointmentPreferencesEditor.this.getPreferencesContainer().getClientPreferences().getAppointmentTypes().add(type);
				return type;
			}

			@Override
			protected void deleteXAppointmentType(XAppointmentType type) {
				// Same rule as for period types: only new or non-existing entries are taken out of
				// the preferences list.
				if (type.isNonExisting() || type.isNew()) {
					BaseAppointmentPreferencesEditor.this.getPreferencesContainer().getClientPreferences().getAppointmentTypes().remove(type);
					BaseAppointmentPreferencesEditor.this.getParentEditor().checkDirty();
				}
			}
		};
		appointmentTypeList.setEnabled(modify);
		sectionAppointmentType.setClient(appointmentTypeList);
		// Adds a help marker to the appointment-type section that opens a guide page in the
		// browser; an ExecutionException from Util.openUrl is only printed.
		ControlDecorator.decorateWithHelp(sectionAppointmentType, new Runnable()
		{
			@Override
			public void run()
			{
				try {
					Util.openUrl("https://info.ofys.net/guide/communication-automatisee-non-hub/#articleTOC_1");
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}, 1, SWT.TOP | SWT.LEFT);
		
        
        // Ajout des listeners
        btnHubEnabled.addSelectionListener(new EditorModifyListener(getParentEditor(), SWT.Selection) {
			@Override
			public void edited(Event e) {
				// The check box state is copied to the preferences on every Selection event, with
				// no check of the edit right.
				getPreferencesContainer().getClientPreferences().setHubEnabled(btnHubEnabled.getSelection());
			}
		});
        
        txtAppointmentBaseTime.addModifyListener(new EditorModifyListener(getParentEditor()) {
            @Override
            public void edited(Event e) {
                // getNumber can return null, which the checks below handle by storing nothing.
                Integer n = txtAppointmentBaseTime.getNumber();
                // Values under 5 are raised to 5; for example typing 3 stores 5, and typing 12
                // stores 12. The text itself still shows what was typed.
                if(n != null && n < 5) {
                    n = new Integer(5);
                }

                // When the number is null the stored scale keeps its previous value.
                if(n != null) {
                    getPreferencesContainer().getClientPreferences().setAppointmentBaseTime(n);
                }
            }
        });
        
        txtAppointmentStartHour.addModifyListener(new EditorModifyListener(getParentEditor()){
            @Override
            public void edited(Event e) {
                // Empty text is stored as hour 0 instead of being left unchanged.
                if(txtAppointmentStartHour.getText().length() == 0) {
                	getPreferencesContainer().getClientPreferences().setAppointmentStartHour(new Integer(0));
                } else {                	
                	// Integer.valueOf throws NumberFormatException on text that is not a number,
                	// so this parse relies on hourMask keeping the text numeric.
                	getPreferencesContainer().getClientPreferences().setAppointmentStartHour(Integer.valueOf(txtAppointmentStartHour.getText()));
                }
            }
            
        });
        
        txtAppointmentEndHour.addModifyListener(new EditorModifyListener(getParentEditor()){
            @Override
            public void edited(Event e) {
                // Same handling as the start hour: empty text stores 0, and any other text is
                // parsed as a whole number.
                if(txtAppointmentEndHour.getText().length() == 0) {
                	getPreferencesContainer().getClientPreferences().setAppointmentEndHour(new Integer(0));
                } else {                	
                	getPreferencesContainer().getClientPreferences().setAppointmentEndHour(Integer.valueOf(txtAppointmentEndHour.getText()));
                }
            }
        });
        
        // Each swatch listener follows the same steps on MouseDown. openColorDialog shows the
        // dashed frame and blocks until the dialog closes. It returns null on cancel, and then
        // nothing is stored. A chosen color is written to the matching preference as an int array
        // {red, green, blue} and painted on the swatch. Either way the plain frame is restored.
        cvsCalendarBackground.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
					// A new three-element array is built for each choice; for example picking
					// RGB(200, 30, 0) stores {200, 30, 0}.
					getPreferencesContainer().getClientPreferences().setColorCalendarBackground(new int[]{rgb.red, rgb.green, rgb.blue});
        			// This also stores the RGB under "rgb", so the next dialog on this swatch
        			// opens on the chosen color.
        			setColorSelected(rgb, ctrlSource);
        		}
        		// Removing drawSelectedRect before adding drawRect leaves exactly one frame
        		// listener attached, so the swatch cannot collect duplicate listeners over
        		// repeated clicks.
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Right-hand swatch beside the calendar heading; its color goes to the calendar schedule
        // setting.
        cvsCalendarSchedule.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
					getPreferencesContainer().getClientPreferences().setColorCalendarSchedule(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // First swatch under the day heading; stored as the day background color.
        cvsDayBackground.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorDayBackground(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Stored as the day hours color; the appointment and patient headings are attached below
        // this swatch.
        cvsDayHours.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorDayHours(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // First appointment-state swatch; the following appointment-state swatches are stacked
        // under it, each attached to the bottom of the one before.
        cvsAppointmentStateNormal.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorAppointmentStateNormal(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Stored through setColorAppointmentStateMessage.
        cvsAppointmentStateMessage.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorAppointmentStateMessage(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Stored through setColorAppointmentStateConfirmed.
        cvsAppointmentStateConfirmed.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorAppointmentStateConfirmed(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Stored through setColorAppointmentStateConfirmEnvoi; its caption comes from a
        // class-prefixed message key.
        cvsAppointmentStateConfirmEnvoi.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorAppointmentStateConfirmEnvoi(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
        		ctrlSource.addPaintListener(drawRect);
        		ctrlSource.setRedraw(true);
        	}
        });
        
        // Stored through setColorAppointmentStateConfirmRecue.
        cvsAppointmentStateConfirmRecue.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorAppointmentStateConfirmRecue(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
        		ctrlSource.addPaintListener(drawRect);
        		ctrlSource.setRedraw(true);
        	}
        });
        
        // Stored through setColorAppointmentStateMoved.
        cvsAppointmentStateMoved.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorAppointmentStateMoved(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Stored through setColorAppointmentStateNoAnswer.
        cvsAppointmentStateNoAnswer.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorAppointmentStateNoAnswer(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Stored through setColorAppointmentStateWantAppointmentAhead.
        cvsAppointmentStateWantAppointmentAhead.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorAppointmentStateWantAppointmentAhead(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // First of the three states captioned from the status enum; stored through
        // setColorAppointmentStateLineBusy.
        cvsAppointmentStateLineBusy.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorAppointmentStateLineBusy(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Stored through setColorAppointmentStateVoicemail.
        cvsAppointmentStateVoicemail.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorAppointmentStateVoicemail(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Last swatch of the appointment column; stored through setColorAppointmentStateNoService.
        cvsAppointmentStateNoService.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorAppointmentStateNoService(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // First patient-state swatch, in the right column; stored through
        // setColorPatientStateNone.
        cvsPatientStateNone.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorPatientStateNone(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Stored through setColorPatientStateArrived.
        cvsPatientStateArrived.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorPatientStateArrived(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Stored through setColorPatientStateSeen.
        cvsPatientStateSeen.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorPatientStateSeen(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Stored through setColorPatientStateCancelled.
        cvsPatientStateCancelled.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorPatientStateCancelled(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Stored through setColorPatientStateNotCame.
        cvsPatientStateNotCame.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorPatientStateNotCame(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Bottom swatch of the patient column; stored through setColorPatientStatePlaced.
        cvsPatientStatePlaced.addMouseListener(new EditorModifyListener(getParentEditor(), SWT.MouseDown){
        	@Override
        	public void edited(Event e) {
        		Label ctrlSource = (Label)e.widget;
        		RGB rgb = openColorDialog(ctrlSource);
        		if(rgb != null) {
        			getPreferencesContainer().getClientPreferences().setColorPatientStatePlaced(new int[]{rgb.red, rgb.green, rgb.blue});
        			setColorSelected(rgb, ctrlSource);
        		}
        		ctrlSource.removePaintListener(drawSelectedRect);
            	ctrlSource.addPaintListener(drawRect);
            	ctrlSource.setRedraw(true);
        	}
        });
        
        // Draws a black-to-white gradient strip above each of the three heading fields, repainted
        // with every paint event on compColors.
        compColors.addPaintListener(new PaintListener() {
            @Override
			public void paintControl(PaintEvent e) {
                // One pass per pixel column of the damaged area, from 0 up to e.width.
                for(int i = 0; i < e.width; i++) {

                	// Will create a new color for each pixel in the step of 3.
                	int coulVal = i / 3;
                	if(coulVal > 255) {
                		coulVal = 255;
                	}
    		        // A Color is made for each column and disposed at the end of the same pass, so
    		        // no handles pile up across repaints.
    		        final Color shadeCoul = new Color(Display.getDefault(), coulVal, coulVal, coulVal);
                    e.gc.setForeground(shadeCoul);
                    
                    // Each strip starts at left (10 pixels) and covers the rows 5 to 3 pixels
                    // above the heading's top, reading the heading bounds at paint time.
                    e.gc.drawLine(left + i, lblCalendar.getBounds().y - 5, left + i, lblCalendar.getBounds().y - 3);
                    e.gc.drawLine(left + i, lblDay.getBounds().y - 5, left + i, lblDay.getBounds().y - 3);
                    e.gc.drawLine(left + i, lblAppointmentState.getBounds().y - 5, left + i, lblAppointmentState.getBounds().y - 3);
                    shadeCoul.dispose();
                }
            }
        });        

		// One FormLayout instance, with 10-pixel side margins, 5-pixel top and bottom margins and
		// 5-pixel spacing, serves both parent and compColors.
		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout(layout);
		compColors.setLayout(layout);

		FormData data = new FormData();
		// The message label sits 10 pixels from the top and left of parent.
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		lblMsg.setLayoutData(data);
		
		data = new FormData();
		// The check box is attached 10 pixels below the message label's control.
		data.top = new FormAttachment(lblMsg.getControl(), 10);
		data.left = new FormAttachment(0);
		btnHubEnabled.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnHubEnabled.getControl(), 10);
		data.left = new FormAttachment(0);
		// The separator spans from the left edge to 75 percent of the width, with a fixed height
		// of 2 pixels.
		data.right = new FormAttachment(75);
		data.height = 2;
		compSep1.setLayoutData(data);

		// The three fields sit side by side under the separator at 0, 28 and 57 percent, each
		// label above its field and each field bounded on the right at 20, 40 and 70 percent.
		data = new FormData();
		data.top = new FormAttachment(compSep1, 5);
		data.left = new FormAttachment(0);
		lblAppointmentBaseTime.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblAppointmentBaseTime.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(20);
		txtAppointmentBaseTime.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(compSep1, 5);
		data.left = new FormAttachment(28);
		lblAppointmentStartHour.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblAppointmentStartHour.getControl());
		data.left = new FormAttachment(28);
		data.right = new FormAttachment(40);
		// The hour fields are given layout data directly, while the scale field uses getControl();
		// both forms are used here.
		txtAppointmentStartHour.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(compSep1, 5);
		data.left = new FormAttachment(57);
		lblAppointmentEndHour.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblAppointmentEndHour.getControl());
		data.left = new FormAttachment(57);
		data.right = new FormAttachment(70);
		txtAppointmentEndHour.setLayoutData(data);

		data = new FormData();
		// compColors takes the full width below the end-hour field.
		data.top = new FormAttachment(txtAppointmentEndHour.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		compColors.setLayoutData(data);

		// Column rule for the swatch grid: a caption runs from 0 to 28 percent, or from 50 to 78
		// percent, and its swatch starts 5 pixels right of that edge, so both columns line up.
		int colRightLabel = 28;
		data = new FormData();
		// The calendar heading spans the full width, 15 pixels down.
		data.top = new FormAttachment(compColors, 15);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblCalendar.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblCalendar.getControl(), 5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblCalendarBackground.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblCalendar.getControl(), 5);
		data.left = new FormAttachment(colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsCalendarBackground.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblCalendar.getControl(), 5);
		// The second calendar swatch starts the right column at 50 percent.
		data.left = new FormAttachment(50);
		lblCalendarSchedule.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblCalendar.getControl(), 5);
		data.left = new FormAttachment(50 + colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsCalendarSchedule.setLayoutData(data);
		
		data = new FormData();
		// The day heading is attached 15 pixels below the right-hand calendar swatch.
		data.top = new FormAttachment(cvsCalendarSchedule, 15);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblDay.setLayoutData(data);

		data = new FormData();
		// Day rows sit 10 pixels under their heading, background on the left and hours on the
		// right.
		data.top = new FormAttachment(lblDay.getControl(), 10);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblDayBackground.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblDay.getControl(), 10);
		data.left = new FormAttachment(colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsDayBackground.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblDay.getControl(), 10);
		data.left = new FormAttachment(50);
		data.right = new FormAttachment(50 + colRightLabel);
		lblDayHours.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblDay.getControl(), 10);
		data.left = new FormAttachment(50 + colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsDayHours.setLayoutData(data);
		
		data = new FormData();
		// The appointment heading hangs 15 pixels below the day hours swatch, as the patient
		// heading does further down, so both state lists start at the same height.
		data.top = new FormAttachment(cvsDayHours, 15);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblAppointmentState.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblAppointmentState.getControl(), 10);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblAppointmentStateNormal.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblAppointmentState.getControl(), 10);
		data.left = new FormAttachment(colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsAppointmentStateNormal.setLayoutData(data);

		data = new FormData();
		// From here each row's caption and swatch both attach to the previous swatch, so the rows
		// stack at the 30-pixel swatch height; inserting a state means re-pointing the next row's
		// top attachment.
		data.top = new FormAttachment(cvsAppointmentStateNormal);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblAppointmentStateMessage.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateNormal);
		data.left = new FormAttachment(colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsAppointmentStateMessage.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateMessage);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblAppointmentStateConfirmed.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateMessage);
		data.left = new FormAttachment(colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsAppointmentStateConfirmed.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateConfirmed);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblAppointmentStateConfirmEnvoi.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateConfirmed);
		data.left = new FormAttachment(colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsAppointmentStateConfirmEnvoi.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateConfirmEnvoi);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblAppointmentStateConfirmRecue.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateConfirmEnvoi);
		data.left = new FormAttachment(colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsAppointmentStateConfirmRecue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateConfirmRecue);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblAppointmentStateMoved.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateConfirmRecue);
		data.left = new FormAttachment(colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsAppointmentStateMoved.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateMoved);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblAppointmentStateNoAnswer.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateMoved);
		data.left = new FormAttachment(colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsAppointmentStateNoAnswer.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateNoAnswer);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblAppointmentStateWantAppointmentAhead.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateNoAnswer);
		data.left = new FormAttachment(colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsAppointmentStateWantAppointmentAhead.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateWantAppointmentAhead);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblAppointmentStateLineBusy.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateWantAppointmentAhead);
		data.left = new FormAttachment(colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsAppointmentStateLineBusy.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateLineBusy);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblAppointmentStateVoicemail.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateLineBusy);
		data.left = new FormAttachment(colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsAppointmentStateVoicemail.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateVoicemail);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(colRightLabel);
		lblAppointmentStateNoService.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsAppointmentStateVoicemail);
		data.left = new FormAttachment(colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsAppointmentStateNoService.setLayoutData(data);

		data = new FormData();
		// Patient states form the right-hand column at 50 percent, parallel to the appointment
		// states.
		data.top = new FormAttachment(cvsDayHours, 15);
		data.left = new FormAttachment(50);
		lblPatientState.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPatientState.getControl(), 10);
		data.left = new FormAttachment(50);
		data.right = new FormAttachment(50 + colRightLabel);
		lblPatientStateNone.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblPatientState.getControl(), 10);
		data.left = new FormAttachment(50 + colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsPatientStateNone.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cvsPatientStateNone);
		data.left = new FormAttachment(50);
		data.right = new FormAttachment(50 + colRightLabel);
		lblPatientStateArrived.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsPatientStateNone);
		data.left = new FormAttachment(50 + colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsPatientStateArrived.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cvsPatientStateArrived);
		data.left = new FormAttachment(50);
		data.right = new FormAttachment(50 + colRightLabel);
		lblPatientStateSeen.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsPatientStateArrived);
		data.left = new FormAttachment(50 + colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsPatientStateSeen.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cvsPatientStateSeen);
		data.left = new FormAttachment(50);
		// From this row down the patient captions have no right attachment, so their width follows
		// the caption text.
		lblPatientStateCancelled.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsPatientStateSeen);
		data.left = new FormAttachment(50 + colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsPatientStateCancelled.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cvsPatientStateCancelled);
		data.left = new FormAttachment(50);
		lblPatientStateNotCame.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsPatientStateCancelled);
		data.left = new FormAttachment(50 + colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsPatientStateNotCame.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsPatientStateNotCame);
		data.left = new FormAttachment(50);
		lblPatientStatePlaced.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(cvsPatientStateNotCame);
		data.left = new FormAttachment(50 + colRightLabel, 5);
		data.width = 30;
		data.height = 30;
		cvsPatientStatePlaced.setLayoutData(data);
		

		data = new FormData();
		// The appointment-type section comes directly under compColors with an 8-pixel indent; the
		// period-type section is attached below it.
		data.top = new FormAttachment(compColors, 5);
		data.left = new FormAttachment(0, 8);
		data.right = new FormAttachment(100);
		sectionAppointmentType.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(sectionAppointmentType, 5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		sectionPeriodType.setLayoutData(data);

		// Keyboard tab order: scale, start hour, end hour, the color panel, then the
		// appointment-type and period-type sections.
		parent.setTabList(new Control[] { 
				txtAppointmentBaseTime.getControl(),
				txtAppointmentStartHour.getControl(),
				txtAppointmentEndHour.getControl(),
				compColors,
				sectionAppointmentType,
				sectionPeriodType
		});
	}
		
		/**
		 * Canvas variant: the dialog title is the fixed color-choice caption, and the frame is not
		 * changed. The starting color is the "rgb" stored on the control if present. Otherwise it
		 * is the current background when one is set and not disposed, and if neither applies the
		 * dialog default is used. open returns null on cancel.
		 */
		protected RGB openColorDialog(Canvas ctrlSource){
        	final ColorDialog cd = new ColorDialog(this.getSite().getShell());
        	cd.setText(CHOIX_DES_COULEURS);
        	if(ctrlSource.getData("rgb") != null) {
        		cd.setRGB((RGB)ctrlSource.getData("rgb"));
        	} else if(ctrlSource.getBackground() != null && !ctrlSource.getBackground().isDisposed()) {
        		cd.setRGB(ctrlSource.getBackground().getRGB());
        	}
    		return cd.open();
    	}

        protected void setColorSelected(RGB rgb, Canvas ctrlSource){
    		if(rgb != null) {
				// A new Color is built for each choice from the display of the control.
				Color color = new Color(ctrlSource.getDisplay(), rgb);
				ctrlSource.setBackground(color);
				// The stored RGB takes priority over the background when the dialog next opens.
				ctrlSource.setData("rgb", rgb);
				ctrlSource.redraw();
				// Focus moves to the recolored control.
				ctrlSource.setFocus();
    		}
    	}
		
        protected RGB openColorDialog(Label ctrlSource){
        	// The title comes from the "text" data set by createLabel, so a Label built some other
        	// way opens the dialog with no title.
        	String titre = (String) ctrlSource.getData("text");
        	final ColorDialog cd = new ColorDialog(this.getSite().getShell());
        	cd.setText(titre);
        	// Seeding follows the same order as the Canvas variant: stored RGB, then a live
        	// background, then the dialog default.
        	if(ctrlSource.getData("rgb") != null) {
        		cd.setRGB((RGB)ctrlSource.getData("rgb"));
        	} else if(ctrlSource.getBackground() != null && !ctrlSource.getBackground().isDisposed()) {
        		cd.setRGB(ctrlSource.getBackground().getRGB());
        	}
        	// The dashed frame goes on before the dialog opens; the MouseDown listeners in
        	// createMyControl put drawRect back after it closes, whatever the result.
        	ctrlSource.removePaintListener(drawRect);
        	ctrlSource.addPaintListener(drawSelectedRect);
        	ctrlSource.setRedraw(true);
    		return cd.open();
    	}

        /**
         * Label variant with the same steps as the Canvas one; a null RGB, as from a cancelled
         * dialog, changes nothing.
         */
        protected void setColorSelected(RGB rgb, Label ctrlSource){
    		if(rgb != null) {
				Color color = new Color(ctrlSource.getDisplay(), rgb);
				ctrlSource.setBackground(color);
				// Storing the RGB under "rgb" is what openColorDialog(Label) checks first when it
				// seeds the next dialog.
				ctrlSource.setData("rgb", rgb);
				ctrlSource.redraw();
				ctrlSource.setFocus();
    		}
    	}
        
        /**
         * Called on every edit and in the type-list callbacks; it must return a container whose
         * client preferences exist by the time the controls fire events.
         */
        protected abstract XPreferencesContainer getPreferencesContainer();
        
}
