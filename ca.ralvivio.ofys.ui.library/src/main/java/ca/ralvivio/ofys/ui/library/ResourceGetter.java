/*
 * Caches SWT images, colors, fonts and cursors in static maps so that repeated requests for the
 * same key share one native object. Each kind has a key-to-Resource map plus an inverted
 * object-to-key map, and each Resource records a use count and whether it may be disposed. A
 * getter looks up the entry, rebuilds its object if it is missing or disposed, increments
 * useCount, stores new objects in both maps and, in debug mode, redraws ResourceDialog. Missing
 * images are replaced by generated fallback images, and disposeAllResouces disposes the disposable
 * entries and empties every map. HSL/RGB conversion, integer color packing and a global font-size
 * increment with change listeners round out the class.
 */
package ca.ralvivio.ofys.ui.library;

import ca.ralvivio.ofys.ui.library.log.Log;

import java.io.InputStream;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.mb.listeners.GenListenerManager;

public class ResourceGetter {

	private static final Logger logger = Logger
			.getLogger(ResourceGetter.class.getName());

	/**
	 * Base point size: 10 when UI.OS_CARBON is true, else 9. The font helpers add their own
	 * offsets to it, and getFont then adds the global increment.
	 */
	public static final int DEFAULT_FONT_SIZE = UI.OS_CARBON ? 10 : 9;

	/**
	 * Starts as "Arial" but is overwritten by the static block, as is P_LOCAL_FONTD.
	 */
	public static String P_LOCAL_FONT = "Arial";

	public static String P_LOCAL_FONTD = "Arial";

	static {
		// Runs at class load, so a Display must be obtainable then. The name comes from the first
		// FontData of the system font.
		P_LOCAL_FONT = Display.getDefault().getSystemFont()
				.getFontData()[0].getName();
		P_LOCAL_FONTD = Display.getDefault().getSystemFont()
				.getFontData()[0].getName();
	}

	/**
	 * One cache entry. Its fields are package-private, so the outer class fills object after
	 * construction and bumps useCount on each hand-out.
	 */
	public static class Resource<T> {
		public final String name;
		public final boolean disposable;
		int useCount = 0;
		T object;

		/**
		 * Entries built this way are disposable, so disposeAllResouces will dispose their object.
		 */
		private Resource(String name) {
			this.name = name;
			this.disposable = true;
		}

		/**
		 * Used with false for system images, which disposeAllResouces skips because the Display
		 * owns them.
		 */
		private Resource(String name, boolean disposable) {
			this.name = name;
			this.disposable = disposable;
		}

		@Override
		public String toString() {
			return String
					.format("Resource [name=%s, useCount=%s, disposable=%s, object=%s]",
							name, useCount, disposable, object);
		}

	}

	/**
	 * Keys are image names, resource paths or derived names such as "GRAY" plus a name, "fallback"
	 * or "System" plus an id.
	 */
	private static ConcurrentHashMap<String, Resource<Image>> lstImages = new ConcurrentHashMap<String, Resource<Image>>();

	private static ConcurrentHashMap<String, Resource<Color>> lstColors = new ConcurrentHashMap<String, Resource<Color>>();

	private static ConcurrentHashMap<String, Resource<Font>> lstFonts = new ConcurrentHashMap<String, Resource<Font>>();

	private static ConcurrentHashMap<String, Resource<Cursor>> lstCursors = new ConcurrentHashMap<String, Resource<Cursor>>();

	/**
	 * Reverse index from a managed Image to its key. getImageResource(Image) uses it to decide
	 * whether a source image may be scaled.
	 */
	private static ConcurrentHashMap<Image, String> lstInvertedImages = new ConcurrentHashMap<Image, String>();

	private static ConcurrentHashMap<Color, String> lstInvertedColors = new ConcurrentHashMap<Color, String>();

	private static ConcurrentHashMap<Font, String> lstInvertedFonts = new ConcurrentHashMap<Font, String>();

	private static ConcurrentHashMap<Cursor, String> lstInvertedCursors = new ConcurrentHashMap<Cursor, String>();

	/**
	 * Global increment kept in [0, 6] by setFontSizeIncrement and added to heights when getFont's
	 * flag is true.
	 */
	private static int fontSizeInc = 0;

	/**
	 * Initialised after the static block in textual order, so it holds the system font name rather
	 * than "Arial".
	 */
	private static String normalFontName = P_LOCAL_FONTD;

	/**
	 * Its proxy forwards refreshFont to every registered IRefreshFont.
	 */
	private final static GenListenerManager<IRefreshFont> fontListeners = new GenListenerManager<IRefreshFont>(
			IRefreshFont.class);

	/**
	 * Delegates to the RGB overload, so a disposed Color is not checked here.
	 */
	public static int transfertColorToInteger(Color color) {
		return transfertColorToInteger(color.getRGB());

	}

	public static int transfertColorToInteger(RGB rgb) {
		// Packs to 0xRRGGBB: red*65536 + green*256 + blue. For example, (255,128,0) gives 16711680
		// + 32768 + 0 = 16744448.
		return rgb.red * ((int) Math.pow(16, 4)) + rgb.green
				* ((int) Math.pow(16, 2)) + rgb.blue;

	}

