package ca.ralvivio.ofys.ui.controls.form;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Composite holding a label and a Spinner side by side in a FillLayout with no margins. A 1-pixel
 * border is painted in a settable color.
 */
public class MySpinner extends Composite {
	
	public Spinner	mySpinner;	/** Champ de gestion des saisies */
	public Label	myLabel;	/** Champ d'insert d'un texte */
	
	protected Composite composite;
	
	protected RGB color = new RGB(128, 128, 128);
	Color theColor;
	
	/**
	 * Border color taken by instances created after setColorAtIntro; instances already built keep
	 * theirs.
	 */
	static RGB baseColor = new RGB(128, 128, 128);
	
	public MySpinner(Composite parent, FormToolkit tk) {
		this(parent, tk, SWT.NONE, null);
	}
	
	public MySpinner(Composite parent, FormToolkit tk, String texte) {
		this(parent, tk, SWT.NONE, texte);
	}
	
	public MySpinner(Composite parent, FormToolkit tk, int style) {
		this(parent, tk, style, null);
	}
	
	public MySpinner(Composite parent, FormToolkit tk, int style, String texte) {
		super(parent, SWT.NONE);
		FillLayout layout = new FillLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		
		setLayout(layout);
		
		this.myLabel = tk.createLabel(this, StringUtils.defaultString(texte, ""), SWT.NONE);
		this.mySpinner = new Spinner(this, style);

	    tk.adapt(this);

	    composite = this;
	    
	    color = baseColor;
	    
	    // theColor is a native resource created during painting; it is released here when the
	    // composite is disposed.
	    this.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent event) {
				if (theColor != null && !theColor.isDisposed()) {
					theColor.dispose();
				}
			}
		});
	    
	    this.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				// The Color is rebuilt only when missing, disposed or of a different RGB than
				// color. The old one is disposed first, so each instance holds at most one live
				// Color.
				if (theColor == null || theColor.isDisposed() || ! theColor.getRGB().equals(color)) {
					if (theColor != null && !theColor.isDisposed()) {
						theColor.dispose();
					}
					theColor = new Color(Display.getDefault(), color.red, color.green, color.blue);
				}
				e.gc.setForeground(theColor);
				// Uses size minus 1 so the right and bottom lines fall inside the composite; a
				// 100x20 composite gets a rectangle from (0,0) to (99,19).
				e.gc.drawRectangle(0, 0, composite.getSize ().x-1, composite.getSize ().y-1);
			}
		});
	    
		mySpinner.addTraverseListener(new TraverseListener() {
			
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Lets tab-next leave the spinner.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					e.doit = true;
				}
			}
		});
		
	}
	
	public void setMinMax(int min, int max) {
		if (!mySpinner.isDisposed()) {
			// SWT ignores a minimum at or above the current maximum, so the maximum is raised first then.
			if (min >= mySpinner.getMaximum()) {
				mySpinner.setMaximum(max);
			}
			mySpinner.setMinimum(min);
			mySpinner.setMaximum(max);
		}
	}
	
	public void setMin(int min) {
		if (!mySpinner.isDisposed()) {
			mySpinner.setMinimum(min);
		}
	}
	
	public void setMax(int max){
		if (!mySpinner.isDisposed()) {
			mySpinner.setMaximum(max);
		}
	}
	
	/**
	 * Définit le nombre de chiffre après la virgule
	 */
	public void setDigits(int nbr) {
		if (!mySpinner.isDisposed()) {
			mySpinner.setDigits(nbr);
		}
	}

	public int getDigits() {
		return mySpinner.isDisposed() ? 0 : mySpinner.getDigits();
	}
	
	
	/**
	 * Modifie la valeur du control
	 * pour une utilisation simplifier si on n'utilise pas de nombre décimal
	 */
	public void setValue(int value) {
		if (!mySpinner.isDisposed()) {
			mySpinner.setSelection(value);
		}
	}
	
	/**
	 * Recupère la valeur du controle.<br>
	 * valable pour une utilisation simplifier si on n'utilise pas de nombre décimal
	 */
	public int getValue(){
		return mySpinner.isDisposed() ? 0 : mySpinner.getSelection();
	}
	
	/**
	 * Simule la méthode getText()<br>
	 * Récupère la valeur du controle
	 * pour une utilisation simplifier si on n'utilise pas de nombre décimal
	 */
	public String getText(){
		return mySpinner.isDisposed() ? "" : String.valueOf(getValue());
	}
	
	/**
	 * Permet de modifier la valeur du control depuis un string
	 */
	public void setStringValue(String value){
		if (!mySpinner.isDisposed()) {
			// Integer.MIN_VALUE marks "nothing to apply". A null or empty string leaves the
			// selection unchanged. A non-numeric string is caught and printed, leaving the value
			// as is. "-2147483648" is never applied either.
			int iValue = Integer.MIN_VALUE;
			
			try {
				if (value != null && value.length()>0){
					iValue = Integer.parseInt(value);
					if (iValue != Integer.MIN_VALUE) mySpinner.setSelection(iValue);
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Description :
	 *
	 * Permet de changer le texte du label
	 */
	public void setText(String s) {
		if (!mySpinner.isDisposed()) {
			myLabel.setText(s);
		}
	}
	
	public boolean setFocus() {
		return mySpinner.isDisposed() ? false : mySpinner.setFocus();
	}
	
	/**
	 * Description : Méthode qui permet à toutes les nouvelles instances de MySpinner de s'initialiser à une couleur de bordure donnée.
	 */
	public static void setColorAtIntro(Color clValueBackground) {
		// Only the RGB is kept; the caller still owns and disposes the Color.
		baseColor = clValueBackground.getRGB();
	}

	/**
	 * Description : Modifier la couleur de la bordure
	 */
	public void setColor(Color c) {
		// redraw runs the paint listener, which rebuilds theColor with the new RGB.
		this.color = c.getRGB();
		
		redraw();
	}
	
	/**
	 * Applies to both the composite and the spinner, but getVisible reports only the spinner.
	 */
	public void setVisible(boolean b) {
		super.setVisible(b);
		
		if (!mySpinner.isDisposed()) {
			mySpinner.setVisible(b);
		}
	}
	
	public boolean getVisible() {
		return mySpinner.isDisposed() ? false : mySpinner.getVisible();
	}
	
	/**
	 * Data calls are redirected to the spinner, so data stored on the composite itself cannot be
	 * reached through these methods.
	 */
	public Object getData() {
		return mySpinner.isDisposed() ? null : mySpinner.getData();
	}
	public void setData(Object obj) {
		if (!mySpinner.isDisposed()) {
			mySpinner.setData(obj);
		}
	}
	public Object getData(String key) {
		return mySpinner.isDisposed() ? null : mySpinner.getData(key);
	}
	public void setData(String key, Object obj) {
		if (!mySpinner.isDisposed()) {
			mySpinner.setData(key, obj);
		}
	}
}
