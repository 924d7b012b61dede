// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar), which no registry serves:
// where a cookie jar saves the cookies that have an expiry.
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {

    List<Cookie> loadAll();

    /** Saves the cookies, replacing saved ones of the same name, domain and path. */
    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
