/*
 * Contract for the contacts module. It fetches the contact relation map, uploads a contact array
 * tagged with a reason flag, and reports changed contacts. The results are keyed by string and
 * hold Contact.Node values. Each call may throw MException.
 */
package com.lornevo.modules.net;

import com.lornevo.data.Contact;

import java.util.HashMap;
import java.util.Map;

import org.exception.MException;
import org.brivonix.IModule;

public interface IContactModule extends IModule {

    HashMap<String, Contact.Node> getContactRelation() throws MException;

    /**
     * The flag tells the implementation which upload case applies, such as a first, forced or
     * change upload.
     */
    HashMap<String, Contact.Node> uploadContacts(Contact[] contacts, UPLOAD_CONTACT_FLAG flag) throws MException;

    /**
     * Returns a second level of maps, one string-keyed group of nodes per outer key.
     */
    Map<String, HashMap<String, Contact.Node>> contactsChanged(Contact[] contacts) throws MException;

    enum UPLOAD_CONTACT_FLAG {
        /**
         * 第一次上传联系人
         */
        FIRST,
        /**
         * 强制上传联系人
         */
        FORCE,
        /**
         * 修改联系人
         */
        CHANGE
    }
}
