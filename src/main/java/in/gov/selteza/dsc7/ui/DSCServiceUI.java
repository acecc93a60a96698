/*
 * Builds and runs the main undecorated window of a service that lives in the system tray, along
 * with its tray icon. The constructor reads version, port and locale from the FileOperation
 * singleton and localizes the dialog buttons. It then sets the shared UIConstants fonts and builds
 * a fixed header and footer. A per-OS init method adds the body panel, and then the frame, drag
 * handling and tray icon are set up. Later, button clicks and tray menu items call showAddPanel or
 * addTabbedPane, which empty mainPanel and rerun the per-OS init method to swap the body. Fonts
 * must be set before components are built, because each component copies the UIConstants value
 * when it is configured.
 */
package in.gov.selteza.dsc7.ui;

import com.apple.eawt.Application;

import in.gov.selteza.dsc7.util.FileOperation;
import in.gov.selteza.dsc7.util.Localizer;
import in.gov.selteza.dsc7.util.OSValidator;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Image;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The class is its own ActionListener and MouseListener. Every button and tray menu item reports
 * here, and the handlers tell them apart by comparing the event source with the stored fields.
 */
public class DSCServiceUI extends JFrame implements ItemListener, ActionListener, MouseListener {

    static {
        // Runs at class load, before any window or tray object exists, because JFrame and
        // SystemTray cannot be used while AWT runs headless.
        System.setProperty("java.awt.headless", "false");
    }

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager.getLogger(DSCServiceUI.class);
    /**
     * Shared source of the version strings, server port, locale, process type, and the startup and
     * restart flags read and written below.
     */
    private final FileOperation fileOperation = FileOperation.getInstance();
    private JPanel mainPanel, contentPanel, footerPanel;
    private JLabel headerLabel, versionLabel;
    private JButton minimizeBtn, stopBtn, hideBtn, helpBtn;
    private ImagePanel headerPanel;
    private JScrollPane infoPanel;
    private JTabbedPane tabPanel;
    /**
     * Stay null until addSystemtray runs on a platform whose SystemTray is supported; the window
     * state listener and stopService use them after that.
     */
    private SystemTray sysTray = null;
    private TrayIcon trayIcon = null;
    private ImageIcon icon = new ImageIcon(getClass().getResource("/images/dsc_tray_ico.png"));
    private java.awt.MenuItem conf, stop, addTokenMenu;
    private PopupMenu menu;

    /**
     * Passed to addMainPanelToFrame and addSystemtray, so the frame is shown at startup.
     */
    private boolean isVisible = true;
    /**
     * Pointer position inside the frame at the last mouse press, used as the drag offset by
     * registerDragmanager.
     */
    private int posX, posY;
    String version, mainVersion, port;
    /**
     * isServiceStart and showAlert are filled from FileOperation flags by initWindowsComponents or
     * initLookAndFeel; showAlert decides whether addSystemtray shows the start message.
     */
    boolean isCustomRestart = false, isServiceStart = false, showAlert = false;
    Localizer localizer;
    /**
     * The default fonts are saved in the constructor so initFonts can put them back when the
     * locale is "en_in".
     */
    Font tooltipFont, optionPaneFont, defaultTooltipFont, defaultOptionPaneFont;

