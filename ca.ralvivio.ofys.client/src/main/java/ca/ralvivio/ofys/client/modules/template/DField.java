/*
 * Base of all template fields: each one renders itself as a tag and as a ${...} placeholder, while
 * start and end, -1 until parsed, give its span. compareTo orders fields by start, which puts
 * fields and raw text back in text order.
 */
package ca.ralvivio.ofys.client.modules.template;

public abstract class DField implements Comparable<DField> {
  public String className = getClass().getSimpleName();

  public String name;
  public boolean required;

  public abstract String format();

  public abstract String formatMedo();

  public int start = -1;
  public int end = -1;

  public static String regExpForName = "[a-zA-Z\u00C0-\u00ff0-9_; :/'/./(/)-]*";
  public static String regExpForItems = "[a-zA-Z\u00C0-\u00ff0-9%_\u00B0\u02da\u2211\u03C0\u00F8\u2206\u221A\u00B5; :/'/./,/(/)+-]*";

  public static String nameRegExp = "(name=\\\"(" + regExpForName + ")\\\")?\\s*";

  @Override
  public int compareTo(DField o) {
    return this.start - o.start;
  }

  @Override
  public String toString() {
    return "DField [start=" + this.start + ", end=" + this.end + ", name=" + this.name + "]";
  }
}
