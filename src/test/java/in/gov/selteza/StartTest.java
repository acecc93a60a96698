/*
 * Runs the real application main in separate JVMs with user.home under target/home-start, so that
 * home holds its own conf. A default_token.properties is written first. The first process must
 * answer isLive and then clear the used-token entry. A second start must make the first exit,
 * serve on port 55103 and show the window's language log line. Both processes are killed at the
 * end, whatever the outcome.
 */
package in.gov.selteza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import portal.PortalStandIn;

/** The start on the Linux branch: the program starts server and window, and a second start replaces the first. */
class StartTest {

	static final Path HOME = Paths.get("target/home-start").toAbsolutePath();

	/**
	 * Uses this JVM's java binary and classpath, and sends stdout and stderr into one log file
	 * under HOME, so the directory must already exist.
	 */
	static Process start(String log) throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		return new ProcessBuilder(java, "--add-opens", "java.base/java.security=ALL-UNNAMED", "-Duser.home=" + HOME,
				"-cp", System.getProperty("java.class.path"), "in.gov.selteza.dsc7.DscSignerAppApplication")
				.redirectErrorStream(true).redirectOutput(HOME.resolve(log).toFile()).start();
	}

	/**
	 * 120 tries at 500 ms apart wait at most 60 seconds; an IOException only means nothing is
	 * listening yet.
	 */
	static boolean live() throws Exception {
		for (int i = 0; i < 120; i++) {
			try {
				if (PortalStandIn.send("GET", "/check/isLive", null, null)[0].equals("200")) {
					return true;
				}
			} catch (java.io.IOException notYet) {
				// not listening yet
			}
			Thread.sleep(500);
		}
		return false;
	}

	/** True once the file holds the text, within 30 seconds. */
	static boolean eventually(Path file, String text) throws Exception {
		// 60 polls at 500 ms wait at most 30 seconds before the final read decides.
		for (int i = 0; i < 60 && !Files.readString(file).contains(text); i++) {
			Thread.sleep(500);
		}
		return Files.readString(file).contains(text);
	}

	@Test
	void secondStartEndsTheFirstAndTakesOver() throws Exception {
		Path conf = HOME.resolve("DigitalSignerService-7.0.1/conf");
		Files.createDirectories(conf);
		Files.write(conf.resolve("default_token.properties"),
				List.of("selected.token.name=SoftHSM", "selected.token.path=" + TestToken.LIB, "process.type=custom",
						"used.token.name=SoftHSM", "used.token.path=" + TestToken.LIB, "service.start=true"));
		// Matches the port the second instance's log reports Tomcat listening on.
		System.setProperty("portal.url", "http://127.0.0.1:55103");

		Process first = start("first.log");
		Process second = null;
		try {
			assertTrue(live());
			// after the window is built the used-token record is cleared
			assertTrue(eventually(conf.resolve("default_token.properties"), "used.token.name=\n"));

			second = start("second.log");
			// The first process must end on its own within 60 seconds of the second start.
			assertTrue(first.waitFor(60, TimeUnit.SECONDS));
			assertTrue(live());
			assertTrue(second.isAlive());
			assertTrue(Files.readString(HOME.resolve("second.log")).contains("Tomcat started on port 55103"));
			assertTrue(eventually(HOME.resolve("second.log"), "DSCServiceUI - Default language = en_in"));
			assertFalse(Files.readString(HOME.resolve("first.log")).contains("Exception"));
			// The first process ends with exit code 137 and with no exception in its log.
			assertEquals(137, first.exitValue());
		} finally {
			first.destroyForcibly();
			if (second != null) {
				// Waiting on the second process makes sure it is gone before the test returns.
				second.destroyForcibly().waitFor();
			}
		}
	}
}
