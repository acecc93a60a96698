/*
 * Tests the 7.0 core in-process with the FactoryManager and MessageSource made by plain
 * DscSignerAppApplication instances, without starting Spring. Every call passes the Hindi locale,
 * and assertError compares the localizedMsg in a refusal with the message source's text for that
 * code. Each sign call sets the static version to 7.0, wraps the request in the 7.0 body, and
 * answers the PIN dialog with the given pin. Methods run in name order.
 */
package in.gov.selteza;

import static in.gov.selteza.TestToken.attribute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in.gov.selteza.dsc.xml.response.CertListResponse;
import in.gov.selteza.dsc7.DscSignerAppApplication;
import in.gov.selteza.dsc7.factory.FactoryManager;
import in.gov.selteza.dsc7.model.CryptoConstants;
import in.gov.selteza.dsc7.util.XmlUtil;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Test;
import org.springframework.context.MessageSource;

import portal.PortalStandIn;

/**
 * The 7.0 service core (certificate list, signing, a new token's certificate list) through the FactoryManager of the dscService
 * bean, in a JVM of its own whose zone is the machine's: the OCSP test runs first, so the first
 * server date after start must already be read in Indian time.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class Service70Test {

	/**
	 * Errors are checked against the Hindi texts of the message source.
	 */
	static final Locale HINDI = new Locale("hi");
	static FactoryManager service;
	static MessageSource messages;

	@BeforeAll
	static void token() throws Exception {
		TestToken.ready();
		// The bean method returns the 7.0 FactoryManager, cast here for validateAndSign and the
		// list overloads.
		service = (FactoryManager) new DscSignerAppApplication().getDscService();
		messages = new DscSignerAppApplication().messageSource();
	}

	/**
	 * serverDate is a parameter so a test can send a portal date away from now.
	 */
	static String sign(String serial, String revocationStatus, Date serverDate, String pin, boolean tamper) throws Exception {
		String xml = TestToken.request(serial, revocationStatus, serverDate, tamper);
		CryptoConstants.CURRENT_USED_VERSION = new StringBuilder("7.0");
		try (AutoCloseable hand = TestToken.answerPin(pin)) {
			return service.validateAndSign(PortalStandIn.body("7.0", xml), HINDI, messages);
		}
	}

	/**
	 * The message key is built from the code: DSCU-23 looks up "dsc.dscu-23.msg". Even refusals
	 * must carry a valid XML signature.
	 */
	static void assertError(String response, String code) throws Exception {
		assertTrue(XmlUtil.validateSignature(response));
		assertEquals("0", attribute(response, "DSCResponse", "status"));
		assertEquals(code, attribute(response, "DSCError", "errorCode"));
		assertEquals(messages.getMessage("dsc." + code.toLowerCase() + ".msg", null, HINDI),
				attribute(response, "DSCError", "localizedMsg"));
	}

	@Test
	void certificateListHoldsTheUsableCertificatesWithARevocationRequestPerChainLevel() throws Exception {
		CryptoConstants.CURRENT_USED_VERSION = new StringBuilder("7.0");
		String list;
		try (AutoCloseable hand = TestToken.answerPin(TestToken.PIN)) {
			list = service.getDscContentList(HINDI, messages);
		}
		assertTrue(XmlUtil.validateSignature(list));
		assertEquals("1", attribute(list, "Certificates", "status"));
		// Splitting on the element start isolates the GOOD certificate's detail, since attribute
		// reads only the first match.
		String good = java.util.Arrays.stream(list.split("<CertificateDetail "))
				.filter(detail -> detail.contains("serialNumber=\"" + TestToken.GOOD + "\"")).findFirst().get();
		assertTrue(good.contains("serialNumberHex=\"2000\""));
		assertTrue(good.contains("issuedTo=\"CN=Test Signer Good\""));
		assertTrue(good.contains("issuedBy=\"CN=Test Sub CA\""));
		assertTrue(good.contains("hasChain=\"true\""));
		// Split count minus one gives the number of occurrences: one revocation request each for
		// user, sub CA and root.
		assertEquals(3, good.split("<RevocationRequest>").length - 1);
		assertTrue(good.contains("<CertLevel>2</CertLevel>"));
	}

	@Test
	void signsEachContentWithRevocationGivenInTheRequest() throws Exception {
		String response = sign(TestToken.GOOD, "001", new Date(), TestToken.PIN, false);
		TestToken.assertSignedBoth(response);
		// Three CRL file names, one per chain level, where 6.1 checks a single level2.crl.
		assertEquals(3, response.split("<CrlFileName>").length - 1);
	}

	@Test
	void asksTheOcspResponderWhenTheRequestCarriesNoAnswer() throws Exception {
		String good = sign(TestToken.GOOD, "000", new Date(), TestToken.PIN, false);
		assertEquals("1", attribute(good, "DSCResponse", "status"));
		assertEquals(2, TestToken.signatures(good).size());

		// Revocation found through OCSP gives the same DSCU-23 as status "002" sent in the
		// request.
		assertError(sign(TestToken.REVOKED, "000", new Date(), TestToken.PIN, false), "DSCU-23");
	}

	@Test
	void refusesEachFailureWithItsLocalizedError() throws Exception {
		assertError(sign(TestToken.REVOKED, "002", new Date(), TestToken.PIN, false), "DSCU-23");
		// A server date 2 × 3,600,000 ms, that is two hours, ahead of now is refused with DSCU-20.
		assertError(sign(TestToken.GOOD, "001", new Date(System.currentTimeMillis() + 2 * 3600_000L), TestToken.PIN, false),
				"DSCU-20");
		// Logout forces a new login, so the wrong PIN reaches the token.
		TestToken.logout();
		assertError(sign(TestToken.GOOD, "001", new Date(), "9999", false), "DSCU-10");
		TestToken.logout();
		assertError(sign(TestToken.GOOD, "001", new Date(), null, false), "DSCU-04");
		String tampered = sign(TestToken.GOOD, "001", new Date(), TestToken.PIN, true);
		// Only the code is checked here, not through assertError.
		assertEquals("DSCA-09", attribute(tampered, "DSCError", "errorCode"));
		assertTrue(TestToken.signatures(tampered).isEmpty());
	}

	@Test
	void ocspGivesOneAnswerPerCertificateOfAChainWithoutItsRoot() throws Exception {
		java.security.cert.CertificateFactory factory = java.security.cert.CertificateFactory.getInstance("X.509");
		java.security.cert.X509Certificate[] chain = new java.security.cert.X509Certificate[2];
		// User certificate and sub CA certificate only, read from files the token setup wrote
		// under target/token; the root is left out.
		String[] files = { "target/token/ca/good-cert.pem", "target/token/ca/sub/cert.pem" };
		for (int i = 0; i < 2; i++) {
			try (java.io.InputStream in = java.nio.file.Files.newInputStream(java.nio.file.Paths.get(files[i]))) {
				chain[i] = (java.security.cert.X509Certificate) factory.generateCertificate(in);
			}
		}
		// The checker method is not public, so it is reached by reflection; invoke with a null
		// target shows it is static.
		java.lang.reflect.Method check = Class.forName("in.gov.selteza.dsc7.factory.OcspChecker")
				.getDeclaredMethod("getOcspResponses", java.security.cert.X509Certificate[].class, String.class);
		check.setAccessible(true);
		List<?> answers = (List<?>) check.invoke(null, chain, "signing");
		// One answer per certificate given: the user certificate is GOOD and the sub CA's check
		// ends in OCSP_NOT_CHECKED_DUE_TO_EXCEPTION.
		assertEquals(2, answers.size());
		assertEquals("GOOD", ((in.gov.selteza.dsc7.model.OCSPResponseModel) answers.get(0)).getOcspStatus());
		assertEquals("OCSP_NOT_CHECKED_DUE_TO_EXCEPTION",
				((in.gov.selteza.dsc7.model.OCSPResponseModel) answers.get(1)).getOcspStatus());
	}

	@Test
	void signedXmlWithNamespacesVerifies() throws Exception {
		// A namespace-prefixed document signed by XmlUtil.sign must still verify.
		assertTrue(XmlUtil.validateSignature(XmlUtil.sign("<p:Doc xmlns:p=\"urn:example\"><p:Item v=\"1\"/></p:Doc>")));
	}

	@Test
	void listsTheCertificatesOfATokenNamedByNameAndLibrary() throws Exception {
		List<CertListResponse.CertificateDetails> details;
		try (AutoCloseable hand = TestToken.answerPin(TestToken.PIN)) {
			details = service.getDscContentList(TestToken.NAME, TestToken.LIB);
		}
		// 8192 decimal is 0x2000 hex, so the detail's hex serial reads "2000".
		assertTrue(details.stream().anyMatch(d -> d.getSerialNumber().equals(TestToken.GOOD)
				&& d.getSerialNumberHex().equals("2000") && d.isContainChain()));
	}
}