	/**
	 * Darkens a RGB color by halving its luminance.
	 * 
	 * @param colorToFade
	 *            the color to darken
	 * 
	 */
	public static Color darkenColor(RGB colorToFade) {
		// Round-trips through HSL so that only luminance changes. The result comes from getColor,
		// so it is cached and shared.
		int[] hsl = RGBToHSL(colorToFade.red, colorToFade.green,
				colorToFade.blue);

		// Subtracts half of the luminance, truncated. For example, L=201 loses (int)100.5 = 100
		// and becomes 101.
		hsl[2] -= (int) (hsl[2] * 0.5);
		int[] rgb = HSLToRGB(hsl[0], hsl[1], hsl[2]);
		return ResourceGetter.getColor(rgb[0], rgb[1], rgb[2]);

	}

	// Constants for HSL and RGB colours
	private static final int RGBMAX = 255;
	/**
	 * Hue, saturation and luminance all use a 0..255 scale, so hue is not in degrees. UNDEFINED is
	 * 255*2/3 = 170.
	 */
	private static final int HSLMAX = 255;
	private static final int UNDEFINED = (HSLMAX * 2 / 3);

	/**
	 * Converts RGB-values to the HSL-cylinder.
	 * <p>
	 * 
	 * @param R
	 *            Amount of red [0..255]
	 * @param G
	 *            Amount of green [0..255]
	 * @param B
	 *            Amount of blue [0..255]
	 * <p>
	 * 
	 * @return Integer array containing HSL-values [Hue, Saturation, Luminance]
	 *         in the range [0..255]. If undefined, Hue is UNDEFINED.
	 */
	public static int[] RGBToHSL(int R, int G, int B) {

		// Declare internal variables for hue, saturation, luminance.
		int pHue;
		int pSat;
		int pLum;

		// Define internal variables for max and min colour values.
		int cMax, cMin;

		// Define internal variables for difference and sum of min and max.
		int cMinus, cPlus;

		// Find highest and lowest value amongst Red, Green and Blue.
		cMax = Math.max(Math.max(R, G), B);
		cMin = Math.min(Math.min(R, G), B);

		cMinus = cMax - cMin;
		cPlus = cMax + cMin;
		pSat = UNDEFINED;
		pHue = UNDEFINED;

		// Calculate luminance.
		pLum = (cPlus * HSLMAX + RGBMAX) / (2 * RGBMAX);

		/* The colour is greyscale. */
		if (cMax == cMin) {

			// Define saturation and hue for a greyscale object.
			pSat = 0;
			pHue = UNDEFINED;
		} else {
			/***** Saturation calculations. *******/
			if (pLum <= (HSLMAX / 2))
				pSat = (int) (((double) cMinus * HSLMAX + 0.5) / (double) cPlus);
			else
				pSat = (int) (((double) cMinus * HSLMAX + 0.5) / (2 * RGBMAX - (double) cPlus));

			/****** Hue calculations. *******/
			int RDelta = (int) (((double) ((cMax - R) * (HSLMAX / 6)) + 0.5) / (double) cMinus);
			int GDelta = (int) (((double) ((cMax - G) * (HSLMAX / 6)) + 0.5) / (double) cMinus);
			int BDelta = (int) (((double) ((cMax - B) * (HSLMAX / 6)) + 0.5) / (double) cMinus);

			// When two channels tie for the maximum, red is tested first and then green, so the
			// first matching branch sets the hue.
			if (cMax == R) {
				pHue = BDelta - GDelta;
			} else if (cMax == G) {
				pHue = (HSLMAX / 3) + RDelta - BDelta;
			} else if (cMax == B) {
				pHue = (2 * HSLMAX / 3) + GDelta - RDelta;
			}

			// Wraps negative hues by one full turn. For example, magenta (255,0,255) gets 0-42 =
			// -42, which becomes 213.
			if (pHue < 0)
				pHue = pHue + HSLMAX;
		}

		return new int[] { pHue, pSat, pLum };
	}

	/**
	 * Converts HSL-values to RGB-values.
	 * <p>
	 * 
	 * @param H
	 *            Hue [0..HSLMAX]
	 * @param S
	 *            Saturation [0..HSLMAX]
	 * @param L
	 *            Luminance [0..HSLMAX]
	 * <p>
	 * 
	 * @return Integer array containing RGB-values [red, green, blue] in the
	 *         range [0..255]
	 */
	public static int[] HSLToRGB(final int H, final int S, final int L) {

		int pRed; // Used to store the RGB-values after the conversion.
		int pGreen;
		int pBlue;

		int Magic1; // Magic variables used to do the conversion.
		int Magic2;

		// Grey: each channel becomes L*255/255, which is L because both scales are 255.
		if (S == 0) {
			/* The colour is greyscale. */
			pRed = (L * RGBMAX) / HSLMAX;
			pGreen = (L * RGBMAX) / HSLMAX;
			pBlue = (L * RGBMAX) / HSLMAX;
		} else {

			// Magic2 is the upper channel value and Magic1 = 2L - Magic2 the lower one. For H=0,
			// S=255, L=128 they come out as Magic2 = 383-128 = 255 and Magic1 = 1.
			if (L <= (HSLMAX / 2))
				Magic2 = (L * (HSLMAX + S) + (HSLMAX / 2)) / HSLMAX;
			else
				Magic2 = L + S - ((L * S) + (HSLMAX / 2)) / HSLMAX;

			Magic1 = 2 * L - Magic2;

			// Red samples the hue one third of a turn ahead (+85) and blue one third behind (-85).
			// Tracing H=0, S=255, L=128 gives red 255, green 1 and blue 1.
			pRed = (hueToRGB(Magic1, Magic2, H + (HSLMAX / 3)) * RGBMAX + (HSLMAX / 2))
					/ HSLMAX;
			// Caps the rounded result at 255. The channel clamps all compare against HSLMAX, which
			// equals RGBMAX here.
			if (pRed > HSLMAX)
				pRed = HSLMAX;

			pGreen = (hueToRGB(Magic1, Magic2, H) * RGBMAX + (HSLMAX / 2))
					/ HSLMAX;
			if (pGreen > HSLMAX)
				pGreen = HSLMAX;

			pBlue = (hueToRGB(Magic1, Magic2, H - (HSLMAX / 3)) * RGBMAX + (HSLMAX / 2))
					/ HSLMAX;
			if (pBlue > HSLMAX)
				pBlue = HSLMAX;
		}

		return new int[] { pRed, pGreen, pBlue };
	}

