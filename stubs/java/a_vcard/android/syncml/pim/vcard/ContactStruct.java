// Stand-in for the a_vcard library (a_vcard.android.syncml.pim.vcard), which no registry serves:
// one contact as ContactUtil.exportToVcard fills it before VCardComposer writes it out.
package a_vcard.android.syncml.pim.vcard;

import java.util.ArrayList;
import java.util.List;

public class ContactStruct {

    public String name;
    public String company;
    public List<String> notes = new ArrayList<String>();
    public List<PhoneData> phoneList;
    public List<ContactMethod> contactmethodList;

    public static class PhoneData {
        public int type;
        public String data;
        public String label;
        public boolean isPrimary;
    }

    public static class ContactMethod {
        /** 1 is an e-mail address (the only kind the project adds). */
        public int kind;
        public int type;
        public String data;
        public String label;
        public boolean isPrimary;
    }

    /** type is a ContactsContract Phone.TYPE_* value (TYPE_MOBILE, TYPE_HOME, ...). */
    public void addPhone(int type, String data, String label, boolean isPrimary) {
        if (phoneList == null) {
            phoneList = new ArrayList<PhoneData>();
        }
        PhoneData phone = new PhoneData();
        phone.type = type;
        phone.data = data;
        phone.label = label;
        phone.isPrimary = isPrimary;
        phoneList.add(phone);
    }

    public void addContactmethod(int kind, int type, String data, String label, boolean isPrimary) {
        if (contactmethodList == null) {
            contactmethodList = new ArrayList<ContactMethod>();
        }
        ContactMethod method = new ContactMethod();
        method.kind = kind;
        method.type = type;
        method.data = data;
        method.label = label;
        method.isPrimary = isPrimary;
        contactmethodList.add(method);
    }
}
