/* Stand-in for the outside library apple.finder.search.ui (not published): only what this program calls. */
package apple.finder.search.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Criteria grid in the manner of a file finder's search: groups of conditions (all / any / none
 * of them), each condition a row of field, operator and value controls. The fields and the
 * controls come from the factory (setFactory). getGroup hands the content to an IGetFactory,
 * setGroup rebuilds it from an ISetFactory. Every change of content sets the grid dirty.
 */
public class AppleFinderGrid extends Composite {

	private IAppleFinderGridFactory factory;
	private final List<GroupRow> groups = new ArrayList<GroupRow>();
	private final Button btnAddGroup;
	private boolean deferRowLayout;
	private boolean dirty;

	public AppleFinderGrid(final Composite parent, final int style) {
		super(parent, style);
		final GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 4;
		setLayout(layout);
		this.btnAddGroup = new Button(this, SWT.PUSH);
		this.btnAddGroup.setText("+ Groupe de conditions");
		this.btnAddGroup.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		this.btnAddGroup.addListener(SWT.Selection, e -> addCriteria(addGroup(null)));
	}

	public void setFactory(final IAppleFinderGridFactory factory) {
		this.factory = factory;
	}

	public IAppleFinderGridFactory getFactory() {
		return this.factory;
	}

	/** Adds an empty AND group at the end of parent (at the top level when parent is null). */
	public GroupRow addGroup(final GroupRow parent) {
		return addGroup(parent, GroupRow.AND);
	}

	private GroupRow addGroup(final GroupRow parent, final int type) {
		checkWidget();
		final GroupRow group;
		if (parent == null) {
			group = new GroupRow(this, null, this, type);
			group.control.moveAbove(this.btnAddGroup);
			this.groups.add(group);
		} else {
			group = new GroupRow(this, parent, parent.body, type);
			parent.rows.add(group);
		}
		rowsChanged();
		return group;
	}

	/** Adds a condition at the end of group, on the first field with its default operator. */
	public void addCriteria(final GroupRow group) {
		addCriteria(group, null, null, null);
	}

	private CriteriaRow addCriteria(final GroupRow group, final ICriteriaField field,
			final ICriteriaOperator operator, final Object valueReference) {
		checkWidget();
		if (group == null) {
			throw new IllegalArgumentException("group is null");
		}
		final CriteriaRow row = new CriteriaRow(this, group);
		group.rows.add(row);
		ICriteriaField shown = field;
		if (shown == null && this.factory != null && this.factory.getFields() != null) {
			final Iterator<ICriteriaField> iterator = this.factory.getFields().iterator();
			shown = iterator.hasNext() ? iterator.next() : null;
		}
		row.setField(shown, operator, valueReference);
		rowsChanged();
		return row;
	}

	void addCriteriaAfter(final CriteriaRow previous) {
		final CriteriaRow row = addCriteria(previous.group, null, null, null);
		final List<Object> rows = previous.group.rows;
		rows.remove(row);
		rows.add(rows.indexOf(previous) + 1, row);
		row.control.moveBelow(previous.control);
		rowsChanged();
	}

	void remove(final Object row) {
		if (row instanceof GroupRow) {
			final GroupRow group = (GroupRow) row;
			if (group.parent == null) {
				this.groups.remove(group);
			} else {
				group.parent.rows.remove(group);
			}
			group.control.dispose();
		} else {
			final CriteriaRow criteria = (CriteriaRow) row;
			criteria.group.rows.remove(criteria);
			criteria.control.dispose();
		}
		rowsChanged();
	}

	/** Removes every group and condition. */
	public void deleteAll() {
		checkWidget();
		for (final GroupRow group : this.groups) {
			group.control.dispose();
		}
		this.groups.clear();
		rowsChanged();
	}

	/** Hands the content to factory, group by group, each condition with its value reference. */
	public void getGroup(final IGetFactory factory) {
		checkWidget();
		for (final GroupRow group : this.groups) {
			get(factory, null, group);
		}
	}

	private static void get(final IGetFactory factory, final Object parent, final GroupRow group) {
		final Object element;
		switch (group.getType()) {
		case GroupRow.OR:
			element = factory.newOrGroup();
			break;
		case GroupRow.NOT:
			element = factory.newNotGroup();
			break;
		default:
			element = factory.newAndGroup();
			break;
		}
		factory.addTo(parent, element);
		for (final Object row : group.rows) {
			if (row instanceof GroupRow) {
				get(factory, element, (GroupRow) row);
			} else {
				final CriteriaRow criteria = (CriteriaRow) row;
				if (criteria.field != null) {
					factory.addTo(element, factory.newCriteria(criteria.field, criteria.operator, criteria.valueReference));
				}
			}
		}
	}

	/**
	 * Replaces the content with the tree factory describes. Conditions found at the top level go
	 * into an AND group.
	 */
	public void setGroup(final ISetFactory factory) {
		checkWidget();
		final boolean deferred = this.deferRowLayout;
		this.deferRowLayout = true;
		try {
			deleteAll();
			final Object first = factory.first();
			if (first != null) {
				if (isGroup(factory, first)) {
					set(factory, null, first);
				} else if (!factory.isEmpty(first)) {
					GroupRow loose = null;
					for (final Iterator<Object> it = factory.items(first); it.hasNext();) {
						final Object item = it.next();
						if (isGroup(factory, item)) {
							set(factory, null, item);
						} else if (factory.isCriteria(item)) {
							if (loose == null) {
								loose = addGroup(null, GroupRow.AND);
							}
							set(factory, loose, item);
						}
					}
				}
			}
		} finally {
			this.deferRowLayout = deferred;
		}
		rowsChanged();
	}

	private static boolean isGroup(final ISetFactory factory, final Object item) {
		return factory.isAndGroup(item) || factory.isOrGroup(item) || factory.isNotGroup(item);
	}

	private void set(final ISetFactory factory, final GroupRow parent, final Object item) {
		if (factory.isCriteria(item)) {
			addCriteria(parent, factory.getField(item), factory.getOperator(item), factory.getValueReference(item));
			return;
		}
		final int type = factory.isOrGroup(item) ? GroupRow.OR : factory.isNotGroup(item) ? GroupRow.NOT : GroupRow.AND;
		final GroupRow group = addGroup(parent, type);
		if (!factory.isEmpty(item)) {
			for (final Iterator<Object> it = factory.items(item); it.hasNext();) {
				final Object child = it.next();
				if (isGroup(factory, child) || factory.isCriteria(child)) {
					set(factory, group, child);
				}
			}
		}
	}

	private void rowsChanged() {
		setDirty(true);
		layoutRows();
	}

	/** Lays the rows out again, unless row layout is deferred. */
	public void layoutRows() {
		if (this.deferRowLayout || isDisposed()) {
			return;
		}
		layout(true, true);
		final Composite parent = getParent();
		if (parent != null) {
			parent.layout(new org.eclipse.swt.widgets.Control[] { this });
		}
	}

	/** While true, adding and removing rows does not lay them out; setting false lays them out. */
	public void setDeferRowLayout(final boolean deferRowLayout) {
		this.deferRowLayout = deferRowLayout;
		if (!deferRowLayout) {
			layoutRows();
		}
	}

	public boolean isDeferRowLayout() {
		return this.deferRowLayout;
	}

	public void setDirty(final boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return this.dirty;
	}
}
