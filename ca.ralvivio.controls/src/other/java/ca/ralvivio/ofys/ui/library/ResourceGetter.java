/*
 * Keeps process-wide caches of SWT images, colors, fonts and cursors under string keys, so that
 * callers on the UI thread share one object per key instead of creating their own. Each getter
 * builds a key and looks it up in a name-to-Resource map. If the object is missing or was disposed
 * elsewhere, the getter recreates it. It then counts the hand-out and records the object in both
 * the forward map and an object-to-name map; the reverse map lets scaled and gray variants find
 * the resource behind an Image. Images that cannot be loaded resolve to a generated fallback
 * image, and a global font size increment is added to font heights and announced to listeners.
 * disposeAllResouces releases the caches so that later getters start from empty maps.
 */
package ca.ralvivio.ofys.ui.library;

import ca.ralvivio.controls.IconGetter;

import java.io.InputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IPropertyListener;
import org.mb.listeners.GenListenerManager;

/**
 * All state is static and shared across the process; most methods that read or fill the caches
 * first call checkCurrentThreadIsUIThread, so they must run on the SWT display thread or an SWT
 * error is raised.
 */
public class ResourceGetter {

    /** Logger */
    private static final Logger logger = Logger.getLogger(ResourceGetter.class.getName());

    /**
     * Property id sent to listeners by setFontSizeIncrement when the global font size increment
     * changes.
     */
    public static final int PROP_FONT = 1;

    /**
     * Base point size used by the named font getters; it is 10 when UI.OS_CARBON is true and 9
     * otherwise, and the global increment is added later inside getFont.
     */
    public static final int DEFAULT_FONT_SIZE = (UI.OS_CARBON) ? 10 : 9;

    /**
     * Default value of normalFontName, which getNormalFontPolicy returns to all the named font
     * getters.
     */
    public static final String P_LOCAL_FONT = "Arial";

    public static final String P_LOCAL_FONTD = "Arial";

    /**
     * Cache entry shared by the four resource kinds: the key it is stored under, the cached SWT
     * object, a count of hand-outs and a flag telling disposeAllResouces whether it may dispose
     * the object.
     */
    public static class Resource<T> {

        public final String name;

        public final boolean disposable;

        /**
         * Incremented by the public getters each time they return the object; the lookup helpers
         * and intern_manageImage leave it unchanged, so a freshly managed image starts at 0.
         */
        int useCount = 0;

        /**
         * Null until a getter creates or loads the object; a getter that finds it disposed builds
         * a new one and overwrites this field.
         */
        T object;

        Resource(final String name) {
            this.name = name;
            // Entries made this way are disposed by disposeAllResouces; only
            // getSystemImageResource uses the two-argument constructor with false.
            disposable = true;
        }

        Resource(final String name, final boolean disposable) {
            this.name = name;
            this.disposable = disposable;
        }

        @Override
        public String toString() {
            return String.format("Resource [name=%s, useCount=%s, disposable=%s, object=%s]", name, useCount, disposable,
                    object);
        }

    }

    /**
     * Image cache keyed by resource name or by derived keys such as "GRAY" plus a name,
     * "ScaledFixed:...", "ScaledFactor:...", "System" plus an id, "fallback" and "GRAYfallback".
     */
    private static ConcurrentHashMap<String, Resource<Image>> lstImages = new ConcurrentHashMap<String, Resource<Image>>();

    /**
     * Color cache keyed by "red,green,blue", e.g. "255,0,0".
     */
    private static ConcurrentHashMap<String, Resource<Color>> lstColors = new ConcurrentHashMap<String, Resource<Color>>();

    /**
     * Font cache keyed by computeFontKey, i.e. name, final height and style concatenated.
     */
    private static ConcurrentHashMap<String, Resource<Font>> lstFonts = new ConcurrentHashMap<String, Resource<Font>>();

    /**
     * Cursor cache keyed by the cursor type as text, or for custom cursors by the concatenated
     * image data and hotspot.
     */
    private static ConcurrentHashMap<String, Resource<Cursor>> lstCursors = new ConcurrentHashMap<String, Resource<Cursor>>();

    /**
     * Reverse index from Image object to its key, written alongside lstImages so
     * getImageResource(Image) can find the resource of an image a caller holds; the scaled-image
     * getters rely on it.
     */
    private static ConcurrentHashMap<Image, String> lstInvertedImages = new ConcurrentHashMap<Image, String>();

    /**
     * Reverse indexes for colors, fonts and cursors, written with their forward maps and cleared
     * with them by disposeAllResouces.
     */
    private static ConcurrentHashMap<Color, String> lstInvertedColors = new ConcurrentHashMap<Color, String>();

    private static ConcurrentHashMap<Font, String> lstInvertedFonts = new ConcurrentHashMap<Font, String>();

    private static ConcurrentHashMap<Cursor, String> lstInvertedCursors = new ConcurrentHashMap<Cursor, String>();

    /** size increment added to the font heights */
    private static int fontSizeInc = 0;

    /** name of the normal font */
    private static String normalFontName = P_LOCAL_FONT;

    /**
     * Holds the registered IPropertyListener instances; setFontSizeIncrement notifies them through
     * the manager's proxy.
     */
    private static final GenListenerManager<IPropertyListener> listeners = new GenListenerManager<IPropertyListener>(
            IPropertyListener.class);

