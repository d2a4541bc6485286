package ca.ralvivio.ofys.ui.controls.grid;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Classe qui affiche les données dans un grid. Elle utilise le patron de
 * conception observeur/observable : les modifications des données et de la
 * sélection sont répercutées sur l'affichage du grid.
 * 
 * @param <T>
 *            Le type de la cellule.
 * @param <U>
 *            Le type de la donnée
 */
public final class Grid<T extends Cell, U extends GridData<T>> {

	private static final Logger logger = Logger.getLogger(Grid.class.getName());
	/**
	 * Renderer de cellule normale. Ne peut être null.
	 */
	private static final NormalCellRenderer<Cell> normal;

	static {
		// Created once when the class loads and shared by every grid.
		Color colorSelection = ResourceGetter.getColor(175, 175, 220);
		Color colorBorder = ResourceGetter.getColor(0, 0, 0);
		Color colorBackground = ResourceGetter.getColor(255, 255, 255);
		normal = new NormalCellRenderer<Cell>(colorSelection, colorBackground,
				colorBorder);
	}

	/**
	 * Fabrique des renderers de cellules
	 */
	private CellRendererFactory cellRendererFactory;
	/**
	 * Couleur de la ligne qui entoure les cellules
	 */
	private final Color colorBorder;
	/**
	 * Couleur de fond de chaque cellule
	 */
	private final Color colorBackground;
	/**
	 * Couleur de sélection
	 */
	private final Color colorSelection;
	private Color red;
	private Color black;
	/**
	 * Buffer sur lequel écrire.
	 */
	private GC gcBuffer;
	private final SelectionListener selectionListener;
	/**
	 * Cette variable permet de gérer la fonctionnalité de glisser d'une cellule
	 * à l'autre. Une transition passe par l'état 0->1->+n. lorsqu'un mouseup
	 * est détecté la variable vaut 0.
	 */
	int dragging;
	/**
	 * Listener sur les données. C'est elle qui va nous dire quand reseter le
	 * cache.
	 */
	private final GridDataListener dataListener;
	/**
	 * Les données source de la grille.
	 */
	private U data;
	private final Canvas myCanvas;
	/**
	 * Le style avec lequel le grid a été initialisé.
	 */
	private final int style;
	private final Composite scrollableContainer;
	final ScrollBar verticalScroll;
	final ScrollBar horizontalScroll;
	private final boolean supportVerticalScroll;
	private final boolean supportHorizontalScroll;
	/**
	 * true si la largeur des cellules est fixe, false si elle est relative à
	 * la largeur du canvas.
	 */
	boolean fixedCellWidth = true;
	/**
	 * true si la hauteur des cellules est fixe, false si elle est relative à
	 * la hauteur du canvas.
	 */
	boolean fixedCellHeight = true;
	/**
	 * A logique mapping of the cells to the gc rectangles. This cache speeds up
	 * a lot of time the grid
	 */
	final Map<T, Rectangle> cellToGcMapping;
	/**
	 * Cache of the cells to render
	 */
	List<T> cellCache;
	/**
	 * Cache of the data width
	 */
	Integer dataWidth;
	/**
	 * Cache of the data height
	 */
	Integer dataHeight;
	private double adjustedCanvasWidth;
	private double adjustedCanvasHeight;
	boolean isDisposed = false;

