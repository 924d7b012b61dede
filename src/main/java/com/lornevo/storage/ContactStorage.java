/*
 * Intercepts contact module calls, chosen by method name, to keep a local SQLite cache of phone
 * numbers and registered contacts. getContactRelation reads the cached registered contacts, but
 * only once a first upload has been recorded in the "flags" preferences. uploadContacts runs the
 * real call, records that flag, and stores the scanned numbers and the server's registered results
 * in one transaction. contactsChanged compares device contacts with the scanned numbers, uploads
 * only new ones through the command center, prunes stale rows and returns "add"/"del" maps. Other
 * methods go straight to the service.
 */
package com.lornevo.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.lornevo.data.Contact;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.modules.net.IContactModule;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAO;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.DAOObject;
import com.lornevo.storage.dao.RegisteredContactDAO;
import com.lornevo.storage.dao.RegisteredContactDAOObject;
import com.lornevo.storage.dao.ScanedMsisdnDAOObject;
import com.lornevo.storage.dao.ScanedMsisdnsDAO;
import com.lornevo.util.LogEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dradeza.CommandCenter;
import org.util.SortedMap;

public class ContactStorage implements Storage {


    /**
     * Key in the "flags" preferences; its presence, not its stored value, marks that contacts have
     * been uploaded at least once.
     */
    String flag = "isUploadedContacts";

    /**
     * DAO for the CONTACT table, whose rows map a phone number to the registered contact node.
     */
    private RegisteredContactDAO registeredContactDao
            = (RegisteredContactDAO) DAOFactory.getInstance()
            .getDAO(RegisteredContactDAO.class);

    /**
     * DAO for the PHONECONTACT table, which holds the numbers already scanned from the device.
     */
    private ScanedMsisdnsDAO scanedMsisdnDao
            = (ScanedMsisdnsDAO) DAOFactory.getInstance()
            .getDAO(ScanedMsisdnsDAO.class);

