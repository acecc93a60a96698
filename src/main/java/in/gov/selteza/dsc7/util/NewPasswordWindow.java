/*
 * Shows a modal prompt for a smart card PIN. The constructor places a label, a masked field and
 * OK/Cancel buttons at fixed positions in a centered, always-on-top dialog. A caller invokes
 * run(), which blocks until either button hides the dialog. The caller should read the typed text
 * with getSmartCardPINCode() only when run() returned true. The OK button starts disabled, and a
 * key listener enables it only while the field holds a non-whitespace character.
 */
package in.gov.selteza.dsc7.util;

import com.apple.eawt.Application;

import java.awt.Dialog;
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
import javax.swing.JLabel;
import javax.swing.JPasswordField;

public class NewPasswordWindow extends JDialog {
    
    private static final long serialVersionUID = 1L;
    private JPasswordField mPINCodeTextField = new JPasswordField();
    private JLabel mEnterPINCodeLabel = new JLabel();
    private JButton mSignButton = new JButton();
    private JButton mCancelButton = new JButton();
    /**
     * Set by the button handlers just before the dialog hides. Closing the window another way
     * leaves the previous value, which is false on a fresh dialog.
     */
    public boolean mResult = false;

    public NewPasswordWindow() {
    	
        // With a null layout, every component below is placed only by its explicit setBounds
        // rectangle within the 300x150 dialog.
        getContentPane().setLayout(null);
        setSize(new Dimension(300, 150));
        this.setBackground(SystemColor.control);
        setTitle("Enter smart card PIN code");
        setResizable(false);

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // Centers the dialog on the screen. For a 1920x1080 screen, x = (1920-300)/2 = 810 and y =
        // (1080-150)/2 = 465.
        int x = (screenSize.width-this.getWidth())/2;
        int y = (screenSize.height-this.getHeight())/2;
        setLocation(x, y);

        mEnterPINCodeLabel.setText("Enter PIN to access your smart card:");
        mEnterPINCodeLabel.setBounds(new Rectangle(25, 10, 240, 25));
        mEnterPINCodeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));

        mPINCodeTextField.setBounds(new Rectangle(25, 40, 240, 25));
        mPINCodeTextField.setFont(new Font("DialogInput", Font.PLAIN, 12));
        mPINCodeTextField.addKeyListener(
                new KeyListener() {
                        public void keyTyped(KeyEvent e) {
                        
                        }

                        public void keyReleased(KeyEvent e) {
							// getPassword returns a copy of the field contents, so zeroing it in
							// the finally block leaves the typed text in the field.
							char[] pwd = mPINCodeTextField.getPassword();
							try {
								boolean hasNonWhitespaceChar = false;
								// For example, "   " keeps OK disabled, " 1" enables it, and an
								// emptied field disables it again.
								for (char c : pwd) {
									if (!Character.isWhitespace(c)) {
										hasNonWhitespaceChar = true;
										break;
									}
								}
								if (hasNonWhitespaceChar) {
									mSignButton.setEnabled(true);
								} else {
									mSignButton.setEnabled(false);
								}
							} finally {
								Arrays.fill(pwd, '\0');
							}
							}

                        public void keyPressed(KeyEvent e) {

                        }
                }
        );
        
        mSignButton.setText("Ok");
        mSignButton.setBounds(new Rectangle(55, 75, 85, 25));
        mSignButton.setEnabled(false);
        mSignButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        signButton_actionPerformed();
                }
        }
        );

        mCancelButton.setText("Cancel");
        mCancelButton.setBounds(new Rectangle(150, 75, 85, 25));
        mCancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                        cancelButton_actionPerformed();
                }
        }
        );

        getContentPane().add(mEnterPINCodeLabel, null);
        getContentPane().add(mPINCodeTextField, null);
        getContentPane().add(mSignButton, null);
        getContentPane().add(mCancelButton, null);
        
        // Pressing Enter in the dialog activates the OK button through the root pane's default
        // button.
        getRootPane().setDefaultButton(mSignButton);
        addWindowListener(new WindowAdapter() {
        	@Override
        	public void windowOpened(WindowEvent windowEvent) {
        		// Focus is requested once the window has opened, so typing goes straight into the
        		// PIN field.
        		mPINCodeTextField.requestFocus(true);
        	}
        });
        
        // On macOS the application also asks to come to the foreground and requests user
        // attention.
        if (OSValidator.isMac()) {
        	//Code for Mac OS
        	Application app = com.apple.eawt.Application.getApplication();
        	app.requestForeground(true);
        	app.requestUserAttention(true);
        }
        
        setAlwaysOnTop(true);
        
        this.repaint();
    }
    
    private void signButton_actionPerformed() {
    	mResult = true;
        this.setVisible(false);
    }

    private void cancelButton_actionPerformed() {
    	mResult = false;
        this.setVisible(false);
    }
    
    public String getSmartCardPINCode() {
        // Returns the field text as a String. The field is not cleared after run(), so repeated
        // calls return the same value.
        @SuppressWarnings("deprecation")
        String pinCode = mPINCodeTextField.getText();
        return pinCode;
    }
    
    public boolean run() {
        // Application-modal, so setVisible(true) blocks until a button handler hides the dialog;
        // only then is mResult read and returned.
        this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        this.setVisible(true);
        toFront();
        requestFocus();
        return mResult;
    }
}
