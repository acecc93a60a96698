package in.gov.selteza.dsc7.crl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import sun.security.x509.CRLDistributionPointsExtension;
import sun.security.x509.DistributionPoint;
import sun.security.x509.GeneralName;
import sun.security.x509.X509CRLImpl;
import sun.security.x509.X509CertImpl;

/**
 * Downloads a certificate's CRL from its distribution points and looks the certificate up in it.
 * Each instance holds the last distribution point URL it saw as mutable state.
 */
public class CrlChecker {
	private CertificateFactory certificateFactory;
	private String currentUrl;

	public CrlChecker() {

		try {
			certificateFactory = CertificateFactory.getInstance("x.509");
		} catch (CertificateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the certificate has no CRL distribution points extension, or when no URI
	 * yields a CRL. A URI that fails is passed over for the next; only the first URI that yields a
	 * CRL is used, but currentUrl ends up holding the last URI listed. The
	 * cast sits outside the try, so a certificate that is not an X509CertImpl fails with
	 * ClassCastException rather than CRLException.
	 */
	public X509CRLImpl fetchCrl(X509Certificate certificate) throws CRLException {
		final CRLDistributionPointsExtension pointsExt = ((X509CertImpl) certificate).getCRLDistributionPointsExtension();
		if (pointsExt == null) {
			return null;
		} else {
			try {
				@SuppressWarnings("unchecked")
				final List<DistributionPoint> distributionPoints = pointsExt.get(CRLDistributionPointsExtension.POINTS);
				X509CRLImpl result = null;

				for (DistributionPoint distributionPoint : distributionPoints) {
					for (GeneralName generalName : distributionPoint.getFullName().names()) {
						final String name = generalName.toString();
						// Relies on a URI general name's text form starting with "URIName: ".
						// Other name forms are skipped.
						if (name.startsWith("URIName: ")) {
							final String crlUrl = name.substring("URIName: ".length());
							setCurrentUrl(crlUrl);

							if (result == null) {
								try {
									InputStream input = openUrlStream(crlUrl);
									try {
										result = (X509CRLImpl) certificateFactory.generateCRL(input);
									} finally {
										input.close();
									}
								} catch (Exception e) {
									// this point failed; a later one may still give the CRL
									e.printStackTrace();
								}
							}
						}
					}
				}
				return result;
			} catch (final Exception e) {
				throw new CRLException(e);
			}
		}
	}

	public InputStream openUrlStream(final String url) throws CRLException { 
		InputStream inputStream = null;
		try {
			
			URL location = new URL(url);
			if(url.contains("https")) {
				HttpsURLConnection con = (HttpsURLConnection) location.openConnection();
				
				con.connect();
				inputStream = con.getInputStream();
			}else {
				URLConnection connection = location.openConnection();
				connection.setDoInput(true);
				connection.connect();
				inputStream = connection.getInputStream();
			}
			
			
		} catch (IOException e) {
			
			e.printStackTrace();
			throw new CRLException(e);
		}

		return inputStream;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}

	/**
	 * Returns "NOT REVOKED", "REVOKED" or "NETWORK ISSUE", not the codes in CertRevokedConstants.
	 * Any CRLException, including a parse failure, and a missing or out-of-date CRL map to
	 * "NETWORK ISSUE".
	 */
	public String checkRevocation(X509Certificate certificate) {
		X509CRLImpl x509crl = null;
		String result="";
		try {
			x509crl = this.fetchCrl(certificate);
			// no CRL, or one past its next update, cannot tell the status
			if (x509crl == null || (x509crl.getNextUpdate() != null && x509crl.getNextUpdate().before(new Date()))) {
				throw new CRLException("No current CRL found for the certificate.");
			}
			X509CRLEntry crlentry = x509crl.getRevokedCertificate(certificate);
			if (crlentry == null) {
				result = "NOT REVOKED";
			} else {
				result = "REVOKED";
			}
		} catch (CRLException e) {
			e.printStackTrace();
			result = "NETWORK ISSUE";
		}

		return result;
	}


}
