/*
 * The login identity sent by the client: seven optional strings for domain, user id, terminal,
 * session id, version, token and locale. Each has a one-letter JSON key except locale.
 * toJsonObject writes only non-null fields, and fromJsonObject only overwrites fields whose key is
 * present, so a null field travels as an absent key. persistent and resurrect use writeUTF and
 * readUTF of the stream helpers in one fixed field order, and both methods must keep that order in
 * step. The type code is TYPE_IN_IDENTITY.
 */
package com.lornevo.hailstorm.data;

import com.lornevo.util.DataInputStreamEx;
import com.lornevo.util.DataOutputStreamEx;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;

public class Identity extends Data {
    /**
     * These wire keys are read and written by toJsonObject and fromJsonObject, so renaming one
     * changes the JSON the other side sees.
     */
    public static final String FIELD_DOMAIN = "d";
    public static final String FIELD_USERID = "u";
    public static final String FIELD_TERMINAL = "t";
    public static final String FIELD_SESSIONID = "s";
    public static final String FIELD_VERSION = "v";
    public static final String FIELD_TOKEN = "k";
    public static final String FIELD_LOCALE = "locale";
    
    private String domain;
    private String userid;
    private String terminal;
    private String sessionid;
    private String version;
    private String token;
    private String locale; // 交互语言种类，比如zh-cn

    public Identity() {
        super(HailPack.TYPE_IN_IDENTITY);
    }
    /**
     * Joins all seven fields with a slash after each and prints null as "null": domain "a" with
     * the rest unset gives a/null/null/null/null/null/null/.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(domain).append("/");
        sb.append(userid).append("/");
        sb.append(terminal).append("/");
        sb.append(sessionid).append("/");
        sb.append(version).append("/");
        sb.append(token).append("/");
        sb.append(locale).append("/");
        return new String(sb);
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }
    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }
    
    
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public String getDomain() {
        return domain;
    }
    public void setDomain(String domain) {
        this.domain = domain;
    }
    public String getUserid() {
        return userid;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }
    public String getTerminal() {
        return terminal;
    }
    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }
    public String getSessionid() {
        return sessionid;
    }
    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }
    
    
    public String getLocale() {
        return locale;
    }
    public void setLocale(String locale) {
        this.locale = locale;
    }
    /* (non-Javadoc)
     * @see com.lornevo.hailstorm.data.Data#persistent(java.io.OutputStream)
     */
    @Override
    public void persistent(OutputStream o) throws IOException {
        // This order is the stream format: domain, userid, terminal, sessionid, version, token,
        // locale. Adding or reordering a field means changing resurrect the same way.
        DataOutputStreamEx dos = new DataOutputStreamEx(o);
        dos.writeUTF(domain);
        dos.writeUTF(userid);
        dos.writeUTF(terminal);
        dos.writeUTF(sessionid);
        dos.writeUTF(version);
        dos.writeUTF(token);
        dos.writeUTF(locale);
    }
    
    /* (non-Javadoc)
     * @see com.lornevo.hailstorm.data.Data#resurrect(java.io.InputStream)
     */
    @Override
    public void resurrect(InputStream i) throws IOException {
        // Reads the seven strings in the order persistent wrote them and overwrites every field.
        DataInputStreamEx dis = new DataInputStreamEx(i);
        this.domain = dis.readUTF();
        this.userid = dis.readUTF();
        this.terminal = dis.readUTF();
        this.sessionid = dis.readUTF();
        this.version = dis.readUTF();
        this.token = dis.readUTF();
        this.locale = dis.readUTF();
    }
    /* (non-Javadoc)
     * @see com.lornevo.hailstorm.data.Data#toJsonObject()
     */
    @Override
    public JsonObject toJsonObject() throws JSONException {
        // Keys follow field order and null fields are skipped, so domain "x" and userid "7" alone
        // give {"d":"x","u":"7"}.
        JsonObject o = new JsonObject();
        if (null != domain) {
            o.add(FIELD_DOMAIN, new JsonPrimitive(domain));
        }
        if (null != userid) {
            o.add(FIELD_USERID, new JsonPrimitive(userid));
        }
        if (null != terminal) {
            o.add(FIELD_TERMINAL, new JsonPrimitive(terminal));
        }
        if (null != sessionid) {
            o.add(FIELD_SESSIONID, new JsonPrimitive(sessionid));
        }
        if (null != version) {
            o.add(FIELD_VERSION, new JsonPrimitive(version));
        }
        if (null != token) {
            o.add(FIELD_TOKEN, new JsonPrimitive(token));
        }
        if (null != locale) {
            o.add(FIELD_LOCALE, new JsonPrimitive(locale));
        }
        return o;
    }
    
    /* (non-Javadoc)
     * @see com.lornevo.hailstorm.data.Data#fromJsonObject(com.google.gson.JsonObject)
     */
    @Override
    public void fromJsonObject(JsonObject o) throws JSONException {
        // A missing key keeps the current value. A present JSON null makes getAsString throw
        // UnsupportedOperationException, and a number such as 5 is taken as the string "5".
        JsonElement je = o.get(FIELD_DOMAIN);
        if (null != je) {
            this.domain = je.getAsString();
        }
        je = o.get(FIELD_USERID);
        if (null != je) {
            this.userid = je.getAsString();
        }
        je = o.get(FIELD_TERMINAL);
        if (null != je) {
            this.terminal = je.getAsString();
        }
        je = o.get(FIELD_SESSIONID);
        if (null != je) {
            this.sessionid = je.getAsString();
        }
        je = o.get(FIELD_VERSION);
        if (null != je) {
            this.version = je.getAsString();
        }
        je = o.get(FIELD_TOKEN);
        if (null != je) {
            this.token = je.getAsString();
        }
        je = o.get(FIELD_LOCALE);
        if (null != je) {
            this.locale = je.getAsString();
        }
    }

}
