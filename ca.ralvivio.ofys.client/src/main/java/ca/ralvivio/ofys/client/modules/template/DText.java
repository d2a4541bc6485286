/*
 * Models a free-text template field with an optional maximum length, size, data type and wrap
 * flag. It is written as a <text .../> tag or as a ${name;!!!!} placeholder, and parse reads text
 * tags back with their spans.
 */
package ca.ralvivio.ofys.client.modules.template;

import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DText extends DField {
  public Integer maxLen;
  public Integer width;
  public Integer height;
  public TypeDeDonnee typeDeDonnee = TypeDeDonnee.S_O;
  public Boolean wrap;

  public DText() {
    super();
  }

  public DText(String name, Integer maxLen, boolean required, TypeDeDonnee typeDonnee, Boolean wrap) {
    this.name = name;
    this.maxLen = maxLen;
    this.required = required;
    this.wrap = wrap;
    this.typeDeDonnee = typeDonnee == null ? TypeDeDonnee.S_O : typeDonnee;
  }

  /**
   * Attributes are recognized only in the order maxlen, width, height, typeDeDonnee, wrap,
   * required; the lower-case maxlen matches what format writes.
   */
  public static Pattern pattern = Pattern.compile("<text\\s*" + nameRegExp
      + "(maxlen=(\\d+))?\\s*(width=(\\d+))?\\s*(height=(\\d+))?\\s*(typeDeDonnee=(\\d+))?\\s*(wrap=(0|1))?\\s*(required)?\\s*/>");

  public static List<DField> parse(String text) {
    List<DField> list = new ArrayList<>();
    Matcher matcher = pattern.matcher(text);
    int start = 0;

    while (matcher.find(start)) {
      DText d = new DText();
      d.start = matcher.start();
      d.end = matcher.end();
      d.name = matcher.group(2);
      d.maxLen = matcher.group(4) == null ? null : Integer.valueOf(Integer.parseInt(matcher.group(4)));
      d.width = matcher.group(6) == null ? null : Integer.valueOf(Integer.parseInt(matcher.group(6)));
      d.height = matcher.group(8) == null ? null : Integer.valueOf(Integer.parseInt(matcher.group(8)));
      // An absent or unknown data type number leaves null here, although the constructor never
      // stores null.
      d.typeDeDonnee = matcher.group(10) == null ? null : TypeDeDonnee.from(Integer.parseInt(matcher.group(10)));
      d.wrap = matcher.group(12) == null ? null : new Boolean(Integer.parseInt(matcher.group(12)) == 1);
      d.required = StringUtils.isNotBlank(matcher.group(13));

      list.add(d);
      start = matcher.end();
    }
    return list;
  }

  @Override
  public String format() {

    String s = "<text name=\"" + name + "\" ";
    // For name note, maxLen 40, type S_O, wrap true and not required, this yields <text
    // name="note" maxlen=40 typeDeDonnee=0 wrap=1 />.
    if (maxLen != null) {
      s += "maxlen=" + maxLen + " ";
    }

    if (width != null) {
      s += "width=" + width + " ";
    }

    if (height != null) {
      s += "height=" + height + " ";
    }

    if (typeDeDonnee != null) {
      s += "typeDeDonnee=" + typeDeDonnee.getValue() + " ";
    }


    if (wrap != null) {
      s += "wrap=" + (wrap ? 1 : 0) + " ";
    }

    if (required) {
      s += "required";
    }

    s += "/>";
    return s;
  }

  @Override
  public String formatMedo() {
    // ${name;!!!!}
    String s = "${" + name + ";";

    // One '!' per allowed character, so maxLen 4 gives ${note;!!!!}; a null maxLen gives ${note;},
    // which parseMedo reads back as text with no limit.
    if (maxLen != null) {
      s += StringUtils.toLength('!', maxLen);
    }

    s += "}";
    return s;
  }


}
