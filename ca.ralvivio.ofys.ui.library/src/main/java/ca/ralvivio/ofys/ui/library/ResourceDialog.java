/*
 * Builds a single resizable tool window that lists the graphics resources of the default Display,
 * and previews whichever color, image or font the user selects. The window and its widgets are
 * held in static fields. openResourceDialog creates the widgets only when no live window exists,
 * wires the list selections to handlers, lays everything out and queues a refresh through
 * redrawResourceDialog. That refresh runs later on the UI thread in ResourceDialogRefresher, which
 * rewrites the static lists here so that each row of a tabX list matches the entry of its lstX
 * list at the same index. The selection handlers rely on that pairing to find the object to
 * preview.
 */
package ca.ralvivio.ofys.ui.library;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class ResourceDialog {
	/**
	 * The one window: null until first opened, and disposed once the user closes it; either state
	 * makes the next open rebuild it.
	 */
	static Shell resourceDialog;
	static List tabColors;
	static List tabImages;
	static List tabFonts;
	static List tabNotTracked;
	static List tabOthers;
	private static Label lblColors;
	private static Label lblImages;
	private static Label lblFonts;
	private static Label lblNotTracked;
	static Label lblNote;
	private static Label lblOthers;
	private static Label lblRequest;
	static List tabRequest;
	/**
	 * Backing objects for tabColors, tabImages and tabFonts: element i is the resource shown by
	 * row i, because the refresher appends to both in the same loop.
	 */
	static ArrayList<Color> lstColors = new ArrayList<Color>();
	static ArrayList<Image> lstImages = new ArrayList<Image>();
	static ArrayList<Font> lstFonts = new ArrayList<Font>();
	/**
	 * Device objects left over after tracked colors, images and fonts are removed, kept sorted so
	 * that row i of tabNotTracked shows element i.
	 */
	static ArrayList<Object> lstNotTracked = new ArrayList<Object>();
	/**
	 * Emptied on every refresh; nothing in the code shown adds to it.
	 */
	static ArrayList<WeakReference<Object>> lstOthers = new ArrayList<WeakReference<Object>>();
	

	
	/**
	 * 
	 * Cette méthode est l'entrée de la fenêtre de la liste des resources, elle est chargée d'ouvrir et de construire
	 * la fenêtre puis de la remplir avec le résultats des recherches des méthodes suivantes.
	 */
	
	public static void openResourceDialog(Shell parent) {
		// On vérifie si la fenêtre existe ou existe toujours.
		if (resourceDialog == null || resourceDialog.isDisposed()) {
			
			// On créé la fenêtre.
			resourceDialog = new Shell(parent, SWT.SHELL_TRIM);
			
			// On lui donne les propriétés voulues
			resourceDialog.setText("Resources Dialog");
			resourceDialog.setLayout(new FormLayout());
			
			// On créé  les différents  composants.
			lblNote = new Label(resourceDialog, SWT.BORDER | SWT.WRAP);
			
			Button btnRefresh = new Button(resourceDialog, SWT.PUSH);
			btnRefresh.setText("Refresh");
			
			// Stacks the category panels vertically with draggable dividers between them.
			SashForm sash = new SashForm(resourceDialog, SWT.NONE);
			sash.setOrientation(SWT.VERTICAL);
			
			Composite compColors = new Composite(sash, SWT.NONE);
			compColors.setLayout(new FormLayout());
			
			Composite compImages = new Composite(sash, SWT.NONE);
			compImages.setLayout(new FormLayout());
			
			Composite compFonts = new Composite(sash, SWT.NONE);
			compFonts.setLayout(new FormLayout());
			
			Composite compNotTracked = new Composite(sash, SWT.NONE);
			compNotTracked.setLayout(new FormLayout());
			
			Composite compOthers = new Composite(sash, SWT.NONE);
			compOthers.setLayout(new FormLayout());

			// Each list fills the left 70% of its panel, except tabOthers, which spans the full
			// width and has no preview label.
			tabColors = new List(compColors, SWT.BORDER | SWT.V_SCROLL);
			tabImages = new List(compImages, SWT.BORDER | SWT.V_SCROLL);
			tabFonts = new List(compFonts, SWT.BORDER | SWT.V_SCROLL);
			tabNotTracked = new List(compNotTracked, SWT.BORDER | SWT.V_SCROLL);
			tabOthers = new List(compOthers, SWT.BORDER | SWT.V_SCROLL);
			
			// The preview labels sit to the right of their lists; lblFonts is given the text
			// "Font" so that setting a font renders a visible sample.
			lblColors = new Label(compColors, SWT.BORDER);
			lblImages = new Label(compImages, SWT.BORDER);
			lblFonts = new Label(compFonts, SWT.BORDER);
			lblFonts.setText("Font");
			lblNotTracked = new Label(compNotTracked, SWT.BORDER);
			lblOthers = new Label(compOthers, SWT.BORDER);
			lblOthers.setText("Others");

			lblRequest = new Label(resourceDialog, SWT.BORDER);
			tabRequest = new List(resourceDialog, SWT.BORDER | SWT.V_SCROLL);

			// On ajoute les écouteurs
			tabColors.addSelectionListener(new SelectionAdapter(){
								
				public void widgetSelected(SelectionEvent event){
					colorSelected();
				}
				
			});
			
			tabImages.addSelectionListener(new SelectionAdapter(){
				
				public void widgetSelected(SelectionEvent event){
					imageSelected();
				}
				
			});
			
			
			tabFonts.addSelectionListener(new SelectionAdapter(){
				
				public void widgetSelected(SelectionEvent event){
					fontSelected();
				}
				
			});
			
			tabNotTracked.addSelectionListener(new SelectionAdapter(){
						
				public void widgetSelected(SelectionEvent event){
					notTrackedSelected();
				}
				
			});
			
			// Queues a full rebuild of every list rather than updating the rows in place.
			btnRefresh.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent event){
					redrawResourceDialog();
				}
			});
			
			
			// On fixe la position et la taille des éléments
			
			FormData data = new FormData();
			// Vertical stack: the note sits at the top and the button below it. The sash fills the
			// space between the button and lblRequest. tabRequest runs from 80% of the height to
			// the bottom, with lblRequest just above it.
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			lblNote.setLayoutData(data);
						
			data = new FormData();
			data.top = new FormAttachment(lblNote);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			btnRefresh.setLayoutData(data); 
			
			data = new FormData();
			data.top = new FormAttachment(btnRefresh);
			data.bottom = new FormAttachment(lblRequest);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			sash.setLayoutData(data);

			data = new FormData();
			data.bottom = new FormAttachment(tabRequest);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			lblRequest.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(80);
			data.bottom = new FormAttachment(100);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			tabRequest.setLayoutData(data);
			
			
			data = new FormData();
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(30);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			compColors.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(30);
			data.bottom = new FormAttachment(60);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			compImages.setLayoutData(data);
				
			data = new FormData();
			data.top = new FormAttachment(60);
			data.bottom = new FormAttachment(90);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			compFonts.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(90);
			data.bottom = new FormAttachment(100);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			compNotTracked.setLayoutData(data);
			
			// Within each panel, the list takes 0–70% of the width and the preview label the
			// remaining 70–100%.
			data = new FormData();
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(70);
			tabColors.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(70);
			tabImages.setLayoutData(data);

			
			data = new FormData();
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(70);
			tabFonts.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(70);
			tabNotTracked.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			tabOthers.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			data.left = new FormAttachment(70);
			data.right = new FormAttachment(100);
			lblColors.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			data.left = new FormAttachment(70);
			data.right = new FormAttachment(100);
			lblImages.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			data.left = new FormAttachment(70);
			data.right = new FormAttachment(100);
			lblFonts.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			data.left = new FormAttachment(70);
			data.right = new FormAttachment(100);
			lblNotTracked.setLayoutData(data);
			
			
			// Queued with asyncExec, so the lists fill only after this method has returned and the
			// window is open. pack therefore measures empty lists, and the explicit setSize below
			// replaces its result.
			redrawResourceDialog();
			
			// On redimentionne la fenêtre
			resourceDialog.pack();
			// Fixed at 270 pixels wide and 100 pixels shorter than the screen's client area; for
			// example, a 1080-pixel-high client area gives a height of 980.
			resourceDialog.setSize(270, Display.getDefault().getClientArea().height - 100);
			// On la positionne
			Rectangle clientArea = Display.getDefault().getClientArea();
			// Places the window against the right edge at the top; with a 1920-pixel-wide client
			// area, x = 1920 - 270 = 1650.
			resourceDialog.setLocation(clientArea.width - resourceDialog.getSize().x, 0);
			// On l'affiche
			resourceDialog.open();
		}


	}

	/**
	 * Écouteur pour réagir au change de sélection de Font.
	 * 
	 */

	protected static void fontSelected() {
		// The row index maps directly into lstFonts; -1 means nothing is selected and is ignored.
		if (tabFonts.getSelectionIndex() > -1){
			lblFonts.setFont(lstFonts.get(tabFonts.getSelectionIndex()));
		}
	}

	
	/**
	 * Écouteur pour réagir au change de sélection de Image.
	 * 
	 */
	protected static void imageSelected() {
		// Same index pairing as the font handler, with the image drawn in the preview label.
		if (tabImages.getSelectionIndex() > -1){
			lblImages.setImage(lstImages.get(tabImages.getSelectionIndex()));
		}
	}

	/**
	 * Écouteur pour réagir au change de sélection de Color.
	 * 
	 */
	protected static void colorSelected() {
		// The color is shown as the preview label's background.
		if (tabColors.getSelectionIndex() > -1){
			lblColors.setBackground(lstColors.get(tabColors.getSelectionIndex()));
		}

		
	}
	
	/**
	 * Écouteur pour réagir au change de sélection d'un object non 
	 * suivi ; si l'object sélectionné est déjà disposé, 
	 * la liste est rafraîchie.
	 * 
	 */
	
	protected static void notTrackedSelected() {
		// Clears any previous preview first, so an object of another type, or a disposed one,
		// leaves the label blank.
		lblNotTracked.setText("");
		lblNotTracked.setBackground(null);
		lblNotTracked.setImage(null);
		
		// When tracking is off, the refresher appends a notice row after the objects; that row has
		// no lstNotTracked entry, and this check keeps it from being looked up.
		if (tabNotTracked.getSelectionIndex() > -1 && Display.getDefault().getDeviceData().tracking){
			Object resource = lstNotTracked.get(tabNotTracked.getSelectionIndex());
			// Objects that are not an Image, Color or Font match no branch and show nothing.
			if (resource instanceof Image){
				// A disposed object means the list is stale, so a refresh is queued to rebuild it.
				if (!((Image) resource).isDisposed()){
					lblNotTracked.setImage((Image) resource);
				}
				else redrawResourceDialog();
			}
			else if (resource instanceof Color){
				if (!((Color) resource).isDisposed()){
					lblNotTracked.setBackground((Color) resource);
				}
				else redrawResourceDialog();
			}
			else if (resource instanceof Font){
				if (!((Font) resource).isDisposed()){
					lblNotTracked.setText("Font");
					lblNotTracked.setFont((Font) resource);
				}
				else redrawResourceDialog();
			}

		}
	}

	/**
	 * Déclenche un Display.asyncExec qui, si la fenêtre de la liste
	 * des resources est ouverte, refait la recherche des resources.
	 * 
	 * Ainsi la liste sera mise à jour par l'UI Thread.
	 */

	public static void redrawResourceDialog() {
		// Several quick calls queue several refreshes; each one clears and rebuilds everything, so
		// the last to run determines what is shown.
		Display.getDefault().asyncExec(new ResourceDialogRefresher());
	}

	
}
