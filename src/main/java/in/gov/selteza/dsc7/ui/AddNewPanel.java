/*
 * Swing panel for registering a custom token by name and library path. Save checks that both
 * fields are non-empty, checks the name against letters, digits, underscore and hyphen, and has
 * FileOperation check the path. It then rejects a name or path that FileOperation reports as
 * already registered. It then loads the certificates behind the path through DscService and shows
 * them in a CertListDialog. Only when that dialog's CONFIRM_ADD is set is the token stored as
 * custom, and the user is offered to make it the default. Back hands control to
 * DSCServiceUI.showAddPanel(false). Buttons share hover and focus colouring.
 */
package in.gov.selteza.dsc7.ui;

import in.gov.selteza.dsc7.exception.CryptoDeviceException;
import in.gov.selteza.dsc7.exception.DSCAppException;
import in.gov.selteza.dsc7.exception.InvalidPasswordException;
import in.gov.selteza.dsc7.exception.LibraryConfigurationException;
import in.gov.selteza.dsc7.exception.SigningInterruptedException;
import in.gov.selteza.dsc7.factory.FactoryManager;
import in.gov.selteza.dsc7.service.DscService;
import in.gov.selteza.dsc7.util.FileOperation;
import in.gov.selteza.dsc7.util.Localizer;
import in.gov.selteza.dsc.xml.response.CertListResponse;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.security.ProviderException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddNewPanel extends JPanel implements ActionListener, MouseListener {
	DscService dscService = new FactoryManager();
	/**
	 * This Localizer is used only for the error texts looked up with getMessage; field labels and
	 * dialog texts come from dscServiceUI.localizer instead.
	 */
	Localizer localizer = new Localizer();
	private static final Logger logger = LogManager.getLogger(AddNewPanel.class);
	private FileOperation fileOperation = FileOperation.getInstance();
	/**
	 * Reset to null on every save, so a dialog from an earlier attempt never decides the current
	 * one.
	 */
	CertListDialog certListDialog = null;

	private JLabel newTokenPathLabel;
	private JLabel newTokenLabel;
	private JTextField newToken;
	private JTextField newTokenPath;
	private JButton backBtn;
	private JButton saveBtn;
	private PopupMenu tokenPopup;

	private DSCServiceUI dscServiceUI;

	public AddNewPanel(DSCServiceUI dscServiceUI) {
		this.dscServiceUI = dscServiceUI;

		initComponents();
	}

	public void initComponents() {

		newTokenPathLabel = new JLabel();
		newTokenLabel = new JLabel();
		newToken = new JTextField();
		newTokenPath = new JTextField();
		newTokenPath.setVisible(true);
		backBtn = new JButton();
		saveBtn = new JButton();
// common attribute
		newToken.setFont(UIConstants.TEXT_FONT_1);
		newTokenPath.setFont(UIConstants.TEXT_FONT_1);
		newToken.setToolTipText(dscServiceUI.localizer.getMenu("textfield.add.tooltip"));
		// The tab order runs name, then path, then save; the back button is made unfocusable
		// further down, so keyboard users never land on it.
		newToken.setNextFocusableComponent(newTokenPath);
		newTokenPath.setNextFocusableComponent(saveBtn);

		tokenPopup = addRightClick(false);
		// An AWT PopupMenu must be attached to a component before show can place it, so it is
		// added to the path field that mouseClicked opens it on.
		newTokenPath.add(tokenPopup);
		newTokenPath.addMouseListener(this);

		// setting generic configuration for labels
		newTokenPathLabel.setText(dscServiceUI.localizer.getMenu("label.tokenpath.text"));
		newTokenPathLabel.setFont(UIConstants.LABEL_FONT_1);

		newTokenLabel.setText(dscServiceUI.localizer.getMenu("label.tokenname.text"));
		newTokenLabel.setFont(UIConstants.LABEL_FONT_1);

		// setting generic configuration for button

		backBtn.setText(dscServiceUI.localizer.getMenu("button.back.text"));
		backBtn.setBackground(new Color(211, 211, 211));
		backBtn.setFocusable(false);
		backBtn.setFont(UIConstants.BUTTON_FONT_1);
		backBtn.setForeground(Color.BLACK);
		backBtn.setContentAreaFilled(false);
		backBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		backBtn.setOpaque(true);
		backBtn.addMouseListener(this);
		backBtn.addActionListener(this);

		saveBtn.setText(dscServiceUI.localizer.getMenu("button.save.text"));
		saveBtn.setBackground(UIConstants.BUTTON_1);
		saveBtn.setFont(UIConstants.BUTTON_FONT_1);
		saveBtn.setForeground(Color.BLACK);
		saveBtn.setContentAreaFilled(false);
		saveBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		saveBtn.setOpaque(true);
		saveBtn.setVisible(true);
		saveBtn.addMouseListener(this);
		saveBtn.addActionListener(this);
		// Gives keyboard focus the same highlight that mouseEntered gives on hover, and focusLost
		// restores the base colour that mouseExited also uses.
		saveBtn.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				saveBtn.setBackground(UIConstants.BUTTON_1_HOVER);
				saveBtn.setForeground(Color.BLACK);
			}
				
			@Override			
			public void focusLost(FocusEvent e) {
				saveBtn.setBackground(UIConstants.BUTTON_1);
				saveBtn.setForeground(Color.BLACK);
			}
		});
		
		// setting bounds
		newTokenLabel.setBounds(20, 10, 100, 30);
		newToken.setBounds(110, 10, 200, 30);
		backBtn.setBounds(320, 10, 120, 30);
		newTokenPathLabel.setBounds(20, 50, 100, 30);
		newTokenPath.setBounds(110, 50, 330, 30);
		saveBtn.setBounds(110, 90, 120, 30);

		// adding components to panel
		this.add(newTokenLabel);
		this.add(newToken);
		this.add(backBtn);
		this.add(newTokenPathLabel);
		this.add(newTokenPath);
		this.add(saveBtn);

		this.setBackground(Color.WHITE);
		this.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		// With no layout manager, the setBounds coordinates above are used exactly as given;
		// adding a component without bounds would leave it zero-sized.
		this.setLayout(null);
		this.setVisible(true);
		// The focus request is deferred to a later event-dispatch cycle, so it runs after the
		// constructing code has returned instead of during construction.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				newToken.requestFocus();
				
			}
		});		

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only the path field gets the copy and paste popup, and only on the right button
		// (BUTTON3).
		if (e.getSource().equals(newTokenPath)) {
			if (e.getButton() == MouseEvent.BUTTON3)
				tokenPopup.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {

	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (e.getSource().equals(backBtn)) {
			backBtn.setBackground(new Color(140, 140, 140));
			backBtn.setForeground(Color.WHITE);
		}
		if (e.getSource().equals(saveBtn)) {
			saveBtn.setBackground(UIConstants.BUTTON_1_HOVER);
			saveBtn.setForeground(Color.BLACK);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (e.getSource().equals(backBtn)) {
			backBtn.setBackground(new Color(211, 211, 211));
			backBtn.setForeground(Color.BLACK);
		}
		if (e.getSource().equals(saveBtn)) {
			saveBtn.setBackground(UIConstants.BUTTON_1);
			saveBtn.setForeground(Color.BLACK);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Both source checks run, but an event comes from one button, so at most one branch acts.
		if (e.getSource().equals(backBtn)) {
			dscServiceUI.showAddPanel(false);
		}

		if (e.getSource().equals(saveBtn)) {
			// Both values are trimmed, so a field holding only spaces counts as empty.
			String tokenName = newToken.getText().trim();
			String tokenPath = newTokenPath.getText().trim();

			logger.debug("Inside save new token action.");

			if (!tokenName.isEmpty() && !tokenPath.isEmpty()) {
				// Both borders turn green before the content checks. Later, only an invalid path
				// turns its border red again; an invalid name only shows a message.
				newToken.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0)));
				newTokenPath.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0)));
				// Backslashes become forward slashes wherever the path is handed on, so
				// "C:\tokens\lib.dll" is checked, looked up and stored as "C:/tokens/lib.dll".
				if (validTokenName(tokenName)
						&& fileOperation.validateTokenPath(tokenPath.replace("\\", "/"))) {
					String msg = "";
					// The name check runs first, so when both name and path are already
					// registered, only the name warning is shown.
					if (!fileOperation.isNewTokenName(tokenName)) {
						msg = dscServiceUI.localizer.getMenu("tokenexist.warning.msg");
					} else if (!fileOperation.isNewTokenPath(tokenPath.replace("\\", "/"))) {
						msg = "This path is already associated with " + fileOperation.getTokenNameByPath(tokenPath.replace("\\", "/"))
								+ " token.\nKindly choose the " + fileOperation.getTokenNameByPath(tokenPath.replace("\\", "/"))
								+ " from existing tokens.";
					}

					// If everything is fine
					if (msg.length() == 0) {
						// The enclosing window is cast to JFrame and used as the owner of the
						// certificate dialog.
						JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(this);
						try {
							List<CertListResponse.CertificateDetails> certList = dscService.getDscContentList(tokenName,
									tokenPath.replace("\\", "/"));

							certListDialog = null;
							// A null or empty certificate list creates no dialog, which leads to
							// the no-certificate message below rather than to an add.
							if (certList != null && !certList.isEmpty())
								certListDialog = new CertListDialog(topFrame, certList, dscServiceUI);
							// CONFIRM_ADD is read as soon as the constructor returns, and the add
							// depends only on that flag.
							if (certListDialog != null && certListDialog.CONFIRM_ADD) {
								fileOperation.addCustomToken(tokenName, tokenPath.replace("\\", "/"));
								fileOperation.setProcessType("custom");
								logger.info("New token added successfully.");
								logger.debug("New token name : {}", tokenName);
								logger.debug("New token path : {}", tokenPath);
								JOptionPane.showMessageDialog(this,
										dscServiceUI.localizer.getMenu("tokenadded.success.msg"),
										dscServiceUI.localizer.getMenu("tokenadded.success.title"),
										JOptionPane.INFORMATION_MESSAGE);

								String confirmMsg = dscServiceUI.localizer.getMenu("register.confirm1.msg");
								// The localized confirmation text carries the placeholder XXXXX,
								// which is replaced with the new token's name.
								confirmMsg = confirmMsg.replace("XXXXX", tokenName);
								int isDefault = JOptionPane.showConfirmDialog(this, confirmMsg,
										dscServiceUI.localizer.getMenu("register.confirm.title"),
										JOptionPane.YES_NO_OPTION);
								// Only an explicit Yes changes the default token; No or closing
								// the dialog leaves it as it was.
								if (isDefault == JOptionPane.YES_OPTION) {
									fileOperation.setDefaultToken(tokenName, tokenPath.replace("\\", "/"));
									logger.info("Default Selected token : " + tokenName);
									logger.info("Default Selected token path : " + tokenPath);
								}

								// The fields are cleared only after a successful add, so after a
								// decline or an error the user can retry without retyping.
								newToken.setText("");
								newTokenPath.setText("");
							} else if (certListDialog == null) {
								JOptionPane.showMessageDialog(this, dscServiceUI.localizer.getMenu("nocert.confirm.msg"),
										dscServiceUI.localizer.getMenu("nocert.confirm.title"),
										JOptionPane.INFORMATION_MESSAGE);
							} else {
								logger.info("Add New token declined.");
							}
						} catch (ProviderException ex) {
							logger.debug(ex.getMessage(), ex);
							JOptionPane.showMessageDialog(this, localizer.getMessage("dsc.dscu-22.msg"),
									"Error: Adding new token", JOptionPane.ERROR_MESSAGE);
						}catch (InvalidPasswordException | CryptoDeviceException | SigningInterruptedException | LibraryConfigurationException e1) {
							logger.debug(e1.getMessage(), e1);
							// The message key comes from the exception text before the first
							// colon: a message "DSCU-05: bad pin" gives "dscu-05", which is looked
							// up as "dsc.dscu-05.msg".
							String errorCode = e1.getMessage().split(":")[0].trim().toLowerCase();
							String errorMsg = localizer.getMessage("dsc."+errorCode+".msg");
							JOptionPane.showMessageDialog(this, errorMsg, "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
						} catch (DSCAppException ex) {
							logger.debug(ex.getMessage(), ex);
							String errorMsg = localizer.getMessage("dsc.dscu-01.msg");
							JOptionPane.showMessageDialog(this, errorMsg, "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
						}catch (Exception ex) {
							logger.debug(ex.getMessage(), ex);
							String errorMsg = localizer.getMessage("dsc.dscu-01.msg");
							JOptionPane.showMessageDialog(this, errorMsg, "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
						}
					} else {
						JOptionPane.showMessageDialog(this, msg, dscServiceUI.localizer.getMenu("common.error.title"),
								JOptionPane.ERROR_MESSAGE);
					}
				} else if (!validTokenName(tokenName)) {
					JOptionPane.showMessageDialog(this, dscServiceUI.localizer.getMenu("invalidchars.warning.msg"),
							dscServiceUI.localizer.getMenu("invalidchars.warning.title"), JOptionPane.ERROR_MESSAGE);
				} else {
					logger.debug(" Invalid Path. Kindly provide a valid path.");
					newTokenPath.setBorder(BorderFactory.createLineBorder(Color.RED));
					JOptionPane.showMessageDialog(this, dscServiceUI.localizer.getMenu("invalidpath.warning.msg"),
							dscServiceUI.localizer.getMenu("invalidpath.warning.title"), JOptionPane.ERROR_MESSAGE);
				}
			} else {
				// Each field is marked on its own, red if empty and green otherwise, but the
				// warning dialog appears only once.
				boolean fieldEmpty = false;
				if (tokenName.isEmpty()) {
					newToken.setBorder(BorderFactory.createLineBorder(Color.RED));
					fieldEmpty = true;
				} else {
					newToken.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0)));
				}
				if (tokenPath.isEmpty()) {
					newTokenPath.setBorder(BorderFactory.createLineBorder(Color.RED));
					fieldEmpty = true;
				} else {
					newTokenPath.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0)));
				}

				if (fieldEmpty) {
					JOptionPane.showMessageDialog(this, dscServiceUI.localizer.getMenu("textfield.empty.msg"),
							dscServiceUI.localizer.getMenu("common.warning.title"), JOptionPane.WARNING_MESSAGE);
				}
			}
		}
	}

	/**
	 * A MenuItem's action command defaults to its label, which is what the listener compares
	 * against. Any command other than Paste, Copy or Cut falls through to select all. Every item
	 * acts on the path field.
	 */
	private PopupMenu addRightClick(boolean onlyCopy) {
		PopupMenu menu = new PopupMenu();
		MenuItem selectAll = new MenuItem("Select All");
		MenuItem copy = new MenuItem("Copy");
		MenuItem cut = new MenuItem("Cut");
		MenuItem paste = new MenuItem("Paste");

		menu.add(copy);
		menu.addSeparator();
		menu.add(cut);
		menu.addSeparator();
		menu.add(paste);
		menu.addSeparator();
		menu.add(selectAll);

		menu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();
				if (command.equalsIgnoreCase("Paste"))
					newTokenPath.paste();
				else if (command.equalsIgnoreCase("Copy"))
					newTokenPath.copy();
				else if (command.equalsIgnoreCase("Cut"))
					newTokenPath.cut();
				else
					newTokenPath.selectAll();
			}
		});

		return menu;

	}

	/**
	 * The pattern uses *, so an empty name would match; save rejects empty names before calling
	 * this. A name such as "my token" fails because of the space.
	 */
	private boolean validTokenName(String tokenName) {
		Pattern regex = Pattern.compile("[a-zA-Z0-9_-]*");
		Matcher matcher = regex.matcher(tokenName);
		return matcher.matches();
	}
}
