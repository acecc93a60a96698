/*
 * Stores and reads the signer service's local settings as properties files under the user's home
 * directory, in a folder named from the version in the bundled application.properties. The
 * constructor fills the static path fields, so every method that touches those files relies on an
 * instance having been built first. Token lists merge a platform-specific bundled file (name and
 * path per token) with a user file of custom tokens (name, path and status per token), numbered
 * from 1. Updates load, truncate and store the same file, and most failures are printed rather
 * than thrown.
 */
package in.gov.selteza.dsc7.util;

import in.gov.selteza.dsc7.model.LanguageModel;
import in.gov.selteza.dsc7.model.TokenProp;
import in.gov.selteza.dsc7.xml.common.Revocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileOperation {
	/**
	 * Directory for the custom token file and the hash file; empty until the constructor runs.
	 */
	private static String ALL_TOKEN_FILE_PATH = "";
	private static final String HASH_FILE_NAME = "dsc-configh";
	private static String DEBUG_LOG_FILE_PATH = ""; 
	private static final String DEBUG_LOG_FILE_NAME = "app-debug.log";
	private static final String ALL_TOKEN_FILE = "all_tokens.properties";
	private static final String UBUNTU_TOKENS_FILE = "ubuntu_tokens.properties";
	private static final String MAC_TOKENS_FILE = "mac_tokens.properties";
	private static String DEFAULT_TOKEN_FILE_PATH = "";
	private static final String DEFAULT_TOKEN_FILE = "default_token.properties";
	/**
	 * Filled by readTokens in both directions, name to path and path to name; entries accumulate
	 * across calls.
	 */
	private static Map<String, String> tokenMap = new HashMap<String, String>();
	private static final Logger logger = LogManager.getLogger(FileOperation.class);

	private static FileOperation fileOperation = null;

	/**
	 * Builds the directories from user.home and getCompleteVersion: conf holds both the custom
	 * token and default token files, Logs holds the debug log. Because these fields are static,
	 * each construction rewrites them for all callers.
	 */
	private FileOperation() {
		ALL_TOKEN_FILE_PATH = System.getProperty("user.home") + File.separator + "DigitalSignerService-"
				+ getCompleteVersion() + File.separator + "conf";

		DEBUG_LOG_FILE_PATH =System.getProperty("user.home") + File.separator + "DigitalSignerService-"
				+ getCompleteVersion() + File.separator + "Logs";
		
		DEFAULT_TOKEN_FILE_PATH = System.getProperty("user.home") + File.separator + "DigitalSignerService-"
				+ getCompleteVersion() + File.separator + "conf";
	}

	/**
	 * Returns the cached field when it is set; otherwise constructs a new instance, which also
	 * refreshes the static paths.
	 */
	public static FileOperation getInstance() {
		if (fileOperation == null) {
			return new FileOperation();
		}

		return fileOperation;
	}

	/**
	 * Returns false only when createNewFile throws IOException; an existing directory and file are
	 * left untouched.
	 */
	public boolean createFile(String dirPath, String fileName) {
		File file = new File(dirPath);
		File file2 = new File(dirPath + File.separator + fileName);

		boolean result = true;

		try {
			if (file.exists() && file2.exists()) {
				result = true;
			} else if (file.exists()) {
				if (!file2.exists()) {
					file2.createNewFile();
				}

				result = true;
			} else {
				// mkdirs creates any missing parent folders first, since createNewFile fails when
				// its directory is absent.
				file.mkdirs();
				file2.createNewFile();
				result = true;
			}
		} catch (IOException e) {
			result = false;
		}
		
		// The default token file is passed to defaultEntry whenever its name is given, even if it
		// already existed; defaultEntry itself only writes when the file is short.
		if(fileName.equals(DEFAULT_TOKEN_FILE)) {
			defaultEntry();
		}
		
		return result;
	}

	/**
	 * Counts lines first, and if there are fewer than three, overwrites the whole file with four
	 * default lines. Example: a file holding only selected.token.name and selected.token.path
	 * counts 2, so both are replaced by the empty defaults plus service.start=true and
	 * service.locale=en_in.
	 */
	public void defaultEntry() {
		File defaultTokenFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
		
		int cnt = 0;
		BufferedReader bufferedReader = null;
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;
		
		try {
			bufferedReader = new BufferedReader(new FileReader(defaultTokenFile));
			String line = bufferedReader.readLine();
			
			while(line != null) {
				cnt++;
				line = bufferedReader.readLine();
			}
			
			bufferedReader.close();
			
			// An existing file with three or more lines of any content is kept as is.
			if(cnt < 3) {
				fileWriter = new FileWriter(defaultTokenFile);
				bufferedWriter = new BufferedWriter(fileWriter);
				bufferedWriter.write("selected.token.name=");
				bufferedWriter.newLine();
				bufferedWriter.write("selected.token.path=");
				bufferedWriter.newLine();
				bufferedWriter.write("service.start=true");
				bufferedWriter.newLine();
				bufferedWriter.write("service.locale=en_in");
				bufferedWriter.newLine();
				bufferedWriter.close();
				fileWriter.close();
			}
			
		} catch (IOException e) {
			try {
				if(bufferedReader != null) {
					bufferedReader.close();
				}
				if(bufferedWriter != null) {
					bufferedWriter.close();
				}
				if(fileWriter != null) {
					fileWriter.close();
				}
			} catch (IOException e1) {
			}
			e.printStackTrace();
		}
	}

	/**
	 * Numbers the new token one past the current count of three-key groups. Example: six keys mean
	 * two tokens, so it appends 3.name, 3.path and 3.status=-1.
	 */
	public void addCustomToken(String tokenName, String tokenPath) {
		int fileLength = 0;

		try {
			Properties tokenProperties = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
			BufferedWriter bufferedWriter;

			if (!tokenProperties.isEmpty()) {
				fileLength = tokenProperties.keySet().size() / 3;
			}

			File file = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);
			// Opened in append mode so existing entries stay; the leading newLine keeps the new
			// entry off the last line, which is written without a trailing newline.
			FileOutputStream fos = new FileOutputStream(file, true);

			++fileLength;

			bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos));

			bufferedWriter.newLine();
			bufferedWriter.write(fileLength + ".name=" + tokenName);
			bufferedWriter.newLine();
			bufferedWriter.write(fileLength + ".path=" + tokenPath);
			bufferedWriter.newLine();
			// Status -1 marks a token not yet reported; readNewToken picks up any status other
			// than 1.
			bufferedWriter.write(fileLength + ".status=-1");
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a TokenProp with null fields when the keys are missing, including on the first call
	 * after the file had to be created, since that call gets empty properties.
	 */
	public TokenProp getDefaultToken() {

		try {
			Properties defaultToken = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			return new TokenProp(defaultToken.getProperty("selected.token.name"),
					defaultToken.getProperty("selected.token.path"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Properties are loaded before the FileOutputStream is opened because opening it truncates the
	 * file; reversing the order would store only the keys set here. Also marks process.type as
	 * custom.
	 */
	public void setDefaultToken(String tokenName, String tokenPath) {

		try {
			Properties tokenProp = new Properties();
			File tokenFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			tokenProp.load(new FileInputStream(tokenFile));
			OutputStream output = new FileOutputStream(tokenFile);

			tokenProp.setProperty("selected.token.name", tokenName);
			tokenProp.setProperty("selected.token.path", tokenPath);
			tokenProp.setProperty("process.type", "custom");
			tokenProp.store(output, null);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Slot 0 always holds a Select Token placeholder with an empty path, so the array has one slot
	 * more than tokens. Example: 4 bundled keys and 6 custom keys give 2 plus 2 tokens and an
	 * array of length 5, with the custom tokens in slots 3 and 4. With isNewToken true only custom
	 * tokens are counted and they start at slot 1.
	 */
	public TokenProp[] readTokens(boolean isNewToken) {
		int cntt = 0;
		Properties tokenProperties = null;

		// Mac is checked first; every other platform, Unix-like or not, uses the Ubuntu file.
		if (OSValidator.isMac()) {
			tokenProperties = getPropertyFile(MAC_TOKENS_FILE);
		} else if (OSValidator.isUnix()) {
			tokenProperties = getPropertyFile(UBUNTU_TOKENS_FILE);
		} else {
			tokenProperties = getPropertyFile(UBUNTU_TOKENS_FILE);
		}

		Properties customTokens = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
		TokenProp[] tokenArr = null;

		int cnt = 0;

		if (isNewToken) {
			cnt = customTokens.keySet().size() / 3;
		} else {
			cnt = tokenProperties.keySet().size() / 2 + customTokens.keySet().size() / 3;
		}

		tokenArr = new TokenProp[cnt + 1];
		tokenArr[0] = new TokenProp("Select Token", "");

		if (!tokenProperties.isEmpty() && !isNewToken) {
			int count = tokenProperties.keySet().size() / 2;

			for (int i = 1; i <= count; i++) {
				tokenArr[i] = new TokenProp(tokenProperties.getProperty(String.valueOf(i) + ".name"),
						tokenProperties.getProperty(String.valueOf(i) + ".path"));
				// Storing both directions lets getTokenNameByPath find a name from a path in the
				// same map.
				tokenMap.put(tokenProperties.getProperty(String.valueOf(i) + ".name"),
						tokenProperties.getProperty(String.valueOf(i) + ".path"));
				tokenMap.put(tokenProperties.getProperty(String.valueOf(i) + ".path"),
						tokenProperties.getProperty(String.valueOf(i) + ".name"));
				cntt++;
			}
		}

		if (!customTokens.isEmpty()) {
			int count = customTokens.keySet().size() / 3;

			for (int i = 1; i <= count; i++) {
				// cntt holds how many bundled tokens were placed, so custom tokens continue right
				// after them.
				tokenArr[cntt + i] = new TokenProp(customTokens.getProperty(String.valueOf(i) + ".name"),
						customTokens.getProperty(String.valueOf(i) + ".path"));
				tokenMap.put(customTokens.getProperty(String.valueOf(i) + ".name"),
						customTokens.getProperty(String.valueOf(i) + ".path"));
				tokenMap.put(customTokens.getProperty(String.valueOf(i) + ".path"),
						customTokens.getProperty(String.valueOf(i) + ".name"));
			}
		}

		return tokenArr;
	}

	/**
	 * Loads from the classpath, not the file system; used for the bundled token lists and
	 * application.properties.
	 */
	private Properties getPropertyFile(String fileName) {
		Properties p = new Properties();

		try {
			p.load(this.getClass().getClassLoader().getResourceAsStream(fileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return p;
	}

	/**
	 * If the file does not exist, both conf files are created and the default token file gets its
	 * default lines, but the properties returned by this call stay empty; later calls see the new
	 * contents.
	 */
	public Properties getPropertyFile(String filePath, String fileName) {
		Properties p = new Properties();

		try {
			p.load(new FileInputStream(filePath + File.separator + fileName));
		} catch (FileNotFoundException e) {
			createFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
			createFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			defaultEntry();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return p;
	}

	public void setServiceStartup() {
		try {
			Properties tokenProp = new Properties();
			File tokenFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			tokenProp.load(new FileInputStream(tokenFile));
			OutputStream output = new FileOutputStream(tokenFile);

			tokenProp.setProperty("service.start", "false");
			tokenProp.store(output, null);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing service.start key counts as true; any value other than true, case ignored, gives
	 * false.
	 */
	public boolean getServiceStartup() {
		try {
			Properties defaultToken = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			String ss = defaultToken.getProperty("service.start");

			if (ss == null) {
				return true;
			}

			return Boolean.valueOf(ss);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	public boolean validateTokenPath(String tokenPath) {
		return new File(tokenPath).exists();
	}

	/**
	 * The search includes the placeholder in slot 0, so a name equal to Select Token, ignoring
	 * case and surrounding spaces, is reported as not new.
	 */
	public boolean isNewTokenName(String tokenName) {
		TokenProp[] tokenList = readTokens(false);

		for (int i = 0; i < tokenList.length; i++) {
			if (tokenList[i].getTokenName().trim().equalsIgnoreCase(tokenName.trim())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Paths compare case-sensitively after trimming; a blank path matches the placeholder's empty
	 * path and is reported as not new.
	 */
	public boolean isNewTokenPath(String tokenPath) {
		TokenProp[] tokenList = readTokens(false);

		for (int i = 0; i < tokenList.length; i++) {
			if (tokenList[i].getTokenPath().trim().equals(tokenPath.trim())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns null until readTokens has put that path into the map.
	 */
	public String getTokenNameByPath(String tokenPath) {
		return tokenMap.get(tokenPath);
	}

	/**
	 * Collects every custom token whose status is not 1, meaning -1 or 0, and sets each one's
	 * status to 0 on disk. The in-memory p is a snapshot, so the file is reloaded for each token
	 * to keep the earlier status writes.
	 */
	public List<Revocation.TokenList.TokenInfo> readNewToken() {
		Properties p = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
		List<Revocation.TokenList.TokenInfo> tokenInfoLst = new ArrayList<Revocation.TokenList.TokenInfo>();

		if (!p.isEmpty()) {
			int cntt = p.keySet().size() / 3;

			for (int i = 1; i <= cntt; i++) {
				if (!p.getProperty(String.valueOf(i) + ".status").equals("1")) {
					Revocation.TokenList.TokenInfo tokenInfo = new Revocation.TokenList.TokenInfo();
					tokenInfo.setTokenName(p.getProperty(String.valueOf(i) + ".name"));
					tokenInfo.setTokenPath(p.getProperty(String.valueOf(i) + ".path"));
					// Any platform other than Mac is reported as UNIX here.
					tokenInfo.setOs(OSValidator.isMac() ? "MAC" : "UNIX");
					
					try {
						Properties tokenProp = new Properties();
						File tokenFile = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);
						tokenProp.load(new FileInputStream(tokenFile));
						OutputStream output = new FileOutputStream(tokenFile);

						tokenProp.setProperty(String.valueOf(i) + ".status", "0");
						tokenProp.store(output, null);
						output.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					tokenInfoLst.add(tokenInfo);
				}
			}
		}

		return tokenInfoLst;
	}

	/**
	 * Promotes every custom token with status 0 to 1, completing the -1, 0, 1 sequence started by
	 * addCustomToken and readNewToken.
	 */
	public void updateTokenStatus(String status) {
		logger.debug("Inside updateTokenStatus(..) method. Status = " + status);
		Properties p = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
		if (!p.isEmpty()) {
			int cntt = p.keySet().size() / 3;

			for (int i = 1; i <= cntt; i++) {
				if (p.getProperty(String.valueOf(i) + ".status").equals("0")) {
					try {
						Properties tokenProp = new Properties();
						File tokenFile = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);
						tokenProp.load(new FileInputStream(tokenFile));
						OutputStream output = new FileOutputStream(tokenFile);

						tokenProp.setProperty(String.valueOf(i) + ".status", "1");
						tokenProp.store(output, null);
						output.close();
						logger.debug("Token status has been updated successfully.");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void setServiceRestart(boolean flag) {
		try {
			Properties tokenProp = new Properties();
			File tokenFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			tokenProp.load(new FileInputStream(tokenFile));
			OutputStream output = new FileOutputStream(tokenFile);

			tokenProp.setProperty("service.restart", String.valueOf(flag));
			tokenProp.store(output, null);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike getServiceStartup, a missing service.restart key gives false, since
	 * Boolean.valueOf(null) is false.
	 */
	public boolean getServiceRestart() {
		boolean srs = true;

		try {
			Properties defaultToken = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			String ss = defaultToken.getProperty("service.restart");

			srs = Boolean.valueOf(ss);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return srs;
	}

	/**
	 * Picks the suffix by platform: Windows gets .sys, Unix-like .so and anything else .dylib. The
	 * file lives in the conf directory and is rewritten from scratch on each call.
	 */
	public void createHashFile(String hashString) {
		try {
			StringBuilder nativeLibFilePath = new StringBuilder(ALL_TOKEN_FILE_PATH + File.separator + HASH_FILE_NAME);

			if (OSValidator.isWindows()) {
				nativeLibFilePath.append(".sys");
			} else if (OSValidator.isUnix()) {
				nativeLibFilePath.append(".so");
			} else {
				nativeLibFilePath.append(".dylib");
			}
			
			File nativeLibFile = new File(nativeLibFilePath.toString());

			if (nativeLibFile.exists()) {
				nativeLibFile.setWritable(true); // Windows refuses to delete a read-only file
				nativeLibFile.delete();
			}

			// After the delete the append flag has nothing to add to, so the file holds only the
			// bytes of hashString in the platform default charset.
			FileOutputStream fos = new FileOutputStream(nativeLibFile, true);
			fos.write(hashString.getBytes());
			fos.close();
			// Left read-only, which is why a later call must make it writable before deleting it.
			nativeLibFile.setReadOnly();
			nativeLibFile.setWritable(false);

			if (OSValidator.isWindows()) {
				// The hidden flag is set through the DOS file attribute view, which is only asked
				// for on Windows.
				Files.setAttribute(Paths.get(nativeLibFilePath.toString()), "dos:hidden", true, LinkOption.NOFOLLOW_LINKS);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins all lines of the debug log with no separators, appends the line count, digests that
	 * text and then digests the result again. Example: lines a and b give the input ab2. Returns
	 * null if the log cannot be read or the digest algorithm is unavailable.
	 */
	public String generateLogHash() {
		BufferedReader bufferedReader = null;
		StringBuilder sb = new StringBuilder("");
		int totalLine = 0;
		String loghash = null;

		try {
			StringBuilder sets = null;
			
			bufferedReader = new BufferedReader(new FileReader(DEBUG_LOG_FILE_PATH + File.separator + DEBUG_LOG_FILE_NAME));

			String line = bufferedReader.readLine();

			while (line != null) {
				sb.append(line);
				totalLine++;
				line = bufferedReader.readLine();
			}

			bufferedReader.close();
			sb.append(String.valueOf(totalLine));
			sets =  new StringBuilder(MessageDigester.digest(sb.toString()));
			loghash =  MessageDigester.digest(sets.toString());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return loghash;
	}

	/**
	 * Copies the currently selected token into the used.token keys of the same file.
	 */
	public void setUsedToken() {
		try {
			TokenProp defaultToken = getDefaultToken();

			Properties tokenProp = new Properties();
			File tokenFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			tokenProp.load(new FileInputStream(tokenFile));
			OutputStream output = new FileOutputStream(tokenFile);

			tokenProp.setProperty("used.token.name", defaultToken.getTokenName());
			tokenProp.setProperty("used.token.path", defaultToken.getTokenPath());
			tokenProp.store(output, null);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TokenProp getUsedToken() {
		try {
			Properties defaultToken = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			return new TokenProp(defaultToken.getProperty("used.token.name"),
					defaultToken.getProperty("used.token.path"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Clears the keys rather than removing them, so getUsedToken then returns empty strings, not
	 * nulls.
	 */
	public void removeUsedToken() {
		try {
			Properties tokenProp = new Properties();
			File tokenFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			tokenProp.load(new FileInputStream(tokenFile));
			OutputStream output = new FileOutputStream(tokenFile);

			tokenProp.setProperty("used.token.name", "");
			tokenProp.setProperty("used.token.path", "");
			tokenProp.store(output, null);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty string when the key is absent, and null only if reading throws.
	 */
	public String getProcessType() {
		try {
			Properties defaultToken = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			return defaultToken.getProperty("process.type") != null ? defaultToken.getProperty("process.type") : "";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public void setProcessType(String processType) {

		try {
			Properties tokenProp = new Properties();
			File tokenFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			tokenProp.load(new FileInputStream(tokenFile));
			OutputStream output = new FileOutputStream(tokenFile);

			tokenProp.setProperty("process.type", processType);
			tokenProp.store(output, null);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read by the constructor to build every directory path, so this version decides which folder
	 * the files live in.
	 */
	public String getCompleteVersion() {
		try {
			Properties appProperties = getPropertyFile("application.properties");
			return appProperties.getProperty("signer.service.version") != null
					? appProperties.getProperty("signer.service.version")
					: "";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	public String getMainVersion() {
		try {
			Properties appProperties = getPropertyFile("application.properties");
			return appProperties.getProperty("signer.service.version.main") != null
					? appProperties.getProperty("signer.service.version.main")
					: "";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	public String getServerPort() {
		try {
			Properties appProperties = getPropertyFile("application.properties");
			return appProperties.getProperty("server.port") != null ? appProperties.getProperty("server.port") : "";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	public String getDefaultLocale() {
		try {
			Properties defaultToken = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			String locale = defaultToken.getProperty("service.locale");

			if (locale != null) {
				return locale;
			}

			return "en_in";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "en_in";
	}

	public void setDefaultLocale(String locale) {
		try {
			Properties tokenProp = new Properties();
			File tokenFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			tokenProp.load(new FileInputStream(tokenFile));
			OutputStream output = new FileOutputStream(tokenFile);

			tokenProp.setProperty("service.locale", locale);
			tokenProp.store(output, null);
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits the comma-separated names and codes and pairs them by index after trimming. Example:
	 * names "A, B" and codes "a, b" give A with a and B with b. If anything throws, such as a
	 * missing property, slot 0 is set to English with en_in.
	 */
	public LanguageModel[] getLanguageList() {
		LanguageModel[] languageList = null;
		
		try {
			Properties prop = getPropertyFile("application.properties");
			String languageNames = prop.getProperty("language_names");
			String languageCodes = prop.getProperty("language_codes");
			
			String[] language_names = languageNames.split(",");
			String[] language_codes = languageCodes.split(",");
			languageList = new LanguageModel[language_names.length];
			
			for(int i = 0; i < language_codes.length; i++) {
				languageList[i] = new LanguageModel(language_names[i].trim(), language_codes[i].trim());
			}
		}catch (Exception e) {
			e.printStackTrace();
			if (languageList == null) {
				languageList = new LanguageModel[1];
			}
			languageList[0] = new LanguageModel("English","en_in");
		}
		
		return languageList;
	}
}
