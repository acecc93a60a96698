/*
 * Gathers host network details and holds small string helpers. getIpAddresses and getMacAddresses
 * walk every network interface and join what they find with semicolons. The rest split an
 * algorithm name, strip NUL characters, check dates against the shared DscConstants formatter,
 * test for blank text and build a DSCError with a common localized suffix.
 */
package in.gov.selteza.dsc7.util;

import in.gov.selteza.dsc7.constants.DscConstants;
import in.gov.selteza.dsc7.constants.ErrorType;
import in.gov.selteza.dsc7.model.DSCError;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkUtil {
	private static final Logger logger=LogManager.getLogger(NetworkUtil.class);

	public static String getIpAddresses()
	{
		List<String> ignoredIps = new ArrayList<String>();
		ignoredIps.add("127.0.0.1");
		ignoredIps.add("0:0:0:0:0:0:0:1");
		StringBuilder ipAddresses = new StringBuilder();
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface current = interfaces.nextElement();        	 
				Enumeration<InetAddress> addresses = current.getInetAddresses();
				while (addresses.hasMoreElements()) {  
					InetAddress currentAddress = addresses.nextElement();  
					// Only these two exact literals are skipped. A scoped IPv6 host text such as
					// "fe80:0:0:0:1:2:3:4%eth0" is stored as "fe80:0:0:0:1:2:3:4".
					if(!ignoredIps.contains(currentAddress.getHostAddress()))
					{
						String ipAddress = currentAddress.getHostAddress();
						// drop the IPv6 scope id
						if((currentAddress.toString()).contains("%"))
						{
							ipAddress=ipAddress.split("%")[0];	
						}
						ipAddresses.append(ipAddress).append(";");
					}
				}
			}
			// With no addresses, lastIndexOf and length()-1 are both -1. deleteCharAt(-1) then
			// throws, and the catch returns null rather than an empty string.
			if(ipAddresses.lastIndexOf(";")==(ipAddresses.length()-1))
			{
				ipAddresses=ipAddresses.deleteCharAt(ipAddresses.lastIndexOf(";"));
			}
			return ipAddresses.toString();
		} catch (Exception ex) {
			logger.debug("Error: ", ex);
			return null;
		}
	}


	public static String getMacAddresses()
	{
		StringBuilder macAddresses=new StringBuilder();
		try
		{
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface current = interfaces.nextElement();        	 
				byte[] mac = current.getHardwareAddress();
				StringBuilder macAddress=new StringBuilder();
				if(mac!=null)
				{
					for (int i = 0; i < mac.length; i++) {
						// %02X prints a negative byte as its unsigned value, so {0x00, 0x1A, -1}
						// becomes "00-1A-FF". The dash goes only between bytes.
						macAddress.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));		
					}
					macAddresses.append(macAddress).append(";");
				}
			}
			// As with IPs, finding no hardware address ends in deleteCharAt(-1) and a null result.
			if(macAddresses.lastIndexOf(";")==(macAddresses.length()-1))
			{
				macAddresses=macAddresses.deleteCharAt(macAddresses.lastIndexOf(";"));
			}
			return macAddresses.toString();
		}
		catch(Exception e)
		{
			logger.debug("Error: ", e);
			return null;
		}
	}

	public static String getDigestAlgorithm(String signatureAlgorithm)
	{
		String digestAlgorithm=null;
		// Returns the text before the first "with", so "SHA256withRSA" gives "SHA256". The match
		// is case-sensitive: "SHA256WITHRSA" comes back whole, and null throws.
		digestAlgorithm=signatureAlgorithm.split("with")[0];
		return digestAlgorithm;
	}

	public static String removeNullChars(String str) {
		String tempStr=null;
		Pattern patt;
		Matcher matcher;
		// The starred pattern also matches the empty string, so find() always succeeds and the
		// result is str with every NUL removed, e.g. "a\0b" gives "ab". A null str throws.
		patt = Pattern.compile("[\\000]*");
		matcher=patt.matcher(str);
		if(matcher.find())
		{
			tempStr = matcher.replaceAll("");	
		}	
		return tempStr;
	}
	
	public static boolean isValidDate(String toDate)
	{
		boolean valid=false;
		try
		{
			SimpleDateFormat sdf=DscConstants.sdf;
			// This changes the shared formatter, which stays non-lenient for later users such as
			// the date parse in SigningUtil.generateCmsSignature. parse reads only a leading date,
			// so trailing text still counts as valid. A null toDate throws.
			sdf.setLenient(false);
			sdf.parse(toDate);
			valid=true;
		}
		catch(ParseException pex)
		{
			valid=false;
		}
		return valid;
	
	}
	
	public static boolean isBlank(String str)
	{
		// True for null, empty or whitespace-only text.
		return (str!=null && !str.trim().isEmpty()) ? false : true; 
	}
	
	public static DSCError createDscError(String recordId,String errorMessage)
	{
		// The raw message goes into the combined text and is also passed again as the last
		// argument.
		String fullMessage=errorMessage + " : "+DscConstants.LOCALIZER_ENG.getMessage("dsc.commonerror.msg");
		return new DSCError(recordId,fullMessage,ErrorType.APPLICATION,errorMessage);
	}
}