	/**
	 * Used to convert a Hue-value to a color. Used internally by hslToRgb.<br>
	 * 
	 * @param mag1
	 *            magic value 1
	 * @param mag2
	 *            magic value 2
	 * @param Hue
	 *            hue-value [0..HSLMAX]
	 * 
	 * @return RGB-value for one colour. [0..HSLMAX]
	 */
	private static int hueToRGB(int mag1, int mag2, int Hue) {
		int ret;

		// Brings the ±85 offsets from HSLToRGB back into 0..255 with a single wrap.
		if (Hue < 0)
			Hue += HSLMAX;
		else if (Hue > HSLMAX)
			Hue -= HSLMAX;

		// Piecewise hue curve: a rising ramp below 42, a plateau at mag2 up to 127, a falling ramp
		// up to 170, and mag1 after that. HSLMAX/12 = 21 rounds the ramp division.
		if (Hue < (HSLMAX / 6)) {
			ret = mag1 + ((mag2 - mag1) * Hue + (HSLMAX / 12)) / (HSLMAX / 6);
		} else if (Hue < (HSLMAX / 2))
			ret = mag2;
		else if (Hue < ((2 * HSLMAX) / 3))
			ret = mag1
					+ ((mag2 - mag1) * ((2 * HSLMAX) / 3 - Hue) + (HSLMAX / 12))
					/ (HSLMAX / 6);

		else
			ret = mag1;

		return ret;
	}

	/**
	 * Checks only the name index, so a disposed image still counts as managed until the maps are
	 * cleared.
	 */
	public static boolean isManaged(String imageName) {
		checkCurrentThreadIsUIThread();
		if (imageName == null) {
			throw new IllegalArgumentException("imageName cant be null");
		}
		if (lstImages.get(imageName) != null) {
			return true;
		}
		return false;
	}

	public static void manageImage(String imageName, Image image) {
		checkCurrentThreadIsUIThread();
		intern_manageImage(imageName, image);
	}

	/**
	 * Registers a caller-built image under a new name with useCount 0 and disposable true. Null,
	 * disposed or already-used names are rejected with IllegalArgumentException. Callers increment
	 * useCount themselves.
	 */
	private static Resource<Image> intern_manageImage(String imageName,
			Image image) {
		if (imageName == null) {
			throw new IllegalArgumentException("imageName cant be null");
		}
		if (image == null) {
			throw new IllegalArgumentException("image cant be null");
		}
		if (image.isDisposed()) {
			throw new IllegalArgumentException("image is disposed");
		}
		if (isManaged(imageName)) {
			throw new IllegalArgumentException("image is already managed");
		}
		Resource<Image> res = new Resource<Image>(imageName);
		res.object = image;
		lstImages.put(res.name, res);
		lstInvertedImages.put(res.object, res.name);
		if (Platform.inDebugMode()) {
			ResourceDialog.redrawResourceDialog();
		}
		return res;
	}

	public static Image getScaledImageFixed(String imageName, float width,
			float height) {
		// getImage may return the fallback. The fallback is itself managed, so it gets scaled like
		// any other image.
		Image image = getImage(imageName);
		return getScaledImageFixed(image, width, height);

	}

	public static Image getScaledImageFixed(Image source, float width,
			float height) {
		checkCurrentThreadIsUIThread();
		if (source == null) {
			throw new IllegalArgumentException("source is null");
		}
		/*
		 * Si l'image est deja manage, rien a faire, sinon on va la creer
		 */
		String imageName = new StringBuilder("ScaledFixed:")
				.append(source.hashCode()).append("w:").append(width)
				.append("h:").append(height).toString();
		if (isManaged(imageName)) {
			return getImage(imageName);
		}
		/*
		 * Si l'image n'est pas manage, alors on va scaled l'image fourni. On ne
		 * peut pas scaled une image qui n'est pas manage
		 */
		Resource<Image> res = getImageResource(source);
		if (res != null) {
			// The float sizes are truncated, so a width of 16.7 becomes 16 pixels.
			Image image = new Image(Display.getDefault(), source.getImageData()
					.scaledTo((int) width, (int) height));
			res = intern_manageImage(imageName, image);
		} else {
			res = getFallbackResource();
		}
		res.useCount++;
		return res.object;
	}

