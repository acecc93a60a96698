/*
 * Shows a fixed nine-step English guide for registering a token, in a read-only, word-wrapped text
 * area inside a bordered scroll pane.
 */
package in.gov.selteza.dsc7.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * InstructionPane class extended by JScrollPane, Used to show steps message on textarea.
 * <ul>
 * <li> textArea - JTextArea. </li>
 * <li> serialVersionUID is constant. </li>
 * </ul>
 */
public class InstructionPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	private JTextArea textArea = new JTextArea();

	public InstructionPane() {

		textArea.setFont(UiStyles.quoteFont);
		textArea.setColumns(10);
		// With line wrap on, the text area follows the viewport width, so each step wraps at word
		// boundaries instead of scrolling sideways; the column count only affects the preferred
		// width.
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);

		// Each step except the last ends with a newline, so every step starts on its own line.
		textArea.setText("Step 1: De-register default token. If no token is registered, continue from step 3.\n"
				+ "Step 2: Restart Digital Signer Service.\n" + "Step 3: Click on \"Add New Token\" button.\n"
				+ "Step 4: Enter the valid token name & path.\n" + "Step 5: Click on \"Save\" button.\n"
				+ "Step 6: Password window will be prompt, provide the valid password & click on \"Save\" button.\n"
				+ "Step 7: A pop-up window will appear with plugged-in token(s) list.\n"
				+ "Step 8: If intended token is being display, click on \"Confirm\" button.\n"
				+ "Step 9: Click on \"Ok\" button.");
		textArea.setEditable(false);
		textArea.setDisabledTextColor(Color.WHITE);
		
		setViewportView(textArea);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		setVisible(true);
	}
}
