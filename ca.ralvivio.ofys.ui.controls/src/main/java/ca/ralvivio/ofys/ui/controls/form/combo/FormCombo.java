/*
 * Puts one SWT Combo inside a composite with a zero-margin FillLayout, both adapted by a
 * FormToolkit, so the composite can sit in a form while listener, data, text, item and visibility
 * calls are forwarded to the inner combo. The class is marked deprecated.
 */
package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.ui.library.log.Log;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

@Deprecated
public class FormCombo extends Composite {
	public Combo getMyCombo() {
		return myCombo;
	}
	protected final Combo myCombo;
	/**
	 * The same style bits go to both the composite and the combo. toolkit must be non-null,
	 * because adapt is called on it directly.
	 */
	public FormCombo(final Composite parent, int style, FormToolkit toolkit) {
		super(parent, style);
		FillLayout layout = new FillLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		setLayout(layout);
		myCombo = new Combo(this, style);
		toolkit.adapt(myCombo);
		toolkit.adapt(this);
	}
	public void add(String text) {
		myCombo.add(text);
	}
	public void add(String text, int i) {
		myCombo.add(text, i);
	}
	@Override
	public void addKeyListener(KeyListener kl) {
		myCombo.addKeyListener(kl);
	}
	public void addModifyListener(ModifyListener ml) {
		myCombo.addModifyListener(ml);
	}
	@Override
	public void addFocusListener(FocusListener fl) {
		myCombo.addFocusListener(fl);
	}
	public void addSelectionListener(SelectionListener sl) {
		myCombo.addSelectionListener(sl);
	}
	@Override
	public Object getData() {
		return myCombo.getData();
	}
	@Override
	public Object getData(String key) {
		return myCombo.getData(key);
	}
	public int getItemCount() {
		return myCombo.getItemCount();
	}
	public int getSelectionIndex() {
		return myCombo.getSelectionIndex();
	}
	public String getText() {
		return myCombo.getText();
	}
	@Override
	public boolean getVisible() {
		return myCombo.getVisible();
	}
	@Override
	public void notifyListeners(int eventType, Event event) {
		myCombo.notifyListeners(eventType, event);
	}
	public void remove(int i) {
		myCombo.remove(i);
	}
	public void removeAll() {
		myCombo.removeAll();
	}
	/**
	 * Any exception from the combo, such as SWT's error once the widget is disposed, is logged and
	 * swallowed, so callers never see a failure.
	 */
	public void select(int value) {
		try {
			myCombo.select(value);
		} catch (Exception e) {
			Log.severe("Erreur", e);
		}
	}
	/**
	 * Selects the first item equal to the text and stops, so items [A, B, A] with "A" select index
	 * 0. With no match the selection is left as it was. item must not be null, since equals is
	 * called on it.
	 */
	public void select(String item) {
		String[] items = myCombo.getItems();
		for (int i=0; i< items.length; i++) {
			String s = items[i];
			if (item.equals(s)) {
				myCombo.select(i);
				break;
			}
		}
	}
	/**
	 * Writes are skipped once the inner combo is disposed, so late setData calls do nothing
	 * instead of throwing.
	 */
	public void setData(Object obj) {
		if (!myCombo.isDisposed()) {
			myCombo.setData(obj);
		}
	}
	@Override
	public void setData(String key, Object obj) {
		if (!myCombo.isDisposed()) {
			myCombo.setData(key, obj);
		}
	}
	@Override
	public boolean setFocus() {
		return myCombo.setFocus();
	}
	public void setItems(String[] items) {
		myCombo.setItems(items);
	}
	public void setText(String text) {
		myCombo.setText(text);
	}
	@Override
	public void setVisible(boolean visible) {
		// Hides or shows both the wrapper and the combo, while getVisible reports only the combo's
		// flag.
		super.setVisible(visible);
		myCombo.setVisible(visible);
	}
	
}
