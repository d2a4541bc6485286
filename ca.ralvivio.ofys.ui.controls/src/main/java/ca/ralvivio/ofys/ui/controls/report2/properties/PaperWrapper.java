/*
 * Holds one paper size and its printable area, copied from a Paper at construction, along with the
 * media keyword and its display name. sameAs gives a tolerant size match used to name page
 * formats. equals and hashCode compare all six dimensions exactly and ignore both names.
 */
package ca.ralvivio.ofys.ui.controls.report2.properties;

import java.awt.print.Paper;

class PaperWrapper {
	double height, width;
	double imageableHeight, imageableWidth;
	double imageableX, imageableY;
	String name;
	String prettyName;

	Paper paper;

	/**
	 * Copies the six dimensions out of paper in whatever units it holds them; PaperSizesFactory
	 * passes millimetres.
	 */
	public PaperWrapper(String name, String prettyName, Paper paper) {
		super();

		this.name = name;
		this.prettyName= prettyName;

		this.height = paper.getHeight();
		this.width = paper.getWidth();
		this.imageableHeight = paper.getImageableHeight();
		this.imageableWidth = paper.getImageableWidth();
		this.imageableX = paper.getImageableX();
		this.imageableY = paper.getImageableY();
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("PaperWrapper [")
			.append("width=")
			.append(width)
			.append(", height=")
			.append(height)
			.append(", imageableX=")
			.append(imageableX)
			.append(", imageableY=")
			.append(imageableY)
			.append(", imageableWidth=")
			.append(imageableWidth)
			.append(", imageableHeight=")
			.append(imageableHeight)
			.append(", name=")
			.append(this.name)
			.append("]")
			.toString();
	}

	/**
	 * Width and height must both be within tolerance. The arguments must be in the same units as
	 * the stored size.
	 */
	public boolean sameAs(double pfWidth, double pfHeight) {
		if (!this.isSame(pfWidth, width)) {
			return false;
		}

		if (!this.isSame(pfHeight, height)) {
			return false;
		}

		return true;
	}

	/**
	 * Truncates both values toward zero and accepts a whole-unit difference under 5. For example,
	 * 210.9 vs 214.2 gives 210 and 214, a difference of 4, so true; 209.9 vs 215.9 gives 209 and
	 * 215, a difference of 6, so false.
	 */
	private boolean isSame(double first, double second) {
		int firstInt = (int)first;
		int secondInt = (int)second;

		int diff = Math.abs(firstInt - secondInt);

		if (diff < 5)  {
			return true;
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes the same six fields that equals compares, each folded from its 64-bit pattern, so
		// equal wrappers hash alike.
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(height);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(imageableHeight);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(imageableWidth);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(imageableX);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(imageableY);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(width);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PaperWrapper other = (PaperWrapper) obj;
		// Comparing bit patterns treats NaN as equal to itself and 0.0 as different from -0.0,
		// consistent with hashCode.
		if (Double.doubleToLongBits(height) != Double.doubleToLongBits(other.height)) {
			return false;
		}
		if (Double.doubleToLongBits(imageableHeight) != Double.doubleToLongBits(other.imageableHeight)) {
			return false;
		}
		if (Double.doubleToLongBits(imageableWidth) != Double.doubleToLongBits(other.imageableWidth)) {
			return false;
		}
		if (Double.doubleToLongBits(imageableX) != Double.doubleToLongBits(other.imageableX)) {
			return false;
		}
		if (Double.doubleToLongBits(imageableY) != Double.doubleToLongBits(other.imageableY)) {
			return false;
		}
		if (Double.doubleToLongBits(width) != Double.doubleToLongBits(other.width)) {
			return false;
		}
		return true;
	}
}
