/*
 * Describes a token either by name and path, with an optional status, or by a map of entries plus
 * a keySet array. Each constructor fills only its own group and leaves the others null. toString
 * returns tokenName, which is null for an instance built from the map.
 */
package in.gov.selteza.dsc7.model;

import java.io.Serializable;
import java.util.Map;

public class TokenProp implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tokenName;

	private String tokenPath;

	private Map<String, String> tokenList;
	private String[] keySet;
	private String status;

	public String getTokenName() {
		return tokenName;
	}

	/**
	 * keySet is kept apart from tokenList's keys; nothing here checks that the two match.
	 */
	public TokenProp(Map<String, String> tokenList, String[] keySet) {
		super();
		this.tokenList = tokenList;
		this.keySet = keySet;
	}

	public TokenProp(String tokenName, String tokenPath) {
		super();
		this.tokenName = tokenName;
		this.tokenPath = tokenPath;
	}

	public TokenProp(String tokenName, String tokenPath, String status) {
		super();
		this.tokenName = tokenName;
		this.tokenPath = tokenPath;
		this.status = status;
	}

	public void setTokenName(String tokenName) {
		this.tokenName = tokenName;
	}

	public String getTokenPath() {
		return tokenPath;
	}

	public void setTokenPath(String tokenPath) {
		this.tokenPath = tokenPath;
	}

	public Map<String, String> getTokenList() {
		return tokenList;
	}

	public void setTokenList(Map<String, String> tokenList) {
		this.tokenList = tokenList;
	}

	public String[] getKeySet() {
		return keySet;
	}

	public void setKeySet(String[] keySet) {
		this.keySet = keySet;
	}

	@Override
	public String toString() {
		return tokenName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
