/*
 * Converts an implementing object into its XVisualizatorType counterpart through one method.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

public interface IVisualizatorTypeConverter {
	XVisualizatorType asXVisualisatorType();
}
