/*
 * Two-way mapping between an object and an Integer: store gives the number, restore gives the
 * object.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

public interface SearchControlAdapter {
	
	public Integer store(Object anObject);
	
	public Object restore(Integer anObject);
	
}
