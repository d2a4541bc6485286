package ca.ralvivio.dossier.lib;

import ca.ralvivio.controls.IEditionListener;
import ca.ralvivio.controls.IProposalListener;
import ca.ralvivio.controls.ISectionControl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Page editor whose dirty changes go to its edition listeners when it has any. Its own flag and
 * counter are used only when it has none.
 */
public abstract class BaseSubEditor extends BaseEditor
{
	/**
	 * This is the same message; the parent's constant is private.
	 */
	static final String AVERTISSEMENT = Messages.getString("BaseEditor.AVERTISSEMENT"); 
	
	protected ArrayList<IEditionListener> lstListener = new ArrayList<IEditionListener>();

	protected boolean boolLoad = true; // pour se servir au canvas, permet de charger qu une seule fois...
	protected boolean boolLoadSection = true; // pour se servir au canvas, permet de charger qu une seule fois...

	// est ce que j'ai des records dans mon dossier du patient? Je dissais que nous somme nouveau seulement si ce n'est pas le cas
	private boolean hasRecords = false; 

	public IProposalListener proposalListener;
	
	protected List<SectionsAndControls> lstSections = new ArrayList<SectionsAndControls>(8);

	public int isAdvancedUser = 0; // Disons que je suis dans une version basique au lieu de 1 qui serrait dans une version avancée

	
	public void setFocus()
    {
    	// Sous classe faire on peut setFocus
    }

	public void dispose()
	{
		super.dispose();
	}
	
	/**
	 * Doit effectuer la validation des contrôles
	 * 
	 * @return doit retourner true si OK
	 */
	public abstract boolean validControls();
	
	/**
	 * Unlike BaseEditor.init, this does not call setOriginalDirty, so neither the toolbar nor
	 * dirtyChanged is touched at init.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		setSite(site);
		setInput(input);
	}
	
	/**
	 * Permet d'identifier un listener pour de nouvelles propositions
	 * @param listener
	 */
	public void setProposalListener(IProposalListener listener)
	{
		proposalListener = listener;
	}
	
	public void addEditionListener(IEditionListener listener)
	{
		lstListener.add(listener);
	}
		
	/**
	 * Permet de donner le flag. Dans le cas d'une jumelle avec des ensembles d'onglets, l'appelant appelle la routine
	 * pour chacune des fenetres de la jumelle
	 * 
	 * @param value
	 */
	public void setDirty(boolean value)
	{
		// With listeners, this editor's flag and counter are never changed, so its own isDirty
		// stays as it was.
		if (lstListener.size() == 0) super.setDirty(value);
		else
		{
			for(int i = 0; i < lstListener.size(); i++){
				// The second argument tells listeners whether the mark is temporary.
				lstListener.get(i).editionStateChanged(value, false);
			}
			
			dirtyChanged(value);
		}
	}

	/**
	 * Permet de donner le flag. Dans le cas d'une jumelle avec des ensembles d'onglets, l'appelant appelle la routine
	 * pour chacune des fenetres de la jumelle
	 * 
	 * @param value
	 */
	public void setTempDirty(boolean value)
	{
		if (lstListener.size() == 0) super.setTempDirty(value);
		else
		{
			for(int i = 0; i < lstListener.size(); i++){
				lstListener.get(i).editionStateChanged(value, true);
			}
		
			// On this path dirtyChanged runs for temp marks too. The super.setTempDirty path never
			// calls it.
			dirtyChanged(value);
		}
	}

