/*
 * Builds a fixed-position form for editing a token: a combo filled from
 * FileOperation.readTokens(true), a token-name field, and a Save button whose colour changes on
 * hover. Everything is created and placed once, in initComponents, which the constructor calls;
 * the mouse and item handlers only react afterwards.
 */
package in.gov.selteza.dsc7.ui;

import in.gov.selteza.dsc7.model.TokenProp;
import in.gov.selteza.dsc7.util.FileOperation;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EditTokenPanel extends JPanel implements ActionListener, MouseListener, ItemListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(EditTokenPanel.class);

	private FileOperation fileOperation = FileOperation.getInstance();

	private JLabel comboLabel;
	private JLabel tokenNameLabel;
	private JTextField tokenName;
	private JComboBox<TokenProp> tokenCombo;
	private JButton saveBtn;
	/**
	 * Public and static, so every EditTokenPanel shares it and each construction overwrites it
	 * with the list just read.
	 */
	public static TokenProp[] tokenList = null;

	public EditTokenPanel() {
		initComponents();
	}

	public void initComponents() {
		tokenCombo = new JComboBox<TokenProp>();
		tokenList = fileOperation.readTokens(true);
		// Built over the loaded array; this instance replaces the combo made just above, and only
		// this one gets the listener and is added to the panel.
		tokenCombo = new JComboBox<TokenProp>(new CustomComboBoxModel(tokenList));
		tokenCombo.addItemListener(this);

		comboLabel = new JLabel();
		tokenNameLabel = new JLabel("Token Name");
		tokenName = new JTextField();
		tokenName.setVisible(true);
		saveBtn = new JButton();

		tokenName.setFont(UIConstants.TEXT_FONT_2);
		tokenName.setToolTipText("Token name should include the actual token name.");

		comboLabel.setText("Choose Token");
		comboLabel.setFont(UIConstants.LABEL_FONT_1);

		tokenNameLabel.setFont(UIConstants.LABEL_FONT_1);

		saveBtn.setText("Save");
		saveBtn.setBackground(UIConstants.BUTTON_1);
		saveBtn.setFont(UIConstants.BUTTON_FONT_1);
		saveBtn.setForeground(Color.BLACK);
		saveBtn.setContentAreaFilled(false);
		saveBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		saveBtn.setOpaque(true);
		saveBtn.setVisible(true);
		saveBtn.addMouseListener(this);
		saveBtn.addActionListener(this);

		// Absolute positions, which hold because the layout is set to null at the end: labels at x
		// 20, inputs at x 120, rows at y 10 and 40, each 25 high, leaving a 5-pixel gap, and Save
		// lower at y 90.
		comboLabel.setBounds(20, 10, 110, 25);
		tokenCombo.setBounds(120, 10, 200, 25);

		tokenNameLabel.setBounds(20, 40, 110, 25);
		tokenName.setBounds(120, 40, 330, 25);

		saveBtn.setBounds(110, 90, 120, 30);

		add(comboLabel);
		add(tokenName);
		add(tokenCombo);
		add(tokenNameLabel);
		add(saveBtn);

		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		setLayout(null);
		setVisible(true);
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Hover swaps the background to BUTTON_1_HOVER and mouseExited restores BUTTON_1; because the
	 * button is opaque with its content area unfilled, that background is the colour shown.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		if (e.getSource().equals(saveBtn)) {
			saveBtn.setBackground(UIConstants.BUTTON_1_HOVER);
			saveBtn.setForeground(Color.BLACK);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (e.getSource().equals(saveBtn)) {
			saveBtn.setBackground(UIConstants.BUTTON_1);
			saveBtn.setForeground(Color.BLACK);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(saveBtn)) {

		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {

	}

}
