/*
 * Shared constants: purpose and content-type tags, status codes, fixed messages, localization
 * names, a date format pinned to Indian time, and an English Localizer created when the class
 * loads.
 */
package in.gov.selteza.dsc7.constants;

import in.gov.selteza.dsc7.util.Localizer;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DscConstants {
    /**
     * class specific attributes
     */
    public static final String SIGNING_PURPOSE = "SIGNING";
    public static final String AUTHENTICATION_PURPOSE = "AUTHENTICATION";
    public static final String REGISTRATION_PURPOSE = "REGISTRATION";
    public static final String CONTENT_TYPE_PDF = "PDF";
    public static final String CONTENT_TYPE_TEXT = "TEXT";

    /**
     * Statuses are the strings "1" and "0", not numbers or booleans.
     */
    public static final String STATUS_SUCCESS = "1";
    public static final String STATUS_FAILURE = "0";

    public static final String DEFAULT_LANGUAGE = "en";

    public static final String RUNTIME_EXCEPTION_MESSAGE = "Certificate not found."
        + "It may be due to faulty USB Port/Token \n token is not plugged-in.";

    public static final String CLIENT_DATE_EXCEPTION_MESSAGE = "Invalid client machine date.";

    /**
     * Locale.ENGLISH keeps parsing and formatting independent of the machine's default locale;
     * this single static instance is shared by every user of the class.
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
    static {
        // Server dates are Indian time from the first parse on, not only after a date check.
        sdf.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Calcutta"));
    }

    public static final String ERROR_CODES = "localization.error_codes";
    public static final String MENU = "localization.menu";

    public static final String ENG_LOCALE = "en_in";
    /**
     * Built once during class initialisation, so every caller gets the same instance.
     */
    public static final Localizer LOCALIZER_ENG = new Localizer();
}
