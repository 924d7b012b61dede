/*
 * Supplies one list row per RoomProperty in the list it was given. Each row shows the room's title
 * and description, a status icon chosen from the room's Active and StartMode flags and the login
 * mode, and an operation button that opens a popup menu. From that menu the user can copy a join
 * link for the room to the clipboard, or send a message asking for the room's removal to the
 * handler given through SetHandler. setLoginMode affects rows drawn from the next getView call on.
 */
package com.oblerex.conference7;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.data.RoomProperty;

import java.util.List;

public class RoomAdapter extends BaseAdapter
{
    /**
     * Defaults to logged in. When false, rooms whose StartMode is 1 and that are not active are
     * drawn with a grey title, and the operation button is hidden on every row.
     */
    private boolean  bLogin = true;
    private Context context = null;
    private final List<RoomProperty> m_Rooms;
    private Handler m_handler = null;

    public RoomAdapter(Context context, List<RoomProperty> rooms)
    {this.context = context;this.m_Rooms = rooms;}

    public void SetHandler(Handler handler){m_handler = handler;}
    public void setLoginMode(boolean bLogin){this.bLogin = bLogin;}

    public int getCount()
    {
        return m_Rooms.size();
    }

    public Object getItem(int i)
    {
        return m_Rooms.get(i);
    }

    /**
     * The position doubles as the id, so ids shift when rooms are added or removed.
     */
    public long getItemId(int i)
    {
        return i;
    }

    /**
     * A fresh row is inflated on every call and the view argument is not used. The ItemHolder
     * lives only for this call.
     */
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        final ItemHolder holder;

        View item = LayoutInflater.from(context).inflate(R.layout.list_item, null);
        holder = new ItemHolder();

        holder.itemLayout      = (LinearLayout) item.findViewById(R.id.layoutItem);
        holder.itemIcon        = (ImageView) item.findViewById(R.id.imageItemStatus);
        holder.itemTitle       = (TextView) item.findViewById(R.id.textItemTitle);
        holder.itemDescription = (TextView) item.findViewById(R.id.textItemDescription);
        holder.itemOperation   = (ImageButton) item.findViewById(R.id.imageItemOperation);

        // Rows alternate between two translucent tints according to whether the position is even
        // or odd.
        if(position%2 == 0){
            holder.itemLayout.setBackgroundColor(0x20808080);
        }else{
            holder.itemLayout.setBackgroundColor(0x20FFFFFF);
        }

        final GrobalParams params = GrobalParams.GetInstance();
        final RoomProperty room = m_Rooms.get(position);
        if (room != null)
        {
            item.setTag(position);
            holder.itemDescription.setTextColor(0xFF808080);
            // Active and StartMode are compared as strings, so neither may be null. Example:
            // Active "0" and StartMode "1" with bLogin false give a grey title and status_1, while
            // the same room when logged in gets status_2. Active "1" gives status_0 whatever
            // StartMode is.
            if (room.Active.compareToIgnoreCase("1") == 0)
            {
                holder.itemIcon.setImageResource(R.drawable.status_0);
            }
            else if (room.StartMode.compareToIgnoreCase("1") == 0 )
            {
                if(!bLogin){
                    holder.itemTitle.setTextColor(0xFF808080);
                    holder.itemIcon.setImageResource(R.drawable.status_1);
                }
                else
                {
                    holder.itemIcon.setImageResource(R.drawable.status_2);
                }
            }
            else
            {
                holder.itemIcon.setImageResource(R.drawable.status_2);
            }

            holder.itemTitle.setText(room.Title);
            holder.itemDescription.setText(room.Description);

            // Only hides the button; the click listener below is still attached.
            if(!bLogin)
            {
                holder.itemOperation.setVisibility(View.GONE);
            }
            holder.itemOperation.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v)
                {
                    PopupMenu popupMenu = new PopupMenu(context, v);
                    MenuInflater inflater = popupMenu.getMenuInflater();
                    inflater.inflate(R.menu.popup, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener()
                    {
                        public boolean onMenuItemClick(MenuItem item)
                        {
                            // Builds a link from the server held in GrobalParams and the room's
                            // HostID, SessionID and SessionType as query values. It puts the link
                            // on the clipboard as plain text and confirms with a long toast.
                            if (item.getItemId() == R.id.popupmenu_copylink)
                            {
                                String link = new String("http://" + params.Server);
                                link += "/oblerex-idm/v4/opr/confclient.asp?author=";
                                link += room.HostID;
                                link += "&modulename=";
                                link += room.SessionID;
                                link += "&cat=";
                                link += room.SessionType;
                                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData aticle = ClipData.newPlainText("simple text", link);
                                clipboardManager.setPrimaryClip(aticle);

                                Toast tos = Toast.makeText(context, context.getString(R.string.link_ok), Toast.LENGTH_LONG);
                                tos.show();
                            }
                            if (item.getItemId() == R.id.popupmenu_delete)
                            {
                                Message msg = m_handler.obtainMessage();
                                msg.what = 10; // remove room
                                // The index is looked up when the item is chosen rather than taken
                                // from position, so it reflects the list as it stands at that
                                // moment. indexOf gives -1 if the room is no longer present.
                                // SetHandler must have been called before this item can be chosen.
                                msg.arg1 = m_Rooms.indexOf(room);
                                m_handler.sendMessage(msg);
                            }
                            // Returning true reports every item click as handled, including ids
                            // matched by neither branch.
                            return true;
                        }
                    });

                    popupMenu.show();
                }
            });
        }
        return item;
    }

    /**
     * Holds the child views of one row; getView fills a new holder per row and does not keep it.
     */
    public static class ItemHolder
    {
        public LinearLayout itemLayout;
        public ImageView    itemIcon;
        public TextView     itemTitle;
        public TextView     itemDescription;
        public ImageButton  itemOperation;
    }
}
