/*
 * Detects the host operating system from the os.name property, and finds or kills the process
 * listening on TCP port 55103 with one shell pipeline per platform. The is* checks decide which
 * pair a caller uses: getWindowsProcessId with killWindowsProcess, getUnixProcessId with
 * killUnixProcess, or getMacProcessId with killMacProcess. The id string a lookup returns is what
 * the matching kill takes. Each lookup reads the command's merged output to its end and returns
 * null when no line matches. Every failure is only logged at debug level.
 */
package in.gov.selteza.dsc7.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OSValidator {
	private static final Logger logger=LogManager.getLogger(OSValidator.class);
 
	public static boolean isWindows() {
		String os = System.getProperty("os.name").toLowerCase();
		// windows
		if (os.indexOf("win") >= 0) {
			return true;
		}
			return false;
	}
 
	public static boolean isMac() {
	    String os = System.getProperty("os.name").toLowerCase();
		// Mac
		if (os.indexOf("mac") >= 0) {
			return true;
		}
			return false;
	}
 
	/**
	 * Matching anywhere in the lowercased name means "linux" passes through its "nux" substring.
	 */
	public static boolean isUnix() {
		String os = System.getProperty("os.name").toLowerCase();
		// linux or unix
		if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0) {
				return true;
		}
		return false;
	}
 
	public static boolean isSolaris() {
		String os = System.getProperty("os.name").toLowerCase();
		// Solaris
		if (os.indexOf("sunos") >= 0 ) {
			return true;
		}
		return false;
	}
	public static String getWindowsProcessId()
	{
		 String result = null;
	     try {
	    	   
	         // cmd.exe runs the whole pipeline so that the pipe to find works. find keeps every
	         // line containing 55103 anywhere, not just lines where it is the local port.
	         ProcessBuilder processBuilder = new ProcessBuilder("cmd.exe", "/c", "netstat -ano | find \"55103\" ");

	      
	      
	         // With stderr merged, draining one stream drains both, so the child cannot stall on
	         // an unread error pipe. Error lines are skipped unless they contain LISTENING.
	         processBuilder.redirectErrorStream(true);
	      
	         Process process = processBuilder.start();
	         BufferedReader reader = new BufferedReader(
	                            new InputStreamReader(process.getInputStream()));

	         String line = null;
	         int i=1;
	         // keeps the first listening process id that is not 0, reading the output to its end
	         while ((line = reader.readLine()) != null) {
	            if(i==1)
	            {
	              if(line!=null && (line.contains("LISTENING")))
	              {
	                 result = (line!=null) ? line.split("LISTENING")[1].trim() : null;
	                 // A PID of 0 leaves i at 1, so a later line can replace it. If the text is
	                 // not a number, the NumberFormatException is caught and the unparsed text
	                 // already in result is returned.
	                 if((Integer.valueOf(result.trim()))!=0)
	                 {
	                  i++;
                            }
                        }
	               
                    }
                }
            } catch(Exception e) {
            logger.debug("Error: ", e);
            } 
		    
		    

		    return result;
	}
   
 public static String getUnixProcessId()
	{
		 String result = null;
	     try {
	     
	         ProcessBuilder pb = new ProcessBuilder();
	         // With -p, netstat shows "PID/program" in the last column. UDP lines have no LISTEN
	         // state, so the loop below skips them.
	         pb.command("bash", "-c", "netstat -tunlp | grep 55103");
	         pb.redirectErrorStream(true);
	      
	         Process process = pb.start();
	         BufferedReader reader = new BufferedReader(
	                            new InputStreamReader(process.getInputStream()));

	         String line = null;
	         int i=1;
	         while ((line = reader.readLine()) != null) {
	        	 
	            if(i==1)
	            {
	              if(line!=null && (line.contains("LISTEN")))
	              {
	                 result = (line!=null) ? line.split("LISTEN")[1].split("/")[0].trim() : null;
	                 
	                    // Unlike the Windows lookup, i rises on the first LISTEN line whatever it
	                    // holds, so later lines are read but ignored.
	                    i++;
                      }
                } 
               
            }
     
		    
		} catch(Exception e) {
            logger.debug("Error: ", e);
		} 
		    return result;
	}
   public static void killWindowsProcess(String pid)
	{
		try {
	         // pid is appended to the command text as is, so it must be a bare id like the lookups
	         // return. /f forces termination.
	         ProcessBuilder processBuilder = new ProcessBuilder("cmd.exe", "/c", "taskkill /f /pid "+pid);
	         processBuilder.redirectErrorStream(true);
	         // The child is started but not awaited, so this returns before taskkill finishes and
	         // gives the caller no success signal.
	         Process process = processBuilder.start();
	         
            
        } catch(Exception e) {
            logger.debug("Error: ", e);
        } 
		
	}
	public static void killUnixProcess(String pid)
	
	{
		try {
	         // kill -9 sends SIGKILL, which the target cannot catch. As on Windows, the shell is
	         // not awaited and its outcome is not reported.
	         ProcessBuilder processBuilder = new ProcessBuilder("bash", "-c", "kill -9 "+pid);
	         processBuilder.redirectErrorStream(true);
	            Process process = processBuilder.start();
	        } catch(Exception e) {
	            logger.debug("Error: ", e);
	        } 
		
	}
	
	
	public static String getMacProcessId()
	{
		 String result = null;
	     try {
	    	   
	    	   ProcessBuilder pb = new ProcessBuilder();
	           // lsof -t prints only process ids, one per line, for TCP sockets on port 55103 in
	           // LISTEN state.
	           pb.command("bash", "-c", "lsof -t -iTCP:55103 -sTCP:LISTEN");
	           pb.redirectErrorStream(true);
	           Process process = pb.start();
	           
	         
	         BufferedReader reader = new BufferedReader(
	                            new InputStreamReader(process.getInputStream()));

	         String line = null;
	         int i=1;
	         // the last line of the output is kept
	         while ((line = reader.readLine()) != null) {
	        	 
	        	  
	               // With several listeners only the last printed id survives. With no output,
	               // result stays null.
	               result=line;
	             
	            
	        }
		    
		    
        } catch(Exception e) {
            logger.debug("Error: ", e);
        } 
		    return result;
	}
	public static void killMacProcess(String pid)
	
	{
		try {
	         // Same unawaited kill -9 command as killUnixProcess.
	         ProcessBuilder processBuilder = new ProcessBuilder("bash", "-c", "kill -9 "+pid);
	         processBuilder.redirectErrorStream(true);
	         Process process = processBuilder.start();
	        } catch(Exception e) {
	            logger.debug("Error: ", e);
	        } 
		
	}
 }
