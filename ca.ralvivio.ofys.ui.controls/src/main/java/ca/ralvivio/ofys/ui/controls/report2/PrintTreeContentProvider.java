/*
 * Turns a PrintController into a two-level tree of category items, each holding report items,
 * built from controller.getCategories() and getReports() and sorted by name with
 * StringUtils.compareAscii. The built array is cached and returned as-is until inputChanged clears
 * it, so getElements ignores its argument while a cache exists. categoryItems keeps the same items
 * for lookups by report id. Items are keyed by controller.computeKey, and equals and hashCode use
 * only that key, so items rebuilt with the same key count as the same node.
 */
package ca.ralvivio.ofys.ui.controls.report2;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReportCategory;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class provides the content (children) of the report tree.  The input is the
 * {@link PrintController}; the structure is:
 * <ul>
 * <li>/Category1/</li>
 * <li><ul><li>a_report</li></ul></li>
 * <li>/Category2/</li>
 * <li><ul><li>z_report</li></ul></li>
 * </ul>
 * Categories and reports are sorted by name.
 */
public class PrintTreeContentProvider implements ITreeContentProvider {
	/**
	 * Leaf node for one report; its link back to the category serves getParent and lets a toggle
	 * refresh the category.
	 */
	static class ReportItem {
		String id;
		IReport report;
		CategoryItem categoryItem;

		public ReportItem(String id, IReport report, CategoryItem categoryItem) {
			super();
			this.id = id;
			this.report = report;
			this.categoryItem = categoryItem;
		}

		@Override
		public String toString() {
			return String.valueOf(report.getName());
		}

		@Override
		public int hashCode() {
			// Hash and equality depend only on id: 31 * 1 + id.hashCode(), or 31 when id is null,
			// so two items with the same key are equal even if their reports differ.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ReportItem other = (ReportItem) obj;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			return true;
		}

	}

	/**
	 * The children are filled in sorted report order while getElements builds the tree.
	 */
	static class CategoryItem {
		String id;

		IReportCategory category;
		List<ReportItem> children = new ArrayList<ReportItem>();

		public CategoryItem(String id, IReportCategory category) {
			super();
			this.id = id;
			this.category = category;
		}

		@Override
		public String toString() {
			return String.format("CategoryItem [children=%s]", children);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((id == null) ? 0 : id.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CategoryItem other = (CategoryItem) obj;
			if (id == null) {
				if (other.id != null)
					return false;
			} else if (!id.equals(other.id))
				return false;
			return true;
		}
	}

	/**
	 * Both sorters order by name with compareAscii and are used with Collections.sort, which sorts
	 * the given list in place.
	 */
	private static final class ReportSorter implements Comparator<IReport> {
		@Override
		public int compare(IReport o1, IReport o2) {
			return StringUtils.compareAscii(o1.getName(), o2.getName());
		}
	}

	private static final class CategorySorter implements Comparator<IReportCategory> {
		@Override
		public int compare(IReportCategory o1, IReportCategory o2) {
			return StringUtils.compareAscii(o1.getName(), o2.getName());
		}
	}

	private Comparator<IReportCategory> categorySorter = new CategorySorter();
	private Comparator<IReport> reportSorter = new ReportSorter();

	private Object[] elements;

	private List<CategoryItem> categoryItems;

	/**
	 * Return the category items computed for the input.
	 * @param inputElement
	 */
	public List<CategoryItem> getElements2(Object inputElement) {
		// Calling getElements first builds categoryItems if needed; with a null input and no
		// cache, the field keeps its previous value, which is null at the start.
		this.getElements(inputElement);  // Ensure we already have this.
		return this.categoryItems;
	}

	/**
	 * Find the specified {@link ReportItem} which points to the particular {@link IReport}
	 * item with the specified reportId.
	 * @param reportId
	 */
	public ReportItem findReportItemByReportId(String reportId) {
		// Linear search over every report of every category, returning the first match; it returns
		// null before the tree has been built.
		if (categoryItems != null) {
			for (CategoryItem c : categoryItems) {
				for (ReportItem r : c.children) {
					if (r.id.equals(reportId)) {
						return r;
					}
				}
			}
		}
		return null;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// While the cache is set, the same array is returned whatever input is passed.
		if (this.elements != null) {
			return this.elements;
		}
		PrintController controller = (PrintController) inputElement;
		if (controller != null) {
			List<IReportCategory> categories = controller.getCategories();
			// The list returned by the controller is sorted in place.
			Collections.sort(categories, categorySorter);
			ArrayList<CategoryItem> items = new ArrayList<>();
			for (IReportCategory category : categories) {
				CategoryItem citem = new CategoryItem(controller.computeKey(category), category);
				List<IReport> reports = controller.getReports(category);
				Collections.sort(reports, reportSorter);
				for (IReport report : reports) {
					ReportItem ritem = new ReportItem(controller.computeKey(report), report, citem);
					citem.children.add(ritem);
				}
				items.add(citem);
			}
			this.categoryItems = items;
			elements = items.toArray();
			return this.elements;
		}
		// A null input yields null and leaves both cached fields untouched.
		return null;
	}

	@Override
	public void dispose() {
		// Do Nothing.  We do not have listeners registered.
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Only the array is cleared; categoryItems keeps the old items until the next getElements
		// rebuilds both.
		elements = null;
	}

	@Override
	public Object[] getChildren(Object element) {
		if (element instanceof CategoryItem) {
			return ((CategoryItem) element).children.toArray();
		}
		// Reports and unknown elements are leaves.
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		if (element instanceof ReportItem) {
			return ((ReportItem) element).categoryItem;
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// A category reports children even when its report list is empty.
		return element instanceof CategoryItem;  // This is a category, so will have children.
	}


}
