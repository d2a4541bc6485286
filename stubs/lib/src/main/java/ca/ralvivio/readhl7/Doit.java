/* Stand-in for the maker's outside library ca.ralvivio.readhl7 (not published): only what this program calls. */
package ca.ralvivio.readhl7;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an HL7 v2 laboratory result message (ORU) into an HTML page: the patient (PID), each
 * order (OBR) with its results (OBX) in a table and the notes (NTE) under them. The page ends
 * with the marker "print-by-and-date-time", which callers replace with who printed it and when.
 * HL7 escapes of the delimiters (\F\ \S\ \T\ \R\ \E\) and line breaks (\.br\) are decoded; hex
 * escapes (\X..\) are kept as they are. Each test's name calls the page function
 * jsToJavaLoadLab("CODE-n") (CODE its OBX-3 code, n its row) and a copy mark calls
 * copyToClipboard(text); the host answers the first with pushDataTo(id, "v1|v2|...", [[ms,v],...])
 * or pushDataToOld(id, " "), which fill the row under the test with its previous values and a
 * small chart.
 */
public class Doit {

	public static final String PRINT_MARKER = "print-by-and-date-time";

	private char field = '|';
	private char component = '^';
	private char repetition = '~';
	private char escape = '\\';
	private char subcomponent = '&';

	public String getHtmlFromHl7(final String hl7) {
		final StringBuilder html = new StringBuilder();
		html.append("<html><head><meta charset=\"UTF-8\"><style>")
				.append("body{font-family:sans-serif;font-size:10pt}table{border-collapse:collapse;width:100%}")
				.append("th,td{border:1px solid #999;padding:2px 4px;text-align:left;vertical-align:top}")
				.append(".abnormal{font-weight:bold;color:#b00}.note{font-style:italic}.footer{margin-top:1em;font-size:8pt}")
				.append(".lab{cursor:pointer;text-decoration:underline}.copy{cursor:pointer;color:#06c}.previous td{background:#f4f4ff}")
				.append("</style><script>").append(SCRIPT).append("</script></head><body>");
		int row = 0;
		boolean tableOpen = false;
		if (hl7 != null) {
			for (final String line : hl7.split("[\r\n]+")) {
				if (line.length() < 3) {
					continue;
				}
				final String type = line.substring(0, 3);
				if ("MSH".equals(type) && line.length() >= 8) {
					readEncoding(line);
				}
				final String[] f = fields(line, type);
				switch (type) {
				case "MSH":
					html.append("<p>").append(text(f, 4)).append(' ').append(text(f, 3)).append(" &rarr; ")
							.append(text(f, 6)).append(" ").append(date(get(f, 7))).append("</p>");
					break;
				case "PID":
					tableOpen = closeTable(html, tableOpen);
					html.append("<h2>").append(name(get(f, 5))).append("</h2><p>");
					appendLabeled(html, "Dossier", text(f, 3));
					appendLabeled(html, "Naissance", date(get(f, 7)));
					appendLabeled(html, "Sexe", text(f, 8));
					html.append("</p>");
					break;
				case "ORC":
					break;
				case "OBR":
					tableOpen = closeTable(html, tableOpen);
					html.append("<h3>").append(text(component(get(f, 4), 1).isEmpty() ? get(f, 4) : component(get(f, 4), 1)))
							.append("</h3><p>");
					appendLabeled(html, "Prélèvement", date(get(f, 7)));
					appendLabeled(html, "Demandé par", name(get(f, 16)));
					appendLabeled(html, "Statut", text(f, 25));
					html.append("</p>");
					break;
				case "OBX":
					if (!tableOpen) {
						html.append("<table><tr><th>Analyse</th><th>Résultat</th><th>Unités</th>")
								.append("<th>Valeurs de référence</th><th>Indicateur</th></tr>");
						tableOpen = true;
					}
					final String flag = get(f, 8);
					final boolean abnormal = !flag.isEmpty() && !"N".equals(flag);
					final String test = component(get(f, 3), 1).isEmpty() ? get(f, 3) : component(get(f, 3), 1);
					final String id = js(text(component(get(f, 3), 0)) + "-" + (++row));
					final String copied = js(text(test) + " : " + text(get(f, 5).replace(this.component, ' ')) + " " + text(f, 6));
					html.append(abnormal ? "<tr class=\"abnormal\">" : "<tr>").append("<td><span class=\"lab\" onclick=\"jsToJavaLoadLab('")
							.append(id).append("')\">").append(text(test)).append("</span> <span class=\"copy\" title=\"Copier\" onclick=\"copyToClipboard('")
							.append(copied).append("')\">&#x2398;</span>")
							.append("</td><td>").append(value(get(f, 5))).append("</td><td>").append(text(f, 6))
							.append("</td><td>").append(text(f, 7)).append("</td><td>").append(text(flag))
							.append("</td></tr><tr class=\"previous\" style=\"display:none\"><td colspan=\"5\" id=\"").append(id).append("\"></td></tr>");
					break;
				case "NTE":
					if (tableOpen) {
						html.append("<tr><td colspan=\"5\" class=\"note\">").append(value(get(f, 3))).append("</td></tr>");
					} else {
						html.append("<p class=\"note\">").append(value(get(f, 3))).append("</p>");
					}
					break;
				default:
					break;
				}
			}
		}
		closeTable(html, tableOpen);
		html.append("<p class=\"footer\">").append(PRINT_MARKER).append("</p></body></html>");
		return html.toString();
	}

