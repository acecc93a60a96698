/*
 * Maps X.509 key usage flag names, plus invalidUsage, to display labels. The label field is
 * mutable, so setUsage changes it for every user of that constant.
 */
package in.gov.selteza.dsc7.util;

public enum EnumDSCUsage {
	digitalSignature("Digital Signing"), nonRepudiation("Non Repudiation"), keyEncipherment(
			"Key Encipherment"), dataEncipherment("Data Encipherment"), keyAgreement(
					"Key Agreement"), keyCertSign("Key CertSign"), cRLSign("CRL Sign"), encipherOnly(
							"Encipher Only"), decipherOnly("Decipher Only"), invalidUsage("Invalid Usage");

	String usage;

	private EnumDSCUsage(String usage) {
		this.usage = usage;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}
}
