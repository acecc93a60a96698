/*
 * Detects the platform from the os.name system property and finds or ends the process tied to
 * 55103 by running platform shell tools and parsing their text output. Each lookup returns a
 * process id as a string, or null when no output line matched. The kill methods start their
 * command and return without waiting for it.
 */
package in.gov.selteza.dsc7.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class OSValidator {
	public static boolean isWindows() {
		return (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0);
	}

	public static boolean isMac() {
		return (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0);
	}

	/**
	 * Substring matches on the lowercased name, so a name such as Linux matches through nux.
	 */
	public static boolean isUnix() {
		String currentPlatform = System.getProperty("os.name").toLowerCase();
		return (currentPlatform.indexOf("nix") >= 0 || currentPlatform.indexOf("nux") >= 0);
	}

	public static boolean isSolaris() {
		return (System.getProperty("os.name").toLowerCase().indexOf("sunos") >= 0);
	}

	/**
	 * Only the first LISTENING line with a nonzero id counts: count moves to 2 after it, and later
	 * lines are still read but ignored. The id is the text after LISTENING; a zero id keeps the
	 * search going.
	 */
	public static String getWindowsProcessId() {
		String pid = null;

		try {
			ProcessBuilder processBuilder = new ProcessBuilder("cmd.exe", "/c", "netstat -ano | find \"55103\" ");
			processBuilder.redirectErrorStream(true);
			Process process = processBuilder.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			int count = 1;

			while ((line = reader.readLine()) != null) {
				if (count == 1 && line != null && line.contains("LISTENING")) {
					pid = line != null ? line.split("LISTENING")[1].trim() : null;
					int pt = Integer.valueOf(pid.trim());

					if (pt != 0) {
						count++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pid;
	}

	/**
	 * Takes the column after LISTEN up to the slash, so a field like 1234/java yields 1234; later
	 * LISTEN lines are ignored.
	 */
	public static String getUnixProcessId() {
		String pid = null;

		try {
			ProcessBuilder processBuilder = new ProcessBuilder();
			processBuilder.command("bash", "-c", "netstat -tunlp | grep 55103");
			processBuilder.redirectErrorStream(true);
			Process process = processBuilder.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;
			int count = 1;

			while ((line = reader.readLine()) != null) {
				if (count == 1 && line.contains("LISTEN")) {
					pid = line != null ? line.split("LISTEN")[1].split("/")[0].trim() : null;
					count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pid;
	}

	/**
	 * taskkill is started without waiting, so its success or failure is not reported to the
	 * caller.
	 */
	public static void killWindowsProcess(String pid) {
		try {
			// pid is passed as its own argument so it is never parsed by a shell
			ProcessBuilder processBuilder = new ProcessBuilder("taskkill", "/f", "/pid", String.valueOf(pid));
			processBuilder.redirectErrorStream(true);
			processBuilder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void killUnixProcess(String pid) {
		try {
			// pid is handed to bash as a positional parameter, not spliced into the script
			ProcessBuilder proc = new ProcessBuilder("bash", "-c", "kill -9 \"$1\"", "bash", String.valueOf(pid));
			proc.redirectErrorStream(true);
			proc.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * lsof with -t prints bare ids one per line, and the loop keeps the last one.
	 */
	public static String getMacProcessId() {
		String pid = null;

		try {
			ProcessBuilder processBuilder = new ProcessBuilder();
			processBuilder.command("bash", "-c", "lsof -t -iTCP:55103 -sTCP:LISTEN");
			processBuilder.redirectErrorStream(true);
			Process process = processBuilder.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = null;

			while ((line = reader.readLine()) != null) {
				pid = line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pid;
	}

	public static void killMacProcess(String pid) {
		try {
			// pid is handed to bash as a positional parameter, not spliced into the script
			ProcessBuilder proc = new ProcessBuilder("bash", "-c", "kill -9 \"$1\"", "bash", String.valueOf(pid));
			proc.redirectErrorStream(true);
			proc.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
