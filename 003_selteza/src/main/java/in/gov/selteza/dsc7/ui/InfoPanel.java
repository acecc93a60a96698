/*
 * Builds a read-only, scrollable about panel for the signer service. Localized welcome, port and
 * note strings come from the UI's localizer and are appended in order to one styled document, with
 * the service version and port spliced in at a marker. Four attribute sets control the look: plain
 * text, blue bold for the version, red bold for the port and note title, and a bold italic base
 * style. Windows and macOS use a fixed 14-point size; other systems use 12 points for the en_in
 * default locale and 15 otherwise.
 */
package in.gov.selteza.dsc7.ui;

import in.gov.selteza.dsc7.util.FileOperation;
import in.gov.selteza.dsc7.util.OSValidator;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InfoPanel extends JScrollPane {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(InfoPanel.class);

	private JTextPane pane;

	private FileOperation fileOperation = FileOperation.getInstance();

	private String locale;

	public InfoPanel(DSCServiceUI dscServiceUI) {
		pane = new JTextPane();
		// This size is read only on systems other than Windows and macOS, where it replaces the
		// fixed 14 points in every style.
		int fontSize = 12;

		pane.setFont(UIConstants.INFO_PANEL_TEXT_FONT);
		if (fileOperation.getDefaultLocale().contentEquals("en_in")) {
			fontSize = 12;
		} else {
			fontSize = 15;
		}
		SimpleAttributeSet titleStyle = new SimpleAttributeSet();
		if (OSValidator.isWindows() || OSValidator.isMac()) {
			StyleConstants.setBold(titleStyle, true);
			StyleConstants.setFontSize(titleStyle, 14);
			StyleConstants.setItalic(titleStyle, true);
			pane.setCharacterAttributes(titleStyle, true);
		} else {

			StyleConstants.setBold(titleStyle, true);
			StyleConstants.setFontSize(titleStyle, fontSize);
			StyleConstants.setItalic(titleStyle, true);
			pane.setCharacterAttributes(titleStyle, true);
			pane.setText("");
		}

		pane.setEditable(false);
		SimpleAttributeSet versionStyle = new SimpleAttributeSet();
		if (OSValidator.isWindows() || OSValidator.isMac()) {
			StyleConstants.setForeground(versionStyle, Color.BLUE);
			StyleConstants.setFontSize(versionStyle, 14);
			StyleConstants.setBold(versionStyle, true);
		} else {
			StyleConstants.setForeground(versionStyle, Color.BLUE);
			StyleConstants.setFontSize(versionStyle, fontSize);
			StyleConstants.setBold(versionStyle, true);
		}
		
		SimpleAttributeSet textPlain = new SimpleAttributeSet();
		if (OSValidator.isWindows() || OSValidator.isMac()) {
			StyleConstants.setFontSize(textPlain, 14);
		} else {
			StyleConstants.setFontSize(textPlain, fontSize);
		}
		
		SimpleAttributeSet textBold = new SimpleAttributeSet();
		if (OSValidator.isWindows() || OSValidator.isMac()) {
			StyleConstants.setFontSize(textBold, 14);
			StyleConstants.setBold(textBold, true);
			StyleConstants.setForeground(textBold, Color.RED);
		} else {
			StyleConstants.setFontSize(textBold, fontSize);
			StyleConstants.setBold(textBold, true);
			StyleConstants.setForeground(textBold, Color.RED);
		}

		try {
			Document doc = pane.getStyledDocument();

			String welcomeText = dscServiceUI.localizer.getMenu("about.welcome.text");
			// The localized text holds the marker XXXXX where the version goes, so "Welcome to
			// XXXXX." shows as "Welcome to ", the versioned name, then ".". Without a marker, the
			// version simply follows the whole text.
			String[] welcomeTexts = welcomeText.split("XXXXX");
			doc.insertString(doc.getLength(), welcomeTexts[0], textPlain);
			doc.insertString(doc.getLength(), "Digital Signer Service " + dscServiceUI.version, versionStyle);
			// split drops a trailing empty piece, so a marker at the very end leaves one element
			// and nothing is appended after the version.
			if (welcomeTexts.length > 1) {
				doc.insertString(doc.getLength(), welcomeTexts[1], textPlain);
			}
			
			String portStr = dscServiceUI.localizer.getMenu("about.port.text");
			// The port text uses the same marker scheme as the welcome text, with the port shown
			// in red bold.
			String[] portstrs = portStr.split("XXXXX");
			doc.insertString(doc.getLength(), portstrs[0], textPlain);
			doc.insertString(doc.getLength(), dscServiceUI.port, textBold);
			if (portstrs.length > 1) {
				doc.insertString(doc.getLength(), portstrs[1], textPlain);
			}
			
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("about.note.title"), textBold);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("about.note.text"), textPlain);

		} catch (BadLocationException e) {
			// A failed insert is only logged, and the panel is still installed below with whatever
			// text was inserted before the failure.
			logger.debug("Error: ", e);
		}
		setViewportView(pane);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		setVisible(true);
	}
}
