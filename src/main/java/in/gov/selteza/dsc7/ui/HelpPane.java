/*
 * Shows the localized help as nine title and text pairs read through the owner's localizer, with
 * titles in italic blue and texts in the plain attribute set. The first title is placed with
 * setText, and every later run is appended at the document end, so the order on screen follows the
 * order of the calls.
 */
package in.gov.selteza.dsc7.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * HelpPane class extended by JScrollPane, Used to show the localized help steps.
 */
public class HelpPane extends JScrollPane {
	
	private static final long serialVersionUID = 1L;

	private JTextPane textPane = new JTextPane();
	
	/**
	 * The owner's localizer must already be set up, because every key is looked up here during
	 * construction.
	 */
	public HelpPane(MainFrame owner) {
		
		textPane.setFont(UiStyles.textFont);
		SimpleAttributeSet head = new SimpleAttributeSet();
		StyleConstants.setItalic(head, true);
		StyleConstants.setForeground(head, Color.BLUE);
		textPane.setCharacterAttributes(head, true);
		
		textPane.setText(owner.localizer.getMenu("help.step1.title"));
		textPane.setEditable(false);
		
		SimpleAttributeSet style = new SimpleAttributeSet();
		StyleConstants.setBold(new SimpleAttributeSet(), true);
		try {
			Document doc = textPane.getStyledDocument();
			// Keys run from help.step1 to help.step9; adding a step means adding both its title
			// and text inserts here in sequence, since each lands at the current document length.
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step1.text"), style);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step2.title"), head);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step2.text"), style);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step3.title"), head);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step3.text"), style);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step4.title"), head);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step4.text"), style);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step5.title"), head);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step5.text"), style);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step6.title"), head);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step6.text"), style);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step7.title"), head);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step7.text"), style);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step8.title"), head);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step8.text"), style);
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step9.title"), head); 
			doc.insertString(doc.getLength(), owner.localizer.getMenu("help.step9.text"), style);
		} catch (BadLocationException badLocationException) {
			// An exception stops the remaining inserts and leaves the steps appended so far; the
			// pane is still shown.
			badLocationException.printStackTrace();
		}
		
		setViewportView(textPane);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		setVisible(true);
	}
}
