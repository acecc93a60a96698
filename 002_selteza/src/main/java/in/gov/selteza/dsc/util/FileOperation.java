package in.gov.selteza.dsc.util;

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

/**
 * File Operations. Class contains methods respect to
 * files.
 * 
 *
 */
public class FileOperation {

	// all_token.properties file directory location
	private static String ALL_TOKEN_FILE_PATH = "";
	// Hash file name
	private static final String HASH_FILE_NAME = "dsc-configh";
	// Debug log file directory location.
	private static String DEBUG_LOG_FILE_PATH = "";
	// Debug log file name
	private static final String DEBUG_LOG_FILE_NAME = "app-debug.log";
	// all_tokens.properties file name
	private static final String ALL_TOKEN_FILE = "all_tokens.properties";
	// ubuntu_tokens.properties file name
	private static final String UBUNTU_TOKENS_FILE = "ubuntu_tokens.properties";
	// mac_tokens.properties file name
	private static final String MAC_TOKENS_FILE = "mac_tokens.properties";
	// default_token.properties file directory location.
	private static String DEFAULT_TOKEN_FILE_PATH = "";
	// default_token.properties file name
	private static final String DEFAULT_TOKEN_FILE = "default_token.properties";
	// Local map for token
	private static Map<String, String> tokenMap = new HashMap<String, String>();
	// Logger class reference
	private static final Logger logger = LogManager.getLogger(FileOperation.class);
	// FileOperation class instance.
	private static FileOperation fileOperation = null;

	/**
	 * Initialises the directory paths used by the class.
	 */
	private FileOperation() {
		// File Operation constructor initializes all files and directory path
		// used by the class to store all files.
		ALL_TOKEN_FILE_PATH = new StringBuilder(System.getProperty("user.home")).append(File.separator)
				.append("DigitalSignerService-").append(getCompleteVersion()).append(File.separator).append("conf")
				.toString();
		// Same base folder as ALL_TOKEN_FILE_PATH but ending in Logs. The version segment comes
		// from getCompleteVersion(), which reads application.properties from the classpath. If
		// signer.service.version is not set, the folder is named "DigitalSignerService-" with
		// nothing after the dash.
		DEBUG_LOG_FILE_PATH = new StringBuilder(System.getProperty("user.home")).append(File.separator)
				.append("DigitalSignerService-").append(getCompleteVersion()).append(File.separator).append("Logs")
				.toString();
		// Same directory as ALL_TOKEN_FILE_PATH, so all_tokens.properties,
		// default_token.properties and the hash file all sit in one conf folder.
		DEFAULT_TOKEN_FILE_PATH = new StringBuilder(System.getProperty("user.home")).append(File.separator)
				.append("DigitalSignerService-").append(getCompleteVersion()).append(File.separator).append("conf")
				.toString();
	}

	/**
	 * @return new instance of File Operation class.
	 */
	public static FileOperation getInstance() {
		// The static paths are set only in the constructor, so every call that builds an instance
		// here also recomputes them.
		if (fileOperation == null) {
			return new FileOperation();
		}
		return fileOperation;
	}

	/**
	 * Creates a new empty file if they are not created before.
	 * 
	 * @param fileDirPath
	 *            File Directory Path
	 * @param filename
	 *            File name to be created.
	 */
	public boolean createFile(String fileDirPath, String filename) {
		// Check whether the file exists or not.
		File dirPath = new File(fileDirPath);
		// The path is built by plain concatenation, so fileDirPath should not end with a separator
		// already.
		File file_path = new File(new StringBuilder(fileDirPath).append(File.separator).append(filename).toString());

		try {
			// Nothing to do if both directory and file already exist.
			if (!dirPath.exists() || !file_path.exists()) {
				// Creates the file if it does not exist.
				if (dirPath.exists()) {
					if (!file_path.exists()) {
						// createNewFile does nothing when the file already exists, and its result
						// is ignored.
						file_path.createNewFile();
					}
				} else {
					// The result of mkdirs is not checked. If the folder could not be made,
					// createNewFile throws IOException and the method returns false.
					dirPath.mkdirs();
					file_path.createNewFile();
				}
			}
		} catch (IOException e) {
			// Returns without logging, and defaultEntry is skipped for this call.
			return false;
		}
		// Calling defaultEntry(..)
		if (filename.equals(DEFAULT_TOKEN_FILE)) {
			// Runs on every call for default_token.properties, even if the file already existed.
			// defaultEntry only writes when the file has fewer than two lines.
			defaultEntry();
		}
		return true;
	}

