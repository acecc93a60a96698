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

/**
 * AddTokenPanel class is used to add a token.
 * The panel consists of UI components like labels, text fields, buttons & list box.
 * <ul>
 * <li> tokenCombo - JComboBox. </li>
 * <li> chooseLabel - JLabel. </li>
 * <li> nameLabel - JLabel. </li>
 * <li> nameField - JTextField. </li>
 * <li> saveButton - JButton. </li>
 * </ul>
 */
public class AddTokenPanel extends JPanel implements ActionListener, ItemListener, MouseListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(AddTokenPanel.class);

	private FileOperation fileOperation = FileOperation.getInstance();

	private JLabel chooseLabel;
	private JLabel nameLabel;
	
	private JTextField nameField;
	private JComboBox<TokenProp> tokenCombo;
	private JButton saveButton;
	
	/**
	 * Shared by all instances and replaced on each initComponents call; kept apart from
	 * TokenPanel2.tokens.
	 */
	public static TokenProp[] tokens = null;
	
	/**
	 * Constructor method to initialize the AddTokenPanel UI components.
	 */
	public AddTokenPanel() {
		initComponents();
	}
	
	/**
	 * initComponents() method used to initialize UI components - label, text box, list box, buttons & panel.
	 */
	public void initComponents() {
		tokenCombo = new JComboBox<TokenProp>();

		// Read with true, whereas TokenPanel2 reads with false, so the two combos may list
		// different entries.
		tokens = fileOperation.readTokens(true);
		
		// Built from the array, the model selects its first element, or nothing when the array is
		// empty.
		tokenCombo = new JComboBox<TokenProp>(new TokenListModel(tokens));
		tokenCombo.addItemListener(this);
		
		chooseLabel = new JLabel();
		
		nameLabel = new JLabel("Token Name");
		
		nameField = new JTextField();
		nameField.setVisible(true);
		
		saveButton = new JButton();

		nameField.setFont(UiStyles.bodySerifFont);
		// The tooltip is fixed English, unlike the localized texts of TokenPanel2.
		nameField.setToolTipText("Token name should include the actual token name.");
		
		chooseLabel.setText("Choose Token");
		chooseLabel.setFont(UiStyles.labelFont);
		
		nameLabel.setFont(UiStyles.labelFont);
		
		saveButton.setText("Save");
		saveButton.setBackground(UiStyles.buttonColor);
		saveButton.setFont(UiStyles.monoBoldFont);
		saveButton.setForeground(Color.BLACK);
		saveButton.setContentAreaFilled(false);
		saveButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		saveButton.setOpaque(true);
		saveButton.setVisible(true);
		// Registered only for the hover colours in mouseEntered and mouseExited.
		saveButton.addMouseListener(this);
		saveButton.addActionListener(this);
		
		chooseLabel.setBounds(20, 10, 110, 25);
		tokenCombo.setBounds(120, 10, 200, 25);
		
		nameLabel.setBounds(20, 40, 110, 25);
		nameField.setBounds(120, 40, 330, 25);
		
		saveButton.setBounds(110, 90, 120, 30);		
		
		add(chooseLabel);
		add(nameField);
		add(tokenCombo);
		add(nameLabel);
		add(saveButton);
		
		setBackground(Color.WHITE);
		
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		
		// Null layout, so the bounds above fix each component's position and size.
		setLayout(null);
		
		setVisible(true);
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		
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
		// The colour is reset in mouseExited. Both handlers set the same foreground, so only the
		// background changes.
		if (event.getSource().equals(saveButton)) {
			saveButton.setBackground(UiStyles.hoverColor);
			saveButton.setForeground(Color.BLACK);		
		}
	}

	/**
	 * mouseExited(MouseEvent event) method used to get mouse exit action on the panel.
	 * Once the mouse exit action performed then the background & foreground color will display on the panel.
	 * @param event Mouse exit action on the panel.
	 */
	@Override
	public void mouseExited(MouseEvent event) {
		if (event.getSource().equals(saveButton)) {
			saveButton.setBackground(UiStyles.buttonColor);
			saveButton.setForeground(Color.BLACK);		
		}
	} 

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource().equals(saveButton)) {
			
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		
	}
}
