/*
 * Stateless key listener that turns an unmodified Enter into a forward tab traversal.
 */
package ca.ralvivio.ofys.ui.controls.viewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;

/**
 * Enter (main or keypad) moves the focus to the next field, like Tab. One shared instance serves
 * every control.
 */
public class TabNextAutoKeyListener extends KeyAdapter {

	private static final TabNextAutoKeyListener INSTANCE = new TabNextAutoKeyListener();

	public static TabNextAutoKeyListener getInstance() {
		return INSTANCE;
	}

	protected TabNextAutoKeyListener() {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// stateMask 0 leaves Shift+Enter, Ctrl+Enter and other chords alone. doit is not cleared,
		// so the Enter itself is not cancelled here.
		if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && e.stateMask == 0 && e.widget instanceof Control) {
			((Control) e.widget).traverse(SWT.TRAVERSE_TAB_NEXT);
		}
	}
}
