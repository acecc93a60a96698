/*
 * Detects the host operating system from the os.name property, and finds or forcibly ends the
 * process listening on TCP port 55103, with one lookup and one kill method per platform. Each
 * lookup runs a shell command with stderr merged into stdout, reads at most
 * MAX_PROCESS_OUTPUT_LINES lines and picks a PID out of the text. The PID string a lookup returns
 * is the argument the matching kill method takes. Failures are only logged at debug level, so a
 * failed lookup returns null and a failed kill has no visible effect.
 */
package in.gov.selteza.dsc.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OSValidator {

	private static final Logger logger = LogManager.getLogger(OSValidator.class);

	private static final int MAX_PROCESS_OUTPUT_LINES = 50; // Maximum number of output lines read from a process

	public static boolean isWindows() {
		// Each check is a lowercase substring test, so any os.name containing "win", such as
		// "Windows 10", counts as Windows.
		String os = System.getProperty("os.name").toLowerCase();
		return (os.indexOf("win") >= 0);
	}

	public static boolean isMac() {
		String os = System.getProperty("os.name").toLowerCase();
		return (os.indexOf("mac") >= 0);
	}

	public static boolean isUnix() {
		String os = System.getProperty("os.name").toLowerCase();
		return (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0);
	}

	public static boolean isSolaris() {
		String os = System.getProperty("os.name").toLowerCase();
		return (os.indexOf("sunos") >= 0);
	}

	public static String getWindowsProcessId() {
		String pid = null;
		try {
			// Finds the process listening on port 55103
			ProcessBuilder builder = new ProcessBuilder( "cmd.exe", "/c", "netstat -ano | find \"55103\"");
			builder.redirectErrorStream(true);
			Process process = builder.start();

			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				int lineCount = 0;
				while ((line = reader.readLine()) != null) {
					// The pre-increment makes the 51st line end the loop, so at most 50 lines are
					// examined.
					if (++lineCount > MAX_PROCESS_OUTPUT_LINES) {
						logger.warn("Process output exceeded the maximum allowed number of lines.");
						break; // Stop reading if too many lines
					}

					if (line.contains("LISTENING")) {
						String[] parts = line.split("LISTENING");
						if (parts.length > 1) {
							pid = parts[1].trim();
							// A PID of "0" is kept but the search goes on, so a later non-zero
							// match replaces it; if none follows, "0" is returned.
							if (!"0".equals(pid)) {
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.debug("Error:", e);
		}
		// Null means no LISTENING line was read or the command failed.
		return pid;
	}

	public static String getUnixProcessId() {
		String pid = null;
		try {
			ProcessBuilder builder = new ProcessBuilder("bash", "-c", "netstat -tunlp | grep 55103");
			builder.redirectErrorStream(true);
			Process process = builder.start();

			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				int lineCount = 0;
				while ((line = reader.readLine()) != null) {
					if (++lineCount > MAX_PROCESS_OUTPUT_LINES) {
						logger.warn("Process output exceeded the maximum allowed number of lines.");
						break; // Stop reading if too many lines
					}

					if (line.contains("LISTEN")) {
						String[] parts = line.split("LISTEN");
						if (parts.length > 1) {
							pid = parts[1].split("/")[0].trim();
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.debug("Error:", e);
		}
		return pid;
	}

	public static void killWindowsProcess(String pid) {
		try {
			// start() returns without waiting, so the kill may still be running when this method
			// returns, and its output is never read.
			ProcessBuilder builder = new ProcessBuilder("taskkill", "/f", "/pid", pid);
			builder.redirectErrorStream(true);
			builder.start();
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	public static void killUnixProcess(String pid) {
		try {
			ProcessBuilder builder = new ProcessBuilder("kill", "-9", pid);
			builder.redirectErrorStream(true);
			builder.start();
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	public static String getMacProcessId() {
		String pid = null;
		try {
			// lsof -t prints only PIDs, one per line, so each line is taken whole.
			ProcessBuilder builder = new ProcessBuilder("bash", "-c", "lsof -t -iTCP:55103 -sTCP:LISTEN");
			builder.redirectErrorStream(true);
			Process process = builder.start();

			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				int lineCount = 0;
				while ((line = reader.readLine()) != null) {
					if (++lineCount > MAX_PROCESS_OUTPUT_LINES) {
						logger.warn("Process output exceeded the maximum allowed number of lines.");
						break; // Stop reading if too many lines
					}
					// pid is overwritten on every line, so if every line read is blank the result
					// is an empty string rather than null.
					pid = line.trim();
					// Stop at the first non-empty line
					if (!pid.isEmpty()) {
						break;
					}
				}

			}
		} catch (Exception e) {
			logger.debug("Error:", e);
		}
		return pid;
	}

	public static void killMacProcess(String pid) {
		try {
			ProcessBuilder builder = new ProcessBuilder("kill", "-9", pid);
			builder.redirectErrorStream(true);
			builder.start();
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

}
