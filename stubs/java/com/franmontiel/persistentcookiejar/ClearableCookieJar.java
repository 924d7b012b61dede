// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar), which no registry serves:
// a cookie jar that can also be emptied.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {

    /** Drops the cookies that live only for this session (no expiry), keeps the saved ones. */
    void clearSession();

    /** Drops every cookie, in memory and saved. */
    void clear();
}
