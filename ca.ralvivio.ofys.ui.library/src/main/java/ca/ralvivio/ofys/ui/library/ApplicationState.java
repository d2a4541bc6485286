/*
 * Plain holder for an open-editors string and a history list.
 */
package ca.ralvivio.ofys.ui.library;

import java.util.List;

public class ApplicationState {
	String openEditors;
	List<String> history;
}
