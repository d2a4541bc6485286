/*
 * Static access point for the current date format, delegating every read, write and reset to a
 * swappable FormatDateSource. It starts as a PerThreadFormatDateStrategy, so by default each
 * thread sees its own format. Replacing the source does not carry over values set on the old one.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.preferences;

public final class FormatDateProvider {

  private FormatDateProvider() {
    throw new UnsupportedOperationException();
  }

  private static FormatDateSource formatDateSource = new PerThreadFormatDateStrategy();

  public static synchronized void setFormatDateSource(FormatDateSource source) {
    if (source == null) {
      throw new IllegalArgumentException("source is null");
    }
    FormatDateProvider.formatDateSource = source;
  }

  static XFormatDate getFormatDateNoCopy() {
    return formatDateSource.get();
  }

  public static XFormatDate getFormatDate() {
    // from(id) on an enum constant's own id returns that same constant, so this yields the same
    // object as getFormatDateNoCopy.
    return XFormatDate.from(formatDateSource.get().id);
  }

  public static void setFormatDate(XFormatDate fd) {
    if (fd == null) {
      throw new IllegalArgumentException();
    }
    formatDateSource.set(XFormatDate.from(fd.id));
  }

  public static void reset() {
    formatDateSource.reset();
  }
}
