/*
 * Shows a PIN prompt in a JFrame that becomes visible as soon as it is constructed, with a
 * 60-second countdown that disposes the frame when it reaches zero. The user's choice is handed
 * back through the DSCUtil object given to the second constructor rather than by blocking. Ok with
 * a non-empty PIN, or Cancel, sets mResult and calls notify on that object's monitor, waking a
 * thread waiting on it. That thread can then read the PIN through getSmartCardPINCode.
 */
package in.gov.selteza.dsc.util;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.Timer;

public class PasswordWindow {

	private JPasswordField mPINCodeTextField = new JPasswordField();
	private JLabel mEnterPINCodeLabel = new JLabel();
	private JButton mSignButton = new JButton();
	private JButton mCancelButton = new JButton();
	private JLabel mTimeMessageLable = new JLabel();

	private JFrame frame;

	private boolean mResult = false;

	private DSCUtil dscUtil = null;

	/**
	 * Layout is null, so each component sits at the fixed bounds set below; x and y centre the
	 * 340x180 frame, for example at (790, 450) on a 1920x1080 screen.
	 */
	public PasswordWindow() {
		frame = new JFrame();
		frame.getContentPane().setLayout(null);
		frame.setSize(new Dimension(340, 180));
		frame.setBackground(SystemColor.control);
		frame.setTitle("Enter smart card PIN code");
		frame.setResizable(false);

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		int x = (screenSize.width - frame.getWidth()) / 2;
		int y = (screenSize.height - frame.getHeight()) / 2;
		frame.setLocation(x, y);

		mTimeMessageLable.setBounds(new Rectangle(20, 5, 320, 25));
		mTimeMessageLable.setFont(new Font("Dialog", Font.BOLD, 12));

		mEnterPINCodeLabel.setText("Enter PIN to access your smart card:");
		mEnterPINCodeLabel.setBounds(new Rectangle(40, 35, 240, 25));
		mEnterPINCodeLabel.setFont(new Font("Dialog", Font.PLAIN, 12));

		mPINCodeTextField.setBounds(new Rectangle(40, 65, 240, 25));
		mPINCodeTextField.setFont(new Font("DialogInput", Font.PLAIN, 12));

		mSignButton.setText("Ok");
		mSignButton.setBounds(new Rectangle(70, 105, 85, 25));
		mSignButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				signButton_actionPerformed();
			}
		});

		mCancelButton.setText("Cancel");
		mCancelButton.setBounds(new Rectangle(160, 105, 85, 25));
		mCancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed();
			}
		});

		frame.getContentPane().add(mEnterPINCodeLabel, null);
		frame.getContentPane().add(mPINCodeTextField, null);
		frame.getContentPane().add(mSignButton, null);
		frame.getContentPane().add(mCancelButton, null);
		frame.getContentPane().add(mTimeMessageLable, null);
		frame.getRootPane().setDefaultButton(mSignButton);

		frame.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent windowEvent) {
				mPINCodeTextField.requestFocus(true);
			}
		});

		frame.getContentPane().setVisible(true);
		// The frame is shown and the countdown started here in the constructor, so the 60 seconds
		// run from construction, not from run.
		frame.setVisible(true);

		frame.setState(Frame.NORMAL);
		frame.setAlwaysOnTop(true);
		setTimer();
	}

	public PasswordWindow(DSCUtil dscutil) {
		this();
		this.dscUtil = dscutil;
	}

	public void setTimer() {
		ActionListener customTimer = new ActionListener() {
			// time lives in the listener, so each setTimer call gets its own counter starting at
			// 60.
			int time = 60;

			public void actionPerformed(ActionEvent e) {

				// With an initial delay of 0 the first tick shows 60; the tick at 0 disposes the
				// frame and stops the timer but still writes the 0 message, so the label runs from
				// 60 down to 0.
				if (time == 0) {
					frame.dispose();
					Timer timer = (Timer) e.getSource();
					timer.stop();
				}
				mTimeMessageLable.setText("Please Enter Password Within " + time + " Seconds");
				time--;
			}
		};

		Timer timer = new Timer(1000, customTimer);
		timer.setInitialDelay(0);
		timer.setRepeats(true);
		// Coalescing makes a delayed event thread fire one tick instead of a backlog, so after a
		// stall the count lags real time rather than jumping.
		timer.setCoalesce(true);
		timer.start();
	}

	private void signButton_actionPerformed() {
		mResult = true;
		synchronized (dscUtil) {
			// notify must be called while holding dscUtil's monitor, hence the synchronized block;
			// an empty PIN shows a message and returns with the frame open and without notify, so
			// the waiting thread stays blocked.
			if (this.mPINCodeTextField.getText() != null && !this.mPINCodeTextField.getText().isEmpty()) {
				dscUtil.notify();
				frame.setVisible(!true);
			} else {
				JOptionPane.showMessageDialog(frame, "Please Enter the Password then press OK.");
				frame.setVisible(true);
				return;
			}
		}
		frame.dispose();
	}

	private void cancelButton_actionPerformed() {
		mResult = false;
		synchronized (dscUtil) {
			// The modal message is shown while this thread holds dscUtil's monitor, so the thread
			// woken by notify cannot take the lock until the user dismisses it and the block
			// exits.
			JOptionPane.showMessageDialog(frame, "Action is Cancelled by User.");
			dscUtil.notify();
		}
		frame.setVisible(!true);
	}

	public String getSmartCardPINCode() {
		String pinCode = null;
		pinCode = mPINCodeTextField.getText();
		return pinCode;
	}

	public boolean run() {
		// JFrame.setVisible does not block, so this returns whatever mResult holds at the moment
		// of the call.
		frame.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
		frame.setVisible(true);

		return mResult;
	}
}
