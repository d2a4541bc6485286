/*
 * An SWT composite that wraps one Text widget and limits its input to a mask. The mask uses the
 * placeholders '9', 'A', '!' and '#', and every other mask character is shown as a fixed literal.
 * Off Linux, verifieEvent briefly turns the widget text into raw text without literals, and the
 * next modifieEvent puts the literals back through setText and places the caret, using the
 * oldposition, rawCaretPosition and positionToAdd fields that verifieEvent left behind. On Linux,
 * verifLinux only refuses edits that break the mask, and modifLinux reapplies the case conversion.
 * The fromMe and forLastChar flags mark the control's own changes so its listeners skip them, and
 * focusOutEvent validates according to the validationType bit flags.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Ce composant permet de contraindre la saissie de l'utilisateur Voici les differents masques
 * 
 * <UL>
 * <LI>! -- N'importe quel caractere sauf ceux du masque
 * <LI># -- N'importe quel caractere
 * <LI>9 -- Un chiffre
 * <LI>A -- Une lettre
 * </UL>
 * 
 * Les autres caracteres sont utilises comme tel. Exemple d'un Numero d'assurance Social |999-999-999|
 * 
 */
public class MaskedText extends Canvas {

	/**
	 * Logger de la classe.
	 */
	private final static Logger logger = Logger.getLogger(MaskedText.class.getName());

	/**
	 * Sends the Verify, Modify, FocusOut and FocusIn events of the inner Text to the mask logic;
	 * it is attached by addListeners and detached by removeListeners.
	 */
	private class TextChangeListener implements Listener {

		/**
		 * Each Verify event sets this to false when the inserted text has two or more characters,
		 * so the Modify after a paste skips modifieEvent, because verifieEvent has already written
		 * the whole masked text.
		 */
		private boolean isSingleChar = true;

		/** {@inheritDoc} */
		@Override
		public void handleEvent(final Event event) {
			// Changes made by this control set fromMe, and the extra Modify sent by setText for a
			// full mask sets forLastChar; both are ignored here so the handlers do not run again
			// on their own edits.
			if (!(fromMe || forLastChar)) {
				if (event.type == SWT.Verify) {
					isSingleChar = event.text.length() < 2;
					verifieEvent(event);
				} else if (event.type == SWT.Modify) {
					if (isSingleChar) {
						modifieEvent();
					}

				} else if (event.type == SWT.FocusOut) {
					// Status 3 is set while focusOutEvent runs, so a focus loss raised during that
					// validation returns at once instead of validating again.
					if (validationStatus == 3)
						return;
					focusOutEvent();
					myText.setBackground(null);
				} else if (event.type == SWT.FocusIn) {
					// Selecting everything on focus gain lets the next typed or pasted text
					// replace the whole value.
					myText.selectAll();
				}
			}
		}
	}

	/**
	 * Replaces a fixed set of accented capital letters with plain capitals; lowercase letters pass
	 * through unchanged, so callers uppercase first, as deletePunctuation does.
	 */
	public static String removeAccent(String s) {

		s = s.replaceAll("[\u00C0\u00C2]", "A");
		s = s.replaceAll("[\u00C9\u00C8\u00CA\u00CB]", "E");
		s = s.replaceAll("[\u00CE\u00CF]", "I");
		s = s.replaceAll("[\u00D6\u00D4]", "O");
		s = s.replaceAll("[\u00D9]", "U");
		s = s.replaceAll("[\u00C7]", "C");

		return s;
	}

	public static MaskedText getInstance(final Composite p, int style, final String mask, final int validType,
			final int caseType) {
		return new MaskedText(p, style, mask, validType, caseType);
	}

	/**
	 * Builds a string of lengthOfMask copies of the character; for example ('9', 3) gives "999".
	 */
	public static String toLength(char theMaskChar, int lengthOfMask) {
		char[] s = new char[lengthOfMask];
		Arrays.fill(s, theMaskChar);
		return String.valueOf(s);
	}

