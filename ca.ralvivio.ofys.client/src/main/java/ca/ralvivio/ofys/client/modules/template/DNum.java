/*
 * Models a numeric template field with an optional maximum, number of decimals and measure type.
 * It is written as a <num .../> tag or as a ${name;99.99} placeholder of nines, and parse reads
 * num tags back with their spans.
 */
package ca.ralvivio.ofys.client.modules.template;

import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DNum extends DField {
  public Number max;
  public Integer digits;
  public TypeDeMesure typeDeMesure = TypeDeMesure.S_O;

  public DNum() {

  }

  public DNum(String name, Number max, Integer digits, TypeDeMesure typeDeMesure, boolean required) {
    this.name = name;
    this.max = max;
    this.digits = digits;
    this.required = required;
    this.typeDeMesure = typeDeMesure == null ? TypeDeMesure.S_O : typeDeMesure;
  }

  @Override
  public String format() {
    // <num name="" [max=2] [digits=3] [typeDeMesure=4] [required]/>
    String s = "<num name=\"" + name + "\" ";
    if (max != null) {
      s += "max=" + max + " ";
    }

    if (digits != null) {
      s += "digits=" + digits + " ";
    }

    if (typeDeMesure != null) {
      s += "typeDeMesure=" + typeDeMesure.getValue() + " ";
    }

    if (required) {
      s += "required";
    }

    s += "/>";
    return s;
  }

  @Override
  public String formatMedo() {
    // ${name;99.99}
    String s = "${" + name + ";";
    // At least one 9, so that parseMedo still reads a number when max is null.
    int n = 1;
    if (max != null) {
      // The width of max, not its value, sets the count of nines: max 100 with digits 2 gives
      // ${dose;999.99}, which parseMedo reads back as max 999.
      n = Math.max(n, max.toString().length());
    }

    s += StringUtils.toLength('9', n);

    if (digits != null) {
      s += "." + StringUtils.toLength('9', digits);
    }

    s += "}";
    return s;
  }

  /**
   * A min attribute is matched as groups 3 and 4, so tags that carry it still parse, while max,
   * digits, typeDeMesure and required sit in groups 6, 8, 10 and 11.
   */
  public static Pattern pattern = Pattern.compile("<num\\s*" + nameRegExp
      + "(min=(\\d+))?\\s*(max=(\\d+))?\\s*(digits=(\\d+))?\\s*(typeDeMesure=(\\d+))?\\s*(required)?\\s*/>");

  public static List<DField> parse(String text) {
    // <num name="" [min=1] [max=2] [digits=3] [typeDeMesure=4] [required]/>

    List<DField> list = new ArrayList<>();
    Matcher matcher = pattern.matcher(text);
    int start = 0;

    while (matcher.find(start)) {
      DNum d = new DNum();
      d.start = matcher.start();
      d.end = matcher.end();
      d.name = matcher.group(2);
      // A max with more digits than an int can hold makes parseInt throw, and the exception
      // propagates out of parse.
      d.max = matcher.group(6) == null ? null : Integer.valueOf(Integer.parseInt(matcher.group(6)));
      d.digits = matcher.group(8) == null ? null : Integer.valueOf(Integer.parseInt(matcher.group(8)));
      // An absent measure type falls back to S_O, whereas DText and DList keep null for an absent
      // type.
      d.typeDeMesure = matcher.group(10) == null ? TypeDeMesure.S_O : TypeDeMesure.from(Integer.parseInt(matcher.group(10)));
      d.required = StringUtils.isNotBlank(matcher.group(11));

      list.add(d);
      start = matcher.end();
    }
    return list;
  }
}
