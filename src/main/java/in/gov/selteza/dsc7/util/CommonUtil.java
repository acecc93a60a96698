/*
 * Removes the default token's security provider from the JVM when the loaded keystore version
 * differs from the version in use. The provider is looked up from the token's path and name.
 */
package in.gov.selteza.dsc7.util;

import in.gov.selteza.dsc7.model.CryptoConstants;
import in.gov.selteza.dsc7.model.TokenProp;

import java.security.Security;

public class CommonUtil {
	
	public static void removeUnusedProvider() {
		FileOperation fo = FileOperation.getInstance();

		TokenProp selectedToken = fo.getDefaultToken();
		String currentVersion = CryptoConstants.CURRENT_USED_VERSION.toString();
		if (!CryptoConstants.LOADED_KEYSTORE_VERSION.toString().equals(currentVersion)) {
			String usedProvider = in.gov.selteza.dsc.util.TokenManager.getProviderFromPath(selectedToken.getTokenPath(),
					selectedToken.getTokenName()).getName();
			if (usedProvider != null) {
				Security.removeProvider(usedProvider);
			}
		}
	}
}
