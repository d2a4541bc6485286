/*
 * Declares no fields or methods, so instances carry no data.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

public class XUserTasksCounts {

}