	/** Fills the row of a test with its previous values (text "v1|v2|...") and, from [[ms, value], ...], a line chart. */
	private static final String SCRIPT = "function pushDataToOld(id,text){pushDataTo(id,text,[]);}"
			+ "function pushDataTo(id,text,data){var td=document.getElementById(id);if(!td)return;var tr=td.parentNode;"
			+ "if(tr.style.display!='none'&&td.innerHTML!=''){tr.style.display='none';return;}"
			+ "var h=text.trim()==''?'Aucune valeur antérieure':text.split('|').join('<br>');"
			+ "if(data.length>1){data.sort(function(a,b){return a[0]-b[0];});"
			+ "var x0=data[0][0],x1=data[data.length-1][0],y0=data[0][1],y1=y0;"
			+ "for(var i=0;i<data.length;i++){y0=Math.min(y0,data[i][1]);y1=Math.max(y1,data[i][1]);}"
			+ "var p='';for(var i=0;i<data.length;i++){var x=10+280*(data[i][0]-x0)/((x1-x0)||1),y=70-60*(data[i][1]-y0)/((y1-y0)||1);"
			+ "p+=x.toFixed(1)+','+y.toFixed(1)+' ';}"
			+ "h+='<br><svg width=\"300\" height=\"80\"><polyline fill=\"none\" stroke=\"#06c\" points=\"'+p+'\"/></svg>';}"
			+ "td.innerHTML=h;tr.style.display='';}";

