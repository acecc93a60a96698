/*
 * Loads a signing token's key store, keeps the certificates in it that can sign, and signs bytes,
 * strings and XML with their private keys. On Windows the store is the system MY store. Elsewhere
 * a SunPKCS11 provider is built from the saved token library path or from bundled config
 * resources, registered, and its PKCS11 store opened with a PIN asked through a dialog. The store,
 * the provider, the latest path-built provider and a cancel flag are static and shared by every
 * instance, so a load or refresh must run before getAllCertificates and the lookups built on it.
 */
package in.gov.selteza.dsc.util;

import com.sun.crypto.provider.SunJCE;

import in.gov.selteza.dsc.model.DSCException;
import in.gov.selteza.dsc.model.DSCertificate;
import in.gov.selteza.dsc7.model.SignedContent;
import in.gov.selteza.dsc7.model.CryptoConstants;
import in.gov.selteza.dsc7.ui.PasswordDialog;
import in.gov.selteza.dsc7.util.CommonUtil;
import in.gov.selteza.dsc7.util.CryptoTokenManager;
import in.gov.selteza.dsc7.util.EnumDSCUsage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignedObject;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import sun.security.pkcs11.SunPKCS11;

/**
 * Instance methods that load or refresh the store and static methods that list and sign all work
 * on the same static fields, so each instance sees whatever store and provider the last load left
 * behind.
 */
public class TokenManager {

	/**
	 * Store read by getAllCertificates and every lookup built on it; set by refreshKeyStore and
	 * initKeyStore, cleared by clearKeyStore, and null until one of them succeeds.
	 */
	private static KeyStore keyStore = null;
	/**
	 * Fallback used by getSignature when the requested algorithm can't be created, and by the
	 * retry in createSignedObject.
	 */
	private static String defaultSignatureAlgorithm = "SHA1withRSA";
	private static final Logger logger = LogManager.getLogger(TokenManager.class);
	/**
	 * Provider of the last PKCS#11 load, written through setProvider; refreshKeyStore compares its
	 * name with the default token name and removes it by that name before reloading.
	 */
	public static Provider provider;
	/**
	 * True when the user closed the latest PIN dialog without confirming; each load resets it, and
	 * the error mapping in the loads, in refreshKeyStore and in getAllCertificates reads it to
	 * choose DSC-17 over a password error.
	 */
	private static boolean cancelled = false;
	
	/**
	 * Source of the default token's saved name and library path.
	 */
	private static FileOperation fileOperation = FileOperation.getInstance();
	
	/**
	 * Last provider built by getProviderFromPath, or null after a failed build; refreshKeyStore
	 * logs in on it again instead of reloading the store.
	 */
	public static SunPKCS11 pkcs11Provider = null;

	

	static {
		// Forces AWT out of headless mode so the PIN dialogs created below can be shown; it only
		// has effect if set before AWT first reads the property.
		System.setProperty("java.awt.headless", "false");
	}

	public Provider getProvider() {
		return provider;
	}

	/**
	 * Writes the static field, so the change is seen by every instance and by the static methods.
	 */
	public void setProvider(Provider provider) {
		TokenManager.provider = provider;
	}

	/**
	 * Non-blank text goes to CryptoTokenManager.newSunPKCS11 as a PKCS#11 configuration; null,
	 * empty or blank input such as "  " gives a new software SunJCE provider instead.
	 */
	public static Provider createProvider(String configFile) {
		Provider provider = null;
		if (configFile != null && !"".equals(configFile.trim())) {
			provider = CryptoTokenManager.newSunPKCS11(configFile);
		} else {
			provider = new SunJCE();
		}
		return provider;
	}

	public static Provider createDefaultProvider() {
		return createProvider(null);
	}

	/**
	 * Windows always reloads the store. Elsewhere a missing store is loaded, a store opened
	 * through the default token with version marker "6" is kept and only logged in again, and any
	 * other store has its provider removed and is reloaded. Login failures become DSC-17 when the
	 * dialog was cancelled and DSC-21 otherwise.
	 */
	public void refreshKeyStore() throws DSCException {

		if(OSValidator.isWindows()) {
			keyStore = loadKeyStore();	
		}else {

			CommonUtil.removeUnusedProvider();
			
			TokenProp defaultToken = fileOperation.getDefaultToken();

			// With no provider the name is empty, and "".contains(x) is true only for an empty x,
			// so in practice that case goes to the reload branch.
			String providerName = (provider != null ? provider.getName() : "");
			
			if (keyStore == null) {
				// The marker is a StringBuilder compared by its text; loadKeyStoreForNewToken
				// stores "UI", so a store opened that way never takes this re-login branch and is
				// reloaded instead.
				keyStore = loadKeyStore();	
			}else if((providerName).contains(defaultToken.getTokenName()) && (CryptoConstants.LOADED_KEYSTORE_VERSION.toString()).equals("6")) {
				
				try {
					// Reset so that a cancel left over from an earlier dialog can't turn a wrong
					// PIN here into DSC-17.
					cancelled = false;
					// Logs in again on the provider last built from a path, with no Subject; the
					// existing store object is kept and only the token login is repeated.
					pkcs11Provider.login(null, createPasswordHandler());
				} catch (LoginException e) {
					logger.debug("Error: ", e);
					if (cancelled) throw new DSCException("DSC-17::The action has been cancelled by the user.", e);
					throw new DSCException("DSC-21::Incorrect password provided.");
				}				
				
			} else {	
				// Security.addProvider does nothing when a provider with the same name is already
				// installed, so the old one is removed first and the reload can register the
				// freshly built provider.
				Security.removeProvider(providerName);
				keyStore = loadKeyStore();
			}

		}

	}

	/**
	 * Opens the store for a token given by name and library path. After a cancelled PIN dialog the
	 * static store becomes null, and the next getAllCertificates then reports the cancellation.
	 */
	public void initKeyStore(String tokenName, String tokenPath) throws DSCException {
		
		keyStore = loadKeyStoreForNewToken(tokenName, tokenPath);
		
	}

	// this method removes the keyStore
	public static void clearKeyStore() throws DSCException {

		// Until a load runs again, getAllCertificates fails with a DSCException because there is
		// no store to read.
		keyStore = null;

	}

