/*
 * Reads one contact's rows from the Android contacts Data table and turns them into a Contact,
 * Node arrays, or a map of nodes. Each row is routed by its MIME type to a projection.
 * getStringInContactCursor copies that projection's columns into a String array, turning column 1
 * into a readable type label for phones, emails and IMs. getNodeArray then turns those arrays into
 * Node objects, taking the value from column 0 and the name from column 1. exportToVcard writes
 * such a node map to a vCard file. getPhoto fetches a photo blob in two queries, and
 * Contact2SimContact copies contacts into SimContact records.
 */
package com.lornevo.util;

import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lornevo.data.Contact;
import com.lornevo.data.Contact.Node;
import com.lornevo.data.SimContact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.util.SortedMap;

public class ContactUtil {
    private static final String TAG = "ContactUtil";
    /**
     * Each projection lists column names in a fixed order, and the code reads results by index.
     * Reordering these arrays changes what indexes such as str[5] or companyAndTitle[3] refer to.
     */
    private static final String[] PROJECTION_PHONENUMBER_CONTACT = {
        CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.LABEL
    };
    private static final String[] PROJECTION_DISPLAYNAME_CONTACT = { CommonDataKinds.StructuredName.DISPLAY_NAME };
    private static final String[] PROJECTION_EAMIL_CONTACT = {
        CommonDataKinds.Email.DATA, CommonDataKinds.Email.TYPE, CommonDataKinds.Email.LABEL
    };
    private static final String[] PROJECTION_IM_CONTACT = {
        CommonDataKinds.Im.DATA, CommonDataKinds.Im.TYPE, CommonDataKinds.Im.LABEL, CommonDataKinds.Im.PROTOCOL
    };
    /**
     * By index: 0 street, 1 city, 3 postcode, 4 country, 5 type. The nine entries are what the
     * length-below-9 checks on address arrays compare against.
     */
    private static final String[] PROJECTION_ADDRESS_CONTACT = {
        CommonDataKinds.StructuredPostal.STREET, 
        CommonDataKinds.StructuredPostal.CITY, 
        CommonDataKinds.StructuredPostal.REGION, 
        CommonDataKinds.StructuredPostal.POSTCODE, 
        CommonDataKinds.StructuredPostal.COUNTRY,
        CommonDataKinds.StructuredPostal.TYPE, 
        CommonDataKinds.StructuredPostal.LABEL, 
        CommonDataKinds.StructuredPostal.POBOX, 
        CommonDataKinds.StructuredPostal.NEIGHBORHOOD
    };
    private static final String[] PROJECTION_ORGANIZATION_CONTACT = {
        CommonDataKinds.Organization.COMPANY, CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.LABEL, CommonDataKinds.Organization.TITLE
    };
    private static final String[] PROJECTION_NOTES_CONTACT = { CommonDataKinds.Note.NOTE };
    private static final String[] PROJECTION_NICKNAMES_CONTACT = {
        CommonDataKinds.Nickname.NAME, CommonDataKinds.Nickname.TYPE, CommonDataKinds.Nickname.LABEL
    };
    private static final String[] PROJECTION_WEBSITES_CONTACT = {
        CommonDataKinds.Website.URL, CommonDataKinds.Website.TYPE, CommonDataKinds.Website.LABEL
    };
    
    /**
     * Type codes stored on each Node and used by getStringInContactCursor to pick which label
     * table translates column 1. Callers pass -1 where no translation is wanted.
     */
    public static final int PHONE_TYPE = 0;
    public static final int EMAIL_TYPE = 1;
    public static final int IM_TYPE = 2;
    public static final int ADDRESS_TYPE = 3;
    public static final int WEBSITE_TYPE = 4;
    public static final int ORGANIZATION_TYPE = 5;
    /**
     * Returns null, not an empty list, for null or empty input. Only the id, the display name and
     * the values of the MSISDN nodes are copied. A contact with no numbers keeps whatever msisdns
     * a new SimContact starts with.
     */
    protected List<SimContact> Contact2SimContact(List<Contact> contactTemp) {
        List<SimContact> simContacts = null;
        if ((contactTemp == null) || (contactTemp.size() <= 0)) {
            return null;
        }
        simContacts = new ArrayList<SimContact>();
        for (Contact temp : contactTemp) {
            SimContact simContact = new SimContact();
            simContact.contactId = temp.getContactId();
            simContact.displayName = temp.getDisplayName();
            Node[] nodes = temp.getMsisdns();
            // Each MSISDN Node contributes only its value; its name and type are not carried over.
            if ((nodes != null) && (nodes.length > 0)) {
                ArrayList<String> tempMsisdn = new ArrayList<String>();
                for (Node node : nodes) {
                    tempMsisdn.add(node.getValue());
                }
                simContact.msisdns = tempMsisdn;
            }
            simContacts.add(simContact);
        }
        return simContacts;
    }

