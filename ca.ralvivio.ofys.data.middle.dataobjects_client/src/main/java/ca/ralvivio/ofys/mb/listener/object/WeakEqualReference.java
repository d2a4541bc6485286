package ca.ralvivio.ofys.mb.listener.object;

import java.lang.ref.WeakReference;

/** Provides a WeakReference that overrides the equals() method to compare the referred value. */
public class WeakEqualReference<T> extends WeakReference<T> {

	/** constructor.
	 * @param r
	 */
	public WeakEqualReference(final T r) {
		super(r);
	}

	/** equals compare those directly.
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object other) {
		// Same instance first; otherwise equal when this referent is live and equals the other
		// one. A cleared reference equals only itself.
		boolean returnValue = super.equals(other);
		if (!returnValue) {
			if (other instanceof WeakEqualReference<?>) {
				final T value = this.get();
				if (null != value) {
					final T otherValue = (T) ((WeakEqualReference<?>) other).get();
					returnValue = value.equals(otherValue);
				}
			}
		}
		return returnValue;
	}

	/** hashCode.
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final T value = this.get();
		// The hash changes once the referent is cleared. CopyOnWriteArraySet looks up by equals
		// only, so the sets here are unaffected.
		return value != null ? value.hashCode() : super.hashCode();
	}
}
