package in.gov.selteza.dsc7.util;

import com.sun.crypto.provider.SunJCE;

import in.gov.selteza.dsc7.constants.DscConstants;
import in.gov.selteza.dsc7.exception.CDPException;
import in.gov.selteza.dsc7.exception.CertificateChainNotFoundException;
import in.gov.selteza.dsc7.exception.CryptoDeviceException;
import in.gov.selteza.dsc7.exception.DSCAppException;
import in.gov.selteza.dsc7.exception.InvalidPasswordException;
import in.gov.selteza.dsc7.exception.InvalidSignatureException;
import in.gov.selteza.dsc7.exception.LibraryConfigurationException;
import in.gov.selteza.dsc7.exception.SigningInterruptedException;
import in.gov.selteza.dsc7.model.CryptoConstants;
import in.gov.selteza.dsc7.model.DSCertificate;
import in.gov.selteza.dsc7.model.SignedContent;
import in.gov.selteza.dsc7.model.TokenProp;
import in.gov.selteza.dsc7.ui.PasswordDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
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
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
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
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import sun.security.pkcs11.SunPKCS11;

/**
 * <p>
 * This class provide many utility methods for reading certificates from crypto
 * device and signing. The calling applications
 * should consume {@link SigningInterruptedException},
 * {@link InvalidPasswordException}, {@link CryptoDeviceException},
 * {@link DSCAppException} or {@link LibraryConfigurationException} from the
 * methods as deemed appropriate.
 *
 *
 */
@Component
public class CryptoTokenManager {
    private static KeyStore keyStore = null;
    private static String defaultSignatureAlgorithm = "SHA1withRSA";
    private static final Logger logger = LogManager.getLogger(CryptoTokenManager.class);
    public static Provider provider;
    private static boolean cancelled = false;
    private static FileOperation fileOperation = FileOperation.getInstance();
    static {
        System.setProperty("java.awt.headless", "false");
    }
    public static SunPKCS11 smartCardProvider = null;

    /**
     * Java 9 removed the SunPKCS11 constructors: the same configuration, a file name or the text
     * of a stream, goes to configure() of the installed SunPKCS11 provider.
     */
    public static SunPKCS11 newSunPKCS11(String configName) {
        return (SunPKCS11) Security.getProvider("SunPKCS11").configure(configName);
    }

    public static SunPKCS11 newSunPKCS11(InputStream config) throws IOException {
        return newSunPKCS11("--" + new String(config.readAllBytes()));
    }
    /**
     * Default Constructor
     */
    public CryptoTokenManager() {

    }
    
    /**
     * Returns crypto provider object set in the class. The value can be null
     * also
     * 
     * @return the provider
     */
    public Provider getProvider() {
        return provider;
    }

    /**
     * Sets the crypto provider that will be used. This setting is applied only
     * on the provider loaded from pkcs11 configuration file
     * 
     * @param provider
     *            the provider to set
     */
    public void setProvider(Provider provider) {
        CryptoTokenManager.provider = provider;
    }

    /**
     * Creates and returns a new crypto provider object based on the specified
     * configuration file and other provider details as necessary
     * 
     * @param configFileName
     *            the configuration file name which holds the config details
     * @return crypto provider object
     */
    public static Provider createProvider(String configFileName) {
        Provider provider = null;
        if (configFileName == null || "".equals(configFileName.trim())) {
            provider = new SunJCE();
        } else {
            provider = newSunPKCS11(configFileName);
        }
        return provider;
    }

    /**
     * Creates and returns the default crypto provider object based on the local
     * machine configuration
     * 
     * @return default provider object
     */
    public static Provider createDefaultProvider() {
        return createProvider(null);
    }

    /**
     * Refresh or reload the keystore object. The keystore may become un-usable
     * if the token is already unplugged. This method can be depicted that
     * Service is available or not.
     *
     * @throws DSCAppException
     *             if any error occurred in operation
     * @throws InvalidPasswordException
     *             if invalid password is provided
     * @throws CryptoDeviceException
     *             if no crypto device is found
     * @throws LibraryConfigurationException
     *             if configuration issue in loading the PKCS11 library
     * @throws SigningInterruptedException
     *             if user prematurely cancel the operation
     */
    public void refreshKeyStore()
            throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException,
            DSCAppException, SigningInterruptedException {
        if (OSValidator.isWindows()) {
            keyStore = getKeyStore();
        } else {
            CommonUtil.removeUnusedProvider();
            TokenProp token = fileOperation.getDefaultToken();
            String name = provider != null ? provider.getName() : "";
            if (keyStore == null) {
                keyStore = getKeyStore();
            } else {
                if (name.contains(token.getTokenName()) && CryptoConstants.LOADED_KEYSTORE_VERSION.toString().equals("7")) {
                    try {
                        cancelled = false;
                        smartCardProvider.login(null, createPasswordCallbackHandler());
                    } catch (LoginException e) {
                        logger.debug("Failed to log in with the smartcard.", e);
                        if (cancelled) {
                            throw new SigningInterruptedException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-04.msg"), e);
                        }
                        throw new InvalidPasswordException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-10.msg"));
                    }
                } else {
                    Security.removeProvider(name);
                    keyStore = getKeyStore();
                }
            }
        }
    }

    /**
     * Refresh or reload the keystore Object After AddNew Token. The keystore
     * with token name and path with the newly added token after login credential
     * entered by the user of that newly added token
     *
     * @param tokenName
     *            the name of a token
     * @param tokenPath
     *            the provided path of a token
     * @throws DSCAppException
     *             if any error occurred in operation
     * @throws InvalidPasswordException
     *             if invalid password is provided
     * @throws CryptoDeviceException
     *             if no crypto device is found
     * @throws LibraryConfigurationException
     *             if configuration issue in loading the PKCS11 library
     * @throws SigningInterruptedException
     *             if user prematurely cancel the operation
     */
    public void loadTokenKeyStore(String tokenName, String tokenPath)
            throws InvalidPasswordException, CryptoDeviceException, LibraryConfigurationException,
            DSCAppException, SigningInterruptedException {
        CommonUtil.removeUnusedProvider();
        keyStore = getKeyStoreForNewToken(tokenName, tokenPath);

    }

    /**
     * Clears the loaded keystore object from the memory
     */
    public static void clearKeyStore() {
        keyStore = null;
    }

    /**
     * Returns a Keystore Object of specified type
     * 
     * @param keyStoreType
     *            the type of keystore
     * @param provider
     *            the crypto provider object
     * @return KeysStore instance
     * @throws DSCAppException
     *             if KeysStore type not defined
     */
    public static KeyStore getKeyStoreInstance(String keyStoreType, Provider provider)
            throws DSCAppException {
        KeyStore instance = null;
        if (keyStoreType == null || "".equals(keyStoreType.trim())) {
            keyStoreType = KeyStore.getDefaultType();
        }
        try {
            if (provider == null) {
                instance = KeyStore.getInstance(keyStoreType);
            } else {
                instance = KeyStore.getInstance(keyStoreType, provider);
            }
        } catch (KeyStoreException e) {
            logger.debug("Error: ", e);
            throw new DSCAppException(e);
        }
        return instance;
    }

