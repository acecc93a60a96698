/*
 * Maps each key-usage constant to a display label read through getUsage. The first nine constants
 * carry the X.509 keyUsage names in that standard's bit order.
 */
package in.gov.selteza.dsc.util;

public enum EnumDSCUsage {

	digitalSignature("Digital Signing"),
	nonRepudiation("Non Repudiation"),
	keyEncipherment("Key Encipherment"),
	dataEncipherment("Data Encipherment"),
	keyAgreement("Key Agreement"),
	keyCertSign("Key CertSign"),
	cRLSign("CRL Sign"),
	encipherOnly("Encipher Only"),
	decipherOnly("Decipher Only"),
	invalidUsage("Invalid Usage");

	String usage;

	EnumDSCUsage(String usage) {
		this.usage = usage;
	}

	public String getUsage() {
		return usage;
	}

	/**
	 * Enum constants are single shared objects, so a new label is seen by every user of that
	 * constant for the rest of the run.
	 */
	public void setUsage(String usage) {
		this.usage = usage;
	}
}
