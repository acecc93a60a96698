/*
 * Loads container settings from dsc-service-container.properties on the classpath into plain
 * String fields, one per signer.service key. Each field is filled through an @Value setter and
 * read back through a getter. No value is parsed or checked here, so settings such as the port
 * list, timeout and SSL flag arrive as raw text and callers must convert them.
 */
package in.gov.selteza.dsc7;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("classpath:dsc-service-container.properties")
@ConfigurationProperties
public class ContainerProps {

	private String sslEnabled;

	private String keystoreFile;

	private String keyAlias;

	private String keystoreType;

	private String keystorePassword;

	private String certPassword;

	private String httpsPorts;

	private String passWindowTimeOut;

	public String getSslEnabled() {

		return sslEnabled;
	}

	/**
	 * The placeholder has no default, so if the key is absent Spring fails to resolve it when the
	 * bean is created.
	 */
	@Value("${signer.service.sslEnabled}")
	public void setSslEnabled(final String sslEnabled) {

		this.sslEnabled = sslEnabled;
	}

	public String getKeystoreFile() {

		return keystoreFile;
	}

	@Value("${signer.service.keystoreFile}")
	public void setKeystoreFile(final String keystoreFile) {

		this.keystoreFile = keystoreFile;
	}

	public String getKeyAlias() {

		return keyAlias;
	}

	@Value("${signer.service.keyAlias}")
	public void setKeyAlias(final String keyAlias) {

		this.keyAlias = keyAlias;
	}

	public String getKeystoreType() {

		return keystoreType;
	}

	@Value("${signer.service.keystoreType}")
	public void setKeystoreType(final String keystoreType) {

		this.keystoreType = keystoreType;
	}

	public String getKeystorePassword() {

		return keystorePassword;
	}

	@Value("${signer.service.keystorePassword}")
	public void setKeystorePassword(final String keystorePassword) {

		this.keystorePassword = keystorePassword;
	}

	public String getCertPassword() {

		return certPassword;
	}

	@Value("${signer.service.certPassword}")
	public void setCertPassword(final String certPassword) {

		this.certPassword = certPassword;
	}

	public String getHttpsPorts() {

		return httpsPorts;
	}

	/**
	 * Kept as one unsplit string, so a value holding several ports is returned exactly as written.
	 */
	@Value("${signer.service.https.ports}")
	public void setHttpsPorts(final String httpsPorts) {

		this.httpsPorts = httpsPorts;
	}

	public String getPassWindowTimeOut() {

		return passWindowTimeOut;
	}

	@Value("${signer.service.password-window.timeout}")
	public void setPassWindowTimeOut(final String passWindowTimeOut) {

		this.passWindowTimeOut = passWindowTimeOut;
	}

}
