/*
 * Maps angles to quarter turns; fromInt folds negative angles onto their positive equal, e.g. -90
 * gives R_270, and any other value gives R_0.
 */
package ca.ralvivio.ofys.ui.scan.scan;

public enum ImageRotation {

	R_0(0),R_90(90),R_180(180),R_270(270);

	public final int intValue;

	private ImageRotation(int i) {
		this.intValue = i;
	}

	public static ImageRotation fromInt(final int imageRotation) {
		switch (imageRotation) {
		case 180:
		case -180:
			return R_180;
		case 90:
		case -270:
			return R_90;
		case 270:
		case -90:
			return R_270;

		default:
			return R_0;
		}
	}

}
