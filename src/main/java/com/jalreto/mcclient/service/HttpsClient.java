/*
 * Apache DefaultHttpClient variant that offers one set of credentials to any authentication scope.
 * It either sets a 15-second connect timeout or registers https on a given port with a
 * PlatformTrustSocketFactory built for the owning HttpsCallback.
 */
package com.jalreto.mcclient.service;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public final class HttpsClient extends DefaultHttpClient {
	final HttpsCallback owner;
	
	private HttpsClient(HttpsCallback owner, Credentials credentials) {
		super();
		this.owner = owner;
				
		applyCredentials(credentials);
		
		/* Set the connection timeout to 15 seconds. */
        HttpConnectionParams.setConnectionTimeout(getParams(), 15000);
	}
	
	/**
	 * Registers https on the given port with PlatformTrustSocketFactory; no connect timeout is set
	 * here.
	 */
	private HttpsClient(HttpsCallback owner, Credentials credentials, int portNumber) {
		super();
		this.owner = owner;
		
		registerHttpsScheme(portNumber);
		applyCredentials(credentials);
	}

	private void registerHttpsScheme(int portNumber) {
		SocketFactory sf = null;
		
		try {
			// Any failure building the factory is rethrown unchecked, so the constructors need no
			// throws clause.
			sf = new PlatformTrustSocketFactory(this.owner);
		} catch (Throwable t) {
			throw HttpsClient.<RuntimeException>sneakyThrow(t);
		}
		
		// Register for the given port
		Scheme scheme = new Scheme("https", sf, portNumber);

		// Registering under the name 'https' replaces any https scheme already in the registry.
		this.getConnectionManager().getSchemeRegistry().register(scheme);
	}
	
	private void applyCredentials(Credentials credentials) {
		BasicCredentialsProvider bcp = new BasicCredentialsProvider();
		// AuthScope.ANY offers these credentials to every host, port and realm.
		bcp.setCredentials(AuthScope.ANY, credentials);
		setCredentialsProvider(bcp);
	}

	/* Rethrows a checked exception without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
