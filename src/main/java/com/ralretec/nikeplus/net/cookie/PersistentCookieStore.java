/*
 * Mirrors each add and remove of an in-memory CookieStore into preferences, and reloads them in
 * the constructor so a new process starts with the saved cookies; reads use only the in-memory
 * store.
 */
package com.ralretec.nikeplus.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * A java.net.CookieStore kept in preferences, so that the cookies outlive the process; each cookie
 * is stored by its URI's host and name as a Set-Cookie header.
 */
public class PersistentCookieStore implements CookieStore {
	private final SharedPreferences prefs;
	private final CookieStore store = new CookieManager().getCookieStore();

	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			// Every key written by key() holds a '|', so the host is the text before it; cookies
			// are reloaded under an http URI of that host.
			String host = entry.getKey().substring(0, entry.getKey().indexOf('|'));
			for (HttpCookie cookie : HttpCookie.parse((String) entry.getValue())) {
				store.add(URI.create("http://" + host), cookie);
			}
		}
	}

	/**
	 * With no URI the cookie's domain stands in for the host; a second cookie of the same host and
	 * name overwrites the first in preferences.
	 */
	private static String key(URI uri, HttpCookie cookie) {
		return (uri == null ? cookie.getDomain() : uri.getHost()) + "|" + cookie.getName();
	}

	@Override
	public void add(URI uri, HttpCookie cookie) {
		store.add(uri, cookie);
		// The constructor's HttpCookie.parse reads this set-cookie2 form back as a version 1
		// cookie with the same name, value, domain, path and Max-Age.
		String header = "set-cookie2:" + cookie.getName() + "=\"" + cookie.getValue() + "\""
				+ (cookie.getDomain() == null ? "" : ";Domain=" + cookie.getDomain())
				+ (cookie.getPath() == null ? "" : ";Path=" + cookie.getPath())
				+ ";Max-Age=" + cookie.getMaxAge() + ";Version=1";
		prefs.edit().putString(key(uri, cookie), header).commit();
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		return store.get(uri);
	}

	@Override
	public List<HttpCookie> getCookies() {
		return store.getCookies();
	}

	@Override
	public List<URI> getURIs() {
		return store.getURIs();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		prefs.edit().remove(key(uri, cookie)).commit();
		return store.remove(uri, cookie);
	}

	@Override
	public boolean removeAll() {
		prefs.edit().clear().commit();
		return store.removeAll();
	}

}
