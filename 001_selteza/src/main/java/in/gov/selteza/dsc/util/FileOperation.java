/*
 * Keeps a signing service's per-user settings in a folder under user.home named after the version
 * in the bundled application.properties. The conf folder holds a custom token list, a
 * default-token file with the selected token and service flags, and a hash file; the Logs folder
 * holds a debug log. Reads go through getPropertyFile, which on a missing file creates both config
 * files and seeds the default-token file. Most writes load the whole file, change one key and
 * store it back. Custom tokens are numbered N.name/N.path/N.status entries that move from status
 * -1 (added) to 0 (returned by readNewToken) to 1 (updateTokenStatus). readTokens merges them with
 * bundled per-OS tokens and fills a static name/path map that getTokenNameByPath reads.
 */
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
import java.lang.reflect.InvocationTargetException;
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
 * <p>
 * File-related operations for token and service configuration.
 * </p>
 *
 */
public class FileOperation {

    /**
     * Directory of the custom token file, set by the constructor to
     * <home>/DigitalSignerService-<version>/conf; it stays empty until an instance has been built.
     */
    private static String ALL_TOKEN_FILE_PATH="";

    /**
     * Base name of the hash file; createHashFile appends an extension chosen by operating system.
     */
    private static final String HASH_FILE_NAME="dsc-configh";
    /**
     * Directory of the debug log, set by the constructor; generateLogHash reads
     * DEBUG_LOG_FILE_NAME from here.
     */
    private static String DEBUG_LOG_FILE_PATH="";

    private static final String DEBUG_LOG_FILE_NAME="app-debug.log";
    /**
     * Custom token list, written by addCustomToken as numbered name, path and status triples.
     */
    private static final String ALL_TOKEN_FILE="all_tokens.properties";

    /**
     * Class-path resource of built-in tokens as numbered name/path pairs; readTokens uses it on
     * every OS except Mac.
     */
    private static final String UBUNTU_TOKENS_FILE="ubuntu_tokens.properties";

    /**
     * Class-path resource of built-in tokens read by readTokens on Mac.
     */
    private static final String MAC_TOKENS_FILE="mac_tokens.properties";

    /**
     * Set by the constructor to the same conf directory as ALL_TOKEN_FILE_PATH, so both config
     * files sit side by side.
     */
    private static String DEFAULT_TOKEN_FILE_PATH="";

    /**
     * Holds selected.token.*, used.token.*, service.start, service.restart and process.type keys;
     * createFile seeds it through defaultEntry.
     */
    private static final String DEFAULT_TOKEN_FILE="default_token.properties";
    /**
     * Static lookup shared by all instances, filled by readTokens with both name to path and path
     * to name entries; it is empty until readTokens runs, and a later token with the same name or
     * path overwrites the earlier entry.
     */
    private static Map<String,String> tokenMap = new HashMap<String,String>();

    private static final Logger logger = LogManager.getLogger(FileOperation.class);

    private static FileOperation fileOperation=null;

    /**
     * Every construction recomputes the static paths; if getCompleteVersion yields "" the folder
     * name ends in a bare hyphen, as in DigitalSignerService-/conf.
     */
    private FileOperation(){
        ALL_TOKEN_FILE_PATH = System.getProperty("user.home")+ File.separator+"DigitalSignerService-"+getCompleteVersion() + File.separator + "conf";
        DEBUG_LOG_FILE_PATH = System.getProperty("user.home")+ File.separator+"DigitalSignerService-" + getCompleteVersion() + File.separator + "Logs";
        DEFAULT_TOKEN_FILE_PATH = System.getProperty("user.home")+ File.separator+"DigitalSignerService-" + getCompleteVersion() + File.separator + "conf";
    }

    /**
     * Path-based methods depend on the constructor having filled the static paths, so an instance
     * must be obtained here before any of them runs.
     */
    public static FileOperation getInstance(){
        if (fileOperation==null){
            return new FileOperation();
        }
        return fileOperation;
    }

