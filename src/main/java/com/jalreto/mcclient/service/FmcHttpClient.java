/*
 * Fetches a document from a configured URL with an HTTP GET, optionally sending stored
 * credentials, and keeps the body and a result code for the caller. send() runs the
 * data-connection check, builds a client through createHttpClient and executes the request. The
 * body is read in readStream, which decrypts each line when a key is set and can save the plain
 * text to two files. The two sendRequest methods pass their result through the lastResponse field.
 * readStream leaves content and firstLine in fields that send() and getContent() read afterwards.
 * Setters such as disableDigestAuth, setFileName, enableSdCardWrite and clearKey must be called
 * before send() to take effect.
 */
package com.jalreto.mcclient.service;

import com.aastra.aastramc.gui.R;
import com.jalreto.mcclient.AppConfig;
import com.jalreto.mcclient.aastracrypt.AastraCrypt;
import com.jalreto.mcclient.gui.settings.ContactDataCleaner;
import com.jalreto.mcclient.security.KeyStoreLoader;
import com.jalreto.mcclient.service.ui.StatusNotifier;
import com.jalreto.util.CommonUtils;
import com.jalreto.util.LogLevel;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public final class FmcHttpClient {
    private static final String TAG = "FmcHttpClient";
    static int instanceCount = 0;
    private final boolean enabled = true;
    private static final int TIMEOUT_MS = 10000;
    /**
     * Set only by enableSdCardWrite; when true, readStream writes the plain body to filePath and
     * to fileName in the app files directory, so setFileName must have been called first.
     */
    private boolean writeToSdCard;
    private String fileName;
    private String url;
    private String user;
    private String password;
    private boolean needDigestAuth;
    private final StatusNotifier ui;
    private String filePath;
    /**
     * Static, so they hold the files written by the most recent instance that saved a body; every
     * later save replaces them.
     */
    public static File sdCardFile;
    public static File localFile;
    private String content;
    /**
     * First non-empty line of the last body as received, before any decryption; send() checks it
     * for a "<!DOCTYPE" prefix.
     */
    private String firstLine;
    /**
     * When non-empty, readStream decrypts each body line with it; the constructor also appends it
     * to the URL, and clearKey clears only this field, not the URL.
     */
    private String key; 
    /**
     * Read by SniSSLSocketFactory to choose strict trust and hostname checks (true) or
     * PermissiveTrustManager (false).
     */
    final boolean sslVerifyPublicOnly;
    /**
     * Only the connect timeout can be changed, by the second constructor; the socket read timeout
     * always stays TIMEOUT_MS (10 s).
     */
    private int connectTimeout = TIMEOUT_MS;

    public FmcHttpClient(String url, String username, String encPass, String key, boolean sslVerifyPublicOnly) {

        this.key = key;
        if (CommonUtils.isNotEmpty(this.key)) {
            // The key is added as a further query parameter, so url is expected to hold a query
            // already: "...?a=1" with key "k" becomes "...?a=1&pkey=k".
            url += "&pkey=" + this.key;
        }
        this.url = url;
        this.user = username;
        this.password = encPass;
        this.sslVerifyPublicOnly = sslVerifyPublicOnly;
        this.writeToSdCard = false;
        ui = new StatusNotifier(SipService.getContext());
        // Credentials are offered by default; disableDigestAuth turns that off before send().
        needDigestAuth = true;
        CommonUtils.log(TAG, "mUrl @ isControllerOlderThan19: " + AppConfig.isControllerOlderThan19(), LogLevel.DEBUG);
        CommonUtils.log(TAG, "mUrl @ FmcHttpClient: " + maskPassword(this.url), LogLevel.DEBUG);
        CommonUtils.log(TAG, "mUser @ FmcHttpClient: " + this.user, LogLevel.DEBUG);
        CommonUtils.log(TAG, "mPass @ FmcHttpClient: ****", LogLevel.DEBUG); // do not log password
        CommonUtils.log(TAG, "mKey @ FmcHttpClient: ****", LogLevel.DEBUG);
        CommonUtils.log(TAG, "mSSLVerifyOnlyWithPublicCert @ FmcHttpClient: " + this.sslVerifyPublicOnly, LogLevel.DEBUG);
    }

    public FmcHttpClient(String url, String username, String encPass, String key, int connectTimeoutMs) {
        // The trust mode comes from AppConfig here instead of the caller; the timeout is assigned
        // after the delegated constructor, which starts from TIMEOUT_MS.
        this(url, username, encPass, key, AppConfig.getHttpClientSetting());
        this.connectTimeout = connectTimeoutMs;
    }

    public final void disableDigestAuth() {
        this.needDigestAuth = false;
    }

    public final void setUrl(String url) {
        // Replaces the whole URL, including any pkey parameter the constructor added.
        this.url = url;
    }

    public final void clearKey() {
        // Only stops decryption in readStream; the pkey parameter already in the URL is kept.
        this.key = null;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
        // Plain concatenation, so any separator must come from getLogDirectory(); fileName alone
        // names the second copy in the app files directory.
        this.filePath = SDCardHandler.getLogDirectory() + fileName;
    }

    /**
     * Maps a null result from sendRequest() to -2. On 200 it inspects the body's first line: a
     * "<!DOCTYPE" start marks the controller as old and replaces the result with -2 when fallback
     * is active, or -5 otherwise. Other status codes pass through unchanged.
     */
    public final HttpResult send() {
        HttpResult response = sendRequest();
        if (response == null) {
            response = new HttpResult(-2);
        }
        switch (response.getStatusCode()) {
        case HttpStatus.SC_OK:
            // firstLine is the raw line, so with a key set this compares the undecrypted text.
            if (firstLine != null && firstLine.startsWith("<!DOCTYPE")) {
                CommonUtils.log(TAG, "HTTPS request failed; Old controller is still in Use.", LogLevel.WARNING);                                
                ContactDataCleaner.setOldControllerInUse(CommonUtils.getContext(), true);
                if (CommonUtils.isFallbackActive()) {                    
                    response = new HttpResult(-2);
                } else {                    
                    response = new HttpResult(-5);
                }
            }
            CommonUtils.log(TAG, "HTTP_OK", LogLevel.DEBUG);
            break;
        case HttpStatus.SC_UNAUTHORIZED:
            CommonUtils.log(TAG, "HTTP_UNAUTHORIZED", LogLevel.DEBUG);
            break;
        case HttpStatus.SC_CONFLICT:
            CommonUtils.log(TAG, "HTTP_CONFLICT", LogLevel.DEBUG);
            break;
        default:
        } 
        return response;
    }

    public final void enableSdCardWrite() {
        this.writeToSdCard = true;
    }

    public final String getContent() {
        return this.content;
    }

    /**
     * Creates missing parent directories and an empty file when the path does not exist, and
     * returns the File even if that failed; the caller then opens a FileWriter on it, which
     * reports any remaining problem.
     */
    private File ensureFile(String filePath) {
        AppLog.debug(TAG, filePath);
        File file = new File(filePath);

        if (!file.exists()) {
            AppLog.debug(TAG, filePath + "does not exist, make a new one");
            try {
                boolean hasFolder = true;
                if (!file.getParentFile().exists()) {
                    // The mkdirs result decides whether file creation is tried at all.
                    hasFolder = file.getParentFile().mkdirs();
                    AppLog.warn(TAG,
                            file.getParentFile().toString()
                                    + " ParentFile does not exist, make a new one, succeed? : "
                                    + hasFolder);
                }
                if (hasFolder) {
                    AppLog.debug(TAG, "create a new file under " + filePath);
                    if (file.getParentFile().canWrite()) {
                        boolean success = file.createNewFile();
                        AppLog.debug(TAG, "succeed? " + success);
                    } else {
                        CommonUtils.log(
                                TAG,
                                "Directory '"
                                        + file.getParentFile().getPath()
                                        + "' is not writeable!", LogLevel.ERROR);
                    }
                }
            } catch (Exception e) {
                // Failures are shown to the user and logged, not thrown.
                ui.showMessage(file.getParentFile().toString() + "is not available.");
                AppLog.printException(e);
            }
        }
        return file;
    }

    private static boolean isIpAddress(String address) {
        if (address != null) {
            if (InetAddressUtils.isIPv4Address(address)
                    || InetAddressUtils.isIPv6Address(address))
                return true;
        }
        return false;
    }

    /**
     * Builds a client whose https scheme uses SniSSLSocketFactory. withoutKeyStore=true hands the
     * factory a null keystore, so in strict mode the platform's default trust managers are used
     * instead of the loaded one. Any failure while building falls back to a plain
     * DefaultHttpClient with the library's default scheme registry, which does not use the custom
     * factory.
     */
    private HttpClient createHttpClient(boolean withoutKeyStore) {
        HttpClient client;
        try {
            KeyStore k = KeyStoreLoader.loadKeyStore();
            SniSSLSocketFactory sf = new SniSSLSocketFactory(this, withoutKeyStore ? null : k);
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);
            client = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            AppLog.info(TAG, "get httpClient fails; use default Http client.");
            client = new DefaultHttpClient();
        }
        // Applied after the try so both the custom and the fallback client get the timeouts:
        // connectTimeout for connecting, TIMEOUT_MS for waiting on data.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectTimeout);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT_MS);
        return client;
    }

    /**
     * Runs the GET, stores the status in lastResponse and reads the body into content and
     * firstLine through readStream. Exceptions are logged and not thrown; the caller reads
     * lastResponse rather than the return value.
     */
    private HttpResult sendRequest(HttpClient httpClient) {
        InputStream in = null;
        HttpResponse response = null;

        try {
            URL url = new URL(this.url);
            // url.getPort() is -1 when the URL has no explicit port; HttpHost then takes the
            // scheme's default port from the registry, 80 or 443.
            HttpHost targetHost = new HttpHost(url.getHost(), url.getPort(), url.getProtocol());
            HttpContext localcontext = new BasicHttpContext();

            CommonUtils.log(TAG, "sendRequest with mNeedDigestAuth: " + needDigestAuth, LogLevel.DEBUG);
            CommonUtils.log(TAG, "sendRequest with mUser: " + this.user, LogLevel.DEBUG);
            CommonUtils.log(TAG, "sendRequest with mPass: ****", LogLevel.DEBUG);
            // Empty fields fall back to the globally configured account, so a client built with
            // empty credentials can still authenticate.
            String user = CommonUtils.isNotEmpty(this.user) ? this.user : AppConfig.getUsername();
            String pass = CommonUtils.isNotEmpty(password) ? password : AppConfig.getPassword();
            CommonUtils.log(TAG, "sendRequest with mNeedDigestAuth: " + needDigestAuth, LogLevel.DEBUG);
            CommonUtils.log(TAG, "sendRequest with username: " + user, LogLevel.DEBUG);
            CommonUtils.log(TAG, "sendRequest with password: ****", LogLevel.DEBUG);

            // Credentials are offered only when needDigestAuth is set and both values are
            // non-empty; the library uses them to answer the server's authentication challenge.
            if (needDigestAuth && CommonUtils.isNotEmpty(user) && CommonUtils.isNotEmpty(pass)) {
                // With no explicit port, getPort() gives -1, which AuthScope treats as any port on
                // that host.
                AuthScope authscope = new AuthScope(url.getHost(), url.getPort());
                UsernamePasswordCredentials creds = new UsernamePasswordCredentials(user, pass);

                CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                credentialsProvider.setCredentials(authscope, creds);
                localcontext.setAttribute(ClientContext.CREDS_PROVIDER,
                        credentialsProvider);
            }

            HttpGet httpget = new HttpGet(this.url);
            httpget.setHeader("accept", "text/xml");
            try {
                response = httpClient.execute(targetHost, httpget, localcontext);
            } catch (Exception e) {
                CommonUtils.logException(TAG, e);
                response = null;
                // Only a failure caused by a CertificateException gets one retry, with a client
                // built without the loaded keystore; exceptions from the retry go to the outer
                // catch.
                if (e.getCause() instanceof CertificateException) {
                    httpClient = createHttpClient(true);
                    response = httpClient.execute(targetHost, httpget, localcontext);
                }
            }

            if (response != null) {
                StatusLine sl = response.getStatusLine();
                AppLog.debug(TAG, "status: " + sl.getStatusCode());
                AppLog.debug(TAG, "getReasonPhrase: " + sl.getReasonPhrase());
                lastResponse = new HttpResult(sl.getStatusCode(), sl.getReasonPhrase());
            } else {
                lastResponse = new HttpResult(-2);
            }

            in = new BufferedInputStream(response.getEntity().getContent());

            // readStream resets content and firstLine before filling them from this body.
            readStream(in);

        } catch (Exception e) {
            CommonUtils.logException(TAG, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    CommonUtils.logException(TAG, e);
                }
            }
        }
        return lastResponse;
    }

    /**
     * Reads the body line by line into three forms: firstLine, clearContent joined with "\n" for
     * the saved files, and content joined with "##" for getContent().
     */
    private void readStream(InputStream in) throws IOException {
        String line = "";
        boolean getFirstLine = false;
        StringBuilder clearContent = new StringBuilder();
        Writer outputIn = null;
        try {
            // InputStreamReader without a charset decodes with the platform default.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            this.content = "";
            this.firstLine = "";

            if (CommonUtils.isNotEmpty(key)) {
                while ((line = reader.readLine()) != null) {
                    if (!getFirstLine && CommonUtils.isNotEmpty(line)) {
                        firstLine = line;
                        getFirstLine = true;
                    }
                    // Each raw line is decrypted on its own with key.
                    String plaintext = AastraCrypt.decrypt(line, key);
                    clearContent.append(plaintext + "\n");
                    CommonUtils.log(TAG, "line: " + plaintext, LogLevel.DEBUG);
                    this.content += plaintext + "##";
                }
                // Decrypted lines can contain line breaks themselves; these become "##" too, so
                // decrypted "a\nb" yields "a##b##". "\r\n" is replaced first so that it turns into
                // one "##", not two.
                this.content = this.content.replaceAll("\r\n", "##");
                this.content = this.content.replaceAll("\n", "##");
                this.content = this.content.replaceAll("\r", "##");
            } else {
                while ((line = reader.readLine()) != null) {
                    AppLog.debug(TAG, "line: " + line);

                    if (!getFirstLine && CommonUtils.isNotEmpty(line)) {
                        firstLine = line;
                        getFirstLine = true;
                    }

                    clearContent.append(line + "\n");
                    // Lines "a" and "b" give content "a##b##" and clearContent "a\nb\n".
                    this.content += line + "##";
                }
            }

            CommonUtils.log(TAG, "mKey: ****", LogLevel.DEBUG);
            CommonUtils.log(TAG, "content: " + this.content, LogLevel.DEBUG);
            if (writeToSdCard) {
                // Keep a copy on the SD card and one in the app's files directory
                sdCardFile = SDCardHandler.getFile(this.filePath);
                // The return value is only logged; a failed SD card write does not stop the second
                // copy.
                boolean res = SDCardHandler.writeFile(clearContent.toString(), sdCardFile);
                AppLog.info(TAG, "SDCardHandler.write succeed? " + res);

                // Relies on SipService.getInstance() being available; fileName must have been set
                // through setFileName.
                localFile = this.ensureFile(SipService.getInstance().getFilesDir().getAbsolutePath() + File.separator + this.fileName);
                outputIn = new BufferedWriter(new FileWriter(localFile));
                outputIn.write(clearContent.toString());
                outputIn.flush();
            }

            // Closing the reader also closes the stream; the caller closes it again in its
            // finally.
            reader.close();
        } catch (IOException e) {
            // Rethrown unchanged so sendRequest logs it; the finally below still closes the
            // writer.
            throw e;
        } finally {
            if (outputIn != null) {
                try {
                    outputIn.close();
                } catch (IOException e) {
                    AppLog.info(TAG, "sendRequest(): Exception while closing Writer outputIn: " + e.toString());
                }
            }
        }

    }

    /**
     * Collects the certificate's subject alternative names of the kind that matches host: IP
     * entries for an IP literal and DNS entries otherwise. They feed the strict hostname check in
     * SniSSLSocketFactory. Returns null, not an empty array, when none match or the extension
     * cannot be parsed, which leaves the check to the CNs.
     */
    static String[] getMatchingSubjectAltNames(final X509Certificate cert, final String host) {
        final int subjectType;
        // A null host is treated as a DNS name.
        if (host != null &&
                (InetAddressUtils.isIPv4Address(host)
                        || InetAddressUtils.isIPv6Address(host))) {
            subjectType = 7; // IP Address type
        } else {
            subjectType = 2; // DNS type
        }
        final LinkedList<String> subjectAltList = new LinkedList<String>();
        Collection<List<?>> c = null;
        try {
            c = cert.getSubjectAlternativeNames();
        } catch (final CertificateParsingException ignore) {
        }
        if (c != null) {
            for (final List<?> list : c) {
                // Each entry is a list of the type code followed by the value; for types 2 and 7
                // the value is a String.
                final int type = ((Integer) list.get(0)).intValue();
                if (type == subjectType) {
                    subjectAltList.add((String) list.get(1));
                }
            }
        }
        if (!subjectAltList.isEmpty()) {
            final String[] cnArray = new String[subjectAltList.size()];
            subjectAltList.toArray(cnArray);
            return cnArray;
        } else {
            return null;
        }
    }

    /**
     * When the data-connection check is enabled and no connection exists, returns -3 without
     * sending and shows the gprs_off message. Otherwise the result is read from lastResponse after
     * the inner call. An exception here leaves it null, which send() turns into -2.
     */
    private HttpResult sendRequest() {
        HttpResult response = null;
        
        if (!CommonUtils.isDataConnectionAvailable() && AppConfig.isDataConnectionCheckEnabled()) {
            CommonUtils.onDataConnectionMissing();
            ui.showMessage(SipService.getContext().getString(R.string.gprs_off));
            response = new HttpResult(-3);
        } else {
            try {
                CommonUtils.log(TAG, "sendRequest with mUrl: " + maskPassword(this.url), LogLevel.DEBUG);
                HttpClient httpClient = createHttpClient(false);
    
                sendRequest(httpClient);
    
                response = lastResponse;
            } catch (Exception e) {
                CommonUtils.logException(TAG, e);
            }
        }
        return response;
    }

    /**
     * Shared between the two sendRequest methods: the inner one writes it, the outer one returns
     * it.
     */
    private HttpResult lastResponse;

    /** The URL for the log: the pw parameter, a credential, is masked. */
    static String maskPassword(String url) {
        // Each pw value up to the next '&' is masked: "...?u=a&pw=x1&k=2" logs as
        // "...?u=a&pw=****&k=2"; a parameter name ending in pw matches as well.
        return url.replaceAll("pw=[^&]*", "pw=****");
    }

}