	/** Text for a single-quoted script string inside an HTML attribute. */
	private static String js(final String value) {
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "&quot;");
	}

	private void readEncoding(final String msh) {
		this.field = msh.charAt(3);
		final String encoding = msh.substring(4, msh.indexOf(this.field, 4) < 0 ? msh.length() : msh.indexOf(this.field, 4));
		if (encoding.length() > 0) {
			this.component = encoding.charAt(0);
		}
		if (encoding.length() > 1) {
			this.repetition = encoding.charAt(1);
		}
		if (encoding.length() > 2) {
			this.escape = encoding.charAt(2);
		}
		if (encoding.length() > 3) {
			this.subcomponent = encoding.charAt(3);
		}
	}

	/** Fields numbered as in HL7: f[1] is the first field after the segment name (MSH-1 is the separator). */
	private String[] fields(final String line, final String type) {
		final List<String> list = new ArrayList<String>();
		list.add(type);
		if ("MSH".equals(type)) {
			list.add(String.valueOf(this.field));
		}
		int start = 4;
		if (line.length() < 4) {
			return list.toArray(new String[0]);
		}
		while (true) {
			final int end = line.indexOf(this.field, start);
			if (end < 0) {
				list.add(line.substring(start));
				break;
			}
			list.add(line.substring(start, end));
			start = end + 1;
		}
		return list.toArray(new String[0]);
	}

	private static String get(final String[] f, final int index) {
		return index < f.length && f[index] != null ? f[index] : "";
	}

	private String component(final String value, final int index) {
		final String firstRepetition = value.split(java.util.regex.Pattern.quote(String.valueOf(this.repetition)), -1)[0];
		final String[] parts = firstRepetition.split(java.util.regex.Pattern.quote(String.valueOf(this.component)), -1);
		return index < parts.length ? parts[index] : "";
	}

	/** Family^Given^Middle as "Given Middle Family". */
	private String name(final String value) {
		final String family = component(value, 0);
		final String given = component(value, 1);
		final String middle = component(value, 2);
		if (family.matches("\\d+") && !given.isEmpty()) {
			// XCN: the first component is an identifier
			return text((component(value, 2) + " " + component(value, 3) + " " + given).replaceAll("\\s+", " ").trim());
		}
		return text((given + " " + middle + " " + family).replaceAll("\\s+", " ").trim());
	}

	/** YYYYMMDD[HHMM[SS]] as YYYY-MM-DD HH:MM. */
	private String date(final String value) {
		final String digits = component(value, 0);
		if (digits.length() < 8 || !digits.substring(0, 8).matches("\\d{8}")) {
			return text(digits);
		}
		final StringBuilder b = new StringBuilder();
		b.append(digits, 0, 4).append('-').append(digits, 4, 6).append('-').append(digits, 6, 8);
		if (digits.length() >= 12 && digits.substring(8, 12).matches("\\d{4}")) {
			b.append(' ').append(digits, 8, 10).append(':').append(digits, 10, 12);
		}
		return b.toString();
	}

	private String text(final String[] f, final int index) {
		return text(get(f, index).replace(this.component, ' ').replace(this.repetition, ',').trim());
	}

	/** A value whose repetitions are lines. */
	private String value(final String value) {
		final StringBuilder b = new StringBuilder();
		for (final String part : value.split(java.util.regex.Pattern.quote(String.valueOf(this.repetition)), -1)) {
			if (b.length() > 0) {
				b.append("<br>");
			}
			b.append(text(part.replace(this.component, ' ')));
		}
		return b.toString();
	}

	/** Decodes HL7 escapes and escapes the result for HTML. */
	private String text(final String value) {
		final StringBuilder b = new StringBuilder();
		int i = 0;
		while (i < value.length()) {
			final char c = value.charAt(i);
			if (c == this.escape) {
				final int end = value.indexOf(this.escape, i + 1);
				if (end > i) {
					final String code = value.substring(i + 1, end);
					final String decoded = decodeEscape(code);
					if (decoded != null) {
						b.append(decoded);
						i = end + 1;
						continue;
					}
				}
			}
			appendHtml(b, c);
			i++;
		}
		return b.toString();
	}

	private String decodeEscape(final String code) {
		switch (code) {
		case "F":
			return html(this.field);
		case "S":
			return html(this.component);
		case "T":
			return html(this.subcomponent);
		case "R":
			return html(this.repetition);
		case "E":
			return html(this.escape);
		case ".br":
			return "<br>";
		default:
			return null;
		}
	}

	private static String html(final char c) {
		final StringBuilder b = new StringBuilder();
		appendHtml(b, c);
		return b.toString();
	}

	private static void appendHtml(final StringBuilder b, final char c) {
		switch (c) {
		case '<':
			b.append("&lt;");
			break;
		case '>':
			b.append("&gt;");
			break;
		case '&':
			b.append("&amp;");
			break;
		case '"':
			b.append("&quot;");
			break;
		default:
			b.append(c);
		}
	}

	private static void appendLabeled(final StringBuilder html, final String label, final String value) {
		if (!value.isEmpty()) {
			html.append(label).append(" : ").append(value).append("<br>");
		}
	}

	private static boolean closeTable(final StringBuilder html, final boolean open) {
		if (open) {
			html.append("</table>");
		}
		return false;
	}
}
