/*
 * Builds a language chooser panel with a label, a combo box filled from FileOperation's language
 * list, and a save button, all placed at fixed pixel positions. The combo starts on the stored
 * default locale. Saving stores the chosen code, has the owning SignerFrame reload fonts, locale
 * and button labels, and then re-reads this panel's own texts and fonts from the owner's localizer
 * and Theme.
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

	private SignerFrame owner;

	private JLabel label;

	private JComboBox<LanguageModel> languageCombo;

	private JButton saveButton;

	public LanguagePanel(SignerFrame aThis)
	{
		this.owner = aThis;

		// The owner's localizer must already be set up before this panel is built, because the
		// label text is read from it here.
		label = new JLabel(owner.localizer.getMenu("chooselang.label.text"));
		languageCombo = new JComboBox<LanguageModel>(
				new LanguageComboModel(FileOperation.getInstance().getLanguageList()));
		languageCombo.setFont(Theme.comboFont);

		// Runs after the combo is filled, because it searches the combo's items.
		selectDefaultLocale();

		label.setFont(Theme.labelFont);

		saveButton = new JButton(owner.localizer.getMenu("button.save.text"));
		saveButton.setFont(Theme.buttonFont);
		saveButton.setBackground(Theme.buttonColor);
		saveButton.setFont(Theme.buttonFont);
		saveButton.setForeground(Color.BLACK);
		saveButton.setContentAreaFilled(false); 
		saveButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		saveButton.setOpaque(true);
		saveButton.addActionListener(this);
		// Only entering and leaving matter here: the button is highlighted while the pointer is
		// over it.
		saveButton.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{ }
			@Override
			public void mousePressed(MouseEvent e)
			{ }
			@Override
			public void mouseExited(MouseEvent e)
			{
				saveButton.setBackground(Theme.buttonColor);
			}
			@Override
			public void mouseEntered(MouseEvent e)
			{
				saveButton.setBackground(Theme.buttonHoverColor);
			}
			@Override
			public void mouseClicked(MouseEvent e)
			{ }
		});
		// Keyboard focus uses the same highlight as hovering, so tabbing to the button looks the
		// same as pointing at it.
		saveButton.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusGained(FocusEvent fe)
			{
				saveButton.setBackground(Theme.buttonHoverColor);
				saveButton.setForeground(Color.BLACK);
			}

			@Override
			public void focusLost(FocusEvent fe)
			{
				saveButton.setBackground(Theme.buttonColor);
				saveButton.setForeground(Color.BLACK);
			}
		});

		// These absolute bounds only take effect because the layout is set to null below.
		label.setBounds(15, 10, 130, 30);
		languageCombo.setBounds(160, 10, 200, 30);
		saveButton.setBounds(110, 60, 120, 30);

		this.add(label);
		this.add(languageCombo);
		this.add(saveButton);

		this.setBackground(Color.WHITE);
		this.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		this.setLayout(null);
		this.setVisible(true);
	}

	/**
	 * Compares trimmed language codes, so a stored "hi " matches an item whose code is "hi". If
	 * several items match, the last one stays selected. If none match, the selection is left as it
	 * is. A null or empty stored locale selects index 0, which requires at least one item in the
	 * combo.
	 */
	private void selectDefaultLocale()
	{
		String defaultLocale = FileOperation.getInstance().getDefaultLocale();
		if (defaultLocale != null && !defaultLocale.isEmpty())
		{
			int items = languageCombo.getItemCount();
			for (int i = 0; i < items; i++)
			{
				if (languageCombo.getItemAt(i).getLanguageCode().trim()
						.equals(defaultLocale.trim()))
				{
					languageCombo.setSelectedIndex(i);
				}
			}
		}
		else
		{
			languageCombo.setSelectedIndex(0);
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == saveButton)
		{
			// Assumes an item is selected, as selectDefaultLocale arranges at construction.
			LanguageModel lm = (LanguageModel) languageCombo.getSelectedItem();
			// The code is trimmed before it is stored, but it is passed untrimmed to loadFonts.
			FileOperation.getInstance()
					.setDefaultLocale(lm.getLanguageCode().trim());
			owner.loadFonts(lm.getLanguageCode());
			owner.refreshLocale();
			// This runs after the owner's calls, so the localizer texts and Theme fonts it reads
			// reflect whatever loadFonts and refreshLocale changed.
			refreshTexts();
			owner.setButtonLabels();
		}
	}

	private void refreshTexts()
	{
		label.setFont(Theme.labelFont);
		saveButton.setFont(Theme.buttonFont);

		label.setText(owner.localizer.getMenu("chooselang.label.text"));
		saveButton.setText(owner.localizer.getMenu("button.save.text"));
	}
}
