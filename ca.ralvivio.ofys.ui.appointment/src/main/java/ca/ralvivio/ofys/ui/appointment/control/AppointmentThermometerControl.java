/*
 * Shows an appointment date's visual structure as a thermometer drawn on a canvas by a
 * ThermometerDrawer, linked to an AppointmentDateControl. Notifications from the structure arrive
 * through the inner listener and are re-posted with asyncExec onto the display thread. There they
 * redraw the control, refresh it or swap the drawer's structure, once the control is found not
 * disposed. A click on the thermometer hands this structure and the clicked point to the linked
 * appointment control. Each paint of that control's canvas repaints the thermometer, so
 * setAppointmentControl must be called before any click or full refresh.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.ui.library.log.Log;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class AppointmentThermometerControl extends Composite {

public class MyAppointmentVisualStructureListener implements
		IAppointmentVisualStructureListener {

/**
 * Refreshes without cascading to the appointment control, so only the thermometer is redrawn. Both
 * runnables skip a disposed control because they can run after dispose.
 */
private final Runnable	refresh	= new Runnable() {

	@Override
	public void run() {
		if (!AppointmentThermometerControl.this.isDisposed()) {
			final boolean refreshAlsoVisualStructure = false;
			AppointmentThermometerControl.this
					.refresh(refreshAlsoVisualStructure);
		}
	}
};
private final Runnable	redraw	= new Runnable() {

	@Override
	public void run() {
		if (!AppointmentThermometerControl.this.isDisposed()) {
			AppointmentThermometerControl.this.redraw();
		}
	}
};

	public MyAppointmentVisualStructureListener() {
	}

	@Override
	public void mustRefresh() {
		Display.getDefault().asyncExec(this.refresh);
	}

	@Override
	public void unusableStateChanged(final boolean unusable) {
		// When the structure becomes unusable the drawer gets null and draws no structure; when it
		// is usable again the current structure is handed back.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				Log.log(
						AppointmentThermometerControl.logger,
						new StringBuilder(
								String
										.valueOf(AppointmentThermometerControl.this.index))
								.append(".TC MyAppointmentVisualStructureListener.unusableStateChanged").toString(), new String[] { "unusable" }, new Object[] { Boolean //$NON-NLS-1$ //$NON-NLS-2$
								.valueOf(unusable) });
				if (AppointmentThermometerControl.this.drawer != null) {
					if (unusable) {
						AppointmentThermometerControl.this.drawer
								.setVisualStructure(null);
					} else {
						AppointmentThermometerControl.this.drawer
								.setVisualStructure(AppointmentThermometerControl.this.myAppointmentVisualStructure);
					}
				}
			}
		});
	}

	@Override
	public void mustRedraw() {
		Display.getDefault().asyncExec(this.redraw);
	}

	/**
	 * A selection change only needs a repaint.
	 */
	@Override
	public void selectionChanged(final AppointmentVisualStructure.VsPoint newSelection) {
		Display.getDefault().asyncExec(this.redraw);
	}
};

private static final Logger				logger	= Logger
														.getLogger(MyAppointmentVisualStructureListener.class
																.getName());
protected Canvas						canvas;
private ThermometerDrawer				drawer;
private AppointmentDateControl			appointmentControl;
private AppointmentVisualStructure		myAppointmentVisualStructure;
private MyAppointmentVisualStructureListener	visualStructureListener;
private PaintListener					appointmentPaintListener;
/**
 * Set while refresh runs, so a nested call returns at once.
 */
private boolean							isRefreshing;
/**
 * Used only to tag log messages.
 */
private final int						index;

public AppointmentThermometerControl(final Composite parent,
		final int style,
		final AppointmentVisualStructure visualStructure, final int index) {
	// The vertical scroll bar created here is hidden in createControls and handed to the drawer.
	super(parent, SWT.V_SCROLL);
	// A null structure is rejected here, although setVisualStructure accepts null later.
	if (visualStructure == null) {
		throw new NullPointerException("structure"); //$NON-NLS-1$
	}
	this.myAppointmentVisualStructure = visualStructure;
	this.visualStructureListener = new MyAppointmentVisualStructureListener();
	this.myAppointmentVisualStructure
			.addListener(this.visualStructureListener);
	this.index = index;
	this.createControls(this);
}

/**
 * Create the content of the control
 */
private void createControls(final Composite parent) {
	parent.setLayout(new FillLayout());
	this.canvas = new Canvas(this, SWT.NO_BACKGROUND | SWT.BORDER);
	this.getVerticalBar().setVisible(false);
	this.drawer = new ThermometerDrawer(this.canvas, this.getVerticalBar());
	this.canvas.addPaintListener(new PaintListener() {

		@Override
		public void paintControl(final PaintEvent e) {
			// Painting is skipped while the canvas is 20 pixels wide or less.
			if (AppointmentThermometerControl.this.canvas.getSize().x > 20) {
				AppointmentThermometerControl.this.drawer.drawControl(e.gc);
			}
		}
	});
	this.canvas.addMouseListener(new MouseAdapter() {

		@Override
		public void mouseDown(final MouseEvent e) {
			AppointmentThermometerControl.this.select(new Point(e.x, e.y));
		}
	});
	// The drawer is disposed together with the canvas.
	this.canvas.addDisposeListener(new DisposeListener() {

		@Override
		public void widgetDisposed(final DisposeEvent e) {
			AppointmentThermometerControl.this.drawer.dispose();
		}
	});
}

