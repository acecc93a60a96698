package in.gov.selteza.dsc7.ui;

import in.gov.selteza.dsc7.model.TokenProp;
import in.gov.selteza.dsc7.util.FileOperation;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * TokenPanel2 class is used to select & register a default token.
 * The panel consists of UI components like labels, text fields, buttons, checkbox, popup menu.
 * <ul>
 * <li> addButton - JButton add a token</li>
 * <li> tokenCombo - JComboBox list of usb tokens</li>
 * <li> pathField - JTextField usbtoken path</li>
 * <li> tokenLabel - JLabel text display</li>
 * <li> pathLabel - JLabel text display</li>
 * <li> popupMenu - PopupMenu</li>
 * <li> registerBox - JCheckBox</li>
 * <li> systemTray - SystemTray</li>
 * <li> trayIcon - TrayIcon</li>
 * </ul>
 */
public class TokenPanel2 extends JPanel implements ActionListener, ItemListener, MouseListener {
	
	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(TokenPanel2.class);
	
	private JLabel tokenLabel;
	private JLabel pathLabel;
	private JComboBox<TokenProp> tokenCombo;
	private JTextField pathField;
	private JButton addButton;
	private JCheckBox registerBox;
	private PopupMenu popupMenu = null;
	
	private FileOperation fileOperation = FileOperation.getInstance();
	
	private SystemTray systemTray = null;
	private TrayIcon trayIcon = null;
	
	/**
	 * Shared by all instances; each call to initComponents replaces it with a fresh read.
	 */
	public static TokenProp[] tokens = null;
	
	private MainFrame owner;
	
	/**
	 * Constructor method to initialize the panel UI components.
	 * @param owner Object of MainFrame
	 */
	public TokenPanel2(MainFrame owner) {
		this.owner = owner;
		
		initComponents();
	}
	
	/**
	 * initComponents() method used to initialize UI components - label, text box, list box, buttons & panel.
	 */
	public void initComponents() {
		tokenLabel = new JLabel();
		pathLabel = new JLabel();
		tokenCombo = new JComboBox<TokenProp>();
		
		pathField = new JTextField();
		
		popupMenu = createPopupMenu();
		
		addButton = new JButton();
		
		// The list read here becomes the combo model. Throughout this class index 0 is treated as
		// "no token chosen", so the list is expected to start with that entry.
		tokens = fileOperation.readTokens(false);
		
		tokenCombo = new JComboBox<TokenProp>(new TokenListModel(tokens));
		// The listener is attached before selectDefaultToken runs, so its selection change reaches
		// itemStateChanged. That handler touches registerBox, which is why registerBox is created
		// before that call.
		tokenCombo.addItemListener(this);
		tokenCombo.getBounds();
		
		
		pathField.setEditable(false);
		pathField.setVisible(true);
		pathField.setFont(UiStyles.bodySerifFont);
		pathField.addMouseListener(this);
		// The AWT popup must be added to the field it is shown over.
		pathField.add(popupMenu);
		
		registerBox = new JCheckBox(owner.localizer.getMenu("checkbox.register.msg"));
		
		selectDefaultToken();
		
		tokenLabel.setText(owner.localizer.getMenu("label.selecttoken.text"));
		tokenLabel.setFont(UiStyles.labelFont);
		
		pathLabel.setText(owner.localizer.getMenu("label.tokenpath.text"));
		pathLabel.setFont(UiStyles.labelFont);
		
		addButton.setText(owner.localizer.getMenu("button.addnew.text"));
		addButton.setMargin(new Insets(0, 0, 0, 0));
		addButton.setBackground(UiStyles.buttonColor);
		addButton.setFont(UiStyles.smallSerifFont);
		addButton.setForeground(Color.BLACK);
		addButton.setContentAreaFilled(false);
		addButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		addButton.setOpaque(true);
		addButton.addMouseListener(this);
		addButton.addActionListener(this);
		
		registerBox.setBackground(Color.WHITE);
		registerBox.setFont(UiStyles.headingFont);
		registerBox.addActionListener(this);
		
		tokenLabel.setBounds(15, 10, 100, 30);
		tokenCombo.setBounds(110, 10, 200, 30);
		tokenCombo.setPreferredSize(new Dimension(200, 30));
		
		addButton.setBounds(320, 10, 120, 30);
		
		pathLabel.setBounds(15, 50, 100, 30);
		pathField.setBounds(110, 50, 330, 30);
		
		registerBox.setBounds(15, 90, 235, 30);
		
		add(tokenLabel);
		add(tokenCombo);
		add(addButton);
		add(pathLabel);
		add(pathField);
		add(registerBox);
		
		setBackground(Color.WHITE);
		
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		
		// Null layout, so the bounds set above are the final positions and sizes.
		setLayout(null);
		
		setVisible(true);
	}
	