	/**
	 * Returns an unloaded store, so the caller must call load. A null or blank type becomes
	 * KeyStore.getDefaultType(), and a null provider lets the registered providers be searched in
	 * order.
	 */
	public static KeyStore getKeyStore(String type, Provider provider) throws DSCException {

		KeyStore keyStore = null;

		if (type == null || "".equals(type.trim())) {
			type = KeyStore.getDefaultType();
		}

		try {
			if (provider == null) {
				keyStore = KeyStore.getInstance(type);
			} else {
				keyStore = KeyStore.getInstance(type, provider);
			}
		} catch (KeyStoreException e) {
			logger.debug("Error: ", e);
			throw new DSCException(e);
		}
		return keyStore;
	}

	// This method loads the key store for the current OS
	public KeyStore loadKeyStore() throws DSCException {		

		logger.debug("Inside getKeyStore(..)");
		cancelled = false; // set again only by this load's PIN dialog
		
		// Records which load opened the store; refreshKeyStore reads it to decide between a
		// re-login and a reload.
		CryptoConstants.LOADED_KEYSTORE_VERSION = new StringBuilder(CryptoConstants.CURRENT_USED_VERSION);

		KeyStore keyStore = null;

		Provider provider = null;

		String config = null;

		try {

			if (OSValidator.isWindows()) {
				logger.debug("OSValidator is windows");
				// The OS-managed personal store needs no stream or password from here, hence
				// load(null, null).
				keyStore = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
				keyStore.load(null, null);
			} else {
				logger.debug("OSValidator is any other except windows");


				config = null;				
				// Only Unix and Mac have a bundled config name; any other non-Windows OS fails
				// with DSC-18.
				if (OSValidator.isUnix()) {
					config = "pkcs11cfg";
				} else if (OSValidator.isMac()) {
					config = "pkcs11cfg-mac1";
				}

				if (config == null) {
					throw new DSCException("DSC-18::No provider configuration found on this OS.");
				}
				
				
				FileOperation fileOperation = FileOperation.getInstance();
				String pkcPath = "";

				TokenProp defaultToken = fileOperation.getDefaultToken();

				// A null saved path is kept as "" so validateTokenPath always gets a string.
				if(defaultToken.getTokenPath() != null) {
					pkcPath = defaultToken.getTokenPath();			
				}

				// A valid saved library path wins; otherwise the bundled config resources are
				// tried in turn by getProviderFromConfig.
				if(fileOperation.validateTokenPath(pkcPath)) {					
					logger.info("Reading token path from local machine configuration.");					
					provider = getProviderFromPath(defaultToken.getTokenPath(), defaultToken.getTokenName());				
				}else {												
					logger.info("Loading certificate from server configuration.");
					provider = getProviderFromConfig(config);
				}

				// Stored before the null check, so a failed build leaves the shared provider null
				// as well.
				setProvider(provider);

				if (provider == null) {
					throw new DSCException("DSC-19::Invalid or no library definition found for the provider in this OS.");
				}

				Security.addProvider(provider);
				keyStore = KeyStore.getInstance("PKCS11", getProvider());
				// The PIN is not given up front: the provider calls this handler when the token
				// needs a login during load.
				keyStore.load(new KeyStore.LoadStoreParameter() {
					@Override
					public KeyStore.ProtectionParameter getProtectionParameter() {

						
							return new KeyStore.CallbackHandlerProtection(new CallbackHandler() {
								@Override
								public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
									// Only the first PasswordCallback is answered before
									// returning; other callback types are passed over rather than
									// rejected with UnsupportedCallbackException.
									for (Callback callback : callbacks) {
										if (callback instanceof PasswordCallback) {
											PasswordDialog passwordPrompt = new PasswordDialog();
											passwordPrompt.showDialog();
											// On cancel no password is set, so the token login
											// fails and load throws; the catch below reads this
											// flag to report DSC-17 instead of a wrong PIN.
											cancelled = (!passwordPrompt.confirmed);
											char[] password = passwordPrompt.getPassword().toCharArray();

											if(!cancelled) ((PasswordCallback) callback).setPassword(password);
											return;
										}
									}
								}
							});					
					}

				});
				
			}
			
		} catch (Exception e) {
			logger.debug("Error: ", e);
			// Maps by exact message text: "PKCS11 not found" means no driver or no device, and an
			// IOException with "load failed" means the login failed or was cancelled. Any other
			// message falls through.
			if ("PKCS11 not found".equals(e.getMessage())) {
				throw new DSCException("DSC-20::Either device driver is to be installed or device is not plugged-in.");
			} else if ("load failed".equals(e.getMessage()) && e instanceof IOException) {
				if (cancelled) throw new DSCException("DSC-17::The action has been cancelled by the user.", e);
				throw new DSCException("DSC-21::Incorrect password provided.");
			} else {

				// A DSCException raised above passes through unchanged, so its DSC-18 or DSC-19
				// code survives; anything else is wrapped.
				throw e instanceof DSCException ? (DSCException) e : new DSCException(e);
			}
		}

