/*
 * Tests the service's main window and tray menu by driving real Swing components, with one
 * DSCServiceUI and one tray host process shared by every test. When an action opens modal dialogs,
 * answer waits for each dialog on a background thread, records its message and presses the named
 * button. Meanwhile click posts the action to the event thread and waits for those answers. Each
 * check reads the component tree or the properties files under CONF. Only the stop test carries an
 * @Order, of Integer.MAX_VALUE, so it runs after the unannotated tests; it installs a security
 * manager that records the exit status and blocks the exit.
 */
package in.gov.selteza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in.gov.selteza.dsc7.ui.ContentPanel;
import in.gov.selteza.dsc7.ui.CustomTabPanel;
import in.gov.selteza.dsc7.ui.DSCServiceUI;
import in.gov.selteza.dsc7.ui.HelpAddDialog;
import in.gov.selteza.dsc7.ui.HelpAddPanel;
import in.gov.selteza.dsc7.ui.SettingsDialog;
import in.gov.selteza.dsc7.ui.SettingsPanel;
import in.gov.selteza.dsc7.util.FileOperation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Test;

/** The window and the tray, driven through the real Swing components under Xvfb. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UiTest {

	/**
	 * Holds the properties files that the tests read to see what the window saved; window()
	 * deletes all_tokens.properties here before the UI starts.
	 */
	static final Path CONF = Paths.get("target/home/DigitalSignerService-7.0.1/conf");
	/** The SoftHSM library under another path, as a user's token library. */
	static final String OTHER_LIB = "/usr/lib/x86_64-linux-gnu/softhsm/libsofthsm2.so";
	/**
	 * Started before the window and destroyed after all tests run.
	 */
	static Process tray;
	/**
	 * One window for all tests, so each test starts from whatever screen the previous test left
	 * showing.
	 */
	static DSCServiceUI ui;
	/**
	 * Written by checkExit on the thread that calls System.exit and polled by the test thread;
	 * null means no exit has been attempted yet.
	 */
	static volatile Integer exitStatus;

	@BeforeAll
	static void window() throws Exception {
		Files.deleteIfExists(CONF.resolve("all_tokens.properties")); // no tokens added yet
		TestToken.ready();
		// Set before the window is built so its labels match the English texts the tests search
		// for, such as "Add New" and "Save".
		FileOperation.getInstance().setDefaultLocale("en_in");
		// The tray host gets a second to start before the window is built; trayItem later reads
		// the first tray icon's menu.
		tray = new ProcessBuilder("trayer").start();
		Thread.sleep(1000);
		ui = new DSCServiceUI(false);
	}

	@AfterAll
	static void close() {
		tray.destroy();
	}

	/**
	 * Blocks until the action has run on the event thread, and throws if called from that thread
	 * itself.
	 */
	static void edt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/** Presses, one after another, the button of each dialog that shows; returns their messages. */
	static CompletableFuture<List<String>> answer(String... buttons) {
		// Runs on a pool thread, not the event thread, so it can keep polling while a modal dialog
		// holds the event thread.
		return CompletableFuture.supplyAsync(() -> {
			List<String> messages = new ArrayList<>();
			for (String button : buttons) {
				// Matches any showing dialog that contains a button with this text, so the loop
				// below waits for each answered dialog to close before the next dialog is sought.
				Window dialog = await(w -> w instanceof JDialog && TestToken.find((Container) w, AbstractButton.class, button) != null);
				JOptionPane pane = TestToken.find((Container) dialog, JOptionPane.class, null);
				JTable table = TestToken.find((Container) dialog, JTable.class, null);
				// Records an option pane's message. For a table dialog it records cells 0 and 2 of
				// the first row joined by a space, and otherwise an empty string.
				messages.add(pane != null ? String.valueOf(pane.getMessage())
						: table != null ? table.getModel().getValueAt(0, 0) + " " + table.getModel().getValueAt(0, 2) : "");
				// The press is posted to the event thread instead of being made from this pool
				// thread.
				SwingUtilities.invokeLater(TestToken.find((Container) dialog, AbstractButton.class, button)::doClick);
				while (dialog.isShowing()) {
					sleep(100);
				}
			}
			return messages;
		});
	}

	/**
	 * Polls every showing window up to 300 times, 100 ms apart, which is about 30 seconds, and
	 * then fails the test.
	 */
	static Window await(Predicate<Window> wanted) {
		for (int i = 0; i < 300; i++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && wanted.test(window)) {
					return window;
				}
			}
			sleep(100);
		}
		throw new AssertionError("no such window");
	}

	/**
	 * Turns an interrupt into an unchecked exception so the helper can be used inside lambdas.
	 */
	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the action on the event thread while the dialogs are answered. */
	static List<String> click(Runnable action, String... buttons) throws Exception {
		CompletableFuture<List<String>> answers = answer(buttons);
		// invokeLater rather than invokeAndWait, because a modal dialog would otherwise block this
		// thread until answer presses its button.
		SwingUtilities.invokeLater(action);
		// If a dialog never shows, await fails after about 30 seconds and get throws an
		// ExecutionException that wraps that AssertionError, well within the 60-second limit.
		return answers.get(60, TimeUnit.SECONDS);
	}

	/**
	 * Depth-first and in pre-order, including matches nested inside other matches but never the
	 * container itself.
	 */
	static <T extends Component> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	/**
	 * Searches only the current content pane, so it finds buttons on the screen that is showing
	 * now.
	 */
	static AbstractButton button(String text) {
		return TestToken.find(ui.getContentPane(), AbstractButton.class, text);
	}

	static MenuItem trayItem(String label) {
		// Labels are compared exactly, so after the language changes the English labels are no
		// longer found.
		PopupMenu menu = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i).getLabel().equals(label)) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no tray item " + label);
	}

	/** Chooses the tray menu item, as a click in the tray's menu does. */
	static void fire(MenuItem item) {
		// Calls the listeners directly on the caller's thread; choose runs this on the event
		// thread.
		for (ActionListener listener : item.getActionListeners()) {
			listener.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
		}
	}

	static void choose(MenuItem item) throws Exception {
		edt(() -> fire(item));
	}

	static void fillAddPanel(String name, String path) throws Exception {
		edt(() -> {
			// Relies on field order, with the first text field in depth-first order taking the
			// name and the second taking the path.
			List<JTextField> fields = all(ui.getContentPane(), JTextField.class);
			fields.get(0).setText(name);
			fields.get(1).setText(path);
		});
	}

	/**
	 * Files.readString decodes the whole file as UTF-8.
	 */
	static String conf(String file) throws Exception {
		return Files.readString(CONF.resolve(file));
	}

	@Test
	void addsATokenFromTheTrayAfterItsCertificatesAreConfirmed() throws Exception {
		choose(trayItem("Add New"));
		fillAddPanel("Added_Token", OTHER_LIB);
		List<String> shown;
		try (AutoCloseable hand = TestToken.answerPin(TestToken.PIN)) {
			shown = click(() -> button("Save").doClick(), "Confirm", "OK", "Yes");
		}
		// The first answer comes from the confirmation dialog, whose table text is read from cells
		// 0 and 2 of its first row.
		assertTrue(shown.get(0).contains("2001") || shown.get(0).contains("2000"));
		assertTrue(conf("all_tokens.properties").contains("Added_Token"));
		assertEquals("Added_Token", FileOperation.getInstance().getDefaultToken().getTokenName());

		// The link gives the same library under a new path string; rejecting its certificates must
		// leave that name out of the file.
		Path link = Paths.get("target/rejected-lib.so").toAbsolutePath();
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, Paths.get(OTHER_LIB));
		fillAddPanel("Rejected_Token", link.toString());
		try (AutoCloseable hand = TestToken.answerPin(TestToken.PIN)) {
			click(() -> button("Save").doClick(), "Reject");
		}
		assertFalse(conf("all_tokens.properties").contains("Rejected_Token"));
		TestToken.ready();
	}

	@Test
	void addTokenChecksAnswerWithTheirMessages() throws Exception {
		choose(trayItem("Add New"));
		// Each invalid entry is answered with one OK, and exactly that one message is expected.
		fillAddPanel("", TestToken.LIB);
		assertEquals(List.of("Please fill in both the token name and the library path."),
				click(() -> button("Save").doClick(), "OK"));
		fillAddPanel("bad name!", TestToken.LIB);
		assertEquals(List.of("The token name may contain only letters, digits, '_' and '-'."),
				click(() -> button("Save").doClick(), "OK"));
		fillAddPanel("Missing", "/no/such/lib.so");
		assertEquals(List.of("The library path does not exist."), click(() -> button("Save").doClick(), "OK"));
		// This reuses an existing token's name with a different library, and it is still refused.
		fillAddPanel(TestToken.NAME, OTHER_LIB);
		assertEquals(List.of("A token with this name or path already exists."), click(() -> button("Save").doClick(), "OK"));
		fillAddPanel("Another", TestToken.LIB);
		assertTrue(click(() -> button("Save").doClick(), "OK").get(0).startsWith("This path is already associated with SoftHSM"));
		edt(() -> button("Back").doClick());
	}

	@Test
	void registersAndUnregistersTheDefaultToken() throws Exception {
		choose(trayItem("Configure"));
		@SuppressWarnings("unchecked")
		JComboBox<Object> tokens = TestToken.find(ui.getContentPane(), JComboBox.class, null);
		assertEquals("Select Token", tokens.getItemAt(0).toString());
		assertEquals("SoftHSM", tokens.getItemAt(1).toString());
		JCheckBox register = TestToken.find(ui.getContentPane(), JCheckBox.class, null);
		edt(() -> {
			tokens.setSelectedIndex(1);
			// Unchecked here so that doClick below toggles it to checked, which brings up the
			// confirmation.
			register.setSelected(false);
		});
		assertEquals(List.of("Do you want to make SoftHSM the default token?"), click(register::doClick, "Yes"));
		assertTrue(conf("default_token.properties").contains("selected.token.name=SoftHSM"));
		assertTrue(conf("default_token.properties").contains("process.type=custom"));

		FileOperation.getInstance().setUsedToken();
		// A second click toggles the box back; after Yes the name is saved empty and the process
		// type is auto.
		click(register::doClick, "Yes");
		assertTrue(conf("default_token.properties").contains("selected.token.name=\n"));
		assertTrue(conf("default_token.properties").contains("process.type=auto"));
		TestToken.ready();
	}

	@Test
	void savingAnotherLanguageRelabelsTheWindowAndTheTray() throws Exception {
		edt(() -> ui.addTabbedPane(true));
		SettingsPanel settings = TestToken.find(ui.getContentPane(), SettingsPanel.class, null);
		@SuppressWarnings("unchecked")
		JComboBox<Object> languages = TestToken.find(settings, JComboBox.class, null);
		// Index 1 is the language that the next assertion expects to be saved as hi_in.
		edt(() -> languages.setSelectedIndex(1));
		edt(() -> TestToken.find(settings, AbstractButton.class, "Save").doClick());
		// Runs in finally so later tests still find English labels; the Save button by then
		// carries its Hindi text.
		try {
			assertTrue(conf("default_token.properties").contains("service.locale=hi_in"));
			assertNotNull(button("बंद करें"));
			assertNotNull(trayItem("कॉन्फ़िगर करें"));
			assertNotNull(trayItem("बंद करें"));
		} finally {
			edt(() -> languages.setSelectedIndex(0));
			edt(() -> TestToken.find(settings, AbstractButton.class, "सहेजें").doClick());
		}
		assertNotNull(trayItem("Configure"));

		CustomTabPanel tabs = TestToken.find(ui.getContentPane(), CustomTabPanel.class, null);
		// The watcher starts first because a modal dialog would block the event thread while it
		// shows.
		CompletableFuture<Window> dialog = CompletableFuture.supplyAsync(() -> await(w -> w instanceof SettingsDialog));
		SwingUtilities.invokeLater(() -> doubleClick(tabs));
		Window shown = dialog.get(30, TimeUnit.SECONDS);
		assertNotNull(TestToken.find((Container) shown, SettingsPanel.class, null));
		edt(shown::dispose);
	}

	static void doubleClick(Component component) {
		// A synthetic click with a count of 2 at (10, 10), dispatched straight to the component.
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 10, 10, 2, false));
	}

	@Test
	void helpTabShowsNineStepsAndAboutTabTheVersionAndPort() throws Exception {
		edt(() -> ui.addTabbedPane(true));
		CustomTabPanel tabs = TestToken.find(ui.getContentPane(), CustomTabPanel.class, null);
		// Tab 1 is Help and tab 2 is About.
		assertEquals("Help", tabs.getTitleAt(1));
		String help = TestToken.find((Container) tabs.getComponentAt(1), JTextPane.class, null).getText();
		assertTrue(help.contains("Step 1:") && help.contains("Step 9:"));
		String about = TestToken.find((Container) tabs.getComponentAt(2), JTextPane.class, null).getText();
		assertTrue(about.contains("Digital Signer Service 7.0.1"));
		assertTrue(about.contains("port 55103"));

		edt(() -> tabs.setSelectedIndex(1));
		// With the Help tab selected, the same double click opens HelpAddDialog instead of
		// SettingsDialog.
		CompletableFuture<Window> dialog = CompletableFuture.supplyAsync(() -> await(w -> w instanceof HelpAddDialog));
		SwingUtilities.invokeLater(() -> doubleClick(tabs));
		Window shown = dialog.get(30, TimeUnit.SECONDS);
		assertNotNull(TestToken.find((Container) shown, HelpAddPanel.class, null));
		edt(shown::dispose);
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void hideTogglesTrayMenuAndStop() throws Exception {
		choose(trayItem("Configure"));
		// Hiding iconifies the window and writes service.start=false; Configure then shows the
		// window again.
		edt(() -> button("Hide").doClick());
		assertEquals(Frame.ICONIFIED, ui.getState());
		assertTrue(conf("default_token.properties").contains("service.start=false"));

		choose(trayItem("Configure"));
		assertTrue(ui.isShowing());
		assertNotNull(TestToken.find(ui.getContentPane(), ContentPanel.class, null));
		// Found by its tooltip; each click swaps the content between ContentPanel and
		// CustomTabPanel.
		AbstractButton toggle = all(ui.getContentPane(), AbstractButton.class).stream()
				.filter(b -> "Settings".equals(b.getToolTipText())).findFirst().get();
		edt(toggle::doClick);
		assertNotNull(TestToken.find(ui.getContentPane(), CustomTabPanel.class, null));
		edt(toggle::doClick);
		assertNotNull(TestToken.find(ui.getContentPane(), ContentPanel.class, null));

		// the program's exit is recorded instead of ending the test JVM
		System.setSecurityManager(new SecurityManager() {
			// Left empty, so every other permission check passes, including the one that removes
			// this manager in finally.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				// Throwing blocks the exit after its status has been recorded.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Answering No must leave the program running, so no exit status is recorded.
			click(() -> button("Stop").doClick(), "No");
			assertEquals(null, exitStatus);
			assertEquals(List.of("Do you want to stop the Digital Signer Service?"), click(() -> fire(trayItem("Stop")), "Yes"));
			// The exit can happen on another thread after the dialog closes, so this polls for up
			// to about 5 seconds.
			for (int i = 0; i < 50 && exitStatus == null; i++) {
				sleep(100);
			}
			assertEquals(0, exitStatus);
		} finally {
			System.setSecurityManager(null);
		}
	}
}