    private static final int RGBMAX = 255; // maximum RGB component's value
    private static final int HSLMAX = 255; // maximum HSL component's value
    /**
     * Evaluates to 170 and is the hue RGBToHSL returns for any gray input.
     */
    private static final int UNDEFINED = (HSLMAX * 2 / 3); // hue undefined (technically 2/3*HSLMAX)

    /**
     * Delegates to the RGB overload with the color's current RGB value.
     */
    public static int transfertColorToInteger(Color color) {
        return transfertColorToInteger(color.getRGB());
    }

    public static int transfertColorToInteger(RGB rgb) {
        // Packs the components as 0xRRGGBB: red times 65536 plus green times 256 plus blue, so
        // RGB(18, 52, 86) gives 1179648 + 13312 + 86 = 1193046, which is 0x123456. Components are
        // expected in 0..255 so that each fills exactly one byte.
        return rgb.red * (int) (Math.pow(16, 4)) + rgb.green * (int) (Math.pow(16, 2)) + rgb.blue;
    }

    /**
     * find a darken color from a given color<br>
     * the lum parameter of its HSL format is halved, see RGBToHSL method to have explanation about color format.
     */
    public static Color darkenColor(RGB colorToFade) {
        // Works in the 0..255 HSL scale of RGBToHSL; for pure red (255, 0, 0) this yields hue 0,
        // saturation 255 and lum 128.
        int hsl[] = RGBToHSL(colorToFade.red, colorToFade.green, colorToFade.blue);
        // white are the color when all rgb parameter reach their maximum value, so to darken it we have to reduce the
        // lum parameter of HSL format
        hsl[2] = hsl[2] - (int) (hsl[2] * 0.5);
        // Continuing the red example, lum 128 is halved to 64 and HSLToRGB(0, 255, 64) gives (128,
        // 0, 0); getColor then returns the shared cached Color for that triple.
        int rgb[] = HSLToRGB(hsl[0], hsl[1], hsl[2]);
        return getColor(rgb[0], rgb[1], rgb[2]);
    }

    /**
     * translate a RGB format to HSL format
     */
    public static int[] RGBToHSL(int R, int G, int B) {
        // All three outputs use a 0..255 scale for hue, saturation and lum, not degrees or
        // percentages.
        int pHue = 0, pLum = 0, pSat = 0;

        int cMax = Math.max(Math.max(R, G), B);
        int cMin = Math.min(Math.min(R, G), B);

        int cMinus = cMax - cMin;
        int cPlus = cMax + cMin;

        // Lum is the rounded midpoint of the largest and smallest component: ((255 + 0) * 255 +
        // 255) / 510 gives 128 for pure red, and gray (128, 128, 128) gives 65535 / 510 = 128 in
        // integer division.
        pLum = (int) (((cMax + cMin) * HSLMAX + RGBMAX) / (2 * RGBMAX));

        // Equal components have no hue, so saturation is 0 and hue is UNDEFINED; HSLToRGB ignores
        // that hue because it takes its achromatic branch whenever S is 0.
        if (cMax == cMin) { // gray
            pSat = 0;
            pHue = UNDEFINED;
        } else { // Chromatic case
            // Saturation divides the spread by the sum for dark colors and by 510 minus the sum
            // for light ones; pure red has lum 128 and takes the second form, 65025.5 / 255,
            // truncated to 255. The 0.5 makes this floating-point division before the cast.
            if (pLum <= (HSLMAX / 2))
                pSat = (int) ((cMinus * HSLMAX + 0.5) / cPlus);
            else
                pSat = (int) ((cMinus * HSLMAX + 0.5) / (RGBMAX * 2 - cPlus));

            // Each delta measures how far a component lies below the maximum, scaled to a sixth of
            // the hue circle (HSLMAX / 6 = 42); cMinus is nonzero here because the gray case was
            // handled above.
            int RDelta = (int) (((cMax - R) * (HSLMAX / 6) + 0.5) / cMinus);
            int GDelta = (int) (((cMax - G) * (HSLMAX / 6) + 0.5) / cMinus);
            int BDelta = (int) (((cMax - B) * (HSLMAX / 6) + 0.5) / cMinus);

            // The dominant component picks the sector: red is centred at 0, green at 85 and blue
            // at 170. For pure red GDelta and BDelta are both 42, so hue is 0.
            if (cMax == R)
                pHue = BDelta - GDelta;
            else if (cMax == G)
                pHue = (HSLMAX / 3) + RDelta - BDelta;
            else if (cMax == B)
                pHue = (HSLMAX * 2 / 3) + GDelta - RDelta;

            // A red-dominant color with more blue than green gives a negative hue, which is
            // wrapped by adding 255.
            if (pHue < 0)
                pHue += HSLMAX;
        }
        return new int[]{pHue, pSat, pLum};
    }