    /**
     * Creates the directory (with parents) and the file when either is missing, and returns false
     * only when creating the file throws IOException.
     */
    public boolean createFile(String filePath, String fileName){
        File dir = new File(filePath);
        File file = new File(filePath + File.separator + fileName);
        try {
            if (!dir.exists() || !file.exists()) {
                if(dir.exists()){
                    if(!file.exists()) {
                        file.createNewFile();
                    }
                }else{
                    dir.mkdirs();
                    file.createNewFile();
                }
            }
        } catch (IOException io) {
            return false;
        }
        // This runs on every successful call for the default-token file, not only when it was just
        // created; defaultEntry leaves a file with two or more lines alone.
        if (fileName.equals(DEFAULT_TOKEN_FILE)){
            defaultEntry();
        }
        return true;
    }

    /**
     * Counts the lines of the default-token file and rewrites it with an empty selected token and
     * service.start=true only when it has fewer than two lines; for example a freshly created
     * empty file (0 lines) gets the three lines, while a file with 2 or more lines is kept
     * whatever it holds. On IOException it closes whichever streams were opened and prints the
     * stack trace.
     */
    public void defaultEntry(){
        File file = null;
        BufferedReader bufferedReader=null;
        FileWriter fileWriter=null;
        BufferedWriter bufferedWriter=null;
        int count=0;
        try{
            file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
            bufferedReader = new BufferedReader(new FileReader(file));
            String line = bufferedReader.readLine();
            while(line!=null){
                count++;
                line = bufferedReader.readLine();
            }
            bufferedReader.close();
            if(count < 2){
                // FileWriter without append truncates the file, so the three seed lines replace a
                // lone existing line instead of following it.
                fileWriter=new FileWriter(file);
                bufferedWriter =new BufferedWriter(fileWriter);
                bufferedWriter.write("selected.token.name=");
                bufferedWriter.newLine();
                bufferedWriter.write("selected.token.path=");
                bufferedWriter.newLine();
                bufferedWriter.write("service.start=true");
                bufferedWriter.newLine();
                bufferedWriter.close();
                fileWriter.close();
            }
        }catch(IOException io){
            try {
                if(bufferedReader!=null){
                    bufferedReader.close();
                }
                if(bufferedWriter!=null){
                    bufferedWriter.close();
                }
                if(fileWriter!=null){
                    fileWriter.close();
                }
            }catch(IOException ex){

            }
            io.printStackTrace();
        }
    }

    /**
     * Numbers the new token one past the current token count; for example 6 keys give count 2, so
     * the new entries are 3.name, 3.path and 3.status=-1. An empty or missing file gives number 1,
     * and getPropertyFile creates the file in the missing case. Status -1 lets readNewToken pick
     * the token up later.
     */
    public void addCustomToken(String tokenName, String tokenPath){
        int count = 0;
        try {
            Properties prop = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
            if (!prop.isEmpty()) {
                // each custom token has name, path and status entries
                count = prop.keySet().size() / 3;
            }
            File file = new File(ALL_TOKEN_FILE_PATH +File.separator+ALL_TOKEN_FILE);
            // Opened in append mode so existing entries stay; the leading newLine keeps the first
            // new entry off the previous last line when that line has no line break.
            FileOutputStream fp = new FileOutputStream(file, true);
            count = count + 1;
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fp));
            bw.newLine();
            bw.write(count + ".name=" + tokenName);
            bw.newLine();
            bw.write(count + ".path=" + tokenPath);
            bw.newLine();
            bw.write(count + ".status=-1");
            bw.close();
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    /**
     * Returns the selected token from the default-token file; name or path is null when its key is
     * absent, and the method returns null only if an exception reaches the catch.
     */
    public TokenProp getDefaultToken(){
        try{
            Properties props = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
            return new TokenProp(props.getProperty("selected.token.name"),props.getProperty("selected.token.path"));
        }catch(Exception exp){
            exp.printStackTrace();
        }
        return null;
    }

