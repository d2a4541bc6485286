/*
 * Shows report categories and their reports as a checkbox tree, keeps the controller's selection
 * set in step with the check boxes, and saves the user's choices and each category's expanded
 * state through the controller. The constructor wires the viewer, content provider, label and
 * check-state provider and listeners. Every listener uses the controller, so setController must be
 * called before the user interacts; it sets the input and then restores expansion. Check marks are
 * not stored in the viewer but recomputed from controller.getSelection() on each refresh, which is
 * why every toggle is followed by refreshes of the item and its category.
 */
package ca.ralvivio.ofys.ui.controls.report2;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;
import ca.ralvivio.ofys.ui.controls.MyEmptySelection;
import ca.ralvivio.ofys.ui.controls.MySelection;
import ca.ralvivio.ofys.ui.controls.report2.PrintTreeContentProvider.CategoryItem;
import ca.ralvivio.ofys.ui.controls.report2.PrintTreeContentProvider.ReportItem;
import ca.ralvivio.ofys.ui.controls.util.IDialogSettings3;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PrintTree {
	/**
	 * Key under which a category's expanded flag is stored in that category's preference section.
	 */
	protected static final String EXPANDED = "EXPANDED";

	private CheckboxTreeViewer treeViewer;

	private PrintTreeContentProvider contentProvider = new PrintTreeContentProvider();
	private PrintTreeLabelAndCheckedStateProvider labelProvider;
	private PrintController controller;


	public PrintTree(Composite parent, int style, FormToolkit toolkit) {
		// The tree widget is created by the toolkit with SWT.CHECK, so every row carries a check
		// box.
		treeViewer = new CheckboxTreeViewer(toolkit.createTree(parent, SWT.CHECK)) {
			protected void handleDoubleSelect(SelectionEvent event) {
				// We don't want double select to be handled.
			}
		};
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				boolean state = event.getChecked();
				Object element = event.getElement();
				// A report toggle adds or removes only that report from the controller selection,
				// then refreshes the row and its category so the category count and grayed state
				// follow; e.g. checking one report of three makes the category read "Name (1)" and
				// show grayed.
				if (element instanceof ReportItem) {
					treeViewer.setSelection(new MySelection(element));

					ReportItem reportItem = (ReportItem) element;
					IReport report = ((ReportItem) element).report;
					if (state) {
						controller.getSelection().add(report);
					} else {
						controller.getSelection().remove(report);
					}
					// The category is refreshed with labels updated because its text and check
					// state are derived from its children.
					treeViewer.refresh(reportItem, false);
					treeViewer.refresh(reportItem.categoryItem, true);

					// Preferences are saved for this single report, with null as the second
					// argument.
					controller.savePreferences(report, null);
				} else if (element instanceof CategoryItem) {
					treeViewer.setSelection(new MyEmptySelection());
					CategoryItem categoryItem = (CategoryItem) element;
					List<IReport> reports = new ArrayList<IReport>();
					if (state) {
						for (ReportItem reportItem : categoryItem.children) {
							IReport report = reportItem.report;
							controller.getSelection().add(report);
							reports.add(report);
						}
					} else {
						for (ReportItem reportItem : categoryItem.children) {
							IReport report = reportItem.report;
							controller.getSelection().remove(report);
							reports.add(report);
						}
					}
					// Each child is refreshed because its check box is derived from the selection
					// set, not taken from the event.
					for (ReportItem r : categoryItem.children) {
						treeViewer.refresh(r, false);
					}
					treeViewer.refresh(element, true);

					controller.savePreferences(reports);
				}
			}
		});
		treeViewer.setContentProvider(contentProvider);
		treeViewer.getTree().setFont(ResourceGetter.getFontNormal());
		labelProvider = new PrintTreeLabelAndCheckedStateProvider(treeViewer);
		final TreeViewerColumn column1 = new TreeViewerColumn(treeViewer, SWT.NONE);
		column1.getColumn().setWidth(400);
		column1.getColumn().setText("Rapports d'impression");
		column1.setLabelProvider(labelProvider);
		treeViewer.setCheckStateProvider(labelProvider);

		// We need to set a tree listener here to save the expand/collapse state of
		// the category item so that when we display the tree the next time, then
		// can be reinstated.
		treeViewer.addTreeListener(new ITreeViewerListener() {

			@Override
			public void treeExpanded(TreeExpansionEvent event) {
				saveCategoryItemExpandStatePreference(event.getElement(), true);
			}

			@Override
			public void treeCollapsed(TreeExpansionEvent event) {
				saveCategoryItemExpandStatePreference(event.getElement(), false);
			}
		});
	}

	/**
	 * Only category items carry an expand state, so events for other elements are ignored; the
	 * flag is written to the category's section and saved immediately.
	 */
	protected void saveCategoryItemExpandStatePreference(Object element, boolean expanded) {
		if (element instanceof CategoryItem) {
			CategoryItem categoryItem = (CategoryItem) element;
			IDialogSettings3 section = controller.getPreferences(categoryItem.category);
			section.put(EXPANDED, expanded);
			controller.savePreferences();
		}
	}

	public CheckboxTreeViewer getTreeViewer() {
		return treeViewer;
	}

	public PrintController getController() {
		return controller;
	}

	/**
	 * Set the controller, use it as the tree input and restore the expanded state
	 * of the categories.
	 * 
	 * @param controller
	 */
	public void setController(PrintController controller) {
		this.controller = controller;
		labelProvider.setController(controller);
		// Setting the input makes the content provider drop its cached elements, so the tree is
		// rebuilt from this controller.
		treeViewer.setInput(controller);
		// Must follow setInput so that the category items exist to be expanded.
		applyCategoryExpandStatePreferences();
	}

	private void applyCategoryExpandStatePreferences() {
		List<Object> expandedElements = new ArrayList<Object>();
		// Returns the cached category items the viewer is showing; the viewer also matches
		// elements by equals, which compares the keys.
		List<CategoryItem> elements = contentProvider.getElements2(controller);
		if (elements != null) {
			for (CategoryItem categoryItem : elements) {
				IDialogSettings3 section = controller.getPreferences(categoryItem.category);
				// A category with no saved section, or no EXPANDED entry, opens expanded.
				boolean expanded = true;  // Default is expanded.
				if (section != null) {
					expanded = section.getBoolean(EXPANDED, true);
				}
				if (expanded) {
					expandedElements.add(categoryItem);
				}
			}
		}
		treeViewer.setExpandedElements(expandedElements.toArray());
	}

	/**
	 * Blank ids are ignored, and an id not found in the current tree leaves the selection
	 * unchanged; reveal is false, so the tree is not scrolled to the item.
	 */
	public void setSelectionByReportId(String reportId) {
		if (StringUtils.isNotBlank(reportId)) {
			ReportItem item = this.contentProvider.findReportItemByReportId(reportId);
			if (item != null) {
				treeViewer.setSelection(new MySelection(new ReportItem[] { item }), false);
			}
		}
	}



}
