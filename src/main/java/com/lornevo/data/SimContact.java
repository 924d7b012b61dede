/*
 * Serializable holder for a contact id, display name, desc and msisdns.
 */
package com.lornevo.data;

import java.io.Serializable;
import java.util.List;

public class SimContact implements Serializable {
    public String contactId;
    public String displayName;
    public String desc;
    public List<String> msisdns;
}
