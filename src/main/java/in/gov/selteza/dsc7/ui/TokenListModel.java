package in.gov.selteza.dsc7.ui;

import in.gov.selteza.dsc7.model.TokenProp;

import javax.swing.DefaultComboBoxModel;

/**
 * TokenListModel class extended by DefaultComboBoxModel, Used to create list of token collection.
 * <ul>
 * <li> serialVersionUID is constant. </li>
 * </ul>
 */
public class TokenListModel extends DefaultComboBoxModel<TokenProp> {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor method of model collection.
	 * @param items TokenProp[] properties.
	 */
	public TokenListModel(TokenProp[] items) {
		super(items);
	}
	
	/**
	 * getSelectedToken() method returns the selected token.
	 * @return Returns the selected token properties.
	 */
	public TokenProp getSelectedToken() {
		// The super call reaches the stored selection; calling getSelectedItem here would recurse
		// into the override below.
		return (TokenProp) super.getSelectedItem();
	}
	
	/**
	 * getSelectedItem() method returns the selected token.
	 * @return Returns the selected token properties.
	 */
	@Override
	public Object getSelectedItem() {
		// Delegates so both accessors return the same object.
		return getSelectedToken();
	}
}
