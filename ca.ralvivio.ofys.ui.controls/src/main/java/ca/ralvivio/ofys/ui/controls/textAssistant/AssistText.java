package ca.ralvivio.ofys.ui.controls.textAssistant;

import ca.ralvivio.ofys.ui.controls.IControl;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Text field over a SourceViewer on which a subclass installs its completion assistant (see
 * CompletionAssistant). Values stored with setData stay with this object, not with the widget.
 */
public class AssistText implements IControl {
	private static final Logger logger = Logger.getLogger(AssistText.class.getName());

	protected final SourceViewer viewer;

	private final IDocument document;

	private final StyledText control;

	private FormToolkit toolkit;

	private Color backgroundColor;

	private final Map<String, Object> data = new HashMap<String, Object>();

	public AssistText(Composite parent, int style, FormToolkit toolkit) {
		// The toolkit border style is merged in before the widget is created.
		this(parent, style | (toolkit == null ? 0 : toolkit.getBorderStyle()));
		if (toolkit != null) {
			toolkit.paintBordersFor(parent);
		}
		this.toolkit = toolkit;
		// Captured after border painting so setEditable and setEnabled can restore it.
		backgroundColor = getControl().getBackground();
	}

	public AssistText(Composite parent, int style) {
		this.document = new Document(""); //$NON-NLS-1$
		this.viewer = new SourceViewer(parent, null, style);
		viewer.setDocument(document);
		this.control = viewer.getTextWidget();
		this.control.setDoubleClickEnabled(true);
		this.control.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(final TraverseEvent e) {
				// Arrow traversal collapses any selection to the caret and lets the traversal go
				// ahead.
				if (e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
					control.setSelection(control.getCaretOffset());
					e.doit = true;
				}
			}
		});
		this.control.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// -1 means no limit; longer text is cut to the limit.
				int textLimit = control.getTextLimit();
				if (textLimit != -1 && control.getText().length() > textLimit) {
					control.setText(control.getText().substring(0, textLimit));
				}
			}
		});
	}

	@Override
	public Control getControl() {
		return viewer.getTextWidget();
	}

	public StyledText getStyledText() {
		return viewer.getTextWidget();
	}

	public String getText() {
		return viewer.getTextWidget().getText();
	}

	/**
	 * No separate selection handling; only the caret clamping of setText applies.
	 */
	public void setTextKeepSelection(String text) {
		setText(text);
	}

	/**
	 * Null becomes empty. The caret stays at its old offset, clamped to the new length. The modify
	 * listeners are told, as a text control's setText does (document.set sends no SWT.Modify).
	 */
	public void setText(String text) {
		if (text == null) {
			text = ""; //$NON-NLS-1$
		}
		final int oldCaretOffset = control.getCaretOffset();
		final int newCaretOffset = Math.min(text.length(), oldCaretOffset);
		document.set(text);
		control.notifyListeners(SWT.Modify, new Event());
		try {
			control.setCaretOffset(newCaretOffset);
		} catch (IllegalArgumentException e) {
			logger.log(Level.WARNING, "Failed to set the caret at " + newCaretOffset, e);
		}
	}

	/**
	 * A null key reads as absent.
	 */
	public Object getData(String key) {
		if (key == null) {
			return null;
		}
		return data.get(key);
	}

	public void setData(String key, Object value) {
		if (key == null) {
			throw new IllegalArgumentException();
		}
		data.put(key, value);
	}

	/**
	 * With a toolkit a read-only field gets the toolkit's disabled background.
	 */
	public void setEditable(boolean editable) {
		if (toolkit != null) {
			if (editable) {
				getControl().setBackground(backgroundColor);
			} else {
				getControl().setBackground(toolkit.getColors().getColor("DISABLED_BACKGROUND_COLOR")); //$NON-NLS-1$
			}
		}
		getStyledText().setEditable(editable);
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (toolkit != null) {
			// An enabled but read-only field keeps the disabled background.
			if (enabled && control.getEditable()) {
				getControl().setBackground(backgroundColor);
			} else {
				getControl().setBackground(toolkit.getColors().getColor("DISABLED_BACKGROUND_COLOR")); //$NON-NLS-1$
			}
		}
		getControl().setEnabled(enabled);
	}
}
