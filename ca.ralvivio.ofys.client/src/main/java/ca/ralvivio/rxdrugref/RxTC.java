/*
 * Holder for one therapeutic class entry: class id, class name and the DIN it was found for.
 */
package ca.ralvivio.rxdrugref;

public class RxTC {
	public String id;
	public String name;
	public String din;
	
	public RxTC(String id, String name, String din) {
		this.id = id;
		this.name = name;
		this.din = din;
	}

	@Override
	public String toString() {
		// The DIN is left out of this text.
		return String.format("RxTC [id=%s, name=%s]", id, name);
	}
	
	
}
