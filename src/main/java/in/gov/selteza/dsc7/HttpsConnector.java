/*
 * Adds extra TLS connectors to the embedded Tomcat before it starts, one per listed port. All of
 * them share one keystore, loaded once, and the default connector is left untouched.
 */
package in.gov.selteza.dsc7;

import java.io.InputStream;
import java.security.KeyStore;

import org.apache.catalina.connector.Connector;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;

/**
 * Hands the values of dsc-service-container.properties to the embedded Tomcat: when
 * signer.service.sslEnabled is true, the server also listens with TLS on each port of
 * signer.service.https.ports, with the key keyAlias of the keystore keystoreFile.
 */
@Component
public class HttpsConnector implements WebServerFactoryCustomizer<TomcatServletWebServerFactory> {

	@Autowired
	private ContainerProps containerProps;

	@Autowired
	private ResourceLoader resourceLoader;

	@Override
	public void customize(TomcatServletWebServerFactory factory) {
		// Any value other than "true" (case ignored), including null, returns here and adds no
		// HTTPS connector.
		if (!Boolean.parseBoolean(containerProps.getSslEnabled())) {
			return;
		}
		// try-with-resources closes the keystore stream once load has read it.
		try (InputStream in = resourceLoader.getResource(containerProps.getKeystoreFile()).getInputStream()) {
			KeyStore keyStore = KeyStore.getInstance(containerProps.getKeystoreType());
			keyStore.load(in, containerProps.getKeystorePassword().toCharArray());
			// Each comma-separated entry gets its own SSLHostConfig and connector, so "8443, 9443"
			// gives two connectors. An empty entry makes Integer.parseInt throw.
			for (String port : containerProps.getHttpsPorts().split(",")) {
				SSLHostConfig sslHostConfig = new SSLHostConfig();
				// UNDEFINED lets Tomcat take the certificate type from the key itself.
				SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(sslHostConfig,
						SSLHostConfigCertificate.Type.UNDEFINED);
				certificate.setCertificateKeystore(keyStore);
				certificate.setCertificateKeyAlias(containerProps.getKeyAlias());
				certificate.setCertificateKeyPassword(containerProps.getCertPassword());
				sslHostConfig.addCertificate(certificate);
				Connector connector = new Connector(TomcatServletWebServerFactory.DEFAULT_PROTOCOL);
				connector.setPort(Integer.parseInt(port.trim()));
				connector.setScheme("https");
				connector.setSecure(true);
				connector.setProperty("SSLEnabled", "true");
				connector.addSslHostConfig(sslHostConfig);
				factory.addAdditionalTomcatConnectors(connector);
			}
		} catch (Exception e) {
			// Any failure, such as a wrong password, a missing file or a bad port, is rethrown
			// unchecked out of customize.
			throw new IllegalStateException("The HTTPS keystore could not be loaded.", e);
		}
	}
}
