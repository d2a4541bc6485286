/*
 * Rebuilds the contents of the resource window on the UI thread, as the Runnable that
 * ResourceDialog.redrawResourceDialog passes to Display.asyncExec. It clears every list and starts
 * from all objects the Display reports. It then moves each color, image and font returned by
 * ResourceGetter into its own panel, removing it from the untracked set as it goes. Finally it
 * writes the counts to the note label, then sorts and shows whatever remains as untracked.
 */
package ca.ralvivio.ofys.ui.library;

import java.util.Collections;
import java.util.Comparator;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

class ResourceDialogRefresher implements Runnable {
	
	public void run() {
			
			// On est dans l'UI Thread : on refait la recherche
			// et la liste est mise à jour.
			if (ResourceDialog.resourceDialog ==null || ResourceDialog.resourceDialog.isDisposed()) return;
			
			// Widgets and backing lists are cleared together so that row indexes stay aligned with
			// list positions.
			ResourceDialog.tabRequest.removeAll();
			ResourceDialog.tabColors.removeAll();
			ResourceDialog.tabFonts.removeAll();
			ResourceDialog.tabImages.removeAll();
			ResourceDialog.tabNotTracked.removeAll();
			ResourceDialog.tabOthers.removeAll();
			
			ResourceDialog.lstColors.clear();
			ResourceDialog.lstImages.clear();
			ResourceDialog.lstFonts.clear();
			ResourceDialog.lstNotTracked.clear();
			ResourceDialog.lstOthers.clear();

			
			// A null objects array is allowed, in which case the untracked list starts empty.
			Object[] allResources = Display.getDefault().getDeviceData().objects;
			for (int j = 0; allResources != null && j< allResources.length; j++){
				ResourceDialog.lstNotTracked.add(allResources[j]);
			}

			// The total is taken before the tracked entries are removed.
			int nbResource = ResourceDialog.lstNotTracked.size();
			
			for (ResourceGetter.Resource<Color> color : ResourceGetter.getListColors()){
				// Row text is the object's text, a colon, then useCount, such as "<object> : 3".
				ResourceDialog.tabColors.add(color.object + " : " + color.useCount);
				ResourceDialog.lstColors.add(color.object);
				// remove(Object) takes out only the first equal occurrence.
				ResourceDialog.lstNotTracked.remove(color.object);
			}
			
			for (ResourceGetter.Resource<Image> image : ResourceGetter.getListImages()){
				ResourceDialog.tabImages.add(image.object + " : " +image.useCount);
				ResourceDialog.lstImages.add(image.object);
				ResourceDialog.lstNotTracked.remove(image.object);
			}
			
			for (ResourceGetter.Resource<Font> font : ResourceGetter.getListFonts()){
				ResourceDialog.tabFonts.add(font.object + " : " +font.useCount);
				ResourceDialog.lstFonts.add(font.object);
				ResourceDialog.lstNotTracked.remove(font.object);
			}
			
			// Example: 10 device objects, with 3 colors, 2 images and 1 font matched, give
			// "Resources : 10, Tracked : 6, Not Tracked : 4".
			int nbResourceNotTracked = ResourceDialog.lstNotTracked.size();
			int nbResourceTracked = ResourceDialog.lstFonts.size() + ResourceDialog.lstColors.size() + ResourceDialog.lstImages.size();
			
			ResourceDialog.lblNote.setText("Resources : " + nbResource + ", Tracked : " + nbResourceTracked +", Not Tracked : " + nbResourceNotTracked);

			
			// Nulls go last, and a Font sorts ahead of any non-Font. An Image facing a Font or
			// Color sorts after it, as does a Color facing a Font; every other pair is ordered by
			// toString.
			Collections.sort(ResourceDialog.lstNotTracked, new Comparator<Object>(){

			
				public int compare(Object o1, Object o2) {
					if (o1 == null && o2 == null) return 0;
					if (o1 == null) return 1;
					if (o2 == null) return -1;
					
					if (o1 instanceof Image){
						if (o2 instanceof Font || o2 instanceof Color){
							return 1;
						}
					}
					else if (o1 instanceof Color && o2 instanceof Font){
						return 1;
					}
					else if (o1 instanceof Font && !(o2 instanceof Font)){
						return -1;
					}
					return o1.toString().compareTo(o2.toString());
				}
				
			});

			for (int j = 0; j < ResourceDialog.lstNotTracked.size(); j++){
				ResourceDialog.tabNotTracked.add(ResourceDialog.lstNotTracked.get(j).toString());
			}

			// The notice row is appended after the sorted objects, so it never shifts their
			// indexes.
			if (!Display.getDefault().getDeviceData().tracking){
				ResourceDialog.tabNotTracked.add("The Display Is Not Tracking Resources");
			}
			
			
		}
	}
