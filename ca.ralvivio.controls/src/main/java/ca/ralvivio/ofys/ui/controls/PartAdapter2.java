package ca.ralvivio.ofys.ui.controls;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * A default implementation of the IPartListener2 interface.
 * <p>
 * Subclasses should override any methods the implement the handling they are interested in.
 * <p>
 */
public class PartAdapter2 implements IPartListener2 {
  /**
   * Every callback is empty. A subclass overrides only the events it handles, and the others stay
   * no-ops.
   */
  public void partActivated(IWorkbenchPartReference partRef) {

  }

  public void partBroughtToTop(IWorkbenchPartReference partRef) {

  }

  public void partClosed(IWorkbenchPartReference partRef) {

  }

  public void partDeactivated(IWorkbenchPartReference partRef) {

  }

  public void partHidden(IWorkbenchPartReference partRef) {

  }

  public void partInputChanged(IWorkbenchPartReference partRef) {

  }

  public void partOpened(IWorkbenchPartReference partRef) {

  }

  public void partVisible(IWorkbenchPartReference partRef) {

  }

}
