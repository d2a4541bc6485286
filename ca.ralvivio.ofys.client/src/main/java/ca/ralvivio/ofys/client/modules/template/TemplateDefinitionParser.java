package ca.ralvivio.ofys.client.modules.template;

import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles two template syntaxes: tags such as <text .../>, and ${name;mask}.
 */
public class TemplateDefinitionParser {

  /**
   * Fields are joined in list order, so the list must be sorted and include its DRaw blocks to
   * rebuild the full text.
   */
  public String format(List<DField> fields) {
    StringBuilder s = new StringBuilder(500);
    for (DField f : fields) {
      s.append(f.format());
    }
    return s.toString();
  }

  public String formatMedo(List<DField> fields) {
    StringBuilder s = new StringBuilder(500);
    for (DField f : fields) {
      s.append(f.formatMedo());
    }
    return s.toString();
  }

  /**
   * A single ${...} anywhere makes the whole text count as the ${} format.
   */
  public boolean isFormatMedo(String s) {
    if (s == null || s.isEmpty()) {
      return false;
    }
    Matcher matcher = formatMedoPattern.matcher(s);
    return matcher.find();
  }

  private static Pattern formatMedoPattern = Pattern.compile("\\$\\{([^\\}]*)\\}");
  // x, x, x,x, x.x
  private static Pattern formatMedoNumberPattern = Pattern.compile("([0-9]+)([\\\\.,]([0-9]*))?");

  public List<DField> parseMedo(String s) {
    List<DField> list = new ArrayList<>();
    Matcher matcher = formatMedoPattern.matcher(s);
    int start = 0;

    while (matcher.find(start)) {
      //Préparer le nouvel DField
      DField d = null;

      //Enlever ${ et } du pattern
      String temp = matcher.group(1);

      // For "${;}" split returns an empty array; d then stays null and the text is kept as raw.
      String[] split = temp.split(";");
      if (split.length > 0) {
        //Le nom est toujours le premier paramètre
        String name = split[0];
        if (split.length == 1) {
          //S'il y a seulement le nom, considérer que c'est formaté en text sans maximum
          d = new DText(name, null, false, null, false);
        } else {
          //Prendre ce qui est après le ;
          String content = split[1].trim();
          // The checks run in this order: '!' before '/' before '9'. The slash date mask is
          // excluded from the list case so it can be read as a date. Content with none of these
          // leaves d null and becomes raw text.
          if (content.contains("!")) {
            //Si on a des !, traiter comme un texte avec longueur maximum
            d = new DText(name, content.length(), false, null, false);
          } else if (content.contains("/") && !"9999/99/99".equals(content)) {
            //Si on a des / traiter comme une liste
            d = new DList(name, " ", false, true, null, content.split("/"));
          } else if (content.contains("9")) {
            if ("9999-99-99".equals(content) || "9999/99/99".equals(content)) {
              d = new DDate(name, true, true, false, false);
            } else {
              //S'il y a des 9, traiter comme un nombre
              Matcher matcher2 = formatMedoNumberPattern.matcher(content);
              if (matcher2.matches()) {
                Number max = null;
                Integer digits = null;
                if (StringUtils.isNotBlank(matcher2.group(1))) {
                  // The integer part becomes max. Example: "99.9" gives max 99 and digits 1, which
                  // formats back to ${n;99.9}. Ten or more 9s overflow int and throw.
                  max = Integer.parseInt(matcher2.group(1));
                }
                if (StringUtils.isNotBlank(matcher2.group(3))) {
                  digits = matcher2.group(3).length();
                }
                d = new DNum(name, max, digits, null, false);
              } else {
                //En cas d'erreur, utiliser le text
                d = new DText(name, content.length(), false, null, false);
              }
            }
          }
        }
      }

      if (d != null) {
        d.start = matcher.start();
        d.end = matcher.end();
        list.add(d);
      }

      start = matcher.end();
    }
    // parseRaw fills the gaps between fields; the sort then places fields and raw blocks in text
    // order.
    parseRaw(s, list);
    Collections.sort(list);
    return list;
  }

  public List<DField> parse(String s) {
    if (StringUtils.isBlank(s)) {
      // The empty result is immutable.
      return Collections.emptyList();
    }

    //Si on parse un ancien format, utiliser l'ancien parser.
    if (isFormatMedo(s)) {
      return parseMedo(s);
    } else {
      return parseNewFormat(s);
    }
  }

  public List<DField> parseNewFormat(String s) {
    if (StringUtils.isBlank(s)) {
      return Collections.emptyList();
    }

    List<DField> list = new ArrayList<DField>();
    // Each tag type is matched separately; parseRaw expects the matches not to overlap.
    list.addAll(DText.parse(s));
    list.addAll(DDate.parse(s));
    list.addAll(DNum.parse(s));
    list.addAll(DList.parse(s));

    this.parseRaw(s, list);

    Collections.sort(list);
    return list;
  }

  private void parseRaw(String s, List<DField> list) {
    // Gaps are found by walking the fields in start order. Example: "a${x}b" gives raw "a" from 0
    // to 1, the field from 1 to 5, and raw "b" from 5 to 6. Raw blocks are appended, so the caller
    // sorts again.
    Collections.sort(list);
    // Ajout des blocs texte
    List<DField> raws = new ArrayList<DField>(20);
    int start = 0;
    for (DField f : list) {
      if (start != f.start) {
        DRaw raw = new DRaw();
        raw.start = start;
        raw.end = f.start;
        raw.raw = s.substring(raw.start, raw.end);
        raws.add(raw);
      }
      start = f.end;
    }
    if (start != s.length()) {
      DRaw raw = new DRaw();
      raw.start = start;
      raw.end = s.length();
      raw.raw = s.substring(raw.start, raw.end);
      raws.add(raw);
    }
    list.addAll(raws);
    // Fin ajout des blocs texte
  }
}
