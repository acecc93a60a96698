/*
 * Runs a small borderless 500x250 Swing window and a system tray icon for a background signing
 * service. The constructor reads the version, port and language from the FileOperation singleton.
 * It then localizes dialog buttons and loads fonts into Theme's static fields and UIManager before
 * building the header and bottom panels, because those components read the fonts when they are
 * created. A platform-specific layout method then fills the middle of mainPanel. After that the
 * frame is configured, made draggable and given a tray icon. Clicks on buttons and tray menu items
 * all arrive in actionPerformed, which hides or shows the window, exits, or swaps the middle
 * content by clearing mainPanel and running the platform layout again.
 */
package in.gov.selteza.dsc7.ui;

import com.apple.eawt.Application;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import in.gov.selteza.dsc7.util.FileOperation;
import in.gov.selteza.dsc7.util.Localizer;
import in.gov.selteza.dsc7.util.OSValidator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignerFrame extends JFrame implements ActionListener, ItemListener, MouseListener {
	
	private static final long serialVersionUID = 1L;
	
	static {
		System.setProperty("java.awt.headless", "false");
	}
	
	private static final Logger log = LogManager.getLogger(SignerFrame.class);
	/**
	 * Shared settings store; every version, locale and service-flag value in this class is read
	 * through this instance.
	 */
	private FileOperation fileOperation = FileOperation.getInstance();
	private JPanel mainPanel, contentPanel, bottomPanel;
	private JLabel titleLabel, versionLabel;
	private JButton hideIconButton, stopButton, hideButton, settingsButton;
	private HeaderPanel headerPanel;
	private JScrollPane scrollPane;
	private JTabbedPane tabbedPane;
	private SystemTray systemTray = null;
	private TrayIcon trayIcon = null;
	/**
	 * Loaded once per frame and reused as the image of the tray icon built in setupSystemTray.
	 */
	private ImageIcon trayImage = new ImageIcon(getClass().getResource("/images/dsc_tray_ico.png"));
	private MenuItem configureItem, stopItem, addNewItem;
	private PopupMenu trayMenu;
	Localizer localizer;
	Font baseFont, messageFont, tooltipFont, optionPaneFont;
	/**
	 * Decides whether the frame is shown after setup; false starts the service with only the tray
	 * icon visible.
	 */
	private boolean visibleOnStart = true;
	/**
	 * Pointer position inside the frame at the last press, used to keep the frame under the
	 * pointer while dragging.
	 */
	private int dragOffsetX, dragOffsetY;
	String completeVersion = null, mainVersion = null, serverPort = null;
	/**
	 * Set by the Windows and Mac layout methods; startupPending must be set before setupSystemTray
	 * runs, because it decides whether the start-success dialog appears.
	 */
	boolean serviceRestart = false, serviceStartup = false, startupPending = false;
	
	/**
	 * The order below matters: localizer must exist before setButtonLabels and buildComponents
	 * read messages, and fonts must be in Theme before buildComponents applies them.
	 */
	public SignerFrame(boolean visibleOnStart) {
		this.visibleOnStart = visibleOnStart;
		completeVersion = fileOperation.getCompleteVersion();
		mainVersion = fileOperation.getMainVersion();
		serverPort = fileOperation.getServerPort();
		localizer = new Localizer(new Locale(fileOperation.getDefaultLocale()));
		log.info(new StringBuilder("Default language = ").append(fileOperation.getDefaultLocale()).toString());
		// The look-and-feel defaults are captured before loadFonts can replace them, so that the
		// "en_in" path can put them back later.
		tooltipFont = (Font) UIManager.get("ToolTip.font");
		optionPaneFont = (Font) UIManager.get("OptionPane.messageFont");
		setButtonLabels();
		loadFonts(fileOperation.getDefaultLocale());
		buildComponents();
		if(OSValidator.isWindows()) {
			setupWindowsLayout(false);
		} else if(OSValidator.isUnix()) {
			setupUnixLayout(false, false);
		} else if(OSValidator.isMac()) {
			setupMacLayout(false, false);
		}
		configureFrame();
		addDragListeners();
		setupSystemTray(this.visibleOnStart, startupPending);
		// An empty process type or "auto" on Mac or Unix means no token choice has been stored
		// yet, so the user is told to register one.
		if((OSValidator.isMac() || OSValidator.isUnix()) && (fileOperation.getProcessType().isEmpty() || fileOperation.getProcessType().equals("auto"))) {
			JOptionPane.showMessageDialog(this, "Kindly register your token with Digital Signer Service.",
					"Warning: Register Token", JOptionPane.WARNING_MESSAGE);
		}
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/DSC_Logo.png")));
		// Minimizing sends the window to the tray instead of the taskbar, and a normal or
		// maximized state brings it back to the front.
		addWindowStateListener(new WindowStateListener() {
			@Override
			public void windowStateChanged(WindowEvent event) {
				if(event.getNewState() == ICONIFIED) {
					try {
						// If the tray is unsupported, systemTray is null and the resulting
						// exception is caught and logged below.
						if(systemTray.getTrayIcons().length==0) {
							systemTray.add(trayIcon);
							setVisible(false);
						} else {
							// SystemTray.add rejects an icon that is already in the tray, so the
							// existing one is removed before it is added again.
							systemTray.remove(trayIcon);
							systemTray.add(trayIcon);
							setVisible(false);
						}
						log.info("added to SystemTray.");
					} catch (Exception ex) {
						log.debug("unable to add to tray.", ex);
					}
				}
				// A maximized frame reports ICONIFIED combined with MAXIMIZED_BOTH when it is
				// minimized. The plain ICONIFIED check above does not match it, so the tray
				// handling is repeated here.
				if (event.getNewState() == (ICONIFIED | MAXIMIZED_BOTH)) {
					try {
						if(systemTray.getTrayIcons().length==0) {
							systemTray.add(trayIcon);
							setVisible(false);
						} else {
							systemTray.remove(trayIcon);
							systemTray.add(trayIcon);
						}
						log.info("added to SystemTray.");
					} catch (Exception ex) {
						log.debug("unable to add to tray.", ex);
					}
				}
				// Unix showWindow sets the extended state to NORMAL, which also lands here and
				// re-shows the frame.
				if (event.getNewState() == MAXIMIZED_BOTH || event.getNewState() == NORMAL) {
					setMacDockIcon();
					setVisible(true);
					toFront();

				}
			}
		});
	}
	
	/**
	 * Called with the stored locale code. "en_in" selects installed system fonts per platform and
	 * restores the captured UIManager defaults; any other code uses the bundled Arial Unicode
	 * file, which can draw non-Latin scripts. Every createFont call opens a new resource stream,
	 * because a stream is consumed by one read. Theme fields a branch does not assign keep their
	 * previous values. A font or IO failure is only logged, and the fonts set before the failure
	 * stay in place.
	 */
	void loadFonts(String lang) {
		try {
			// Always set first, whatever the language, so it is in place even when a later branch
			// fails.
			Theme.defaultFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN,13f);
			if(lang.equals("en_in")){
				UIManager.put("ToolTip.font",tooltipFont);
				UIManager.put("OptionPane.messageFont", optionPaneFont);
				UIManager.put("MenuItem.font", optionPaneFont);
				log.info(new StringBuilder("Tooltip Font = ").append(UIManager.get("ToolTip.font")).toString());
				log.info(new StringBuilder("Option Pane Font = ").append(UIManager.get("OptionPane.messageFont")).toString());
				log.info(new StringBuilder("Menu Item Font = ").append(UIManager.get("MenuItem.font")).toString());
				if(OSValidator.isUnix()) {
					Theme.buttonFont = new Font("Times New Roman", Font.PLAIN, 12);
					Theme.labelFont = new Font("Times New Roman", Font.PLAIN, 13);
					Theme.textFont = new Font("Times New Roman", Font.PLAIN, 13);
					Theme.headingFont = new Font("Times New Roman", Font.PLAIN, 12);		
					Theme.titleFont = new Font("Times New Roman", Font.BOLD, 18);
					Theme.versionFont = new Font("Times New Roman", Font.BOLD, 12);
					
					Theme.boldFont = new Font("Serif", Font.BOLD, 13);
					Theme.dialogFont = new Font("Dialog", Font.PLAIN, 12);
					Theme.bodyFont = new Font("Serif", Font.PLAIN, 14);
					
				} else if(OSValidator.isMac()) {
					Theme.buttonFont = new Font("Serif", Font.PLAIN, 13);
					Theme.smallFont = new Font("Serif", Font.PLAIN, 11);
					Theme.labelFont = new Font("Serif", Font.PLAIN, 13);
					Theme.textFont = new Font("Serif", Font.PLAIN, 13);
					Theme.headingFont = new Font("Serif", Font.PLAIN, 14);

					Theme.titleFont = new Font("Bookman Old Style", Font.BOLD, 19);
					Theme.versionFont = new Font("Bookman Old Style", Font.BOLD, 12);
					Theme.boldFont = new Font("Serif", Font.BOLD, 13);
					Theme.dialogFont = new Font("Dialog", Font.PLAIN, 12);
					Theme.bodyFont = new Font("Serif", Font.PLAIN, 14);

				} else if(OSValidator.isWindows()) {
					Theme.buttonFont = new Font("Courier", Font.BOLD,12);
					Theme.labelFont = new Font("Times New Roman", Font.BOLD, 14);
					Theme.textFont = new Font("Times New Roman", Font.BOLD, 14);
					Theme.headingFont = new Font("Serif", Font.PLAIN, 14);
					
					Theme.bodyFont = new Font("Serif", Font.PLAIN, 14);
				}
			}
			else {
				
				// For a non-English locale on Unix, for example, buttons get the bundled font at
				// 15pt and labels at 15.5pt, while title and version keep system Times New Roman.
				if(OSValidator.isUnix()) {
					Theme.buttonFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 15f);
					Theme.labelFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 15.5f);
					Theme.textFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 15.5f);
					Theme.headingFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 14f);
					
					Theme.titleFont = new Font("Times New Roman", Font.BOLD, 18);
					Theme.versionFont = new Font("Times New Roman", Font.BOLD, 12);
				
					Theme.boldFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 14f);
					Theme.dialogFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
					Theme.bodyFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 16f);
					
				} else if(OSValidator.isMac()){
					Theme.buttonFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 13f);
					Theme.smallFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 13f);
					Theme.labelFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
					Theme.textFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
					Theme.headingFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 13f);
					
					Theme.boldFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 14f);
					Theme.dialogFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
					Theme.bodyFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
					
				} else if(OSValidator.isWindows()) {
					Theme.buttonFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
					Theme.labelFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
					Theme.bodyFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
				}
				// These replace the UIManager defaults for the whole application, so tooltips,
				// dialogs and menu items created afterwards use the bundled font.
				baseFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN,13f);
				messageFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN,15f);
				UIManager.put("ToolTip.font",baseFont);
				UIManager.put("OptionPane.messageFont", messageFont);
				UIManager.put("MenuItem.font", baseFont);
				log.info(UIManager.get("ToolTip.font"));
				log.info(UIManager.get("OptionPane.messageFont"));
				log.info(new StringBuilder("Menu ITem font after lang change: ").append(UIManager.get("MenuItem.font")).toString());		
		}
		} catch(FontFormatException e){
			log.debug("Error: ", e);
		} catch(IOException e){
			log.debug("Error: ", e);
		}
	}
	/**
	 * Builds the parts every layout shares: the 500x60 header with title, version and a minimize
	 * icon, and the 48-pixel-high bottom strip with Hide and Stop. Everything uses absolute
	 * positions (null layouts), so each component is placed with setBounds on a 500x250 canvas.
	 * This panel is created once; later layout calls re-add it to mainPanel.
	 */
	public void buildComponents() {
		
		mainPanel = new JPanel();
		headerPanel = new HeaderPanel(new ImageIcon(getClass().getResource("/images/eoffice_logo.jpeg")).getImage());
		bottomPanel = new JPanel();
		stopButton = new JButton();
		hideButton = new JButton();
		hideIconButton = new JButton();
		settingsButton = new JButton();
		hideButton = new JButton();
		titleLabel = new JLabel();
		versionLabel = new JLabel();
		
		hideIconButton.setToolTipText(localizer.getMenu("button.hide.tooltip"));
		hideIconButton.setFont(Theme.buttonFont);
		hideIconButton.setBackground(Color.WHITE);
		hideIconButton.setForeground(Color.WHITE);
		hideIconButton.setIcon(new ImageIcon(getClass().getResource("/images/restore.png")));
		hideIconButton.setContentAreaFilled(false);
		hideIconButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		hideIconButton.setFocusable(false);
		// The frame itself handles clicks and hover for each button, telling them apart by the
		// event source in actionPerformed and mouseEntered/mouseExited.
		hideIconButton.addActionListener(this);
		hideIconButton.addMouseListener(this);
		//header button ends here
		
		settingsButton.setToolTipText(localizer.getMenu("button.settings.tooltip"));
		settingsButton.setBorder(BorderFactory.createEmptyBorder());
		settingsButton.setIcon(new ImageIcon(getClass().getResource("/images/settings-24x24.png")));
		settingsButton.setContentAreaFilled(false);
		settingsButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		settingsButton.setFocusable(false);
		settingsButton.addActionListener(this);
		settingsButton.addMouseListener(this);
		
		//bottom panel button starts here
		stopButton.setText(localizer.getMenu("button.stop.text"));
		stopButton.setBackground(Theme.buttonBackground);
		stopButton.setFont(Theme.buttonFont);
		stopButton.setForeground(Color.WHITE);
		stopButton.setContentAreaFilled(false);
		stopButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		
		stopButton.setOpaque(true);
		stopButton.setToolTipText(localizer.getMenu("button.stop.tooltip"));
		stopButton.setFocusable(false);
		stopButton.addMouseListener(this);
		stopButton.addActionListener(this);
		
		hideButton.setText(localizer.getMenu("button.hide.text"));
		hideButton.setToolTipText(localizer.getMenu("button.hide.tooltip"));
		hideButton.setBackground(Theme.buttonBackground);
		hideButton.setFont(Theme.buttonFont);
		hideButton.setForeground(Color.WHITE);
		hideButton.setContentAreaFilled(false);
		hideButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
		
		hideButton.setOpaque(true);
		hideButton.setFocusable(false);
		hideButton.addMouseListener(this);
		hideButton.addActionListener(this);
		
		titleLabel = new JLabel("Digital Signer Service");
		titleLabel.setForeground(Color.WHITE);
		titleLabel.setFont(Theme.titleFont);
		
		versionLabel.setText(new StringBuilder("v").append(mainVersion).toString());
		versionLabel.setForeground(Color.WHITE);
		versionLabel.setFont(Theme.versionFont);
		mainPanel.setLayout(null);
		mainPanel.setSize(500, 250);
		mainPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(102, 102, 102), new Color(51, 51, 51), new Color(204, 204, 204), new Color(204, 204, 204)));
		mainPanel.setBackground(Color.WHITE);
		bottomPanel.setBackground(Color.WHITE);
		bottomPanel.setVisible(true);
		bottomPanel.setLayout(null);
		
		// 475 plus the 20-pixel width ends at 495, just inside the 500-pixel header.
		hideIconButton.setBounds(475, 6, 20, 20);
		
		titleLabel.setBounds(245, 10, 226, 25);
		versionLabel.setBounds(430, 30, 40, 25);
		headerPanel.add(hideIconButton);
		headerPanel.add(titleLabel);
		headerPanel.add(versionLabel);
		headerPanel.setBounds(2, 0, 500, 60);
		headerPanel.setVisible(true);
		headerPanel.setLayout(null);
		
		
		// The two 120-pixel buttons sit at x 20 and x 150, leaving a 10-pixel gap between them.
		hideButton.setBounds(20, 10, 120, 30);
		stopButton.setBounds(150, 10, 120, 30);
		
		bottomPanel.add(stopButton);
		bottomPanel.add(hideButton);
		bottomPanel.setBackground(Color.WHITE);
		bottomPanel.setVisible(true);
		bottomPanel.setLayout(null);
		
		headerPanel.setBounds(2, 0, 500, 60);
		// The bottom strip starts at y 200 and ends at 248, inside the 250-pixel frame, below the
		// 140 pixels left for content.
		bottomPanel.setBounds(2, 200, 496, 48);
		
		mainPanel.add(headerPanel);
		mainPanel.add(bottomPanel);
	}
	
	/**
	 * Installs the Windows look and feel and reloads the startup flag each time it runs, including
	 * every showPanel and setHomeMode call. It then fills the space between header and bottom
	 * strip with settings tabs in home mode, or the service scroll pane otherwise. The middle
	 * component spans y 70 to 200, so it meets the bottom strip exactly.
	 */
	public void setupWindowsLayout(boolean homeModeRequested) {
		
		try {
			UIManager.setLookAndFeel(new WindowsLookAndFeel());
			serviceStartup = fileOperation.getServiceStartup();
			startupPending = serviceStartup;
		} catch (UnsupportedLookAndFeelException e) {
			log.debug("Error: ", e);
		}
		
		settingsButton.setBounds(470,20,24,24);
		// Container.add first detaches the button from its current parent, so repeated layout
		// calls do not duplicate it. At x 470 with width 24 it ends at 494 inside the 496-wide
		// strip.
		bottomPanel.add(settingsButton);
		if(homeModeRequested) {
			tabbedPane = new SettingsTabbedPane(this);
			headerPanel.setBounds(2, 0, 500, 60);
			tabbedPane.setBounds(20, 70, 460, 130);
			bottomPanel.setBounds(2, 200, 496, 48);
			mainPanel.add(headerPanel);
			mainPanel.add(tabbedPane);
			mainPanel.add(bottomPanel);
		} else {
			scrollPane = new ServiceScrollPane(this);
			headerPanel.setBounds(2, 0, 500, 60);
			scrollPane.setBounds(20, 70, 460, 130);
			bottomPanel.setBounds(2, 200, 496, 48);
			mainPanel.add(headerPanel);
			mainPanel.add(scrollPane);
			mainPanel.add(bottomPanel);
		}
	}//end setupWindowsLayout

	/**
	 * Unix version of the layout. It does not touch the look and feel or startupPending.
	 * addNewCert picks the token-add form over the settings panel, and it only matters when home
	 * mode is not requested. The tabbed pane spans y 60 to 205, so it overlaps the bottom strip by
	 * 5 pixels.
	 */
	public void setupUnixLayout(boolean addNewCert, boolean homeModeRequested) {
		settingsButton.setBounds(470,20,24,24);
		bottomPanel.add(settingsButton);
		if(homeModeRequested) {
			tabbedPane = new SettingsTabbedPane(this);
			headerPanel.setBounds(2, 0, 500, 60);
			tabbedPane.setBounds(20, 60, 460, 145);
			bottomPanel.setBounds(2, 200, 496, 48);
			mainPanel.add(headerPanel);
			mainPanel.add(tabbedPane);
			mainPanel.add(bottomPanel);
		} else {
			contentPanel = addNewCert?new TokenAddPanel(this):new SettingsPanel(this);
			headerPanel.setBounds(2, 0, 500, 60);
			contentPanel.setBounds(20, 70, 460, 130);
			bottomPanel.setBounds(2, 200, 496, 48);
			contentPanel.requestFocus();
			mainPanel.add(headerPanel);
			mainPanel.add(contentPanel);
			mainPanel.add(bottomPanel);
		}
	}
	
	/**
	 * Mac version of the layout. It installs the look and feel and reads the service flags first,
	 * then builds the same content choices as Unix. It ends by setting the dock icon and bringing
	 * the application forward.
	 */
	public void setupMacLayout(boolean addNewCert, boolean homeModeRequested) {
		
		applyNimbusLookAndFeel();
		settingsButton.setBounds(470,20,24,24);
		bottomPanel.add(settingsButton);
		if(homeModeRequested) {
			tabbedPane = new SettingsTabbedPane(this);
			headerPanel.setBounds(2, 0, 500, 60);
			tabbedPane.setBounds(20, 60, 460, 145);
			bottomPanel.setBounds(2, 200, 496, 48);
			mainPanel.add(headerPanel);
			mainPanel.add(tabbedPane);
			mainPanel.add(bottomPanel);
		} else {
			contentPanel = addNewCert?new TokenAddPanel(this):new SettingsPanel(this);
			headerPanel.setBounds(2, 0, 500, 60);
			contentPanel.setBounds(20, 70, 460, 130);
			bottomPanel.setBounds(2, 200, 496, 48);
			mainPanel.add(headerPanel);
			mainPanel.add(contentPanel);
			mainPanel.add(bottomPanel);
		}
		setMacDockIcon();
	}
	
	/**
	 * First sets the cross-platform look and feel, so it remains in place when Nimbus is not
	 * installed. startupPending becomes true if either the restart or the startup flag was stored.
	 * The restart flag is cleared in storage right after it is read, so one stored restart
	 * produces one start-success dialog.
	 */
	private void applyNimbusLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
			serviceRestart = fileOperation.getServiceRestart();
			serviceStartup = fileOperation.getServiceStartup();
			fileOperation.setServiceRestart(false);
			startupPending = serviceRestart || serviceStartup;
			/* If UNIX then enforce restart always */
			if(OSValidator.isUnix()) {
				serviceRestart = true;
			}
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
		        if ("Nimbus".equals(info.getName())) {
		            UIManager.setLookAndFeel(info.getClassName());
		            break;
		        }
		    }
		} catch (Exception ex) {
			log.debug("Error: ", ex);
		}
	}
	
	/**
	 * setUndecorated has to come before setVisible: Frame.setUndecorated throws
	 * IllegalComponentStateException once the frame is displayable. setLocationRelativeTo(null)
	 * centers the frame on the screen, and closing it through the window system exits the JVM.
	 */
	private void configureFrame() {
		
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/DSC_Logo.png")));
		
		
		setTitle(new StringBuilder("Digital Signer Service v").append(mainVersion).toString());
		setName(new StringBuilder("Digital Signer Service v").append(mainVersion).toString());
		add(mainPanel);
		
		setBackground(Color.WHITE);
		setLayout(null);
		setSize(500, 250);
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setUndecorated(true);
		setVisible(visibleOnStart);
		setLocationRelativeTo(null);
		setState(Frame.NORMAL);
	}//end configureFrame
	
	/**
	 * The frame has no title bar, so a press-and-drag on it moves the window.
	 */
	private void addDragListeners() {
		
		addMouseListener(new MouseAdapter() {
		    @Override
		    public void mousePressed(MouseEvent mouseEvent) {
		    	// remember the press offset within the frame
		    	dragOffsetX = mouseEvent.getX();
		        dragOffsetY = mouseEvent.getY();
		    }
		});
		addMouseMotionListener(new MouseAdapter() {
		    @Override
		    public void mouseDragged(MouseEvent mouseEvent) {
		    	Rectangle currentRect = getBounds();
				// Subtracting the press offset keeps the same point under the pointer: a press at
				// (100, 20) and a pointer at screen (600, 400) put the frame origin at (500, 380).
				moveWindow(mouseEvent.getXOnScreen() - dragOffsetX, mouseEvent.getYOnScreen() - dragOffsetY, currentRect.width, currentRect.height);
		    }
		 
		});
	}
	
	private void moveWindow(int x, int y, int w, int h) {
		
		setBounds(x, y, w, h);
	} 
	
	/**
	 * The confirmation dialog is always shown. With confirmed true the process exits only on Yes;
	 * with false it exits whatever the answer. The tray icon is removed before System.exit so it
	 * does not stay in the tray after the process ends.
	 */
	private void confirmStop(boolean confirmed) {
		
		setMacDockIcon();
		int selection = JOptionPane.showConfirmDialog(this, localizer.getMenu("stopservice.confirm.msg"),
				localizer.getMenu("stopservice.title.msg"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if((confirmed && (selection == JOptionPane.YES_OPTION)) || !confirmed) {
			log.info(new StringBuilder("Digital Signer Service ").append(completeVersion).append(" has been stopped.").toString());
			if (SystemTray.isSupported() && systemTray!=null) {
				systemTray.remove(trayIcon);
			}
			System.exit(0);
		}
	}//end confirmStop
	
	
	/**
	 * Builds the tray popup: on Windows only Open and Stop, elsewhere Add New, Configure and Stop.
	 * Every item and the icon report to this frame's actionPerformed. dispose releases the frame's
	 * native resources after the icon is added, and the setVisible call at the end creates them
	 * again when visibleOnStart is true. setupContext shows the start-success dialog, whether or
	 * not a tray exists.
	 */
	public void setupSystemTray(boolean visibleOnStart, boolean setupContext) {
		
		if (SystemTray.isSupported()) {
			systemTray = SystemTray.getSystemTray();
			
			trayMenu = new PopupMenu();
			trayMenu.setFont(Theme.buttonFont);
			configureItem = new MenuItem(localizer.getMenu("button.systray.configure.text"));
			configureItem.setFont(Theme.buttonFont);
			stopItem = new MenuItem(localizer.getMenu("button.systray.stop.text"));
			stopItem.setFont(Theme.buttonFont);
			log.info(stopItem.getFont());
			addNewItem = new MenuItem(localizer.getMenu("button.addnew.text"));
			
			if(OSValidator.isWindows()) {
				configureItem.setLabel(localizer.getMenu("button.systray.open.text"));
				stopItem.setLabel(localizer.getMenu("button.windows.systray.stop.text"));
			} else {
				stopItem.setLabel(localizer.getMenu("button.systray.stop.text"));
				trayMenu.add(addNewItem);
			}
			
			trayMenu.add(configureItem);
			trayMenu.add(stopItem);
			
			trayIcon = new TrayIcon(trayImage.getImage(), new StringBuilder("Digital Signer Service ").append(completeVersion).toString(), trayMenu);
			trayIcon.setImageAutoSize(true);
			trayIcon.addMouseListener(this);
			configureItem.addActionListener(this);
			stopItem.addActionListener(this);
			addNewItem.addActionListener(this);
			trayIcon.addActionListener(this);
			try {
				systemTray.add(trayIcon);
				this.dispose();
			} catch (Exception e) {
				log.debug("Error: ", e.getMessage());
			}
		}
		if(setupContext) {
			log.debug("Inside showAlert.....");
			JOptionPane.showMessageDialog(this, localizer.getMenu("service.start.success.msg"),
					localizer.getMenu("service.start.title.msg"), JOptionPane.INFORMATION_MESSAGE);
		}
		setVisible(visibleOnStart);
	}
	
	
	/**
	 * Resets to the service view first, so the window reopens without the settings tabs. On Unix
	 * it iconifies, which makes the window state listener move the frame into the tray. Elsewhere
	 * it only hides the frame.
	 */
	private void hideWindow() {
		fileOperation.setServiceStartup();
		setHomeMode(false);
		if(OSValidator.isUnix()) {
			setState(Frame.ICONIFIED);
		} else {
			setVisible(false);
		}
	}//end hideWindow
	
	/**
	 * On Unix, setting the extended state to NORMAL also fires the state listener, which shows the
	 * frame and brings it to the front.
	 */
	private void showWindow() {
		setVisible(true);
		setMacDockIcon();
		if(OSValidator.isUnix()) {
			setExtendedState(JFrame.NORMAL);
		} else {
			setVisible(true);
		}
		fileOperation.setServiceStartup();
	}
	
	@Override
	public void mouseClicked(MouseEvent event) { }

	@Override
	public void mousePressed(MouseEvent event) { }

	@Override
	public void mouseReleased(MouseEvent event) { }

	/**
	 * Hover gives the text buttons the hover colors and shrinks the icon buttons by one or two
	 * pixels (settings 24 to 22). mouseExited restores the exact original sizes and colors.
	 */
	@Override
	public void mouseEntered(MouseEvent event) {
		if(event.getSource() == hideButton || event.getSource() == stopButton) {
			event.getComponent().setBackground(Theme.hoverBackground);
			event.getComponent().setForeground(Color.BLACK);
		}
		if(event.getSource() == hideIconButton) {
			hideIconButton.setSize(19, 19);
		}
		if(event.getSource() == settingsButton) {
			settingsButton.setSize(22, 22);
		}
	}

	@Override
	public void mouseExited(MouseEvent event) {
		if(event.getSource() == hideButton || event.getSource() == stopButton) {
			event.getComponent().setBackground(Theme.buttonBackground);
			event.getComponent().setForeground(Color.WHITE);
		}
		if(event.getSource() == hideIconButton) {
			hideIconButton.setSize(20, 20);
		}
		if(event.getSource() == settingsButton) {
			settingsButton.setSize(24, 24);
		}
	}

	/**
	 * Each source is checked in its own if, so a single event runs only the branch for its
	 * component. Configure and Add New first rebuild the middle content (service view or token
	 * form) and then show the window. Both Stop button and Stop menu item ask for confirmation
	 * before exiting.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {

		if((event.getSource() == hideIconButton ) || (event.getSource() == hideButton)) {
			hideWindow();
		}
		if(event.getSource() == configureItem) {
			showPanel(false);
			showWindow();
		}
		if(event.getSource() == stopButton || event.getSource() == stopItem) {
			confirmStop(true);
		}
		if(event.getSource() == settingsButton) {
			// The button's tooltip serves as the mode flag: the home tooltip means the tabs are
			// showing, so a click goes back to the service view.
			if (settingsButton.getToolTipText().equals(localizer.getMenu("button.home.tooltip"))) {
				setHomeMode(false);
			} else {
				setHomeMode(true);
			}
		}
		if(event.getSource() == addNewItem) {
			showPanel(true);
			showWindow();
		}
	}//end actionPerformed

	@Override
	public void itemStateChanged(ItemEvent event) { }
	
	/**
	 * Clears mainPanel and rebuilds the non-home layout for this platform, with the token-add form
	 * when addNewCert is true (Mac and Unix only). revalidate and repaint are needed because
	 * components were swapped inside an absolute layout.
	 */
	public void showPanel(boolean addNewCert) {
		mainPanel.removeAll();
		if(OSValidator.isMac()) {
			setupMacLayout(addNewCert, false);
		} else if(OSValidator.isUnix()) {
			setupUnixLayout(addNewCert, false);
		} else if(OSValidator.isWindows()) {
			setupWindowsLayout(false);
		}
		settingsButton.setIcon(new ImageIcon(getClass().getResource("/images/settings-24x24.png")));
		mainPanel.revalidate();
		mainPanel.repaint();
	}

	/**
	 * Swaps between settings tabs (true) and the service view (false). The settings button's icon
	 * and tooltip are switched at the same time, which keeps the tooltip check in actionPerformed
	 * in step with what is displayed.
	 */
	public void setHomeMode(boolean homeModeRequested) {
		mainPanel.removeAll();
		if(OSValidator.isMac()) {
			setupMacLayout(false, homeModeRequested);
		} else if(OSValidator.isUnix()) {
			setupUnixLayout(false, homeModeRequested);
		} else if(OSValidator.isWindows()) {
			setupWindowsLayout(homeModeRequested);
		}
		if(homeModeRequested) {
			settingsButton.setIcon(new ImageIcon(getClass().getResource("/images/home.png")));
			settingsButton.setToolTipText(localizer.getMenu("button.home.tooltip"));
		} else {
			settingsButton.setIcon(new ImageIcon(getClass().getResource("/images/settings-24x24.png")));
			settingsButton.setToolTipText(localizer.getMenu("button.settings.tooltip"));
		}
		mainPanel.revalidate();
		bottomPanel.revalidate();
		bottomPanel.repaint();
		mainPanel.repaint();
	}
	
	/**
	 * Does nothing off Mac. On Mac it sets the dock image, brings the app to the foreground and
	 * requests the user's attention through the Apple application API.
	 */
	private void setMacDockIcon() {
		
		if(OSValidator.isMac()) {
			try {
				BufferedImage logo = ImageIO.read(getClass().getResourceAsStream("/images/DSC_Logo.png"));
				Application mac = Application.getApplication();
				mac.setDockIconImage(logo);
				mac.requestForeground(true);
				mac.requestUserAttention(true);
			} catch (IOException ex) {
				log.debug("Error: ", ex);
			}
		}
	}
	
	/**
	 * Reloads the localizer from the stored locale and relabels the buttons and tray items. Fonts
	 * are read from Theme as they are, so loadFonts must run first for the new language's fonts to
	 * apply. The OptionPane button texts are not touched here; setButtonLabels does that. It ends
	 * in home mode, which keeps the settings tabs on screen.
	 */
	void refreshLocale() {
		log.info(new StringBuilder("Refreshing main panel with ").append(fileOperation.getDefaultLocale()).append(" locale.").toString());
		localizer = new Localizer(new Locale(fileOperation.getDefaultLocale()));
		stopButton.setFont(Theme.buttonFont);
		stopButton.setText(localizer.getMenu("button.stop.text"));
		stopButton.setToolTipText(localizer.getMenu("button.stop.tooltip"));
		hideButton.setFont(Theme.buttonFont);
		hideButton.setText(localizer.getMenu("button.hide.text"));
		hideButton.setToolTipText(localizer.getMenu("button.hide.tooltip"));
		settingsButton.setToolTipText(localizer.getMenu("button.home.tooltip"));
		hideIconButton.setToolTipText(localizer.getMenu("button.hide.tooltip"));
		if(SystemTray.isSupported()) {
			if(OSValidator.isMac()) {
				trayMenu.setFont(Theme.buttonFont);
				configureItem.setLabel(localizer.getMenu("button.systray.configure.text"));
				stopItem.setLabel(localizer.getMenu("button.systray.stop.text"));
				addNewItem.setLabel(localizer.getMenu("button.addnew.text"));
			} else {
				trayMenu.setFont(Theme.buttonFont);
				configureItem.setFont(Theme.buttonFont);
				stopItem.setFont(Theme.buttonFont);
				configureItem.setLabel(localizer.getMenu("button.systray.open.text"));
				stopItem.setLabel(localizer.getMenu("button.windows.systray.stop.text"));
			}
		}
		setHomeMode(true);
	}
	/**
	 * These are global UIManager defaults, so every later JOptionPane in the application uses
	 * these yes/no/cancel texts. The localizer must already be set when this runs.
	 */
	void setButtonLabels(){
		UIManager.put("OptionPane.yesButtonText",localizer.getMenu("dialog.yes.button.text"));
		UIManager.put("OptionPane.noButtonText",localizer.getMenu("dialog.no.button.text"));
		UIManager.put("OptionPane.cancelButtonText",localizer.getMenu("dialog.cancel.button.text"));
	}
	
}
