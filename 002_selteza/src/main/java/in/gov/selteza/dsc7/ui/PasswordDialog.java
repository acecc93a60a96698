/*
 * Shows a modal, always-on-top dialog that asks for a smart card PIN. The constructor builds the
 * dialog and shows it, so it blocks until OK or Cancel hides the dialog. Afterwards the caller
 * reads confirmed and getPin. OK stays disabled until the field holds a PIN that is not blank. A
 * shared window listener keeps pulling the dialog to the front and back into focus.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PasswordDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = LogManager.getLogger(PasswordDialog.class);

	private JPasswordField pinField = new JPasswordField();
	private JLabel messageLabel = new JLabel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();

	/**
	 * Stays false unless OK was pressed. This includes Cancel and closing the window, because
	 * closing only hides the dialog and never reaches confirm.
	 */
	public boolean confirmed = false;

	public PasswordDialog(JFrame parent)
	{
		// Modal, so the setVisible(true) call at the end of this constructor does not return until
		// the dialog is hidden.
		super(parent, "Password Window", true);
		getContentPane().setLayout(null);
		setSize(new Dimension(300, 150));
		setBackground(SystemColor.control);
		setTitle("Enter smart card PIN code");
		setResizable(false);

		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension d = tk.getScreenSize();
		// Centres the dialog on the screen. For example, on a 1920x1080 screen the 300x150 dialog
		// is placed at (810, 465).
		setLocation((d.width - getWidth()) / 2, (d.height - getHeight()) / 2);

		messageLabel.setText("Enter PIN to access your smart card:");
		messageLabel.setBounds(new Rectangle(25, 10, 240, 25));
		messageLabel.setFont(new Font("Dialog", Font.PLAIN, 12));

		pinField.setBounds(new Rectangle(25, 40, 240, 25));
		pinField.setFont(new Font("DialogInput", Font.PLAIN, 12));
		pinField.addKeyListener(new KeyListener()
		{
			public void keyTyped(KeyEvent e)
			{}

			// Re-checks the field after each key is released. A PIN of only spaces, such as "  ",
			// trims to length 0 and keeps OK disabled.
			public void keyReleased(KeyEvent e)
			{
				String pin = new String(pinField.getPassword());
				if (pin.trim().length() > 0)
				{
					okButton.setEnabled(true);
				}
				else
				{
					okButton.setEnabled(false);
				}
			}

			public void keyPressed(KeyEvent e)
			{}
		});

		okButton.setText("Ok");
		okButton.setBounds(new Rectangle(55, 75, 85, 25));
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				confirm();
			}
		});

		cancelButton.setText("Cancel");
		cancelButton.setBounds(new Rectangle(150, 75, 85, 25));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});

		getContentPane().add(messageLabel, null);
		getContentPane().add(pinField, null);
		getContentPane().add(okButton, null);
		getContentPane().add(cancelButton, null);

		// Enter presses OK, but only while OK is enabled.
		getRootPane().setDefaultButton(okButton);

		// One adapter is registered both as a window listener and as a focus listener.
		// windowLostFocus is only delivered through the focus listener registration.
		java.awt.event.WindowAdapter keepInFront = new java.awt.event.WindowAdapter()
		{
			public void windowOpened(WindowEvent e)
			{
				PasswordDialog.this.setAutoRequestFocus(true);
				PasswordDialog.this.requestFocus();
				pinField.requestFocus(true);
			}

			public void windowActivated(WindowEvent e)
			{
				LOG.info("Password window is deactivated."); //$NON-NLS-1$
				PasswordDialog.this.toFront();
				PasswordDialog.this.setAutoRequestFocus(true);
				PasswordDialog.this.requestFocus();
			}

			public void windowLostFocus(WindowEvent e)
			{
				LOG.info("Password window is lost focus."); //$NON-NLS-1$
				PasswordDialog.this.setAutoRequestFocus(true);
				PasswordDialog.this.requestFocus();
				PasswordDialog.this.toFront();
			}
		};
		this.addWindowListener(keepInFront);
		this.addWindowFocusListener(keepInFront);

		// Set before setVisible, because setVisible blocks for the whole time the dialog is shown.
		setAlwaysOnTop(true);
		setVisible(true);

		// Reached only after the dialog has been hidden again.
		this.repaint();
	}

	private void confirm()
	{
		// The flag is set before hiding, so the constructor that is blocked in setVisible returns
		// to a caller that sees the final value.
		confirmed = true;
		this.setVisible(false);
	}

	private void cancel()
	{
		confirmed = false;
		this.setVisible(false);
	}

	/**
	 * Returns the untrimmed field text, including after Cancel, so callers should check confirmed
	 * first.
	 */
	public String getPin()
	{
		return pinField.getText();
	}
}
