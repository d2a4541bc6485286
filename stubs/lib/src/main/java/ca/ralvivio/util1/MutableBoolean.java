/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

/**
 * A boolean holder that an inner class or a Runnable can change.
 */
public final class MutableBoolean {
	private volatile boolean value;

	public MutableBoolean(final boolean value) {
		this.value = value;
	}

	public boolean booleanValue() {
		return value;
	}

	public void setValue(final boolean value) {
		this.value = value;
	}

	public void setTrue() {
		value = true;
	}

	public void setFalse() {
		value = false;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
