/*
 * Builds a single-line StyledText that shows a row of framed text labels followed by free typing.
 * Each label is an MLabel canvas, a child of the StyledText, that owns one space character at the
 * start of the text. The controls and styleRanges lists run in parallel: entry i sits at offset i,
 * and its StyleRange reserves room through GlyphMetrics. The paint-object listener moves each
 * canvas onto its slot, Enter turns typed text into a label, and deleting a slot character removes
 * that label.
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
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class LabelsControl {
	private StyledText styledText;
	List<Control> controls;
	List<StyleRange> styleRanges;

	/**
	 * Set around programmatic text changes so the verify listener lets them through without label
	 * bookkeeping.
	 */
	boolean setText;
	
	private class MLabel extends Canvas implements PaintListener, DisposeListener {

		private final Point textSize;
		private final Point controlSize;
		private final Font fontBold;
		private final Color background, border;
		private final String text;
		
		/**
		 * Measures the text with a temporary Label, then pads it by 20 pixels in width and 10 in
		 * height, so a 40x15 text gives a 60x25 control; widgetDisposed releases the colors and
		 * bold font created here.
		 */
		public MLabel(Composite parent, String text) {
			super(parent, SWT.NO_BACKGROUND | SWT.NO_FOCUS);
			this.text = text;
			background = new Color(parent.getDisplay(), 50, 50, 255);
			border = new Color(parent.getDisplay(), 0, 0, 0);
			Font font = getFont();
			FontData data = font.getFontData()[0];
	        fontBold = new Font(parent.getDisplay(), data.getName(), data.getHeight(), data.getStyle() | SWT.BOLD);
			addDisposeListener(this);
			addPaintListener(this);
			Label label = new Label(parent, SWT.LEFT);
			label.setText(text);
			textSize = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			controlSize = new Point(textSize.x + 5 * 4, textSize.y + 5 * 2);
			label.dispose();
		}
		
		/**
		 * Fills the whole area with the GC's background, draws a 2-pixel frame in the blue held in
		 * background, then draws the text in bold at (8,4) in the black held in border.
		 */
		public void paintControl(PaintEvent e) {
			e.gc.fillRectangle(0, 0, controlSize.x, controlSize.y);
			e.gc.setLineWidth( 2);
			e.gc.setForeground(background);
			e.gc.drawRectangle(1, 1, controlSize.x - 2, controlSize.y - 2);
			
			e.gc.setForeground(border);
			e.gc.setFont(fontBold);
			e.gc.drawText(text, 8, 4, true);
		}

		public void widgetDisposed(DisposeEvent e) {
			background.dispose();
			border.dispose();
			fontBold.dispose();
		}

		/**
		 * Ignores both hints, so pack() and layouts always get the size fixed in the constructor.
		 */
		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			return controlSize;
		}
		
	}
	
	private final int MARGIN = 2;
	
	public LabelsControl(Composite parent) {
		styledText = new StyledText(parent, SWT.SINGLE | SWT.BORDER);
		controls = new ArrayList<Control>();
		styleRanges = new ArrayList<StyleRange>();
		styledText.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent e) {
				if (setText) return;
				
				// Within the label area only single-character deletions are allowed; each removes one label
				if (e.start < controls.size()) {
					// Inside the label area only the deletion of exactly one character with
					// nothing inserted is allowed, and it removes that label and renumbers the
					// later ranges. With labels a, b and c, deleting offset 1 drops b and moves
					// c's start from 2 to 1. Edits at or past controls.size() pass untouched.
					e.doit = (e.end - e.start == 1) && (e.text.length() == 0);
					if (e.doit) {
						Control control = controls.remove(e.start);
						if (control != null && !control.isDisposed()) control.dispose();
						styleRanges.remove(e.start);
						for (int i = e.start; i < styleRanges.size(); i++)
							styleRanges.get(i).start = i;
					}
					
					return ;
				}
			}
		});
		styledText.addPaintObjectListener(new PaintObjectListener() {
			
			// Matches the painted object to the control whose list index equals its range start.
			// It places that control MARGIN pixels into the slot and raises it two thirds of its
			// height above the baseline, the same ascent share addLabel reserved.
			public void paintObject(PaintObjectEvent event) {
				int x, y;
				
				StyleRange style = event.style;
				int start = style.start;
				int offset = 0;
				
				for (Control control : controls) {
					if (start == offset) {
						Point pt = control.getSize();
						x = event.x + MARGIN;
						y = event.y + event.ascent - 2 * pt.y / 3;
						control.setLocation(x, y);
						break;
					}
					offset++;
				}
			}
			
		});
		styledText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// With two labels and abc typed after them, the text is two spaces plus abc, which
				// trims to abc and becomes a label; blank input adds nothing.
				if (e.character == '\r') {
					String text = getStyleText().getText();
					if (text.trim().length() > 0) {
						addLabel(text.trim());
						getStyleText().setCaretOffset(getStyleText().getText().length());
					}
				}
			}
		});
	}
	
	private void refreshStyleRanges() {
		StyleRange []ranges = styleRanges.toArray(new StyleRange[styleRanges.size()]);
		styledText.setStyleRanges(ranges);
	}
	
	private String computeText() {
		StringBuilder b = new StringBuilder(controls.size());
		for (int i = 0; i < controls.size(); i++)
			b.append(' ');
		return b.toString();
	}
	
	/**
	 * Removes every label whose text matches, walking both lists in step. The index does not
	 * advance on a removal because the next label shifts into that offset. For labels a, b and a,
	 * removing a deletes offset 0 and then offset 1, leaving b at 0.
	 */
	public void removeLabel(String label) {
		Iterator<Control> controlIterator = controls.iterator();
		Iterator<StyleRange> styleIterator = styleRanges.iterator();
		int index = 0;
		while (controlIterator.hasNext()) {
			Control control = controlIterator.next();
			StyleRange style = styleIterator.next();
			if (((MLabel) control).text.equals(label)) {
				control.dispose();
				controlIterator.remove();
				styleIterator.remove();
				setText = true;
				styledText.replaceTextRange(index, 1, "");
				setText = false;
			} else {
				style.start = index++;
			}
		}
		
		
		refreshStyleRanges();
		
	}
	
	/**
	 * Rewrites the text as one space per existing label plus one for the new label, which drops
	 * any typed text; setText lets this change through the verify listener.
	 */
	public void addLabel(String label) {
		setText = true; {
			getStyleText().setText(computeText() + " ");
		}
		setText = false;
		
		MLabel button = new MLabel(styledText, label);
		StyleRange style = new StyleRange();
		style.start = controls.size();
		style.length = 1;
		button.pack();
		Rectangle rect = button.getBounds();
		// Two thirds of the packed height go above the baseline and the rest below, each padded by
		// MARGIN; a 60x25 label gives ascent 18, descent 11 and width 64.
		int ascent = 2 * rect.height / 3;
		int descent = rect.height - ascent;
		style.metrics = new GlyphMetrics(ascent + MARGIN, descent + MARGIN, rect.width + (2 * MARGIN));
		
		controls.add(button);
		styleRanges.add(style);
		refreshStyleRanges();
	}
	
	public StyledText getControl() {
		return styledText;
	}
	
	public StyledText getStyleText() {
		return styledText;
	}
	
	public static void main(String[] args) {
		Display display = new Display ();
		Shell shell = new Shell (display);
		shell.setLayout(new FillLayout());
		LabelsControl control = new LabelsControl(shell);
		control.addLabel("test1");
		control.addLabel("test2");
		
		System.out.println(control.getControl().getText());
		
		shell.pack();
		shell.setSize( 400, shell.getSize().y + 10);
		shell.open ();
		while (!shell.isDisposed ()) {
			if (!display.readAndDispatch ()) display.sleep ();
		}
		display.dispose ();
	}
}
