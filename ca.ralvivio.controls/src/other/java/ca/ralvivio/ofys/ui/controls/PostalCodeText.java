/*
 * Wraps a MyMaskedText and switches its mask by country. For Canada it installs the Canadian
 * postal code mask and sets two valid-style bits; for anything else it removes the mask and clears
 * one of those bits. The text accessors delegate to the wrapped control. country starts null, and
 * nothing here sets a mask until setCountry is called.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PostalCodeText {

  private final MyMaskedText maskedText;

  private String country;

  /**
   *
   * @param text
   */
  public PostalCodeText(Text text) {

    super();
    this.maskedText = new MyMaskedText(text);
  }

  /**
   *
   * @param parent
   * @param style
   * @param formToolkit
   */
  public PostalCodeText(Composite parent, int style, FormToolkit formToolkit) {

    super();
    this.maskedText = new MyMaskedText(parent, style, formToolkit);
  }

  /**
   *
   * @param parent
   * @param style
   */
  public PostalCodeText(Composite parent, int style) {

    super();
    this.maskedText = new MyMaskedText(parent, style);
  }

  /**
   *
   * @return Gets the maskedText.
   */
  public MyMaskedText getMaskedText() {

    return this.maskedText;
  }

  /**
   *
   * @return Gets the country.
   */
  public String getCountry() {

    return this.country;
  }

  /**
   * Sets the country.
   *
   * @param country
   *          The country to set.
   */
  public void setCountry(String country) {

    this.country = country;
    // The comparison ignores case, so "canada" and "CANADA" both match; null or any other value
    // takes the else branch.
    if ("CANADA".equalsIgnoreCase(country) == true) {
      this.maskedText.setMask(MyMasks.canadaPostalCode);
      // Bits 8 and 2 are ORed in here, but the else branch clears only 8, so bit 2 stays set after
      // switching away from Canada.
      this.maskedText.setValidStyle(this.maskedText.getValidStyle() | 8 | 2);
    } else {
      this.maskedText.setMask((MyMask)null);
      this.maskedText.setValidStyle(this.maskedText.getValidStyle() & ~8);
    }
  }

  /**
   * @see ca.ralvivio.ofys.ui.controls.MyMaskedText#getText()
   */
  public String getText() {

    return this.maskedText.getText();
  }

  /**
   * @see ca.ralvivio.ofys.ui.controls.MyMaskedText#setText(java.lang.String)
   */
  public void setText(String string) {

    // setText and setRawText both go through the wrapped setRawText.
    this.maskedText.setRawText(string);
  }

  /**
   * @see ca.ralvivio.ofys.ui.controls.MyMaskedText#setRawText(java.lang.String)
   */
  public void setRawText(String string) {

    this.maskedText.setRawText(string);
  }

  /**
   * @see ca.ralvivio.ofys.ui.controls.MyMaskedText#setRawTextKeepSelection(java.lang.String)
   */
  public void setRawTextKeepSelection(String string) {

    this.maskedText.setRawTextKeepSelection(string);
  }

  /**
   * @see ca.ralvivio.ofys.ui.controls.MyMaskedText#getControl()
   */
  public Control getControl() {

    return this.maskedText.getControl();
  }

}
