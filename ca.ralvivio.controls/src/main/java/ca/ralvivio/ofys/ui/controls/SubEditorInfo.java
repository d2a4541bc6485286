/*
 * Immutable holder that ties an editor part to the page it occupies inside a multi-page editor.
 * All three values are fixed at construction and read back through getters, and toString prints
 * them for logging.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.ui.IEditorPart;

public class SubEditorInfo {

  /**
   * Page index as given to the constructor; no range check is made, so any int is stored
   * unchanged.
   */
  private final int page;
  private final IEditorPart editorPart;
  private final IMultiPageEditorPart multiPageEditorPart;

  /**
   * @param page
   * @param editorPart
   * @param multiPageEditorPart
   */
  public SubEditorInfo(
      int page,
      IEditorPart editorPart,
      IMultiPageEditorPart multiPageEditorPart) {

    super();
    this.page = page;
    this.editorPart = editorPart;
    this.multiPageEditorPart = multiPageEditorPart;
  }

  /**
   *
   * @return Gets the page.
   */
  public int getPage() {

    return this.page;
  }

  /**
   *
   * @return Gets the multiPageEditorPart.
   */
  public IMultiPageEditorPart getMultiPageEditorPart() {

    return this.multiPageEditorPart;
  }

  /**
   *
   * @return Gets the editorPart.
   */
  public IEditorPart getEditorPart() {

    return this.editorPart;
  }

  @Override
  public String toString() {

    return String.format("SubEditorInfo [page=%s, editorPart=%s, multiPageEditorPart=%s]",
        this.page,
        this.editorPart,
        this.multiPageEditorPart);
  }

}