    /**
     * The order of calls matters. The localizer must exist before refreshDialogLocale and the
     * button texts read it. initFonts must fill UIConstants before initCommonComponents copies
     * those fonts into the buttons and labels. Only the first matching OS branch adds a body
     * panel; on an OS that no check matches, the frame shows just the header and footer.
     */
    public DSCServiceUI(boolean isCustomStartup) {
        this.version = fileOperation.getCompleteVersion();
        this.mainVersion = fileOperation.getMainVersion();
        this.port = fileOperation.getServerPort();
        this.localizer = new Localizer(new Locale(fileOperation.getDefaultLocale()));
        logger.info("Default language = " + fileOperation.getDefaultLocale());
        // Read before initFonts replaces these UIManager entries; otherwise the saved values could
        // already be the bundled font.
        this.defaultTooltipFont = (Font) UIManager.get("ToolTip.font");
        this.defaultOptionPaneFont = (Font) UIManager.get("OptionPane.messageFont");
        refreshDialogLocale();
        initFonts(fileOperation.getDefaultLocale());
        initCommonComponents();
        if (OSValidator.isWindows()) {
            initWindowsComponents(false);
        } else if (OSValidator.isUnix()) {
            initUbuntuComponents(false, false);
        } else if (OSValidator.isMac()) {
            initMacComponents(false, false);
        }

        addMainPanelToFrame();
        registerDragmanager();
        // showAlert was set during the platform init call above (Windows or Mac), so the start
        // message depends on the flags read there.
        addSystemtray(this.isVisible, this.showAlert);
        // An empty process type or one equal to "auto" triggers the token registration warning, on
        // Mac and Unix only; the text is fixed English and does not come from the localizer.
        if ((OSValidator.isMac() || OSValidator.isUnix())
                && (fileOperation.getProcessType().isEmpty() || fileOperation.getProcessType().equals("auto"))) {
            JOptionPane.showMessageDialog(this, "Kindly register your token with Digital Signer Service.", "Warning: Register Token", JOptionPane.WARNING_MESSAGE);
        }
// Set MainFrame logo

        this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/DSC_Logo.png")));
        // The frame has no native decorations, so minimizing to the tray is handled here. An
        // iconified window is moved into the tray, and a restored or maximized one is shown and
        // raised.
        addWindowStateListener(new WindowStateListener() {
            @Override
            public void windowStateChanged(WindowEvent e) {
                if (e.getNewState() == ICONIFIED) {
                    try {
                        // With no tray icon present, the icon is added and the frame hidden. If an
                        // icon is already there, it is removed and added again, and the frame is
                        // not hidden. Any exception is only logged at debug level.
                        TrayIcon[] icons = sysTray.getTrayIcons();
                        if (icons.length == 0) {
                            sysTray.add(trayIcon);
                            setVisible(false);
                        } else {
                            sysTray.remove(trayIcon);
                            sysTray.add(trayIcon);
                        }
                        logger.info("added to SystemTray.");
                    } catch (Exception ex) {
                        logger.debug("unable to add to tray.", ex);
                    }
                }
                // The same tray handling as the ICONIFIED branch above, repeated for a maximized
                // window that is minimized.
                if (e.getNewState() == (ICONIFIED | MAXIMIZED_BOTH)) {
                    // Window state values are bit flags: ICONIFIED is 1 and MAXIMIZED_BOTH is 6. A
                    // maximized window being minimized therefore reports 7, which the equality
                    // test against ICONIFIED above does not match.
                    try {
                        TrayIcon[] icons = sysTray.getTrayIcons();
                        if (icons.length == 0) {
                            sysTray.add(trayIcon);
                            setVisible(false);
                        } else {
                            sysTray.remove(trayIcon);
                            sysTray.add(trayIcon);
                        }
                        logger.info("added to SystemTray.");
                    } catch (Exception ex) {
                        logger.debug("unable to add to system tray.", ex);
                    }
                }
                // Covers restoring from the tray or taskbar. On Mac the dock icon is set and
                // attention requested first; then the frame is shown and brought to the front.
                if (e.getNewState() == MAXIMIZED_BOTH || e.getNewState() == NORMAL) {
                    setDockIcon();
                    setVisible(true);
                    toFront();
                }

            }
        });

    }

