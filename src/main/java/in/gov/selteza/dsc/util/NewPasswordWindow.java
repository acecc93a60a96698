/*
 * A modal Swing dialog that asks for a smart card PIN and reports whether the user confirmed. run
 * shows it application-modal and blocks until OK or Cancel hides it, then returns mResult, after
 * which getSmartCardPINCode gives the typed PIN. OK stays disabled until the field holds a
 * character that is not whitespace, checked after each key release. On Mac it also asks the OS to
 * bring the app forward and get the user's attention.
 */
package in.gov.selteza.dsc.util;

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

public class NewPasswordWindow extends JDialog
{
  private static final long serialVersionUID = 1L;
  
  private JPasswordField	mPINCodeTextField	 = new JPasswordField();
  private JLabel		    mEnterPINCodeLabel	  = new JLabel();
  private JButton	        mSignButton	         = new JButton();
  private JButton	        mCancelButton	   = new JButton();

  /**
   * Public so callers can read it; only OK sets it true, so closing the window from the title bar
   * leaves it unchanged.
   */
  public boolean		    mResult	         = false;

  public NewPasswordWindow()
  {
      // Null layout: every component is placed by the absolute bounds set below.
      getContentPane().setLayout(null);
      setSize(new Dimension(300, 150));
      setBackground(SystemColor.control);
      setTitle("Enter smart card PIN code");
      setResizable(false);

      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Dimension screenSize = toolkit.getScreenSize();
      // Centres the 300x150 dialog, e.g. on a 1920x1080 screen at (810, 465).
      int x = (screenSize.width - this.getWidth()) / 2;
      int y = (screenSize.height - this.getHeight()) / 2;
      setLocation(x, y);

      mEnterPINCodeLabel.setText("Enter PIN to access your smart card:");
      mEnterPINCodeLabel.setBounds(new Rectangle(25, 10, 240, 25));
      mEnterPINCodeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));

      mPINCodeTextField.setBounds(new Rectangle(25, 40, 240, 25));
      mPINCodeTextField.setFont(new Font("DialogInput", Font.PLAIN, 12));
      
      mPINCodeTextField.addKeyListener(new KeyListener() {
		
		@Override
		public void keyTyped(KeyEvent e) {
		}
		
		@Override
		public void keyReleased(KeyEvent e) {
			// getPassword returns a fresh char copy, which is wiped in the finally block.
			char[] pwd = mPINCodeTextField.getPassword();
		    try {
		      boolean hasNonWhitespaceChar = false;
                for (char c : pwd) {
                    if (!Character.isWhitespace(c)) {
                        hasNonWhitespaceChar = true;
                        break;
                    }
                }
		      // Enabled only if some character is not whitespace, so a PIN of only spaces cannot
		      // be confirmed.
		      if (hasNonWhitespaceChar) {
		    	  mSignButton.setEnabled(true);
		      }else {
		    	  mSignButton.setEnabled(false);
		      }
		    } finally {
		      Arrays.fill(pwd, '\0');
		    }
		    
		}
		
		@Override
		public void keyPressed(KeyEvent e) {
		}
	});
      
      mSignButton.setText("Ok");
      mSignButton.setBounds(new Rectangle(55, 75, 85, 25));
      // Starts disabled, so Enter on an empty field does nothing even though this is the default
      // button.
      mSignButton.setEnabled(false);
      mSignButton.addActionListener(new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			signButton_actionPerformed();
		}
	});

      mCancelButton.setText("Cancel");
      mCancelButton.setBounds(new Rectangle(150, 75, 85, 25));
      mCancelButton.addActionListener(new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent e) {
			cancelButton_actionPerformed();
		}
	});

      getContentPane().add(mEnterPINCodeLabel, null);
      getContentPane().add(mPINCodeTextField, null);
      getContentPane().add(mSignButton, null);
      getContentPane().add(mCancelButton, null);

      // Enter presses OK once it is enabled.
      getRootPane().setDefaultButton(mSignButton);

      addWindowListener(new WindowAdapter() {
		
		@Override
		public void windowOpened(WindowEvent windowEvent) {
			// Puts the cursor in the PIN field as soon as the dialog opens.
			mPINCodeTextField.requestFocus(true);
		}
	});
      
      if(OSValidator.isMac()){
    	  Application app = Application.getApplication();
          app.requestForeground(true);
          app.requestUserAttention(true);
      } 
      // Kept above other windows so the prompt is not hidden behind them.
      this.setAlwaysOnTop(true);
      repaint();
  }
  
  private void signButton_actionPerformed()
  {
    mResult = true;
    setVisible(false);
  }
  
  private void cancelButton_actionPerformed()
  {
    mResult = false;
    setVisible(false);
  }
  
  public String getSmartCardPINCode()
  {
	  // Returns the PIN as an immutable String, which cannot be wiped like the char array above.
	  String pinCode = mPINCodeTextField.getText();
    return pinCode;
  }
  
  public boolean run()
  {
    // Application-modal, so setVisible(true) blocks until one of the buttons hides the dialog.
    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
    setVisible(true);
    
    toFront();
    requestFocus();

    // Reflects the button pressed: true for OK, false for Cancel.
    return mResult;
  }
}
