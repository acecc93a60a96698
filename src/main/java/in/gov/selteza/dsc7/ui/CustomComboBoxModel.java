/*
 * Combo model over a TokenProp array; getSelectedItem returns TokenProp instead of the inherited
 * Object, so callers of the model skip the cast.
 */
package in.gov.selteza.dsc7.ui;

import in.gov.selteza.dsc7.model.TokenProp;

import javax.swing.DefaultComboBoxModel;

public class CustomComboBoxModel extends DefaultComboBoxModel<TokenProp> {

	private static final long serialVersionUID = 1L;

	public CustomComboBoxModel(TokenProp[] tokenList) {
		super(tokenList);
	}

	@Override
	public TokenProp getSelectedItem() {
		TokenProp selected = (TokenProp) super.getSelectedItem();
		return selected;
	}

}
