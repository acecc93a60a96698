/*
 * Finds a certificate's CRL through its CRL distribution points extension, using the JDK's
 * internal sun.security.x509 classes, and reports the revocation status as a string.
 * checkRevocationStatus calls fetchCrl, which reads each URI distribution point and uses
 * openStream to download and parse the first CRL that succeeds. The crlUrl field is shared state
 * that fetchCrl overwrites with each URI it visits.
 */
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
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import sun.security.x509.CRLDistributionPointsExtension;
import sun.security.x509.DistributionPoint;
import sun.security.x509.GeneralName;
import sun.security.x509.X509CRLImpl;
import sun.security.x509.X509CertImpl;

public class CrlFetcher
{
	private static final Logger LOG = LogManager
			.getLogger(CrlFetcher.class);

	/**
	 * Stays null if the factory could not be created. In that case every download attempt fails
	 * inside fetchCrl's per-point catch, and fetchCrl returns null.
	 */
	private CertificateFactory certificateFactory;

	private String crlUrl;

	public CrlFetcher()
	{
		try
		{
			certificateFactory = CertificateFactory.getInstance("x.509"); //$NON-NLS-1$
		}
		catch (CertificateException e)
		{
			LOG.debug(e.getMessage() != null ? e.getMessage() : "Error: ", e); //$NON-NLS-1$
		}
	}

	/**
	 * Requires the certificate to be an X509CertImpl, because the cast is outside any try. Returns
	 * null when the extension is missing or when no point yields a CRL. Failures while reading the
	 * extension itself become a CRLException.
	 */
	public X509CRLImpl fetchCrl(X509Certificate cert) throws CRLException
	{
		X509CertImpl certImpl = (X509CertImpl) cert;
		CRLDistributionPointsExtension ext = certImpl
				.getCRLDistributionPointsExtension();
		X509CRLImpl crl = null;
		if (ext != null)
		{
			try
			{
				Iterator<DistributionPoint> distributionPoints = ext
						.get(CRLDistributionPointsExtension.POINTS).iterator();

				while (distributionPoints.hasNext())
				{
					// Every point is visited even after a CRL has been parsed, so crlUrl ends up
					// as the last URI in the extension, which may not be the one that served the
					// CRL.
					DistributionPoint distributionPoint = distributionPoints
							.next();
					for (GeneralName dpName : distributionPoint
							.getFullName().names())
					{
						String url = dpName.toString();
						// Only URI names are used. Their string form is "URIName: " followed by
						// the URI, and the prefix is cut off before use.
						if (url.startsWith("URIName: ")) //$NON-NLS-1$
						{
							url = url.substring("URIName: ".length()); //$NON-NLS-1$
							this.setCrlUrl(url);
							// After one point has produced a CRL, later URIs are recorded in
							// crlUrl but not downloaded.
							if (crl == null)
							{
								try
								{
									InputStream crlis = openStream(url);
									try
									{
										crl = (X509CRLImpl) certificateFactory
												.generateCRL(crlis);
									}
									finally
									{
										// Closes the stream whether or not parsing succeeded.
										crlis.close();
									}
								}
								catch (Exception e)
								{
									// this point failed; a later one may still give the CRL
									LOG.debug(e.getMessage() != null ? e.getMessage() : "Error: ", e); //$NON-NLS-1$
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				LOG.debug(
						e.getMessage() != null ? e.getMessage() : "Error: ", e); //$NON-NLS-1$
				throw new CRLException(e);
			}
		}
		return crl;
	}

	/**
	 * Opens a connection and returns its input stream, and the caller must close that stream. URLs
	 * that contain "https" go through an HttpsURLConnection; all other URLs go through a plain
	 * URLConnection with input enabled. Any IOException is wrapped in a CRLException.
	 */
	public InputStream openStream(String crlUrl) throws CRLException
	{
		InputStream input = null;
		URL url = null;
		try
		{
			url = new URL(crlUrl);
			if (crlUrl.contains("https"))
			{
				HttpsURLConnection httpUrlConnection = (HttpsURLConnection) url
						.openConnection();
				httpUrlConnection.connect();
				input = httpUrlConnection.getInputStream();
			}
			else
			{
				URLConnection urlConn = url.openConnection();
				urlConn.setDoInput(true);
				urlConn.connect();
				input = urlConn.getInputStream();
			}
		}
		catch (IOException e)
		{
			LOG.debug(e.getMessage() != null ? e.getMessage() : "Error: ", e); //$NON-NLS-1$
			throw new CRLException(e);
		}
		return input;
	}

	public String getCrlUrl()
	{
		return crlUrl;
	}

	public void setCrlUrl(String crlUrl)
	{
		this.crlUrl = crlUrl;
	}

	/**
	 * Returns "NOT REVOKED", "REVOKED" or "NETWORK ISSUE". Any CRLException becomes "NETWORK
	 * ISSUE", including a missing CRL and a stale one. For example, a CRL whose next update was
	 * yesterday fails the before(now) check and gives "NETWORK ISSUE". Other runtime exceptions,
	 * such as the cast in fetchCrl, are not caught here.
	 */
	public String checkRevocationStatus(X509Certificate cert)
	{
		String result = "";
		try
		{
			X509CRLImpl crl = fetchCrl(cert);
			// no CRL, or one past its next update, cannot tell the status
			if (crl == null || (crl.getNextUpdate() != null && crl.getNextUpdate().before(new Date())))
			{
				throw new CRLException("No current CRL found for the certificate.");
			}
			// A null entry means the certificate is not listed in this CRL.
			X509CRLEntry crlEntry = crl.getRevokedCertificate(cert);
			if (crlEntry == null)
			{
				result = "NOT REVOKED";
			}
			else
			{
				result = "REVOKED";
			}
		}
		catch (CRLException e1)
		{
			LOG.debug(e1.getMessage() != null ? e1.getMessage() : "Error: ", e1); //$NON-NLS-1$
			result = "NETWORK ISSUE";
		}
		return result;
	}
}
