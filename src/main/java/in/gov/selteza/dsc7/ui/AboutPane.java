/*
 * Builds a read-only, scrollable about text from localized templates, splicing in the product
 * version and server port taken from the owning MainFrame. The font size is chosen first: 14 on
 * Windows or Mac, otherwise 12 or 15 by locale. Three attribute sets then give normal, blue bold
 * and red bold runs. Each template is split on the marker "XXXXX", and the value is inserted
 * between the two halves, always by appending at the end of the styled document.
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

/**
 * AboutPane class extended by JScrollPane, Used to create UI about details text panel.
 * Basically it consists of swing text panels.
 * <ul>
 * <li> textPane -  JTextPane. </li>
 * <li> serialVersionUID is constant. </li>
 * <li> fileOperation - FileOperation. </li>
 * <li> locale - String language. </li>
 * </ul>
 */
public class AboutPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	private JTextPane textPane = null;
	
	private FileOperation fileOperation = FileOperation.getInstance();
	
	private String locale;

	/**
	 * Constructor method of about panel.
	 * @param owner MainFrame object.
	 */
	public AboutPane(MainFrame owner) {
		textPane = new JTextPane();

		textPane.setFont(UiStyles.textFont);
		
		int headfont = 12;
		int font;
		// This size is only used on platforms other than Windows or Mac: locale "en_in" gets 12,
		// and any other locale, such as "hi_in", gets 15.
		locale = fileOperation.getDefaultLocale();
		if(locale.contentEquals("en_in")) {
			font = 12;
		} else {
			font = 15;
		}
		
		SimpleAttributeSet head = new SimpleAttributeSet();
		if(OSValidator.isWindows() || OSValidator.isMac()) {
			StyleConstants.setBold(head, true);
			StyleConstants.setFontSize(head, 14);
			StyleConstants.setItalic(head, true);
			textPane.setCharacterAttributes(head, true);
		} else { 
			StyleConstants.setBold(head, true);
			StyleConstants.setFontSize(head, font);
			StyleConstants.setItalic(head, true);
			textPane.setCharacterAttributes(head, true);
			textPane.setText("");
		}

		// This only blocks user editing; the insertString calls below go straight to the document
		// and still work.
		textPane.setEditable(false);

		SimpleAttributeSet style1 = new SimpleAttributeSet();
		if(OSValidator.isWindows() || OSValidator.isMac()) {
			StyleConstants.setForeground(style1, Color.BLUE);
			StyleConstants.setFontSize(style1, 14);
			StyleConstants.setBold(style1, true);
		} else {
			StyleConstants.setForeground(style1, Color.BLUE);
			StyleConstants.setFontSize(style1, font);
			StyleConstants.setBold(style1, true);
		}
		
		SimpleAttributeSet style2 = new SimpleAttributeSet();
		if(OSValidator.isWindows() || OSValidator.isMac()) {
			StyleConstants.setFontSize(style2, 14);
		} else {
			StyleConstants.setFontSize(style2, font);
		}
		
		
		SimpleAttributeSet style3 = new SimpleAttributeSet();
		if(OSValidator.isWindows() || OSValidator.isMac()) {
			StyleConstants.setFontSize(style3, 14);
			StyleConstants.setBold(style3, true);
			StyleConstants.setForeground(style3, Color.RED);
		} else {
			StyleConstants.setFontSize(style3, font);
			StyleConstants.setBold(style3, true);
			StyleConstants.setForeground(style3, Color.RED);
		}
		
		try {
			Document doc = textPane.getStyledDocument();
			// Split example: "Welcome to XXXXX here" gives ["Welcome to ", " here"], so the
			// version lands between them. Without the marker there is only one part, and the
			// version is appended after the whole text. Any part after a second marker is not
			// inserted.
			String[] mesgs = owner.localizer.getMenu("about.welcome.text").split("XXXXX");
			doc.insertString(doc.getLength(), mesgs[0], style2);
			doc.insertString(doc.getLength(), "Digital Signer Service " + owner.fullVersion + "", style1);
			if(mesgs.length > 1) {
				doc.insertString(doc.getLength(), mesgs[1], style2);
			}

			mesgs = owner.localizer.getMenu("about.port.text").split("XXXXX");
			doc.insertString(doc.getLength(), mesgs[0], style2);
			// The port run uses style3 (red bold) so it stands out from the surrounding template
			// text in style2.
			doc.insertString(doc.getLength(), owner.serverPort, style3);
			if(mesgs.length > 1) {
				doc.insertString(doc.getLength(), mesgs[1], style2);
			}
			doc.insertString(doc.getLength(), owner.localizer.getMenu("about.note.title"), style3);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("about.note.text"), style2);
		} catch (BadLocationException badLocationException) {
			// On failure the trace is printed and the pane still shows whatever was appended
			// before the exception.
			badLocationException.printStackTrace();
		}

		setViewportView(textPane);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		setVisible(true);
	}
}
