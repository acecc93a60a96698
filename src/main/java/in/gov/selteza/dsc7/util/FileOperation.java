/*
 * Keeps the signer service's per-user settings in properties files under a versioned folder in the
 * user's home directory, and reads read-only defaults such as version, port and languages from
 * classpath resources. The constructor fills the shared static directory paths, which every other
 * method then reads. Custom tokens live in all_tokens.properties as numbered name, path and status
 * triples, and readTokens merges them with the OS's bundled list into the shared tokenMap. The
 * selected token, service flags, locale and process type live in default_token.properties. Most
 * writers load the whole file, change one key and rewrite it, so missing files are created on
 * demand by getPropertyFile.
 */
package in.gov.selteza.dsc7.util;

import in.gov.selteza.dsc7.model.LanguageModel;
import in.gov.selteza.dsc7.model.TokenProp;
import in.gov.selteza.dsc.xml.common.Revocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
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
	 * Static but not final: each constructor call reassigns these three paths, so they stay empty
	 * until an instance has been built.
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
	 * Shared by every instance and filled only by readTokens, with each token stored both name to
	 * path and path to name, so getTokenNameByPath finds nothing until readTokens has run.
	 */
	private static Map<String, String> tokenMap = new HashMap<>();
	private static final Logger logger = LogManager.getLogger(FileOperation.class);

	private static FileOperation fileOperation = null;

	/**
	 * Each path is user.home/DigitalSignerService-<version>/<conf or Logs>, where the version
	 * comes from application.properties; if that key is missing the folder is just
	 * "DigitalSignerService-". The token list and the default settings share the conf directory.
	 */
	private FileOperation() {
		ALL_TOKEN_FILE_PATH = System.getProperty("user.home") + File.separator + "DigitalSignerService-"
				+ this.getCompleteVersion() + File.separator + "conf";
		DEBUG_LOG_FILE_PATH = System.getProperty("user.home") + File.separator + "DigitalSignerService-"
				+ this.getCompleteVersion() + File.separator + "Logs";
		DEFAULT_TOKEN_FILE_PATH = System.getProperty("user.home") + File.separator + "DigitalSignerService-"
				+ this.getCompleteVersion() + File.separator + "conf";
	}

	/**
	 * fileOperation is never assigned here, so while it is null every call builds a new instance
	 * and reruns the constructor's path setup.
	 */
	public static FileOperation getInstance() {
		if (null == fileOperation) {
			return new FileOperation();
		}
		return fileOperation;
	}

	public boolean createFile(String filePath, String fileName) {
		File allTokenDir = new File(filePath);
		File allTokenFile = new File(filePath + File.separator + fileName);
		try {

			// Nothing is created when both directory and file already exist; mkdirs() returns
			// false if the directory appeared in the meantime, so exists() is checked again before
			// giving up.
			if (!allTokenDir.exists() || !allTokenFile.exists()) {
				if (allTokenDir.exists()) {
					if (!allTokenFile.exists()) {
						allTokenFile.createNewFile();
					}
				} else {
					if (allTokenDir.mkdirs() || allTokenDir.exists()) {
						allTokenFile.createNewFile();
					} else {
						return false;
					}
				}
			}
		} catch (IOException e) {
			return false;
		}

		// write default value
		if (fileName.equals(DEFAULT_TOKEN_FILE)) {
			defaultEntry();
		}

		return true;
	}

	/**
	 * Seeds default_token.properties with empty selected-token keys and service.start=true, but
	 * only when the file has fewer than two lines; an existing one-line file is overwritten rather
	 * than merged.
	 */
	public void defaultEntry() {

		final long MAX_FILE_SIZE = 1024 * 1024; // 1 MB in bytes
		final int MAX_LINES = 500; // Maximum allowed lines

		File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
		// The size and line caps stop here without writing, so an oversized file is left untouched
		// and logged.
		if (file.exists() && file.length() > MAX_FILE_SIZE) {
			logger.warn("Configuration file exceeds the maximum allowed size of 1 MB.");
			return;
		}

		int lineCount = 0;
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = br.readLine()) != null) {
				lineCount++;
				if (lineCount > MAX_LINES) {
					logger.warn("Configuration file exceeds the maximum allowed number of lines (500).");
					return;
				}
			}

			// If file is new (has less than 2 lines), add default entries
			if (lineCount < 2) {
				// FileWriter without append truncates the file, e.g. a file holding 0 lines
				// becomes exactly the three default lines.
				try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
					bw.write("selected.token.name=");
					bw.newLine();
					bw.write("selected.token.path=");
					bw.newLine();
					bw.write("service.start=true");
					bw.newLine();
				}
			}
		} catch (IOException e) {
			logger.debug("Error:", e);
		}
	}

	/**
	 * New tokens are appended, not rewritten: the next number is key count / 3 + 1, e.g. 6
	 * existing keys (two tokens) gives index 3 and writes 3.name, 3.path and 3.status=-1.
	 */
	public void addCustomToken(String tokenName, String tokenFilePath) {
		int index = 0;
		try {
			Properties prop = this.getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
			// each token is stored as three keys: name, path and status
			if (!prop.isEmpty()) {
				index = prop.keySet().size() / 3;
			}

			File file = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);
			FileOutputStream fos = new FileOutputStream(file, true);
			index += 1;

			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
			// The leading newline keeps the first new key off the end of a last line that has no
			// trailing line break.
			bw.newLine();
			bw.write(index + ".name=" + tokenName);
			bw.newLine();
			bw.write(index + ".path=" + tokenFilePath);
			bw.newLine();
			// -1 marks a token not yet reported; readNewToken moves it to 0 and updateTokenStatus
			// to 1.
			bw.write(index + ".status=-1");
			bw.close();

		} catch (IOException e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Both values may be null if the keys are missing; null is returned only when reading fails
	 * with an exception.
	 */
	public TokenProp getDefaultToken() {
		try {
			Properties prop = this.getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			TokenProp tokenProp = new TokenProp(prop.getProperty("selected.token.name"),
					prop.getProperty("selected.token.path"));
			return tokenProp;
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
		return null;
	}

	public void setDefaultToken(String name, String path) {
		try {
			Properties prop = new Properties();
			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			// The file must be loaded before the FileOutputStream is opened, because opening it
			// truncates the file and would otherwise lose every other key. The same
			// load-then-rewrite order is used by each setter below.
			prop.load(new FileInputStream(file));
			OutputStream output = new FileOutputStream(file);
			prop.setProperty("selected.token.name", name);
			prop.setProperty("selected.token.path", path);
			// Choosing a token explicitly also records the process type as custom.
			prop.setProperty("process.type", "custom");
			prop.store(output, null);
			output.close();
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Returns a list whose slot 0 is always the "Select Token" placeholder. Bundled entries hold
	 * two keys per token and custom entries three, so with 4 bundled keys and 6 custom keys size
	 * is 2 + 2 = 4, the array has 5 slots, bundled tokens fill 1–2 and custom tokens 3–4. With
	 * isCustomOnly the bundled part is skipped, index stays 0 and custom tokens start at slot 1.
	 * Entries are looked up by number from 1 upward, so the files' numbering is expected to be
	 * contiguous.
	 */
	public TokenProp[] readTokens(boolean isCustomOnly) {
		Properties bundledTokens = null;
		int index = 0;
		if (OSValidator.isMac()) {
			bundledTokens = this.getPropertyFile(MAC_TOKENS_FILE);
		} else if (OSValidator.isUnix()) {
			bundledTokens = this.getPropertyFile(UBUNTU_TOKENS_FILE);
		} else {
			// Windows
			bundledTokens = this.getPropertyFile(UBUNTU_TOKENS_FILE);
		}
		Properties customTokens = this.getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
		int size = 0;

		if (isCustomOnly) {
			size = customTokens.keySet().size() / 3;
		} else {
			size = (bundledTokens.keySet().size() / 2 + customTokens.keySet().size() / 3);
		}

		TokenProp[] tokenList = new TokenProp[size + 1];
		tokenList[0] = new TokenProp("Select Token", "");

		// built-in tokens for the current OS
		if (!bundledTokens.isEmpty() && !isCustomOnly) {
			for (int i = 1; i <= bundledTokens.keySet().size() / 2; i++) {
				tokenList[i] = new TokenProp(bundledTokens.getProperty(String.valueOf(i) + ".name"),
						bundledTokens.getProperty(String.valueOf(i) + ".path"));
				tokenMap.put(bundledTokens.getProperty(String.valueOf(i) + ".name"),
						bundledTokens.getProperty(String.valueOf(i) + ".path"));
				tokenMap.put(bundledTokens.getProperty(String.valueOf(i) + ".path"),
						bundledTokens.getProperty(String.valueOf(i) + ".name"));
				// index counts the bundled tokens so custom tokens are placed directly after them.
				index++;
			}
		}

		if (!customTokens.isEmpty()) {
			for (int i = 1; i <= customTokens.keySet().size() / 3; i++) {
				tokenList[index + i] = new TokenProp(customTokens.getProperty(String.valueOf(i) + ".name"),
						customTokens.getProperty(String.valueOf(i) + ".path"));
				tokenMap.put(customTokens.getProperty(String.valueOf(i) + ".name"),
						customTokens.getProperty(String.valueOf(i) + ".path"));
				tokenMap.put(customTokens.getProperty(String.valueOf(i) + ".path"),
						customTokens.getProperty(String.valueOf(i) + ".name"));
			}
		}

		return tokenList;
	}

	/**
	 * Reads a classpath resource rather than a file on disk; if loading throws an IOException the
	 * empty Properties is returned.
	 */
	private Properties getPropertyFile(String fileName) {
		Properties prop = new Properties();
		try {
			InputStream fis = this.getClass().getClassLoader().getResourceAsStream(fileName);
			prop.load(fis);
		} catch (FileNotFoundException e) {
			logger.debug("Error: ", e);
		} catch (IOException e) {
			logger.debug("Error: ", e);
		}

		return prop;
	}

	/**
	 * On a missing file it creates both the token list and the default settings file and seeds
	 * defaults, but still returns the empty Properties, so the first call sees no keys even though
	 * the files now exist.
	 */
	public Properties getPropertyFile(String filePath, String fileName) {
		Properties prop = new Properties();
		try {
			FileInputStream file = new FileInputStream(filePath + File.separator + fileName);
			prop.load(file);
		} catch (FileNotFoundException e) {
			logger.debug("Error: ", e);
			this.createFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
			this.createFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			defaultEntry();
		} catch (IOException e) {
			logger.debug("Error: ", e);
		}

		return prop;
	}

	public void setServiceStartup() {
		try {
			Properties prop = new Properties();
			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			prop.load(new FileInputStream(file));
			OutputStream output = new FileOutputStream(file);
			prop.setProperty("service.start", "false");
			prop.store(output, null);
			output.close();
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * A missing service.start key counts as true; any value other than "true" (ignoring case)
	 * gives false.
	 */
	public boolean getServiceStartup() {
		try {
			Properties prop = this.getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			String startup = prop.getProperty("service.start");

			if (null == startup) {
				return true;
			}
			return Boolean.valueOf(startup);
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
		return true;
	}

	public boolean validateTokenPath(String tokenPath) {
		File file = new File(tokenPath);
		return file.exists();
	}

	/**
	 * Case-insensitive and trimmed, and it also matches the "Select Token" placeholder, so that
	 * name is always reported as taken.
	 */
	public boolean isNewTokenName(String name) {
		TokenProp[] tokenList = this.readTokens(false);
		for (int i = 0; i < tokenList.length; i++) {
			if (tokenList[i].getTokenName().trim().equalsIgnoreCase(name.trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Exact match after trimming; the placeholder's empty path means a blank path is always
	 * reported as taken.
	 */
	public boolean isNewTokenPath(String path) {
		TokenProp[] tokenList = this.readTokens(false);
		for (int i = 0; i < tokenList.length; i++) {
			if (tokenList[i].getTokenPath().trim().equals(path.trim())) {
				return false;
			}
		}
		return true;
	}

	public String getTokenNameByPath(String path) {
		return tokenMap.get(path);
	}

	/**
	 * Collects every custom token whose status is not "1" and moves each of them to status 0 on
	 * disk. The file is reloaded and rewritten once per token so each change keeps the others
	 * already written.
	 */
	public List<Revocation.TokenList.TokenInfo> readNewToken() {

		Properties prop = this.getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
		List<Revocation.TokenList.TokenInfo> list = new ArrayList<>();

		if (!prop.isEmpty()) {
			for (int i = 1; i <= prop.keySet().size() / 3; i++) {
				if (!prop.getProperty(String.valueOf(i) + ".status").equals("1")) {

					Revocation.TokenList.TokenInfo token = new Revocation.TokenList.TokenInfo();
					token.setTokenName(prop.getProperty(String.valueOf(i) + ".name"));
					token.setTokenPath(prop.getProperty(String.valueOf(i) + ".path"));
					// Every non-Mac system, Windows included, is reported as UNIX here.
					token.setOs(OSValidator.isMac() ? "MAC" : "UNIX");
					OutputStream output = null;
					try {

						Properties properties = new Properties();
						File file = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);
						properties.load(new FileInputStream(file));
						output = new FileOutputStream(file);
						properties.setProperty(i + ".status", "0");
						properties.store(output, null);
						output.close();

					} catch (Exception e) {
						logger.debug("Error: ", e);
					}
					list.add(token);
				}
			}
		}

		return list;
	}

	/**
	 * Promotes every token at status 0, the ones handed out by readNewToken, to status 1; the
	 * status argument is only logged.
	 */
	public void updateTokenStatus(String status) {
		logger.debug("Inside updateTokenStatus(..) method. Status = " + status);
		Properties prop = this.getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
		if (!prop.isEmpty()) {
			for (int i = 1; i <= prop.keySet().size() / 3; i++) {
				if (prop.getProperty(String.valueOf(i) + ".status").equals("0")) {
					OutputStream output = null;
					try {
						Properties properties = new Properties();
						File file = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);
						properties.load(new FileInputStream(file));
						output = new FileOutputStream(file);
						properties.setProperty(i + ".status", "1");
						properties.store(output, null);
						output.close();
						logger.debug("Token status has been updated successfully.");
					} catch (Exception e) {
						logger.debug("Error: ", e);
					}
				}
			}
		}
	}

	public void setServiceRestart(boolean status) {
		try {
			Properties prop = new Properties();
			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			prop.load(new FileInputStream(file));
			OutputStream output = new FileOutputStream(file);
			prop.setProperty("service.restart", String.valueOf(status));
			prop.store(output, null);
			output.close();
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Unlike getServiceStartup, a missing service.restart key yields false, because
	 * Boolean.valueOf(null) is false.
	 */
	public boolean getServiceRestart() {
		try {
			Properties prop = this.getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			String startup = prop.getProperty("service.restart");
			return Boolean.valueOf(startup);
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
		return true;
	}

	/**
	 * Writes data to a hidden-name file in the conf directory whose extension depends on the OS:
	 * .sys on Windows, .so on Unix, .dylib otherwise. An existing file is made writable and
	 * deleted first, then the new one is written and locked read-only.
	 */
	public void createHashFile(String data) {
		try {
			StringBuilder fileName = new StringBuilder(ALL_TOKEN_FILE_PATH + File.separator + HASH_FILE_NAME);
			if (OSValidator.isWindows()) {
				fileName.append(".sys");
			} else if (OSValidator.isUnix()) {
				fileName.append(".so");
			} else {
				fileName.append(".dylib");
			}

			File file = new File(fileName.toString());
			if (file.exists()) {
				file.setWritable(true); // Windows refuses to delete a read-only file
				file.delete();
			}
			FileOutputStream out = new FileOutputStream(file, true);
			// getBytes() uses the platform default charset, so the same string can give different
			// bytes on different systems.
			out.write(data.getBytes());
			out.close();
			file.setReadOnly();
			file.setWritable(false);
			if (OSValidator.isWindows()) {
				Path path = Paths.get(fileName.toString());
				// dos:hidden is a DOS attribute, so it is set only on Windows.
				Files.setAttribute(path, "dos:hidden", true, LinkOption.NOFOLLOW_LINKS);
			}
		} catch (FileNotFoundException e) {
			logger.debug("Error: ", e);
		} catch (IOException e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Joins every line of the debug log without separators and appends the line count before
	 * hashing, e.g. lines "a" and "b" hash the string "ab2". Returns null if the log cannot be
	 * read or the algorithm is unavailable.
	 */
	public String generateLogHash() {
		StringBuilder data = new StringBuilder("");
		String hash = null;
		try {
			BufferedReader reader = new BufferedReader(
					new FileReader(DEBUG_LOG_FILE_PATH + File.separator + DEBUG_LOG_FILE_NAME));
			String line = reader.readLine();
			int count = 0;
			while (line != null) {
				data.append(line);
				count++;
				line = reader.readLine();
			}

			reader.close();
			data.append(String.valueOf(count));
			hash = HashUtil.toHexString(HashUtil.getSHA(data.toString()));
		} catch (FileNotFoundException e) {
			logger.debug("Error: ", e);
		} catch (IOException e) {
			logger.debug("Error: ", e);
		} catch (NoSuchAlgorithmException e) {
			logger.debug("Error: ", e);
		}

		return hash;
	}

	/**
	 * Copies the currently selected token into the used.token keys; any failure, including a
	 * missing selected token, is only logged.
	 */
	public void setUsedToken() {
		try {
			TokenProp tokenProp = this.getDefaultToken();
			Properties prop = new Properties();
			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			prop.load(new FileInputStream(file));
			OutputStream output = new FileOutputStream(file);
			prop.setProperty("used.token.name", tokenProp.getTokenName());
			prop.setProperty("used.token.path", tokenProp.getTokenPath());
			prop.store(output, null);
			output.close();
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	public TokenProp getUsedToken() {
		try {
			Properties prop = this.getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			TokenProp tokenProp = new TokenProp(prop.getProperty("used.token.name"),
					prop.getProperty("used.token.path"));
			return tokenProp;
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
		return null;
	}

	/**
	 * Clears the used-token keys to empty strings rather than removing them, so getUsedToken then
	 * returns empty values instead of nulls.
	 */
	public void removeUsedToken() {
		try {
			Properties prop = new Properties();
			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			prop.load(new FileInputStream(file));
			OutputStream output = new FileOutputStream(file);
			prop.setProperty("used.token.name", "");
			prop.setProperty("used.token.path", "");
			prop.store(output, null);
			output.close();
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * A missing key gives "", while null is returned only on an exception.
	 */
	public String getProcessType() {
		try {
			Properties prop = this.getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			String processType = prop.getProperty("process.type") != null ? prop.getProperty("process.type") : "";
			return processType;
		} catch (Exception e) {
			logger.debug("Error: ", e);
			return null;
		}
	}

	public void setProcessType(String processType) {
		try {
			Properties prop = new Properties();
			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			prop.load(new FileInputStream(file));
			OutputStream output = new FileOutputStream(file);
			prop.setProperty("process.type", processType);
			prop.store(output, null);
			output.close();
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	public String getCompleteVersion() {
		try {
			Properties prop = this.getPropertyFile("application.properties");
			String version = prop.getProperty("signer.service.version");
			return version != null ? version : "";
		} catch (Exception e) {
			logger.debug("Error: ", e);
			return "";
		}
	}

	public String getMainVersion() {
		try {
			Properties prop = this.getPropertyFile("application.properties");
			String version = prop.getProperty("signer.service.version.main");
			return version != null ? version : "";
		} catch (Exception e) {
			logger.debug("Error: ", e);
			return "";
		}
	}

	public String getServerPort() {
		try {
			Properties prop = this.getPropertyFile("application.properties");
			String version = prop.getProperty("server.port");
			return version != null ? version : "";
		} catch (Exception e) {
			logger.debug("Error: ", e);
			return "";
		}
	}

	/**
	 * Falls back to en_in both when service.locale is absent and when reading fails.
	 */
	public String getDefaultLocale() {
		try {
			Properties prop = this.getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			String locale = prop.getProperty("service.locale");
			if (locale != null) {
				return locale;
			}
			return "en_in";
		} catch (Exception e) {
			logger.debug("Error: ", e);
			return "en_in";
		}
	}

	public void setDefaultLocale(String locale) {
		try {
			Properties prop = new Properties();
			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			prop.load(new FileInputStream(file));
			OutputStream output = new FileOutputStream(file);
			prop.setProperty("service.locale", locale);
			prop.store(output, null);
			output.close();
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Pairs the comma-separated language_names and language_codes entries by position and trims
	 * each. If either key is missing or the lists do not line up, the exception path returns
	 * English/en_in, in a one-slot array or in slot 0 of the array already allocated.
	 */
	public LanguageModel[] getLanguageList() {
		LanguageModel[] langList = null;
		try {
			Properties prop = this.getPropertyFile("application.properties");
			String names = prop.getProperty("language_names");
			String codes = prop.getProperty("language_codes");

			String[] langName = names.split(",");
			String[] langCode = codes.split(",");
			langList = new LanguageModel[langName.length];

			for (int i = 0; i < langCode.length; i++) {
				LanguageModel language = new LanguageModel(langName[i].trim(), langCode[i].trim());
				langList[i] = language;
			}
			return langList;
		} catch (Exception e) {
			logger.debug("Error: ", e);
			LanguageModel language = new LanguageModel("English", "en_in");
			if (langList == null) {
				langList = new LanguageModel[1];
			}
			langList[0] = language;
			return langList;
		}

	}
}
