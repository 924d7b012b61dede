// Stand-in for the a_vcard library (a_vcard.android.syncml.pim.vcard), which no registry serves:
// thrown when a contact cannot be written as a vCard.
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {

    public VCardException(String message) {
        super(message);
    }
}
