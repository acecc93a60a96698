/*
 * Stand-in for the portal and its server, which call the Digital Signer Service from their web
 * pages. It builds a DSCRequest XML from its arguments, signs it enveloped with the key of
 * signerCert.pfx (through the program's XmlUtil, as the portal's server does with the same key),
 * Base64-encodes it for version 7.0, sends it with "Host: token-service.example" to this machine
 * and prints the response. It also asks for the certificate list in either version.
 *
 * Run: java -cp target/digital-signer-service-7.0.jar -Dloader.main=portal.PortalStandIn \
 *        org.springframework.boot.loader.launch.PropertiesLauncher COMMAND ...
 *   list VERSION
 *   sign VERSION SERIAL CHAIN_SERIALS REVOCATION_STATUS FILE...
 * CHAIN_SERIALS are the decimal serials of the chain levels (comma separated, from the list);
 * REVOCATION_STATUS is the portal's CRL answer: 001 good, 002 revoked, any other value (e.g. 000)
 * leaves the check to OCSP. The service URL is the system property portal.url
 * (default http://127.0.0.1:55103).
 */
package portal;

import in.gov.selteza.dsc7.util.XmlUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PortalStandIn {

	static {
		// lets HttpURLConnection send the Host header of the portal's service name
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
	}

	public static final String HOST = "token-service.example";

	public static void main(String[] args) throws Exception {
		String[] response;
		if (args[0].equals("list")) {
			response = send("GET", "/dsc/getCertList", args[1], null);
		} else {
			List<byte[]> contents = new ArrayList<>();
			for (int i = 5; i < args.length; i++) {
				contents.add(Files.readAllBytes(Paths.get(args[i])));
			}
			String xml = XmlUtil.sign(buildRequest("TXN-" + System.currentTimeMillis(), args[2], serverDate(new Date()),
					"SIGNING", args[3].split(","), args[4], hashes(contents)));
			response = send("POST", "/dsc/signer_service", args[1], body(args[1], xml));
		}
		System.out.println("HTTP " + response[0]);
		System.out.println(response[1]);
		if (response[1].contains("Signature")) {
			System.out.println("response signature valid: " + XmlUtil.validateSignature(response[1]));
		}
	}

	/** The server date in the service's format and zone. */
	public static String serverDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("Asia/Calcutta"));
		return format.format(date);
	}

	/** Base64 of the SHA-256 hash of each content, as the portal sends what is to be signed. */
	public static List<String> hashes(List<byte[]> contents) throws Exception {
		List<String> hashes = new ArrayList<>();
		for (byte[] content : contents) {
			hashes.add(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(content)));
		}
		return hashes;
	}

	/**
	 * The unsigned request. The revocation part carries the portal's CRL answer for every chain
	 * level, in the 7.0 attributes and in the Revocation element both versions read.
	 */
	public static String buildRequest(String txnId, String serial, String serverDate, String purpose,
			String[] chainSerials, String revocationStatus, List<String> hashes) {
		StringBuilder xml = new StringBuilder("<DSCRequest txnId=\"" + txnId + "\" serialNumber=\"" + serial
				+ "\" serverDate=\"" + serverDate + "\" purpose=\"" + purpose + "\" revocationType=\"CRL\" revocationStatus=\""
				+ revocationStatus + "\" revokedMsg=\"" + ("002".equals(revocationStatus) ? "Certificate revoked by the CA." : "")
				+ "\"><ContentsToSign>");
		for (int i = 0; i < hashes.size(); i++) {
			xml.append("<Content contentId=\"" + (i + 1) + "\" contentValue=\"" + hashes.get(i) + "\" contentType=\"TEXT\"/>");
		}
		xml.append("</ContentsToSign><Revocation status=\"1\">");
		for (int level = 0; level < chainSerials.length; level++) {
			xml.append("<RevocationResponse serialNumber=\"" + chainSerials[level] + "\" certLevel=\"" + level
					+ "\" revokedStatus=\"" + revocationStatus + "\"><CrlFileName>level" + level
					+ ".crl</CrlFileName><CrlFile></CrlFile></RevocationResponse>");
		}
		return xml.append("</Revocation></DSCRequest>").toString();
	}

	/** Version 7.0 takes the signed XML Base64-encoded; 6.1 takes it as it is. */
	public static String body(String version, String signedXml) {
		return "7.0".equals(version) ? Base64.getEncoder().encodeToString(signedXml.getBytes(StandardCharsets.UTF_8)) : signedXml;
	}

	/** Sends one request and returns the status code and the body. */
	public static String[] send(String method, String path, String version, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				System.getProperty("portal.url", "http://127.0.0.1:55103") + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Host", HOST);
		connection.setRequestProperty("Accept-Language", System.getProperty("portal.language", "en"));
		if (version != null && !version.isEmpty()) {
			connection.setRequestProperty("version", version);
		}
		connection.setReadTimeout(600000);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/plain");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		int code = connection.getResponseCode();
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(text);
		}
		return new String[] { String.valueOf(code), text.toString(StandardCharsets.UTF_8) };
	}
}
