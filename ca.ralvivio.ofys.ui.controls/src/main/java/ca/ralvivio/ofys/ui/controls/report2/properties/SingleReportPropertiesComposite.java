/*
 * Builds an SWT panel for editing one report's settings: a scrolled upper area with one row per
 * displayable report property, and an optional lower printer section with copy count, printer
 * choice and page format. Everything is driven by the controller given to setController, which
 * calls createControls to rebuild the upper rows and then refresh the lower section from that
 * controller. Each edit goes to the controller, through setPropertyValue or setPrinter, and is
 * saved at once with savePreferences. The printer section is built once in the constructor and
 * reused for every report. It is shown only after setPrinterParameterEnable(true) and while the
 * controller has a report.
 */
package ca.ralvivio.ofys.ui.controls.report2.properties;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.BooleanProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.ChoiceProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.IReportProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.IntegerProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.LocalDateProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.StringProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.TimeProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.NumberOfCopiesProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.Orientation;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PageFormat2;
import ca.ralvivio.ofys.ui.controls.FontAwareButton;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareLabel;
import ca.ralvivio.ofys.ui.controls.FontAwareSpinner;
import ca.ralvivio.ofys.ui.controls.FontAwareText;
import ca.ralvivio.ofys.ui.controls.TimeText;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.pdf.PrintPdfX;
import ca.ralvivio.util1.ClosureA;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.IPartialDate;

