/*
 * Pulls an identification number out of text taken from a PDF, using one regular expression that
 * allows for common character-recognition confusions. The expression has two forms. Group 1
 * matches four letter-like characters followed by digit-like characters, with or without inner
 * spaces. Group 15 matches a space-bounded run of nine digit-like characters. parse cleans the
 * text, walks the matches, rewrites the confused characters to their intended letters or digits,
 * and stores the results for getNamQc and getNamNb. Call parse before either getter; both return
 * null when nothing matched.
 */
package ca.ralvivio.ofys.ui.scan.scan;

import ca.ralvivio.util1.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfNamParser {

	/**
	 * Every alternative starts with a space, so a token at the very start of the text cannot
	 * match. The character classes accept look-alikes such as l, 1, [ or ] in letter or digit
	 * positions.
	 */
	private static Pattern patNAM = Pattern.compile("([ ]([\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][1\\]\\[\\(vwul18\u00c0A-Z|*][|IlrsSO0-9\\]\\[][|IlrsSO0-9\\]\\[][|IlrsSO0156][|IlrsSO0-9\\]\\[][|IlrsSO0-3][|IlrsSO0-9\\]\\[]([\\]\\[\\(vwul18\u00c0A-Z]|[|IlrsSO0-9\\]\\[])[|IlrsSO0-9\\]\\[][ ])|([ ][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][1\\]\\[\\(vwul18\u00c0A-Z|*][|IlrsSO0-9\\]\\[][|IlrsSO0-9\\]\\[][|IlrsSO0156][|IlrsSO0-9\\]\\[][|IlrsSO0-3][|IlrsSO0-9\\]\\[]([\\]\\[\\(vwul18\u00c0A-Z]|[|IlrsSO0-9\\]\\[]))|([ ][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][1\\]\\[\\(vwul18\u00c0A-Z|*][|IlrsSO0-9\\]\\[][|IlrsSO0-9\\]\\[][|IlrsSO0156][|IlrsSO0-9\\]\\[][|IlrsSO0-3][|IlrsSO0-9\\]\\[])|([ ][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][1\\]\\[\\(vwul18\u00c0A-Z|*][|IlrsSO0-9\\]\\[][|IlrsSO0-9\\]\\[][|IlrsSO0156][|IlrsSO0-9\\]\\[][|IlrsSO0-3])|([ ][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][1\\]\\[\\(vwul18\u00c0A-Z|*][|IlrsSO0-9\\]\\[][|IlrsSO0-9\\]\\[][|IlrsSO0156][|IlrsSO0-9\\]\\[][ ])|([ ][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][1\\]\\[\\(vwul18\u00c0A-Z|*][ ][|IlrsSO0-9\\]\\[][|IlrsSO0-9\\]\\[][|IlrsSO0156][|IlrsSO0-9\\]\\[][ ][|IlrsSO0-3][|IlrsSO0-9\\]\\[]([\\]\\[\\(vwul18\u00c0A-Z]|[|IlrsSO0-9\\]\\[])[|IlrsSO0-9\\]\\[][ ])|([ ][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][1\\]\\[\\(vwul18\u00c0A-Z|*][ ][|IlrsSO0-9\\]\\[][|IlrsSO0-9\\]\\[][|IlrsSO0156][|IlrsSO0-9\\]\\[][ ][|IlrsSO0-3][|IlrsSO0-9\\]\\[]([\\]\\[\\(vwul18\u00c0A-Z]|[|IlrsSO0-9\\]\\[]))|([ ][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][1\\]\\[\\(vwul18\u00c0A-Z|*][ ][|IlrsSO0-9\\]\\[][|IlrsSO0-9\\]\\[][|IlrsSO0156][|IlrsSO0-9\\]\\[][ ][|IlrsSO0-3][|IlrsSO0-9\\]\\[])|([ ][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][\\]\\[\\(vwul18\u00c0A-Z][1\\]\\[\\(vwul18\u00c0A-Z|*][ ][|IlrsSO0-9\\]\\[][|IlrsSO0-9\\]\\[][|IlrsSO0156][|IlrsSO0-9\\]\\[][ ][|IlrsSO0-3]))|([ ][|IlrsSO0-9\\]\\[]{9}[ ])");
	private String namQc;
	private String namNb;

	private String text;
	
	public PdfNamParser(String text) {
		this.text = text;
	}
	
	public void parse() {
		// Blank text leaves both results null.
		if (StringUtils.isNotBlank(text)) { 
			
			// Retire certains charactères et remplace les retours de ligne par un espace
			text = text
					.replaceAll("[,/.':]", "")
					.replaceAll("[\n]", " ")
					.replaceAll("[ ]{2,}", " ")
					;
			
			Matcher m  = patNAM.matcher(text);
			// Each pass overwrites both fields from the current match. The loop stops at the first
			// group 1 match, so later matches are not examined.
			while (m.find()) {
				
				namQc = m.group(1);
				namNb = m.group(15);
				
				if (namQc != null) {
					// Spaces are removed first, so the first four characters are the letter part
					// whatever spacing was matched. For example, " 8Avl 12O4 1234 " becomes
					// "8Avl12O41234", then "BAVI" plus "12041234".
					namQc = namQc.replaceAll(" ", "");
					
					String letters = namQc.substring(0,4);
					letters = letters.replaceAll("[1l\\[\\]]", "I")
							.replace('(','U')
							.replace('v', 'V')
							.replace('w', 'W')
							.replace('u', 'U')
							.replace('8', 'B')
							.replace('\u00c0', 'A');
					
					String numbers = namQc.substring(4,namQc.length());
					numbers = numbers
							.replace('O','0')
							.replace('r','1')
							.replace('s','5')
							.replace('S','5')
							.replace('I','1')
							.replaceAll("[|l\\[\\]]", "1");
					
					namQc = letters + numbers;
					
					break;
				} 
				else {
					if (namNb != null) {
						// The leading and trailing spaces taken by the match are trimmed before O,
						// s, S and the bar-like characters are turned into digits.
						namNb = namNb.trim()
							.replace('O','0')
							.replace('s','5')
							.replace('S','5')
							.replaceAll("[|l\\[\\]]", "1");
					}
				}
			}			
		}
	}
	
	public String getNamQc() {
		return namQc;
	}

	public String getNamNb() {
		return namNb;
	}
}
