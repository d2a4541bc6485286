/*
 * Immutable holder for text produced by Base64 decoding, with shared constants for an empty result
 * and a null result.
 */
package ca.ralvivio.ofys.client.base64;

public class Base64DecodedString {

	public final static Base64DecodedString BLANK = new Base64DecodedString();
	/**
	 * Wraps null, so getDecoded returns null.
	 */
	public final static Base64DecodedString NULL = new Base64DecodedString(null);

	private final String decoded;

	public Base64DecodedString() {
		decoded = "";
	}

	public Base64DecodedString(String decoded) {
		super();
		this.decoded = decoded;
	}

	public String getDecoded() {
		return decoded;
	}

	@Override
	public String toString() {
		return "Base64DecodedString [decoded=" + decoded + "]";
	}

}
