/*
 * Builds a two-level tree from one list of eform data entries: each top-level node is the newest
 * saved entry for an anchor, and its children are the older entries that share that anchor.
 * getElements must run first. It sorts the shared list in place and rebuilds lastVersions, and
 * getChildren, getParent, hasChildren and isLastVersion all read those results.
 */
package ca.ralvivio.ofys.ui.eform;

import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class EFormDataContentProvider implements ITreeContentProvider {
	private static final Object[] EMPTY = new Object[0];
	/**
	 * Holds the same list object the caller or the viewer input passed in, so the sort in
	 * getElements also reorders the caller's list.
	 */
	private List<XBaseEformData> list;
	/**
	 * Roots found by the most recent getElements call; empty before that first call, so
	 * isLastVersion returns false until then.
	 */
	private List<XBaseEformData> lastVersions;
	
	public EFormDataContentProvider(List<XBaseEformData> source) {
		if (null == source) throw new NullPointerException("source");
		this.list = source;
		lastVersions = new ArrayList<XBaseEformData>();
	}
	
	public boolean isLastVersion(XBaseEformData data) {
		return lastVersions.contains(data);
	}

	@Override
	public void dispose() {
		/*
		 * nothing to do
		 */
	}

	@Override
	public Object[] getElements(Object input) {
		lastVersions.clear();
		if (list.isEmpty())
			return EMPTY;
		// Sorts by anchor descending with null anchors first; within one anchor, null ids come
		// first and the rest go by id descending. For example, anchors 7 (ids 12, 10) and 3 (id 4)
		// give 7/12, 7/10, 3/4, so the first saved entry of each group is its highest id.
		Collections.sort(list, new Comparator<XBaseEformData>() {
			@Override
			public int compare(XBaseEformData o1, XBaseEformData o2) {
				if (null == o1.getIdAnchor() && null == o2.getIdAnchor()) return 0;
				if (null == o1.getIdAnchor()) return -1;
				if (null == o2.getIdAnchor()) return 1;
				int i = o1.getIdAnchor().compareTo(o2.getIdAnchor());
				if (0 == i) {
					if (null == o1.getId() && null == o2.getId()) return 0;
					if (null == o1.getId()) return -1;
					if (null == o2.getId()) return 1;
					i = o1.getId().compareTo(o2.getId());
				}
				return -i;
			} // compare
		});
		
		// An entry is a root when its id or anchor is null, or when its anchor differs from the
		// previous saved entry's. idAnchor is updated on every entry with a non-null id.
		Integer idAnchor = null;
		for (XBaseEformData data : list) {
			if (null == data.getId() || null == data.getIdAnchor()) {
				lastVersions.add(data);
			} else {
				if (!data.getIdAnchor().equals(idAnchor)) {
					lastVersions.add(data);
				}
			}
			if (null != data.getId())
				idAnchor = data.getIdAnchor();
		}

		// Roots with a null id come first, then the newest datetime; a null datetime comes before
		// a non-null one, and identical references (including two nulls) tie.
		Collections.sort(lastVersions, new Comparator<XBaseEformData>() {
			@Override
			public int compare(XBaseEformData o1, XBaseEformData o2) {
				if (null == o1.getId() && null == o2.getId()) return 0;
				if (null == o1.getId()) return -1;
				if (null == o2.getId()) return 1;
				if (o1.getDatetime() == o2.getDatetime()) return 0;
				if (null == o1.getDatetime()) return -1;
				if (null == o2.getDatetime()) return 1;
				return -o1.getDatetime().compareTo(o2.getDatetime());
			} // compare
		});
		return lastVersions.toArray();	
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Any other input keeps the previous list, and lastVersions is only rebuilt by the next
		// getElements call.
		if (newInput instanceof List) {
			this.list = (List<XBaseEformData>) newInput;
		}
	}

	@Override
	public Object[] getChildren(Object element) {
		XBaseEformData data =  (XBaseEformData) element;
		if (null == data.getId() || null == data.getIdAnchor()) return EMPTY;
		// find all children
		int i = list.indexOf(data);
		if (i == -1)
			return EMPTY;
		List<XBaseEformData> children = new ArrayList<XBaseEformData>(5);
		for (i = i + 1; i < list.size(); i = i + 1) {
			XBaseEformData d = list.get(i);
			if (data.getIdAnchor().equals(d.getIdAnchor())) {
				children.add(d);
			} else {
				break;
			}
		}
		return children.toArray();
	}

	/**
	 * Returns the saved root that shares the element's anchor. Roots and entries with a null id or
	 * anchor have no parent.
	 */
	@Override
	public Object getParent(Object element) {
		XBaseEformData data =  (XBaseEformData) element;
		if (null == data.getId() || null == data.getIdAnchor() || lastVersions.contains(data))
			return null;
		for (XBaseEformData d : lastVersions) {
			if (null != d.getId() && data.getIdAnchor().equals(d.getIdAnchor()))
				return d;
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		XBaseEformData data =  (XBaseEformData) element;
		// Only roots with an id can expand, and only when at least one entry with the same anchor
		// follows them.
		if (null != data.getId() && lastVersions.contains(data))
			if (getChildren(data).length > 0)
				return true;
		return false;
	}

}
