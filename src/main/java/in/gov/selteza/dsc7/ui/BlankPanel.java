/*
 * An empty JPanel subclass that adds nothing beyond its serial version.
 */
package in.gov.selteza.dsc7.ui;

import javax.swing.JPanel;

/**
 * The Class BlankPanel.
 */
public class BlankPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
}
