/*
 * Callback that hands a list of Contact.Node matches to its implementer.
 */
package com.lornevo.ui.util;

import com.lornevo.data.Contact;

import java.util.List;

public interface  AutoComleteResutlInterface {
    public void resutlInvoke(List<Contact.Node> matchList);
}
