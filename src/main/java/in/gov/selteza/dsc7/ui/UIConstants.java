package in.gov.selteza.dsc7.ui;

import java.awt.Color;
import java.awt.Font;

/**
 * Shared fonts, colours and sizes. Fonts are non-final so they can be reassigned at runtime;
 * colours and sizes are fixed.
 */
public class UIConstants {

	/**
	 * Main panel size in pixels.
	 */
	public static final int MAIN_PANEL_WIDTH = 500;
	public static final int MAIN_PANEL_HEIGHT = 250;

	// Font for buttons
	public static Font BUTTON_FONT_1 = new Font("Courier", Font.BOLD, 12);
	/**
	 * Smaller, plain alternative to BUTTON_FONT_1.
	 */
	public static Font BUTTON_FONT_1_MAC = new Font("Serif", Font.PLAIN, 11);

	// Font for labels
	public static Font LABEL_FONT_1 = new Font("Times New Roman", Font.BOLD, 14);

	// Fonts for text
	public static Font TEXT_FONT_1 = new Font("Times New Roman", Font.BOLD, 14);
	public static Font TEXT_FONT_2 = new Font("Serif", Font.PLAIN, 14);

	// Font for header
	public static Font HEADER_FONT = new Font("Bookman Old Style", Font.BOLD,
			19);

	// Font for version
	public static Font VERSION_FONT = new Font("Bookman Old Style", Font.BOLD,
			12);

	// Font for table elements
	public static Font TABLE_FONT = new Font("Serif", Font.PLAIN, 16);
	public static Font TABLE_HEADER_FONT = new Font("Serif", Font.BOLD, 13);

	// Font for help text
	public static Font HELP_TEXT_FONT_1 = new Font("Serif", Font.PLAIN, 16);

	// Font for settings combo box
	public static Font SETTINGS_COMBO_FONT = null;

	/**
	 * Base font of the InfoPanel pane; the styled runs there override its size.
	 */
	public static Font INFO_PANEL_TEXT_FONT = new Font("Serif", Font.PLAIN, 14);

	// Font for warning label
	public static Font WARNING_LABEL_FONT = new Font("Dialog", Font.PLAIN, 12);

	// Colors for buttons
	public static final Color BUTTON_1 = new Color(203, 127, 0);
	/**
	 * Lighter shade shown on mouse hover and on keyboard focus.
	 */
	public static final Color BUTTON_1_HOVER = new Color(247, 162, 2);

	/**
	 * Second button scheme, a blue with a lighter hover shade.
	 */
	public static final Color BUTTON_2 = new Color(0, 74, 149);
	public static final Color BUTTON_2_HOVER = new Color(43, 137, 211);

	// Constant for the processes
	public static final String CUSTOM_PROCESS = "custom";
	/**
	 * The two process mode values, "custom" and "auto", compared as plain strings.
	 */
	public static final String AUTO_PROCESS = "auto";

}
