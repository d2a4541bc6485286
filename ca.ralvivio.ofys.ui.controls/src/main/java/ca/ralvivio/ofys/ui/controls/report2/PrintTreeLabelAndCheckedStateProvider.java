/*
 * Renders the tree rows and derives every check box from the controller's selection set rather
 * than from state stored in the viewer. A report is checked when its IReport is in the selection.
 * A category is checked when at least one child is selected, grayed when some but not all are, and
 * its label gains the checked count. With no controller, or an empty or null selection, nothing is
 * checked or grayed.
 */
package ca.ralvivio.ofys.ui.controls.report2;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;
import ca.ralvivio.ofys.ui.controls.report2.PrintTreeContentProvider.CategoryItem;
import ca.ralvivio.ofys.ui.controls.report2.PrintTreeContentProvider.ReportItem;

import java.util.Set;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.swt.graphics.Color;

/**
 * This is the label and checked state provider which will translate the
 * {@link PrintTreeContentProvider.ReportItem} and
 * {@link PrintTreeContentProvider.CategoryItem} items to something displayable to
 * the user
 *
 */
public class PrintTreeLabelAndCheckedStateProvider extends ColumnLabelProvider implements
		ICheckStateProvider {


	/**
	 * Set by PrintTree through setController; null until then, which leaves every row unchecked.
	 */
	private PrintController controller;

	public PrintTreeLabelAndCheckedStateProvider(CheckboxTreeViewer treeViewer) {
	}

	/**
	 * @return the controller
	 */
	public PrintController getController() {
		return controller;
	}

	/**
	 * @param controller
	 *            the controller to set
	 */
	public void setController(PrintController controller) {
		this.controller = controller;
	}

	@Override
	public String getText(Object element) {
		String text = null;
		if (element instanceof ReportItem) {
			ReportItem r = (ReportItem) element;
			return r.report.getName();
		} else if (element instanceof CategoryItem) {
			CategoryItem c = (CategoryItem) element;
			// Example: a category "Sales" with 2 of 5 reports selected reads "Sales (2)"; with
			// none selected it shows only the name.
			int count = countCheckedChildren(c);
			if (count > 0) {
				return new StringBuilder(String.valueOf(c.category.getName())).append(" (").append(count).append(")").toString();
			}
			return c.category.getName();
		}
		// Elements that are neither reports nor categories get null text.
		return text;
	}

	private int countCheckedChildren(CategoryItem c) {
		int count = 0;
		for (ReportItem r : c.children) {
			// Reuses isChecked, so the count follows the same selection rules as the check boxes.
			if (this.isChecked(r)) {
				count++;
			}
		}
		return count;
	}

	public Color getBackground(Object element) {
		return null;
	}

	@Override
	public boolean isChecked(Object element) {
		boolean checked = false;

		if (controller == null) {
			checked = false;
		} else {
			Set<IReport> selection = controller.getSelection();
			if (selection == null || selection.isEmpty()) {
				checked = false;
			} else {
				if (element instanceof ReportItem) {
					ReportItem r = (ReportItem) element;
					checked = selection.contains(r.report);
				} else if (element instanceof CategoryItem) {
					CategoryItem c = (CategoryItem) element;
					// A category with no reports stays unchecked, since the loop below finds
					// nothing.
					if (c.children.isEmpty()) {
						checked = false;
					}
					for (ReportItem r : c.children) {
						if (selection.contains(r.report)) {
							// A category is checked as soon as one of its children is selected.
							checked = true;
							break;
						}
					}
				}
			}
		}
		return checked;
	}

	@Override
	public boolean isGrayed(Object element) {
		if (controller == null) {
			return false;
		}
		Set<IReport> selection = controller.getSelection();
		if (selection == null || selection.isEmpty()) {
			return false;
		}
		if (element instanceof CategoryItem) {
			CategoryItem c = (CategoryItem) element;
			if (c.children.isEmpty()) {
				return false;
			}
			int selectedChildrenCount = 0;
			for (ReportItem r : c.children) {
				if (selection.contains(r.report)) {
					selectedChildrenCount++;
				}
			}
			// Example: 2 of 5 selected is grayed; 5 of 5 is checked but not grayed; 0 is neither
			// checked nor grayed.
			if (selectedChildrenCount > 0 && selectedChildrenCount < c.children.size()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

}
