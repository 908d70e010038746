package com.drataro.sdk.push.mqtt;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factories for the push servers, whose certificates are self-signed.
 */
public class SelfSignedSocketFactory {

	/** A factory of the given protocol that accepts the server's self-signed certificate. */
	public static SSLSocketFactory ApiSSLSocketFactory(String protocol) {
		try {
			SSLContext context = SSLContext.getInstance(protocol);
			context.init(null, new TrustManager[]{new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			}}, null);
			return context.getSocketFactory();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
