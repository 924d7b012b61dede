// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar), which no registry serves:
// the in-memory store of a cookie jar.
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

public interface CookieCache extends Iterable<Cookie> {

    /** Adds the cookies; one that has the same name, domain and path as a kept one replaces it. */
    void addAll(Collection<Cookie> cookies);

    void clear();
}