    /**
     * Returns null for a null or empty id. Otherwise it returns a map of this contact's phone and
     * email nodes keyed by node value, with phones added before emails.
     */
    public static SortedMap<String, Node> getContactInfosByCursor(Context context, String mainContactId)
    {
        if ((mainContactId == null) || ("".equals(mainContactId))) {
            return null;
        }
        // Selects every Data row whose CONTACT_ID equals the id, bound as a parameter. The null
        // projection returns all columns, which the per-kind projections below rely on.
        Cursor cr = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
                null, ContactsContract.Data.CONTACT_ID + "=?", 
                new String[]{mainContactId}, null);
        Resources resources = context.getResources();
        ArrayList<String[]> phoneList = new ArrayList<String[]>();
        ArrayList<String[]> emailList = new ArrayList<String[]>();
        ArrayList<String[]> addressList = new ArrayList<String[]>();
        // The MIME type column decides which projection reads the row, so each row's columns are
        // read only through the projection for its own kind.
        while (cr.moveToNext()) {
            String mimetype = cr.getString(cr.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));
            if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                // PHONE_TYPE and EMAIL_TYPE make column 1 hold a readable label rather than the
                // type code.
                phoneList.add(getStringInContactCursor(cr, 
                        PROJECTION_PHONENUMBER_CONTACT, resources, PHONE_TYPE));
            } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                emailList.add(getStringInContactCursor(cr, 
                        PROJECTION_EAMIL_CONTACT, resources, EMAIL_TYPE));
            } else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
            } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
                addressList.add(getStringInContactCursor(cr, 
                        PROJECTION_ADDRESS_CONTACT, resources, -1));
            } 
        }
        // The cursor is closed once all rows are copied into String arrays, so nothing after this
        // reads from it.
        cr.close();
        // getNodeArray reformats phone values with the current country code, so phone keys in the
        // map are the formatted numbers rather than the raw ones.
        Node[] phoneNodes = getNodeArray(phoneList, PHONE_TYPE, resources);
        Node[] emailNodes = getNodeArray(emailList, EMAIL_TYPE, resources);
        String[] str = null;
        Node[] addressNodes = new Node[addressList.size()];
        for (int i = 0; i < addressList.size(); i++) {
            str = addressList.get(i);
            // A skipped row leaves its slot in addressNodes null, because i still indexes the
            // array.
            if ((str == null) || (str.length < 9)) {
                continue;
            }
            Node node = new Node();
            // Country, city, street and postcode are joined with no separator. For example,
            // COUNTRY "NZ", CITY "Wellington", STREET "1 Main St" and POSTCODE "6011" give
            // "NZWellington1 Main St6011".
            node.setValue(str[4] + str[1] + str[0] + str[3]);
            node.setName((String)CommonDataKinds.StructuredPostal.getTypeLabel(resources, 
                    Integer.parseInt(str[5]), "my lable"));
            node.setType(ADDRESS_TYPE);
            addressNodes[i] = node;
        }
        SortedMap<String, Node> nodeList = new SortedMap<String, Node>();
        getNodeListFromArray(nodeList, phoneNodes);
        getNodeListFromArray(nodeList, emailNodes);
        return nodeList;
    }

    /**
     * Keys each node by its value. The map implementation decides what happens when two nodes
     * share a value, such as the same number stored twice.
     */
    private static void getNodeListFromArray(SortedMap<String, Node> nodeList, Node[] nodes) {
        for (int i = 0; i < nodes.length; i++) {
            Node node = nodes[i];
            nodeList.put(node.getValue(), node);
        }
    }
    
    /**
     * Returns null for a null or empty id. Otherwise it builds a Contact from the contact's Data
     * rows. Phones, emails, IMs and websites become Node arrays, while the display name, note and
     * organization take only the first row of their kind.
     */
    public Contact getContactById(Context context, String mainContactId)
    {
        if ((mainContactId == null) || ("".equals(mainContactId))) {
            return null;
        }
        Cursor cr = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
                null, ContactsContract.Data.CONTACT_ID + "=?", 
                new String[]{mainContactId}, null);
        Resources resources = context.getResources();
        ArrayList<String[]> displayNameList = new ArrayList<String[]>();
        ArrayList<String[]> phoneList = new ArrayList<String[]>();
        ArrayList<String[]> emailList = new ArrayList<String[]>();
        ArrayList<String[]> imList = new ArrayList<String[]>();
        ArrayList<String[]> addressList = new ArrayList<String[]>();
        ArrayList<String[]> organizationList = new ArrayList<String[]>();
        ArrayList<String[]> noteList = new ArrayList<String[]>();
        ArrayList<String[]> webList = new ArrayList<String[]>();
        while (cr.moveToNext()) {
            String mimetype = cr.getString(cr.getColumnIndex(ContactsContract.Contacts.Data.MIMETYPE));
            if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                displayNameList.add(getStringInContactCursor(cr, 
                        PROJECTION_DISPLAYNAME_CONTACT, resources, -1));
            } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                phoneList.add(getStringInContactCursor(cr, 
                        PROJECTION_PHONENUMBER_CONTACT, resources, PHONE_TYPE));
            } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                emailList.add(getStringInContactCursor(cr, 
                        PROJECTION_EAMIL_CONTACT, resources, EMAIL_TYPE));
            } else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
                imList.add(getStringInContactCursor(cr, 
                        PROJECTION_IM_CONTACT, resources, IM_TYPE));
            } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
                addressList.add(getStringInContactCursor(cr, 
                        PROJECTION_ADDRESS_CONTACT, resources, -1));
            } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
                organizationList.add(getStringInContactCursor(cr, 
                        PROJECTION_ORGANIZATION_CONTACT, resources, -1));
            } else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
                noteList.add(getStringInContactCursor(cr, 
                        PROJECTION_NOTES_CONTACT, resources, -1));
            } else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
            } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimetype)) {
                webList.add(getStringInContactCursor(cr, 
                        PROJECTION_WEBSITES_CONTACT, resources, WEBSITE_TYPE));
            } 
        }
        cr.close();
        // Logs every collected column under its projection name before the Contact is built. This
        // indexing works because each array was sized from the same projection it is logged with.
        logContactsDetails("displayName", PROJECTION_DISPLAYNAME_CONTACT, displayNameList);
        logContactsDetails("phoneNumber", PROJECTION_PHONENUMBER_CONTACT, phoneList);
        logContactsDetails("Email", PROJECTION_EAMIL_CONTACT, emailList);
        logContactsDetails("IM", PROJECTION_IM_CONTACT, imList);
        logContactsDetails("Address", PROJECTION_ADDRESS_CONTACT, addressList);
        logContactsDetails("Organization", PROJECTION_ORGANIZATION_CONTACT, organizationList);
        logContactsDetails("Note", PROJECTION_NOTES_CONTACT, noteList);
        logContactsDetails("WebSit", PROJECTION_WEBSITES_CONTACT, webList);
        Contact contact = new Contact();
        contact.setContactId(mainContactId);
        contact.setMsisdns(getNodeArray(phoneList, PHONE_TYPE, resources));
        contact.setEmails(getNodeArray(emailList, EMAIL_TYPE, resources));
        contact.setIms(getNodeArray(imList, IM_TYPE, resources));
        contact.setUrls(getNodeArray(webList, WEBSITE_TYPE, resources));
        // If there is no StructuredName row, the display name is set to an empty string. A row
        // whose name column was null was already turned into an empty string by
        // getStringInContactCursor.
        if (displayNameList.size() > 0) {
            String[] strDis = displayNameList.get(0);
            String disStr = null;
            if (strDis != null) {
                disStr = strDis[0];
            }
            contact.setDisplayName(disStr);
        } else {
            contact.setDisplayName("");
        }
        if (noteList.size() > 0) {
            String[] noteStr = noteList.get(0);
            contact.setNotes(noteStr[0]);
        }
        // In the organization projection, column 0 is COMPANY and column 3 is TITLE. The length
        // check guards those two indexes.
        if (organizationList.size() > 0) {
            String[] companyAndTitle = organizationList.get(0);
            if ((companyAndTitle != null) && (companyAndTitle.length >= 4)) {
                String company = companyAndTitle[0];
                String title = companyAndTitle[3];
                contact.setCompany(company);
                contact.setJobTitle(title);
            }
        }
        // Unlike in getContactInfosByCursor, these address nodes get no type set. A skipped row
        // leaves a null entry in the array passed to setAddresses.
        Node[] nodes = new Node[addressList.size()];
        for (int i = 0; i < addressList.size(); i++) {
            String[] str = addressList.get(i);
            if ((str == null) || (str.length < 9)) {
                continue;
            }
            Node node = new Node();
            node.setValue(str[4] + str[1] + str[0] + str[3]);
            node.setName((String)CommonDataKinds.StructuredPostal.getTypeLabel(resources, 
                    Integer.parseInt(str[5]), "my lable"));
            nodes[i] = node;
        }
        contact.setAddresses(nodes);
        return contact;
    }
    
    /**
     * Returns one String per projection column, in projection order, read from the cursor's
     * current row. Every named column must exist in the cursor, because the index from
     * getColumnIndex is used without a check. Null values become empty strings.
     */
    public static String[] getStringInContactCursor(Cursor cr, String[] projection, Resources resources, int type) {
        int size = projection.length;
        String[] contactInfo = new String[size];
        for (int i = 0; i < size; i++) {
            String str = cr.getString(cr.getColumnIndex(projection[i]));
            if (str == null) {
                contactInfo[i] = "";
            } else if (i == 1) {
                // The second column holds the type code, translated into a readable label
                switch (type) {
                // For PHONE_TYPE, EMAIL_TYPE and IM_TYPE, the stored type code is parsed and
                // mapped to the platform label for that code. For example, a phone TYPE of "2"
                // (the mobile code) becomes the localized word for mobile. The custom code yields
                // the fallback string passed in, and a non-numeric value is kept as read.
                case PHONE_TYPE:
                    try {
                        contactInfo[i] = (String)CommonDataKinds.Phone.getTypeLabel(resources, 
                                Integer.parseInt(str), "local my");
                    } catch(NumberFormatException e) {
                        contactInfo[i] = str;
                    }
                    break;
                case EMAIL_TYPE:
                    try {
                        contactInfo[i] = (String)CommonDataKinds.Email.getTypeLabel(resources, 
                                Integer.parseInt(str), "local my");
                    } catch(NumberFormatException e) {
                        contactInfo[i] = str;
                    }
                    break;
                case IM_TYPE:
                    try {
                        contactInfo[i] = (String)CommonDataKinds.Im.getTypeLabel(resources, 
                                Integer.parseInt(str), "local my");
                    } catch(NumberFormatException e) {
                        contactInfo[i] = str;
                    }
                    break;
                // For WEBSITE_TYPE nothing is assigned, so slot 1 stays null and website nodes get
                // a null name from getNodeArray.
                case WEBSITE_TYPE:
                    break;

                // The default case covers -1 and any other type, keeping column 1 raw. Address
                // rows therefore pass -1, since their column 1 is CITY rather than a type code.
                default:
                    contactInfo[i] = str;
                    break;
                }
            } else {
                contactInfo[i] = str;
            }
        }
        return contactInfo;
    }
    
    /**
     * Logs each collected row column by column, pairing value j with projection name j. The
     * projection passed in must be the one the rows were read with.
     */
    public static void logContactsDetails(String text, String[] PROJECTION_TYPE_CONTACT, ArrayList<String[]> contactDataList) {
        String TAG = "contactlog";
        LogEx.d(TAG, "--------" + text + "--------");
        for (int i = 0; i < contactDataList.size(); i++) {
            for (int j = 0; j < contactDataList.get(i).length; j++) {
                LogEx.d(TAG, PROJECTION_TYPE_CONTACT[j] + "=" + contactDataList.get(i)[j]);
            }
        }
    }
    
    /**
     * Makes one Node per row, with the given type, the value from column 0 and the name from
     * column 1. The list must not be null, since its size sets the array length, and every row
     * needs at least two entries.
     */
    public static Node[] getNodeArray(ArrayList<String[]> contactDataList, int type, Resources resources) {
        String TAG = "ContactUtil";
        LogEx.d(TAG, "getNodeArray() type= " + type + " dataSize= " + (contactDataList != null ? contactDataList.size() : 0));
        Node[] nodes = new Node[contactDataList.size()];
        String[] str = null;
        Node node = null;
        for (int i = 0; i < nodes.length; i++) {
            str = contactDataList.get(i);
            int len = str.length;
            for (int k = 0; k < len; k++) {
                LogEx.d(TAG, "print str= " + str[k]);
            }
            node = new Node();
            node.setType(type);
            if (type == PHONE_TYPE) {
                // Only phone values pass through Utils.formatPhoneNum with
                // AppBuffer.curCountryCode; all other types keep column 0 as read.
                node.setValue(Utils.formatPhoneNum(str[0], AppBuffer.curCountryCode));
            } else {
            	node.setValue(str[0]);
            }
            node.setName(str[1]);
            nodes[i] = node;
            LogEx.d(TAG, "type= " + node.getType() + "name= " + node.getName() + " value= " + node.getValue());
        }
        return nodes;
    }

    /**
     * Works in two queries: first it reads the contact row's PHOTO_ID, then the PHOTO blob of the
     * Data row with that id. It returns null for a null contactId, an unknown contact, or a Data
     * row without a blob.
     */
    public byte[] getPhoto(Context context, String contactId) {
        if (contactId == null) {
            return null;
        }
        String where = ContactsContract.Contacts._ID + 
                        " = " + contactId;
        Uri queryri = ContactsContract.Contacts.CONTENT_URI;
        Cursor phoneCursor = context.getContentResolver().query(queryri, null, where, null, null);
        String phoneCursorId = null;
        if (phoneCursor.getCount() > 0) {
            phoneCursor.moveToFirst();
            phoneCursorId = phoneCursor.getString(phoneCursor.getColumnIndex(
                                ContactsContract.CommonDataKinds.Photo.PHOTO_ID));
        }
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO};
        phoneCursor.close();
        where = ContactsContract.Data._ID + " = " + phoneCursorId;
        // If the contact was not found, phoneCursorId is null and the condition reads "_id =
        // null". In SQL that matches no row, so the method ends by returning null.
        phoneCursor = context.getContentResolver().query(
                            ContactsContract.Data.CONTENT_URI, 
                            projection, 
                            where, null, null);
        // moveToFirst runs before the count check. On an empty cursor it only returns false, and
        // the count test then leads to the null return.
        phoneCursor.moveToFirst();
        if (phoneCursor.getCount() > 0) {
            byte[] photo = phoneCursor.getBlob(0);
            phoneCursor.close();
            if (photo == null) {
                return null;
            }
            return photo;
        }
        phoneCursor.close();
        return null;
    }
    /**
     * Writes one vCard, named after username, into the directory DataUtil.getFilePath gives for
     * Utils.getSDAbsPath(), and returns the file's path. Any exception while writing is printed
     * and swallowed, so the path is returned whether or not the file was written.
     */
    public static String exportToVcard(Context context,
            SortedMap<String, Node> nodeList, String username) {
        String filePath = DataUtil.getFilePath(Utils.getSDAbsPath())
                + File.separator + username + ".vcf";
        OutputStreamWriter outputStreamWriter = null;
        try {
            // The writer encodes the vCard text as UTF-8.
            outputStreamWriter = new OutputStreamWriter(
                    new FileOutputStream(filePath), "UTF-8");

            VCardComposer composer = new VCardComposer();
            ContactStruct contactStruct = new ContactStruct();
            contactStruct.name = username;
            contactStruct.company = "";
            contactStruct.notes = new ArrayList<String>();

            List<String> phoneList = new ArrayList<String>();
            List<String> emailList = new ArrayList<String>();
            List<String> addressList = new ArrayList<String>();

            // Walks the map by position and sorts each node into the phone, email or address list
            // by its type. Nodes of any other type are dropped.
            for (int i = 0; i < nodeList.size(); i++) {
                Node node = nodeList.get(i);
                if (node.getType() == PHONE_TYPE) {
                    phoneList.add(node.getValue());
                } else if (EMAIL_TYPE == node.getType()) {
                    emailList.add(node.getValue());
                } else if (ADDRESS_TYPE == node.getType()) {
                    addressList.add(node.getValue());
                }
            }
            for (int i = 0; i < phoneList.size(); i++) {
                // Every phone is added with the mobile type and the primary flag set, whatever
                // label the node carried.
                contactStruct.addPhone(CommonDataKinds.Phone.TYPE_MOBILE, // kind
                        phoneList.get(i),
                        null, true);
            }
            for (int i = 0; i < emailList.size(); i++) {
                LogEx.d(TAG, "email = " + emailList.get(i));
                contactStruct.addContactmethod(1,
                        0, emailList.get(i), "email", false);
            }
            outputStreamWriter.write(composer.createVCard(contactStruct,
                    2));
            // A newline follows the composed vCard text.
            outputStreamWriter.write("\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when composing fails; a failure to close
            // is only printed.
            if (outputStreamWriter != null) {
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePath;
    }
}