	/**
	 * Bit flags combined with |; focusOutEvent reads them back from their binary form, and
	 * VALID_WITH_ALL equals VALID_WITH_COLOR | VALID_WITH_MSGBOX.
	 */
	public static final int VALID_NOT = Integer.parseInt("00000000", 2);
	public static final int VALID_WITH_COLOR = Integer.parseInt("00000001", 2);
	public static final int VALID_WITH_MSGBOX = Integer.parseInt("00000010", 2);
	public static final int VALID_WITH_ALL = Integer.parseInt("00000011", 2);
	public static final int VALID_NOT_FIELD_EMPTY = Integer.parseInt("00000100", 2);
	public static final int VALID_FIELD_MUST_BE_COMPLETE = Integer.parseInt("00001000", 2);

	/**
	 * Case conversion chosen by caseType; modifieEvent, modifLinux and verifieEvent rewrite the
	 * text only for these four values.
	 */
	public static final int CASE_NORMAL = 0;
	public static final int CASE_UPPER = 1;
	public static final int CASE_UPPER_NO_PUNCTUATION = 3;
	public static final int CASE_LOWER = 4;

	private int validationType;
	private int caseType;
	protected Text myText;
	/**
	 * True while the control itself changes the widget text; it is always set through setFromMe.
	 */
	private boolean fromMe;
	/**
	 * Background for the disabled state, applied by setEnabled.
	 */
	public Color disabledColor = ResourceGetter.getColor(224, 224, 224);
	private Color red = ResourceGetter.getColor(255, 0, 0);

	// 0 ==> aucun
	// 1 ==> valide
	// 2 ==> nonValide
	// 3 ==> aValider;
	public int validationStatus = 0;

	/**
	 * oldposition is the caret index in the masked text. rawCaretPosition is the same caret with
	 * the literals before it subtracted. positionToAdd is the caret step: -1 for backspace, 1 for
	 * an insertion and 0 otherwise. verifieEvent writes all three and the next modifieEvent reads
	 * them.
	 */
	private int oldposition;
	private int rawCaretPosition;
	private int positionToAdd;

	protected String mask;
	/**
	 * The distinct literal characters of the mask, and the index of every literal stored as a
	 * decimal string; setMask rebuilds both.
	 */
	private ArrayList<String> listCharMask;
	private ArrayList<String> listPositionMask;

	private boolean keyField = false;

	private String errorValidationMsg = null;

	/**
	 * The last text that passed isValid; setText clears it and resets validationStatus when the
	 * shown text differs.
	 */
	private String textValue = "";

	protected TextChangeListener listener;

	/**
	 * True only while setText sends its own Modify for a completely filled mask, so
	 * TextChangeListener ignores that event while other Modify listeners still receive it.
	 */
	private boolean forLastChar;

	/**
	 * Optional check on raw text; when set, validate uses it to refuse setText values and typed
	 * keys.
	 */
	private PredicateA<String> predicate;

	public MaskedText(final Composite p, final int style, final String mask) {
		// Defaults to colour feedback, a field that must be complete, acceptance of an empty
		// field, and no case conversion.
		this(p, style, mask, VALID_WITH_COLOR | VALID_FIELD_MUST_BE_COMPLETE | VALID_NOT_FIELD_EMPTY, CASE_NORMAL);
	}

