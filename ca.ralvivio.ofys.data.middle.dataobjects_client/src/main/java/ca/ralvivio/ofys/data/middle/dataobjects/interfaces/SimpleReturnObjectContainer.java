/*
 * Holds one value of a fixed set of types in a matching typed field and returns it untyped through
 * getObj. The IDataObject members carry no id and have no effect.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public class SimpleReturnObjectContainer implements IDataObject {
	private static final long serialVersionUID = 5671331511027172296L;

	private Boolean objBool;
	private String objString;
	private byte[] objByteArray;
	private byte[][] objByteArrayOfArray;
	private Integer objInteger;

	private String[] objStringArray;
	private int[][] objIntArrayOfArray;

	public SimpleReturnObjectContainer() {

	}

	public SimpleReturnObjectContainer(Object obj) {
		// The value is stored only when it matches a listed type; null or any other type leaves
		// every field null, so getObj then returns null.
		if (obj instanceof String) {
			objString = (String) obj;
		}
		else if (obj instanceof Boolean) {
			objBool = (Boolean) obj;
		}
		else if (obj instanceof byte[][]) {
			objByteArrayOfArray = (byte[][]) obj;
		}
		else if (obj instanceof byte[]) {
			objByteArray = (byte[]) obj;
		}
		else if (obj instanceof Integer) {
			objInteger = (Integer) obj;
		}
		else if (obj instanceof String[]) {
			objStringArray = (String[]) obj;
		}
		else if (obj instanceof int[][]) {
			objIntArrayOfArray = (int[][]) obj;
		}

	}

	@Override
	public Integer getId() {
		// This always returns null, and setId ignores its argument, so the object never has an id.
		return null;
	}

	@Override
	public void initialize() {

	}

	@Override
	public void setId(Integer id) {

	}

	@Override
	public Object clone() {
		// This returns null and produces no copy.
		return null;
	}

	public Object getObj() {
		Object obj = null;
		// The order of the checks differs from the constructor's, but the constructor sets at most
		// one field, so the value it stored is the one returned.
		if (objString != null) {
			obj = objString;
		}
		else if (objBool != null) {
			obj = objBool;
		}
		else if (objByteArray != null) {
			obj = objByteArray;
		}
		else if (objByteArrayOfArray != null) {
			obj = objByteArrayOfArray;
		}
		else if (objInteger != null) {
			obj = objInteger;
		}
		else if (objStringArray != null) {
			obj = objStringArray;
		}
		else if (objIntArrayOfArray != null) {
			obj = objIntArrayOfArray;
		}
		return obj;
	}
}
