/*
 * Looks up localized text for one locale, fixed at construction and defaulting to the JVM default,
 * from two classpath resource bundles: one for error messages and one for menu labels. A missing
 * key comes back as the key plus a marker suffix, and a failed lookup as a message holding the
 * exception text, so neither method throws to its caller.
 */
package in.gov.selteza.dsc7.util;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Localizer {
	private static final String RESOURCE_BUNDLE_ERROR		= "localization.error.error_codes";
	private static final String RESOURCE_BUNDLE_MENU		= "localization.menu.menu";
	private Locale locale = null;
	
	private static final Logger logger = LogManager.getLogger(Localizer.class);

	public Localizer() {
		this(Locale.getDefault());
	}
	
	public Localizer(Locale locale) {
		this.locale = locale;
	}
	
	/**
	 * The bundle is requested on each call; ResourceBundle caches loaded bundles itself, and its
	 * usual fallback chain applies when no file matches the locale exactly.
	 */
	public String getMessage(String key) {
		try {
			ResourceBundle rsBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_ERROR, locale, getClass().getClassLoader());
			
			if(rsBundle.keySet().contains(key)) {
				return rsBundle.getString(key);
			}
			return key + "(No localization entry found)";
			
		} catch(Exception e) {
			logger.debug("Error: ", e);
			return "LOCALIZATION FAILED: " + e.toString();
		}
	}
	
	/**
	 * Same lookup and fallbacks as getMessage, against the menu bundle.
	 */
	public String getMenu(String key) {
		try {
			ResourceBundle rsBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_MENU, locale, getClass().getClassLoader());
			
			if(rsBundle.keySet().contains(key)) {
				return rsBundle.getString(key);
			}
			return key + "(No localization entry found)";
			
		} catch(Exception e) {
			logger.debug("Error: ", e);
			return "LOCALIZATION FAILED: " + e.toString();
		}
	}
	
	public Locale getLocale() {
		return locale;
	}

	
}