    /**
     * Returns the KeyStore object based on the loaded pkcs11 configuration
     * using SunPKCS11 crypto implementation of java, or the Windows-MY
     * keystore on Windows
     * 
     * @return KeysStore instance
     * @throws LibraryConfigurationException
     *             if configuration issue in loading the PKCS11 library
     * @throws SigningInterruptedException
     *             if user prematurely cancel the operation
     * @throws DSCAppException
     *             if KeysStore type not defined
     * @throws InvalidPasswordException
     *             if invalid password is provided
     * @throws CryptoDeviceException
     *             if no crypto device is found
     */
    @SuppressWarnings("restriction")
    public KeyStore getKeyStore()
            throws InvalidPasswordException, CryptoDeviceException,
            LibraryConfigurationException, DSCAppException, SigningInterruptedException {
        logger.debug("Inside getKeyStore(..)");
        cancelled = false; // set again only by this load's PIN dialog
        CryptoConstants.LOADED_KEYSTORE_VERSION = new StringBuilder(CryptoConstants.CURRENT_USED_VERSION);
        Provider provider = null;
        KeyStore keyStore = null;
        try {
            if (OSValidator.isWindows()) {
                logger.debug("OSValidator is windows");
                keyStore = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
                keyStore.load(null, null);
            } else {
                logger.debug("OSValidator is any other except windows");
                String pkcs11config = null;
                if (OSValidator.isUnix()) {
                    pkcs11config = "pkcs11cfg";
                } else if (OSValidator.isMac()) {
                    pkcs11config = "pkcs11cfg-mac1";
                }
                if (pkcs11config == null) {
                    throw new LibraryConfigurationException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-06.msg"));
                }

                FileOperation fileOperation = FileOperation.getInstance();
                TokenProp currentToken = fileOperation.getDefaultToken();
                if (fileOperation.validateTokenPath(currentToken.getTokenPath() == null ? "" : currentToken.getTokenPath())) {
                    logger.info("Reading token path from local machine configuration.");
                    provider = getProviderFromPath(currentToken.getTokenPath(), currentToken.getTokenName());
                } else {
                    logger.info("Loading certificate from server configuration.");
                    provider = getProviderFromConfig(pkcs11config);
                }

                this.setProvider(provider);
                if (provider == null) {
                    throw new LibraryConfigurationException(
                            DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-08.msg"));
                } else {
                    Security.addProvider(provider);
                    keyStore = KeyStore.getInstance("PKCS11", this.getProvider());
                    keyStore.load(new KeyStore.LoadStoreParameter() {

                        @Override
                        public KeyStore.ProtectionParameter getProtectionParameter() {
                            return new KeyStore.CallbackHandlerProtection(new CallbackHandler() {

                                @Override
                                public void handle(Callback[] callbacks)
                                        throws IOException, UnsupportedCallbackException {
                                    for (Callback callback : callbacks) {
                                        if (callback instanceof javax.security.auth.callback.PasswordCallback) {
                                            /**
                                             * Display Password Windows to prompt for user password
                                             */
                                            PasswordDialog dialog = new PasswordDialog();
                                            dialog.showDialog();
                                            cancelled = dialog.confirmed == false;
                                            char[] password = dialog
                                                    .getPassword().toCharArray();
                                            javax.security.auth.callback.PasswordCallback passwordCallback = (javax.security.auth.callback.PasswordCallback) callback;
                                            if (!cancelled) passwordCallback.setPassword(password);
                                            break;
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        } catch (Exception ex) {
            logger.debug("Error: ", ex);
            if ("PKCS11 not found".equals(ex.getMessage())) {
                logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-09.msg"), ex);
                throw new CryptoDeviceException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-09.msg"));
            } else if ("load failed".equals(ex.getMessage()) && ex instanceof IOException) {
                if (cancelled) {
                    logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-04.msg"), ex);
                    throw new SigningInterruptedException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-04.msg"), ex);
                } else if (ex.getCause() instanceof LoginException && !(ex.getCause() instanceof FailedLoginException)) {
                    logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-09.msg"), ex);
                    throw new CryptoDeviceException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-09.msg"));
                } else {
                    logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-10.msg"), ex);
                    throw new InvalidPasswordException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-10.msg"));
                }
            } else {
                logger.debug(ex);
                throw new DSCAppException(ex);
            }
        }
        return keyStore;
    }

    /**
     * Returns the KeyStore object based on the loaded pkcs11 configuration using
     * SunPKCS11 crypto implementation of java
     * 
     * @param tokenName
     *            the name of a token
     * @param tokenPath
     *            the provided path of a token
     * @return KeysStore instance
     * @throws DSCAppException
     *             if any error occurred in operation
     * @throws InvalidPasswordException
     *             if invalid password is provided
     * @throws CryptoDeviceException
     *             if no crypto device is found
     * @throws LibraryConfigurationException
     *             if configuration issue in loading the PKCS11 library
     * @throws SigningInterruptedException
     *             if user prematurely cancel the operation
     */
    public KeyStore getKeyStoreForNewToken(String tokenName, String tokenPath)
            throws InvalidPasswordException, CryptoDeviceException,
            LibraryConfigurationException, DSCAppException, SigningInterruptedException {
        logger.debug("Inside getKeyStore(..) for addNewToken");
        cancelled = false; // set again only by this load's PIN dialog
        CryptoConstants.LOADED_KEYSTORE_VERSION = new StringBuilder("UI");
        KeyStore keyStore = null;
        SunPKCS11 pkcs11Provider = null;
        try {
            String pkcs11config = null;
            if (OSValidator.isUnix()) {
                pkcs11config = "pkcs11cfg";
            } else if (OSValidator.isMac()) {
                pkcs11config = "pkcs11cfg-mac1";
            }
            if (pkcs11config == null) {
                throw new LibraryConfigurationException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-06.msg"));
            } else {

                logger.info("Reading token path from local machine configuration.");
                pkcs11Provider = getProviderFromPath(tokenPath, tokenName);

                this.setProvider(pkcs11Provider);
                if (pkcs11Provider == null) {
                    throw new LibraryConfigurationException(
                            DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-08.msg"));
                } else {
                    Security.addProvider(pkcs11Provider);
                    keyStore = KeyStore.getInstance("PKCS11", this.getProvider());
                    keyStore.load(new KeyStore.LoadStoreParameter() {

                        @Override
                        public KeyStore.ProtectionParameter getProtectionParameter() {
                            return new KeyStore.CallbackHandlerProtection(new CallbackHandler() {

                                @Override
                                public void handle(Callback[] callbacks)
                                        throws IOException, UnsupportedCallbackException {
                                    for (Callback callback : callbacks) {
                                        if (callback instanceof javax.security.auth.callback.PasswordCallback) {
                                            /**
                                             * Display Password Windows to prompt for user password
                                             */
                                            PasswordDialog dialog = new PasswordDialog();
                                            dialog.showDialog();
                                            cancelled = dialog.confirmed == false;
                                            if (!cancelled) {
                                                char[] password = dialog
                                                        .getPassword().toCharArray();
                                                javax.security.auth.callback.PasswordCallback passwordCallback = (javax.security.auth.callback.PasswordCallback) callback;
                                                passwordCallback.setPassword(password);
                                            }
                                            break;
                                        }
                                    }
                                }
                            });
                        }
                    });
                }

            }
        } catch (Exception ex) {
            logger.debug("Error: ", ex);
            if ("PKCS11 not found".equals(ex.getMessage())) {
                throw new CryptoDeviceException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-09.msg"));
            } else if ("load failed".equals(ex.getMessage()) && ex instanceof IOException) {
                if (cancelled) {
                    logger.debug("Password windows has been cancelled by user.");
                    throw new SigningInterruptedException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-04.msg"), ex);
                } else if (ex.getCause() instanceof LoginException && !(ex.getCause() instanceof FailedLoginException)) {
                    throw new CryptoDeviceException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-09.msg"));
                } else {
                    logger.debug("Incorrect password provided by user.");
                    throw new InvalidPasswordException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-10.msg"));
                }
            } else {
                throw new DSCAppException(ex);
            }
        }
        return keyStore;
    }

    /**
     * Creates a SunPKCS11 provider from the given configuration, trying the
     * file system first and then the bundled configurations for the current
     * operating system
     * 
     * @param configName
     *            the configuration file name to load
     * @return the provider, or null if none of the configurations could be loaded
     * @throws KeyStoreException
     *             if KeysStore type not defined
     * @throws NoSuchAlgorithmException
     *             if provided algorithm not found
     * @throws NoSuchProviderException
     *             if provided provider not found
     */
    @SuppressWarnings("restriction")
    public static Provider getProviderFromConfig(String configName)
            throws NoSuchAlgorithmException, KeyStoreException, NoSuchProviderException {
        logger.debug("inside getProviderFromConfig(..)");
        Provider provider = null;
        boolean config_status = false;

        try {
            provider = newSunPKCS11(configName);
            config_status = true;
        } catch (Exception ex) {
        }
        if (!config_status) {
            try {
                provider = newSunPKCS11("./" + configName);
                config_status = true;
            } catch (Exception ex) {
            }
        }
        if (!config_status) {
            if (OSValidator.isMac()) {
                logger.info("OSValidator is MAC");
                try {
                    provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream(configName));
                    config_status = true;
                    logger.info("loaded value for the gemalto token " + config_status);
                    logger.info("config value for the gemalto token " + configName);
                } catch (Exception be) {
                    try {
                        configName = "pkcs11cfg-mac";
                        provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream(configName));
                        config_status = true;
                        logger.info("loaded value for new safesign token " + config_status);
                        logger.info("config value for new safesign token " + configName);
                    } catch (Exception ce) {
                        try {
                            configName = "pkcs11cfg-mac2";
                            provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream(configName));
                            config_status = true;
                            logger.info("loaded value for epass2003 token for older MAC till Ver 10.11 " + config_status);
                            logger.info("config value for epass2003 token for older MAC till Ver 10.11 " + configName);
                        } catch (Exception de) {
                            try {
                                configName = "pkcs11cfg-mac-eMudhra";
                                provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream(configName));
                                config_status = true;
                                logger.info("loaded value for new eMudhra token" + config_status);
                                logger.info("config value for new eMudhra token " + configName);
                            } catch (Exception ee) {
                                try {
                                    configName = "pkcs11cfg-mac5";
                                    provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream(configName));
                                    config_status = true;
                                    logger.info("loaded value for ePass2003 Token on MAC ver above 10.11 (CSP 1.0) " + config_status);
                                    logger.info("config value for ePass2003 Token on MAC ver above 10.11 (CSP 1.0) " + configName);
                                } catch (Exception fe) {
                                    try {
                                        configName = "pkcs11cfg-mac-aladdin";
                                        provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream(configName));
                                        config_status = true;
                                        logger.info("loaded value for Aladdin eMudhra " + config_status);
                                        logger.info("config value for Aladdin eMudhra " + configName);
                                    } catch (Exception ge) {
                                        try {
                                            configName = "pkcs11cfg-mac6";
                                            provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream(configName));
                                            config_status = true;
                                            logger.info("loaded value for old Proxkey token " + config_status);
                                            logger.info("config value for old Proxkey token " + configName);
                                        } catch (Exception he) {
                                            try {
                                                configName = "pkcs11cfg-mac7";
                                                provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream(configName));
                                                config_status = true;
                                                logger.info("loaded value for ePass2003 Token on MAC ver above 10.11 (CSP 2.0) " + config_status);
                                                logger.info("config value for ePass2003 Token on MAC ver above 10.11 (CSP 2.0) " + configName);
                                            } catch (Exception ie) {
                                                try {
                                                    configName = "pkcs11cfg-mac8";
                                                    provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream("pkcs11cfg-mac8"));
                                                    config_status = true;
                                                    logger.info("loaded value for new Proxkey token " + config_status);
                                                    logger.info("config value for new Proxkey token : " + configName);
                                                } catch (Exception ne) {
                                                    try {
                                                        configName = "pkcs11cfg-mac9";
                                                        provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream("pkcs11cfg-mac9"));
                                                        config_status = true;
                                                        logger.info("loaded value for new bit4id token " + config_status);
                                                        logger.info("config value for new bit4id token : " + configName);
                                                    } catch (Exception oe) {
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
        }
        if (!config_status) {
            if (OSValidator.isUnix()) {
                logger.info("OSValidator is Linux/Unix");
                try {
                    provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream(configName));
                    config_status = true;
                    logger.info("loaded value for safesign token " + config_status);
                    logger.info("config value for safesign token " + configName);
                } catch (Exception be) {
                    try {
                        configName = "pkcs11cfg-unix";
                        provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream(configName));
                        config_status = true;
                        logger.info("loaded value for gemalto token " + config_status);
                        logger.info("config value for gemalto token " + configName);
                    } catch (Exception ex) {
                        try {
                            configName = "pkcs11cfg-unix-eMudhra";
                            provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream(configName));
                            config_status = true;
                            logger.info("loaded value for new eMudhra token -UNIX " + config_status);
                            logger.info("config value for new eMudhra token -UNIX " + configName);
                        } catch (Exception ie) {
                            try {
                                configName = "pkcs11cfg-unix-ePass2003";
                                provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream(configName));
                                config_status = true;
                                logger.info("loaded value for ePass2003 token -UNIX " + config_status);
                                logger.info("config value for ePass2003 token -UNIX " + configName);
                            } catch (Exception je) {
                                try {
                                    configName = "pkcs11cfg-unix-proxkey";
                                    provider = newSunPKCS11(CryptoTokenManager.class.getClassLoader().getResourceAsStream(configName));
                                    config_status = true;
                                    logger.info("loaded value for watchdata proxkey token -UNIX " + config_status);
                                    logger.info("config value for watchdata proxkey -UNIX " + configName);
                                } catch (Exception ke) {
                                }
                            }
                        }
                    }
                }
            }
        }

        return provider;
    }

    /**
     * Creates the SunPKCS11 provider from the given library path and token
     * name and keeps it as the smart card provider
     * 
     * @param lib
     *            the path of the PKCS11 library
     * @param tokenName
     *            the name of the token
     * @return the provider
     * @throws LibraryConfigurationException
     *             if configuration issue in loading the PKCS11 library
     */
    @SuppressWarnings("restriction")
    public static SunPKCS11 getProviderFromPath(String lib, String tokenName)
            throws LibraryConfigurationException {
        logger.info("Inside getProviderFromPath(...)");

        logger.info("Loading certificate from local machine configuration.");
        logger.debug("Default Token name : " + tokenName);
        logger.debug("Default Token path : " + lib);
        StringBuilder configContent = new StringBuilder();

        configContent
                .append("library = ").append(lib).append("\n")
                .append("name = ").append(tokenName).append("\n");
        try {
            smartCardProvider = newSunPKCS11(new ByteArrayInputStream(configContent.toString().getBytes()));
            logger.info("certificate loaded successfully from local machine configuration.");
        } catch (Exception e) {
            logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-07.msg") + " : " + e.getMessage(), e);
            throw new LibraryConfigurationException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-07.msg"));
        }

        return smartCardProvider;
    }

    /**
     * Returns all the {@link Certificate} objects from this keystore with list {@link DSCertificate}
     * objects which finally hold all the details from certificate objects and
     * with extracted CDP for each certificate entry. The certificate which is
     * self signed or having other issues like invalid certificate chain, no
     * crypto device etc. will be omitted outside the return collection object.
     * The return list object can be directly used for signing operation. Also,
     * if the certificate objects previously cached, this method will not use
     * the cached data, which means this will be executed each time a call is
     * made to this method.
     * 
     * @return the collection of certificate objects
     * @throws SigningInterruptedException
     *             if user prematurely cancel the operation
     * @throws DSCAppException
     *             if KeysStore type not defined
     */
    public static List<DSCertificate> getAllCertificates()
            throws SigningInterruptedException, DSCAppException {
        logger.info("inside getAllCertificates(...)");
        List<DSCertificate> certList = new ArrayList<DSCertificate>();
        try {
            appendHashToAliases(keyStore);
            Enumeration<String> als = keyStore.aliases();
            String cdp = null;
            if (als != null && als.hasMoreElements()) {
                while (als.hasMoreElements()) {
                    String alias = als.nextElement();
                    X509Certificate x5Certificate = (X509Certificate) keyStore.getCertificate(alias);
                    logger.info("Reading the certificates for [" + alias + "]");
                    if (x5Certificate == null) {
                        logger.info("No certificate found for [" + alias + "]");
                        continue;
                    }
                    logger.info("Certificate found for serial number [" + x5Certificate.getSerialNumber().toString(16)
                            + "]");

                    boolean isSelfSigned = isSelfSigned(x5Certificate);

                    if (isSelfSigned) {
                        logger.info("Certificate found for serial number ["
                                + x5Certificate.getSerialNumber() + "/"
                                + x5Certificate.getSerialNumber().toString(16)
                                + "] is self signed certificate.");
                        continue;
                    }
                    PrivateKey privateKey = null;

                    try {
                        privateKey = (PrivateKey) keyStore.getKey(alias, null);
                    } catch (UnrecoverableKeyException e) {
                        logger.debug("Error: ", e);
                    } catch (NoSuchAlgorithmException e) {
                        logger.debug("Error: ", e);
                    }
                    if (privateKey == null) {
                        logger.info("The certificate found for [" + alias + "] does not have a private key or may have been unplugged presently.");
                        continue;
                    }
                    CertPath certPath;
                    try {
                        certPath = getCertPath(keyStore, alias);
                    } catch (CertificateChainNotFoundException e) {
                        logger.debug("Error: ", e);
                        continue;
                    }
                    boolean[] keyUsage = x5Certificate.getKeyUsage();
                    if (keyUsage == null) {
                        logger.info("Invalid or No Usage Type is found for [" + alias + "].");
                        continue;
                    } else if (keyUsage != null && keyUsage.length != 0 && keyUsage[EnumDSCUsage.digitalSignature.ordinal()] == true) {

                        String strKeyUSage = "";
                        for (int i = 0; i < keyUsage.length; i++) {
                            strKeyUSage += keyUsage[i] + ",";
                        }
                        List<String> extKeyUsages = null;
                        try {
                            extKeyUsages = getExtKeyUsage(x5Certificate);
                        } catch (Exception e1) {
                            logger.debug("Unable to get extended key usage for certificate : " + x5Certificate.getSerialNumber());
                            logger.debug("Error: ", e1);
                            continue;
                        }
                        if (isSslCertificate(x5Certificate, extKeyUsages)) {
                            logger.info("The certificate found for [" + alias + "] with serial number [" + x5Certificate.getSerialNumber() + "] is SSL certificate and it can not used for signing.");
                            continue;
                        } else if (isVpnCertificate(x5Certificate, extKeyUsages)) {
                            logger.info("The certificate found for [" + alias + "] with serial number [" + x5Certificate.getSerialNumber() + "] is VPN certificate and it can not used for signing.");
                            continue;
                        } else if (isCodeSigningCertificate(x5Certificate, extKeyUsages)) {
                            logger.info("The certificate found for [" + alias + "] with serial number [" + x5Certificate.getSerialNumber() + "] is Code Signing certificate and it can not used for signing.");
                            continue;
                        } else {
                            try {
                                List<String> cdpList = getCDP(x5Certificate);
                                if (cdpList != null && cdpList.size() > 0) {
                                    Object[] objCdp = cdpList.toArray();
                                    if (objCdp != null) {
                                        cdp = (String) objCdp[objCdp.length - 1];
                                        logger.info("CDP Point of : " + x5Certificate.getSerialNumber() + " is : " + cdp + "");
                                        if (cdp == null || cdp.isEmpty()) {
                                            continue;
                                        }

                                    }
                                }
                                if (!cdp.startsWith("http") && !cdp.startsWith("https")) {
                                    logger.info("Plugged-in certificate seems to be a VPN or another type of certificate which can not be used for signing purpose.");
                                    continue;
                                }
                            } catch (Exception e) {
                                logger.debug("Error occured in getCDP()", e);
                            }
                            DSCertificate dc = new DSCertificate(alias, x5Certificate, certPath, privateKey, cdp);
                            try {
                                X509Certificate[] certChain = (X509Certificate[]) keyStore.getCertificateChain(alias);
                                if (certChain.length <= 2) {
                                    logger.info("chain certificates are missing for serial no (" + x5Certificate.getSerialNumber() + "/" + x5Certificate.getSerialNumber().toString(16));
                                    continue;
                                } else {
                                    dc.setCertChain(certChain);
                                    boolean isValidChain = validateCertPath(x5Certificate, certChain);
                                    if (!isValidChain) {
                                        logger.info("invalid chain certificates were found for serial no (" + x5Certificate.getSerialNumber() + "/" + x5Certificate.getSerialNumber().toString(16));
                                        continue;
                                    }
                                }
                            } catch (Exception e) {
                                logger.debug("Error in retrieving the certificate chain", e);
                                continue;
                            }
                            certList.add(dc);
                        }
                    } else {
                        logger.info("The certificate found for [" + alias + "] is not for digital signing or no usage type defined.");
                    }
                }

                return certList;
            }
        } catch (Exception ex) {
            logger.debug("Error: ", ex);
            if (cancelled) {
                SigningInterruptedException e = new SigningInterruptedException(
                        DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-04.msg"), ex);
                logger.debug(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-04.msg"), e);
                throw e;
            } else {
                logger.debug(ex);
                throw new DSCAppException(ex);
            }
        }
        return certList;
    }

    @SuppressWarnings("all")
    private static void appendHashToAliases(KeyStore ks) throws DSCAppException {
        try {
            Field keyStoreSpi = ks.getClass().getDeclaredField("keyStoreSpi");
            keyStoreSpi.setAccessible(true);
            KeyStoreSpi ksSpi = (KeyStoreSpi) keyStoreSpi.get(ks);
            if ("sun.security.mscapi.KeyStore$MY".equals(ksSpi.getClass().getName())) {
                Field entries = ksSpi.getClass().getEnclosingClass().getDeclaredField("entries");
                entries.setAccessible(true);
                entries.get(ksSpi);
                if (entries.get(ksSpi) instanceof HashMap) {
                    for (Map.Entry<Object, Object> entry : ((HashMap<Object, Object>) entries.get(ksSpi)).entrySet()) {
                        Object key = entry.getValue();
                        Field certChain = key.getClass().getDeclaredField("certChain");
                        certChain.setAccessible(true);
                        String hash_code = Integer.toString(((X509Certificate[]) certChain.get(key))[0].hashCode());

                        Field alias = key.getClass().getDeclaredField("alias");
                        alias.setAccessible(true);
                        String aliasVal = (String) alias.get(key);
                        String hashVal = aliasVal + " - " + hash_code;
                        if (!aliasVal.endsWith(" - " + hash_code)) {
                            alias.set(key, hashVal);
                        }
                    }
                } else {
                    for (Object key : (Collection<Object>) entries.get(ksSpi)) {
                        Field certChain = key.getClass().getDeclaredField("certChain");
                        certChain.setAccessible(true);
                        String hash_code = Integer.toString(((X509Certificate[]) certChain.get(key))[0].hashCode());

                        Field alias = key.getClass().getDeclaredField("alias");
                        alias.setAccessible(true);
                        String aliasVal = (String) alias.get(key);
                        String hashVal = aliasVal + " - " + hash_code;
                        if (!aliasVal.endsWith(" - " + hash_code)) {
                            alias.set(key, hashVal);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.debug("Error: ", e);
            throw new DSCAppException(e);

        }
    }

    private static CertPath getCertPath(KeyStore keyStore, String alias) throws
            CertificateChainNotFoundException {
        CertPath certPath = null;
        Certificate[] certArray;
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            certArray = keyStore.getCertificateChain(alias);
            certPath = certFactory.generateCertPath(Arrays.asList(certArray));
        } catch (Exception ex) {
            logger.debug("Error: ", ex);
            CertificateChainNotFoundException e = new CertificateChainNotFoundException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-03.msg"), ex);
            throw e;
        }

        return certPath;
    }

    /**
     * Returns a {@link Signature} object with the specified algorithm. If it
     * fails to create a signature object with the specified algorithm, it tries
     * to create with the default algorithm i.e., SHA1withRSA
     * 
     * @param strAlgo
     *            the algorithm name like SHA1withRSA
     * @return a signature object
     * @throws NoSuchAlgorithmException
     *             if the specified algorithm is not found
     */
    private static Signature getSignature(String strAlgo)
            throws NoSuchAlgorithmException {
        Signature signature = null;
        logger.debug("inside getSignature(...)");
        try {
            signature = Signature.getInstance(strAlgo);
            logger.info("Signature object is created with " + strAlgo);
        } catch (Exception e) {
            logger.debug("Could not create signature with " + strAlgo, e);
            logger.debug("Error: ", e);
        }

        try {
            if (signature == null) {
                signature = Signature.getInstance(defaultSignatureAlgorithm);
                logger.info("Signature object is created with " + defaultSignatureAlgorithm);
            }
        } catch (NoSuchAlgorithmException e) {
            logger.debug("Could not create signature with " + defaultSignatureAlgorithm, e);
            logger.debug("Error: ", e);
            throw e;
        }

        return signature;
    }

    /**
     * Signs on binary data with the specified algorithm and the private key
     * provided
     * 
     * @param binaryData
     *            the data to be signed
     * @param privateKey
     *            the private key to be used for signing purpose
     * @param strAlgo
     *            the algorithm name
     * @return SignedObject object
     * @throws SigningInterruptedException
     *             if user prematurely cancel the operation
     * @throws DSCAppException
     *             if any error was there on generating signature
     */
    public static SignedObject signBytes(byte[] binaryData,
            PrivateKey privateKey, String strAlgo)
            throws SigningInterruptedException, DSCAppException {
        SignedObject signedObject = null;

        try {
            signedObject = new SignedObject(binaryData, privateKey, getSignature(strAlgo));
        } catch (Exception ex) {
            logger.debug("Error: ", ex);
            if (signedObject == null) {
                try {
                    new SignedObject(binaryData, privateKey, getSignature(defaultSignatureAlgorithm));
                } catch (InvalidKeyException | SignatureException | IOException | NoSuchAlgorithmException e) {
                    logger.debug("Error: ", e);
                    if (e instanceof SignatureException) {
                        throw new SigningInterruptedException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-11.msg"), e);
                    } else {
                        throw new DSCAppException(e);
                    }
                }
            }
            if (ex instanceof SignatureException) {
                throw new SigningInterruptedException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-11.msg"), ex);
            } else {
                throw new DSCAppException(ex);
            }
        }

        return signedObject;
    }

    /**
     * Signs on string data (UTF-8 encoded) with the specified algorithm and
     * the private key provided
     * 
     * @param data
     *            the data to be signed
     * @param privateKey
     *            the private key to be used for signing purpose
     * @param strAlgo
     *            the algorithm name
     * @return SignedObject object, or null if the data cannot be encoded
     * @throws SigningInterruptedException
     *             if user prematurely cancel the operation
     * @throws DSCAppException
     *             if any error was there on generating signature
     */
    public static SignedObject signString(String data, PrivateKey privateKey, String strAlgo)
            throws SigningInterruptedException, DSCAppException {
        SignedObject signedObject = null;

        try {
            signedObject = CryptoTokenManager.signBytes(data.getBytes("UTF-8"), privateKey, strAlgo);

        } catch (UnsupportedEncodingException ex) {

            logger.debug("Error: ", ex);
        }

        return signedObject;
    }

    /**
     * Signs on binary data with the private key from the certificate provided
     * 
     * @param bytes
     *            the data to be signed
     * @param certificate
     *            the certificate object
     * @return SignedObject object
     * @throws SigningInterruptedException
     *             if user prematurely cancel the operation
     * @throws DSCAppException
     *             if any error was there on generating signature
     */
    public static SignedObject signBytesWithCertificate(byte[] bytes, DSCertificate certificate)
            throws SigningInterruptedException, DSCAppException {
        SignedObject signedObject = signBytes(bytes, certificate.getPrivateKey(), certificate.getSigAlgName());
        return signedObject;
    }

    public static SignedObject signStringWithCertificate(String data, DSCertificate certificate)
            throws SigningInterruptedException, DSCAppException {
        SignedObject signedObject = signString(data, certificate.getPrivateKey(), "SHA256withRSA");

        return signedObject;
    }

    /**
     * Signs on data with the private key provided and then verifies the signed
     * data with the corresponding public key
     * 
     * @param strData
     *            the data to be signed
     * @param certificate
     *            the certificate object
     * @param verify
     *            indicates the need of verification of signed object
     * @return SignedObject object
     * @throws SigningInterruptedException
     *             if user prematurely cancel the operation
     * @throws DSCAppException
     *             if any error was there on generating signature
     * @throws InvalidKeyException
     * @throws SignatureException
     * @throws NoSuchAlgorithmException
     */
    public static SignedObject signDataVerified(String strData, DSCertificate certificate, boolean verify)
            throws SigningInterruptedException, DSCAppException, InvalidKeyException, SignatureException,
            NoSuchAlgorithmException {
        SignedObject signedObject = signString(strData, certificate.getPrivateKey(), certificate.getSigAlgName());

        if (verify) {
            boolean valid = verifySignedObject(signedObject, certificate.getPublicKey());
            if (!valid) {
                throw new InvalidSignatureException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-05.msg"));
            }
        }

        return signedObject;
    }

    /**
     * Verifies the signed object using the specified {@link PublicKey} object
     * 
     * @param signedObject
     *            the signed data that needs to be verified
     * @param publicKey
     *            the public key of the corresponding private key
     * @return valid or not
     * @throws SignatureException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    private static boolean verifySignedObject(SignedObject signedObject, PublicKey publicKey)
            throws InvalidKeyException, SignatureException, NoSuchAlgorithmException {
        boolean isVerified = signedObject.verify(publicKey, getSignature(signedObject.getAlgorithm()));
        return isVerified;
    }

    /**
     * Converts list of objects with the specified properties into a two
     * dimensional array so that it can be loaded with JTable or other UI
     * components
     * 
     * @param list
     *            the list of objects
     * @param columns
     *            the array of columns/properties
     * @param includeSlNo
     *            the boolean that indicates inclusion of an additional column
     *            for numbering
     * @return data as array
     */
    @SuppressWarnings("unused")
    public static String[][] getTableData(List<?> list, String[] columns, boolean includeSlNo) {
        String[][] rowData = null;

        if (list == null || list.size() == 0 || list.get(0) == null) {
            return rowData;
        }

        rowData = new String[list.size()][(columns.length) + (includeSlNo ? 1 : 0)];
        Map<String, Method> mapMethods = new HashMap<String, Method>();

        for (int j = 0; j < columns.length; j++) {
            try {
                mapMethods.put(columns[j],
                        list.get(0).getClass().getMethod("get"
                                + columns[j].substring(0, 1).toUpperCase() + columns[j].substring(1)));
            } catch (Exception e) {
                logger.debug("Error: ", e);
            }
        }

        for (int i = 0; i < list.size(); i++) {

            if (includeSlNo) {
                rowData[i][0] = String.valueOf(i + 1);
            }
            int offset = includeSlNo ? 1 : 0;
            for (int j = 0; j < columns.length; j++) {
                try {
                    rowData[i][j + offset] = mapMethods.get(columns[j]).invoke(list.get(i)).toString();
                } catch (Exception e) {
                    logger.debug("Error: ", e);
                }

            }

        }
        return rowData;
    }

    /**
     * Finds an object in the specified list of objects which has the specified
     * value in the matching property
     * 
     * @param list
     *            the collection of objects
     * @param property
     *            the property name of the object
     * @param value
     *            the value in the property
     * @return the object if the value in the property is a match
     */
    public static Object findByProperty(List<?> list, String property, Object value) {
        if (list == null || list.size() == 0 || list.get(0) == null
                || property == null || value == null) {
            return null;
        }

        Object selObj = null;
        Method mGet = null;
        try {
            mGet = list.get(0).getClass().getMethod("get"
                    + property.substring(0, 1).toUpperCase() + property.substring(1));
        } catch (SecurityException e) {
            logger.debug("Error: ", e);
        } catch (NoSuchMethodException e) {
            logger.debug("Error: ", e);
        }

        if (mGet == null) {
            return null;
        }

        for (Object cert : list) {
            try {
                if (String.valueOf(mGet.invoke(cert)).equals(String.valueOf(value))) {
                    selObj = cert;
                    break;
                }
            } catch (Exception e) {
                logger.debug("Error: ", e);
            }
        }
        return selObj;
    }

    /**
     * Returns the {@link DSCertificate} object based on the match on serial
     * number. The returned object will contain all the details of the matching
     * certificate like issuer, subject, usage type etc.
     * 
     * @param serialNumber
     *            the serial number to find the certificate object
     * @return {@link DSCertificate} object if the serial number match otherwise
     * 		   null will be returned
     * @throws SigningInterruptedException
     *             if user prematurely cancel the operation
     * @throws DSCAppException
     *             if any error was there on reading the certificates
     */
    public static DSCertificate getCertificateBySerial(BigInteger serialNumber)
            throws SigningInterruptedException, DSCAppException {
        logger.info("initializing certificates....");
        List<?> certList = getAllCertificates();
        return (DSCertificate) findByProperty(certList, "serialNumber", serialNumber);
    }

    public static DSCertificate getCertificateFromStore(KeyStore keyStore, BigInteger serialNumber)
            throws DSCAppException {
        return appendHashToAliasesBySerial(keyStore, serialNumber);
    }

    @SuppressWarnings("all")
    private static DSCertificate appendHashToAliasesBySerial(KeyStore ks, BigInteger serialNumber) throws DSCAppException {
        try {
            Field keyStoreSpi = ks.getClass().getDeclaredField("keyStoreSpi");
            keyStoreSpi.setAccessible(true);
            KeyStoreSpi ksSpi = (KeyStoreSpi) keyStoreSpi.get(ks);
            if ("sun.security.mscapi.KeyStore$MY".equals(ksSpi.getClass().getName())) {
                Field entries = ksSpi.getClass().getEnclosingClass().getDeclaredField("entries");
                entries.setAccessible(true);

                for (Object key : (Collection<Object>) entries.get(ksSpi)) {
                    Field certChain = key.getClass().getDeclaredField("certChain");
                    certChain.setAccessible(true);
                    X509Certificate[] certificateArray = (X509Certificate[]) certChain.get(key);
                    BigInteger serial = (certificateArray.length != 0) ? certificateArray[0].getSerialNumber() : null;

                    String hash_code = Integer.toString(certificateArray[0].hashCode());

                    Field alias = key.getClass().getDeclaredField("alias");
                    alias.setAccessible(true);
                    String aliasVal = (String) alias.get(key);
                    String hashVal = aliasVal + " - " + hash_code;
                    if (!hashVal.equals(hash_code)) {
                        alias.set(key, hashVal);
                    }
                }
            }
        } catch (Exception e) {
            logger.debug("Error: ", e);
            throw new DSCAppException(e);

        }
        return null;
    }

    /**
     * Returns the {@link DSCertificate} object based on the match on the given
     * alias/token id. The returned object will contain all the details of the
     * matching certificate like issuer, subject, usage type etc.
     * 
     * @param alias
     *            the alias name to match the certificate object
     * @return {@link DSCertificate} object if the alias match otherwise null
     *		   will be returned
     * @throws DSCAppException
     *             if any error was there on reading the certificates
     * @throws SigningInterruptedException
     *             if user prematurely cancel the operation
     */
    public static DSCertificate getCertificateByAlias(String alias)
            throws SigningInterruptedException, DSCAppException {
        return (DSCertificate) findByProperty(getAllCertificates(), "alias", alias);
    }

    /**
     * Signs the current time with the given private key and signing algorithm
     * and verifies the result with the given public key
     * 
     * @param strAlgo
     *            the algorithm name
     * @param privateKey
     *            the private key for signing
     * @param publickey
     *            the public key for verification
     * @return valid or not
     * @throws DSCAppException
     *             if any error was there on generating signature
     * @throws SigningInterruptedException
     *             if user prematurely cancel the operation
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     * @throws InvalidKeyException
     */
    public static boolean verifySignature(String strAlgo, PrivateKey privateKey, PublicKey publickey)
            throws SigningInterruptedException, DSCAppException, InvalidKeyException,
            SignatureException, NoSuchAlgorithmException {
        SignedObject signedObject = CryptoTokenManager.signString(String.valueOf(new Date().getTime()), privateKey, strAlgo);
        return verifySignedObject(signedObject, publickey);
    }

    /**
     * Retrieves the CDP Entry ( URLs), containing the revocation information of
     * a CA.
     * 
     * @param cert
     *            the certificate object
     * @return list of CDP urls for a certificate
     * @throws CDPException
     *             if the CDP extension cannot be read
     */
    @SuppressWarnings({ "deprecation", "unused" })
    public static List<String> getCDP(X509Certificate cert) throws CDPException {
        logger.debug("Inside getCDP(..)");
        List<String> cdpUrlList = null;
        try {
            String oid = X509Extensions.CRLDistributionPoints.getId();
            if (null != cert) {
                byte[] crlDistributionPointDerEncodedArray = cert.getExtensionValue(oid);
                if (crlDistributionPointDerEncodedArray != null) {

                    ASN1InputStream oAsnInStream = new ASN1InputStream(new ByteArrayInputStream(crlDistributionPointDerEncodedArray));
                    ASN1Primitive derObjCrlDP = oAsnInStream.readObject();
                    DEROctetString dosCrlDP = (DEROctetString) derObjCrlDP;
                    byte[] crldpExtOctets = dosCrlDP.getOctets();
                    ASN1InputStream oAsnInStream2 = new ASN1InputStream(new ByteArrayInputStream(crldpExtOctets));
                    ASN1Primitive derObj2 = oAsnInStream2.readObject();
                    CRLDistPoint distPoint = CRLDistPoint.getInstance(derObj2);

                    cdpUrlList = new ArrayList<String>();

                    for (DistributionPoint dp : distPoint.getDistributionPoints()) {
                        DistributionPointName dpn = dp.getDistributionPoint();
                        // Look for URIs in fullName
                        if (dpn != null) {
                            if (dpn.getType() == DistributionPointName.FULL_NAME) {
                                GeneralName[] genNames = GeneralNames.getInstance(dpn.getName()).getNames();
                                // Look for an URI
                                for (int j = 0; j < genNames.length; j++) {
                                    if (genNames[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
                                        String url = DERIA5String.getInstance(genNames[j].getName()).getString();
                                        logger.info("CDP for [" + cert.getSerialNumber() + "/"
                                                + cert.getSerialNumber().toString(16) + "] is " + url);
                                        cdpUrlList.add(url);
                                    }
                                }
                            }
                        }
                    }

                } else {

                    logger.info("No CDP found for [" + cert.getSerialNumber() + "/" + cert.getSerialNumber().toString(16));
                    cdpUrlList = new ArrayList<String>();
                    cdpUrlList.add("");
                }
            }
        } catch (IOException e) {
            CDPException crlDistributionPointsException = new CDPException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dsca-01.msg"),
                    e);
            logger.debug(crlDistributionPointsException);
            throw crlDistributionPointsException;
        }
        return cdpUrlList;
    }

    /**
     * Returns signed document in escaped format like specified schemas (utf-8)
     * 
     * @param bytes
     *            the document to be signed
     * @param dscertificate
     *            the certificate object
     * @return signed document byte stream
     * @throws CryptoDeviceException
     *             if no crypto token is found
     * @throws CertificateChainNotFoundException
     *             if no chain found
     * @throws SigningInterruptedException
     *             if user interruption happens
     * @throws DSCAppException
     *             if any error was there on generating signature
     */
    public static SignedContent signXml(byte[] bytes, DSCertificate dscertificate) throws Exception {

    	Document doc = null;
        ByteArrayOutputStream bos = null;
        OutputStream out = null;
        try {
               	// parse the XML as a W3C Document
            ByteArrayInputStream bin = new ByteArrayInputStream(bytes);

            // Create a factory
            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

            // Create a Reference to the enveloped document (in this case we are
            // signing the whole document, so a URI of "" signifies that,
            // and also specify the SHA-256 digest algorithm and the ENVELOPED Transform.
            Reference ref = fac.newReference
            ("", fac.newDigestMethod(DigestMethod.SHA256, null),
                    Collections.singletonList(fac.newTransform
                            (Transform.ENVELOPED, (TransformParameterSpec) null)),
                    null, null);
            // Create the SignedInfo
            SignedInfo si = fac.newSignedInfo
            (fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                    fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
                    Collections.singletonList(ref));

            // Get the signing key and certificate chain from the certificate.
            if (dscertificate == null) {
                throw new CryptoDeviceException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-12.msg"));
            }
            PrivateKey privateKey = dscertificate.getPrivateKey();

            X509Certificate[] chert = dscertificate.getCertChain();
            if (chert == null || chert.length < 3) {
                CertificateChainNotFoundException certificateChainNotFoundException =
                        new CertificateChainNotFoundException(DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-03.msg"));
                throw certificateChainNotFoundException;
            }

            // Create a KeyInfo with the X509 data of the certificate
            KeyInfoFactory kif = fac.getKeyInfoFactory();

            List<Object> KeyInfos = new ArrayList<Object>();
            KeyInfos.add(dscertificate.getCertificate().getSubjectX500Principal().getName());
            KeyInfos.add(dscertificate.getCertificate());
            KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(KeyInfos)));


            // Instantiate the document to be signed
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setNamespaceAware(true);

            DocumentBuilder builder = dbf.newDocumentBuilder();
            InputSource inSource = new InputSource();
            inSource.setByteStream(bin);
            doc = builder.parse(inSource);


            // Create a DOMSignContext and specify the RSA PrivateKey and
            // location of the resulting XMLSignature's parent element
            DOMSignContext dsc = new DOMSignContext(privateKey, doc.getDocumentElement());

            // Create the XMLSignature, but don't sign it yet
            XMLSignature signature = fac.newXMLSignature(si, ki);

            // Marshal, generate, and sign the enveloped signature
            signature.sign(dsc);

            // Serialize the signed document
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer trans = tf.newTransformer();

            bos = new ByteArrayOutputStream();
            out = bos;

            trans.transform(new DOMSource(doc), new StreamResult(out));

        } catch (Exception ex) {
            logger.debug("Error: ", ex);
            if (ex.getMessage() != null && ex.getMessage().startsWith("The action was cancelled")) {
                SigningInterruptedException signEx = new SigningInterruptedException(
                        DscConstants.LOCALIZER_ENG.getMessage("dsc.dscu-04.msg"));
                throw signEx;
            } else {
                throw new DSCAppException(ex);
            }
        }
        return new SignedContent(bos.toByteArray(), null, null);
    }

    /**
     * Returns a password callback handler to get user's token password
     * 
     * @return password callback handler
     */
    public static CallbackHandler createPasswordCallbackHandler() {
        CallbackHandler h = new CallbackHandler() {

            @Override
            public void handle(Callback[] callbacks)
                    throws IOException, UnsupportedCallbackException {

                for (Callback cb : callbacks) {
                    if (cb instanceof javax.security.auth.callback.PasswordCallback) {

                        /**
                         * Display Password Windows to prompt for user password
                         */
                        PasswordDialog dialog = new PasswordDialog();
                        dialog.showDialog();
                        cancelled = dialog.confirmed == false;
                        char[] password = dialog
                                .getPassword().toCharArray();

                        javax.security.auth.callback.PasswordCallback pc =
                                (javax.security.auth.callback.PasswordCallback) cb;
                        if (!cancelled) pc.setPassword(password);

                        break;
                    }
                }

            }
        };

        return h;
    }

    /**
     * Returns the boolean value for the check whether the certificate object is
     * SSL certificate or not. If the certificate's key usage has digital
     * signature and extended key usage has the server auth/server
     * authentication object identifier, the certificate object will be
     * considered as SSL certificate
     * 
     * @param certificate
     *            to be checked for SSL certificate
     * @param extKeyUsages
     *            list of extended key usages
     * @return true or false depends on the involved attribute/property in a
     *         certificate object
     */
    private static boolean isSslCertificate(X509Certificate certificate, List<String> extKeyUsages) {
        boolean isSSL = false;
        if (certificate.getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]) {
            if (extKeyUsages != null && extKeyUsages.size() > 0) {
                isSSL = extKeyUsages.contains("1.3.6.1.5.5.7.3.1");
            }
        }
        return isSSL;
    }

    /**
     * Returns the boolean value for the check whether the certificate object is
     * VPN certificate or not. If the certificate's key usage has key encipherment
     * and extended key usage has the client auth/client authentication object
     * identifier, the certificate object will be considered as VPN certificate
     * 
     * @param certificate
     *            to be checked for VPN certificate
     *@param extKeyUsages
     *            list of extended key usages
     * @return true or false depends on the involved attribute/property in a
     * 		   certificate object
     */
    private static boolean isVpnCertificate(X509Certificate certificate, List<String> extKeyUsages) {
        boolean isVPN = false;
        if (certificate.getKeyUsage()[EnumDSCUsage.keyEncipherment.ordinal()]) {
            if (extKeyUsages != null && extKeyUsages.size() > 0) {
                isVPN = extKeyUsages.contains("1.3.6.1.5.5.7.3.2");
            }
        }
        return isVPN;
    }

    /**
     * Returns the boolean value for the check whether the certificate object is
     * Code Signing certificate or not. If the certificate's key usage has key
     * digital signature and extended key usage has the code signing object
     * identifier, the certificate object will be considered as Code Signing
     * certificate
     * 
     * @param certificate
     *            to be checked for Code Signing certificate
     * @param extKeyUsages
     *            list of extended key usages
     * @return true or false depends on the involved attribute/property in a
     * 		   certificate object
     */
    private static boolean isCodeSigningCertificate(X509Certificate certificate, List<String> extKeyUsages) {
        boolean isCodeSigningCert = false;
        if (certificate.getKeyUsage()[EnumDSCUsage.digitalSignature.ordinal()]) {
            if (extKeyUsages != null && extKeyUsages.size() > 0) {
                isCodeSigningCert = extKeyUsages.contains("1.3.6.1.5.5.7.3.3");
            }
        }
        return isCodeSigningCert;
    }

    /**
     * Returns the list of extended key usages if available for a certificate
     * 
     * @param certificate
     *            object
     * @return the list of string object (extended key usage oids in dotted
     * 		   format)
     * @throws CertificateParsingException
     *             calling of any extension oid isn't available
     */
    private static List<String> getExtKeyUsage(X509Certificate certificate)
            throws CertificateParsingException {
        List<String> list = certificate.getExtendedKeyUsage();
        return list;
    }

    public boolean validateChain(X509Certificate[] chainCerts) throws IOException, CertificateException {
        /* Validating certificate chain (AKI of certificate == SKi of CA) */
        logger.info("Going to validate chain certificate.");
        boolean isCertValid = false;
        for (int index = 0; index < chainCerts.length - 1; index++) {
            logger.info("Validating AKI & SKI for level " + index + " certificate");
            String aki = getAuthorityKeyId(chainCerts[index]);
            logger.info("Certificate AKI is " + aki);
            String ski = getSubjectKeyId(chainCerts[index + 1]);
            logger.info("CA SKI is " + ski);
            if (!ski.equals(aki)) {
                logger.info("Certificate AKI is not equals to CA SKI.");
                isCertValid = false;
                break;
            } else {
                logger.info("Certificate AKI is equals to CA SKI.");
                isCertValid = true;
            }
        }
        return isCertValid;
    }

    /*
     * To get the AKI(Authority Identifier) extension value from a X509Certificate.
     */
    private static String getAuthorityKeyId(X509Certificate cert) throws IOException {
        logger.info("Inside getCertificateAutorityKeyIdentifier(X509Certificate cert) ");
        ASN1Primitive derObjectAki = null;
        logger.info("getting certificate AKI for " + cert.getSerialNumber() + "/" + cert.getSerialNumber().toString(16) + "");
        byte[] akiInBytes = cert.getExtensionValue("2.5.29.35");
        ASN1InputStream oAsnInStream = new ASN1InputStream(new ByteArrayInputStream(akiInBytes));
        derObjectAki = oAsnInStream.readObject();
        DEROctetString dosAki = (DEROctetString) derObjectAki;
        byte[] akiOctets = dosAki.getOctets(); // Get the keyid octets

        ASN1InputStream oAsnInStream2 = new ASN1InputStream(new ByteArrayInputStream(akiOctets));
        ASN1Primitive derObjAki = oAsnInStream2.readObject();
        AuthorityKeyIdentifier autKeyId = AuthorityKeyIdentifier.getInstance((ASN1Sequence) derObjAki);
        String strAuthorityKeyIdentifier = new String(Hex.encode(autKeyId.getKeyIdentifier()));
        logger.info("Certificate AKI :: " + strAuthorityKeyIdentifier);
        return strAuthorityKeyIdentifier;
    }

    /*
     * To get SKI(Subject Key Identifier) extension value from a X509Certificate.
     */
    private static String getSubjectKeyId(X509Certificate caCert) throws IOException {
        logger.info("Inside getSubjectIdentifier(X509Certificate caCert) ");
        ASN1Primitive derObjectSki = null;
        byte[] akiInBytes = caCert.getExtensionValue("2.5.29.14");
        logger.info("getting CA SKI for " + caCert.getSerialNumber() + "/" + caCert.getSerialNumber().toString(16) + "");
        ASN1InputStream oAsnInStream = new ASN1InputStream(new ByteArrayInputStream(akiInBytes));
        derObjectSki = oAsnInStream.readObject();
        ASN1OctetString dosCrl = ASN1OctetString.getInstance(derObjectSki);

        ASN1InputStream oAsnInStream2 = new ASN1InputStream(new ByteArrayInputStream(dosCrl.getOctets()));
        ASN1Primitive derObj = oAsnInStream2.readObject();
        SubjectKeyIdentifier autKeyId = SubjectKeyIdentifier.getInstance(derObj);
        String strSubjectKeyIdentifier = new String(Hex.encode(autKeyId.getKeyIdentifier()));
        logger.info("CA SKI :: " + strSubjectKeyIdentifier);
        return strSubjectKeyIdentifier;
    }

    /*
     * this method validates the certificate path using BouncyCastleProvider
     */
    public static boolean validateCertPath(X509Certificate clientCert, X509Certificate[] chainCertificates) {
        BigInteger serialNumber = clientCert.getSerialNumber();
        logger.info("chain validation started for " + "[" + serialNumber + "/" + serialNumber.toString(16) + "" + "]");
        Security.addProvider(new BouncyCastleProvider());

        Set<X509Certificate> trustedRoot = new HashSet<X509Certificate>();
        Set<X509Certificate> intermediateCert = new HashSet<X509Certificate>();
        boolean selfSigned = isSelfSigned(clientCert);
        if (selfSigned) {
            logger.info("certificate found for " + "[" + serialNumber + "/" + serialNumber.toString(16) + "]" + " is a self signed certificate.");
            return false;
        } else {
            for (X509Certificate certMaterial : chainCertificates) {
                if (isSelfSigned(certMaterial)) {
                    trustedRoot.add(certMaterial);
                } else {
                    intermediateCert.add(certMaterial);
                }
            }

            X509CertSelector criteria = new X509CertSelector();
            criteria.setCertificate(clientCert);
            Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
            for (X509Certificate trustedCert : trustedRoot) {
                trustAnchors.add(new TrustAnchor(trustedCert, null));
            }

            try {
                PKIXBuilderParameters buildParameters = new PKIXBuilderParameters(trustAnchors, criteria);
                buildParameters.setRevocationEnabled(false);
                CollectionCertStoreParameters colSertParameters = new CollectionCertStoreParameters(intermediateCert);
                buildParameters.addCertStore(CertStore.getInstance("Collection", colSertParameters, new BouncyCastleProvider()));
                CertPathBuilder builder = CertPathBuilder.getInstance("PKIX", new BouncyCastleProvider());
                PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) builder.build(buildParameters);

                logger.info("valid chain certificates found  for " + "[" + serialNumber + "/" + serialNumber.toString(16) + "] .");
                return true;
            } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | CertPathBuilderException ex) {
                logger.info("invalid chain certificates found  for " + "[" + serialNumber + "/" + serialNumber.toString(16) + "] .", ex);
                logger.debug("Error: ", ex);

                return false;
            }
        }
        
    }

    /*
     * this method checks whether the certificate is Self signed or not.
     */
    public static boolean isSelfSigned(X509Certificate tmpcert) {
        try {
            PublicKey key = tmpcert.getPublicKey();
            tmpcert.verify(key);
            return true;
        } catch (Exception e) {
            logger.debug("Error: ", e);
            return false;
        }
    }
}
