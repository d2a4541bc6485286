package ca.ralvivio.dossier.lib;

import ca.ralvivio.dossier.actions.CancelAction;
import ca.ralvivio.dossier.actions.CloseEditor;
import ca.ralvivio.dossier.actions.CopyPatientInfoAction;
import ca.ralvivio.dossier.actions.SaveAction;
import ca.ralvivio.dossier.actions.SaveActionAndClose;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;

/**
 * Base editor whose dirty state is the persistent flag plus a counter of temporary marks. The
 * shared toolbar actions are enabled from that state: save and cancel only while dirty, close and
 * copy only while clean.
 */
public abstract class BaseEditor extends EditorPart implements IBaseEditor
{
	private static final String AVERTISSEMENT = Messages.getString("BaseEditor.AVERTISSEMENT"); 

	protected boolean dirty = false;

	/**
	 * Each setTempDirty(true) adds one and each setTempDirty(false) subtracts one, so calls must
	 * come in pairs. setDirty resets it to 0.
	 */
	protected int nbrTempDirty = 0;

	protected Object elementToRefresh; // L'objet a refraichir dans la vue
										// associee
	// L'associé peut être l'objet de la vue, l'objet grand-parent, etc.
	// si expressemment défini...
	protected boolean canScroll = true; // indique si ajustement des dimentions
										// du composite et gestion du scroll
	public ScrolledForm form;
	public FormToolkit toolkit;
	protected Composite compMain = null; // le vrai composite utilisé par l'editeur

	protected String dialogSettingFile = null;
	public DialogSettings dsinfo = null;
	
	public JobInterne job = null;

	/**
	 * Static, so all editors share these 5 threads.
	 */
	public static ExecutorService threadExecutor = Executors.newFixedThreadPool(5);

	@Override
	public void setFocus()
	{
		// Sous classe faire on peut setFocus
	}
	
	/**
	 * Affectation des boutons barre d'outil 
	 */
	public void setToolBarStatus()
	{
		// Read once so all five actions see the same state.
		boolean isDirty = isDirty();

		CancelAction.setEnabled(isDirty);
		SaveAction.setEnabled(isDirty);
		SaveActionAndClose.setEnabled(isDirty);
		CloseEditor.setEnabled(!isDirty);
		CopyPatientInfoAction.setEnabled(!isDirty);
	}
	
	/**
	 * Use this to capture the save as event sent by the editor. In MultiPageEditorPart, it is
	 * forwarded to nested daughter editor.<br/><br/>
	 * 
	 * Conform to org.eclipse.ui.part.EditorPart:doSaveAs
	 * 
	 */
	public boolean isSaveAsAllowed()
    {
    	return false;
    }
	
	/**
	 * Use this to capture the save as event sent by the editor. In MultiPageEditorPart, it is
	 * forwarded to nested daughter editor.<br/><br/>
	 * 
	 * Conform to org.eclipse.ui.part.EditorPart:doSaveAs
	 * 
	 */
	public void doSaveAs()
	{
		return;
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		setSite(site);
		setInput(input);
		// This goes through setDirty, so dirtyChanged and the toolbar update run before
		// createPartControl, while form and compMain are still null.
		setOriginalDirty(); // PBM AAAA Vérifier si n'est pas appelé deux fois
	}

	@Override
	public void doRefresh(IProgressMonitor monitor)
	{
	}

	@Override
	public String getTitleToolTip()
	{
		// Never returns null; a missing tooltip becomes an empty string.
		String tooltip = super.getTitleToolTip();
		if (tooltip == null)
			tooltip = "";
		return tooltip;
	}

