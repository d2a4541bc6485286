/*
 * An expand bar that takes its font from ResourceGetter and copies it onto column 0 of the tree
 * rows inside its items. Only top-level rows and their direct children get the font; deeper levels
 * keep theirs. On Windows, addPaintListener watches tree painting and adjusts the height of the
 * first row with a spacer image.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class FontAwareExpandBar extends ExpandBar implements IRefreshFont {
	private int fontSizeIncrement = 0;
	private int fontStyle = 0;

	public FontAwareExpandBar(Composite parent, int style) {
		super(parent, style);

		setFont(fontSizeIncrement, fontStyle);
	}

	public void setFont(int fontSizeIncrement, int fontStyle) {
		this.fontSizeIncrement = fontSizeIncrement;
		this.fontStyle = fontStyle;

		Font font = ResourceGetter.getFont(fontSizeIncrement, fontStyle);
		setFont(font);

		// Any exception while walking the items is ignored, so the bar's own font stays set even
		// if a tree cannot be updated.
		try {
			for (ExpandItem item : getItems()) {
				if (item.getControl() instanceof Tree) {
					Tree tree = (Tree) item.getControl();

					for (TreeItem ti : tree.getItems()) {
						ti.setFont(0, font);

						if (ti.getItemCount() > 0) {
							for (TreeItem ti2 : ti.getItems()) {
								ti2.setFont(0, font);
							}
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Attaches only to trees that exist when it is called, so the items must be built first, and
	 * each call adds another listener.
	 */
	public void addPaintListener() {
		if (UI.OS_WINDOWS) {
			try {
				for (ExpandItem ei : getItems()) {
					if (ei.getControl() instanceof Tree) {
						final Tree tree = (Tree) ei.getControl();

						tree.addListener(SWT.PaintItem, new Listener() {
							@Override
							public void handleEvent(Event event) {
								if (tree.getItemCount() > 0 && tree.getColumnCount() > 1) {
									Point fontSize = event.gc.textExtent("M");
									int itemH = tree.getItemHeight();
									int fontH = fontSize.y;

									// a spacer image on the first item forces a taller row height
									if (fontH - itemH > 5) {
										tree.getItem(0).setImage(0, ResourceGetter.getImage(fontH));
										tree.redraw();
									} else if (tree.getItem(0).getImage(0) != null) {
										tree.getItem(0).setImage(0, null);
										tree.redraw();
									}
								}
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void refreshFont() {
		setFont(fontSizeIncrement, fontStyle);
	}

	protected void checkSubclass() {
	}
}
