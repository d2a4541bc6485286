/*
 * Base for scan lists that load page by page. The constructor sets up a count request for the
 * total and a list query at offset 0, and a SeeMoreElement at the end fetches the next page. Each
 * new page is added after the children already shown, and only one SeeMoreElement is kept, always
 * at the end.
 */
package ca.ralvivio.ofys.ui.scan.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.TreeElements2Adapter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;

import java.util.List;

public abstract class ListScannedPage extends ListScanned
{
	/**
	 * Index of the last page requested; it starts at 0 and only grows.
	 */
	protected Integer lastPage = 0;
	
	public ListScannedPage(ITreeElements parent, IPatient patient, XBaseProfessionnal professionnal)
	{
		super(parent);
		countContainer = new XScanImageNumberContainer();
		countContainer.doCountAll = true;
		countContainer.doCountByLabel = false;
		countContainer.doCountByStatus = false;
		countContainer.idPatient = patient == null ? null : patient.getId();
		countContainer.idProfessionnal = professionnal == null ? null : professionnal.getId();
		
		listContainer = new XScanImageContainer(25);
		listContainer.setProfessionnal(professionnal);
		listContainer.setPatient(patient);
		listContainer.setLabelDefs(null);
		listContainer.setDocumentDateRange(null);
		listContainer.setResults(null);
		listContainer.setOffsetPage(0);
	}
	
	protected final class SeeMoreElement extends TreeElements2Adapter
	{
		private SeeMoreElement(ITreeElements parent, String text)
		{
			super(parent, text);
		}
		/**
		 * Increments the page and uses it as the query offset, so lastPage 0 gives offset 1. It
		 * then marks this node's children as not loaded and refreshes the tree.
		 */
		public void doDoubleClick() {
			listContainer.setOffsetPage(lastPage = (lastPage.intValue() + 1));
			setChildrenLoaded(false);
			DossierPlugin.getDefault().refreshTree(ListScannedPage.this);
		}
	}
	
	@Override
	public void loadListAsync()
	{
		removeElementByClass(getChilds(), SeeMoreElement.class);
		
		super.loadListAsync();
	}
	
	@Override
	protected List<ITreeElements> getElementsFromListResponse(XScanImageContainer container)
	{
		final List<ITreeElements> list = super.getElementsFromListResponse(container);
		
		removeElementByClass(list, SeeMoreElement.class);
		
		// A null reply also keeps a SeeMoreElement; otherwise one is added only when hasNextPage
		// is Boolean.TRUE, and null counts as no next page.
		if(container == null || Boolean.TRUE.equals(container.hasNextPage))
		{
			SeeMoreElement seeMore = new SeeMoreElement(this, VOIR_PLUS);
			list.add(seeMore);
		}
		
		return list;
	}
	
	@Override
	public int hashCode(){
		IPatient patient = listContainer.getPatient();
		XBaseProfessionnal professionnal = listContainer.getProfessionnal();
		
		final int PRIME = 31;
		int result = this.getClass().getName().hashCode();
		result = PRIME * result
				+ (getParent() == null ? 0 : getParent().hashCode());
		result = PRIME * result
				+ (patient == null ? 0 : patient.hashCode());
		result = PRIME * result
				+ (professionnal == null ? 0 : professionnal.hashCode());
		return result;
	}
}
