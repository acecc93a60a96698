/*
 * Read-only, scrollable help page built from localized strings. Nine step titles in blue italics
 * alternate with their plain step texts, all appended in order to one styled document inside the
 * scroll pane. The text depends only on the localizer of the DSCServiceUI passed in.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HelpAddPanel extends JScrollPane {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(HelpAddPanel.class);

	private JTextPane pane = new JTextPane();

	public HelpAddPanel(DSCServiceUI dscServiceUI) {
		pane.setFont(UIConstants.INFO_PANEL_TEXT_FONT);

		SimpleAttributeSet step = new SimpleAttributeSet();
		StyleConstants.setItalic(step, true);
		StyleConstants.setForeground(step, Color.BLUE);
		// The step style is set as the pane's character attributes before the first title is put
		// in with setText. Every later title gets the step style explicitly through insertString.
		pane.setCharacterAttributes(step, true);
		pane.setText(dscServiceUI.localizer.getMenu("help.step1.title"));
		// Read-only blocks only user edits; the insertString calls below still write to the
		// document.
		pane.setEditable(false);

		// An empty attribute set leaves the step texts in the pane's own font without italics or
		// colour.
		SimpleAttributeSet text = new SimpleAttributeSet();

		SimpleAttributeSet textBold = new SimpleAttributeSet();
		StyleConstants.setBold(textBold, true);

		try {
			// Each insert goes at the current document length, so the pieces appear in call order:
			// text 1, then title and text for steps 2 to 9.
			Document doc = pane.getStyledDocument();

			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step1.text"), text);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step2.title"), step);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step2.text"), text);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step3.title"), step);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step3.text"), text);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step4.title"), step);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step4.text"), text);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step5.title"), step);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step5.text"), text);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step6.title"), step);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step6.text"), text);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step7.title"), step);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step7.text"), text);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step8.title"), step);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step8.text"), text);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step9.title"), step);
			doc.insertString(doc.getLength(), dscServiceUI.localizer.getMenu("help.step9.text"), text);
		} catch (BadLocationException e) {
			logger.debug("Error: ",e);
		}

		// The text pane becomes the viewport's view, so long help text scrolls inside the panel's
		// bounds instead of being cut off.
		this.setViewportView(pane);
		this.setBackground(Color.WHITE);
		this.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		this.setVisible(true);

	}

}
