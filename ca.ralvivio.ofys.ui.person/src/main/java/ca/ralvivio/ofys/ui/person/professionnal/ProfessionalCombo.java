/*
 * A combo of professionals without a site breakdown, filled from PersonUiPlugin as soon as it is
 * built. Style bits choose an SO placeholder, a Null placeholder and whether deleted professionals
 * are listed. fill rebuilds the items with the placeholders in front and restores the previous
 * selection, default or typed text. select maps null to a placeholder and adds professionals that
 * are missing from the list.
 */
package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProfessionalCombo extends MyCombo<XBaseProfessionnal> {

	public static final int SHOW_DELETED = 0x00008000;

	private final boolean cso;
	private final boolean cnull;
	private final boolean showDeleted;

	private static final int STANDARD_TEXT_LIMIT = 100;
	private NullXBaseProfessionnal snull;
	private SOXBaseProfessionnal so;

	public ProfessionalCombo(Composite parent , int style,FormToolkit toolkit) {
		super(parent, style, toolkit);
		// style bit 0x2000 adds an SOXBaseProfessionnal entry, 0x10000 adds a NullXBaseProfessionnal entry
		cso = (style | 0x2000) == style;
		cnull = (style | 0x10000) == style;
		// The same OR test as above: this is true only when bit 0x8000 is set in style.
		showDeleted = (style | SHOW_DELETED) == style;
		setAutoComplete(true);
		setLabelProvider(new ProviderAR<XBaseProfessionnal, String>() {

			@Override
			public String get(XBaseProfessionnal prof) {
				// Gives an empty label when getText is null, even though the label shown otherwise
				// is the name. Deleted professionals get a leading "*".
				if (prof == null || prof.getText() == null)
					return "";
				if (Boolean.TRUE.equals(prof.getIsDeleted())) {
					return "*" + prof.getName();
				}
				return prof.getName();
			}
		});
		setDisplayPredicate(new PredicateA<XBaseProfessionnal>() {
			@Override
			public boolean evaluate(XBaseProfessionnal c) {
				if (c == null)
					return false;
				// Deleted professionals are listed only with SHOW_DELETED, and null entries are
				// never listed.
				if (Boolean.TRUE.equals(c.getIsDeleted()))
					return showDeleted;
				return true;
			}
		});
		setTextLimit(STANDARD_TEXT_LIMIT);
		fill();
	}

	public void fill() {
		fill(PersonUiPlugin.getDefault().getBaseProfessionnals());
	}

	public void fill(Stream<XBaseProfessionnal> professionals) {
		if (professionals != null) {
			// Items keep the stream's order because nothing is sorted here.
			XBaseProfessionnal[] items = professionals.toArray(length -> new XBaseProfessionnal[length]);
			String text = getText();
			XBaseProfessionnal selection = getSelection();
			XBaseProfessionnal defaultSelection = getDefaultSelection();
			if (defaultSelection != null) {
				for (XBaseProfessionnal i : items) {
					if (defaultSelection.equals(i)) {
						defaultSelection = i;
						break;
					}
				}
			}

			// The placeholders are created again on every fill, so the old instances leave the
			// list.
			so = null;
			if (cso) {
				so = new SOXBaseProfessionnal();
				XBaseProfessionnal[] temp = new XBaseProfessionnal[items.length + 1];
				temp[0] = so;
				System.arraycopy(items, 0, temp, 1, items.length);
				items = temp;
			}
			snull = null;
			// Null is prepended after SO, so with both flags the list starts with Null, then SO,
			// then the professionals.
			if (cnull) {
				snull = new NullXBaseProfessionnal();
				XBaseProfessionnal[] temp = new XBaseProfessionnal[items.length + 1];
				temp[0] = snull;
				System.arraycopy(items, 0, temp, 1, items.length);
				items = temp;
			}
			setItems(items);
			if (cso && defaultSelection == null) {
				defaultSelection = so;
			}
			// With both flags and no earlier default, SO stays the default. An earlier default
			// that is a Null placeholder is swapped for the new one.
			if (cnull && (defaultSelection == null || defaultSelection instanceof NullXBaseProfessionnal)) {
				defaultSelection = snull;
			}
			if (defaultSelection != null) {
				setDefaultSelection(defaultSelection);
			}
			if (selection != null) {
				selectNoNotify(selection);
			} else {				
				setTextNoNotify(text);
			}
		}
	}  

	@Override
	public XBaseProfessionnal getSelection() {
		XBaseProfessionnal selection = super.getSelection();
		// The Null placeholder is reported as no selection.
		if (selection instanceof NullXBaseProfessionnal) {
			return null;
		} else {
			return selection;
		}
	}


	@Override
	public void select(XBaseProfessionnal item) {
		// A null item becomes the Null placeholder if that flag is set, otherwise SO. With neither
		// flag, null itself goes through contains and add.
		if (item==null && cnull)
			item = snull;
		if (item==null && cso)
			item = so;
		if (contains(item))
			super.select(item);
		else {
			add(item);
			super.select(item);
		}
	}

	/**
	 * Uses the same order as the pair version: nulls first, then the placeholders, then names by
	 * StringUtils.compareAscii.
	 */
	public static void sortByProf(List<XBaseProfessionnal> list) {
		Collections.sort(list, new Comparator<XBaseProfessionnal>() {
			@Override
			public int compare(XBaseProfessionnal o1 , XBaseProfessionnal o2) {
				if (o1 == o2)
					return 0;
				if (o1 == null)
					return -1;
				if (o2 == null)
					return 1;
				if (o1 instanceof NullXBaseProfessionnal)
					return -1;
				if (o1 instanceof SOXBaseProfessionnal)
					return -1;
				if (o2 instanceof NullXBaseProfessionnal)
					return 1;
				if (o2 instanceof SOXBaseProfessionnal)
					return 1;
				return StringUtils.compareAscii(o1.getName() , o2.getName());
			}
		});
	}

}
