/*
 * Drives the running Spring Boot server over real HTTP on a random port, mostly through
 * PortalStandIn. The default zone is set and the SoftHSM token made ready once for the class.
 * Before each test, portal.url is pointed at this server, the used-token record is cleared and the
 * log hash file deleted, so assertRecorded can only pass if that test's own request wrote them.
 * Token calls go through call, which answers any PIN dialog while the request runs.
 */
package in.gov.selteza;

import static in.gov.selteza.TestToken.attribute;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in.gov.selteza.dsc7.DscSignerAppApplication;
import in.gov.selteza.dsc7.util.FileOperation;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

import portal.PortalStandIn;

/** The HTTP calls (liveness, request filter, both protocols' list and signing) against the program's own Spring context, called as the portal calls them. */
@SpringBootTest(classes = DscSignerAppApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class HttpTest {

	/**
	 * Conf directory of the service under test; the setup deletes the log hash file here and
	 * assertRecorded checks that it comes back.
	 */
	static final Path CONF = Paths.get("target/home/DigitalSignerService-7.0.1/conf");

	@LocalServerPort
	int port;

	@BeforeAll
	static void token() throws Exception {
		// the portal's server dates are Indian time, read by 6.1 in the computer's zone
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		TestToken.ready();
	}

	@BeforeEach
	void portal() throws Exception {
		// The port is only known once the context has started, so the address is built here for
		// each test.
		System.setProperty("portal.url", "http://127.0.0.1:" + port);
		// Clearing the used token and deleting the hash file stops an earlier test's request from
		// satisfying this test's assertRecorded.
		FileOperation.getInstance().removeUsedToken();
		Files.deleteIfExists(CONF.resolve("dsc-configh.so"));
	}

	/**
	 * Keeps a thread typing TestToken.PIN into any PIN dialog the service opens until the request
	 * returns; the try-with-resources then interrupts it. Element 0 of the result is the status
	 * code as text and element 1 is the body, as the assertions read them.
	 */
	String[] call(String method, String path, String version, String body) throws Exception {
		try (AutoCloseable hand = TestToken.answerPin(TestToken.PIN)) {
			return PortalStandIn.send(method, path, version, body);
		}
	}

	/**
	 * Builds a portal-signed request for the GOOD certificate with revocation status "000" and the
	 * current date, then wraps it in the body form of the given version.
	 */
	String[] sign(String version) throws Exception {
		String xml = TestToken.request(TestToken.GOOD, "000", new Date(), false);
		return call("POST", "/dsc/signer_service", version, PortalStandIn.body(version, xml));
	}

	/** After a served request the used token is recorded and the log hash file is written. */
	void assertRecorded() {
		assertEquals(TestToken.NAME, FileOperation.getInstance().getUsedToken().getTokenName());
		assertTrue(Files.exists(CONF.resolve("dsc-configh.so")));
	}

	/**
	 * Raw connection for tests that must set their own Host header or read the error body, which
	 * PortalStandIn.send does not expose; a null host leaves the default.
	 */
	HttpURLConnection open(String method, String path, String host) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		connection.setRequestMethod(method);
		if (host != null) {
			connection.setRequestProperty("Host", host);
		}
		return connection;
	}

	@Test
	void isLiveAnswersTheVersion() throws Exception {
		String[] response = PortalStandIn.send("GET", "/check/isLive", null, null);
		assertEquals("200", response[0]);
		assertTrue(response[1].endsWith("Digital Signer Service version : 7.0.1"));
	}

	@Test
	void filterRefusesOtherHostsAndBadVersionsAndAnswersCorsForTheListedOrigins() throws Exception {
		// A version segment that is not a plain version is refused with 400.
		assertEquals("400", PortalStandIn.send("GET", "/dsc/getCertList", "../7.0", null)[0]);
		// Both foreign hosts get 401, including one whose leading labels look like the service's
		// name.
		assertEquals(401, open("GET", "/check/isLive", "elsewhere.example").getResponseCode());
		assertEquals(401, open("GET", "/check/isLive", "token-service.example.elsewhere.example").getResponseCode());
		// A port suffix on the accepted host is still accepted.
		assertEquals(200, open("GET", "/check/isLive", PortalStandIn.HOST + ":55103").getResponseCode());
		HttpURLConnection noHost = open("GET", "/dsc/getCertList", "");
		assertEquals(401, noHost.getResponseCode());
		// HttpURLConnection only gives a 4xx body through getErrorStream, so the filter's message
		// is read from there.
		assertEquals("Invalid Request.", new String(noHost.getErrorStream().readAllBytes()));

		// CORS preflight on the versioned path form: a listed Origin gets 200 and its own origin
		// echoed back, while an unlisted one gets 403 and no Allow-Origin header.
		HttpURLConnection allowed = open("OPTIONS", "/dsc/getCertList/7.0/getCertList", PortalStandIn.HOST);
		allowed.setRequestProperty("Origin", "https://portal.example");
		allowed.setRequestProperty("Access-Control-Request-Method", "GET");
		assertEquals(200, allowed.getResponseCode());
		assertEquals("https://portal.example", allowed.getHeaderField("Access-Control-Allow-Origin"));
		HttpURLConnection refused = open("OPTIONS", "/dsc/getCertList/7.0/getCertList", PortalStandIn.HOST);
		refused.setRequestProperty("Origin", "https://other.example");
		refused.setRequestProperty("Access-Control-Request-Method", "GET");
		assertEquals(403, refused.getResponseCode());
		assertNull(refused.getHeaderField("Access-Control-Allow-Origin"));
	}

	@Test
	void certificateListIn70() throws Exception {
		String[] response = call("GET", "/dsc/getCertList", "7.0", null);
		assertEquals("200", response[0]);
		assertEquals("1", attribute(response[1], "Certificates", "status"));
		// GOOD is decimal 8192, which is 0x2000, so the 7.0 list carries serialNumberHex="2000".
		assertTrue(response[1].contains("serialNumberHex=\"2000\""));
		assertRecorded();
	}

	@Test
	void certificateListWithoutVersionIs61() throws Exception {
		// With no version the 6.1 format answers: the decimal serial is present and the first
		// CertificateDetail has no serialNumberHex attribute.
		String[] response = call("GET", "/dsc/getCertList", null, null);
		assertEquals("200", response[0]);
		assertEquals("1", attribute(response[1], "Certificates", "status"));
		assertTrue(response[1].contains("serialNumber=\"" + TestToken.GOOD + "\""));
		assertNull(attribute(response[1], "CertificateDetail", "serialNumberHex"));
		assertRecorded();
	}

	@Test
	void signingIn70() throws Exception {
		String[] response = sign("7.0");
		assertEquals("200", response[0]);
		TestToken.assertSignedBoth(response[1]);
		assertRecorded();
	}

	@Test
	void signingIn61() throws Exception {
		String[] response = sign("6.1");
		assertEquals("200", response[0]);
		TestToken.assertSignedBoth(response[1]);
		// Only the 6.1 response carries a txnId on DSCResponse.
		assertNotEquals(null, attribute(response[1], "DSCResponse", "txnId"));
		assertRecorded();
	}
}
