/*
 * Builds and drives the popup for the date criterion of the appointment search, keeping its fields
 * in step with a ComplexSearchController. createPopupControlOverride creates the widgets, wires
 * listeners that write each edit into the controller, and lays them out. refreshPopup reads the
 * controller back into the widgets, and propertyChanged calls it for date or full updates. The
 * doit flag is shared by the listeners and refreshPopup so that values pushed into a field by code
 * are not written back into the controller. computeLabel turns the controller's date criteria into
 * one summary string, and reset clears the controller and redraws the popup.
 */
package ca.ralvivio.ofys.ui.appointment.search;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.controls.DateText;
import ca.ralvivio.ofys.ui.controls.NumberMask;
import ca.ralvivio.ofys.ui.controls.SimpleNumberText;
import ca.ralvivio.ofys.ui.controls.TimeText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DateCriteriaControl extends AbstractCriteriaControl {

	/**
	 * Count for the relative in-X criterion. Its unit is chosen by the three btnInX toggles, and
	 * in the controller by which of the in-X days, months or weeks values is non-null.
	 */
	private SimpleNumberText txtInX;
	private MyButton btnInXDay;
	private MyButton btnInXMonth;
	private MyButton btnInXWeek;
	/**
	 * Count for the plus-or-minus tolerance, with its unit chosen by the three btnMoreOrLess
	 * toggles in the same way as txtInX.
	 */
	private SimpleNumberText txtMoreOrLess;
	private MyButton btnMoreOrLessDay;
	private MyButton btnMoreOrLessMonth;
	private MyButton btnMoreOrLessWeek;
	private DateText txtFromDate;
	private DateText txtToDate;
	/**
	 * Time of day tied to the from date; computeLabel shows it only when a from date is set.
	 */
	private TimeText txtFromDateAfterHour;
	// false while the fields and the controller are being synchronized, to avoid feedback loops
	private boolean doit = true;

	public DateCriteriaControl(Composite parent, int style, final FormToolkit toolkit) {
		super(parent, style, Messages.getString("DATES"), toolkit); //$NON-NLS-1$
	}

	/**
	 * Only PROP_DATE and PROP_ALL refresh the popup; any other id is ignored.
	 */
	public void propertyChanged(final int propertyId) {
		if (propertyId == ComplexSearchController.PROP_DATE)
			this.refreshPopup();
		else if (propertyId == ComplexSearchController.PROP_ALL)
			this.refreshPopup();
	}

	@Override
	protected void refreshPopup() {
		// The fields exist only once the popup shell has been built, so nothing is refreshed
		// before that or after the shell is disposed.
		if (this.getPopup() == null || this.getPopup().isDisposed())
			return;
		final ComplexSearchController controller = this.getController();
		if (controller != null) {
			// The text shows the first non-null of days, months and weeks, and is blanked when all
			// three are null. The toggles then mirror each value separately, so the controller's
			// state decides which unit button is pressed.
			if (controller.getInXDays() != null)
				this.txtInX.setNumberKeepSelection(controller.getInXDays());
			else if (controller.getInXMonths() != null)
				this.txtInX.setNumberKeepSelection(controller.getInXMonths());
			else if (controller.getInXWeeks() != null)
				this.txtInX.setNumberKeepSelection(controller.getInXWeeks());
			else
				this.txtInX.setNumber((Short) null);
			this.btnInXDay.setSelection(controller.getInXDays() != null);
			this.btnInXMonth.setSelection(controller.getInXMonths() != null);
			this.btnInXWeek.setSelection(controller.getInXWeeks() != null);
			if (controller.getMoreOrLessXDays() != null)
				this.txtMoreOrLess.setNumberKeepSelection(controller.getMoreOrLessXDays());
			else if (controller.getMoreOrLessXMonths() != null)
				this.txtMoreOrLess.setNumberKeepSelection(controller.getMoreOrLessXMonths());
			else if (controller.getMoreOrLessXWeeks() != null)
				this.txtMoreOrLess.setNumberKeepSelection(controller.getMoreOrLessXWeeks());
			else
				this.txtMoreOrLess.setNumber((Short) null);
			this.btnMoreOrLessDay.setSelection(controller.getMoreOrLessXDays() != null);
			this.btnMoreOrLessMonth.setSelection(controller.getMoreOrLessXMonths() != null);
			this.btnMoreOrLessWeek.setSelection(controller.getMoreOrLessXWeeks() != null);
			// The date and time setters run with doit lowered, so their listeners treat the change
			// as coming from code and do not call the controller's setters again.
			this.doit = false;
			this.txtToDate.setDate(controller.getToDate());
			this.txtFromDate.setDate(controller.getFromDate());
			this.txtFromDateAfterHour.setTime(controller.getFromDateAfterHour());
			this.doit = true;
		}
	}

	@Override
	protected Shell createPopupControlOverride(final Shell parent, final FormToolkit toolkit) {
		// Widgets are created first and stored in fields, then listeners are added. Layout is
		// attached last because the FormData objects refer to the created controls.
		final Shell shell = new Shell(parent, SWT.BORDER);
		toolkit.adapt(shell);
		final MyLabel lblInX = new MyLabel(shell, Messages.getString("DANS"), SWT.NONE, toolkit); //$NON-NLS-1$
		this.txtInX = new SimpleNumberText(shell, SWT.NONE, toolkit);
		// One mask that allows no negative numbers is shared by txtInX and txtMoreOrLess.
		final NumberMask mask = new NumberMask();
		mask.setAllowNegative(false);
		this.txtInX.setMask(mask);
		this.btnInXDay = new MyButton(shell, SWT.TOGGLE);
		this.btnInXDay.setText(Messages.getString("JOURS").toLowerCase()); //$NON-NLS-1$
		this.btnInXMonth = new MyButton(shell, SWT.TOGGLE);
		this.btnInXMonth.setText(Messages.getString("MOIS").toLowerCase()); //$NON-NLS-1$
		this.btnInXWeek = new MyButton(shell, SWT.TOGGLE);
		this.btnInXWeek.setText(Messages.getString("SEMAINES").toLowerCase()); //$NON-NLS-1$
		final MyLabel lblFrom = new MyLabel(shell, Messages.getString("OU_APRES"), SWT.NONE, toolkit); //$NON-NLS-1$
		this.txtFromDate = new DateText(shell, SWT.NONE, toolkit);
		final MyLabel lblFromDateAfterHour = new MyLabel(shell, Messages.getString("HEURE"), SWT.NONE, toolkit); //$NON-NLS-1$
		this.txtFromDateAfterHour = new TimeText(shell, SWT.NONE, toolkit);
		final MyLabel lblTo = new MyLabel(shell, Messages.getString("AVANT_LE"), SWT.NONE, toolkit); //$NON-NLS-1$
		this.txtToDate = new DateText(shell, SWT.NONE, toolkit);
		final Label sep = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		final MyLabel lblMoreOrLess = new MyLabel(shell, Messages.getString("PLUS_OU_MOINS"), SWT.NONE, toolkit); //$NON-NLS-1$
		this.txtMoreOrLess = new SimpleNumberText(shell, SWT.NONE, toolkit);
		this.txtMoreOrLess.setToolTipText(Messages.getString("PLUS_OU_MOINS_TT")); //$NON-NLS-1$
		this.txtMoreOrLess.setMask(mask);
		this.btnMoreOrLessDay = new MyButton(shell, SWT.TOGGLE);
		this.btnMoreOrLessDay.setText(Messages.getString("JOURS").toLowerCase()); //$NON-NLS-1$
		this.btnMoreOrLessMonth = new MyButton(shell, SWT.TOGGLE);
		this.btnMoreOrLessMonth.setText(Messages.getString("MOIS").toLowerCase()); //$NON-NLS-1$
		this.btnMoreOrLessWeek = new MyButton(shell, SWT.TOGGLE);
		this.btnMoreOrLessWeek.setText(Messages.getString("SEMAINES").toLowerCase()); //$NON-NLS-1$

		// Each unit toggle clears its two siblings, so at most one unit of the group shows as
		// pressed. It then sends the current count to the controller under its own unit. An empty
		// field gives a null number and sends nothing, so choosing a unit before typing a count
		// leaves the controller unchanged.
		this.btnInXDay.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				DateCriteriaControl.this.btnInXMonth.setSelection(false);
				DateCriteriaControl.this.btnInXWeek.setSelection(false);
				final Integer number = DateCriteriaControl.this.txtInX.getNumber();
				if (DateCriteriaControl.this.getController() != null && number != null)
					DateCriteriaControl.this.getController().setInXDays(number);
			}
		});
		this.btnInXMonth.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				DateCriteriaControl.this.btnInXDay.setSelection(false);
				DateCriteriaControl.this.btnInXWeek.setSelection(false);
				final Integer number = DateCriteriaControl.this.txtInX.getNumber();
				if (DateCriteriaControl.this.getController() != null && number != null)
					DateCriteriaControl.this.getController().setInXMonths(number);
			}
		});
		this.btnInXWeek.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				DateCriteriaControl.this.btnInXMonth.setSelection(false);
				DateCriteriaControl.this.btnInXDay.setSelection(false);
				final Integer number = DateCriteriaControl.this.txtInX.getNumber();
				if (DateCriteriaControl.this.getController() != null && number != null)
					DateCriteriaControl.this.getController().setInXWeeks(number);
			}
		});
		// Same pattern as the in-X toggles, applied to the tolerance group and txtMoreOrLess.
		this.btnMoreOrLessDay.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				DateCriteriaControl.this.btnMoreOrLessMonth.setSelection(false);
				DateCriteriaControl.this.btnMoreOrLessWeek.setSelection(false);
				final Integer number = DateCriteriaControl.this.txtMoreOrLess.getNumber();
				if (DateCriteriaControl.this.getController() != null && number != null)
					DateCriteriaControl.this.getController().setMoreOrLessXDays(number);
			}
		});
		this.btnMoreOrLessMonth.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				DateCriteriaControl.this.btnMoreOrLessWeek.setSelection(false);
				DateCriteriaControl.this.btnMoreOrLessDay.setSelection(false);
				final Integer number = DateCriteriaControl.this.txtMoreOrLess.getNumber();
				if (DateCriteriaControl.this.getController() != null && number != null)
					DateCriteriaControl.this.getController().setMoreOrLessXMonths(number);
			}
		});
		this.btnMoreOrLessWeek.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				DateCriteriaControl.this.btnMoreOrLessDay.setSelection(false);
				DateCriteriaControl.this.btnMoreOrLessMonth.setSelection(false);
				final Integer number = DateCriteriaControl.this.txtMoreOrLess.getNumber();
				if (DateCriteriaControl.this.getController() != null && number != null)
					DateCriteriaControl.this.getController().setMoreOrLessXWeeks(number);
			}
		});
		// Date edits are forwarded only when doit is true. doit is lowered during the call, so any
		// date set back into a field while the call runs is not sent again.
		this.txtFromDate.addDateListener(new ca.ralvivio.ofys.ui.controls.DateText.DateAdapter() {

			@Override
			public void dateChanged(final LocalDate date) {
				if (DateCriteriaControl.this.getController() != null && DateCriteriaControl.this.doit) {
					DateCriteriaControl.this.doit = false;
					DateCriteriaControl.this.getController().setFromDate(date);
					DateCriteriaControl.this.doit = true;
				}
			}
		});
		this.txtToDate.addDateListener(new ca.ralvivio.ofys.ui.controls.DateText.DateAdapter() {

			@Override
			public void dateChanged(final LocalDate date) {
				if (DateCriteriaControl.this.getController() != null && DateCriteriaControl.this.doit) {
					DateCriteriaControl.this.doit = false;
					DateCriteriaControl.this.getController().setToDate(date);
					DateCriteriaControl.this.doit = true;
				}
			}
		});
		// Typing a count updates the controller only in the unit it already holds, checked in the
		// order days, weeks, months. With no unit set yet, the count stays in the field until a
		// toggle is pressed. A cleared field sends null in the current unit.
		this.txtInX.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				final ComplexSearchController controller = DateCriteriaControl.this.getController();
				if (controller != null && DateCriteriaControl.this.doit) {
					DateCriteriaControl.this.doit = false;
					final Integer number = DateCriteriaControl.this.txtInX.getNumber();
					if (controller.getInXDays() != null)
						controller.setInXDays(number);
					else if (controller.getInXWeeks() != null)
						controller.setInXWeeks(number);
					else if (controller.getInXMonths() != null)
						controller.setInXMonths(number);
					DateCriteriaControl.this.doit = true;
				}
			}
		});
		// Same rule as txtInX, applied to the tolerance count and the plus-or-minus units.
		this.txtMoreOrLess.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				final ComplexSearchController controller = DateCriteriaControl.this.getController();
				if (controller != null && DateCriteriaControl.this.doit) {
					DateCriteriaControl.this.doit = false;
					final Integer number = DateCriteriaControl.this.txtMoreOrLess.getNumber();
					if (controller.getMoreOrLessXDays() != null)
						controller.setMoreOrLessXDays(number);
					else if (controller.getMoreOrLessXWeeks() != null)
						controller.setMoreOrLessXWeeks(number);
					else if (controller.getMoreOrLessXMonths() != null)
						controller.setMoreOrLessXMonths(number);
					DateCriteriaControl.this.doit = true;
				}
			}
		});
		// Unlike the date listeners, this one only reads doit and does not lower it while calling
		// the controller. The time value is passed on as is, including null.
		this.txtFromDateAfterHour.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				if (!DateCriteriaControl.this.doit)
					return;
				final Integer number = DateCriteriaControl.this.txtFromDateAfterHour.getTime();
				if (DateCriteriaControl.this.getController() != null)
					DateCriteriaControl.this.getController().setFromDateAfterHour(number);
			}
		});
		// Fixed widths in pixels: 90 for each unit toggle and 25 for each of the two count fields.
		final int btnWidth = 90;
		final int txtWidth = 25;
		final FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		shell.setLayout(layout);
		// Every field in the left column starts at labelOffset, which is the widest of the four
		// left-hand labels plus 5 pixels, so the fields line up. The hour label is not counted
		// because it sits to the right of the from date.
		int labelOffset = lblInX.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		labelOffset = Math.max(labelOffset, lblMoreOrLess.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		labelOffset = Math.max(labelOffset, lblFrom.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		labelOffset = Math.max(labelOffset, lblTo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		labelOffset = labelOffset + 5;
		// FormAttachment(10) places the first row at 10 percent of the shell height, not at 10
		// pixels.
		int top = 10;
		FormData data = new FormData();
		data.top = new FormAttachment(top);
		data.left = new FormAttachment(0);
		lblInX.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(top);
		data.left = new FormAttachment(0, labelOffset);
		data.width = txtWidth;
		this.txtInX.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(top);
		data.left = new FormAttachment(this.txtInX.getControl());
		// Attaching each toggle's bottom to the bottom of the count field makes the buttons
		// exactly as tall as the field.
		data.bottom = new FormAttachment(this.txtInX.getControl(), 0, SWT.BOTTOM);
		data.width = btnWidth;
		this.btnInXDay.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(top);
		// Buttons are chained left to right as days, weeks, months, which differs from the order
		// in which they were created.
		data.left = new FormAttachment(this.btnInXDay.getControl());
		data.bottom = new FormAttachment(this.txtInX.getControl(), 0, SWT.BOTTOM);
		data.width = btnWidth;
		this.btnInXWeek.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(top);
		data.left = new FormAttachment(this.btnInXWeek.getControl());
		data.bottom = new FormAttachment(this.txtInX.getControl(), 0, SWT.BOTTOM);
		data.width = btnWidth;
		this.btnInXMonth.setLayoutData(data);
		// topControl holds the control of the row above; each following row attaches its top to
		// it.
		Control topControl = this.txtInX.getControl();
		data = new FormData();
		data.top = new FormAttachment(topControl);
		data.left = new FormAttachment(0);
		lblFrom.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(topControl);
		data.left = new FormAttachment(0, labelOffset);
		// The width is whichever is larger: 80 pixels, or the rendered width of a sample date
		// string with a trailing space.
		data.width = Math.max(80, UI.stringExtent(this.txtFromDate.getControl(), "2222-22-22 ").x); //$NON-NLS-1$
		this.txtFromDate.setLayoutData(data);
		data = new FormData();
		// The hour label is centred vertically on the from date field, and the hour field follows
		// it on the same row.
		data.top = new FormAttachment(this.txtFromDate.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(this.txtFromDate.getControl(), 5);
		lblFromDateAfterHour.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(topControl);
		data.left = new FormAttachment(lblFromDateAfterHour.getControl(), 5);
		this.txtFromDateAfterHour.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtFromDate.getControl());
		data.left = new FormAttachment(0);
		lblTo.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.txtFromDate.getControl());
		data.left = new FormAttachment(0, labelOffset);
		data.width = Math.max(80, UI.stringExtent(this.txtToDate.getControl(), "2222-22-22 ").x); //$NON-NLS-1$
		this.txtToDate.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.txtToDate.getControl());
		data.left = new FormAttachment(0);
		// The separator spans 0 to 100 percent of the width and divides the date range rows from
		// the tolerance row.
		data.right = new FormAttachment(100);
		sep.setLayoutData(data);
		topControl = sep;
		data = new FormData();
		data.top = new FormAttachment(topControl);
		data.left = new FormAttachment(0);
		lblMoreOrLess.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(topControl);
		data.left = new FormAttachment(0, labelOffset);
		data.width = txtWidth;
		this.txtMoreOrLess.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(topControl);
		data.left = new FormAttachment(this.txtMoreOrLess.getControl());
		data.bottom = new FormAttachment(this.txtMoreOrLess.getControl(), 0, SWT.BOTTOM);
		data.width = btnWidth;
		this.btnMoreOrLessDay.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(topControl);
		data.left = new FormAttachment(this.btnMoreOrLessDay.getControl());
		data.bottom = new FormAttachment(this.txtMoreOrLess.getControl(), 0, SWT.BOTTOM);
		data.width = btnWidth;
		this.btnMoreOrLessWeek.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(topControl);
		data.left = new FormAttachment(this.btnMoreOrLessWeek.getControl());
		data.bottom = new FormAttachment(this.txtMoreOrLess.getControl(), 0, SWT.BOTTOM);
		data.width = btnWidth;
		this.btnMoreOrLessMonth.setLayoutData(data);
		// The shell is packed to the size its layout needs before being returned.
		shell.pack();
		return shell;
	}

	@Override
	protected void reset() {
		final ComplexSearchController controller = this.getController();
		if (controller != null)
			controller.reset();
		this.refreshPopup();
	}

	@Override
	protected String computeLabel() {
		// Returns null without a controller, and an empty string when no criterion is set. Every
		// part begins with a space. With only a from date and an after hour t set, the result is a
		// space, the lowercased DU message, a space, the date in the preferred date format, a
		// space, and t as formatted by DateUtil.convertTimeToString with the character 'h'.
		final ComplexSearchController controller = this.getController();
		if (controller == null)
			return null;
		String text = ""; //$NON-NLS-1$
		final LocalDate fromDate = controller.getFromDate();
		final LocalDate toDate = controller.getToDate();
		if (fromDate != null) {
			text = text + " " + Messages.getString("DU").toLowerCase() + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ LocalDateFormat.format(fromDate, FormatDateProvider.getFormatDate().toString());
			// The hour is appended only inside the from date branch, so it never appears on its
			// own.
			final Integer after = controller.getFromDateAfterHour();
			if (after != null)
				text = text + " " + DateUtil.convertTimeToString(after, Character.valueOf('h')); //$NON-NLS-1$
		}
		if (toDate != null)
			text = text + " " + Messages.getString("AU").toLowerCase() + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ LocalDateFormat.format(toDate, FormatDateProvider.getFormatDate().toString());
		// Each in-X and plus-or-minus unit is checked on its own, so any that are non-null all
		// appear, in the order days, months, weeks. For example, a tolerance of 2 days adds " +/-
		// 2 " followed by the lowercased JOURS message.
		Integer inXDays = controller.getInXDays();
		if (inXDays != null)
			text = text + " " + Messages.getString("DANS").toLowerCase() + " " + inXDays + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ Messages.getString("JOURS").toLowerCase(); //$NON-NLS-1$
		Integer inXMonths = controller.getInXMonths();
		if (inXMonths != null)
			text = text + " " + Messages.getString("DANS").toLowerCase() + " " + inXMonths + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ Messages.getString("MOIS").toLowerCase(); //$NON-NLS-1$
		Integer inXWeeks = controller.getInXWeeks();
		if (inXWeeks != null)
			text = text + " " + Messages.getString("DANS").toLowerCase() + " " + inXWeeks + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ Messages.getString("SEMAINES").toLowerCase(); //$NON-NLS-1$
		Integer moreOrLessXDays = controller.getMoreOrLessXDays();
		if (moreOrLessXDays != null)
			text = text + " +/- " + moreOrLessXDays + " " + Messages.getString("JOURS").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
		Integer moreOrLessXMonths = controller.getMoreOrLessXMonths();
		if (moreOrLessXMonths != null)
			text = text + " +/- " + moreOrLessXMonths + " " + Messages.getString("MOIS").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
		Integer moreOrLessXWeeks = controller.getMoreOrLessXWeeks();
		if (moreOrLessXWeeks != null)
			text = text + " +/- " + moreOrLessXWeeks + " " + Messages.getString("SEMAINES").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
		return text;
	}

}
