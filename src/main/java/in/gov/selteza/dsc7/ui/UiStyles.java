/*
 * Shared sizes, fonts, colours and mode names for the UI.
 */
package in.gov.selteza.dsc7.ui;

import java.awt.Color;
import java.awt.Font;

public class UiStyles {

	public static final int DEFAULT_WIDTH = 500;
	public static final int DEFAULT_HEIGHT = 250;

	/**
	 * The fonts are non-final so other code can reassign them; LanguagePanel re-reads labelFont
	 * and monoBoldFont when it refreshes its texts.
	 */
	public static Font monoBoldFont = new Font("Courier", Font.BOLD, 12);
	
	public static Font smallSerifFont = new Font("Serif", Font.PLAIN, 11);
	
	public static Font labelFont = new Font("Times New Roman", Font.BOLD, 14);
	
	public static Font headingFont = new Font("Times New Roman", Font.BOLD, 14);
	
	public static Font bodySerifFont = new Font("Serif", Font.PLAIN, 14);
	
	public static Font titleFont = new Font("Bookman Old Style", Font.BOLD, 19);
	
	public static Font subtitleFont = new Font("Bookman Old Style", Font.BOLD, 12);
	
	public static Font largeSerifFont = new Font("Serif", Font.PLAIN, 16);
	
	public static Font boldSerifFont = new Font("Serif", Font.BOLD, 13);
	
	public static Font quoteFont = new Font("Serif", Font.PLAIN, 16);
	
	/**
	 * Stays null until some code assigns it; a component given a null font falls back to its
	 * parent's font.
	 */
	public static Font languageComboFont = null;
	
	public static Font textFont = new Font("Serif", Font.PLAIN, 14);
	
	public static Font dialogFont = new Font("Dialog", Font.PLAIN, 12);

	/**
	 * Buttons use buttonColor normally and hoverColor on mouse-over or focus, as LanguagePanel
	 * does.
	 */
	public static final Color buttonColor = new Color(203, 127, 0);
	public static final Color hoverColor = new Color(247, 162, 2);
	public static final Color darkBlue = new Color(0, 74, 149);
	public static final Color blue = new Color(43, 137, 211);
	
	
	/**
	 * Mode names are plain strings, so callers compare them by value.
	 */
	public static final String CUSTOM_MODE = "custom";
	public static final String AUTO_MODE = "auto";
	
	
	
}
