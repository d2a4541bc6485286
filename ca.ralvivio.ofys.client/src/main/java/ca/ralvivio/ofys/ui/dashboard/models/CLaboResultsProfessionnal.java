/*
 * Builds the client-side view of one laboratory result as a professional reviews it. It copies the
 * review data from an XLaboResultsProfessionnal, renders the result's compressed body into plain
 * text and into HTML, and records in type which of the two is usable. HTML comes from
 * deserialising the stored HL7 message and passing it through Doit, and a placeholder in the
 * output is replaced with the application's printed-by notice. Each earlier version of the result
 * is wrapped in a bare CLaboResultsProfessionnal that holds only its text, HTML and description.
 * Rendering clears the HL7 bytes on the text objects it reads, except on the current version when
 * keepHl7 is true.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsText;
import ca.ralvivio.readhl7.Doit;
import ca.ralvivio.util1.ByteSerialiser;
import ca.ralvivio.util1.StringUtils;

import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CLaboResultsProfessionnal extends CBaseLaboResultsProfessionnal {
	
	private static final Logger logger = Logger.getLogger(CLaboResultsProfessionnal.class.getName());

	public String note;

	/**
	 * In getLaboHtml this chooses between plain rendering and rendering a diff against
	 * previousLaboResultsSeen. The constructor also resets it to false.
	 */
	private boolean showDiff = false; //set to "true" to show diff feature.
	
	public Long seenDatetime;

	public Long signedDatetime;

	public CBaseProfessionnal professionnal;

	public CLaboResultsText laboResults;
	
	public CLaboResultsText previousLaboResultsSeen;

	public String notesHistory;

	public List<CLaboResultsText> prevLaboResultsVersion;
	
	public List<CLaboResultsProfessionnal> prevLaboResultsProfVersion;
	
	//Cleaned text of the result, used when the text format is requested.
	public String text;
	 
	//Result rendered as HTML, used when the HTML format is requested.
	public String html;
	
	public String type;//values are: "html", "txt" or "nan"

	public int uid;
		
	/**
	 * Bare instance whose base class gets a null source. The main constructor uses it to wrap
	 * older versions and then sets their fields one by one.
	 */
	public CLaboResultsProfessionnal() {
		super((XLaboResultsProfessionnal)null);
	}

	public CLaboResultsProfessionnal(XLaboResultsProfessionnal labres,boolean keepHl7) {
		super(labres);
		className = CLaboResultsProfessionnal.class.getSimpleName();
		
		showDiff = false; //set to "true" to show diff feature.
				
		note = labres.note;
		// A stored -1 is read as "no date", the same as null: a seenDatetime of -1 becomes null,
		// while 42 stays 42.
		seenDatetime = (labres.seenDatetime == null || labres.seenDatetime == -1)?null:labres.seenDatetime;
		signedDatetime = (labres.signedDatetime == null || labres.signedDatetime == -1)?null:labres.signedDatetime;
		professionnal = (labres.professionnal == null)?null:new CBaseProfessionnal(labres.professionnal);
		laboResults = CLaboResultsText.c(labres.laboResults);
		status = labres.status;
		previousLaboResultsSeen = CLaboResultsText.c(labres.previousLaboResultsSeen);
		notesHistory = labres.notesHistory;
		// Previous versions are converted only when the list is non-empty. Otherwise
		// prevLaboResultsVersion stays null and the wrapping step further down is skipped.
		if(labres.prevLaboResultsVersions != null && !labres.prevLaboResultsVersions.isEmpty()) {
			prevLaboResultsVersion = new ArrayList<>(labres.prevLaboResultsVersions.size());
			for(XLaboResultsText x : labres.prevLaboResultsVersions) {
				prevLaboResultsVersion.add(CLaboResultsText.c(x));
			}
		}
		
		// Text is computed before HTML. Both read laboResults, and the HTML step may clear its HL7
		// bytes, which the text step does not use.
		text =  getText();
		html =  getLaboHtml(keepHl7);
		// HTML wins over text: a result with both gets "html", one with only text gets "txt", and
		// one with neither gets "nan".
		if(html != null && html != "")
			type = "html";
		else if(text != null && text != "")
			type = "txt";
		else
			type = "nan";
		//Wrap every other version of the result (current and previous) into its own entry
		if(prevLaboResultsVersion != null) {
			// The current version goes first, then every previous one. The id test below drops any
			// entry that shares the current result's id, so only other versions are wrapped. With
			// current id 5 and previous ids 3 and 4, two wrappers are made, for 3 and 4.
			List<CLaboResultsText> allVersions = new ArrayList<CLaboResultsText>();
			allVersions.add(laboResults);
			allVersions.addAll(prevLaboResultsVersion);
			
			prevLaboResultsProfVersion = new ArrayList<CLaboResultsProfessionnal>();
			if(allVersions != null && allVersions.size() > 0) {
				for(CLaboResultsText labV : allVersions) {
					if(!labres.laboResults.id.equals(labV.id)) {
						CLaboResultsProfessionnal labo = new CLaboResultsProfessionnal();
						labo.idLabText = labV.id;
						labo.className = CLaboResultsProfessionnal.class.getSimpleName();
						labo.note = null;
						labo.seenDatetime = null;
						labo.signedDatetime = null;
						labo.professionnal = null;
						labo.status = null;
						labo.laboResults = labV;
						labo.previousLaboResultsSeen = null;
						labo.notesHistory = null;
						// Each wrapper's description is built from that version's own request
						// types and entry time.
						labo.str = labV.requestTypes;
						labo.desc = new LaboDescription(labo.str,labV.entryDatetime);
						labo.text = getCleanText(labV);
						// getCleanLaboHtml clears this version's HL7 bytes after reading them,
						// whatever keepHl7 says.
						labo.html = getCleanLaboHtml(labV);
						if(labo.html != null && labo.html != "")
							labo.type = "html";
						else if(labo.text != null && labo.text != "")
							labo.type = "txt";
						else
							labo.type = "nan";
						prevLaboResultsProfVersion.add(labo);
					}
				}
				// Once the previous versions are wrapped, the raw ones are dropped. Callers are
				// left with an empty prevLaboResultsVersion and the wrappers in
				// prevLaboResultsProfVersion.
				prevLaboResultsVersion.clear();
			}
		}
	}
	
	private String getText() {
		return getCleanText(laboResults);
	}
	
	/**
	 * Returns "" for a null version. Returns null when textValueCompressed is missing or holds 10
	 * bytes or fewer. Returns "Invalid text" when deserialisation yields null, and otherwise the
	 * deserialised string.
	 */
	public static String getCleanText(CLaboResultsText laboResults) {
		String res = null;
		if(laboResults == null) {
			logger.log(Level.WARNING, "Null pointer. Empty laboratory.");
			return("");
		}
		if(laboResults.textValueCompressed != null && laboResults.textValueCompressed.length > 10) {
			String texte = (String)ByteSerialiser.deserialize(laboResults.textValueCompressed);
			if(texte == null) {
				texte="Invalid text";
				logger.log(Level.WARNING,"Could not deserialize laboratory text");	
			}
			res = texte;
		}
		return res;
	}
	
	/**
	 * Renders the same HTML as getLaboHtml, without the diff path, but it always clears
	 * hl7ValueCompressed on the given object, so a second call on the same object returns "". A
	 * null version, or one with no HL7, gives "".
	 */
	public static String getCleanLaboHtml(CLaboResultsText laboResults) {
		String res = "";
		if(laboResults == null) {
			logger.log(Level.WARNING, "Null pointer. Empty laboratory.");
			return("");
		}
		if(laboResults.hl7ValueCompressed != null) {
			String hl7 =  (String)ByteSerialiser.deserialize(laboResults.hl7ValueCompressed);
			laboResults.hl7ValueCompressed = null;
			Doit d = new Doit();
			String htmlText = d.getHtmlFromHl7(hl7);
			// The notice comes from the running application's UI plugin, so Application.get() must
			// already be set up.
			String printedBy = Application.get().getApplicationUiPlugin().getPrintedByNotice();
			htmlText = StringUtils.replaceOnce(htmlText, "print-by-and-date-time", printedBy);
			res = htmlText;
		}
		return res;
	}
	
	/**
	 * Renders the current version. When keepHl7 is false the HL7 bytes are cleared once read, so a
	 * later render of the same object gives "".
	 */
	private String getLaboHtml(boolean keepHl7) {
		String res = "";
		if(laboResults == null) {
			logger.log(Level.WARNING, "Null pointer. Empty laboratory.");
			return("");
		}
		if(laboResults.hl7ValueCompressed != null) {
			String hl7 =  (String)ByteSerialiser.deserialize(laboResults.hl7ValueCompressed);
			if(keepHl7 == false) {
				laboResults.hl7ValueCompressed = null;
			}
			Doit d = new Doit();
			String htmlText = d.getHtmlFromHl7(hl7);
			String printedBy = Application.get().getApplicationUiPlugin().getPrintedByNotice();
			htmlText = StringUtils.replaceOnce(htmlText, "print-by-and-date-time", printedBy);
			// The diff path rebuilds an HL7 message from the segments that changed since
			// previousLaboResultsSeen and renders that instead. When there is no previous HL7, it
			// returns the full HTML.
			if(showDiff) {
				Patch patch = null;
				String hl7Prev = "";
				String htmlTextPrev = "";
				if(previousLaboResultsSeen == null || previousLaboResultsSeen.hl7ValueCompressed == null) {
					res = htmlText;
					return res;
				}
				hl7Prev =  (String)ByteSerialiser.deserialize(previousLaboResultsSeen.hl7ValueCompressed);
				previousLaboResultsSeen.hl7ValueCompressed = null;
				
				String splitChar = "([\n]|[\r]|[\r\n])";
				List<String> original = Arrays.asList(hl7Prev.split(splitChar));
				
				String mshLine = "";
				String pidLine = "";
				String orcLine = "";
				// The header segments of the previous message are kept so the partial message can
				// be given MSH, PID and ORC lines. The scan stops at the first PID or ORC.
				for(String os : original) {
					if(os.startsWith("MSH")) {
						mshLine = os;
					}
					else if(os.startsWith("PID")) {
						pidLine = os;
						break;
					}
					else if(os.startsWith("ORC")) {
						orcLine = os;
						break;
					}
				}
				
				List<String> revised = Arrays.asList(hl7.split(splitChar));
			    patch = DiffUtils.diff(original, revised);
			    StringBuilder hl7Diff = new StringBuilder();
			    
			    boolean mshDone = false;
			    boolean pidDone = false;
			    boolean orcDone = false; 
			    String saut = "\r\n";
			    // The first revised lines are checked in turn for MSH, PID and ORC, and the saved
			    // segment is inserted where the revised line is not that segment. Later lines are
			    // appended as they are, each ending with CRLF.
			    for (Delta delta: patch.getDeltas()) {
					for(Object l : delta.getRevised().getLines()) {
						String sl =(String)l;
						if(!mshDone) {
							if(sl.startsWith("MSH")) {
								hl7Diff.append(sl+saut);
							}
							else if(!mshDone) {
								hl7Diff.append(mshLine+saut);
							}
							mshDone = true;
						}
						else if(!pidDone) {
							pidDone = true;
							if(sl.startsWith("PID")) {
								hl7Diff.append(sl+saut);
							}
							else {
								hl7Diff.append(pidLine+saut);
								if(sl.startsWith("ORC"))
									orcDone = true;
								hl7Diff.append(sl+saut);
							}
						}
						else if(!orcDone) {
							orcDone = true;
							if(sl.startsWith("ORC")) {
								hl7Diff.append(sl+saut);
							}
							else {
								hl7Diff.append(orcLine+saut);
							}
						}
						else {
							hl7Diff.append(sl+saut);
						}
					}
			    }
			    htmlTextPrev = hl7Diff.toString();
			    htmlTextPrev = d.getHtmlFromHl7(htmlTextPrev).replace("\\X000D\\\\X000A\\", "~");
			    htmlTextPrev = StringUtils.replaceOnce(htmlTextPrev, "print-by-and-date-time", printedBy);
			    htmlTextPrev = StringUtils.replace(htmlTextPrev, "\"#DADAFF\"", "\"#FFFFF0\"");
				
				res = htmlTextPrev;
			}
			else {
				res = htmlText;	
			}
		}
		return res;
	}


	/**
	 * Null-safe factory: a null source gives null instead of an object.
	 */
	public static CLaboResultsProfessionnal c(XLaboResultsProfessionnal x, boolean keepHl7) {
		if(x == null)
			return null;
		return new CLaboResultsProfessionnal(x, keepHl7);
	}
}
