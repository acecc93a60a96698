/*
 * Provides the form for registering a custom token by name and path. On save, both fields are
 * trimmed and empty ones get red borders. The name is then checked against a character pattern and
 * the path through FileOperation, and a name or path that is already recorded is refused.
 * Otherwise DscService fetches the token's certificates and CertListDialog shows them. If the user
 * accepts, the token is recorded, the process type is set to custom, and the user may make it the
 * default. The panel is its own mouse and action listener, which drives the hover colours, the
 * path field's right-click menu, and both buttons.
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

public class TokenPanel extends JPanel implements ActionListener, MouseListener {

	/**
	 * Service used to read the certificate list of the token being added.
	 */
	DscService dscService = new FactoryManager();
	/**
	 * Separate Localizer used only for the error dialogs; labels and prompts use the host's
	 * localizer.
	 */
	Localizer localizer=new Localizer();
	
	private static final Logger logger = LogManager.getLogger(TokenPanel.class);
	private FileOperation fileOperation = FileOperation.getInstance();
	/**
	 * Holds the dialog for the current save attempt. It is reset to null before each fetch, so a
	 * dialog from an earlier attempt cannot decide the outcome when the new list is empty.
	 */
	CertListDialog certDialog = null;
	
	private JLabel tokenPathLabel;
	private JLabel tokenNameLabel;
	private JTextField tokenNameField;
	private JTextField tokenPathField;
	private JButton backButton, saveButton;
	private PopupMenu contextMenu;

	private MainFrame host;

	public TokenPanel(MainFrame host) {
		this.host = host;
		initialize();
	}

	public void initialize() {

		tokenPathLabel = new JLabel();
		tokenNameLabel = new JLabel();
		tokenNameField = new JTextField();

		tokenPathField = new JTextField();
		tokenPathField.setVisible(true);

		backButton = new JButton();
		saveButton = new JButton();

		tokenNameField.setFont(UiStyles.headingFont);
		tokenPathField.setFont(UiStyles.headingFont);

		tokenNameField.setToolTipText(host.localizer.getMenu("textfield.add.tooltip"));
		
		// Tab order runs from the name field to the path field to the save button.
		tokenNameField.setNextFocusableComponent(tokenPathField);
		tokenPathField.setNextFocusableComponent(saveButton);

		contextMenu = createPopupMenu(false);
		// An AWT PopupMenu has to be attached to a component before it can be shown over it, which
		// mouseClicked relies on.
		tokenPathField.add(contextMenu);

		tokenPathField.addMouseListener(this);

		tokenPathLabel.setText(host.localizer.getMenu("label.tokenpath.text"));
		tokenPathLabel.setFont(UiStyles.labelFont);

		tokenNameLabel.setText(host.localizer.getMenu("label.tokenname.text"));
		tokenNameLabel.setFont(UiStyles.labelFont);

		backButton.setText(host.localizer.getMenu("button.back.text"));
		backButton.setBackground(new Color(211, 211, 211));
		backButton.setFocusable(false);
		backButton.setFont(UiStyles.monoBoldFont);
		backButton.setForeground(Color.BLACK);
		backButton.setContentAreaFilled(false);
		backButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		backButton.setOpaque(true);
		backButton.addMouseListener(this);
		backButton.addActionListener(this);

		saveButton.setText(host.localizer.getMenu("button.save.text"));
		saveButton.setBackground(UiStyles.buttonColor);
		saveButton.setFont(UiStyles.monoBoldFont);
		saveButton.setForeground(Color.BLACK);
		saveButton.setContentAreaFilled(false);
		saveButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		saveButton.setOpaque(true);
		saveButton.setVisible(true);
		saveButton.addMouseListener(this);
		saveButton.addActionListener(this);

		// Highlight the save button while it has focus
		saveButton.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				saveButton.setBackground(UiStyles.hoverColor);
				saveButton.setForeground(Color.BLACK);
			}

			@Override
			public void focusLost(FocusEvent e) {
				saveButton.setBackground(UiStyles.buttonColor);
				saveButton.setForeground(Color.BLACK);
			}
		});

		tokenNameLabel.setBounds(20, 10, 100, 30);
		tokenNameField.setBounds(110, 10, 200, 30);
		backButton.setBounds(320, 10, 120, 30);
		tokenPathLabel.setBounds(20, 50, 100, 30);
		tokenPathField.setBounds(110, 50, 330, 30);
		saveButton.setBounds(110, 90, 120, 30);

		add(tokenNameLabel);
		add(tokenNameField);
		add(backButton);
		add(tokenPathLabel);
		add(tokenPathField);
		add(saveButton);

		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		// With no layout manager, the setBounds calls above decide where each component sits.
		setLayout(null);
		setVisible(true);
		
		// Focus is requested later on the event queue, once the panel can actually be displayed
		// and can therefore take focus.
		SwingUtilities.invokeLater(new Runnable() {
	        public void run() {
	        		tokenNameField.requestFocus();       	        	
	        }
		});
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getSource().equals(tokenPathField)) {
			// Only the right button (BUTTON3) opens the copy/cut/paste menu; other clicks fall
			// through.
			if (e.getButton() == MouseEvent.BUTTON3) {
				contextMenu.show(e.getComponent(), e.getX(), e.getY());
			}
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
		if (e.getSource().equals(backButton)) {
			backButton.setBackground(new Color(140, 140, 140));
			backButton.setForeground(Color.WHITE);
		}

		if (e.getSource().equals(saveButton)) {
			saveButton.setBackground(UiStyles.hoverColor);
			saveButton.setForeground(Color.BLACK);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (e.getSource().equals(backButton)) {
			backButton.setBackground(new Color(211, 211, 211));
			backButton.setForeground(Color.BLACK);
		}

		if (e.getSource().equals(saveButton)) {
			saveButton.setBackground(UiStyles.buttonColor);
			saveButton.setForeground(Color.BLACK);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(backButton)) {
			host.showSettingsPanel(false);
		}

		if (e.getSource().equals(saveButton)) {
			// Trimming makes a field that holds only spaces count as empty.
			String newTokenName = tokenNameField.getText().trim();
			String newTokenPath = tokenPathField.getText().trim();
			logger.debug("Inside save new token action.");
		
			// Each field gets its own border: red if empty, green if filled, so the user can see
			// which field is missing.
			if (newTokenName.isEmpty() || newTokenPath.isEmpty()) {

				// for red border empty text fields
				boolean isEmptyField = false;
				if (newTokenName.isEmpty()) {
					tokenNameField.setBorder(BorderFactory.createLineBorder(Color.RED));
					isEmptyField = true;
				} else {
					tokenNameField.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0)));
				}

				if (newTokenPath.isEmpty()) {
					tokenPathField.setBorder(BorderFactory.createLineBorder(Color.RED));
					isEmptyField = true;
				} else {
					tokenPathField.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0)));
				}
				
				//Show a message to fill up the empty fields.
				if(isEmptyField) {
					JOptionPane.showMessageDialog(TokenPanel.this, host.localizer.getMenu("textfield.empty.msg"),
							host.localizer.getMenu("common.warning.title"), JOptionPane.WARNING_MESSAGE);
					
				}
				
			} else {

				// Set normal border to textFields on sucessfull validation...
				tokenNameField.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0)));
				tokenPathField.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0)));

				// Backslashes become forward slashes before every use of the path, so a path typed
				// with either separator reaches validation, lookups and storage in the same form.
				// Example: C:\lib\x.dll becomes C:/lib/x.dll.
				if (isValidTokenName(newTokenName) && fileOperation.validateTokenPath(newTokenPath.replace("\\","/"))) {

					//Check whether the token name is unique or not.
					String errorMsg = "";
					List certList = null;

					// If tokenName already exists in recordFile...
					if (!fileOperation.isNewTokenName(newTokenName)) {
						errorMsg = host.localizer.getMenu("tokenexist.warning.msg");
					}
					//If tokenPath already exists in recordFile under different tokenName.
					else if (!fileOperation.isNewTokenPath(newTokenPath.replace("\\", "/"))) {
						// Names the token that already owns this path, looked up once for each
						// mention in the message.
						errorMsg = "This path is already associated with "
								+ fileOperation.getTokenNameByPath(newTokenPath.replace("\\", "/")) + " token.\nKindly choose the "
								+ fileOperation.getTokenNameByPath(newTokenPath.replace("\\", "/")) + " from existing tokens.";
					}
					
					//Fetch token's certificates. 
					if(errorMsg.length() == 0) {

						// The window that holds this panel becomes the owner of the modal
						// certificate dialog.
						JFrame parent = (JFrame) SwingUtilities.getWindowAncestor(this);
						try {
							certDialog = null;
							certList = dscService.getDscContentList(newTokenName, newTokenPath.replace("\\", "/"));
							
							// A null or empty list leaves certDialog null, which leads to the
							// no-certificate message below instead of a dialog.
							if (certList != null && !certList.isEmpty()) {
								// The constructor returns only after the user has answered the
								// dialog.
								certDialog = new CertListDialog(parent, certList, host);
							} 
							
							//If the user accepts the certificates of the new token, add it to the record file
							
							if (certDialog != null && certDialog.confirmed) {
								// The token is recorded only after the user has accepted its
								// certificates.
								fileOperation.addCustomToken(newTokenName, newTokenPath.replace("\\", "/"));
								fileOperation.setProcessType("custom");
								System.out.println("Token added successfully");
								logger.info("New token added successfully.");
								logger.debug("New token name : " + newTokenName);
								logger.debug("New token path : " + newTokenPath);
								JOptionPane.showMessageDialog(this, host.localizer.getMenu("tokenadded.success.msg"), host.localizer.getMenu("tokenadded.success.title"), JOptionPane.INFORMATION_MESSAGE);
								
								// The message's XXXXX placeholder is replaced by the token name.
								int confirm = JOptionPane.showConfirmDialog(this, host.localizer.getMenu("register.confirm1.msg").replace("XXXXX", newTokenName), host.localizer.getMenu("register.confirm.title"), JOptionPane.YES_NO_OPTION);

								if (confirm == JOptionPane.YES_OPTION) {
									// The token becomes the default only if the user answers Yes.
									fileOperation.setDefaultToken(newTokenName, newTokenPath.replace("\\", "/"));
									logger.info("Default Selected token : "+ newTokenName);
									logger.info("Default Selected token path : "+ newTokenPath);
								}
								// The fields are cleared only after a successful add, leaving the
								// form ready for another token.
								tokenNameField.setText("");
								tokenPathField.setText("");
								
							} else {
								
								// A null dialog means no certificates were found; a dialog that
								// exists means the user rejected them.
								if(certDialog == null) {
									JOptionPane.showMessageDialog(TokenPanel.this, host.localizer.getMenu("nocert.confirm.msg"),  host.localizer.getMenu("nocert.confirm.title"), JOptionPane.INFORMATION_MESSAGE);
								} else {
									System.out.println("Token not added");
									logger.info("Add New token declined.");
								}

							}
						} catch(ProviderException exc) {
							logger.debug(exc.getMessage(), e);
							JOptionPane.showMessageDialog(this, localizer.getMessage("dsc.dscu-22.msg"), "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
						} catch (InvalidPasswordException | CryptoDeviceException | SigningInterruptedException
								| LibraryConfigurationException exc) {
							logger.debug(exc.getMessage(), e);
							// The error code is the message text before the first colon, trimmed
							// and lower-cased, and it forms the message key. Example: "XYZ-9:
							// text" gives "xyz-9", so the key is "dsc.xyz-9.msg".
							String code = exc.getMessage().split(":")[0].trim().toLowerCase();
							JOptionPane.showMessageDialog(this, localizer.getMessage("dsc.".concat(code).concat(".msg")), "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
						} catch (DSCAppException exc) {
							logger.debug(exc.getMessage(), e);
							// Other application errors, and any unexpected exception below, all
							// show the same generic message.
							JOptionPane.showMessageDialog(this, localizer.getMessage("dsc.dscu-01.msg"), "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
						} catch (Exception exc) {
							logger.debug(exc.getMessage(), e);
							JOptionPane.showMessageDialog(this, localizer.getMessage("dsc.dscu-01.msg"), "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
						}
					} else {
						JOptionPane.showMessageDialog(this, errorMsg, host.localizer.getMenu("common.error.title"), JOptionPane.ERROR_MESSAGE);
					}
				} 
				else if(!isValidTokenName(newTokenName)) {
					JOptionPane.showMessageDialog(TokenPanel.this, host.localizer.getMenu("invalidchars.warning.msg"), host.localizer.getMenu("invalidchars.warning.title"),
							JOptionPane.ERROR_MESSAGE);
				}else {
					// The name passed, so the path failed validation; only the path field is
					// marked red.
					logger.debug(" Invalid Path. Kindly provide a valid path.");
					tokenPathField.setBorder(BorderFactory.createLineBorder(Color.RED));
					JOptionPane.showMessageDialog(TokenPanel.this, host.localizer.getMenu("invalidpath.warning.msg"),
							host.localizer.getMenu("invalidpath.warning.title"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	// Function to create a popup menu on right click...
	private PopupMenu createPopupMenu(boolean justPaste) {
		PopupMenu contextMenu = new PopupMenu();

		MenuItem selectAll = new MenuItem("Select All");
		MenuItem copy = new MenuItem("Copy");
		MenuItem cut = new MenuItem("Cut");
		MenuItem paste = new MenuItem("Paste");

		contextMenu.add(copy);
		contextMenu.addSeparator();
		contextMenu.add(cut);
		contextMenu.addSeparator();
		contextMenu.add(paste);
		contextMenu.addSeparator();
		contextMenu.add(selectAll);

		contextMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String menuAction = e.getActionCommand();

				if (menuAction.equalsIgnoreCase("Paste")) {
					// Every menu action works on the path field only, never on the name field.
					tokenPathField.paste();
				} else if (menuAction.equalsIgnoreCase("Copy")) {
					tokenPathField.copy();
				} else if (menuAction.equalsIgnoreCase("Cut")) {
					tokenPathField.cut();
				} else {
					tokenPathField.selectAll();
				}
			}
		});

		return contextMenu;
	}

	// Function to validate tokenName...
	private boolean isValidTokenName(String tokenName) {
		// Allows only ASCII letters, digits, underscore and hyphen. For example, "my_token-1"
		// passes and "my token" fails because of the space. The star would also accept an empty
		// name, but empty names are stopped before this check runs.
		final Pattern pattern = Pattern.compile("[a-zA-Z0-9_-]*");
		return pattern.matcher(tokenName).matches();
	}
}
