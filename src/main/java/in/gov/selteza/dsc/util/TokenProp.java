/*
 * Serializable holder for a token's name, path and optional status, or for a map with a key array
 * through its other constructor. Each constructor fills only its own fields and leaves the rest
 * null. toString returns just the name, so converting a TokenProp to text shows its name, for
 * example "Select Token" for the placeholder that FileOperation.readTokens puts at index 0.
 */
package in.gov.selteza.dsc.util;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>
 * Bean holding a token's name, path and status.
 * </p>
 *
 */
public class TokenProp implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Displayed token name.
     */
    private String tokenName;

    /**
     * Token installed location in current system.
     */
    private String tokenPath;

    /**
     * Filled only by the map constructor or setTokenList; the string constructors leave it null.
     */
    private Map<String,String> tokenList;

    /**
     * Keep all keys.
     */
    private String[] keySet;

    /**
     * Keep token status.
     */
    private String status;

    public String getTokenName() {
        return tokenName;
    }

    /**
     * Leaves tokenName, tokenPath and status null, so getTokenName and toString return null for
     * objects built this way.
     */
    public TokenProp(Map<String, String> tokenList,String[] keySet) {
        this.tokenList=tokenList;
        this.keySet=keySet;
    }

    /**
     * Leaves status null; FileOperation builds every token it returns with this constructor.
     */
    public TokenProp(String tokenName,String tokenPath) {
        this.tokenName=tokenName;
        this.tokenPath=tokenPath;
    }

    public TokenProp(String tokenName,String tokenPath,String status) {
        this.tokenName=tokenName;
        this.tokenPath=tokenPath;
        this.status=status;
    }

    public void setTokenName(String tokenName) {
        this.tokenName=tokenName;
    }

    public String getTokenPath(){
        return tokenPath;
    }

    public void setTokenPath(String tokenPath){
        this.tokenPath=tokenPath;
    }

    public Map<String,String> getTokenList(){
        return tokenList;
    }

    public void setTokenList(Map<String,String> tokenList){
        this.tokenList=tokenList;
    }

    public String[] getKeySet(){
        return keySet;
    }

    public void setKeySet(String[] keySet){
        this.keySet=keySet;
    }

    /**
     * Returns null when no name was set, as with the map constructor.
     */
    @Override
    public String toString(){
        return this.tokenName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
