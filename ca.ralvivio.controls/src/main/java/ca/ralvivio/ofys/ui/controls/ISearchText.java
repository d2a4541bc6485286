package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * SearchText binded with a button which allows to select an id related to a DataObject
 * Selection can be done from multiples way through the user interface
 *
 */
public interface ISearchText {
	
	/**
	 * Set TextLayout Data
	 * @param xLeft
	 */
	public void setData(Composite parent,
			int xLeft,
			int yLeft,
			int w,
			int h1,
			int xLeft3,
			int yLeft3,
			int h3);

	/**
	 * Change the parent
	 * @param parent
	 */
	public boolean setParent(Composite parent);
	
	/**
	 * @return Reference to Text data field
	 */
	public Text getCText();
	
	/**
	 * @return Reference to Button data field
	 */
	public Button getCButton();
	
	/**
	 * @return String Previous Value (to allow transaction)
	 */
	public String getPreviousText();
	
	/**
	 * @param previousText Alter Previous Value (to allow transaction)
	 */
	public void setPreviousText(String previousText);
	
	/**
	 * @return TextKey value of SearchText
	 */
	public String getKey();
	
	/**
	 * @param key Set TextKey value of SearchText
	 */
	public void setKey(String key);
	
	/**
	 * @return TextDescription value of SearchText
	 */
	public Text getCDescr();
	
	/**
	 * @param details Set TextDescription value of SearchText
	 */
	public void setDescr(String details);

	/**
	 * Sets the tooltip for the search text; the implementor decides which of its widgets show it.
	 */
	public void setToolTipText(String strToolTip);

	/**
	 * One saveStoreValue form takes the value to store; getStoreValue and setStoreValue are
	 * separate accessors.
	 */
	public void saveStoreValue(String storeValue);
	public void saveStoreValue();
	
	public String getStoreValue();
	public void setStoreValue(String storeValue);

	/**
	 * Check this before using getCText, getCButton or getCDescr, since their widgets may already
	 * be disposed.
	 */
	public boolean isDisposed();
	
	public void refresh();
}
