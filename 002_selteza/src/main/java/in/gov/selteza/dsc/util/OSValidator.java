package in.gov.selteza.dsc.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validate the OS name.
 * 
 *
 */
public class OSValidator {

	private static final Logger logger = LogManager.getLogger(OSValidator.class);

	/**
	 * Validate the os name
	 * 
	 * @return true when os is windows, false for other os
	 */
	public static boolean isWindows() {

		String osName = System.getProperty("os.name").toLowerCase();

		// The checks are independent substring tests, so callers decide the order in which they
		// are tried.
		return (osName.indexOf("win") >= 0);

	}

	/**
	 * Validate the os name
	 * 
	 * @return true when os is mac, false for other os
	 */
	public static boolean isMac() {

		String osName = System.getProperty("os.name").toLowerCase();

		return (osName.indexOf("mac") >= 0);

	}

	/**
	 * Validate the os name
	 * 
	 * @return true when os is unix or linux, false for other os
	 */
	public static boolean isUnix() {

		String osName = System.getProperty("os.name").toLowerCase();

		// "nux" matches Linux and "nix" matches names containing Unix.
		return (osName.indexOf("nix") >= 0 || osName.indexOf("nux") >= 0);

	}

	/**
	 * Validate the os name
	 * 
	 * @return true when os is solaris, false for other os
	 */
	public static boolean isSolaris() {

		String osName = System.getProperty("os.name").toLowerCase();

		return (osName.indexOf("sunos") >= 0);

	}

	/* --------------------------- Windows */

	public static String getWindowsProcessId() {

		String processName = null;

		try {
			BufferedReader br = null;

			// Runs through cmd.exe so that the pipe works. find matches 55103 anywhere in the
			// line, not only in the local port column.
			ProcessBuilder pb = new ProcessBuilder("cmd.exe", "/c", "netstat -ano | find \"55103\" ");
			// stderr is merged, so error text goes through the same LISTENING filter.
			pb.redirectErrorStream(true);

			Process p = pb.start();

			br = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line = null;
			int count = 1;
			while ((line = br.readLine()) != null) {

				// LISTEN AND LISTENING
				if (count == 1 && line != null && line.contains("LISTENING")) {
					// The text after LISTENING is the PID column.
					processName = line != null ? line.split("LISTENING")[1].trim() : null;
					int processNumber = Integer.valueOf(processName.trim());
					if (processNumber != 0) {
						count++;
					}
				}
			}

		} catch (Exception e) {
			logger.debug("Error: ", e);
		}

		return processName;
	}

	public static String getUnixProcessId() {

		String processName = null;

		try {
			BufferedReader br = null;

			ProcessBuilder pb = new ProcessBuilder();
			pb.command("bash", "-c", "netstat -tunlp | grep 55103");
			pb.redirectErrorStream(true);
			Process p = pb.start();
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line = null;
			int count = 1;
			while ((line = br.readLine()) != null) {

				// LISTEN AND LISTENING
				if (count == 1 && line.contains("LISTEN")) {
					// netstat -p prints "PID/program", so "1234/java" gives "1234". Only the first
					// LISTEN line is used.
					processName = line != null ? line.split("LISTEN")[1].split("/")[0].trim() : null;
					count++;
				}
			}

		} catch (Exception e) {
			logger.debug("Error: ", e);
		}

		return processName;
	}

	public static void killWindowsProcess(String pid) {

		try {
			// pid is passed as a separate argument, not through the shell
			ProcessBuilder pb = new ProcessBuilder("taskkill", "/f", "/pid", pid);
			pb.redirectErrorStream(true);
			// The command is only started. The method does not wait for it to finish or check its
			// exit code.
			pb.start();
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	public static void killUnixProcess(String pid) {

		try {
			// pid is passed as a separate argument, not through the shell
			ProcessBuilder pb = new ProcessBuilder("kill", "-9", pid);
			pb.redirectErrorStream(true);
			pb.start();
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}

	/*-------------------------------For Mac-------------------------*/

	public static String getMacProcessId() {
		String processName = null;
		try {
			BufferedReader br = null;

			ProcessBuilder pb = new ProcessBuilder();
			// lsof -t prints only PIDs, one per line.
			pb.command("bash", "-c", "lsof -t -iTCP:55103 -sTCP:LISTEN");
			pb.redirectErrorStream(true);
			Process p = pb.start();
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			int count = 1;
			String line = null;
			while ((line = br.readLine()) != null) {
				// count stays 1 here, so every line is taken and the last PID printed is returned.
				if (count == 1) {
					processName = line;
				}
			}

		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
		return processName;
	}

	public static void killMacProcess(String pid) {

		try {
			// pid is passed as a separate argument, not through the shell
			ProcessBuilder pb = new ProcessBuilder("kill", "-9", pid);
			pb.redirectErrorStream(true);
			pb.start();
		} catch (Exception e) {
			logger.debug("Error: ", e);
		}
	}
}