	/**
	 * selectDefaultToken() method used to show the default token setting on the panel.
	 * @return Return the path of the default token, or an empty string.
	 */
	private String selectDefaultToken() {
		
		String defPath = "";
		
		// Assumed non-null; only its name is tested.
		TokenProp usedTokenProp = fileOperation.getDefaultToken();

		if ((usedTokenProp.getTokenName() != null) && (!usedTokenProp.getTokenName().isEmpty())) {
			
			int itemcount = tokenCombo.getItemCount();
			
			// There is no break, so if several items share the name, the last one stays selected.
			for (int i = 0; i < itemcount; ++i) {
				
				TokenProp tokenprop = tokenCombo.getItemAt(i);
				
				// Every item, including the one at index 0, needs a non-null name here.
				if (tokenprop.getTokenName().equals(usedTokenProp.getTokenName())) {
					tokenCombo.setSelectedIndex(i);
					defPath = tokenprop.getTokenPath();
					pathField.setText(defPath);
					pathField.setVisible(true);
					pathField.setToolTipText(defPath);
					registerBox.setSelected(true);
				}
			}
		} else {
			// Throws IllegalArgumentException when the list is empty.
			tokenCombo.setSelectedIndex(0);
		}
		
		return defPath;
	}
	
	/**
	 * mouseClicked(MouseEvent event) method used to get mouse clicked action on the panel.
	 * Once the path field is right-clicked the pop-up menu will display.  
	 * @param event Mouse click on the panel.
	 */
	@Override
	public void mouseClicked(MouseEvent event) {
		// BUTTON3 is the right mouse button.
		if (event.getSource().equals(pathField) && (event.getButton() == MouseEvent.BUTTON3)) {
			popupMenu.show(event.getComponent(), event.getX(), event.getY());
		}
	}
	
	@Override
	public void mousePressed(MouseEvent event) {
		
	}
	
	@Override
	public void mouseReleased(MouseEvent event) {
		
	}
	
	/**
	 * mouseEntered(MouseEvent event) method used to get mouse hovered action on the panel.
	 * Once the mouse hovered action performed then the background & foreground color will display on the panel.
	 * @param event Mouse hovered on the panel.
	 */
	@Override
	public void mouseEntered(MouseEvent event) {
		if (event.getSource().equals(addButton)) {
			addButton.setBackground(UiStyles.hoverColor);
			addButton.setForeground(Color.BLACK);
		}
	}
	
