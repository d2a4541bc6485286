/*
 * Keeps one date format in a volatile field, so a value set by any thread is seen by every thread
 * on its next get. reset restores the format given at construction, which is YYYY_MM_DD with the
 * no-argument constructor.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.preferences;

/**
 * <p>
 * Global format date strategy, shared by all threads.
 *
 */
public final class GlobalFormatDateStrategy implements FormatDateSource {
    private volatile XFormatDate formatDate;

    private final XFormatDate _default;

    public GlobalFormatDateStrategy() {
        this(XFormatDate.YYYY_MM_DD);
    }

    public GlobalFormatDateStrategy(XFormatDate fd) {
        if (fd == null) {
            throw new IllegalArgumentException();
        }
        formatDate = XFormatDate.from(fd.id);
        // _default is captured once here; later set calls never change it, so reset always returns
        // to the constructor's format.
        _default = formatDate;
    }

    @Override
    public XFormatDate get() {
        return formatDate;
    }

    @Override
    public void set(XFormatDate timeZone) {
        // Rejecting null keeps get from ever returning null.
        if (timeZone == null) {
            throw new IllegalArgumentException();
        }
        formatDate = timeZone;
    }

    @Override
    public void reset() {
        formatDate = _default;
    }
}
