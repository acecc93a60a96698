/*
 * Builds the main tabbed pane: a settings tab always, plus add and about tabs on every platform
 * except Windows. Double-clicking the pane opens a matching dialog. stateChanged keeps
 * selectedIndex equal to the pane's selection, and the mouse listener reads it to open
 * SettingsDialog for tab 0 or HelpAddDialog for tab 1.
 */
package in.gov.selteza.dsc7.ui;

import in.gov.selteza.dsc7.util.FileOperation;
import in.gov.selteza.dsc7.util.OSValidator;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CustomTabPanel extends JTabbedPane implements ChangeListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts at 0, matching the settings tab added first; on Windows only that tab exists, so the
	 * index-1 branch cannot fire there.
	 */
	int selectedIndex = 0;

	private DSCServiceUI dscServiceUI;
	private HelpAddPanel helpAddPanel;
	private String locale;
	private FileOperation fileOperation = FileOperation.getInstance();

	public CustomTabPanel(DSCServiceUI dscServiceUI) {
		helpAddPanel = new HelpAddPanel(dscServiceUI);
		this.dscServiceUI = dscServiceUI;
		locale = fileOperation.getDefaultLocale();
		// Locales other than en_in get a bold 14-point font, and only on Unix.
		if (!locale.equals("en_in")) {
			if (OSValidator.isUnix()) {
				this.setFont(new Font("", Font.BOLD, 14));
			}
		}

		addTab(dscServiceUI.localizer.getMenu("tabpane.settings.title"), UIManager.getIcon("settings-24x24.png"),
				new SettingsPanel(dscServiceUI), dscServiceUI.localizer.getMenu("tabpane.settings.tooltip"));
		if (!(OSValidator.isWindows())) {
			addTab(dscServiceUI.localizer.getMenu("tabpane.add.title"), null, helpAddPanel,
					dscServiceUI.localizer.getMenu("tabpane.add.tooltip"));
			addTab(dscServiceUI.localizer.getMenu("tabpane.about.title"), null, new InfoPanel(dscServiceUI),
					dscServiceUI.localizer.getMenu("tabpane.about.tooltip"));
		}
		addChangeListener(this);

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Looked up at the click: while the constructor runs the pane is in no window yet.
				JFrame topFrame = (JFrame) SwingUtilities.getWindowAncestor(CustomTabPanel.this);
				if (selectedIndex == 1 && e.getClickCount() == 2) {
					new HelpAddDialog(topFrame, dscServiceUI);
				}

				if (selectedIndex == 0 && e.getClickCount() == 2) {
					new SettingsDialog(topFrame, dscServiceUI);
				}
			}
		});
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
		selectedIndex = tabbedPane.getSelectedIndex();
	}
}