public void select() {
	this.select(null);
}

/**
 * A null point only re-links the structure and redraws the appointment control, leaving the
 * drawer's selection unchanged; focus then moves to the appointment control. Throws if
 * setAppointmentControl has not been called.
 */
public void select(final Point selection) {
	this.appointmentControl.setVisualStructure(this.getVisualStructure());
	if (selection != null) {
		this.drawer.setSelection(selection.x, selection.y);
	}
	this.appointmentControl.redraw();
	appointmentControl.setFocus();
}

@Override
public boolean setFocus() {
	// When the parent has a vertical scroll bar, focus goes to the parent instead of the canvas.
	if (this.getParent().getVerticalBar() != null) {
		return this.getParent().setFocus();
	}
	return this.canvas.setFocus();
}

public void setVisualStructure(
		final AppointmentVisualStructure visualStructure) {
	Log.log(logger, new StringBuilder(String.valueOf(this.index)).append(
			".AppointmentThermometerControl.setVisualStructure").toString(), new String[] { "visualStructure" }, new Object[] { visualStructure }); //$NON-NLS-1$ //$NON-NLS-2$
	// Moves the listener from the old structure to the new one, so only the current structure
	// notifies this control. A null or unusable structure leaves the drawer with no structure.
	if (this.myAppointmentVisualStructure != null) {
		this.myAppointmentVisualStructure
				.removeListener(this.visualStructureListener);
	}
	this.myAppointmentVisualStructure = visualStructure;
	if (this.myAppointmentVisualStructure != null) {
		this.myAppointmentVisualStructure
				.addListener(this.visualStructureListener);
	}
	if ((this.myAppointmentVisualStructure != null)
			&& (!this.myAppointmentVisualStructure.isUnusable())) {
		this.drawer.setVisualStructure(this.myAppointmentVisualStructure);
	} else {
		this.drawer.setVisualStructure(null);
	}
}

public Canvas getCanvas() {
	return this.canvas;
}

public void setAppointmentControl(
		final AppointmentDateControl appointmentControl) {
	// Removes the paint hook from any earlier appointment control, so a replaced control stops
	// triggering repaints here.
	this.detachAppointmentPaintListener();
	this.appointmentControl = appointmentControl;
	this.drawer.setAppointmentControl(appointmentControl);
	this.appointmentPaintListener = new PaintListener() {

		@Override
		public void paintControl(final PaintEvent e) {
			AppointmentThermometerControl.this.canvas.redraw();
		}
	};
	// The argument must not be null, because its canvas is used right away.
	appointmentControl.getCanvas().addPaintListener(this.appointmentPaintListener);
}

private void detachAppointmentPaintListener() {
	if ((this.appointmentControl != null) && (this.appointmentPaintListener != null)
			&& (this.appointmentControl.getCanvas() != null)
			&& !this.appointmentControl.getCanvas().isDisposed()) {
		this.appointmentControl.getCanvas().removePaintListener(this.appointmentPaintListener);
	}
	this.appointmentPaintListener = null;
}

public void showTime(final boolean show) {
	this.drawer.setShowTime(show);
}

public void showSelection(final boolean show) {
	this.drawer.setDrawSelection(show);
}

public AppointmentVisualStructure getVisualStructure() {
	return this.myAppointmentVisualStructure;
}

private void refresh(final boolean refreshAlsoVisualStructure) {
	if (this.isRefreshing) {
		return;
	}
	Log.log(logger, new StringBuilder(String.valueOf(this.index)).append(
			".AppointmentThermometerControl.refresh").toString(), new String[] { "refreshAlsoVisualStructure" }, new Object[] { Boolean.valueOf(refreshAlsoVisualStructure) }); //$NON-NLS-1$ //$NON-NLS-2$
	this.isRefreshing = true;
	this.drawer.redraw();
	// The appointment control is refreshed only when it shows this very structure, compared by
	// identity.
	if (refreshAlsoVisualStructure
			&& (this.appointmentControl.getAppointmentVisualStructure() == this
					.getVisualStructure())) {
		this.appointmentControl.refresh();
	}
	this.isRefreshing = false;
}

public void refresh() {
	final boolean refreshAlsoVisualStructure = true;
	this.refresh(refreshAlsoVisualStructure);
}

public XAppointmentDate getAppointmentDate() {
	return this.myAppointmentVisualStructure.getAppointmentDate();
}

public XAppointmentDateTemplate getAppointmentDateTemplate() {
	return this.myAppointmentVisualStructure.getAppointmentDateTemplate();
}

@Override
public void addMouseListener(final MouseListener listener) {
	this.canvas.addMouseListener(listener);
}

@Override
public void dispose() {
	logger.fine("dispose"); //$NON-NLS-1$
	// Detaches the structure listener first, then drops the canvas and drawer. The paint hook is
	// removed before appointmentControl is cleared because detaching needs that reference.
	this.setVisualStructure(null);
	this.visualStructureListener = null;
	this.myAppointmentVisualStructure = null;
	this.canvas.dispose();
	this.canvas = null;
	this.drawer = null;
	this.detachAppointmentPaintListener();
	this.appointmentControl = null;
	super.dispose();
}
}
