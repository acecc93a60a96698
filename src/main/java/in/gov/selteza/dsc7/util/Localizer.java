/*
 * Looks up localized error messages and menu labels from two resource bundles for the locale
 * chosen at construction, reloading the bundle on each call.
 */
package in.gov.selteza.dsc7.util;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Localizer {
	
	private static final String RESOURCE_BUNDLE_ERROR = "localization.error.error_codes";
	private static final String RESOURCE_BUNDLE_MENU = "localization.menu.menu";
	private Locale locale = null;
	
	private static final Logger logger = LogManager.getLogger(Localizer.class);
	
	public Localizer()
	{
		this(Locale.getDefault());
	}
	
	public Localizer( Locale locale )
	{
		this.locale = locale;
	}
	
	/**
	 * A missing key returns the key with a marker appended, and a lookup failure returns the
	 * exception text, so callers always get a non-null string.
	 */
	public String getMessage(String key)
	{
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_ERROR, locale, this.getClass().getClassLoader());
			if (bundle.keySet().contains(key))
				return bundle.getString(key);
			return key + "(No localization entry found)";
		}
		catch( Exception e )
		{
			logger.debug("Error: ", e );
			return "LOCALIZATION FAILED: " + e.toString();
		}
	}
	
	/**
	 * Same lookup and fallbacks as getMessage, but against the menu bundle.
	 */
	public String getMenu(String key)
	{
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE_MENU, locale, this.getClass().getClassLoader());
			if (bundle.keySet().contains(key))
				return bundle.getString(key);
			return key + "(No localization entry found)";
		}
		catch( Exception e )
		{
			logger.debug("Error: ", e );
			return "LOCALIZATION FAILED: " + e.toString();
		}
	}	
	
	public Locale getLocale()
	{
		return locale;
	}
}