	/**
	 * Crée un grid.
	 * 
	 * @param parent
	 *            Le parent du grid
	 * @param style
	 *            Le style du grid. SWT.H_SCROLL et SWT.V_SCROLL acceptés
	 */
	public Grid(Composite parent, int style) {
		this.colorBorder = ResourceGetter.getColor(0, 0, 0);
		this.colorBackground = ResourceGetter.getColor(255, 255, 255);
		this.colorSelection = ResourceGetter.getColor(175, 175, 220);
		// (flag | style) == style holds only when the flag bit is already in style. For example,
		// style = H_SCROLL gives true for H_SCROLL and false for V_SCROLL.
		this.supportVerticalScroll = (SWT.V_SCROLL | style) == style;
		this.supportHorizontalScroll = (SWT.H_SCROLL | style) == style;
		//
		// Composite scrollableContainer container dans lequel le canvas va etre
		// affiché
		//
		if (supportHorizontalScroll || supportVerticalScroll) {
			// The container takes the full style so it owns the scroll bars, and the canvas fills
			// it through the FillLayout. getControl returns this container, not the canvas, in
			// that case.
			this.scrollableContainer = new Composite(parent, style);
			this.scrollableContainer.setLayout(new FillLayout());
		} else {
			this.scrollableContainer = null;
		}
		//
		// ScrollBar de haut en bas
		//
		if (supportVerticalScroll) {
			this.verticalScroll = scrollableContainer.getVerticalBar();
			this.verticalScroll.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (verticalScroll.getSelection() != getData()
							.getStartLine()) {
						getData().setStartLine(verticalScroll.getSelection());
					}
				}
			});
		} else {
			this.verticalScroll = null;
		}
		//
		// ScrollBar de gauche à droite.
		//
		if (supportHorizontalScroll) {
			this.horizontalScroll = scrollableContainer.getHorizontalBar();
			this.horizontalScroll.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (horizontalScroll.getSelection() != getData()
							.getStartColumn()) {
						getData().setStartColumn(horizontalScroll
								.getSelection());
					}
				}
			});
		} else {
			this.horizontalScroll = null;
		}
		this.style = style;
		//
		// Le canvas ne porte pas les styles de scroll, gérés par le conteneur.
		//
		if (supportVerticalScroll && supportHorizontalScroll) {
			// The XOR clears the scroll bits only because this branch knows both are set. Since ^
			// binds tighter than |, NO_BACKGROUND is added after the bits are removed.
			// NO_BACKGROUND fits here because paintControl copies a full-size buffer over the
			// whole canvas.
			this.myCanvas = new MyCanvas(scrollableContainer, SWT.NO_BACKGROUND
					| style ^ (SWT.H_SCROLL | SWT.V_SCROLL));
		} else if (supportVerticalScroll) {
			this.myCanvas = new MyCanvas(scrollableContainer, SWT.NO_BACKGROUND
					| style ^ SWT.V_SCROLL);
		} else if (supportHorizontalScroll) {
			this.myCanvas = new MyCanvas(scrollableContainer, SWT.NO_BACKGROUND
					| style ^ SWT.H_SCROLL);
		} else {
			this.myCanvas = new MyCanvas(parent, SWT.NO_BACKGROUND | style);
		}
		//
		// Initialisation du canvas.
		//
		myCanvas.setBackground(colorBackground);
		myCanvas.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				Grid.this.paintControl(e);
			}
		});
		myCanvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				Grid.this.mouseDown(e);
			}

			@Override
			public void mouseUp(MouseEvent e) {
				Grid.this.mouseUp(e);
			}
		});
		myCanvas.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				// on passe ici les les MouseEvent consécutifs.
				if (dragging > 0) {
					dragging++;
				}
				// on a un 6 consécutif donc on commence le drag
				if (dragging > 5) {
					drag(new Point(e.x, e.y));
				}
			}
		});
		myCanvas.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Size has changed so this has changed
				dataHeight = null;
				dataWidth = null;
				computeAdjustedCanvasHeight();
				computeAdjustedCanvasWidth();
				// need to recomputed the scrollbars height/width
				setVerticalScrollData();
				setHorizontalScrollData();
				if (!fixedCellHeight || !fixedCellWidth) {
					// relative positions depend on the canvas size
					cellToGcMapping.clear();
				}
			}
		});
		//
		// Creation of the mapping
		//
		this.cellToGcMapping = new HashMap<T, Rectangle>();
		//
		// Listener du modèle
		//
		this.dataListener = new GridDataListener() {
			@Override
			public void otherModified() {
				if (!isDisposed) {
					resetCachesAndSize();
					setVerticalScrollData();
					setHorizontalScrollData();
					redraw();
				}
			}

			@Override
			public void startColumnModified() {
				if (!isDisposed) {
					// Scrolling keeps cellCache, which spans the whole absolute range. Every
					// cached rectangle, though, is offset by the start line or column, so the
					// mapping must go.
					cellToGcMapping.clear();
					computeAdjustedCanvasHeight();
					computeAdjustedCanvasWidth();
					setVerticalScrollData();
					redraw();
				}
			}

			@Override
			public void startLineModified() {
				if (!isDisposed) {
					cellToGcMapping.clear();
					computeAdjustedCanvasHeight();
					computeAdjustedCanvasWidth();
					setHorizontalScrollData();
					redraw();
				}
			}

		};
		this.selectionListener = new SelectionListener() {
			@Override
			public void selectionChanged() {
				Grid.this.redraw();
			}
		};
		this.cellRendererFactory = new CellRendererFactory();
		this.cellRendererFactory.registerCellRenderer("normal", normal);
	}

	/**
	 * Some logic have to be done when the mouse is released from the grid.
	 * 
	 * @param e
	 *            the mouse event
	 */
	void mouseUp(MouseEvent e) {
		this.dragging = 0;
		// Ends any drag and finalizes the selection, also after a right click.
		this.getSelection().finalizeSelection();
	}

	/**
	 * Méthode qui gère le mouseDown. Elle ajoute la cellule à la sélection.
	 * 
	 * @param e
	 */
	void mouseDown(MouseEvent e) {
		this.myCanvas.setFocus();
		// A right click cancels a pending drag and leaves the selection as it is. A left click
		// without CTRL starts a new selection, and with CTRL adds to it. A press on empty space
		// still clears the selection.
		if (UI.rightClick(e)) {
			this.dragging = 0;
		} else {
			if (!UI.CTRL(e)) {
				this.getSelection().clear();
			}
			T cell = this.getCellFromGCPoint(new Point(e.x, e.y));

			this.selectCell(cell);
			if (cell != null) {
				this.dragging = 1;
			}
		}
	}

	/**
	 * @return le style du grid
	 */
	public int getStyle() {
		return style;
	}

	/**
	 * Méthode qui force une cellule à être ajoutée à la sélection.
	 * 
	 * @param cell
	 *            La cellule à ajouter dans la sélection.
	 */
	private void selectCell(T cell) {
		if (cell != null) {
			if (this.getSelection().add(cell)) {
				myCanvas.redraw();
			}
		}
	}

	/**
	 * 
	 * @return le canvas qui dessine les données
	 */
	public Canvas getCanvas() {
		return this.myCanvas;
	}

	/**
	 * 
	 * @return la barre de scroll vertical. Null si n'est pas supporté.
	 */
	public ScrollBar getVerticalScroll() {
		return this.verticalScroll;
	}

	/**
	 * 
	 * @return la barre de scroll horizontal. Null si n'est pas supporté.
	 */
	public ScrollBar getHorizontalScroll() {
		return this.horizontalScroll;
	}

	/**
	 * 
	 * @return le composite parent du grid. Si pas de scrolling on retourne le
	 *         canvas, sinon on retourne le conteneur du canvas.
	 */
	public Composite getControl() {
		if (!(supportVerticalScroll || supportHorizontalScroll)) {
			return this.myCanvas;
		} else {
			return this.scrollableContainer;
		}
	}

	/**
	 * Each ignoreNextRedraw call makes one later redraw() return without repainting. Only this
	 * method consumes the count, so paints requested by SWT itself still happen.
	 */
	private int ignoreNextRedrawCount = 0;

	/**
	 * Rappaint the grid.
	 */
	public void redraw() {
		logger.fine("ignoreNextRedrawCount = " + ignoreNextRedrawCount);

		if (ignoreNextRedrawCount == 0) {
			this.myCanvas.redraw();
		} else {
			ignoreNextRedrawCount--;
		}
	}

	/**
	 * Appelé lorsque l'on a détecté 6 MouseMove consécutif après une selection
	 * de cellule.
	 * 
	 * @param gcPoint
	 *            Le point de drag en global coordinate.
	 * @see Grid#dragging
	 */
	void drag(Point gcPoint) {
		T cell = this.getCellFromGCPoint(gcPoint);
		if (cell != null) {
			// fireSelectionChanged reaches selectionListener, which redraws.
			this.getSelection().dragTo(cell);
			this.getSelection().fireSelectionChanged();
		}
	}

	/**
	 * Méthode qui est appelé à chaque fois que leSWT juge qu'un repaint est à
	 * faire. L'algo est le suivant :
	 * <p/>
	 * <ol>
	 * <li>Dessin du fond.</li>
	 * <li>Dessin des cellules à partir des données fournies par le model.</li>
	 * <li>Dessin les éléments de selections à partir des données fournies par le
	 * model.</li>
	 * <li>Copie du buffer sur le GC de l'événement.</li>
	 * </ol>
	 * 
	 * @param e
	 *            L'évenement.
	 */
	void paintControl(PaintEvent e) {
		logger.finer("Grid.paintControl");

		// One image is made per paint, sized to the canvas. gcBuffer is only valid during this
		// call.
		Image buffer = new Image(Display.getDefault(), myCanvas.getBounds().width,
				myCanvas.getBounds().height);
		this.gcBuffer = new GC(buffer);
		// The finally block also runs after the return in catch. The buffer, possibly holding
		// half-drawn cells plus the error box, is therefore always copied to the screen, and both
		// the GC and the image are released.
		try {
			drawBackground();
			drawCells();
			drawSelection();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Failed to draw grid control",ex);
			drawError();
			return;
		} finally {
			e.gc.drawImage(buffer, 0, 0);
			gcBuffer.dispose();
			buffer.dispose();
		}
	}

	/**
	 * Saves and restores the GC colours so the buffer is left as found. For example, a 400 x 300
	 * canvas gives a 200 x 50 box at (100, 125), with the text centred on (200, 150). red and
	 * black are created on the first error and released in dispose.
	 */
	private void drawError() {
		Color foreground = gcBuffer.getForeground();
		Color background = gcBuffer.getBackground();

		if (red == null)
			red = ResourceGetter.getColor(255, 0, 0);
		if (black == null)
			black = ResourceGetter.getColor(0, 0, 0);

		gcBuffer.setForeground(red);
		gcBuffer.setBackground(black);

		Rectangle drawingRectangle = getCanvas().getBounds();
		int rwidth = drawingRectangle.width / 2;
		int rx1 = drawingRectangle.width / 2 - rwidth / 2;
		int ry1 = drawingRectangle.height / 2 - 25;
		// draw first the background
		gcBuffer.drawRectangle(rx1, ry1, rwidth, 50);
		gcBuffer.fillRectangle(rx1, ry1, rwidth + 1, 51);

		String text = Messages.getString("ERREUR");
		Point textSize = gcBuffer.textExtent(text);
		int tx1 = rx1 + rwidth / 2 - textSize.x / 2;
		int ty1 = ry1 + 25 - textSize.y / 2;

		gcBuffer.drawText(text, tx1, ty1, true);
		gcBuffer.setForeground(foreground);
		gcBuffer.setBackground(background);
	}

	/**
	 * Dessin le fond.
	 */
	private void drawBackground() {
		gcBuffer.setBackground(colorBackground);

		gcBuffer.fillRectangle(0, 0, myCanvas.getBounds().width,
				myCanvas.getBounds().height);
	}

	/**
	 * Dessin les cellules.
	 */
	private void drawCells() {
		for (T cell : getCells()) {
			drawCell(cell);
		}
	}

	/**
	 * @return les cellules non nulles des données, mises en cache.
	 */
	private List<T> getCells() {
		// The cache spans the whole absolute range, not just the visible part, so it survives
		// scrolling. Null cells are left out.
		if (cellCache == null) {
			cellCache = new ArrayList<T>(this.nbColumn() * this.nbLine());
			int absoluteEndLine = this.data.getAbsoluteEndLine();
			int absoluteEndColumn = this.data.getAbsoluteEndColumn();
			U data = getData();
			for (int line = data.getAbsoluteStartLine(); line <= absoluteEndLine; line++) {
				for (int column = data.getAbsoluteStartColumn(); column <= absoluteEndColumn; column++) {
					T cell = data.getCell(column, line);
					if (cell != null) {
						cellCache.add(cell);
					}
				}
			}
		}
		return cellCache;
	}

	/**
	 * Dessin les cellules de la sélection.
	 */
	private void drawSelection() {
		// Selected cells are drawn after all cells, so their rendering lies on top.
		for (T cell : this.getSelection()) {
			drawSelectedCell(cell);
		}
	}

	/**
	 * Dessin une cellule de la sélection.
	 */
	private void drawSelectedCell(T cell) {
		// A cell without a registered renderer falls back to the shared normal renderer.
		CellRenderer renderer = cellRendererFactory.getCellRenderer(cell);
		if (renderer == null) {
			renderer = normal;
		}

		renderer.render(cell, this, getData(), getRectangle(cell), gcBuffer,
				true);
	}

	/**
	 * Dessin une cellule du tableau.
	 */
	private void drawCell(T cell) {
		CellRenderer renderer = cellRendererFactory.getCellRenderer(cell);
		if (renderer == null) {
			renderer = normal;
		}
		renderer.render(cell, this, getData(), getRectangle(cell), gcBuffer,
				false);
	}

	/**
	 * @return le rectangle de la cellule sur le canvas, mis en cache.
	 */
	private Rectangle getRectangle(T cell) {
		Rectangle rectangle = cellToGcMapping.get(cell);
		if (rectangle == null) {
			int x, y, width, height;
			if (isFixedCellWidth()) {
				x = getX(cell);
				width = getWitdh(cell);
			} else {
				x = (int) getRelativeX(cell);
				width = (int) getRelativeWidth(cell);
			}
			if (isFixedCellHeight()) {
				y = getY(cell);
				height = getHeight(cell);
			} else {
				y = (int) getRelativeY(cell);
				height = (int) getRelativeHeight(cell);
			}
			rectangle = new Rectangle(x, y, width, height);
			cellToGcMapping.put(cell, rectangle);

		}

		return rectangle;
	}

	/**
	 * Get the x position of the cell in number of pixel from the origin of
	 * canvas. I considers only fixed cell width.
	 */
	private int getX(T cell) {
		// x is measured from the start column. getSumColumnWidth is read as excluding its upper
		// bound, as getDataWidth does with end + 1. For example, with start column 3 and columns
		// 80 wide, a cell in column 5 gets x = 160, and a cell in column 1 gets x = -160, left of
		// the canvas.
		final int x;
		int cellColumn = cell.getColumn();
		int startColumn = data.getStartColumn();
		if (cellColumn - startColumn > 0) {
			x = data.getSumColumnWidth(startColumn, cellColumn);
		} else {
			x = -data.getSumColumnWidth(cellColumn, startColumn);
		}
		return x;
	}

	/**
	 * Get the y position of the cell in number of pixel from the origin of
	 * canvas.
	 */
	private int getY(T cell) {
		final int y;
		int cellLine = cell.getLine();
		int startLine = data.getStartLine();
		if (cellLine - startLine > 0) {
			y = data.getSumLineHeigth(startLine, cellLine);
		} else {
			y = -data.getSumLineHeigth(cellLine, startLine);
		}
		return y;
	}

	private int getWitdh(T cell) {
		int column = cell.getColumn();
		// With the same exclusive bound, spanx is the number of columns covered, so 1 gives the
		// width of the cell's own column.
		int width = data.getSumColumnWidth(column, column + cell.spanx);
		return width;
	}

	private int getHeight(T cell) {
		final int cellLine = cell.getLine();
		// hauteur des cellules
		return data.getSumLineHeigth(cellLine, cellLine + cell.spany);
	}

	/**
	 * Relative positions are measured from the absolute start column, not the scrolled start
	 * column: the whole data is scaled into the canvas. For example, four columns of 50 (data
	 * width 200) on an adjusted width of 400 put column 2 at x = 200. If the data width is 0 the
	 * quotient is NaN or infinite, which the int cast in getRectangle turns into 0 or
	 * Integer.MAX_VALUE.
	 */
	private double getRelativeX(T cell) {
		double x = data.getSumColumnWidth(data.getAbsoluteStartColumn(),
				cell.getColumn());
		double dataWidth = getDataWidth();
		return x / dataWidth * adjustedCanvasWidth;
	}

	/**
	 * Get the with of the data
	 */
	private int getDataWidth() {
		if (dataWidth == null) {
			dataWidth = data.getSumColumnWidth(data.getAbsoluteStartColumn(),
					data.getAbsoluteEndColumn() + 1);
		}
		return dataWidth;
	}

	private double getRelativeY(T cell) {
		int y = 0;
		for (int line = data.getAbsoluteStartLine(); line < cell.getLine(); line++) {
			y += data.getLineHeigth(line);
		}
		double dataHeight = getDataHeight();
		// y is an int but dataHeight is a double here, so the division is done in floating point.
		return y / dataHeight * adjustedCanvasHeight;
	}

	/**
	 * Get the height of the data
	 */
	private int getDataHeight() {
		if (dataHeight == null) {
			dataHeight = data.getSumLineHeigth(data.getAbsoluteStartLine(),
					data.getAbsoluteEndLine() + 1);
		}
		return dataHeight;
	}

	public int getColumnWidth(int column) {
		int width = 0;
		if (fixedCellWidth) {
			width = data.getColumnWidth(column);
		} else {
			width = (int) getRelativeColumnWidth(column);
		}
		return width;
	}

	private double getRelativeColumnWidth(int column) {
		double width = getData().getColumnWidth(column);
		double dataWidth = getDataWidth();
		return width / dataWidth * adjustedCanvasWidth;
	}

	public int getLineHeight(int line) {
		int height = 0;
		if (fixedCellHeight) {
			height = data.getLineHeigth(line);
		} else {
			height = (int) getRelativeLineHeight(line);
		}
		return height;
	}

	private double getRelativeLineHeight(int line) {
		double height = getData().getLineHeigth(line);
		double dataHeight = getDataHeight();
		return height / dataHeight * adjustedCanvasHeight;
	}

	private double getRelativeWidth(T cell) {
		double width = getWitdh(cell);
		double dataWidth = getDataWidth();
		return width / dataWidth * adjustedCanvasWidth;
	}

	private double getRelativeHeight(T cell) {
		double height = getHeight(cell);
		double dataHeight = getDataHeight();
		return height / dataHeight * adjustedCanvasHeight;
	}

	/**
	 * Recomputes the canvas width used for relative cell widths
	 */
	void computeAdjustedCanvasWidth() {

		// Relative widths are truncated to int in getRectangle, so the scaling target is reduced
		// by the fractions lost over the visible columns. For example, three equal columns on a
		// 100 px canvas scale to 33.33 each. The lost fractions add up to 1.0, so the target
		// becomes 99 and each column gets exactly 33. In relative mode getNbVisibleColumn counts
		// every column from the start column to the end.
		if (!fixedCellWidth) {
			int canvasWidth = myCanvas.getBounds().width;
			// subtract the pixel fractions lost when truncating each visible
			// column width
			double diff = 0;
			int lastVisibleColumn = this.lastVisibleColumn(false);
			for (int column = getData().getStartColumn(); column <= lastVisibleColumn; column++) {
				double width = getData().getColumnWidth(column);
				double dataWidth = getDataWidth();
				width = width / dataWidth * canvasWidth;
				diff += width - Math.floor(width);
			}
			adjustedCanvasWidth = Math.ceil(myCanvas.getBounds().width - diff);

		} else {
			adjustedCanvasWidth = myCanvas.getBounds().width;
		}

	}

	/**
	 * Recomputes the canvas height used for relative cell heights
	 */
	void computeAdjustedCanvasHeight() {

		// Same correction as computeAdjustedCanvasWidth, applied to line heights.
		if (!fixedCellHeight) {
			double canvasHeight = myCanvas.getBounds().height;
			// subtract the pixel fractions lost when truncating each visible
			// line height
			double diff = 0;
			int lastVisibleLine = this.lastVisibleLine(false);
			for (int line = getData().getStartLine(); line <= lastVisibleLine; line++) {
				double height = getData().getLineHeigth(line);
				double dataHeight = getDataHeight();
				height = height / dataHeight * canvasHeight;
				diff += height - Math.floor(height);
			}
			adjustedCanvasHeight = Math.ceil(myCanvas.getBounds().height - diff);
		} else {
			adjustedCanvasHeight = myCanvas.getBounds().height;
		}

	}

	/**
	 * 
	 * @param gcPoint
	 *            En global coordinate.
	 * @return La cellule selectionné à partir de l'abscisse ordonnée, null
	 *         sinon.
	 */
	public T getCellFromGCPoint(Point gcPoint) {
		// Only cells painted since the mapping was last cleared can be found, because getRectangle
		// fills it while drawing. Right after a scroll or data change this returns null until the
		// next paint. Where rectangles overlap, HashMap iteration order decides which cell wins.
		// The lookup relies on the equals and hashCode of the cells.
		for (Iterator<Map.Entry<T, Rectangle>> i = cellToGcMapping.entrySet()
				.iterator(); i.hasNext();) {
			Map.Entry<T, Rectangle> entry = i.next();
			if (entry.getValue().contains(gcPoint)) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * 
	 * @return true si le grid est disposé.
	 */
	public final boolean isDisposed() {
		return isDisposed;
	}

	/**
	 * Libère les ressources du grid.
	 */
	public void dispose() {
		if (isDisposed) {
			return;
		}
		// The flag is set first so any data listener callback reaching this grid from here on does
		// nothing.
		isDisposed = true;

		cellRendererFactory.dispose();
		cellRendererFactory = null;
		// Only the per-grid colours are released. The static normal renderer and its colours are
		// shared by all grids and are left alone.
		ResourceGetter.dispose(colorBorder);
		ResourceGetter.dispose(colorBackground);
		ResourceGetter.dispose(colorSelection);

		if (gcBuffer != null && !gcBuffer.isDisposed()) {
			gcBuffer.dispose();
			gcBuffer = null;
		}
		if (red != null) {
			ResourceGetter.dispose(red);
		}
		if (black != null) {
			ResourceGetter.dispose(black);
		}
		// The selection listener is removed before data is cleared, because getSelection goes
		// through getData.
		if (data != null && getSelection() != null) {
			getSelection().removeListener(selectionListener);
		}
		if (data != null) {
			data.removeListener(dataListener);
			data = null;
		}
		if (this.scrollableContainer != null) {
			this.scrollableContainer.dispose();
		}
		if (this.verticalScroll != null) {
			this.verticalScroll.dispose();
		}
		if (this.horizontalScroll != null) {
			this.horizontalScroll.dispose();
		}

		if (cellToGcMapping != null) {
			cellToGcMapping.clear();
		}
		if (cellCache != null) {
			cellCache.clear();
		}
		myCanvas.dispose();

	}

	/**
	 * @return le model.
	 * @throws IllegalStateException
	 *             si le modèle n'a pas encore été initialisé.
	 */
	public U getData() throws IllegalStateException {
		if (this.data == null) {
			throw new IllegalStateException("data has not been set");
		}
		return this.data;
	}

	/**
	 * @return le nombre de ligne à afficher
	 */
	public final int nbLine() {
		return getData().getAbsoluteEndLine() - getData().getAbsoluteStartLine();
	}

	/**
	 * @return le nombre de colonne à afficher
	 */
	public final int nbColumn() {
		return getData().getAbsoluteEndColumn() + 1
				- getData().getAbsoluteStartColumn();
	}

	/**
	 * Every cache is dropped before computeAdjusted* runs, since those methods read getDataWidth
	 * and getDataHeight, which would otherwise return sums cached for the previous content.
	 */
	private void resetCachesAndSize() {
		cellCache = null;
		cellToGcMapping.clear();
		dataHeight = null;
		dataWidth = null;
		computeAdjustedCanvasHeight();
		computeAdjustedCanvasWidth();
	}

	/**
	 * Assigns data to the grid.
	 * 
	 * @param data
	 *            The data to associate to the grid.
	 */
	public void setData(U data) {
		if (data == null) {
			throw new IllegalArgumentException("data cant be null");
		}
		if (this.data != null) {
			this.data.removeListener(dataListener);
			this.data.getSelection().removeListener(selectionListener);
		}

		this.data = data;
		resetCachesAndSize();
		this.data.addListener(dataListener);
		this.data.getSelection().addListener(selectionListener);
		setVerticalScrollData();

		setHorizontalScrollData();

		this.redraw();
	}

	/**
	 * Initie les datas des scrollbars verticals
	 */
	void setVerticalScrollData() {
		U data = getData();
		// ajustement de la taille du scrollable
		// on commence à faire le lien entre le grid et ses
		// scrollbar
		if (this.supportVerticalScroll) {
			verticalScroll.setMinimum(data.getAbsoluteStartLine()); // valeur
			// minimale
			verticalScroll.setMaximum(data.getAbsoluteEndLine() + 1); // valeur
			// maximale
			verticalScroll.setThumb(Math.max(getNbVisibleLine(true), 1)); // nombre
			// de
			// element
			// visible
			verticalScroll.setPageIncrement(1);
			verticalScroll.setIncrement(1);
			verticalScroll.setSelection(data.getStartLine());
		}
	}

	/**
	 * Initie les datas des scrollbars horizontals
	 */
	void setHorizontalScrollData() {
		U data = getData();
		if (this.supportHorizontalScroll) {
			horizontalScroll.setMinimum(data.getAbsoluteStartColumn()); // valeur
			// minimale
			horizontalScroll
					.setMaximum(data.getAbsoluteEndColumn() + 1); // valeur
			// maximale
			horizontalScroll.setThumb(Math
					.max(getNbVisibleColumn(true), 1)); // nombre de
			// element
			// visible
			horizontalScroll.setPageIncrement(1);
			horizontalScroll.setIncrement(1);
			horizontalScroll.setSelection(data.getStartColumn());
		}
	}

	/**
	 * Method that return the number of line with the entire content to be
	 * visible
	 * 
	 * @param strict
	 *            true for all the line to be visible, false if the last line is
	 *            allowed to not be visible (for example the half of the line is
	 *            visible)
	 * @return The number of line that is really visible (not counting the
	 *         hidden line)
	 */
	public int getNbVisibleLine(boolean strict) {
		U data = getData();
		int absoluteEndLine = data.getAbsoluteEndLine();

		if (fixedCellHeight) {
			int canvasHeight = myCanvas.getBounds().height;

			int sum = 0;
			for (int line = data.getStartLine(); line <= absoluteEndLine; line++) {
				sum += data.getLineHeigth(line);
				if (sum >= canvasHeight) {
					// For example, with a 100 px canvas and lines of 40, the sum first reaches 120
					// at the third line, giving 2 when strict and 3 otherwise. With a 120 px
					// canvas both give 3. In relative mode, or when the remaining lines fit, every
					// line from start to end counts.
					if (strict && sum != canvasHeight) {
						return line - data.getStartLine();
					} else {
						return line - data.getStartLine() + 1;
					}
				}

			}
		}
		return absoluteEndLine - data.getStartLine() + 1;
	}

	/**
	 * Methode qui indique le nombre de colonnes qui sont visibles.
	 * 
	 * @param strict
	 *            true for all the column to be visible, false if the last
	 *            column is allowed to not be visible (for example the half of
	 *            the column is visible)
	 * 
	 * @return Le nombre de colonnes visible à l'écran.
	 */
	public int getNbVisibleColumn(boolean strict) {

		U data = getData();
		int absoluteEndColumn = data.getAbsoluteEndColumn();

		if (fixedCellWidth) {
			int canvasWidth = myCanvas.getBounds().width;

			int sum = 0;
			for (int column = data.getStartColumn(); column <= absoluteEndColumn; column++) {
				sum += data.getColumnWidth(column);
				if (sum >= canvasWidth) {
					// Same rule as getNbVisibleLine, applied to column widths.
					if (strict && sum != canvasWidth) {
						return column - data.getStartColumn();
					} else {
						return column - data.getStartColumn() + 1;
					}
				}
			}
		}
		return absoluteEndColumn - data.getStartColumn() + 1;
	}

	/**
	 * 
	 * @return la dernière colonne visible à l'écran.
	 */
	public int lastVisibleColumn(boolean strict) {
		return getData().getStartColumn() + getNbVisibleColumn(strict) - 1;
	}

	/**
	 * 
	 * @return la dernière ligne visible à l'écran.
	 */
	public int lastVisibleLine(boolean strict) {
		return getData().getStartLine() + getNbVisibleLine(strict) - 1;
	}

	/**
	 * 
	 * @param line
	 * @return true si la ligne n'est pas affichée sur le grid à l'écran.
	 */
	public boolean isNotVisibleLine(int line, boolean strict) {
		if (line >= getData().getStartLine()
				&& line <= lastVisibleLine(strict)) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param column
	 * @return true si la colonne n'est pas affichée sur le grid à l'écran
	 */
	public boolean isNotVisibleColumn(int column, boolean strict) {
		if (column >= getData().getStartColumn()
				&& column <= lastVisibleColumn(strict)) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @return La sélection liée au grid.
	 */
	public Selection<T> getSelection() {
		return getData().getSelection();
	}

	/**
	 * Does nothing the selection is always set when the data is set
	 * 
	 * @param newSelection
	 */
	public void setSelection(Selection<T> newSelection) {

	}

	/**
	 * Fait défiler le grid pour que la cellule soit visible.
	 * 
	 * @param cell
	 */
	public void reveal(T cell) {
		if (cell == null) {
			throw new IllegalArgumentException("cell cant be null");
		}
		// reveal the line if not visible
		int line = cell.getLine();
		int startLine = getData().getStartLine();
		if (this.isNotVisibleLine(line, false)) {
			if (line < startLine) {
				revealAtRelativeLine(cell, 0);
			} else {
				// A cell below the view is placed two rows before the last, possibly partial, row.
				// With 10 rows visible it lands at relative line 8. Too few rows clamp to 0, the
				// top.
				int nbVisibleLine = getNbVisibleLine(false) - 2;
				revealAtRelativeLine(cell, (nbVisibleLine < 0) ? 0 : nbVisibleLine);
			}
		}
		// reveal the column if not visible
		int column = cell.getColumn();
		int startColumn = getData().getStartColumn();
		if (this.isNotVisibleColumn(column, false)) {
			if (column < startColumn) {
				revealAtRelativeColumn(cell, 0);
			} else {
				int nbVisibleColumn = getNbVisibleColumn(false) - 2;
				revealAtRelativeColumn(cell, (nbVisibleColumn < 0) ? 0 : nbVisibleColumn);
			}
		}
	}

	/**
	 * Fait défiler le grid pour afficher la cellule à la ligne relative donnée.
	 * 
	 * @param cell
	 *            The cell to reveal
	 * @param line
	 *            the line index where the cell must be revealed
	 */
	public void revealAtRelativeLine(T cell, int line) {
		if (cell == null) {
			throw new IllegalArgumentException("cell cant be null");
		}
		if (line < 0) {
			throw new IllegalArgumentException("line cant be < 0");
		}
		int newStartline = cell.getLine() - line;
		if (getData().getStartLine() != newStartline) {
			getData().setStartLine(newStartline);
		}
		// The bar is moved here because startLineModified refreshes only the horizontal bar's
		// data.
		if (this.supportVerticalScroll) {
			this.getVerticalScroll().setSelection(newStartline);
		}
	}

	/**
	 * Fait défiler le grid pour afficher la cellule à la colonne relative
	 * donnée.
	 * 
	 * @param cell
	 *            The cell to reveal at a relative column
	 * @param column
	 *            the column index where the cell must be revealed
	 */
	public void revealAtRelativeColumn(T cell, int column) {
		if (cell == null) {
			throw new IllegalArgumentException("cell cant be null");
		}
		if (column < 0) {
			throw new IllegalArgumentException("column cant be < 0");
		}
		int newStartColumn = cell.getColumn() - column;
		if (getData().getStartColumn() != newStartColumn) {
			getData().setStartColumn(newStartColumn);
		}
		// The bar is moved here because startColumnModified refreshes only the vertical bar's
		// data.
		if (this.supportHorizontalScroll) {
			this.getHorizontalScroll().setSelection(newStartColumn);
		}

	}

	/**
	 * Indique la ligne relative correspondant à cette cellule.
	 * 
	 * @param cell
	 */
	public int getRelativeLine(T cell) {
		if (cell == null) {
			throw new IllegalArgumentException("cell cant be null");
		}
		return cell.getLine() - getData().getStartLine();
	}

	/**
	 * Indique la colonne relative correspondant à la cellule.
	 * 
	 * @param cell
	 */
	public int getRelativeColumn(T cell) {
		if (cell == null) {
			throw new IllegalArgumentException("cell cant be null");
		}
		return cell.getColumn() - getData().getStartColumn();
	}

	/**
	 * Canvas qui garde un ratio 4:3 lorsqu'une seule dimension est imposée.
	 */
	private static class MyCanvas extends Canvas {
		public MyCanvas(Composite parent, int style) {
			super(parent, style);
		}

		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			Point size = new Point(wHint, hHint);
			// Keeps a 4:3 ratio when one hint is given. For example, hHint 300 gives 400 x 300,
			// and hHint 301 gives 401 x 300 because the remainder modulo 0.75 is cut off. wHint
			// 300 gives 300 x 225. When both hints are given they are returned unchanged.
			if (wHint == SWT.DEFAULT && hHint == SWT.DEFAULT) {
				size = super.computeSize(wHint, hHint, changed);
			} else if (wHint == SWT.DEFAULT) {
				size.y = (int) (hHint - (hHint % 0.75));
				size.x = (int) (hHint / 0.75);
			} else if (hHint == SWT.DEFAULT) {
				size.x = (int) (wHint - (wHint % 0.75));
				size.y = (int) ((wHint * 0.75));
			}
			return size;
		}
	}

	public boolean isFixedCellWidth() {
		return fixedCellWidth;
	}

	public boolean isFixedCellHeight() {
		return fixedCellHeight;
	}

	public void setFixedCellWidth(boolean fixedCellWidth) {
		this.fixedCellWidth = fixedCellWidth;
	}

	public void setFixedCellHeight(boolean fixedCellHeight) {
		this.fixedCellHeight = fixedCellHeight;
	}

	public CellRendererFactory getCellRendererFactory() {
		return cellRendererFactory;
	}

	public void setCellRendererFactory(CellRendererFactory cellRendererFactory) {
		this.cellRendererFactory = cellRendererFactory;
	}

	/**
	 * Increase the ignoreNextRedraw counter
	 */
	public void ignoreNextRedraw() {
		ignoreNextRedrawCount++;
	}

	/**
	 * Indicates wether a draw have to be done or not. The method inverse the
	 * semantic of the method ignoreNextRedraw.
	 */
	public boolean canDraw() {
		if (ignoreNextRedrawCount == 0) {
			return true;
		}
		return false;
	}

}
