/*
 * Keeps the signer service's token settings in two properties files under the user's home, in
 * DigitalSignerService-<version>/conf. all_tokens.properties lists user-added tokens as numbered
 * name, path and status triples, and default_token.properties holds the selected and used token
 * plus service flags. The constructor fills the static directory paths, so an instance must exist
 * before any other call. readTokens merges the OS's bundled classpath token list with the custom
 * list and fills a shared name/path map. Custom tokens go from status -1 when added, to 0 once
 * readNewToken hands them out, to 1 after updateTokenStatus.
 */
package in.gov.selteza.dsc.util;

import in.gov.selteza.dsc.xml.common.Revocation;
import in.gov.selteza.dsc7.util.HashUtil;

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
	 * Static, so every instance shares them; empty until the constructor assigns them.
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
	 * Holds both directions, name to path and path to name, for each token readTokens has read;
	 * entries are only ever added, so a token dropped from the files keeps its mapping.
	 */
	private static Map<String, String> tokenMap = new HashMap<String, String>();

	private static final Logger logger = LogManager.getLogger(FileOperation.class);
	
	private static FileOperation fileOperation = null;

	private FileOperation() {
		
		// getCompleteVersion reads the version from the classpath, so with version v this gives
		// <home>/DigitalSignerService-v/conf, and with no version the folder is just
		// DigitalSignerService-.
		ALL_TOKEN_FILE_PATH = System.getProperty("user.home") + File.separator + "DigitalSignerService-"+getCompleteVersion()+File.separator + "conf";
		DEBUG_LOG_FILE_PATH = System.getProperty("user.home") + File.separator + "DigitalSignerService-"+getCompleteVersion()+File.separator + "Logs";
		DEFAULT_TOKEN_FILE_PATH = System.getProperty("user.home") + File.separator + "DigitalSignerService-"+getCompleteVersion()+File.separator + "conf";
	

	}

	public static FileOperation getInstance() {
		// fileOperation is not assigned here, so each call while it is null builds a new instance,
		// and each construction recomputes the static paths.
		if(fileOperation == null) {
			return new FileOperation(); 
		}
		return fileOperation;
	}
	/**
	 * Creates the given file, and its directory if needed
	 *
	 */
	public boolean createFile(String filePath, String fileName) {
		// Returns false only when the directory cannot be made or file creation throws; an
		// existing file is left as is.
		File allTokenDir = new File(filePath);
		File allTokenFile = new File(filePath + File.separator + fileName);
		try {
			// Both present means nothing to create; a missing file in an existing directory is
			// made directly, otherwise the directories come first. The exists() check after
			// mkdirs() covers mkdirs() returning false because the directory already exists.
			if (!allTokenDir.exists() || !allTokenFile.exists()) {
				// Checking if the directory is available
				if (allTokenDir.exists()) {
					// Checking if the file is available
					if (!allTokenFile.exists()) {

						allTokenFile.createNewFile();
					}
				} else {
					// Creating the directory if directory does not exists
					if (allTokenDir.mkdirs() || allTokenDir.exists()) {
						// Creating the file if file does not exists
						allTokenFile.createNewFile();
					} else {
						return false;
					}
				}
				
			}

		} catch (IOException e) {
			return false;
		}
		// The default file is seeded on every call, even when it already existed; defaultEntry
		// leaves files with two or more lines untouched.
		if (fileName.equals(DEFAULT_TOKEN_FILE)) {
			defaultEntry();
		}
		return true;
	}

	/**
	 * Writes the default entries to the default_token.properties file
	 * when it holds fewer than two lines
	 *
	 */

	public void defaultEntry() {

		// Limits on what is read: files over 1 MB or with more than 500 lines are logged and left
		// alone.
		long MAX_FILE_SIZE = 1 * 1024 * 1024; // 1 MB
		int MAX_LINES = 500;
		
		File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);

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
	                logger.warn("Configuration file exceeds the maximum allowed number of lines (" + MAX_LINES + ").");
	                return;
	            }
	        } 

			// Fewer than two lines counts as unset: an empty or one-line file is truncated by
			// FileWriter and rewritten with blank token name and path and service.start=true.
			if (lineCount < 2) {
				try (BufferedWriter bw = new BufferedWriter(new FileWriter(file));) {
					line = "selected.token.name=";
					bw.write(line);

					bw.newLine();
					line = "selected.token.path=";

					bw.write(line);
					bw.newLine();

					line = "service.start=true";

					bw.write(line);
					bw.newLine();
				}
			}
	    } catch (IOException e) {
	        // A missing file makes the FileReader throw FileNotFoundException, so nothing is
	        // written and the error is only logged.
	        logger.debug("Error:", e);
	    }
	}

	/**
	 * This method will add custom tokens to the all_tokens.properties file
	 */

	public void addCustomToken(String tokenName, String tokenFilePath) {

		try {
			int index = 0;
			// If the file is missing this call creates both conf files and returns an empty set,
			// so the new token gets index 1.
			Properties prop = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);

			if (!prop.isEmpty()) {
				// each token has three entries: name, path and status
				index = (prop.keySet().size() / 3);
			}

			File file = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);
			// Opened in append mode so existing entries stay as they are.
			FileOutputStream fos = new FileOutputStream(file, true);

			index = index + 1;

			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
			// The previous append ends without a line break after its status, so this break keeps
			// the new name off that line.
			bw.newLine();
			bw.write(index + ".name" + "=" + tokenName);
			bw.newLine();
			bw.write(index + ".path" + "=" + tokenFilePath);
			bw.newLine();
			
			// Status -1 marks a token not yet handed out; readNewToken picks it up.
			bw.write(index + ".status" + "=" + "-1");
			bw.close();

		} catch (IOException e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * This method will return the token name and token path from the
	 * default_token.properties file which is the label shown in the combo box
	 */

	public TokenProp getDefaultToken() {
		TokenProp tokenProp;
		try {
			Properties prop = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			// Missing keys give a TokenProp with null name or path; null is returned only when an
			// exception is thrown.
			tokenProp = new TokenProp(prop.getProperty("selected.token.name"), prop.getProperty("selected.token.path"));
		} catch (Exception e) {
			logger.debug("Error: ", e);
			tokenProp = null;
		}
		return tokenProp;
	}

	/**
	 * This method saves the token which is set in the combo box to the
	 * default_token.properties file
	 */

	public void setDefaultToken(String name, String path) {

		try {

			Properties prop = new Properties();
			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);

			// The file must be fully loaded before the output stream opens, because opening a
			// FileOutputStream truncates it.
			prop.load(new FileInputStream(file));
			OutputStream output = new FileOutputStream(file);

			prop.setProperty("selected.token.name", name);

			prop.setProperty("selected.token.path", path);

			// getProcessType reads this back.
			prop.setProperty("process.type", "custom");// to differentiate
														// between selecting
														// from
														// combobox and
														// filebrowser

			prop.store(output, null);
			output.close();

		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * This method reads the combined tokens, the bundled tokens for the OS and
	 * custom tokens from all_tokens.properties file, to populate
	 * the combo box
	 */

	public TokenProp[] readTokens(boolean isCustomOnly) {
		int index = 0;

		Properties bundledTokens = null;
		// Mac uses the Mac list; every other OS, Windows included, gets the Ubuntu list.
		if (OSValidator.isMac()) {
			bundledTokens = getPropertyFile(MAC_TOKENS_FILE);
		} else if (OSValidator.isUnix()) {
			bundledTokens = getPropertyFile(UBUNTU_TOKENS_FILE);
		} else {
			bundledTokens = getPropertyFile(UBUNTU_TOKENS_FILE);
		}

		Properties customTokens = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);

		int size = 0;

		// Bundled files hold two keys per token (name, path), custom ones three (name, path,
		// status).
		if (isCustomOnly)
			size = customTokens.keySet().size() / 3;
		else
			size = (bundledTokens.keySet().size() / 2) + (customTokens.keySet().size() / 3);

		// Slot 0 is a placeholder: with two bundled and one custom token the array is [Select
		// Token, b1, b2, c1], length 4.
		TokenProp[] tokenList = new TokenProp[size + 1];
		tokenList[0] = new TokenProp("Select Token", "");
		if (!bundledTokens.isEmpty() && !isCustomOnly) {
			for (int i = 1; i <= (bundledTokens.keySet().size() / 2); i++) {
				tokenList[i] = new TokenProp(bundledTokens.getProperty(String.valueOf(i) + ".name"),
						bundledTokens.getProperty(String.valueOf(i) + ".path"));
				tokenMap.put(bundledTokens.getProperty(String.valueOf(i) + ".name"),
						bundledTokens.getProperty(String.valueOf(i) + ".path"));
				tokenMap.put(bundledTokens.getProperty(String.valueOf(i) + ".path"),
						bundledTokens.getProperty(String.valueOf(i) + ".name"));
				// index counts the bundled entries so the custom loop starts after them; with
				// isCustomOnly it stays 0 and custom tokens fill slots from 1.
				index++;
			}
		}
		if (!customTokens.isEmpty()) {
			for (int i = 1; i <= (customTokens.keySet().size() / 3); i++) {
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
	 * This method will read specified property file and store the properties in
	 * Properties list
	 */

	public Properties getPropertyFile(String fileName) {

		Properties prop = new Properties();
		try {

			
			// Looked up on the classpath, not in the user's conf directory.
			InputStream fis = getClass().getClassLoader().getResourceAsStream(fileName);
			prop.load(fis);
		} catch (FileNotFoundException e) {
			logger.debug("Error: ", e);
		} catch (IOException e) {
			logger.debug("Error: ", e);
		}

		return prop;
	}

	/**
	 * This method will not only just read specified property file but
	 * also check the token file is available or not if not there create one
	 */

	public Properties getPropertyFile(String filePath, String fileName) {
		Properties prop = new Properties();

		try {
			// If this file is missing, both conf files are created and the default one seeded,
			// whichever file was asked for, and an empty set is returned.
			FileInputStream file = new FileInputStream(filePath + File.separator + fileName);
			prop.load(file);
		} catch (FileNotFoundException e) {
			createFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
			createFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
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

			// The whole file is loaded and rewritten, so other keys are kept.
			prop.setProperty("service.start", "false");

			prop.store(output, null);
			output.close();

		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	public boolean getServiceStartup() {
		try {
			Properties prop = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);

			String startup = prop.getProperty("service.start");

			// A missing key counts as enabled; Boolean.valueOf gives true only for "true",
			// ignoring case, and false for any other text.
			if (startup == null)
				return true;

			return Boolean.valueOf(startup);
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
		return true;
	}

	/**
	 * This method checks whether the custom token path specified by the user
	 * exists.
	 */

	public boolean validateTokenPath(String tokenPath) {

		// Checks only that the path exists; a directory passes as well.
		File file = new File(tokenPath);

		return file.exists();
	}

	/**
	 * This method will check whether the given token name is already available
	 * among the known tokens
	 * If token name is already exists returns false, else true
	 */

	public boolean isNewTokenName(String name) {
		TokenProp[] tokenList = readTokens(false);

		for (int i = 0; i < tokenList.length; i++) {
			// The list includes the Select Token placeholder, so that name, in any case, is
			// reported as taken.
			if (tokenList[i].getTokenName().trim().equalsIgnoreCase(name.trim()))
				return false;
		}

		return true;
	}

	/**
	 * This method will check whether the given token path is already available
	 * among the known tokens
	 * If token path is already exists returns false, else true. 
	 */

	public boolean isNewTokenPath(String path) {
		TokenProp[] tokenList = readTokens(false);

		for (int i = 0; i < tokenList.length; i++) {
			// The placeholder's path is empty, so an empty or blank path is always reported as
			// taken.
			if (tokenList[i].getTokenPath().trim().equals(path.trim())) {

				return false;

			}
		}

		return true;
	}

	/**
	 * This method returns token name to the corresponding token path from the map
	 */

	public String getTokenNameByPath(String path) {
		// Filled only by readTokens, so this returns null for every path until readTokens has run;
		// given a name it returns the path.
		return tokenMap.get(path);
	}

	/**
	 * This method will read all_tokens.properties file and stores token
	 * name and path of every entry not yet updated in a TokenInfo object and
	 * also sets those entries' 'status' to "0" (fetched)
	 */

	public List<Revocation.TokenList.TokenInfo> readNewToken() {
		Properties prop = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
		List<Revocation.TokenList.TokenInfo> list = new ArrayList<Revocation.TokenList.TokenInfo>();
		if (!prop.isEmpty()) {
			for (int i = 1; i <= (prop.keySet().size() / 3); i++) {
				// Anything but "1" is new: tokens at -1 (just added) and at 0 (handed out but not
				// confirmed) are both returned again.
				if (!prop.getProperty(String.valueOf(i) + ".status").equals("1")) {

					Revocation.TokenList.TokenInfo token = new Revocation.TokenList.TokenInfo();
					token.setTokenName(prop.getProperty(String.valueOf(i) + ".name"));
					token.setTokenPath(prop.getProperty(String.valueOf(i) + ".path"));

					token.setOs(OSValidator.isMac() ? "MAC" : "UNIX");

					OutputStream output = null;
					try {

						Properties properties = new Properties();

						File file = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);

						// The whole file is reloaded and rewritten once per token picked, so each
						// status change is saved on its own.
						properties.load(new FileInputStream(file));
						output = new FileOutputStream(file);

						properties.setProperty(i + ".status", "0");
						properties.store(output, null);
						output.close();
					} catch (Exception e) {
						logger.debug("Error: ", e);
					}

					// The token is returned even when the status write failed.
					list.add(token);
				}
			}
		}
		return list;
	}

	/**
	 * This method updates the all_tokens.properties 'status' entries from "0" (fetched) to "1" (updated)
	 */

	public void updateTokenStatus(String status) {
		// The status argument is only logged; the change made is always 0 to 1.
		logger.debug("Inside updateTokenStatus(..) method. Status = "+status);
		Properties prop = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
		if (!prop.isEmpty()) {
			for (int i = 1; i <= (prop.keySet().size() / 3); i++) {
				// Only tokens readNewToken has handed out are marked; those still at -1 are left
				// for the next readNewToken.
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

	/**
	 * This method sets the 'restart' key to the given status
	 */

	public void setServiceRestart(boolean status) {
		try {
			Properties prop = new Properties();
			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);

			prop.load(new FileInputStream(file));
			OutputStream output = new FileOutputStream(file);

			// Stored as "true" or "false" text, read back by getServiceRestart.
			prop.setProperty("service.restart", String.valueOf(status));

			prop.store(output, null);
			output.close();

		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * This method will get the 'restart' key value to know is it service
	 * restart or a normal
	 * initialization.
	 */

	public boolean getServiceRestart() {
		try {
			Properties prop = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);

			String startup = prop.getProperty("service.restart");

			// A missing key gives false, because Boolean.valueOf(null) is false; true is returned
			// only when reading throws.
			return Boolean.valueOf(startup);
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
		return true;
	}

	public void createHashFile(String data) {
		try {
			
			// Kept in the conf directory; the extension depends on the OS.
			StringBuilder fileName = new StringBuilder(ALL_TOKEN_FILE_PATH + File.separator + HASH_FILE_NAME);

			if (OSValidator.isWindows())
				fileName.append(".sys");
			else if (OSValidator.isUnix())
				fileName.append(".so");
			else 
				fileName.append(".dylib");
			// create a file
			File file = new File(fileName.toString());
			if (file.exists()) {
				// A read-only file cannot be deleted on Windows, so write access is restored
				// first.
				file.setWritable(true); // Windows refuses to delete a read-only file
				file.delete();
			}

			// Append mode; after the delete above the file starts empty, so it holds only this
			// data.
			FileOutputStream out = new FileOutputStream(file, true);

			// The string is encoded with the platform default charset.
			out.write(data.getBytes());
			out.close();

			// Left read-only so a later call must go through the setWritable step above.
			file.setReadOnly();
			file.setWritable(false);

			if (OSValidator.isWindows()) {
				Path path = Paths.get(fileName.toString());
				// On Windows the file is also marked hidden.
				Files.setAttribute(path, "dos:hidden", true, LinkOption.NOFOLLOW_LINKS);

			}
		} catch (FileNotFoundException e) {
			logger.debug("Error: ", e);
		} catch (IOException e) {
			logger.debug("Error: ", e);
		}

		catch (Exception ex) {
			logger.debug("Error: ", ex);
		}

	}

	public String generateLogHash() {

		StringBuilder data = new StringBuilder("");
		BufferedReader reader;
		String hash = null;
		try {
			// The log lives in the Logs folder beside conf.
			reader = new BufferedReader(new FileReader(DEBUG_LOG_FILE_PATH + File.separator + DEBUG_LOG_FILE_NAME));

			String line = reader.readLine();
			int count = 0;
			while (line != null) {

				// Lines are joined without separators, so line breaks alone do not change the
				// text.
				data.append(line);
				// read next line
				line = reader.readLine();
				count = count + 1;
			}
			reader.close();
			// The line count is appended so splitting changes the hash: lines "a" and "b" give
			// "ab2", while one line "ab" gives "ab1".
			data.append(String.valueOf(count));

			hash = HashUtil.toHexString(HashUtil.getSHA(data.toString()));
		} catch (FileNotFoundException e) {
			logger.debug("Error: ", e);
		} catch (IOException e) {
			logger.debug("Error: ", e);
		} catch (NoSuchAlgorithmException e) {
			logger.debug("Error: ", e);
		}

		// null when the log is missing or hashing fails.
		return hash;
	}

	public void setUsedToken() {
		try {
			// Copies the selected token's name and path into the used.token keys.
			TokenProp tokenProp = getDefaultToken();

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
		TokenProp tokenProp;
		try {
			Properties prop = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			// Missing keys give null name or path in the result.
			tokenProp = new TokenProp(prop.getProperty("used.token.name"), prop.getProperty("used.token.path"));
		} catch (Exception e) {
			logger.debug("Error: ", e);
			tokenProp = null;
		}
		return tokenProp;
	}

	public void removeUsedToken() {

		try {

			Properties prop = new Properties();
			File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);

			prop.load(new FileInputStream(file));
			OutputStream output = new FileOutputStream(file);

			// The keys are blanked, not removed, so getUsedToken then returns empty strings rather
			// than null.
			prop.setProperty("used.token.name", "");

			prop.setProperty("used.token.path", "");

			prop.store(output, null);
			output.close();

		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	public String getProcessType() {
		String processType;
		try {
			Properties prop = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			// An absent key gives "", while null means reading threw.
			processType = prop.getProperty("process.type") != null ? prop.getProperty("process.type") : "";
		} catch (Exception e) {
			logger.debug("Error: ", e);
			processType = null;
		}
		return processType;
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
		String version;
		try {
			// An absent key, or any exception, gives "", which makes the conf folder
			// DigitalSignerService- with no suffix.
			version = getPropertyFile("application.properties").getProperty("signer.service.version");
			version = version != null ? version : "";
		} catch (Exception e) {
			logger.debug("Error: ", e);
			version = "";
		}
		return version;
	}
}
