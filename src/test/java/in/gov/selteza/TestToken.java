package in.gov.selteza;

import in.gov.selteza.dsc7.ui.PasswordDialog;
import in.gov.selteza.dsc7.util.FileOperation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * Test equipment: the SoftHSM token and OCSP responders of stubs/softhsm (made once under
 * target/token), the default-token registration, and a hand that types into the PIN dialog.
 */
public final class TestToken {

	public static final String PIN = "1234";
	public static final String NAME = "SoftHSM";
	public static final String LIB = "/usr/lib/softhsm/libsofthsm2.so";
	public static final String GOOD = "8192";
	public static final String REVOKED = "8193";
	private static final Path DIR = Paths.get("target/token");
	private static String rootSerial;

	private TestToken() {
	}

	/** Makes the token, starts the OCSP responders and registers the token as the default. */
	public static synchronized void ready() throws Exception {
		if (rootSerial == null) {
			run("make-token.sh", PIN);
			run("ocsp-responders.sh", "start");
			Runtime.getRuntime().addShutdownHook(new Thread(() -> run("ocsp-responders.sh", "stop")));
			try (java.io.InputStream in = Files.newInputStream(DIR.resolve("ca/root/cert.pem"))) {
				rootSerial = ((java.security.cert.X509Certificate) java.security.cert.CertificateFactory
						.getInstance("X.509").generateCertificate(in)).getSerialNumber().toString();
			}
		}
		FileOperation.getInstance().getDefaultToken(); // a first start makes the conf files
		FileOperation.getInstance().setDefaultToken(NAME, LIB);
		FileOperation.getInstance().setProcessType("custom");
	}

	/** Decimal serials of the chain of a user certificate: user, sub CA, root CA. */
	public static String[] chain(String serial) {
		return new String[] { serial, "4096", rootSerial };
	}

	private static void run(String script, String arg) {
		try {
			new ProcessBuilder("bash", "stubs/softhsm/" + script, DIR.toString(), arg).inheritIO().start().waitFor();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs the token out, as pulling it out and plugging it in again does. */
	public static void logout() {
		for (java.security.Provider provider : java.security.Security.getProviders()) {
			if (provider instanceof java.security.AuthProvider) {
				try {
					((java.security.AuthProvider) provider).logout();
				} catch (Exception e) {
					// not logged in through this provider
				}
			}
		}
	}

	/**
	 * Answers every PIN dialog shown until closed: types the PIN and presses Ok, or presses
	 * Cancel when the PIN is null.
	 */
	public static AutoCloseable answerPin(String pin) {
		Thread hand = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				for (Window window : Window.getWindows()) {
					if (window instanceof PasswordDialog && window.isShowing()) {
						try {
							SwingUtilities.invokeAndWait(() -> press(window, pin));
						} catch (Exception e) {
							return;
						}
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		hand.setDaemon(true);
		hand.start();
		return hand::interrupt;
	}

	private static void press(Window dialog, String pin) {
		JPasswordField field = find(dialog, JPasswordField.class, null);
		if (pin != null) {
			field.setText(pin);
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					KeyEvent.VK_UNDEFINED, 'x'));
		}
		find(dialog, AbstractButton.class, pin != null ? "Ok" : "Cancel").doClick();
	}

	/** The first component of the type (with the text, if given) under the container. */
	public static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)
					&& (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The value of the attribute in the first element of that name. */
	public static String attribute(String xml, String element, String name) {
		Matcher m = Pattern.compile("<" + element + "\\b[^>]*\\b" + name + "=\"([^\"]*)\"").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** True when the detached CMS signature verifies over the content with its own certificate. */
	public static boolean verifies(String signatureBase64, byte[] content) throws Exception {
		CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(content),
				Base64.getMimeDecoder().decode(signatureBase64));
		SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
		X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID())
				.iterator().next();
		try {
			return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert));
		} catch (org.bouncycastle.cms.CMSSignerDigestMismatchException e) {
			return false;
		}
	}

	public static final byte[] ONE = "first content".getBytes(java.nio.charset.StandardCharsets.UTF_8);
	public static final byte[] TWO = "second content".getBytes(java.nio.charset.StandardCharsets.UTF_8);

	/** The portal's signed request to sign ONE and TWO, optionally altered after signing. */
	public static String request(String serial, String revocationStatus, java.util.Date serverDate, boolean tamper)
			throws Exception {
		String xml = in.gov.selteza.dsc7.util.XmlUtil.sign(portal.PortalStandIn.buildRequest("T" + serial, serial,
				portal.PortalStandIn.serverDate(serverDate), "SIGNING", chain(serial), revocationStatus,
				portal.PortalStandIn.hashes(java.util.List.of(ONE, TWO))));
		return tamper ? xml.replace("contentId=\"2\"", "contentId=\"9\"") : xml;
	}

	/** A signed, successful response with one detached signature over each of ONE and TWO. */
	public static void assertSignedBoth(String response) throws Exception {
		org.junit.jupiter.api.Assertions.assertTrue(in.gov.selteza.dsc7.util.XmlUtil.validateSignature(response));
		org.junit.jupiter.api.Assertions.assertEquals("1", attribute(response, "DSCResponse", "status"));
		java.util.List<String> signatures = signatures(response);
		org.junit.jupiter.api.Assertions.assertEquals(2, signatures.size());
		org.junit.jupiter.api.Assertions.assertTrue(verifies(signatures.get(0), ONE));
		org.junit.jupiter.api.Assertions.assertTrue(verifies(signatures.get(1), TWO));
		org.junit.jupiter.api.Assertions.assertFalse(verifies(signatures.get(1), ONE));
	}

	/** The Base64 values of the PKCS7Signature elements, in order. */
	public static java.util.List<String> signatures(String xml) {
		java.util.List<String> list = new java.util.ArrayList<>();
		Matcher m = Pattern.compile("<PKCS7Signature[^>]*>([^<]+)</PKCS7Signature>").matcher(xml);
		while (m.find()) {
			list.add(m.group(1));
		}
		return list;
	}
}
