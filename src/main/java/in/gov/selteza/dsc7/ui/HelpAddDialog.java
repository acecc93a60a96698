package in.gov.selteza.dsc7.ui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Modal dialog showing the add-token help, opened by a double-click on the help tab. Like
 * SettingsDialog, the constructor blocks in setVisible until the dialog closes.
 */
public class HelpAddDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public HelpAddDialog(JFrame frame, DSCServiceUI parent) {
		super(frame, parent.localizer.getMenu("tabpane.add.title"), true);
		this.setSize(600, 400);
		this.add(new HelpAddPanel(parent));
		Dimension frameSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation((frameSize.width - this.getWidth()) / 2, (frameSize.height - this.getHeight()) / 2);
		this.setResizable(false);
		this.setVisible(true);
	}
}
