/*
 * A modal settings window, 600x400, that holds a SettingsPanel for the given DSCServiceUI; its
 * title comes from the parent's localizer and it is centred on the screen.
 */
package in.gov.selteza.dsc7.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class SettingsDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	public SettingsDialog(JFrame frame,DSCServiceUI parent )
	{
		super (frame, parent.localizer.getMenu("settings.dialog.title"), true);
		this.setSize(600, 400);
		this.add(new SettingsPanel(parent));
		Dimension frameSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation((frameSize.width - this.getWidth()) / 2, (frameSize.height - this.getHeight()) / 2);
		this.setResizable(false);
		this.setBackground(Color.RED);
		this.setIconImage(new ImageIcon(getClass().getResource("/images/settings-24x24.png")).getImage());
		// Because the dialog is modal, showing it here blocks the constructor until the window is
		// closed.
		this.setVisible(true);
	}

}
