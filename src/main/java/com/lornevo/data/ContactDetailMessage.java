/*
 * Holds one row of contact detail in public mutable fields, together with a set of string
 * constants. No method here reads the constants or checks the fields, so callers alone decide
 * which tag goes into type or detailType.
 */
package com.lornevo.data;

public class ContactDetailMessage {

    public static final String NODEDATA = "nodedetail";

    public static final  String USERACION = "useraction";

    public static final  String MSISDN= "msisdn";

    public static final  String EMAIL= "email";

    public static final  String INVITE= "invite";
    public static final  String SENDMSG= "sendMsg";

    public static final String ADDLAUNCHER = "addLauncher";
    public static final String REMOVELAUNCHER = "removelauncher";
    public static final String DIVIDER = "divider";


    public static final String ADDRESS = "address";

    public static final String IM = "im";

    public static final String WEBSITE = "website";

    public static final String NOTES = "notes";


    public  String title;
    public  String value;
    /**
     * These two flags are plain values set by the caller. Nothing here derives them from the row's
     * position.
     */
    public  boolean isFirst;
    public  boolean isLast;
    public  String type;
    public  String detailType;



}
