/*
 * Builds a read-only, scrollable about panel whose styled text comes from localized strings
 * supplied by the DSCServiceUI's localizer, plus the service version and port. The constructor
 * chooses font sizes once: a fixed 14 on Windows and macOS, and otherwise 12 for the en_in default
 * locale and 15 for any other. It then builds four attribute sets (title, blue bold highlight,
 * plain, red bold) and appends each text piece in order to the pane's styled document. Finally it
 * places the pane in this scroll pane's viewport.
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

	private static final Logger logger = LogManager.getLogger(InfoPanel.class);

	private static final long serialVersionUID = 1L;
	private JTextPane pane;
	private FileOperation fileOperation = FileOperation.getInstance();
	private String locale;

	public InfoPanel(final DSCServiceUI dscServiceUI) {
		pane = new JTextPane();
		pane.setFont(UIConstants.INFO_PANEL_TEXT_FONT);

		// Only the non-Windows, non-macOS branches below use this size; any default locale other
		// than en_in gets 15 points.
		int fontSize = 12;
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

		SimpleAttributeSet highlightStyle = new SimpleAttributeSet();

		if (OSValidator.isWindows() || OSValidator.isMac()) {
			StyleConstants.setForeground(highlightStyle, Color.BLUE);
			StyleConstants.setFontSize(highlightStyle, 14);
			StyleConstants.setBold(highlightStyle, true);
		} else {
			StyleConstants.setForeground(highlightStyle, Color.BLUE);
			StyleConstants.setFontSize(highlightStyle, fontSize);
			StyleConstants.setBold(highlightStyle, true);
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
			// The localized welcome string carries an XXXXX marker where the version goes. For
			// "Welcome XXXXX ready", piece 0 "Welcome " is plain, then the service name and
			// version are highlighted, then " ready" is plain. Only the first two pieces are used,
			// and with no marker the version is appended after the whole text.
			String[] welcomeTexts = welcomeText.split("XXXXX");

			// Each insert at doc.getLength() appends to the end, so the pieces appear in the order
			// of these calls.
			doc.insertString(doc.getLength(), welcomeTexts[0], textPlain);
			doc.insertString(doc.getLength(), "Digital Signer Service " + dscServiceUI.version, highlightStyle);

			if (welcomeTexts.length > 1) {
				doc.insertString(doc.getLength(), welcomeTexts[1], textPlain);
			}

			String portStr = dscServiceUI.localizer.getMenu("about.port.text");
			// The port string uses the same marker scheme, with the port number shown in red bold
			// between the two pieces.
			String[] portstrs = portStr.split("XXXXX");

			doc.insertString(doc.getLength(), portstrs[0], textPlain);
			doc.insertString(doc.getLength(), dscServiceUI.port, textBold);

			if (portstrs.length > 1) {
				doc.insertString(doc.getLength(), portstrs[1], textPlain);
			}

			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("about.note.title"), textBold);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("about.note.text"), textPlain);

		} catch (BadLocationException e) {
			// An insertion failure is only logged at debug level; any text inserted before it
			// stays, and the panel is still shown.
			logger.debug("Error: ", e);
		}

		setViewportView(pane);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		setVisible(true);
	}
}
