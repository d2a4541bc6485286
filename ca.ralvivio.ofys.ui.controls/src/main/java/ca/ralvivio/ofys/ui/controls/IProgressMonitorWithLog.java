/*
 * Progress monitor with levelled logging, tab and untab calls, a check for logged levels and a
 * question that returns a boolean.
 */
package ca.ralvivio.ofys.ui.controls;

import java.util.logging.Level;

public interface IProgressMonitorWithLog extends IProgressMonitor2 {

	void tab();

	void untab();

	void log(Level finest, String s);

	void log(Level finest, String s, Throwable e);

	boolean hasLog(Level... l);

	boolean askQuestion(String question, String title);

}
