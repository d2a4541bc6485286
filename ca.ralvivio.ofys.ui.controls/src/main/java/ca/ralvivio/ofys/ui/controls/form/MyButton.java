package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.FontAwareButton;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A push button that is its own IControl. It keeps the image last passed to setImage and releases
 * it when the button is disposed.
 */
public class MyButton extends FontAwareButton implements IControl
{
  private static int STANDARD_BUTTON_WIDTH;

  public static int getStandardButtonHeight()
  {
    return 30;
  }

  public static int getStandardButtonWidth()
  {
    return STANDARD_BUTTON_WIDTH;
  }

  private Image imageIcon;


  /**
   * Runs once at class load, so the width is fixed for the whole session: 130 on Carbon, 100
   * elsewhere.
   */
  static
  {
    if (UI.OS_CARBON)
    {
      STANDARD_BUTTON_WIDTH = 130;
    }
    else
    {
      STANDARD_BUTTON_WIDTH = 100;
    }
  }

  /**
   * MyButton
   * @param parent
   * @param text
   * @param style
   * @param formToolkit
   */
  public MyButton(Composite parent, String text, int style, FormToolkit formToolkit)
  {
    // SWT.FLAT and the toolkit background are applied only when a toolkit is given, and to push
    // buttons only: on GTK a background colour hides the tick of check boxes and radio buttons,
    // which show their parent's background anyway.
    super(parent, style | (formToolkit == null || (style & (SWT.CHECK | SWT.RADIO)) != 0 ? 0 : SWT.FLAT));
    if (text != null)
    {
      setText(text);
    }
    if (formToolkit != null && (style & (SWT.CHECK | SWT.RADIO)) == 0)
    {
      setBackground(formToolkit.getColors().getBackground());
    }
    this.initialize();
  }

  /**
   * MyButton
   * @param parent
   * @param style
   */
  public MyButton(Composite parent, int style)
  {
    super(parent, style);
    this.initialize();
  }

  private void initialize()
  {
    this.addDisposeListener(new DisposeListener()
    {
      /**
       * widgetDisposed
       * @param event DisposeEvent
       */
      @Override
      public void widgetDisposed(DisposeEvent event)
      {
        // Releases the image from the latest setImage call, unless it is already disposed.
        if (imageIcon != null && !imageIcon.isDisposed())
        {
          ResourceGetter.dispose(imageIcon);
        }
      }
    });
  }

  /**
   * getControl
   * @return Control
   */
  @Override
  public Control getControl()
  {
    return this;
  }

  /**
   * getButton
   * @return Button
   */
  public Button getButton()
  {
    return this;
  }



  /**
   * setImage
   * @param image Image
   */
  @Override
  public void setImage(Image image)
  {
    if (this.imageIcon != null && this.imageIcon.isDisposed())
    {
      ResourceGetter.dispose(imageIcon);
    }
    // Only the newest image is remembered; the dispose listener releases only this one.
    this.imageIcon = image;
    super.setImage(image);
  }

  /**
   * setText
   * @param text String
   */
  @Override
  public void setText(String text)
  {
    // A null text becomes a single space on Carbon and an empty string elsewhere, so null never
    // reaches Button.setText.
    super.setText(text == null ? (UI.OS_CARBON ? " " : "") : text);
  }

  /**
   * getSelection
   * @return boolean
   */
  @Override
  public boolean getSelection()
  {
    // Returns false once the button is disposed, instead of letting SWT throw on access.
    return this.isDisposed() ? false : super.getSelection();
  }

}
