/*
 * Top-level lab results node for one patient, scoped to the session professional when there is
 * one. Its constructor builds four status sub-nodes plus those from getChildrenByExtension,
 * followed by a loading placeholder, and immediately requests the counts. The count answer sets a
 * summary label, switches to red and bold when work is pending, and is passed on through
 * forwardResponseToChildren. The list answer replaces the placeholder with one node per year,
 * newest first.
 */
package ca.ralvivio.ofys.ui.laboresults.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.LaboResultsAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XNumberByLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.laboresults.Messages;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ListResultatsPatient  extends ListResultats implements IPatientRelated, IFontProvider,IColorProvider {

	private static final Logger logger = Logger.getLogger(ListResultatsPatient.class.getName());

	private final IPatient patient;
	private XBaseProfessionnal professionnal;
	
	/**
	 * A_VOIR here shadows the base class constant with a different message key. PERSONNE_A_VU
	 * shadows it with the same key.
	 */
	private static final String _a_REGLER   = Messages.getString("ListResultatsToSeen._a_REGLER"); //$NON-NLS-1$
	
	private static final String A_VOIR      = Messages.getString("ListResultatsToSeen._a_VOIR"); //$NON-NLS-1$
	private static final String RESULTAT_LABO_SIZE      = Messages.getString("ListResultatsToSeen.RESULTAT_LABO_SIZE"); //$NON-NLS-1$
	private static final String PERSONNE_A_VU    = Messages.getString("ListResultatsToSeen.PERSONNE_A_VU"); //$NON-NLS-1$
	
	/**
	 * A null foreground leaves the viewer's default colour. Both fields only ever move to red and
	 * bold; a later count of zero does not switch them back.
	 */
	private Color foreground;
	private Font font;
	
	public ListResultatsPatient(final ITreeElements parent, final IPatient patient){
		super(parent);		
		this.patient = patient;
		if(patient == null) throw new NullPointerException("patient"); //$NON-NLS-1$
		// The session may have no professional. The query is then patient-only, and its counts are
		// never cached.
		professionnal = PersonUiPlugin.getDefault().getSessionProfessionnal();
		this.container = new XLaboResultsProfessionnalQuery();
		this.container.setIdPatient(patient.getId());
		this.container.setIdProfessionnal(professionnal == null ? null : professionnal.getId());
		foreground = null;
		font = ResourceGetter.getFontNormal();
		initAsLoading();
		// Unlike the sub-nodes, this node requests its counts at construction. A cached count is
		// applied before the constructor returns.
		loadCountAsync();		
	}

	@Override
	public void initAsLoading(){
		setText(RESULTAT_LABO_SIZE + getLoadingTextFlag());
		
		final ArrayList<ITreeElements> list = new ArrayList<ITreeElements>();
		list.add(new ListResultatsToResolve(this, patient, professionnal));
		list.add(new ListResultatsToSee(this, patient, professionnal));
		list.add(new ListResultatsNoBodySee(this, patient, professionnal));
		list.add(new ListResultatsOpenWithFile(this, patient, professionnal));
		list.addAll(getChildrenByExtension());
		list.add(new LoadingElement(this));
		setChilds(list);
	}

	@Override
	public void loadCountResponseOverride(final XNumberByLaboResultsProfessionnalQuery count) {
		// -1 means unknown and is shown as a dash. For example, counts of 2 to resolve, 0 to see
		// and 1 nobody saw give RESULTAT_LABO_SIZE + " (2" + _a_REGLER + ", 0" + A_VOIR + ", 1 " +
		// PERSONNE_A_VU + ")".
		int toSee = -1;
		int toResolve = -1;
		int noBodySee = -1;
		if(count != null){
			toSee = count.numberUnseen;
			toResolve = count.numberToResolve;
			noBodySee = count.numberNoBodySee;
		}
		setText(RESULTAT_LABO_SIZE + " (" + //$NON-NLS-1$
				 ((toResolve == -1) ? "-" : String.valueOf(toResolve)) +  //$NON-NLS-1$
				_a_REGLER + ", " +  //$NON-NLS-1$
				 ((toSee == -1) ? "-" : String.valueOf(toSee)) +  //$NON-NLS-1$
				A_VOIR + ", " +	 //$NON-NLS-1$
				 ((noBodySee == -1) ? "-" : String.valueOf(noBodySee)) +  //$NON-NLS-1$
				" " + PERSONNE_A_VU + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		
		if(noBodySee > 0){
			// syncExec runs the assignment on the display thread and waits for it to finish. Any
			// result that nobody has seen turns the label red.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					foreground = ResourceGetter.getColor(new int[] {255, 0, 0});
				}
			});
		}
		// Any positive counter makes the label bold.
		if(toSee > 0 || toResolve > 0 || noBodySee > 0){
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					font = ResourceGetter.getFontBold();
				}
			});
		}
		
		// The same count object, possibly null, goes to the children, so their labels update from
		// this single request.
		forwardResponseToChildren(0, count);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadListResponse(final Object response) {
		// Here the list answer holds years, not results. It is sorted in place in descending
		// order, so [5, 9, 7] becomes [9, 7, 5].
		final List<Integer> list = (List<Integer>) (response == null ? new ArrayList<Integer>(0) : response);
		java.util.Collections.sort(list, Collections.reverseOrder());
		// The status sub-nodes already present are kept, the loading placeholder is dropped, and
		// year nodes are appended after them.
		final ArrayList<ITreeElements> listChild = new ArrayList<ITreeElements>(getChilds());
		removeLoadingElements(listChild);
		for (final Integer year : list) {
			listChild.add(new ListResultatsYear(this, year.intValue(), patient));
		}
		setChilds(listChild);
	}

	@Override
	public void loadListAsync(){
		try {
			final Integer idPatient = getLaboResultsContainer().getIdPatient();
			// Years are requested for the patient across all professionals, even when the
			// container holds a professional id.
			final Integer idProfessionnal = null;
			LaboResultsAccessorClient.getInstance().getYearsOfLaboResults(
											Application.get().getGlobalInstances().getSession(), 
											getCallback(1),									
											idPatient, idProfessionnal);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to get list for " + container, e); //$NON-NLS-1$
			loadResponse(1, null);
		}
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/pechere.gif");
	}

	@Override
	public IPatient getPatient() {
		return patient;
	}

	/**
	 * The element argument is ignored; the viewer always gets this node's current font, and the
	 * same holds for the colours below.
	 */
	public Font getFont(final Object element) {
		return font;
	}

	public Color getForeground(final Object element) {
		return foreground;
	}

	public Color getBackground(final Object element) {
		return null;
	}

	@Override
	public MessageLink getMessageLink() {
		return null;
	}
}