    /**
     * Fills the static UIConstants fonts and the UIManager tooltip, dialog message and menu item
     * fonts for the given locale code. Only the exact string "en_in" takes the system font path;
     * every other code, including other English variants, uses the bundled TrueType font. Each
     * Font.createFont call opens its own resource stream and returns a 1-point font, which
     * deriveFont scales to the size given.
     */
    void initFonts(String lang) {
        try {
            // Loaded at 13 points for every locale, before the locale branch.
            UIConstants.SETTINGS_COMBO_FONT = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 13f);

            // English locale ("en_in") restores the default dialog and tooltip fonts and uses system fonts
            if (lang.equals("en_in")) {
                // These keys affect Swing tooltips, option pane messages and menu items that look
                // them up later. The AWT tray menu gets its fonts separately, through setFont in
                // addSystemtray and refreshMainPanel.
                UIManager.put("ToolTip.font", defaultTooltipFont);
                UIManager.put("OptionPane.messageFont", defaultOptionPaneFont);
                UIManager.put("MenuItem.font", defaultOptionPaneFont);
                logger.info("Tooltip Font = " + UIManager.get("ToolTip.font"));
                logger.info("Option Pane Font = " + UIManager.get("OptionPane.messageFont"));
                logger.info("Menu Item Font = " + UIManager.get("MenuItem.font"));
                // Uses per-OS logical and installed font names; Java substitutes a default when a
                // named font is not installed. The Windows branch sets only five constants, and
                // the others keep whatever they held before.
                if (OSValidator.isUnix()) {
                    UIConstants.BUTTON_FONT_1 = new Font("Times New Roman", Font.PLAIN, 12);
                    UIConstants.LABEL_FONT_1 = new Font("Times New Roman", Font.PLAIN, 13);
                    UIConstants.TEXT_FONT_1 = new Font("Times New Roman", Font.PLAIN, 13);
                    UIConstants.TEXT_FONT_2 = new Font("Times New Roman", Font.PLAIN, 12);

                    UIConstants.HEADER_FONT = new Font("Times New Roman", Font.BOLD, 18);
                    UIConstants.VERSION_FONT = new Font("Times New Roman", Font.BOLD, 12);
                    UIConstants.TABLE_HEADER_FONT = new Font("Serif", Font.BOLD, 13);
                    UIConstants.WARNING_LABEL_FONT = new Font("Dialog", Font.PLAIN, 12);
                    UIConstants.INFO_PANEL_TEXT_FONT = new Font("Serif", Font.PLAIN, 14);
                } else if (OSValidator.isMac()) {
                    UIConstants.BUTTON_FONT_1 = new Font("Serif", Font.PLAIN, 13);
                    UIConstants.BUTTON_FONT_1_MAC = new Font("Serif", Font.PLAIN, 11);
                    UIConstants.LABEL_FONT_1 = new Font("Serif", Font.PLAIN, 13);
                    UIConstants.TEXT_FONT_1 = new Font("Serif", Font.PLAIN, 13);
                    UIConstants.TEXT_FONT_2 = new Font("Serif", Font.PLAIN, 14);
                    UIConstants.HEADER_FONT = new Font("Bookman Old Style", Font.BOLD, 19);
                    UIConstants.VERSION_FONT = new Font("Bookman Old Style", Font.BOLD, 12);
                    UIConstants.TABLE_HEADER_FONT = new Font("Serif", Font.BOLD, 13);
                    UIConstants.WARNING_LABEL_FONT = new Font("Dialog", Font.PLAIN, 12);
                    UIConstants.INFO_PANEL_TEXT_FONT = new Font("Serif", Font.PLAIN, 14);
                } else if (OSValidator.isWindows()) {
                    UIConstants.BUTTON_FONT_1 = new Font("Courier", Font.BOLD, 12);
                    UIConstants.LABEL_FONT_1 = new Font("Times New Roman", Font.BOLD, 14);
                    UIConstants.TEXT_FONT_1 = new Font("Times New Roman", Font.BOLD, 14);
                    UIConstants.TEXT_FONT_2 = new Font("Serif", Font.PLAIN, 14);
                    UIConstants.INFO_PANEL_TEXT_FONT = new Font("Serif", Font.PLAIN, 14);
                }
            } else { // for other locales
                if (OSValidator.isUnix()) {
                    // On Unix with a non-English locale, text fonts come from the bundled font at
                    // 14 to 16 points. Header and version keep Times New Roman, since those labels
                    // show only the fixed English title and the version number.
                    UIConstants.BUTTON_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 15f);
                    UIConstants.LABEL_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 15.5f);
                    UIConstants.TEXT_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 15.5f);
                    UIConstants.TEXT_FONT_2 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 14f);
                    UIConstants.HEADER_FONT = new Font("Times New Roman", Font.BOLD, 18);
                    UIConstants.VERSION_FONT = new Font("Times New Roman", Font.BOLD, 12);
                    UIConstants.TABLE_HEADER_FONT = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 14f);
                    UIConstants.WARNING_LABEL_FONT  = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UIConstants.INFO_PANEL_TEXT_FONT = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 16f);
                } else if (OSValidator.isMac()) {
                    UIConstants.BUTTON_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 13f);
                    UIConstants.BUTTON_FONT_1_MAC = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 13f);                    
                    UIConstants.LABEL_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UIConstants.TEXT_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UIConstants.TEXT_FONT_2 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 13f);
                    UIConstants.TABLE_HEADER_FONT = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 14f);
                    UIConstants.WARNING_LABEL_FONT  = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UIConstants.INFO_PANEL_TEXT_FONT = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                } else if (OSValidator.isWindows()) {
                    // On Windows only the button, label and info panel fonts switch to the bundled
                    // font. TEXT_FONT_2, header, version, table header and warning fonts are left
                    // unchanged.
                    UIConstants.BUTTON_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UIConstants.LABEL_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UIConstants.INFO_PANEL_TEXT_FONT = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                }
                // Tooltip and menu item text use the bundled font at 13 points, and dialog
                // messages use it at 15 points.
                tooltipFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 13f);
                optionPaneFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 15f);

                UIManager.put("ToolTip.font", tooltipFont);
                UIManager.put("OptionPane.messageFont", optionPaneFont);
                UIManager.put("MenuItem.font", tooltipFont);
                logger.info(UIManager.get("ToolTip.font"));
                logger.info(UIManager.get("OptionPane.messageFont"));
                logger.info("Menu ITem font after lang change: " + UIManager.get("MenuItem.font"));
            }
            
        } catch (FontFormatException e) {
            // A font loading failure is only logged. Fonts assigned before the failure stay in
            // place, and later ones keep their earlier values.
            logger.debug("Error: ", e);
        } catch (IOException e) {
            logger.debug("Error: ", e);
        }
    }

    /**
     * Builds the parts shared by every OS: an image header with the minimize button, title and
     * version, and a footer with the hide and stop buttons. All panels use absolute positioning in
     * a 500 by 250 area: header 0 to 60, body 70 to 200 (set by the platform init methods) and
     * footer 200 to 248. The settings button is styled here but placed in the footer by each
     * platform init method, so it is not added below.
     */
    public void initCommonComponents() {
        mainPanel = new JPanel();
        headerPanel = new ImagePanel(new ImageIcon(getClass().getResource("/images/eoffice_logo.jpeg")).getImage());
        footerPanel = new JPanel();
        stopBtn = new JButton();
        hideBtn = new JButton();
        minimizeBtn = new JButton();
        helpBtn = new JButton();
        hideBtn = new JButton();
        headerLabel = new JLabel();
        versionLabel = new JLabel();

        // The header icon button and hideBtn both trigger the same hide action in actionPerformed,
        // so they share a tooltip.
        this.minimizeBtn.setToolTipText(localizer.getMenu("button.hide.tooltip"));
        this.minimizeBtn.setFont(UIConstants.BUTTON_FONT_1);
        this.minimizeBtn.setBackground(Color.WHITE);
        this.minimizeBtn.setForeground(Color.WHITE);
        this.minimizeBtn.setIcon(new ImageIcon(getClass().getResource("/images/restore.png"))); // NOI18N
        this.minimizeBtn.setContentAreaFilled(false);
        this.minimizeBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.minimizeBtn.setFocusable(false);
        this.minimizeBtn.addActionListener(this);
        // The ActionListener drives the click; the MouseListener only drives the hover resizing
        // from 20 to 19 pixels.
        this.minimizeBtn.addMouseListener(this);

        this.helpBtn.setToolTipText(localizer.getMenu("button.settings.tooltip"));
        this.helpBtn.setBorder(BorderFactory.createEmptyBorder());
        this.helpBtn.setIcon(new ImageIcon(getClass().getResource("/images/settings-24x24.png")));
        this.helpBtn.setContentAreaFilled(false);
        this.helpBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.helpBtn.setFocusable(false);
        this.helpBtn.addActionListener(this);
        this.helpBtn.addMouseListener(this);

        this.stopBtn.setText(localizer.getMenu("button.stop.text"));
        this.stopBtn.setBackground(UIConstants.BUTTON_2);
        this.stopBtn.setFont(UIConstants.BUTTON_FONT_1);
        this.stopBtn.setForeground(Color.WHITE);
        // With the content area unfilled but the button opaque, the background colour paints as a
        // flat fill; mouseEntered and mouseExited swap that colour for the hover effect.
        this.stopBtn.setContentAreaFilled(false);
        this.stopBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.stopBtn.setOpaque(true);
        this.stopBtn.setToolTipText(localizer.getMenu("button.stop.tooltip"));
        this.stopBtn.setFocusable(false);
        this.stopBtn.addMouseListener(this);
        this.stopBtn.addActionListener(this);

        this.hideBtn.setText(localizer.getMenu("button.hide.text"));
        this.hideBtn.setToolTipText(localizer.getMenu("button.hide.tooltip"));
        this.hideBtn.setBackground(UIConstants.BUTTON_2);
        this.hideBtn.setFont(UIConstants.BUTTON_FONT_1);
        this.hideBtn.setForeground(Color.WHITE);
        this.hideBtn.setContentAreaFilled(false);
        this.hideBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.hideBtn.setOpaque(true);
        this.hideBtn.setFocusable(false);
        this.hideBtn.addMouseListener(this);
        this.hideBtn.addActionListener(this);

        // The title text is fixed and is not taken from the localizer.
        headerLabel = new JLabel("Digital Signer Service");
        headerLabel.setForeground(Color.WHITE);
        headerLabel.setFont(UIConstants.HEADER_FONT);

        versionLabel.setText("v" + mainVersion);  // NOI18N
        versionLabel.setForeground(Color.WHITE);
        versionLabel.setFont(UIConstants.VERSION_FONT);

        // With a null layout every child needs explicit bounds; the 500 by 250 size matches the
        // frame size set in addMainPanelToFrame, so the panel fills the frame.
        this.mainPanel.setLayout(null);
        this.mainPanel.setSize(500, 250);
        this.mainPanel.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED, new Color(102, 102, 102), new Color(51, 51, 51), new Color(204, 204, 204), new Color(204, 204, 204)));
        this.mainPanel.setBackground(Color.WHITE);

        this.footerPanel.setBackground(Color.WHITE);
        this.footerPanel.setVisible(true);
        this.footerPanel.setLayout(null);

        // Positions are relative to the header panel: the 20-pixel minimize button at x 475 ends
        // at 495, inside the 500-pixel header, and the version label sits at x 430 under the
        // title.
        this.minimizeBtn.setBounds(475, 6, 20, 20);
        this.headerLabel.setBounds(245, 10, 226, 25);
        this.versionLabel.setBounds(430, 30, 40, 25);

        this.headerPanel.add(minimizeBtn);
        this.headerPanel.add(headerLabel);
        this.headerPanel.add(versionLabel);

        this.headerPanel.setBounds(2, 0, 500, 60);
        this.headerPanel.setVisible(true);
        this.headerPanel.setLayout(null);

        this.hideBtn.setBounds(20, 10, 120, 30);
        this.stopBtn.setBounds(150, 10, 120, 30);

        this.footerPanel.add(stopBtn);
        this.footerPanel.add(hideBtn);

        this.footerPanel.setBackground(Color.WHITE);
        this.footerPanel.setVisible(true);
        this.footerPanel.setLayout(null);

        this.headerPanel.setBounds(2, 0, 500, 60);
        this.footerPanel.setBounds(2, 200, 496, 48);

        // The platform init methods add header and footer again along with the body. Adding a
        // component already in the same container removes it first, so only one copy remains.
        this.mainPanel.add(headerPanel);
        this.mainPanel.add(footerPanel);
    }

    /**
     * Called at startup and on every body swap. Besides the layout, it applies the Windows look
     * and feel and copies the service-startup flag into isServiceStart and showAlert. Those flags
     * are set inside the same try block, so if the look and feel class cannot be loaded they keep
     * their previous values.
     */
    public void initWindowsComponents(boolean showSettings) {
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            this.isServiceStart = this.fileOperation.getServiceStartup();
            this.showAlert = this.isServiceStart;
        } catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            logger.debug("Error: ", ex);
        }

        // 470 plus 24 ends at 494, inside the 496-pixel-wide footer, and 20 plus 24 ends at 44,
        // within its 48-pixel height.
        this.helpBtn.setBounds(470, 20, 24, 24);
        this.footerPanel.add(helpBtn);

        // true shows the settings tab panel and false the information panel; both go in the 460 by
        // 130 body slot at (20, 70).
        if (showSettings) {
            tabPanel = new CustomTabPanel(this);
            this.headerPanel.setBounds(2, 0, 500, 60);
            this.tabPanel.setBounds(20, 70, 460, 130);
            this.footerPanel.setBounds(2, 200, 496, 48);

            this.mainPanel.add(headerPanel);
            this.mainPanel.add(tabPanel);
            this.mainPanel.add(footerPanel);
        } else {
            infoPanel = new InfoPanel(this);
            this.headerPanel.setBounds(2, 0, 500, 60);
            this.infoPanel.setBounds(20, 70, 460, 130);
            this.footerPanel.setBounds(2, 200, 496, 48);

            this.mainPanel.add(headerPanel);
            this.mainPanel.add(infoPanel);
            this.mainPanel.add(footerPanel);
        }

    }

    /**
     * Used on Unix. showHelpPanel wins over showAddPanel: the tab panel goes at y 60 with height
     * 145; otherwise the add panel or the default content panel fills the body slot. No look and
     * feel is set here, so the installed one stays.
     */
    public void initUbuntuComponents(boolean showAddPanel, boolean showHelpPanel) {
        this.helpBtn.setBounds(470, 20, 24, 24);
        this.footerPanel.add(helpBtn);
        if (showHelpPanel) {
            tabPanel = new CustomTabPanel(this);
            this.headerPanel.setBounds(2, 0, 500, 60);
            this.tabPanel.setBounds(20, 60, 460, 145);
            this.footerPanel.setBounds(2, 200, 496, 48);

            this.mainPanel.add(headerPanel);
            this.mainPanel.add(tabPanel);
            this.mainPanel.add(footerPanel);
        } else {
            // Each call builds a new panel instance, so input typed into the previous body panel
            // does not carry over.
            this.contentPanel = showAddPanel ? new AddNewPanel(this) : new ContentPanel(this);
            this.headerPanel.setBounds(2, 0, 500, 60);
            this.contentPanel.setBounds(20, 70, 460, 130);
            this.footerPanel.setBounds(2, 200, 496, 48);
            this.contentPanel.requestFocus();

            this.mainPanel.add(headerPanel);
            this.mainPanel.add(contentPanel);
            this.mainPanel.add(footerPanel);
        }
    }

    /**
     * Same layout as the Unix version. The look and feel and startup flags are reapplied through
     * initLookAndFeel first, and the dock icon is set at the end, which also requests foreground
     * and user attention.
     */
    public void initMacComponents(boolean showAddPanel, boolean showHelpPanel) {
        initLookAndFeel();
        this.helpBtn.setBounds(470, 20, 24, 24);
        this.footerPanel.add(helpBtn);

        if (showHelpPanel) {
            tabPanel = new CustomTabPanel(this);
            this.headerPanel.setBounds(2, 0, 500, 60);
            this.tabPanel.setBounds(20, 60, 460, 145);
            this.footerPanel.setBounds(2, 200, 496, 48);

            this.mainPanel.add(headerPanel);
            this.mainPanel.add(tabPanel);
            this.mainPanel.add(footerPanel);
        } else {
            this.contentPanel = showAddPanel ? new AddNewPanel(this) : new ContentPanel(this);
            this.headerPanel.setBounds(2, 0, 500, 60);
            this.contentPanel.setBounds(20, 70, 460, 130);
            this.footerPanel.setBounds(2, 200, 496, 48);

            this.mainPanel.add(headerPanel);
            this.mainPanel.add(contentPanel);
            this.mainPanel.add(footerPanel);
        }
        setDockIcon();
    }

    /**
     * Reads the restart and startup flags, then clears the stored restart flag. Later calls during
     * body swaps therefore read false, and only the first call can raise the restart alert.
     * showAlert is computed before the Unix override of isCustomRestart, so that override does not
     * affect the alert. Nimbus replaces the cross-platform look and feel when installed; otherwise
     * the cross-platform one stays. A failure is logged and leaves the flags set so far.
     */
    private void initLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            this.isCustomRestart = this.fileOperation.getServiceRestart();
            this.isServiceStart = this.fileOperation.getServiceStartup();
            this.fileOperation.setServiceRestart(false);
            this.showAlert = this.isCustomRestart || this.isServiceStart;
            if (OSValidator.isUnix()) {
                this.isCustomRestart = true;
            }
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception ex) {
            logger.debug("Error: ", ex);
        }
    }

    /**
     * setUndecorated must run before the frame becomes displayable, which is why it comes before
     * setVisible. setLocationRelativeTo(null) centres the frame on screen, and closing the frame
     * exits the JVM.
     */
    private void addMainPanelToFrame() {
        this.setIconImage(Toolkit.getDefaultToolkit().getImage((getClass().getResource("/images/DSC_Logo.png"))));
        this.setTitle("Digital Signer Service v" + mainVersion);
        this.setName("Digital Signer Service v" + mainVersion);
        this.add(this.mainPanel);
        this.setBackground(Color.WHITE);
        this.setLayout(null);
        this.setSize(500, 250);
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setUndecorated(true);
        this.setVisible(this.isVisible);
        this.setLocationRelativeTo(null);
        this.setState(NORMAL);
    }

    /**
     * Replaces dragging by the native title bar. For example, a press at (100, 20) inside the
     * frame and a drag to screen point (600, 300) move the frame origin to (500, 280), keeping the
     * grabbed point under the pointer.
     */
    private void registerDragmanager() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
                posX = e.getX();
                posY = e.getY();
            }
        });
        addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                Rectangle rectangle = getBounds();
                moveContainer(evt.getXOnScreen() - posX,
                        evt.getYOnScreen() - posY, rectangle.width,
                        rectangle.height);
            }
        });
    }

    /**
     * Keeps width and height unchanged, so only the location moves.
     */
    private void moveContainer(int x, int y, int width, int height) {
        this.setBounds(x, y, width, height);
    }

    /**
     * The exit runs when the user answers Yes or when askUser is false. The tray icon is removed
     * before System.exit so it does not linger in the tray.
     */
    private void stopService(boolean askUser) {
        // On Mac this brings the application forward before the modal dialog; elsewhere it does
        // nothing.
        setDockIcon();
        // The Yes and No labels come from the UIManager entries set by refreshDialogLocale. The
        // dialog is shown in both modes, but its answer only matters when askUser is true.
        int input = JOptionPane.showConfirmDialog(this, localizer.getMenu("stopservice.confirm.msg"), localizer.getMenu("stopservice.title.msg"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if ((askUser && input == JOptionPane.YES_OPTION) || !askUser) {
            logger.info("Digital Signer Service " + version + " has been stopped.");
            // Skipped when the tray was never created, which leaves sysTray null.
            if (SystemTray.isSupported() && this.sysTray != null) {
                this.sysTray.remove(this.trayIcon);
            }
            // Exits with status 0, which ends the whole JVM, including any other threads of the
            // service.
            System.exit(0);
        }
    }

    /**
     * Builds the tray popup and icon, then shows the optional start message and sets frame
     * visibility. The menu order is add token, configure, stop on other systems, and open, stop on
     * Windows. On Windows the add-token item is still created and listened to but not placed in
     * the menu. Without tray support nothing tray-related happens, and the tray fields stay null.
     */
    public void addSystemtray(boolean isVisible, boolean showAlert) {
        if (SystemTray.isSupported()) {
            this.sysTray = SystemTray.getSystemTray();
            menu = new PopupMenu();
            this.menu.setFont(UIConstants.BUTTON_FONT_1);
            conf = new java.awt.MenuItem(localizer.getMenu("button.systray.configure.text"));
            this.conf.setFont(UIConstants.BUTTON_FONT_1);
            stop = new java.awt.MenuItem(localizer.getMenu("button.systray.stop.text"));
            this.stop.setFont(UIConstants.BUTTON_FONT_1);
            logger.info(this.stop.getFont());
            this.addTokenMenu = new MenuItem(localizer.getMenu("button.addnew.text"));
            if (OSValidator.isWindows()) {
                this.conf.setLabel(localizer.getMenu("button.systray.open.text"));
                this.stop.setLabel(localizer.getMenu("button.windows.systray.stop.text"));
            } else {
                this.stop.setLabel(localizer.getMenu("button.systray.stop.text"));
                menu.add(addTokenMenu);
            }
            menu.add(conf);

            menu.add(stop);
            // The tooltip shows the full version, and setImageAutoSize scales the image to the
            // tray slot size.
            trayIcon = new TrayIcon(icon.getImage(), "Digital Signer Service " + version, menu);
            trayIcon.setImageAutoSize(true);
            trayIcon.addMouseListener(this);
            this.conf.addActionListener(this);
            this.stop.addActionListener(this);
            this.addTokenMenu.addActionListener(this);
            trayIcon.addActionListener(this);
            // SystemTray.add throws AWTException when the desktop tray is unavailable and
            // IllegalArgumentException when the icon is already added; both are logged by message
            // only. dispose releases the frame's native resources, and the setVisible call at the
            // end shows it again when isVisible is true.
            try {
                sysTray.add(trayIcon);
                this.dispose();
            } catch (Exception e) {
                logger.debug(e.getMessage());
            }
        }

        // showAlert was derived from the startup and restart flags during platform init.
        if (showAlert) {
            logger.debug("Inside showAlert.....");
            JOptionPane.showMessageDialog(this, localizer.getMenu("service.start.success.msg"), localizer.getMenu("service.start.title.msg"), JOptionPane.INFORMATION_MESSAGE);
        }
        setVisible(isVisible);
    }

    /**
     * Resets the body to the default panel, then hides the window. On Unix the frame is iconified,
     * so the window state listener moves it to the tray. On other systems the frame is hidden
     * directly, since the tray icon already exists from addSystemtray.
     */
    private void minimizeActionPerformed() {
        this.fileOperation.setServiceStartup();
        addTabbedPane(false);
        if (OSValidator.isUnix()) {
            setState(ICONIFIED);
        } else {
            this.setVisible(false);
        }
    }

    /**
     * On Unix the extended state is set back to NORMAL to leave the iconified state, which also
     * fires the window state listener that raises the frame.
     */
    private void restoreWindow() {
        this.setVisible(true);
        setDockIcon();
        if (OSValidator.isUnix()) {
            setExtendedState(NORMAL);
        } else {
            this.setVisible(true);
        }
        this.fileOperation.setServiceStartup();
    }

    @Override
    public void mouseClicked(MouseEvent e
    ) {
    }

    @Override
    public void mousePressed(MouseEvent e
    ) {
    }

    @Override
    public void mouseReleased(MouseEvent e
    ) {
    }

    /**
     * Gives hover feedback. Text buttons switch to the hover colour with black text, and icon
     * buttons shrink (20 to 19, 24 to 22). mouseExited restores the values, which must match the
     * sizes set in initCommonComponents and the platform init methods.
     */
    @Override
    public void mouseEntered(MouseEvent e
    ) {
        if (e.getSource() == hideBtn || e.getSource() == stopBtn) {
            e.getComponent().setBackground(UIConstants.BUTTON_2_HOVER);
            e.getComponent().setForeground(Color.BLACK);
        }
        if (e.getSource() == minimizeBtn) {
            minimizeBtn.setSize(19, 19);
        }
        if (e.getSource() == helpBtn) {
            helpBtn.setSize(22, 22);
        }
    }

    @Override
    public void mouseExited(MouseEvent e
    ) {
        if (e.getSource() == hideBtn || e.getSource() == stopBtn) {
            e.getComponent().setBackground(UIConstants.BUTTON_2);
            e.getComponent().setForeground(Color.WHITE);
        }
        if (e.getSource() == minimizeBtn) {
            minimizeBtn.setSize(20, 20);
        }
        if (e.getSource() == helpBtn) {
            helpBtn.setSize(24, 24);
        }
    }

    /**
     * The checks are independent ifs, but each source object matches at most one of them. The
     * settings button's tooltip doubles as its state: while it equals the localized home tooltip,
     * the tab panel is showing and a click returns to the default body; otherwise a click opens
     * the tab panel. The configure and add-token menu items rebuild the body first and then
     * restore the window.
     */
    @Override
    public void actionPerformed(ActionEvent e
    ) {
        if (e.getSource() == minimizeBtn || e.getSource() == hideBtn) {
            minimizeActionPerformed();
        }
        if (e.getSource() == conf) {
            this.showAddPanel(false);
            restoreWindow();
        }
        if (e.getSource() == stopBtn || e.getSource() == stop) {
            stopService(true);
        }
        if (e.getSource() == helpBtn) {
            if (helpBtn.getToolTipText().equals(localizer.getMenu("button.home.tooltip"))) {
                addTabbedPane(false);
            } else {
                addTabbedPane(true);
            }
        }
        if (e.getSource() == this.addTokenMenu) {
            showAddPanel(true);
            restoreWindow();
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e
    ) {
    }

    /**
     * Rebuilds the body with the add panel (true) or the default content panel (false). It resets
     * the settings button to its settings icon and tooltip, so the next settings click opens the
     * tab panel. On Windows the argument has no effect, and the information panel is shown.
     */
    public void showAddPanel(boolean visible) {
        mainPanel.removeAll();
        if (OSValidator.isMac()) {
            initMacComponents(visible, false);
        } else if (OSValidator.isUnix()) {
            initUbuntuComponents(visible, false);
        } else if (OSValidator.isWindows()) {
            initWindowsComponents(false);
        }
        helpBtn.setIcon(new ImageIcon(getClass().getResource("/images/settings-24x24.png")));
        helpBtn.setToolTipText(localizer.getMenu("button.settings.tooltip"));
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /**
     * Rebuilds the body with (true) or without (false) the settings tab panel and sets the
     * settings button's icon and tooltip to match; actionPerformed later reads that tooltip to
     * decide the toggle direction. revalidate and repaint are needed because children were removed
     * and added while the frame may be visible.
     */
    public void addTabbedPane(boolean visible) {
        mainPanel.removeAll();
        if (OSValidator.isMac()) {
            initMacComponents(false, visible);
        } else if (OSValidator.isUnix()) {
            initUbuntuComponents(false, visible);
        } else if (OSValidator.isWindows()) {
            initWindowsComponents(visible);
        }
        if (visible) {
            helpBtn.setIcon(new ImageIcon(getClass().getResource("/images/home.png")));
            helpBtn.setToolTipText(localizer.getMenu("button.home.tooltip"));
        } else {
            helpBtn.setIcon(new ImageIcon(getClass().getResource("/images/settings-24x24.png")));
            helpBtn.setToolTipText(localizer.getMenu("button.settings.tooltip"));
        }
        mainPanel.revalidate();
        footerPanel.revalidate();
        footerPanel.repaint();
        mainPanel.repaint();
    }

    /**
     * Uses the Mac-specific application API, so it runs only when OSValidator reports Mac. The
     * logo is read from the classpath, and both foreground and user attention are requested.
     */
    private void setDockIcon() {
        if (OSValidator.isMac()) {
            try {
                Image image = ImageIO.read(getClass().getResourceAsStream("/images/DSC_Logo.png"));
                Application app = Application.getApplication();
                app.setDockIconImage(image);
                app.requestForeground(true);
                app.requestUserAttention(true);
            } catch (IOException e) {
                logger.debug("Error: ", e);
            }
        }
    }

    /**
     * Relabels the buttons and tray items for the locale now stored by FileOperation, then reopens
     * the tab panel. Fonts come from UIConstants as they are at call time, so fonts changed
     * earlier by initFonts take effect here. Dialog button texts are not refreshed by this method.
     */
    void refreshMainPanel() {
        logger.info("Refreshing main panel with " + fileOperation.getDefaultLocale() + " locale.");
        this.localizer = new Localizer(new Locale(fileOperation.getDefaultLocale()));        
        stopBtn.setFont(UIConstants.BUTTON_FONT_1);
        stopBtn.setText(localizer.getMenu("button.stop.text"));
        stopBtn.setToolTipText(localizer.getMenu("button.stop.tooltip"));

        hideBtn.setFont(UIConstants.BUTTON_FONT_1);
        this.hideBtn.setText(localizer.getMenu("button.hide.text"));
        this.hideBtn.setToolTipText(localizer.getMenu("button.hide.tooltip"));

        helpBtn.setToolTipText(localizer.getMenu("button.home.tooltip"));
        minimizeBtn.setToolTipText(localizer.getMenu("button.hide.tooltip"));

        if (SystemTray.isSupported()) {
            // Mac and Linux keep the generic configure and stop labels plus the add-token item.
            // Windows uses the open and Windows-specific stop labels, matching addSystemtray.
            if (!OSValidator.isWindows()) {
                menu.setFont(UIConstants.BUTTON_FONT_1);
                conf.setLabel(localizer.getMenu("button.systray.configure.text"));
                stop.setLabel(localizer.getMenu("button.systray.stop.text"));
                addTokenMenu.setLabel(localizer.getMenu("button.addnew.text"));
            }else {
                menu.setFont(UIConstants.BUTTON_FONT_1);
                conf.setFont(UIConstants.BUTTON_FONT_1);
                stop.setFont(UIConstants.BUTTON_FONT_1);
                this.conf.setLabel(localizer.getMenu("button.systray.open.text"));
                this.stop.setLabel(localizer.getMenu("button.windows.systray.stop.text"));
            }
        }
        addTabbedPane(true);
    }

    /**
     * Sets the global texts for the JOptionPane Yes, No and Cancel buttons, which are read
     * whenever a later option dialog is built. The constructor calls it once, after creating the
     * localizer.
     */
    void refreshDialogLocale() {        
        UIManager.put("OptionPane.yesButtonText", localizer.getMenu("dialog.yes.button.text"));
        UIManager.put("OptionPane.noButtonText", localizer.getMenu("dialog.no.button.text"));
        UIManager.put("OptionPane.cancelButtonText", localizer.getMenu("dialog.cancel.button.text"));
    }
}
