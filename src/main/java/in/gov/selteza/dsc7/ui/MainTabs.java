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

/**
 * MainTabs class is consist of tabbed panes.
 * It is created with a change listener & used to perform custom action on the tabs.
 * It contains LanguagePanel, HelpPane, AboutPane.
 * <ul>
 * <li> selectedTab - Integer. </li>
 * <li> helpPane - HelpPane.</li>
 * <li> serialVersionUID is constant. </li>
 * </ul>
 */
public class MainTabs extends JTabbedPane implements ChangeListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept in step by stateChanged and read by the double-click handler.
	 */
	int selectedTab = 0;
	
	private MainFrame owner;
	
	private HelpPane helpPane;
	
	private String locale;
	
	private FileOperation fileOperation = FileOperation.getInstance();
	
	/**
	 * Constructor of MainTabs(). 
	 * This method is used to create a MainTabs panel.
	 * @param owner MainFrame. 
	 */
	public MainTabs(final MainFrame owner) {
		
		helpPane = new HelpPane(owner);
		
		this.owner = owner;
		
		locale = fileOperation.getDefaultLocale();		
		
		// Non-en_in locales on Unix get a bold 14 point tab font.
		if(!locale.equals("en_in") && OSValidator.isUnix()) {
			setFont(new Font("",Font.BOLD,14));
		}
		
		// Adds settings panel.
		addTab(owner.localizer.getMenu("tabpane.settings.title"), UIManager.getIcon("settings-24x24.png"), new LanguagePanel(owner), owner.localizer.getMenu("tabpane.settings.tooltip"));
		
		// On Windows only the settings tab exists, so index 1 is never selected there and the
		// add-token dialog cannot open.
		if (!OSValidator.isWindows()) {
			// Adds help tab.
			addTab(owner.localizer.getMenu("tabpane.add.title"), null, helpPane, owner.localizer.getMenu("tabpane.add.tooltip"));

			// Adds about settings.
			addTab(owner.localizer.getMenu("tabpane.about.title"), null, new AboutPane(owner), owner.localizer.getMenu("tabpane.about.tooltip"));
		}
		
		// To Control tab panes.
		addChangeListener(this);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Looked up at the click: while the constructor runs the pane is in no window yet.
				JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(MainTabs.this);
				// A double click on the tab pane while index 1 is selected opens the add-token
				// dialog; with index 0 it opens the settings dialog. Each double click creates a
				// new dialog.
				if ((selectedTab == 1) && (e.getClickCount() == 2)) {
					new AddTokenDialog(frame, owner);
				}
				if ((selectedTab == 0) && (e.getClickCount() == 2)) {
					new SettingsDialog(frame, owner);
				}
			}
		});
	}
	
	/**
	 * When the event changes on the panel, stateChanged() method is used to detect the currently selected tab.
	 * @see  ChangeListener
	 * @param e ChangeEvent. 
	 */
	@Override
    public void stateChanged(ChangeEvent e) {
		JTabbedPane srcTabbedPane = (JTabbedPane) e.getSource();
		// This is -1 when the pane has no tabs, and then neither branch of the click handler
		// matches.
		selectedTab = srcTabbedPane.getSelectedIndex();
	}
}