    /**
     * Sets the selected token and forces process.type to custom; store rewrites every key of the
     * file, and any comments in it are not carried over.
     */
    public void setDefaultToken(String tokenName, String tokenPath){
        try {
            Properties properties = new Properties();
            File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
            properties.load(new FileInputStream(file));
            // The file is loaded before this stream is opened because FileOutputStream truncates
            // it; opening it first would load an empty file and lose every other key.
            OutputStream out = new FileOutputStream(file);
            properties.setProperty("selected.token.name",tokenName);
            properties.setProperty("selected.token.path",tokenPath);
            properties.setProperty("process.type","custom");
            //Save default token into properties file
            properties.store(out, null);
            out.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Slot 0 always holds the "Select Token" placeholder, followed by the bundled tokens (skipped
     * when isReadCustomTokens is true) and then the custom tokens. For example 4 bundled keys (2
     * tokens) and 3 custom keys (1 token) give length 4 as [Select Token, b1, b2, c1] for false,
     * or length 2 as [Select Token, c1] for true. Entries are looked up by number from 1 to the
     * derived count.
     */
    public TokenProp[] readTokens(boolean isReadCustomTokens){
        int count = 0;
        TokenProp[] tokenProps = null;
        Properties prop = null;
        // Mac is tested first; Unix and any other OS, Windows included, read the same bundled
        // file.
        if(OSValidator.isMac()) {
            prop = getPropertyFile(MAC_TOKENS_FILE);
        }else if(OSValidator.isUnix()){
            prop = getPropertyFile(UBUNTU_TOKENS_FILE);
        }else{
            prop = getPropertyFile(UBUNTU_TOKENS_FILE);
        }
        Properties customProps = getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
        if(isReadCustomTokens){
            // The extra slot holds the placeholder at index 0.
            tokenProps = new TokenProp[customProps.keySet().size() / 3 + 1];
        }else{
            tokenProps = new TokenProp[prop.keySet().size() / 2 + customProps.keySet().size() / 3 + 1];
        }
        tokenProps[0]=new TokenProp("Select Token","");
        // count records how many bundled tokens were stored so the custom tokens start right after
        // them.
        if(!prop.isEmpty() && !isReadCustomTokens) {
            for (int I = 1; I <= prop.keySet().size() / 2; I++) {
                tokenProps[I] = new TokenProp(prop.getProperty((String.valueOf(I)) + ".name"),prop.getProperty((String.valueOf(I)) + ".path"));
                // Storing both directions lets getTokenNameByPath find a name from a path.
                tokenMap.put(prop.getProperty((String.valueOf(I)) + ".name"),prop.getProperty((String.valueOf(I)) + ".path"));
                tokenMap.put(prop.getProperty((String.valueOf(I)) + ".path"),prop.getProperty((String.valueOf(I)) + ".name"));
                count++;
            }
        }
        if(!customProps.isEmpty()){
            for (int I = 1; I <= customProps.keySet().size() / 3; I++) {
                // With 2 bundled tokens, custom token 1 goes to index 3, after the placeholder and
                // both bundled entries.
                tokenProps[count + I]=new TokenProp(customProps.getProperty((String.valueOf(I)) + ".name"),customProps.getProperty((String.valueOf(I)) + ".path"));
                tokenMap.put(customProps.getProperty((String.valueOf(I)) + ".name"),customProps.getProperty((String.valueOf(I)) + ".path"));
                tokenMap.put(customProps.getProperty((String.valueOf(I)) + ".path"),customProps.getProperty((String.valueOf(I)) + ".name"));
            }
        }
        return tokenProps;
    }

    /**
     * Loads a resource from the class path and returns an empty Properties when loading fails with
     * IOException; a missing resource makes getResourceAsStream return null and load throw
     * NullPointerException, which goes to the caller.
     */
    public Properties getPropertyFile(String fileName){
        Properties prop = new Properties();
        try {
            prop.load(this.getClass().getClassLoader().getResourceAsStream(fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return prop;
    }

    /**
     * When the requested file is missing, both config files are created and the default-token file
     * is seeded whichever file was asked for, yet this call still returns an empty Properties; on
     * a first run getServiceStartup therefore sees no key and returns true.
     */
    public Properties getPropertyFile(String path, String fileName){
        Properties prop = new Properties();
        try {
            prop.load(new FileInputStream(path + File.separator + fileName));
        } catch (FileNotFoundException e) {
            createFile(ALL_TOKEN_FILE_PATH,ALL_TOKEN_FILE);
            createFile(DEFAULT_TOKEN_FILE_PATH,DEFAULT_TOKEN_FILE);
            // createFile has already seeded the default-token file, so this call finds three lines
            // and writes nothing.
            defaultEntry();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return prop;
    }

    /**
     * Sets service.start to false using the same load-then-truncate order as setDefaultToken.
     */
    public void setServiceStartup(){
        try {
            Properties properties = new Properties();
            File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
            properties.load(new FileInputStream(file));
            OutputStream out = new FileOutputStream(file);
            properties.setProperty("service.start","false");
            //Save into properties file
            properties.store(out, null);
            out.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * A missing key, or an exception reaching the catch, gives true; any value other than "true"
     * (case ignored) gives false through Boolean.valueOf.
     */
    public boolean getServiceStartup(){
        try{
            String isServiceStart=getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE).getProperty("service.start");
            if(isServiceStart==null){
                return true;
            }
            return Boolean.valueOf(isServiceStart);
        }catch(Exception exp){
            exp.printStackTrace();
        }
        return true;
    }

    /**
     * Reads the Startup value under a registry path built from two keys of application.properties;
     * null or empty gives true, anything other than "true" (case ignored) gives false.
     */
    public boolean readRegistry(){
        String res = null;
        try {
            String regPath = getPropertyFile("application.properties").getProperty("signer.service.hkey.cu.path");
            String regProduct = getPropertyFile("application.properties").getProperty("signer.service.hkey.cu.product");
            res = RegistryAccess.readString(-2147483647 /* HKEY_CURRENT_USER */,regPath + File.separator + regProduct,"Startup");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        if(res==null || res.isEmpty()) {
            return true;
        }
        return Boolean.valueOf(res);
    }

    /**
     * Writes the given value as Startup under the same registry path that readRegistry reads.
     */
    public void writeRegistry(String value){
        try {
            String regPath = getPropertyFile("application.properties").getProperty("signer.service.hkey.cu.path");
            String regProduct = getPropertyFile("application.properties").getProperty("signer.service.hkey.cu.product");
            RegistryAccess.writeString(-2147483647 /* HKEY_CURRENT_USER */,regPath + File.separator + regProduct,"Startup",value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only checks that something exists at the path; it does not check whether that is a file or a
     * directory.
     */
    public boolean validateTokenPath(String path){
        File f = new File(path);
        return f.exists();
    }

    /**
     * Compares trimmed names without regard to case against every token including the placeholder,
     * so "select token" is always reported as taken; calling it also refreshes tokenMap through
     * readTokens.
     */
    public boolean isNewTokenName(String name){
        TokenProp[] tokenProps=readTokens(false);
        for(int I=0;I<tokenProps.length;I++){
            if(tokenProps[I].getTokenName().trim().equalsIgnoreCase(name.trim())){
                return false;
            }
        }
        return true;
    }

    /**
     * Compares trimmed paths with case kept; the placeholder's empty path matches an empty or
     * blank input, so such a path is reported as not new.
     */
    public boolean isNewTokenPath(String path){
        TokenProp[] tokenProps=readTokens(false);
        for(int I=0;I<tokenProps.length;I++){
            if(tokenProps[I].getTokenPath().trim().equals(path.trim())){
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null until readTokens has filled the map or when the path is unknown; because the
     * map holds both directions, passing a name returns its path.
     */
    public String getTokenNameByPath(String path){
        return tokenMap.get(path);
    }

    /**
     * Returns every custom token whose status is not "1", so both new (-1) and already reported
     * (0) tokens come back, and sets each one's status to 0. A token keeps coming back on later
     * calls until updateTokenStatus moves it to 1. The os field is MAC on Mac and UNIX everywhere
     * else.
     */
    public List<Revocation.TokenList.TokenInfo> readNewToken(){
        Properties properties=getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
        List<Revocation.TokenList.TokenInfo> infos = new ArrayList<Revocation.TokenList.TokenInfo>();
        if (!properties.isEmpty()){
            for (int i=1;i<=properties.keySet().size()/3;i++){
                if (!properties.getProperty(String.valueOf(i) + ".status").equals("1")){
                    Revocation.TokenList.TokenInfo info = new Revocation.TokenList.TokenInfo();
                    info.setTokenName(properties.getProperty(String.valueOf(i) + ".name"));
                    info.setTokenPath(properties.getProperty(String.valueOf(i) + ".path"));
                    info.setOs(OSValidator.isMac()?"MAC":"UNIX");
                    //Update token status
                    try {
                        Properties statusProps = new Properties();
                        File file = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);
                        // The file is reloaded for each token so status changes written earlier in
                        // this loop are kept; n pending tokens cause n full rewrites.
                        statusProps.load(new FileInputStream(file));
                        OutputStream out = new FileOutputStream(file);
                        statusProps.setProperty(i + ".status", "0");
                        //Save property into properties file
                        statusProps.store(out, null);
                        out.close();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    infos.add(info);
                }
            }
        }
        return infos;
    }

    /**
     * Moves every token with status 0 to 1 and leaves -1 tokens as they are, so a token must be
     * returned by readNewToken before this method can confirm it.
     */
    public void updateTokenStatus(String token_status){
        logger.debug("Inside updateTokenStatus(..) method. Status = "+token_status);
        Properties properties=getPropertyFile(ALL_TOKEN_FILE_PATH, ALL_TOKEN_FILE);
        if (!properties.isEmpty()){
            for (int i=1;i<=properties.keySet().size()/3;i++){
                if(properties.getProperty(String.valueOf(i) + ".status").equals("0")) {
                    //Update token status
                    try {
                        Properties statusProps = new Properties();
                        File file = new File(ALL_TOKEN_FILE_PATH + File.separator + ALL_TOKEN_FILE);
                        statusProps.load(new FileInputStream(file));
                        OutputStream out = new FileOutputStream(file);
                        statusProps.setProperty(i + ".status", "1");
                        //Save property into properties file
                        statusProps.store(out, null);
                        out.close();
                        logger.debug("Token status has been updated successfully.");
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Stores the flag as the text "true" or "false" in the default-token file.
     */
    public void setServiceRestart(boolean isServiceRestart){
        try {
            Properties properties = new Properties();
            File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
            properties.load(new FileInputStream(file));
            OutputStream out = new FileOutputStream(file);
            properties.setProperty("service.restart",String.valueOf(isServiceRestart));
            //Save into properties file
            properties.store(out, null);
            out.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * An absent key gives Boolean.valueOf(null), which is false, while an exception reaching the
     * catch gives true.
     */
    public boolean getServiceRestart(){
        try{
            return Boolean.valueOf(getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE).getProperty("service.restart"));
        }catch(Exception exp){
            exp.printStackTrace();
        }
        return true;
    }

    /**
     * Writes the hash into the conf directory under the base name plus .sys on Windows, .so on
     * Unix, or .dylib on any other OS including Mac. The file is deleted first, so the append-mode
     * stream below starts from an empty file and holds only the new hash.
     */
    public void createHashFile(String hash){
        try {
            StringBuilder builder=new StringBuilder(ALL_TOKEN_FILE_PATH + File.separator + HASH_FILE_NAME);
            if (OSValidator.isWindows()){
                builder.append(".sys");
            }else if (OSValidator.isUnix()){
                builder.append(".so");
            }else{
                builder.append(".dylib");
            }
            File hashFile=new File(builder.toString());
            if(hashFile.exists()){
                hashFile.setWritable(true); // Windows refuses to delete a read-only file
                hashFile.delete();
            }
            FileOutputStream file=new FileOutputStream(hashFile,true);
            file.write(hash.getBytes());
            file.close();
            // The file is left read-only, which is why it is made writable before the delete on
            // the next call.
            hashFile.setReadOnly();
            hashFile.setWritable(false);
            if (OSValidator.isWindows()){
                // On Windows the file is also marked hidden, without following a symbolic link at
                // that path.
                Files.setAttribute(Paths.get(builder.toString()), "dos:hidden", true, LinkOption.NOFOLLOW_LINKS);
            }
        }catch(FileNotFoundException fe){
            fe.printStackTrace();
        }catch(IOException io){
            io.printStackTrace();
        }

    }

    /**
     * Joins all log lines with their line breaks removed, appends the line count and hashes the
     * result twice with HashUtil; for example lines "a" and "b" give the input "ab2". Returns null
     * when the log is missing or unreadable or the hash algorithm is unavailable.
     */
    public String generateLogHash(){
        StringBuilder builder=new StringBuilder("");
        BufferedReader buf = null;
        String h = null;
        try {
            buf = new BufferedReader(new FileReader(DEBUG_LOG_FILE_PATH + File.separator + DEBUG_LOG_FILE_NAME));
            String line = buf.readLine();
            int count = 0;
            while (line != null) {
                builder.append(line);
                count++;
                line = buf.readLine();
            }
            buf.close();
            builder.append(String.valueOf(count));
            h = HashUtil.hash(HashUtil.hash(builder.toString()));
        }catch(FileNotFoundException fe){
            fe.printStackTrace();
        }catch(IOException io){
            io.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return h;
    }

    /**
     * Copies the currently selected token into the used.token.name and used.token.path keys of the
     * default-token file.
     */
    public void setUsedToken(){
        try{
            TokenProp tokenProp=getDefaultToken();
            Properties properties = new Properties();
            File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
            properties.load(new FileInputStream(file));
            OutputStream out = new FileOutputStream(file);
            properties.setProperty("used.token.name",tokenProp.getTokenName());
            properties.setProperty("used.token.path",tokenProp.getTokenPath());
            //Save used token into properties file
            properties.store(out, null);
            out.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Returns the last used token; name or path is null when its key was never written and ""
     * after removeUsedToken.
     */
    public TokenProp getUsedToken(){
        try{
            Properties props = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
            return new TokenProp(props.getProperty("used.token.name"),props.getProperty("used.token.path"));
        }catch(Exception exp){
            exp.printStackTrace();
        }
        return null;
    }

    /**
     * Blanks both keys instead of removing them, so getUsedToken afterwards returns empty strings
     * rather than nulls.
     */
    public void removeUsedToken(){
        try {
            Properties properties = new Properties();
            File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
            properties.load(new FileInputStream(file));
            OutputStream out = new FileOutputStream(file);
            properties.setProperty("used.token.name","");
            properties.setProperty("used.token.path","");
            //Save into properties file
            properties.store(out, null);
            out.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Returns "" when process.type is absent, and null only if an exception reaches the catch.
     */
    public String getProcessType(){
        try{
            Properties props = getPropertyFile(DEFAULT_TOKEN_FILE_PATH, DEFAULT_TOKEN_FILE);
            return (props.getProperty("process.type")!=null?props.getProperty("process.type"):"");
        }catch(Exception exp){
            exp.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites process.type; setDefaultToken also sets it, always to custom.
     */
    public void setProcessType(String processType){
        try {
            Properties properties = new Properties();
            File file = new File(DEFAULT_TOKEN_FILE_PATH + File.separator + DEFAULT_TOKEN_FILE);
            properties.load(new FileInputStream(file));
            OutputStream out = new FileOutputStream(file);
            properties.setProperty("process.type",processType);
            //Save into properties file
            properties.store(out, null);
            out.close();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Reads signer.service.version from the bundled application.properties; the constructor calls
     * it, and it falls back to "" when the key is absent or loading throws.
     */
    public String getCompleteVersion() {
        try{
            String completeVersion = getPropertyFile("application.properties").getProperty("signer.service.version");
            return (completeVersion != null ? completeVersion : "");
        }catch(Exception exp){
            exp.printStackTrace();
        }
        return "";
    }

}
