/*
 * Loads images from class-path resources and caches them by class name and path, so each resource
 * is decoded once per cache. Instance lookups use the base class and folder given at construction.
 * When a target width or height is set, a smaller image is centred on a larger canvas. dispose
 * releases every image held by that instance. The static lookup keeps a separate cache, shared by
 * all callers, and never pads.
 */
package ru.teltenia.swt.util;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;

public class TImageManager {

	private Class m_BaseClass;
	private String m_BasePath;	private int m_SizeX;
	private int m_SizeY;
	/**
	 * Keyed by class name; each value maps a full resource path to its Image.
	 */
	private final Map m_ClassToImagesMap = new TreeMap();

	public String getM_BasePath() {
		return m_BasePath;
	}

	public TImageManager() {
		init(TImageManager.class, "/img", -1, -1); // no base class: the img folder at the class path's root
	}

	public TImageManager(Class baseClass) {
		init(baseClass, "img", -1, -1);
	}

	public TImageManager(Class baseClass, String basePath) {
		init(baseClass, basePath, -1, -1);
	}

	/**
	 * A size of -1 sets no minimum for that dimension.
	 */
	public TImageManager(Class baseClass, String basePath, int sizeX, int sizeY) {
		init(baseClass, basePath, sizeX, sizeY);
	}

	private void init(Class baseClass, String basePath, int sizeX, int sizeY) {
		m_BaseClass = baseClass;
		m_BasePath = basePath;
		m_SizeX = sizeX;
		m_SizeY = sizeY;
	}

	public Image get(Class baseClass, String basePath, String path) {
		Map map = (Map) m_ClassToImagesMap.get(baseClass.getName());
		if (map == null) {
			map = new TreeMap();
			m_ClassToImagesMap.put(baseClass.getName(), map);
		}
		// For example, base "img" and path "a.png" give "img/a.png", which getResourceAsStream
		// resolves against the base class's package unless it starts with "/".
		String fullPath = basePath + "/" + path;
		Image image = (Image) map.get(fullPath);
		if (image == null) {
			image = new Image(Display.getDefault(), baseClass.getResourceAsStream(fullPath));
			// Pad the image, centred, to at least the configured size
			if ((m_SizeX != -1) || (m_SizeY != -1)) {
				int sizeX = image.getImageData().width;
				if (m_SizeX != -1) {
					sizeX = Math.max(sizeX, m_SizeX);
				}
				int sizeY = image.getImageData().height;
				if (m_SizeY != -1) {
					sizeY = Math.max(sizeY, m_SizeY);
				}
				// For example, a 16x16 image with sizes 20 and -1 gives a 20x16 canvas with x=2
				// and y=0; an odd difference rounds down, so the extra column goes on the right.
				int x = (sizeX - image.getImageData().width) / 2;
				int y = (sizeY - image.getImageData().height) / 2;
				Display display = Display.getDefault();
				PaletteData palette = image.getImageData().palette;
				org.eclipse.swt.graphics.ImageData imageData = new org.eclipse.swt.graphics.ImageData(sizeX, sizeY, image.getImageData().depth, palette);
				imageData.transparentPixel = image.getImageData().transparentPixel;
				Image img = new Image(display, imageData);
				GC gc = new GC(img);
				// Fills with the GC's background colour first so the margins are not left
				// undefined.
				gc.fillRectangle(0, 0, sizeX, sizeY);
				gc.drawImage(image, x, y);
				gc.dispose();
				// Only the padded copy is cached, so the loaded original is released here.
				image.dispose();
				image = img;
			}
			map.put(fullPath, image);
		}
		return image;
	}

	public Image get(String path) {
		return get(m_BaseClass, m_BasePath, path);
	}

	/**
	 * Releases each image but keeps the map entries.
	 */
	public void dispose() {
		Iterator classIterator = m_ClassToImagesMap.values().iterator();
		while (classIterator.hasNext()) {
			Map map = (Map) classIterator.next();
			Iterator imageIterator = map.values().iterator();
			while (imageIterator.hasNext()) {
				Image image = (Image) imageIterator.next();
				image.dispose();
			}
		}
	}

	private static Map m_StaticClassToImagesMap = new TreeMap();

	/**
	 * Keyed by class name and then the raw path, independent of any instance's sizes or dispose.
	 */
	public static Image get(Class baseClass, String path) {
		Map map = (Map) m_StaticClassToImagesMap.get(baseClass.getName());
		if (map == null) {
			map = new TreeMap();
			m_StaticClassToImagesMap.put(baseClass.getName(), map);
		}
		Image image = (Image) map.get(path);
		if (image == null) {
			image = new Image(Display.getDefault(), baseClass.getResourceAsStream(path));
			map.put(path, image);
		}
		return image;
	}
}
