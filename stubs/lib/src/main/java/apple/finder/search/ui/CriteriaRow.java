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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * One condition of an AppleFinderGrid: field, operator and the value controls the field's row
 * factory creates, with buttons to add a condition below it or to remove it.
 */
final class CriteriaRow {

	final AppleFinderGrid grid;
	final GroupRow group;
	final Composite control;
	private final Combo cmbField;
	private final Label lblPrefix;
	private final Combo cmbOperator;
	private final Composite valueArea;
	private final List<ICriteriaField> fields = new ArrayList<ICriteriaField>();
	private final List<ICriteriaOperator> operators = new ArrayList<ICriteriaOperator>();

	ICriteriaField field;
	ICriteriaOperator operator;
	Object valueReference;

	CriteriaRow(final AppleFinderGrid grid, final GroupRow group) {
		this.grid = grid;
		this.group = group;
		this.control = new Composite(group.body, SWT.NONE);
		final GridLayout layout = new GridLayout(6, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		this.control.setLayout(layout);
		this.control.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		this.cmbField = new Combo(this.control, SWT.READ_ONLY | SWT.DROP_DOWN);
		this.lblPrefix = new Label(this.control, SWT.NONE);
		this.cmbOperator = new Combo(this.control, SWT.READ_ONLY | SWT.DROP_DOWN);
		this.valueArea = new Composite(this.control, SWT.NONE);
		final GridLayout valueLayout = new GridLayout(1, false);
		valueLayout.marginWidth = 0;
		valueLayout.marginHeight = 0;
		this.valueArea.setLayout(valueLayout);
		final GridData valueData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		valueData.minimumWidth = 150;
		this.valueArea.setLayoutData(valueData);

		final Button btnAdd = new Button(this.control, SWT.PUSH);
		btnAdd.setText("+");
		btnAdd.setToolTipText("Ajouter une condition");
		btnAdd.addListener(SWT.Selection, e -> grid.addCriteriaAfter(this));
		final Button btnRemove = new Button(this.control, SWT.PUSH);
		btnRemove.setText("−");
		btnRemove.setToolTipText("Retirer cette condition");
		btnRemove.addListener(SWT.Selection, e -> grid.remove(this));

		final IAppleFinderGridFactory factory = grid.getFactory();
		if (factory != null && factory.getFields() != null) {
			for (final ICriteriaField f : factory.getFields()) {
				this.fields.add(f);
				this.cmbField.add(f.getText() == null ? f.getId() : f.getText());
			}
		}
		this.cmbField.addListener(SWT.Selection, e -> {
			final int index = this.cmbField.getSelectionIndex();
			if (index >= 0 && this.fields.get(index) != this.field) {
				setField(this.fields.get(index), null, null);
				grid.setDirty(true);
				grid.layoutRows();
			}
		});
		this.cmbOperator.addListener(SWT.Selection, e -> {
			final int index = this.cmbOperator.getSelectionIndex();
			if (index >= 0 && this.operators.get(index) != this.operator) {
				setOperator(this.operators.get(index), this.valueReference);
				grid.setDirty(true);
				grid.layoutRows();
			}
		});
	}

	/**
	 * Shows field with operator (the field's default when null) and a value control built on
	 * valueReference.
	 */
	void setField(final ICriteriaField field, final ICriteriaOperator operator, final Object valueReference) {
		this.field = field;
		this.cmbField.select(this.fields.indexOf(field));
		this.operators.clear();
		this.cmbOperator.removeAll();
		final ICriteriaRowFactory rowFactory = rowFactory();
		if (rowFactory == null) {
			this.lblPrefix.setText("");
			setOperator(null, null);
			return;
		}
		final String prefix = rowFactory.getOperatorPrefix();
		this.lblPrefix.setText(prefix == null ? "" : prefix);
		((GridData) layoutData(this.lblPrefix)).exclude = prefix == null;
		this.lblPrefix.setVisible(prefix != null);
		final List<? extends ICriteriaOperator> list = rowFactory.getOperators();
		if (list != null) {
			for (final ICriteriaOperator o : list) {
				this.operators.add(o);
				this.cmbOperator.add(o.getText() == null ? o.getId() : o.getText());
			}
		}
		ICriteriaOperator chosen = operator;
		if (chosen == null) {
			chosen = rowFactory.getDefaultOperator();
		}
		if (chosen == null && !this.operators.isEmpty()) {
			chosen = this.operators.get(0);
		}
		setOperator(chosen, valueReference);
	}

	/** Shows operator and rebuilds the value controls, handing valueReference on to them. */
	void setOperator(final ICriteriaOperator operator, final Object valueReference) {
		this.operator = operator;
		int index = this.operators.indexOf(operator);
		if (index < 0 && operator != null) {
			this.operators.add(operator);
			this.cmbOperator.add(operator.getText() == null ? operator.getId() : operator.getText());
			index = this.operators.size() - 1;
		}
		this.cmbOperator.select(index);
		for (final Control child : this.valueArea.getChildren()) {
			child.dispose();
		}
		this.valueReference = null;
		final ICriteriaRowFactory rowFactory = rowFactory();
		if (rowFactory != null && operator != null) {
			Object reference;
			try {
				reference = rowFactory.createValueControl(this.valueArea, operator, valueReference);
			} catch (final ClassCastException e) {
				// the value kept for the previous operator is of another kind: start afresh
				for (final Control child : this.valueArea.getChildren()) {
					child.dispose();
				}
				reference = rowFactory.createValueControl(this.valueArea, operator, null);
			}
			this.valueReference = reference;
		}
		final Listener dirtyListener = e -> this.grid.setDirty(true);
		for (final Control child : this.valueArea.getChildren()) {
			if (child.getLayoutData() == null) {
				child.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			}
			listenForEdits(child, dirtyListener);
		}
		this.valueArea.layout(true, true);
		this.control.layout(true, true);
	}

	private ICriteriaRowFactory rowFactory() {
		final IAppleFinderGridFactory factory = this.grid.getFactory();
		return factory == null || this.field == null ? null : factory.get(this.field);
	}

	private static Object layoutData(final Control control) {
		if (!(control.getLayoutData() instanceof GridData)) {
			control.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		}
		return control.getLayoutData();
	}

	private static void listenForEdits(final Control control, final Listener listener) {
		control.addListener(SWT.Modify, listener);
		control.addListener(SWT.Selection, listener);
		if (control instanceof Composite) {
			for (final Control child : ((Composite) control).getChildren()) {
				listenForEdits(child, listener);
			}
		}
	}
}
