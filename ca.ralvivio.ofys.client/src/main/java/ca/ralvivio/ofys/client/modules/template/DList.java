/*
 * Models a choice-list field of a template whose items sit between <list> and </list>, separated
 * by semicolons. format and formatMedo write it as a tag or as a ${name;a/b} placeholder, and
 * parse reads each list tag back together with its span.
 */
package ca.ralvivio.ofys.client.modules.template;

import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DList extends DField {
  public String separator = ", ";
  public String[] items = {};
  public Boolean multiple;
  public TypeDeDonnee typeDeDonnee = TypeDeDonnee.S_O;
  public int defaultItem = -1;

  public DList() {
    super();
  }

  /**
   * An empty separator becomes a single space and a null type becomes S_O; a null items array
   * keeps the empty default.
   */
  public DList(String name, String separator, boolean required, Boolean multiple, TypeDeDonnee typeDonnee, String... e) {
    this.name = name;
    if (StringUtils.isEmpty(separator)) {
      this.separator = " ";
    } else {
      this.separator = separator;
    }
    this.multiple = multiple;
    this.typeDeDonnee = typeDonnee == null ? TypeDeDonnee.S_O : typeDonnee;
    this.required = required;
    if (e != null) {
      this.items = e;
    }
  }

  public static Pattern pattern = Pattern.compile("<list\\s*" + nameRegExp
      + "(separator=\\\"([\\s\\w,:/-/.]+)\\\")?\\s*(multiple=(0|1))?\\s*(typeDeDonnee=(\\d+))?\\s*(required)?\\s*(defaultItem=(\\d+))?>(" + regExpForItems + ")</list>");

  public static List<DField> parse(String text) {
    // format
    // <list name="" separator="" [multiple=0|1] [typeDeDonnee=0|1|2|...] [required] [defaultItem=n]>item[;item]</list>
    // separator    => indique le séparateur entre chaque élément
    // multiple     => indique si on autorise la sélection de plusieurs éléments
    // required     => indique si le champ est obligatoire
    // defaultItem  => indique l'élément sélectionné par défaut
    List<DField> list = new ArrayList<>();
    Matcher matcher = pattern.matcher(text);
    int start = 0;

    while (matcher.find(start)) {
      DList d = new DList();
      d.start = matcher.start();
      d.end = matcher.end();
      d.name = matcher.group(2);
      d.separator = matcher.group(4);

      d.multiple = matcher.group(6) == null ? null : new Boolean(Integer.parseInt(matcher.group(6)) == 1);
      // Unlike the constructor, an absent or unknown typeDeDonnee number leaves null here, and
      // format then omits the attribute.
      d.typeDeDonnee = matcher.group(8) == null ? null : TypeDeDonnee.from(Integer.parseInt(matcher.group(8)));
      d.required = StringUtils.isNotBlank(matcher.group(9));
      String defItem = matcher.group(11);
      try {
        // The pattern admits only digits, so only an overflowing number such as 99999999999
        // reaches the catch; it falls back to -1, meaning no default item.
        d.defaultItem = defItem == null ? -1 : Integer.parseInt(defItem);
      } catch (NumberFormatException e) {
        d.defaultItem = -1;
      }

      String elements = matcher.group(12);
      // An empty item section gives one empty item, since splitting an empty string yields a
      // single empty element; an item that contains ';' comes back as two items.
      d.items = elements.split(";");

      list.add(d);
      start = matcher.end();
    }
    return list;
  }

  @Override
  public String format() {
    // <list name="" separator="" [multiple=0|1] [typeDeDonnee=0|1|2|...] [required] [defaultItem=n]>item[;item]</list>
    String s = "<list name=\"" + name + "\" ";
    // This replaces an empty separator in the field itself, not only in the output.
    if (StringUtils.isEmpty(separator)) {
      separator = " ";
    }
    s += "separator=\"" + separator + "\" "; // indique le séparateur entre chaque élément
    if (multiple != null) {
      s += "multiple=" + (multiple ? 1 : 0) + " "; // indique si on autorise la sélection de plusieurs éléments
    }

    if (typeDeDonnee != null) {
      s += "typeDeDonnee=" + typeDeDonnee.getValue() + " ";
    }

    if (required) {
      s += "required ";
    }

    // Without defaultItem the trailing space is trimmed, so name sex, separator ", ", multiple
    // false and type S_O give the opening tag <list name="sex" separator=", " multiple=0
    // typeDeDonnee=0>.
    if (defaultItem != -1) {
      s += "defaultItem=" + defaultItem;
    } else {
      s = s.trim();
    }
    s += ">";
    s += new JoinList(";", (Object[]) items);
    s += "</list>";
    return s;
  }

  @Override
  public String formatMedo() {
    // ${name;item/item}
    String s = "${" + name + ";";
    s += new JoinList("/", (Object[]) items);
    s += "}";
    return s;
  }

}
