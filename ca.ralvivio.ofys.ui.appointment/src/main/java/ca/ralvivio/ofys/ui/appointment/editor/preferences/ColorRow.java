/*
 * Base composite for rows with a clickable color swatch. It holds the swatch label, its current
 * Color and a hand cursor. createLabel builds a swatch with an outline painter. openColorDialog
 * opens a color dialog seeded from the swatch and switches the swatch to a dashed selected
 * outline. changeColor applies the chosen color and disposes the old one. getTypeColor turns a
 * three-int array into an RGB, falling back to white.
 */
package ca.ralvivio.ofys.ui.appointment.editor.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ColorRow extends Composite {

  private static final String CHOIX_DES_COULEURS = Messages.getString("CHOIX_DES_COULEURS"); //$NON-NLS-1$
  protected Label cvsColor;
  protected Color color;
  protected Cursor cursor;

  public ColorRow(final Composite parent, final int style) {
    super(parent, style);
    // One hand cursor per row, shared by every swatch built with createLabel.
    this.cursor = new Cursor(UI.getWorkbenchShell().getDisplay(), SWT.CURSOR_HAND);
    // The row composite itself is hidden; subclasses place their widgets on the parent instead.
    setVisible(false);
  }

  protected PaintListener drawRect = new PaintListener() {

    @Override
    public void paintControl(final PaintEvent e) {
      e.gc.setLineWidth(2);
      // Outline matches the 15x15 size set in createLabel.
      e.gc.drawRectangle(0, 0, 15, 15);
      e.gc.setForeground(ResourceGetter.getColor(new RGB(0, 0, 0)));
    }
  };

  protected PaintListener drawSelectedRect = new PaintListener() {

    @Override
    public void paintControl(final PaintEvent e) {
      e.gc.setLineWidth(3);
      e.gc.drawFocus(0, 0, 15, 15);
      e.gc.setLineDash(new int[] {2, 2});
      e.gc.drawRectangle(0, 0, 14, 14);
      e.gc.setForeground(ResourceGetter.getColor(new RGB(0, 0, 0)));
    }
  };

  protected Label createLabel(final Composite parent, final int style, final String t) {
    // The border is always added, whatever style is passed.
    final Label label = new Label(parent, SWT.BORDER | style);
    // Stored under "text" and later used as the color dialog title.
    label.setData("text", t);
    label.setSize(15, 15);
    label.addPaintListener(drawRect);
    label.addListener(SWT.MouseHover, (e) -> label.setCursor(cursor));
    return label;
  }

  protected RGB openColorDialog(final Label ctrlSource) {
    final String titre = (String) ctrlSource.getData("text");
    final ColorDialog cd = new ColorDialog(UI.getWorkbenchShell());
    // An empty or missing title falls back to the localized default.
    cd.setText(StringUtils.isEmpty(titre) ? CHOIX_DES_COULEURS : titre);
    // The seed color comes from the "rgb" value stored by changeColor first, and then from a
    // non-disposed background.
    if (ctrlSource.getData("rgb") != null) {//$NON-NLS-1$
      cd.setRGB((RGB) ctrlSource.getData("rgb"));//$NON-NLS-1$
    } else if (ctrlSource.getBackground() != null && !ctrlSource.getBackground().isDisposed()) {
      cd.setRGB(ctrlSource.getBackground().getRGB());
    }
    ctrlSource.removePaintListener(drawRect);
    ctrlSource.addPaintListener(drawSelectedRect);
    ctrlSource.setRedraw(true);
    // ColorDialog.open returns null when the user cancels.
    return cd.open();
  }

  protected void changeColor() {
    final RGB rgb = openColorDialog(cvsColor);
    // On cancel nothing changes: no stored RGB and no new color.
    if (rgb != null) {
      cvsColor.setData("rgb", rgb); //$NON-NLS-1$
      if (color != null) {
        ResourceGetter.dispose(color);
      }
      color = ResourceGetter.getColor(rgb);
      cvsColor.setBackground(color);
      cvsColor.redraw();
      cvsColor.setFocus();
    }
  }

  protected RGB getTypeColor(final int[] tcolor) {
    // {255,0,0} gives red, while null or an array of any other length, such as {1,2}, gives white;
    // SWT's RGB rejects components outside 0–255.
    final boolean isTColorInvalid = tcolor == null || tcolor.length != 3;
    if (isTColorInvalid) {
      return new RGB(255, 255, 255);
    } else {
      return new RGB(tcolor[0], tcolor[1], tcolor[2]);
    }
  }

}
