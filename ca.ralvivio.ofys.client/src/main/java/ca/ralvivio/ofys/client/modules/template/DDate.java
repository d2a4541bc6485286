/*
 * Models a date field of a template. It writes itself as a <date .../> tag or a ${name;Date}
 * placeholder, and parse scans text for date tags and turns each one into a DDate that carries its
 * span.
 */
package ca.ralvivio.ofys.client.modules.template;

import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DDate extends DField {
  public Boolean allowPast;
  public Boolean allowFuture;
  public Boolean todayAuto;

  public DDate() {
    super();
  }

  public DDate(String name, Boolean allowPast, Boolean allowFuture, Boolean todayAuto, boolean required) {
    this.name = name;
    this.allowPast = allowPast;
    this.allowFuture = allowFuture;
    this.todayAuto = todayAuto;
    this.required = required;
  }

  @Override
  public String format() {
    // <date name="" [allowPast=0|1] [allowFuture=0|1] [todayAuto=0|1] [required] />
    // todayAuto => permet d'indiquer que par défaut la date sera celle d'aujourd'hui

    String s = "<date name=\"%s\" ";
    s = String.format(s, name);

    // A null flag is left out of the tag; for name visit, allowPast true, allowFuture null,
    // todayAuto false and required, the result is <date name="visit" allowPast=1 todayAuto=0
    // required />.
    if (allowPast != null) {
      s += "allowPast=" + (allowPast ? 1 : 0) + " ";
    }

    if (allowFuture != null) {
      s += "allowFuture=" + (allowFuture ? 1 : 0) + " ";
    }

    if (todayAuto != null) {
      s += "todayAuto=" + (todayAuto ? 1 : 0) + " ";
    }

    if (required) {
      s += "required ";
    }

    s += "/>";
    return s;
  }

  @Override
  public String formatMedo() {
    // ${name;Date}
    return "${" + name + ";Date}";
  }

  /**
   * Groups 1 and 2 come from nameRegExp, so the flags land in groups 4, 6 and 8 and required in
   * group 9; the attributes are recognized only in this order.
   */
  public static Pattern pattern = Pattern.compile("<date\\s*" + nameRegExp
      + "(allowPast=(0|1))?\\s*(allowFuture=(0|1))?\\s*(todayAuto=(0|1))?\\s*?\\s*(required)?\\s*/>");

  public static List<DField> parse(String text) {
    // format
    // <date name="" [allowPast=0|1] [allowFuture=0|1] [todayAuto=0|1] [required] />
    // todayAuto => permet d'indiquer que par défaut la date sera celle d'aujourd'hui
    List<DField> list = new ArrayList<>();
    Matcher matcher = pattern.matcher(text);
    int start = 0;

    while (matcher.find(start)) {
      DDate d = new DDate();
      d.start = matcher.start();
      d.end = matcher.end();
      d.name = matcher.group(2);

      // An absent flag stays null rather than false, so format leaves it out again on output.
      d.allowPast = matcher.group(4) == null ? null : new Boolean(Integer.parseInt(matcher.group(4)) == 1);
      d.allowFuture = matcher.group(6) == null ? null : new Boolean(Integer.parseInt(matcher.group(6)) == 1);
      d.todayAuto = matcher.group(8) == null ? null : new Boolean(Integer.parseInt(matcher.group(8)) == 1);

      d.required = StringUtils.isNotBlank(matcher.group(9));

      list.add(d);
      start = matcher.end();
    }
    return list;
  }
}
