/*
 * Detects the host OS from the os.name property. For each platform it finds and force-kills the
 * process listening on 55103 by running shell commands (netstat, lsof, taskkill, kill -9). The
 * lookups return the process id as text, or null when nothing matches or the command fails. Every
 * failure is only logged at debug level. Typical use is an isX check, then the matching
 * get...ProcessId, then the matching kill... call with that id.
 */
package in.gov.selteza.dsc7.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OSValidator {

	private static final Logger logger = LogManager.getLogger(OSValidator.class);

	public static boolean isWindows() {

		// A lowercase substring test: for example, "Windows 10" becomes "windows 10", which
		// contains "win".
		String os = System.getProperty("os.name").toLowerCase();
		//windows
		return (os.indexOf("win") >= 0);

	}

	public static boolean isMac() {

		String os = System.getProperty("os.name").toLowerCase();
		//Mac
		return  (os.indexOf("mac") >= 0);

	}

	public static boolean isUnix() {

		String os = System.getProperty("os.name").toLowerCase();
		//linux or unix
		return (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0);

	}

	public static boolean isSolaris() {

		String os = System.getProperty("os.name").toLowerCase();
		//Solaris
		return (os.indexOf("sunos") >= 0);

	}

	public static String getWindowsProcessId() {
		String pid = null ;
		try{
			// Runs through cmd.exe because the pipe into find needs a shell. Output is read line
			// by line until the command ends.
			ProcessBuilder builder = new ProcessBuilder(
					"cmd.exe", "/c", "netstat -ano | find \"55103\" ");
			builder.redirectErrorStream(true);
			Process p = builder.start();
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line =null;
			int itr = 1;
			while (true) {
				line = r.readLine();
				if (line == null) { break; }
				if(itr == 1) {
					if(line!=null && line.contains("LISTENING")) {
						pid = line!=null ?  line.split("LISTENING")[1].trim() : null ;
						if(Integer.valueOf(pid.trim())!=0){
							itr ++ ;
						}
					}
				}

			}

		}catch(Exception e){
			logger.debug("Error: ", e);
		}

		return pid ;
	}


	public static String getUnixProcessId() {
		String pid = null ;
		try{
			ProcessBuilder builder = new ProcessBuilder();
			builder.command("bash", "-c", "netstat -tunlp | grep 55103");
			builder.redirectErrorStream(true);
			Process p = builder.start();
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			int itr = 1;
			while (true) {
				line = r.readLine();
				if (line == null) { break; }
				if(itr == 1) {
					if(line!=null && line.contains("LISTEN")) {
						// netstat -p prints "pid/program" after the state, so "LISTEN 1234/java"
						// gives "1234". The first LISTEN line wins.
						pid = line!=null ?  line.split("LISTEN")[1].split("/")[0].trim() : null ;
						itr ++ ;
					}
				}
			}

		}catch(Exception e){
			logger.debug("Error: ", e);
		}

		return pid ;
	}


	public static void killWindowsProcess(String pid) {
		try{
			ProcessBuilder builder = new ProcessBuilder(
					"cmd.exe", "/c", "taskkill /f /pid "+pid);

			builder.redirectErrorStream(true);
			// Starts taskkill without waiting for it or reading its output, so the call returns
			// before the process is gone.
			builder.start();
		}catch(Exception e){
			logger.debug("Error: ", e);
		}

	}

	public static void killUnixProcess(String pid) {
		try{
			ProcessBuilder builder = new ProcessBuilder(
					"bash", "-c", "kill -9 "+pid);

			builder.redirectErrorStream(true);
			builder.start();
		}catch(Exception e){
			logger.debug("Error: ", e);
		}

	}
	public static String getMacProcessId() {
		String pid = null ;
		try{
			ProcessBuilder builder = new ProcessBuilder();
			// The -t option makes lsof print only pids. When several lines come back, the last one
			// is returned.
			builder.command("bash", "-c", "lsof -t -iTCP:55103 -sTCP:LISTEN");
			builder.redirectErrorStream(true);
			Process p = builder.start();
			BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			int itr = 1;
			while (true) {
				line = r.readLine();
				if (line == null) { break; }
				pid = line ;
			}

		}catch(Exception e){
			logger.debug("Error: ", e);
		}

		return pid ;
	}

	/**
	 * Like killUnixProcess, it starts kill -9 and returns without waiting.
	 */
	public static void killMacProcess(String pid) {
		try{
			ProcessBuilder builder = new ProcessBuilder(
					"bash", "-c", "kill -9 "+pid);

			builder.redirectErrorStream(true);
			builder.start();
		}catch(Exception e){
			logger.debug("Error: ", e);
		}

	}
}