	/**
	 * mouseExited(MouseEvent event) method used to get mouse exit action on the panel.
	 * Once the mouse exit action performed then the background & foreground color will display on the panel.
	 * @param event Mouse exit action on the panel.
	 */
	@Override
	public void mouseExited(MouseEvent event) {
		if (event.getSource().equals(addButton)) {
			addButton.setBackground(UiStyles.buttonColor);
			addButton.setForeground(Color.BLACK);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(addButton)) {
			
			// Continue is option 0, which equals YES_OPTION. Abort and closing the dialog
			// (CLOSED_OPTION, -1) both leave settings unchanged.
			Object[] options = { owner.localizer.getMenu("button.continue.text"), owner.localizer.getMenu("button.abort.text") };

			int confirm = JOptionPane.showOptionDialog(this, owner.localizer.getMenu("driver.warning.msg"),
					owner.localizer.getMenu("driver.warning.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
					options, options[0]);

			if (confirm == JOptionPane.YES_OPTION) {
				owner.showSettingsPanel(true);
			}
		}
		
		// The action fires after the checkbox has toggled, so isSelected() is the new state. Every
		// refusal below reverts it by hand.
		if (event.getSource().equals(registerBox)) {
			
			if(registerBox.isSelected()) {
				if (tokenCombo.getSelectedIndex() != 0) {
					
					TokenProp tokenprop = (TokenProp) tokenCombo.getSelectedItem();
					
					// Checks path of the token exixtance.
					if (fileOperation.validateTokenPath(tokenprop.getTokenPath())) {
						
						// Only the first placeholder is filled. "Register XXXXX?" splits into
						// "Register " and "?", is rejoined and becomes "Register TokenA?". With no
						// placeholder the name is appended at the end, and text after a second
						// placeholder is dropped.
						String[] messages = owner.localizer.getMenu("register.confirm1.msg").split("XXXXX");
						
						if (JOptionPane.showConfirmDialog(this, (messages[0] + "XXXXX" + (messages.length > 1 ? messages[1] : ""))
								.replace("XXXXX", tokenprop.getTokenName()), owner.localizer.getMenu("register.confirm.title"),
								JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
							
							// Register token.
							fileOperation.setDefaultToken(tokenprop.getTokenName(), tokenprop.getTokenPath());

							fileOperation.setProcessType("custom");
							
							logger.info("Default Selected token : " + tokenprop.getTokenName());
							logger.info("Default Selected token path : " + tokenprop.getTokenPath());
							
							if (systemTray != null) {
								systemTray.remove(trayIcon);
							}
						} else {
							// Declining sets the process type to "auto" without touching the
							// stored default token.
							fileOperation.setProcessType("auto");
							registerBox.setSelected(false);
						}
					} else {
						registerBox.setSelected(false);
						JOptionPane.showMessageDialog(this, owner.localizer.getMenu("pathnotfound.error.msg"), owner.localizer.getMenu("pathnotfound.error.title"),
								JOptionPane.ERROR_MESSAGE);
					}
				} else {
					registerBox.setSelected(false);
					JOptionPane.showMessageDialog(this, owner.localizer.getMenu("choosetoken.warning.msg"), owner.localizer.getMenu("choosetoken.warning.title"),
							JOptionPane.ERROR_MESSAGE);
				}
			} else {
				
				// Unchecking reads getUsedToken, not getDefaultToken. With no stored path, nothing
				// is asked or cleared.
				TokenProp tokenprop = fileOperation.getUsedToken();
				
				if((tokenprop.getTokenPath() != null) && (!tokenprop.getTokenPath().isEmpty())) {
					if (JOptionPane.showConfirmDialog(this, owner.localizer.getMenu("conf.unload.warning.msg"), owner.localizer.getMenu("conf.unload.warning.title"),
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
						// Empty name and path clear the registration.
						fileOperation.setDefaultToken("", "");
						fileOperation.setProcessType("auto");
					} else {
						registerBox.setSelected(true);
					}
				}
			}
		}
	}
	
	/**
	 * itemStateChanged(ItemEvent event) method used to show the path of the token selected in the list.
	 * @param event Object of ItemEvent 
	 */
	@Override
	public void itemStateChanged(ItemEvent event) {
		// Runs for both the DESELECTED and the SELECTED event of one change. It reads the current
		// selection, so both runs give the same result.
		if (event.getSource() == tokenCombo) {
			
			TokenProp tokenprop = (TokenProp) tokenCombo.getSelectedItem();

			// setSelected does not fire an ActionEvent, so these checkbox changes never trigger
			// the register or unregister dialogs.
			if (tokenCombo.getSelectedIndex() == 0) {
				pathField.setText("");
				registerBox.setSelected(false);
				pathField.setToolTipText(null);
			} else {
				pathField.setText(tokenprop.getTokenPath());
				pathField.setToolTipText(tokenprop.getTokenPath());
				pathField.setEditable(false);
				pathField.grabFocus();
				// The stored default name must be non-null here.
				if (fileOperation.getDefaultToken().getTokenName().equals(tokenprop.getTokenName())) {
					registerBox.setSelected(true);
				} else {
					registerBox.setSelected(false);
				}
			}
		}
	}
	
	/**
	 * A MenuItem without its own action command reports its label, so the strings compared below
	 * must match the item labels.
	 */
	public PopupMenu createPopupMenu() {
		
        PopupMenu popupMenu = new PopupMenu();
        
        MenuItem selectItem = new MenuItem("Select All");
        
        MenuItem copyItem = new MenuItem("Copy");
        
        popupMenu.add(copyItem);
        
        popupMenu.addSeparator();
        
        popupMenu.add(selectItem);
        
        popupMenu.addActionListener(new ActionListener() {
    		@Override
    		public void actionPerformed(ActionEvent ae) {
    			String command = ae.getActionCommand();
    			if(command.equalsIgnoreCase("Copy")) {
    				pathField.copy();
    			} else if(command.equalsIgnoreCase("Select All")) {
    				pathField.selectAll();
    			}
    		}
    	});

        return popupMenu;
    }	
}
