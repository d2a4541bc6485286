/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain.labo.getlist;

import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.IProvider;
import ca.ralvivio.dsq.domain.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LaboReportHeader implements Serializable {
	public Long specimenCollectionStartDatetime;
	public Code reportType;
	public boolean anormalFlag;
	public String title;
	public ArrayList<LaboRequest> requests;

	/** One request of the report: its id, who asked for it and the state of its result. */
	public static class LaboRequest implements Serializable {
		public Id id;
		public IProvider author;
		public Id resultId;
		public Code resultStatus;
	}

	private static final Set<String> SMALL_WORDS = new HashSet<>(Arrays.asList("de", "du", "des", "la", "le", "les", "et", "en", "a", "au", "aux", "d", "l"));

	/**
	 * The distinct words of a report title that say what it holds: words split on spaces and
	 * punctuation, short articles left out, in their order of first appearance.
	 */
	public static List<String> getKeywords(String title) {
		List<String> keywords = new ArrayList<>();
		if (title == null) return keywords;
		Set<String> seen = new HashSet<>();
		for (String w : title.split("[\\s,;:/()'.-]+")) {
			if (w.isEmpty() || SMALL_WORDS.contains(w.toLowerCase())) continue;
			if (seen.add(w.toLowerCase())) keywords.add(w);
		}
		return keywords;
	}
}
