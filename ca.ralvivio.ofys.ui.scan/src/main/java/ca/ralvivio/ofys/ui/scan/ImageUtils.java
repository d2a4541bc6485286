/*
 * Static transforms on SWT ImageData for scanned pages; the class holds no state. Scaling caps the
 * width at letter width times ppp. The 8-bit path quantises direct colour into a fixed 3-3-2
 * palette. The grey path maps each pixel's weighted grey onto evenly spaced levels around a
 * threshold from thresholdGrey. Rotation remaps coordinates for quarter turns and carries
 * transparency and alpha along.
 */
package ca.ralvivio.ofys.ui.scan;

import ca.ralvivio.ofys.ui.scan.scan.ImageRotation;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Pixel work on scanned pages: scaling to a resolution, reduction to a grey palette, palette
 * reduction of colour images and quarter-turn rotations. Every method returns a new ImageData and
 * leaves its argument as it was.
 */
public final class ImageUtils {

	/**
	 * Width of a scanned page in inches (letter paper): a page is scaled to at most
	 * PAGE_WIDTH_INCHES * ppp pixels wide.
	 */
	private static final double PAGE_WIDTH_INCHES = 8.5;

	/**
	 * Highest packed RGB value; the luminosity threshold is read against it.
	 */
	private static final int MAX_RGB = 0xFFFFFF;

	/**
	 * Luminosity slider positions run 0..16; BaseScanEditor stores them times one million, but its
	 * default setting is the bare position.
	 */
	private static final int SLIDER_MAX = 16;
	/**
	 * Slider 16 becomes 16,000,000, just under the MAX_RGB of 16,777,215.
	 */
	private static final int SLIDER_UNIT = 1000000;

	private ImageUtils() {
	}

	/**
	 * Shrinks the image so a letter-size page is no wider than its width at ppp pixels per inch.
	 * For example, a page scanned at 300 ppp (2550 pixels wide) becomes 850 pixels wide at 100
	 * ppp. The image is never enlarged, and a ppp of 0 or less leaves it as it is.
	 */
	public static ImageData getScaledForPPP(final ImageData imageData, final int ppp) {
		if (imageData == null || ppp <= 0) {
			return imageData;
		}
		// 8.5 * 100 = 850; 8.5 * 75 = 637.5, which rounds to 638.
		final int maxWidth = (int) Math.round(PAGE_WIDTH_INCHES * ppp);
		if (imageData.width <= maxWidth) {
			return imageData;
		}
		// The height keeps the aspect ratio: 2550 x 3300 at 100 ppp becomes 850 x 1100. The
		// minimum of 1 keeps a very wide, thin image from rounding to zero rows.
		final int height = Math.max(1, (int) Math.round((double) imageData.height * maxWidth / imageData.width));
		return imageData.scaledTo(maxWidth, height);
	}

	/**
	 * Reduces a direct-colour image to an 8-bit palette of 256 colours (3 bits of red, 3 of green,
	 * 2 of blue). A palette image is returned as it is; null when the image cannot be read.
	 */
	public static ImageData get8BitPaletteImageData(final ImageData imageData) {
		if (imageData == null) {
			return null;
		}
		if (!imageData.palette.isDirect) {
			return imageData;
		}
		try {
			final RGB[] rgbs = new RGB[256];
			for (int i = 0; i < 256; i++) {
				// Index bits read rrrgggbb: 255 gives levels 7, 7 and 3, which is white, and 0
				// gives black.
				final int r = (i >> 5) & 0x7;
				final int g = (i >> 2) & 0x7;
				final int b = i & 0x3;
				// Integer division spreads the levels over 0..255; for example, red level 3 gives
				// 3 * 255 / 7 = 109.
				rgbs[i] = new RGB(r * 255 / 7, g * 255 / 7, b * 255 / 3);
			}
			final ImageData result = new ImageData(imageData.width, imageData.height, 8, new PaletteData(rgbs));
			for (int y = 0; y < imageData.height; y++) {
				for (int x = 0; x < imageData.width; x++) {
					final RGB rgb = imageData.palette.getRGB(imageData.getPixel(x, y));
					// Each channel is rounded to its nearest level, since 127 is half of 255.
					// (200, 100, 50) gives levels 5, 3 and 1, so the index is 5<<5 | 3<<2 | 1 =
					// 173.
					final int index = ((rgb.red * 7 + 127) / 255) << 5 | ((rgb.green * 7 + 127) / 255) << 2 | ((rgb.blue * 3 + 127) / 255);
					result.setPixel(x, y, index);
				}
			}
			return result;
		} catch (final RuntimeException e) {
			return null;
		}
	}

