/*
 * Builds and runs a fixed 500 by 250 undecorated window with an image header, a middle area that
 * is swapped between several panels, and a footer with stop, hide and settings buttons, plus a
 * system tray icon whose popup menu can reopen the window or end the process. The constructor sets
 * the order: dialog button texts and global fonts first, then the shared header and footer
 * components, then the OS-specific middle panel, then the frame, dragging and the tray. The
 * panel-switching methods clear mainPanel and rerun the OS-specific init, reusing the same header,
 * footer and button objects. The help button's tooltip text doubles as the record of which view is
 * showing. Minimizing hides the frame or moves it to the tray, and the tray menu restores it.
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
import javax.swing.border.BevelBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One frame that is also the action and mouse listener for its own buttons, tray menu items and
 * tray icon, so each handler tells them apart by comparing the event source with the stored
 * fields.
 */
public class DSCServiceUI extends JFrame
        implements ItemListener, ActionListener, MouseListener {

    private static final long serialVersionUID = 1L;
    static {
        // Runs once at class load, before any frame, dialog or tray is created, because JFrame and
        // SystemTray refuse to work while AWT is in headless mode.
        System.setProperty("java.awt.headless", "false");
    }

    private static final Logger logger = LogManager.getLogger(DSCServiceUI.class);

    /**
     * Shared settings store that supplies the version strings, locale tag, process type and the
     * service startup and restart flags read below.
     */
    private FileOperation fileOperation = FileOperation.getInstance();
    private JPanel mainPanel;
    private JPanel contentPanel;
    private JPanel footerPanel;
    private JLabel headerLabel;
    private JLabel versionLabel;
    private JButton minimizeBtn;
    private JButton stopBtn;
    private JButton hideBtn;
    private JButton helpBtn;
    /**
     * Holds the minimize button, the title and the version label; sits at the top 60 pixels of
     * mainPanel.
     */
    private ImagePanel headerPanel;
    /**
     * Middle panel used only on Windows outside the settings view.
     */
    private JScrollPane infoPanel;
    /**
     * Middle panel for the settings view on every OS; replaced by a new instance each time that
     * view is opened.
     */
    private JTabbedPane tabPanel;

    /**
     * Both stay null when SystemTray.isSupported() is false, and so do the menu fields below.
     */
    private SystemTray sysTray = null;
    private TrayIcon trayIcon = null;

    private ImageIcon icon = new ImageIcon(getClass()
            .getResource("/images/dsc_tray_ico.png"));

    /**
     * conf reopens the window with the default middle panel, stop ends the process after
     * confirmation, and addTokenMenu is created on every OS but only placed in the menu off
     * Windows.
     */
    private MenuItem conf;
    private MenuItem stop;
    private MenuItem addTokenMenu;
    private PopupMenu menu;

    Localizer localizer;

    /**
     * The default* fonts are captured in the constructor before initFonts can overwrite UIManager,
     * so choosing "en_in" later can put the look-and-feel defaults back.
     */
    Font tooltipFont;
    Font optionPaneFont;
    Font defaultTooltipFont;
    Font defaultOptionPaneFont;

    /**
     * Never reassigned, so the frame is shown on start by both addMainPanelToFrame and
     * addSystemtray.
     */
    private boolean isVisible = true;

    /**
     * Pointer offset inside the frame at the last mouse press, used to keep the same grab point
     * while dragging.
     */
    private int posX;
    private int posY;
    /**
     * version appears in the tray tooltip and log lines; mainVersion in the title and the header
     * label.
     */
    String version = null;
    String mainVersion = null;
    String port = null;

    /**
     * Filled by initWindowsComponents or initLookAndFeel from stored flags; showAlert is read only
     * when the constructor passes it to addSystemtray, so later panel switches that recompute it
     * show nothing.
     */
    boolean isCustomRestart = false;
    boolean isServiceStart = false;
    boolean showAlert = false;

    /**
     * The order below matters: the localizer must exist before refreshDialogLocale and every
     * getMenu call, and fonts must be in UIConstants before initCommonComponents reads them into
     * the buttons.
     */
    public DSCServiceUI(boolean isCustomStartup) {
        version = fileOperation.getCompleteVersion();
        mainVersion = fileOperation.getMainVersion();
        port = fileOperation.getServerPort();

        // The stored locale tag is used as the Locale language, and the same tag drives the font
        // choice in initFonts.
        localizer = new Localizer(new Locale(fileOperation.getDefaultLocale()));
        logger.info("Default language = " + fileOperation.getDefaultLocale());

        defaultTooltipFont = (Font) UIManager.get("ToolTip.font");
        defaultOptionPaneFont = (Font) UIManager.get("OptionPane.messageFont");

        // UIManager option pane texts are read when a dialog is built, so setting them here covers
        // the register-token warning and every later confirmation.
        refreshDialogLocale();
        initFonts(fileOperation.getDefaultLocale());
        initCommonComponents();

        // With false flags the first view is the info panel on Windows and the content panel on
        // Unix and Mac; each init also sets the startup flags that addSystemtray uses for its
        // alert.
        if (OSValidator.isWindows()) {
            initWindowsComponents(false);
        } else if (OSValidator.isUnix()) {
            initUbuntuComponents(false, false);
        } else if (OSValidator.isMac()) {
            initMacComponents(false, false);
        }
        addMainPanelToFrame();
        registerDragmanager();
        // Runs after the OS init, so showAlert already holds the value those methods read from the
        // store.
        addSystemtray(isVisible, showAlert);

        if (OSValidator.isMac() || OSValidator.isUnix()) {
            // Only Mac and Unix warn, and only when the stored process type is empty or exactly
            // "auto"; any other value skips the dialog.
            if (fileOperation.getProcessType().isEmpty() || fileOperation.getProcessType().equals("auto")) {
                JOptionPane.showMessageDialog(this, "Kindly register your token with Digital Signer Service.", "Warning: Register Token", JOptionPane.WARNING_MESSAGE);
            }

        }
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass()
                .getResource("/images/DSC_Logo.png")));

        // Minimizing sends the window to the tray and restoring shows it again; restoreWindow on
        // Unix also reaches the restore branch here by setting the extended state to NORMAL.
        addWindowStateListener(new WindowStateListener() {
            @Override
            public void windowStateChanged(WindowEvent e) {
                // With no icon in the tray yet, the icon is added and the frame hidden; with an
                // icon already there it is removed and re-added while the frame stays iconified.
                // When trays are unsupported sysTray is null, and the resulting exception ends in
                // the catch and is only logged.
                if (e.getNewState() == java.awt.Frame.ICONIFIED) {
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
                        logger.debug("unable to add to tray.", ex);
                    }
                }
                // Frame states are bit flags, so minimizing a maximized window takes the same tray
                // path as a plain minimize.
                if (e.getNewState() == (ICONIFIED | MAXIMIZED_BOTH)) {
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
                        logger.debug("unable to add to tray.", ex);
                    }
                }
                // NORMAL is zero, so this branch also fires when the window returns from iconified
                // to plain state; setDockIcon acts only on Mac.
                if (e.getNewState() == java.awt.Frame.MAXIMIZED_BOTH || e.getNewState() == java.awt.Frame.NORMAL) {
                    setDockIcon(); // Set dock icon when window is maximized or restored
                    setVisible(true);
                    toFront();
                }

            }
        });

    }

    /**
     * Fills the shared UIConstants fonts and UIManager defaults for the given locale tag. The
     * first failing font load jumps to the catch, so fields assigned before it keep their new
     * values and the rest keep their old ones.
     */
    void initFonts(String lang) {
        try {
            // Loaded first and for every locale, so when the bundled font resource cannot be read
            // nothing else in this method changes.
            Font labelFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 13);
            UIConstants.SETTINGS_COMBO_FONT = labelFont;
            // Case-sensitive exact match: "en_in" restores the captured defaults and uses named
            // system fonts, while any other tag, including "EN_IN", takes the bundled-font branch.
            if (lang.equals("en_in")) {
                UIManager.put("ToolTip.font", defaultTooltipFont);
                UIManager.put("OptionPane.messageFont", defaultOptionPaneFont);
                UIManager.put("MenuItem.font", defaultOptionPaneFont);
                logger.info("Tooltip Font = " + UIManager.get("ToolTip.font"));
                logger.info("Option Pane Font = " + UIManager.get("OptionPane.messageFont"));
                logger.info("Menu Item Font = " + UIManager.get("MenuItem.font"));
                // Branches do not assign the same fields: the Windows branch leaves HEADER_FONT,
                // VERSION_FONT, TABLE_HEADER_FONT and WARNING_LABEL_FONT at whatever UIConstants
                // already holds.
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
                    // BUTTON_FONT_1_MAC is assigned only in the two Mac branches.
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

            } else {
                if (OSValidator.isUnix()) {
                    // Each line opens a fresh resource stream, since Font.createFont reads the
                    // stream it is given to the end; sizes are then set with deriveFont.
                    UIConstants.BUTTON_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 15.0f);
                    UIConstants.LABEL_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 15.5f);
                    UIConstants.TEXT_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 15.5f);
                    UIConstants.TEXT_FONT_2 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 14f);
                    UIConstants.HEADER_FONT = new Font("Times New Roman", Font.BOLD, 18);
                    UIConstants.VERSION_FONT = new Font("Times New Roman", Font.BOLD, 12);
                    UIConstants.TABLE_HEADER_FONT = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 14.0f);
                    UIConstants.WARNING_LABEL_FONT = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14.0f);
                    UIConstants.INFO_PANEL_TEXT_FONT = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 16.0f);
                } else if (OSValidator.isMac()) {
                    // The Mac branch sets no HEADER_FONT or VERSION_FONT, and the Windows branch
                    // below sets only three fields, so the rest keep earlier values.
                    UIConstants.BUTTON_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 13.0f);
                    UIConstants.BUTTON_FONT_1_MAC = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 13.0f);
                    UIConstants.LABEL_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14.0f);
                    UIConstants.TEXT_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14.0f);
                    UIConstants.TEXT_FONT_2 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 13.0f);
                    UIConstants.TABLE_HEADER_FONT = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 14f);
                    UIConstants.WARNING_LABEL_FONT = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UIConstants.INFO_PANEL_TEXT_FONT = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                } else if (OSValidator.isWindows()) {
                    UIConstants.BUTTON_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UIConstants.LABEL_FONT_1 = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UIConstants.INFO_PANEL_TEXT_FONT = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                }
                // Tooltips use 13 point and option-pane messages 15 point, and menu items share
                // the tooltip font, so non-English text in tooltips, dialogs and menus is drawn
                // with the bundled font.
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
            logger.debug("Error: ", e);
        } catch (IOException e) {
            logger.debug("Error: ", e);
        }
    }

    /**
     * Builds the header, footer and their buttons once; the panel-switching methods reuse these
     * objects. Everything is placed with absolute bounds: header at y 0 to 60, footer at y 200 to
     * 248 inside the 250-pixel frame, and the OS init methods fill the band in between.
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

        // Both the minimize icon and the hide button lead to minimizeActionPerformed, which is why
        // they share the hide tooltip.
        minimizeBtn.setToolTipText(localizer.getMenu("button.hide.tooltip"));
        minimizeBtn.setFont(UIConstants.BUTTON_FONT_1);
        minimizeBtn.setBackground(Color.WHITE);
        minimizeBtn.setForeground(Color.WHITE);
        minimizeBtn.setIcon(new ImageIcon(getClass().getResource("/images/restore.png")));
        minimizeBtn.setContentAreaFilled(false);
        minimizeBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        minimizeBtn.setFocusable(false);
        // Registering this frame for both events gives the hover effect in mouseEntered and
        // mouseExited and the click handling in actionPerformed.
        minimizeBtn.addActionListener(this);
        minimizeBtn.addMouseListener(this);

        // Starts in settings mode; actionPerformed later compares this tooltip with the localized
        // home tooltip to decide which view to open. The button is added to the footer by the OS
        // init methods.
        helpBtn.setToolTipText(localizer.getMenu("button.settings.tooltip"));
        helpBtn.setBorder(BorderFactory.createEmptyBorder());
        helpBtn.setIcon(new ImageIcon(getClass().getResource("/images/settings-24x24.png")));
        helpBtn.setContentAreaFilled(false);
        helpBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        helpBtn.setFocusable(false);
        helpBtn.addActionListener(this);
        helpBtn.addMouseListener(this);

        stopBtn.setText(localizer.getMenu("button.stop.text"));
        stopBtn.setBackground(UIConstants.BUTTON_2);
        stopBtn.setFont(UIConstants.BUTTON_FONT_1);
        stopBtn.setForeground(Color.WHITE);
        // Content fill off with opaque on lets the plain background colour show, which is what the
        // hover handlers change between BUTTON_2 and BUTTON_2_HOVER.
        stopBtn.setContentAreaFilled(false);
        stopBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        stopBtn.setOpaque(true);
        stopBtn.setToolTipText(localizer.getMenu("button.stop.tooltip"));
        stopBtn.setFocusable(false);
        stopBtn.addMouseListener(this);
        stopBtn.addActionListener(this);

        hideBtn.setText(localizer.getMenu("button.hide.text"));
        hideBtn.setToolTipText(localizer.getMenu("button.hide.tooltip"));
        hideBtn.setBackground(UIConstants.BUTTON_2);
        hideBtn.setFont(UIConstants.BUTTON_FONT_1);
        hideBtn.setForeground(Color.WHITE);
        hideBtn.setContentAreaFilled(false);
        hideBtn.setCursor(new Cursor(Cursor.HAND_CURSOR));
        hideBtn.setOpaque(true);
        hideBtn.setFocusable(false);

        hideBtn.addMouseListener(this);
        hideBtn.addActionListener(this);
        // The title text is fixed and not taken from the localizer, unlike the button texts.
        headerLabel = new JLabel("Digital Signer Service");
        headerLabel.setForeground(Color.WHITE);

        headerLabel.setFont(UIConstants.HEADER_FONT);
        versionLabel.setText("v" + mainVersion);
        versionLabel.setForeground(Color.WHITE);
        versionLabel.setFont(UIConstants.VERSION_FONT);

        // With a null layout nothing is sized automatically, so every child needs setBounds or it
        // stays zero-sized and invisible.
        mainPanel.setLayout(null);
        mainPanel.setSize(500, 250);
        mainPanel.setBorder(BorderFactory.createBevelBorder(
                BevelBorder.LOWERED, new java.awt.Color(102, 102, 102),
                new java.awt.Color(51, 51, 51), new java.awt.Color(204, 204,
                        204), new java.awt.Color(204, 204, 204)));
        mainPanel.setBackground(Color.WHITE);
        footerPanel.setBackground(Color.WHITE);
        footerPanel.setVisible(true);
        footerPanel.setLayout(null);
        // x 475 plus width 20 ends at 495, inside the 500-wide header; the version label at x 430
        // sits under the right end of the title.
        minimizeBtn.setBounds(475, 6, 20, 20);
        headerLabel.setBounds(245, 10, 226, 25);
        versionLabel.setBounds(430, 30, 40, 25);
        /* Add minimize button into header panel */
        headerPanel.add(minimizeBtn);
        headerPanel.add(headerLabel);
        headerPanel.add(versionLabel);
        headerPanel.setBounds(2, 0, 500, 60);
        headerPanel.setVisible(true);
        // The layout manager is removed after the children are added; with none left, their
        // setBounds positions are the ones used.
        headerPanel.setLayout(null);

        // hide covers x 20 to 140 and stop 150 to 270 in footer coordinates; the help button is
        // later placed at x 470.
        hideBtn.setBounds(20, 10, 120, 30);
        stopBtn.setBounds(150, 10, 120, 30);
        /* Add stop and hide buttons into footer panel */
        footerPanel.add(stopBtn);
        footerPanel.add(hideBtn);

        footerPanel.setBackground(Color.WHITE);
        footerPanel.setVisible(true);
        footerPanel.setLayout(null);
        headerPanel.setBounds(2, 0, 500, 60);
        footerPanel.setBounds(2, 200, 496, 48);

        // The OS init methods add header and footer again; Container.add first removes a child
        // from its current parent, so this leaves no duplicate.
        mainPanel.add(headerPanel);
        mainPanel.add(footerPanel);

    }

    /**
     * Windows variant of the middle area: showSettings selects the tab panel, otherwise the info
     * panel, both at 20,70 with size 460 by 130. An add-token request arrives here like any other
     * because the Windows tray menu never holds that item.
     */
    public void initWindowsComponents(boolean showSettings) {
        try {
            // The look and feel is set after the common components exist, so it mainly affects
            // components created from here on. The startup flag is read inside the same try, so a
            // look-and-feel failure leaves isServiceStart and showAlert unchanged.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            isServiceStart = fileOperation.getServiceStartup();
            showAlert = isServiceStart;
        } catch (UnsupportedLookAndFeelException | ClassNotFoundException
                | InstantiationException | IllegalAccessException ex) {
            logger.debug("Error: ", ex);
        }

        // Bounds are relative to the footer, so 470,20 puts the 24-pixel icon at the footer's
        // right edge.
        helpBtn.setBounds(470, 20, 24, 24);
        footerPanel.add(helpBtn);

        if (showSettings) {
            tabPanel = new CustomTabPanel(this);
            headerPanel.setBounds(2, 0, 500, 60);
            tabPanel.setBounds(20, 70, 460, 130);
            footerPanel.setBounds(2, 200, 496, 48);
            mainPanel.add(headerPanel);
            mainPanel.add(tabPanel);
            mainPanel.add(footerPanel);
        } else {
            infoPanel = new InfoPanel(this);
            headerPanel.setBounds(2, 0, 500, 60);
            infoPanel.setBounds(20, 70, 460, 130);
            footerPanel.setBounds(2, 200, 496, 48);
            mainPanel.add(headerPanel);
            mainPanel.add(infoPanel);
            mainPanel.add(footerPanel);
        }

    }

    /**
     * Unix variant: no look-and-feel change. The settings view gets a taller band from y 60, 145
     * high, and otherwise showAddPanel chooses between the add-token panel and the content panel.
     */
    public void initUbuntuComponents(boolean showAddPanel, boolean showHelpPanel) {
        helpBtn.setBounds(470, 20, 24, 24);
        footerPanel.add(helpBtn);

        if (showHelpPanel) {
            tabPanel = new CustomTabPanel(this);
            headerPanel.setBounds(2, 0, 500, 60);
            tabPanel.setBounds(20, 60, 460, 145);
            footerPanel.setBounds(2, 200, 496, 48);
            mainPanel.add(headerPanel);
            mainPanel.add(tabPanel);
            mainPanel.add(footerPanel);
        } else {
            contentPanel = showAddPanel ? new AddNewPanel(this) : new ContentPanel(this);
            headerPanel.setBounds(2, 0, 500, 60);
            contentPanel.setBounds(20, 70, 460, 130);
            footerPanel.setBounds(2, 200, 496, 48);
            // Asks for focus on the new middle panel so the user can start typing there after a
            // panel switch.
            contentPanel.requestFocus();
            mainPanel.add(headerPanel);
            mainPanel.add(contentPanel);
            mainPanel.add(footerPanel);
        }

    }

    /**
     * Mac variant, laid out like the Unix one but it resets the look and feel and refreshes the
     * dock on every call, which includes every panel switch.
     */
    public void initMacComponents(boolean showAddPanel, boolean showHelpPanel) {
        initLookAndFeel();
        helpBtn.setBounds(470, 20, 24, 24);
        footerPanel.add(helpBtn);
        if (showHelpPanel) {
            tabPanel = new CustomTabPanel(this);
            headerPanel.setBounds(2, 0, 500, 60);
            tabPanel.setBounds(20, 60, 460, 145);
            footerPanel.setBounds(2, 200, 496, 48);
            mainPanel.add(headerPanel);
            mainPanel.add(tabPanel);
            mainPanel.add(footerPanel);
        } else {
            contentPanel = showAddPanel ? new AddNewPanel(this) : new ContentPanel(this);
            headerPanel.setBounds(2, 0, 500, 60);
            contentPanel.setBounds(20, 70, 460, 130);
            footerPanel.setBounds(2, 200, 496, 48);
            mainPanel.add(headerPanel);
            mainPanel.add(contentPanel);
            mainPanel.add(footerPanel);
        }
        // On Mac this also requests foreground and user attention, so every panel switch brings
        // the app forward.
        setDockIcon(); // Set dock icon during initialization

    }

    /**
     * Sets the cross-platform look and feel, then switches to Nimbus if it is installed and
     * returns at the first match. Any exception, including one from the flag reads, is logged and
     * leaves the flags partly updated.
     */
    private void initLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager
                    .getCrossPlatformLookAndFeelClassName());

            isCustomRestart = fileOperation.getServiceRestart();
            isServiceStart = fileOperation.getServiceStartup();
            // The restart flag is cleared in the store right after it is read, so only the first
            // call after a restart sees true.
            fileOperation.setServiceRestart(false);
            // For example, restart false and startup true give showAlert true; the Unix override
            // below comes after this line and does not change it.
            showAlert = isCustomRestart || isServiceStart ? true : false;
            if (OSValidator.isUnix()) {
                isCustomRestart = true;
            }
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    return;
                }
            }
        } catch (Exception ex) {
            logger.debug("Error: ", ex);
        }
    }

    /**
     * setUndecorated must run before the frame is shown, because it cannot change once the frame
     * is displayable. With no title bar, moving and minimizing rely on registerDragmanager and the
     * header's minimize button.
     */
    private void addMainPanelToFrame() {
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass()
                .getResource("/images/DSC_Logo.png")));
        setTitle("Digital Signer Service v" + mainVersion);
        setName("Digital Signer Service v" + mainVersion);
        add(mainPanel);
        setBackground(Color.WHITE);
        setLayout(null);
        setSize(500, 250);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setUndecorated(true);
        setVisible(isVisible);
        // Called after setSize so the 500 by 250 frame is centred on the screen.
        setLocationRelativeTo(null);
        setState(JFrame.NORMAL);

    }

    /**
     * Together the two listeners let the undecorated frame be dragged by its own surface.
     */
    private void registerDragmanager() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // get x and y
                posX = e.getX();
                posY = e.getY();
            }
        });

        addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent evt) {
                // sets frame position when mouse dragged
                Rectangle r = getBounds();
                // Keeps the grab point under the pointer: a press at 30,10 followed by the pointer
                // reaching screen 530,310 moves the frame origin to 500,300.
                moveContainer(evt.getXOnScreen() - posX,
                        evt.getYOnScreen() - posY, r.width, r.height);

            }

        });
    }

    /**
     * Width and height are passed back unchanged, so dragging only moves the frame.
     */
    private void moveContainer(int x, int y, int width, int height) {
        this.setBounds(x, y, width, height);
    }

    /**
     * The confirmation is always shown. The process ends when askUser is false or the user picks
     * Yes; No or closing the dialog does nothing. Every shown caller passes true.
     */
    private void stopService(boolean askUser) {
        setDockIcon();

        int input = JOptionPane.showConfirmDialog(this,
                localizer.getMenu("stopservice.confirm.msg"),
                localizer.getMenu("stopservice.title.msg"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        if ((askUser && input == JOptionPane.YES_OPTION) || !askUser) {
            logger.info("Digital Signer Service " + version + " has been stopped.");
            // The icon is removed before System.exit(0), and only when a tray was actually
            // obtained.
            if (SystemTray.isSupported() && sysTray != null) {
                sysTray.remove(trayIcon);
            }
            System.exit(0);
        }
    }

    /**
     * Builds the tray menu and icon when the platform has a tray, then optionally shows the
     * start-success message and sets the frame's visibility. Off Windows the menu order is
     * add-token, configure, stop; on Windows only open and stop, with their own label keys.
     */
    public void addSystemtray(boolean isVisible, boolean showAlert) {
        if (SystemTray.isSupported()) {
            sysTray = SystemTray.getSystemTray();
            menu = new PopupMenu();
            menu.setFont(UIConstants.BUTTON_FONT_1);
            conf = new MenuItem(localizer.getMenu("button.systray.configure.text")); // Open / Configure / Maximize
            conf.setFont(UIConstants.BUTTON_FONT_1);
            stop = new MenuItem(localizer.getMenu("button.systray.stop.text")); // Stop Service
            stop.setFont(UIConstants.BUTTON_FONT_1);
            logger.info(stop.getFont());
            addTokenMenu = new MenuItem(localizer.getMenu("button.addnew.text")); // Add New/ Register Token

            if (OSValidator.isWindows()) {
                conf.setLabel(localizer.getMenu("button.systray.open.text"));
                stop.setLabel(localizer.getMenu("button.windows.systray.stop.text"));
            } else {
                stop.setLabel(localizer.getMenu("button.systray.stop.text"));
                menu.add(addTokenMenu);
            }
            menu.add(conf);
            menu.add(stop);
            trayIcon = new TrayIcon(icon.getImage(), "Digital Signer Service "
                    + version, menu);
            trayIcon.setImageAutoSize(true);
            // The tray icon reports both mouse and action events to this frame.
            trayIcon.addMouseListener(this);

            conf.addActionListener(this);
            stop.addActionListener(this);
            addTokenMenu.addActionListener(this);

            trayIcon.addActionListener(this);

            try {
                sysTray.add(trayIcon);
                // dispose releases the frame's native resources; the setVisible call at the end of
                // this method makes it displayable again when isVisible is true.
                dispose();
            } catch (Exception e) {
                logger.debug("Error: ", e.getMessage());
            }
        }

        // Comes after the tray setup and before the frame is shown, so the message may appear
        // while the main window is still hidden.
        if (showAlert) {
            logger.debug("Inside showAlert.....");
            JOptionPane.showMessageDialog(this,
                    localizer.getMenu("service.start.success.msg"),
                    localizer.getMenu("service.start.title.msg"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        setVisible(isVisible);
    }

    /**
     * Resets the middle area to the default view before leaving. On Unix the frame is iconified,
     * and the window state listener then moves it to the tray; on other systems it is simply
     * hidden.
     */
    private void minimizeActionPerformed() {
        fileOperation.setServiceStartup();
        addTabbedPane(false);
        if (OSValidator.isUnix()) {
            setState(ICONIFIED);
        } else {
            setVisible(false);
        }
    }

    /**
     * The second setVisible in the non-Unix branch repeats the first call; on Unix setting NORMAL
     * de-iconifies the frame, and the state listener then shows it and brings it to the front.
     */
    private void restoreWindow() {
        setVisible(true);
        setDockIcon();
        if (OSValidator.isUnix()) {
            setExtendedState(NORMAL);
        } else {
            setVisible(true);
        }
        fileOperation.setServiceStartup();
    }

    /**
     * The click, press and release handlers are left empty; the hover effect needs only enter and
     * exit.
     */
    @Override
    public void mouseClicked(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    /**
     * Footer buttons switch to the hover colours, and the icon buttons shrink by one or two pixels
     * from the top-left corner. mouseExited restores the exact values set here, 20 for minimize
     * and 24 for help.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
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
    public void mouseExited(MouseEvent e) {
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
     * The checks are independent ifs matched on source identity, so the tray icon's own action
     * event matches none of them. The configure and add-token items first rebuild the middle panel
     * and then show the window.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == minimizeBtn || e.getSource() == hideBtn) {
            minimizeActionPerformed();
        }

        if (e.getSource() == conf) {
            showAddPanel(false);
            restoreWindow();
        }

        if (e.getSource() == stopBtn || e.getSource() == stop) { // Stop Service
            stopService(true);
        }
        if (e.getSource() == helpBtn) {                         // Help / Home / View / Settings
            // The tooltip shows the home text only while the settings view is open, so a click
            // there returns to the default view and any other click opens settings. Both sides use
            // the current localizer, so a locale change does not break the comparison.
            if (helpBtn.getToolTipText().equals(localizer.getMenu("button.home.tooltip"))) {
                addTabbedPane(false);
            } else {
                addTabbedPane(true);

            }
        }
        if (e.getSource() == addTokenMenu) { // Add New/ Register Token
            showAddPanel(true);
            restoreWindow();
        }
    }

    /**
     * Required by ItemListener; nothing in this frame registers for item events.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {

    }

    /**
     * Clears mainPanel and rebuilds it through the OS init. On Windows the visible flag is ignored
     * and the info panel returns. The help button is always reset to settings mode.
     */
    public void showAddPanel(boolean visible) {
        mainPanel.removeAll(); // Remove all existing panels
        if (OSValidator.isMac()) {
            initMacComponents(visible, false);
        } else if (OSValidator.isUnix()) {
            initUbuntuComponents(visible, false);
        } else if (OSValidator.isWindows()) {
            initWindowsComponents(false);
        }
        helpBtn.setIcon(new ImageIcon(getClass().getResource("/images/settings-24x24.png")));
        helpBtn.setToolTipText(localizer.getMenu("button.settings.tooltip"));

        // revalidate and repaint are needed after removeAll, otherwise the removed panel stays
        // painted until something else redraws.
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /**
     * Same rebuild as showAddPanel, but visible selects the settings tab panel and flips the help
     * button to the home icon and tooltip. That tooltip is the state actionPerformed reads.
     */
    public void addTabbedPane(boolean visible) {
        mainPanel.removeAll(); // Remove all existing panels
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
     * Does nothing off Mac. On Mac it rereads the logo each call, sets it as the dock image, and
     * asks for foreground and user attention.
     */
    private void setDockIcon() {
        if (OSValidator.isMac()) {
            try {
                // Load icon from resources
                Image image = ImageIO.read(getClass().getResourceAsStream("/images/DSC_Logo.png"));
                Application app = Application.getApplication();
                app.setDockIconImage(image);
                app.requestForeground(true); // Bring the application to the front
                app.requestUserAttention(true); // Set the dock icon as attention-seeking
            } catch (IOException e) {
                logger.debug("Error: ", e);
            }
        }

    }

    /**
     * Reapplies texts and fonts after a locale change. Fonts come from UIConstants as they stand,
     * so initFonts must have run for the new locale first. It ends by showing the settings tab
     * panel.
     */
    void refreshMainPanel() {
        logger.info("Refreshing main panel with " + fileOperation.getDefaultLocale() + " locale.");
        localizer = new Localizer(new Locale(fileOperation.getDefaultLocale()));
        stopBtn.setFont(UIConstants.BUTTON_FONT_1);
        stopBtn.setText(localizer.getMenu("button.stop.text"));
        stopBtn.setToolTipText(localizer.getMenu("button.stop.tooltip"));
        hideBtn.setFont(UIConstants.BUTTON_FONT_1);
        hideBtn.setText(localizer.getMenu("button.hide.text"));
        hideBtn.setToolTipText(localizer.getMenu("button.hide.tooltip"));
        helpBtn.setToolTipText(localizer.getMenu("button.home.tooltip"));
        minimizeBtn.setToolTipText(localizer.getMenu("button.hide.tooltip"));

        if (SystemTray.isSupported()) {
            // Mac and Linux have the generic labels and the add-token item, as built in addSystemtray.
            if (!OSValidator.isWindows()) {
                menu.setFont(UIConstants.BUTTON_FONT_1);
                conf.setLabel(localizer.getMenu("button.systray.configure.text"));
                stop.setLabel(localizer.getMenu("button.systray.stop.text"));
                addTokenMenu.setLabel(localizer.getMenu("button.addnew.text"));
            } else {
                // Only the Windows branch refreshes the fonts of the individual menu items; off
                // Windows the items keep the font set in addSystemtray.
                menu.setFont(UIConstants.BUTTON_FONT_1);
                conf.setFont(UIConstants.BUTTON_FONT_1);
                stop.setFont(UIConstants.BUTTON_FONT_1);
                conf.setLabel(localizer.getMenu("button.systray.open.text"));
                stop.setLabel(localizer.getMenu("button.windows.systray.stop.text"));
            }
        }
        addTabbedPane(true);
    }

    /**
     * These UIManager keys are global, so every JOptionPane created afterwards, including the stop
     * confirmation, uses the localized Yes, No and Cancel texts.
     */
    void refreshDialogLocale() {

        UIManager.put("OptionPane.yesButtonText", localizer.getMenu("dialog.yes.button.text"));
        UIManager.put("OptionPane.noButtonText", localizer.getMenu("dialog.no.button.text"));
        UIManager.put("OptionPane.cancelButtonText", localizer.getMenu("dialog.cancel.button.text"));

    }

}
