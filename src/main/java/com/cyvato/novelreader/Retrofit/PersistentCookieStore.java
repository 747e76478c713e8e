/*
 * Loads every saved host's cookie texts into an in-memory map when constructed, then serves and
 * updates cookies from that map. Each change writes that host's whole set back to
 * SharedPreferences. add and get are synchronized, so calls from several threads take turns on the
 * one map.
 */
package com.cyvato.novelreader.Retrofit;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookies kept per host, in memory and in SharedPreferences (one string set of Set-Cookie texts
 * per host), so a login session survives a restart.
 */
public class PersistentCookieStore {
    private final SharedPreferences prefs;
    /**
     * Host, then cookie name, then cookie; keying the inner map by name makes a newer cookie with
     * the same name replace the older one.
     */
    private final HashMap<String, HashMap<String, Cookie>> cookies = new HashMap<>();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookie_prefs", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Cookie.parse needs a URL to resolve each text against, and only the host was stored,
            // so an http URL with a root path is rebuilt from the key.
            HttpUrl url = HttpUrl.parse("http://" + entry.getKey() + "/");
            HashMap<String, Cookie> hostCookies = new HashMap<>();
            // Each value is the string set written by save; texts that no longer parse are
            // skipped.
            for (Object text : (Set<?>) entry.getValue()) {
                Cookie cookie = Cookie.parse(url, (String) text);
                if (cookie != null) {
                    hostCookies.put(cookie.name(), cookie);
                }
            }
            cookies.put(entry.getKey(), hostCookies);
        }
    }

    /**
     * Stores the cookie for the url's host, replacing one of the same name.
     */
    public synchronized void add(HttpUrl url, Cookie cookie) {
        HashMap<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new HashMap<>();
            cookies.put(url.host(), hostCookies);
        }
        hostCookies.put(cookie.name(), cookie);
        // The host's full set is rewritten on every add, replacing what was stored for it.
        save(url.host(), hostCookies);
    }

    /**
     * The unexpired cookies kept for the url's host; expired ones are dropped.
     */
    public synchronized List<Cookie> get(HttpUrl url) {
        HashMap<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            return new ArrayList<>();
        }
        boolean removed = false;
        long now = System.currentTimeMillis();
        Iterator<Cookie> it = hostCookies.values().iterator();
        while (it.hasNext()) {
            // A cookie whose expiry time is already past is dropped from memory here.
            if (it.next().expiresAt() < now) {
                it.remove();
                removed = true;
            }
        }
        // Storage is written only when something was dropped, so plain reads leave it untouched.
        if (removed) {
            save(url.host(), hostCookies);
        }
        // A new list, so callers adding to or removing from it don't change the stored map.
        return new ArrayList<>(hostCookies.values());
    }

    /**
     * Turns each cookie into its Set-Cookie text with toString and replaces the host's stored set;
     * apply writes in the background.
     */
    private void save(String host, HashMap<String, Cookie> hostCookies) {
        Set<String> texts = new HashSet<>();
        for (Cookie cookie : hostCookies.values()) {
            texts.add(cookie.toString());
        }
        prefs.edit().putStringSet(host, texts).apply();
    }
}
