/*
 * Styled text control that highlights parts of its text. setTextWithDefaultStyleRanges sets the
 * text and marks each bracketed run in bold red, while getStyleRangesList builds bold blue ranges
 * from given patterns for the caller to apply. Whenever the control gains focus it passes focus on
 * to the next control. The five colors are passed to ResourceGetter.dispose when the widget is
 * disposed.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class MyStyledText extends StyledText {
  private final Color black = ResourceGetter.getColor(0, 0, 0);
  private final Color white = ResourceGetter.getColor(255, 255, 255);
  private final Color red = ResourceGetter.getColor(255, 0, 0);
  private final Color green = ResourceGetter.getColor(0, 255, 0);
  private final Color blue = ResourceGetter.getColor(0, 0, 255);

  public MyStyledText(Composite parent) {
    this(parent, 8391242);
  }

  public MyStyledText(Composite parent, int style) {
    super(parent, style);
    
    setForeground(this.black);

    addDisposeListener(new DisposeListener() {
      
      @Override
      public void widgetDisposed(DisposeEvent e) {
        ResourceGetter.dispose(black);
        ResourceGetter.dispose(white);
        ResourceGetter.dispose(red);
        ResourceGetter.dispose(green);
        ResourceGetter.dispose(blue);
      }
    });
    
    // Focus never stays here: traversing to the next tab stop runs every time focus arrives.
    addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent fe) {
        ((Control) fe.getSource()).traverse(SWT.TRAVERSE_TAB_NEXT);
      }
    });
  }

  /**
   * Dès que le texte est défini, on définit aussi les styles relativement
   * au texte. Dans cette version par défaut, tout ce qui est entre
   * crochets ([ ]) est affiché en rouge.
   * @param text
   */
  public void setTextWithDefaultStyleRanges(String text) {
    super.setText(text);
    setStyleRanges(getStyleRanges(text));
  }

  /**
   * Matches "[", then one or more of the listed characters (letters, digits, space and others),
   * then "]"; the brackets themselves cannot appear inside a run, and empty brackets never match.
   */
  private static final Pattern p = Pattern.compile("\\x5b['-+> \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffda-zA-Z0-9]+\\x5d");
  
  public StyleRange[] getStyleRanges(String s) {
    Matcher m = p.matcher(s);
    List<StyleRange> l = new ArrayList<StyleRange>();
    while (m.find()) {
      // start + 1 and length - 2 leave the brackets out: in "ab [X1] c" the match spans 3 to 7,
      // giving a range at 4 of length 2 that covers "X1".
      StyleRange sr = new StyleRange(m.start() + 1, m.end() - m.start() - 2, this.red, null, SWT.BOLD);
      l.add(sr);
    }
    
    StyleRange[] sr = new StyleRange[l.size()];
    int i = 0;
    Iterator<StyleRange> iter = l.iterator();
    while (iter.hasNext()) {
      sr[i] = iter.next();
      i++;
    }
      
    return sr;
  }

  /**
   * Duplicate entries are dropped and the rest are joined as "(a)|(b)", so each entry is read as a
   * regular expression rather than literal text; ["ab", "cd", "ab"] gives "(ab)|(cd)". A null list
   * returns null, and each range covers the whole match.
   */
  public StyleRange[] getStyleRangesList(String s, List<String> list) {
    StyleRange[] srs = null;
    String pattern = "";
    List<String> newList = new ArrayList<String>();
    if (list != null) {
      for (String var : list) {
        if (newList.contains(var)) {
          continue;
        }
        newList.add(var);
        pattern += (pattern.length() == 0 ? "" : "|") + "(" + var + ")";
      }
      Pattern p = Pattern.compile(pattern);
      Matcher m = p.matcher(s);
      List<StyleRange> l = new ArrayList<StyleRange>();
      while (m.find()) {
        StyleRange sr = new StyleRange(m.start(), m.end() - m.start(), this.blue, null, SWT.BOLD);
        l.add(sr);
      }
      srs = new StyleRange[l.size()];
      int i = 0;
      for (StyleRange styleRange : l) {
        srs[i] = styleRange;
        i++;
      }
      return srs;
    }
    return srs;
  }
}