		return keyStore;
	}

	// This method loads the PKCS#11 key store for a newly added token
	public KeyStore loadKeyStoreForNewToken(String tokenName, String tokenPath) throws DSCException {

		logger.debug("Inside getKeyStore(..) for addNewToken");
		cancelled = false; // set again only by this load's PIN dialog
		
		// "UI" marks a store opened for a new token; refreshKeyStore only takes its re-login
		// branch for "6", so such a store is reloaded on refresh.
		CryptoConstants.LOADED_KEYSTORE_VERSION = new StringBuilder("UI");

		KeyStore keyStore = null;

		String config = null;

		SunPKCS11 pkcs = null;

		try { 
			
			config = null;					
			// The config name is used only as an OS check here; on Windows this method always
			// fails with DSC-18.
			if (OSValidator.isUnix()) {
				config = "pkcs11cfg";				
			} else if (OSValidator.isMac()) {
				config = "pkcs11cfg-mac1";
				
			}

			if (config == null) {
				throw new DSCException("DSC-18::No provider configuration found on this OS.");
			}
			
			logger.info("Reading token path from local machine configuration.");
			// The provider comes only from the given path; unlike loadKeyStore there is no
			// fallback to the bundled configs.
			pkcs = getProviderFromPath(tokenPath,tokenName);
		
			setProvider(pkcs);
			if (pkcs == null) {
				throw new DSCException("DSC-22::No driver found for this path in this OS.");
			}

			Security.addProvider(pkcs);
			keyStore = KeyStore.getInstance("PKCS11", getProvider());
			keyStore.load(new KeyStore.LoadStoreParameter() {
				@Override
				public KeyStore.ProtectionParameter getProtectionParameter() {
 
						return new KeyStore.CallbackHandlerProtection(new CallbackHandler() {
							@Override
							public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
								for (Callback callback : callbacks) { 
									if (callback instanceof PasswordCallback) { 
										PasswordDialog passwordPrompt = new PasswordDialog();
										passwordPrompt.showDialog();
										cancelled = (!passwordPrompt.confirmed);
										// The dialog's password is read only when the user
										// confirmed it.
										if(!cancelled) {
											char[] password = passwordPrompt.getPassword().toCharArray();
											((PasswordCallback) callback).setPassword(password);
										}										
										return; 
									} 
								}
							}
						});					

				}  
			});

		} catch (Exception e) {
			logger.debug("Error: ", e);
			// Cleared so that the cancel case below, which doesn't throw, returns null.
			keyStore = null;
			if ("PKCS11 not found".equals(e.getMessage())) {
				throw new DSCException("DSC-23::Either device driver is to be installed or Token is not plugged in.");
			} else if ("load failed".equals(e.getMessage()) && e instanceof IOException) {
				if(!cancelled) {	
					// A LoginException other than FailedLoginException is reported as a driver or
					// device problem (DSC-23); a FailedLoginException or any other cause is
					// reported as a wrong PIN (DSC-21).
					if(e.getCause() instanceof LoginException && !(e.getCause() instanceof FailedLoginException)) {
						throw new DSCException("DSC-23::Either device driver is to be installed or Token is not plugged in.");
					}
					logger.debug("Incorrect password provided by user.");
					throw new DSCException("DSC-21::Incorrect password provided.");
				}else {
					// No exception on cancel: the method returns null, and initKeyStore stores
					// that null.
					logger.debug("Password windows has been cancelled by user.");
				}
				
			} else {
				if(e instanceof DSCException) {
					// Rewrapped with only the message, which keeps the DSC code text such as
					// DSC-18 or DSC-22 at the front.
					throw new DSCException(e.getMessage());
				}else {
					throw new DSCException(e);
				}
				
			}
		}
		
		return keyStore;
	}

	

	/**
	 * Builds a provider from a named config, trying one source after another. The first attempt to
	 * build wins and later sources aren't tried. Returns null when every attempt throws.
	 */
	@SuppressWarnings("resource")
	public static Provider getProviderFromConfig(String config) throws NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException {
		logger.debug("inside getProviderFromConfig(..)");
		SunPKCS11 p11 = null;

		// try out loading from the working directory
		boolean loaded = false;
		try {
			// Tries the name as given, then prefixed with "./"; each failure is logged and the
			// next source is tried.
			p11 = CryptoTokenManager.newSunPKCS11(config);
			loaded = true;
		} catch (Exception e) {
			logger.debug("Error: ", e);

		}

		// try loading from file system
		if (!loaded) {
			try {
				p11 = CryptoTokenManager.newSunPKCS11("./" + config);
				loaded = true;
			} catch (Exception e) {
				logger.debug("Error: ", e);
			}
		}

		// try loading as stream for MAC
		if (!loaded && OSValidator.isMac()) {
			logger.info("OSValidator is MAC");
			try {

				// getResourceAsStream returns null for a missing resource; what happens then is up
				// to newSunPKCS11, which must throw for the next name to be tried.
				p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream(config));
				loaded = true;
				logger.info("loaded value for the gemalto token "+loaded);
				logger.info("config value for the gemalto token "+config);
			} catch (Exception e) {
				try {
					// config is reassigned to the name being tried so that the log lines show
					// which resource built the provider.
					config = "pkcs11cfg-mac";
					p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream(config));
					loaded = true;
					logger.info("loaded value for new safesign token " + loaded);
					logger.info("config value for new safesign token " + config);

				} catch (Exception e2) {
					try {
						config = "pkcs11cfg-mac2";
						p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream(config));
						loaded = true;
						logger.info("loaded value for epass2003 token for older MAC till Ver 10.11 " + loaded);
						logger.info("config value for epass2003 token for older MAC till Ver 10.11 " + config);						
					} catch (Exception e3) {
						try {
							config = "pkcs11cfg-mac-eMudhra";
							p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream(config));
							loaded = true;
							logger.info("loaded value for new eMudhra token" + loaded);
							logger.info("config value for new eMudhra token " + config);							
						} catch (Exception e4) {
							try {
								config = "pkcs11cfg-mac5";
								p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream(config));
								loaded = true;
								logger.info("loaded value for ePass2003 Token on MAC ver above 10.11 (CSP 1.0) " + loaded);
								logger.info("config value for ePass2003 Token on MAC ver above 10.11 (CSP 1.0) " + config);
							} catch(Exception e5) {
								try {
									config = "pkcs11cfg-mac-aladdin";
									p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream(config));
									loaded = true;
									logger.info("loaded value for Aladdin eMudhra " +loaded );
								logger.info("config value for Aladdin eMudhra " +config);
								}catch(Exception e6){
									try {
										config = "pkcs11cfg-mac6";
										p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream(config));
										loaded = true;
										logger.info("loaded value for old Proxkey token "+loaded);
										logger.info("config value for old Proxkey token "+config);
									}catch(Exception e7){
										try {
											config ="pkcs11cfg-mac7";
											p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream(config));
											loaded = true;
											logger.info("loaded value for ePass2003 Token on MAC ver above 10.11 (CSP 2.0) "+loaded);
											logger.info("config value for ePass2003 Token on MAC ver above 10.11 (CSP 2.0) "+config);
										}catch(Exception e8){
											try {
												config ="pkcs11cfg-mac8";
												p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream("pkcs11cfg-mac8"));
												loaded=true;
												logger.info("loaded value for new Proxkey token " + loaded);
												logger.info("config value for new Proxkey token : " + config);
											}catch(Exception e9) {
												try {
													config ="pkcs11cfg-mac9";
													p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream("pkcs11cfg-mac9"));
													loaded=true;
													logger.info("loaded value for new bit4id token " + loaded);
													logger.info("config value for new bit4id token : " + config);
												}catch(Exception e10) {
													// Only the final failure is logged; the exceptions
													// from the earlier names in this chain are dropped.
													logger.debug("Error: ", e10);
												}
											}
										}
									}
								}
							}

						}

					}

				}
			}
		}

		// try load from stream for linux
		if (!loaded && OSValidator.isUnix()) {
			logger.info("OSValidator is Linux/Unix");
			try {
				p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream(config));
				loaded = true;
				logger.info("loaded value for safesign token " + loaded);
				logger.info("config value for safesign token " + config);
			} catch (Exception e) {
				try {
					config = "pkcs11cfg-unix";
					p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream(config));
					loaded = true;
					logger.info("loaded value for gemalto token " + loaded);
					logger.info("config value for gemalto token " + config);
				} catch (Exception e2) {
					try {
						config = "pkcs11cfg-unix-eMudhra";
						p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream(config));
						loaded = true;
						logger.info("loaded value for new eMudhra token -UNIX " + loaded);
						logger.info("config value for new eMudhra token -UNIX " + config);						
					} catch (Exception e3) {
						try {
							config = "pkcs11cfg-unix-ePass2003";
							p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream(config));
							loaded = true;
							logger.info("loaded value for ePass2003 token -UNIX " + loaded);
							logger.info("config value for ePass2003 token -UNIX " + config);
						}catch(Exception e4) {
							try {
								config = "pkcs11cfg-unix-proxkey";
								p11 = CryptoTokenManager.newSunPKCS11(TokenManager.class.getClassLoader().getResourceAsStream(config));
								loaded = true;
								logger.info("loaded value for watchdata proxkey token -UNIX " + loaded);
								logger.info("config value for watchdata proxkey -UNIX " + config);
							}catch(Exception e5) {
								logger.debug("Error: ", e5);
							}
						}
					}
				}
			}
		}
		// Null when no source built a provider; loadKeyStore then fails with DSC-19.
		return p11;
	}

	/**
	 * Builds a PKCS#11 provider from an inline config instead of a file and keeps it in the shared
	 * pkcs11Provider so refreshKeyStore can log in on it again.
	 */
	public static SunPKCS11 getProviderFromPath(String libPath, String tokenName) {
		
		logger.info("Inside getProviderFromPath(...)");
		
		logger.info("Loading certificate from local machine configuration.");
		
		logger.debug("Default Token name : " + tokenName);
		logger.debug("Default Token path : " + libPath);
		
		// For path /usr/lib/libtok.so and name Tok the config text is "library =
		// /usr/lib/libtok.so\nname = Tok\n"; a null path or name shows up as the text null.
		StringBuilder configBuilder = new StringBuilder();
		configBuilder.append("library = ").append(libPath)
		.append("\nname = ").append(tokenName)
		.append("\n");
		
		try {
			// getBytes uses the platform default charset, so a path with non-ASCII characters is
			// encoded by that charset.
			pkcs11Provider = CryptoTokenManager.newSunPKCS11(new ByteArrayInputStream(configBuilder.toString().getBytes()));
			logger.info("certificate loaded successfully from local machine configuration.");
		} catch (Exception e) {
			logger.debug("Error while loading certificate from local machine configuration : " + e.getMessage(), e);
			pkcs11Provider = null; // no earlier token's provider stands in for this one
		}
		
		return pkcs11Provider;
	}

	/**
	 * Lists the store's aliases that can sign. An alias is kept only if it has a certificate and a
	 * private key, a key usage with the digital-signature bit, no SSL, VPN or code-signing match,
	 * a CRL point starting with "http", and a chain of more than two certificates. Failures become
	 * DSC-17 after a cancelled PIN dialog.
	 */
	public static List<DSCertificate> getAllCertificates() throws DSCException {
		
		logger.info("inside getAllCertificates(...)");

		List<DSCertificate> certs = new ArrayList<DSCertificate>();
		Enumeration<String> en = null;
		try {
			// this method appends the certificate hash to aliases
			appendHashToAliases(keyStore);
			// Read after the renaming, so on Windows the listed aliases carry the hash suffix.
			en = keyStore.aliases();
			// the last CRL distribution point is kept across aliases
			String crlDP = null;
			if (en == null) {
				return certs;
			}
			
			while (en.hasMoreElements()) {

				String aliasName = en.nextElement();
				X509Certificate x509Cert = (X509Certificate) keyStore.getCertificate(aliasName);

				logger.info("Reading the certificates for [" + aliasName + "]");
				if (x509Cert == null) {
					logger.info("No certificate found for [" + aliasName + "]");
					continue;
				}
								
				logger.info("Certificate found for serial number [" + x509Cert.getSerialNumber() + "]");				

				PrivateKey privateKey = null;
				try {
					// Failing to recover the key is only logged and leaves it null, which skips
					// the alias below.
					privateKey = (PrivateKey) keyStore.getKey(aliasName, null);
				} catch (UnrecoverableKeyException e) {
					logger.debug("Error: ", e);
				} catch (NoSuchAlgorithmException e) {
					logger.debug("Error: ", e);
				}

				CertPath certPath = null;

				if (privateKey == null) {
					logger.info("The certificate found for [" + aliasName
							+ "] does not have a private key or may have been unplugged presently.");
					continue;
				}

				
				
				try {
					// A failure here is only logged, and the certificate is kept with a null
					// certificate path.
					certPath = getCertPath(keyStore, aliasName);
				} catch (Exception e) {
					logger.debug("Error: ", e);
				}
				
				// getKeyUsage returns null when the certificate has no key usage extension; such
				// aliases are skipped.
				boolean[] usageType = x509Cert.getKeyUsage();	

				if (usageType == null) {
					logger.info("Invalid or No Usage Type is found for [" + aliasName + "].");
					continue;
				}

				// The index is the EnumDSCUsage ordinal, so that enum's order must match the bit
				// order of X509Certificate.getKeyUsage.
				if (usageType != null && usageType.length != 0 && usageType[EnumDSCUsage.digitalSignature.ordinal()]) {

					String usage = "";
					for (int i = 0; i < usageType.length; i++) {
						usage = usage + usageType[i] + ",";
					}					
					
					/**
					 * Check if cert is SSL, VPN, or codeSigning Type based on
					 * extKeyUsage
					 */			          
					try {
						// Checked in order SSL, VPN, code signing; the first match skips the
						// alias.
						List<String> extKeyUsage = getExtendedKeyUsage(x509Cert);
						
						if (isSslCertificate(x509Cert, extKeyUsage)) {
							logger.info("The certificate found for [" + aliasName + "] with serial number ["
									+ x509Cert.getSerialNumber() + "] is SSL certificate and it can not used for signing.");
							continue;
						} else if (isVpnCertificate(x509Cert, extKeyUsage)) {
							logger.info("The certificate found for [" + aliasName + "] with serial number ["
									+ x509Cert.getSerialNumber() + "] is VPN certificate and it can not used for signing.");
							continue;
						} else if (isCodeSigningCertificate(x509Cert, extKeyUsage)) {
							logger.info("The certificate found for [" + aliasName + "] with serial number ["
									+ x509Cert.getSerialNumber()
									+ "] is Code Signing certificate and it can not used for signing.");
							continue;
						}
						
						List<String> crlDP1 = getCrlDistributionPoints(x509Cert);
						if (crlDP1 != null && crlDP1.size() > 0) {
							Object[] crlArray = crlDP1.toArray();
							if (crlArray != null) {
								crlDP = (String) crlArray[crlArray.length - 1];
								if (crlDP == null || crlDP.isEmpty()) {
									continue;
								}
							}
						}
						
						if (!(crlDP.startsWith("http") || crlDP.startsWith("https"))) {
							logger.info(
									"Plugged-in certificate seems to be a VPN or another type of certificate which can not be used for signing purpose.");
							continue;
						}

					} catch (Exception e) {						
						// Any exception in the checks above is only logged and the alias is not
						// skipped.
						logger.debug("Error occured in getCDP()",e);
					}
						
					DSCertificate cert = new DSCertificate(aliasName, x509Cert, certPath, privateKey, crlDP);
					
					try {
						// More than two certificates, a leaf plus at least two above it, are
						// required; signXml needs the same. A missing chain throws here and ends
						// the whole listing with DSC-24, which the outer catch wraps again.
						X509Certificate[] x509CertCh = (X509Certificate[]) keyStore.getCertificateChain(aliasName);
						
						if (x509CertCh.length > 2) {									
							cert.setCertChain(x509CertCh);
						} else {
								// Chains of one or two certificates skip the alias without an
								// error.
								continue;
						}
					} catch (Exception e) {
						logger.debug("Error in retrieving the certificate chain", e);
						throw new DSCException("DSC-24::Error in retrieving the certificate chain.", e);
					}

					certs.add(cert);
				
				} else {
					logger.info("The certificate found for [" + aliasName
							+ "] is not for digital signing or no usage type defined.");
					continue;
				}
			}
		} catch (Exception e) {
			logger.debug("Error: ", e);
			// For example, after a cancelled new-token load the store is null, the renaming fails,
			// and the caller gets DSC-17 instead of a generic error.
			if (cancelled) {
				logger.debug("keystore not initialized",e);
				throw new DSCException("DSC-17::The action has been cancelled by the user.", e);
			} else {
				throw new DSCException(e);
			}
		}
		return certs;
	}

	/**
	 * Renames entries of the Windows MY store by reflection, so two entries whose leaf
	 * certificates hash differently end up with different aliases; stores of other types are left
	 * unchanged. Any reflection failure becomes a DSCException.
	 */
	private static void appendHashToAliases(KeyStore keyStore) throws DSCException {

		try {

			
			Field fieldKeyStoreSpi = keyStore.getClass().getDeclaredField("keyStoreSpi");
			fieldKeyStoreSpi.setAccessible(true);
			KeyStoreSpi keyStoreSpi = (KeyStoreSpi) fieldKeyStoreSpi.get(keyStore);
			if ("sun.security.mscapi.KeyStore$MY".equals(keyStoreSpi.getClass().getName())) {
				// The entries field is declared on the class that encloses the MY class, so it is
				// looked up there.
				Field fieldEntries = keyStoreSpi.getClass().getEnclosingClass().getDeclaredField("entries");
				fieldEntries.setAccessible(true);
				fieldEntries.get(keyStoreSpi);
				// The field may hold a map, whose values are the entries, or a collection of
				// entries; both are renamed alike.
				if (fieldEntries.get(keyStoreSpi) instanceof HashMap<?, ?>) {
					HashMap<?, ?> map = (HashMap<?, ?>) fieldEntries.get(keyStoreSpi);
					for (Map.Entry<?, ?> entry : map.entrySet()) {
						Object entryObj = entry.getValue();
						Field fieldCertChain = entryObj.getClass().getDeclaredField("certChain");
						fieldCertChain.setAccessible(true);
						X509Certificate[] certChain = (X509Certificate[]) fieldCertChain.get(entryObj);
						// Certificate.hashCode depends on the certificate's encoded bytes; a leaf
						// whose hashCode is -12345 turns alias Signer into "Signer - -12345".
						String hash = Integer.toString(certChain[0].hashCode());
						Field fieldAlias = entryObj.getClass().getDeclaredField("alias");
						fieldAlias.setAccessible(true);
						String alias = (String) fieldAlias.get(entryObj);
						String aliasAlt = alias + " - " + hash;
						// The suffix check leaves an already renamed alias unchanged, so the
						// renaming done on each getAllCertificates call doesn't stack suffixes.
						if (!alias.endsWith(" - " + hash)) {
							fieldAlias.set(entryObj, aliasAlt);
						}
					}
				} else {
					for (Object entry : (Collection<?>) fieldEntries.get(keyStoreSpi)) {
						Field fieldCertChain = entry.getClass().getDeclaredField("certChain");
						fieldCertChain.setAccessible(true);
						X509Certificate[] certChain = (X509Certificate[]) fieldCertChain.get(entry);
						String hash = Integer.toString(certChain[0].hashCode());
						Field fieldAlias = entry.getClass().getDeclaredField("alias");
						fieldAlias.setAccessible(true);
						String alias = (String) fieldAlias.get(entry);
						String aliasAlt = alias + " - " + hash;
						if (!alias.endsWith(" - " + hash)) {
							fieldAlias.set(entry, aliasAlt);
						}
					}
				}
			}
		} catch (Exception e) {
			logger.debug("Error: ", e);
			throw new DSCException(e);
		}
	}

	/**
	 * Turns the alias's chain into an X.509 CertPath in chain order; a missing chain or a parse
	 * failure becomes a DSCException.
	 */
	private static CertPath getCertPath(KeyStore keyStore, String aliasName) throws DSCException {
		CertPath certPath = null;

		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			List<Certificate> x509CertChain = Arrays.asList(keyStore.getCertificateChain(aliasName));
			certPath = cf.generateCertPath(x509CertChain);
		} catch (Exception e) {
			logger.debug("Error: ", e);
			throw new DSCException(e);
		}

		return certPath;

	}

	/**
	 * Tries the requested algorithm and, on any failure including a null or unknown name, falls
	 * back to SHA1withRSA; it throws only when that also fails. No provider is named, so the JCA
	 * picks one that accepts the key when the signature is initialised.
	 */
	public static Signature getSignature(String sigAlgName) throws DSCException {
		Signature signature = null;
		logger.debug("inside getSignature(...)");

		try {
			signature = Signature.getInstance(sigAlgName);
			logger.info("Signature object is created with "+sigAlgName);
		} catch (Exception e) {
			logger.debug("Could not create signature with "+sigAlgName);
			logger.debug("Error: ", e);
		}

		try {

			if (signature == null) {
				signature = Signature.getInstance(defaultSignatureAlgorithm);
				logger.info("Signature object is created with "+defaultSignatureAlgorithm);
			}

			return signature;
		} catch (Exception e) {
			logger.debug("Could not create signature with "+defaultSignatureAlgorithm);
			logger.debug("Error: ", e);
			throw new DSCException(e);
		}
	}

	/**
	 * SignedObject serialises the given byte array and signs that serialised form, so the content
	 * is read back with getObject, not as raw bytes. Any failure, including a DSCException from
	 * getSignature, triggers one retry with SHA1withRSA. In that retry SignatureException maps to
	 * DSC-25 and InvalidKeyException or IOException to DSC-26.
	 */
	public static SignedObject createSignedObject(byte[] object, PrivateKey privateKey, String signAlgorithm) throws DSCException{
		SignedObject dataToSend = null;
		
		try {
			
			dataToSend = new SignedObject(object, privateKey, getSignature(signAlgorithm));
			
		} catch (Exception e) {
			logger.debug("Error: ", e);
			
			// Always true here, because the assignment in the try never completes when the
			// constructor or getSignature throws.
			if(dataToSend == null) {
				try {
					dataToSend = new SignedObject(object, privateKey, getSignature(defaultSignatureAlgorithm));
				} catch (InvalidKeyException | SignatureException | IOException e1) {	
					logger.debug("Error: ", e);
					
					if (e1 instanceof java.security.SignatureException) {
						throw new DSCException("DSC-25::Either action was cancelled by the user or some internal error occured. ");
					} else if (e1 instanceof InvalidKeyException) {
						throw new DSCException("DSC-26::Signing failed due to interal application error.");					
					} else {				
						throw new DSCException("DSC-26::Signing failed due to interal application error.");					
					}
				}
				return dataToSend; // signed with the default algorithm
			}
						
			if (e instanceof java.security.SignatureException) {
				throw new DSCException("Either the action was cancelled by the user or some internal error occured. ");
			} else if (e instanceof InvalidKeyException) {
				throw new DSCException("DSC-26::Signing failed due to interal application error.");					
			} else {				
				throw new DSCException("DSC-26::Signing failed due to interal application error.");					
			}
		}
		
		return dataToSend;
	}

	public static SignedObject createSignedObjectFromString(String object, PrivateKey privateKey, String signAlgorithm) throws DSCException {
		try {			
			// UTF-8 is a charset every Java platform must support, so the null return below isn't
			// expected in practice.
			return createSignedObject(object.getBytes("UTF-8"), privateKey, signAlgorithm);
		} catch (UnsupportedEncodingException e) {
			logger.debug("Error: ", e);
			return null;
		}
	}

	public static SignedObject signBytes(byte[] content, DSCertificate cert) throws DSCException {		
		// Uses the certificate's own signature algorithm name; signString below always uses
		// SHA256withRSA instead.
		return createSignedObject(content, cert.getPrivateKey(), cert.getSigAlgName());		
	}

	public static SignedObject signString(String content, DSCertificate cert) throws DSCException {		
		return createSignedObjectFromString(content, cert.getPrivateKey(), "SHA256withRSA");		
	}

	/**
	 * With verify false the object is returned without checking; with verify true a signature the
	 * certificate's public key doesn't accept raises DSC-27.
	 */
	public static SignedObject signStringVerified(String content, DSCertificate cert, boolean verify) throws DSCException {
		
		SignedObject signedObject = createSignedObjectFromString(content, cert.getPrivateKey(), cert.getSigAlgName());		
		
		boolean signed = true;
		if (verify) {
			signed = verifySignature(signedObject, cert.getPublicKey());
		}

		if (!signed) {
			throw new DSCException("DSC-27::Invalid signature/the object has not been signed.");
		}
		
		return signedObject;
	}

	/**
	 * Uses the algorithm recorded in the SignedObject, through getSignature with its fallback.
	 * Returns false when the key doesn't match, and turns exceptions into DSCException.
	 */
	public static boolean verifySignature(SignedObject signObject, PublicKey publicKey) throws DSCException {

		boolean result = false;

		try {

			String alg = signObject.getAlgorithm();
			Signature signature = getSignature(alg);
			result = signObject.verify(publicKey, signature);

		} catch (Exception e) {
			logger.debug("Error: ", e);
			throw new DSCException(e);
		}

		return result;

	}

	/**
	 * Builds a string table from the named getter properties of a list's items, with an optional
	 * first column of 1-based row numbers. Null, empty or null-first input gives null.
	 */
	@SuppressWarnings("all")
	public static String[][] toTable(List lt, String fields[], boolean numbering) {
		String table[][] = null;
		if (lt == null || lt.size() == 0 || lt.get(0) == null) {
			return table;
		}
		// For two items with fields {"alias", "serialNumber"} and numbering on, the table is 2 by
		// 3, and row 0 is {"1", alias, serial}.
		table = new String[lt.size()][fields.length + (numbering ? 1 : 0)];
		Map<String, Method> methods = new HashMap<String, Method>();
		for (int i = 0; i < fields.length; i++) {

			try {
				// "serialNumber" becomes getSerialNumber, looked up on the first item's class
				// only, so every item must have that getter. An empty field name fails in
				// substring, is logged, and leaves that column null.
				methods.put(fields[i],
						lt.get(0).getClass().getMethod("get" + String.valueOf(fields[i].substring(0, 1)).toUpperCase()
								+ String.valueOf(fields[i].substring(1))));
			} catch (Exception e) {
				logger.debug("Error: ", e);
			}
		}
		for (int i = 0; i < lt.size(); i++) {
			if (numbering) {
				table[i][0] = String.valueOf(i + 1);
			}
			for (int j = 0; j < fields.length; j++) {
				try {
					// A missing getter or a null getter result throws here, is logged, and leaves
					// that cell null.
					table[i][j + (numbering ? 1 : 0)] = methods.get(fields[j]).invoke(lt.get(i)).toString();
				} catch (Exception e) {
					logger.debug("Error: ", e);
				}
			}
		}
		return table;
	}

	/**
	 * Returns the first item whose getter property has the same text as the value, or null when
	 * nothing matches or the getter can't be found.
	 */
	public static Object findByProperty(List lt, String fieldName, Object value) {
		if (lt == null || lt.size() == 0 || lt.get(0) == null || fieldName == null || value == null) {
			return null;
		}
		Object ret = null;
		Method method = null;
		try {
			method = lt.get(0).getClass().getMethod(
					"get" + String.valueOf(fieldName.substring(0, 1)).toUpperCase() + String.valueOf(fieldName.substring(1)));
		} catch (SecurityException e) {
			logger.debug("Error: ", e);
		} catch (NoSuchMethodException e) {
			logger.debug("Error: ", e);
		}
		if (method == null) {
			return null;
		}
		for (Object o : lt) {
			try {
				// Compares text forms, so BigInteger 255 matches any getter value whose text is
				// "255"; with duplicates the earliest item in the list wins.
				if (String.valueOf(method.invoke(o)).equals(String.valueOf(value))) {
					ret = o;
					break;
				}
			} catch (Exception e) {
				logger.debug("Error: ", e);
			}
		}
		return ret;
	}

	public static DSCertificate getCertificateBySerial(BigInteger serialNum) throws DSCException {
		
		logger.info("initializing certificates....");
		// Reloads and refilters every certificate on each call; null when no certificate has this
		// serial number.
		return (DSCertificate) findByProperty(getAllCertificates(), "serialNumber", serialNum);
	}

	public static DSCertificate getCertificateFromStore(KeyStore keyStore, BigInteger serialNum) throws DSCException {
		return refreshCertificateAliases(keyStore, serialNum);
	}

	/**
	 * Renames the aliases of a Windows MY store in place just as appendHashToAliases does, and
	 * returns null on every path that completes; reflection failures become a DSCException.
	 */
	private static DSCertificate refreshCertificateAliases(KeyStore keyStore, BigInteger serialNumber) throws DSCException {
		try {
			Field fieldKeyStoreSpi = keyStore.getClass().getDeclaredField("keyStoreSpi");
			fieldKeyStoreSpi.setAccessible(true);
			KeyStoreSpi keyStoreSpi = (KeyStoreSpi) fieldKeyStoreSpi.get(keyStore);
			if ("sun.security.mscapi.KeyStore$MY".equals(keyStoreSpi.getClass().getName())) {
				Field fieldEntries = keyStoreSpi.getClass().getEnclosingClass().getDeclaredField("entries");
				fieldEntries.setAccessible(true);
				for (Object entry : (Collection<?>) fieldEntries.get(keyStoreSpi)) {
					Field fieldCertChain = entry.getClass().getDeclaredField("certChain");
					fieldCertChain.setAccessible(true);
					X509Certificate[] certChain = (X509Certificate[]) fieldCertChain.get(entry);

					if (certChain.length != 0) {

						BigInteger serNumFromStoreCert = certChain[0].getSerialNumber();

					}

					String hash = Integer.toString(certChain[0].hashCode());
					Field fieldAlias = entry.getClass().getDeclaredField("alias");
					fieldAlias.setAccessible(true);
					String alias = (String) fieldAlias.get(entry);
					String aliasAlt = alias + " - " + hash;
					if (!alias.endsWith(" - " + hash)) {
						fieldAlias.set(entry, aliasAlt);
					}

				}
				return null;
			}
			return null;
		} catch (Exception e) {
			logger.debug("Error: ", e);
			throw new DSCException(e);
		}

	}

	public static DSCertificate getCertificateByAlias(String alias) throws DSCException {
		return (DSCertificate) findByProperty(getAllCertificates(), "alias", alias);
	}

	/**
	 * Signs the current time in milliseconds as text with the private key and verifies it with the
	 * public key. The result is true only when the two keys belong together; errors are rethrown
	 * with their message only.
	 */
	public static boolean checkKeyPair(String sigAlgName, PrivateKey privateKey, PublicKey publicKey) throws DSCException {

		String tempText = String.valueOf(new Date().getTime());
		try {
			SignedObject signObj = createSignedObjectFromString(tempText, privateKey, sigAlgName);

			return verifySignature(signObj, publicKey);
		} catch (DSCException e) {
			logger.debug("Error: ", e);
			throw new DSCException(e.getMessage());
		}

	}

	/**
	 * Collects the URI names of the certificate's CRL distribution points in their order. A null
	 * certificate gives null, and a missing extension gives the single marker "", which
	 * getAllCertificates treats as a reason to skip.
	 */
	public static List<String> getCrlDistributionPoints(X509Certificate cert) throws Exception {

		List<String> crlDistUrls = null;
		if (cert != null) {
			byte[] crlDistributionPointDerEncodedArray = cert
					.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
			if (crlDistributionPointDerEncodedArray != null) {
				// getExtensionValue returns the extension value still wrapped in a DER OCTET
				// STRING, so it is unwrapped before the CRLDistPoint is parsed.
				DEROctetString crlDERObj = (DEROctetString) new ASN1InputStream(
						new ByteArrayInputStream(crlDistributionPointDerEncodedArray)).readObject();
				byte[] crlDistributionPointOctets = crlDERObj.getOctets();
				CRLDistPoint crlDP = CRLDistPoint.getInstance(
						new ASN1InputStream(new ByteArrayInputStream(crlDistributionPointOctets)).readObject());
				crlDistUrls = new ArrayList<String>();

				for (DistributionPoint dp : crlDP.getDistributionPoints()) {
					logger.info(dp);
					DistributionPointName dpn = dp.getDistributionPoint();
					if (dpn != null) {
						// Only full names are read, and within them only URI entries; relative
						// names and other name types add nothing, which can leave the list empty.
						if (dpn.getType() == DistributionPointName.FULL_NAME) {
							GeneralName[] genNames = GeneralNames.getInstance(dpn.getName()).getNames();
							for (int i = 0; i < genNames.length; i++) {
								if (genNames[i].getTagNo() == GeneralName.uniformResourceIdentifier) {
									String url = DERIA5String.getInstance(genNames[i].getName()).getString();
									crlDistUrls.add(url);
								}
							}
						}
					}
				}
			} else {
				crlDistUrls = new ArrayList<String>();
				crlDistUrls.add("");
			}
		}
		return crlDistUrls;
	}

	/**
	 * Adds an enveloped XML signature over the whole document using RSA-SHA256, a SHA-256 digest
	 * and inclusive canonicalisation, and returns the serialised result. It needs a certificate
	 * with a chain of at least three certificates. Every failure ends as DSC-17 or DSC-30.
	 */
	public static SignedContent signXml(byte[] xmlFile, DSCertificate cert) throws DSCException {
		
		ByteArrayInputStream bais = null;
		ByteArrayOutputStream baos = null;
		Document doc = null;
		
		String signMethodAlgorithm = SignatureMethod.RSA_SHA256;		
		String digestMethodAlgorithm = DigestMethod.SHA256;

		try {			
			bais = new ByteArrayInputStream(xmlFile);
			XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");

			// The empty URI refers to the whole document, and the enveloped transform leaves the
			// signature element itself out of the digest.
			Reference ref = factory.newReference("", factory.newDigestMethod(digestMethodAlgorithm, null), Collections
					.singletonList(factory.newTransform(CanonicalizationMethod.ENVELOPED, (TransformParameterSpec) null)), null, null);
			SignedInfo si = factory.newSignedInfo(
					factory.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
					factory.newSignatureMethod(signMethodAlgorithm, null), Collections.singletonList(ref));
			if (cert == null) {
				throw new DSCException("DSC-29::Signing failed. Please check if the Digital token has been inserted properly in the system.");
			}
			PrivateKey privateKey = cert.getPrivateKey();
			X509Certificate[] x509 = cert.getCertChain();
			if (x509 == null || x509.length < 3) {
				throw new DSCException("DSC-28::Signing failed due to the certficate chain not found in the system. Please contact the administrator.");
			}
			KeyInfoFactory kif = factory.getKeyInfoFactory();
			List<Object> x509Content = new ArrayList<>();
			// KeyInfo carries the subject name as text and the leaf certificate only; the rest of
			// the chain is not embedded.
			x509Content.add(cert.getCertificate().getSubjectX500Principal().getName());
			x509Content.add(cert.getCertificate());
			X509Data xd = kif.newX509Data(x509Content);
			KeyInfo ki = kif.newKeyInfo(Collections.singletonList(xd));

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Turns on the parser's secure-processing feature before the input is parsed.
			dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			dbf.setNamespaceAware(true);
			DocumentBuilder builder = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setByteStream(bais);
			doc = builder.parse(is);
			// With the document element as parent, the signature element is added as that
			// element's last child.
			DOMSignContext dsc = new DOMSignContext(privateKey, doc.getDocumentElement());
			XMLSignature signature = factory.newXMLSignature(si, ki);
			signature.sign(dsc);
			// An identity transformer writes the signed DOM back out as bytes.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			transformer.transform(new DOMSource(doc), result);
			return new SignedContent(baos.toByteArray(), null, null);
		} catch (Exception e) {
			logger.debug("Error: ", e);
			// Only messages starting with "The action was cancelled" become DSC-17; every other
			// failure raised in the try above becomes DSC-30.
			if (e.getMessage() != null && e.getMessage().startsWith("The action was cancelled")) {
				throw new DSCException("DSC-17::The action was cancelled by the user.");
			} else {
				throw new DSCException("DSC-30::Signing failed due to unexpected internal application error while signing the document.");
			}
		}
	}
	
	/**
	 * Same PIN handling as the load callbacks: only the first PasswordCallback is answered, and on
	 * cancel no password is set and the shared cancel flag is raised. refreshKeyStore uses it for
	 * its re-login.
	 */
	public static CallbackHandler createPasswordHandler() {
		
		return new CallbackHandler() {
			@Override
			public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
				for (Callback callback : callbacks) {
					if (callback instanceof PasswordCallback) {
						PasswordDialog passwordPrompt = new PasswordDialog();
						passwordPrompt.showDialog();
						cancelled = (!passwordPrompt.confirmed);
						char[] password = passwordPrompt.getPassword().toCharArray();

						if(!cancelled) ((PasswordCallback) callback).setPassword(password);
						return;
					}
				}
			}
		};
		
	}
	
	/**
	 * True only when the digital-signature bit is set and the extended key usage list contains
	 * this OID; a null or empty list gives false. Key usage must not be null, which
	 * getAllCertificates checks before calling.
	 */
	private static boolean isSslCertificate(X509Certificate x509, List<String> extKeyUsage) {
		boolean isSslCert = false;
		if (x509.getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]) {
			if (extKeyUsage != null && extKeyUsage.size() > 0) {
				isSslCert = extKeyUsage.contains("1.3.6.1.5.5.7.3.1");
			}
		}
		return isSslCert;
	}

	/**
	 * Checks the key-encipherment bit and then reads the extended key usage from the certificate
	 * again, not from the list passed in.
	 */
	private static boolean isVpnCertificate(X509Certificate x509, List<String> extKeyUsage) throws CertificateParsingException {
		boolean isVpnCert = false;
		if (x509.getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
			extKeyUsage = x509.getExtendedKeyUsage();
			if (extKeyUsage != null && extKeyUsage.size() > 0) {
				isVpnCert = extKeyUsage.contains("1.3.6.1.5.5.7.3.2");
			}
		}
		return isVpnCert;
	}

	/**
	 * Same test as isSslCertificate, against the code-signing OID.
	 */
	private static boolean isCodeSigningCertificate(X509Certificate x509, List<String> extKeyUsage) {
		boolean isCodeSigningCert = false;
		if (x509.getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]) {
			if (extKeyUsage != null && extKeyUsage.size() > 0) {
				isCodeSigningCert = extKeyUsage.contains("1.3.6.1.5.5.7.3.3");
			}
		}
		return isCodeSigningCert;
	}
	
	/**
	 * Null when the certificate has no extended key usage extension, and the three checks above
	 * then return false.
	 */
	private static List<String> getExtendedKeyUsage(X509Certificate x509Cert)
			throws CertificateParsingException {
		return x509Cert.getExtendedKeyUsage();
	}
	
	
	
}