	/**
	 * Constuction du composant
	 * 
	 * @param p
	 *            Composant parent
	 * @param style
	 *            Style du composant SWT
	 * @param mask
	 *            Mask utilisee. Voir la documentation de la classe
	 * @param validType
	 *            Le type de verification
	 * <UL>
	 * <LI>VALID_NOT <BR>
	 * Pas de verification <BR>
	 * <LI>VALID_WITH_COLOR <BR>
	 * Change la couleur seulement
	 * <LI>VALID_WITH_ALL <BR>
	 * Toute les verifications
	 * </UL>
	 * @param caseType
	 *            Conversion de casse appliquee au texte saisi
	 */
	public MaskedText(final Composite p, final int style, final String mask, final int validType, final int caseType) {
		// The outer canvas always gets SWT.NONE; the caller's style goes to the inner Text.
		super(p, SWT.NONE);

		this.validationType = validType;
		this.caseType = caseType;

		if (mask == null)
			throw new NullPointerException("mask");
		this.myText = new Text(this, style);
		// The two colours belong to this control, so they are released when the inner Text is
		// disposed.
		this.myText.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				ResourceGetter.dispose(disabledColor);
				ResourceGetter.dispose(red);
			}
		});
		// Cuts the text back to the widget's limit after every change, whenever a limit other than
		// -1 is set.
		this.myText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {

				int textLimit = ((Text) e.widget).getTextLimit();
				if (textLimit != -1) {
					if (((Text) e.widget).getText().length() > textLimit) {
						((Text) e.widget).setText(((Text) e.widget).getText().substring(0, textLimit));
					}
				}
			}

		});
		// Chooses between two input paths: the full rewriting logic through TextChangeListener, or
		// on Linux a plain veto of bad edits plus case conversion.
		if (!LibPlugin.ON_LINUX) {
			this.listener = new TextChangeListener();
			this.addListeners();
		} else {
			myText.addVerifyListener(new VerifyListener() {

				@Override
				public void verifyText(VerifyEvent e) {
					verifLinux(e);
				}
			});
			myText.addModifyListener(new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					modifLinux(e);
				}
			});
		}
		// setMask runs last; it builds listCharMask and listPositionMask, which every handler
		// reads.
		final FillLayout layout = new FillLayout();
		layout.marginHeight = 3;
		layout.marginWidth = 3;
		this.setLayout(layout);
		this.setMask(mask);
	}

	/**
	 * Uppercases the text and strips the accents that removeAccent covers; every other character,
	 * punctuation included, is kept.
	 */
	private String deletePunctuation(String chaine) {

		// normaliser la chaine tout en majuscule
		chaine = chaine.toUpperCase();

		// supprimer les accents
		chaine = removeAccent(chaine);

		return chaine;
	}

	/**
	 * Counts the literal mask characters from position up to the first placeholder. For "999-999"
	 * and position 3 it counts the '-' and stops at index 4, returning 1. A position at or past
	 * the mask end returns 0.
	 */
	private int getNbAfterChar(int position) {
		int nb = 0;
		for (int i = position; i < mask.length(); i++) {
			if (mask.charAt(i) == '!' || mask.charAt(i) == '#' || mask.charAt(i) == 'A' || mask.charAt(i) == '9') {
				i = mask.length();
			} else {
				nb++;
			}
		}
		return nb;
	}

	/**
	 * Looks at the mask characters before position. With justBefore it counts only the literals
	 * directly before it, stopping at the nearest placeholder; otherwise it counts every literal
	 * before it. For "999-999" and position 4 both modes return 1; at position 6 justBefore
	 * returns 0 and the full count returns 1. Position 0 returns 0.
	 */
	private int getNbBeforeChar(int position, boolean justBefore) {
		int nb = 0;
		position--;
		if (position < mask.length()) {

			for (int i = position; i >= 0; i--) {
				if (mask.charAt(i) == '!' || mask.charAt(i) == '#' || mask.charAt(i) == 'A' || mask.charAt(i) == '9') {
					if (justBefore) {
						return nb;
					}
				} else
					nb++;
			}
		}
		return nb;
	}

	/**
	 * Rewrites the whole text with the case conversion after each user edit. fromMe is set so the
	 * Modify raised by its own setText is ignored, and the caret is then put back at its earlier
	 * index.
	 */
	private void modifLinux(ModifyEvent e) {
		if (!(fromMe || forLastChar)) {
			setFromMe(true);
			int selection = myText.getSelection().x;
			if (caseType == CASE_UPPER)
				myText.setText(myText.getText().toUpperCase());
			else if (caseType == CASE_LOWER)
				myText.setText(myText.getText().toLowerCase());
			else if (caseType == CASE_UPPER_NO_PUNCTUATION) {
				myText.setText(deletePunctuation(myText.getText()));
			} else if (caseType == CASE_NORMAL) {
				myText.setText(myText.getText());
			}
			myText.setSelection(selection);
			setFromMe(false);
		}
	}

	/**
	 * Deletes every occurrence of each mask literal; for example "123-45" with mask "999-999"
	 * becomes "12345".
	 */
	private String removeMaskCharTo(String text) {

		Iterator<String> i = listCharMask.iterator();
		String next;
		while (i.hasNext()) {
			next = i.next();
			if (text.indexOf(next) != -1) {
				text = text.replace(next.charAt(0), '~');
				text = text.replaceAll("~", "");
			}
		}
		return text;
	}

	/**
	 * Inserts each mask literal at its index while the text still reaches that index, and the text
	 * grows with each insert. For "999-999", "12345" gives "123-45" and "123" stays "123", so no
	 * literal is added after the last character.
	 */
	private String setMaskToThis(String text) {
		StringBuilder newText = new StringBuilder(text);
		for (int i = 0; ((i < mask.length()) && (i < newText.length())); i++) {
			switch (mask.charAt(i)) {
			case '!':
			case '#':
			case '9':
			case 'A':
				break;
			default:
				newText.insert(i, mask.charAt(i));
				break;
			}
		}
		return newText.toString();
	}

	/**
	 * Callers pass lowercased text so the 'A' test, which accepts only a to z, also admits
	 * capitals. A text longer than the mask fails, an empty mask accepts everything, and literals
	 * must match exactly.
	 */
	private boolean validThisTextWithMask(String text) {
		if (mask.length() == 0) {
			return true;
		}
		boolean valid = true;
		if (text.length() > mask.length()) {
			valid = false;
		}
		for (int i = 0; ((i < text.length()) && valid); i++) {
			switch (mask.charAt(i)) {
			// Integer
			case '9':
				valid = numKeyPressed(text.charAt(i));
				break;
			// Alpha
			case 'A':
				valid = alphaKeyPressed(text.charAt(i));
				break;
			// Un seul caractere
			case '!':
				valid = allKeyPressed(text.charAt(i));
				break;
			// Alphanumerique
			case '#':
				valid = alphaNumKeyPressed(text.charAt(i));
				break;
			default:
				valid = (text.charAt(i) == mask.charAt(i));
				break;
			}
		}
		return valid;
	}

	private void verifLinux(VerifyEvent e) {
		// Builds the text as it would look after the edit, with the selection replaced by the
		// inserted text, and cancels the edit when that text does not fit the mask; null inserted
		// text is let through.
		if (!(fromMe || forLastChar) && e.text != null) {

			String newText = new StringBuilder(myText.getText()).replace(myText.getSelection().x,
					myText.getSelection().y, e.text).toString();

			e.doit = validThisTextWithMask(newText.toLowerCase());
		}
	}

	/**
	 * Permet de verifier la validite de l'evenement clavier. Permet tout les caracteres imprimables sauf ceux
	 * correspondant aux caracteres de mask.
	 * 
	 * @param eventchar
	 *            evenement
	 * @return true si le caractere est valide
	 */
	protected boolean allKeyPressed(final char eventchar) {
		boolean ret = true;

		// Refusing literals keeps a '!' position from holding a separator that getText would later
		// strip.
		if (listCharMask.contains(String.valueOf(eventchar)))
			ret = false;

		return ret;
	}

	/**
	 * Permet de verifier la validite de l'evenement clavier. Permet tout les alpha.
	 * 
	 * @param eventchar
	 *            evenement
	 * @return true si le caractere est valide
	 */
	protected boolean alphaKeyPressed(final char eventchar) {
		boolean ret = true;

		// Only lowercase ASCII letters pass, so callers lowercase the character first; accented
		// letters are refused.
		if (eventchar < 'a' || eventchar > 'z')
			ret = false;

		return ret;

	}

	/**
	 * Permet de verifier la validite de l'evenement clavier. Permet tout les caracteres.
	 * 
	 * @param eventchar
	 *            evenement
	 * @return true si le caractere est valide
	 */
	protected boolean alphaNumKeyPressed(final char eventchar) {
		// Every character passes, so a '#' position accepts anything.
		boolean ret = true;

		return ret;
	}

	protected void focusOutEvent() {
		// An empty mask or VALID_NOT skips validation, but the selection is still cleared at the
		// end.
		boolean valid_not = validationType == VALID_NOT || mask.length() == 0;
		if (!valid_not) {
			validationStatus = 3;
			// The flags are read from the eight-digit binary form: index 4 is the value 8, index 5
			// is 4 and index 7 is 1. The default constructor passes 13, which gives "00001101", so
			// all three are set.
			final String binary = StringUtils.padLeft(Integer.toString(validationType, 2), 8, '0');
			final boolean valid_field_must_be_complete = binary.charAt(4) == '1';
			final boolean valid_not_field_empty = binary.charAt(5) == '1';
			final boolean valid_with_color = binary.charAt(7) == '1';
			boolean valide;
			// An empty field is valid when VALID_NOT_FIELD_EMPTY is set, and this is tested first.
			// Otherwise, when completeness is required, a text whose length differs from the mask
			// fails. Only after both tests are the characters checked.
			if (valid_not_field_empty && myText.getText().length() == 0) {
				valide = true;
				System.out.println("valid_not_field_empty");
			}
			/* check if all the field must be filled */
			else if (valid_field_must_be_complete && myText.getText().length() != mask.length()) {
				valide = false;
				System.out.println("valid_field_must_be_complete");
			} else {
				valide = isValid();
			}
			// With colour feedback, valid text gets the default foreground and invalid text gets
			// red.
			if (valide) {
				if (valid_with_color) {
					myText.setForeground(null);
				}
			} else {
				if (valid_with_color) {
					myText.setForeground(red);
				}
			}
			// Overwrites any status isValid may have set, which ends the status-3 guard.
			validationStatus = valide ? 1 : 2;
		}
		// Collapses the selection that FocusIn selected.
		myText.setSelection(0, 0);
	}

	/**
	 * @return the listCharMask
	 */
	protected final ArrayList<String> getListCharMask() {
		return listCharMask;
	}

	/**
	 * La validation externe doit etre reecrit pour faire une vraie validation.
	 * 
	 * <pre>
	 * &lt;code&gt;return true&lt;/code&gt;
	 * </pre>
	 * 
	 * @return true si valid
	 */
	protected boolean isDataValid() {
		return true;
	}

	/**
	 * Checks the shown text against the mask: digits at '9', ASCII letters of either case at 'A',
	 * and non-literals at '!'. '#' and literal positions are not tested. Setting i to length ends
	 * the loop at the first failure. A passing text then goes to isDataValid, which subclasses can
	 * override.
	 */
	protected boolean isValid() {
		final String text = myText.getText();
		final String lowerText = text.toLowerCase();
		final int length = text.length();
		boolean valide = true;
		char currentChar;
		for (int i = 0; i < length; i++) {
			switch (mask.charAt(i)) {
			// Integer
			case '9':
				if (text.charAt(i) < '0' || text.charAt(i) > '9') {
					valide = false;
					i = length;
				}
				break;
			// Alpha
			case 'A':
				currentChar = lowerText.charAt(i);
				if (currentChar < 'a' || currentChar > 'z') {
					valide = false;
					i = length;
				}
				break;
			// Un seul caractere
			case '!':
				if (listCharMask.contains(String.valueOf(text.charAt(i)))) {
					valide = false;
					i = length;
				}
			}
		}

		if (valide)
			valide = isDataValid();

		// The result is stored in textValue and validationStatus; a later setText with different
		// text resets both.
		if (valide) {
			textValue = text;
			validationStatus = 1;
		} else {
			textValue = "";
			validationStatus = 2;
		}
		return valide;
	}

	/**
	 * Runs on the Modify that follows a single-character edit; setText reapplies the case
	 * conversion and reinserts the literals before the caret is placed.
	 */
	protected void modifieEvent() {
		if (caseType == CASE_UPPER)
			setText(myText.getText().toUpperCase());
		else if (caseType == CASE_LOWER)
			setText(myText.getText().toLowerCase());
		else if (caseType == CASE_UPPER_NO_PUNCTUATION) {
			setText(deletePunctuation(myText.getText()));
		} else if (caseType == CASE_NORMAL) {
			setText(myText.getText());
		}
		if (mask.length() != 0) {
			int nbMove = 0;
			// Example with "999-999": the field shows "123-45", the caret is at 4 and backspace is
			// pressed. verifieEvent left oldposition 4 and the raw text "12345" with caret 3. The
			// native delete gives "1245", setText shows "124-5", and the caret goes to 4 - 1 - 1 =
			// 2.
			if (positionToAdd == -1) {
				nbMove = 0 - getNbBeforeChar(oldposition, true);
				myText.setSelection(oldposition + nbMove + positionToAdd);
			} else if (positionToAdd == 1) {
				nbMove = getNbBeforeChar(oldposition + positionToAdd, false);
				nbMove += getNbAfterChar(oldposition + positionToAdd);

				myText.setSelection(rawCaretPosition + nbMove + positionToAdd);
			} else {
				myText.setSelection(oldposition);
			}
			// A filled mask with the caret at its end moves focus to the next control; trim keeps
			// trailing spaces from counting.
			if (myText.getText().trim().length() == mask.length() && myText.getCaretPosition() == mask.length()) {
				myText.traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		}
	}

	/**
	 * Permet de verifier la validite de l'evenement clavier. Permet tout les numeriques.
	 * 
	 * @param eventchar
	 *            evenement
	 * @return true si le caractere est valide
	 */
	protected boolean numKeyPressed(final char eventchar) {
		boolean ret = true;

		if (eventchar < '0' || eventchar > '9')
			ret = false;

		return ret;
	}

	/**
	 * Handles one Verify event. Character 0 means text arrived without a key, for example a paste,
	 * and that text is written here in full. A key press is checked against the mask and, if
	 * accepted, left for the widget to insert into the raw text.
	 */
	protected void verifieEvent(final Event event) {
		if (event.character == 0) {
			final int selectionBase = myText.getSelection().x;

			final String newText = new StringBuilder(myText.getText()).replace(myText.getSelection().x,
					myText.getSelection().y, event.text).toString();
			// If the pasted result fits as it is, it is written with the case conversion and the
			// caret moves past the inserted text.
			if (validThisTextWithMask(newText.toLowerCase())) {
				setFromMe(true);
				if (caseType == CASE_UPPER)
					myText.setText(newText.toUpperCase());
				else if (caseType == CASE_LOWER)
					myText.setText(newText.toLowerCase());
				else if (caseType == CASE_UPPER_NO_PUNCTUATION) {
					myText.setText(deletePunctuation(newText));
				} else if (caseType == CASE_NORMAL) {
					myText.setText(newText);
				}

				myText.setSelection(selectionBase + event.text.length());
				setFromMe(false);
			} else {
				// empeche la saisie incorrecte

				// enleve
				String newText1 = removeMaskCharTo(newText);

				// remet le masque
				newText1 = setMaskToThis(newText1);

				// Otherwise the literals are stripped and reinserted at their mask positions,
				// which repairs pasted text whose separators are misplaced or missing. For
				// example, pasting "123456" into an empty "999-999" gives "123-456". If the
				// repaired text still fails, the paste is dropped.
				if (validThisTextWithMask(newText1.toLowerCase())) {
					setFromMe(true);
					// The caret goes after the pasted part: the text before the selection plus the
					// paste, re-masked, gives its index.
					int selectionToPut = setMaskToThis(removeMaskCharTo(myText.getText().substring(0,
							myText.getSelection().x)
							+ event.text)).length();
					if (caseType == CASE_UPPER)
						myText.setText(newText1.toUpperCase());
					else if (caseType == CASE_LOWER)
						myText.setText(newText1.toLowerCase());
					else if (caseType == CASE_UPPER_NO_PUNCTUATION) {
						myText.setText(deletePunctuation(newText1));
					} else if (caseType == CASE_NORMAL) {
						myText.setText(newText1);
					}
					myText.setSelection(selectionToPut);
					setFromMe(false);
				}
			}
			// The native edit is always cancelled on this path, because the text has already been
			// written or refused.
			event.doit = false;
		} else if (mask.length() == 0)
			return;
		else {
			// Backspace without a selection steps the caret back; backspace over a selection, and
			// Delete, keep it in place.
			if (event.character == SWT.BS) {

				if (myText.getSelection().x == myText.getSelection().y) {
					positionToAdd = -1;
				} else
					positionToAdd = 0;
			} else {

				if (event.character == SWT.DEL)
					positionToAdd = 0;
				else {
					// A full field without a selection refuses more typing. Otherwise the walk
					// starts at the selection start and skips literals. A placeholder that rejects
					// the character clears doit, and the first placeholder that accepts it sets
					// positionToAdd to 1 and ends the walk.
					if (myText.getText().length() != mask.length()
							|| myText.getSelection().x != myText.getSelection().y) {
						for (int i = myText.getSelection().x; i < mask.length(); i++) {

							final char eventchar = String.valueOf(event.character).toLowerCase().charAt(0);
							switch (mask.charAt(i)) {
							// Integer
							case '9':
								if (!numKeyPressed(eventchar)) {
									event.doit = false;
								} else {
									i = mask.length();
									positionToAdd = 1;
								}
								break;
							// Alpha
							case 'A':
								if (!alphaKeyPressed(eventchar)) {
									event.doit = false;
								} else {
									i = mask.length();
									positionToAdd = 1;
								}
								break;
							// Un seul caractere
							case '!':
								if (!allKeyPressed(eventchar)) {
									event.doit = false;
								} else {
									i = mask.length();
									positionToAdd = 1;
								}
								break;
							// Alphanumerique
							case '#':
								if (!alphaNumKeyPressed(eventchar)) {
									event.doit = false;
								} else {
									i = mask.length();
									positionToAdd = 1;
								}
								break;
							}
						}
					} else {
						event.doit = false;
					}
				}
			}

			if (event.doit) {
				// The predicate sees the raw text as it stood before this key.
				event.doit = validate(getText());
			}
			// The widget is set to the text without literals so the native insert lands in raw
			// text. modifieEvent then puts the mask back. Example: with "999-999", "123-45" and
			// caret 6, rawCaretPosition is 5 and the widget shows "12345".
			if (event.doit) {
				oldposition = myText.getSelection().x;
				final int oldpositionY = myText.getSelection().y;
				rawCaretPosition = oldposition - getNbBeforeChar(oldposition, false);

				setFromMe(true);
				myText.setText(getText());
				setFromMe(false);
				// The selection end is shifted the same way, so a selection keeps covering the
				// same characters in the raw text.
				myText.setSelection(rawCaretPosition, oldpositionY - getNbBeforeChar(oldpositionY, false));
			}
		}
	}

	@Override
	public void addKeyListener(final KeyListener kl) {
		// Key listeners go to the inner Text, which is the widget that receives keystrokes.
		myText.addKeyListener(kl);
	}

	public void addListeners() {
		this.myText.addListener(SWT.Modify, this.listener);
		this.myText.addListener(SWT.Verify, this.listener);
		this.myText.addListener(SWT.FocusOut, this.listener);
		this.myText.addListener(SWT.FocusIn, this.listener);
		addMyKeyListener();
	}

	public void addModifyListener(final ModifyListener ml) {
		myText.addModifyListener(ml);
	}

	public void addMyKeyListener() {
		myText.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(final KeyEvent event) {
			}

			@Override
			public void keyReleased(final KeyEvent ke) {
				if (MaskedText.this.mask.length() == 0)
					return;
				// The caret index is clamped to the last mask index so charAt stays in range when
				// the caret sits at the end.
				final int pos = myText.getSelection().x < mask.length() ? myText.getSelection().x : mask.length() - 1;
				// At a digit position, '+' and '-' are not input; they move focus to the next or
				// previous control.
				if (mask.charAt(pos) == '9') {
					if (ke.character == '+') {
						ke.doit = false;
						((Text) ke.getSource()).traverse(SWT.TRAVERSE_TAB_NEXT);
					} else if (ke.character == '-') {
						ke.doit = false;
						((Text) ke.getSource()).traverse(SWT.TRAVERSE_TAB_PREVIOUS);
					}
				}
			}
		});
	}

	private boolean validate(final String text) {
		// Without a predicate every text passes.
		if (predicate != null) {
			if (!predicate.evaluate(text))
				return false;
		}
		return true;
	}

	public void addMyTraverseListener() {
		myText.addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(TraverseEvent event) {
				// Cancels arrow-key traversal in both directions, so arrows keep focus in the
				// field.
				if (event.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
					event.doit = false;
				} else if (event.detail == SWT.TRAVERSE_ARROW_NEXT) {
					event.detail = SWT.TRAVERSE_ARROW_NEXT;
					event.doit = false;
				}
			}
		});
	}

	public void addVerifyListener(final VerifyListener vl) {
		myText.addVerifyListener(vl);
	}

	public Control getControl() {
		return myText;
	}

	public final String getErrorValidationMsg() {
		return errorValidationMsg;
	}

	public boolean getFromMe() {
		return fromMe;
	}

	public String getMask() {
		return mask;
	}

	public String getText() {
		// Returns the shown text with every mask literal removed, the same result as
		// removeMaskCharTo; for example "123-45" gives "12345".
		final Iterator<String> i = listCharMask.iterator();
		String tempText = myText.getText();
		String next;
		while (i.hasNext()) {
			next = i.next();
			if (tempText.indexOf(next) != -1) {
				tempText = tempText.replace(next.charAt(0), '~');
				tempText = tempText.replaceAll("~", "");
			}
		}
		return tempText;
	}

	@Override
	public boolean getVisible() {
		return myText.getVisible();
	}

	public boolean isKeyField() {
		return keyField;
	}

	public void removeListeners() {
		this.myText.removeListener(SWT.Modify, this.listener);
		this.myText.removeListener(SWT.Verify, this.listener);
		this.myText.removeListener(SWT.FocusOut, this.listener);
		this.myText.removeListener(SWT.FocusIn, this.listener);
	}

	@Override
	public void setEnabled(final boolean value) {
		// A disabled field gets the grey background; null restores the default.
		if (value) {
			this.myText.setBackground(null);
		} else {
			this.myText.setBackground(disabledColor);
		}
		this.myText.setEnabled(value);
		super.setEnabled(value);
	}

	public final void setErrorValidationMsg(final String errorValidation) {
		this.errorValidationMsg = errorValidation;
	}

	@Override
	public void setFont(final Font font) {
		myText.setFont(font);
	}

	public void setFromMe(final boolean value) {
		this.fromMe = value;
		// The flag is also stored as widget data under "fromMe", so listeners added to the inner
		// Text from outside can tell the control's own edits apart.
		this.myText.setData("fromMe", Boolean.valueOf(value));
	}

	public void setKeyField(final boolean b) {
		keyField = b;
	}

	public void setMask(final String mask) {
		if (mask == null)
			throw new NullPointerException("mask");
		this.mask = mask;
		listCharMask = new ArrayList<String>();
		listPositionMask = new ArrayList<String>();
		// For "999-999-999", listCharMask becomes ["-"] and listPositionMask becomes ["3", "7"]; a
		// repeated literal is listed once, but each of its indexes is kept.
		for (int i = 0; i < mask.length(); i++) {
			if (mask.charAt(i) != '!' && mask.charAt(i) != '#' && mask.charAt(i) != 'A' && mask.charAt(i) != '9') {
				if (!listCharMask.contains(String.valueOf(mask.charAt(i))))
					listCharMask.add(String.valueOf(mask.charAt(i)));
				listPositionMask.add(String.valueOf(i));
			}
		}
	}

	public void setText(final String bdText0) {
		// Takes raw or already masked text and lays it over the mask; a predicate failure refuses
		// it, and null is treated as empty.
		String bdText = bdText0;

		if (bdText == null) {
			bdText = "";
		}
		/* Validation du texte a mettre dans la base de donnee */
		if (!validate(bdText)) {
			return;
		}

		myText.setForeground(null);

		String tempText = "";
		// At a literal index the literal is emitted, unless the next input character already
		// equals it, in which case that character is used. For "999-999", both "12345" and
		// "123-45" give "123-45". Input beyond the mask length is dropped, and no literal follows
		// the last input character.
		for (int i = 0, j = 0; i < mask.length() && j < bdText.length(); i++) {
			if (listPositionMask.contains(String.valueOf(i)) && mask.charAt(i) != bdText.charAt(j)) {
				tempText += mask.charAt(i);

			} else {
				tempText += bdText.charAt(j);
				j++;
			}
		}
		setFromMe(true);
		// The caret keeps its index, cut back to the new length.
		int caretOffset = myText.getCaretPosition();
		myText.setText(tempText);
		caretOffset = tempText == null ? 0 : tempText.length() < caretOffset ? tempText.length() : caretOffset;
		myText.setSelection(caretOffset);
		setFromMe(false);
		// When the mask is full, an extra Modify is sent with forLastChar set; TextChangeListener
		// skips it while the other Modify listeners receive it.
		if (tempText.length() == mask.length()) {
			Event event = new Event();
			event.widget = myText;
			forLastChar = true;
			myText.notifyListeners(SWT.Modify, event);
			forLastChar = false;
		}
		// Text that differs from the last validated value resets the status to 0, so it must be
		// validated again.
		if (!tempText.equals(textValue)) {
			textValue = "";
			validationStatus = 0;
		}
	}

	public void setTextLimit(int limit) {
		// The limit is enforced by the Modify listener added in the constructor.
		this.myText.setTextLimit(limit);
	}

	@Override
	public void setVisible(final boolean value) {
		super.setVisible(value);
		myText.setVisible(value);
	}

	/**
	 * @return the predicate
	 */
	public PredicateA<String> getPredicate() {
		return predicate;
	}

	/**
	 * @param value
	 *          the predicate to set
	 */
	public void setPredicate(PredicateA<String> value) {
		this.predicate = value;
	}
}
