/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain.labo.getcumul;

import ca.ralvivio.dsq.domain.Code;

import java.io.Serializable;
import java.util.ArrayList;

public class Chapter implements Serializable {
	public Code code;
	public ArrayList<Result> results;
}
