/*
 * Lets the user register a named token with a file path and check that certificates can be read
 * from it before storing it. Save trims both fields and marks empty ones red and filled ones
 * green. It then checks the name against a character pattern and the path through FileOperation,
 * and rejects a name or path that is already stored. Next it asks DscService for the certificates
 * at that path. A CertListDialog is built only when certificates come back, and its CONFIRM_ADD
 * flag decides whether the token is stored, marked "custom" and optionally made the default. Back
 * hands control to DSCServiceUI.showAddPanel(false).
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

public class AddNewPanel extends JPanel implements ActionListener, MouseListener {

	/**
	 * dscService loads the certificate list and this localizer resolves error messages by code;
	 * labels and dialog texts come from dscServiceUI.localizer instead.
	 */
	DscService dscService = new FactoryManager();
	Localizer localizer = new Localizer();
	
	private static final Logger logger = LogManager.getLogger(AddNewPanel.class);
	private FileOperation fileOperation = FileOperation.getInstance();
	
	/**
	 * Set to null before each lookup, so a dialog from an earlier save cannot decide the outcome
	 * of the current one.
	 */
	CertListDialog certListDialog = null;
	private JLabel newTokenPathLabel;
	private JLabel newTokenLabel;
    private JTextField newToken;
    private JTextField newTokenPath;
    private JButton backBtn;
    private JButton saveBtn;
    /**
     * One popup attached to the path field only; mouseClicked shows it on a right-click there.
     */
    private PopupMenu tokenPopup;
    
    private DSCServiceUI dscServiceUI;

    /**
     * dscServiceUI must be set before initComponents runs, because every label and tooltip text is
     * read through its localizer.
     */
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
        newToken.setFont(UIConstants.TEXT_FONT_1);
        newTokenPath.setFont(UIConstants.TEXT_FONT_1);
        newToken.setToolTipText(dscServiceUI.localizer.getMenu("textfield.add.tooltip"));
        // Tab order runs from the name field to the path field to Save; backBtn is made
        // unfocusable further down, so keyboard focus never lands on it.
        newToken.setNextFocusableComponent(newTokenPath);
        newTokenPath.setNextFocusableComponent(saveBtn);
        tokenPopup = addRightClick(false);
        newTokenPath.add(tokenPopup);
        newTokenPath.addMouseListener(this);
        newTokenPathLabel.setText(dscServiceUI.localizer.getMenu("label.tokenpath.text"));
        newTokenPathLabel.setFont(UIConstants.LABEL_FONT_1);
        newTokenLabel.setText(dscServiceUI.localizer.getMenu("label.tokenname.text"));
        newTokenLabel.setFont(UIConstants.LABEL_FONT_1);
        backBtn.setText(dscServiceUI.localizer.getMenu("button.back.text"));
        backBtn.setBackground(new java.awt.Color(211, 211, 211));
        backBtn.setFocusable(false);
        backBtn.setFont(UIConstants.BUTTON_FONT_1);
        backBtn.setForeground(Color.BLACK);
        backBtn.setContentAreaFilled(false);
        backBtn.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        backBtn.setOpaque(true);
        backBtn.addMouseListener(this);
        backBtn.addActionListener(this);
        saveBtn.setText(dscServiceUI.localizer.getMenu("button.save.text"));
        saveBtn.setBackground(UIConstants.BUTTON_1);
        saveBtn.setFont(UIConstants.BUTTON_FONT_1);
        saveBtn.setForeground(Color.BLACK);
        saveBtn.setContentAreaFilled(false);
        saveBtn.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        saveBtn.setOpaque(true);
        saveBtn.setVisible(true);
        saveBtn.addMouseListener(this);
        saveBtn.addActionListener(this);
        // Focus reuses the hover colours, so keyboard focus on Save looks the same as mouse hover.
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
        // These absolute bounds only take effect because setLayout(null) below turns off the
        // layout manager.
        newTokenLabel.setBounds(20,10,100,30);
        newToken.setBounds(110,10,200,30);
        backBtn.setBounds(320,10,120,30);
        newTokenPathLabel.setBounds(20, 50, 100, 30);
        newTokenPath.setBounds(110, 50, 330, 30);
        saveBtn.setBounds(110, 90, 120, 30);
        add(newTokenLabel);
        add(newToken);
        add(backBtn);
        add(newTokenPathLabel);
        add(newTokenPath);
        add(saveBtn);
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
        setLayout(null);
        setVisible(true);
        
        // The focus request is queued on the event thread so it runs after the panel has been
        // added and shown; a component that is not yet displayable can ignore an immediate
        // request.
        SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				newToken.requestFocus();
			}
		});
    }

	@Override
	public void mouseClicked(MouseEvent e) {
		// BUTTON3 is the right button on a standard mouse; other buttons, and clicks on any other
		// component, do nothing.
		if(e.getSource().equals(newTokenPath) && e.getButton() == MouseEvent.BUTTON3){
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
		// The back button turns darker grey with white text on hover, and mouseExited restores
		// grey 211,211,211 with black text.
		if(e.getSource().equals(backBtn)){
            backBtn.setBackground(new java.awt.Color(140, 140, 140));
            backBtn.setForeground(Color.WHITE);
        }
		if(e.getSource().equals(saveBtn)){
            saveBtn.setBackground(UIConstants.BUTTON_1_HOVER);
            saveBtn.setForeground(Color.BLACK);
        }
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if(e.getSource().equals(backBtn)){
            backBtn.setBackground(new java.awt.Color(211, 211, 211));
            backBtn.setForeground(Color.BLACK);
        }
		if(e.getSource().equals(saveBtn)){
			saveBtn.setBackground(UIConstants.BUTTON_1);
            saveBtn.setForeground(Color.BLACK);
        }
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// An event comes from only one of the buttons, so at most one of these two independent
		// branches runs.
		if(e.getSource().equals(backBtn)) {
			dscServiceUI.showAddPanel(false);
		}
		if(e.getSource().equals(saveBtn)) {
			
			String tokenName = newToken.getText().trim();
			String tokenPath = newTokenPath.getText().trim();
			logger.debug("Inside save new token action.");
			// Both fields are coloured in one pass, so with both empty each turns red and a single
			// warning is shown.
			if (tokenName.isEmpty() || tokenPath.isEmpty()) {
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
					JOptionPane.showMessageDialog(this,  dscServiceUI.localizer.getMenu("textfield.empty.msg"), dscServiceUI.localizer.getMenu("common.warning.title"), JOptionPane.WARNING_MESSAGE);
				}
			}else {
				newToken.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0)));
				newTokenPath.setBorder(BorderFactory.createLineBorder(new Color(0, 102, 0)));
				// Backslashes become forward slashes before every path check, lookup and store, so
				// "C:\t\a.dll" and "C:/t/a.dll" are compared and saved as the same path.
				if (validTokenName(tokenName) && fileOperation.validateTokenPath(tokenPath.replace("\\", "/"))) {
					String msg = "";
					// The name is checked first; a path clash is reported only for a new name, and
					// the message names the token that already owns the path.
					if(!fileOperation.isNewTokenName(tokenName)) {
						msg=dscServiceUI.localizer.getMenu("tokenexist.warning.msg");
					} else if(!fileOperation.isNewTokenPath(tokenPath.replace("\\", "/"))) {
						msg="This path is already associated with "+fileOperation.getTokenNameByPath(tokenPath.replace("\\", "/"))+" token."
								+"\nKindly choose the "+fileOperation.getTokenNameByPath(tokenPath.replace("\\", "/"))+" from existing tokens.";
					}
					// An empty msg means neither the name nor the path clashed.
					if(msg.length() == 0) {
						
						// This cast succeeds only when the panel sits inside a JFrame; the frame
						// becomes the parent of the certificate dialog.
						JFrame topFrame =(JFrame) SwingUtilities.getWindowAncestor(this);
						
						try {
							List<CertListResponse.CertificateDetails> certList = dscService.getDscContentList(tokenName, tokenPath.replace("\\", "/"));
							certListDialog = null;
							// A null or empty list leaves certListDialog null, which selects the
							// no-certificate notice below rather than the declined branch.
							if (certList != null && !certList.isEmpty()) {
								certListDialog = new CertListDialog(topFrame, certList, dscServiceUI);
							} 
							// CONFIRM_ADD is read straight after the dialog is built, giving three
							// outcomes: confirmed stores the token, no dialog shows the
							// no-certificate notice, and a dialog without confirmation is only
							// logged as declined.
							if(certListDialog!= null && certListDialog.CONFIRM_ADD) {
								fileOperation.addCustomToken(tokenName, tokenPath.replace("\\", "/"));
								fileOperation.setProcessType("custom");
								logger.info("New token added successfully.");
								logger.debug("New token name : "+tokenName);
								logger.debug("New token path : "+tokenPath);
								JOptionPane.showMessageDialog(this, dscServiceUI.localizer.getMenu("tokenadded.success.msg"), dscServiceUI.localizer.getMenu("tokenadded.success.title"), JOptionPane.INFORMATION_MESSAGE);
								String confirmMsg = dscServiceUI.localizer.getMenu("register.confirm1.msg");
								// The localized text carries the placeholder XXXXX, which is
								// replaced with the token name.
								confirmMsg = confirmMsg.replace("XXXXX", tokenName);
								int isDefault = JOptionPane.showConfirmDialog(this, confirmMsg, dscServiceUI.localizer.getMenu("register.confirm.title"), JOptionPane.YES_NO_OPTION);
								// 0 is JOptionPane.YES_OPTION; answering No or closing the dialog
								// leaves the default token unchanged.
								if(isDefault == 0) {
									fileOperation.setDefaultToken(tokenName, tokenPath.replace("\\", "/"));
									logger.info("Default Selected token : " + tokenName);
									logger.info("Default Selected token path : " + tokenPath);
								}
								// The fields are cleared only after a successful add, so a
								// declined or failed attempt keeps the input for another try.
								newToken.setText("");
								newTokenPath.setText("");
							} else if(certListDialog == null) {
								JOptionPane.showMessageDialog(this, dscServiceUI.localizer.getMenu("nocert.confirm.msg"), dscServiceUI.localizer.getMenu("nocert.confirm.title"), JOptionPane.INFORMATION_MESSAGE);
							} else {
								logger.info("Add New token declined.");
							}
						} catch (ProviderException ex) {
							logger.debug(ex.getMessage(), ex);
							JOptionPane.showMessageDialog(this, localizer.getMessage("dsc.dscu-22.msg"), "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
						} catch(InvalidPasswordException | CryptoDeviceException | SigningInterruptedException | LibraryConfigurationException ex) {
							logger.debug(ex.getMessage(), ex);
							// The message key is built from the text before the first colon, so a
							// message "DSCU-05: detail" gives the key "dsc.dscu-05.msg"; a message
							// without a colon uses the whole trimmed, lower-cased text.
							String errorCode = ex.getMessage().split(":")[0].trim().toLowerCase();
							String errorMsg = localizer.getMessage("dsc."+errorCode+".msg");
							JOptionPane.showMessageDialog(this, errorMsg, "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
						} catch(DSCAppException ex) {
							logger.debug(ex.getMessage(), ex);
							String errorMsg = localizer.getMessage("dsc.dscu-01.msg");
							JOptionPane.showMessageDialog(this, errorMsg, "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
						} catch(Exception ex) {
							logger.debug(ex.getMessage(), ex);
							String errorMsg = localizer.getMessage("dsc.dscu-01.msg");
							JOptionPane.showMessageDialog(this, errorMsg, "Error: Adding new token", JOptionPane.ERROR_MESSAGE);
						}
					}
					else {
						JOptionPane.showMessageDialog(this, 
								msg
								, dscServiceUI.localizer.getMenu("common.error.title"),
								JOptionPane.ERROR_MESSAGE);
					}  
				} else if(!validTokenName(tokenName)) {
					JOptionPane.showMessageDialog(this, 
							dscServiceUI.localizer.getMenu("invalidchars.warning.msg")
							, dscServiceUI.localizer.getMenu("invalidchars.warning.title"),
							JOptionPane.ERROR_MESSAGE);
				} else {
					logger.debug(" Invalid Path. Kindly provide a valid path.");
					// Only the path field turns red here, replacing the green border set just
					// above.
					newTokenPath.setBorder(BorderFactory.createLineBorder(Color.RED));
					JOptionPane.showMessageDialog(this, dscServiceUI.localizer.getMenu("invalidpath.warning.msg"), dscServiceUI.localizer.getMenu("invalidpath.warning.title"), JOptionPane.ERROR_MESSAGE);
				}
			}

		}
		
	}
	
	/**
	 * Builds the Copy, Cut, Paste and Select All popup with one listener on the menu that
	 * dispatches by action command; any command not matched falls through to select all.
	 */
	private PopupMenu addRightClick(boolean onlyCopy){
        PopupMenu menu = new PopupMenu();
        MenuItem selectAll=new MenuItem("Select All");
        MenuItem copy=new MenuItem("Copy");
        MenuItem cut=new MenuItem("Cut");
        MenuItem paste=new MenuItem("Paste");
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
                // A MenuItem's action command defaults to its label, so renaming an item changes
                // which branch it reaches.
                if (command.equalsIgnoreCase("Paste")) {
                	newTokenPath.paste();
                } else if (command.equalsIgnoreCase("Copy")) {
                	newTokenPath.copy();

                } else if (command.equalsIgnoreCase("Cut")) {
                	newTokenPath.cut();

                } else {
                	newTokenPath.selectAll();
                }
            }
        });

        return menu;
    }
	
	/**
	 * Matches only ASCII letters, digits, underscore and hyphen. Because of the *, the empty
	 * string also matches, but actionPerformed rejects empty names first. The pattern is compiled
	 * anew on each call.
	 */
	private boolean validTokenName(String tokenName) {
        Pattern regex = Pattern.compile("[a-zA-Z0-9_-]*");
        java.util.regex.Matcher matcher = regex.matcher(tokenName);
        return matcher.matches();
    }
	
}
