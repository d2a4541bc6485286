package ca.ralvivio.ofys.ui.controls.plugins.searchview;

public interface ISearchCriteria {

	/**
	 * Tells callers which Java type to expect from getValue().
	 */
	public enum ValueType {
		NUM,
		TEXT,
		DATE,
		DATAOBJECT
	}
	
	public String getId();
	
	public String getName();

	public ValueType getValueType();

	/**
	 * The type of object is managed by getValueType method
	 */
	public Object getValue();

	public String getHelp();

}
