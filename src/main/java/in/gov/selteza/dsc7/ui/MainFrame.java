/*
 * Builds an undecorated 500x250 Swing window and a system-tray icon, and switches between them to
 * show or hide a signer service's controls. The constructor reads version, port and locale from
 * the FileOperation instance. It puts localized dialog texts and locale fonts into UIManager and
 * the static UiStyles fonts, then builds the header and button panels. An OS-specific build*Layout
 * call adds a content area between them. The order matters: fonts must be set before
 * initComponents reads them, and initComponents must run before a layout call adds to its panels.
 * Buttons, tray menu items and window-state changes all route back into this class, where
 * togglePanel and showSettingsPanel rebuild mainPanel and confirmStop ends the JVM.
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
import javax.swing.border.BevelBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main window of the Digital Signer Service. This Class builds a UI
 * for enabling configuration for Digital Signature
 *
 */
public class MainFrame extends JFrame implements ActionListener, ItemListener, MouseListener {

    private static final long serialVersionUID = 1L;
    /**
     * Settings source for version, port, locale, process type and the startup and restart flags;
     * setServiceStartup and setServiceRestart write back through it.
     */
    private FileOperation fileOperation = FileOperation.getInstance();
    private JPanel mainPanel;
    private JPanel contentPanel;
    private JPanel buttonPanel;
    private JLabel titleLabel;
    private JLabel versionLabel;
    private JButton restoreButton;
    private JButton stopButton;
    private JButton hideButton;
    private JButton settingsButton;
    private ImagePanel headerPanel;
    private JScrollPane scrollPane;
    private JTabbedPane tabbedPane;
    private SystemTray systemTray = null;
    private TrayIcon trayIcon = null;
    /**
     * Loaded when the instance is created, before the constructor body runs, so the image is ready
     * when setupTray builds the TrayIcon.
     */
    private ImageIcon trayImage = new ImageIcon(getClass().getResource("/images/dsc_tray_ico.png"));
    /**
     * Created only in setupTray and only when SystemTray is supported; otherwise they stay null,
     * and refreshLanguage touches them only behind the same isSupported check.
     */
    private MenuItem configureItem, stopItem, addItem;
    private PopupMenu trayMenu;
    /**
     * Replaced by refreshLanguage, so menu texts fetched after a language change come from the new
     * locale.
     */
    Localizer localizer;
    Font toolTipFont, messageFont;
    /**
     * The fonts UIManager held before any change; the en_in branch of applyLocaleFonts puts them
     * back after another locale replaced them.
     */
    Font defaultToolTipFont, defaultMessageFont;

    /**
     * Used twice: as the visibility in configureWindow and as the final visibility passed to
     * setupTray.
     */
    private boolean visibleOnStart = true;
    /**
     * Position of the last press inside the frame, kept so a drag moves the window without jumping
     * under the cursor.
     */
    private int dragOffsetX, dragOffsetY;
    private static final Logger log;

    static {
        // Set when the class is initialized, before any instance creates a frame or uses
        // SystemTray, both of which are unavailable when AWT runs headless.
        System.setProperty("java.awt.headless", "false");
        log = LogManager.getLogger(MainFrame.class);
    }

    String fullVersion = null;
    String mainVersion = null;
    String serverPort = null;
    boolean restartService = false;
    boolean startupService = false;
    /**
     * Decides whether setupTray shows the start-success dialog. Only buildWindowsLayout and
     * setNimbusLookAndFeel assign it, so on Unix it stays false.
     */
    boolean startupOrRestart = false;

