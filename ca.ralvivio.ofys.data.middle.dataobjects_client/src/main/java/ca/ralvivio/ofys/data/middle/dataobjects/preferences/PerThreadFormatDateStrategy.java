/*
 * Keeps the date format in a ThreadLocal, so each thread reads and changes only its own value. A
 * thread that never called set sees the default given at construction, which is YYYY_MM_DD with
 * the no-argument constructor.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.preferences;

public final class PerThreadFormatDateStrategy implements FormatDateSource {
  private ThreadLocal<XFormatDate> formatDate;

  private final XFormatDate        _default;

  public PerThreadFormatDateStrategy() {
    this(XFormatDate.YYYY_MM_DD);
  }

  public PerThreadFormatDateStrategy(XFormatDate fd) {
    if (fd == null) {
      throw new IllegalArgumentException("fd is null");
    }
    _default = fd;
    formatDate = new ThreadLocal<XFormatDate>() {
      @Override
      protected XFormatDate initialValue() {
        return _default;
      }
    };
  }

  @Override
  public XFormatDate get() {
    return formatDate.get();
  }

  @Override
  public void set(XFormatDate fd) {
    if (fd == null) {
      throw new IllegalArgumentException();
    }
    formatDate.set(fd);
  }

  @Override
  public void reset() {
    // remove discards only the calling thread's value, so that thread's next get calls
    // initialValue again and returns _default.
    formatDate.remove();
  }
}
