/*
 * Runs an interactive spell-check dialog over a note. It opens a child shell with an embedded
 * browser showing the note beside lists of misspelled words and suggestions, checked with Lucene
 * Hunspell stemmers and Lucene spell indexes held in static fields per language ("en" for English,
 * any other code for French). The constructor copies the bundled dictionary files into a versioned
 * folder and loads any missing checker through a progress dialog; addTextContent then sets the
 * HTML and, once the page has loaded, scans its text and fills the list through addBadSpelling.
 * Replace, Ignore and Learn update mapBadSpelling and record choices that Confirm hands to
 * overridable hooks and to the supplementary word file before the abstract close, while Cancel
 * discards them.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PreferencesAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;
import ca.ralvivio.ofys.ui.browser.HtmlResource;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyList;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.file.FileUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.lucene.analysis.hunspell5.HunspellStemFilterFactory;
import org.apache.lucene.analysis.hunspell5.Stemmer;
import org.apache.lucene.analysis.util.FilesystemResourceLoader;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.spell.PlainTextDictionary;
import org.apache.lucene.search.spell.SpellChecker;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.CharsRef;
import org.apache.lucene.util.Version;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("nls")
public abstract class CheckSpellingComposite implements IRefreshFont {

	private static final Logger logger = Logger.getLogger(CheckSpellingComposite.class.getName());

	protected String SPELLING = Messages.getString("SPELLING");
	protected String NOT_FOUND = Messages.getString("MOT_NOT_FOUND");
	protected String SUGGESTIONS_DE_REMPLACEMENT = Messages.getString(
			"SUGGESTIONS_DE_REMPLACEMENT");
	protected String REPLACE_ALL = Messages.getString("REPLACE_ALL");
	protected String IGNORE_ALL = Messages.getString("IGNORE_ALL");
	protected String LEARN = Messages.getString("LEARN");
	protected String FERMER = Messages.getString("CANCEL");
	protected String CONFIRMER = Messages.getString("CONFIRMER");
	protected String CORRECTION_MANUELLE = Messages.getString(
			"CORRECTION_MANUELLE");

	protected SpellCheckerBrowser browser;
	protected MyLabel lblNotFound;
	protected MyLabel lblReplaceWith;
	protected MyText txtOtherReplacement;
	protected MyList<String> lstBadSpelling;
	protected MyList<String> lstSuggestions;

	protected FormToolkit toolkit;
	protected FontAwareComposite composite;

	protected MyButton btnReplaceAll;
	protected MyButton btnIgnorAll;
	protected MyButton btnLearn;
	protected MyButton btnClose;
	protected MyButton btnCancel;

	/**
	 * Misspelled words still pending, keyed by the exact matched text, each with its live
	 * positions in the browser text; null until addBadSpelling runs, and the Replace handler
	 * shifts these positions in place when a replacement changes the length of the text before
	 * them.
	 */
	Map<String, WordsPositionsAndSuggestions> mapBadSpelling = null;
	/**
	 * Deep clones of every entry found by the scan, keeping the original offsets untouched by the
	 * shifting done on mapBadSpelling; the Replace handler reads them to fill mapPositions.
	 */
	Map<String, WordsPositionsAndSuggestions> mapBaseBadSpelling = new LinkedHashMap<String, WordsPositionsAndSuggestions>();
	/**
	 * Original position of each replaced occurrence (start offset as x, length as y), mapped to
	 * its replacement text; cleared by cancel.
	 */
	protected Map<Point, String> mapPositions = new HashMap<Point, String>();
	/**
	 * Each replaced misspelling mapped to the text chosen for it; cleared by cancel.
	 */
	protected Map<String, String> mapReplace = new HashMap<String, String>();
	
	/**
	 * Words chosen with Ignore All, stored as typed and in lower case; handed to addToDictIgnore
	 * on Confirm.
	 */
	protected Set<String> setAddedIgnore = new HashSet<String>();
	/**
	 * Words to add to the retained dictionary, from Learn and from manual replacements that no
	 * dictionary knows; handed to addToDictRetain on Confirm.
	 */
	protected Set<String> setLearn = new HashSet<String>();
	
    private static final String DICT_FR_dic = "fr-toutesvariantes.dic";
    private static final String DICT_FR_aff = "fr-toutesvariantes.aff";
    private static final String DICT_FR_txt = "fr_CA.txt";
    private static final String DICT_FR_SUPP_txt = "fr_CA_supp.txt";
    
    private static final String DICT_EN_dic = "en_CA.dic";
    private static final String DICT_EN_aff = "en_CA.aff";
    private static final String DICT_EN_txt = "en_CA.txt";
    private static final String DICT_EN_SUPP_txt = "en_CA_supp.txt";
    
    
    /**
     * Checkers and stemmers are static, so once loaded for a language they serve every later
     * dialog; the Supp checkers index the supplementary word list and are closed and set back to
     * null after learning, so that the next dialog rebuilds them.
     */
    protected static SpellChecker spellcheckerFr = null;
    protected static SpellChecker spellcheckerSuppFr = null;
    protected static SpellChecker spellcheckerEn = null;
    protected static SpellChecker spellcheckerSuppEn = null;

    protected static Stemmer stemmerFr = null;
    protected static Stemmer	 stemmerEn = null;
    
    /**
     * One shared record of whether the dictionary files were copied for each language; the first
     * constructor creates it and later ones switch it to their own language.
     */
    protected static DirCopiedForLanguage dictCopied; 

    protected Shell shell;
    /**
     * Preferences read from the current session user when the dialog is built; saved on Confirm
     * only when isUpdated reports a change.
     */
    final XUserPreferences userPreferences = Application.get().getGlobalInstances()
            .getSession().getUser().getUserPreferences();
    /**
     * Language code given to the constructor; "en" selects the English resources and any other
     * value the French ones.
     */
    private final String dictLangue;
    
    /**
     * Plain text of the note as returned by the page script, set after each page load.
     */
    protected  String textContent=null;
    
	/**
	 * The shell is built and opened first, because the progress dialog below needs it as its
	 * parent.
	 */
	public CheckSpellingComposite(Shell parent, String langue, int style) {
		createMyControl(parent, null);
		dictLangue = langue;
		shell.setText(Messages.getString("CORRECTEUR")+" - "+langue.toUpperCase());

        // The first dialog creates the copy record; later ones only point it at this language,
        // keeping the flags already set for other languages.
        if (dictCopied == null) {
        	dictCopied = new DirCopiedForLanguage(langue);
        } else {
        	dictCopied.setActiveLangue(langue);
        }
        
        // The subclass ignore list goes into the static setWordsToIgnore, so those words stay
        // skipped by every later scan in this and later dialogs.
        Set<String> lstDictIgnore = this.getActiveDictIgnore();
        if (lstDictIgnore != null) this.setWordsToIgnore.addAll(lstDictIgnore);
        
        // A null flag means no copy was tried yet for this language; the copy result becomes the
        // flag, and the supplementary text file is then deleted and rewritten with the current
        // retained words, so the index later built from it includes them.
        if (dictCopied.getActiveDirCopied() == null) {
			dictCopied.setActiveDirCopied(copyDictionnariesToDicts());
	        String dicts = getActiveDictSupp();
	        String dictTxt = dictsPath + dicts;
			String wordsToAdd = this.getActiveDictRetainString();
			try {
				File dirSupp = new File(dictTxt);
				FileUtils.deleteQuietly(dirSupp);
				FileUtils.writeStringToFile(dirSupp, wordsToAdd);
	        } catch (IOException e1) {
	            logger.log(Level.SEVERE, "writeStringToFile: "+wordsToAdd, e1);
	        }
		}
	    
        // Dictionaries load only when the copy succeeded and at least one of the three objects for
        // this language is still null; the work runs forked and cancelable, and an error or cancel
        // is only shown in a message box, leaving any missing object null so that addTextContent
        // returns without scanning.
        if ((dictCopied.getActiveDirCopied() != null) &&
        		dictCopied.getActiveDirCopied() &&
        		((getActiveSpellChecker() == null) ||
	        	(getActiveSpellCheckerSupp() == null) ||
	        	(getActiveStemmer() == null))) {
			try {
				IRunnableWithProgress op = new OpendictsThread(this, "Chargement des dictionnaires");
				new ProgressMonitorDialog(shell).run(true , true, op);

			} catch (InvocationTargetException e) {
				MessageDialog.openError(shell, "Error", e.getMessage());
			
			} catch (InterruptedException e) {
				MessageDialog.openInformation(shell,
	                    "Cancelled", e.getMessage());
			}
        }
	}
	
	/**
	 * Always reports success without moving focus.
	 */
	public boolean setFocus() {
		return true;
	}

	
	/**
	 * Creates the dialog as a closable, resizable child of sh, puts the browser on the left and
	 * the controls on the right, wires every listener, then sizes, centers and opens the shell; a
	 * toolkit is created for the shell only when t is null.
	 */
	protected void createMyControl(Shell sh, FormToolkit t) {
		shell = new Shell(sh, SWT.CLOSE  | SWT.RESIZE);
		shell.setLayout(new FillLayout());
		
		if (t == null) {
			toolkit = UI.createToolKit(shell);
		}
		composite = new FontAwareComposite(shell, SWT.NONE);
		
		FormLayout form = new FormLayout();
		form.marginTop = 0;
		form.marginLeft = 0;
		form.marginRight = 0;
		form.marginBottom= 0;
		form.spacing = 0;
		composite.setLayout(form);
		 
		   
		// The browser must exist before the listeners below, which call it, and before the layout,
		// which attaches the right-hand panel to its control.
		browser = new SpellCheckerBrowser(composite, toolkit);
		
		FontAwareComposite compositeDroit = new FontAwareComposite(composite, SWT.NONE);
		form = new FormLayout();
		form.marginTop = 10;
		form.marginLeft = 10;
		form.marginRight = 10;
		form.marginBottom = 10;
		form.spacing = 5;
		compositeDroit.setLayout(form);
		
		lblNotFound = new MyLabel(compositeDroit, NOT_FOUND, SWT.NONE, toolkit);
		lstBadSpelling = new MyList<String>(compositeDroit,SWT.BORDER | SWT.V_SCROLL |
				SWT.SINGLE );
		// List items are shown as the words themselves.
		ProviderAR<String, String> provider = 
			new ProviderAR<String, String>(){
				@Override
				public String get(String object) {
						return object;
				}				
			};
			lstBadSpelling.setLabelProvider(provider);
		lblReplaceWith = new MyLabel(compositeDroit, SUGGESTIONS_DE_REMPLACEMENT, SWT.NONE, toolkit);
		lstSuggestions = new MyList<String>(compositeDroit,SWT.BORDER | SWT.V_SCROLL |
				SWT.SINGLE );
		txtOtherReplacement = new MyText(compositeDroit, toolkit, SWT.NONE);
		txtOtherReplacement.setMessage(CORRECTION_MANUELLE);

		btnReplaceAll = new MyButton(compositeDroit, REPLACE_ALL,SWT.PUSH, toolkit);
		btnIgnorAll = new MyButton(compositeDroit, IGNORE_ALL,SWT.PUSH, toolkit);
		btnLearn = new MyButton(compositeDroit, LEARN, SWT.PUSH, toolkit);
		btnCancel = new MyButton(compositeDroit, FERMER, SWT.PUSH, toolkit);
		btnClose = new MyButton(compositeDroit, CONFIRMER, SWT.PUSH, toolkit);
		
		// Selecting a misspelling highlights it in the note and lists its suggestions in sorted
		// order; an empty selection clears the suggestions and removes every highlight through a
		// page script. It relies on mapBadSpelling holding each listed word, which addBadSpelling
		// and the button handlers keep true by removing a word from both together.
		lstBadSpelling.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String selected = lstBadSpelling.getSelection3();
				if (StringUtils.isNotEmpty(selected)) {
					browser.highlight(selected);
					List<String> lst = mapBadSpelling.get(selected).getSuggestionsOrdered();
					lstSuggestions.removeAll();
					if ((lst != null) && (!lst.isEmpty())) {
						lstSuggestions.setItems(lst);
					} else {
						lstSuggestions.removeAll();
					}
				
				} else {
					lstSuggestions.removeAll();
					browser.execute("$('#thenote').removeHighlight();");
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}});
		
		// Replaces every occurrence of the selected misspelling with the selected suggestion if
		// there is one, otherwise with the manual text.
		btnReplaceAll.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Nothing can be replaced before a scan has filled the map.
				if (mapBadSpelling == null) return;
				String repString = null;
				int selected = lstBadSpelling.getSelectionIndex();
				String badString = lstBadSpelling.getSelection3();
				int repSelected = lstSuggestions.getSelectionIndex();
				// A selected suggestion wins over typed text; typing clears the suggestion
				// selection through the modify listener, so the typed text is then used.
				if (repSelected > -1) {
					repString = lstSuggestions.getSelection3();
				} else if (StringUtils.isNotEmpty(txtOtherReplacement.getText())) {
					repString = txtOtherReplacement.getText();
					// voir au cas ou le dictionnaire serait tres restrictif ...
					List<CharsRef> lst = getActiveStemmer().stem(repString);
					// A manual replacement that neither the stemmer nor either checker knows is
					// queued for learning, so that later scans accept it.
					boolean found = lst.size() > 0;
					try {
						if (!(found || getActiveSpellChecker().exist(repString) ||
								getActiveSpellCheckerSupp().exist(repString))) {
							setLearn.add(repString);
						}
					} catch (IOException e1) {
						logger.log(Level.SEVERE, "de check", e1);
					}
				} 

				// Without both a selected word and a replacement the click does nothing.
				if (repString != null && badString != null) {
					lstBadSpelling.select(null);
					// Occurrences come sorted by descending start offset, so replacing from the
					// end of the text leaves the offsets of those still to do valid.
					List<Point> positions = mapBadSpelling.get(badString).getPositionsReverseSort();
					// je vais faire au fur et a mesure... pour suivre
					// ça sinon les positions changent.
					mapReplace.put(badString,repString);

		            // The word leaves both the list and the map before the loop, so the shifting
		            // below touches only the other pending words.
		            lstBadSpelling.remove(badString);
					mapBadSpelling.remove(badString);
					// Length change per occurrence; for example replacing "helo" (4) with "hello"
					// (5) gives 1, so a pending word at offset 20 after an occurrence replaced at
					// offset 10 moves to 21.
					int diffLength = repString.length()-
							badString.length(); 
					// Backslashes are doubled first and single quotes escaped after, so the text
					// forms a valid single-quoted script literal; doing quotes first would double
					// the backslashes they had just gained.
					String jsRepString = repString.replace("\\", "\\\\").replace("'", "\\'");
					// Each call passes the start offset (x) and length (y) to the page's
					// replaceInNote.
					for (Point pp : positions) {
						
						browser.execute("replaceInNote("+pp.x+","+pp.y+",'"+jsRepString+"');");
						// The points from getPositionsReverseSort are the stored objects
						// themselves, so this shift updates the positions kept in mapBadSpelling;
						// only words starting after the replaced occurrence move.
						if (diffLength != 0) {
							Collection<WordsPositionsAndSuggestions> otherWordPositions =
									mapBadSpelling.values();
							// un pas de plus... au fur et a mesure
							for(WordsPositionsAndSuggestions wps: otherWordPositions) {
								for (Point ppp : wps.getPositionsReverseSort()) {
									if (pp.x < ppp.x)
										ppp.x += diffLength;
								}
							}
						}
					}
					// Offsets from the deep clones record where each replacement was made in the
					// text as first scanned.
					List<Point> basePositions = mapBaseBadSpelling.get(badString).
							getPositionsReverseSort();
					for (Point pp : basePositions) {
						mapPositions.put(pp, repString);
					}
					// Reselecting the old index shows the word that followed the removed one, and
					// firing Selection refreshes the highlight and suggestions as a click would.
					lstBadSpelling.refresh();
					lstBadSpelling.select(selected);
					lstBadSpelling.notifyListeners(SWT.Selection, new Event());
					txtOtherReplacement.setText("");
				}
				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

		    }});
		
		
		btnIgnorAll.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Ignore All drops the word from this scan and records it, as typed and in lower
				// case, for addToDictIgnore on Confirm; it does not touch the note or mapReplace.
				int selected = lstBadSpelling.getSelectionIndex();
				String badString = lstBadSpelling.getSelection3();

				if (badString != null) {
					setAddedIgnore.add(badString);
					setAddedIgnore.add(badString.toLowerCase());
		            lstBadSpelling.remove(badString);
					mapBadSpelling.remove(badString);
					lstBadSpelling.refresh();
					lstBadSpelling.select(selected);
					lstBadSpelling.notifyListeners(SWT.Selection, new Event());
				}
				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

		    }});
		
		
		// Learn records the word as typed and in lower case, plus in upper case when shorter than
		// four characters (so "abc" also adds "ABC"), then drops it from the pending list as
		// Ignore All does.
		btnLearn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				int selected = lstBadSpelling.getSelectionIndex();
				String badString = lstBadSpelling.getSelection3();

				if (badString != null) {
					setLearn.add(badString);
					if (badString.length() < 4) {
						setLearn.add(badString.toUpperCase());
						
					}
					setLearn.add(badString.toLowerCase());
		            lstBadSpelling.remove(badString);
					mapBadSpelling.remove(badString);
					lstBadSpelling.refresh();
					lstBadSpelling.select(selected);
					lstBadSpelling.notifyListeners(SWT.Selection, new Event());
				}
				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

		    }});
		
		// Cancel goes through cancel, which discards every recorded choice before closing.
		btnCancel.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancel();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
		    }});
			
		// Confirm persists the session's choices in order: ignored words to their hook, learned
		// words to their hook and to the supplementary file, preferences to the server when
		// changed, and then closes.
		btnClose.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (setAddedIgnore.size() > 0) {
					addToDictIgnore(setAddedIgnore);
				}
				if (setLearn.size() > 0) {
					addToDictRetain(setLearn);
					String dicts = getActiveDictSupp();
			    	String dictTxt = dictsPath+dicts;
					String wordsToAdd = getActiveDictRetainString();
					try {
						// Appends the full retained list, as built by getActiveDictRetainString,
						// to the supplementary file; closing and nulling the Supp checker right
						// after, with its index folder deleted, makes the next dialog reindex the
						// file.
						FileUtils.writeStringToFile(new File(dictTxt), wordsToAdd, true);

						setActiveSpellCheckerNull();
						
					} catch (IOException e1) {
						logger.log(Level.SEVERE, "writeStringToFile: "+wordsToAdd, e1);
					}
				}
				// The save is asynchronous and its callback only forwards to the base callback; a
				// connection failure is logged, and close is called in every case.
				if (userPreferences.isUpdated()) {
		            SaveCallback callback = new SaveCallback(Application.get().getGlobalInstances()
		                    .getSession()) {

		                @SuppressWarnings("unchecked")
		                @Override
		                public void responseReceived(ReturnObject response) {
		                    super.responseReceived(response);
		                    response.getStatus().isOkToProceed();
		                }

		                @Override
		                public void exception(Exception e) {
		                    super.exception(e);
		                }

		                @Override
		                public void kill() {
		                    super.kill();
		                }
		            };
		            try {
		                PreferencesAccessorClient.getInstance().save(this.hashCode(), Application
		                        .get().getGlobalInstances().getSession(), callback, userPreferences, true);
		            } catch (CannotConnectToServerException e1) {
		            	logger.log(Level.SEVERE, "saveUserPreference for setLearn et setAddedIgnore", e1);
		            }
				}
				close();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}});
		
		// Typing a manual correction deselects any suggestion, so Replace All uses the typed text.
		txtOtherReplacement.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				lstSuggestions.deselectAll();
			}});
			
		// The font is reapplied each time a page load completes.
		browser.browser.addProgressListener(new ProgressListener() {
			
			@Override
			public void completed(ProgressEvent event) {
				browser.refreshFont();
			}
			
			@Override
			public void changed(ProgressEvent event) {
				
			}});
		

		// Width share, in percent of the right panel, of the lists and the manual text field; the
		// three action buttons attach to the right of the suggestions list.
		int iRightList = 60;
		
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		// The browser takes the left 70% of the dialog and the right panel takes the rest.
		data.right = new FormAttachment(70);
		data.bottom = new FormAttachment(100);
		browser.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(browser.getControl());
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		compositeDroit.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblNotFound.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblNotFound.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(iRightList);
		data.height = 120;
		lstBadSpelling.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lstBadSpelling.getControl());
		data.left = new FormAttachment(0);
		lblReplaceWith.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblReplaceWith.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(iRightList);
		// The suggestions list stretches down to the manual text field, which sits just above
		// Cancel, so it takes the panel's spare height.
		data.bottom = new FormAttachment(txtOtherReplacement.getControl());
		lstSuggestions.setLayoutData(data);
		
		
		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(iRightList);
		data.bottom = new FormAttachment(btnCancel.getControl());
		txtOtherReplacement.setLayoutData(data);
		
		// et la droite....
		data = new FormData();
		data.top = new FormAttachment(lstBadSpelling.getControl() ,0,SWT.TOP);
		data.left = new FormAttachment(lstSuggestions.getControl(), 10);
		data.right = new FormAttachment(100);
		btnReplaceAll.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnReplaceAll.getControl());
		data.left = new FormAttachment(lstSuggestions.getControl(), 10);
		data.right = new FormAttachment(100);
		btnIgnorAll.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnIgnorAll.getControl());
		data.left = new FormAttachment(lstSuggestions.getControl(), 10);
		data.right = new FormAttachment(100);
		btnLearn.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		data.bottom = new FormAttachment(100);
		// Cancel fills the left half of the bottom row and Confirm the other half.
		btnCancel.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(btnCancel.getControl());
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		btnClose.setLayoutData(data);
		
		// The dialog opens at 70% of the parent's width and height, truncated; a 1000x800 parent
		// gives 700x560.
		Point parentSize = sh.getSize();
		shell.setSize((int) (parentSize.x * 0.7), (int) (parentSize.y * 0.7));
		
		toolkit.adapt(composite);
		
        // on place au centre de la fenetre
		UI.centerComposite(shell, sh );

		// The shell is visible before the constructor goes on to copy and load the dictionaries.
		shell.open();

	}
	
	
	@Override
	public void refreshFont() {
        composite.refreshFont();
	}
	
	/**
	 * Clears the recorded replacements, ignored and learned words so nothing reaches the hooks,
	 * then calls the subclass close.
	 */
	public void cancel() {
		mapPositions.clear();
		mapReplace.clear();
		setAddedIgnore.clear();
		setLearn.clear();
		close();
	}
	
	/**
	 * Subclasses dispose of the dialog here; both Cancel and Confirm end by calling it.
	 */
	public abstract void close();



	/**
	 * Shows the map's keys in its iteration order, which for the scan's LinkedHashMap is the order
	 * of first appearance in the text, and makes the map the live set of pending words.
	 */
	public void addBadSpelling(
			Map<String, WordsPositionsAndSuggestions> map) {
		lstBadSpelling.setItems(map.keySet());
		mapBadSpelling = map;
	}
	
	/**
	 * Static set shared by every dialog; a matched word is skipped when it or its lower-case form
	 * is in it, and each constructor adds the subclass ignore list.
	 */
	static Set<String> setWordsToIgnore = new HashSet<String>();
	static {
		setWordsToIgnore.add("Tx");
		setWordsToIgnore.add("Dx");
		setWordsToIgnore.add("Ex");
		setWordsToIgnore.add("Px");
		setWordsToIgnore.add("Kg");
		setWordsToIgnore.add("Pds");
		setWordsToIgnore.add("Pls");
		setWordsToIgnore.add("TX");
		setWordsToIgnore.add("DX");
		setWordsToIgnore.add("EX");
		setWordsToIgnore.add("PX");
		setWordsToIgnore.add("KG");
		setWordsToIgnore.add("PDS");
		setWordsToIgnore.add("PLS");
	}

	protected CallbackComposite recallComp;


	/**
	 * Loads the note into the browser and, once the page reports completion, reads its plain text
	 * back through the page script getNoteVal and scans it; positions found are offsets into that
	 * text, which replaceInNote is later given.
	 */
	public void addTextContent(final String textNote) {
        HtmlResource browserReadyHtml = browser.setContent(textNote);
        browser.browser.setHtml(browserReadyHtml);
		browser.browser.addProgressListener(new ProgressListener() {
			
			@Override
			public void completed(ProgressEvent event) {
				// The local textContent shadows the field; setTextContent stores it.
				String textContent = (String)browser.evaluate("return getNoteVal()");

				setTextContent(textContent);
				// Without all three dictionary objects for the language the text is still stored,
				// but no words are listed.
				if (getActiveStemmer() == null || getActiveSpellChecker() == null ||
						getActiveSpellCheckerSupp() == null) return;

				// Insertion order keeps the words in order of first occurrence.
				Map<String, WordsPositionsAndSuggestions> localMapBadSpelling = 
						new LinkedHashMap<String, WordsPositionsAndSuggestions>();

				String regEx0="";
				// The negative lookahead rejects a match that is followed by text up to a '>' with
				// no '<' in between, so words inside HTML tags are skipped. The lookbehind in each
				// branch rejects a match preceded by '&' or a letter, so entity names are not checked.
				String notInTag="(?!([^<]+)?>)";
				// Letters accepted in words: ASCII, the Latin-1 accented letters except the
				// multiplication and division signs, and the oe ligature.
				String letters = "A-Za-z\u00c0-\u00d6\u00d8-\u00f6\u00f8-\u00ff\u0153";
				String notAfter = "(?<![&" + letters + "])";

				// mots composes (apostrophes, traits d'union) puis mots simples, hors balises
				String regEx =
					regEx0+"("+notAfter+"(["+letters+"]{2,30})['\u2019-][0-9"+letters+"]{1,10}['\u2019-]["+letters+"]{1,10}['\u2019-](["+letters+"]{2,30}))"+notInTag+"|"+
					regEx0+"("+notAfter+"(["+letters+"]{2,30})['\u2019-]["+letters+"]{1,10}['\u2019-]["+letters+"]{1,10}['\u2019-](["+letters+"]{2,30}))"+notInTag+"|"+
					regEx0+"("+notAfter+"(["+letters+"]{2,30})['\u2019-][0-9"+letters+"]{1,10}['\u2019-](["+letters+"]{2,30}))"+notInTag+"|"+
					regEx0+"("+notAfter+"(["+letters+"]{2,30})['\u2019-](["+letters+"]{2,30}))"+notInTag+"|"+
					regEx0+notAfter+"(["+letters+"]{3,})"+notInTag;
				
				// Branches are tried left to right, so a compound joined by apostrophes or hyphens
				// is taken whole, four parts before three before two, ahead of its pieces; plain
				// words need at least three letters. Thus "arc-en-ciel" matches the three-part
				// branch as one word, while in "l'homme" the one-letter elision fits no compound
				// branch and only "homme" is checked.
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(textContent);
				while (m.find()) {
					String s = m.group();
					// A word is skipped when the set holds it exactly or in lower case.
					if (setWordsToIgnore.contains(s) ||
							 setWordsToIgnore.contains(s.toLowerCase())) continue;
					// Position stored as start offset in x and match length in y.
					Point pt = new Point(m.start(), m.end()-m.start());
					List<CharsRef> lst = getActiveStemmer().stem(s);
					boolean found = lst.size() > 0;
					if (!found) {
						// A word unknown to the stemmer but spelled with "oe" is retried with the
						// ligature, so "coeur" passes when the dictionary knows "cœur".
						if (s.indexOf("oe") > -1) {
							String soe = s.replace("oe", "\u0153");
							lst = getActiveStemmer().stem(soe);
							found = lst.size() > 0;
						}
						
					}
					String lowerS = s.toLowerCase();
					// The retained dictionary is consulted, in lower case and as typed, only when
					// the stemmer found nothing.
					found = found ? found : 
						getActiveDictRetain().contains(lowerS) ||
						getActiveDictRetain().contains(s);
					try {
						// A word counts as misspelled only if neither checker knows it, in lower
						// case or as typed.
						if (!found &&
							!(getActiveSpellChecker().exist(lowerS) ||
							  getActiveSpellCheckerSupp().exist(lowerS)  ||
							  getActiveSpellChecker().exist(s) ||
							  getActiveSpellCheckerSupp().exist(s))) {
							Set<String> suggestions = new HashSet<String>();
							// Suggestions widen in up to three steps of at most six each, at
							// accuracy 0.90, then 0.75, then 0.6, stopping as soon as at least two
							// distinct trimmed suggestions are gathered.
							String[]s1  = getActiveSpellChecker().suggestSimilar(s, 6, (float)0.90);
							if (s1.length > 0) {
								for (String string : s1) {
									suggestions.add(string.trim());
								}
							}
							if (suggestions.size() < 2) {
								String[]s2  = getActiveSpellChecker().suggestSimilar(s, 6, (float)0.75);
								if (s2.length > 0) {
									for (String string : s2) {
										suggestions.add(string.trim());
									}
								}
								if (suggestions.size() < 2) {
									String[]s3  = getActiveSpellChecker().suggestSimilar(s, 6, (float)0.6);
									if (s3.length > 0) {
										for (String string : s3) {
											suggestions.add(string.trim());
										}
									}
								}
							}
							// For a word ending in s, each suggestion not already ending in s or x
							// is also offered with an s appended, when the stemmer or a checker
							// knows that form; so "maison" can bring "maisons".
							if (s.endsWith("s")) {
								Set<String> addedSuggestions = new HashSet<String>();
								for (String sugg : suggestions) {
									if (!(sugg.endsWith("s") || sugg.endsWith("x"))) {
										String newSugg = sugg+"s";
										// une racine en s est systematiquement en s donc, par defaut, un plural...
										if ((getActiveStemmer().stem(newSugg).size() > 0) || 
												(getActiveSpellChecker().exist(newSugg) || 
												getActiveSpellCheckerSupp().exist(newSugg))) {
											addedSuggestions.add(newSugg);											
										}
									}
								}
								if (!addedSuggestions.isEmpty()) {
									suggestions.addAll(addedSuggestions);
								}
								
							} else if (s.endsWith("x")) {
								// Same for x endings: suggestions not ending in x are tried with
								// an x appended.
								Set<String> addedSuggestions = new HashSet<String>();
								for (String sugg : suggestions) {
									if (!(sugg.endsWith("x"))) {
										String newSugg = sugg+"x";
										// une racine en x est systematiquement en x donc, par defaut, un plural...
										if ((getActiveStemmer().stem(newSugg).size() > 0) || 
												(getActiveSpellChecker().exist(newSugg) || 
												getActiveSpellCheckerSupp().exist(newSugg))) {
											addedSuggestions.add(newSugg);											
										}
									}
								}
								if (!addedSuggestions.isEmpty()) {
									suggestions.addAll(addedSuggestions);
								}
								
							} else if (s.endsWith("é")) {
								// For a word ending in é, suggestions ending in plain e are also
								// offered with é in its place when that form is known, so "arrive"
								// can bring "arrivé".
								Set<String> addedSuggestions = new HashSet<String>();
								for (String sugg : suggestions) {
									if (sugg.endsWith("e")) {
										String newSugg = sugg.substring(0,sugg.length()-1)+"é";
										// une racine en e est non systematiquement en é... mais tant pis, on dira ok
										if ((getActiveStemmer().stem(newSugg).size() > 0) || 
												(getActiveSpellChecker().exist(newSugg) || 
												getActiveSpellCheckerSupp().exist(newSugg))) {
											addedSuggestions.add(newSugg);											
										}
									}
								}
								if (!addedSuggestions.isEmpty()) {
									suggestions.addAll(addedSuggestions);
								}
								
							} 
							
							// When the word starts with an upper-case letter, every suggestion is
							// offered only with its first letter upper-cased, so "Maisn" gets
							// "Maison" rather than "maison".
							String firstLetter = s.substring(0,1);
							Set<String> newSugg = new HashSet<String>();
							if (firstLetter.equals(firstLetter.toUpperCase())) {
								// on ajoute avec la premiere en majuscule
								for (String sss: suggestions) {
									newSugg.add(sss.substring(0,1).toUpperCase()+sss.substring(1));
								}
							} else {
								newSugg.addAll(suggestions);
							}
							WordsPositionsAndSuggestions wps;
							// Repeated occurrences of the same exact text merge into one entry,
							// adding the position and any new suggestions; "Chat" and "chat"
							// remain separate entries.
							if (localMapBadSpelling.containsKey(s)) {
								wps = localMapBadSpelling.get(s);
								wps.addPositions(pt);
								wps.addSuggestions(newSugg);
							} else {
								wps = new WordsPositionsAndSuggestions(pt, newSugg);
							}
							localMapBadSpelling.put(s,wps);
							// A fresh deep clone replaces the base entry each time, so it mirrors
							// the local entry with its original offsets.
							mapBaseBadSpelling.put(s,wps.clone());
						}
					} catch (Exception e) {
						// Any failure while checking a word stops the scan, but the words found so
						// far are still listed below.
						logger.log(Level.SEVERE, "addTextContent", e);
						break;
					}
				}
				addBadSpelling(localMapBadSpelling);
			}

			@Override
			public void changed(ProgressEvent event) {
				
			}});
	}
	
	
	/**
	 * Null until the first page load completes.
	 */
	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}


	// dossier des dictionnaires copies
	private static String dictsPath;

	/**
	 * Copies the bundled dictionary files into the versioned dicts folder under the application
	 * home and returns init's result as the copy flag; dictsPath is set to that folder, with a
	 * trailing separator, whatever init returns.
	 */
	private static boolean copyDictionnariesToDicts() {
		String version = "4";
		VersionedFolder versionedFolder = new VersionedFolder(new File(LibPlugin.OFYS_HOME),
				"dicts", version) {
			@Override
			public void fill(File folder) throws Exception {
				// The fill callback writes each of the eight resources, both languages and their
				// supplementary lists, read from next to this class on the classpath, into the
				// given folder.
				String[] dics = {DICT_FR_dic,DICT_FR_aff,DICT_FR_txt,
						DICT_EN_dic,DICT_EN_aff,DICT_EN_txt,
						DICT_EN_SUPP_txt,DICT_FR_SUPP_txt};
				for(int i=0;i<dics.length;i++) {
					InputStream is = CheckSpellingComposite.class
							.getResourceAsStream(dics[i]);
					FileUtil.saveToFile(new File(folder, dics[i]), is);
				}
			}

		};
		boolean ok = versionedFolder.init();
		dictsPath = versionedFolder.getFolder().getPath() + File.separator;
		return ok;
	}
	
	/**
	 * Joins the ignore set one word per line with a trailing newline; returns an empty string when
	 * the set is null.
	 */
	protected String getActiveDictIgnoreString() {
		String wordsToIgnore = "";
		Set<String> l = getActiveDictIgnore();
        if (l != null) 
        	wordsToIgnore = new JoinList("\n", l).toString()+"\n";
        return wordsToIgnore;
	}
	
	/**
	 * Same format for the retained set, which is what the supplementary text file receives.
	 */
	protected String getActiveDictRetainString() {
		String wordsToAdd = "";
		Set<String> l = getActiveDictRetain();
        if (l != null) 
        	wordsToAdd = new JoinList("\n", l).toString()+"\n";
        return wordsToAdd;
	}

	/**
	 * Default hooks return a new empty set on each call; subclasses supply the stored ignore and
	 * retain lists.
	 */
	protected Set<String> getActiveDictIgnore() {
        return new HashSet<String>();
	}
	
	protected Set<String> getActiveDictRetain() {
        return new HashSet<String>();
	}
	
	protected Stemmer getActiveStemmer() {
        if ("en".equals(dictLangue)) {
        	return stemmerEn;
        } else {
        	return stemmerFr;
        }
	}
	
	protected SpellChecker getActiveSpellChecker() {
        if ("en".equals(dictLangue)) {
        	return spellcheckerEn;
        } else {
        	return spellcheckerFr;
        }
	}
	
	protected SpellChecker getActiveSpellCheckerSupp() {
        if ("en".equals(dictLangue)) {
        	return spellcheckerSuppEn;
        } else {
        	return spellcheckerSuppFr;
        }
	}
	
	// vide, va attendre la surcharge...
	protected void addToDictIgnore(Set<String> s) {
		
	}
	
	/**
	 * Receives the learned words on Confirm, just before getActiveDictRetainString is appended to
	 * the supplementary file, so an override that stores them in the retained set gets them
	 * written there.
	 */
	protected void addToDictRetain(Set<String> s) {
		
	}
	
	/**
	 * Main dictionary files for the language, in the order .dic, .aff and plain word list; the
	 * first two feed setActiveStemmer.
	 */
	protected String[] getActiveDicts() {
		String[] dicts = new String[3];
        if (dictLangue.equals("en")) {
        	dicts[0] = DICT_EN_dic;
        	dicts[1] = DICT_EN_aff;
        	dicts[2] = DICT_EN_txt;
        } else {
        	dicts[0] = DICT_FR_dic;
        	dicts[1] = DICT_FR_aff;
        	dicts[2] = DICT_FR_txt;
        }
        return dicts;
	}
	
	protected String getActiveDict() {
		String dicts;
        if (dictLangue.equals("en")) {
        	dicts = DICT_EN_txt;
        } else {
        	dicts = DICT_FR_txt;
        }
        return dicts;
	}
	
	protected String getActiveDictSupp() {
		String dicts;
        if (dictLangue.equals("en")) {
        	dicts = DICT_EN_SUPP_txt;
        } else {
        	dicts = DICT_FR_SUPP_txt;
        }
        return dicts;
	}
	
	
	/**
	 * Builds the Hunspell stemmer from the copied .dic and .aff files: the factory reads them when
	 * informed with a filesystem loader, and the Stemmer wraps the resulting dictionary. Needs
	 * dictsPath set by an earlier copy.
	 */
	protected void setActiveStemmer() throws IOException {
		String[] dicts = getActiveDicts();
		
		Map<String,String> m = new HashMap<String,String>();
		m.put("dictionary", dictsPath+dicts[0]);
		m.put("affix", dictsPath+dicts[1]);
		m.put("path", dictsPath);
		HunspellStemFilterFactory filter = new HunspellStemFilterFactory(m);
		FilesystemResourceLoader loader = new FilesystemResourceLoader();
		filter.inform(loader);

		if (dictLangue.equals("en")) {
			stemmerEn =  new Stemmer(filter.getDictionary());
		} else {
			stemmerFr =  new Stemmer(filter.getDictionary());
		}
		
	}
	
	/**
	 * Indexes the supplementary word list into a Lucene spell index in the idx_supp_<language>
	 * folder under dictsPath and stores the checker in the static field for the language.
	 */
	protected void setActiveSpellCheckerSupp() throws FileNotFoundException,
			IOException {
	    String dicts = getActiveDictSupp();
	    String dictFileName = dictsPath + dicts;
	    InputStream textInputStreamSupp = new FileInputStream(dictFileName);
	    PlainTextDictionary textDict = new PlainTextDictionary(textInputStreamSupp);
	    Directory dir =
	            SimpleFSDirectory.open(new File(dictsPath + "idx_supp_" +
	                    dictLangue + "/"));
	    if (dictLangue.equals("en")) {
	        spellcheckerSuppEn = new SpellChecker(dir);
	        spellcheckerSuppEn.indexDictionary(textDict,
	                new IndexWriterConfig(Version.LUCENE_45, null), false);
	    } else {
	        spellcheckerSuppFr = new SpellChecker(dir);
	        spellcheckerSuppFr.indexDictionary(textDict,
	                new IndexWriterConfig(Version.LUCENE_45, null), false);
	    }
	}
	
	/**
	 * Same for the main word list in idx_<language>; the dialog never resets this checker, so it
	 * loads once per language.
	 */
	protected void setActiveSpellChecker() throws FileNotFoundException,
			IOException {
	    String dicts = getActiveDict();
	    String dictFileName = dictsPath + dicts;
	    InputStream textInputStream = new FileInputStream(dictFileName);
	    PlainTextDictionary textDict = new PlainTextDictionary(textInputStream);
	    Directory dir = SimpleFSDirectory.open(new File(dictsPath + "idx_" + dictLangue + "/"));
	    if (dictLangue.equals("en")) {
	        spellcheckerEn = new SpellChecker(dir);
	        spellcheckerEn.indexDictionary(textDict, new IndexWriterConfig(Version.LUCENE_45,
	                null), false);
	    } else {
	        spellcheckerFr = new SpellChecker(dir);
	        spellcheckerFr.indexDictionary(textDict, new IndexWriterConfig(Version.LUCENE_45,
	                null), false);
	    }
	}

	/**
	 * Deletes the supplementary index folder; deleteQuietly ignores a missing folder.
	 */
	protected void delActiveSpellCheckerSupDir() {
		FileUtils.deleteQuietly(new File(dictsPath +
                "idx_supp_" + dictLangue + "/"));
	}
	
	/**
	 * Closes and discards the supplementary checker for the language and deletes its index, so the
	 * next dialog rebuilds it from the updated text file.
	 */
	private void setActiveSpellCheckerNull() {
		try {
			if (dictLangue.equals("en")) {
				spellcheckerSuppEn.close();
				spellcheckerSuppEn = null;
				delActiveSpellCheckerSupDir();
			} else {
				spellcheckerSuppFr.close();
				spellcheckerSuppFr = null;
				delActiveSpellCheckerSupDir();
			}
		} catch (IOException e) {
            logger.log(Level.SEVERE, "setActiveSpellCheckerNull", e);
		}
	}
	
	// a la fin, on ferme les correcteurs supplementaires
	public static void closeSpellCheckers() {
		// Only the supplementary checkers are closed; the main checkers and stemmers stay loaded.
		try {
			if (spellcheckerSuppEn != null) {
				spellcheckerSuppEn.close();
				spellcheckerSuppEn = null;
			}
			if (spellcheckerSuppFr != null) {
				spellcheckerSuppFr.close();
				spellcheckerSuppFr = null;
			}
        } catch (IOException e1) {
            logger.log(Level.SEVERE, "closeSpellers", e1);
        }
	}

	
    /**
     * Per-language copy flags behind one active language: null means no copy tried yet, otherwise
     * the result of copyDictionnariesToDicts; "en" uses the English flag and any other code the
     * French one.
     */
    protected static class DirCopiedForLanguage {
    	
        private Boolean dict_copied_fr = null;
        private Boolean dict_copied_en = null;
        private String activeLangue;

        DirCopiedForLanguage(String l) {
            this.activeLangue = l;
        }

        protected void setActiveLangue(String l) {
        	this.activeLangue = l;
        }
        
        
        protected void setActiveDirCopied(Boolean b) {
        	if ("en".equals(activeLangue)) {
        		this.dict_copied_en = b;
        	} else {
        		this.dict_copied_fr = b;
        	}
        }
        
        protected Boolean getActiveDirCopied() {
            Boolean b;
        	if ("en".equals(activeLangue)) {
        		b = this.dict_copied_en;
            } else {
            	b = this.dict_copied_fr;
        	}
        	return b;
        }
        

    }

	
	
	/**
	 * Loads, in the progress dialog's worker thread, whichever of the main checker, supplementary
	 * checker and stemmer is still null for the dialog's language. Each step that runs counts one
	 * of three work units; a failure is logged and leaves that object null, and cancellation is
	 * only looked at after every step.
	 */
	private static class OpendictsThread implements IRunnableWithProgress {
	    
	    private String titre;
	    private CheckSpellingComposite spelling;
	    
	    
	    public OpendictsThread(CheckSpellingComposite spelling, String titre) {
	    	this.spelling = spelling;
	    	this.titre = titre;
	    }
	    @Override
	    public void run(IProgressMonitor monitor) throws InvocationTargetException, 
	            InterruptedException {
			monitor.beginTask(titre, 3); 

			if (spelling.getActiveSpellChecker() == null) {
		    	monitor.subTask("Dict.1");
			    try {
			    	spelling.setActiveSpellChecker();
			    } catch (Exception e) {
			        logger.log(Level.SEVERE, "Probleme de copie des dictionnaires", e);
			    }
				monitor.worked(1);
			}
			
			if (spelling.getActiveSpellCheckerSupp() == null) {
		    	monitor.subTask("Dict.2");
			    try {
			    	spelling.setActiveSpellCheckerSupp();
			    } catch (Exception e) {
			        logger.log(Level.SEVERE, "Probleme de copie des dictionnaires", e);
			    }
				monitor.worked(1);
			}
			
			if (spelling.getActiveStemmer() == null) {
		    	monitor.subTask("Dict.3");
			    try {
			    	spelling.setActiveStemmer();
			    } catch (Exception e) {
			        logger.log(Level.SEVERE, "Probleme de copie des dictionnaires", e);
			    }
			    monitor.worked(1);
			}
			     
			if (monitor.isCanceled()) {
				monitor.done();
    	    	return;
			}
			monitor.done();
	    }
	}
	
	
	
	/**
	 * One misspelled word's occurrences, each a Point with start offset x and length y, and the
	 * union of its suggestions.
	 */
	protected class WordsPositionsAndSuggestions {
		
		private final List<Point> positions = new ArrayList<Point>();
		private final Set<String> suggestions = new HashSet<String>();
		
		protected WordsPositionsAndSuggestions() {}
		
		protected WordsPositionsAndSuggestions(Point p, Set<String> list ) {
			positions.add(p);
			suggestions.addAll(list);
		}
		
		protected void addPositions(Point p) {
			positions.add(p);
		}
		

		protected void addSuggestions(Set<String>  l) {
			suggestions.addAll(l);
		}
		
		/**
		 * Sorted by String.compareTo, so upper-case initials come before lower-case ones, e.g.
		 * "Zoo" before "arbre".
		 */
		protected List<String> getSuggestionsOrdered() {
			List<String> list = new ArrayList<String>(suggestions);
			Collections.sort(list, new Comparator<String>()
		    {
		        @Override
		        public int compare(String o1, String o2)
		        {
		            return o1.compareTo(o2);
		        }
		    });
			return list;
		}
			
		/**
		 * Returns a new list sorted by descending start but holding the same Point objects, so
		 * changing them changes this entry.
		 */
		protected List<Point> getPositionsReverseSort() {
			List<Point> list = new ArrayList<Point>(positions);
			Collections.sort(list, new ComparePoint());
			return list;
		}
		
		/**
		 * Deep copy with new Point objects, so shifting the original's positions leaves the
		 * clone's offsets as scanned.
		 */
		@Override
		protected WordsPositionsAndSuggestions clone() {
			WordsPositionsAndSuggestions w = new WordsPositionsAndSuggestions();
			for(Point p : positions) {
				w.addPositions(new Point(p.x, p.y));
			}
		    for (String s : suggestions) {
		    	w.suggestions.add(s);
		    }
			return w;
		}
		
	}
	
	/**
	 * Orders points by descending x only; points with equal x compare as equal whatever their y.
	 * For x values 5, 20 and 12 the order is 20, 12, 5.
	 */
	protected class ComparePoint implements Comparator<Point> {


		@Override
		public int compare(Point x, Point y) {
			return (y.x == x.x) ? 0 : ((y.x > x.x) ? 1 : -1);
		}
		
	}
	

}
