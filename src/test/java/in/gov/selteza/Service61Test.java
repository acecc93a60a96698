/*
 * Exercises the 6.1 service core in-process, with no HTTP server, through one FactoryManager
 * shared by every test. The default zone is set to Indian time before the token is prepared, and
 * each call sets the static CURRENT_USED_VERSION to 6.1 and runs under a PIN-answering thread.
 * Responses are checked as text through TestToken's regex helpers. The tests cover the signed
 * certificate list, signing with revocation supplied or fetched, the error codes for each refusal,
 * a broken token library, and the certificate and revocation helpers.
 */
package in.gov.selteza;

import static in.gov.selteza.TestToken.attribute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in.gov.selteza.dsc.factory.FactoryManager;
import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc.xml.response.CertListResponse;
import in.gov.selteza.dsc.xml.response.RevocationResponse;
import in.gov.selteza.dsc7.model.CryptoConstants;
import in.gov.selteza.dsc7.util.FileOperation;
import in.gov.selteza.dsc7.util.XmlUtil;

import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


/** The 6.1 service core (certificate list, signing, the dscService bean's helpers) through the FactoryManager that the dscService6 bean makes. */
class Service61Test {

	/**
	 * Built after TestToken.ready so it sees the registered default token.
	 */
	static FactoryManager service;

	@BeforeAll
	static void token() throws Exception {
		// 6.1 reads the portal's server date in the computer's zone: an Indian desktop
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
		TestToken.ready();
		service = new FactoryManager();
	}

	/**
	 * A null pin makes the PIN hand press Cancel. With tamper set, contentId 2 becomes 9 after the
	 * portal signed the request, so the request's XML signature no longer matches.
	 */
	static String sign(String serial, String revocationStatus, String pin, boolean tamper) throws Exception {
		String xml = TestToken.request(serial, revocationStatus, new Date(), tamper);
		// The version is a global static, so each call sets it rather than relying on the previous
		// test.
		CryptoConstants.CURRENT_USED_VERSION = new StringBuilder("6.1");
		try (AutoCloseable hand = TestToken.answerPin(pin)) {
			return service.validateDscResquest(xml);
		}
	}

	@Test
	void certificateListHoldsTheUsableCertificatesWithTheirRevocationRequests() throws Exception {
		CryptoConstants.CURRENT_USED_VERSION = new StringBuilder("6.1");
		String list;
		try (AutoCloseable hand = TestToken.answerPin(TestToken.PIN)) {
			list = service.getDscContentList();
		}
		// The list itself comes back XML-signed by the service.
		assertTrue(XmlUtil.validateSignature(list));
		assertEquals("1", attribute(list, "Certificates", "status"));
		assertTrue(list.contains("serialNumber=\"" + TestToken.GOOD + "\""));
		// chain(GOOD)[2] is the root serial read from the generated root certificate, so the list
		// also carries a revocation request for the root.
		assertTrue(list.contains("<SerialNumber>" + TestToken.chain(TestToken.GOOD)[2] + "</SerialNumber>"));
	}

	@Test
	void signsEachContentWithRevocationGivenInTheRequest() throws Exception {
		String response = sign(TestToken.GOOD, "001", TestToken.PIN, false);
		TestToken.assertSignedBoth(response);
		// Status "001" in the request leads to a CRL entry named level2.crl in the response.
		assertTrue(response.contains("<CrlFileName>level2.crl</CrlFileName>"));
	}

	@Test
	void asksTheOcspResponderWhenTheRequestCarriesNoAnswer() throws Exception {
		String good = sign(TestToken.GOOD, "000", TestToken.PIN, false);
		assertEquals("1", attribute(good, "DSCResponse", "status"));
		// The OCSP responder answers with the bytes "GOOD", and their Base64 appears unchanged
		// inside OcspResp.
		assertTrue(good.contains("<OcspResp>" + Base64.getEncoder().encodeToString("GOOD".getBytes()) + "</OcspResp>"));

		// REVOKED through OCSP gives status 0 and no PKCS7 signatures at all.
		String revoked = sign(TestToken.REVOKED, "000", TestToken.PIN, false);
		assertEquals("0", attribute(revoked, "DSCResponse", "status"));
		assertTrue(TestToken.signatures(revoked).isEmpty());
	}

