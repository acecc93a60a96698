/*
 * Loads three signer settings from cross-domain.properties on the classpath into String fields
 * through @Value setters, without parsing or validating them.
 */
package in.gov.selteza.dsc7;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("classpath:cross-domain.properties")
@ConfigurationProperties 
public class CrossDomainProps {

	private String dsc ;
	private String checkIsLive ;
	private String domainList ;
 
	public String getDsc() {

		return dsc;
	}

	@Value("${signer.dsc}")
	public void setDsc(final String dsc) {

		this.dsc = dsc;
	}

	public String getDomainList() {

		return domainList;
	}

	@Value("${signer.domainList}")
	public void setDomainList(final String domainList) {

		this.domainList = domainList;
	}

	public String getCheckIsLive() {

		return checkIsLive;
	}

	/**
	 * Bound to signer.check rather than a key matching the field name, and the value stays a raw
	 * string, not a boolean.
	 */
	@Value("${signer.check}")
	public void setCheckIsLive(final String checkIsLive) {

		this.checkIsLive = checkIsLive;
	}

}
