/*
 * Collects HtmlResource objects so they can be released together; clear and dispose both dispose
 * every entry, then empty the list.
 */
package ca.ralvivio.ofys.ui.browser;

import java.util.ArrayList;
import java.util.List;

public class HtmlResourceList {
	private List<HtmlResource> list = new ArrayList<HtmlResource>();

	public HtmlResourceList() {
		
	}
	public void add(HtmlResource r){
		this.list.add(r);
	}

	public void clear() {
		this.dispose();
		
	}

	public void dispose() {
		for(HtmlResource r : this.list){
			r.dispose();
		}
		this.list.clear();
	}

}
