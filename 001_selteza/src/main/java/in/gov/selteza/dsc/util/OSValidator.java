/*
 * Classifies the host operating system by substrings of os.name, and finds and force-stops the
 * process listening on a fixed port. Each OS has its own pair of methods: netstat through cmd.exe
 * on Windows, netstat through bash on Unix, and lsof on Mac. The lookup methods return the process
 * id as a string, or null when nothing matches; the kill methods take that string and start
 * taskkill or kill -9 without waiting for them to finish.
 */
package in.gov.selteza.dsc.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * <p>
 * Operating system detection and helpers to find and stop the process listening on the service port.
 * </p>
 *
 */
public class OSValidator {

    public static boolean isWindows() {
        return (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0);
    }

    public static boolean isMac() {
        return (System.getProperty("os.name").toLowerCase().indexOf("mac") >= 0);
    }

    /**
     * Matches os.name values such as "linux"; a Mac name contains neither substring, so callers
     * that need to tell the two apart test isMac first, as FileOperation.readTokens does.
     */
    public static boolean isUnix() {
        return (System.getProperty("os.name").toLowerCase().indexOf("nix") >= 0 || System.getProperty("os.name").toLowerCase().indexOf("nux") >= 0);
    }

    public static boolean isSolaris() {
        return (System.getProperty("os.name").toLowerCase().indexOf("sunos") >= 0);
    }

    public static String getWindowsProcessId(){
        String processId=null;
        try {
            Process p;
            p = new ProcessBuilder("cmd.exe", "/c", "netstat -ano | find \"55103\" ").redirectErrorStream(true).start();
            BufferedReader buf=new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line=null;
            int lineCount=1;
            while ( (line = buf.readLine()) != null) {
                if(lineCount==1 && line!=null && line.contains("LISTENING")) {
                    processId = line != null ? (line.split("LISTENING")[1]).trim() : null;
                    if(Integer.valueOf(processId.trim()) !=0) {
                        lineCount++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return processId;
    }

    /**
     * netstat -tunlp prints "pid/program" after LISTEN, so "LISTEN 4321/java" gives "4321"; only
     * the first LISTEN line is used.
     */
    public static String getUnixProcessId(){
        String processId=null;
        try {
            Process p;
            ProcessBuilder pb = new ProcessBuilder();
            pb.command("bash", "-c", "netstat -tunlp | grep 55103");
            p = pb.redirectErrorStream(true).start();
            BufferedReader buf=new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line=null;
            int lineCount=1;
            while ( (line = buf.readLine()) != null) {
                if(lineCount==1 && line.contains("LISTEN")) {
                    processId = line != null ? (line.split("LISTEN")[1]).split("/")[0].trim() : null;
                    lineCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processId;
    }

    /**
     * /f forces the process to end; the started taskkill is not waited for and its output is not
     * read.
     */
    public static void killWindowsProcess(String processId){
        try {
            // process id passed as a separate argument, not through a shell
            new ProcessBuilder("taskkill", "/f", "/pid", processId).redirectErrorStream(true).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In bash -c the word after the script becomes $0 and processId becomes $1; the kill is
     * started but not waited for.
     */
    public static void killUnixProcess(String processId){
        try {
            // process id passed as a positional parameter, not spliced into the script
            new ProcessBuilder("bash", "-c", "kill -9 \"$1\"", "bash", processId).redirectErrorStream(true).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * lsof -t prints only process ids; when several lines come back the last one wins, and no
     * output leaves null.
     */
    public static String getMacProcessId(){
        String processId=null;
        try {
            Process p;
            ProcessBuilder pb = new ProcessBuilder();
            pb.command("bash", "-c", "lsof -t -iTCP:55103 -sTCP:LISTEN");
            p = pb.redirectErrorStream(true).start();
            BufferedReader buf=new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line=null;
            int lineCount=1;
            while ( (line = buf.readLine()) != null) {
                processId=line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return processId;
    }

    /**
     * Works the same way as killUnixProcess, with SIGKILL sent through bash.
     */
    public static void killMacProcess(String processId){
        try {
            // process id passed as a positional parameter, not spliced into the script
            new ProcessBuilder("bash", "-c", "kill -9 \"$1\"", "bash", processId).redirectErrorStream(true).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