    /**
     * transform a color on HSL format in its RGB equivalent
     */
    public static int[] HSLToRGB(int H, int S, int L) {
        // Magic1 and Magic2 are the lower and upper component levels that hueToRGB interpolates
        // between.
        int Magic1, Magic2;
        int pRed = 0, pBlue = 0, pGreen = 0;

        if (S == 0) { // achromatic case
            // With no saturation every component equals L rescaled to 0..255, which is L itself
            // since both maxima are 255.
            pRed = (L * RGBMAX) / HSLMAX;
            pGreen = pRed;
            pBlue = pRed;
        } else { // chromatic case
            // Upper level for H 0, S 255, L 64: (64 * 510 + 127) / 255 = 128; lighter colors use
            // the second formula so the level stays within 0..255.
            if (L <= (HSLMAX / 2))
                Magic2 = (L * (HSLMAX + S) + (HSLMAX / 2)) / HSLMAX;
            else
                Magic2 = L + S - ((L * S) + (HSLMAX / 2)) / HSLMAX;

            // The lower level mirrors the upper one around L: 2 * 64 - 128 = 0 in the example.
            Magic1 = 2 * L - Magic2;

            // Red samples the hue a third of the circle (85) ahead, green samples H and blue
            // samples 85 behind; each result is rescaled with rounding and clamped to 255. In the
            // darken example red gets 128, green 0 and blue 0.
            pRed = (hueToRGB(Magic1, Magic2, H + (HSLMAX / 3)) * RGBMAX + (HSLMAX / 2)) / HSLMAX;
            if (pRed > RGBMAX)
                pRed = RGBMAX;

            pGreen = (hueToRGB(Magic1, Magic2, H) * RGBMAX + (HSLMAX / 2)) / HSLMAX;
            if (pGreen > RGBMAX)
                pGreen = RGBMAX;

            pBlue = (hueToRGB(Magic1, Magic2, H - (HSLMAX / 3)) * RGBMAX + (HSLMAX / 2)) / HSLMAX;
            if (pBlue > RGBMAX)
                pBlue = RGBMAX;
        }
        return new int[]{pRed, pGreen, pBlue};
    }

    /**
     * compute the chromatic value of a component for the given hue
     */
    private static int hueToRGB(int mag1, int mag2, int Hue) {
        // A single wrap brings the shifted hue into 0..255 for inputs from -255 to 510, so blue's
        // -85 becomes 170.
        if (Hue < 0)
            Hue += HSLMAX;
        else if (Hue > HSLMAX)
            Hue -= HSLMAX;

        // Piecewise profile: ramps from mag1 up to mag2 over hues 0..41, holds mag2 until 127,
        // ramps back down until 170 and stays at mag1 from 170 on; hue 85 returns mag2 and hue 170
        // returns mag1.
        if (Hue < (HSLMAX / 6))
            return (mag1 + (((mag2 - mag1) * Hue + (HSLMAX / 12)) / (HSLMAX / 6)));
        else if (Hue < (HSLMAX / 2))
            return (mag2);
        else if (Hue < ((HSLMAX * 2) / 3))
            return (mag1 + (((mag2 - mag1) * (((HSLMAX * 2) / 3) - Hue) + (HSLMAX / 12)) / (HSLMAX / 6)));
        else
            return (mag1);
    }

    /**
     * tell whether an image is managed under this name
     * @param imageName
     * @return
     */
    public static boolean isManaged(final String imageName) {
        checkCurrentThreadIsUIThread();
        if (imageName == null)
            throw new IllegalArgumentException("imageName cant be null");
        // True as soon as the name is a key in lstImages, even if its image was disposed since;
        // nothing is loaded here.
        return lstImages.get(imageName) != null;
    }

    /**
     * manage an image under the given name
     * @param imageName
     * @param image
     */
    public static void manageImage(final String imageName, final Image image) {
        // Adds the UI-thread check; the image is then held by the cache and disposed with the rest
        // by disposeAllResouces.
        checkCurrentThreadIsUIThread();
        intern_manageImage(imageName, image);
    }

    /**
     * store an image under the given name and return its new resource
     * @param imageName
     * @param image
     * @return
     */
    private static Resource<Image> intern_manageImage(String imageName, Image image) {
        if (imageName == null)
            throw new IllegalArgumentException("imageName cant be null");
        if (image == null)
            throw new IllegalArgumentException("image cant be null");
        if (image.isDisposed())
            throw new IllegalArgumentException("image is disposed");
        // Duplicates are rejected rather than replaced, which is why the derived-image getters
        // call isManaged first and reuse an existing entry; isManaged also performs the UI-thread
        // check.
        if (isManaged(imageName))
            throw new IllegalArgumentException("image is already managed");

        // The new entry is disposable and starts with useCount 0; callers that hand the image out
        // increment it themselves.
        final Resource<Image> res = new Resource<Image>(imageName);

        res.object = image;
        lstImages.put(res.name, res);
        lstInvertedImages.put(res.object, res.name);
        // Called on each cache change so the resource dialog can show the current contents.
        ResourceDialog.redrawResourceDialog();
        return res;
    }

    public static Image getScaledImageFixed(final String imageName, final float width, final float height) {
        // getImage counts a hand-out of the source and gives the fallback image when the name
        // cannot be loaded, so scaling then works on that fallback.
        final Image image = getImage(imageName);
        return getScaledImageFixed(image, width, height);
    }

