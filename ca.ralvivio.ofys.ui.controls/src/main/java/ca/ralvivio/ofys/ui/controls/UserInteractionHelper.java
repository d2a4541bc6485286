/*
 * Shows information, warning and error messages to the user, always parented to the Shell given at
 * construction. The one-argument forms pass the message straight to MessageUtil. The forms that
 * take button labels build a MyMessageDialogBuilder with the message, the labels, the default
 * button, an image type and a title looked up in Messages, then return the int that buildAndOpen
 * yields.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

import org.eclipse.swt.widgets.Shell;

public class UserInteractionHelper
  implements IUserInteractionHelper
{
  /**
   * Owner of every dialog this helper opens; it is set once by the constructor and never
   * reassigned.
   */
  private Shell shell = null;
  
  public UserInteractionHelper(Shell shell)
  {
    this.shell = shell;
  }
  
  public void info(String msg)
  {
    MessageUtil.infoMsg(this.shell, msg);
  }
  

  /**
   * The caller supplies its own buttons, and defaultButtonIndex picks one of buttonLabels; the
   * result of buildAndOpen is returned unchanged.
   */
  public int info(String msg, String[] buttonLabels, int defaultButtonIndex)
  {
    MyMessageDialogBuilder dlb = new MyMessageDialogBuilder();
    dlb.setParent(this.shell);
    dlb.setMessage(msg);
    dlb.setButtonLabels(buttonLabels);
    dlb.setDefaultButton(defaultButtonIndex);
    dlb.setImageType(2);
    // The title is resolved through Messages under the key INFORMATION, with an empty argument
    // array.
    dlb.setTitle(Messages.getString("INFORMATION", new String[0]));
    return dlb.buildAndOpen();
  }
  
  public void warning(String msg)
  {
    MessageUtil.warningMsg(this.shell, msg);
  }
  
  /**
   * Same steps as the button form of info; only the image type and the title key AVERTISSEMENT
   * differ.
   */
  public int warning(String msg, String[] buttonLabels, int defaultButtonIndex)
  {
    MyMessageDialogBuilder dlb = new MyMessageDialogBuilder();
    dlb.setParent(this.shell);
    dlb.setMessage(msg);
    dlb.setButtonLabels(buttonLabels);
    dlb.setDefaultButton(defaultButtonIndex);
    dlb.setImageType(4);
    dlb.setTitle(Messages.getString("AVERTISSEMENT", new String[0]));
    return dlb.buildAndOpen();
  }
  
  /**
   * Same steps again, with its own image type and the title key ERREUR.
   */
  public int error(String msg, String[] buttonLabels, int defaultButtonIndex)
  {
    MyMessageDialogBuilder dlb = new MyMessageDialogBuilder();
    dlb.setParent(this.shell);
    dlb.setMessage(msg);
    dlb.setButtonLabels(buttonLabels);
    dlb.setDefaultButton(defaultButtonIndex);
    dlb.setImageType(1);
    dlb.setTitle(Messages.getString("ERREUR", new String[0]));
    return dlb.buildAndOpen();
  }
  
  public void error(String msg)
  {
    MessageUtil.errorMsg(this.shell, msg);
  }
}
