/*
 * Shows a line-based grid of appointments or schedule periods on a canvas with a vertical
 * scrollbar, painting through one of two drawers picked from the visual structure's mode.
 * setVisualStructure hands an AppointmentVisualStructure to both drawers and registers the inner
 * listener on it. That listener moves its callbacks to the display thread, where they refresh,
 * redraw or pass the selection to subclass hooks. Canvas mouse, touch, key, wheel and focus events
 * go to the current drawer, and a drag may resize or move only when the content provider permits
 * it. refresh rescales the scrollbar to the structure's lines per day, and the reveal and scroll
 * methods move it.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IVisualAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.GestureEvent;
import org.eclipse.swt.events.GestureListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TouchEvent;
import org.eclipse.swt.events.TouchListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;

public class AppointmentDateControl extends Composite
{
	/**
	 * Receives notifications from the attached visual structure; every callback posts its work to
	 * the default display, so the widget is only touched on the UI thread.
	 */
	public class MyAppointmentVisualStructureListener implements IAppointmentVisualStructureListener
	{
		private final Runnable refresh = new Runnable()
			{
				@Override
				public void run()
				{
					// The control can be disposed between posting and running, so both runnables
					// check isDisposed first; refresh passes false so the structure that sent the
					// notification is not refreshed again.
					if (!isDisposed())
					{
						final boolean refreshAlsoVisualStructure = false;
						refresh(refreshAlsoVisualStructure );
					}
				}
			};
			
			
		private final Runnable redraw = new Runnable()
		{
			@Override
			public void run()
			{
				if (!isDisposed())
				{
					redraw();
				}
			}
		};
		
		@Override
		public void mustRefresh()
		{
			// Reuses one Runnable instance; a run that arrives while a refresh is in progress
			// returns at once because of isRefreshing.
			Display.getDefault().asyncExec(refresh);
		}
		
		@Override
		public void unusableStateChanged(final boolean unusable)
		{
			Display.getDefault().asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					Log.log(logger,"AC MyAppointmentVisualStructureListener.unusableStateChanged",new String[]{"unusable"},new Object[]{unusable});
					// When the structure becomes usable again it is re-attached to both drawers
					// and reported to visualStructureChanged; when it is unusable, both drawers
					// and the hook receive null instead.
					if (myAppointmentVisualStructure != null && !unusable)
					{
						periodDrawer.setVisualStructure(myAppointmentVisualStructure);
						appointmentDrawer.setVisualStructure(myAppointmentVisualStructure);
						visualStructureChanged(myAppointmentVisualStructure);
					}
					else
					{
						periodDrawer.setVisualStructure(null);
						appointmentDrawer.setVisualStructure(null);
						visualStructureChanged(null);
					}
					
				}
			});
			
		}
		
		@Override
		public void mustRedraw()
		{
			Display.getDefault().asyncExec(redraw);			
		}
		
		@Override
		public void selectionChanged(AppointmentVisualStructure.VsPoint newSelection)
		{
			// The repaint is queued asynchronously, but the selection details are read through
			// syncExec, so the notifier waits until the subclass hook selectionChanged has run on
			// the UI thread; on that thread it runs directly.
			Display.getDefault().asyncExec(redraw);
			Display.getDefault().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					final AppointmentVisualStructure visualStructure = getVisualStructure();
					if (visualStructure != null)
					{
						XAppointmentPeriod selectedPeriod = visualStructure.getSelectedPeriod();
						IVisualAppointment  selectedAppointment = visualStructure.getSelectedAppointment();
						XAppointmentDate selectedDate = visualStructure.getAppointmentDate();
						XAppointmentDateTemplate selectedDateTemplate = visualStructure.getAppointmentDateTemplate(); 
						int startTime = visualStructure.getSelectionStartTime();
						int endTime = visualStructure.getSelectionEndTime();
						AppointmentDateControl.this.selectionChanged(selectedAppointment, selectedPeriod, selectedDateTemplate, selectedDate, startTime, endTime);
					}
				}
			});
		}
	};
	
	private static final Logger logger = Logger.getLogger(AppointmentDateControl.class.getName());
	/**
	 * True when the active workbench perspective has the id tested in the constructor; set once
	 * and used to enable the gesture listener and the tablet branch of mouseUp.
	 */
	protected final boolean usingTabletPerspective;
	/**
	 * Kept only for moving focus on mouse down.
	 */
	private Composite parent;
	private Canvas appointmentCanvas;
	
	private ScrollBar scroll;
	
	/**
	 * Decides whether drags may resize or move items, and creates new periods for the period
	 * drawer.
	 */
	private IAppointmentDateControlContentProvider contentProvider;
	
	/**
	 * The structure this control listens to; the drawers hold it or null depending on whether it
	 * is usable.
	 */
	private AppointmentVisualStructure myAppointmentVisualStructure;
	private MyAppointmentVisualStructureListener visualStructureListener;
	/**
	 * Either appointmentDrawer or periodDrawer; paint, focus, cursor, selection and drag calls all
	 * go to it, and refresh picks it again from the mode.
	 */
	private BaseDrawer currentDrawer;
	private AppointmentDrawer appointmentDrawer;
	private PeriodDrawer periodDrawer;
	private Integer thumb; /* thumb du scroll mis en cache: si thumb est null, thumb = scroll.getThumb(); */ 

	/** vrai pendant un redimensionnement ou un déplacement à la souris, remis à faux au relâchement */
	private boolean isResizing = false, isMoving = false;

	/**
	 * Builds the canvas, the two drawers sharing the composite's vertical bar, and all canvas
	 * listeners; no structure is attached until setVisualStructure is called.
	 */
	public AppointmentDateControl(Composite parent, int style, IAppointmentDateControlContentProvider contentProvider)
	{
		super(parent, SWT.V_SCROLL);
		this.parent = parent;
		this.contentProvider = contentProvider;
		{
			IWorkbenchPage page = BaseView.getPage();
			IPerspectiveDescriptor perspective = page.getPerspective();
			// getPerspective can return null when no perspective is open, hence the check before
			// reading the id.
			if (perspective != null && perspective.getId().equals("ca.ralvivio.ofys.ui.menu.EncounterPerspective"))
			{
				usingTabletPerspective = true;
			}
			else
			{
				usingTabletPerspective = false;
			}
		}
		visualStructureListener = new MyAppointmentVisualStructureListener();
		setLayout(new FormLayout());
		appointmentCanvas = new Canvas(this, SWT.NO_BACKGROUND | SWT.BORDER);
		scroll = getVerticalBar();
		appointmentDrawer = new AppointmentDrawer(appointmentCanvas, scroll);
		// Anonymous subclass routes the drawer's period creation back through this control's
		// createNewPeriod, which subclasses can override.
		periodDrawer = new PeriodDrawer(appointmentCanvas, scroll)
		{
			@Override
			protected XAppointmentPeriod createNewPeriod(XAppointmentDateTemplate dateTemplate, int startTime, int endTime)
			{
				Log.log(Level.FINE,"","createNewPeriod",new String[]{"dateTemplate","startTime","endTime"},new Object[]{dateTemplate,startTime,endTime});
				return AppointmentDateControl.this.createNewPeriod(dateTemplate, startTime, endTime);
			}
		};
		// Appointment drawing is the default until refresh reads a mode from the structure.
		currentDrawer = appointmentDrawer;
		periodDrawer.setVisualStructure(null);
		appointmentDrawer.setVisualStructure(null);
		{
			// The canvas is attached to all four edges at 0 and 100 percent, so it fills the
			// composite.
			FormData data = new FormData();
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100); 
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			appointmentCanvas.setLayoutData(data);
			
		}
		
		if (usingTabletPerspective)
		{
			// Registered only in the tablet perspective; each gesture phase is printed to standard
			// output.
			appointmentCanvas.addGestureListener(new GestureListener()
			{
				public void gesture( GestureEvent ge )
				{
					if( ge.detail == SWT.GESTURE_BEGIN ){
							System.out.println("GESTURE_BEGIN:"+ge);
					}
					if( ge.detail == SWT.GESTURE_ROTATE ){
							System.out.println("GESTURE_ROTATE:"+ge);
					}
					if( ge.detail == SWT.GESTURE_MAGNIFY ){
							System.out.println("GESTURE_MAGNIFY:"+ge);
					}
					if( ge.detail == SWT.GESTURE_SWIPE ){
							System.out.println("GESTURE_SWIPE:"+ge);
						AppointmentVisualStructure  appointmentVisualStructure = getAppointmentVisualStructure();
					}
					if( ge.detail == SWT.GESTURE_PAN ){
							System.out.println("GESTURE_PAN:"+ge);
					}
					if( ge.detail == SWT.GESTURE_END ){
							System.out.println("GESTURE_END:"+ge);
					}
				}
			});

		}
		
	

		appointmentCanvas.addPaintListener(new PaintListener()
		{
			
			@Override
			public void paintControl(PaintEvent e)
			{
				// All painting is delegated to whichever drawer is current, with the event's GC.
				currentDrawer.drawControl(e.gc);
			}
		});
		
		scroll.addSelectionListener( new SelectionAdapter() {
			// Remembers the last scroll position so the canvas is repainted only when the position
			// really changed; the -1 start makes the first event repaint.
			int selection = -1;
			@Override
			public void widgetSelected(SelectionEvent e) {

				if(scroll.getSelection() != selection) {
					selection = scroll.getSelection();
					appointmentCanvas.redraw();
				}

			} });

		// Disposes the drawers when the canvas is disposed, if the fields are still set.
		appointmentCanvas.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent event)
			{
				if (appointmentDrawer != null)
					appointmentDrawer.dispose();
				if (periodDrawer != null)
					periodDrawer.dispose();
			}
		});
		
		appointmentCanvas.addMouseMoveListener(new MouseMoveListener()
		{
			@Override
			public void mouseMove(MouseEvent e)
			{
				mouseLocationChanged(e.x, e.y);
			}
		});
		appointmentCanvas.addTouchListener(new TouchListener()
		{
			@Override
			public void touch(TouchEvent e)
			{
				// A touch is re-sent as a mouse double click, so it follows the mouseDoubleClicked
				// path: selection update, then the hook, with no drag started.
				appointmentCanvas.notifyListeners(SWT.MouseDoubleClick, UI.toEvent(e));	
			}
		});
		appointmentCanvas.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				mouseDoubleClicked(e);
			}
			@Override
			public void mouseDown(MouseEvent e)
			{
				AppointmentDateControl.this.mouseClicked(e);
			}
			@Override
			public void mouseUp(MouseEvent e)
			{
				if (usingTabletPerspective && !isResizing())
				{
					if (isMoving())
					{
					}
					else
					{
					}
				}
				// Releasing the button always ends any resize or move drag.
				mouseReleased(e.x, e.y);
			}
		});
		

		appointmentCanvas.addTraverseListener(new TraverseListener() {

			 public void keyTraversed(TraverseEvent e) {
            	// Lets traversal keys such as Tab proceed and move focus instead of being consumed
            	// by the canvas.
            	e.doit = true;
            }
        });

		appointmentCanvas.addFocusListener(new FocusListener()
		{
			
			@Override
			public void focusGained(FocusEvent event)
			{
			
				// The current drawer's focus flag follows the canvas focus, and the canvas
				// repaints on each change.
				currentDrawer.setFocus(true);
				appointmentCanvas.redraw();
			}
			
			@Override
			public void focusLost(FocusEvent event)
			{
				currentDrawer.setFocus(false);
				appointmentCanvas.redraw();
			}
		});
		
		appointmentCanvas.addKeyListener(new KeyListener()
		{
			
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Any key release clears the remembered key, so Ctrl-wheel zoom works only while a
				// key press is still held.
				lastKeyEvent =null;
			}
			
			@Override
			public void keyPressed(KeyEvent e)
			{
				AppointmentDateControl.this.keyboardAction(e);
			}
		});

		appointmentCanvas.addMouseWheelListener(new MouseWheelListener()
		{
			
			@Override
			public void mouseScrolled(MouseEvent e)
			{
				// Wheel events zoom only when the last pressed key carried Ctrl; other wheel
				// events are ignored here.
				if (lastKeyEvent != null && UI.CTRL(lastKeyEvent))
				{
					zoomOverride(e.count);
				}
				
			}
		});
		
		
		
	}

	/**
	 * Subclass hook for Ctrl-wheel zoom; by default it applies the zoom directly.
	 */
	public void zoomOverride(int count)
	{
		zoom(count);
	}
	
	/**
	 * Adds count to the drawer's line height and clamps it to 30..55. For example, a height of 50
	 * with count 10 gives 60, clamped to 55, and 50 with count -30 gives 20, raised to 30.
	 */
	public final void zoom(int count)
	{
		float h = getDrawer().lineHeight;
		h += count;
		h = Math.min(h, 55.0F);
		h = Math.max(h, 30.0F);

		getDrawer().lineHeight = h;
		getDrawer().redraw();
	}

	
	/**
	 * Scrolls to the appointment's column and line in the current structure; nothing happens
	 * without a structure.
	 */
	public void reveal(IAppointment appointment, boolean center)
	{
		if (appointment == null)
			throw new IllegalArgumentException();
		final AppointmentVisualStructure vs = getVisualStructure();
		if (vs != null)
		{
			reveal(new AppointmentVisualStructure.VsPoint(vs.getColumn(appointment), vs.getLine(appointment)), center);
		}
	}
	
	/**
	 * Requires an attached structure: unlike reveal, there is no null check before asking it for
	 * the line's time.
	 */
	public int getTime(int line)
	{
		AppointmentVisualStructure vs = getAppointmentVisualStructure();
		return vs.getTime(line);
		
	}
	
	public int getFirstVisibleLine()
	{
		return getDrawer().firstVisibleLine;
	}
	
	
	/**
	 * Scrolls to the line holding the time, in column 0; a line of -1 from the structure is
	 * ignored.
	 */
	public void reveal(int  time ,boolean center)
	{
		AppointmentVisualStructure vs = getAppointmentVisualStructure();
		if (vs == null)return;
		int line = vs.getLine(time);
		if (line != -1)
		{
			reveal(new AppointmentVisualStructure.VsPoint(0, line), center);
		}
		
	}
	
	/**
	 * Moves the structure's selection to the line holding the time without scrolling; a line of -1
	 * is ignored.
	 */
	public void select(int  time )
	{
		AppointmentVisualStructure vs = getAppointmentVisualStructure();
		if (vs == null)return;
		int line = vs.getLine(time);
		if (line != -1)
		{
			vs.setSelection(new AppointmentVisualStructure.VsPoint(0, line));
		}
		
	}
	
	public void reveal(AppointmentVisualStructure.VsPoint point, boolean center)
	{
		/* selection = point.line * scroll.getMaximum() / nbLineByDay,
		 * reculée d'un demi thumb si on centre
		 */
		float line = point.line;
		float nbLineByDay = getVisualStructure().getNbLineByDay();
		float ratio = (line * 100) / nbLineByDay;
		float max = scroll.getMaximum();
		float selection = (max * ratio) / 100;
		if (center)
		{
			if (thumb == null)
			{
				thumb = scroll.getThumb();
			}
			selection -= (thumb / 2);
		
		}
		scroll.setSelection((int) selection);
		
		
	}
		
	/**
	 * Scrolls to the structure's current selection when a structure is attached.
	 */
	public void reveal(boolean center)
	{
		final AppointmentVisualStructure vs = getVisualStructure();
		if (vs != null)
			reveal(vs.getSelection(), center);
	}
	/**
	 * scroll d'un incrément vers le haut, seulement si la ligne sélectionnée est au-dessus de la zone visible quand demandé
	 */
	protected void scrollUp(boolean ifSelectionIsLowerThanThumb)
	{
		// Selection lines and scroll positions are compared directly because refresh sets the
		// scrollbar maximum to the line count, so one scroll unit is one line.
		if (ifSelectionIsLowerThanThumb)
		{
			int vsSelectionLine = getVisualStructure().getSelection().line ;
			int selection = scroll.getSelection();
			if (vsSelectionLine < selection)
			{
				scroll.setSelection(selection - scroll.getIncrement());
				// SWT clamps the selection to the bar's range, so at the top the position does not
				// change and the repaint is skipped.
				if (selection != scroll.getSelection())
				{
					appointmentCanvas.redraw();
				}
			}
		}
		else
		{
			int selection = scroll.getSelection();
			scroll.setSelection(selection - scroll.getIncrement());
			if (selection != scroll.getSelection())
			{
				appointmentCanvas.redraw();
			}
		}
	}
	
	/**
	 * scroll d'un incrément vers le bas, seulement si la ligne sélectionnée est en bas de la zone visible quand demandé
	 */
	protected void scrollDown(boolean ifSelectionIsHigherThanThumb)
	{
		if (ifSelectionIsHigherThanThumb)
		{
		
			int vsSelectionLine = getVisualStructure().getSelection().line;
			int selection = scroll.getSelection();
			if (vsSelectionLine + 2 >= selection + scroll.getThumb())
			{
				scroll.setSelection(selection + scroll.getIncrement());
				if (selection != scroll.getSelection())
				{
					appointmentCanvas.redraw();
				}
			}
		}
		else
		{
			int selection = scroll.getSelection();
			scroll.setSelection(selection + scroll.getIncrement());
			if (selection != scroll.getSelection())
			{
				appointmentCanvas.redraw();
			}
		}
	}
	
	protected void scrollPageUp()
	{
		int selection = scroll.getSelection();
		scroll.setSelection(selection - scroll.getPageIncrement());
		if (selection != scroll.getSelection())
		{
			appointmentCanvas.redraw();
		}
	}

	protected void scrollPageDown()
	{
		int selection = scroll.getSelection();
		scroll.setSelection(selection + scroll.getPageIncrement());
		if (selection != scroll.getSelection())
		{
			appointmentCanvas.redraw();
		}
	}

	
	protected void scrollHome()
	{
		int selection = scroll.getSelection();
		scroll.setSelection(scroll.getMinimum());
		if (selection != scroll.getSelection()){
			appointmentCanvas.redraw();
		}
	}

	protected void scrollEnd()
	{
		int selection = scroll.getSelection();
		// SWT limits the selection to maximum minus thumb, so this shows the last page rather than
		// scrolling past it.
		scroll.setSelection(scroll.getMaximum());
		if (selection != scroll.getSelection())
		{
			appointmentCanvas.redraw();
		}
	}
	
	////////////////////////
	/// MODE ACCESSORS
	///
	
	private IAppointmentMode.Mode getMode()
	{
		// Without a structure the mode is null, which refresh treats like appointment mode.
		if (getVisualStructure() == null)
			return null;
		return (getVisualStructure().getMode());
	}
	
	
	/**
	 * Only records the key for the Ctrl-wheel check; an override that skips this call turns wheel
	 * zoom off.
	 */
	protected void keyboardAction(KeyEvent e)
	{
		lastKeyEvent = e;
	}
	
	protected void mouseClicked(MouseEvent e)
	{
		System.out.println("AppointmentDateControl.mouseClicked()");
		
		// Focus goes to the parent when it has a vertical bar, otherwise to the canvas.
		if (parent.getVerticalBar() != null)
			parent.setFocus();
		else
			appointmentCanvas.setFocus();

		// Every button, right click included, first moves the drawer's selection to the clicked
		// point.
		currentDrawer.setSelection(e.x, e.y);
		appointmentCanvas.redraw();

		// Except on a right click, the cursor under the pointer decides the drag: a resize or move
		// cursor starts that drag only if the content provider allows it, and mouseReleased ends
		// it.
		if (!UI.rightClick(e))
		{
			Cursor cursor = currentDrawer.getCursorForMouseLocation(e.x, e.y);
			if (cursor == currentDrawer.CURSOR_RESIZE)
			{
				if (contentProvider.canResize())
				{
					isResizing = true;
					appointmentCanvas.setCursor(cursor);
				}
			}
			else if (cursor == currentDrawer.CURSOR_MOVE)
			{
				if (contentProvider.canMove())
				{
					isMoving = true;
					appointmentCanvas.setCursor(cursor);
				}
			}
			else
				appointmentCanvas.setCursor(cursor);
		}
	}

	private final void mouseDoubleClicked(MouseEvent e)
	{
		mouseClicked(e);
		// The mouseClicked call above may have started a drag; clearing both flags means a double
		// click never resizes or moves.
		isMoving = false;
		isResizing = false;
		mouseDoubleClickedOverride(e);
	}
	
	/**
	 * Subclass hook run after a double click or a touch has updated the selection.
	 */
	protected void mouseDoubleClickedOverride(MouseEvent e)
	{
		System.out.println("AppointmentDateControl.mouseDoubleClicked()");
	}
	
	protected void mouseLocationChanged(int x, int y)
	{
		// During a drag the pointer position goes to the drawer's resizeTo or moveTo, and the
		// canvas repaints only when that call returns true; the provider is asked again on every
		// move.
		if (isResizing() && contentProvider.canResize())
		{
			if (currentDrawer.resizeTo(x, y))
				appointmentCanvas.redraw();
		}
		else if (isMoving() && contentProvider.canMove())
		{
			if (currentDrawer.moveTo(x, y))
				appointmentCanvas.redraw();
		}
		else
		{
			// With no drag, the hover cursor is shown, except that a resize or move cursor the
			// provider forbids leaves the current cursor in place.
			Cursor cursor = currentDrawer.getCursorForMouseLocation(x, y);
			if (cursor == currentDrawer.CURSOR_RESIZE)
			{
				if (contentProvider.canResize())
					appointmentCanvas.setCursor(cursor);
			}
			else if (cursor == currentDrawer.CURSOR_MOVE)
			{
				if (contentProvider.canMove())
				{
					appointmentCanvas.setCursor(cursor);
				}
			}
			else
				appointmentCanvas.setCursor(cursor);
		}
	}

	protected void mouseReleased(int x, int y)
	{
		isResizing = false;
		isMoving = false;
	}
	
	protected boolean isResizing()
	{
		return isResizing;
	}
	
	protected boolean isMoving()
	{
		return isMoving;
	}
	
	
	
	public void setVisualStructure(AppointmentVisualStructure visualStructure)
	{
		Log.log(logger,"AppointmentDateControl.setVisualStructure",new String[]{"visualStructure"},new Object[]{ visualStructure});
		// Setting the same instance again does nothing, so listener registration and the line
		// count stay as they were.
		if (myAppointmentVisualStructure != visualStructure)
		{
			if (myAppointmentVisualStructure != null)
			{
				myAppointmentVisualStructure.removeListener(visualStructureListener);
			}
			
			myAppointmentVisualStructure = visualStructure;
			
			if (myAppointmentVisualStructure != null)
			{
				myAppointmentVisualStructure.addListener(visualStructureListener);
			}
			
			// An unusable structure is kept and listened to, but the drawers get null until
			// unusableStateChanged reports it usable.
			if (myAppointmentVisualStructure == null || myAppointmentVisualStructure.isUnusable())
			{
				periodDrawer.setVisualStructure(null);
				appointmentDrawer.setVisualStructure(null);

				visualStructureChanged(null);
				internal_nbLineByDay = -1;
			}
			else
			{
				
				// Both drawers hold the structure, so refresh can switch between them without
				// re-attaching it.
				periodDrawer.setVisualStructure(myAppointmentVisualStructure);
				appointmentDrawer.setVisualStructure(myAppointmentVisualStructure);

				visualStructureChanged(myAppointmentVisualStructure);
				myAppointmentVisualStructure.getScale();				
				// Recording the count here means refresh rescales the scrollbar only when the
				// count later changes.
				internal_nbLineByDay = myAppointmentVisualStructure.getNbLineByDay();
			}
		}
	}

	public boolean changeDateTemplateScale(XAppointmentDateTemplate template, int scale)
	{
		if (template == null)
		{
			 throw new NullPointerException("template");
		}

			// Only a changeScale result of 1 counts as a change; any other value returns false.
			if (template.changeScale(scale) == 1)
			{
				return true;
			}
		else
		{
			return false;
		}
	}
	
	public boolean changePeriodDefaultAppointmentLength(XAppointmentPeriod period, int newDefaultLength)
	{
		if (period == null)
		{
			throw new IllegalArgumentException("period cant be null");
		}
		boolean modified = false;
		int periodLength = period.getEndTime() - period.getStartTime();
		// A default length longer than the period is refused with a warning, and nothing changes.
		if (newDefaultLength > periodLength)
		{
			MessageUtil.warningMsg(getShell(), Messages.getString("VOUS_NE_POUVEZ_ENTRER_UNE_DUREE_DE_RENDEZVOUS_PLUS_GRANDE_QUE_LA_DUREE_DE_LA_PERIOD"));
		}
		else
			if (newDefaultLength > 0)
			{
				// When the period length is not a multiple of the new default, the end time is
				// pulled back by the remainder: a period 60 long with default 25 loses 10 and ends
				// up 50 long, two slots of 25.
				int modulo = (periodLength % newDefaultLength);
				if (modulo != 0) // la durée n'est pas un multiple: on raccourcit la fin de la période
				{
					// Listeners for the period are disabled while end time and default length
					// change together, then enabled again.
					ObjectListenerManager.disable(period);
					period.setEndTime(period.getEndTime() - modulo);
					period.setDefaultLength(newDefaultLength);
					ObjectListenerManager.enable(period, true);
					modified = true;
				}
				else if (period.getDefaultLength() != newDefaultLength)
				{
					period.setDefaultLength(newDefaultLength);
					modified = true;
				}
			}
		// A default of zero or less leaves the period untouched and returns false, as does an
		// unchanged default that already divides the period.
		return modified;
	}
	
	public boolean changePeriodTime(XAppointmentPeriod period, int startTime, int endTime)
	{
		if (period == null)
		{
			throw new IllegalArgumentException("period cant be null");
		}

		// Without a usable structure the change is only logged and refused.
		final AppointmentVisualStructure visualStructure = getVisualStructure();
		if (visualStructure == null)
		{
			logger.warning("visualstructure is null");
			return false;
		}
		if (visualStructure.isUnusable())
		{
			logger.warning("visualstructure is unusable");
			return false;
		}
		// Only 0 means success; -3 also shows a warning box saying a period already exists in that
		// interval, -2 and -1 fail silently, and other codes are logged.
		int result = visualStructure.changePeriodTime(period, startTime, endTime);
		switch (result)
		{
			case -3:
				{
					final MessageBox msg = new MessageBox(getShell(), SWT.ICON_WARNING);
					msg.setText(Messages.getString("AVERTISSEMENT")); 
					msg.setMessage(Messages.getString("UNE_PERIOD_EXISTE_DEJA_DANS_CET_INTERVALE_DE_TEMPS"));
					msg.open();
				}
				return false;
			case -2: 
				return false;
			case -1: 
				return false;
			case 0: 
				return true;
			default:
				logger.warning("no treated changePeriodTime result " + result);
				return false;
		}
	}
	
	public boolean changePeriodType(XAppointmentPeriod period, XAppointmentPeriodType newType)
	{
		if (period == null)
			return false;
		if (newType == null)
			return false;
		// The period stores the type's id, not the type object; the control repaints afterwards.
		period.setAppointmentPeriodType(newType.getId());
		redraw();
		return true;
	}
	
	/**
	 * Delegates to the content provider; the period drawer's override calls this.
	 */
	public XAppointmentPeriod createNewPeriod(XAppointmentDateTemplate dateTemplate, int startTime, int endTime)
	{
		return getContentProvider().createNewPeriod(dateTemplate, startTime, endTime);
	}
	
	/**
	 * Same as getVisualStructure, but without the null check on the current drawer, which dispose
	 * sets to null.
	 */
	public AppointmentVisualStructure getAppointmentVisualStructure()
	{
		return getDrawer().getVisualStructure();	
	}
	
	public Canvas getCanvas()
	{
		return appointmentCanvas;
	}
	
	public BaseDrawer getDrawer()
	{
		return currentDrawer;
	}
	
	public ScrollBar getScroll()
	{
		return scroll;
	}
	
	public AppointmentVisualStructure getVisualStructure()
	{
		return currentDrawer == null ? null : currentDrawer.getVisualStructure();
	}
	
	@Override
	public void redraw()
	{
		super.redraw();
		currentDrawer.redraw();
		appointmentCanvas.redraw();  
	}
	
	/**
	 * Set while refresh runs, so a refresh requested during one returns at once.
	 */
	private boolean isRefreshing = false;
	/**
	 * Line count the scrollbar was last scaled to; -1 when no usable structure is attached.
	 */
	private int internal_nbLineByDay = -1;
	/**
	 * Last pressed key, cleared on any key release; read by the wheel listener.
	 */
	private KeyEvent lastKeyEvent;
	
	/**
	 * This public variant also refreshes the structure's data, unlike the listener-driven refresh.
	 */
	public void refresh()
	{
		final boolean refreshAlsoVisualStructure = true;
		refresh(refreshAlsoVisualStructure);
	}
	
	private void refresh(boolean refreshAlsoVisualStructure)
	{
		if (isRefreshing)
			return;
		
		Log.log(logger,Level.FINE,"AppointmentDateControl.refresh",new String[]{"refreshAlsoVisualStructure"},new Object[]{refreshAlsoVisualStructure});
		
		isRefreshing = true;
		if (refreshAlsoVisualStructure && myAppointmentVisualStructure != null)
		{
			myAppointmentVisualStructure.refresh();
		}
		final BaseDrawer oldDrawer = currentDrawer;
		// Schedule mode paints periods; appointment mode and a null or other mode paint
		// appointments.
		if (getMode() == IAppointmentMode.Mode.SCHEDULE)
		{ 
			currentDrawer = periodDrawer; 
		}
		else if (getMode() == IAppointmentMode.Mode.APPOINTMENT)
		{
			currentDrawer = appointmentDrawer;
		}
		else
		{
			currentDrawer = appointmentDrawer;
		}
		
		if (getVisualStructure() != null && getVisualStructure().isUsable())
		{

			if (oldDrawer != currentDrawer)
			{
				// Switching drawers clears the selection so one mode's selection is not carried
				// into the other.
				getVisualStructure().setSelection(AppointmentVisualStructure.NULL_SELECTION);
			}
	
			final int nbLineByDay = getVisualStructure().getNbLineByDay();
			// Runs only when the line count changed since the last scaling, so ordinary refreshes
			// keep the scroll position.
			if (nbLineByDay != internal_nbLineByDay)
			{
				thumb = scroll.getThumb();
				
				
				int oldSelection = scroll.getSelection();
				
				//	on ramène la position du scroll de internal_nbLineByDay lignes à nbLineByDay lignes,
				//	en corrigeant selon la proportion occupée par le thumb
				int selection = (scroll.getSelection() * nbLineByDay) / internal_nbLineByDay;
				// With an old count of 48, a new count of 96, position 10 and thumb 20, scaling
				// gives 20, and adjust adds (41.67 - 20.83) * 96 / 100 = 20, for 40.
				float oldRatio =  (thumb.intValue() * 100.0F) / internal_nbLineByDay;
				float ratio =  (thumb.intValue() * 100.0F) / nbLineByDay;
							
				float adjust = ((oldRatio - ratio) * nbLineByDay) / 100;
				selection += adjust;

				//	on centre ensuite sur la ligne de l'appointment si possible
				AppointmentVisualStructure.VsPoint oldSelectionPoint = myAppointmentVisualStructure.getOldSelection();
				if (oldSelectionPoint != null)
				{
					int oldSelectionLine = oldSelectionPoint.line;
					int selectionLine = myAppointmentVisualStructure.getSelection().line;
						
					if (selectionLine != -1) //	-1 => ligne non déterminée
					{
						float oldLineRatio =  ((oldSelectionLine - oldSelection) * 100.0F) / thumb.intValue();
						float lineRatio =  ((selectionLine - selection) * 100.0F) / thumb.intValue();
						
						float lineAdjust = ((lineRatio - oldLineRatio) * thumb.intValue()) / 100;
						selection += lineAdjust;
					}
				}	
			
				// The maximum is set before the selection so the new position is clamped against
				// the new range, not the old one.
				scroll.setMaximum(nbLineByDay);
				scroll.setSelection(selection);
				internal_nbLineByDay = nbLineByDay;
			}
		}
		redraw();
		// Re-read after every refresh so the cached thumb that reveal uses for centering matches
		// the bar.
		thumb = scroll.getThumb();
		isRefreshing = false;
	}
	
	/**
	 * Both drawers get the height, so it survives a switch between modes.
	 */
	public void setAppointmentHeight(int selection)
	{
		appointmentDrawer.setAppointmentHeight(selection);	
		periodDrawer.setAppointmentHeight(selection);
		redraw();
	}

	protected IAppointmentDateControlContentProvider getContentProvider()
	{
		return contentProvider;
	}
	
	
	/**
	 * Empty hook for subclasses, called on the UI thread after each selection change with the
	 * structure's selected appointment, period, template, date and time range.
	 */
	protected void selectionChanged(IVisualAppointment selectedAppointment, XAppointmentPeriod selectedPeriod, XAppointmentDateTemplate selectedDateTemplate, XAppointmentDate selectedDate, Integer startTime,
			Integer endTime)
	{
		
	}

	/**
	 * Empty hook for subclasses, called with the attached structure, or with null when there is
	 * none or it is unusable.
	 */
	protected void visualStructureChanged(AppointmentVisualStructure visualStructure)
	{
		
	}

	@Override
	public void dispose()
	{
		// Detaching the structure first removes the listener and gives both drawers null before
		// they are disposed.
		setVisualStructure(null);
		visualStructureListener = null;
		appointmentCanvas = null;
		appointmentDrawer.dispose();
		this.appointmentDrawer = null;
		periodDrawer.dispose();
		this.periodDrawer = null;
		this.currentDrawer = null;
		this.parent = null;
		this.scroll = null;
		this.contentProvider = null;
		this.thumb = null;
		// The fields are nulled before super.dispose() disposes the canvas, so the canvas dispose
		// listener finds no drawers and does not dispose them a second time.
		super.dispose();
	}
}
