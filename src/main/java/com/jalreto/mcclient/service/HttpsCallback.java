/*
 * Asks a callback gateway over HTTPS to place a call to a target number. The constructor builds a
 * callback URL and a cancel URL from the target and from the host, port, username and optional
 * MD5-hashed password in AppConfig. sendRequest sends the callback URL through FmcHttpClient. When
 * the error code is -5, it rebuilds the URLs from current settings and tries once more.
 * performHttpsRequest works at socket level: it installs a hostname verifier and a TLS context
 * backed by PlatformTrustManager as process-wide defaults, writes a GET by hand and scans the
 * reply for '200 OK'.
 */
package com.jalreto.mcclient.service;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.methods.HttpGet;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.util.CommonUtils;
import com.jalreto.util.LogLevel;

public final class HttpsCallback {
	public static boolean callbackInProgress = false;

	/**
	 * Callback and cancel templates come in pairs; the _WITH_PW forms take the MD5 hex of the
	 * password as an extra argument after the username.
	 */
	private static final String CALLBACK_URL_WITH_PW = "https://%s:%s/client_contact.cgi?action=initiate_callback&user=%s&pw=%s&target=%s";
	private static final String CALLBACK_URL_NO_PW = "https://%s:%s/client_contact.cgi?action=initiate_callback&user=%s&target=%s";
	private static final String MTS_CALLBACK_URL_WITH_PORT = "https://%s:%s/mts/callback?calling=%s&called=%s&dir=%s";
	private static final String MTS_CALLBACK_URL_NO_PORT = "https://%s/mts/callback?calling=%s&called=%s&dir=%s";
	private static final String CANCEL_URL_WITH_PW = "https://%s:%s/index.cgi?a=cancel_callback&u=%s&pw=%s";
	private static final String CANCEL_URL_NO_PW = "https://%s:%s/index.cgi?a=cancel_callback&u=%s";
	
	/**
	 * Full callback URL, left null when the constructor got an empty target.
	 */
	private String queryString;
	private String cancelUrl;
	
	private final String TAG = "HttpsCallback";
	
	/**
	 * The raw target as given, kept so the URLs can be rebuilt on retry.
	 */
	private String targetNumber;
	
	private static final int SOCKET_TIMEOUT_MS = 20000;
	
	/**
	 * Percent-encodings of '+', '*' and '#', which would otherwise be read as URL syntax (space,
	 * fragment start) in the query string.
	 */
	private static final String ENCODED_PLUS = "%2B";
	private static final String ENCODED_STAR = "%2A";
	private static final String ENCODED_HASH = "%23";
	
	/**
	 * Used both as the process-wide default and for the explicit check after the raw socket
	 * handshake.
	 */
	private final HostnameVerifier hostnameVerifier = new BrowserCompatibleHostnameVerifier(this);
			
	/**
	 * Constructor. Constructs calling and cancel call URLs
	 * @param targetNumber
	 */
	public HttpsCallback(String targetNumber) {
		// An empty or null target leaves queryString null, so sendRequest() fails without
		// touching the network.
		buildUrls(targetNumber);
	}
	
	private static String escapeDialString(String dialString) {
		if(dialString.contains("*")) {
			/* encode * char */
			dialString = dialString.replace("*", ENCODED_STAR);
		} else if(dialString.contains("+")) {
			/* encode + char */
			dialString = dialString.replace("+", ENCODED_PLUS);
		} else if(dialString.contains("#")) {
			/* encode # char */
			dialString = dialString.replace("#", ENCODED_HASH);
		}
		
		return dialString;
	}
	
