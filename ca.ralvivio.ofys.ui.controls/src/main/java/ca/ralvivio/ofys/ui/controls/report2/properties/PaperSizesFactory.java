/*
 * Builds the list of paper sizes a print service offers and maps page formats back to readable
 * names. The constructor first fills a table from standard media-size keywords to display names.
 * It then asks the service for its supported media; each MediaSizeName that the service accepts
 * for PNG byte-array documents becomes a PaperWrapper holding its size and printable area in
 * millimetres. findName and toPageFormat2 convert a PageFormat's paper from 1/72-inch units into
 * millimetres and match it against that list with a few millimetres of tolerance.
 * getDefaultPageOrientation reads the service's default orientation.
 */
package ca.ralvivio.ofys.ui.controls.report2.properties;

import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.Orientation;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PageFormat2;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

public class PaperSizesFactory {
	private static final Logger logger = Logger.getLogger(PaperSizesFactory.class.getName());
	/**
	 * This equals 25.4 / 72: multiplying a length in 1/72 inch, the unit java.awt.print.Paper
	 * uses, gives millimetres. For example, 595.0 becomes about 209.9.
	 */
	private static final double subInchToMM = 0.35277777777777775;

	private List<PaperWrapper> paperList;
	/**
	 * Keyed by the MediaSizeName string form; names not found here are shown as the raw keyword.
	 */
	private Map<String, String> mediaSizePrettyNames;
	private PrintService printService;

	public PaperSizesFactory(PrintService printService) {
		super();

		this.printService = printService;

		// The names map must exist before the paper list is built, because checkAndAddSize looks
		// names up in it.
		this.populateMediaSizePrettyNamesMap();
		this.populatePagerList();
	}

	private void populateMediaSizePrettyNamesMap() {
		mediaSizePrettyNames = new HashMap<String, String>(100);

		mediaSizePrettyNames.put("iso-a0", "A0");
		mediaSizePrettyNames.put("iso-a1", "A1");
		mediaSizePrettyNames.put("iso-a2", "A2");
		mediaSizePrettyNames.put("iso-a3", "A3");
		mediaSizePrettyNames.put("iso-a4", "A4");
		mediaSizePrettyNames.put("iso-a5", "A5");
		mediaSizePrettyNames.put("iso-a6", "A6");
		mediaSizePrettyNames.put("iso-a7", "A7");
		mediaSizePrettyNames.put("iso-a8", "A8");
		mediaSizePrettyNames.put("iso-a9", "A9");
		mediaSizePrettyNames.put("iso-a10", "A10");
		mediaSizePrettyNames.put("iso-b0", "B0");
		mediaSizePrettyNames.put("iso-b1", "B1");
		mediaSizePrettyNames.put("iso-b2", "B2");
		mediaSizePrettyNames.put("iso-b3", "B3");
		mediaSizePrettyNames.put("iso-b4", "B4");
		mediaSizePrettyNames.put("iso-b5", "B5");
		mediaSizePrettyNames.put("iso-b6", "B6");
		mediaSizePrettyNames.put("iso-b7", "B7");
		mediaSizePrettyNames.put("iso-b8", "B8");
		mediaSizePrettyNames.put("iso-b9", "B9");
		mediaSizePrettyNames.put("iso-b10", "B10");

		mediaSizePrettyNames.put("na-letter", "North American Letter");
		mediaSizePrettyNames.put("na-legal", "North American Legal");
		mediaSizePrettyNames.put("na-8x10", "North American 8x10 inch");
		mediaSizePrettyNames.put("na-5x7", "North American 5x7 inch");

		mediaSizePrettyNames.put("executive", "Executive");
		mediaSizePrettyNames.put("folio", "Folio");
		mediaSizePrettyNames.put("invoice", "Invoice");
		mediaSizePrettyNames.put("tabloid", "Tabloid");
		mediaSizePrettyNames.put("ledger", "Ledger");
		mediaSizePrettyNames.put("quarto", "Quarto");

		mediaSizePrettyNames.put("iso-c0", "C0");
		mediaSizePrettyNames.put("iso-c1", "C1");
		mediaSizePrettyNames.put("iso-c2", "C2");
		mediaSizePrettyNames.put("iso-c3", "C3");
		mediaSizePrettyNames.put("iso-c4", "C4");
		mediaSizePrettyNames.put("iso-c5", "C5");
		mediaSizePrettyNames.put("iso-c6", "C6");
		mediaSizePrettyNames.put("iso-designated-long", "ISO Designated Long size");
		mediaSizePrettyNames.put("na-10x13-envelope", "North American 10x13 inch");
		mediaSizePrettyNames.put("na-9x12-envelope", "North American 9x12 inch");
		mediaSizePrettyNames.put("na-number-10-envelope", "North American number 10 business envelope");
		mediaSizePrettyNames.put("na-7x9-envelope", "North American 7x9 inch envelope");
		mediaSizePrettyNames.put("na-9x11-envelope", "North American 9x11 inch envelope");
		mediaSizePrettyNames.put("na-10x14-envelope", "North American 10x14 inch envelope");
		mediaSizePrettyNames.put("na-number-9-envelope", "North American number 9 business envelope");
		mediaSizePrettyNames.put("na-6x9-envelope", "North American 6x9 inch envelope");
		mediaSizePrettyNames.put("na-10x15-envelope", "North American 10x15 inch envelope");
		mediaSizePrettyNames.put("monarch-envelope", "Monarch envelope");

		mediaSizePrettyNames.put("jis-b0", "Japanese B0");
		mediaSizePrettyNames.put("jis-b1", "Japanese B1");
		mediaSizePrettyNames.put("jis-b2", "Japanese B2");
		mediaSizePrettyNames.put("jis-b3", "Japanese B3");
		mediaSizePrettyNames.put("jis-b4", "Japanese B4");
		mediaSizePrettyNames.put("jis-b5", "Japanese B5");
		mediaSizePrettyNames.put("jis-b6", "Japanese B6");
		mediaSizePrettyNames.put("jis-b7", "Japanese B7");
		mediaSizePrettyNames.put("jis-b8", "Japanese B8");
		mediaSizePrettyNames.put("jis-b9", "Japanese B9");
		mediaSizePrettyNames.put("jis-b10", "Japanese B10");

		mediaSizePrettyNames.put("a", "Engineering ANSI A");
		mediaSizePrettyNames.put("b", "Engineering ANSI B");
		mediaSizePrettyNames.put("c", "Engineering ANSI C");
		mediaSizePrettyNames.put("d", "Engineering ANSI D");
		mediaSizePrettyNames.put("e", "Engineering ANSI E");

		mediaSizePrettyNames.put("arch-a", "Architectural A");
		mediaSizePrettyNames.put("arch-b", "Architectural B");
		mediaSizePrettyNames.put("arch-c", "Architectural C");
		mediaSizePrettyNames.put("arch-d", "Architectural D");
		mediaSizePrettyNames.put("arch-e", "Architectural E");

		mediaSizePrettyNames.put("japanese-postcard", "Japanese Postcard");
		mediaSizePrettyNames.put("oufuko-postcard", "Oufuko Postcard");
		mediaSizePrettyNames.put("italian-envelope", "Italian Envelope");
		mediaSizePrettyNames.put("personal-envelope", "Personal Envelope");
		mediaSizePrettyNames.put("na-number-11-envelope", "North American Number 11 Envelope");
		mediaSizePrettyNames.put("na-number-12-envelope", "North American Number 12 Envelope");
		mediaSizePrettyNames.put("na-number-14-envelope", "North American Number 14 Envelope");
	}

