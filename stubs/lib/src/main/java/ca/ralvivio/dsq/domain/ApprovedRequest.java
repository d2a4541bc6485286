/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import ca.ralvivio.dsq.signature.Signature;

import java.io.Serializable;

public class ApprovedRequest<T extends Serializable> implements Serializable {
	public ToBeApprovedRequest<T> request;
	public Signature approval;

	public ApprovedRequest(ToBeApprovedRequest<T> request, Signature approval) {
		this.request = request;
		this.approval = approval;
	}
}
