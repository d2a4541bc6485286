/*
 * Draws a scrollable grid of cells from a GridData source onto an SWT Canvas and handles mouse
 * selection, drag selection and wheel scrolling. setData must come first: it hooks a data listener
 * and a selection listener, and getData throws until it is called. Cells in the data's current
 * line range are kept in a cache, laid out as rectangles in an unscrolled buffer, and painted
 * through a renderer chosen per cell. Each paint copies the visible part of that buffer to the
 * canvas at fixed draw offsets. Scrolling past either end asks the data to push lines, and the
 * data answers through linePushed, which refreshes the cache and shifts the offset so the content
 * does not jump.
 */
package ca.ralvivio.ofys.ui.controls.grid;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.calendar.grid.MonthCell;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.Closure;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class Grid<T extends Cell,U extends GridData<T>> {
	
	private static final Logger logger = Logger.getLogger(Grid.class.getName());

	/**
	 * Shared default renderer, built once in the static block. It is registered under "normal" and
	 * also used whenever the factory has no renderer for a cell.
	 */
	private static final NormalCellRenderer<Cell> normal;
	
	private CellRendererFactory cellRendererFactory;

	private Color colorBorder;
	private Color colorBackground;
	private Color colorSelection;
	
	private Color red;
	private Color black;
	
	private GC gcBuffer;

	private final SelectionListener selectionListener;
	/**
	 * Drag counter. It is 0 when idle, set to 1 by a left press on a cell that is not
	 * MonthCell.TYPE, and raised by every mouse move. Dragging starts when it exceeds 5, so from
	 * the fifth move after the press (1 becomes 6).
	 */
	private int dragging;

	private final GridDataListener dataListener;

	private U data;

	private final Canvas myCanvas;

	/**
	 * Rectangle of each cell in unscrolled buffer coordinates, where (0,0) is the top-left of the
	 * whole data range. It is rebuilt by updateCellToGcMapping_internal, and hit-testing scans it
	 * in key order.
	 */
	private final TreeMap<T, Rectangle> cellToGcMapping;

	/**
	 * Cells currently in the data's absolute line and column range, kept up to date step by step
	 * by updateCellCache_internal.
	 */
	private TreeSet<T> cellCache;

	/**
	 * Pixel width of the whole data range. Null means getDataWidth recomputes it on the next call.
	 */
	private Integer dataWidth;

	private Integer dataHeight;
    private boolean isDisposed = false;
    /**
     * Margins at which the buffer is copied onto the canvas. They are subtracted again when canvas
     * points are turned into buffer points.
     */
    private final int drawXoffset;
	private final int drawYoffset;

    /**
     * Vertical scroll in pixels, zero or negative as the view moves down. draw uses its absolute
     * value as the source y in the buffer.
     */
    private int yOffset;

	private int xOffset;

	private boolean fixedCellWidth = true;
	private boolean fixedCellHeight = true;
	/**
	 * Canvas size less the draw offset. In proportional mode it also subtracts the fractional
	 * pixels lost by truncating each scaled column or line, so the truncated cell sizes fill the
	 * canvas.
	 */
	private double adjustedCanvasWidth;
	private double adjustedCanvasHeight;
	
	static{
		// Same colours as the instance fields; the shared renderer needs them before any Grid
		// exists.
		Color colorSelection = ResourceGetter.getColor(175, 175, 220);
		Color colorBorder = ResourceGetter.getColor(0, 0, 0);
		Color colorBackground = ResourceGetter.getColor(255, 255, 255);
		normal = new NormalCellRenderer<Cell>(colorSelection,colorBackground,colorBorder);
	}

	/**
	 * Wires every canvas listener and the data and selection listeners. pYOffset and pXOffset
	 * become the fixed draw margins.
	 */
	public Grid(final Canvas canvas,final int pYOffset , final int pXOffset){
		myCanvas = canvas;
		drawYoffset = pYOffset; 
		drawXoffset = pXOffset; 
		myCanvas.setBackground(colorBackground);
		myCanvas.addPaintListener(new PaintListener(){
				public void paintControl(final PaintEvent e) {
					draw(e);
				}
			});

		myCanvas.addMouseListener(new MouseAdapter() {
             public void mouseDown(MouseEvent e) {
            	 Grid.this.mouseDown(e);
             }
             
             public void mouseUp(MouseEvent e) {
            	 Grid.this.mouseUp(e);
            }
		});
		
		myCanvas.addMouseMoveListener(new MouseMoveListener() {
		     @Override
			public void mouseMove(final MouseEvent e) {
		         if ( dragging > 0 ) {
		             dragging++;
		         }
		         if ( dragging > 5 ) {
			         // Same transformation as offsetPoint: from canvas coordinates to buffer
			         // coordinates.
			         final Point point = new Point(e.x - xOffset- drawXoffset, e.y - yOffset- drawYoffset);
			         drag(point);
		         }
		         
			 }
		});
		myCanvas.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// A resize invalidates the cached data size. In proportional mode the cell
				// rectangles depend on the canvas size, so the mapping is cleared and drawCells
				// rebuilds it on the next paint.
				dataHeight = null;
				dataWidth = null;
				computeAdjustedCanvasHeight();
				computeAdjustedCanvasWidth();
				if (!fixedCellHeight || !fixedCellWidth){
					cellToGcMapping.clear();
				}
			}
		});
		myCanvas.addMouseWheelListener(new MouseWheelListener() {
			public void mouseScrolled(final MouseEvent e) {
				// Only a plain wheel scrolls vertically; a Shift-wheel event is ignored here.
				if (e.stateMask != SWT.SHIFT){
					scrollY(e.count);
				}
			}
		});

	     colorBorder = ResourceGetter.getColor(0, 0, 0);
	     colorBackground = ResourceGetter.getColor(255, 255, 255);
	     colorSelection = ResourceGetter.getColor(175, 175, 220);
		cellToGcMapping = new TreeMap<T, Rectangle>();
		dataListener = new GridDataListener(){
			public void linePushed(boolean startLine, boolean endLine) {
				// Callbacks that arrive after dispose are dropped, because the data may still hold
				// this listener.
				if (isDisposed){
					return;
				}
				linePushed_internal(startLine, endLine);
			}

			public void columnPushed(boolean startColumn, boolean endColumn) {
				if (isDisposed){
					return;
				}
				columnPushed_internal(startColumn, endColumn);
			}
		};

	     this.selectionListener = new SelectionListener() {
	         @Override
			public void selectionChanged() {
	             Grid.this.redraw();
	         }
	     };

	     cellRendererFactory =  new CellRendererFactory();
	     cellRendererFactory.registerCellRenderer("normal", normal);
		 

	}

	/**
	 * The order matters. The data size is reset first, then the adjusted sizes are recomputed and
	 * the cache is brought to the new range. Only then can updateOffset_internal rebuild the
	 * layout and compare old and new positions.
	 */
	protected void linePushed_internal(boolean startLine, boolean endLine) {
		this.dataHeight = null;
		Grid.this.computeAdjustedCanvasHeight();
		Grid.this.computeAdjustedCanvasWidth();
		updateCellCache_internal();
		updateOffset_internal();
		redraw();
	}

	/**
	 * Keeps an anchor cell at the same place on screen after lines change. Its old rectangle is
	 * taken from the mapping before the mapping is rebuilt. Example: the first cell sat at y=0 and
	 * after two 20px lines are added above it, it sits at y=40. yDelta is -40, so yOffset goes
	 * from -5 to -45. The horizontal shift is applied only when it is not negative.
	 */
	private void updateOffset_internal() {
		final TreeSet<T> cells = this.getCells();
		if (!cells.isEmpty() && !cellToGcMapping.isEmpty()){
			T cell = cellToGcMapping.firstKey();
			Rectangle firstRect = cellToGcMapping.firstEntry().getValue(); 
			if (!this.getData().contains(cell)){
				//on a perdu la premiere ligne, on essaie par la derniere
				cell = cellToGcMapping.lastKey();
				firstRect = cellToGcMapping.lastEntry().getValue();
			}
			updateCellToGcMapping_internal();
			Rectangle cellRect = this.getRectangle(cell);
			final int yDelta = firstRect.y - cellRect.y;
			yOffset += yDelta;
			final int xDelta = firstRect.x - cellRect.x;
			if (xDelta >= 0){
				xOffset += xDelta;
			}
		}else{
			// With no cells or no layout there is nothing to anchor, so the view returns to the
			// origin.
			yOffset = 0;
			xOffset = 0;
		}
	}

	protected void columnPushed_internal(boolean startColumn, boolean endColumn) {
	}

	/**
	 * Each wheel notch is worth 10px, and count is clamped to [-30,30]. Example: count 3 gives
	 * +30px, and count -50 gives -300px.
	 */
	protected void scrollY(int count) {
		if (count < 0){
			count = Math.max(count,-30);
		}else {
			count = Math.min(count,30);
		}
		
		int newYOffset = yOffset + count * 10;
		setYOffset(newYOffset);
	}

	protected void scrollX(int count) {
		int newXOffset = xOffset + count * 10;
		setXOffset(newXOffset);
	}

	/**
	 * Releasing the button always ends drag tracking and lets the selection finalize, even when no
	 * drag happened.
	 */
	private void mouseUp(final MouseEvent e) {
         dragging = 0;
         getSelection().finalizeSelection();
	}

	/**
	 * A right click only stops drag tracking and leaves the selection alone. A left click without
	 * Ctrl clears the selection first, so Ctrl-click adds to it.
	 */
	private void mouseDown(final MouseEvent e) {
		myCanvas.setFocus();
		 if ( UI.rightClick(e) == true ) {
			 dragging = 0;
		 }else {
	         if (!UI.CTRL(e)) {
	             getSelection().clear();
	         }

             final Point point = offsetPoint(e.x, e.y);
             final T cell = getCellFromGCPoint(point);
             selectCell(cell);
             if ( cell != null ) {
            	 if (MonthCell.TYPE != cell.getType()){ 
            		 dragging = 1;
            	 }
             }
		 }
	}

	/**
	 * Repaints only when add reports a change, so clicking an already selected cell causes no
	 * redraw.
	 */
	private void selectCell(final T cell) {
		 if ( ( cell != null ) && (getSelection().add(cell)) ){             
			 myCanvas.redraw();
      	}
	}

	public Canvas getCanvas(){
		return myCanvas;
	}

	public Composite getControl(){
		return myCanvas;
	}


	public void redraw() {
		myCanvas.redraw();
	}

	   /**
	    * The parameter is a point in buffer coordinates, not a cell. Points that fall outside
	    * every cell are ignored.
	    */
	   private void drag(final Point cell) {
		      final T t = getCellFromGCPoint(cell);
		      if ( t != null ) {


		          getSelection().dragTo(t);
		          getSelection().fireSelectionChanged();
		       }
		   }

	/**
	 * Paints through a fresh offscreen image. The image is data-sized in fixed mode and
	 * canvas-sized otherwise. The source rectangle starts at the absolute scroll offsets and is
	 * clamped to what remains of the image. Example: image height 800, yOffset -700 and canvas
	 * height 300 give srcY 700 and srcHeight min(300,100)=100. The image and GC are disposed after
	 * every paint.
	 */
	private void draw(final PaintEvent e) {
					final Image buffer = new Image(Display.getDefault(), 
							isFixedCellWidth()?getDataWidth():myCanvas.getBounds().width, 
							isFixedCellHeight()?getDataHeight():myCanvas.getBounds().height);
					gcBuffer = new GC(buffer);
					// Antialiasing is optional, and an exception from enabling it is ignored so
					// painting continues.
					try {
						gcBuffer.setAntialias(SWT.ON);
					}catch(final Exception ex){
					}
					try {
						gcBuffer.setTextAntialias(SWT.ON);
					}catch(final Exception ex){
					}
					Rectangle clipingRect =null;
					Rectangle drawRect = null;
					try{
						final Image image = buffer;
						final int srcX = Math.abs(getXoffset());
						final int srcY = Math.abs(getYoffset());
						int srcWidth = myCanvas.getBounds().width;
						int srcHeight = myCanvas.getBounds().height;
						srcWidth = Math.min(srcWidth, image.getBounds().width - srcX);
						srcHeight = Math.min(srcHeight, image.getBounds().height - srcY);
						clipingRect = new Rectangle(srcX,srcY,srcWidth,srcHeight);
						// Cells are drawn before the selection so the selected rendering ends up
						// on top.
						drawCells(clipingRect);
						drawSelection(clipingRect);

						final int destX = drawXoffset;
						final int destY = drawYoffset;
						int destWidth = myCanvas.getBounds().width;
						int destHeight = myCanvas.getBounds().height;
						destWidth = srcWidth; 
						destHeight = srcHeight; 
						drawRect = new Rectangle(destX,destY,destWidth,destHeight);
						e.gc.drawImage(image,
								       srcX, srcY, srcWidth, srcHeight,
								       destX, destY, destWidth, destHeight);
					}catch(final Exception ex){
						// Both rectangles are logged because the failure usually depends on the
						// computed source and destination sizes.
						logger.log(Level.SEVERE, "Failed to draw grid control clipRect "+clipingRect+" drawRect "+drawRect, ex );
						drawError();
						return;
					}finally{
						gcBuffer.dispose();
						buffer.dispose();
					}
	}

	/**
	 * Draws a black box holding red "ERREUR" text into the buffer GC, half the canvas wide and
	 * 50px high, centred. Example: a 400x300 canvas gives a 200x50 box at (100,125). The GC
	 * colours are restored afterwards, and red and black are created once and kept until dispose.
	 */
	private void drawError() {
		Color foreground = gcBuffer.getForeground();
		Color background = gcBuffer.getBackground();
		
		if (red == null){
			red = ResourceGetter.getColor(255,0,0);
		}
		if (black == null){
			black = ResourceGetter.getColor(0,0,0);
		}
		gcBuffer.setForeground(red);
		gcBuffer.setBackground(black);
		
		Rectangle drawingRectangle = this.getCanvas().getBounds();
		int rwidth  = drawingRectangle.width / 2;
		int rheight = 50;
		int rx1 = drawingRectangle.width /2 - rwidth / 2;
		int ry1 = drawingRectangle.height /2 - rheight / 2;
		gcBuffer.drawRectangle(rx1,ry1,rwidth,rheight);
		gcBuffer.fillRectangle(rx1,ry1,rwidth + 1,rheight + 1);
		String text = Messages.getString("ERREUR");
		Point textSize = gcBuffer.textExtent(text);
		int tx1 = rx1 + rwidth / 2 - textSize.x / 2;
		int ty1 = ry1 + rheight / 2 - textSize.y / 2;
		gcBuffer.drawText(text, tx1, ty1, true);
		
		gcBuffer.setForeground(foreground);
		gcBuffer.setBackground(background);
	}

	/**
	 * Builds the layout lazily when it is empty. It then offers every cached cell to drawCell,
	 * which skips cells outside the clip.
	 */
	private void drawCells(final Rectangle clipingRect) {
		final TreeSet<T> cells = getCells();
		if ((cellToGcMapping.isEmpty()) && (!cells.isEmpty())){
			updateCellToGcMapping_internal();
		}
		for (T cell:cells) {
			drawCell(cell, clipingRect);
		}
	}

	private TreeSet<T> getCells() {
		if (cellCache == null){
			updateCellCache_internal();
		}
		return cellCache;
	}

	/**
	 * Syncs the cache with the data's absolute range without rebuilding it. The comparisons treat
	 * first() and last() as the lowest and highest cached lines. When the start line moved down,
	 * the head is dropped; when it moved up, lines from startLine to the old first line are added.
	 * The old first line is added again, but the TreeSet ignores the duplicates. The end line is
	 * handled the same way.
	 */
	private void updateCellCache_internal() {
		if (cellCache == null){
			cellCache = new TreeSet<T>();
		}
		final int startColumn = data.getAbsoluteStartColumn();
		final int startLine = data.getAbsoluteStartLine();
		final int endLine = data.getAbsoluteEndLine();
		final int endColumn = data.getAbsoluteEndColumn();
		final U data = getData();
		if (cellCache.isEmpty()){
			addToCache_internal(startLine, endLine, startColumn, endColumn,
					data);
		}else{
			if (startLine != cellCache.first().line){
				if (startLine > cellCache.first().line){//start line moved down: drop the cells above it
					// headSet is a live view of the cache, so it is copied before removeAll
					// modifies the cache.
					Set<T> toTrunk = new HashSet<T>(cellCache.headSet(data.getCell(startColumn, startLine)));
					cellCache.removeAll(toTrunk);
				}else{
					addToCache_internal(startLine, cellCache.first().line, startColumn, endColumn,
							data);
				}
			}
			// If trimming emptied the cache, the whole range is loaded again.
			if (cellCache.isEmpty()){
				addToCache_internal(startLine, endLine, startColumn, endColumn,
						data);
			}else{
				if (endLine != cellCache.last().line){
					if (endLine < cellCache.last().line){//smaller end line
						// The tail is taken exclusive of the end cell, so the cell at
						// endColumn/endLine stays cached.
						Set<T> toTrunk = new HashSet<T>(cellCache.tailSet(data.getCell(endColumn, endLine), false));
						cellCache.removeAll(toTrunk);
					}else{
						addToCache_internal(cellCache.last().line, endLine, startColumn, endColumn,
							data);
					}
				}
			}
		}
	}

	/**
	 * Both ranges are inclusive. Positions for which the data returns null are skipped.
	 */
	private void addToCache_internal(final int startLine, final int endLine,
			final int startColumn, final int endColumn, final U data) {
		for (int line = startLine; line <= endLine; line++) {
			for (int column = startColumn; column <= endColumn; column++) {
			    final T cell = data.getCell(column, line);
			    if (cell != null){
			    	cellCache.add(cell);
			    }
			}
		}
	}

	private void drawSelection(final Rectangle clipingRect) {
		final Iterator<T> iterator = getSelection().iterator();
		while(iterator.hasNext()) {
			drawSelectedCell(iterator.next(),clipingRect);
		}
	}

	/**
	 * Same clip test and renderer fallback as drawCell, but rendered with the selected flag set.
	 */
	private void drawSelectedCell(final T cell,final Rectangle clipingRect) {
		final Rectangle cellRect = getRectangle(cell);
		if ((cellRect != null) && (clipingRect.intersects(cellRect))){
			CellRenderer renderer = cellRendererFactory.getCellRenderer(cell);
			if (renderer == null){
				renderer = normal;
			}
			renderer.render(cell,this,getData(),getRectangle(cell),gcBuffer, true);
		}
	}

	private void drawCell(final T cell,final Rectangle clipingRect) {
		final Rectangle cellRect = getRectangle(cell);
		if ((cellRect != null) && (clipingRect.intersects(cellRect))){
			CellRenderer renderer = cellRendererFactory.getCellRenderer(cell);
			if (renderer == null){
				renderer = normal;
			}
			renderer.render(cell,this,getData(),getRectangle(cell),gcBuffer, false);
		}
	}

	/**
	 * Lays cells out row by row in cache order. On each new line x restarts at 0 and y advances by
	 * the height of the last cell placed on the previous line. Widths and heights come from
	 * summing the column or line sizes the cell spans. In proportional mode they are scaled by
	 * adjusted canvas size over data size and truncated. Example: sumWidth 50, dataWidth 500 and
	 * adjustedCanvasWidth 1000 give 100.
	 */
	private void updateCellToGcMapping_internal() {
		// The cached sizes are cleared first so the scaling below uses the current data range.
		dataHeight = null;
		dataWidth = null;
		cellToGcMapping.clear();
		final TreeSet<T> cells = this.getCells();
		final U data = this.getData();
		final boolean fixedWidth = isFixedCellWidth();
		final boolean fixedHeight = isFixedCellHeight();
		float dataWidth = getDataWidth();
		float dataHeight = getDataHeight();
		int line = Integer.MIN_VALUE;
		int cumulWidth = 0;
		int cumulHeight = 0;
		int x; 
		int column;
		int width;
		int y;
		int cellLine;
		int height =0;
		int sumWidth;
		for (T cell:cells){
			if (cell.line != line){
				line = cell.line; 
				cumulWidth = 0;
				cumulHeight += height;
			}
			x = cumulWidth;
			column = cell.getColumn();
			sumWidth = data.getSumColumnWidth(column,column + cell.spanx);
			width = sumWidth;
			if (!fixedWidth){
				width = (int)((float)sumWidth/dataWidth * adjustedCanvasWidth); 
			}
			cumulWidth += width;
			
			y = cumulHeight;
			cellLine = cell.getLine();
			height = data.getSumLineHeigth(cellLine,cellLine + cell.spany);
			if (!fixedHeight){
				height = (int)((float)height/dataHeight * adjustedCanvasHeight); 
			}
			Rectangle rect = new Rectangle(x, y, width, height);
			cellToGcMapping.put(cell,rect);
		}
	}
	
	/**
	 * Returns null for a null cell or for a cell that has no layout yet, and callers skip drawing
	 * in that case.
	 */
	private Rectangle getRectangle(final T cell) {
		if (cell == null){
			return null;
		}
		Rectangle rectangle = null;
		rectangle = cellToGcMapping.get(cell);
		return rectangle;
	}
	
	/**
	 * Computed once from the data's absolute column range and cached until a resize, a line push
	 * or a layout rebuild resets it.
	 */
	private int getDataWidth() {
		if (dataWidth == null){
			this.dataWidth = data.getSumColumnWidth(data.getAbsoluteStartColumn(), data.getAbsoluteEndColumn() + 1);
		}
		return dataWidth;
	}
	
	private int getDataHeight() {
		if (dataHeight == null){
			this.dataHeight = data.getSumLineHeigth(data.getAbsoluteStartLine(), data.getAbsoluteEndLine() + 1);
		}
		return dataHeight;
	}

	/**
	 * Column width scaled to the adjusted canvas, before truncation.
	 */
	private double getRelativeColumnWidth(int column){
		float width = getData().getColumnWidth(column);
		float dataWidth = getDataWidth(); 
		return width/dataWidth * adjustedCanvasWidth;
	}

	private double getRelativeLineHeight(int line){
		float height = getData().getLineHeigth(line);
		float dataHeight = getDataHeight(); 
		return height/dataHeight * adjustedCanvasHeight;
	}

	/**
	 * Raw data width in fixed mode, otherwise the proportional width truncated to whole pixels,
	 * which matches the layout.
	 */
	public int getColumnWidth(int column){
		int width = 0;
		if (fixedCellWidth){
			width = data.getColumnWidth(column);
		}else{
			width = (int)getRelativeColumnWidth(column);
		}
		return width;
	}

	public int getLineHeight(int line){
		int height = 0;
		if (fixedCellHeight){
			height = data.getLineHeigth(line);
		}else{
			height = (int)getRelativeLineHeight(line);
		}
		return height;
	}

	/**
	 * In proportional mode it subtracts the fractional pixels that truncation discards for each
	 * column up to the last visible one. Example: three columns scaling to 33.4px each on a 100px
	 * canvas lose 1.2px, so the result is ceil(98.8)=99. The last visible column comes from the
	 * current layout; if there is none, nothing is subtracted.
	 */
	private void computeAdjustedCanvasWidth() {
		if (fixedCellWidth){
			adjustedCanvasWidth = myCanvas.getBounds().width - drawXoffset;
		}else{
			int canvasWidth = myCanvas.getBounds().width;
			double diff = 0;
			Integer lastVisibleColumn = lastVisibleColumn(false);
			if (lastVisibleColumn != null){
				for (int i = getData().getAbsoluteStartColumn(); i <= lastVisibleColumn; i++) {
					double width = getData().getColumnWidth(i);
					double dataWidth = getDataWidth(); 
					width = width/dataWidth * canvasWidth;
					diff += (width - Math.floor(width));
				}
			}
			adjustedCanvasWidth = Math.ceil(myCanvas.getBounds().width - diff - drawXoffset);
		}
	}

	/**
	 * The vertical counterpart of computeAdjustedCanvasWidth, summing the fractional heights of
	 * the lines up to the last visible one.
	 */
	private void computeAdjustedCanvasHeight() {
		if (fixedCellHeight){
			adjustedCanvasHeight = myCanvas.getBounds().height - drawYoffset;
		}else{
			double canvasHeight = myCanvas.getBounds().height;
			double diff = 0;
			Integer lastVisibleLine  = lastVisibleLine(false);
			if (lastVisibleLine != null){
				for (int i = getData().getAbsoluteStartLine(); i <= lastVisibleLine; i++) {
					double height = getData().getLineHeigth(i);
					double dataHeight = getDataHeight(); 
					height = height/ dataHeight * canvasHeight;
					diff += (height - Math.floor(height));
				}
			}
			adjustedCanvasHeight = Math.ceil(myCanvas.getBounds().height - diff - drawYoffset);
		}
	}

	
	/**
	 * Converts a canvas point into buffer coordinates by removing the scroll and the draw margins.
	 */
	public Point offsetPoint(final int x, final int y) {
		return new Point(x - xOffset- drawXoffset, y - yOffset- drawYoffset);
	}
	
	/**
	 * Scans the layout in key order and returns the first rectangle that contains the point. It
	 * returns null when no rectangle contains it or the layout is empty.
	 */
	public T getCellFromGCPoint(final Point gcPoint) {
		T cell = null;
		final Point point = new Point(gcPoint.x,gcPoint.y);
		for (Map.Entry<T,Rectangle> entry : this.cellToGcMapping.entrySet()){
			if (entry.getValue().contains(point)){
				cell = entry.getKey();
				break;
			}
		}
		return cell;
	}

	/**
	 * Adds the scroll offsets but not the draw margins. A cell with no rectangle makes rect null,
	 * and the field access then throws NullPointerException.
	 */
	public Rectangle getRectangleFromCell(final T cell) {
		Rectangle rect = cellToGcMapping.get(cell);
		return new Rectangle(rect.x + xOffset, rect.y + yOffset, rect.width, rect.height);
	}

	public final boolean isDisposed() {
		return isDisposed;
	}

	/**
	 * The flag makes repeated calls do nothing. The selection listener is removed before data is
	 * cleared because getSelection goes through data. The canvas itself is disposed last.
	 */
	public void dispose() {
		if (isDisposed){
			return;
		}
		isDisposed = true;
		cellRendererFactory.dispose();
		cellRendererFactory = null;
		ResourceGetter.dispose(colorBorder);
		ResourceGetter.dispose(colorBackground);
		ResourceGetter.dispose(colorSelection);
		if (gcBuffer != null && !gcBuffer.isDisposed()){
			gcBuffer.dispose(); 
			gcBuffer = null; 
		}
		if (red != null){
			ResourceGetter.dispose(red); 
		}
		if (black != null){
			ResourceGetter.dispose(black); 
		}
		if (data != null && getSelection() != null){
			getSelection().removeListener(selectionListener);
		}
		if (data != null){
			data.removeListener(dataListener);
			data = null;
		}
		if (cellToGcMapping != null){
			cellToGcMapping.clear();
		}
		if (cellCache != null){
			cellCache.clear();
		}
		myCanvas.dispose();
	}


	/**
	 * Every path that reads the data fails here until setData has been called.
	 */
	public U getData() throws IllegalStateException {
		if (data == null){
			throw new IllegalStateException("data has not been set");
		}
		return data;
	}
	
	public final int nbLine(){
		return this.getData().getAbsoluteEndLine() - this.getData().getAbsoluteStartLine();
	}

	public final int nbColumn(){
		return this.getData().getAbsoluteEndColumn() + 1 - this.getData().getAbsoluteStartColumn();
	}
	
	/**
	 * Moves both listeners from the previous data source, if any, to the new one, then repaints.
	 */
	public void setData(final U data){
		if (data == null){
			throw new IllegalArgumentException("data cant be null" ); 
		}
		if (this.data != null){
			this.data.removeListener(dataListener);
			this.data.getSelection().removeListener(selectionListener);
		}
		this.data = data;
		this.data.addListener(dataListener);
		this.data.getSelection().addListener(selectionListener);
		
		redraw();
	}

	/**
	 * Probes the buffer at the left edge and at the top of the view. With strict set, a cell whose
	 * top is scrolled above the canvas is not counted, so the next line is returned.
	 */
	public Integer firstVisibleLine(boolean strict){
		Point gcPoint = new Point(0+getXoffset(), 0+Math.abs(getYoffset()));
		T cell = this.getCellFromGCPoint(gcPoint);
		if (cell == null){
			return null;
		}
		int line = cell.line;
		if (strict){
			Rectangle rect = getRectangle(cell);
			if (rect.y + this.getYoffset() < 0){
				line++;
			}
		}
		return line;
	}
	
	/**
	 * Probes at the bottom edge of the view. With strict set, the line is dropped when its top is
	 * below the canvas height.
	 */
	public Integer lastVisibleLine(boolean strict){
		T cell = this.getCellFromGCPoint(new Point(0+getXoffset(), myCanvas.getBounds().height+Math.abs(getYoffset())));
		if (cell == null){
			return null;
		}
		int line = cell.line;
		if (strict){
			Rectangle rect = getRectangle(cell);
			if (rect.y + this.getYoffset() > myCanvas.getBounds().height){
				line--;
			}
		}
		return line;
	}

	public Integer firstVisibleColumn(boolean strict){
		T cell = this.getCellFromGCPoint(new Point(0+getXoffset(), 0+Math.abs(getYoffset())));
		if (cell == null){
			return null;
		}
		int column = cell.column;
		if (strict){
			Rectangle rect = getRectangle(cell);
			if (rect.x + this.getXoffset() < 0){
				column++;
			}
		}
		return column;
	}
	
	/**
	 * Probes at the right edge of the view. With strict set, the column is dropped when its left
	 * edge lies past the canvas width.
	 */
	public Integer lastVisibleColumn(boolean strict){
		T cell = this.getCellFromGCPoint(new Point(myCanvas.getBounds().width + getXoffset(), 0+Math.abs(getYoffset())));
		if (cell == null){
			return null;
		}
		int column = cell.column;
		if (strict){
			Rectangle rect = getRectangle(cell);
			if (rect.x + this.getXoffset() > myCanvas.getBounds().width){
				column--;
			}
		}
		return column;
	}
	
	public boolean isNotVisibleLine(int line, boolean strict) {
		Integer first = firstVisibleLine(strict);
		Integer last = lastVisibleLine(strict);
		return isNotVisibleLine(line, first, last);
	}
	
	
	/**
	 * A missing first or last bound, as when the probe hit no cell, counts as not visible.
	 */
	private boolean isNotVisibleLine(int line, Integer first, Integer last) {
		if ((first != null) && (last != null) && (line >= first) && (line <= last)){
			return false;
		}
		return true;
	}

	/**
	 * Only the upper bound comes from the view; the lower bound is the data's absolute start
	 * column.
	 */
	public boolean isNotVisibleColumn(int column, boolean strict) {
		Integer last = lastVisibleColumn(strict);
		if ((last != null) && (column >= getData().getAbsoluteStartColumn()) && (column <= last)){
			return false;
		}
		return true;
	}
	
	public Selection<T> getSelection() {
		return getData().getSelection();
	}
	
	public void setSelection(final Selection<T> newSelection) {
	}

	public void revealAtTop(final int column, final int line, final boolean force) {
		reveal(column,line,false,force);
	}
	public void revealAtBottom(final int column, final int line, final boolean force) {
		reveal(column,line,true,force);
	}
	/**
	 * Scrolls so the cell's top meets the canvas top, or so its bottom meets the canvas bottom.
	 * Example: a rect at y=400 with height 20 on a 300px canvas gives -120 at the bottom. force
	 * scrolls even when the cell is already partly visible.
	 */
	private void reveal(final int column, final int line, final boolean revealAtBottom, final boolean force) {
		//L'offset est ici en coordonnée grid
		final T cell = getData().getCell(column,line);
		if (cell != null){
			final Rectangle rect = getRectangle(cell);
			if (rect != null){
				if (force || isNotVisible(rect)){
					if (revealAtBottom){
						setYOffset(-rect.y - rect.height + myCanvas.getBounds().height);
					}else{
						setYOffset(- rect.y);
					}
					redraw();
				}
			}
		}
	}
	/**
	 * The viewport is expressed in buffer coordinates, and any overlap with it counts as visible.
	 */
	private boolean isNotVisible(final Rectangle rect) {
		final Rectangle viewport = new Rectangle(Math.abs(xOffset), Math.abs(yOffset), myCanvas.getBounds().width, myCanvas.getBounds().height);
		boolean visible = viewport.union(rect).equals(viewport);
		visible = viewport.intersects(rect);
		return !visible;
	}

	public int getRelativeLine(T cell){
		if (cell == null){
			throw new IllegalArgumentException("cell cant be null");  
		}
		return cell.getLine() - this.getData().getAbsoluteStartLine();
	}

	public int getRelativeColumn(T cell){
		if (cell == null){
			throw new IllegalArgumentException("cell cant be null");  
		}
		return cell.getColumn() - this.getData().getAbsoluteStartColumn();
	}

	public CellRendererFactory getCellRendererFactory() {
		return cellRendererFactory;
	}

	public void setCellRendererFactory(CellRendererFactory cellRendererFactory) {
		this.cellRendererFactory = cellRendererFactory;
	}

	/**
	 * A positive offset asks the data to push a start line, and an offset that reaches the bottom
	 * of the data asks it to push an end line. Those pushes come back through linePushed, which
	 * re-anchors yOffset and repaints. Example: data height 1000, canvas 300 and offset -700 give
	 * 700+300>=1000, so pushEndLine is called. The offset listener runs after every change.
	 */
	private void setYOffset(int offset) {
		if (offset > 0){
			this.yOffset = offset;
			this.getData().pushStartLine();
		}else{
			if (Math.abs(offset) + myCanvas.getBounds().height >= getDataHeight()){
				this.yOffset = offset;
				this.getData().pushEndLine();
			}else{
				this.yOffset = offset;
				this.redraw();
			}
		}
		offsetUpdated();
	}

	/**
	 * The horizontal counterpart of setYOffset. It does not notify the offset listener.
	 */
	private void setXOffset(int offset) {
		if (offset > 0){
			this.getData().pushStartColumn();
			this.xOffset = offset;
		}else{
			if (Math.abs(offset) + myCanvas.getBounds().width >= getDataWidth()){
				this.xOffset = offset;
				this.getData().pushEndColumn();
			}else{
				this.xOffset = offset;
				this.redraw();
			}
		}
	}

	public int getYoffset() {
		return yOffset;
	}

	public int getXoffset() {
		return xOffset;
	}

	public boolean isFixedCellWidth() {
		return fixedCellWidth;
	}
	public boolean isFixedCellHeight() {
		return fixedCellHeight;
	}

	public void setFixedCellWidth(final boolean fixedCellWidth) {
		this.fixedCellWidth = fixedCellWidth;
	}
	
	public void setFixedCellHeight(final boolean fixedCellHeight) {
		System.err.println("unsupported feature for now");
	}

	/**
	 * Called after each vertical offset change, from setYOffset only.
	 */
	private Closure offsetListener;

	public Closure getOffsetListener() {
		return offsetListener;
	}
	public void setOffsetListener(Closure offsetListener) {
		this.offsetListener = offsetListener;
	}

	private void offsetUpdated() {
		if (offsetListener != null){
			this.offsetListener.execute();
		}
	}

}
