/*
 * Exposes identifiers, a cache name and a type converter for a visualized data object.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

public interface IVisualizatorObject {
	Integer getDataObjectId();
	IVisualizatorTypeConverter getVisualizatorType();
	String getCacheName();
	Integer getIdPatient();
	Integer getId();
}
