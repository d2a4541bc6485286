/*
 * Embedded browser view for spell-checking a note. setContent wraps the note in a span with id
 * thenote and injects jQuery, a highlight plugin and helper functions. The Java side then drives
 * that page through highlight, execute, evaluate and the variable setters. createControl fills the
 * composite with the browser and registers JavaScript-callable functions. After each completed
 * load it asks the page to become read-only. highlight relies on the injected plugin, so it only
 * works once a page built by setContent has loaded.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.browser.HtmlBrowserTools;
import ca.ralvivio.ofys.ui.browser.HtmlResource;
import ca.ralvivio.ofys.ui.controls.browser.BrowserComposite;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SpellCheckerBrowser extends FontAwareComposite {
    private final static Logger logger = Logger.getLogger(SpellCheckerBrowser.class.getName());
    public BrowserComposite browser;
    private FormToolkit toolkit;
    private ProgressAdapter browserListner;
    /**
     * Base font size in pixels before the user increment. refreshFont adds ResourceGetter's
     * increment, so 15 plus an increment of 2 gives 17px outside macOS.
     */
    static int fontSize = UI.OS_MAC ? 11 : 15;

    /**
     * Create the composite
     * @param parent parent container
     * @param toolkit
     */
    public SpellCheckerBrowser(Composite parent, FormToolkit toolkit) {
        super(parent, SWT.NONE);
        this.toolkit = toolkit;
        FormLayout layout = new FormLayout();
        setLayout(layout);
        createControl(this);
    }

    /**
     * Create contents of the composite
     * @param parent parent container
     */
    private void createControl(Composite parent) {
        Composite browserContainer = this.toolkit.createComposite(parent, SWT.BORDER);
        browserContainer.setLayout(new FillLayout());
        this.browser = new BrowserComposite(browserContainer, SWT.NONE);
        // Each BrowserFunction installs itself as a global JavaScript function on the inner
        // browser when constructed, so the instances need not be kept.
        new SearchProfessionnalFunction(this.browser.getInnerBrowser());
        new SearchPatientFunction(this.browser.getInnerBrowser());
        new AssistTextFunction(this.browser.getInnerBrowser());
        new LogNavigationFunction(this.browser.getInnerBrowser());
        new OpenPdfExternFunction(this.browser.getInnerBrowser());
        {
            // Attaches the container to all four edges so the browser fills the composite.
            FormData data = new FormData();
            data.top = new FormAttachment(0);
            data.bottom = new FormAttachment(100);
            data.left = new FormAttachment(0);
            data.right = new FormAttachment(100);
            browserContainer.setLayoutData(data);
        }
        if(this.browserListner == null) {
            // Runs after every completed navigation, including pages loaded through setUrl, not
            // only the first one.
            this.browserListner = new ProgressAdapter() {

                @Override
                public void completed(ProgressEvent event) {
                    // avoid edition before real load
                    SpellCheckerBrowser.this.setBrowsertReadonly(true);
                }
            };
            this.browser.addProgressListener(this.browserListner);
        }
    }

    public void highlight(String text){
        // escape for a single-quoted JavaScript string literal
        String escaped = String.valueOf(text).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // In the escaping above, backslashes are escaped first so that the backslashes added for
        // quotes and line breaks are not doubled; for example, it's becomes it\'s. Existing
        // highlights are removed before the new term is marked.
        this.browser.execute("$('#thenote').removeHighlight().highlight('" + escaped + "');");
    }
    public HtmlResource setContent(String content) {
        if(content == null) {
            throw new IllegalArgumentException("content is null");
        }
        // The caller's text goes in as HTML, so any markup in it is rendered. Wrapping it in the
        // thenote span gives the injected helpers one element to act on.
        content = "<html>"
                + "<head>"
                + "<meta charset=\"utf-8\">"
                + "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />"
                + "</head>"
                + "<body><span id='thenote'>"
                + content
                + "</span></body>"
                + "</html>";
        try {
            // Injection failures are only logged, and the wrapped page without the helpers is
            // still returned.
            content = addCustomsMethods(content);
        } catch(Exception e) {
            logger.log(Level.WARNING, "Failed to set resource root path into html", e);
        }
        return HtmlBrowserTools.newHtmlResource(content, null, null);
    }

    public String addCustomsMethods(String content) {
        // A relative path, resolved against the page's own location, so the script loads only
        // where a tools folder sits beside that location.
        String jquery = "<script type=\"text/javascript\" src=\"../tools/jquery-1.11.3.min.js\"></script>\n";
        String style = "<style>\n" + ".highlight { background-color: yellow }\n"+
                ".button{background:none!important;border:none;padding:0!important;/*border is optional*/border-bottom:1px solid #444;cursor: pointer;outline-color:transparent;}\n"+
                "</style>\n";
        // Defines jQuery highlight and removeHighlight. highlight wraps the first match of the
        // term inside each text node in a span of class highlight, skipping script and style
        // elements. removeHighlight unwraps those spans and normalizes the text nodes back
        // together.
        String archive = "<script type=\"text/javascript\">jQuery.fn.highlight=function(c){function e(b,c){var d=0;if(3==b.nodeType){var a=b.data.indexOf(c),a=a-(b.data.substr(0,a).length-b.data.substr(0,a).length);if(0<=a){d=document.createElement('span');d.className='highlight';a=b.splitText(a);a.splitText(c.length);var f=a.cloneNode(!0);d.appendChild(f);a.parentNode.replaceChild(d,a);d=1}}else if(1==b.nodeType&&b.childNodes&&!/(script|style)/i.test(b.tagName))for(a=0;a<b.childNodes.length;++a)a+=e(b.childNodes[a],c);return d} return this.length&&c&&c.length?this.each(function(){e(this,c)}):this};jQuery.fn.removeHighlight=function(){return this.find('span.highlight').each(function(){this.parentNode.firstChild.nodeName;with(this.parentNode)replaceChild(this.firstChild,this),normalize()}).end()};</script>\n";
        // replaceInNote and getNoteVal both strip highlights first, so their offsets and returned
        // markup refer to the note's HTML without highlight spans. Offsets count characters of
        // that HTML, tags included. replaceNote treats bad as a case-insensitive global regular
        // expression.
        String archive2="<script type=\"text/javascript\">String.prototype.splice = function(start,length,replacement) {return this.substr(0,start)+replacement+this.substr(start+length);}\n\n"+
        "function replaceInNote(start, len, replacement){\n"+
        " $('#thenote').removeHighlight();\n"+
        " var oo=$(\"#thenote\");\n"+
        " var nn=oo.html();\n"+
        " nn=nn.splice(start, len, replacement);\n"+
        " oo.html(nn);\n"+
        "}\n"+
        "function getNoteVal(){\n"+
        " $('#thenote').removeHighlight();\n"+
        " var oo=$(\"#thenote\");\n"+
        " return oo.html();\n"+
        "}\n"+
        "function replaceNote(bad,good){\n"+
        " var oo=$(\"#thenote\");\n"+
        " var nn=oo.html();\n"+
        " nn=nn.replace(new RegExp(bad,'gi'),good)\n"+
        " oo.html(nn);\n"+
        "}\n"+
        "</script>\n";

        // Looks for an exact lower-case or upper-case head tag; the scripts go right after it, or
        // at the very start when neither is found. Both tags are six characters long, so adding
        // the lower-case length is correct for either. setContent always writes <head>, so its
        // pages take the first branch.
        int indexOf = content.indexOf("<head>");
        if(indexOf == -1) {
            indexOf = content.indexOf("<HEAD>");
        }
        StringBuilder builder = new StringBuilder(content);
        if(indexOf == -1) {
            // first
            indexOf = 0;
        } else {
            indexOf += "<head>".length();
        }
        builder.insert(indexOf, jquery + archive + archive2 + style);
        return builder.toString();
    }

    public boolean execute(String script) {
        return this.browser.execute(script);
    }
    public Object evaluate(String script) {
        return this.browser.evaluate(script);
    }
    public void setBrowserDirty(boolean b) {
        // Uses evaluate rather than execute, and assigns a page global named dirty.
        this.browser.evaluate("dirty = " + b + ";");
    }
    public void setBrowsertReadonly(boolean b) {
        this.browser.execute("setReadonly(" + b + ");");
    }

    @Override
    public boolean setFocus() {
        return this.browser.setFocus();
    }
    public void setVariableInBrowser(String var, Object value) {
        setVariableInBrowser(this.browser.getInnerBrowser(), var, value);
    }
    
    protected void setVariableInBrowser(Browser browser, String var, Object value) {
        String text = "setVariable(\"" + var + "\", \"" + escapeAndPrepareJSValue(value) + "\");";
        browser.execute(text);
    }

    private static String escapeAndPrepareJSValue(Object value) {
        // replaceAll treats backslashes in the replacement as special, so four backslashes then n
        // yield one literal backslash then n. For example, a"b followed by a newline becomes
        // a\"b\n.
        String escaped = String.valueOf(value).replaceAll("\n", "\\\\n");
        escaped = escaped.replaceAll("\r", "\\\\r");
        escaped = escaped.replace("\"", "\\\"");
        return escaped;
    }

    protected class SearchProfessionnalFunction extends BrowserFunction {
        SearchProfessionnalFunction(Browser innerBrowser) {
            super(innerBrowser, "searchProf");
        }
        @Override
        public Object function(Object[] arguments) {
            return null;
        }
    }

    protected class LogNavigationFunction extends BrowserFunction {
        LogNavigationFunction(Browser innerBrowser) {
            super(innerBrowser, "logNavigation");
        }
        @Override
        public Object function(Object[] arguments) {
            String message = (String)arguments[0];
            logger.log(Level.INFO, message);
            return null;
        }
    }

    protected class OpenPdfExternFunction extends BrowserFunction {
        OpenPdfExternFunction(Browser innerBrowser) {
            super(innerBrowser, "openPdfExtern");
        }

        @Override
        public Object function(Object[] arguments) {
            String path = null;
            try {
                path = (String) arguments[0];
                // Only paths ending in .pdf, in any letter case, are handed to the desktop's
                // default program. Locale.ROOT keeps the lower-casing independent of the user's
                // locale. A missing or non-string argument is caught and logged, and the function
                // always returns null to the page.
                if (path != null && path.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                    Program.launch(path);
                } else {
                    logger.log(Level.WARNING, "Not a pdf, not opened: " + path);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Unable to open external pdf: " + path, e);
            }
            return null;
        }
    }
    protected class SearchPatientFunction extends BrowserFunction {
        SearchPatientFunction(Browser innerBrowser) {
            super(innerBrowser, "searchPatient");
        }
        @Override
        public Object function(Object[] arguments) {
            return null;
        }
    }
    protected class AssistTextFunction extends BrowserFunction {
        AssistTextFunction(Browser innerBrowser) {
            super(innerBrowser, "assistText");
        }
        @Override
        public Object function(Object[] arguments) {
            return null;
        }
    }

    public Control getControl() {
        return this;
    }

    @Override
    public void refreshFont() {
        this.browser.evaluate("document.body.style.fontSize='" + (fontSize + ResourceGetter.getFontSizeIncrement()) + "px';");
    }

    public void setUrl(String url) {
        this.browser.setUrl(url);
    }
}