	/**
	 * Turns the image into 2^depth grey levels (depth 1, 2, 4 or 8 bits). luminosity is a
	 * threshold on the packed RGB value (0..0xFFFFFF, or a slider position 0..16): the higher it
	 * is, the darker the result. In black and white a pixel whose grey falls below the threshold
	 * becomes black; with more levels every grey is shifted by the distance between the threshold
	 * and the middle grey, then rounded to the nearest level.
	 */
	public static ImageData getXBitPaletteImageData(final ImageData imageData, final int depth, final int luminosity) {
		if (imageData == null) {
			return null;
		}
		// Depth 3 or 16, for example, throws here.
		if (depth != 1 && depth != 2 && depth != 4 && depth != 8) {
			throw new IllegalArgumentException("depth " + depth);
		}
		final int levels = 1 << depth;
		final RGB[] rgbs = new RGB[levels];
		for (int i = 0; i < levels; i++) {
			// Evenly spaced greys: depth 2 gives 0, 85, 170 and 255.
			final int grey = i * 255 / (levels - 1);
			rgbs[i] = new RGB(grey, grey, grey);
		}
		final int threshold = thresholdGrey(luminosity);
		final ImageData result = new ImageData(imageData.width, imageData.height, depth, new PaletteData(rgbs));
		for (int y = 0; y < imageData.height; y++) {
			for (int x = 0; x < imageData.width; x++) {
				final RGB rgb = imageData.palette.getRGB(imageData.getPixel(x, y));
				// ITU-R BT.601 weights
				final int grey = (rgb.red * 299 + rgb.green * 587 + rgb.blue * 114) / 1000;
				final int index;
				if (levels == 2) {
					// With slider 8 the threshold is 122, so grey 124 becomes white.
					index = grey < threshold ? 0 : 1;
				} else {
					// Every grey is shifted by 128 minus the threshold. With threshold 122, grey
					// 124 becomes 130, and at depth 2 (130 * 3 + 127) / 255 = 2, which is the 170
					// grey. The clamp keeps extreme thresholds inside 0..255.
					final int shifted = Math.max(0, Math.min(255, grey + 128 - threshold));
					index = (shifted * (levels - 1) + 127) / 255;
				}
				result.setPixel(x, y, index);
			}
		}
		return result;
	}

	/**
	 * The luminosity threshold as a grey value 0..256.
	 */
	private static int thresholdGrey(final int luminosity) {
		long value = luminosity;
		// Values 0..16 are slider positions and anything above is read as a packed RGB value, so a
		// raw value of 10 counts as slider 10; negatives clamp to 0.
		if (value >= 0 && value <= SLIDER_MAX) {
			value = value * SLIDER_UNIT;
		}
		value = Math.max(0, Math.min(MAX_RGB, value));
		// Slider 8 gives 8,000,000 * 256 / 16,777,215 = 122.07, so 122. MAX_RGB gives 256, which
		// is above every grey and turns a whole black-and-white image black.
		return (int) Math.round(value * 256d / MAX_RGB);
	}

	/**
	 * Turns the image clockwise by the rotation's angle. R_0 (or null) returns the image as it
	 * is; 90 and 270 swap width and height.
	 */
	public static ImageData rotateImage(final ImageData imageData, final ImageRotation rotation) {
		if (imageData == null || rotation == null || rotation == ImageRotation.R_0) {
			return imageData;
		}
		final int w = imageData.width;
		final int h = imageData.height;
		// Only R_180 keeps the dimensions.
		final boolean swap = rotation != ImageRotation.R_180;
		final int newWidth = swap ? h : w;
		final int newHeight = swap ? w : h;
		// Same depth and palette as the source, so raw pixel values are copied without conversion.
		final ImageData result = new ImageData(newWidth, newHeight, imageData.depth, imageData.palette);
		result.transparentPixel = imageData.transparentPixel;
		final boolean hasAlpha = imageData.alphaData != null;
		if (hasAlpha) {
			// Per-pixel alpha is rebuilt at the new size; the overall alpha value is copied as is.
			result.alphaData = new byte[newWidth * newHeight];
		}
		result.alpha = imageData.alpha;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				final int nx;
				final int ny;
				switch (rotation) {
				case R_90:
					// Clockwise quarter turn: with w 4 and h 3, source (0, 0) lands at (2, 0), the
					// top right of the 3 x 4 result.
					nx = h - 1 - y;
					ny = x;
					break;
				case R_180:
					// (0, 0) lands at (w - 1, h - 1).
					nx = w - 1 - x;
					ny = h - 1 - y;
					break;
				default: // R_270
					nx = y;
					// (0, 0) lands at (0, w - 1), the bottom left.
					ny = w - 1 - x;
					break;
				}
				result.setPixel(nx, ny, imageData.getPixel(x, y));
				if (hasAlpha) {
					result.setAlpha(nx, ny, imageData.getAlpha(x, y));
				}
			}
		}
		return result;
	}
}
