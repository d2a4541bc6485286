/*
 * Holds up to four image names, one per corner, in a serializable value object. The fields are
 * public and also reachable through getters and setters. equals and hashCode compare all four,
 * each allowing null, and clone makes a field-by-field copy. NULL_DECORATORS is a shared instance
 * with every corner null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICloneable;

import java.io.Serializable;

public final class XImageDecorator implements Serializable, ICloneable {
	/**
	 * Equal to any instance whose four names are all null, and its hash code is 923521, as traced
	 * in hashCode.
	 */
	public static final XImageDecorator NULL_DECORATORS = new XImageDecorator(
			null, null, null, null);

	private static final long serialVersionUID = 1L;

	public String topRightImageName;

	public String topLeftImageName;

	public String bottomRightImageName;

	public String bottomLeftImageName;

	public XImageDecorator() {
	}

	/**
	 * Parameters come as top right, top left, bottom left, bottom right, an order unlike the field
	 * declarations that matches toString; swapping the last two at a call site silently swaps the
	 * bottom corners.
	 */
	public XImageDecorator(final String aTopRightImageName,
			final String aTopLeftImageName, final String aBottomLeftImageName,
			final String aBottomRightImageName) {
		topRightImageName = aTopRightImageName;
		topLeftImageName = aTopLeftImageName;
		bottomLeftImageName = aBottomLeftImageName;
		bottomRightImageName = aBottomRightImageName;
	}

	public String getTopRightImageName() {
		return topRightImageName;
	}

	public void setTopRightImageName(final String aTopRightImageName) {
		topRightImageName = aTopRightImageName;
	}

	public String getTopLeftImageName() {
		return topLeftImageName;
	}

	public void setTopLeftImageName(final String aTopLeftImageName) {
		topLeftImageName = aTopLeftImageName;
	}

	public String getBottomRightImageName() {
		return bottomRightImageName;
	}

	public void setBottomRightImageName(final String aBottomRightImageName) {
		bottomRightImageName = aBottomRightImageName;
	}

	public String getBottomLeftImageName() {
		return bottomLeftImageName;
	}

	public void setBottomLeftImageName(final String aBottomLeftImageName) {
		bottomLeftImageName = aBottomLeftImageName;
	}

	@Override
	public int hashCode() {
		// Each step multiplies by 31 and adds the next field's hash, with null counting as 0, in
		// the order equals checks them; with all four null the result goes 1, 31, 961, 29791,
		// 923521.
		int result = 1;
		result = 31 * result
				+ (bottomLeftImageName == null ? 0 : bottomLeftImageName
						.hashCode());
		result = 31 * result
				+ (bottomRightImageName == null ? 0 : bottomRightImageName
						.hashCode());
		result = 31 * result
				+ (topLeftImageName == null ? 0 : topLeftImageName.hashCode());
		result = 31 * result
				+ (topRightImageName == null ? 0 : topRightImageName.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Because the class is final, instanceof admits only XImageDecorator itself, which keeps
		// equals symmetric.
		if (!(obj instanceof XImageDecorator)) {
			return false;
		}
		final XImageDecorator other = (XImageDecorator) obj;
		if (bottomLeftImageName == null) {
			if (other.bottomLeftImageName != null) {
				return false;
			}
		} else if (!bottomLeftImageName.equals(other.bottomLeftImageName)) {
			return false;
		}
		if (bottomRightImageName == null) {
			if (other.bottomRightImageName != null) {
				return false;
			}
		} else if (!bottomRightImageName.equals(other.bottomRightImageName)) {
			return false;
		}
		if (topLeftImageName == null) {
			if (other.topLeftImageName != null) {
				return false;
			}
		} else if (!topLeftImageName.equals(other.topLeftImageName)) {
			return false;
		}
		if (topRightImageName == null) {
			if (other.topRightImageName != null) {
				return false;
			}
		} else if (!topRightImageName.equals(other.topRightImageName)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// Prints the corners in the constructor's argument order, not the field order.
		return String
				.format(
						"XImageDecorator [TopRight=%s, TopLeft=%s, BottonLeft=%s, BottomRight=%s]",
						topRightImageName, topLeftImageName,
						bottomLeftImageName, bottomRightImageName);
	}

	@Override
	public XImageDecorator clone() {
		try {
			// Object.clone copies the four references; sharing them is enough because String
			// values cannot change.
			return (XImageDecorator) super.clone();
		} catch (final CloneNotSupportedException e) {
			// Object.clone throws CloneNotSupportedException only for a class that is not
			// Cloneable; here it becomes an unchecked InternalError, so callers need no try block.
			throw new InternalError(e.getMessage());
		}
	}
}