	/**
	 * Contruit le composite de la partie cliente. Je surcharge a cause de l'execution de la methode load
	 * @param parent
	 */
	public void createPartControl(Composite parent)
	{
		super.createPartControl(parent);
		
		if(compMain != null)
		{
			// load is deferred to the first paint. The flag is cleared before load, so a repaint
			// during load cannot reload. setShouldLoad(true) makes the next paint reload.
			compMain.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e)
				{
					if(boolLoad)
					{
						boolLoad = false;
						load();
					}
				}
			});
		}
		
	}
	
	public abstract void load();

    public boolean isShouldLoad() {
		return boolLoad;
	}

    /**
     * Annuler une ou plusieurs fois le chargement de cet onglet
     * @param boolLoad
     */
	public void setShouldLoad(boolean boolLoad) {
		this.boolLoad = boolLoad;
	}
	
	/**
	 * Dis si j'ai ou non des recors dans mon dossier du patient
	 * 
	 * @return true si on des records sinon false
	 */
	public boolean hasRecords()
	{
		return hasRecords;
	}

	/**
	 * Affecte mon status d'avoir des records...
	 * 
	 * @param hasRecords
	 */
	public void setHasRecords(boolean hasRecords)
	{
		this.hasRecords = hasRecords;
	}

	
	/**
	 * Sub-editors always start clean.
	 */
	protected boolean getOriginalDirty()
	{
		return false;
	}
	
	public class SectionsAndControls
	{
		Section s;
		ISectionControl c;

		public SectionsAndControls(Section section, ISectionControl control)
		{
			this.s = section;
			this.c = control;
		}
	}
	
	/**
	 * Routine permettant de sauver les sections en cours. Celle d'appel ne doit pas être sauvée et ce sous-contrôle a l'etat.
	 * 
	 * @param calledFrom somme nous appele a partir de quoi
	 */
	protected void closeOtherSections(Section calledFrom, int isAdvancedUser)
	{
        for (SectionsAndControls sc : lstSections)
        {
        	if (!sc.s.equals(calledFrom)) // si c'est sa section on continue pas !
        	{
        		// Each other expanded section is closed as if the user collapsed it, which saves
        		// it when valid or cancels it when unmodified.
        		if (sc.s.isExpanded()) expansionStateChangedCal(sc.s, sc.c, false, true, isAdvancedUser);
        	}
        }
	}

	/**
	 * Validation et enregistrement d'une section. A l'ouverture, les autres sections sont fermees; a la fermeture,
	 * les donnees modifiees sont validees puis sauvees, sinon un message d'erreur est affiche.
	 * 
	 * @param section
	 * @param controlSection
	 * @param expanded
	 * @param closeSectionAfterSave want i close section after save?
	 * @param isAdvancedUser
	 */
	public void expansionStateChangedCal(Section section, ISectionControl controlSection, boolean expanded, boolean closeSectionAfterSave, int isAdvancedUser)
	{
		if (expanded)
		{
			/* je doit appliquer la sauvegarde automatique de toutes les sections */
			closeOtherSections(section, isAdvancedUser);
			
			section.setToolTipText(controlSection.getToolTip()); // renet le tooltip
			
			controlSection.setDirtyBecauseItsSeen(); // chaque édition

			// une section vide s'ouvre avec un nouvel enregistrement pour l'usager avance
			if ((controlSection.getTable().getItemCount() == 0) && isAdvancedUser == 1)
				controlSection.createNew();
		}
		else // file close
		{
        	boolean mustCloseSection = false;
			if (controlSection.isModify())
			{					
				// Invalid data: the section stays open with the errors shown, and nothing is
				// saved.
				if (!controlSection.validData())
				{
					// On force le garder ouvert jusqu'à l'afichage du message... sinon ça semble buger.
					section.setExpanded(true);

					MessageBox msg = new MessageBox(section.getShell(), SWT.ICON_WARNING | SWT.OK);
					msg.setText(AVERTISSEMENT); 
					msg.setMessage(controlSection.getErrors());
					msg.open();
				}
				else
				{
					controlSection.btnSaveSelected(true, false);
					mustCloseSection = true;
				}
			}
			else // quitter sans avoir rien fait
			{
				controlSection.btnCancelSelected();
				mustCloseSection = true;
			}
	
			// An invalid section is never collapsed here.
			if (mustCloseSection && closeSectionAfterSave) section.setExpanded(false);
		}		
	}

}
