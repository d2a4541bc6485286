/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain.labo.getcumul;

import java.io.Serializable;
import java.util.ArrayList;

public class Cumul implements Serializable {
	public ArrayList<Chapter> chapters;
}
