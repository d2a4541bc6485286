/*
 * Scroll host that keeps a vertical scroll bar always visible and sizes a single content composite
 * through a FormLayout. setContent must be called first. Each later resize of the content then
 * recomputes the bar range and the content's layout data in contentResized. Reacting to scrolling
 * is left to subclasses through the empty v_scrolled hook.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

public class ScrolledComposite2 extends Composite {
    private FormLayout layout;
    private Composite content;
    private Point initialSize;

    public ScrolledComposite2(Composite parent, int maxWi) {
        super(parent, SWT.BORDER | SWT.V_SCROLL);
        this.layout = new FormLayout();
        setLayout(this.layout);
        ScrollBar bar = getVerticalBar();
        bar.setVisible(true);
        bar.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ScrolledComposite2.this.v_scrolled();
            }
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                ScrolledComposite2.this.v_scrolled();
            }
        });
    }

    public void setContent(Composite content) {
        this.content = content;
        this.content.addListener(SWT.Resize, new Listener() {
            @Override
            public void handleEvent(Event e) {
                ScrolledComposite2.this.contentResized();
            }
        });
    }

    protected void v_scrolled() {
    }
    protected void contentResized() {
        ScrollBar bar = getVerticalBar();
        Point csize = this.content.getSize();
        int selection = bar.getSelection();
        int thumb = getSize().y;
        // Keeps the current position and sets the range from 0 to the content height, with the
        // thumb equal to this composite's height, increment 3 and page 6. For example, content 500
        // high in a 200-high view gives a thumb covering 200 of 500.
        bar.setValues(selection, 0, csize.y, thumb, 3, 6);
        FormData data = newContentLayoutData(0, 0, csize.y);
        this.content.setLayoutData(data);
    }

    private FormData newContentLayoutData(int x, int y, int h) {
        FormData data = new FormData();
        data.top = new FormAttachment(0, y);
        data.left = new FormAttachment(0, x);
        data.right = new FormAttachment(100);
        int containerHeight = getSize().y;
        // The content is never shorter than the container: a 150-high content in a 200-high view
        // is stretched to 200, while a 500-high content stays 500.
        data.height = Math.max(containerHeight, y + h);
        return data;
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return super.computeSize(wHint, hHint, changed);
    }

    @Override
    public void layout() {
        // Read before super.layout(), so the first size is recorded only from a layout that
        // actually ran, not from a deferred one.
        boolean doit = !isLayoutDeferred();
        super.layout();
        if(doit && this.initialSize == null) {
            Point size = getSize();
            this.initialSize = new Point(size.x, size.y);
        }
    }
}