	private int performHttpsRequest() {
		int resultCode = CallResult.RESULT_FAILURE;

		try {
			AppLog.info(TAG, "===== 1 =====");
			
			/* Verify host names */
			HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
					
			AppLog.info(TAG, "===== 2 =====");
			
			//Trust certificates from the platform trust store
			PlatformTrustManager trustCerts = new PlatformTrustManager();
			
			//	Add new trust manager
			SSLContext sc = null;
			try {
				sc = SSLContext.getInstance("TLS");
			} catch (NoSuchAlgorithmException nsae) {
				AppLog.logException(nsae);
			}
			
			//Initiate all the stuff
			if(sc == null) {
				CommonUtils.log(TAG, "TrustAllCertificates(): could not get TLS context, aborting...", LogLevel.ERROR);
			} else {
				try {
					sc.init(null, new X509TrustManager[]{trustCerts}, new java.security.SecureRandom());
				} catch (KeyManagementException kme) {
					AppLog.logException(kme);
				}
				
				// Replaces the process-wide default factory; the socket below is created from it.
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			}
			
			AppLog.info(TAG, "===== 3 =====");
			URL url = new URL(queryString);      
			
			AppLog.debug(TAG, "---- mQueryString@sendRequest: " + url.getPath());
			
			AppLog.info(TAG, "===== 4 =====");
			SSLSocketFactory sslFact = HttpsURLConnection.getDefaultSSLSocketFactory();
			Socket socket = sslFact.createSocket(url.getHost(), url.getPort());
			
			// Limits each blocking read to 20 seconds. A timeout while reading is caught by the
			// inner handler and keeps whatever result was reached.
			socket.setSoTimeout(SOCKET_TIMEOUT_MS);
			AppLog.info(TAG, "Handshake started...");
			((SSLSocket)socket).startHandshake();
			// A raw SSLSocket doesn't check host names during the handshake, so the session is
			// verified here before any data is sent.
			if (!hostnameVerifier.verify(url.getHost(), ((SSLSocket)socket).getSession())) {
				socket.close();
				throw new SSLPeerUnverifiedException("Host name mismatch: " + url.getHost());
			}
			AppLog.info(TAG, "Handshake finished");
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(socket.getOutputStream()));
			
			HttpGet get = new HttpGet(url.getFile());
			
			get.setHeader("Host",url.getHost());
			AppLog.debug(TAG,"method.getFirstHeader(Host)"+get.getFirstHeader("Host"));
			AppLog.debug(TAG, "---- sending: " + get.getMethod() + " " + url.getPath());
			// Writes the request by hand: the request line, the Host header (its toString gives
			// 'Host: name'), 'Connection: close' so the server ends the stream and readLine
			// reaches null, and the blank line that ends the headers.
			pw.print(get.getRequestLine().toString() + "\r\n" + get.getFirstHeader("Host") + "\r\n" + "Connection: close" + "\r\n" + "\r\n");
			
			pw.flush();

			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			
			String line;
			resultCode = CallResult.RESULT_FAILURE;
			
			try {
				while ((line = reader.readLine()) != null) {
				    AppLog.debug(TAG, "response from HTTPS REQUEST: " + line);
				    // Any line containing '200 OK' counts, e.g. the status line 'HTTP/1.1 200 OK';
				    // once it is set, later lines can't undo it.
				    if(line.contains("200 OK")) {
				    	/* request successful */
						resultCode = CallResult.RESULT_SUCCESS;
					}
				}
			
				AppLog.debug(TAG, "response from HTTPS REQUEST: END");
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			socket.close();
			
		} catch (Exception e) {
			AppLog.debug("HTTPScallback", "-------------- https call failed");
			AppLog.logException(e);
			resultCode = CallResult.RESULT_FAILURE;
		}

		return resultCode;
	}
	
	private void buildUrls(String targetNumber) {
		if(CommonUtils.isNotEmpty(targetNumber)) {
			// The unfiltered number is kept so that sendRequest() can rebuild the URLs from
			// current settings on retry.
			this.targetNumber = targetNumber;
			
			CommonUtils.prepare();
			String callbackGateway = AppConfig.getCallbackHost();
			String callbackPort = AppConfig.getCallbackPort();
			String password = AppConfig.getPassword();
			String username = AppConfig.getUsername();
			
			// Keeps digits, encodes '+', '*' and '#', and drops everything else. Example: '+49
			// (30) 12*5#' becomes '%2B493012%2A5%23'.
			if(!CommonUtils.isEmpty(targetNumber)) {
				StringBuffer sb = new StringBuffer();	
				
				for(char ch : targetNumber.toCharArray()) {
					if(ch == '+') {
						sb.append(ENCODED_PLUS);
					} else if(ch == '*') {
						sb.append(ENCODED_STAR);
					} else if(ch == '#') {
						sb.append(ENCODED_HASH);
					} else if('0' <= ch && ch <= '9') {
						sb.append(ch);
					}
				}
				
				targetNumber = sb.toString();
			}
			
			// The password appears in the URL only as md5Hex output.
			if(AppConfig.useCallbackPassword()) {
				/* build new URL with password (with port number) */
				this.queryString = String.format(CALLBACK_URL_WITH_PW, callbackGateway, callbackPort, username, md5Hex(password), targetNumber);
				this.cancelUrl = String.format(CANCEL_URL_WITH_PW, callbackGateway, callbackPort, username, md5Hex(password));
			} else {
				/* build URL without password (with port number) */
				this.queryString = String.format(CALLBACK_URL_NO_PW, callbackGateway, callbackPort, username, targetNumber);
				this.cancelUrl = String.format(CANCEL_URL_NO_PW, callbackGateway, callbackPort, username);
			}
		}
	}
	
