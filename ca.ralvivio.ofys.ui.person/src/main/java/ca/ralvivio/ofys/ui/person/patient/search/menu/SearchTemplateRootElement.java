/*
 * Root tree node that lists the patient complex-search templates as its children. Each call to
 * getChildren queries the template accessor again through find, so the list is rebuilt from the
 * server on every expansion rather than cached. fillChildren puts a NewSearchTemplateElement first
 * and then one SearchTemplateElement per template. On any exception the error is logged and the
 * node gets an empty child array.
 */
package ca.ralvivio.ofys.ui.person.patient.search.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.AbstractTreeElement;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;

public class SearchTemplateRootElement extends AbstractTreeElement {

	private static final Logger logger = Logger.getLogger(SearchTemplateRootElement.class.getName());

	/**
	 * Replaced by fillChildren on each getChildren call; it holds ITreeElements instances and is
	 * never null after the first call.
	 */
	private Object[]		children;

	public SearchTemplateRootElement(ITreeElements parent) {
		super(parent);
	}

	public String getText() {
		return Messages
				.getString(
						"LISTE_DES_MODELES", new String[] {});
	}

	public Object[] getChildren() {
		find();
		return children;
	}

	private void find() {
		try{
			List<XTemplate> list = TemplateAccessorClient.getInstance().find(XCompletionProposalType.PATIENT_COMPLEX_SEARCH, null);
			fillChildren(list);
		}catch(Exception e){
			logger.log(Level.SEVERE, "", e);
			// Passing null yields an empty array, so the tree shows an empty node instead of
			// failing.
			fillChildren(null);
		}
	}

	private void fillChildren(List<XTemplate> list) {
		if(list != null){
			List<ITreeElements> listChild = new ArrayList<ITreeElements>(list.size());
			// Example: three templates give four children, with the new-template entry at index 0
			// and then the three templates in list order.
			listChild.add(new NewSearchTemplateElement(this));
			for(XTemplate e : list){
				listChild.add(new SearchTemplateElement(this, e));
			}
			children = listChild.toArray(new ITreeElements[listChild.size()]);
		}else{
			children = new ITreeElements[0];
		}
	}
	

	public boolean hasChildren() {
		// Always true, so the tree offers an expand control before find has run; if the query
		// fails, the expanded node is simply empty.
		return true;
	}

	public Image getImage() {
		return ResourceGetter.getImage("images/search-icon16.png");
	}

}