    public MainFrame(boolean visible) {
        fullVersion = fileOperation.getCompleteVersion();
        mainVersion = fileOperation.getMainVersion();
        serverPort = fileOperation.getServerPort();

        // Must exist before setOptionPaneTexts, which reads it on the next lines.
        localizer = new Localizer(new Locale(fileOperation.getDefaultLocale()));
        log.info("Default language = " + fileOperation.getDefaultLocale());

        // Captured before applyLocaleFonts can overwrite these keys, so switching back to en_in
        // can restore them.
        defaultToolTipFont = (Font) UIManager.get("ToolTip.font");
        defaultMessageFont = (Font) UIManager.get("OptionPane.messageFont");
        setOptionPaneTexts();
        applyLocaleFonts(fileOperation.getDefaultLocale());

        // Runs after applyLocaleFonts because the buttons and labels take their fonts from
        // UiStyles at creation.
        initComponents();

        // Exactly one layout is built per recognised OS. If none of the three checks matches,
        // mainPanel keeps only the header and button panels from initComponents.
        if (OSValidator.isWindows()) {
            buildWindowsLayout(false);
        } else if (OSValidator.isUnix()) {
            buildUnixLayout(false, false);
        } else if (OSValidator.isMac()) {
            buildMacLayout(false, false);
        }
        // Adds mainPanel to the frame and shows it. setupTray then disposes the frame after adding
        // the icon and sets its visibility again at the end.
        configureWindow();
        addDragListeners();
        setupTray(visibleOnStart, startupOrRestart);
        if (OSValidator.isMac() || OSValidator.isUnix()) {
            // The warning appears on macOS and Unix only, when the process type is empty or
            // exactly "auto".
            if (fileOperation.getProcessType().isEmpty() || fileOperation.getProcessType().equals("auto")) {
                JOptionPane.showMessageDialog(this, "Kindly register your token with Digital Signer Service.", "Warning: Register Token", JOptionPane.WARNING_MESSAGE);
            }
        }
        setIconImage(Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/images/DSC_Logo.png")));
        // Iconifying the window sends it to the tray; maximizing or restoring it shows it again.
        // minimizeService and restoreWindow rely on this on Unix, where they change the frame
        // state instead of calling setVisible directly.
        addWindowStateListener((WindowEvent e) -> {

            //Check if the window was iconified in MainFrame.
            if (e.getNewState() == JFrame.ICONIFIED) {

                //Check if the window has been added to the SystemTray.
                try {
                    // With no icon in the tray, the icon is added and the frame hidden. Otherwise
                    // the icon is removed and re-added and the frame stays as it is. If the tray
                    // is unsupported, systemTray is null, and the exception is caught and only
                    // printed.
                    if (systemTray.getTrayIcons().length == 0) {
                        systemTray.add(trayIcon);
                        setVisible(false);
                    } else {
                        systemTray.remove(trayIcon);
                        systemTray.add(trayIcon);
                    }

                    System.out.println("added to SystemTray.");
                } catch (Exception ex) {
                    System.out.println("unable to add to tray.");
                }

            }

            //Check if the window was iconified while maximized.
            if (e.getNewState() == ICONIFIED + MAXIMIZED_BOTH) {

                //Check if the window has been added to the SystemTray.
                try {
                    // Frame.ICONIFIED is 1 and MAXIMIZED_BOTH is 6. Their sum, 7, equals the state
                    // with both bits set, so this branch handles a window minimized while
                    // maximized.
                    if (systemTray.getTrayIcons().length == 0) {
                        systemTray.add(trayIcon);
                        setVisible(false);
                    } else {
                        systemTray.remove(trayIcon);
                        systemTray.add(trayIcon);
                    }

                    System.out.println("added to SystemTray.");
                } catch (Exception ex) {
                    System.out.println("unable to add to system tray.");
                }

            }
            //Check if the window was maximized or restored.
            if (e.getNewState() == MAXIMIZED_BOTH || e.getNewState() == NORMAL) {

                // Applies for both MAXIMIZED_BOTH and NORMAL. On macOS it also refreshes the Dock
                // icon before the frame is shown and raised.
                setMacDockIcon();
                //Display the MainFrame window
                setVisible(true);

                //Bring MainFrame frame in front when the window is in NORMAL mode.
                toFront();
            }
        });

    }

    /**
     * Called with the stored default locale, which must be non-null. The match is exact and
     * case-sensitive: only "en_in" takes the default-font branch, and for example "EN_IN" loads
     * the bundled TTF. UIManager changes affect only components created afterwards, which is why
     * refreshLanguage sets button fonts itself.
     */
    void applyLocaleFonts(String locale) {
        try {
            // languageComboFont is always assigned, whatever the locale. Each Font.createFont call below
            // opens its own resource stream because createFont reads the stream it is given. A
            // FontFormatException or IOException stops the branch partway. Fields already assigned
            // keep their new values, and the rest keep whatever they held before.
            UiStyles.languageComboFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 13f);
            // Restores the captured UIManager fonts and picks named system fonts per OS.
            // smallSerifFont is set only on macOS, and on Windows only four UiStyles fonts are
            // replaced, so the others keep their earlier values.
            if (locale.equals("en_in")) {
                UIManager.put("ToolTip.font", defaultToolTipFont);
                UIManager.put("OptionPane.messageFont", defaultMessageFont);
                UIManager.put("MenuItem.font", defaultMessageFont);
                System.out.println("Tooltip Font = " + UIManager.get("ToolTip.font"));
                System.out.println("Option Pane Font = " + UIManager.get("OptionPane.messageFont"));
                System.out.println("Menu Item Font = " + UIManager.get("MenuItem.font"));
                if (OSValidator.isUnix()) {
                    // Font constructors do not throw when a family is missing, so these lines
                    // cannot reach the catch blocks below.
                    UiStyles.monoBoldFont = new Font("Times New Roman", Font.PLAIN, 12);
                    UiStyles.labelFont = new Font("Times New Roman", Font.PLAIN, 13);
                    UiStyles.headingFont = new Font("Times New Roman", Font.PLAIN, 13);
                    UiStyles.bodySerifFont = new Font("Times New Roman", Font.PLAIN, 12);
                    UiStyles.titleFont = new Font("Times New Roman", Font.BOLD, 18);
                    UiStyles.subtitleFont = new Font("Times New Roman", Font.BOLD, 12);
                    UiStyles.boldSerifFont = new Font("Serif", Font.BOLD, 13);
                    UiStyles.dialogFont = new Font("Dialog", Font.PLAIN, 12);
                    UiStyles.textFont = new Font("Serif", Font.PLAIN, 14);
                } else if (OSValidator.isMac()) {
                    UiStyles.monoBoldFont = new Font("Serif", Font.PLAIN, 13);
                    UiStyles.smallSerifFont = new Font("Serif", Font.PLAIN, 11);
                    UiStyles.labelFont = new Font("Serif", Font.PLAIN, 13);
                    UiStyles.headingFont = new Font("Serif", Font.PLAIN, 13);
                    UiStyles.bodySerifFont = new Font("Serif", Font.PLAIN, 14);
                    UiStyles.titleFont = new Font("Bookman Old Style", Font.BOLD, 19);
                    UiStyles.subtitleFont = new Font("Bookman Old Style", Font.BOLD, 12);
                    UiStyles.boldSerifFont = new Font("Serif", Font.BOLD, 13);
                    UiStyles.dialogFont = new Font("Dialog", Font.PLAIN, 12);
                    UiStyles.textFont = new Font("Serif", Font.PLAIN, 14);
                } else if (OSValidator.isWindows()) {
                    // Windows sets only monoBoldFont, labelFont, headingFont, bodySerifFont and
                    // textFont.
                    UiStyles.monoBoldFont = new Font("Courier", Font.BOLD, 12);
                    UiStyles.labelFont = new Font("Times New Roman", Font.BOLD, 14);
                    UiStyles.headingFont = new Font("Times New Roman", Font.BOLD, 14);
                    UiStyles.bodySerifFont = new Font("Serif", Font.PLAIN, 14);
                    UiStyles.textFont = new Font("Serif", Font.PLAIN, 14);
                }
            } else {
                // Any non-en_in locale loads the bundled TTF so that non-Latin scripts can render.
                // titleFont and subtitleFont stay Times New Roman on Unix.
                if (OSValidator.isUnix()) {
                    UiStyles.monoBoldFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 15f);
                    UiStyles.labelFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 15.5f);
                    UiStyles.headingFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 15.5f);
                    UiStyles.bodySerifFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 14f);
                    UiStyles.titleFont = new Font("Times New Roman", Font.BOLD, 18);
                    UiStyles.subtitleFont = new Font("Times New Roman", Font.BOLD, 12);
                    UiStyles.boldSerifFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 14f);
                    UiStyles.dialogFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UiStyles.textFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 16f);
                } else if (OSValidator.isMac()) {
                    UiStyles.monoBoldFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 13f);
                    UiStyles.smallSerifFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 13f);
                    UiStyles.labelFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UiStyles.headingFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UiStyles.bodySerifFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 13f);
                    UiStyles.boldSerifFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.BOLD, 14f);
                    UiStyles.dialogFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UiStyles.textFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                } else if (OSValidator.isWindows()) {
                    // On Windows only three UiStyles fonts come from the TTF; the rest keep their
                    // previous values.
                    UiStyles.monoBoldFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UiStyles.labelFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                    UiStyles.textFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 14f);
                }

                // The 13 pt font serves both tooltips and menu items, and the 15 pt font serves
                // dialog messages. Like the OS branches above, these are set only outside en_in.
                toolTipFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 13f);
                messageFont = Font.createFont(Font.TRUETYPE_FONT, getClass().getResourceAsStream("/fonts/ARIALUNI.TTF")).deriveFont(Font.PLAIN, 15f);
                UIManager.put("ToolTip.font", toolTipFont);
                UIManager.put("OptionPane.messageFont", messageFont);
                UIManager.put("MenuItem.font", toolTipFont);
                System.out.println(UIManager.get("ToolTip.font"));
                System.out.println(UIManager.get("OptionPane.messageFont"));
                System.out.println("Menu ITem font after lang change: " + UIManager.get("MenuItem.font"));
            }
        } catch (FontFormatException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    public void initComponents() {
        // With null layouts throughout, every child is placed by setBounds in pixels relative to
        // its parent. The frame and mainPanel are both 500x250.
        mainPanel = new JPanel();
        // The header background is the logo image; restore, title and version are placed on top of
        // it.
        headerPanel = new ImagePanel(new javax.swing.ImageIcon(getClass().getResource("/images/eoffice_logo.jpeg")).getImage());
        buttonPanel = new JPanel();
        stopButton = new JButton();
        hideButton = new JButton();
        restoreButton = new JButton();
        settingsButton = new JButton();
        hideButton = new JButton();
        titleLabel = new JLabel();
        versionLabel = new JLabel();
        // restoreButton sits in the header and acts like hideButton in actionPerformed, so it
        // takes the hide tooltip.
        restoreButton.setToolTipText(localizer.getMenu("button.hide.tooltip"));
        restoreButton.setFont(UiStyles.monoBoldFont);
        restoreButton.setBackground(Color.WHITE);
        restoreButton.setForeground(Color.WHITE);
        // getResource is resolved against the classpath root because the path starts with "/".
        restoreButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/restore.png"))); // NOI18N
        restoreButton.setContentAreaFilled(false);
        restoreButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        restoreButton.setFocusable(false);
        restoreButton.addActionListener(this);
        restoreButton.addMouseListener(this);

        settingsButton.setToolTipText(localizer.getMenu("button.settings.tooltip"));
        settingsButton.setBorder(BorderFactory.createEmptyBorder());
        settingsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/settings-24x24.png"))); // NOI18N
        settingsButton.setContentAreaFilled(false);
        settingsButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        settingsButton.setFocusable(false);
        settingsButton.addActionListener(this);
        settingsButton.addMouseListener(this);

        stopButton.setText(localizer.getMenu("button.stop.text"));
        stopButton.setBackground(UiStyles.darkBlue);
        stopButton.setFont(UiStyles.monoBoldFont);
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
        hideButton.setBackground(UiStyles.darkBlue);
        hideButton.setFont(UiStyles.monoBoldFont);
        hideButton.setForeground(Color.WHITE);
        hideButton.setContentAreaFilled(false);
        hideButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        hideButton.setOpaque(true);
        hideButton.setFocusable(false);
        hideButton.addMouseListener(this);
        hideButton.addActionListener(this);

        titleLabel = new JLabel("Digital Signer Service");
        titleLabel.setForeground(Color.WHITE);
        titleLabel.setFont(UiStyles.titleFont);

        // mainVersion was read in the constructor before initComponents, so it is set by the time
        // this runs.
        versionLabel.setText("v" + mainVersion);
        versionLabel.setForeground(Color.WHITE);
        versionLabel.setFont(UiStyles.subtitleFont);

        // Without a layout manager, mainPanel needs its own size; here it matches the frame's
        // 500x250.
        mainPanel.setLayout(null);
        mainPanel.setSize(500, 250);
        mainPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(102, 102, 102), new Color(51, 51, 51), new Color(204, 204, 204), new Color(204, 204, 204)));
        mainPanel.setBackground(Color.WHITE);
        buttonPanel.setBackground(Color.WHITE);
        buttonPanel.setVisible(true);
        buttonPanel.setLayout(null);
        // x 475 plus width 20 ends at 495, inside the 500-pixel header. mouseEntered and
        // mouseExited change only the size, so the top-left corner stays fixed.
        restoreButton.setBounds(475, 6, 20, 20);
        titleLabel.setBounds(245, 10, 226, 25);
        versionLabel.setBounds(430, 30, 40, 25);

        // The header is added before its layout is set to null. The bounds take effect either way
        // because nothing lays the children out again.
        headerPanel.add(restoreButton);
        headerPanel.add(titleLabel);
        headerPanel.add(versionLabel);

        headerPanel.setBounds(2, 0, 500, 60);

        headerPanel.setVisible(true);
        headerPanel.setLayout(null);

        // The hide button spans x 20 to 140 and the stop button x 150 to 270, leaving the right
        // side of the panel for the settings button added in build*Layout.
        hideButton.setBounds(20, 10, 120, 30);
        stopButton.setBounds(150, 10, 120, 30);
        buttonPanel.add(stopButton);
        buttonPanel.add(hideButton);

        buttonPanel.setBackground(Color.WHITE);
        buttonPanel.setVisible(true);
        buttonPanel.setLayout(null);
        headerPanel.setBounds(2, 0, 500, 60);
        // y 200 plus height 48 ends at 248, inside the 250-pixel frame. The content areas in
        // build*Layout fill roughly y 60 to 200 above it.
        buttonPanel.setBounds(2, 200, 496, 48);

        // Every build*Layout adds headerPanel and buttonPanel again. Adding a component to a
        // container moves it there, so no duplicates arise, only a new child order.
        mainPanel.add(headerPanel);
        mainPanel.add(buttonPanel);

    }

    /**
     * The look and feel applies to components created after this call, such as the MainTabs or
     * InstructionPane below. Components built earlier keep their existing UI delegates.
     */
    public void buildWindowsLayout(boolean showTabs) {
        try {
            UIManager.setLookAndFeel(new WindowsLookAndFeel());

            // Read only if setLookAndFeel succeeds; after an UnsupportedLookAndFeelException,
            // startupOrRestart keeps its old value.
            startupService = fileOperation.getServiceStartup();
            startupOrRestart = startupService;

        } catch (UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        }
        // x 470 plus 24 ends at 494, inside the 496-pixel button panel.
        settingsButton.setBounds(470, 20, 24, 24);
        buttonPanel.add(settingsButton);
        // false shows an InstructionPane, true shows MainTabs. Both span y 70 to 200, ending
        // exactly where buttonPanel begins.
        if (showTabs) {
            tabbedPane = new MainTabs(this);
            headerPanel.setBounds(2, 0, 500, 60);
            tabbedPane.setBounds(20, 70, 460, 130);
            buttonPanel.setBounds(2, 200, 496, 48);
            mainPanel.add(headerPanel);
            mainPanel.add(tabbedPane);
            mainPanel.add(buttonPanel);
        } else {
            scrollPane = new InstructionPane(this);
            headerPanel.setBounds(2, 0, 500, 60);
            scrollPane.setBounds(20, 70, 460, 130);
            buttonPanel.setBounds(2, 200, 496, 48);
            mainPanel.add(headerPanel);
            mainPanel.add(scrollPane);
            mainPanel.add(buttonPanel);
        }
    }

    /**
     * isSettings is used only when showTabs is false. The constructor and togglePanel pass false,
     * and the tray's add item passes true through showSettingsPanel(true).
     */
    public void buildUnixLayout(boolean isSettings, boolean showTabs) {
        settingsButton.setBounds(470, 20, 24, 24);
        buttonPanel.add(settingsButton);
        if (showTabs) {
            tabbedPane = new MainTabs(this);
            headerPanel.setBounds(2, 0, 500, 60);
            tabbedPane.setBounds(20, 60, 460, 145);
            buttonPanel.setBounds(2, 200, 496, 48);
            mainPanel.add(headerPanel);
            mainPanel.add(tabbedPane);
            mainPanel.add(buttonPanel);
        } else {
            // true selects TokenPanel and false selects TokenPanel2. A new instance is created on
            // each call, and the previous one was cleared by the caller's removeAll.
            contentPanel = isSettings ? new TokenPanel(this) : new TokenPanel2(this);
            headerPanel.setBounds(2, 0, 500, 60);
            contentPanel.setBounds(20, 70, 460, 130);
            buttonPanel.setBounds(2, 200, 496, 48);
            contentPanel.requestFocus();
            mainPanel.add(headerPanel);
            mainPanel.add(contentPanel);
            mainPanel.add(buttonPanel);
        }
    }

    /**
     * Same structure as buildUnixLayout, but it first re-applies the look and feel and re-reads
     * the service flags, then refreshes the Dock icon. Every togglePanel or showSettingsPanel call
     * on macOS repeats all three.
     */
    public void buildMacLayout(boolean isSettings, boolean showTabs) {

        setNimbusLookAndFeel();
        settingsButton.setBounds(470, 20, 24, 24);
        buttonPanel.add(settingsButton);
        if (showTabs) {
            tabbedPane = new MainTabs(this);
            headerPanel.setBounds(2, 0, 500, 60);
            tabbedPane.setBounds(20, 60, 460, 145);
            buttonPanel.setBounds(2, 200, 496, 48);

            mainPanel.add(headerPanel);
            mainPanel.add(tabbedPane);
            mainPanel.add(buttonPanel);
        } else {
            contentPanel = isSettings ? new TokenPanel(this) : new TokenPanel2(this);
            headerPanel.setBounds(2, 0, 500, 60);
            contentPanel.setBounds(20, 70, 460, 130);
            buttonPanel.setBounds(2, 200, 496, 48);
            mainPanel.add(headerPanel);
            mainPanel.add(contentPanel);
            mainPanel.add(buttonPanel);
        }
        setMacDockIcon();
    }

    private void setNimbusLookAndFeel() {
        try {
            // The cross-platform look and feel is set first, so it stays in place if Nimbus is not
            // installed.
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());

            // Reading the restart flag and then storing false makes it one-shot: later calls see
            // false unless something sets it again. For example, restart true and startup false
            // give startupOrRestart true, so setupTray shows the success dialog.
            restartService = fileOperation.getServiceRestart();
            startupService = fileOperation.getServiceStartup();
            fileOperation.setServiceRestart(false);

            startupOrRestart = restartService || startupService;

            if (OSValidator.isUnix()) {
                restartService = true;
            }

            // Takes the first installed look and feel named exactly "Nimbus". Any exception here
            // is printed, and the settings made before it stay in effect.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * mainPanel must already hold its children, since it is added here and the frame is shown a
     * few lines later.
     */
    private void configureWindow() {
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/DSC_Logo.png")));
        setTitle("Digital Signer Service v" + mainVersion);
        setName("Digital Signer Service v" + mainVersion);
        add(mainPanel);
        setBackground(Color.WHITE);
        // JFrame forwards setLayout to its content pane, so mainPanel's bounds at 0,0 500x250 are
        // used as they stand.
        setLayout(null);
        setSize(500, 250);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Must come before setVisible: Frame.setUndecorated throws IllegalComponentStateException
        // once the frame is displayable.
        setUndecorated(true); // Remove title bar
        setVisible(visibleOnStart);
        // With null, the frame is centred on the screen.
        setLocationRelativeTo(null); // Center the frame
        setState(JFrame.NORMAL);
    }

    /**
     * The frame has no title bar, so these listeners let it be dragged by pressing on it. For
     * example, a press at (30,10) inside the window followed by a drag to screen (430,310) moves
     * its origin to (400,300).
     */
    private void addDragListeners() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragOffsetX = e.getX();
                dragOffsetY = e.getY();
            }
        });
        addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                Rectangle bounds = getBounds();
                setWindowBounds(e.getXOnScreen() - dragOffsetX, e.getYOnScreen() - dragOffsetY, bounds.width, bounds.height);

            }
        });
    }

    private void setWindowBounds(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    /**
     * The dialog is always shown. With confirm true, only YES exits, and NO or closing the dialog
     * does nothing. With confirm false, the service exits whatever the answer. Both callers pass
     * true.
     */
    private void confirmStop(boolean confirm) {
        setMacDockIcon();
        int result = JOptionPane.showConfirmDialog(this, localizer.getMenu("stopservice.confirm.msg"), localizer.getMenu("stopservice.title.msg"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if ((confirm && result == JOptionPane.YES_OPTION) || !confirm) {
            log.info("Digital Signer Service " + fullVersion + " has been stopped.");
            // The icon is removed before System.exit so it does not linger in the tray after the
            // JVM ends.
            if (SystemTray.isSupported()) {
                if (systemTray != null) {
                    systemTray.remove(trayIcon);
                }
            }
            System.exit(0);
        }
    }

    /**
     * Tray items and the icon are created only when SystemTray is supported. The success dialog
     * and the final setVisible run in every case.
     */
    public void setupTray(boolean visible, boolean showMessage) {
        if (SystemTray.isSupported()) {
            systemTray = SystemTray.getSystemTray();
            trayMenu = new PopupMenu();
            trayMenu.setFont(UiStyles.monoBoldFont);
            configureItem = new MenuItem(localizer.getMenu("button.systray.configure.text"));
            configureItem.setFont(UiStyles.monoBoldFont);
            stopItem = new MenuItem(localizer.getMenu("button.systray.stop.text"));
            stopItem.setFont(UiStyles.monoBoldFont);
            System.out.println(stopItem.getFont());
            addItem = new MenuItem(localizer.getMenu("button.addnew.text"));
            // On Windows the configure item is relabelled and the add item is left out. On other
            // systems the menu order is add, configure, stop.
            if (OSValidator.isWindows()) {
                configureItem.setLabel(localizer.getMenu("button.systray.open.text"));
                stopItem.setLabel(localizer.getMenu("button.windows.systray.stop.text"));
            } else {
                stopItem.setLabel(localizer.getMenu("button.systray.stop.text"));
                trayMenu.add(addItem);
            }
            trayMenu.add(configureItem);
            trayMenu.add(stopItem);

            // The tooltip uses fullVersion, while the window title uses mainVersion.
            trayIcon = new TrayIcon(trayImage.getImage(), "Digital Signer Service " + fullVersion, trayMenu);
            trayIcon.setImageAutoSize(true);
            trayIcon.addMouseListener(this);
            configureItem.addActionListener(this);
            stopItem.addActionListener(this);
            addItem.addActionListener(this);
            trayIcon.addActionListener(this);
            // After a successful add, the frame is disposed and its native resources released.
            // setVisible at the end makes it displayable again. If adding fails, the error is
            // logged at debug level and the frame is not disposed.
            try {
                systemTray.add(trayIcon);
                dispose();
            } catch (Exception ex) {
                log.debug(ex.getMessage());
            }

        }
        // The message dialog is modal, so the frame's visibility is set only after the user closes
        // it.
        if (showMessage) {
            log.debug("Inside showAlert.....");
            JOptionPane.showMessageDialog(this, localizer.getMenu("service.start.success.msg"), localizer.getMenu("service.start.title.msg"), JOptionPane.INFORMATION_MESSAGE);

        }
        setVisible(visible);
    }

    /**
     * Returns the content to its home view before hiding. On Unix, iconifying fires the
     * window-state listener, which moves the frame to the tray; elsewhere the frame is simply
     * hidden.
     */
    private void minimizeService() {
        fileOperation.setServiceStartup();
        togglePanel(false);
        if (OSValidator.isUnix()) {
            setState(Frame.ICONIFIED);
        } else {
            setVisible(false);
        }
    }

    /**
     * On Unix, setting NORMAL fires the window-state listener, which shows the frame again and
     * brings it to the front.
     */
    private void restoreWindow() {
        setVisible(true);
        setMacDockIcon();
        if (OSValidator.isUnix()) {
            setExtendedState(Frame.NORMAL);
        } else {
            setVisible(true);
        }

        fileOperation.setServiceStartup();
    }

    @Override
    public void mouseClicked(MouseEvent me) {
    }

    @Override
    public void mousePressed(MouseEvent me) {
    }

    @Override
    public void mouseReleased(MouseEvent me) {
    }


    /**
     * The tray icon also reports mouse events here. They match none of the sources below and
     * change nothing.
     */
    @Override
    public void mouseEntered(MouseEvent me) {
        // Hover swaps the dark blue background and white text for blue and black; mouseExited
        // swaps them back.
        if (me.getSource() == hideButton || me.getSource() == stopButton) {
            me.getComponent().setBackground(UiStyles.blue);
            me.getComponent().setForeground(Color.BLACK);
        }
        if (me.getSource() == restoreButton) {
            restoreButton.setSize(19, 19);
        }
        // Shrinks 24 to 22 while the pointer is over the button. mouseExited restores 24, the size
        // set by build*Layout.
        if (me.getSource() == settingsButton) {
            settingsButton.setSize(22, 22);
        }
    }

    @Override
    public void mouseExited(MouseEvent me) {
        if (me.getSource() == hideButton || me.getSource() == stopButton) {
            me.getComponent().setBackground(UiStyles.darkBlue);
            me.getComponent().setForeground(Color.WHITE);
        }
        if (me.getSource() == restoreButton) {
            restoreButton.setSize(20, 20);
        }
        if (me.getSource() == settingsButton) {
            settingsButton.setSize(24, 24);
        }

    }

    /**
     * The checks are independent ifs, except that stop button and stop item share one chain; each
     * source matches at most one branch.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == restoreButton || ae.getSource() == hideButton) {
            minimizeService();
        }
        // On macOS and Unix this shows TokenPanel2. On Windows showSettingsPanel ignores its
        // argument and shows the InstructionPane.
        if (ae.getSource() == configureItem) {
            showSettingsPanel(false);
            restoreWindow();

        }

        // Button and tray item both ask for confirmation; if the user agrees, confirmStop exits
        // the JVM and no later branch runs.
        if (ae.getSource() == stopButton) {
            confirmStop(true);
        } else if (ae.getSource() == stopItem) {
            confirmStop(true);
        }
        if (ae.getSource() == settingsButton) {

            // The tooltip records which view is showing: it holds the home text after
            // togglePanel(true). A click therefore switches from tabs back to the home view, and
            // otherwise opens the tabs.
            if (settingsButton.getToolTipText().equals(localizer.getMenu("button.home.tooltip"))) {
                togglePanel(false);
            } else {
                togglePanel(true);
            }

        }

        // Shows TokenPanel on macOS and Unix, then shows the window.
        if (ae.getSource() == addItem) {
            showSettingsPanel(true);
            restoreWindow();
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
    }

    /**
     * mainPanel is emptied first because every build*Layout adds its children again. Because the
     * children change while the frame may be showing, revalidate and repaint are needed.
     */
    public void showSettingsPanel(boolean toggle) {
        mainPanel.removeAll();
        if (OSValidator.isMac()) {
            buildMacLayout(toggle, false);
        } else if (OSValidator.isUnix()) {
            buildUnixLayout(toggle, false); 
        } else if (OSValidator.isWindows()) {
            buildWindowsLayout(false);
        }
        settingsButton.setIcon(new ImageIcon(getClass().getResource("/images/settings-24x24.png")));
        mainPanel.revalidate();
        mainPanel.repaint();
    }
    
    /**
     * true shows MainTabs with a home icon, false shows the plain view with the settings icon. A
     * new content panel is built on each call.
     */
    public void togglePanel(boolean toggle) {
        mainPanel.removeAll();
        if (OSValidator.isMac()) {
            buildMacLayout(false, toggle);
        } else if (OSValidator.isUnix()) {
            buildUnixLayout(false, toggle);
        } else if (OSValidator.isWindows()) {
            buildWindowsLayout(toggle);
        }

        // The tooltip set here is what actionPerformed compares to decide the next toggle.
        if (toggle) {
            settingsButton.setIcon(new ImageIcon(getClass().getResource("/images/home.png")));
            settingsButton.setToolTipText(localizer.getMenu("button.home.tooltip"));
        } else {
            settingsButton.setIcon(new ImageIcon(getClass().getResource("/images/settings-24x24.png")));
            settingsButton.setToolTipText(localizer.getMenu("button.settings.tooltip"));
        }

        mainPanel.revalidate();
        buttonPanel.revalidate();
        buttonPanel.repaint();
        mainPanel.repaint();
    }

    /**
     * Only on macOS: sets the Dock image from the bundled logo, asks to come to the foreground,
     * and requests user attention. An unreadable image is printed and skipped.
     */
    private void setMacDockIcon() {
        if (OSValidator.isMac()) {
            try {
                final BufferedImage image = ImageIO.read(getClass().getResourceAsStream("/images/DSC_Logo.png"));
                final Application application = Application.getApplication();
                application.setDockIconImage(image);
                application.requestForeground(true);
                application.requestUserAttention(true);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fonts are taken from UiStyles as they stand, so they change only if UiStyles was updated
     * beforehand, for example by applyLocaleFonts. Existing buttons need explicit setFont and
     * setText because UIManager changes do not reach components already created.
     */
    void refreshLanguage() {
        log.info("Refreshing main panel with " + fileOperation.getDefaultLocale() + " locale.");
        localizer = new Localizer(new Locale(fileOperation.getDefaultLocale()));

        stopButton.setFont(UiStyles.monoBoldFont);
        stopButton.setText(localizer.getMenu("button.stop.text"));
        stopButton.setToolTipText(localizer.getMenu("button.stop.tooltip"));

        hideButton.setFont(UiStyles.monoBoldFont);
        hideButton.setText(localizer.getMenu("button.hide.text"));
        hideButton.setToolTipText(localizer.getMenu("button.hide.tooltip"));
        // Set to the home text because togglePanel(true) at the end shows the tabs view.
        settingsButton.setToolTipText(localizer.getMenu("button.home.tooltip"));
        restoreButton.setToolTipText(localizer.getMenu("button.hide.tooltip"));

        // The tray items exist only when the tray is supported, so this guard prevents null
        // access.
        if (SystemTray.isSupported()) {
            // Mac and Linux have the generic labels and the add item, as built in setupTray.
            if (!OSValidator.isWindows()) {
                trayMenu.setFont(UiStyles.monoBoldFont);
                configureItem.setLabel(localizer.getMenu("button.systray.configure.text"));
                stopItem.setLabel(localizer.getMenu("button.systray.stop.text"));
                addItem.setLabel(localizer.getMenu("button.addnew.text"));
            } else {
                trayMenu.setFont(UiStyles.monoBoldFont);
                configureItem.setFont(UiStyles.monoBoldFont);
                stopItem.setFont(UiStyles.monoBoldFont);
                configureItem.setLabel(localizer.getMenu("button.systray.open.text"));
                stopItem.setLabel(localizer.getMenu("button.windows.systray.stop.text"));
            }

        }
        // Rebuilds mainPanel with a new MainTabs, which picks up the new localizer and fonts.
        togglePanel(true);
    }

    /**
     * JOptionPane reads these keys when it builds a dialog, so they apply to dialogs shown
     * afterwards, such as the stop confirmation. localizer must be set before this is called.
     */
    void setOptionPaneTexts() {
        UIManager.put("OptionPane.yesButtonText", localizer.getMenu("dialog.yes.button.text"));
        UIManager.put("OptionPane.noButtonText", localizer.getMenu("dialog.no.button.text"));
        UIManager.put("OptionPane.cancelButtonText", localizer.getMenu("dialog.cancel.button.text"));
    }
}
