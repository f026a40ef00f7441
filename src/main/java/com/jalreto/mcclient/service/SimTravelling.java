/*
 * Builds and sends the HTTPS request that reports a new phone number after a SIM change. The
 * constructor builds the static queryUrl from AppConfig through buildQueryUrl. sendChangeRequest
 * later sends that URL with FmcHttpClient and turns the reply into an HttpResult. Because queryUrl
 * is static, the latest build decides what is sent. startSearch runs searchRunnable on a single
 * background thread.
 */
package com.jalreto.mcclient.service;

import android.os.Handler;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.util.CommonUtils;

import java.math.BigInteger;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

/**
 * Class to be called to take action if the user travels abroad.
 * 
 *
 */
public final class SimTravelling {

	
	/**
	 * URL formats for the SIM change request.
	 */

	private static final String mtsUrlWithPortFormat = "https://%s:%s/mts/changesim?newphonenum=%s&dir=%s";

	    private static final String mtsUrlFormat = "https://%s/mts/changesim?newphonenum=%s&dir=%s";
	    private static final String ccUrlWithPasswordFormat = "https://%s:%s/cc.cgi?action=s_gsm&user=%s&pw=%s&gsm=%s";
	    private static final String ccUrlFormat = "https://%s:%s/cc.cgi?action=s_gsm&user=%s&gsm=%s";
	    private static final int timeoutMs = 20000;

    /**
     * Tag for debugging output in logging.
     */
	static String TAG ="SimTravelling";
	public Thread searchThread;
	private final Runnable searchRunnable;
	String searchNumber;

	/**
	 * Current URL to query.
	 */
	static String queryUrl;

	final Handler resultHandler;
	private final HostnameVerifier hostnameVerifier;
    final String phoneNumber;
    final boolean searchEnabled;

    public SimTravelling(String phoneNumber) {
    	searchRunnable = new SearchRunnable(this);            
		resultHandler = new ResultHandler(this);
		hostnameVerifier = new AllowAllHostnameVerifier(this);
        this.searchEnabled = false;
        this.phoneNumber = phoneNumber;
        buildQueryUrl(phoneNumber);
    }

	/**
	 * Builds the query URL for the SIM change request.
	 * 
	 * @param phoneNumber
	 *            the new phone number
	 */
	static void buildQueryUrl(final String phoneNumber) {
		AppLog.log(TAG, "the new phone number is: " + phoneNumber);

		// For product AMC the URL targets the MTS host, with or without a port; any other product
		// targets the registrar's cc.cgi with the username and, if enabled, an MD5 hex of the
		// password.
		if (MCClient.productName.equalsIgnoreCase("AMC")) {

			String dir = AppConfig.getMtsDir();

			String host = AppConfig.getMtsHost();
			String port = AppConfig.getMtsPort();
			String dialPrefixSuffix = AppConfig.getMtsDialPrefixSuffix();
			String dialPrefix = AppConfig.getMtsDialPrefix();
			String phoneNum = phoneNumber;

			// A leading + is replaced by dialPrefix plus dialPrefixSuffix, or by 00 when both are
			// empty; for example, +491701234 with no prefix becomes 00491701234.
			if (!CommonUtils.isEmpty(phoneNumber) && phoneNumber.startsWith("+")) {
				String replacer = dialPrefix + dialPrefixSuffix;
				if (!CommonUtils.isEmpty(replacer)) {
					phoneNum = replacer + phoneNumber.substring(1);
				} else {
					phoneNum = "00" + phoneNumber.substring(1);
				}

			}

			if (!CommonUtils.isEmpty(port)) {
				queryUrl = String.format(mtsUrlWithPortFormat, host, port,
						phoneNum, dir);
			} else {
				queryUrl = String.format(mtsUrlFormat, host, phoneNum, dir);
			}

		} else {

			String registrar = AppConfig.getRegistrar();
			String port = AppConfig.getRegistrarPort();

			String callerPassword = AppConfig.getPassword();
			String callerUsername = AppConfig.getUsername();

			AppLog.log("SimTravelling", "---- registration@init: " + registrar
					+ "---- port@init: " + port + " calleeUsername: "
					+ phoneNumber + "; callerPassword: ****");

			// phoneNumber must not be null on this path, since escapeNumber calls contains on it.
			String phoneNum = escapeNumber(phoneNumber);

			boolean passwordsOn = AppConfig.usePasswordForSimChange();
			if (passwordsOn) {
				queryUrl = String.format(ccUrlWithPasswordFormat, registrar,
						port, callerUsername, md5Hex(callerPassword), phoneNum);
			} else {
				queryUrl = String.format(ccUrlFormat, registrar, port,
						callerUsername, phoneNum);
			}
			AppLog.log("HttpsCallback", "---- mQueryString@init: " + FmcHttpClient.maskPassword(queryUrl));
		}

		// Escaping the whole URL again does not double-encode, because escapeNumber replaces only
		// *, + and # and leaves the % of earlier escapes alone; on the AMC path this is the only
		// escaping of the number.
		queryUrl = escapeNumber(queryUrl);
		AppLog.log(TAG, "---- mQueryString@init: " + FmcHttpClient.maskPassword(queryUrl));
	}

