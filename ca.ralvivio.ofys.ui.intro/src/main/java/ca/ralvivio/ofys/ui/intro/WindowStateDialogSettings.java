/*
 * Keeps the main window's location, size and font size increment in MyDialogSettings under
 * "winpos.xml" with root "root", filling in defaults from the display when keys are absent. The
 * constructor needs a display so setDefaults can cap a missing window size at 1024x768 and center
 * it. Those computed defaults are then reused whenever a stored or given value is out of range or
 * unreadable. Getters never throw: any exception from getInt falls back to the matching default.
 */
package ca.ralvivio.ofys.ui.intro;

import ca.ralvivio.ofys.ui.controls.util.MyDialogSettings;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.Util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Will store and retrieve the last known state of the window/Font in a file.
 * 
 */
class WindowStateDialogSettings extends MyDialogSettings {
	private static final Logger logger = Logger.getLogger(WindowStateDialogSettings.class.getName());

	private static final String HEIGHT = "h";
	private static final String WIDTH = "w";
	private static final String X = "x";
	private static final String Y = "y";
	private static final String FONT_SIZE = "fontSizeInc";

	/**
	 * These are the fallbacks used by the getters and setters. They stay 1024x768 at 0,0 unless
	 * setDefaults recomputes them because a geometry key was missing.
	 */
	private int defaultWidth = 1024;
	private int defaultHeight = 768;
	private int defaultX = 0;
	private int defaultY = 0;
	/**
	 * Taken from ResourceGetter at construction, and written to the settings only when no font
	 * size is stored yet.
	 */
	private int defaultFontSize = ResourceGetter.getFontSizeIncrement();

	/**
	 * Reads and stores window properties.
	 * 
	 * @param display
	 *            the display used to compute default bounds
	 * @throws NullPointerException
	 *             if the given display is null;
	 */
	public WindowStateDialogSettings(Display display) {
		super("winpos.xml", "root");
		// The null check follows super because Java requires the super call first. It still fails
		// before setDefaults would dereference the display.
		if (display == null) {
			throw new NullPointerException("display");
		}
		setDefaults(display);
	}

	/**
	 * Sets default values for the settings that are not stored yet.
	 * 
	 * @param display
	 *            The currently used display
	 */
	private void setDefaults(Display display) {
		if (get(FONT_SIZE) == null) {
			put(FONT_SIZE, defaultFontSize);
		}
		// If any one of the four geometry keys is missing, all four are rewritten together, so a
		// stored position is replaced as well. For example, bounds of 1280x700 give a 1024x700
		// default, positioned by Util.center on each axis.
		if ((get(WIDTH) == null) || (get(HEIGHT) == null) || (get(X) == null) || (get(Y) == null)) {
			Rectangle bounds = display.getBounds();

			if (bounds.height > 768) {
				defaultHeight = 768;
			} else {
				defaultHeight = bounds.height;
			}

			if (bounds.width > 1024) {
				defaultWidth = 1024;
			} else {
				defaultWidth = bounds.width;
			}

			defaultX = Util.center(bounds.width, defaultWidth);
			defaultY = Util.center(bounds.height, defaultHeight);

			put(WIDTH, defaultWidth);
			put(HEIGHT, defaultHeight);
			put(X, defaultX);
			put(Y, defaultY);
		}
	}

	/**
	 * 
	 * Allows to set the window position
	 * 
	 * @param location
	 *            the position of the window
	 */
	public void setLocation(Point location) {
		// Negative coordinates are replaced by the default, e.g. (-5, 40) is stored as (defaultX,
		// 40).
		int x = (location.x < 0) ? defaultX : location.x;
		int y = (location.y < 0) ? defaultY : location.y;
		put(X, x);
		put(Y, y);
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "set window location to " + new Point(x, y));
		}
	}

	/**
	 * 
	 * Allows to set the window size
	 * 
	 * @param size
	 *            the size of the window
	 */
	public void setSize(Point size) {
		// Sides under 50 pixels are treated as invalid, e.g. (30, 600) is stored as (defaultWidth,
		// 600).
		int w = (size.x < 50) ? defaultWidth : size.x;
		int h = (size.y < 50) ? defaultHeight : size.y;
		put(WIDTH, w);
		put(HEIGHT, h);
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "set window size to " + new Point(w, h));
		}
	}

	/**
	 * Returns the position of the window
	 * 
	 * @return the position of the window
	 */
	public Point getLocation() {
		Point point;
		try {
			// Stored values get the same negative-coordinate check as setLocation. Any exception
			// from getInt gives the default location.
			int x = getInt(X);
			int y = getInt(Y);
			point = new Point((x < 0) ? defaultX : x, (y < 0) ? defaultY : y);
		} catch (Exception e) {
			point = new Point(defaultX, defaultY);
		}
		logger.log(Level.FINE, "get window location = " + point);
		return point;

	}

	/**
	 * Returns the size of the window
	 * 
	 * @return the size of the window
	 */
	public Point getSize() {
		Point point;
		try {
			int w = getInt(WIDTH);
			int h = getInt(HEIGHT);
			// The same 50-pixel minimum as setSize applies to stored values.
			point = new Point((w < 50) ? defaultWidth : w, (h < 50) ? defaultHeight : h);
		} catch (Exception e) {
			point = new Point(defaultWidth, defaultHeight);
		}
		logger.log(Level.FINE, "get window size = " + point);
		return point;
	}

	/**
	 * Returns the font size increment
	 * 
	 * @return the font size increment
	 */
	public int getFontSize() {
		int size;
		try {
			// A missing or unreadable value falls back to the increment captured at construction.
			size = getInt(FONT_SIZE);
		} catch (Exception e) {
			size = defaultFontSize;
		}
		logger.log(Level.FINE, "get font size = " + size);
		return size;
	}

	/**
	 * The size is stored as given, with none of the range checks that location and size get.
	 */
	public void setFontSize(int size) {
		logger.log(Level.FINE, "set font size to " + size);
		put(FONT_SIZE, size);
	}
}