	@Override
	public void createPartControl(Composite parent)
	{
		parent.setLayout(new FillLayout());

		toolkit = new FormToolkit(Display.getDefault());
		form = toolkit.createScrolledForm(parent);
		form.getBody().setLayout(new FormLayout());
		// The vertical bar is always reserved. The horizontal bar is hidden because compMain's
		// width is set from the parent.
		form.setAlwaysShowScrollBars(true);
		form.getHorizontalBar().setVisible(false);

		compMain = new Composite(form.getBody(), SWT.NONE);

		parent.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent event)
			{
				toolkit.dispose();
			}
		});

		// Pour les fenetres a scroll
		FormData data;
		{
			data = new FormData();
			data.left = new FormAttachment(0);
			data.top = new FormAttachment(0);
			// Initial width is three quarters of the shell, divided first: a 1002-pixel shell
			// gives 1002/4 = 250, times 3 = 750.
			data.width = (form.getShell().getSize().x) / 4 * 3;
			data.bottom = new FormAttachment(100);
			compMain.setLayoutData(data);
		}

		toolkit.adapt(compMain);

		// pour être certain d'avoir la composite a sa bonne grandeur
		// si je ne fais pas cela au tout debut et la premiere fois seulement
		// le scroll ne disparait pas quand la fenetre redevient plus grande
		// si on le fait tout le temps... je ne suis pas certain que cela poserais probleme
		if (compMain != null)
		{
			// The layout data is rebuilt on every resize of the parent, not only the first one.
			parent.addControlListener(new ControlAdapter()
			{
				public void controlResized(ControlEvent e)
				{
					FormData data = new FormData();
					data.left = new FormAttachment(0);
					data.top = new FormAttachment(0);
					// With canScroll false the bar is hidden, and compMain is pinned to the
					// parent's exact size with no bottom attachment.
					form.getVerticalBar().setVisible(canScroll);
					if (canScroll)
					{
						// Example: an 800-pixel-wide parent gives a width of 782.
						data.width = parent.getSize().x - 18; // le 18, c'est de
																// donner de
																// l'air a ma
																// barre de
																// scroll...ca
																// marche mieux
																// et je laisses
																// cela comme
																// ca
																// (je sais pas
																// trop
																// pourquoi il
																// faut que je
																// le mettre a
																// 20 parfois..?!!)
						data.bottom = new FormAttachment(100);
					}
					else
					{
						data.width = parent.getSize().x;
						data.height = parent.getSize().y;
					}
					compMain.setLayoutData(data);
				}
			});
		}

		// Subclass controls are built inside compMain, and fonts are refreshed only afterwards.
		createMyControl(compMain);

		refreshFont();
	}

	/**
	 * Contruit le composite de la partie cliente.
	 */
	public abstract void createMyControl(Composite parent);

	@Override
	public boolean isDirty()
	{
		if (dirty || (nbrTempDirty > 0))

			return true;
		else
			return false;
	}

	public void dispose()
	{
		// The part is disposed first. A running job is then only flagged; it is not stopped here.
		super.dispose();

		/*
		 * Si un job en cours, on l'empeche d'aller trop loin
		 */
		if (job != null && job.isActive() == true)
		{
			// Marks the job inactive, reports it done with OK, then sets its cancel flag. jobToDo
			// must poll isActive or isCancel to stop early.
			job.setActive(false);
			job.done(Status.OK_STATUS);
			job.cancelJob();
		}
	}

	/**
	 * Permet de donner le flag. Dans le cas d'une jumelle avec des ensembles
	 * d'onglets, l'appelant appelle la routine pour chacune des fenetres de la
	 * jumelle
	 * 
	 * @param dirty
	 */
	public void setDirty(boolean dirty)
	{
		// The old state is kept so PROP_DIRTY fires only on a real change.
		boolean oldIsDirty = isDirty();
		this.dirty = dirty;
		nbrTempDirty = 0;
		if (isDirty() != oldIsDirty)
		{
			/* Mise a jour du * dans l'editor */
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}

		// Toolbar and dirtyChanged run on every call, even if the state did not change.
		setToolBarStatus();
		dirtyChanged(dirty);
	}

	/**
	 * Permet de donner le flag. Dans le cas d'une jumelle avec des ensembles
	 * d'onglets, l'appelant appelle la routine pour chacune des fenetres de la
	 * jumelle
	 * 
	 * @param tempdirty
	 */
	public void setTempDirty(boolean tempdirty)
	{
		boolean oldIsDirty = isDirty();
		// Never below zero: a false with no earlier true leaves the counter at zero.
		nbrTempDirty += (tempdirty) ? 1 : (nbrTempDirty > 0) ? -1 : 0;
		if (isDirty() != oldIsDirty)
		{
			/* Mise a jour du * dans l'editor */
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
		
		/* 
		 * Je n'affiche pas les messages d'avertissement et je met les boutons
		 * standards dans l'état approprié
		 */
		if (tempdirty)
		{
			CancelAction.setEnabled(tempdirty);
			SaveAction.setEnabled(tempdirty);
			SaveActionAndClose.setEnabled(tempdirty);
			CloseEditor.setEnabled(!tempdirty);
			CopyPatientInfoAction.setEnabled(!tempdirty);
		}
		else
			if (nbrTempDirty == 0)
			{
				CancelAction.setEnabled(dirty);
				SaveAction.setEnabled(dirty);
				SaveActionAndClose.setEnabled(dirty);
				CloseEditor.setEnabled(!dirty);
				CopyPatientInfoAction.setEnabled(!dirty);
			}

	}

	/**
	 * Appelé si entity associé au editor a été modifié, permet d'ecouter cette
	 * information. Attention, dans le cas d'une jumelle, cette routine doit
	 * etre appelé nom pas setDirty
	 * 
	 * @param dirty
	 */
	protected abstract void dirtyChanged(boolean dirty);

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor progress)
	{
		if (progress != null)
			progress.beginTask("Sauvegarde", 1);

		// Effectue la sauvegarde
		if (!doSave())
		{
			// Affiche le message d'erreur
			MessageBox msgBox = new MessageBox(form.getShell(), SWT.ICON_WARNING | SWT.OK);
			msgBox.setText(AVERTISSEMENT);
			msgBox.setMessage(getErrorMessage());
			msgBox.open();

			if (progress != null)
			{
				// On failure the monitor is cancelled instead of done, and the dirty state is left
				// as it was.
				progress.setCanceled(true);
			}
		}
		else
			if (progress != null)
			{
				progress.worked(1);
				progress.done();
			}
	}

	// TODO valider si je doit avertir avant !!!!!!!!!
	/**
	 * Doit effectuer la sauvegarde. La classe dérivée doit savoir comment en
	 * faire la sauvegarde
	 * 
	 * @return doit retourner true si OK
	 */
	public abstract boolean doSave();

	public abstract void doCancel();

	public void doCancel(IProgressMonitor progress)
	{
		if (progress != null)
			progress.beginTask("Cancelation", 1);

		// Effectue la cancelation
		doCancel();

		if (progress != null)
		{
			progress.worked(1);
			progress.done();
		}
	}

	public void doDelete(IProgressMonitor monitor)
	{
		// TODO: A Implementer pour effacer une partie du dossier du patient
	}

	/**
	 * Aller chercher le message d'erreur approprié
	 * 
	 * @return Le message d'erreur
	 */
	/* PBM AAAA Voir si je le garde */
	public abstract String getErrorMessage();

	/**
	 * @return Returns the elementToRefresh.
	 */
	public Object getElementToRefresh()
	{
		return elementToRefresh;
	}

	/**
	 * @param elementToRefresh
	 *            The elementToRefresh to set.
	 */
	public void setElementToRefresh(Object elementToRefresh)
	{
		this.elementToRefresh = elementToRefresh;
	}

	protected abstract boolean getOriginalDirty();

	/**
	 * Intialise le dirty au flag original
	 */
	public void setOriginalDirty()
	{
		setDirty(getOriginalDirty());
	}

	public void redrawControls()
	{
	}


	/* ********************************************************************************** */
	/* ***** Nouveau pour controls *** */

	/**
	 * Pour Retourner le composite principale donne en input... associe a la request methode createMyControl
	 * 
	 * @return Composite le conteneur principale
	 */
	/* Nouveau pour controls */
	public final Composite getCompMain()
	{
		return compMain;
	}

	/**
	 * Refraichir les fonts pour tout afficher et faire un pack sur l'ensembles
	 * pour ajuster au conteneur
	 */
	/* Nouveau pour controls */
	public void refreshFont()
	{
		if (compMain != null)
		{
			// pack relays out the children for the new fonts. Restoring the old size keeps the
			// outer layout from being resized.
			LibPlugin.refreshFontRecursively(compMain);
			Point p = compMain.getSize();
			compMain.pack();
			compMain.setSize(p);
		}
	}

	/* Nouveau pour controls et patient */
	/**
	 * @inheritDoc
	 */
	public void setEditorInput(IEditorInput input)
	{
		setInput(input);
	}
	
	protected DialogSettings getDialogSettingFile(String fileName)
	{
		// The name is relative to MEDOFFICE_HOME and defaults to the input's class name. The two
		// are joined by plain concatenation, with no separator added.
		if (fileName != null)
			dialogSettingFile = fileName;
		else dialogSettingFile = getEditorInput().getClass().getName();
		
		dialogSettingFile = LibPlugin.MEDOFFICE_HOME + dialogSettingFile;
		
		final DialogSettings dsInfo = new DialogSettings("editor_info");
		// A missing file yields an empty "editor_info" settings object. Load errors are swallowed.
		if (!new File(dialogSettingFile).exists()) return dsInfo;
		try { dsInfo.load(dialogSettingFile); }
		catch (IOException e) {}
		return dsInfo;
	}
	
	public void setDialogSettingFile(DialogSettings ds, String fileName)
	{
		if (fileName != null)
			dialogSettingFile = fileName;
		else dialogSettingFile = getEditorInput().getClass().getName();
		
		dialogSettingFile = LibPlugin.MEDOFFICE_HOME + dialogSettingFile;
		
		// Save errors are swallowed; the caller gets no signal of failure.
		try { ds.save(dialogSettingFile); }
		catch (IOException e) {}
	}	
	
	/**
	 * Job with SHORT priority. It checks cancellation once, runs jobToDo, and ignores the count
	 * that jobToDo returns.
	 */
	protected abstract class JobInterne extends Job
	{
		protected boolean cancel = false;
		protected boolean active = true;
		
		protected JobInterne(String jobTitle)
		{
			super(jobTitle);
			// Fixe la priorité du thread
			setPriority(Job.SHORT);
		}
		
		protected IStatus run(IProgressMonitor monitor)
		{
			// faire avant de commencer pour être certain d'etre a jour pour 
			// savoir si on est tjr dans une boucle proposer...
			if (monitor.isCanceled()) 
			{
				cancelJob();
				return Status.CANCEL_STATUS;
			}

			jobToDo();
			
			monitor.done();
						
			return Status.OK_STATUS;
		}
		
		/**
		 * @return le nombre d'iterations
		 */
		protected abstract int jobToDo();
		
		/**
		 * Only sets the flag; it does not call Job.cancel().
		 */
		public void cancelJob() 
		{
			setCancel(true);
		}

		public final boolean isCancel()
		{
			return cancel;
		}

		public final void setCancel(boolean cancel)
		{
			this.cancel = cancel;
		}

		public final boolean isActive()
		{
			return active;
		}

		public final void setActive(boolean active)
		{
			this.active = active;
		}

	}
}
