package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Modal progress window whose bar, note label, timer, progress and cancel flag are static, so only
 * the most recently built dialog can be reached through the static methods.
 */
public class LoadingDialog {
    private final static String ANNULER = Messages.getString("LoadingDialog.ANNULER");
    private final static  String CHARGEMENT = Messages.getString("LoadingDialog.CHARGEMENT");
    private final static  String READING_DATA = Messages.getString("LoadingDialog.READING_DATA");
    
    protected Shell shell;
    protected Color white;
    protected static Timer time;
    protected static TimerTask task;
    protected static Label lblNote;
    protected static ProgressBar bar;
    protected static int progression = 0;
    private static boolean flashIt = false;
    static boolean cancelled = false;
    private String titre = "";
    protected Display display = Display.getDefault();
    private boolean showCancelButton;

    public LoadingDialog(String titre) {
        this(titre, false);
    }

    /**
     * Builds no window; start must be called later. Resets the shared cancel flag and progress for
     * every instance.
     */
    public LoadingDialog(String titre, boolean showCancelButton) {
    	this.showCancelButton = showCancelButton;
        cancelled = false;
        progression = 0;
        this.titre = titre;
    }

    /**
     * Constructeur
     * @param parent Shell parent
     */
    public LoadingDialog(final Shell parent) 
    {
        cancelled = false;
        progression = 0;
        if (parent != null && !parent.isDisposed()) {
        	// syncExec builds the window on the UI thread and blocks the caller until it is open.
        	// A null or disposed parent leaves shell null.
        	display.syncExec(new Runnable() {
				public void run() {
		            start(parent, 2);
				}
			});
        }
    }
    
    /**
     * Constructeur
     * @param parent Shell parent
     */
    public LoadingDialog(final String titre, final Shell parent, 
    		final int progressBarStyle) 
    {
    	this.titre = titre;
        cancelled = false;
        // Also resets the shared wrap-around flag that setMustRestartAtZero may have turned off.
        mustRestartAtZero = true;
        progression = 0;
        if (parent != null && !parent.isDisposed()) {
        	display.syncExec(new Runnable() {
				public void run() {
		            start(parent, progressBarStyle);
				}
			});
        }
    }

    /**
     * Constructeur
     * @param parent Shell parent
     */
    public LoadingDialog(final Shell parent, final int progressBarStyle) 
    {
        cancelled = false;
        progression = 0;
        if (parent != null && !parent.isDisposed()) {
        	display.syncExec(new Runnable() {
				public void run() {
		            start(parent, progressBarStyle);
				}
			});
        }
    }

