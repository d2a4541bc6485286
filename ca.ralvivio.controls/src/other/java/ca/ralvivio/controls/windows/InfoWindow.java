/*
 * Shows a borderless, always-on-top notification near the bottom-right corner of the active shell,
 * drawing the text lines onto a green image inside a label. Only one instance is tracked, in the
 * static window field, and a new one closes the previous one first. A java.util.Timer fires after
 * timeToStay milliseconds and closes the window on the UI thread unless a right-click has set
 * newAutoCloseDelay to -1. A left click closes it at once, while a right click opens a dialog for
 * a new delay in seconds, copied to newViewAutoCloseDelay when OK is pressed. The static region
 * helpers give the shell rounded corners.
 */
package ca.ralvivio.controls.windows;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.ui.controls.MyMask;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InfoWindow {
	protected static final String AUTO_CLOSURE = Messages.getString("InfoWindow.AUTO_CLOSURE"); //$NON-NLS-1$

	protected static final String CLOSE_WINDOWS_AFTER_SEC = Messages
			.getString("InfoWindow.CLOSE_WINDOWS_AFTER_SEC"); //$NON-NLS-1$

	protected static final String OK = Messages
		.getString("MsgBox.OK"); //$NON-NLS-1$

	protected static final String ANNULER = Messages
			.getString("MsgBox.ANNULER"); //$NON-NLS-1$

	public static boolean opened = false;

	public static InfoWindow window = null;

	/**
	 * Written only when the delay dialog is confirmed. It copies newAutoCloseDelay, which is -1
	 * unless the field was edited.
	 */
	public static int newViewAutoCloseDelay = -1;

	protected int timeToStay;

	protected Shell shell;

	protected Image image;

	protected Color color;

	protected String[] texte;

	/**
	 * The constructor sets 0, which lets the timer close the window; -1 (set on right-click) stops
	 * it. The delay field stores seconds here, with values below 3 raised to 3.
	 */
	protected int newAutoCloseDelay;

	/**
	 * Corner bit flags, combined with | and tested with & in regionRoundedBox; EDGES_ALL sets all
	 * four corner bits.
	 */
	public static final int EDGE_LT = 2;

	public static final int EDGE_RT = 4;

	public static final int EDGE_LB = 8;

	public static final int EDGE_RB = 16;

	public static final int EDGES_LEFT = EDGE_LT | EDGE_LB;

	public static final int EDGES_RIGHT = EDGE_RT | EDGE_RB;

	public static final int EDGES_TOP = EDGE_LT | EDGE_RT;

	public static final int EDGES_BOTTOM = EDGE_LB | EDGE_RB;

	public static final int EDGES_ALL = EDGES_LEFT | EDGES_RIGHT;

	public InfoWindow(Display display, String[] texte, int timeToStay, Font f) {

		// Closing the earlier window first keeps at most one notification on screen; closeIt also
		// clears window.
		if ((window != null && window.shell != null)
				&& (!window.shell.isDisposed()))
			window.closeIt();

		// Without an active shell there is nothing to anchor to. The constructor returns before
		// recording window, scheduling the timer or creating any resources.
		if (display.getActiveShell() == null
				|| display.getActiveShell().isDisposed())
			return;

		// Image width per point of font size: a 10-point font gives 290 pixels off the Mac (10*29)
		// and 280 on the Mac.
		int fctrPolice = ControlsPlugin.ON_MAC ? 28 : 29 ; 

		int policeSize = (int) f.getFontData()[0].height;

		this.texte = texte;
		this.newAutoCloseDelay = 0;
		this.timeToStay = timeToStay;
		InfoWindow.window = this;

		TimerTask task = new TimerTask() {			
			public void run() {
					// The timer thread cannot touch SWT widgets, so the close runs synchronously
					// on the display's UI thread.
					Display.getDefault().syncExec(new Runnable() {						
						public void run() {
							if (getNewAutoCloseDelay() != -1)
							closeIt();
						}
					});					
			}
		};
		
		Timer t = new Timer();
		t.schedule(task, timeToStay);

		// Bottom-right corner of the active shell in display coordinates; the window is later
		// placed up and to the left of it.
		int xx = display.getActiveShell().getBounds().x
				+ display.getActiveShell().getBounds().width;
		int yy = display.getActiveShell().getBounds().y
				+ display.getActiveShell().getBounds().height;

		// The height fits five text lines: for a 10-point font, (10+1)*5+10 = 65 pixels.
		image = new Image(display, policeSize * fctrPolice,
				(int) ((policeSize + 1) * 5) + 10);
		color = new Color(display, 152, 251, 152);

		GC gc = new GC(image);
		
		gc.setBackground(color);
		gc.fillRectangle(image.getBounds());
		gc.setFont(f);
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		gc.setFont(f);
		for (int i = 0; i < texte.length; i++) {
			// Each line advances by the font size plus 30% of size+1. For 10 points that is 5 +
			// i*13.3, truncated: 5, 18, 31 pixels.
			int line = (int) (5 + i * (policeSize + (policeSize + 1) * 0.3));
			gc.drawText(texte[i], 5, line, true);
		}
		gc.dispose();

		shell = new Shell(display, SWT.NO_TRIM | SWT.ON_TOP);

		Label label = new Label(shell, SWT.BORDER);
		label.addMouseListener(new MouseListener() {
			
			public void mouseDoubleClick(MouseEvent e) {
			}
			
			public void mouseDown(MouseEvent e) {
				if (!ControlsPlugin.rightClick(e)) {
					closeIt();
				}
				
			}
						
			public void mouseUp(MouseEvent e) {
				
				// Setting -1 here keeps the pending timer from closing the window while the delay
				// dialog is open.
				if (ControlsPlugin.rightClick(e)) {
					
					setNewAutoCloseDelay(-1);
					MessageDialog dialog2 = new MessageDialog( Display
							.getDefault().getActiveShell(), AUTO_CLOSURE, null, "", MessageDialog.QUESTION,
							new String[] { ANNULER, OK }, 1) {
					
					
					private MyMaskedText txtAutoCloseDelay;

					@Override
					protected Control createCustomArea(Composite parent) {
						Composite compDetail = null;
						compDetail = new Composite(parent, SWT.NONE);
						GridData gd = new GridData();
						gd.horizontalAlignment = SWT.FILL;
						gd.grabExcessHorizontalSpace = true;
						gd.horizontalSpan = 2;

						compDetail.setLayoutData(gd);
						GridLayout gl = new GridLayout();
						gl.numColumns = 2;
						gl.horizontalSpacing = 0;
						gl.verticalSpacing = 0;
						gl.marginWidth = 0;
						gl.marginHeight = 0;
						gl.horizontalSpacing = 2;
						compDetail.setLayout(gl);

						Label lblExp = new Label(compDetail, SWT.NONE);
						lblExp.setText(CLOSE_WINDOWS_AFTER_SEC);
						MyMaskedText txtAutoClose = new MyMaskedText(parent, SWT.BORDER);
						txtAutoClose.setMask(new MyMask("99"));//$NON-NLS-1$

						this.setTxtAutoCloseDelay(txtAutoClose);
						
						// two-digit seconds, left-padded with a zero
						String t = String.valueOf(window.timeToStay / 1000);
						// For example, 5000 ms gives "5" and then "05"; 12000 ms gives "12" and
						// "012".substring(1) = "12".
						getTxtAutoCloseDelay().setText(("0" + t).substring(t.length() == 1 ? 0 : 1));
						
						getTxtAutoCloseDelay().addModifyListener(new ModifyListener() {
							public void modifyText(ModifyEvent m) {
								String s = ((Text) m.getSource()).getText();

								// Empty text is ignored, so clearing the field keeps the previous
								// delay; anything under 3 is stored as 3.
								if (s.length() > 0) {
									if (Integer.parseInt(s) < 3)
										s = "03"; //$NON-NLS-1$

									setNewAutoCloseDelay(Integer.parseInt(s));		
								}								
							}
						});
						
						return compDetail;				
			}

					@Override
					protected void buttonPressed(int buttonId) {
						super.buttonPressed(buttonId);
					}

					public void setTxtAutoCloseDelay(
							MyMaskedText txtAutoCloseDelay) {
						this.txtAutoCloseDelay = txtAutoCloseDelay;
					}

					public MyMaskedText getTxtAutoCloseDelay() {
						return txtAutoCloseDelay;
					}
				};
				
				dialog2.open();	
				
				// index 1 is the OK button
				if (dialog2.getReturnCode() == MessageDialog.CANCEL) 
				{
					// Stays -1 when OK is pressed without editing the field.
					newViewAutoCloseDelay = getNewAutoCloseDelay() ;
				}
				// The notification closes whichever button was pressed.
				closeIt();
				}
			}
						
		
		});
		
		
		label.setImage(image);

		label.pack();

		shell.pack();
		addRoundedBoxOnResize(shell, 5, EDGES_ALL);
		// Moves the window left of the shell's bottom-right corner by the image width plus 5. It
		// moves up by the image height plus 5; the +15 here is measured against the +10 in the
		// image height.
		shell.setLocation(xx - (policeSize * fctrPolice + 5) , yy - ((int) ((policeSize + 1) * 5) + 15));

		
		shell.open();
	}

	protected void closeIt() {
		// The guard makes repeated calls harmless, such as the timer firing after a click already
		// closed the window. The image and color are disposed only here.
		if (shell != null && !shell.isDisposed()) {
			shell.close();
			image.dispose();
			color.dispose();
			InfoWindow.window = null;
		}
	}	
	
	public int getNewAutoCloseDelay() {
		return newAutoCloseDelay;
	}

	public void setNewAutoCloseDelay(int newAutoCloseDeay) {
		this.newAutoCloseDelay = newAutoCloseDeay;
	}
	
	/**
	 * Starts from the full rectangle and, for each of the first radius columns, cuts a
	 * one-pixel-wide strip from each selected corner. The strip height is y+1, where y = radius -
	 * round(sqrt(radius² - (radius-i)²)). For radius 5 the strips are 6, 3, 2, 1 and 1 pixels tall
	 * for i = 0 to 4.
	 */
	public static Region regionRoundedBox(Rectangle bounds, int radius, int edges) {
		Region res = new Region();
		res.add(bounds);
		Rectangle rect = new Rectangle(0, 0, 1, 0);
		for (int i = 0; i < radius; i++) {
			int y = radius - (int)Math.round(Math.sqrt(radius * radius - (radius - i) * (radius - i)));
			
			//	top - left
			rect.x = bounds.x + i;
			rect.y = bounds.y;
			rect.height = y + 1;
			if ((edges & EDGE_LT) != 0) {
				res.subtract(rect);
			}
			
			//	top - right
			rect.x = bounds.x + bounds.width - i - 1;
			if ((edges & EDGE_RT) != 0) {
				res.subtract(rect);
			}
			
			//	bottom - right
			rect.y = bounds.y + bounds.height - y - 1;
			if ((edges & EDGE_RB) != 0) {
				res.subtract(rect);
			}

			//	bottom - left
			rect.x = bounds.x + i;
			if ((edges & EDGE_LB) != 0) {
				res.subtract(rect);
			}
			
		}
		return res;
	}

	public static void addRoundedBoxOnResize (final Shell c, final int radius, final int edges) {
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				Rectangle r = c.getBounds();
				// Region coordinates are relative to the shell, so the origin is reset to 0,0 and
				// only the size is kept.
				r.x = 0;
				r.y = 0;
				c.setRegion(regionRoundedBox(r, radius, edges));
				
			}
		};

		c.addListener(SWT.Resize, listener);
		// Calling once with a null event applies the shape right away, before any resize; the
		// handler never reads the event.
		listener.handleEvent(null);

	}

}