	public static Image getScaledImageSameAs(String imageName, Image sameAs) {
		if (sameAs == null) {
			throw new NullPointerException("sameAs");
		}
		Image image = getImage(imageName);
		// Uses sameAs's current bounds as the fixed target size.
		return getScaledImageFixed(image, sameAs.getBounds().width,
				sameAs.getBounds().height);
	}

	public static Image getScaledImageFactor(String imageName, float wr,
			float hr) {
		Image image = getImage(imageName);
		return getScaledImageFactor(image, wr, hr);

	}

	public static Image getScaledImageFactor(Image source, float wr, float hr) {
		checkCurrentThreadIsUIThread();
		if (source == null) {
			throw new IllegalArgumentException("source is null");
		}
		/*
		 * Si l'image est deja manage, rien a faire, sinon on va la creer
		 */
		String imageName = new StringBuilder("ScaledFactor:")
				.append(source.hashCode()).append("wr:").append(wr)
				.append("hr:").append(hr).toString();
		if (isManaged(imageName)) {
			return getImage(imageName);
		}
		/*
		 * Si l'image n'est pas manage, alors on va scaled l'image fourni. On ne
		 * peut pas scaled une image qui n'est pas manage
		 */
		Resource<Image> res = getImageResource(source);
		if (res != null) {
			// Target size is the source size times the factors, truncated. For example, 32x32 with
			// wr=hr=0.5 gives 16x16.
			int width = source.getBounds().width;
			int height = source.getBounds().height;
			Image image = new Image(Display.getDefault(), source.getImageData()
					.scaledTo((int) (width * wr), (int) (height * hr)));
			res = intern_manageImage(imageName, image);
		} else {
			res = getFallbackResource();
		}
		res.useCount++;
		return res.object;
	}

	public static Image getGrayImage(String imageName) {
		checkCurrentThreadIsUIThread();
		if (imageName == null) {
			throw new IllegalArgumentException("imageName cant be null");
		}
		// The gray copy is cached under "GRAY" plus the original name. The original is loaded
		// first by getImageResource if needed.
		String grayImageName = new StringBuilder("GRAY").append(imageName)
				.toString();
		if (isManaged(grayImageName)) {
			return getImage(grayImageName);
		}
		Resource<Image> res = getImageResource(imageName);
		if (res != null) {
			Image image = new Image(Display.getDefault(), res.object,
					SWT.IMAGE_GRAY);
			res = intern_manageImage(grayImageName, image);
		} else {
			// An original that cannot be found yields a gray version of the red fallback.
			res = getGrayFallbackResource();
		}
		res.useCount++;
		return res.object;
	}

	/**
	 * Retourne une image a partir de l'id fourni. Utiliser la m?thode SWT
	 * display.getSystemImage, mais avec quelque modifications pour g?rer les
	 * images qui sont d?j? dispose et autres cas inusit?.
	 * 
	 * @param id
	 *            l'id de l'image voulu
	 * @return l'image voulu (s'il la trouve) sinon une image par d?fault (carr?
	 *         rouge)
	 */
	public static Image getSystemImage(int id) {
		// Unknown ids yield the fallback instead of null.
		Resource<Image> res = getSystemImageResource(id);
		if (res == null) {
			res = getFallbackResource();
		}
		res.useCount++;
		return res.object;
	}