    /**
     * Construit la dialog box L'initialisation se fait ici
     * On la construit en fonction du shell parent et
     * on l'initialise.
     * @param parent Shell parent de la fenêtre
     */
    public void start(Shell parent, int progressBarStyle) 
    {
        shell = new Shell(parent, SWT.APPLICATION_MODAL);
        shell.setText(titre.length() == 0 ? CHARGEMENT : titre);

        shell.setLayout(new FormLayout());

        bar = new ProgressBar(shell, progressBarStyle);
        lblNote = new Label(shell, SWT.NONE);
        // The color is an OS resource, so the dispose listener below frees it with the shell.
        white = new Color(display, 255, 255, 255);
        bar.setBackground(white);
        lblNote.setText(titre.length() == 0 ? READING_DATA : titre);
        lblNote.setBackground(white);
        Button btnCancel = null;
        if (showCancelButton) {
        	btnCancel = new Button(shell, SWT.PUSH);
            btnCancel.setText(ANNULER);
            btnCancel.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent arg0) {
                    cancelled = true;
                }
            });
        }
        shell.setBackground(white);
        shell.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                // Draws a border around the shell.
                e.gc.drawRectangle(0, 0, shell.getSize().x, shell.getSize().y);
            }
        });
        shell.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                white.dispose();
            }
        });
        FormData data;

        data = new FormData();
        data.left = new FormAttachment(0, 50);
        if (!showCancelButton) {
            data.right = new FormAttachment(100, -50);        	
        }
        else {
            // With a cancel button, the bar and label stop 5 pixels left of it, and the button
            // keeps the 50 pixel right margin.
            data.right = new FormAttachment(btnCancel, -5);        	
        }
        data.top = new FormAttachment(0, 17);
        bar.setLayoutData(data);

        data = new FormData();
        data.left = new FormAttachment(0, 50);
        if (!showCancelButton) {
            data.right = new FormAttachment(100, -50);        	
        }
        else {
            data.right = new FormAttachment(btnCancel, -5);        	
        }
        data.top = new FormAttachment(bar, 3);
        lblNote.setLayoutData(data);
        
        if (showCancelButton && btnCancel != null) {
            data = new FormData();
            data.right = new FormAttachment(100, -50);        	
            data.top = new FormAttachment(0, 17);
            btnCancel.setLayoutData(data);
        }
        shell.pack();
        // The fixed 400 by 60 size replaces the packed size.
        shell.setSize(400, 60);
        UI.centerComposite(shell, parent);
        shell.open();
    }
    
    public void start(Shell parent) {
    	start(parent, 2);
    }
    /**
     * Appare puis disparaît de façon régulière à l'écran
     */
    public static void flashNote() 
    {
        setFlashIt(true);
        task = new FlashTask();
        time = new Timer();
        // First toggle comes after 210 ms, then every 200 ms. Each call makes a new Timer and
        // overwrites time, so stop cancels only the last one.
        time.scheduleAtFixedRate(task, 210, 200);
    }
    /**
     * Change le texte de la note
     * @param note Nouveau texte
     */
    public static void setNote(final String note) {
    	Display.getDefault().syncExec(new Runnable() {
			public void run() {
		        if (lblNote != null && !lblNote.isDisposed()) {
		            lblNote.setText(note);
		        }
			}
		});
    }

    /**
     * Ajoute à la note un point au bout de la chaîne existante En passant, il
     * efface la chaîne de caractère si elle dépasse un certain seuil
     */
    public static void setNoteProgression() {
    	Display.getDefault().syncExec(new Runnable() {
			public void run() {
		        if (lblNote != null && !lblNote.isDisposed()) {
		            String s = lblNote.getText();
		            // A note longer than 50 characters is replaced by a single dot, e.g. 51
		            // characters become ".".
		            if (s.length() > 50) {
		                s = "";
		            }
		            lblNote.setText(s + ".");
		        }
			}
		});
    }

    /**
     * Change le maximum le minimum de la barre Si elle ne doit afficher le
     * progrès qu'entre 2 valeurs précise correspondant a un indice de
     * progression par exemple.
     * @param max maximum de la barre
     * @param min minimum de la barre
     */
    public static void setBarMaxMin(int max, int min) {
        // Unlike the other setters, this one does not go through syncExec or check for null. Call
        // it on the UI thread between start and stop.
        bar.setMaximum(max);
        bar.setMinimum(min);
    }

    static boolean mustRestartAtZero = true;
    /**
     * Indique si la progression doit repartir au début une fois 99 dépassé.
     * @param mustRestartAtZero true pour repartir au début
     */
    public static final void setMustRestartAtZero(boolean mustRestartAtZero) {
        LoadingDialog.mustRestartAtZero = mustRestartAtZero;
    }
    
    /**
     * Ajoute le pourcentage donné au progrès courant; si le progrès dépasse 99
     * et que mustRestartAtZero est vrai, il repart à 1.
     * @param percent Pourcentage de progrès(1 donne 1%, ...)
     */
    public static void addProgression(int percent) 
    {
        // Example: at 95, adding 10 gives 105, which wraps to 1 when mustRestartAtZero is true.
        // Otherwise it keeps growing past 99.
        progression += percent;
        if (progression > 99 && mustRestartAtZero) {
            progression = 1;
        }
    	Display.getDefault().syncExec(new Runnable() {
			public void run() {
		        if (bar != null && !bar.isDisposed()) {
		            bar.setSelection(progression);
		        }
			}
		});
    }

    /**
     * Fixe la position de la barre de progrès
     * @param percent Pourcentage de progrès(1 donne 1%, ...)
     */
    public static void setProgression(final int percent) {
    	Display.getDefault().syncExec(new Runnable() {
			public void run() {
		        if (bar != null && !bar.isDisposed()) {
		            bar.setSelection(percent);
		        }
			}
		});
    }

    /**
     * Ferme la fenêtre
     */
    public void stop() 
    {
        // The timer is cancelled first so that FlashTask stops toggling the label.
        if (time != null) {
            time.cancel();
        }
        display.syncExec(new Runnable() {
            public void run() {
                if (shell != null && !shell.isDisposed()) {
                    shell.close();
                    // Clearing the static widgets turns the static setters into no-ops once the window is
                    // closed.
                    bar = null;
                    lblNote = null;
                    shell.dispose();
                }
            }
        });
    }
    public Shell getShell() {
        return shell;
    }

    public static ProgressBar getBar() {
        return bar;
    }
    public static boolean isFlashIt() {
        return flashIt;
    }
    public static void setFlashIt(boolean flashIt) {
        LoadingDialog.flashIt = flashIt;
    }
    public static boolean isCancelled() {
        return cancelled;
    }
}
