package com.ralretec.nikeplus.manager;

import com.drataro.sdk.push.mqtt.SelfSignedSocketFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * For non-Release builds only: lets HttpsURLConnection accept any certificate and host, as the
 * stage servers' certificates are not publicly signed.
 */
public class NukeSSLCerts {

	public static void nuke() {
		HttpsURLConnection.setDefaultSSLSocketFactory(SelfSignedSocketFactory.ApiSSLSocketFactory("TLS"));
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		});
	}
}
