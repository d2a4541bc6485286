/*
 * Single-line text field that shows labels as push buttons embedded in the text. Each label takes
 * up one space character: the label at list index i sits at text offset i, under a one-character
 * style range whose glyph metrics reserve room for the button. The paint-object listener moves
 * each button onto its spot. The controls and styleRanges lists run in parallel and in text order,
 * and the setText flag lets the class change the text itself without the verify listener blocking
 * it. Pressing Enter turns the typed text into a new label.
 */
package ca.ralvivio.ofys.ui.controls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class LabelsControl {

	private StyledText styledText;

	/**
	 * Embedded buttons in text order; entry i belongs to the space at offset i and to styleRanges
	 * entry i.
	 */
	private List<Control> controls;

	/**
	 * One range per control, with start equal to its index and length 1; this list and controls
	 * must stay the same size.
	 */
	private List<StyleRange> styleRanges;

	/**
	 * Canvas that paints a text in a bold copy of the inherited font inside a 2-pixel frame and
	 * reports a fixed size; it frees the two colors and the font it creates when disposed.
	 */
	private class MLabel extends Canvas implements PaintListener, DisposeListener {

		private final String text;

		private Point textSize;

		private Point controlSize;

		private Font fontBold;

		private Color background;

		private Color border;

		public MLabel(Composite parent, String text) {
			super(parent, SWT.NO_BACKGROUND | SWT.NO_FOCUS);
			this.text = text;
			this.background = new Color(parent.getDisplay(), 50, 50, 255);
			this.border = new Color(parent.getDisplay(), 0, 0, 0);
			Font font = getFont();
			FontData data = font.getFontData()[0];
			this.fontBold = new Font(parent.getDisplay(), data.getName(), data.getHeight(), data.getStyle() | SWT.BOLD);
			addDisposeListener(this);
			addPaintListener(this);
			// A throwaway Label measures the text, and the canvas is 20 wider and 10 higher than
			// that; for example, a 40x15 text gives 60x25.
			Label label = new Label(parent, SWT.LEFT);
			label.setText(text);
			this.textSize = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			this.controlSize = new Point(this.textSize.x + 20, this.textSize.y + 10);
			label.dispose();
		}

		@Override
		public void paintControl(PaintEvent e) {
			// The fill uses the GC's current background; the frame is drawn in the color held in
			// background, and the text in the color held in border, transparently at (8,4).
			e.gc.fillRectangle(0, 0, this.controlSize.x, this.controlSize.y);
			e.gc.setLineWidth(2);
			e.gc.setForeground(this.background);
			e.gc.drawRectangle(1, 1, this.controlSize.x - 2, this.controlSize.y - 2);
			e.gc.setForeground(this.border);
			e.gc.setFont(this.fontBold);
			e.gc.drawText(this.text, 8, 4, true);
		}

		@Override
		public void widgetDisposed(DisposeEvent e) {
			this.background.dispose();
			this.border.dispose();
			this.fontBold.dispose();
		}

		/**
		 * Ignores both hints and the changed flag and returns the size fixed in the constructor.
		 */
		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			return this.controlSize;
		}

	}

	/**
	 * Pixels added around each button, both in its glyph metrics and in its x position when
	 * painted.
	 */
	private int MARGIN = 2;

	public LabelsControl(Composite parent) {
		this.styledText = new StyledText(parent, SWT.BORDER | SWT.SINGLE);

		this.controls = new ArrayList<Control>();
		this.styleRanges = new ArrayList<StyleRange>();

		this.styledText.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(VerifyEvent e) {
				// Text changes made by addLabel and removeLabel pass straight through.
				if (LabelsControl.this.setText)
					return;

				// Inside the label region an edit goes through only as a one-character deletion
				// with no inserted text, such as Backspace over one label; typing, pasting or a
				// wider selection there is refused. Edits after the last label are not checked.
				if (e.start < LabelsControl.this.controls.size()) {
					e.doit = (e.end - e.start) == 1 && e.text.length() == 0;
					if (e.doit) {
						Control control = LabelsControl.this.controls.remove(e.start);
						if (control != null && !control.isDisposed()) {
							control.dispose();
						}
						LabelsControl.this.styleRanges.remove(e.start);
						// Renumbers the later ranges so that start equals index again; for
						// example, removing label 1 of 3 moves the old label 2 to index 1 with
						// start 1.
						for (int i = e.start; i < LabelsControl.this.styleRanges.size(); i++) {
							LabelsControl.this.styleRanges.get(i).start = i;
						}
					}
					return;
				}
			}
		});

		this.styledText.addPaintObjectListener(new PaintObjectListener() {

			@Override
			public void paintObject(PaintObjectEvent event) {
				StyleRange style = event.style;
				int start = style.start;
				int offset = 0;
				// Finds the control whose index equals the range start by counting through the
				// list.
				for (Control control : LabelsControl.this.controls) {
					if (start == offset) {
						Point pt = control.getSize();
						int x = event.x + LabelsControl.this.MARGIN;
						// Puts two thirds of the button's height above the baseline, matching the
						// ascent set in addLabel; for example, a height of 24 puts its top 16
						// pixels above the baseline.
						int y = event.y + event.ascent - 2 * pt.y / 3;
						control.setLocation(x, y);
						break;
					}
					offset++;
				}
			}
		});

		this.styledText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == '\r') {
					String text = getStyleText().getText();
					// The whole text is trimmed, which drops the leading label spaces, so only the
					// typed words become the label.
					if (text.trim().length() > 0) {
						addLabel(text.trim());
						// addLabel rewrote the text, so the caret moves to the end, after the new
						// label.
						getStyleText().setCaretOffset(getStyleText().getText().length());
					}
				}
			}
		});

	}

	/**
	 * Pushes the list to the widget; needed after any change to starts or metrics so the reserved
	 * space follows.
	 */
	private void refreshStyleRanges() {
		StyleRange[] ranges = this.styleRanges.toArray(new StyleRange[this.styleRanges.size()]);
		this.styledText.setStyleRanges(ranges);
	}

	/**
	 * One space per existing label; for example, two spaces for two labels.
	 */
	private String computeText() {
		StringBuilder b = new StringBuilder(this.controls.size());
		for (int i = 0; i < this.controls.size(); i++) {
			b.append(' ');
		}
		return b.toString();
	}

	/**
	 * Removes every label whose button text equals label, so duplicates all go. index counts only
	 * kept labels: a removed label's space is deleted at the current index, and the next kept
	 * label takes that index.
	 */
	public void removeLabel(String label) {
		Iterator<Control> controlIterator = this.controls.iterator();
		Iterator<StyleRange> styleIterator = this.styleRanges.iterator();
		int index = 0;
		while (controlIterator.hasNext()) {
			Control control = controlIterator.next();
			StyleRange style = styleIterator.next();

			// Relies on each control being a Button, as addLabel creates.
			Button b = ((Button) control);
			if (b.getText().equals(label)) {
				control.dispose();
				controlIterator.remove();
				styleIterator.remove();
				this.setText = true;
				this.styledText.replaceTextRange(index, 1, "");
				this.setText = false;
			} else {
				style.start = index++;
			}
		}
		refreshStyleRanges();
	}

	/**
	 * True while this class changes the text itself, so the verify listener skips its checks.
	 */
	private boolean setText;

	public void addLabel(String label) {
		this.setText = true;
		// One space per existing label plus one for the new label; this also drops any typed text.
		// For example, with two labels the text becomes three spaces and the new label takes
		// offset 2.
		getStyleText().setText(computeText() + " ");
		this.setText = false;

		Button button = new Button(this.styledText, SWT.PUSH);
		button.setText(label);
		StyleRange style = new StyleRange();
		style.start = this.controls.size();
		style.length = 1;
		button.pack();
		Rectangle rect = button.getBounds();
		// Two thirds of the height go above the baseline and one third below, and each is widened
		// by MARGIN; for example, a 60x24 button gives ascent 16 and descent 8, so metrics of 18,
		// 10 and width 64.
		int ascent = 2 * rect.height / 3;
		int descent = rect.height - ascent;

		style.metrics = new GlyphMetrics(ascent + MARGIN, descent + MARGIN, rect.width + 2 * MARGIN);

		this.controls.add(button);
		this.styleRanges.add(style);

		refreshStyleRanges();
	}

	public StyledText getControl() {
		return this.styledText;
	}

	/**
	 * Returns the same widget as getControl.
	 */
	public StyledText getStyleText() {
		return this.styledText;
	}

	/**
	 * Demo that adds two labels to a shell; the printed text is two spaces, one per label.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());

		final LabelsControl control = new LabelsControl(shell);

		control.addLabel("test1");
		control.addLabel("test2");

		System.out.println(control.getControl().getText());

		shell.pack();
		shell.setSize(400, shell.getSize().y + 10);
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}
}
