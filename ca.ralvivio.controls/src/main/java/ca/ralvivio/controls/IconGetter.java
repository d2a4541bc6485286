package ca.ralvivio.controls;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

public class IconGetter {
	/**
	 * One map holds both images and streams for the same icon name, told apart by the "Image" or
	 * "InputStream" suffix on the key. disposeAllIcon relies on every value being one of those two
	 * types.
	 */
	private static Map<String, Object> iconHashMap = new HashMap<String, Object>(10);

	/**
	 * @param iconName icon filename without path (loaded from img/ relative to this class)
	 * @return cached image for this icon, recreated if it was disposed
	 */
	public static Image getIcon(Device device, String iconName) {
		Image icon = null;
		if ((icon = (Image) iconHashMap.get(iconName + "Image")) != null) {
			// A cached image disposed elsewhere is replaced by a fresh one from the same resource,
			// so callers never get a disposed image back.
			if (icon.isDisposed()) {
				iconHashMap.remove(iconName + "Image");
				icon = new Image(device, IconGetter.class.getResourceAsStream("img/" + iconName));
				iconHashMap.put(iconName + "Image", icon);
			}
		} else {
			icon = new Image(device, IconGetter.class.getResourceAsStream("img/" + iconName));
			iconHashMap.put(iconName + "Image", icon);
		}

		return icon;
	}

	/**
	 * @param iconName icon filename (loaded from img/ relative to this class, a leading "images/" is stripped and not cached)
	 * @return stream for this icon
	 */
	public static InputStream getStream(String iconName) {
		InputStream icon = null;
		// The first stream for a name is cached; later callers get a fresh stream of their own,
		// so they do not share a read position or a close.
		if ((icon = (InputStream) iconHashMap.get(iconName + "InputStream")) == null) {
			try {
				String in = iconName;
				boolean keep = true;
				// Names starting with "images/" get a new stream on every call and are never
				// stored, so disposeAllIcon never closes them.
				if (in.startsWith("images/")) {
					in = StringUtils.replace(iconName, "images/", "");
					keep = false;
				}
				icon = IconGetter.class.getResourceAsStream("img/" + in);
				if (keep) {
					iconHashMap.put(in + "InputStream", icon);
					System.out.println("getting " + in + "InputStream");
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		} else {
			icon = IconGetter.class.getResourceAsStream("img/" + iconName);
		}
		return icon;
	}

	/**
	 * Remove and disposes all cached icons
	 */
	public static void disposeAllIcon() {
		Object o;
		// Any value that is not an Image is cast to InputStream.
		for (Iterator it = iconHashMap.values().iterator(); it.hasNext();) {
			o = it.next();
			if (o instanceof Image)
				((Image) o).dispose();
			else {
				try {
					((InputStream) o).close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		iconHashMap.clear();
	}
}