	private void populatePagerList() {
		paperList = new ArrayList<PaperWrapper>(100);

		this.addCustomPapers();
	}

	private void addCustomPapers() {
		// No flavor and no attribute filter are given here. A null result leaves the paper list
		// empty.
		Media[] medias = (Media[]) printService.getSupportedAttributeValues(Media.class, null, null);
		if (medias == null) {
			return;
		}

		for (Media media : medias) {
			// Only named media sizes are kept, so other Media kinds such as trays are skipped. Any
			// exception while adding one size is logged at info level, and the loop goes on to the
			// next media.
			if (media instanceof MediaSizeName) {
				try {
					this.checkAndAddSize((MediaSizeName) media);
				}
				catch (Exception e) {
					logger.info(new StringBuilder().append("Failed to add media size name ").append(media.getName()).append(" ").append(media.toString()).toString());
				}
			}
		}
	}

	private void checkAndAddSize(MediaSizeName name) {
		PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();

		// The name is kept only if the service supports it for PNG byte-array documents with no
		// other attributes requested.
		if (!printService.isAttributeValueSupported(name, new DocFlavor.BYTE_ARRAY(DocFlavor.BYTE_ARRAY.PNG.getMimeType()), attributes)) {
			return;
		}

		String prettyName;
		Object prettyObject = mediaSizePrettyNames.get(name.toString());

		if (prettyObject != null) {
			prettyName = prettyObject.toString();
		} else {
			prettyName = name.toString();
		}

		// A name with no registered MediaSize leaves size null, so the next call throws.
		// addCustomPapers then logs that media and skips it.
		MediaSize size = MediaSize.getMediaSizeForName(name);
		double pX = size.getX(MediaSize.MM);
		double pY = size.getY(MediaSize.MM);

		// **Note** - possible multiple printable areas - we take the first one from the list
		// except for those cases where one of them is NULL.
		attributes.add(name);

		// Because the media name was added to attributes, the printable areas returned are those
		// for this paper.
		MediaPrintableArea[] area = (MediaPrintableArea[])printService.getSupportedAttributeValues(MediaPrintableArea.class, null, attributes);

		if (area.length == 0) {
			return;
		}

		// Picks the first non-null area. For [null, X], the loop sets useArea to 0 then 1 and
		// stops because area[1] is set. If every entry is null, it ends on the last index and the
		// call below throws, which the caller logs.
		int useArea = 0;

		if (area[useArea] == null) {
			for (int i = 0; i != area.length && area[useArea] == null; i++) {
				useArea = i;
			}
		}

		// The array holds x, y, width and height of the printable area, in millimetres.
		float[] values = area[useArea].getPrintableArea(MediaPrintableArea.MM);

		// Absorb small rounding differences between the printable area and the media size.
		if (values[2] > pX - 0.5 && values[2] < pX + 0.5) {
			values[2] = (float)pX;
		}

		if (values[3] > pY - 0.5 && values[3] < pY + 0.5) {
			values[3] = (float)pY;
		}

		// Swap the dimensions when the printable area is oriented the other way than the media size.
		if ((values[2] > pX) ^ (values[3] > pY)) {
			double temp = pX;
			pX = pY;
			pY = temp;
		}

		// Paper here holds millimetres rather than 1/72 inch; findName converts into the same unit
		// before comparing.
		Paper paper = new Paper();
		paper.setSize(pX, pY);
		paper.setImageableArea(values[0], values[1], values[2], values[3]);

		PaperWrapper paperWrapper = new PaperWrapper(name.toString(), prettyName, paper);
			
		paperList.add(paperWrapper);
	}

