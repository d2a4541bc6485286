/*
 * An SWT drag-and-drop transfer that moves non-empty strings as raw bytes under a native format
 * named after the constructor argument. javaToNative accepts only a non-empty String and a
 * supported TransferData. nativeToJava decodes the bytes with the platform default charset. put
 * and pop also give typed access to the shared StringTransferPool, so a caller can store an object
 * under a string key and take it back once.
 */
package ca.ralvivio.ofys.ui.controls.dnd;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

public class StringTransfer<T> extends ByteArrayTransfer {
	private final int type;
	private final String typeName;

	protected StringTransfer(final String type) {
		super();
		if (type == null) {
			throw new IllegalArgumentException("type cant be null");
		}
		typeName = "String-application-format-" + type;
		// registerType returns the platform id for this name; getTypeIds and getTypeNames report
		// just this one id and name, so SWT matches drops only against them.
		this.type = registerType(typeName);
	}

	@SuppressWarnings("unchecked")
	public T pop(final String key) {
		if (key == null) {
			throw new NullPointerException("key");
		}
		// The stored object is cast to T without a runtime check, so a value of another type fails
		// only where the caller uses it as T.
		return (T) StringTransferPool.getInstance().pop(key);
	}

	public void put(final String key, final T value) {
		if (key == null) {
			throw new NullPointerException("key");
		}
		StringTransferPool.getInstance().put(key, value);
	}

	protected boolean validate(final Object object) {
		if ((object != null) && (object instanceof String) && (((String) object).length() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Method declared on Transfer.
	 */
	protected int[] getTypeIds() {
		return new int[] { type };
	}

	/**
	 * Method declared on Transfer.
	 */
	protected String[] getTypeNames() {
		return new String[] { typeName };
	}

	/**
	 * Method declared on Transfer.
	 */
	public void javaToNative(final Object object, final TransferData transferData) {
		// Anything that is not a non-empty String, or a TransferData of another format, is
		// silently ignored.
		if (validate(object) && isSupportedType(transferData)) {
			final String text = (String) object;
			super.javaToNative(text.getBytes(), transferData);
		}
	}

	/**
	 * Method declared on Transfer.
	 */
	public Object nativeToJava(final TransferData transferData) {
		if (isSupportedType(transferData)) {
			final byte[] buffer = (byte[]) super.nativeToJava(transferData);
			final String text = new String(buffer);
			return text;
		}

		return null;
	}
}
