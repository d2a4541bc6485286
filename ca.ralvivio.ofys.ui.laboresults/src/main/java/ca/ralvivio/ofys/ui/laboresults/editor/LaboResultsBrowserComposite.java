/*
 * Extends the HTML browser with two JavaScript-callable functions on the inner browser:
 * jsToJavaLoadLab fetches a patient's previous values for one lab code asynchronously and pushes
 * them back into the page, and copyToClipboard accumulates copied snippets on the system
 * clipboard. The patient given to setPatient decides whose results are fetched. Every setHtml
 * variant resets the accumulated copy text, so each new page starts a fresh clipboard buffer.
 * Fetch responses are handled on the UI thread through Display.asyncExec, and a set of in-flight
 * keys blocks duplicate requests for the same patient and lab code.
 */
package ca.ralvivio.ofys.ui.laboresults.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.LaboResultsAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.PreviousLabResults;
import ca.ralvivio.ofys.ui.browser.HtmlResource;
import ca.ralvivio.ofys.ui.controls.browser.BrowserComposite;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.util1.ConcurrentHashSet;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LaboResultsBrowserComposite extends BrowserComposite {
	private static final Logger logger = Logger.getLogger(LaboResultsBrowserComposite.class.getName());

	private IPatient patient;

	protected Clipboard clipboard;
	/**
	 * Null until the first setHtml call; while it is null, copyToClipboard ignores every request.
	 */
	protected String textCopied = null;

	public LaboResultsBrowserComposite(Composite parent, FormToolkit toolkit) {
		super(parent, toolkit);
	}

	public LaboResultsBrowserComposite(Composite parent, int browserControlStyle) {
		super(parent, browserControlStyle);
	}


	@Override
	protected void init() {
		super.init();
		// Both functions bind to the inner browser, so they are created after the superclass has
		// set it up.
		new PreviousLabRsultsFunction(this.getInnerBrowser());
		new CopyToClipboard(this.getInnerBrowser());
		clipboard = new Clipboard(getDisplay());
	}
	
	@Override
	protected String getResourceName() {
		return super.getResourceName();
	}

	public IPatient getPatient() {
		return patient;
	}

	public void setPatient(IPatient patient) {
		this.patient = patient;
	}
	
	@Override
	public void setHtml(HtmlResource htmlResource) {
		// An empty string, not null, enables copying for the new page and clears what earlier
		// pages accumulated.
		textCopied="";
		super.setHtml(htmlResource);
	}

	@Override
	public void setHtml(Exception e) {
		textCopied="";
		super.setHtml(e);
	}

	@Override
	public void setHtml(String html) {
		textCopied="";
		super.setHtml(html);
	}
	
	// escape a value placed inside a double-quoted javascript string
	private static String escapeJs(String value) {
		if(value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; e.g. a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
	

	protected class PreviousLabRsultsFunction extends BrowserFunction {

		Browser browser;
		/**
		 * Keys of requests still in flight; the JavaScript call adds them and the async callbacks
		 * remove them, so a concurrent set is used.
		 */
		final Set<String> runningCalls = new ConcurrentHashSet<String>();
		
		PreviousLabRsultsFunction(Browser browser) {
			super(browser, "jsToJavaLoadLab");
			this.browser = browser;
		}


		@Override
		public Object function(Object[] arguments) {
			final String idField = (String) arguments[0];

			// Everything before the last dash is the lab code, e.g. GLU-3 gives GLU; an id with no
			// dash makes substring throw.
			int lastTiret = idField.lastIndexOf("-");
			final String labCode = idField.substring(0, lastTiret);
			
			Integer idPatient = getPatient() == null ? null : getPatient().getId();
			// Joins patient id and lab code, e.g. 42 and GLU give 42GLU; with no patient the key
			// starts with null.
			final String key = idPatient + labCode;
			// While a request for the same key is still running, the new call is dropped and the
			// page gets no answer for it.
			if(runningCalls.contains(key)) {
				return null;
			}
			System.out.println(key);
			
			Callback callback = new Callback(DefaultStatusHandler.getInstance()) {
				@Override
				public void responseReceived(final ReturnObject response) {		
					System.out.println("LaboResultsBrowserComposite.PreviousLabRsultsFunction.function(...).new Callback() {...}.responseReceived()");										
					// The response may arrive off the UI thread, so the browser is touched only
					// inside asyncExec.
					Display.getDefault().asyncExec(new Runnable() {					
						@Override
						public void run() {
							
							try {
								@SuppressWarnings("unchecked")
								List<PreviousLabResults> list = (List<PreviousLabResults>) response.getObj();
								if(list != null) {
									System.out.println(list);
									
									String ret = "";
									JoinList lstArray = new JoinList(",");
									int ii = 0;
									for(PreviousLabResults p : list) {
										// The first nine results go into the text joined by |, the
										// tenth adds ...|...| once, and later ones are left out of
										// the text; twelve results give nine entries then the
										// ellipsis pair. Chart points still cover every result.
										if(ii < 9) {
											ret += p + "|";
										} else if(ii == 9) {
											ret += "...|...|";
										}
										ii += 1;
										try {
											// Placeholder dates are skipped; each parsed date and
											// value becomes an [epochMillis,value] point, and a
											// row that fails to parse is skipped without stopping
											// the loop.
											if(!"Pt X".equalsIgnoreCase(p.getDate()) && !"...".equals(p.getDate())) {
												long time = DateUtil.ctod(p.getDate()).getTimeInMillis();
								            float val = Float.parseFloat(p.getVal());
								            lstArray.add("[" + time + "," +  val + "]" );
											}
	            			} catch(Exception e) {
	            				e.printStackTrace();
	            				
	            			}
									}
									if(ret.length() > 0) {
										StringBuilder dataArray = new StringBuilder("[").append(lstArray.toString()).append("]");
										// The trailing | is cut before calling pushDataTo with the
										// field id, the text and the point array; an empty list
										// calls pushDataToOld with a blank string instead, and a
										// null list pushes nothing.
										ret =  ret.substring(0,ret.length() - 1);
										String text = "pushDataTo(\""+escapeJs(idField)+ "\", \""+escapeJs(ret)+"\", " + dataArray.toString() + ");";
										browser.execute(text);
									} else {
										String text = "pushDataToOld(\""+escapeJs(idField)+ "\", \" \");";
										browser.execute(text);
									}

								}


							} catch (Exception e) {
								logger.log(Level.SEVERE, "failed to getPatientLastSpecificResultsAsync for patient " + idPatient + " with labCode " + labCode, e);
							} finally {
								// Released in finally so a field whose rendering failed can be
								// requested again.
								runningCalls.remove(key);
							}
						}
					});
				}

				@Override
				public void exception(Exception e) {
					// A failed request also releases its key so the field can be retried.
					runningCalls.remove(key);
					super.exception(e);
				}	
			};
		
			
			try {			
				// The key is added just before the async call; if starting the call throws, the
				// key is released and the callback is killed unless already killed.
				runningCalls.add(key);
				LaboResultsAccessorClient.getInstance().getPatientLastSpecificResultsAsync(Application.get().getGlobalInstances().getSession(), callback, idPatient, labCode);
			} catch (Exception ex) {
				
				runningCalls.remove(key);
				
				logger.log(Level.SEVERE, "failed to getPatientLastSpecificResultsAsync for patient " + idPatient + " with labCode " + labCode, ex);
				if(callback != null && !callback.killed()) {
					callback.kill();
				}

			} 
			
			// Returns to JavaScript at once; values reach the page later through pushDataTo or
			// pushDataToOld.
			return null;

		}
	}


	protected class CopyToClipboard extends BrowserFunction {


		CopyToClipboard(Browser browser) {
			super(browser, "copyToClipboard");		
		}


		@Override
		public Object function(Object[] arguments) {
			try {
				final String text = (String) arguments[0];
				// Text is appended only when non-empty and not already contained in the buffer, so
				// repeats and substrings of earlier copies are skipped; copying A, then B, then A
				// leaves A and B on separate lines.
				if(StringUtils.isNotEmpty(text) && textCopied != null && textCopied.indexOf(text) == -1) {					
					textCopied = StringUtils.isEmpty(textCopied) ? text : textCopied + "\n" + text;
					clipboard.setContents(new Object[]{textCopied}, new Transfer[]{ TextTransfer.getInstance()});
		
				}			
			} catch (Exception e) {
				// Any failure, including a non-string argument, is logged and the function still
				// returns null to the page.
				logger.log(Level.SEVERE, "Erreur copy to clipboard", e);
			}
			
			return null;
		}
	}



}
