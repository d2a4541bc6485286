package ca.ralvivio.ofys.ui.controls.grid;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each cell type string to one renderer. Once dispose() has run, every method throws
 * IllegalStateException, dispose() included.
 */
public class CellRendererFactory {

    private Map<String, CellRenderer<?, ?>> renderers;
    private boolean isDisposed;

    /**
     * Construct the cell renderer factory
     */
    public CellRendererFactory() {
        this.renderers = new HashMap<String, CellRenderer<?, ?>>();
    }

    /**
     * Return the associated cell renderer
     * 
     * @param cell
     *            the cell constructed from the constructing cell factory
     * @return the associated cell renderer
     */
    public CellRenderer<?, ?> getCellRenderer(Cell cell) {
        // Looks up the renderer by cell.getType(). Returns null for an unregistered type.
        checkIfNotDisposed();
        return renderers.get(cell.getType());
    }

    /**
     * Return the associated cell renderer
     * 
     * @param cellType
     *            the cell type
     * @return the associated cell renderer
     */
    public CellRenderer<?, ?> getCellRenderer(String cellType) {
        checkIfNotDisposed();
        return renderers.get(cellType);
    }

    /**
     * Register a new renderer into the factory
     * 
     * @param cellType
     *            the cell type associated to the given renderer
     * @param renderer
     *            the renderer
     */
    public void registerCellRenderer(String cellType, CellRenderer<?, ?> renderer) {
        checkIfNotDisposed();
        // This check only runs with assertions enabled. Without them, a null key or renderer is
        // stored, since HashMap accepts nulls.
        assert cellType != null && renderer != null;
        // Duplicates are rejected rather than replaced, so unregister a type before giving it a
        // new renderer.
        if (renderers.containsKey(cellType)) {
            throw new IllegalArgumentException("cellType " + cellType + " is already registered");
        }
        renderers.put(cellType, renderer);
    }

    /**
     * Unregister the given cell type
     * 
     * @param cellType
     *            the cell type to unregister
     */
    public void unregisterCellRenderer(String cellType) {
        checkIfNotDisposed();
        // Removing a type that was never registered does nothing.
        renderers.remove(cellType);
    }

    /**
     * dispose the factory
     */
    public void dispose() {
        checkIfNotDisposed();
        // The renderers are dropped without calling their dispose(), so the caller must release
        // them.
        renderers.clear();
        renderers = null;
        isDisposed = true;
    }

    private void checkIfNotDisposed() {
        if (isDisposed) {
            throw new IllegalStateException("factory is disposed");
        }
    }
}
