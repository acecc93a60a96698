/*
 * Lets the user pick the interface language from a combo box and save it. The constructor fills
 * the combo from FileOperation's language list, preselects the stored default locale, and places a
 * label, the combo and a Save button at fixed pixel positions. Pressing Save stores the chosen
 * code through FileOperation. It then asks the owning MainFrame to apply fonts and reload its
 * language and option-pane texts, and relabels this panel from owner.localizer.
 */
package in.gov.selteza.dsc7.ui;

import in.gov.selteza.dsc7.model.LanguageModel;
import in.gov.selteza.dsc7.util.FileOperation;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class LanguagePanel extends JScrollPane implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private MainFrame owner;
	private JLabel chooseLabel;
	private JComboBox<LanguageModel> languageCombo;
	private JButton saveButton;
	
	public LanguagePanel(MainFrame parent)
	{
		this.owner = parent;
		chooseLabel = new JLabel(owner.localizer.getMenu("chooselang.label.text"));
		
		languageCombo = new JComboBox<>(new LanguageListModel(FileOperation.getInstance().getLanguageList()));
		// languageComboFont starts as null in UiStyles, and a null font makes the combo take its
		// font from its parent.
		languageCombo.setFont(UiStyles.languageComboFont);
		
		selectDefaultLanguage();
		
		chooseLabel.setFont(UiStyles.labelFont);
		saveButton = new JButton(owner.localizer.getMenu("button.save.text"));
		saveButton.setFont(UiStyles.monoBoldFont);
		saveButton.setBackground(UiStyles.buttonColor);
		saveButton.setFont(UiStyles.monoBoldFont);
		saveButton.setForeground(Color.BLACK);
		// With the look-and-feel content fill turned off but the button still opaque, a flat
		// background colour shows, which the hover and focus listeners below swap.
		saveButton.setContentAreaFilled(false);
		saveButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		saveButton.setOpaque(true);
		saveButton.addActionListener(this);
		
		saveButton.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {  }
			public void mousePressed(MouseEvent e) {  }
			public void mouseExited(MouseEvent e)
			{
				saveButton.setBackground(UiStyles.buttonColor);
			}
			public void mouseEntered(MouseEvent e)
			{
				saveButton.setBackground(UiStyles.hoverColor);
			}
			public void mouseClicked(MouseEvent e) {  }
		});
		
		saveButton.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e)
			{
				saveButton.setBackground(UiStyles.hoverColor);
				saveButton.setForeground(Color.BLACK);
				
			}
			public void focusLost(FocusEvent e)
			{
				saveButton.setBackground(UiStyles.buttonColor);
				saveButton.setForeground(Color.BLACK);
			}
		});
		// The bounds are absolute pixels because the layout is set to null below; without them the
		// components would have zero size.
		chooseLabel.setBounds(15,10,130,30);
		languageCombo.setBounds(160,10,200,30);
		saveButton.setBounds(110,60,120,30);
		add(chooseLabel);
		add(languageCombo);
		add(saveButton);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY,1));
		setLayout(null);
		setVisible(true);
	}
	
	/**
	 * Compares the stored default with each entry's trimmed language code; with no stored default,
	 * the first entry is chosen. The loop does not stop at a match, so with duplicate codes the
	 * last one wins, and with no match the selection is left unchanged.
	 */
	private void selectDefaultLanguage()
	{
		String defaultLocale = FileOperation.getInstance().getDefaultLocale();
		
		if( defaultLocale == null || defaultLocale.isEmpty() )
			languageCombo.setSelectedIndex(0);
		else{
			LanguageModel model = null;
			int count = languageCombo.getItemCount();
			for( int i = 0; i < count; i++ )
			{
				model = languageCombo.getItemAt(i);
				if( model.getLanguageCode().trim().equals(defaultLocale.trim()) )
					languageCombo.setSelectedIndex(i);
			}
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()== saveButton)
		{
			// The trimmed code is saved so that it matches the trimmed comparison in
			// selectDefaultLanguage.
			LanguageModel selected = (LanguageModel) languageCombo.getSelectedItem();
			FileOperation.getInstance().setDefaultLocale(selected.getLanguageCode().trim());
			owner.applyLocaleFonts(selected.getLanguageCode());
			owner.refreshLanguage();
			// Runs after the owner's refresh and re-reads the UiStyles fonts and owner.localizer
			// texts rather than holding copies, so changes made there show here.
			refreshTexts();
			owner.setOptionPaneTexts();
		}
	}

	private void refreshTexts()
	{
		chooseLabel.setFont(UiStyles.labelFont);
		saveButton.setFont(UiStyles.monoBoldFont);
		
		chooseLabel.setText(owner.localizer.getMenu("chooselang.label.text"));
		saveButton.setText(owner.localizer.getMenu("button.save.text"));
	}
}
