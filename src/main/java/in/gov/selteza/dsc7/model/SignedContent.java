/*
 * Serializable holder that bundles signed bytes with public and secret key bytes, optionally a
 * SignedObject, and an encode flag. Every constructor stamps date with the current time, and
 * setDate can replace it. The four constructors differ only in whether signedObject and encode are
 * given; when omitted they stay null and false.
 */
package in.gov.selteza.dsc7.model;

import java.io.Serializable;
import java.security.SignedObject;
import java.util.Date;

public class SignedContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date date;

	private SignedObject signedObject;

	/**
	 * The arrays are stored and returned by reference, so a caller that changes one after handing
	 * it over also changes this object's content.
	 */
	private byte[] signedData;
	private byte[] publicKey;
	private byte[] secretKey;
	private boolean encode;

	public SignedContent(SignedObject signedObject, byte[] signedData, byte[] publicKey, byte[] secretKey,
			boolean encode) {
		this.signedObject = signedObject;
		this.signedData = signedData;
		this.publicKey = publicKey;
		this.secretKey = secretKey;
		// Set when the holder is built, not taken from the signed data.
		this.date = new Date();
		this.encode = encode;
	}

	public SignedContent(SignedObject signedObject, byte[] signedData, byte[] publicKey, byte[] secretKey) {
		this.signedObject = signedObject;
		this.signedData = signedData;
		this.publicKey = publicKey;
		this.secretKey = secretKey;
		this.date = new Date();
	}

	public SignedContent(byte[] signedData, byte[] publicKey, byte[] secretKey, boolean encode) {
		this.signedData = signedData;
		this.publicKey = publicKey;
		this.secretKey = secretKey;
		this.date = new Date();
		this.encode = encode;
	}

	public SignedContent(byte[] signedData, byte[] publicKey, byte[] secretKey) {
		this.signedData = signedData;
		this.publicKey = publicKey;
		this.secretKey = secretKey;
		this.date = new Date();
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public SignedObject getSignedObject() {
		return signedObject;
	}

	public void setSignedObject(SignedObject signedObject) {
		this.signedObject = signedObject;
	}

	public byte[] getSignedData() {
		return signedData;
	}

	public void setSignedData(byte[] signedData) {
		this.signedData = signedData;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	public byte[] getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(byte[] secretKey) {
		this.secretKey = secretKey;
	}

	public boolean isEncode() {
		return encode;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}
}
