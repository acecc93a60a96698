/*
 * A modal PIN prompt with a password field and OK and Cancel buttons at fixed positions, centred
 * on the screen. The frame-taking constructor shows it at once; the no-argument one only builds
 * it, and showDialog must then be called. OK is enabled only while the trimmed entry is non-empty.
 * OK or Cancel sets the public confirmed flag and hides the dialog, which releases the blocked
 * showDialog call; the caller then reads confirmed and getPassword. Window listeners keep the
 * dialog in front and focused.
 */
package in.gov.selteza.dsc7.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPasswordField passwordField = new JPasswordField();
	private JLabel messageLabel = new JLabel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	/**
	 * Set true only by OK and false only by Cancel; closing the window through its frame hides it
	 * and leaves this at its last value, which is false on a new dialog.
	 */
	public boolean confirmed = false;

	/**
	 * Builds the prompt without showing it; showDialog shows it and blocks until OK or Cancel.
	 */
	public PasswordDialog() {
		this(null, false);
	}

	public PasswordDialog(JFrame frame) {
		this(frame, true);
	}

	private PasswordDialog(JFrame frame, boolean show) {
		// The title passed here is replaced by the setTitle call below.
		super(frame, "Password Window", true);
		getContentPane().setLayout(null);
		setSize(new Dimension(300, 150));
		setBackground(SystemColor.control);
		setTitle("Enter smart card PIN code");
		setResizable(false);

		Dimension frameSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog on the screen; for example, a 1920x1080 screen gives (810, 465) for
		// the 300x150 dialog.
		setLocation((frameSize.width - this.getWidth()) / 2,
				(frameSize.height - this.getHeight()) / 2);

		// messageLabel
		messageLabel.setText("Enter PIN to access your smart card:");
		messageLabel.setBounds(new Rectangle(25, 10, 240, 25));
		messageLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));

		// passwordField
		passwordField.setBounds(new Rectangle(25, 40, 240, 25));
		passwordField.setFont(new java.awt.Font("DialogInput", java.awt.Font.PLAIN, 12));
		passwordField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {

			}

			public void keyReleased(KeyEvent e) {
				// Checked on every key release, so the field's contents decide OK's state after
				// each keystroke, including deletions.
				String pin = new String(passwordField.getPassword());
				if (pin.trim().length() > 0) {
					okButton.setEnabled(true);
				} else {
					okButton.setEnabled(false);
				}
			}

			public void keyPressed(KeyEvent e) {

			}

		});

		// okButton
		okButton.setText("Ok");
		okButton.setBounds(new Rectangle(55, 75, 85, 25));
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk();
			}
		});

		// cancelButton
		cancelButton.setText("Cancel");
		cancelButton.setBounds(new Rectangle(150, 75, 85, 25));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel();
			}
		});

		getContentPane().add(messageLabel, null);
		getContentPane().add(passwordField, null);
		getContentPane().add(okButton, null);
		getContentPane().add(cancelButton, null);

		// Enter fires OK only while OK is enabled.
		getRootPane().setDefaultButton(okButton);
		WindowAdapter keepInFront = new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				setAutoRequestFocus(true);
				requestFocus();
				passwordField.requestFocus(true);
			}

			public void windowActivated(WindowEvent e) {
				System.out.println("Password window is deactivated.");
				toFront();
				setAutoRequestFocus(true);
				requestFocus();
			}

			public void windowLostFocus(WindowEvent e) {
				System.out.println("Password window is lost focus.");
				setAutoRequestFocus(true);
				requestFocus();
				toFront();
			}
		};
		addWindowListener(keepInFront);
		addWindowFocusListener(keepInFront);

		if (show) {
			showDialog();
		}
	}// constructor

	public void showDialog() {
		setAlwaysOnTop(true);
		// The dialog is modal, so this call blocks until onOk or onCancel hides it; repaint runs
		// only after that.
		this.setVisible(true);
		this.repaint();
	}

	private void onOk() {
		confirmed = true;
		setVisible(false);
		return;
	}

	private void onCancel() {
		confirmed = false;
		setVisible(false);
		return;
	}

	/**
	 * Returns the field text whether or not OK was pressed, so check confirmed first.
	 */
	public String getPassword() {
		return passwordField.getText();
	}// getPassword
}
