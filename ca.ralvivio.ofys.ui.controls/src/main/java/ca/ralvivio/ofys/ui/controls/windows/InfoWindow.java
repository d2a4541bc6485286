/*
 * Shows a borderless, always-on-top popup with a rounded outline, a content area that subclasses
 * fill, and Cancel and OK buttons. The constructor first closes any popup still recorded in the
 * static window field. It may then arm a timer, build the shell and call createArea, which lays
 * out the widgets, runs the createSpecialArea and setFocus hooks and places the shell. Only one
 * popup is tracked at a time: createArea and open store the instance in window, and close clears
 * it. Callers call open after construction and read getOk once the popup is gone.
 */
package ca.ralvivio.ofys.ui.controls.windows;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class InfoWindow {
	private static final Logger logger = Logger.getLogger(InfoWindow.class.getName());

	protected static final String AUTO_CLOSURE = ""; //$NON-NLS-1$
	protected static final String OK = Messages.getString("MsgBox.OK", new String[]{}); //$NON-NLS-1$
	protected static final String ANNULER = Messages.getString("MsgBox.ANNULER", new String[]{}); //$NON-NLS-1$

	public static boolean opened = false;
	/**
	 * The most recently built popup; the constructor uses it to close a previous popup before a
	 * new one is shown.
	 */
	public static InfoWindow window = null;
	public static int newViewAutoCloseDelay = -1;

	protected int timeToStay;
	protected Shell shell;
	protected Image image;
	protected Color color;
	protected String[] texte;
	protected Point location;
	/**
	 * Read by the timer task: the timed close goes ahead unless this equals -1 when the timer
	 * fires, and the constructor starts it at 0.
	 */
	protected int newAutoCloseDelay;
	protected Composite compSpecialArea;
	protected SashForm sashSpecialArea;
	/**
	 * Set to true only by the OK button; it stays FALSE after Cancel, Escape, Enter or a timed
	 * close.
	 */
	private Boolean   ok = Boolean.FALSE;
	
	/**
	 * With no position given, createArea centers the popup on the primary monitor.
	 */
	public InfoWindow(Shell parent, String[] texte, int timeToStay, Font font) {
		this(parent, texte, timeToStay, font, null);
	}

	public InfoWindow(Shell parent, String[] texte, int timeToStay, Font font, Point pos) {
		
		// Keeps a single popup on screen by closing the previous one first.
		if (window != null && window.shell != null && !window.shell.isDisposed())
			window.close();
		
		this.location = pos;
		this.texte = texte;
		newAutoCloseDelay = 0;
		this.timeToStay = timeToStay;
		// Only delays over 1000 ms arm a timer; shorter, zero or negative values leave the popup
		// open until it is closed explicitly.
		if (timeToStay > 1000)
			addAutoClose();

		shell = new Shell(parent, SWT.ON_TOP | SWT.NO_TRIM);
		shell.addListener(SWT.Traverse, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Escape closes the shell, and clearing detail and doit stops SWT from also
				// performing the traversal.
				switch(event.detail) {
					case SWT.TRAVERSE_ESCAPE:
						shell.close();
						event.detail = SWT.TRAVERSE_NONE;
						event.doit = false;
						break;
				}
			}
		});

		createArea(texte, font);
	}

	/**
	 * Empty hook called from createArea during construction, after sashSpecialArea exists and
	 * before the buttons are added; subclasses put their content here.
	 */
	public void createSpecialArea() {
		
	}
	
	protected void createArea(String[] texte, Font font) { 
		window = this;

		Color fond = ResourceGetter.getColor(255, 255, 255);

		shell.setLayout(new FillLayout());
		Composite compParent = new Composite(shell, SWT.NONE); 
		compParent.setBackground(fond);
		FormLayout form = new FormLayout(); 
		form.marginHeight = 5; 
		form.marginWidth = 5; 
		compParent.setLayout(form);

		// The content area fills the shell except for a 40-pixel strip at the bottom that holds
		// the buttons.
		compSpecialArea = new Composite(compParent, SWT.NONE);
		FormData data = new FormData();
		data.top    = new FormAttachment(0);
		data.left   = new FormAttachment(0);
		data.right  = new FormAttachment(100);
		data.bottom = new FormAttachment(100, -40);
		compSpecialArea.setLayoutData(data);
		compSpecialArea.setLayout(new FillLayout());
		
		sashSpecialArea = new SashForm(compSpecialArea, SWT.HORIZONTAL | SWT.SMOOTH);
		sashSpecialArea.setLayout(new FillLayout());

		createSpecialArea();
			
		// Cancel takes the left half of the bottom strip, and OK, attached 5 px to its right,
		// takes the rest.
		Button btnCancel = new Button(compParent, SWT.PUSH);
		btnCancel.setText(Messages.getString("ANNULER", new String[]{})); //$NON-NLS-1$
		data = new FormData(); 
		data.top    = new FormAttachment(compSpecialArea, 5);
		data.left   = new FormAttachment(0);
		data.right  = new FormAttachment(50);
		data.bottom = new FormAttachment(100);
		btnCancel.setLayoutData(data);
		btnCancel.addSelectionListener(new SelectionListener() {
			@Override public void widgetDefaultSelected(SelectionEvent e) {
			}
			@Override public void widgetSelected(SelectionEvent e) {
				close();
			}
		});

		Button btnOk = new Button(compParent, SWT.PUSH);
		btnOk.setText(Messages.getString("OK", new String[]{})); //$NON-NLS-1$
		data = new FormData(); 
		data.top    = new FormAttachment(compSpecialArea, 5);
		data.left   = new FormAttachment(btnCancel, 5);
		data.right  = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		btnOk.setLayoutData(data);
		btnOk.addSelectionListener(new SelectionListener() {
			@Override public void widgetDefaultSelected(SelectionEvent e) {
			}
			@Override public void widgetSelected(SelectionEvent e) {
				ok = true;
				close();
			}
		});

		// The first pack measures the natural size, and the width is then capped at 900 px with
		// the height kept.
		shell.pack();
		Point p = shell.getSize();
		if (p.x > 900)
			shell.setSize(900, p.y);

		// Applies the rounded shape now and on every resize, so the second pack below reshapes it
		// as well.
		addRoundedBoxOnResize(shell, 5, EDGES_ALL);

		shell.pack();

		Monitor primary = shell.getDisplay ().getPrimaryMonitor ();
		Rectangle bounds = primary.getBounds ();
		Rectangle rect = shell.getBounds ();
		
		int xx, yy;
		// With a requested position, each axis is pulled back inside the primary monitor when it
		// would overflow. For example, with a monitor 1920 wide, a popup 400 wide and x 1600,
		// 1600+400+10 > 1920, so x becomes 1920-400-20 = 1500.
		if (location != null) {
			logger.fine("location = " + location.x + ", " + location.y);
			if (location.x + rect.width + 10 > bounds.width)
				xx = bounds.width - rect.width - 20;
			else 
				xx = location.x;
			if (location.y + rect.height + 10 > bounds.height)
				yy = bounds.height - rect.height - 20;
			else 
				yy = location.y;
		} else {
			xx = bounds.x + (bounds.width - rect.width) / 2;
			yy = bounds.y + (bounds.height - rect.height) / 2;
		}
		logger.fine("location xx-yy= " + xx + ", " + yy);
		shell.setLocation (xx, yy);
		
		setFocus();
	}

	/**
	 * Empty hook, run as the last step of createArea, where subclasses can focus a control.
	 */
	public void setFocus() {
		
	}
	
	/**
	 * Closes the popup on Enter or Escape without changing ok.
	 */
	private KeyListener keyListenCloseIt = new KeyAdapter() {
		@Override public void keyPressed(KeyEvent e) {
			if (e.character == '\r')
				close();
			else if(e.character == SWT.ESC)
				close();
		}
	};

	/**
	 * Only logs the class of the widget the pointer enters, leaves or hovers over.
	 */
	private MouseTrackListener trackListener = new MouseTrackListener() {
		@Override public void mouseEnter(MouseEvent e) {
			logger.fine(e.getSource().getClass().getName());
		}
		@Override public void mouseExit(MouseEvent e) {
			logger.fine(e.getSource().getClass().getName());
		}
		@Override public void mouseHover(MouseEvent e) {
			logger.fine(e.getSource().getClass().getName());
		}
	};

	/**
	 * Recurses through nested composites and attaches the key listener only to non-Composite
	 * descendants, never to the composites themselves.
	 */
	protected void setKeyListener(Composite control) {
		for (Control c : control.getChildren()) {
			if (c instanceof Composite) 
				setKeyListener((Composite)c);
			else
				c.addKeyListener(keyListenCloseIt);
		}
	}

	/**
	 * Same walk as setKeyListener, but attaches the logging mouse-track listener.
	 */
	protected void setMouseTrackListener(Composite control) {
		for (Control c : control.getChildren()) {
			if (c instanceof Composite) 
				setMouseTrackListener((Composite)c);
			else
				c.addMouseTrackListener(trackListener);
		}
	}

	/**
	 * Makes this popup the tracked window again before showing it; does nothing once the shell is
	 * disposed.
	 */
	public void open() {
		if (shell != null && !shell.isDisposed()) {
			window = this;
			shell.open();
		}
	}

	/**
	 * Repeat calls do nothing, because the disposed check fails after the first one.
	 */
	public void close() {
		if (shell != null && !shell.isDisposed()) {
			shell.close();
			shell.dispose();
			window = null;
		}
	}

	public int getNewAutoCloseDelay() {
		return newAutoCloseDelay;
	}
	public void setNewAutoCloseDelay(int newAutoCloseDeay) {
		this.newAutoCloseDelay = newAutoCloseDeay;
	}

	/**
	 * Corner bit flags that can be added or ORed together; EDGES_ALL is 2+8+4+16 = 30.
	 */
	public final static int EDGE_LT  =  2;
	public final static int EDGE_RT  =  4;
	public final static int EDGE_LB  =  8;
	public final static int EDGE_RB  = 16;
	public final static int EDGES_LEFT    = EDGE_LT + EDGE_LB;
	public final static int EDGES_RIGHT   = EDGE_RT + EDGE_RB;
	public final static int EDGES_TOP     = EDGE_LT + EDGE_RT;
	public final static int EDGES_BOTTOM  = EDGE_LB + EDGE_RB;
	public final static int EDGES_ALL     = EDGES_LEFT + EDGES_RIGHT;

	/**
	 * Builds a region from bounds and cuts a quarter-circle notch out of each corner chosen in
	 * edges. For column i, y is how far the arc sits below the edge. With radius 5, i 0 gives
	 * 5-round(sqrt(0)) = 5, so 6 pixels are removed; i 2 gives 5-4 = 1, so 2 are removed; i 4
	 * gives 5-5 = 0, so 1 is removed. A radius of 0 or less removes nothing.
	 */
	public static Region regionRoundedBox(Rectangle bounds,
											int radius,
											int edges) {
		Region res = new Region();
		res.add(bounds);
		Rectangle rect = new Rectangle(0, 0, 1, 0);
		for (int i = 0; i < radius; i++) {
			int y = (radius - (int)Math.round(Math.sqrt(radius * radius - (radius - i) * (radius - i))));
			rect.x = bounds.x + i;
			rect.y = bounds.y;
			rect.height = y + 1;
			if ((edges & EDGE_LT) != 0)
				res.subtract(rect);

			rect.x = bounds.x + bounds.width - i - 1;
			if ((edges & EDGE_RT) != 0)
				res.subtract(rect);

			// The bottom corners reuse the same one-pixel-wide strip, now placed so that it ends
			// on the last row.
			rect.y = bounds.y + bounds.height - y - 1;
			if ((edges & EDGE_RB) != 0)
				res.subtract(rect);

			rect.x = bounds.x + i;
			if ((edges & EDGE_LB) != 0)
				res.subtract(rect);
		}
		return res;
	}
	
	/**
	 * Installs a resize listener that reshapes the shell, then calls it once directly; the handler
	 * ignores its event, so passing null works.
	 */
	public static void addRoundedBoxOnResize(final Shell shell, final int radius, final int edges) {
		Listener listener = new Listener () {
			public void handleEvent (Event event) {
				Rectangle r = shell.getBounds ();
				// Regions are relative to the shell, so the origin is reset from the screen
				// position to 0,0.
				r.x = 0;
				r.y = 0;
				shell.setRegion(regionRoundedBox(r, radius, edges));
			}
		};
		shell.addListener(SWT.Resize,  listener);
		listener.handleEvent(null);
	}

	/**
	 * A one-shot java.util.Timer runs off the UI thread, so the close goes through syncExec on the
	 * default Display. It only closes if newAutoCloseDelay is not -1 at that moment.
	 */
	private void addAutoClose() {
		TimerTask task = new TimerTask() {
			@Override public void run() {
				Display.getDefault().syncExec(new Runnable() {
					@Override 
					public void     run () {
						if (getNewAutoCloseDelay () != -1)
							close ();
					}
				});
			}
		};
		
	    Timer t = new Timer();
	    t.schedule(task, timeToStay);
	}

	public Boolean getOk() {
		return ok;
	}
}
