/*
 * Scroll pane showing fixed, read-only English help text with nine steps for registering a new
 * token.
 */
package in.gov.selteza.dsc7.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class HelpAddPanelOld extends JScrollPane {

	private static final long serialVersionUID = 1L;

	private JTextArea textAreaMessage = new JTextArea();

	public HelpAddPanelOld() {

		textAreaMessage.setFont(UIConstants.HELP_TEXT_FONT_1);
		textAreaMessage.setColumns(10);
		// With line wrap on, the text area follows the viewport width, so long steps wrap at word
		// boundaries instead of scrolling sideways; setColumns(10) only sets a small preferred
		// width.
		textAreaMessage.setLineWrap(true);
		textAreaMessage.setWrapStyleWord(true);
		textAreaMessage.setText(
				"Step 1: De-register default token. If no token is registered, continue from step 3.\n"
				+ "Step 2: Restart Digital Signer Service.\n"
						+ "Step 3: Click on \"Add New Token\" button.\n"
						+ "Step 4: Enter the valid token name & path.\n"
						+ "Step 5: Click on \"Save\" button.\n"
						+ "Step 6: Password window will be prompt, provide the valid password & click on \"Save\" button.\n"
						+ "Step 7: A pop-up window will appear with plugged-in token(s) list.\n"
						+ "Step 8: If intended token is being display, click on \"Confirm\" button.\n"
						+ "Step 9: Click on \"Ok\" button.");
		textAreaMessage.setEditable(false);

		textAreaMessage.setDisabledTextColor(Color.WHITE);
		setViewportView(textAreaMessage);
		this.setBackground(Color.WHITE);
		this.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		this.setVisible(true);
	}
}