	/**
	 * Send a HTTP GET request with the query URL, if one has been built.
	 */
	public static HttpResult sendChangeRequest() {

		final HttpResult resp;

		// An empty queryUrl yields HttpResult(-4) and nothing is sent.
		if (!CommonUtils.isEmpty(queryUrl)) {

			FmcHttpClient fmchttpClient = new FmcHttpClient(queryUrl, null,
					null, null, AppConfig.getHttpClientSetting());

			resp =  fmchttpClient.send();

			// Example: content "##<message>SIM changed successfully</message>" loses the ## marks,
			// keeps the text after the first <message>, trims it and cuts at the first "</",
			// giving "SIM changed successfully". A message lacking "successfully" becomes
			// HttpResult(-2, message), and a failed or empty reply returns the client's own
			// result.
			if (resp.isSuccess()) {
				AppLog.log(TAG, "content is: " + fmchttpClient.getContent());

				String content = fmchttpClient.getContent();

				if (CommonUtils.isNotEmpty(content)) {
					content = content.replace("##", "");

					String responseMsg = content;

					if (responseMsg.contains("<message>")) {
						responseMsg = content.split("<message>")[1];

						if (CommonUtils.isNotEmpty(responseMsg)) {

							responseMsg = responseMsg.trim();

							responseMsg = responseMsg.substring(0, responseMsg.indexOf("</"));
						}
					}

					AppLog.log(TAG, "responseMsg: " + responseMsg);

					if (!responseMsg.contains("successfully")) {
						return new HttpResult(-2, responseMsg);
					}
				}
			}
		} else {
			resp = new HttpResult(-4);
		}
		return resp;
	}

    private static String escapeNumber(String number)
    {
        // URL-encodes every *, + and # in the string.
        if (number.contains("*"))
        {
            number = number.replace("*", "%2A");
        }
        if (number.contains("+"))
        {
            number = number.replace("+", "%2B");
        }
        if (number.contains("#"))
        {
            number = number.replace("#", "%23");
        }
        return number;
    }
    
    
    private void installHostnameVerifier()
    {
       HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        
    }
    
    
    private static void installTrustAllSsl() {
        TrustAllManager trustManager = new TrustAllManager();
      
      SSLContext context = null;

        try
        {
            context = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e1)
        {
            AppLog.logException(e1);
        }
        try
        {
          context.init(null, new X509TrustManager[]{ trustManager}, new SecureRandom());
        } catch (KeyManagementException e1)
        {
            AppLog.logException(e1);
        }
        
        
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
   
        }
    
    
    private static String md5Hex (String message) {

      try {
          MessageDigest md =
              MessageDigest.getInstance("MD5");
          md.update (message.getBytes());
          // BigInteger(1, ...) reads the digest as a positive number, and toString(16) drops
          // leading zeros; a digest starting with byte 0x0a gives 31 digits, so the loop adds one
          // 0 to reach 32.
          String hex = (new BigInteger(1,md.digest())).toString(16);
          // pad with leading zeros to 32 hex digits
          while (hex.length() < 32) {
              hex = "0" + hex;
          }
          return hex;
      } catch (NoSuchAlgorithmException e) {
          return "NoMD5Algorighm\n" + e.toString(); //should't happen
      }
  }
 

	/**
	 * Start searching for the sim access point and take appropiate action.
	 * 
	 * @param number
	 */
	public  void startSearch(final String number) {

		searchNumber = number;

		// Only the first call starts a thread; while searchThread stays set, later calls just
		// replace searchNumber.
		if (searchThread == null) {

			searchThread = new Thread(searchRunnable);

			AppLog.log(TAG, "mSearchThread start!!!!");

			searchThread.start();
		}
	}
}
