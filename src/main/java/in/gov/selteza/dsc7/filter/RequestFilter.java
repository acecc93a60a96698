/*
 * Gates every incoming servlet request by its Host header before anything else runs. Requests
 * under /check/isLive pass straight through. GET and POST requests take a version from the
 * "version" header, defaulting to 6.1, and reject it unless isSinglePathSegment accepts it. The
 * accepted version is written to the static CryptoConstants.CURRENT_USED_VERSION, which every
 * request shares. A URI that lacks the version is forwarded to a versioned path, and all other
 * requests continue down the chain unchanged.
 */
package in.gov.selteza.dsc7.filter;

import in.gov.selteza.dsc7.model.CryptoConstants;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.RequestDispatcher;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class RequestFilter implements Filter {
	private static final Logger logger = LogManager.getLogger(RequestFilter.class);

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		String host = req.getHeader("host");
		logger.info("Requesting host IP with " + req.getMethod() + " method is :: " + host);
		
		// Only requests whose Host header names this host (with or without a port) are served. A
		// missing Host header, or any other host, gets a 401 with a plain-text body.
		if (host != null && host.replaceFirst(":[0-9]+$", "").equalsIgnoreCase("token-service.example")) {
			String requestUrl = req.getRequestURI();
			
			// The startsWith test already covers the exact match, so any URI beginning with
			// /check/isLive skips version handling entirely.
			if (requestUrl.equals("/check/isLive") || requestUrl.startsWith("/check/isLive")) {
				chain.doFilter(request, response);
			}
			else if (req.getMethod().equalsIgnoreCase("get") || req.getMethod().equalsIgnoreCase("post")) {
				String version = req.getHeader("version");
				if (version == null || version.isEmpty())
					version = "6.1";
				if (!isSinglePathSegment(version)) {
					response.setContentType("text/plain");
					res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
					response.getWriter().write("Invalid Request.");
					return;
				}
				// This is a static field, so each GET or POST overwrites the value seen by any
				// later code reading CryptoConstants, including code serving other requests.
				CryptoConstants.CURRENT_USED_VERSION = new StringBuilder(version);
				// This is a plain substring test, so a version string appearing anywhere in the
				// URI counts as already versioned.
				if (!requestUrl.contains(version)) {
					// forward to the versioned controller path
					String[] pathSegments = requestUrl.split("/");
					// The version and the last path segment are appended, so "/sign/data" with
					// version 6.1 splits into ["", "sign", "data"] and becomes
					// "/sign/data/6.1/data".
					String newUrl = requestUrl+"/"+ version + "/" + pathSegments[pathSegments.length-1];
					
					RequestDispatcher rd = request.getRequestDispatcher(newUrl);
					rd.forward(request, response);
				}
				else {
					chain.doFilter(request, response);
				}
			}
			else {
				// Methods other than GET and POST pass through without any version being read or
				// stored.
				chain.doFilter(req, response);
			}
		} else {
			response.setContentType("text/plain");
			res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			response.getWriter().write("Invalid Request.");
		}
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		logger.info("Filter Initialized");
	}

	/**
	 * Accepts a value only if it can sit inside the forward URL as one segment: ".", anything
	 * containing "..", and any of / \ ? # ; % or a control character are rejected. An empty string
	 * would pass, but the caller has already replaced an empty string with 6.1.
	 */
	private static boolean isSinglePathSegment(String value) {
		if (value.equals(".") || value.contains("..")) {
			return false;
		}
		for (char c : value.toCharArray()) {
			if (c == '/' || c == '\\' || c == '?' || c == '#' || c == ';' || c == '%' || Character.isISOControl(c)) {
				return false;
			}
		}
		return true;
	}

}
