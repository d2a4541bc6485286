/*
 * Button subclass that adds itself to a static list when made and removes itself when disposed, so
 * the list holds only live buttons. Its font is always ResourceGetter's normal font, set before
 * the toolkit adapts the button.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Radio (or check) button adapted to a form toolkit. Live instances are listed by getListRadios so
 * RedrawListener can repaint them on Tab traversal.
 */
public class FormRadio extends Button {

	/**
	 * Copy-on-write, so code looping over the list does not fail when a button is disposed during
	 * the loop.
	 */
	private static final List<FormRadio> listRadios = new CopyOnWriteArrayList<FormRadio>();

	public static List<FormRadio> getListRadios() {
		return listRadios;
	}

	public FormRadio(final Composite parent, final String text, final int style, final FormToolkit toolkit) {
		super(parent, style);
		setText(text);
		setFont(ResourceGetter.getFontNormal());
		if (toolkit != null) {
			toolkit.adapt(this, true, true);
		}
		listRadios.add(this);
		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
				listRadios.remove(FormRadio.this);
			}
		});
	}

	/**
	 * Empty override lets SWT accept this subclass.
	 */
	@Override
	protected void checkSubclass() {
	}
}
