/*
 * Holds one user-menu operation: an id that selects its label, a command id, and the id of the
 * user it targets.
 */
package com.oblerex.conference7;

import android.content.Context;

import com.lornevo.R;

public class UserOperationItem {

    public UserOperationItem(int id, int cmdID, int uid)
    {
       mId  = id;
       mCmdId = cmdID;
       mUserId = uid;
    }
    /**
     * Maps ids 0 to 15 to localized strings from the given context. Any other id returns an empty
     * string, which the adapter shows as a blank row.
     */
    static String getLableById(int id, Context c)
    {
        switch(id)
        {
            case 0: return c.getString(R.string.menu_item_invite_to_speak);
            case 1: return c.getString(R.string.menu_item_set_as_secretary);
            case 2: return c.getString(R.string.menu_item_set_as_host);
            case 3: return c.getString(R.string.menu_item_set_as_boss);
            case 4: return c.getString(R.string.menu_item_set_co_host);
            case 5: return c.getString(R.string.menu_item_take_presenter_control);
            case 6: return c.getString(R.string.menu_item_set_as_presenter);
            case 7: return c.getString(R.string.menu_item_invite_to_presenter);
            case 8: return c.getString(R.string.menu_item_set_as_participant);
            case 9: return c.getString(R.string.menu_item_grant_speaking);
            case 10: return c.getString(R.string.menu_item_revoke_speaker);
            case 11: return c.getString(R.string.menu_item_kick_out);
            case 12: return c.getString(R.string.menu_item_lock);
            case 13: return c.getString(R.string.menu_item_unlock);
            case 14: return c.getString(R.string.menu_item_request_screen_share);
            case 15: return c.getString(R.string.menu_item_request_close_share);
        }
        return "";
    }
    /**
     * mUserId, mId and mCmdId are public and, within this class, are assigned only by the
     * constructor.
     */
    public int    mUserId = 0;
    public int    mId     = 0;
    public int    mCmdId  = 0;
    public String mLable  = "";
}
