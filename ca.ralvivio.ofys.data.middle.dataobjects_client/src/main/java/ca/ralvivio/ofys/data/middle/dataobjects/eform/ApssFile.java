/*
 * Packages a titled file for transfer: the raw bytes become Base64 text in data, and hash carries
 * a SHA-1 digest of those bytes.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

public final class ApssFile implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	public String url;
	public String data;
	public String hash;
	
	public ApssFile() {	}
	
	public ApssFile(String title, byte[] document) throws Exception {
		this.title = title;
		data = Base64.encodeBase64String(document);
		// The digest is taken over the raw bytes, not the Base64 text, then Base64-encoded and
		// trimmed; url stays null here.
		hash = Base64.encodeBase64String(computeHash(document)).trim();
	}

	/**
	 * A fresh MessageDigest per call, so no digest state is shared between instances.
	 */
	private byte[] computeHash(byte[] b) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(b);
		return md.digest();
	}

	@Override
	public String toString() {
		return "ApssFile [title=" + title + ", url=" + url + "]";
	}
}
