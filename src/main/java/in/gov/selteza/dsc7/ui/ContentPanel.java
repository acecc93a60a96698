/*
 * Builds the token-selection panel: a combo of tokens read through FileOperation, a read-only
 * field showing the chosen token's path, an Add New button and a checkbox that registers the
 * chosen token as the default. Construction loads the list and then preselects the stored default
 * token. After that, combo changes go through itemStateChanged, which refreshes the path field and
 * the checkbox. Toggling the checkbox goes through confirmation dialogs before FileOperation saves
 * or clears the default and sets the process type. Index 0 of the combo is treated throughout as
 * no token chosen.
 */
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

public class ContentPanel extends JPanel implements ActionListener, MouseListener, ItemListener {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(ContentPanel.class);

	private JLabel tokenComboLabel;
	private JLabel selectedPathLabel;
	private JComboBox<TokenProp> tokenCombo;
	private JTextField tokenPath;
	private JButton addNewBtn;
	private JCheckBox prefCheck;

	private PopupMenu tokenPopup = null;
	private FileOperation fileOperation = FileOperation.getInstance();

	private SystemTray sysTray = null;
	private TrayIcon trayIcon = null;
	/**
	 * Public and static, so every ContentPanel shares it and each build replaces it with the array
	 * the combo was made from.
	 */
	public static TokenProp[] tokenList = null;
	private DSCServiceUI dscServiceUI;

	public ContentPanel(DSCServiceUI dscServiceUI) {
		this.dscServiceUI = dscServiceUI;
		initComponents();
	}

	public void initComponents() {
		tokenComboLabel = new JLabel();
		selectedPathLabel = new JLabel();
		tokenCombo = new JComboBox<TokenProp>();
		tokenPath = new JTextField();
		tokenPopup = addRightClick();
		addNewBtn = new JButton();

		tokenList = fileOperation.readTokens(false);
		tokenCombo = new JComboBox<TokenProp>(new CustomComboBoxModel(tokenList));
		// The listener is attached before selectDefaultToken runs, so the selection made there
		// also passes through itemStateChanged; prefCheck must already exist by then, because both
		// touch it.
		tokenCombo.addItemListener(this);
		tokenCombo.getBounds();
		tokenPath.setEditable(false);
		tokenPath.setVisible(true);
		tokenPath.setFont(UIConstants.TEXT_FONT_2);
		tokenPath.addMouseListener(this);
		// Adding the AWT popup makes the field its parent, which PopupMenu.show requires of the
		// origin component passed in mouseClicked.
		tokenPath.add(tokenPopup);

		prefCheck = new JCheckBox(dscServiceUI.localizer.getMenu("checkbox.register.msg"));

		selectDefaultToken();

		tokenComboLabel.setText(dscServiceUI.localizer.getMenu("label.selecttoken.text"));
		tokenComboLabel.setFont(UIConstants.LABEL_FONT_1);

		selectedPathLabel.setText(dscServiceUI.localizer.getMenu("label.tokenpath.text"));
		selectedPathLabel.setFont(UIConstants.LABEL_FONT_1);

		addNewBtn.setText(dscServiceUI.localizer.getMenu("button.addnew.text"));
		addNewBtn.setMargin(new Insets(0, 0, 0, 0));
		addNewBtn.setBackground(UIConstants.BUTTON_1);
		addNewBtn.setFont(UIConstants.BUTTON_FONT_1_MAC);
		addNewBtn.setForeground(Color.BLACK);
		addNewBtn.setContentAreaFilled(false);
		addNewBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		addNewBtn.setOpaque(true);
		addNewBtn.addMouseListener(this);
		addNewBtn.addActionListener(this);

		prefCheck.setBackground(Color.WHITE);
		prefCheck.setFont(UIConstants.TEXT_FONT_1);
		prefCheck.addActionListener(this);

		// Pixel positions hold only because the layout is set to null below: rows sit at y 10, 50
		// and 90, and the button's right edge (320 + 120) lines up with the path field's (110 +
		// 330).
		tokenComboLabel.setBounds(15, 10, 100, 30);
		tokenCombo.setBounds(110, 10, 200, 30);
		tokenCombo.setPreferredSize(new Dimension(200, 30));
		addNewBtn.setBounds(320, 10, 120, 30);
		selectedPathLabel.setBounds(15, 50, 100, 30);
		tokenPath.setBounds(110, 50, 330, 30);
		prefCheck.setBounds(15, 90, 235, 30);

		add(tokenComboLabel);
		add(tokenCombo);
		add(addNewBtn);
		add(selectedPathLabel);
		add(tokenPath);
		add(prefCheck);

		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		setLayout(null);
		setVisible(true);
	}

