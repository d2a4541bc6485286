/*
 * Prepares HTML returned by the proxied server for display in the embedded browser. A fragment
 * that has no closing head tag is first wrapped in a minimal html/head/body skeleton. Script tags
 * for jQuery, jQuery UI and eformInject.js, followed by a print style block, are then inserted
 * just after the opening head tag. If injection throws, the warning is logged and the HTML is
 * returned as it stood before the insertion.
 */
package ca.ralvivio.ofys.ui.browser;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class ApssEntityInject {
	private static final Logger logger = Logger.getLogger(ApssEntityInject.class.getName());
	
	protected static final String PRINTED_BY = Messages.getString("PRINTED_BY"); //$NON-NLS-1$
	protected static final String JQUERY_JS = "jquery-1.11.3.min.js";
	protected static final String JQUERYUI_JS = "jquery-ui-1.10.3.custom.min.js";
	protected static final String INFODATA_JS = "infodata.js";
	protected static final String INFODATA_CSS = "infodata.css";
	
	public ApssEntityInject() {
	}

	/**
	 * Example: "<p>x</p>" has no closing head tag, so it is wrapped first; the scripts and style
	 * then land right after the new "<head>".
	 */
	public String inject(String entity) {
		String html = entity;
		if (!hasBodyNode(entity)) {
			html = new StringBuilder().
						append("<html><head>\n").
						append("</head><body>\n").
						append(entity).
						append("\n</body></html>").toString();
		}
		html = injectDependencies(html);
		return html;
	}

	private boolean hasBodyNode(String entity) {
		// Matches a closing head tag in any letter case, allowing one optional character before
		// and one after the word; a match means the entity is treated as a full document.
		Pattern pattern = Pattern.compile("(.*)(</.?[hH][eE][aA][dD].?>.*)", Pattern.DOTALL);
		return pattern.matcher(entity).find();
	}
	
	private static String injectDependencies(String html) {
		if (html == null) {
			throw new IllegalArgumentException("form html is null");
		}
		try {
			String resourceUrlPrefix = "/tools/";
			
			String prefix =
					new StringBuilder().
						append("<script type=\"text/javascript\" src=\"").
							append(resourceUrlPrefix).append(JQUERY_JS).
						append("\"></script>").append("\n").
						append("<script type=\"text/javascript\" src=\"").
							append(resourceUrlPrefix).append(JQUERYUI_JS).
						append("\"></script>").append("\n").toString();
			String genericScripts = 
					new StringBuilder().append("<script type=\"text/javascript\" src=\"").
						append("/dashboard/resources/ofys/eform/").append("eformInject.js").
						append("\"></script>").append("\n").toString();
			prefix = new StringBuilder(prefix).append(genericScripts).toString();	
			
			
			// Handle print css
			String printCss = String.format("<style type=\"text/css\">body{margin:0px} @media print {body {-webkit-print-color-adjust: exact;margin: %1$s %2$s %3$s %4$s;}}</style>\n", "6.35mm", "6.35mm", "6.35mm", "6.35mm");
			// The style removes the body margin on screen and sets a 6.35mm margin on every side
			// when printing.
			prefix = new StringBuilder(prefix).append(printCss).toString();	
			
			// injection
			int headinx = html.indexOf("<head>");
			// Only all-lowercase and all-uppercase tags are found, and a head tag carrying
			// attributes is not found at all; in those cases the block goes to the very start of
			// the string.
			if (headinx == -1) {
				headinx = html.indexOf("<HEAD>");
			}
			
			StringBuilder buffer = new StringBuilder(html);
			// "<head>".length() is also right for "<HEAD>". Example: for "<html><head>..." headinx
			// is 6, so the block is inserted at 12.
			buffer.insert(headinx == -1 ? 0 : headinx + "<head>".length(), prefix);
			html = buffer.toString();
		} catch(Exception ex) {
			logger.log(Level.WARNING, "Failed to set resource root path into html", ex);
		}
		
		return html;
	}


}
