// Stand-in for the a_vcard library (a_vcard.android.syncml.pim.vcard), which no registry serves:
// writes one ContactStruct as vCard 2.1 or 3.0 text (RFC 2426): name, organisation, notes,
// telephone numbers and e-mail addresses.
package a_vcard.android.syncml.pim.vcard;

import android.provider.ContactsContract.CommonDataKinds.Phone;

public class VCardComposer {

    public static final int VERSION_VCARD21_INT = 1;
    public static final int VERSION_VCARD30_INT = 2;

    private static final String NEWLINE = "\r\n";

    /** version is VERSION_VCARD21_INT or VERSION_VCARD30_INT. */
    public String createVCard(ContactStruct struct, int version) throws VCardException {
        if (version != VERSION_VCARD21_INT && version != VERSION_VCARD30_INT) {
            throw new VCardException("version not match 2.1 or 3.0");
        }
        if (struct.name == null || struct.name.trim().length() == 0) {
            throw new VCardException("struct.name is null");
        }
        boolean v30 = version == VERSION_VCARD30_INT;
        StringBuilder out = new StringBuilder();
        out.append("BEGIN:VCARD").append(NEWLINE);
        out.append("VERSION:").append(v30 ? "3.0" : "2.1").append(NEWLINE);
        String name = escape(struct.name, v30);
        out.append("FN:").append(name).append(NEWLINE);
        out.append("N:").append(name).append(NEWLINE);
        if (struct.company != null && struct.company.length() > 0) {
            out.append("ORG:").append(escape(struct.company, v30)).append(NEWLINE);
        }
        if (struct.notes != null) {
            for (String note : struct.notes) {
                out.append("NOTE:").append(escape(note, v30)).append(NEWLINE);
            }
        }
        if (struct.phoneList != null) {
            for (ContactStruct.PhoneData phone : struct.phoneList) {
                String types = phoneType(phone.type);
                if (phone.isPrimary) {
                    types = types == null ? "PREF" : types + ",PREF";
                }
                out.append("TEL");
                if (types != null) {
                    out.append(v30 ? ";TYPE=" + types : ";" + types.replace(',', ';'));
                }
                out.append(':').append(escape(phone.data, v30)).append(NEWLINE);
            }
        }
        if (struct.contactmethodList != null) {
            for (ContactStruct.ContactMethod method : struct.contactmethodList) {
                if (method.kind != 1) {
                    continue;
                }
                out.append("EMAIL");
                out.append(v30 ? ";TYPE=INTERNET" : ";INTERNET");
                if (method.isPrimary) {
                    out.append(v30 ? ",PREF" : ";PREF");
                }
                out.append(':').append(escape(method.data, v30)).append(NEWLINE);
            }
        }
        out.append("END:VCARD").append(NEWLINE);
        return out.toString();
    }

    private static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_HOME: return "HOME";
            case Phone.TYPE_MOBILE: return "CELL";
            case Phone.TYPE_WORK: return "WORK";
            case Phone.TYPE_FAX_WORK: return "WORK,FAX";
            case Phone.TYPE_FAX_HOME: return "HOME,FAX";
            case Phone.TYPE_PAGER: return "PAGER";
            default: return null;
        }
    }

    private static String escape(String value, boolean v30) {
        if (value == null) {
            return "";
        }
        String s = value.replace("\r\n", "\n").replace("\r", "\n");
        if (v30) {
            s = s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,");
        } else {
            s = s.replace(";", "\\;");
        }
        return s.replace("\n", "\\n");
    }
}
