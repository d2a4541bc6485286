/*
 * Stateless modify listener, so one shared instance can be added to many texts. It acts only on a
 * focused Text that is filled up to a set limit.
 */
package ca.ralvivio.ofys.ui.controls.viewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Moves the focus to the next field once a Text that has the focus is filled up to its text
 * limit. One shared instance serves every text.
 */
public class AutoTabNextModifyListener implements ModifyListener {

	private static final AutoTabNextModifyListener INSTANCE = new AutoTabNextModifyListener();

	public static AutoTabNextModifyListener getInstance() {
		return INSTANCE;
	}

	protected AutoTabNextModifyListener() {
	}

	@Override
	public void modifyText(ModifyEvent e) {
		if (!(e.widget instanceof Text)) {
			return;
		}
		Text text = (Text) e.widget;
		int limit = text.getTextLimit();
		// Text.LIMIT means no limit. The focus test ignores setText calls while the focus is
		// elsewhere. The caret test ignores edits before the end, for example limit 3 with the
		// caret at 1.
		if (limit > 0 && limit != Text.LIMIT && text.isFocusControl() && text.getCharCount() >= limit
				&& text.getCaretPosition() >= limit) {
			text.traverse(SWT.TRAVERSE_TAB_NEXT);
		}
	}
}
