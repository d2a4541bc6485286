/*
 * Defines an SWT drag-and-drop transfer that turns a non-empty String into bytes under a format
 * name built from the given type, and turns those bytes back into a String. Objects of type T are
 * not serialized; put and pop keep them in the shared StringTransferPool under a String key, while
 * the transfer itself carries only strings.
 */
package ca.ralvivio.ofys.ui.controls.dnd;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * This class allows to easily transfer data through DnD.
 */
public class StringTransfer<T> extends ByteArrayTransfer {
	private final int type;
	private final String typeName;
	
	protected StringTransfer(String type) {
		if(type == null) {
			throw new IllegalArgumentException("type cant be null");
		}
		this.typeName = "String-application-format-" + type;
		// Registering the derived name yields the platform id that getTypeIds reports and
		// isSupportedType checks against.
		this.type = registerType(typeName);
	}
	
	public T pop(String key) {
		if(key == null) {
			throw new NullPointerException("key");
		}
		// The cast is unchecked, so an object of another type stored under the same key fails only
		// where the caller uses it as T.
		return (T)StringTransferPool.getInstance().pop(key);
	}
	
	public void put(String key, T v) {
		if(key == null) {
			throw new NullPointerException("key");
		}
		StringTransferPool.getInstance().put(key, v);
	}

	
	@Override
	protected boolean validate(Object object) {
		if(object == null) {
			return false;
		}
		if(!(object instanceof String)) {
			return false;
		}
		if( ((String)object).length() <= 0) {
			return false;
		}
		return true;
	}
	
	@Override
	protected int[] getTypeIds() {
		return new int[] {type};
	}
	
	@Override
	protected String[] getTypeNames() {
		return new String[] {typeName};
	}
	@Override
	public void javaToNative(Object object, TransferData transferData) {
		
		// Invalid input or an unsupported native type leaves transferData untouched instead of
		// throwing.
		if(  validate(object) ){
            if (isSupportedType(transferData)) {
                String text = (String)object;
                // getBytes here and new String in nativeToJava both use the platform default
                // charset.
                super.javaToNative(text.getBytes(), transferData);
            }
        } 
	}
	
	@Override
	public Object nativeToJava(TransferData transferData) {

		if(isSupportedType(transferData)){
            byte[] buffer = (byte[])super.nativeToJava(transferData);
            if (buffer == null) return null;
           String text = null;
           text = new String(buffer);
            return text;
        }
        return null;
	}
}
