/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import ca.ralvivio.dsq.signature.Signature;

import java.io.Serializable;

public class ToBeApprovedRequest<T extends Serializable> implements Serializable {
	public T criteria;
	public String objectId;
	public String hash;
	public String author;
	public String comment;
	public long time;

	public ToBeApprovedRequest(T criteria, String objectId, long time, String hash, String author, String comment) {
		this.criteria = criteria;
		this.objectId = objectId;
		this.time = time;
		this.hash = hash;
		this.author = author;
		this.comment = comment;
	}

	/** The request once its hash is signed by the approver. */
	public ApprovedRequest<T> toApprovedRequest(Signature approval) {
		if (approval == null) {
			throw new IllegalArgumentException("approval signature is required");
		}
		return new ApprovedRequest<T>(this, approval);
	}
}
