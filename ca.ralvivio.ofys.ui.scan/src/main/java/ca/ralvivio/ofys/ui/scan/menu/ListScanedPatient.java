/*
 * Root scan node for one patient. It builds a fixed set of child lists, asks the server once for
 * counts overall, by label and by status, then puts the to-resolve and to-see counts in its title
 * and adds one child per label that has documents. The count request starts in the constructor
 * only after initAsLoading has installed the children, so the reply can be passed on to them. This
 * node fetches no image list of its own.
 */
package ca.ralvivio.ofys.ui.scan.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.preferences.PreferencesPlugin;
import ca.ralvivio.ofys.ui.scan.dsq.GetLaboListElement;
import ca.ralvivio.ofys.ui.scan.dsq.imaging.ListImagingExamElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class ListScanedPatient extends ListScanned {

	private IPatient patient;
	private XBaseProfessionnal professionnal;
	
	/**
	 * A patient is required and a null one throws at once; the professional may be null, which
	 * leaves idProfessionnal null.
	 */
	public ListScanedPatient(ITreeElements parent, IPatient patient, XBaseProfessionnal professionnal) {
		super(parent);
		if(patient == null)
			throw new NullPointerException("patient"); //$NON-NLS-1$
		
		this.patient = patient;
		this.professionnal = professionnal;

		countContainer = new XScanImageNumberContainer();
		countContainer.doCountAll = true;
		countContainer.doCountByLabel = true;
		countContainer.doCountByStatus = true;
		countContainer.idPatient = patient == null ? null : patient.getId();
		countContainer.idProfessionnal = professionnal == null ? null : professionnal.getId();
		
		initAsLoading();
		loadCountAsync();
	}
	
	/**
	 * Sets the loading title and replaces all the children: elements supplied by extensions come
	 * first, then the fixed lists; the all-documents child gets a null professional.
	 */
	public void initAsLoading()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(DOCUMENT_SCAN);
		sb.append(Messages.getString("CHARGEMENT")); //$NON-NLS-1$
		sb.append(")"); //$NON-NLS-1$
		setText(sb.toString());
		
		ArrayList<ITreeElements> list = new ArrayList<ITreeElements>();
		
		// La gestion extensible permet d'ajouter des elements personnalises aux elements de scan generiques
		list.addAll(getChildrenByExtension());
		
		list.add(new GetLaboListElement(this));
		list.add(new ListImagingExamElement(this));
		
		list.add(new SearchScanElement(this, patient));
		
		list.add(new ListScannedToSee(this, patient, professionnal));
		list.add(new ListScannedToResolve(this, patient, professionnal));
		list.add(new AllScannedElement(this, patient, null));
		
		setChilds(list);
	}

	/**
	 * The title is DOCUMENT_SCAN, the TO_RESOLVE count, _a_REGLER, a comma, the UNSEEN count and
	 * TO_SEE, with "-" for a missing count; for example, TO_RESOLVE 3 and no UNSEEN entry give
	 * DOCUMENT_SCAN + "3" + _a_REGLER + ", -" + TO_SEE. A null response is replaced by a new
	 * container.
	 */
	public void loadCountResponse(Object response) {
		XScanImageNumberContainer container = response == null ? new XScanImageNumberContainer() : (XScanImageNumberContainer)response;
		
		Integer to_see_count = container.countByStatus.get(XPatientImageProfessionnalStatus.UNSEEN);
		Integer a_regler_count = container.countByStatus.get(XPatientImageProfessionnalStatus.TO_RESOLVE);
		StringBuilder sb = new StringBuilder();
		sb.append(DOCUMENT_SCAN);
		sb.append(a_regler_count == null ? "-" : String.valueOf(a_regler_count)); //$NON-NLS-1$
		sb.append(_a_REGLER);
		sb.append(", "); //$NON-NLS-1$
		sb.append(to_see_count == null ? "-" : String.valueOf(to_see_count)); //$NON-NLS-1$
		sb.append(TO_SEE);
		setText(sb.toString());
		
		// On update les enfants qui metre a jour leurs nombres en consequences.
		forwardResponseToChildren(0, container);
		
		// Label children are added after the existing children, once the counts have been passed
		// on to them.
		ArrayList<ITreeElements> list = new ArrayList<ITreeElements>(getChilds());
		list.addAll(addLabelElements(container));
		setChilds(list);
	}

	/**
	 * Merges label counts onto replacement labels and skips null or non-positive counts and labels
	 * with no replacement. For example, labels 5 (count 2) and 7 (count 3), both replaced by label
	 * 5, give the map {5=5} and one child. The merged map overwrites response.countByLabel, so
	 * each ListScannedType reads the merged count.
	 */
	private List<ITreeElements> addLabelElements(XScanImageNumberContainer response) {
		ArrayList<ITreeElements> list = new ArrayList<ITreeElements>();
		ArrayList<XLabelDef> labels = new ArrayList<XLabelDef>();
		// Ici on construit la map des comptes par label avec les labels de remplacements
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		for(Map.Entry<Integer, Integer> e : response.countByLabel.entrySet())
		{
			Integer count = e.getValue();
			if(count != null && count.intValue() > 0)
			{
				// count positif non null
				final XLabelDef label = PreferencesPlugin.getDefault().getLabelOrItsReplacement(e.getKey());
				if(label != null)
				{
					Integer value = map.get(label.getId());
					if(value == null)
						labels.add(label);
					value = value == null ? count : value.intValue() + count.intValue();
					map.put(label.getId(), value);
				}
			}
		}
		response.countByLabel = map;
		
		// Each label enters the list once, when its merged count is first created, and the list is
		// then ordered by XLabelDef.sortLabels.
		Collections.sort(labels, XLabelDef.sortLabels);
		for(XLabelDef label : labels)
		{
			ListScannedType c = new ListScannedType(this, patient, null, label);
			// On charge le count ici, sans charger la liste pour les labels
			c.loadResponse(0, response);
			
			list.add(c);
		}
		
		return list;
	}
	
	@Override
	public void loadListAsync() {
		// Do nothing ici
	}

	public Object[] getChildren() {
		PersonUiPlugin personUiPlugin = PersonUiPlugin.getDefault();
		personUiPlugin.setTimeItemInPatientClicked(System.currentTimeMillis());
		return children;
	}
	
	@Override
	public int hashCode(){
		final int PRIME = 31;
		int result = this.getClass().getName().hashCode();
        result = PRIME * result + (getParent() == null ? 0: getParent().hashCode());
        result = PRIME * result + (patient == null ? 0: patient.hashCode());
        return result;
	}

	public IPatient getPatient() {
		return patient;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}
	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/print-icon16.png"); //$NON-NLS-1$
	}
}
