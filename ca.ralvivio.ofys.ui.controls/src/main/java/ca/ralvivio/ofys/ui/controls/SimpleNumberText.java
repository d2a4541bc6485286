/*
 * Text field restricted to a NumberMask. Every constructor installs a default mask and turns off
 * auto-tab on the mask limit, and setText clamps masked input to the mask minimum. The setNumber
 * overloads write numbers into the field, getNumber parses the text back as an Integer, and Round
 * supplies the decimal rounding.
 */
package ca.ralvivio.ofys.ui.controls;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SimpleNumberText extends MyMaskedText {
    private final NumberMask defaultMask = new NumberMask();

    public SimpleNumberText(Composite parent, FormToolkit formToolkit) {
        super(parent, formToolkit);
        super.setMask(defaultMask);
        // Calls the superclass directly because this class's own override ignores the flag.
        super.setAutoTraverseTabNextOnMaskLimit(false);
    }

    public SimpleNumberText(Composite parent, int style, FormToolkit formToolkit) {
        super(parent, style, formToolkit);
        super.setMask(defaultMask);
        super.setAutoTraverseTabNextOnMaskLimit(false);
    }

    public SimpleNumberText(Composite parent, int style) {
        super(parent, style);
        super.setMask(defaultMask);
        super.setAutoTraverseTabNextOnMaskLimit(false);
    }

    @Override
    public void setMask(MyMask mask) {
        // A null mask also fails the instanceof check and is rejected.
        if(mask instanceof NumberMask) {
            super.setMask(mask);
        } else {
            throw new IllegalArgumentException("mask must be instance of NumberMask");
        }
    }

    @Override
    public NumberMask getMask() {
        return (NumberMask)super.getMask();
    }
    @Override
    public void setAutoTraverseTabNextOnMaskLimit(
            boolean autoTraverseTabNextOnMaskLimit) {
        // no effect
    }

    public void setNumber(Integer number) {
        if(number == null) {
            setText(null);
        } else {
            setText(number.toString());
        }
    }

    public void setNumber(Short number) {
        if(number == null) {
            setText(null);
        } else {
            setText(number.toString());
        }
    }

    public void setNumber(Double number , int dec) {
        if(number == null) {
            setText(null);
        } else {
            setText(Round(number,dec).toString());
        }
    }
    
    public void setNumberKeepSelection(Integer number) {
        if(number == null) {
            setTextKeepSelection(null);
        } else {
            setTextKeepSelection(number.toString());
        }
    }

    public Integer getNumber() {
        String text = getText();
        // Empty text, a lone minus sign still being typed, or text Integer cannot parse (such as a
        // value beyond int range) all yield null rather than an exception.
        if(text == null || text.length() == 0) {
            return null;
        }
        if(text.length() == 1 && text.charAt(0) == '-') {
            return null;
        }
        try {
            return Integer.valueOf(text);
        } catch(Exception e) {
            return null;
        }
    }

    @Override
    public void setText(String s) {
        if(s != null && getMask() != null && !this.isValidNotSetText()) {
            s = this.getMask().apply(s);
            // Non-numeric or too-small results are replaced by the minimum; for example, with a
            // minimum of 1, a masked result of "0" is stored as "1". Null text skips this step and
            // clears the field.
            if (!NumberUtils.isNumber(s) || Integer.parseInt(s) < this.getMask().getMinimum() ) {
                s = String.valueOf(this.getMask().getMinimum());
            }
        }
        setRawText(s);
    }
    public static Double Round(Number value, int digits) {
        Double d = null;
        if(value == null) {
            return null;
        }
      // Digits 0 to 3 round through float and Math.round. For example, Round(1.26, 1) gives 12.6,
      // rounded to 13, divided by 10.0, which is 1.3.
      if(digits == 0) {
        d = new Double(Math.round(value.floatValue() * 1) / 1.0);
      }
      if(digits == 1) {
        d = new Double(Math.round(value.floatValue() * 10) / 10.0);
      }
      if(digits == 2) {
        d = new Double(Math.round(value.floatValue() * 100) / 100.0);
      }
      if(digits == 3) {
          d = new Double(Math.round(value.floatValue() * 1000) / 1000.0);
        }
      if(d == null) {
          double v = value.doubleValue();
          // Other digit counts use BigDecimal HALF_UP, where negative digits round to the left of
          // the point (Round(1234, -1) is 1230.0). NaN and infinities are returned as they are
          // because BigDecimal cannot hold them.
          d = (Double.isNaN(v) || Double.isInfinite(v)) ? v : BigDecimal.valueOf(v).setScale(digits, RoundingMode.HALF_UP).doubleValue();
      }
      return d;
    }
}
