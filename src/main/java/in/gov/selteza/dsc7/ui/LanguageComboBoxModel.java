/*
 * Combo box model over a fixed LanguageModel array; getSelectedItem is overridden to return the
 * selection already cast to LanguageModel, sparing callers the cast.
 */
package in.gov.selteza.dsc7.ui;

import in.gov.selteza.dsc7.model.LanguageModel;

import javax.swing.DefaultComboBoxModel;

public class LanguageComboBoxModel extends DefaultComboBoxModel<LanguageModel> {

	private static final long serialVersionUID = 1L;

	public LanguageComboBoxModel(LanguageModel[] languageList) {
		super(languageList);
	}

	@Override
	public LanguageModel getSelectedItem() {
		LanguageModel selected = (LanguageModel)super.getSelectedItem();
		return selected;
	}	
}
