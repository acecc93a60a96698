package in.gov.selteza.dsc7.ui;

import in.gov.selteza.dsc7.model.LanguageModel;

import javax.swing.DefaultComboBoxModel;

/**
 * LanguageListModel class extended by DefaultComboBoxModel, Used to create list of language collection.
 * <ul>
 * <li> serialVersionUID is constant. </li>
 * </ul>
 */
public class LanguageListModel extends DefaultComboBoxModel<LanguageModel> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor method of model collection.
	 * @param items LanguageModel[] properties.
	 */
	public LanguageListModel(LanguageModel[] items) {
		super(items);
	}
	
	/**
	 * getSelectedLanguage() method returns the selected language.
	 * @return Returns the selected language properties.
	 */
	public LanguageModel getSelectedLanguage() {
		return (LanguageModel) super.getSelectedItem();
	}
	
	/**
	 * getSelectedItem() method returns the selected language.
	 * @return Returns the selected language properties.
	 */
	@Override
	public Object getSelectedItem() {
		return getSelectedLanguage();
	}
}
