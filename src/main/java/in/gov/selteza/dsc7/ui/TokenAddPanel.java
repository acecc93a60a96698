/*
 * Provides a panel where the user enters a name and a library path for a new token and saves it.
 * On Save, the input is checked in stages: both fields must be non-blank, the name must match the
 * allowed pattern, the path must pass `FileOperation` validation, and neither the name nor the
 * path may already be registered. It then asks `DscService` for the token's certificates and shows
 * them in a modal `CertListDialog`. Only if the user confirms there is the token stored, after
 * which the user may make it the default. The panel is its own action and mouse listener and tells
 * its components apart by event source. The Back button returns control to the owning
 * `SignerFrame`.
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
import in.gov.selteza.dsc7.xml.response.CertListResponse;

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

public class TokenAddPanel extends JPanel implements ActionListener, MouseListener {
	
	/**
	 * Reads the certificate list from the token during save. Its checked exceptions are mapped to
	 * localized error messages in `actionPerformed`.
	 */
	DscService dscService = new FactoryManager();
	/**
	 * This panel-local localizer supplies error texts through `getMessage`. Labels and prompts
	 * come from `owner.localizer` through `getMenu`.
	 */
	Localizer localizer = new Localizer();
	private static final Logger logger = LogManager.getLogger(TokenAddPanel.class);

	private FileOperation fileOperation = FileOperation.getInstance(); 
	CertListDialog certDialog = null;

	private JLabel pathLabel;
	private JLabel nameLabel;
	private JTextField nameField;
	private JTextField pathField;
	private JButton backButton;
	private JButton saveButton;
	private PopupMenu popupMenu;
	
	private SignerFrame owner = null;

	public TokenAddPanel(SignerFrame owner) {
		this.owner = owner;
		initComponents();
	}
	
	public void initComponents() {

		pathLabel = new JLabel();
		nameLabel = new JLabel();
	
		nameField = new JTextField();
		pathField = new JTextField();
		pathField.setVisible(true);
		backButton = new JButton();
		saveButton = new JButton();
		
		nameField.setFont(Theme.fieldFont);
		pathField.setFont(Theme.fieldFont);

		nameField.setToolTipText(owner.localizer.getMenu("textfield.add.tooltip"));
		// Sets the Tab order to name field, then path field, then Save button.
		nameField.setNextFocusableComponent(pathField);
		pathField.setNextFocusableComponent(saveButton);
	    // The copy/cut/paste menu is attached to the path field and opened by a right click in
	    // `mouseClicked`.
	    popupMenu = createPopupMenu(false);
		pathField.add(popupMenu);
		pathField.addMouseListener(this);

		pathLabel.setText(owner.localizer.getMenu("label.tokenpath.text"));
		pathLabel.setFont(Theme.labelFont);

		nameLabel.setText(owner.localizer.getMenu("label.tokenname.text"));
		nameLabel.setFont(Theme.labelFont);
	

		backButton.setText(owner.localizer.getMenu("button.back.text"));
		backButton.setBackground(new Color(211, 211, 211));
		backButton.setFocusable(false);
		backButton.setFont(Theme.buttonFont);
		backButton.setForeground(Color.BLACK);
		backButton.setContentAreaFilled(false);
		backButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		backButton.setOpaque(true);
		backButton.addMouseListener(this);
		backButton.addActionListener(this);

		saveButton.setText(owner.localizer.getMenu("button.save.text"));
		saveButton.setBackground(Theme.saveButtonColor);
		saveButton.setFont(Theme.buttonFont);
		saveButton.setForeground(Color.BLACK);
		saveButton.setContentAreaFilled(false);
		saveButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		saveButton.setOpaque(true);
		saveButton.setVisible(true);
		saveButton.addMouseListener(this);
		saveButton.addActionListener(this);
		// Gives the Save button its hover colours while it has keyboard focus. A user tabbing to
		// it then gets the same cue that `mouseEntered` gives for the mouse.
		saveButton.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent event) {
            	saveButton.setBackground(Theme.saveButtonHoverColor);
        		saveButton.setForeground(Color.BLACK);
            }
            @Override
            public void focusLost(FocusEvent event) {
            	saveButton.setBackground(Theme.saveButtonColor);
        		saveButton.setForeground(Color.BLACK);
            }
        });

		nameLabel.setBounds(20, 10, 100, 30);
		nameField.setBounds(110, 10, 200, 30);
		backButton.setBounds(320, 10, 120, 30);
		pathLabel.setBounds(20, 50, 100, 30);
		pathField.setBounds(110, 50, 330, 30);
		saveButton.setBounds(110, 90, 120, 30);
		
		add(nameLabel);
		add(nameField);
		add(backButton);
		add(pathLabel);
		add(pathField);
		add(saveButton);
		
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		// With no layout manager, the bounds set above are used as absolute positions inside the
		// panel.
		setLayout(null);
		setVisible(true);
		
		// The focus request is deferred to a later pass of the event queue, after the panel has
		// been added and shown. A request made before the field is displayable would have no
		// effect.
		SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	nameField.requestFocus();
            }
		});  
		
	}
	
	@Override
	public void mouseClicked(MouseEvent e) { 
		// Only a right click (`BUTTON3`) on the path field opens the menu, at the click position.
		if(e.getSource().equals(pathField) && e.getButton()==MouseEvent.BUTTON3) {
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	@Override
	public void mousePressed(MouseEvent e) { }

	@Override
	public void mouseReleased(MouseEvent e) { }

	@Override
	public void mouseEntered(MouseEvent e) { 
		if (e.getSource().equals(backButton)) {
			backButton.setBackground(new Color(140, 140, 140));
			backButton.setForeground(Color.WHITE);
		}
		if(e.getSource().equals(saveButton)) {
			saveButton.setBackground(Theme.saveButtonHoverColor);
    		saveButton.setForeground(Color.BLACK);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) { 
		if (e.getSource().equals(backButton)) {
			backButton.setBackground(new Color(211, 211, 211));
			backButton.setForeground(Color.BLACK);
		}
		if(e.getSource().equals(saveButton)) {
			saveButton.setBackground(Theme.saveButtonColor);
    		saveButton.setForeground(Color.BLACK);
		}
	}
	
    @Override
    public void actionPerformed(ActionEvent e) {
    	if(e.getSource().equals(backButton)) {
    		owner.showPanel(false);
    	}
    	if(e.getSource().equals(saveButton)) {
    		// Both values are trimmed, so input made only of spaces counts as blank and takes the
    		// warning branch below.
    		String tokenName = nameField.getText().trim();
    		String tokenpath = pathField.getText().trim();
			logger.debug("Inside save new token action.");
    		if ( !tokenName.isEmpty() && ! tokenpath.isEmpty() ) {
    			nameField.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0)));
    			pathField.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0)));
    			// Backslashes become forward slashes before every path check, lookup and store.
    			// For example, "C:\tok\lib.dll" is handled as "C:/tok/lib.dll", so both spellings
    			// of one path compare equal.
    			if(isValidTokenName(tokenName) && fileOperation.validateTokenPath(tokenpath.replace("\\", "/"))) {
    				String validateMessage = "";
    				// The name is checked for uniqueness before the path, so a clash on both
    				// reports only the name. An empty `validateMessage` means both are new.
    				if (!fileOperation.isNewTokenName(tokenName)) {
    					validateMessage = owner.localizer.getMenu("tokenexist.warning.msg");
    				} else if (!fileOperation.isNewTokenPath(tokenpath.replace("\\", "/"))) {
    					validateMessage = "This path is already associated with "+fileOperation.getTokenNameByPath(tokenpath.replace("\\", "/"))+" token.\nKindly choose the "+fileOperation.getTokenNameByPath(tokenpath.replace("\\", "/"))+" from existing tokens."; 
    				}
    				if (validateMessage.length() == 0) { 
    					JFrame ownerFrame = (JFrame) SwingUtilities.getWindowAncestor(this);
    					try {
    						// A dialog left from an earlier save must not count as confirmation for this token
    						certDialog = null;
    						// Any failure here, including one raised while the dialog is built,
    						// lands in the catch blocks below. In that case the token is not
    						// stored.
    						List<CertListResponse.CertificateDetails> certificates = dscService.getDscContentList(tokenName, tokenpath.replace("\\", "/"));
    						// A null or empty list leaves `certDialog` null, which leads to the
    						// no-certificate message instead of the dialog.
    						if (certificates != null && !certificates.isEmpty()) {
    							// The modal dialog's constructor blocks until the user chooses.
    							// `confirmed` is therefore already settled when the next line
    							// reads it.
    							certDialog = new CertListDialog(ownerFrame, certificates, owner);
    						}
    						if (certDialog != null && certDialog.confirmed) {
    							fileOperation.addCustomToken(tokenName, tokenpath.replace("\\", "/"));
    							fileOperation.setProcessType("custom");
    							logger.info("New token added successfully.");
    							logger.debug("New token name : "+tokenName);
    							logger.debug("New token path : "+tokenpath);
    							JOptionPane.showMessageDialog(this, owner.localizer.getMenu("tokenadded.success.msg"), owner.localizer.getMenu("tokenadded.success.title"), JOptionPane.INFORMATION_MESSAGE);  
    							// The localized prompt holds the placeholder "XXXXX", which is
    							// replaced by the token name. For a token "mytoken", the prompt
    							// names "mytoken".
    							if (JOptionPane.showConfirmDialog(this, owner.localizer.getMenu("register.confirm1.msg").replace("XXXXX", tokenName), owner.localizer.getMenu("register.confirm.title"), JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
    								fileOperation.setDefaultToken(tokenName, tokenpath.replace("\\", "/"));
        							logger.info("Default Selected token : "+tokenName);
        							logger.info("Default Selected token path : "+tokenpath);
    							}
    							// The fields are cleared only after a successful add. On decline,
    							// on the no-certificate message or on an error, the input stays
    							// for another try.
    							nameField.setText("");
    							pathField.setText("");
    						} else if (certDialog == null) {
    							JOptionPane.showMessageDialog(this, owner.localizer.getMenu("nocert.confirm.msg"), owner.localizer.getMenu("nocert.confirm.title"), JOptionPane.INFORMATION_MESSAGE); 
    						} else {
    							logger.info("Add New token declined.");
    						}
    					} catch (ProviderException dx) {
    						// A `ProviderException` from the token layer always maps to the fixed
    						// message key `dsc.dscu-22.msg`.
    						logger.debug(dx.getMessage(), e);
    						JOptionPane.showMessageDialog(this, localizer.getMessage("dsc.dscu-22.msg"), "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
    					} catch (InvalidPasswordException | CryptoDeviceException | SigningInterruptedException | LibraryConfigurationException bx) {
    						logger.debug(bx.getMessage(), e);
    						// The message key is built from the text before the first colon,
    						// trimmed and lowercased. For example, "DSCU-05: bad PIN" gives
    						// "dscu-05" and the key `dsc.dscu-05.msg`.
    						String errorCode = bx.getMessage().split(":")[0].trim().toLowerCase();
    						JOptionPane.showMessageDialog(this, localizer.getMessage("dsc."+errorCode+".msg"), "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
    					} catch (DSCAppException cx) {
    						logger.debug(cx.getMessage(), e);
    						JOptionPane.showMessageDialog(this, localizer.getMessage("dsc.dscu-01.msg"), "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
    					} catch (Exception ax) {
    						logger.debug(ax.getMessage(), e);
    						JOptionPane.showMessageDialog(this, localizer.getMessage("dsc.dscu-01.msg"), "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
    					} 
    				} else {
    					JOptionPane.showMessageDialog(this, validateMessage, owner.localizer.getMenu("common.error.title"), JOptionPane.ERROR_MESSAGE);					
    				}
    			} else if(!isValidTokenName(tokenName)) {
    				JOptionPane.showMessageDialog(this, owner.localizer.getMenu("invalidchars.warning.msg"), owner.localizer.getMenu("invalidchars.warning.title"), JOptionPane.ERROR_MESSAGE);			
    			} else {
    				logger.debug(" Invalid Path. Kindly provide a valid path.");
    				pathField.setBorder(BorderFactory.createLineBorder(Color.RED));
    				JOptionPane.showMessageDialog(this, owner.localizer.getMenu("invalidpath.warning.msg"), owner.localizer.getMenu("invalidpath.warning.title"), JOptionPane.ERROR_MESSAGE);
    			}
    		} else {
    			// Each blank field gets a red border and each filled one a green border. The user
    			// can then see which of the two to fill before the shared warning appears.
    			boolean blank = false;
    			if (tokenName.isEmpty()) {
    				nameField.setBorder(BorderFactory.createLineBorder(Color.RED));
    				blank = true;
    			} else {
    				nameField.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0)));
    			}
    			if (tokenpath.isEmpty()) {
    				pathField.setBorder(BorderFactory.createLineBorder(Color.RED));
    				blank = true;
    			} else {
    				pathField.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0)));
    			}
    			if(blank) {
    				JOptionPane.showMessageDialog(this, owner.localizer.getMenu("textfield.empty.msg"), owner.localizer.getMenu("common.warning.title"), JOptionPane.WARNING_MESSAGE);
    			}
    		}
    	}
    }
    
    /**
     * The menu's action command is compared case-insensitively with the item labels. Any command
     * other than Paste, Copy or Cut falls through to select all. Every action works on the path
     * field only. The boolean argument is not read.
     */
    private PopupMenu createPopupMenu(boolean isOptionalEnabled) {

		PopupMenu pMenu = new PopupMenu();
		MenuItem selectall = new MenuItem("Select All");
		MenuItem copy = new MenuItem("Copy");
		MenuItem cut = new MenuItem("Cut");
		MenuItem paste = new MenuItem("Paste");
		pMenu.add(copy);
		pMenu.addSeparator();
		pMenu.add(cut);
		pMenu.addSeparator();
		pMenu.add(paste);
		pMenu.addSeparator();
		pMenu.add(selectall);
		pMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();
				if (command.equalsIgnoreCase("Paste"))
					pathField.paste();
				else if (command.equalsIgnoreCase("Copy"))
					pathField.copy();
				else if (command.equalsIgnoreCase("Cut"))
					pathField.cut();
				else
					pathField.selectAll();
			}
		});
		return pMenu;
	}
    
    // Token names may contain only letters, digits, underscores and hyphens
    private boolean isValidTokenName(String str) {
        // The `*` also accepts an empty string, but blank names are rejected earlier. The trailing
        // "-" in the class is a literal hyphen, so "my_token-1" passes and "my token" fails
        // because of its space.
        Pattern p = Pattern.compile("[a-zA-Z0-9_-]*");
        Matcher m = p.matcher(str);
        return m.matches();
    }
}