    @Override
    public Object handleCommand(final Object service, StorageIntercepter.AcuMethod method, Object[] args) throws Throwable {

        // Routing uses contains, not equals, so any method name holding one of these fragments
        // takes that branch.
        String methodName = method.getName();

        // 读取本地缓存的联系人列表
        if(methodName.contains("getContactRelation"))
        {
            boolean isuploadContact = false;
            SharedPreferences spf = Runtime.getInstance().getContext().getSharedPreferences("flags", Context.MODE_PRIVATE);
            if( spf.contains( flag ))
            {
                isuploadContact = true;
            }

            // Until the first upload, the method returns null rather than an empty map, so callers
            // can tell "never uploaded" from "no registered contacts".
            if(!isuploadContact)
            {
                return null;
            }

            final SortedMap map = new SortedMap<>();
            // Rows are read in ascending name order and keyed by number. Rows without a node are
            // skipped, and returning true keeps the iteration going.
            registeredContactDao.queryBySQL("select * from CONTACT ORDER BY NAME ASC", null,
                    new DAO.DAOIterator() {
                        @Override
                        public boolean iterator(DAOObject record) {
                            RegisteredContactDAOObject recordObject = (RegisteredContactDAOObject) record;
                            Contact.Node node = recordObject.getNode();
                            if (node != null) {
                                map.put(recordObject.getMsisdn(), node);
                            }
                            return true;
                        }
                    });
            return map;
        }
        else if(methodName.contains("uploadContacts"))
        {
            // The real upload runs first. If it throws, neither the flag nor any row is written.
            Object object = method.invoke(service,args);
            {
                SharedPreferences spf =
                        ((Context) Runtime.getInstance().getAnyContext()).getSharedPreferences(
                                "flags",
                                Context.MODE_PRIVATE);
                if( !spf.contains( flag ))
                {
                    SharedPreferences.Editor edit = spf.edit();
                    edit.putBoolean( flag ,true);
                    edit.commit();
                }
            }
            // args[0] is the contact array and args[1] the upload flag.
            Contact[] contacts = (Contact[])args[0];
            final Map<String,String> displayNames = new HashMap<String,String>();
            SQLiteDatabase db = registeredContactDao.getDb();
            // One transaction covers the scanned-number and registered-contact writes.
            // endTransaction in finally rolls both back if anything throws before
            // setTransactionSuccessful.
            db.beginTransaction();
            try {
            // A FORCE upload empties the scanned-number table before the current numbers are
            // recorded again.
            if(args[1].equals(IContactModule.UPLOAD_CONTACT_FLAG.FORCE)){
                scanedMsisdnDao.reset();
                scanedMsisdnDao.reset();
            }
            // Contacts without numbers and empty number values are skipped. replace keeps one row
            // per number, and when two contacts share a number the later contact's display name
            // wins in displayNames.
            for(Contact contact: contacts){
                if(contact.getMsisdns() == null || contact.getMsisdns().length==0) continue;
                for(Contact.Node node: contact.getMsisdns()){
                    if(node.getValue() == null || node.getValue().length()==0) continue;
                    ScanedMsisdnDAOObject msisdnDao = new ScanedMsisdnDAOObject();
                    msisdnDao.setMsisdn(node.getValue());
                    scanedMsisdnDao.replace(msisdnDao);
                    displayNames.put(node.getValue(),contact.getDisplayName());
                }
            }
            // The server's number-to-node map is stored with the local display name put in place
            // of the node's name. Example: local contact "Ann" with 123, server node value 123, so
            // the stored node is named "Ann". Null nodes are not stored.
            HashMap<String,Contact.Node> result = (HashMap<String,Contact.Node>)object;
            for(String msisdn: result.keySet()){
                RegisteredContactDAOObject registeredContactDAOObject = new RegisteredContactDAOObject();
                registeredContactDAOObject.setMsisdn(msisdn);
                Contact.Node node = result.get(msisdn);
                if(node==null) continue;
                if(displayNames.containsKey(node.getValue()))
                    node.setName(displayNames.get(node.getValue()));
                registeredContactDAOObject.setNode(node);
                registeredContactDao.replace(registeredContactDAOObject);
            }
            db.setTransactionSuccessful();
            return result;
            } finally {
                db.endTransaction();
            }
        }
        else if(methodName.contains("contactsChanged"))
        {
            // Numbers scanned in earlier uploads; the new contact list is compared against them.
            final List<String> msisdns = new ArrayList<>();
            scanedMsisdnDao.queryBySQL("select MSISDN from PHONECONTACT", null,
                    new DAO.DAOIterator() {
                        @Override
                        public boolean iterator(DAOObject record) {
                            ScanedMsisdnDAOObject recordObject = (ScanedMsisdnDAOObject) record;
                            String msisdn = recordObject.getMsisdn();
                            if (msisdn != null) {
                                msisdns.add(msisdn);
                            }
                            return true;
                        }
                    });
            Contact[] contacts = (Contact[])args[0];
            Contact[] uploadContacts;
            // With no scanned numbers, every contact is uploaded. Otherwise a contact goes up if
            // any non-empty number is new. Example: 111 scanned and 222 new gives the whole
            // contact, once, because of the break.
            if(msisdns.size()==0){
                uploadContacts = contacts;
            }else{
                List<Contact> temps = new ArrayList<>();
                for(Contact contact: contacts){
                    if(contact.getMsisdns() == null || contact.getMsisdns().length==0) continue;
                    for(Contact.Node node: contact.getMsisdns()){
                        if(node.getValue() == null || node.getValue().length()==0) continue;
                        if(!msisdns.contains(node.getValue())){
                            temps.add(contact);
                            break;
                        }
                    }
                }
                uploadContacts = new Contact[temps.size()];
                temps.toArray(uploadContacts);
            }
            Map<String,Object> contactsChanges = new HashMap<>();
            HashMap<String,Contact.Node> uploadResult;
            // The upload call is skipped when nothing is new, and "add" then holds an empty map.
            if(uploadContacts.length>0){
                uploadResult = (HashMap<String,Contact.Node>)
                        CommandCenter.getInstance().executeCommand("/lornevo/IContactModule/uploadContacts",uploadContacts,IContactModule.UPLOAD_CONTACT_FLAG.CHANGE);
            }else{
                uploadResult = new HashMap<>(0);
            }

            // Despite its name, this collects every number now on the device, null values
            // included. It is used below to find what has disappeared.
            final List<String> deleteMsisdns = new ArrayList<>();
            for(Contact contact : contacts){
                if(contact.getMsisdns()!=null){
                    for(Contact.Node node : contact.getMsisdns()){
                        deleteMsisdns.add(node.getValue());
                    }
                }
            }
            //本地多出来的
            msisdns.removeAll(deleteMsisdns);
            // What remains is numbers scanned earlier but no longer on the device. They are
            // deleted from PHONECONTACT in one transaction.
            if(msisdns.size()>0){
                SQLiteDatabase db = scanedMsisdnDao.getDb();
                db.beginTransaction();
                try {
                for(String msisdn: msisdns){
                    ScanedMsisdnDAOObject scanedMsisdnDAOObject = new ScanedMsisdnDAOObject();
                    scanedMsisdnDAOObject.setMsisdn(msisdn);
                    scanedMsisdnDao.delete(scanedMsisdnDAOObject);
                }
                db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            final Map<String,Contact.Node> removedContact = new HashMap<>();
            // Each registered row whose number is no longer on the device is deleted and reported
            // under "del". A failed delete is logged, but the entry is still reported.
            registeredContactDao.queryBySQL("select * from CONTACT", null,
                    new DAO.DAOIterator() {
                        @Override
                        public boolean iterator(DAOObject record) {
                            RegisteredContactDAOObject recordObject = (RegisteredContactDAOObject) record;
                            if(!deleteMsisdns.contains(recordObject.getMsisdn())){
                                try {
                                    registeredContactDao.delete(recordObject);
                                } catch (DAOException e) {
                                    e.printStackTrace();
                                    LogEx.e("DB","Delete registered contact failed, " + e.getMessage());
                                }
                                removedContact.put(recordObject.getMsisdn(),recordObject.getNode());
                            }
                            return true;
                        }
                    });
            contactsChanges.put("add",uploadResult);
            contactsChanges.put("del",removedContact);
            return contactsChanges;
        }
        // Methods matching none of the fragments above reach the service unchanged.
        return method.invoke(service,args);
    }

    @Override
    public void reset() {
        // Drops both DAO instances from the factory's registry.
        DAOFactory.getInstance().removeDAO(registeredContactDao);
        DAOFactory.getInstance().removeDAO(scanedMsisdnDao);
    }
}