	/**
	 * Dummy entry for default_token.properties file for first time
	 */
	public void defaultEntry() {
		// Path of default_token.properties.
		File file_path = new File(
				new StringBuilder(DEFAULT_TOKEN_FILE_PATH).append(File.separator).append(DEFAULT_TOKEN_FILE).toString());

		BufferedWriter bw = null;
		FileWriter fw = null;
		BufferedReader detail_br = null;

		try {
			int count = 0;
			detail_br = new BufferedReader(new FileReader(file_path));
			String details = detail_br.readLine();

			while (details != null) {
				count++;
				details = detail_br.readLine();
			}

			detail_br.close();

			// A file with 0 or 1 line, for example one just created, gets the three default keys.
			// A file with two or more lines is left as it is.
			if (count < 2) {
				// FileWriter without append truncates the file, so any single existing line is
				// replaced.
				fw = new FileWriter(file_path);
				bw = new BufferedWriter(fw);
				bw.write("selected.token.name=");
				bw.newLine();
				bw.write("selected.token.path=");
				bw.newLine();
				// service.start starts as true, which getServiceStartup reports until
				// setServiceStartup writes false.
				bw.write("service.start=" + "true");
				bw.newLine();
				bw.close();
				fw.close();
			}

		} catch (IOException e) {
			// The streams are closed here only on the error path. On success they are closed
			// inline above.
			try {
				if (detail_br != null) {
					detail_br.close();
				}

				if (bw != null) {
					bw.close();
				}

				if (fw != null) {
					fw.close();
				}
			} catch (IOException ex) {
			}
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Writes new added token name and it's path in all_token.properties file.
	 * 
	 * @param name
	 *            Name of the new token.
	 * @param path
	 *            Path of added new token.
	 */
	public void addCustomToken(String name, String path) {
		int size = 0;
		// Creates the file if it does not exist.
		try {
			// Gives access to all_token.properties
			Properties all_tokens = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
			// determines total no. of entries in all_token.properties file.
			if (!all_tokens.isEmpty()) {
				// Each token takes three keys (name, path, status). For example, 9 keys give 3
				// tokens, and the new token gets index 4. Any extra key outside this triple form
				// shifts the count.
				size = (all_tokens.keySet().size() / 3);
			}
			// creates path for file.
			File file = new File(
					new StringBuilder(ALL_TOKEN_FILE_PATH).append(File.separator).append(ALL_TOKEN_FILE).toString());
			// Append mode keeps the existing entries.
			FileOutputStream fo = new FileOutputStream(file, true);
			// value of index is increased copying to 'key'
			size++;

			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fo));
			// The previous entry ends with its status line and no trailing newline, so the leading
			// newline keeps the new name key on its own line.
			bw.newLine();
			// key=name of token, value=path of token
			bw.write(new StringBuilder(String.valueOf(size)).append(".name=").append(name).toString());
			bw.newLine();
			bw.write(new StringBuilder(String.valueOf(size)).append(".path=").append(path).toString());
			bw.newLine();
			// New tokens start at status -1. readNewToken picks any status other than 1 and sets
			// it to 0, and updateTokenStatus then moves 0 to 1.
			bw.write(new StringBuilder(String.valueOf(size)).append(".status=-1").toString());
			bw.close();
		} catch (IOException e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Gets the default token details( name and path ) from
	 * default_token_properties.
	 * 
	 * @return Details of default token.
	 */
	public TokenProp getDefaultToken() {

		try {
			// Property file instance created for the
			// default_token.properties.

			Properties default_token = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);

			// Missing keys give a TokenProp with null name or path. This method returns null only
			// when an exception occurs.
			return new TokenProp(default_token.getProperty("selected.token.name"),
					default_token.getProperty("selected.token.path"));
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
		return null;
	}

	/**
	 * Writes the name and path of the default token set by user.
	 * 
	 * @param tokenName
	 *            Name of the token.
	 * @param tokenPath
	 *            Path of the token.
	 */
	public void setDefaultToken(String tokenName, String tokenPath) {
		try {
			// Property file instance created for the
			// default_token.properties.
			Properties defaulttoken = new Properties();

			File file = new File(new StringBuilder(DEFAULT_TOKEN_FILE_PATH).append(File.separator)
					.append(DEFAULT_TOKEN_FILE).toString());
			// If the file is missing, load throws before the output stream is opened, so nothing
			// is written.
			defaulttoken.load(new FileInputStream(file));

			// Opened only after load because FileOutputStream truncates the file. Opening it first
			// would load an empty file.
			OutputStream output = new FileOutputStream(file);

			defaulttoken.setProperty("selected.token.name", tokenName);
			defaulttoken.setProperty("selected.token.path", tokenPath);
			// Choosing a default token also sets process.type to custom.
			defaulttoken.setProperty("process.type", "custom");

			// store rewrites the whole file with a date comment line and the keys in no fixed
			// order. Hand-written comments in the file are lost.
			defaulttoken.store(output, null);

			output.close();

		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Gets all the details of tokens(.dylib, .so or .dll) files stored in
	 * ubuntu_tokens.properties or mac_tokens.properties file and in
	 * all_tokens.properties.
	 * 
	 * @param flag
	 *            When true, only the tokens of all_tokens.properties are read.
	 * @return Details(Name and Path) of tokens.
	 */
	public TokenProp[] readTokens(boolean flag) {

		int count2 = 0;
		int biggestSize = 0;
		// Property file object
		Properties property = null;

		if (OSValidator.isMac()) {
			property = getPropertyFile(MAC_TOKENS_FILE);
		} else {
			property = getPropertyFile(UBUNTU_TOKENS_FILE);
		}

		Properties custom_token = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
		int i = 0;

		if (flag) {
			// The OS token file uses two keys per token and all_tokens.properties uses three. For
			// example, 4 OS keys and 6 custom keys give 2 + 2 = 4 tokens and an array of 5, with
			// slot 0 for "Select Token".
			biggestSize = (custom_token.keySet().size() / 3);
		} else {
			biggestSize = (property.keySet().size() / 2) + (custom_token.keySet().size() / 3);
		}

		// Sized for all tokens plus the 'Select Token' entry.
		TokenProp[] properties_objects = new TokenProp[biggestSize + 1];

		// Adding Select Token on top of all tokens.
		properties_objects[i] = new TokenProp("Select Token", "");

		// Store tokens name and path read from the OS specific token file
		if (!property.isEmpty() && !flag) {
			// Keys are looked up as 1..n, so entries must be numbered consecutively from 1.
			for (int index = 1; index <= property.keySet().size() / 2; index++) {
				properties_objects[index] = new TokenProp(
						property.getProperty(String.valueOf(index) + ".name"),
						property.getProperty(String.valueOf(index) + ".path"));
				// tokenMap holds name→path and path→name in the same map. It is static, and
				// entries are only added, never removed.
				tokenMap.put(property.getProperty(String.valueOf(index) + ".name"),
						property.getProperty(String.valueOf(index) + ".path"));
				tokenMap.put(property.getProperty(String.valueOf(index) + ".path"),
						property.getProperty(String.valueOf(index) + ".name"));
				// Custom tokens are placed after the last OS token. When flag is true this stays
				// 0, and custom tokens start at slot 1.
				count2 = index;
			}
		}

		// Store tokens name and path read from all_tokens.properties
		if (!custom_token.isEmpty()) {
			for (int index1 = 1; index1 <= custom_token.keySet().size() / 3; index1++) {
				properties_objects[count2 + index1] = new TokenProp(
						custom_token.getProperty(String.valueOf(index1) + ".name"),
						custom_token.getProperty(String.valueOf(index1) + ".path"));
				tokenMap.put(custom_token.getProperty(String.valueOf(index1) + ".name"),
						custom_token.getProperty(String.valueOf(index1) + ".path"));
				tokenMap.put(custom_token.getProperty(String.valueOf(index1) + ".path"),
						custom_token.getProperty(String.valueOf(index1) + ".name"));
			}
			return properties_objects;
		}

		return properties_objects;
	}

	/**
	 * Loads the named property file from the classpath.
	 * 
	 * @param property_name
	 *            Name of the property file.
	 * @return Property object created.
	 */
	public Properties getPropertyFile(String property_name) {
		// Creates Properties class instance
		Properties property = new Properties();

		try {
			// For a resource that is not on the classpath, getResourceAsStream returns null and
			// load throws NullPointerException, which these catch blocks do not handle.
			property.load(getClass().getClassLoader().getResourceAsStream(property_name));

		} catch (FileNotFoundException e) {
			logger.debug("Error: ", e);
		} catch (IOException e) {
			logger.debug("Error: ", e);
		}

		return property;
	}

	/**
	 * Loads a property file from the given directory. Creates the
	 * configuration files if it does not exist.
	 * 
	 * @param path
	 *            Directory path of property
	 * @param property_name
	 *            Name of property
	 * @return Property object created
	 */
	public Properties getPropertyFile(String path, String property_name) {
		// Creates Properties class instance
		Properties property = new Properties();
		try {

			property.load(new FileInputStream(new StringBuilder(path).append(File.separator).append(property_name).toString()));

		} catch (FileNotFoundException e) {
			// Initial time files will be created.
			createFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
			// Whichever file was requested, both config files are created, and the returned
			// Properties is empty on this call.
			createFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			// The file was already filled by createFile above, so this finds three lines and
			// writes nothing.
			defaultEntry();
		} catch (IOException e) {
			logger.debug("Error: ", e);
		}

		return property;
	}

	/**
	 * Sets the service start to false.
	 */
	public void setServiceStartup() {
		try {
			// Property file instance created for the
			// default_token.properties.
			Properties property = new Properties();

			File file = new File(new StringBuilder(DEFAULT_TOKEN_FILE_PATH).append(File.separator)
					.append(DEFAULT_TOKEN_FILE).toString());
			property.load(new FileInputStream(file));

			OutputStream output = new FileOutputStream(file);

			// Only service.start changes; every other loaded key is written back.
			property.setProperty("service.start", "false");

			property.store(output, null);

			output.close();

		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Gets the service started or not.
	 * 
	 * @return Value of service.start, true if it is missing or cannot be read.
	 */
	public boolean getServiceStartup() {
		try {
			// Gives access to default_token.properties file.
			Properties property = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);

			String serviceValue = property.getProperty("service.start");

			if (serviceValue != null) {
				// Boolean.valueOf is true only for "true" in any case. Any other text gives false.
				return Boolean.valueOf(serviceValue);
			}

		} catch (Exception e) {

			logger.debug("Error: ", e);
		}
		// Also reached when the key is missing or an exception occurs, so the default is true.
		return true;
	}

	/**
	 * Validates if selected token exist on given token_path.
	 * 
	 * @param tokenPath
	 *            Path of the token.
	 * @return Whether exist or not.
	 */
	public boolean validateTokenPath(String tokenPath) {
		File testFile = new File(tokenPath);

		// exists() is also true for a directory at that path.
		return testFile.exists();
	}

	/**
	 * Checks whether token name is new or not.
	 * 
	 * @param name
	 *            Name of the token.
	 * @return Whether it is new name or not.
	 */
	public boolean isNewTokenName(String name) {
		// readTokens(false) also refills tokenMap and includes "Select Token" at slot 0, so that
		// name always counts as taken. The match ignores surrounding spaces and case.
		TokenProp tokenProp[] = readTokens(false);
		for (int i = 0; i < tokenProp.length; i++) {
			if (tokenProp[i].getTokenName().trim().equalsIgnoreCase(name.trim())) {

				return false;
			}
		}
		return true;
	}

	/**
	 * Checks whether token path is new or not.
	 * 
	 * @param path
	 *            Path of the token
	 * @return Whether it is new path or not.
	 */
	public boolean isNewTokenPath(String path) {
		TokenProp tokenProp[] = readTokens(false);
		for (int i = 0; i < tokenProp.length; i++) {
			// The match is case-sensitive. "Select Token" has an empty path, so a blank path is
			// never reported as new.
			if (tokenProp[i].getTokenPath().trim().equals(path.trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gets the name of token on basis of it's path.
	 * 
	 * @param path
	 *            Path of token.
	 * @return Name of token.
	 */
	public String getTokenNameByPath(String path) {
		// tokenMap is filled only by readTokens, so this returns null before any read. Passing a
		// name returns its path, because the map holds both directions.
		return tokenMap.get(path);
	}

	/**
	 * Fetches all added tokens whose status is not 1 and marks them with
	 * status 0.
	 * 
	 * @return Details of the fetched tokens.
	 */
	public List<Revocation.TokenList.TokenInfo> readNewToken() {
		Properties property = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
		Revocation.TokenList.TokenInfo tokenInfo = null;
		List<Revocation.TokenList.TokenInfo> newTokens = new ArrayList<Revocation.TokenList.TokenInfo>();
		if (!property.isEmpty()) {
			for (int index = 1; index <= property.keySet().size() / 3; index++) {

				// Both -1 (just added) and 0 (already fetched) match, so a token is returned again
				// on every call until updateTokenStatus sets it to 1.
				if (!property.getProperty(String.valueOf(index) + ".status").equals("1")) {
					tokenInfo = new Revocation.TokenList.TokenInfo();
					tokenInfo.setTokenName(property.getProperty(String.valueOf(index) + ".name"));
					tokenInfo.setTokenPath(property.getProperty(String.valueOf(index) + ".path"));
					// Any OS other than Mac, Windows included, is reported as UNIX.
					tokenInfo.setOs(OSValidator.isMac() == true ? "MAC" : "UNIX");
					Properties token_properties = null;
					// Updates status of token in
					// all_tokens.properties file
					try {
						token_properties = new Properties();
						File file = new File(new StringBuilder(ALL_TOKEN_FILE_PATH).append(File.separator).append(ALL_TOKEN_FILE).toString());
						// The file is reloaded for each token so that status changes written
						// earlier in this loop are kept. The snapshot read at the start of the
						// method is not updated.
						token_properties.load(new FileInputStream(file));
						OutputStream output = new FileOutputStream(file);

						// set the properties value
						token_properties.setProperty(String.valueOf(index) + ".status", "0");
						token_properties.store(output, null);
						output.close();
					} catch (Exception e) {
						logger.debug("Error: ", e);
					}
					newTokens.add(tokenInfo);
				}
			}
			return newTokens;
		}

		return newTokens;

	}

	/**
	 * Updates the status of tokens with status 0 to 1.
	 * 
	 * @param status
	 *            Status value written to the log.
	 */
	public void updateTokenStatus(String status) {

		// status is only logged; every token at 0 is set to 1 regardless of its value.
		logger.debug("Inside updateTokenStatus(..) method. " + "Status = " + status);

		Properties property = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);

		if (!property.isEmpty()) {
			for (int index = 1; index <= property.keySet().size() / 3; index++) {

				if (property.getProperty(String.valueOf(index) + ".status").equals("0")) {
					Properties token_properties = null;
					// Updates status of token in
					// all_tokens.properties file
					try {
						token_properties = new Properties();
						File file = new File(new StringBuilder(ALL_TOKEN_FILE_PATH).append(File.separator).append(ALL_TOKEN_FILE).toString());
						token_properties.load(new FileInputStream(file));
						OutputStream output = new FileOutputStream(file);

						// set the properties value
						token_properties.setProperty(String.valueOf(index) + ".status", "1");
						token_properties.store(output, null);
						output.close();
						logger.debug("Token status has been updated successfully.");
					} catch (Exception e) {
						logger.debug("Error: ", e);
					}
				}
			}
			return;
		}

	}

	/**
	 * Sets service_restart keyword to flag.
	 * 
	 * @param flag
	 *            Flag to be set. (true/false).
	 */
	public void setServiceRestart(boolean flag) {
		try {
			// Property file instance created for the
			// default_token.properties.
			Properties property = new Properties();

			File file = new File(new StringBuilder(DEFAULT_TOKEN_FILE_PATH).append(File.separator)
					.append(DEFAULT_TOKEN_FILE).toString());
			property.load(new FileInputStream(file));

			OutputStream output = new FileOutputStream(file);

			property.setProperty("service.restart", String.valueOf(flag));

			property.store(output, null);

			output.close();

		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Gets service_restart value from default_token.properties file.
	 * 
	 * @return Value of service_restart.
	 */
	public boolean getServiceRestart() {
		try {
			// Gives access to default_token.properties file.
			Properties property = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);

			// A missing key gives Boolean.valueOf(null), which is false, unlike getServiceStartup
			// where a missing key means true.
			return Boolean.valueOf(property.getProperty("service.restart"));

		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
		return true;
	}

	/**
	 * Creates the Hash File with the keyword same.
	 * 
	 * @param keyword
	 *            The keyword to be added in the file.
	 */
	public void createHashFile(String keyword) {
		try {

			StringBuilder hashfilePath = new StringBuilder(ALL_TOKEN_FILE_PATH).append(File.separator)
					.append(HASH_FILE_NAME);

			// Extension of hash file is .sys, .so, .dylib as per OS.
			if (OSValidator.isWindows()) {
				// Windows is checked first. Any OS matched by neither isWindows nor isUnix, Mac
				// included, gets .dylib.
				hashfilePath.append(".sys");
			} else if (OSValidator.isUnix()) {
				hashfilePath.append(".so");
			} else {
				hashfilePath.append(".dylib");
			}

			File hashfile = new File(hashfilePath.toString());

			// Deletes hash file if already exists.
			if (hashfile.exists()) {
				// Removed first so that the append-mode stream below starts from an empty file.
				// Later in this method the file is made read-only.
				hashfile.setWritable(true); // Windows refuses to delete a read-only file
				hashfile.delete();
			}

			// Writing hash file (true => append at end)
			FileOutputStream hashFileOutputStream = new FileOutputStream(hashfile, true);

			// getBytes uses the platform default charset.
			hashFileOutputStream.write(keyword.getBytes());

			hashFileOutputStream.close();

			// Set hash file to read only.
			hashfile.setReadOnly();

			// Set hash file to not writable.
			hashfile.setWritable(false);

			// Set hash file to hidden in windows
			if (OSValidator.isWindows()) {
				// The hidden attribute exists only on DOS/Windows file systems. NOFOLLOW_LINKS
				// sets it on a link itself rather than on its target.
				Files.setAttribute(Paths.get(hashfilePath.toString()), "dos:hidden", (Object) Boolean.valueOf(true),
						new LinkOption[] { LinkOption.NOFOLLOW_LINKS });
			}
		} catch (FileNotFoundException e) {

			logger.debug("Error: ", e);
		} catch (IOException e) {

			logger.debug("Error: ", e);
		} catch (Exception e) {

			logger.debug("Error: ", e);
		}
	}

	/**
	 * Generates the hash of app-debug.log file
	 * 
	 * @return The generated hash string
	 */
	public String generateLogHash() {
		BufferedReader br = null;
		StringBuilder line = new StringBuilder("");
		String finalString = null;
		try {
			// Reading complete app-debug.log file.
			br = new BufferedReader(
					new FileReader(new StringBuilder(DEBUG_LOG_FILE_PATH).append(File.separator).append(DEBUG_LOG_FILE_NAME).toString()));
			String text = br.readLine();
			int lineCount = 0;
			while (text != null) {
				// Lines are joined without separators, and line endings are dropped by readLine.
				// For example, lines "ab" and "c" give "abc" plus the count, making "abc2". LF and
				// CRLF logs therefore hash the same.
				line.append(text);
				lineCount++;
				text = br.readLine();
			}
			br.close();

			line.append(String.valueOf(lineCount));

			// Returns the hash of the hash of the log content
			return HashUtil.hash(HashUtil.hash(line + ""));
		} catch (FileNotFoundException e) {
			logger.debug("Error: ", e);
		} catch (IOException e) {
			logger.debug("Error: ", e);
		} catch (NoSuchAlgorithmException e) {
			logger.debug("Error: ", e);
		}

		// null whenever the log is missing, unreadable, or the hash algorithm is unavailable.
		return finalString;
	}

	/**
	 * Set the used token detail which was selected in DSC APP.
	 */
	public void setUsedToken() {
		try {
			TokenProp token = getDefaultToken();

			// Property file instance created for
			// default_token.properties.

			Properties property = new Properties();

			File file = new File(new StringBuilder(DEFAULT_TOKEN_FILE_PATH).append(File.separator)
					.append(DEFAULT_TOKEN_FILE).toString());
			property.load(new FileInputStream(file));

			OutputStream output = new FileOutputStream(file);

			property.setProperty("used.token.name", token.getTokenName());
			property.setProperty("used.token.path", token.getTokenPath());

			property.store(output, null);

			output.close();

		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Get the used token detail which was selected in DSC APP.
	 * 
	 * @return used token
	 */
	public TokenProp getUsedToken() {

		try {
			// Property file instance created for the
			// default_token.properties.
			Properties property = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);

			// Both values are null until setUsedToken has written them.
			return new TokenProp(property.getProperty("used.token.name"), property.getProperty("used.token.path"));
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
		return null;
	}

	/**
	 * Removes the used token detail that was selected in DSC APP. Once removesit
	 * sets 'empty string' for both (ToKenName,TokenPath).
	 */
	public void removeUsedToken() {
		try {
			// Property file instance created for the
			// default_token.properties.
			Properties property = new Properties();

			File file = new File(new StringBuilder(DEFAULT_TOKEN_FILE_PATH).append(File.separator)
					.append(DEFAULT_TOKEN_FILE).toString());
			property.load(new FileInputStream(file));

			OutputStream output = new FileOutputStream(file);

			// Empty strings are stored instead of removing the keys, so getUsedToken returns ""
			// rather than null afterwards.
			property.setProperty("used.token.name", "");
			property.setProperty("used.token.path", "");

			property.store(output, null);

			output.close();
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Fetches the DSC process type from default_token_properties file.
	 * 
	 * @return Process type
	 */
	public String getProcessType() {

		try {
			// Property file instance created for the
			// default_token.properties.
			Properties property = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);

			// "" when the key is missing; null only when an exception occurs.
			return property.getProperty("process.type") != null ? property.getProperty("process.type") : "";
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
		return null;

	}

	/**
	 * Sets the DSC Process type in default_token.properties file.
	 * 
	 * @param proceesType
	 *            Process type.
	 */
	public void setProcessType(String proceesType) {
		try {
			// Property file instance created for the
			// default_token.properties.
			Properties property = new Properties();

			File file = new File(new StringBuilder(DEFAULT_TOKEN_FILE_PATH).append(File.separator)
					.append(DEFAULT_TOKEN_FILE).toString());
			property.load(new FileInputStream(file));

			OutputStream output = new FileOutputStream(file);
			property.setProperty("process.type", proceesType);

			property.store(output, null);

			output.close();

		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Gets the complete version information of DSC service from property file.
	 * 
	 * @return Complete version, or an empty string if it is not set.
	 */
	public String getCompleteVersion() {

		try {
			// Property file instance created for the
			// application.properties.
			Properties property = getPropertyFile("application.properties");

			// "" when the version key is missing. A missing application.properties raises an
			// exception, which is caught and also gives "".
			return property.getProperty("signer.service.version") != null ? property.getProperty("signer.service.version") : "";
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
		return "";
	}
}
