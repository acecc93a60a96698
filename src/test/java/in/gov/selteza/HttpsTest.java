/*
 * Starts the server with TLS enabled on the fixed port 55199 and fetches isLive from it over
 * HTTPS. The client trusts only the certificates in the bundled token-service.p12, so the
 * handshake succeeds only if the server presents a certificate that store vouches for.
 */
package in.gov.selteza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in.gov.selteza.dsc7.DscSignerAppApplication;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/** HTTPS: with sslEnabled true the server also answers over TLS on the configured port. */
@SpringBootTest(classes = DscSignerAppApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
		properties = { "signer.service.sslEnabled=true", "signer.service.https.ports=55199" })
class HttpsTest {

	@Test
	void isLiveAnswersOverTlsTrustingTheShippedCertificate() throws Exception {
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		// The store password must match the one the resource was made with, or load fails.
		try (InputStream in = getClass().getResourceAsStream("/token-service.p12")) {
			trusted.load(in, "changeit".toCharArray());
		}
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(trusted);
		SSLContext tls = SSLContext.getInstance("TLS");
		// No key managers, because no client certificate is sent; the null random source selects
		// the default.
		tls.init(null, trust.getTrustManagers(), null);

		// The JDK drops a caller-set Host header unless this property is true.
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
		HttpsURLConnection connection = (HttpsURLConnection) new URL("https://localhost:55199/check/isLive").openConnection();
		connection.setSSLSocketFactory(tls.getSocketFactory());
		// Uses the host name the request filter accepts; HttpTest shows other hosts get 401.
		connection.setRequestProperty("Host", "token-service.example");
		assertEquals(200, connection.getResponseCode());
		assertTrue(new String(connection.getInputStream().readAllBytes()).endsWith("version : 7.0.1"));
	}
}
