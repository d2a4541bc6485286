/*
 * Serializable result of producing a report: its ReportProperties plus an ordered list of
 * XFinishedDocument entries. The first entry acts as the main document for getDocument and
 * setDocument, addDocument appends more, and iteration yields only the raw byte arrays in list
 * order.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class XFinishedReport implements Serializable, Iterable<byte[]> {

	private static final long serialVersionUID = -1337297646953120167L;

	private ReportProperties properties;
	private final List<XFinishedDocument> documents = new ArrayList<>();

	public XFinishedReport(ReportProperties properties) {
		this.properties = properties;
	}

	public XFinishedReport(byte[] document, ReportProperties properties) {
		// A null document leaves the list empty, so getDocument then returns null.
		if (document != null) {
			this.documents.add(new XFinishedDocument(document));
		}
		this.properties = properties;
	}

	public List<XFinishedDocument> getDocuments() {
		return this.documents;
	}

	public byte[] getDocument() {
		if (this.documents.isEmpty()) {
			return null;
		}
		return this.documents.get(0).data;
	}

	public void setDocument(byte[] document) {
		if (this.documents.isEmpty()) {
			this.documents.add(new XFinishedDocument(document));
		} else {
			// Replaces only the first entry and keeps the later ones; the new entry has no name
			// and no keys.
			this.documents.set(0, new XFinishedDocument(document));
		}
	}

	public void addDocument(XFinishedDocument document) {
		this.documents.add(document);
	}

	public void addDocument(byte[] document) {
		this.documents.add(new XFinishedDocument(document));
	}

	public ReportProperties getProperties() {
		return this.properties;
	}

	public void setProperties(ReportProperties properties) {
		this.properties = properties;
	}

	@Override
	public Iterator<byte[]> iterator() {
		// Iterates over a separate list built at this call, so later changes to documents do not
		// reach an iterator already returned.
		ArrayList<byte[]> list = new ArrayList<>(this.documents.size());
		for (XFinishedDocument d : this.documents) {
			list.add(d.data);
		}
		return list.iterator();
	}

}
