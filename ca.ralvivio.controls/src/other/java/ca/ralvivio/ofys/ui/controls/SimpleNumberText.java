/*
 * Masked text field limited to integers. Every constructor installs a fresh NumberMask and turns
 * off auto-traversal, setMask rejects any other mask type, and the public auto-traversal setter is
 * overridden to do nothing. getNumber and setNumber convert between Integer and text, and setText
 * normalizes input through the mask before storing it.
 */
package ca.ralvivio.ofys.ui.controls;

import org.apache.commons.lang.math.NumberUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SimpleNumberText extends MyMaskedText {

  private final NumberMask defaultMask;


  public SimpleNumberText(Composite parent, FormToolkit formToolkit) {

    super(parent, formToolkit);
    this.defaultMask = new NumberMask();
    super.setMask(this.defaultMask);
    super.setAutoTraverseTabNextOnMaskLimit(false);
  }

  public SimpleNumberText(Composite parent, int style, FormToolkit formToolkit) {

    super(parent, style, formToolkit);
    this.defaultMask = new NumberMask();
    super.setMask(this.defaultMask);
    super.setAutoTraverseTabNextOnMaskLimit(false);
  }

  public SimpleNumberText(Composite parent, int style) {

    super(parent, style);
    this.defaultMask = new NumberMask();
    super.setMask(this.defaultMask);
    super.setAutoTraverseTabNextOnMaskLimit(false);

  }

  /**
   * @param text
   */
  public SimpleNumberText(Text text) {

    super(text);
    this.defaultMask = new NumberMask();
    super.setMask(this.defaultMask);
    super.setAutoTraverseTabNextOnMaskLimit(false);
  }

  /**
   * @see ca.ralvivio.ofys.ui.controls.MyMaskedText#setMask(ca.ralvivio.ofys.ui.controls.MyMask)
   */
  public void setMask(MyMask mask) {

    // A null mask fails the instanceof test and is rejected as well.
    if (mask instanceof NumberMask) {
      super.setMask(mask);
    }
    else
      throw new IllegalArgumentException("mask must be instance of NumberMask");

  }

  /**
   * @see ca.ralvivio.ofys.ui.controls.MyMaskedText#setAutoTraverseTabNextOnMaskLimit(boolean)
   */
  public void setAutoTraverseTabNextOnMaskLimit(boolean autoTraverseTabNextOnMaskLimit) {

  }

  /**
   * @see ca.ralvivio.ofys.ui.controls.MyMaskedText#getMask()
   */
  public NumberMask getMask() {

    // The cast relies on setMask here admitting only NumberMask instances.
    return (NumberMask)super.getMask();
  }

  public void setNumber(Integer number) {

    if (number == null) {
      setText(null);
    }
    else
      setText(number.toString());
  }

  public void setNumberKeepSelection(Integer number) {

    if (number == null) {
      setTextKeepSelection(null);
    }
    else
      setTextKeepSelection(number.toString());
  }

  public Integer getNumber() {

    final String text = getText();
    // Empty text and a lone minus stand for no number yet and give null; text that overflows int
    // also gives null through the catch.
    if (text == null || text.length() == 0 || (text.length() == 1 && text.charAt(0) == '-'))
      return null;
    try {
      return Integer.valueOf(text);
    }
    catch (Exception e) {
      return null;
    }
  }

  @Override
  public void setText(String s) {

    // Normalization runs only when isValidNotSetText() is false; null text passes straight to
    // setRawText.
    if(s != null && getMask() != null && !isValidNotSetText()){
      s = getMask().apply(s);
      final SimpleNumberText snt = this;
      // Filtered text that is not a number, or lies below the mask minimum, is replaced by the
      // minimum; with the default mask "abc" filters to "" and becomes "-2147483648".
      if(!NumberUtils.isNumber(s) || Integer.parseInt(s) < snt.getMask().getMinimum()){
        s = String.valueOf(snt.getMask().getMinimum());
      }
    }
    setRawText(s);
  }

}
