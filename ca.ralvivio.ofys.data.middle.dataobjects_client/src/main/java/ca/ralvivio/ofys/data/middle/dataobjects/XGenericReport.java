/*
 * Layout for small generic labels: a width and height in pixels matching one of the SIZE_LIST
 * presets, a column count and up to three XGenericReportColumn objects. The static helpers convert
 * between millimetres, pixels at 72 per inch and centimetres at a rounded 28 pixels per cm, and
 * build the size labels shown for a preset. getSizeListPosition maps the current width and height
 * back to a preset index, which getFormatedHeight and getFormatedWith then read. Setters mark the
 * report updated, and isDirty and clone reach into the columns.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

public final class XGenericReport extends XReport {

	private static final long serialVersionUID = 1L;

	// Width and Height in pixels
	public static int[][] SIZE_LIST = { { 216, 72 }, // 3"x1" ;
			{ 216, 144 }, // 3" x 2"
			{ 252, 72 }, // 3 1/2" x 1"
			{ 252, 79 },
			{ 252, 103 },
			{ 288, 72 }, // 4" x 1"
			{ 288, 103 },
			{ 360, 72 }, // 5" x 1"
	};

	/**
	 * Millimetres to pixels at 72 per inch: 25.4 mm gives 72, and 10 mm gives about 28.35.
	 */
	public static float convertMmToPixel(float mm) {
		float inches = mm / 25.4f;
		float pixels = inches * 72f;
		return pixels;
	}

	public static float convertPixelToMM(float pixel) {
		float inches = pixel / 72f;
		float mm = inches * 25.4f;

		return mm;
	}

	/**
	 * Divides by 28 and truncates to two decimals instead of rounding: 216 gives 7.714, then 771,
	 * then 7.71.
	 */
	public static String convertPixelToCm(int pixel) {
		int size = (int) ((pixel / 28.) * 100.);
		return String.valueOf((size / 100.));
	}

	/**
	 * Same truncation at 72 per inch: 252 gives 3.5, and 103 gives 1.4305, shown as 1.43.
	 */
	public static String convertPixelToInches(int pixel) {
		int size = (int) ((pixel / 72.) * 100.);
		return String.valueOf((size / 100.));
	}

	public static String getFormatedSize(int pos) {
		// 1 '' = 72 Pixels
		// 1 '' = 25.4 mm
		// So 28 pixels -> 1cm
		String s = "";
		// For preset 0 (216 by 72) this yields 3.0" X 1.0" (7.71 cm X 2.57 cm) with a trailing
		// space; pos must be a valid index into SIZE_LIST.
		s = convertPixelToInches(SIZE_LIST[pos][0]) + "\" X " + convertPixelToInches(SIZE_LIST[pos][1]) + "\" (" + convertPixelToCm(SIZE_LIST[pos][0]) + " cm X "
				+ convertPixelToCm(SIZE_LIST[pos][1]) + " cm) ";
		return s;
	}

	public XGenericReportColumn columnOne;
	public XGenericReportColumn columnThree;
	public XGenericReportColumn columnTwo;

	/**
	 * Number of columns in use; isDirty counts columnTwo only above 1 and columnThree only above
	 * 2.
	 */
	public int nbColumns;
	public int horizontalSize;
	public int verticalSize;
	// orientation mise a landscape (paysage) si non, portrait
	@Deprecated
	public boolean isLandscape;

	@Override
	public XGenericReport clone() {
		// Each non-null column is cloned so the copy can be edited on its own; sizes and column
		// count are plain values.
		XGenericReport c = (XGenericReport) super.clone();
		c.nbColumns = this.nbColumns;
		c.verticalSize = this.verticalSize;
		c.horizontalSize = this.horizontalSize;
		c.isLandscape = this.isLandscape;
		if (this.columnOne != null) {
			c.columnOne = this.columnOne.clone();
		}
		if (this.columnTwo != null) {
			c.columnTwo = this.columnTwo.clone();
		}
		if (this.columnThree != null) {
			c.columnThree = this.columnThree.clone();
		}
		return c;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof XGenericReport) {
			if (this.getId() == null) {
				equals = super.equals(obj);
			} else {
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}

	public XGenericReportColumn getColumnOne() {
		return this.columnOne;
	}

	public XGenericReportColumn getColumnThree() {
		return this.columnThree;
	}

	public XGenericReportColumn getColumnTwo() {
		return this.columnTwo;
	}

	/**
	 * Needs the current size to match a preset, because getSizeListPosition returns -1 otherwise
	 * and indexing SIZE_LIST with it throws.
	 */
	public String getFormatedHeight() {
		return convertPixelToInches(SIZE_LIST[this.getSizeListPosition()][1]) + "\" (" + convertPixelToCm(SIZE_LIST[this.getSizeListPosition()][1]) + " cm)";
	}

	public String getFormatedWith() {
		return convertPixelToInches(SIZE_LIST[this.getSizeListPosition()][0]) + "\" (" + convertPixelToCm(SIZE_LIST[this.getSizeListPosition()][0]) + " cm)";
	}

	public Integer getHorizontalSize() {
		return this.horizontalSize;
	}

	@Override
	public Integer getId() {
		return this.id;
	}

	@Deprecated
	public boolean getIsLandscape() {
		return this.isLandscape;
	}

	public int getNbColumns() {
		return this.nbColumns;
	}

	/**
	 * Scans every preset and keeps the last match, returning -1 when none matches; the 216 by 72
	 * default gives 0.
	 */
	public int getSizeListPosition() {
		int ret = -1;
		for (int i = 0; i < SIZE_LIST.length; i++) {
			if (SIZE_LIST[i][0] == this.getHorizontalSize() && SIZE_LIST[i][1] == this.getVerticalSize()) {
				ret = i;
			}
		}
		return ret;
	}

	public int getVerticalSize() {
		return this.verticalSize;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			hashCode = ("XGenericReport" + this.getId().hashCode()).hashCode(); //$NON-NLS-1$
		}
		return hashCode;
	}

	@Override
	public void initialize() {
		this.setNew();
		// Defaults select preset 0 (216 by 72) with one column; all three columns are created and
		// initialized, though at this count only the first affects isDirty.
		this.setNbColumns(new Integer(1));
		this.setVerticalSize(new Integer(72));
		this.setHorizontalSize(new Integer(216));
		this.setIsLandscape(false);
		this.setColumnOne(new XGenericReportColumn());
		this.columnOne.initialize();
		this.setColumnTwo(new XGenericReportColumn());
		this.columnTwo.initialize();
		this.setColumnThree(new XGenericReportColumn());
		this.columnThree.initialize();
	}

	@Override
	public boolean isDirty() {
		boolean dirty = super.isDirty() || (this.columnOne != null && this.columnOne.isDirty()) || (this.nbColumns > 1 && this.columnTwo != null && this.columnTwo.isDirty())
				|| (this.nbColumns > 2 && this.columnThree != null && this.columnThree.isDirty());
		return dirty;
	}

	public void setColumnOne(XGenericReportColumn columnOne) {
		this.columnOne = columnOne;
		this.setUpdated();
	}

	public void setColumnThree(XGenericReportColumn columnThree) {
		this.columnThree = columnThree;
		this.setUpdated();
	}

	public void setColumnTwo(XGenericReportColumn columnTwo) {
		this.columnTwo = columnTwo;
		this.setUpdated();
	}

	public void setHorizontalSize(Integer horizontalSize) {
		this.horizontalSize = horizontalSize;
		this.setUpdated();
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		this.setUpdated();
	}

	@Deprecated
	public void setIsLandscape(boolean isLandscape) {
		this.isLandscape = isLandscape;
		this.setUpdated();
	}

	public void setNbColumns(int nbColumns) {
		this.nbColumns = nbColumns;
		this.setUpdated();
	}

	public void setVerticalSize(int verticalSize) {
		this.verticalSize = verticalSize;
		this.setUpdated();
	}

	@Override
	public String toString() {
		return String.format("XGenericReport [id=%s, version=%s, isLandscape=%s, v_size=%s, h_size=%s, nbCol=%s, %s, %s, %s]", this.getId(), this.getVersion(), this.getIsLandscape(), this.getVerticalSize(), this.getHorizontalSize(), this.getNbColumns(), this.getColumnOne(), this.getColumnTwo(), this.getColumnThree()); //$NON-NLS-1$
	}

}