	@Test
	void refusesRevokedCertificatesWrongPinsAndBadRequestSignatures() throws Exception {
		String revoked = sign(TestToken.REVOKED, "002", TestToken.PIN, false);
		assertEquals("0", attribute(revoked, "DSCResponse", "status"));
		assertTrue(revoked.contains("revokedStatus=\"002\""));

		// Logging out first forces a fresh login, so the PIN dialog really appears and the wrong
		// PIN is tried.
		TestToken.logout();
		String wrongPin = sign(TestToken.GOOD, "001", "9999", false);
		assertEquals("0", attribute(wrongPin, "DSCResponse", "status"));
		assertEquals("DSC-21", attribute(wrongPin, "DSCResponse", "errorCode"));

		TestToken.logout();
		// Cancelling the dialog gives DSC-17, distinct from the wrong-PIN code DSC-21.
		String cancelled = sign(TestToken.GOOD, "001", null, false);
		assertEquals("0", attribute(cancelled, "DSCResponse", "status"));
		assertEquals("DSC-17", attribute(cancelled, "DSCResponse", "errorCode"));

		String tampered = sign(TestToken.GOOD, "001", TestToken.PIN, true);
		assertEquals("0", attribute(tampered, "DSCResponse", "status"));
		assertTrue(TestToken.signatures(tampered).isEmpty());

		// A serial that is not decimal digits is refused with DSC-39.
		String badSerial = sign("12ab", "001", TestToken.PIN, false);
		assertEquals("0", attribute(badSerial, "DSCResponse", "status"));
		assertEquals("DSC-39", attribute(badSerial, "DSCResponse", "errorCode"));
	}

	@Test
	void certificateListReportsTheTokenErrorInsteadOfAnEarlierList() throws Exception {
		CryptoConstants.CURRENT_USED_VERSION = new StringBuilder("6.1");
		try (AutoCloseable hand = TestToken.answerPin(TestToken.PIN)) {
			// A first successful list under the same hand proves the following failure is not
			// masked by a previous result.
			assertEquals("1", attribute(service.getDscContentList(), "Certificates", "status"));
			// a file that is there but is no PKCS#11 library
			FileOperation.getInstance().setDefaultToken("Missing", java.nio.file.Paths.get("pom.xml").toAbsolutePath().toString());
			String list = service.getDscContentList();
			assertEquals("0", attribute(list, "Certificates", "status"));
			assertEquals("DSC-19", attribute(list, "Certificates", "errorCode"));
		} finally {
			// Restores the real default token for later tests. ready does not rebuild the token
			// here, because rootSerial is already set.
			TestToken.ready();
		}
	}

	@Test
	void beanHelpersConvertCertificatesAndFoldRevocationStatus() throws Exception {
		// Round trip: the first signature yields a PEM certificate; its body, with header lines
		// and whitespace removed, parses back to a certificate whose string form equals that same
		// body. Bytes that are no PKCS#7 give null.
		String signature = TestToken.signatures(sign(TestToken.GOOD, "001", TestToken.PIN, false)).get(0);
		String pem = service.getUserCertificateFromPkcs7Response(Base64.getMimeDecoder().decode(signature));
		assertTrue(pem.startsWith("-----BEGIN CERTIFICATE-----"));
		String body = pem.replaceAll("-----[A-Z ]+-----|\\s", "");
		X509Certificate cert = (X509Certificate) service.getPublicCertFromString(body);
		assertEquals(body, service.getX509CertAsString(cert));
		assertNull(service.getUserCertificateFromPkcs7Response(new byte[] { 1, 2, 3 }));

		// Folding examples: 001,005,001 gives "001"; 001,002,003 gives "002"; 001,003,001 gives a
		// text containing "$".
		assertEquals("001", service.getRevocationStatus(revocation("001", "005", "001")));
		assertEquals("002", service.getRevocationStatus(revocation("001", "002", "003")));
		assertTrue(service.getRevocationStatus(revocation("001", "003", "001")).contains("$"));

		List<CertListResponse.CertificateDetails> details;
		try (AutoCloseable hand = TestToken.answerPin(TestToken.PIN)) {
			// Overload taking a token name and library path, returning detail objects instead of
			// XML.
			details = service.getDscContentList(TestToken.NAME, TestToken.LIB);
		}
		assertTrue(details.stream().anyMatch(d -> d.getSerialNumber().equals(TestToken.GOOD) && d.isContainChain()));
	}

	/**
	 * One RevocationResponse per status; the status goes in the third constructor argument and the
	 * other fields are fixed or null.
	 */
	static Revocation revocation(String... statuses) {
		Revocation revocation = new Revocation();
		for (String status : statuses) {
			revocation.getRevRespList().add(new RevocationResponse("1", "0", status, null, null, null, null));
		}
		return revocation;
	}
}
