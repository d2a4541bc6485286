/* Stand-in for the outside library apple.finder.search.ui (not published): only what this program calls. */
package apple.finder.search.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A group of an AppleFinderGrid: a header to choose how its rows combine (all, any, none) and to
 * add or remove rows, above its rows (criteria rows and sub-groups), indented.
 */
public final class GroupRow {

	static final int AND = 0;
	static final int OR = 1;
	static final int NOT = 2;

	private static final String[] TYPE_TEXTS = { "Toutes les conditions suivantes (ET)",
			"Au moins une des conditions suivantes (OU)", "Aucune des conditions suivantes (NON)" };

	final AppleFinderGrid grid;
	final GroupRow parent;
	final Composite control;
	final Composite body;
	/** Rows in display order: GroupRow or CriteriaRow. */
	final List<Object> rows = new ArrayList<Object>();
	private final Combo cmbType;
	private int type;

	GroupRow(final AppleFinderGrid grid, final GroupRow parent, final Composite container, final int type) {
		this.grid = grid;
		this.parent = parent;
		this.type = type;

		this.control = new Composite(container, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		layout.verticalSpacing = 2;
		this.control.setLayout(layout);
		this.control.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		final Composite header = new Composite(this.control, SWT.NONE);
		final GridLayout headerLayout = new GridLayout(5, false);
		headerLayout.marginWidth = 0;
		headerLayout.marginHeight = 0;
		header.setLayout(headerLayout);
		header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Label label = new Label(header, SWT.NONE);
		label.setText(parent == null ? "Patients répondant à :" : "Sous-groupe :");
		this.cmbType = new Combo(header, SWT.READ_ONLY | SWT.DROP_DOWN);
		this.cmbType.setItems(TYPE_TEXTS);
		this.cmbType.select(type);
		this.cmbType.addListener(SWT.Selection, e -> {
			this.type = this.cmbType.getSelectionIndex();
			grid.setDirty(true);
		});

		final Button btnAddCriteria = new Button(header, SWT.PUSH);
		btnAddCriteria.setText("+ Condition");
		btnAddCriteria.setToolTipText("Ajouter une condition à ce groupe");
		btnAddCriteria.addListener(SWT.Selection, e -> grid.addCriteria(this));

		final Button btnAddGroup = new Button(header, SWT.PUSH);
		btnAddGroup.setText("+ Sous-groupe");
		btnAddGroup.setToolTipText("Ajouter un sous-groupe de conditions à ce groupe");
		btnAddGroup.addListener(SWT.Selection, e -> grid.addCriteria(grid.addGroup(this)));

		final Button btnRemove = new Button(header, SWT.PUSH);
		btnRemove.setText("−");
		btnRemove.setToolTipText("Retirer ce groupe et ses conditions");
		btnRemove.addListener(SWT.Selection, e -> grid.remove(this));

		this.body = new Composite(this.control, SWT.NONE);
		final GridLayout bodyLayout = new GridLayout(1, false);
		bodyLayout.marginWidth = 0;
		bodyLayout.marginLeft = 24;
		bodyLayout.marginHeight = 0;
		bodyLayout.verticalSpacing = 2;
		this.body.setLayout(bodyLayout);
		this.body.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}

	/** AND, OR or NOT. */
	int getType() {
		return this.type;
	}
}
