package com.lornevo.http.cookie;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.SharePreferenceStorage;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * The cookie jar of the HTTP clients. Besides keeping cookies, it saves the cookies of the last
 * response as "name=value; ..." under cookieStr in the user preferences, where the web pages
 * read the session cookies from (DataUtil.getCookisEntityFromSp).
 */
public class CookieJarSave extends PersistentCookieJar {

    public CookieJarSave(CookieCache cache, CookiePersistor persistor) {
        super(cache, persistor);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        super.saveFromResponse(url, cookies);
        if (cookies.isEmpty() || Runtime.getInstance().getContext() == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Cookie c : cookies) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(c.name()).append('=').append(c.value());
        }
        SharePreferenceStorage.getSharedPreferences().edit()
                .putString(SharePreferenceStorage.KEY_COOKIESTR, sb.toString()).apply();
    }
}
