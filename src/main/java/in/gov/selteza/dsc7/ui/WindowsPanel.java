/*
 * Empty JPanel subclass declaring only serialVersionUID.
 */
package in.gov.selteza.dsc7.ui;

import javax.swing.JPanel;

public class WindowsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

}
