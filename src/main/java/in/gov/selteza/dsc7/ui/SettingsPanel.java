/*
 * Builds a scroll pane, positioned with fixed pixel bounds, that holds a language combo box filled
 * from FileOperation's language list and a save button. On construction the combo selects the
 * stored default locale, falling back to the first entry. Pressing save stores the chosen language
 * code, trimmed, as the default locale. It then has DSCServiceUI reload fonts and refresh its main
 * panel, rereads this panel's label and button text and fonts, and finally refreshes the dialog
 * locale.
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

/**
 * Class creates settings panel with a language selection combo box and a
 * button that saves the chosen language.
 */
public class SettingsPanel extends JScrollPane implements ActionListener {

	private static final long serialVersionUID = 1L;
	private DSCServiceUI dscServiceUI;
	private JLabel comboLabel;
	private JComboBox<LanguageModel> langCombo;
	private JButton saveSettingBtn;

	public SettingsPanel(DSCServiceUI dscServiceUI) {

		this.dscServiceUI = dscServiceUI;

		comboLabel = new JLabel(dscServiceUI.localizer.getMenu("chooselang.label.text"));
		// setSelectedLanguage selects index 0 when no default locale is stored, so the language
		// list must hold at least one entry.
		langCombo = new JComboBox<>(new LanguageComboBoxModel(
				FileOperation.getInstance().getLanguageList()));

		langCombo.setFont(UIConstants.SETTINGS_COMBO_FONT);
		// Must run after langCombo is created, since it reads and changes the combo's selection.
		setSelectedLanguage();
		comboLabel.setFont(UIConstants.LABEL_FONT_1);

		saveSettingBtn = new JButton(dscServiceUI.localizer.getMenu("button.save.text"));

		saveSettingBtn.setFont(UIConstants.BUTTON_FONT_1);
		saveSettingBtn.setBackground(UIConstants.BUTTON_1);
		saveSettingBtn.setFont(UIConstants.BUTTON_FONT_1);
		saveSettingBtn.setForeground(Color.BLACK);
		saveSettingBtn.setContentAreaFilled(false);
		saveSettingBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
		saveSettingBtn.setOpaque(true);

		saveSettingBtn.addActionListener(this);

		// Hover and focus both toggle the background between BUTTON_1 and BUTTON_1_HOVER, so mouse
		// and keyboard users see the same highlight.
		saveSettingBtn.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {
			}

			@Override
			public void mousePressed(MouseEvent e) {
			}

			@Override
			public void mouseExited(MouseEvent e) {

				saveSettingBtn.setBackground(UIConstants.BUTTON_1);

			}

			@Override
			public void mouseEntered(MouseEvent e) {

				saveSettingBtn.setBackground(UIConstants.BUTTON_1_HOVER);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});

		saveSettingBtn.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {

				saveSettingBtn.setBackground(UIConstants.BUTTON_1_HOVER);
				saveSettingBtn.setForeground(Color.BLACK);

			}

			@Override
			public void focusLost(FocusEvent e) {

				saveSettingBtn.setBackground(UIConstants.BUTTON_1);
				saveSettingBtn.setForeground(Color.BLACK);
			}
		});

		// These absolute positions take effect only because the layout is set to null below; for
		// example, the button spans x 110 to 230 and y 60 to 90.
		comboLabel.setBounds(15, 10, 130, 30);
		langCombo.setBounds(160, 10, 200, 30);
		saveSettingBtn.setBounds(110, 60, 120, 30);

		add(comboLabel);
		add(langCombo);
		add(saveSettingBtn);

		this.setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 1));
		setLayout(null);
		setVisible(true);
	}

	// set last selected language
	private void setSelectedLanguage() {
		String defaultLanguage = FileOperation.getInstance().getDefaultLocale();
		if (defaultLanguage == null || defaultLanguage.isEmpty()) {
			langCombo.setSelectedIndex(0);
		} else {
			int itemCount = langCombo.getItemCount();
			// The loop does not stop at the first match, so if two codes are equal after trimming,
			// the later one stays selected. If nothing matches, the combo keeps its existing
			// selection.
			for (int i = 0; i < itemCount; i++) {
				LanguageModel item = langCombo.getItemAt(i);
				if (item.getLanguageCode().trim()
						.equals(defaultLanguage.trim())) {
					langCombo.setSelectedIndex(i);
				}
			}
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the save button registers this listener, but the source check keeps events from any
		// other source ignored.
		if (e.getSource() == saveSettingBtn) {
			LanguageModel language = (LanguageModel) langCombo
					.getSelectedItem();
			FileOperation.getInstance().setDefaultLocale(
					language.getLanguageCode().trim());
			// initFonts receives the untrimmed code, while the stored locale is the trimmed one.
			dscServiceUI.initFonts(language.getLanguageCode());
			dscServiceUI.refreshMainPanel();
			// Rereads fonts from UIConstants' non-final static fields and text from the localizer,
			// so the labels switch to the newly chosen language.
			refreshComponents();
			
			dscServiceUI.refreshDialogLocale();
		}
	}

	// Refresh components
	private void refreshComponents() {

		comboLabel.setFont(UIConstants.LABEL_FONT_1);
		saveSettingBtn.setFont(UIConstants.BUTTON_FONT_1);

		comboLabel.setText(dscServiceUI.localizer.getMenu("chooselang.label.text"));
		saveSettingBtn.setText(dscServiceUI.localizer.getMenu("button.save.text"));

	}
}
