/*
 * Carries one value of a fixed set of types: String, Boolean, byte[], byte[][], Integer, String[]
 * or int[][]. The constructor stores the argument in the field matching its runtime type, and
 * getObj hands it back as Object. Any other type, or null, leaves every field null, and getObj
 * then returns null. getId and clone return null, and initialize and setId do nothing.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public class SimpleReturnObjectContainer implements IDataObject {

	private static final long serialVersionUID = 5671331511027172296L;
	
	private String objString;
	private Boolean objBool;
	private byte[] objByteArray;
	private byte[][] objByteArrayOfArray;
	private Integer objInteger;
	private String[] objStringArray;
	private int[][] objIntArrayOfArray;
	
	public SimpleReturnObjectContainer() {
		//No implementation
	}
	
	public SimpleReturnObjectContainer(Object obj){
		if (obj instanceof String) {
			this.objString = (String) obj;			
		}else if (obj instanceof Boolean) {
			this.objBool = (Boolean) obj;			
		}else if (obj instanceof byte[][]) {
			this.objByteArrayOfArray =(byte[][])obj;
		}else if (obj instanceof byte[]) {
			this.objByteArray =(byte[])obj;
		}else if (obj instanceof Integer) {
			this.objInteger =(Integer)obj;
		}else if (obj instanceof String[]) {
			this.objStringArray =(String[])obj;
		}else if (obj instanceof int[][]) {
			this.objIntArrayOfArray =(int[][])obj;
		}
	}
	
	@Override
	public Integer getId() {
		return null;
	}

	@Override
	public void initialize() {
		//Empty Implementation
		
	}

	@Override
	public void setId(Integer id) {
		//Empty Implementation
	}

	@Override
	public Object clone() {
		return null;
	}

	public Object getObj(){
		Object obj =null;
		// Fields are tested in a fixed order and the first non-null one wins. The constructor sets
		// at most one field, so the order only matters if more fields were filled.
		if (objString != null) {
			obj = objString;			
		}else if (objBool != null) {
			obj = objBool;			
		}else if (objByteArray != null) {
			obj = objByteArray;			
		}else if (objByteArrayOfArray != null) {
			obj = objByteArrayOfArray;
		}else if (objInteger != null) {
			obj = objInteger;
		}else if (objStringArray != null) {
			obj = objStringArray;
		}else if (objIntArrayOfArray != null) {
			obj = objIntArrayOfArray;
		}
		
		return obj;
	}
}