	/**
	 * Returns the pretty name of the first listed paper within tolerance, in the order the service
	 * returned its media. Otherwise it formats the PageFormat's orientation-aware width and height
	 * in inches with two decimals; for example, 612 x 792 gives 8.50" X 11.00".
	 */
	public String findName(PageFormat pageFormat) {
		// Paper width and height do not depend on orientation, so a landscape format still matches
		// its paper entry.
		double h = pageFormat.getPaper().getHeight() * subInchToMM;
		double w = pageFormat.getPaper().getWidth() * subInchToMM;

		for (PaperWrapper wrapper : paperList) {
			if (wrapper.sameAs(w, h)) {
				return wrapper.prettyName;
			}
		}

		// No known paper matches: describe the size in inches.
		return "" + String.format("%.2f", pageFormat.getWidth() / 72.0) + "\" X " + String.format("%.2f", pageFormat.getHeight() / 72.0) + "\"";
	}

	/**
	 * Returns null for a null format. All sizes are converted to millimetres, and every
	 * orientation other than PORTRAIT, including reverse landscape, becomes LANDSCAPE.
	 */
	public PageFormat2 toPageFormat2(PageFormat pageFormat) {
		PageFormat2 pageFormat2 = null;

		if (pageFormat != null) {
			pageFormat2 = new PageFormat2();
			pageFormat2.name = this.findName(pageFormat);
			pageFormat2.orientation = (pageFormat.getOrientation() == PageFormat.PORTRAIT ? Orientation.PORTRAIT : Orientation.LANDSCAPE);
			pageFormat2.width = pageFormat.getPaper().getWidth() * subInchToMM;
			pageFormat2.height = pageFormat.getPaper().getHeight()  * subInchToMM;
			pageFormat2.imageableX = pageFormat.getPaper().getImageableX()  * subInchToMM;
			pageFormat2.imageableY = pageFormat.getPaper().getImageableY()  * subInchToMM;
			pageFormat2.imageableWidth = pageFormat.getPaper().getImageableWidth()  * subInchToMM;
			pageFormat2.imageableHeight = pageFormat.getPaper().getImageableHeight()  * subInchToMM;
		}

		return pageFormat2;
	}

	/**
	 * Returns the factory's own list, not a copy, so changes made by callers show up in later
	 * findName calls.
	 */
	public List<PaperWrapper> getAvailablePapers() {
		return paperList;
	}

	public int getDefaultPageOrientation() {
		// Stays PORTRAIT when the service has no default orientation or reports any value other
		// than the two handled below.
		int orientation = PageFormat.PORTRAIT;

		OrientationRequested requested = (OrientationRequested) printService.getDefaultAttributeValue(OrientationRequested.class);

		if (requested != null) {
			// Values of OrientationRequested.LANDSCAPE and OrientationRequested.REVERSE_LANDSCAPE.
			switch (requested.getValue()) {
			case 4:
				orientation = PageFormat.LANDSCAPE;

				break;

			case 5:
				orientation = PageFormat.REVERSE_LANDSCAPE;

				break;

			default:
				break;
			}
		}

		return orientation;
	}
}
