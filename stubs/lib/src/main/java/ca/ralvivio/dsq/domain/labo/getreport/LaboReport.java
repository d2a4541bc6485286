/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain.labo.getreport;

import ca.ralvivio.dsq.domain.Id;

import java.io.Serializable;
import java.util.ArrayList;

public class LaboReport implements Serializable {
	public Id id;
	public String title;
	public ArrayList<String> lines;

	public LaboReport() {
		this.lines = new ArrayList<>();
	}
}
