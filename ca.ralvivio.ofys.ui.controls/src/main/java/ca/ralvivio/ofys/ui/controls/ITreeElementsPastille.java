/*
 * Tree element that supplies the color of its pastille.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.graphics.Color;

public interface ITreeElementsPastille {

	Color getPastilleColor();

}