    public static Image getScaledImageFixed(final Image source, final float width, final float height) {
        checkCurrentThreadIsUIThread();
        if (source == null)
            throw new IllegalArgumentException("source is null");

        // The key combines the source's hashCode and the requested size; hashCode 77 at 32 by 16
        // gives "ScaledFixed:77w:32.0h:16.0", so repeated requests for the same source and size
        // reuse one image.
        final String imageName = new StringBuilder("ScaledFixed:").append(source.hashCode()).append(
                "w:").append(width).append("h:").append(height).toString();
        // A cached scaled image is returned through getImage, which also counts the hand-out.
        if (isManaged(imageName))
            return getImage(imageName);

        // Only sources registered in lstInvertedImages are scaled; an Image created outside this
        // cache has no resource and yields the fallback image instead.
        Resource<Image> res = getImageResource(source);

        if (res != null) { // previousResource was found
            // Sizes are truncated to int, so 31.9 becomes 31; the scaled copy is a new Image held
            // by the cache.
            final Image image = new Image(Display.getDefault(), source.getImageData().scaledTo((int) width,
                    (int) height));
            res = intern_manageImage(imageName, image);
        } else { // use fallback image
            res = getFallbackResource();
        }

        res.useCount++;
        return res.object;
    }

    public static Image getScaledImageSameAs(String imageName, Image sameAs) {
        // A null sameAs raises NullPointerException before any lookup; otherwise its bounds give
        // the target width and height.
        if (sameAs == null)
            throw new NullPointerException("sameAs");
        final Image image = getImage(imageName);
        return getScaledImageFixed(image, sameAs.getBounds().width, sameAs.getBounds().height);
    }

    public static Image getScaledImageFactor(final String imageName, final float wr, final float hr) {
        final Image image = getImage(imageName);
        return getScaledImageFactor(image, wr, hr);
    }

    public static Image getScaledImageFactor(final Image source, final float wr, final float hr) {
        checkCurrentThreadIsUIThread();
        if (source == null)
            throw new IllegalArgumentException("source is null");

        // Same keying as the fixed variant but with the ratios, e.g.
        // "ScaledFactor:77wr:1.5hr:0.5".
        final String imageName = new StringBuilder("ScaledFactor:").append(source.hashCode()).append(
                "wr:").append(wr).append("hr:").append(hr).toString();
        if (isManaged(imageName))
            return getImage(imageName);

        Resource<Image> res = getImageResource(source);

        if (res != null) { // previousResource was found
            int width = source.getBounds().width;
            int height = source.getBounds().height;

            // The ratios multiply the source bounds, so a 40 by 20 source with wr 1.5 and hr 0.5
            // becomes 60 by 10 after truncation.
            final Image image = new Image(Display.getDefault(), source.getImageData().scaledTo((int) (width * wr),
                    (int) (height * hr)));
            res = intern_manageImage(imageName, image);
        } else { // use fallback image
            res = getFallbackResource();
        }

        res.useCount++;
        return res.object;
    }

    /**
     * get a gray version of an image
     * @param imageName
     * @return
     */
    public static Image getGrayImage(final String imageName) {
        checkCurrentThreadIsUIThread();
        if (imageName == null)
            throw new IllegalArgumentException("imageName cant be null");

        // The gray variant is cached under "GRAY" prefixed to the original name.
        final String grayImageName = new StringBuilder("GRAY").append(imageName).toString();
        if (isManaged(grayImageName))
            return getImage(grayImageName);

        // Loads and caches the original if needed; this call does not raise the original's
        // useCount.
        Resource<Image> res = getImageResource(imageName);

        if (res != null) { // imageName was found and is not disposed
            // SWT.IMAGE_GRAY builds a new gray copy, and the original stays cached unchanged.
            final Image image = new Image(Display.getDefault(), res.object, SWT.IMAGE_GRAY);
            res = intern_manageImage(grayImageName, image);
        } else { // use fallback image
            // When the original cannot be found, the gray version of the fallback is handed out
            // instead.
            res = getGrayFallbackResource();
        }

        res.useCount++;
        return res.object;
    }

    /**
     * Unlike the other image getters, this one does not check the calling thread itself.
     */
    public static Image getSystemImage(int id) {
        Resource<Image> res = getSystemImageResource(id);

        if (res == null) { // use fallback image
            res = getFallbackResource();
        }

        res.useCount++;
        return res.object;
    }