	/**
	 * Returns the matched path or an empty string. When a default name is stored, every item with
	 * that name is selected in turn, so with duplicate names the last one wins, and with no match
	 * the selection is left alone. With no stored name it selects index 0, which needs at least
	 * one item.
	 */
	private String selectDefaultToken() {
		String tokenPathStr = "";
		TokenProp defaultSelectedToken = fileOperation.getDefaultToken();

		if (defaultSelectedToken.getTokenName() != null && !defaultSelectedToken.getTokenName().isEmpty()) {
			int itemCount = tokenCombo.getItemCount();

			for (int i = 0; i < itemCount; i++) {
				TokenProp item = tokenCombo.getItemAt(i);
				if (item.getTokenName().equals(defaultSelectedToken.getTokenName())) {
					tokenCombo.setSelectedIndex(i);
					tokenPathStr = item.getTokenPath();
					tokenPath.setText(tokenPathStr);
					tokenPath.setVisible(true);
					tokenPath.setToolTipText(tokenPathStr);
					prefCheck.setSelected(true);
				}
			}
		} else {
			tokenCombo.setSelectedIndex(0);
		}
		return tokenPathStr;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a right-button click (BUTTON3) opens the Copy/Select All popup, placed at the
		// pointer.
		if (e.getSource().equals(tokenPath)) {
			if (e.getButton() == MouseEvent.BUTTON3) {
				tokenPopup.show(e.getComponent(), e.getX(), e.getY());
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
		if (e.getSource().equals(addNewBtn)) {
			addNewBtn.setBackground(UIConstants.BUTTON_1_HOVER);
			addNewBtn.setForeground(Color.BLACK);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (e.getSource().equals(addNewBtn)) {
			addNewBtn.setBackground(UIConstants.BUTTON_1);
			addNewBtn.setForeground(Color.BLACK);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// With a custom option array, picking the first button returns 0, which equals YES_OPTION;
		// the second returns 1 and closing returns CLOSED_OPTION, so only the first opens the add
		// panel.
		if (e.getSource().equals(addNewBtn)) {
			Object[] options = { dscServiceUI.localizer.getMenu("button.continue.text"),
					dscServiceUI.localizer.getMenu("button.abort.text") };
			int status = JOptionPane.showOptionDialog(this, dscServiceUI.localizer.getMenu("driver.warning.msg"),
					dscServiceUI.localizer.getMenu("driver.warning.title"), JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE, null, options, options[0]);

			if (status == JOptionPane.YES_OPTION) {
				dscServiceUI.showAddPanel(true);
			}
		}

		if (e.getSource().equals(prefCheck)) {
			// The action event arrives after the box has toggled, so isSelected gives the new
			// state. Each refusal below unticks the box again, so it stays ticked only after
			// setDefaultToken ran.
			if (prefCheck.isSelected()) {
				if (tokenCombo.getSelectedIndex() != 0) {
					TokenProp selectedItem = (TokenProp) tokenCombo.getSelectedItem();
					if (fileOperation.validateTokenPath(selectedItem.getTokenPath())) {
						String confirmRawMsg = dscServiceUI.localizer.getMenu("register.confirm1.msg");
						// Keep only the text around the first placeholder, then fill in the token name
						String[] msg = confirmRawMsg.split("XXXXX");
						// For example, "Use XXXXX as default?" splits into "Use " and " as
						// default?", is rebuilt with the marker, and the marker then becomes the
						// token name.
						String confirmMsg = msg[0] + "XXXXX" + (msg.length > 1 ? msg[1] : "");
						confirmMsg = confirmMsg.replace("XXXXX", selectedItem.getTokenName());
						int isDefault = JOptionPane.showConfirmDialog(this, confirmMsg,
								dscServiceUI.localizer.getMenu("register.confirm.title"),
								JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

						if (isDefault == JOptionPane.YES_OPTION) {
							fileOperation.setDefaultToken(selectedItem.getTokenName(), selectedItem.getTokenPath());
							fileOperation.setProcessType("custom");
							logger.info("Default Selected token : " + selectedItem.getTokenName());
							logger.info("Default Selected token path : " + selectedItem.getTokenPath());
							if (sysTray != null) {
								sysTray.remove(trayIcon);
							}
						} else {
							fileOperation.setProcessType("auto");
							prefCheck.setSelected(false);
						}
					} else {
						prefCheck.setSelected(false);
						JOptionPane.showMessageDialog(this, dscServiceUI.localizer.getMenu("pathnotfound.error.msg"),
								dscServiceUI.localizer.getMenu("pathnotfound.error.title"), JOptionPane.ERROR_MESSAGE);
					}
				} else {
					prefCheck.setSelected(false);
					JOptionPane.showMessageDialog(this, dscServiceUI.localizer.getMenu("choosetoken.warning.msg"),
							dscServiceUI.localizer.getMenu("choosetoken.warning.title"), JOptionPane.ERROR_MESSAGE);
				}
			} else {
				// Unticking asks only when a token path is in use; otherwise nothing is saved and
				// the box stays clear. Declining re-ticks it, and confirming stores an empty name
				// and path and sets the process type to auto.
				TokenProp usedToken = fileOperation.getUsedToken();
				if (usedToken.getTokenPath() != null && !usedToken.getTokenPath().isEmpty()) {
					int restart = JOptionPane.showConfirmDialog(this,
							dscServiceUI.localizer.getMenu("conf.unload.warning.msg"),
							dscServiceUI.localizer.getMenu("conf.unload.warning.title"),
							JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					if (restart == JOptionPane.YES_OPTION) {
						fileOperation.setDefaultToken("", "");
						fileOperation.setProcessType("auto");
					} else {
						prefCheck.setSelected(true);
					}
				}
			}
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Runs for both the DESELECTED and SELECTED events of one change and reads the current
		// selection each time, so both calls end the same. A non-zero item ticks the box only if
		// its name equals the stored default name.
		if (e.getSource() == tokenCombo) {
			TokenProp selectedObject = (TokenProp) tokenCombo.getSelectedItem();
			if (tokenCombo.getSelectedIndex() == 0) {
				tokenPath.setText("");
				prefCheck.setSelected(false);
				tokenPath.setToolTipText(null);
			} else {
				tokenPath.setText(selectedObject.getTokenPath());
				tokenPath.setToolTipText(selectedObject.getTokenPath());
				tokenPath.setEditable(false);
				tokenPath.grabFocus();
				TokenProp defaultToken = fileOperation.getDefaultToken();
				if (defaultToken.getTokenName().equals(selectedObject.getTokenName())) {
					prefCheck.setSelected(true);
				} else {
					prefCheck.setSelected(false);
				}
			}
		}
	}

	/**
	 * Commands are matched against the item labels, because an AWT MenuItem's action command
	 * defaults to its label; a renamed label must be renamed here too.
	 */
	public PopupMenu addRightClick() {
		PopupMenu menu = new PopupMenu();
		MenuItem selectAll = new MenuItem("Select All");
		MenuItem copy = new MenuItem("Copy");

		menu.add(copy);
		menu.addSeparator();
		menu.add(selectAll);

		menu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();

				if (command.equalsIgnoreCase("Copy")) {
					tokenPath.copy();
				} else if (command.equalsIgnoreCase("Select All")) {
					tokenPath.selectAll();
				}
			}
		});
		return menu;
	}

}
