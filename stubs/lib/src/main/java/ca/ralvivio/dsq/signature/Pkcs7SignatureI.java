/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.signature;

public class Pkcs7SignatureI extends Pkcs7Signature {

	public Pkcs7SignatureI(String niu) {
		super(niu);
	}
}
