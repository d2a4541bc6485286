/*
 * Log summary of severity, trace and count, with child entries nested in logs.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import java.util.List;

public class CLog {
	
	public String severity;
	
	public String trace;
	
	public Integer count;
	
	public List<CLog> logs;
}
