/*
 * Keeps the service's token list and settings in properties files under a versioned folder in the
 * user's home directory, and reads bundled classpath properties such as application.properties.
 * The constructor builds the conf and Logs paths from the version read off the classpath, and most
 * other methods read or rewrite files at those static paths. Reads go through getPropertyFile,
 * which on a missing file creates both conf files and seeds defaults. Writes load the whole file,
 * change some keys and store it back. Custom tokens are numbered triples whose status moves from
 * -1 to 0 in readNewToken and from 0 to 1 in updateTokenStatus, and readTokens fills a shared
 * lookup map used by getTokenNameByPath.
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
	 * Empty until the constructor runs; every all_tokens.properties and hash-file path is built
	 * from it at call time.
	 */
	private static String ALL_TOKEN_FILE_PATH = "";
	/**
	 * Base name only; createHashFile adds an extension chosen by operating system.
	 */
	private static final String HASH_FILE_NAME 				= "dsc-configh";	
	private static String DEBUG_LOG_FILE_PATH = "";
	private static final String DEBUG_LOG_FILE_NAME 			= "app-debug.log";
	private static final String ALL_TOKEN_FILE 					= "all_tokens.properties";
	private static final String UBUNTU_TOKENS_FILE 				= "ubuntu_tokens.properties";
	private static final String MAC_TOKENS_FILE 				= "mac_tokens.properties";
	private static String DEFAULT_TOKEN_FILE_PATH = "";
	private static final String DEFAULT_TOKEN_FILE 				= "default_token.properties";

	/**
	 * Shared by all instances; readTokens stores each token in both directions, name to path and
	 * path to name, and the shown code only adds or overwrites entries, never removes them.
	 */
	private static Map<String, String> tokenMap = new HashMap<String, String>();

	private static final Logger logger = LogManager.getLogger(FileOperation.class);
	
	private static FileOperation fileOperation = null;


	/**
	 * Each path calls getCompleteVersion, which reads application.properties from the classpath,
	 * so version v gives <home>/DigitalSignerService-v/conf and .../Logs; with no version key the
	 * folder name ends in a bare hyphen.
	 */
	private FileOperation() {
		ALL_TOKEN_FILE_PATH			= System.getProperty("user.home") + File.separator + "DigitalSignerService-"+getCompleteVersion() + File.separator + "conf";
		DEBUG_LOG_FILE_PATH			= System.getProperty("user.home") + File.separator + "DigitalSignerService-"+getCompleteVersion() + File.separator + "Logs";
		DEFAULT_TOKEN_FILE_PATH	    = System.getProperty("user.home") + File.separator + "DigitalSignerService-"+getCompleteVersion() + File.separator + "conf";
	}

	public static FileOperation getInstance() {
		if(fileOperation == null) {
			return new FileOperation();
		}
		
		return fileOperation;
	}

	/**
	 * Creates the directory (with parents) and an empty file when either is missing, leaving an
	 * existing file's content alone; returns false only when an IOException is thrown, not when
	 * mkdirs or createNewFile report false.
	 */
	public boolean createFile(String filePath, String fileName) {

		File fDirectory = new File(filePath);
		File fFileName = new File(filePath + File.separator + fileName);

		try {
					
			// True unless both exist; the inner branches then split into "directory exists, file
			// missing" and "directory missing", where the file must be created after mkdirs.
			if(!(fDirectory.exists() && fFileName.exists())) {
				if(fDirectory.exists()) {
					if(!fFileName.exists()) {
						fFileName.createNewFile();
					}
				} else {
					fDirectory.mkdirs();
					fFileName.createNewFile();
				}
			}

		} catch (IOException e) {
			return false;
		}

		// add the default entries to default_token.properties if they are missing
		if( fileName.equals(DEFAULT_TOKEN_FILE) ) {
			defaultEntry();
		}

		return true;
	}

	/**
	 * Counts the lines of default_token.properties and, when there are fewer than three, replaces
	 * the whole file with four defaults: empty selected name and path, service.start=true and
	 * service.locale=en_in. A file of three or more lines is left as it is, whatever its keys; a
	 * missing file ends in a logged IOException.
	 */
	public void defaultEntry() {
		// write the default entries if default_token.properties has fewer than three lines
		File fDirectory = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
		int lineCount = 0;
		BufferedReader breader = null;
		FileWriter fWriter = null;
		BufferedWriter bWriter = null;
		try {
			breader = new BufferedReader(new FileReader(fDirectory));
			String line = breader.readLine();
			while(line != null) {
				lineCount++;
				line = breader.readLine();
			}
			// close the buffer
			breader.close();

			if(lineCount < 3) {
				// Not in append mode, so any one or two existing lines are discarded rather than
				// kept alongside the defaults.
				fWriter = new FileWriter(fDirectory);
				bWriter = new BufferedWriter(fWriter);
				bWriter.write("selected.token.name=");
				bWriter.newLine();
				bWriter.write("selected.token.path=");
				bWriter.newLine();
				bWriter.write("service.start=true");
				bWriter.newLine();
				bWriter.write("service.locale=en_in");
				bWriter.newLine();

				// close the buffers
				bWriter.close();
				fWriter.close();
			}

		} catch (IOException e) {
			logger.debug("Error: ", e);
		} finally {
			try {
				if(breader != null) {
					breader.close();
				}
				if(bWriter != null) {
					bWriter.close();
				}
				if(fWriter != null) {
					fWriter.close();
				}
			} catch(IOException e) {
				logger.debug("Error: ", e);
			}
		}

	}

	/**
	 * Appends the next numbered triple: with six keys (two tokens) already present, the new keys
	 * are 3.name, 3.path and 3.status=-1. The number comes from key count divided by three, so the
	 * file must hold only complete triples for numbering to stay in step.
	 */
	public void addCustomToken(String newTokenName, String newTokenPath) {
		int number = 0;

		try {
			Properties properties = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
			if(!properties.isEmpty()) {
				// each token has three entries: name, path and status
				number = properties.keySet().size()/3;
			}

			File tokenFile = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);

			// Append mode keeps the earlier tokens; getPropertyFile above has already created the
			// file if it was missing.
			FileOutputStream tFos = new FileOutputStream(tokenFile, true);
			number++;
			BufferedWriter tBw = new BufferedWriter(new OutputStreamWriter(tFos));
			// The previous group ends with its status and no line break, so this newline keeps the
			// new name key off that line.
			tBw.newLine();

			tBw.write(number+".name"+"="+newTokenName);
			tBw.newLine();

			tBw.write(number+".path"+"="+newTokenPath);
			tBw.newLine();
			
			// -1 marks a token not yet picked up by readNewToken.
			tBw.write(number+".status"+"="+"-1");
			tBw.close();

		} catch(IOException e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Either field may be null when its key is absent; null is returned only when an exception
	 * escapes.
	 */
	public TokenProp getDefaultToken() {

		try {
			Properties properties = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			TokenProp tempTokenProp = new TokenProp(properties.getProperty("selected.token.name"), properties.getProperty("selected.token.path"));
			return tempTokenProp;
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
		return null;
	}

	/**
	 * Loads every key, replaces the selected name and path, marks process.type as custom and
	 * writes everything back; a missing file is logged and nothing changes.
	 */
	public void setDefaultToken(String tokenName, String tokenPath) {

		try {
			Properties properties = new Properties();
			File tokenNameFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			properties.load(new FileInputStream(tokenNameFile));
			// Opening this stream truncates the file, which is why it comes after load has read
			// the content.
			OutputStream tOStream = new FileOutputStream(tokenNameFile);

			properties.setProperty("selected.token.name", tokenName);
			properties.setProperty("selected.token.path", tokenPath);
			properties.setProperty("process.type", "custom");
			properties.store(tOStream, null);
			tOStream.close();
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Builds the token menu: slot 0 is a "Select Token" placeholder, then the bundled list
	 * (n.name/n.path pairs from the classpath file for Mac or the one used for every other OS),
	 * then the custom triples. Example: 4 bundled keys and 6 custom keys give 2+2 entries and an
	 * array of 5, bundled at 1–2 and custom at 3–4. With onlyCustom the custom tokens follow the
	 * placeholder directly. Both loops also refresh tokenMap.
	 */
	public TokenProp[] readTokens(boolean onlyCustom) {
		Properties indexMenu = null;
		int extraOffset = 0;
		if(OSValidator.isMac()) {
			indexMenu = getPropertyFile(MAC_TOKENS_FILE);
		}
		else {
			OSValidator.isUnix();
			indexMenu = getPropertyFile(UBUNTU_TOKENS_FILE);
		}

		Properties customToken = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);

		int tokenListSize = 0;
		if(onlyCustom) {
			tokenListSize = ((customToken.keySet().size()/3));
		}
		else {
			tokenListSize = ((indexMenu.keySet().size()/2) + (customToken.keySet().size()/3));
		}

		// The +1 is the placeholder slot at index 0.
		TokenProp tokenList[] = new TokenProp[tokenListSize+1];
		tokenList[0] = new TokenProp("Select Token","");

		if(!indexMenu.isEmpty() && !onlyCustom) {
			for(int i =1;i<=(indexMenu.keySet().size()/2);i++ ) {
				tokenList[i] = new TokenProp(indexMenu.getProperty(String.valueOf(i)+".name"), indexMenu.getProperty(String.valueOf(i)+".path"));
				tokenMap.put(indexMenu.getProperty(String.valueOf(i)+".name"), indexMenu.getProperty(String.valueOf(i)+".path"));
				tokenMap.put(indexMenu.getProperty(String.valueOf(i)+".path"), indexMenu.getProperty(String.valueOf(i)+".name"));
				// Ends as the bundled count, so custom entries start right after the last bundled
				// one.
				extraOffset++;
			}
		}
		if(!customToken.isEmpty()) {
			for(int j=1;j<=(customToken.keySet().size()/3);j++) {
				tokenList[j+extraOffset] = new TokenProp(customToken.getProperty(String.valueOf(j)+".name"), customToken.getProperty(String.valueOf(j)+".path"));
				tokenMap.put(customToken.getProperty(String.valueOf(j)+".name"), customToken.getProperty(String.valueOf(j)+".path"));
				tokenMap.put(customToken.getProperty(String.valueOf(j)+".path"), customToken.getProperty(String.valueOf(j)+".name"));
			}
			return tokenList;
		}
		return tokenList;
	}

	/**
	 * Loads a classpath resource; an IOException leaves the returned Properties empty.
	 */
	private Properties getPropertyFile(String fileName) {

		Properties properties = new Properties();

		try {
			// loading properties from the properties file 
			properties.load(this.getClass().getClassLoader().getResourceAsStream(fileName));
		} catch(FileNotFoundException e) {
			logger.debug("Error: ", e);
		} catch(IOException e) {
			logger.debug("Error: ", e);
		}
		return properties;
	}

	/**
	 * Reads from disk and closes the stream through try-with-resources. On a missing file it
	 * creates both conf files and writes the defaults, but still returns the empty Properties, so
	 * the first caller sees no keys.
	 */
	public Properties getPropertyFile(String filePath, String fileName) {

		Properties properties = new Properties();

		try (FileInputStream propertiesStream = new FileInputStream(filePath + File.separator + fileName)) {
			// loading properties from the properties file, closed after reading
			properties.load(propertiesStream);

		} catch(FileNotFoundException e) {
			logger.debug("Error: ", e);
			createFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
			createFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			defaultEntry();	// when creating freshly 
		} catch(IOException e) {
			logger.debug("Error: ", e);
		}
		return properties;
	}

	/**
	 * Writes false; getServiceStartup reports false from then on until the key is rewritten.
	 */
	public void setServiceStartup() {
		try {
			Properties properties = new Properties();
			File tokenNameFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			properties.load(new FileInputStream(tokenNameFile));
			OutputStream tOStream = new FileOutputStream(tokenNameFile);

			properties.setProperty("service.start", "false");
			properties.store(tOStream, null);
			tOStream.close();
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * A missing key or an exception counts as true; Boolean.valueOf gives false for any text other
	 * than "true" in any case.
	 */
	public boolean getServiceStartup() {
		try {
			Properties properties = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			String serviceStartup = properties.getProperty("service.start");
			if(serviceStartup == null) {
				return true;
			}
			return Boolean.valueOf(serviceStartup);
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
		return true;
	}

	public boolean validateTokenPath(String tokenPath) {
		File tokenPathF = new File(tokenPath);
		if(!tokenPathF.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * Compares trimmed names ignoring case against the full list including the placeholder, so
	 * "select token" also counts as taken; the call to readTokens also refreshes tokenMap.
	 */
	public boolean isNewTokenName(String tokenName) {

		TokenProp tempTokenList[] = readTokens(false);

		for(int tempIndex=0; tempIndex<tempTokenList.length; tempIndex++) {
			if(tempTokenList[tempIndex].getTokenName().trim().equalsIgnoreCase(tokenName.trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Exact match after trimming; the placeholder's empty path means a blank path is reported as
	 * not new.
	 */
	public boolean isNewTokenPath(String tokenPath) {

		TokenProp tempTokenList[] = readTokens(false);

		for(int tempIndex=0; tempIndex<tempTokenList.length; tempIndex++) {
			if(tempTokenList[tempIndex].getTokenPath().trim().equals(tokenPath.trim())) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Null until readTokens has run with this path; because the map holds both directions, passing
	 * a name returns its path.
	 */
	public String getTokenNameByPath(String tokenPath) {
		return tokenMap.get(tokenPath);
	}

	/**
	 * Returns every custom token whose status is not "1" (new at -1, or 0 when reported before but
	 * not confirmed), tags the OS as MAC or UNIX and sets each status to 0 in the file. Each token
	 * costs one full reload and rewrite of the file.
	 */
	public List<Revocation.TokenList.TokenInfo> readNewToken() {

		Properties newTokensProps = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);

		List<Revocation.TokenList.TokenInfo> tokenList = new ArrayList<Revocation.TokenList.TokenInfo>();

		if(!newTokensProps.isEmpty()) {
			for(int i=1; i<=newTokensProps.keySet().size()/3; i++) {
				if( !(newTokensProps.getProperty(String.valueOf(i)+".status")).equals("1") ) {
					Revocation.TokenList.TokenInfo tokenInfo = new Revocation.TokenList.TokenInfo();
					tokenInfo.setTokenName(newTokensProps.getProperty(String.valueOf(i)+".name"));
					tokenInfo.setTokenPath(newTokensProps.getProperty(String.valueOf(i)+".path"));
					tokenInfo.setOs(OSValidator.isMac() ? "MAC" : "UNIX");
					
					// set it to 0
					try {
						Properties properties = new Properties();
						File tokenNameFile = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);
						properties.load(new FileInputStream(tokenNameFile));
						OutputStream tOStream = new FileOutputStream(tokenNameFile);

						properties.setProperty(String.valueOf(i)+".status", "0");
						properties.store(tOStream, null);
						tOStream.close();
					} catch(Exception e) {
						logger.debug("Error: ", e);
					}
					
					tokenList.add(tokenInfo);
				}
			}
			return tokenList;
		}else {
			return tokenList;
		}
	}

	/**
	 * Promotes every status of 0 to 1, ending the -1, 0, 1 cycle; the argument is only logged.
	 */
	public void updateTokenStatus(String tokenStatus) {

		logger.debug("Inside updateTokenStatus(..) method. Status = " + tokenStatus);

		Properties newTokenProps = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
		
		if(!newTokenProps.isEmpty()) {
			for(int i=1; i<=newTokenProps.keySet().size()/3; i++) {

				if( (newTokenProps.getProperty(String.valueOf(i)+".status")).equals("0") ) {

					try {
						Properties properties = new Properties();
						File tokenNameFile = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);
						properties.load(new FileInputStream(tokenNameFile));
						OutputStream tOStream = new FileOutputStream(tokenNameFile);

						properties.setProperty(String.valueOf(i)+".status", "1");
						properties.store(tOStream, null);
						tOStream.close();
						logger.debug("Token status has been updated successfully.");
					} catch(Exception e) {
						logger.debug("Error: ", e);
					}
				}
			}
		}
	}

	public void setServiceRestart(boolean isRestart) {

		try {
			Properties properties = new Properties();
			File tokenNameFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			properties.load(new FileInputStream(tokenNameFile));
			OutputStream tOStream = new FileOutputStream(tokenNameFile);

			properties.setProperty("service.restart", String.valueOf(isRestart));
			properties.store(tOStream, null);
			tOStream.close();
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * A missing key gives false, since Boolean.valueOf(null) is false, while an exception gives
	 * true.
	 */
	public boolean getServiceRestart() {
		try {
			Properties properties = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			return Boolean.valueOf(properties.getProperty("service.restart"));
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
		return true;
	}

	/**
	 * Writes the key's bytes, in the platform default charset, to the hash file in conf with
	 * extension .sys on Windows, .so on Unix and .dylib otherwise. An existing file is deleted
	 * first, so the append-mode stream starts from an empty file. Afterwards it is made read-only
	 * and, on Windows, hidden.
	 */
	public void createHashFile(String hashKey) {

		
		try {

			StringBuilder str = new StringBuilder();
			str.append(ALL_TOKEN_FILE_PATH + File.separator + HASH_FILE_NAME);
			
			if(OSValidator.isWindows()) {
				str.append(".sys");				
			}else if(OSValidator.isUnix()){
				str.append(".so");
			}else {
				str.append(".dylib");
			}
			
			File hashFile = new File(str.toString());

			if(hashFile.exists()) {
				// Windows refuses to delete a read-only file, and the previous call left it
				// read-only.
				hashFile.setWritable(true); // Windows refuses to delete a read-only file
				hashFile.delete();
			}
			FileOutputStream fOutputStream = new FileOutputStream(hashFile, true);
			fOutputStream.write(hashKey.getBytes());
			fOutputStream.close();

			// Now set the file attribute to "READ ONLY" and, on Windows, hide the file
			hashFile.setReadOnly();
			hashFile.setWritable(false);

			 if(OSValidator.isWindows()) {
				Files.setAttribute(Paths.get(str.toString()), "dos:hidden", true, LinkOption.NOFOLLOW_LINKS);
			}

		} catch (FileNotFoundException e) {
			logger.debug("Error: ", e);
		} catch (IOException e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * Joins the log lines without line breaks, appends the line count and returns the hex of
	 * HashUtil's hash; lines "a","b" give "ab2" while the single line "ab" gives "ab1", so a
	 * different line split changes the hash. Returns null when reading or hashing fails.
	 */
	public String generateLogHash() {
		BufferedReader lBReader = null;
		StringBuilder logBuilder = new StringBuilder("");
		String hashString = null;
		try {
			lBReader = new BufferedReader(new FileReader(DEBUG_LOG_FILE_PATH + File.separator + DEBUG_LOG_FILE_NAME));

			String line = lBReader.readLine();
			int numberOfLine = 0;
			while(line != null) {
				logBuilder.append(line);
				numberOfLine++;
				line = lBReader.readLine();
			}
			lBReader.close();
			logBuilder.append(String.valueOf(numberOfLine));
			
			return HashUtil.toHexString(HashUtil.hashBytes(logBuilder.toString()));
		} catch (FileNotFoundException e) {
			logger.debug("Error: ", e);
		} catch (IOException e) {
			logger.debug("Error: ", e);
		} catch (NoSuchAlgorithmException e) {
			logger.debug("Error: ", e);
		}
		
		return hashString;
	}

	/**
	 * Copies the selected token into the used.token keys so getUsedToken can read it back and
	 * removeUsedToken can clear it.
	 */
	public void setUsedToken() {

		try {
			TokenProp temp = getDefaultToken();
			Properties properties = new Properties();
			File tokenNameFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			properties.load(new FileInputStream(tokenNameFile));
			OutputStream tOStream = new FileOutputStream(tokenNameFile);

			properties.setProperty("used.token.name", temp.getTokenName());
			properties.setProperty("used.token.path", temp.getTokenPath());
			properties.store(tOStream, null);
			tOStream.close();
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
	}

	public TokenProp getUsedToken() {

		try {
			Properties properties = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			TokenProp tempTokenProp = new TokenProp(properties.getProperty("used.token.name"), properties.getProperty("used.token.path"));
			return tempTokenProp;
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
		return null;
	}

	/**
	 * Blanks the keys instead of removing them, so getUsedToken then returns empty strings rather
	 * than null.
	 */
	public void removeUsedToken() {

		try {
			Properties properties = new Properties();
			File tokenNameFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			properties.load(new FileInputStream(tokenNameFile));
			OutputStream tOStream = new FileOutputStream(tokenNameFile);

			properties.setProperty("used.token.name", "");
			properties.setProperty("used.token.path", "");
			properties.store(tOStream, null);
			tOStream.close();
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * A missing key gives "", while an exception gives null.
	 */
	public String getProcessType() {

		try {
			Properties properties = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			return properties.getProperty("process.type") != null ? properties.getProperty("process.type") : "";
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
		return null;
	}

	public void setProcessType(String processType) {

		try {
			Properties properties = new Properties();
			File tokenNameFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			properties.load(new FileInputStream(tokenNameFile));
			OutputStream tOStream = new FileOutputStream(tokenNameFile);

			properties.setProperty("process.type", processType);
			properties.store(tOStream, null);
			tOStream.close();
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/**
	 * The constructor names the data folder after this value, so changing signer.service.version
	 * in application.properties moves where every setting and token file is looked up.
	 */
	public String getCompleteVersion() {

		try {
			Properties properties = getPropertyFile("application.properties");
			return properties.getProperty("signer.service.version") != null ? properties.getProperty("signer.service.version") : "";
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
		return "";
	}

	public String getMainVersion() {
		try {
			Properties properties = getPropertyFile("application.properties");
			return properties.getProperty("signer.service.version.main") != null ? properties.getProperty("signer.service.version.main") : "";
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
		return "";
	}

	public String getServerPort() {
		try {
			Properties properties = getPropertyFile("application.properties");
			return properties.getProperty("server.port") != null ? properties.getProperty("server.port") : "";
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
		return "";
	}

	/**
	 * Falls back to en_in, the same locale defaultEntry writes, when the key is missing or reading
	 * fails.
	 */
	public String getDefaultLocale() {
		try {
			Properties properties = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
			return properties.getProperty("service.locale") != null ? properties.getProperty("service.locale") : "en_in";
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
		return "en_in";
	}

	public void setDefaultLocale(String locale) {
		try {
			Properties properties = new Properties();
			File tokenNameFile = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
			properties.load(new FileInputStream(tokenNameFile));
			OutputStream tOStream = new FileOutputStream(tokenNameFile);

			properties.setProperty("service.locale", locale);
			properties.store(tOStream, null);
			tOStream.close();
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
	}
	
	/**
	 * Pairs comma-separated names and codes from application.properties by position, trimming
	 * each: "A, B" with "a, b" gives (A,a) and (B,b). On any exception the array already made, or
	 * a new one-element array, gets English/en_in in slot 0.
	 */
	public LanguageModel[] getLanguageList() {
		LanguageModel models[] = null;
		try {
			
			Properties properties = getPropertyFile("application.properties");
			String languageNames = properties.getProperty("language_names");
			String languageCodes = properties.getProperty("language_codes");
			String names[] = languageNames.split(",");
			String codes[] = languageCodes.split(",");
			
			models = new LanguageModel[names.length];
			for(int i=0; i<codes.length; i++) {
				models[i] = new LanguageModel(names[i].trim(), codes[i].trim());
			}
			return models;
			
		} catch(Exception e) {
			logger.debug("Error: ", e);
		}
		
		if(models == null) {
			models = new LanguageModel[1];
		}
		models[0] = new LanguageModel("English", "en_in");
		return models;
	}

}
