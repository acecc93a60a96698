/*
 * Modal dialog that asks for a smart card PIN and records whether the user confirmed it. The
 * constructor places a label, a password field and Ok/Cancel buttons at fixed bounds, centres the
 * dialog and shows it. Because the dialog is modal, showing it returns only after Ok or Cancel
 * hides it. Ok stays disabled until the field holds a non-whitespace character. The caller then
 * reads mResult and fetches the entered text with getSmartCardPINCode.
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
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PasswordWindow extends JDialog {
	private static final long   serialVersionUID    = 1L;

	private static final Logger logger              = LogManager.getLogger(PasswordWindow.class);

	private JPasswordField      mPINCodeTextField   = new JPasswordField();
	private JLabel              mEnterPINCodeLabel  = new JLabel();
	private JButton             mSignButton         = new JButton();
	private JButton             mCancelButton       = new JButton();

	// This flag represents if 'Sign' button is clicked
	public boolean              mResult             = false;

	/**
	 * Constructor
	 *
	 * @param frame the owner frame
	 */
	public PasswordWindow(JFrame frame) {
		super(frame, "Password Window", true);

		// With no layout manager, each component is positioned solely by the setBounds calls
		// below.
		getContentPane().setLayout(null);
		setSize(new Dimension(300, 150));
		setBackground(SystemColor.control);
		setTitle("Enter smart card PIN code");
		setResizable(false);

		// Get the screen size
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		// Center the window on the screen
		int x = (screenSize.width - getWidth()) / 2;
		int y = (screenSize.height - getHeight()) / 2;
		setLocation(x, y);

		mEnterPINCodeLabel.setText("Enter PIN to access your smart card:");
		mEnterPINCodeLabel.setBounds(new Rectangle(25, 10, 240, 25));
		mEnterPINCodeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));

		mPINCodeTextField.setBounds(new Rectangle(25, 40, 240, 25));
		mPINCodeTextField.setFont(new Font("DialogInput", Font.PLAIN, 12));
		mPINCodeTextField.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}

			public void keyReleased(KeyEvent e) {
				// The whole field is re-checked after every key release, so deleting back to only
				// blanks disables Ok again. The copied char array is zeroed in the finally block
				// once the check is done.
				char pwd[] = mPINCodeTextField.getPassword();
				try {
					boolean hasNonWhitespaceChar = false;
					for (char c: pwd) {
						if (! Character.isWhitespace(c)) {
							hasNonWhitespaceChar = true;
							break;
						}
					}
					if (hasNonWhitespaceChar)
						mSignButton.setEnabled(true);
					else
						mSignButton.setEnabled(false);
				} finally {
					Arrays.fill(pwd, '\0');
				}
			}

			public void keyPressed(KeyEvent e) {}
		});

		mSignButton.setText("Ok");
		mSignButton.setBounds(new Rectangle(55, 75, 85, 25));
		// Starts disabled because the field is empty when the dialog is built.
		mSignButton.setEnabled(false);
		mSignButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				signButton_actionPerformed();
			}
		});

		mCancelButton.setText("Cancel");
		mCancelButton.setBounds(new Rectangle(150, 75, 85, 25));
		mCancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed();
			}
		});

		getContentPane().add(mEnterPINCodeLabel, null);
		getContentPane().add(mPINCodeTextField, null);
		getContentPane().add(mSignButton, null);
		getContentPane().add(mCancelButton, null);

		getRootPane().setDefaultButton(mSignButton);

		this.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent windowEvent) {
				// Moves keyboard focus into the PIN field as soon as the dialog opens.
				setAutoRequestFocus(true);
				requestFocus();
				mPINCodeTextField.requestFocus(true);
			}

			public void windowActivated(WindowEvent e) {
				logger.info("Password window is deactivated.");
				toFront();
				setAutoRequestFocus(true);
				requestFocus();
			}

			public void windowLostFocus(WindowEvent e) {
				logger.info("Password window is lost focus.");
				setAutoRequestFocus(true);
				requestFocus();
				toFront();
			}
		});
		// The dialog is modal, so this call blocks the constructor until one of the buttons hides
		// the dialog; the lines after it run only then.
		setVisible(true);
		setAlwaysOnTop(true);
		repaint();
	}

	private void signButton_actionPerformed() {
		// Hiding rather than disposing ends the modal wait in the constructor and leaves the
		// field's text readable.
		mResult = true;
		this.setVisible(false);
	}

	private void cancelButton_actionPerformed() {
		mResult = false;
		this.setVisible(false);
	}

	public String getSmartCardPINCode() {
		// Returns whatever is in the field, whichever button closed the dialog; mResult tells the
		// two cases apart.
		String pinCode = mPINCodeTextField.getText();
		return pinCode;
	}
}