	/**
	 * Applies the same filtering as buildUrls; a null or empty string is returned as it is.
	 */
	private static String sanitizeDialString(String dialString) {
		if(!CommonUtils.isEmpty(dialString)) {
			StringBuffer sb = new StringBuffer();	
			
			for(char ch : dialString.toCharArray()) {
				if(ch == '+') {
					sb.append(ENCODED_PLUS);
				} else if(ch == '*') {
					sb.append(ENCODED_STAR);
				} else if(ch == '#') {
					sb.append(ENCODED_HASH);
				} else if('0' <= ch && ch <= '9') {
					sb.append(ch);
				}
			}
			
			dialString = sb.toString();
		}
		
		return dialString;
	}
	
	public final int sendRequest() {
		int result = CallResult.RESULT_FAILURE;
		
		// queryString is null when the constructor got an empty target, so no request is made and
		// the result stays RESULT_FAILURE.
		if(!CommonUtils.isEmpty(queryString)) {
			
			FmcHttpClient client = new FmcHttpClient(queryString, null, null, null, AppConfig.getConnectTimeout());
					
			HttpResult response = client.send();
			if(response.isSuccess()){
				AppLog.debug(TAG, "content is : "+client.getContent());
				result = CallResult.RESULT_SUCCESS;
			}else if(response.getErrorCode() == -5){
				AppLog.warn(TAG, "sendRequest() - request failed - retrying with fallback.");

				/* The primary request failed - rebuild the URLs and retry once */
				buildUrls(this.targetNumber);
				// buildUrls re-read AppConfig, so a host, port or credentials changed since
				// construction take effect here.
				client = new FmcHttpClient(queryString, null, null, null, AppConfig.getConnectTimeout());
				HttpResult fallbackResponse = client.send();
				if(fallbackResponse.isSuccess()) {
					AppLog.debug(TAG, "content is : "+client.getContent());
					result = CallResult.RESULT_SUCCESS;
				}
			}
		}

		return result;
	}
	
	private void installHostnameVerifier() {
		HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	}
	
	private static String md5Hex (String message) {
	    String digestString;
		
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(message.getBytes());
	        // Signum 1 keeps the value non-negative, but leading zero bytes are lost. Example: a
	        // digest starting with byte 0x0a gives 31 hex digits, and the loop below prepends one
	        // zero to reach 32.
	        digestString = new BigInteger(1, md.digest()).toString(16);
	        while (digestString.length() < 32) {
	        	digestString = "0" + digestString;
	        }
	    } catch (NoSuchAlgorithmException e) {
	    	digestString = "NoMD5Algorighm" + '\n' + e.toString();
	    }

	    return digestString;
	}
	
	/**
	 * Does the same TLS setup as performHttpsRequest: a context built on PlatformTrustManager
	 * becomes the default HttpsURLConnection socket factory, or nothing changes if TLS isn't
	 * available.
	 */
	private static void trustPlatformCertificates() {
		//trust certificates from the platform trust store
		PlatformTrustManager trustCerts = new PlatformTrustManager();
		//	Add new trust manager
		SSLContext sc = null;
		try {
		sc = SSLContext.getInstance("TLS");
		} catch (NoSuchAlgorithmException nsae) {
			AppLog.logException(nsae);
		}
		//Initiate all the stuff
		if(sc == null) {
			CommonUtils.log("HttpsCallback", "TrustAllCertificates(): could not get TLS context, aborting...", LogLevel.ERROR);
		} else {
			try {
				sc.init(null, new X509TrustManager[]{trustCerts}, new java.security.SecureRandom());
			} catch (KeyManagementException kme) {
				AppLog.logException(kme);
			}
			
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}
	}
}
