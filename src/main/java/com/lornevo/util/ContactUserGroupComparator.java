/*
 * Orders contact groups by name with the default-locale Collator, so names sort by language rules
 * rather than raw character codes.
 */
package com.lornevo.util;

import com.lornevo.data.ContactUserGroup;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;

public class ContactUserGroupComparator implements Comparator<ContactUserGroup> {
    private Collator collator = Collator.getInstance();
    public int compare(ContactUserGroup object1, ContactUserGroup object2) {
        CollationKey k1 = collator.getCollationKey(object1.getName());
        CollationKey k2 = collator.getCollationKey(object2.getName());
        return k1.compareTo(k2);
    }
}