    public static void linkResourceWithWidgetLife(final Object resource, final Widget widget) {
        // A null resource registers nothing, and a null widget with a non-null resource raises
        // NullPointerException; otherwise a dispose listener hands the resource to dispose when
        // the widget goes away.
        if (resource != null) {
            if (widget == null)
                throw new NullPointerException("widget");
            // when the widget is disposed, the resource is handed to dispose
            widget.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    dispose(resource);
                }
            });
        }
    }

    /**
     * get an image from its resource name<br />
     * the image is loaded from the context class loader or from IconGetter; a fallback image is returned when it is
     * not found
     * @param imageName
     * @return
     */
    public static Image getImage(final String imageName) {
        checkCurrentThreadIsUIThread();
        if (imageName == null)
            throw new IllegalArgumentException("imageName cant be null");

        // try to find a previous resource stored
        Resource<Image> res = getImageResource(imageName);

        // getImageResource returns null only when neither the class loader nor IconGetter supplies
        // a stream; the shared fallback image is then counted and returned, so this getter does
        // not return null.
        if (res == null) { // use fallback image
            res = getFallbackResource();
        }

        res.useCount++;
        return res.object;
    }

    private static Resource<Image> getSystemImageResource(int id) {
        // no need to store two times the same system resource
        final String imageName = new StringBuilder("System").append(id).toString();
        // try to find a previous resource stored
        Resource<Image> res = lstImages.get(imageName);

        // res could be not found, create a new resource that is not disposable because this is a system image
        if (res == null) {
            res = new Resource<Image>(imageName, false);
        }

        // try to get the image from resource
        Image image = res.object;
        // if this image is disposed (it probably maybe disposed out of this resource getter)
        if (image != null && image.isDisposed()) {
            logger.log(Level.WARNING, new StringBuilder("ATTENTION : L'image ").append(imageName).append(
                    " est dispos\u00e9").toString());
            image = null;
        }
        // flag to know if a new resource was created
        boolean newImage = false;
        // the image maybe still being null because a) not initialized b) disposed
        if (image == null) {
            // Display.getSystemImage returns a platform-owned image, which is why this resource is
            // marked non-disposable.
            image = Display.getDefault().getSystemImage(id);
            newImage = image != null;
        }

        if (image == null) { // image not found
            res = null;
            logger.log(Level.WARNING, new StringBuilder("Image ").append(imageName).append(" not found").toString());
            return null;
        }

        res.object = image;

        // Only a newly obtained image is written to both maps; a live cached one is returned as it
        // is.
        if (newImage) { // a new resource was found
            lstImages.put(res.name, res);
            lstInvertedImages.put(res.object, res.name);
        }

        ResourceDialog.redrawResourceDialog();
        return res;
    }

    /**
     * get a resource from image<br />
     * may be return null if the image is not indexed
     * @param source
     * @return
     */
    private static Resource<Image> getImageResource(final Image source) {
        // Looks up the reverse index; a null source or an image never registered gives null.
        if (source != null) {
            String name = lstInvertedImages.get(source);
            return (name == null) ? null : lstImages.get(name);
        }
        return null;
    }

    /**
     * get the resource of an image, loading the image when needed<br />
     * return null if the image is not found
     * @param imageName
     */
    private static Resource<Image> getImageResource(final String imageName) {
        // try to find a previous resource stored
        Resource<Image> res = lstImages.get(imageName);

        // res could be not found, dont forget to create an new resource
        if (res == null) {
            // This temporary resource is stored only if loading succeeds.
            res = new Resource<Image>(imageName);
        }

        // try to get the image from resource
        Image image = res.object;
        // if this image is disposed (it probably maybe disposed out of this resource getter)
        if (image != null && image.isDisposed()) {
            logger.log(Level.WARNING, new StringBuilder("ATTENTION : L'image ").append(imageName).append(
                    " est dispos\u00e9").toString());
            image = null;
        }
        // flag to know if a new resource was created
        boolean newImage = false;
        // the image maybe still being null because a) not initialized b) disposed
        if (image == null) {
            // Lookup order is the thread's context class loader first, then IconGetter; the first
            // non-null stream is decoded into a new Image on the default display.
            InputStream imageStream = getImageStream(imageName);
            if (imageStream == null)
                imageStream = IconGetter.getStream(imageName);

            if (imageStream != null)
                image = new Image(Display.getDefault(), imageStream);
            newImage = image != null;
            res.object = image;
        }

        // Nothing is added to the maps when both lookups fail, so a later call tries loading
        // again.
        if (image == null) { // image not found
            res = null;
            return null;
        }

        if (newImage) { // a new resource was found
            lstImages.put(res.name, res);
            lstInvertedImages.put(res.object, res.name);
        }

        ResourceDialog.redrawResourceDialog();
        return res;
    }

    private static InputStream getImageStream(String imageName) {
        InputStream image = null;
        try {
            // The name is a class-loader resource path; a RuntimeException here is logged as
            // SEVERE and treated like a missing resource.
            image = Thread.currentThread().getContextClassLoader().getResourceAsStream(imageName);
        } catch (RuntimeException re) {
            logger.log(Level.SEVERE, new StringBuilder("Error loading image resource ").append(
                    Thread.currentThread().getContextClassLoader().getResource(".").getPath()).append("/")
                    .append(imageName).toString(), re);
        }
        // Every class-loader miss is logged, including names that IconGetter resolves afterwards.
        if (image == null)
            logger.log(Level.WARNING, new StringBuilder("Resource ").append(imageName).append(" not found.").toString());
        return image;
    }

    /**
     * get a fallback ressource (gray image)
     * @return
     */
    private static Resource<Image> getGrayFallbackResource() {
        // Built once from the colored fallback image and cached under "GRAYfallback".
        Resource<Image> res = lstImages.get("GRAYfallback");
        if (res == null) {
            final Image image = new Image(Display.getDefault(), getFallbackResource().object, SWT.IMAGE_GRAY);
            res = intern_manageImage("GRAYfallback", image);
        }
        return res;
    }

    /**
     * get a fallback ressource to display a red cross
     * @return
     */
    private static Resource<Image> getFallbackResource() {
        Resource<Image> res = lstImages.get("fallback");
        if (res == null) {

            // Created once per cache lifetime: a 50 by 50 image filled with the cached color from
            // getColor(255, 0, 0), with both diagonals and a border drawn in the GC's foreground
            // color.
            final Image image = new Image(Display.getDefault(), 50, 50);

            final GC gc = new GC(image);
            gc.setBackground(getColor(255, 0, 0));
            gc.fillRectangle(0, 0, 50, 50);
            gc.drawLine(0, 0, 50, 50);
            gc.drawLine(50, 0, 0, 50);
            gc.drawRectangle(0, 0, 50, 50);

            // The GC is released before the image is cached; the image itself stays and is
            // disposed by disposeAllResouces.
            gc.dispose();
            res = intern_manageImage("fallback", image);
        }
        return res;
    }

    public static Color getColor(final int[] rgb) {
        // Expects at least three entries, read as red, green and blue.
        return getColor(rgb[0], rgb[1], rgb[2]);
    }

    public static Color getColor(final RGB rgb) {
        return getColor(rgb.red, rgb.green, rgb.blue);

    }

    public static Color getColorForWidget(int red, int green, int blue, Widget widget) {
        Color color = getColor(red, green, blue);
        linkResourceWithWidgetLife(color, widget);
        return color;
    }

    public static Color getColor(final int red, final int green, final int blue) {
        checkCurrentThreadIsUIThread();
        // The key is the decimal triple, e.g. "128,0,0", so each distinct triple maps to one
        // shared Color.
        final String key = new StringBuilder().append(red).append(',').append(green).append(',').append(blue)
                .toString();
        Resource<Color> res = lstColors.get(key);

        if (res == null) {
            res = new Resource<Color>(key);
        }

        Color color = res.object;

        // A cached Color disposed elsewhere is logged and replaced by a new one below.
        if (color != null && color.isDisposed()) {
            logger.log(Level.WARNING, new StringBuilder("ATTENTION : La couleur R=").append(red).append(", V=")
                    .append(green).append(", B=").append(blue).append(" est dispos\u00e9").toString());
            color = null;
        }

        boolean newColor = false;
        if (color == null) {
            // If SWT rejects the values, the error is logged, null is stored in the resource and
            // returned, and nothing is added to the maps, so the next call tries again.
            try {
                color = new Color(Display.getDefault(), red, green, blue);
                newColor = true;
            } catch (RuntimeException re) {
                logger.log(Level.SEVERE, new StringBuilder("Error loading color R=").append(red).append(", V=")
                        .append(green).append(", B=").append(blue).toString());
            }
            res.object = color;
        }

        // The count goes up even for a resource that ends up not being stored.
        res.useCount++;
        // A new color is put under the same key, replacing an entry whose color was disposed, and
        // is indexed in reverse.
        if (newColor) {
            lstColors.put(key, res);
            lstInvertedColors.put(color, key);
        }
        ResourceDialog.redrawResourceDialog();
        return color;
    }

    public static Color transfertIntegerToColor(int intValue) {
        return getColor(transfertIntegerToRGB(intValue));
    }

    public static RGB transfertIntegerToRGB(int intValue) {
        // Unpacks 0xRRGGBB: for 1193046, (1193046 & 0xFF0000) / 65536 = 18, 0x3400 / 256 = 52 and
        // 1193046 % 256 = 86, giving RGB(18, 52, 86). The input is expected in 0..0xFFFFFF.
        return new RGB((intValue & 0xFF0000) / 65536, (intValue & 0x00FF00) / 256 % 256, intValue % 256);
    }

    public static Cursor getCursor(final int type) {

        checkCurrentThreadIsUIThread();
        // The map key is the type as text, while the resource name is "Cursor " plus it, e.g. key
        // "21" with name "Cursor 21".
        final String key = String.valueOf(type);
        Resource<Cursor> res = lstCursors.get(key);

        if (res == null) {
            res = new Resource<Cursor>(new StringBuilder("Cursor ").append(key).toString());
        }

        Cursor cursor = res.object;

        if (cursor != null && cursor.isDisposed()) {
            logger.log(Level.WARNING, new StringBuilder("ATTENTION : Le curseur Type=").append(type).append(
                    " est dispos\u00e9").toString());
            cursor = null;
        }

        boolean newCursor = false;
        // Same recovery as getColor: a construction failure is logged and null is returned without
        // being cached.
        if (cursor == null) {
            try {
                cursor = new Cursor(Display.getDefault(), type);
                newCursor = true;
            } catch (RuntimeException re) {
                logger.log(Level.SEVERE, new StringBuilder("Error loading cursor ").append(type).toString());
            }
            res.object = cursor;
        }

        res.useCount++;
        if (newCursor) {
            lstCursors.put(key, res);
            lstInvertedCursors.put(cursor, key);
        }
        ResourceDialog.redrawResourceDialog();
        return cursor;
    }

    public static Cursor getCursor(final ImageData sourceData, final ImageData maskData, final int hotspotX,
            final int hotspotY) {
        checkCurrentThreadIsUIThread();
        // The key concatenates both ImageData toString values and the two hotspot numbers.
        final String key = new StringBuilder().append(sourceData.toString()).append(maskData.toString()).append(
                hotspotX).append(hotspotY).toString();
        Resource<Cursor> res = lstCursors.get(key);

        if (res == null) {
            res = new Resource<Cursor>(new StringBuilder("Cursor ").append(key).toString());
        }

        Cursor cursor = res.object;

        if (cursor != null && cursor.isDisposed()) {
            logger.log(Level.WARNING, new StringBuilder("ATTENTION : Le curseur Type=").append(key).append(
                    " est dispos\u00e9").toString());
            cursor = null;
        }

        boolean newCursor = false;
        if (cursor == null) {
            try {
                cursor = new Cursor(Display.getDefault(), sourceData, maskData, hotspotX, hotspotY);
                newCursor = true;
            } catch (RuntimeException re) {
                logger.log(Level.SEVERE, new StringBuilder("Error loading cursor ").append(key).toString());
            }
            res.object = cursor;
        }

        res.useCount++;
        if (newCursor) {
            lstCursors.put(new StringBuilder().append(key).toString(), res);
            lstInvertedCursors.put(cursor, new StringBuilder().append(key).toString());
        }

        ResourceDialog.redrawResourceDialog();
        return cursor;
    }

    public static Font getFontNormal() {
        // The named font getters all use getNormalFontPolicy and DEFAULT_FONT_SIZE and go through
        // getFont, which adds the global increment; with no increment this is 9 point when
        // UI.OS_CARBON is false.
        return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE, SWT.NORMAL);
    }

    public static Font getFontSmallNormal() {
        return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE - 1, SWT.NORMAL);
    }

    public static Font getFontBold() {
        return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE, SWT.BOLD);
    }

    public static Font getFontBoldUnderline() {
        // Three points above the default, with the style value 5 passed through unchanged.
        return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE + 3, 5);
    }

    public static Font getFontNormal(final int sizeIncrement) {
        return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE + sizeIncrement, SWT.NORMAL);
    }

    public static Font getFontBold(final int sizeIncrement) {
        return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE + sizeIncrement, SWT.BOLD);
    }

    public static Font getFontSmallBold() {
        return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE - 1, SWT.BOLD);
    }

    public static String getNormalFontPolicy() {
        return normalFontName;
    }

    public static Font getFont(FontData fontdata) {
        checkCurrentThreadIsUIThread();
        // Goes through the three-argument getFont, so the global increment is added on top of
        // fontdata's height.
        return getFont(fontdata.getName(), fontdata.getHeight(), fontdata.getStyle());
    }

    private static String computeFontKey(FontData fontData) {
        return computeFontKey(fontData.getName(), fontData.getHeight(), fontData.getStyle());
    }

    private static String computeFontKey(String name, int height, int style) {
        // String.valueOf turns a null name into "null"; "Arial" at height 9 with SWT.BOLD gives
        // "Arial91".
        return new StringBuilder(String.valueOf(name)).append(height).append(style).toString();
    }

    public static Font getFont(final int sizeIncrement, final int style) {
        // Uses the four-argument overload with the increment enabled, matching what getFont(name,
        // height, style) does for the same inputs.
        return getFont(getNormalFontPolicy(), DEFAULT_FONT_SIZE + sizeIncrement, style, true);
    }

    /**
     * get font infos from native os
     * @param name
     * @param height
     * @param style
     * @param fontSizeInc whether the font size increment is added to the height
     * @return
     */
    public static Font getFont(final String name, int height, final int style, final boolean fontSizeInc) {
        checkCurrentThreadIsUIThread();
        // Height is clamped to at least 1: a base of 9 with an increment of -12 builds the font at
        // height 1.
        if (fontSizeInc)
            height = Math.max(1, height + getFontSizeIncrement());
        else
            height = Math.max(1, height);
        // The key uses the final height, so requests that reach the same height by different paths
        // share one Font.
        final String key = computeFontKey(name, height, style);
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
            } catch (RuntimeException re) {
                logger.log(Level.SEVERE, new StringBuilder("Error loading font ").append(name).append(", height=")
                        .append(height).append(", style=").append(style).toString());
            }
            res.object = font;
        }

        res.useCount++;
        if (newFont) {
            lstFonts.put(key, res);
            lstInvertedFonts.put(font, key);
        }

        // The resource dialog is refreshed here only in debug mode, while the three-argument
        // overload refreshes it on every call.
        if (Platform.inDebugMode()) {
            ResourceDialog.redrawResourceDialog();
        }

        return font;
    }

    public static Font getFont(final String name, final int style) {
        // Starts from DEFAULT_FONT_SIZE, to which the three-argument overload then adds the global
        // increment.
        return getFont(name, DEFAULT_FONT_SIZE, style);
    }

    public static Font getFont(final String name, int height, final int style) {
        checkCurrentThreadIsUIThread();
        // The global increment is added on every call, e.g. height 9 with increment 2 gives 11
        // before the font is created.
        height = Math.max(1, height + getFontSizeIncrement());
        final String key = computeFontKey(name, height, style);
        Resource<Font> res = lstFonts.get(key);

        boolean newFont = false;
        if (res == null) {
            res = new Resource<Font>(key);
        }

        Font font = res.object;

        if (font != null && font.isDisposed()) {
            logger.log(Level.WARNING, new StringBuilder("Le Font ").append(name).append(", height=").append(height)
                    .append(", style=").append(style).append(" est dispos\u00e9").toString());
            font = null;
        }

        if (font == null) {
            try {
                font = new Font(Display.getDefault(), name, height, style);
                newFont = true;
            } catch (RuntimeException re) {
                logger.log(Level.SEVERE, new StringBuilder("Error loading font ").append(name).append(", height=")
                        .append(height).append(", style=").append(style).toString());
            }
            res.object = font;
        }

        res.useCount++;
        if (newFont) {
            lstFonts.put(key, res);
            lstInvertedFonts.put(font, key);
        }

        ResourceDialog.redrawResourceDialog();
        return font;
    }

    public static final int getFontSizeIncrement() {
        checkCurrentThreadIsUIThread();
        // Each font getter reads this at lookup time, so changes affect only fonts requested
        // afterwards.
        return fontSizeInc;
    }

    public static final void setFontSizeIncrement(final int f) {
        checkCurrentThreadIsUIThread();
        // Listeners are told only when the value really changes, with a null source and PROP_FONT;
        // fonts already handed out keep their size, and later getter calls produce fonts at the
        // new height.
        if (f != fontSizeInc) {
            fontSizeInc = f;
            listeners.getProxy().propertyChanged(null, PROP_FONT);
        }
    }

    public static void refreshFontRecursively(final Object o) {
        checkCurrentThreadIsUIThread();
        // Walks the control tree depth-first and redraws each Composite and Control; it sets no
        // fonts itself.
        if (o instanceof Composite) {
            ((Composite) o).redraw();
            for (final Control element : ((Composite) o).getChildren()) {
                refreshFontRecursively(element);
            }
        } else if (o instanceof Control) {
            ((Control) o).redraw();
        } else {
            // Objects that are not Controls are logged at fine level and skipped.
            logger.fine(new StringBuilder("unabled to refresh font on ").append(o.getClass().getName()).toString());
        }
    }

    public static void dispose(final Object resource) {
    }

    /**
     * 释放与此有关的所有资源
     */
    public static void disposeAllResouces() {
        logger.info("disposing all resources");
        checkCurrentThreadIsUIThread();
        // disposing all resource from a collection
        Resource<Image> resImage;
        Resource<Color> resColor;
        Resource<Font> resFont;
        Resource<Cursor> resCursor;
        // for each resource (image, color, ...): dispose it if it is disposable and not disposed yet
        for (final Iterator<Resource<Image>> it = lstImages.values().iterator(); it.hasNext();) {
            resImage = it.next();
            if (resImage.disposable) {
                if (!resImage.object.isDisposed())
                    resImage.object.dispose();
            }
        }
        // Both maps of a kind are cleared after its loop, so later getters rebuild resources from
        // scratch, including the fallback image; colors, fonts and cursors follow the same
        // pattern.
        lstImages.clear();
        lstInvertedImages.clear();
        for (final Iterator<Resource<Color>> it = lstColors.values().iterator(); it.hasNext();) {
            resColor = it.next();
            if (resColor.disposable) {
                if (!resColor.object.isDisposed())
                    resColor.object.dispose();
            }
        }
        lstColors.clear();
        lstInvertedColors.clear();
        for (final Iterator<Resource<Font>> it = lstFonts.values().iterator(); it.hasNext();) {
            resFont = it.next();
            if (resFont.disposable) {
                if (!resFont.object.isDisposed())
                    resFont.object.dispose();
            }
        }
        lstFonts.clear();
        lstInvertedFonts.clear();
        for (final Iterator<Resource<Cursor>> it = lstCursors.values().iterator(); it.hasNext();) {
            resCursor = it.next();
            if (resCursor.disposable) {
                if (!resCursor.object.isDisposed())
                    resCursor.object.dispose();
            }
        }
        lstCursors.clear();
        lstInvertedCursors.clear();
    }

    public static Collection<Resource<Image>> getListImages() {
        checkCurrentThreadIsUIThread();
        // Returns the live values view of the map, which reflects later additions and clears; the
        // getters for fonts, colors and cursors work the same way.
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

    /**
     * set generic control setting<br />
     * eg: adapt the color of a panel -> setting the color to white on the control. <br>
     * This method shall be called in the constructor's class that create the panel
     *
     * @param control
     */
    public static void adapt(final Control control) {
        checkCurrentThreadIsUIThread();
        // White comes from the shared color cache rather than from a new Color.
        final Color white = getColor(RGBMAX, RGBMAX, RGBMAX);

        // when the control parent is disposed, the resource is handed to dispose
        control.getParent().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                dispose(white);
            }
        });
        control.setBackground(white);
    }

    /**
     * add an listener for change on resources<br>
     * eg: when the font size increment change, send an event to its listeners
     * @param listener
     * @throws IllegalArgumentException
     */
    public static void addListener(final IPropertyListener listener) throws IllegalArgumentException {
        // Registration is delegated to the listener manager; setFontSizeIncrement is the event
        // source in this class.
        listeners.addListener(listener);
    }

    /**
     * remove an listener for change on resources
     * @param listener
     * @throws IllegalArgumentException
     */
    public static void removeListener(final IPropertyListener listener) throws IllegalArgumentException {
        listeners.removeListener(listener);
    }

    /**
     * @throws SWTError if the current thread is not the ui thread.
     */
    private static void checkCurrentThreadIsUIThread() {
        // Uses the display bound to the current thread if there is one, otherwise the default
        // display's thread.
        final Thread ui = (Display.getCurrent() == null) ? Display.getDefault().getThread() : Display.getCurrent()
                .getThread();
        // Raises SWT.ERROR_THREAD_INVALID_ACCESS only when both the thread object and its id
        // differ from the caller's.
        if (ui != Thread.currentThread() && ui.getId() != Thread.currentThread().getId())
            SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
    }

    /**
     * 测试功能体
     * @param args
     */
    public static void main(final String[] args) {
        Display display;
        // Opens an empty shell with a vertical RowLayout and runs the SWT event loop until the
        // shell is closed.
        display = new Display();
        final Shell shell = new Shell(display);
        shell.setLayout(new RowLayout(SWT.VERTICAL));
        shell.pack();
        shell.open();
        while (!shell.isDisposed())
            if (!display.readAndDispatch())
                display.sleep();
        // disposing all resource
        disposeAllResouces();
        // The caches are emptied before the display they were created on is disposed.
        display.dispose();
    }
}
