/*
 * Wraps a MyTableCombo as a one-column picker of active person groups. The constructor configures
 * the combo, attaches keyboard help and a colour tied to the widget's life, installs the row
 * provider, then loads the groups sorted by name with an empty row first. Callers then use select
 * and getSelection, which go through the adapter, and addSelectionListener, which hooks the raw
 * SWT Selection event on the combo.
 */
package ca.ralvivio.ofys.ui.person.group;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.MyTableCombo;
import ca.ralvivio.ofys.ui.controls.MyTableComboDataAdapter;
import ca.ralvivio.ofys.ui.controls.ProviderAAR;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.StringUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

public class PersonGroupComboForSelection implements IControl {
	private static final int STANDARD_TEXT_LIMIT = 100;

	private MyTableComboDataAdapter<XPersonGroup> adapter;

	private MyTableCombo myTableCombo;
	private final Color green;

	public PersonGroupComboForSelection(Composite parent, int style) {
		myTableCombo = new MyTableCombo(parent, style | SWT.BORDER);
		myTableCombo.setDisplayColumnIndex(0);
		myTableCombo.setVisibleItemCount(10);
		myTableCombo.setShowTableLines(true);
		myTableCombo.setShowTableHeader(true);
		
		myTableCombo.setShowColorWithinSelection(false);
		myTableCombo.setShowFontWithinSelection(false);
		myTableCombo.setShowImageWithinSelection(false);

		myTableCombo.setTextLimit(STANDARD_TEXT_LIMIT);

		final String helpText =
			"" + "\u2193 et \u2191\t Naviguer dans la table (même si la table est fermée) " + "\n" 
			+ "ALT + \u2193\t Afficher ou fermer la table " + "\n" 
			+ "Une lettre\t Sélectionner le prochain groupe dont le nom commence par";
		ControlDecorator.decorateWithHelp(myTableCombo, helpText);

		// The colour is handed to linkResourceWithWidgetLife together with the combo, so its
		// lifetime follows the combo's.
		green = ResourceGetter.getColor(204, 255, 204);
		ResourceGetter.linkResourceWithWidgetLife(green, myTableCombo);

		adapter = new MyTableComboDataAdapter<>(myTableCombo);
		adapter.addColumn(Messages.getString("NOM"));
		adapter.setItemProvider(new ProviderAAR<XPersonGroup, org.eclipse.swt.widgets.Table, org.eclipse.swt.widgets.TableItem>() {
			@Override
			public org.eclipse.swt.widgets.TableItem get(XPersonGroup source, org.eclipse.swt.widgets.Table target) {
				org.eclipse.swt.widgets.TableItem item = new org.eclipse.swt.widgets.TableItem(target, SWT.DEFAULT);
				if (source != null)
					item.setText(0, source.getName());
				return item;
			}
		});

		// Sorting with StringUtils.compareAscii happens before the null is inserted, so the blank
		// row stays first whatever the group names are.
		List<XPersonGroup> list = Application.get().getPersonPluginController().getActivePersonGroups()
			.sorted((o1, o2) -> StringUtils.compareAscii(o1.getName(), o2.getName()))
			.collect(Collectors.toList());
		// Index 0 holds null so the user has an empty choice above the groups; the collected list
		// is modified in place before it reaches the adapter.
		list.add(0, null);
		adapter.setItems(list);
	}

	@Override
	public MyTableCombo getControl() {
		return myTableCombo;
	}

	public void addSelectionListener(Listener listener) {
		getControl().addListener(SWT.Selection, listener);
	}

	public void select(XPersonGroup group) {
		adapter.select(group);

	}

	public XPersonGroup getSelection() {
		return adapter.getSelection3();
	}

	public void setEnabled(boolean enabled) {
		myTableCombo.setEnabled(enabled);
	}
}