import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SingleReportPropertiesComposite extends Composite {
	/**
	 * Localized texts are read once, when the class is loaded. PAR_DEFAUT is appended to the
	 * default printer's name and to a page format that falls back to the default.
	 */
	private static final String PAR_DEFAUT = Messages.getString("SingleReportPropertiesComposite.PAR_DEFAUT"); //$NON-NLS-1$
	private static final String ERREUR_IMPRIMANTE = Messages.getString("SingleReportPropertiesComposite.ERREUR_IMPRIMANTE"); //$NON-NLS-1$
	private static final String MISE_EN_PAGE = Messages.getString("SingleReportPropertiesComposite.MISE_EN_PAGE"); //$NON-NLS-1$
	private static final String PARAMETRES_D_IMPRIMANTE = Messages.getString("SingleReportPropertiesComposite.PARAMETRES_D_IMPRIMANTE"); //$NON-NLS-1$

	private FormToolkit toolkit;

	/**
	 * Shows the report name above the scrolled area and is hidden while there is no report.
	 */
	private FontAwareLabel part1Label;

	/**
	 * Scrolls part1Content vertically. Its bottom edge is moved between part2 and the bottom of
	 * this composite by setPart2Visible.
	 */
	private ScrolledComposite part1;

	/**
	 * Null until the first createControls call; after that it is disposed and replaced on every
	 * rebuild.
	 */
	private Composite part1Content;

	/**
	 * The printer section. It is created once and only its values are refreshed when the report
	 * changes.
	 */
	private FontAwareComposite part2;

	private MyCombo<String> printerChoiceCombo;

	/**
	 * Null until setController is called, and it can be set back to null. The update methods show
	 * a disabled or empty state when it is null.
	 */
	private SingleReportPropertiesController controller;

	private LabeledPropertyControl<NumberOfCopiesProperty> numberOfCopiesControl;

	private FontAwareLabel labelPageFormat;

	private FontAwareButton buttonPageFormat;

	/**
	 * False by default, so the printer section stays hidden until setPrinterParameterEnable(true)
	 * is called.
	 */
	private boolean printerParameterEnabled;

	/**
	 * Builds the printer section first, then lays out the three parts. While the constructor runs
	 * the controller is still null, so the printer combo starts empty and the copy count starts at
	 * 1.
	 */
	public SingleReportPropertiesComposite (final Composite parent, final int style, final FormToolkit toolkit) {
		super (parent, style);

		this.toolkit = toolkit;
		this.toolkit.adapt (this);

		// Starts empty and hidden; createControls fills it with the report name.
		this.part1Label = new FontAwareLabel (this, SWT.CENTER | SWT.WRAP, "", toolkit); //$NON-NLS-1$
		this.part1Label.setFont (0, SWT.BOLD);
		this.part1Label.setVisible (false);

		this.part1 = new ScrolledComposite (this, SWT.V_SCROLL);
		this.part1.setBackground (toolkit.getColors ().getBackground ());
		this.part1.setExpandHorizontal (true);
		// The scroll step is 5 pixels, and the range stays empty until content is set.
		this.part1.getVerticalBar ().setIncrement (5);
		this.part1.getVerticalBar ().setMinimum (0);
		this.part1.getVerticalBar ().setMaximum (0);

		this.part2 = new FontAwareComposite (this, SWT.NONE);
		this.part2.setBackground (toolkit.getColors ().getBackground ());
		this.part2.setVisible (false);
		final FormLayout part2Layout = new FormLayout ();
		part2Layout.marginTop = 5;
		part2Layout.marginBottom = 10;
		part2Layout.marginWidth = 5;
		part2Layout.spacing = 5;
		this.part2.setLayout (part2Layout);

		//part2
		final FontAwareLabel labelPrinterSection = new FontAwareLabel (this.part2, SWT.CENTER | SWT.WRAP, SingleReportPropertiesComposite.PARAMETRES_D_IMPRIMANTE, toolkit);
		labelPrinterSection.setFont (0, SWT.BOLD);
		this.newRow (labelPrinterSection, null, true);

		//numberofcopies
		this.numberOfCopiesControl = this.createIntegerRow (this.part2, new NumberOfCopiesProperty (1));
		this.newRow (this.numberOfCopiesControl, labelPrinterSection, false);
		// newRow has just created this FormData. Replacing its top attachment leaves a 10-pixel
		// gap below the section title instead of the plain row stacking.
		FormData data = (FormData)this.numberOfCopiesControl.getLayoutData ();
		data.top = new FormAttachment (labelPrinterSection, 10);

		final Control printerChoiceControl = this.createPrinterChoiceRow (this.part2);
		this.newRow (printerChoiceControl, this.numberOfCopiesControl, true);

		final Control pageFormatRow = this.createPageFormatRow (this.part2);
		this.newRow (pageFormatRow, printerChoiceControl, false);
		
		//layout
		final FormLayout layout = new FormLayout ();
		layout.marginTop = 3;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 5;
		this.setLayout (layout);

		//Label
		data = new FormData ();
		data.top = new FormAttachment (0);
		data.left = new FormAttachment (0);
		data.right = new FormAttachment (100);
		this.part1Label.setLayoutData (data);

		//part1
		data = new FormData ();
		data.top = new FormAttachment (this.part1Label);
		data.left = new FormAttachment (0);
		data.right = new FormAttachment (100);
		// Attached to part2 even though part2 starts hidden. setPart2Visible re-attaches this edge
		// once the visibility is known.
		data.bottom = new FormAttachment (this.part2);
		this.part1.setLayoutData (data);

		//part2
		data = new FormData ();
		data.left = new FormAttachment (0, 5);
		data.right = new FormAttachment (100, -5);
		data.bottom = new FormAttachment (100, 0);
		this.part2.setLayoutData (data);
	}

	/**
	 * Places the page-format button with the label beside it. The label is vertically centered on
	 * the button and has a fixed width of 225, so long format text wraps instead of widening the
	 * panel.
	 */
	private Control createPageFormatRow (final Composite parent) {
		final Composite main = new Composite (parent, SWT.NONE);
		main.setBackground (this.toolkit.getColors ().getBackground ());

		this.buttonPageFormat = new FontAwareButton (main, SWT.PUSH);
		this.buttonPageFormat.setBackground (this.toolkit.getColors ().getBackground ());
		this.buttonPageFormat.setText (MISE_EN_PAGE);

		this.labelPageFormat = new FontAwareLabel (main, SWT.LEFT | SWT.WRAP);
		this.labelPageFormat.setFont (0, SWT.NORMAL);
		this.labelPageFormat.setBackground (this.toolkit.getColors ().getBackground ());

		final FormLayout layout = new FormLayout ();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		main.setLayout (layout);

		//button
		FormData data = new FormData ();
		data.top = new FormAttachment (0);
		// The button's indent comes from UI.getAjustedPosition() minus one pixel.
		data.left = new FormAttachment (0, UI.getAjustedPosition () - 1);
		this.buttonPageFormat.setLayoutData (data);

		//Label
		data = new FormData ();
		data.top = new FormAttachment (this.buttonPageFormat, 0, SWT.CENTER);
		data.left = new FormAttachment (this.buttonPageFormat, 5);
		data.width = 225;
		this.labelPageFormat.setLayoutData (data);

		this.buttonPageFormat.addSelectionListener (new SelectionAdapter () {
			@Override
			public void widgetSelected (final SelectionEvent e) {
				SingleReportPropertiesComposite.this.openPageFormatDialog ();
			}
		});

		return main;
	}

	/**
	 * Shows a status text, then blocks the calling thread for up to 5 seconds on the controller's
	 * future. A returned Throwable, a timeout, an interruption or any other exception all reach
	 * the catch block, which disables the button, shows a red failure text and returns false. On
	 * success only the button is enabled, and callers replace the status text afterwards.
	 */
	private boolean tryQueryPrinter (final String printer) {
		boolean tryQueryPrinter = true;
		try {
			this.labelPageFormat.setForeground (this.toolkit.getColors ().getForeground ());
			this.labelPageFormat.setText ("Connexion à l'imprimante ..."); //$NON-NLS-1$
			final Throwable throwable = this.controller.tryQueryPrinter (printer).get (5, TimeUnit.SECONDS);
			// Wraps the returned error so that it takes the same catch path as a thrown one.
			if (throwable != null) {throw new ExecutionException (throwable);}
			this.buttonPageFormat.setEnabled (true);
		} catch (final Exception e) {
			this.buttonPageFormat.setEnabled (false);
			this.labelPageFormat.setForeground (ResourceGetter.getRedWarningColor ());
			this.labelPageFormat.setText ("Échec de connexion à l'imprimante ..."); //$NON-NLS-1$
			tryQueryPrinter = false;
		}
		return tryQueryPrinter;
	}

	/**
	 * Passes Boolean.TRUE, so the printer is treated as reachable and no connection attempt is
	 * made.
	 */
	private void updateLabelPageFormatControl (final String printer) {
		this.updateLabelPageFormatControl (printer, Boolean.TRUE);
	}

	/**
	 * A null printer means the report's printer or the default one, and a null result means the
	 * printer is queried now. When the result is false, the label keeps the red failure text set
	 * by tryQueryPrinter. With no controller, the button is disabled and the label is cleared.
	 */
	private void updateLabelPageFormatControl (String printer, Boolean tryQueryPrinterResult) {
		if (this.controller != null) {
			if (printer == null) {
				printer = this.controller.getReportOrDefaultPrinter ();
			}
			if (tryQueryPrinterResult == null) {
				tryQueryPrinterResult = this.tryQueryPrinter (printer);
			}
			if (tryQueryPrinterResult.booleanValue ()) {
				this.buttonPageFormat.setEnabled (true);
				// The report's own page format is preferred. When it is missing, the default
				// format is shown with the PAR_DEFAUT suffix, for example "<name>, Portrait"
				// followed by that suffix.
				PageFormat2 pf = this.controller.getReportPageFormat2 (false);
				String text;
				if (pf == null) {
					pf = this.controller.getDefaultPageFormat2 ();
					text = this.getPageFormatText (pf) + " " + SingleReportPropertiesComposite.PAR_DEFAUT; //$NON-NLS-1$
				} else {
					text = this.getPageFormatText (pf);
				}
				this.labelPageFormat.setText (text);
				this.labelPageFormat.setForeground (this.toolkit.getColors ().getForeground ());
			}
		} else {
			this.buttonPageFormat.setEnabled (false);
			this.labelPageFormat.setText (""); //$NON-NLS-1$
		}
	}

	/**
	 * Joins the format name and an orientation word with ", ". A null format gives an empty
	 * string, and an orientation other than the two checked adds no word.
	 */
	protected String getPageFormatText (final PageFormat2 pf) {
		if (pf == null) {return "";} //$NON-NLS-1$
		final JoinList list = new JoinList (", "); //$NON-NLS-1$
		list.add (pf.name);
		final double height = pf.height;
		final double imageableHeight = pf.imageableHeight;
		final double imageableY = pf.imageableY;
		final double imageableY2 = pf.imageableY;
		final double imageableX = pf.imageableX;
		final double width = pf.width;
		final double imageableWidth = pf.imageableWidth;
		final double imageableX2 = pf.imageableX;
		
		if (pf.orientation == Orientation.PORTRAIT) {list.add ("Portrait");} //$NON-NLS-1$
		if (pf.orientation == Orientation.LANDSCAPE) {list.add ("Paysage");} //$NON-NLS-1$
		return list.toString ();
	}

	/**
	 * Does nothing when the controller has no printer for the report and no default printer.
	 * Failures while opening the dialog are shown to the user through MessageUtil.
	 */
	protected void openPageFormatDialog () {
		final String printer = this.controller.getReportOrDefaultPrinter ();
		if (printer != null) {
			try {
				final PageFormat pageFormat = this.controller.getReportPageFormat ();
				
				PrintPdfX.openPageFormatDialog (printer, pageFormat, new ClosureA<PageFormat> () {
					@Override
					public void execute (final PageFormat pageFormat) {
						// The chosen format is handled through asyncExec, so the controller update
						// and the widget refresh run on the display thread whichever thread calls
						// the closure.
						SingleReportPropertiesComposite.this.getDisplay ().asyncExec (new Runnable () {
							@Override
							public void run () {
								try {
									SingleReportPropertiesComposite.this.controller.setReportPageFormat (pageFormat);
									SingleReportPropertiesComposite.this.controller.savePreferences ();
									// Uses the printer captured when the dialog was opened and
									// treats it as reachable, so no new query is made.
									SingleReportPropertiesComposite.this.updateLabelPageFormatControl (printer);
								} catch (final PrinterException e) {
									MessageUtil.show (SingleReportPropertiesComposite.this.getShell (), e);
								}
							}
						});
					};
				});
			} catch (final Exception e) {
				MessageUtil.show (this.getShell (), e);
			}
		}
	}

	/**
	 * With a report, reads "numberofcopies" with 1 as the fallback and enables the spinner. Any
	 * Number type is accepted through intValue. Without a report, the value is reset to 1 and the
	 * spinner is disabled.
	 */
	private void updateNumberOfCopiesControl () {
		if (this.controller != null && this.controller.getReport () != null) {
			this.numberOfCopiesControl.getOtherControl ().setEnabled (true);
			final Number n = (Number)this.controller.getValue ("numberofcopies", 1); //$NON-NLS-1$
			this.numberOfCopiesControl.setProperty (new NumberOfCopiesProperty (n.intValue ()));
		} else {
			this.numberOfCopiesControl.setProperty (new NumberOfCopiesProperty (1));
			this.numberOfCopiesControl.getOtherControl ().setEnabled (false);
		}
	}

	public void setController (final SingleReportPropertiesController controller) {
		// controls are rebuilt only when the report changes
		if ((this.controller == null) || (controller == null) || (this.controller.getReport () == null) || !this.controller.getReport ().equals (controller.getReport ())) {
			this.controller = controller;
			this.createControls ();
		}
	}

	/**
	 * Disposes the previous rows and builds new ones for the current report, then refreshes the
	 * printer section and its visibility. This is the only place where part1Content is created.
	 */
	private void createControls () {
		if (this.part1Content != null) {
			this.part1Content.dispose ();
		}
		this.part1Content = new Composite (this.part1, SWT.NONE);
		this.part1Content.setBackground (this.toolkit.getColors ().getBackground ());
		// Gives the content area keyboard focus whenever the pointer enters it.
		this.part1Content.addMouseTrackListener (new MouseTrackAdapter () {
			@Override
			public void mouseEnter (final MouseEvent e) {
				SingleReportPropertiesComposite.this.part1Content.setFocus ();
			}
		});
		final FormLayout layout = new FormLayout ();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.spacing = 5;
		this.part1Content.setLayout (layout);

		Control previous = null;
		
		if (this.controller != null && this.controller.getReport () != null) {
			this.part1Label.setText (this.controller.getReport ().getName ());
			this.part1Label.setVisible (true);
			// Rows are stacked in the report's property order. Properties that are not
			// displayable, the four named ones, and types not matched below get no row and do not
			// move the stacking anchor.
			for (final IReportProperty property : this.controller.getReport ().getProperties ()) {
				Control control = null;
				if (!property.isDisplayable ()) {continue;}
				if ("output".equals (property.name ())) {continue;} //$NON-NLS-1$
				if ("printer".equals (property.name ())) {continue;} //$NON-NLS-1$
				if ("numberofcopies".equals (property.name ())) {continue;} //$NON-NLS-1$
				if ("setpdfmarginsto0".equals (property.name ())) {continue;} //$NON-NLS-1$
				if (property instanceof BooleanProperty) {
					control = this.createBooleanRow (this.part1Content, (BooleanProperty)property);
					// Check boxes, text fields and date fields stretch to the right edge, while
					// time, integer and choice rows keep their natural width.
					this.newRow (control, previous, true);
					previous = control;
				} else if (property instanceof StringProperty) {
					control = this.createStringRow (this.part1Content, (StringProperty)property);
					this.newRow (control, previous, true);
					previous = control;
				} else if (property instanceof TimeProperty) {
					control = this.createTimeRow (this.part1Content, (TimeProperty)property);
					this.newRow (control, previous, false);
					previous = control;
				} else if (property instanceof IntegerProperty) {
					control = this.createIntegerRow (this.part1Content, (IntegerProperty)property);
					this.newRow (control, previous, false);
					previous = control;
				} else if (property instanceof LocalDateProperty) {
					control = this.createLocalDateRow (this.part1Content, (LocalDateProperty)property);
					this.newRow (control, previous, true);
					previous = control;
				} else if (property instanceof ChoiceProperty) {
					control = this.createChoiceRow (this.part1Content, (ChoiceProperty<?>)property);
					this.newRow (control, previous, false);
					previous = control;
				}
			}
		} else {
			this.part1Label.setVisible (false);
		}

		// Packs the content, then adds 20 pixels of height so the last row does not sit flush with
		// the bottom. Only the width is expanded by the scrolled composite, so this height sets
		// the scroll range.
		this.part1Content.pack ();
		this.part1Content.setSize (this.part1Content.getBounds ().width, this.part1Content.getBounds ().height + 20);
		this.part1.setContent (this.part1Content);

		// Refreshes the copy count, the printer combo and then the page-format label from the new
		// controller. The label call treats the printer as reachable, so a rebuild never waits on
		// a printer query.
		this.updateNumberOfCopiesControl ();
		this.updatePrinterChoiceCombo ();
		this.updateLabelPageFormatControl (null);
		this.setPart2Visible (this.isPart2ShouldBeVisible ());
	}

	/**
	 * Attaches the control's top to the bottom of the previous control, or to the parent's top
	 * when there is none. The left edge is pinned to the parent, and the right edge too when
	 * fillRight is true.
	 */
	private void newRow (final Control control, final Control previous, final boolean fillRight) {
		FormData data;
		data = new FormData ();
		if (previous != null) {
			data.top = new FormAttachment (previous);
		} else {
			data.top = new FormAttachment (0);
		}
		data.left = new FormAttachment (0);
		if (fillRight) {
			data.right = new FormAttachment (100);
		}
		control.setLayoutData (data);
	}

	/**
	 * The property is stored on the widget as data so the shared listener can read it back. On
	 * every focus loss the trimmed text is passed as the new value, even if it did not change.
	 */
	private Control createLocalDateRow (final Composite main, final LocalDateProperty property) {
		final LabeledPropertyControl<LocalDateProperty> control = new LabeledPropertyControl<LocalDateProperty> (main, this.toolkit, property) {
			@Override
			protected Control createOtherControls () {
				final MyCalendarText text = new MyCalendarText (this, SingleReportPropertiesComposite.this.toolkit);
				text.setDate ((IPartialDate)this.property.value ());
				text.setData ("property", this.property); //$NON-NLS-1$
				text.addFocusListener (new FocusAdapter () {
					@Override
					public void focusLost (final FocusEvent e) {
						final String value = ((Text)e.widget).getText ().trim ();
						@SuppressWarnings ("unchecked") final IReportProperty property = (IReportProperty)e.widget.getData ("property"); //$NON-NLS-1$
						SingleReportPropertiesComposite.this.setPropertyValue (property, value);
					}
				});
				return text;
			}
		};
		return control;
	}

	/**
	 * The returned row control is the TimeText's inner control. On every focus loss the value from
	 * getTime is stored.
	 */
	private Control createTimeRow (final Composite main, final TimeProperty property) {
		final LabeledPropertyControl<TimeProperty> control = new LabeledPropertyControl<TimeProperty> (main, this.toolkit, property) {
			@Override
			protected Control createOtherControls () {
				final TimeText text = new TimeText (this, SWT.BORDER, SingleReportPropertiesComposite.this.toolkit);
				text.setTime (this.property.value ());
				text.setData ("property", this.property); //$NON-NLS-1$
				text.addFocusListener (new FocusAdapter () {
					@Override
					public void focusLost (final FocusEvent e) {
						final Integer value = text.getTime ();
						@SuppressWarnings ("unchecked") final IReportProperty property = (IReportProperty)e.widget.getData ("property"); //$NON-NLS-1$
						SingleReportPropertiesComposite.this.setPropertyValue (property, value);
					}
				});
				return text.getControl ();
			}
		};
		return control;
	}

	/**
	 * Every edit is written to the controller and saved immediately; nothing is batched.
	 */
	protected <T> void setPropertyValue (final IReportProperty<T> property, final T value) {
		this.controller.set (property, value);
		this.controller.savePreferences ();
	}

	/**
	 * The minimum is 1 and the step is 1; the maximum is left at the spinner's default. Each
	 * selection change is stored at once. refresh copies the property's current value back into
	 * the spinner.
	 */
	private <T extends IntegerProperty> LabeledPropertyControl<T> createIntegerRow (final Composite main, final T property) {
		final LabeledPropertyControl control = new LabeledPropertyControl<IntegerProperty> (main, this.toolkit, property) {
			private Spinner spinner;

			@Override
			protected Control createOtherControls () {
				this.spinner = new FontAwareSpinner (this, SWT.BORDER);
				this.spinner.setBackground (SingleReportPropertiesComposite.this.toolkit.getColors ().getBackground ());
				this.spinner.setIncrement (1);
				this.spinner.setMinimum (1);
				this.spinner.setSelection (this.property.value ());
				this.spinner.setData ("property", this.property); //$NON-NLS-1$
				this.spinner.addSelectionListener (new SelectionAdapter () {
					@Override
					public void widgetSelected (final SelectionEvent e) {
						final int value = ((Spinner)e.widget).getSelection ();
						@SuppressWarnings ("unchecked") final IReportProperty<Integer> property = (IReportProperty<Integer>)e.widget.getData ("property"); //$NON-NLS-1$
						SingleReportPropertiesComposite.this.setPropertyValue (property, value);
					}

				});
				return this.spinner;
			}

			@Override
			protected void refresh () {
				this.spinner.setSelection (this.property.value ());
			}
		};
		return control;
	}

	/**
	 * The label provider adds PAR_DEFAUT to the controller's default printer and " *" to the
	 * report's own printer. A printer that is both gets "<name> <suffix> *", and a null entry
	 * shows as empty.
	 */
	private Control createPrinterChoiceRow (final Composite main) {
		this.printerChoiceCombo = new MyCombo<String> (main, SWT.PUSH, this.toolkit);
		this.printerChoiceCombo.setLabelProvider (new ProviderAR<String, String> () {
			@Override
			public String get (final String printer) {
				String text = printer;
				if (printer != null) {
					if (printer.equals (SingleReportPropertiesComposite.this.controller.getDefaultPrinter ())) {
						text = text + " " + SingleReportPropertiesComposite.PAR_DEFAUT; //$NON-NLS-1$
					}
					if (printer.equals (SingleReportPropertiesComposite.this.controller.getReportPrinter ())) {
						text = text + " *"; //$NON-NLS-1$
					}
				} else {
					text = ""; //$NON-NLS-1$
				}
				return text;
			}
		});
		// At construction the controller is null, so this clears the combo.
		this.updatePrinterChoiceCombo ();
		// The selected printer is stored and saved only if the query succeeds. On failure, the
		// report keeps its previous printer and the label keeps the red text. If storing or saving
		// throws, the label is redrawn with the result already obtained, or after a fresh query if
		// there was none.
		this.printerChoiceCombo.addListener (SWT.Selection, new Listener () {
			@Override
			public void handleEvent (final Event e) {
				if (SingleReportPropertiesComposite.this.controller != null) {
					final String printer = SingleReportPropertiesComposite.this.printerChoiceCombo.getSelection ();
					Boolean tryQueryPrinterResult = null;
					try {
						tryQueryPrinterResult = SingleReportPropertiesComposite.this.tryQueryPrinter (printer);
						if (tryQueryPrinterResult.booleanValue ()) {
							SingleReportPropertiesComposite.this.controller.setPrinter (printer);
							SingleReportPropertiesComposite.this.controller.savePreferences ();
							SingleReportPropertiesComposite.this.updateLabelPageFormatControl (printer, tryQueryPrinterResult);
						}
					} catch (final Exception e1) {
						SingleReportPropertiesComposite.this.updateLabelPageFormatControl (printer, tryQueryPrinterResult);
					}
				} else {
					// Passing nulls with no controller only disables the button and clears the
					// label.
					SingleReportPropertiesComposite.this.updateLabelPageFormatControl (null, null);
				}
			}
		});

		return this.printerChoiceCombo.getControl ();
	}

	/**
	 * Loads the controller's printer list and selects the report's or the default printer without
	 * firing Selection, so refreshing never queries or saves. A printer missing from the list is
	 * appended and selected; in that case the background is not reset.
	 */
	private void updatePrinterChoiceCombo () {
		if (this.controller != null) {
			this.printerChoiceCombo.setItems (this.controller.getPrinterList ());
			final String printer = this.controller.getReportOrDefaultPrinter ();
			if (this.printerChoiceCombo.contains (printer)) {
				this.printerChoiceCombo.selectNoNotify (printer);
				this.printerChoiceCombo.getControl ().setBackground (this.toolkit.getColors ().getBackground ());
			} else {
				this.printerChoiceCombo.add (printer);
				this.printerChoiceCombo.selectNoNotify (printer);
			}
		} else {
			this.printerChoiceCombo.setItems (new String[0]);
			this.printerChoiceCombo.selectNone ();
		}
	}

	/**
	 * The MyCombo wrapper is stored on its inner control under "wrapper", because the event's
	 * widget is the inner control and the selection is read from the wrapper.
	 */
	private Control createChoiceRow (final Composite main, final ChoiceProperty<?> property) {
		final LabeledPropertyControl<ChoiceProperty<?>> control = new LabeledPropertyControl<ChoiceProperty<?>> (main, this.toolkit, property) {
			@Override
			protected Control createOtherControls () {
				final MyCombo<Object> combo = new MyCombo<Object> (this, SWT.PUSH, SingleReportPropertiesComposite.this.toolkit);
				combo.setItems (((ChoiceProperty)this.property).choices ());
				combo.select (((ChoiceProperty)this.property).value ());
				combo.getControl ().setData ("wrapper", combo); //$NON-NLS-1$
				combo.getControl ().setData ("property", this.property); //$NON-NLS-1$
				combo.addListener (SWT.Selection, new Listener () {
					@Override
					public void handleEvent (final Event e) {
						@SuppressWarnings ("unchecked") final Object value = ((MyCombo<Object>)e.widget.getData ("wrapper")).getSelection (); //$NON-NLS-1$
						@SuppressWarnings ("unchecked") final IReportProperty property = (IReportProperty)e.widget.getData ("property"); //$NON-NLS-1$
						SingleReportPropertiesComposite.this.setPropertyValue (property, value);
					}
				});

				return combo.getControl ();
			}
		};
		return control;
	}

	/**
	 * A null value is shown as an empty field. On every focus loss the trimmed text is stored, so
	 * an empty field stores an empty string.
	 */
	private Control createStringRow (final Composite main, final StringProperty property) {
		final LabeledPropertyControl<StringProperty> control = new LabeledPropertyControl<StringProperty> (main, this.toolkit, property) {
			@Override
			protected Control createOtherControls () {
				final Text text = new FontAwareText (this, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
				text.setBackground (SingleReportPropertiesComposite.this.toolkit.getColors ().getBackground ());
				text.setText (StringUtils.defaultString (this.property.value ()));
				text.setData ("property", this.property); //$NON-NLS-1$
				text.addFocusListener (new FocusAdapter () {
					@Override
					public void focusLost (final FocusEvent e) {
						final String value = ((Text)e.widget).getText ().trim ();
						@SuppressWarnings ("unchecked") final IReportProperty property = (IReportProperty)e.widget.getData ("property"); //$NON-NLS-1$
						SingleReportPropertiesComposite.this.setPropertyValue (property, value);
					}
				});
				return text;
			}
		};
		return control;
	}

	/**
	 * Check-box rows use no label control: the display name is the button text and the property
	 * name is its tooltip. A null value shows unchecked, and each toggle stores the new Boolean.
	 */
	private Control createBooleanRow (final Composite main, final BooleanProperty property) {
		final FontAwareButton button = new FontAwareButton (main, SWT.CHECK);
		button.setBackground (this.toolkit.getColors ().getBackground ());
		button.setText (property.displayName ());
		button.setToolTipText (property.name ());
		button.setSelection (property.value () == null ? Boolean.FALSE : property.value ().booleanValue ());
		button.setData ("property", property); //$NON-NLS-1$
		button.addSelectionListener (new SelectionAdapter () {
			@Override
			public void widgetSelected (final SelectionEvent e) {
				final Object value = ((Button)e.widget).getSelection ();
				@SuppressWarnings ("unchecked") final IReportProperty property = (IReportProperty)e.widget.getData ("property"); //$NON-NLS-1$
				SingleReportPropertiesComposite.this.setPropertyValue (property, value);
			}
		});
		return button;
	}

	/**
	 * Requires the enable flag, a controller and a report all together.
	 */
	private boolean isPart2ShouldBeVisible () {
		if (this.printerParameterEnabled && this.controller != null && this.controller.getReport () != null) {return true;}
		return false;
	}

	/**
	 * When showing, part1 is first re-attached above part2 and laid out, and only then is part2
	 * made visible. When hiding, part2 is hidden first and then part1 is stretched to the bottom.
	 */
	private void setPart2Visible (final boolean visible) {
		FormData data;
		if (visible) {
			data = (FormData)this.part1.getLayoutData ();
			data.bottom = new FormAttachment (this.part2);
			this.part1.getParent ().layout (true);
			this.part2.setVisible (true);
		} else {
			this.part2.setVisible (false);
			data = (FormData)this.part1.getLayoutData ();
			data.bottom = new FormAttachment (100);
			this.part1.getParent ().layout (true);
		}
	}

	/**
	 * Stores the flag and recomputes visibility, so enabling has no visible effect until a report
	 * is loaded.
	 */
	public void setPrinterParameterEnable (final boolean enable) {
		this.printerParameterEnabled = enable;
		this.setPart2Visible (this.isPart2ShouldBeVisible ());
	}
}