	/**
	 * Lie la vie d'une ressource avec la vie d'un widget. C'est-??-dire que
	 * dispose(resource) sera appel? lors du dispose du widget
	 * 
	 * @param resource
	 *            la ressource ?? dispos? avec le widget
	 * @param widget
	 *            le widget ?? lier la vie de la ressource
	 */
	public static void linkResourceWithWidgetLife(final Object resource,
			Widget widget) {
		// A null resource is ignored without checking the widget. Otherwise dispose(resource) is
		// queued to run when the widget is disposed.
		if (resource != null) {
			if (widget == null) {
				throw new NullPointerException("widget");
			}
			widget.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					dispose(resource);
				}
			});

		}
	}

	/**
	 * Returns a white image 15 pixels wide and height pixels tall, cached once per height.
	 */
	public static Image getImage(int height) {
		Resource<Image> res = getFallbackResource(height);
		res.useCount++;
		return res.object;

	}

	public static Image getImage(String imageName) {
		if (imageName == null) {
			throw new IllegalArgumentException("imageName cant be null");
		}
		// Loads or reloads the image on demand. A missing resource yields the red fallback, never
		// null.
		Resource<Image> res = getImageResource(imageName);
		if (res == null) {
			res = getFallbackResource();
		}
		res.useCount++;
		return res.object;
	}

	private static Resource<Image> getSystemImageResource(int id) {
		// System images are keyed "System" plus the id and marked non-disposable.
		String imageName = new StringBuilder("System").append(id).toString();
		Resource<Image> res = lstImages.get(imageName);
		if (res == null) {
			res = new Resource<Image>(imageName, false);
		}
		Image image = res.object;
		if (image != null && image.isDisposed()) {
			logger.log(Level.WARNING, new StringBuilder(
					"ATTENTION : L'image ")
					.append(imageName).append(" est dispos\ufffd").toString());
			image = null;
		}
		boolean newImage = false;
		if (image == null) {
			image = Display.getDefault().getSystemImage(id);
			// Only a freshly fetched image is (re)registered in both maps.
			newImage = image != null;
		}
		if (image == null) {
			res = null;
			logger.log(Level.WARNING, new StringBuilder("Image ").append(imageName).append(" not found").toString());
			return null;
		}
		res.object = image;
		if (newImage) {
			lstImages.put(res.name, res);
			lstInvertedImages.put(res.object, res.name);
		}
		if (Platform.inDebugMode()) {
			ResourceDialog.redrawResourceDialog();
		}
		return res;
	}

	/**
	 * Reverse lookup through the inverted map, so it only finds images that this class manages.
	 */
	private static Resource<Image> getImageResource(Image source) {
		if (source != null) {
			String name = lstInvertedImages.get(source);
			return name == null ? null : lstImages.get(name);
		}
		return null;
	}

	/**
	 * A cached entry whose image was disposed elsewhere is reloaded from the class path into the
	 * same entry. A missing resource returns null and stores nothing.
	 */
	private static Resource<Image> getImageResource(String imageName) {
		Resource<Image> res = lstImages.get(imageName);
		if (res == null) {
			res = new Resource<Image>(imageName);
		}
		Image image = res.object;
		if (image != null && image.isDisposed()) {
			logger.log(Level.WARNING, new StringBuilder(
					"ATTENTION : L'image ").append(imageName).append(" est dispos\u00e9").toString());
			image = null;
		}
		boolean newImage = false;
		if (image == null) {
			InputStream imageStream = getImageStream(imageName);
			if (imageStream != null) {
				image = new Image(Display.getDefault(), imageStream);
			}
			newImage = image != null;
			res.object = image;
		}
		if (image == null) {
			res = null;
			return null;
		}
		if (newImage) {
			lstImages.put(res.name, res);
			lstInvertedImages.put(res.object, res.name);
		}
		if (Platform.inDebugMode()) {
			ResourceDialog.redrawResourceDialog();
		}
		return res;
	}

	/**
	 * The name is resolved by getResourceAsStream on the loader from getNonNullClassLoader. A
	 * missing resource is logged with part of the caller's stack trace, and null is returned.
	 */
	private static InputStream getImageStream(String imageName) {
		InputStream image = null;
		try {
			ClassLoader loader = getNonNullClassLoader();
			image = loader.getResourceAsStream(imageName);
		} catch (RuntimeException e) {
			logger.log(Level.SEVERE, new StringBuilder("Error loading image resource ").append(imageName).toString(), e);
		}
		if (image == null) {
			String stacktrace = Log.getPrintedStackTrace(1, 4);
			logger.log(Level.WARNING, new StringBuilder("Resource ")
					.append(imageName).append(" not found. \n").append(stacktrace).toString());
		}
		return image;
	}

	private static Resource<Image> getGrayFallbackResource() {
		// Built once from the red fallback and then reused through its "GRAYfallback" key.
		Resource<Image> res = lstImages.get("GRAYfallback");
		if (res == null) {
			Image image = new Image(Display.getDefault(), getFallbackResource().object, SWT.IMAGE_GRAY);
			res = intern_manageImage("GRAYfallback", image);

		}
		return res;
	}

	/**
	 * Draws a 28x28 red square with both diagonals and a border. It is stored as "fallback" so
	 * later calls reuse it, and it is rebuilt after disposeAllResouces clears the maps.
	 */
	private static Resource<Image> getFallbackResource() {
		Resource<Image> res = lstImages.get("fallback");
		if (res == null) {
			Image image = new Image(Display.getDefault(), 28, 28);
			GC gc = new GC(image);
			gc.setBackground(getColor(255, 0, 0));
			gc.fillRectangle(0, 0, 28, 28);
			gc.drawLine(0, 0, 28, 28);
			gc.drawLine(28, 0, 0, 28);
			gc.drawRectangle(0, 0, 28, 28);
			gc.dispose();
			res = intern_manageImage("fallback", image);
		}
		return res;
	}

	private static Resource<Image> getFallbackResource(int height) {
		String key = new StringBuilder("fallback").append(height).toString();
		Resource<Image> res = lstImages.get(key);
		if (res == null) {
			Image image = new Image(Display.getDefault(), 15, height);
			GC gc = new GC(image);
			gc.setBackground(getColor(255, 255, 255));
			gc.fillRectangle(0, 0, 15, height);
			gc.dispose();
			res = intern_manageImage(key, image);
		}
		return res;
	}

	public static RGB getRGB(int red, int green, int blue) {
		return new RGB(red, green, blue);
	}

	/**
	 * A null array gives null; otherwise the first three elements are used.
	 */
	public static RGB getRGB(int[] value) {
		if (value == null) {
			return null;
		}
		return new RGB(value[0], value[1], value[2]);
	}

	public static Color getColor(int[] rgb) {
		return getColor(rgb[0], rgb[1], rgb[2]);
	}

	public static Color getColor(RGB rgb) {
		return getColor(rgb.red, rgb.green, rgb.blue);
	}

	/**
	 * Ties the shared color to the widget's lifetime through linkResourceWithWidgetLife.
	 */
	public static Color getColorForWidget(int red, int green, int blue,
			Widget widget) {
		Color color = getColor(red, green, blue);
		linkResourceWithWidgetLife(color, widget);
		return color;
	}

	/**
	 * The key is the three decimal values joined with commas, so (255,0,0) gives "255,0,0".
	 * If construction throws, the error is logged, nothing is stored and null is returned.
	 */
	public static Color getColor(int red, int green, int blue) {
		checkCurrentThreadIsUIThread();
		String key = new StringBuilder(String.valueOf(red)).append(',').append(green)
				.append(',').append(blue).toString();
		Resource<Color> res = lstColors.get(key);
		if (res == null) {
			// A new entry is not stored yet; only a successful construction below puts it into the
			// maps.
			res = new Resource<Color>(key);
		}
		Color color = res.object;
		if (color != null && color.isDisposed()) {
			logger.log(Level.WARNING, "ATTENTION : La couleur R="
					+ red + ", V=" + green + ", B=" + blue + " est dispos\ufffd");
			color = null;
		}
		boolean newColor = false;
		if (color == null) {
			try {
				color = new Color(Display.getDefault(), red, green, blue);
				newColor = true;
			} catch (RuntimeException e) {
				logger.log(Level.SEVERE, "Error loading color R=" + red + ", V="
						+ green + ", B=" + blue);
			}
			res.object = color;
		}
		// Counted on every call, including ones that return a cached color.
		res.useCount++;
		if (newColor) {
			lstColors.put(key, res);
			lstInvertedColors.put(res.object, key);
		}
		if (Platform.inDebugMode()) {
			ResourceDialog.redrawResourceDialog();
		}
		return color;
	}

	public static Color transfertIntegerToColor(int intValue) {
		return getColor(transfertIntegerToRGB(intValue));
	}

	public static RGB transfertIntegerToRGB(int intValue) {
		// Inverse of transfertColorToInteger. For example, 16744448 gives red 16711680/65536 =
		// 255, green 32768/256 = 128 and blue 16744448 % 256 = 0.
		return new RGB((intValue & 0xff0000) / (256 * 256),
				(intValue & 0xff00) / (256) % 256, intValue % 256);
	}

	/**
	 * Cached by the decimal form of the SWT cursor type, though the entry's name is "Cursor " plus
	 * that key.
	 */
	public static Cursor getCursor(int type) {
		checkCurrentThreadIsUIThread();
		String key = String.valueOf(type);
		Resource<Cursor> res = lstCursors.get(key);
		if (res == null) {
			res = new Resource<Cursor>(new StringBuilder("Cursor ").append(key)
					.toString());
		}
		Cursor cursor = res.object;
		if (cursor != null && cursor.isDisposed()) {
			logger.log(Level.WARNING, "ATTENTION : Le curseur Type=" + type
					+ " est dispos\ufffd");
			cursor = null;
		}
		boolean newCursor = false;
		if (cursor == null) {
			try {
				cursor = new Cursor(Display.getDefault(), type);
				newCursor = true;
			} catch (RuntimeException e) {
				logger.log(Level.SEVERE, "Error loading cursor " + type);
			}
			res.object = cursor;
		}
		res.useCount++;
		if (newCursor) {
			lstCursors.put(key, res);
			lstInvertedCursors.put(res.object, key);
		}
		if (Platform.inDebugMode()) {
			ResourceDialog.redrawResourceDialog();
		}
		return cursor;

	}

	public static Cursor getCursor(ImageData sourceData, ImageData maskData,
			int hotspotX, int hotspotY) {
		checkCurrentThreadIsUIThread();
		// The key concatenates the toString of both ImageData objects with the hotspot
		// coordinates.
		String key = new StringBuilder(sourceData.toString())
				.append(maskData.toString()).append(hotspotX).append(hotspotY)
				.toString();
		Resource<Cursor> res = lstCursors.get(key);
		if (res == null) {
			res = new Resource<Cursor>(new StringBuilder("Cursor ")
					.append(key).toString());
		}
		Cursor cursor = res.object;
		if (cursor != null && cursor.isDisposed()) {
			logger.log(Level.WARNING, new StringBuilder(
					"ATTENTION : Le curseur Type=").append(key).append(" est dispos\ufffd").toString());
			cursor = null;
		}
		boolean newCursor = false;
		if (cursor == null) {
			try {
				cursor = new Cursor(Display.getDefault(), sourceData, maskData,
						hotspotX, hotspotY);
				newCursor = true;
			} catch (RuntimeException e) {
				logger.log(Level.SEVERE, "Error loading cursor " + key);
			}
			res.object = cursor;
		}
		res.useCount++;
		if (newCursor) {
			lstCursors.put(new StringBuilder(key).toString(), res);
			lstInvertedCursors.put(res.object, new StringBuilder(key)
					.toString());
		}
		if (Platform.inDebugMode()) {
			ResourceDialog.redrawResourceDialog();
		}
		return cursor;

	}

	/**
	 * Retourne la font normal (par d?faut) qui sera utiliser par toutes les
	 * interfaces. Son but est de centraliser les fonts utilis?s
	 * 
	 * @return
	 */
	public static Font getFontNormal() {
		// Like the other shortcuts, this passes true, so the global increment is added. For
		// example, with size 9 and an increment of 2, the font is 11 points.
		return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE, SWT.NORMAL,
				true);
	}

	/**
	 * Retourne la font pour les petits textes. Son but est de centraliser les
	 * fonts utilis?s
	 * 
	 * @return
	 */
	public static Font getFontSmallNormal() {
		return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE - 1, SWT.NORMAL, true);
	}

	/**
	 * Retourne la font pour les gros texte. Son but est de centraliser les
	 * fonts utilis?s
	 * 
	 * @return
	 */
	public static Font getFontBold() {
		return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE, SWT.BOLD, true);
	}

	/***
	 * 
	 * @return font en italic
	 */
	public static Font getFontItalic() {
		return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE, SWT.ITALIC, true);
	}

	/***
	 * 
	 * @return font en italic
	 */
	public static Font getFontItalic(int sizeIncrement) {
		return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE + sizeIncrement, SWT.ITALIC, true);
	}

	/***
	 * 
	 * @return font normale
	 */
	public static Font getFontNormal(int sizeIncrement) {
		return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE + sizeIncrement, SWT.NORMAL, true);
	}

	/***
	 * 
	 * @return font en bold
	 */
	public static Font getFontBold(int sizeIncrement) {
		return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE + sizeIncrement, SWT.BOLD, true);
	}

	/***
	 * 
	 * @return fonte petit et bold
	 */
	public static Font getFontSmallBold() {
		return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE - 1, SWT.BOLD, true);
	}

	/**
	 * Donne la font avec l'incrément demandé
	 * 
	 * @param fontSizeIncrement
	 * @param style
	 * @return
	 */
	public static Font getFont(int fontSizeIncrement, int style) {
		return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE + fontSizeIncrement, style, true);
	}

	/**
	 * @param fontName
	 * @param fontSizeIncrement
	 * @param style
	 * @return la font
	 */
	public static Font getFont(String fontName, int fontSizeIncrement, int style) {
		return getFont(fontName, DEFAULT_FONT_SIZE + fontSizeIncrement, style, true);
	}

	/**
	 * Returns the family name that all the shortcut font getters use.
	 */
	public static String getNormalFontPolicy() {
		return normalFontName;
	}

	public static Font getFont(Font font) {
		checkCurrentThreadIsUIThread();
		// Only the first FontData of the font is used.
		return getFont(font.getFontData()[0]);
	}

	public static Font getFont(FontData fontdata) {
		checkCurrentThreadIsUIThread();
		return getFont(fontdata.getName(), fontdata.getHeight(),
				fontdata.getStyle(), true);
	}

	private static String computeFontKey(final String name, final int height,
			final int style) {
		// Joins the name, height and style with no separator. For example, ("Arial", 10, 1) gives
		// "Arial101".
		return new StringBuilder(String.valueOf(name)).append(height).append(style)
				.toString();
	}

	/**
	 * @param name
	 * @param style
	 * @return la font
	 */
	public static Font getFont(String name, int style) {
		return getFont(name, DEFAULT_FONT_SIZE, style, true);
	}

	/**
	 * Heights are clamped to at least 1 after the optional increment. For example, 9 plus 6 gives
	 * 15, and -3 with no increment gives 1.
	 */
	public static Font getFont(String name, int height, int style,
			boolean fontSizeInc) {
		checkCurrentThreadIsUIThread();

		if (fontSizeInc) {
			height = Math.max(1, height + ResourceGetter.getFontSizeIncrement());
		} else {
			height = Math.max(1, height);
		}
		String key = computeFontKey(name, height, style);
		Resource<Font> res = lstFonts.get(key);
		boolean newFont = false;
		if (res == null) {
			res = new Resource<Font>(key);
		}
		Font font = res.object;
		if (font != null && font.isDisposed()) {
			logger.log(Level.WARNING, new StringBuilder("Le Font ").append(name).append(", height=").append(height)
					.append(", style=").append(style).append(" est dispos\ufffd").toString());
			font = null;
		}
		if (font == null) {
			try {
				font = new Font(Display.getDefault(), name, height, style);
				newFont = true;
			} catch (RuntimeException e) {
				logger.log(
						Level.SEVERE,
						new StringBuilder("Error loading font ").append(name)
								.append(", height=").append(height)
								.append(", style=").append(style).toString());
			}
			res.object = font;
		}
		res.useCount++;
		if (newFont) {
			lstFonts.put(key, res);
			lstInvertedFonts.put(res.object, key);
		}
		if (Platform.inDebugMode()) {
			ResourceDialog.redrawResourceDialog();
		}
		return font;
	}

	public final static int getFontSizeIncrement() {
		checkCurrentThreadIsUIThread();
		return fontSizeInc;

	}

	/**
	 * The increment is clamped to [0, 6]. The JFace dialog and banner fonts are registered with
	 * the new increment. Listeners are notified only when the clamped value differs.
	 */
	public final static void setFontSizeIncrement(int f) {
		checkCurrentThreadIsUIThread();
		f = Math.max(f, 0);
		f = Math.min(f, 6);
		System.out.println(f);
		// Saved before assignment so the change check below compares against the old value.
		final int previous = fontSizeInc;
		fontSizeInc = f;
		// Runs after fontSizeInc is set, so getFontNormal and getFontBold already use the new
		// increment when the JFace registry is updated.
		JFaceResources.getFontRegistry().put("org.eclipse.jface.dialogfont",
				getFontNormal().getFontData());
		JFaceResources.getFontRegistry().put("org.eclipse.jface.bannerfont",
				getFontBold().getFontData());
		if (f != previous) {
			IRefreshFont proxy = fontListeners.getProxy();
			proxy.refreshFont();
		}
	}

	public static void dispose(Object resource) {
		// Intentionally does nothing: managed resources are released by
		// disposeAllResouces()
	}

	/**
	 * For each kind, disposes the disposable objects that are not yet disposed, then clears both
	 * maps. Later getter calls then build fresh objects.
	 */
	public static void disposeAllResouces() {
		logger.info("disposing all resources");
		checkCurrentThreadIsUIThread();
		for (Resource<Image> res : lstImages.values()) {
			if (res.disposable && res.object.isDisposed() == false) {
				res.object.dispose();
			}
		}
		lstImages.clear();
		lstInvertedImages.clear();
		for (Resource<Color> res : lstColors.values()) {
			if (res.disposable && res.object.isDisposed() == false) {
				res.object.dispose();
			}
		}
		lstColors.clear();
		lstInvertedColors.clear();
		for (Resource<Font> res : lstFonts.values()) {
			if (res.disposable && res.object.isDisposed() == false) {
				res.object.dispose();
			}
		}
		lstFonts.clear();
		lstInvertedFonts.clear();
		for (Resource<Cursor> res : lstCursors.values()) {
			if (res.disposable && res.object.isDisposed() == false) {
				res.object.dispose();
			}
		}
		lstCursors.clear();
		lstInvertedCursors.clear();
	}

	/**
	 * Returns the map's live values view, not a snapshot.
	 */
	public static Collection<Resource<Image>> getListImages() {
		checkCurrentThreadIsUIThread();
		return lstImages.values();
	}

	public static Collection<Resource<Font>> getListFonts() {
		checkCurrentThreadIsUIThread();
		return lstFonts.values();
	}

	public static Collection<Resource<Color>> getListColors() {
		checkCurrentThreadIsUIThread();
		return lstColors.values();
	}

	public static Collection<Resource<Cursor>> getListCursors() {
		checkCurrentThreadIsUIThread();
		return lstCursors.values();
	}

	public static void adapt(Control control) {
		checkCurrentThreadIsUIThread();
		// Sets a shared white from the color cache and queues dispose on the parent's disposal.
		final Color white = ResourceGetter.getColor(255, 255, 255);
		control.getParent().addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent event) {
				ResourceGetter.dispose(white);
			}
		});
		control.setBackground(white);
	}

	public static void addListener(IRefreshFont listener)
			throws IllegalArgumentException {
		ResourceGetter.fontListeners.addListener(listener);
	}

	public static void removeListener(IRefreshFont listener)
			throws IllegalArgumentException {
		ResourceGetter.fontListeners.removeListener(listener);
	}

	/**
	 * Uses the current display, or the default one if none. If neither the thread identity nor the
	 * id matches, SWT.error raises ERROR_THREAD_INVALID_ACCESS.
	 */
	private static void checkCurrentThreadIsUIThread() {
		Display display = Display.getCurrent() == null ? Display.getDefault()
				: Display.getCurrent();
		Thread thread = display.getThread();
		if (thread != Thread.currentThread()
				&& thread.getId() != Thread.currentThread().getId()) {
			SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
		}
	}

	/**
	 * Opens an empty vertical shell and runs the event loop. Cached resources are disposed before
	 * the display.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new RowLayout(SWT.VERTICAL));
		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		disposeAllResouces();
		display.dispose();
	}

	/**
	 * Fixed warning tints; each getter below returns a cached Color for one of them through
	 * getColor.
	 */
	final public static RGB RED_WARNING_COLOR = new RGB(0xEC, 0x60, 0x60);
	final public static RGB GREEN_WARNING_COLOR = new RGB(0x64, 0xCD, 0xCD);
	final public static RGB YELLOW_WARNING_COLOR = new RGB(0xF5, 0xE1, 0x00);
	final public static RGB ORANGE_WARNING_COLOR = new RGB(0xFF, 0x96, 0x00);
	final public static RGB LIGHT_ORANGE_WARNING_COLOR = new RGB(0xF5, 0xAB, 0x00);

	public static Color getRedWarningColor() {
		return getColor(RED_WARNING_COLOR);
	}

	public static Color getOrangeWarningColor() {
		return getColor(ORANGE_WARNING_COLOR);
	}

	public static Color getLightOrangeWarningColor() {
		return getColor(LIGHT_ORANGE_WARNING_COLOR);
	}

	public static Color getYellowWarningColor() {
		return getColor(YELLOW_WARNING_COLOR);
	}

	public static Color getGreenWarningColor() {
		return getColor(GREEN_WARNING_COLOR);
	}

	/**
	 * Tries the caller's context loader, then the display thread's, then the first non-null one
	 * among the threads in the display thread's group. It returns null if none is found.
	 */
	public static ClassLoader getNonNullClassLoader() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			// find a proper classloader
			Display display = Display.getCurrent() == null ? Display.getDefault()
					: Display.getCurrent();
			Thread thread = display.getThread();
			if (thread != null) {
				loader = thread.getContextClassLoader();
				if (loader == null) {
					ThreadGroup group = thread.getThreadGroup();
					Thread[] threads = new Thread[group.activeCount()];
					group.enumerate(threads);
					for (Thread th : threads) {
						if ((loader = th.getContextClassLoader()) != null) {
							break;
						}
					}
				}
			}
		}
		return loader;

	}
}
