/*
 * Renders a list of note messages, one row per note, from a SortedMap looked up by position. Each
 * row is inflated from group_note_item and its views are cached in a ViewHolder. getView fills in
 * the header, the image and video grids, the text, the attachments, the location, the link card
 * and the comment count. Most taps post a Message to the supplied Handler with a NoteListFragment
 * code. Location, link, note-detail and group taps instead open their screen directly through
 * Utils or an Intent. isFromTimeLine is fixed at construction and switches between the timeline
 * layout and the single-group layout. isShowOnly is read each time the arrow popup opens.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.activities.NoteDetailActivity;
import com.lornevo.data.FileNode;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LinkNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.MediaNode;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.VideoNode;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.fragment.GroupNoteTabActivity;
import com.lornevo.fragment.NoteListFragment;
import com.lornevo.ui.ChildLiistView;
import com.lornevo.ui.FloatingPopupWindow;
import com.lornevo.ui.MyGridView;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.util.CustomDialog;
import com.lornevo.util.DataUtil;
import com.lornevo.util.I18nUtils;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.NoteUtil;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.util.SortedMap;

/**
 * Every bind reassigns visibility, text and listeners on all row views, because a recycled
 * convertView still holds the previous note's state.
 */
public class GroupNoteAdapter extends BaseAdapter {
    private static final String TAG = "GroupNoteAdapter";
    private Context cx;
    private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
    /**
     * While this is null, getCount returns 0, so the list asks for no rows.
     */
    private SortedMap<String, NoteMessage> list;
    /**
     * Receives every row event the adapter posts; the owner tells events apart by the
     * NoteListFragment constant in msg.what.
     */
    private Handler handler;
    private String seeMoreText;
    private NumberFormat numberFormat;
    /**
     * true: the row shows the group badge and the "from" label and uses the update time. false: it
     * hides both and uses the creation time.
     */
    private boolean isFromTimeLine = false;
    /**
     * Read only when the arrow popup opens, so a change affects popups opened afterwards without a
     * rebind.
     */
    private boolean isShowOnly = false;
    private CustomDialog dialog;

    public void setIsShowOnly(boolean isShowOnly) {
        this.isShowOnly = isShowOnly;
    }

    private String curDownloadUrl;

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setData(SortedMap<String, NoteMessage> list) {
        this.list = list;
    }

    public GroupNoteAdapter(Context cx, Handler handler, SortedMap<String, NoteMessage> list, boolean isFromTimeLine) {
        this.cx = cx;
        this.handler = handler;
        this.list = list;
        this.isFromTimeLine = isFromTimeLine;
        mInflater = LayoutInflater.from(cx);
        seeMoreText = cx.getString(R.string.note_text_seemore);
        // NumberFormat.getInstance() uses the default locale's grouping and decimal symbols.
        numberFormat = NumberFormat.getInstance();
        // With no fraction digits, a value such as 12.7 formats as "13".
        numberFormat.setMaximumFractionDigits(0);
    }

    @Override
    public int getCount() {
        // A null map counts as zero rows, not an error.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the entry at the given position of the sorted map, or null when the map is null
        // or empty.
        if (list != null && list.size() > 0) {
            return list.get(arg0);
        }
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        // The id is just the position, so it changes when entries are inserted before a row.
        return arg0;
    }

    /**
     * Cache for one group_note_item row, filled once on inflation and read back through the view
     * tag.
     */
    class ViewHolder {
        TextView creatorNameTv;
        TextView fromTv;
        LinearLayout arrawLayout;
        TextView notetimeTv;
        LinearLayout filesLayout;
        ChildLiistView listview;

        TextView noteTeNameTv;
        RoundedImageView creatorIcon;
        MyGridView photoGrid;
        MyGridView vedioGrid;
        TextView noteContentTv;
        RelativeLayout noteLocationLayout;
        TextView noteLocationTv;
        RelativeLayout noteLinkLayout;
        ImageView noteLinkIcon;
        TextView noteLinkTitleTv;
        TextView noteLinkDetailTv;
        TextView noteLinkDesc;
        View spliteLine;
        ImageView noteCommentNumImg;
        TextView noteCommentMarkTv;
        TextView noteComentNumTv;
        ImageView shareIcon;
        LinearLayout itemRootLayout;
        LinearLayout shareLayout;

        RelativeLayout noteMediaLayout;


    }

    /**
     * Cache for one attachment row in the nested file list.
     */
    class newViewHolder {
        ImageView fileImg;
        TextView fileName, fileSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView: ");
        ViewHolder holder;
        // Looked up before the recycling check, so the row is always bound to the note now at this
        // position.
        final NoteMessage message = list.get(position);
        if (null == convertView) {
            // Inflating with a null parent means the root's layout params from the XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.group_note_item, null);
            holder = new ViewHolder();
            holder.itemRootLayout = (LinearLayout) convertView.findViewById(R.id.group_note_item_root_layout);
            holder.creatorIcon = (RoundedImageView) convertView.findViewById(R.id.creator_icon_iv);
            // Rounding is set up once per inflated view; recycled rows keep it.
            ImageUtil.initIv2RoundCorner(holder.creatorIcon);
            holder.creatorNameTv = (TextView) convertView.findViewById(R.id.creator_name);
            holder.fromTv = (TextView) convertView.findViewById(R.id.note_tefromTv);
            holder.arrawLayout = (LinearLayout) convertView.findViewById(R.id.note_arrow_layout);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.group_note_share_layout);
            holder.shareIcon = (ImageView) convertView.findViewById(R.id.group_note_share_img);
            holder.notetimeTv = (TextView) convertView.findViewById(R.id.note_time);
            holder.noteTeNameTv = (TextView) convertView.findViewById(R.id.note_tename);
            holder.noteMediaLayout = (RelativeLayout) convertView.findViewById(R.id.note_media_layout);
            holder.photoGrid = (MyGridView) convertView.findViewById(R.id.group_note_item_photoGrid);
            holder.vedioGrid = (MyGridView) convertView.findViewById(R.id.group_note_item_vedioGrid);

            holder.noteContentTv = (TextView) convertView.findViewById(R.id.note_text);
            holder.noteLocationLayout = (RelativeLayout) convertView.findViewById(R.id.note_location_layout);
            holder.noteLocationTv = (TextView) convertView.findViewById(R.id.note_location);
            holder.spliteLine = (View) convertView.findViewById(R.id.splite_line);
            holder.noteLinkLayout = (RelativeLayout) convertView.findViewById(R.id.note_link_layout);
            holder.noteLinkIcon = (ImageView) convertView.findViewById(R.id.note_link_icon);
            holder.noteLinkTitleTv = (TextView) convertView.findViewById(R.id.note_link_title);
            holder.noteLinkDetailTv = (TextView) convertView.findViewById(R.id.note_link_detail);
            holder.noteLinkDesc = (TextView) convertView.findViewById(R.id.note_link_desc);
            holder.noteCommentMarkTv = (TextView) convertView.findViewById(R.id.note_comment_mark_tv);
            holder.noteCommentNumImg = (ImageView) convertView.findViewById(R.id.group_note_comment_img);
            holder.noteComentNumTv = (TextView) convertView.findViewById(R.id.note_comment_num_tv);

            holder.filesLayout = (LinearLayout) convertView.findViewById(R.id.files_layout);
            holder.listview = (ChildLiistView) convertView.findViewById(R.id.filelistView);

            // The colour theme is chosen only at inflation, by comparing the oem_name string
            // resource with "cat"; recycled rows keep those colours.
            if (TextUtils.equals(cx.getString(R.string.oem_name), "cat")) {
                holder.noteLocationTv.setTextColor(cx.getResources().getColor(R.color.cat_timelineText_color));
                holder.noteLinkTitleTv.setTextColor(cx.getResources().getColor(R.color.cat_timelineText_color));
                holder.noteTeNameTv.setBackgroundResource(R.drawable.bg_border_ored);
                holder.noteTeNameTv.setTextColor(cx.getResources().getColor(R.color.cat_timelineText_color));
            } else {
                holder.noteLocationTv.setTextColor(cx.getResources().getColor(R.color.note_link_title_color));
                holder.noteLinkTitleTv.setTextColor(cx.getResources().getColor(R.color.note_link_title_color));
                holder.noteTeNameTv.setBackgroundResource(R.drawable.bg_border_blue);
                holder.noteTeNameTv.setTextColor(cx.getResources().getColor(R.color.note_team_color));
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Type 10 notes hide the comment icon and the share controls. The else branch restores
        // them, because a recycled row may have hidden them.
        if (message.getType() == 10) {
            holder.noteCommentNumImg.setVisibility(View.GONE);
            holder.shareIcon.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
        } else {
            holder.noteCommentNumImg.setVisibility(View.VISIBLE);
            holder.shareIcon.setVisibility(View.VISIBLE);
            holder.shareLayout.setVisibility(View.VISIBLE);
        }
        // Set again on each bind so the lambda captures this row's current message.
        holder.itemRootLayout.setOnClickListener((v) -> {
            Message msg = handler.obtainMessage();
            msg.what = NoteListFragment.CLICKED_ITEM_ROOT_EVENT;
            msg.obj = message;
            handler.sendMessage(msg);
        });
        // One dispatcher serves all eight views; setOnclickListener picks the action by checking
        // which view was passed in.
        setOnclickListener(holder.noteTeNameTv, holder, message);
        setOnclickListener(holder.noteLocationLayout, holder, message);
        setOnclickListener(holder.noteLinkLayout, holder, message);
        setOnclickListener(holder.noteCommentMarkTv, holder, message);
        setOnclickListener(holder.noteContentTv, holder, message);
        setOnclickListener(holder.shareIcon, holder, message);
        setOnclickListener(holder.shareLayout, holder, message);
        setOnclickListener(holder.noteMediaLayout, holder, message);
        // The creator is used both for the header and for the ownership check in the popup, so it
        // must be non-null.
        final SimpleUser creator = message.getCreator();
        holder.arrawLayout.setOnClickListener((v) -> {
            // Ownership is checked at tap time, against whoever is the current user at that
            // moment.
            boolean isMyNote = true;
            if (!(com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId().equals(creator.getId()))) {
                isMyNote = false;
            }
            boolean isNormalType = true;
            if (message.getType() == 10) {
                isNormalType = false;
            }
            // The three flags let the popup decide which entries to offer; v is the anchor view.
            final FloatingPopupWindow window = new FloatingPopupWindow(cx, isShowOnly, isMyNote, isNormalType, v);
            window.setOnFilterClickListener((v2) -> {
                Message msg = handler.obtainMessage();
                // When already filtered to one creator, the filter entry asks the owner to show
                // all notes. Otherwise it sends POPUP_DISMISS carrying the creator id to filter
                // by.
                if (isShowOnly) {
                    msg.what = NoteListFragment.SHOW_ALL;
                } else {
                    msg.what = NoteListFragment.POPUP_DISMISS;
                    msg.obj = message.getCreator().getId();
                }
                handler.sendMessage(msg);
                window.dismiss();
            });
            // Edit and delete both hand the whole NoteMessage to the owner and then close the
            // popup.
            window.setOnEditClickListener((v2) -> {

                Message msg = handler.obtainMessage();
                msg.what = NoteListFragment.OPERATION_EDIT_CODE;
                msg.obj = message;
                handler.sendMessage(msg);
                window.dismiss();
            });
            window.setOnDeleteClickListener((v2) -> {

                Message msg = handler.obtainMessage();
                msg.what = NoteListFragment.OPERATION_DELETE_CODE;
                msg.obj = message;
                handler.sendMessage(msg);
                window.dismiss();

            });
            // 解决点击屏幕之外的空白处时隐藏popupwindowning
            window.getContentView().setOnTouchListener((v1, event) -> {
                // The touch point is compared with the content view's global visible rectangle; a
                // point outside it dismisses the popup.
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                View popuwindow = window.getContentView();
                popuwindow.getGlobalVisibleRect(rect);
                if (!rect.contains(x, y)) {
                    window.dismiss();
                } else {
                    Log.e(TAG, "x =" + x + ",y = " + y + ",rect = " + rect.left + "," + rect.top + "," +
                                    rect.right + "," + rect.bottom);
                }
                // Returning false leaves the touch unconsumed, so the popup's own views still
                // receive it.
                return false;
            });

            // 解决phone点击back时取消popupwindow
            window.getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the ACTION_DOWN of back is consumed, and only while the popup is
                    // showing; every other key passes on.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && window.isShowing()) {
                            window.dismiss();
                            return true;
                        }
                    }
                    return false;
                }
            });
            // The popup is anchored to the tapped arrow view.
            window.showPopupWindow(v);
        });
        holder.creatorNameTv.setText(creator.getName());
        if (isFromTimeLine) {
            holder.fromTv.setVisibility(View.VISIBLE);
            holder.notetimeTv.setText(TimeUtil.formatNoteTime(message.getUpdateTime()));
            holder.noteTeNameTv.setVisibility(View.VISIBLE);
            TopicEntity te = null;
            String teId = message.getTeId();
            // The topic comes from the global runtime map; a note whose topic id is missing there
            // shows no badge.
            if ((com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity()).containsKey(teId)) {
                te = (TopicEntity) (com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity()).get(teId);
            }
            if (te == null) {
                holder.noteTeNameTv.setVisibility(View.GONE);// 当这条消息对应的group是null时隐藏title名称
            } else {
                holder.noteTeNameTv.setVisibility(View.VISIBLE);
                // The stored title is preferred. Otherwise DataUtil derives one from the topic and
                // the current user. A null result becomes "" so the badge never shows stale text.
                String teTitle = null;
                if (te.getTitle() != null) {
                    teTitle = te.getTitle();
                } else {
                    teTitle = DataUtil.getTeTileLogical(te, com.lornevo.runtime.Runtime.getInstance().getCurrentUser());
                }
                if (teTitle == null) {
                    teTitle = "";
                }
                holder.noteTeNameTv.setText(teTitle);
            }
        } else {
            // Group view shows the creation time, not the update time, and hides the badge and the
            // "from" label.
            holder.notetimeTv.setText(TimeUtil.formatNoteTime(message.getCreateTime()));
            holder.noteTeNameTv.setVisibility(View.GONE);
            holder.fromTv.setVisibility(View.GONE);
        }
        final List<ImageNode> imageList = message.getImageList();
        final List<VideoNode> videoList = message.getVideoList();
        // The nodes are copied into MediaNode-typed lists, which is the form NoteMediaAdapter
        // takes.
        List<MediaNode> imageNodeList = new ArrayList();
        List<MediaNode> videoNodeList = new ArrayList();

        // The media container is hidden only when both lists are empty. Example: 0 images and 2
        // videos hides the photo grid here, and the video branch below shows the container.
        if (imageList == null || imageList.size() <= 0) {
            holder.photoGrid.setVisibility(View.GONE);
            if (videoList == null || videoList.size() == 0) {
                holder.noteMediaLayout.setVisibility(View.GONE);
            }
        } else {
            holder.noteMediaLayout.setVisibility(View.VISIBLE);
            if (imageList.size() > 0) {
                imageNodeList.addAll(imageList);
            }
            holder.photoGrid.setVisibility(View.VISIBLE);
            // A fresh adapter is built on every bind, so the grid never shows the previous row's
            // media.
            NoteMediaAdapter photoAdapter = new NoteMediaAdapter(cx, imageNodeList, message.getId());
            holder.photoGrid.setAdapter(photoAdapter);
            photoAdapter.notifyDataSetChanged();

        }
        if (videoList == null || videoList.size() <= 0) {
            holder.vedioGrid.setVisibility(View.GONE);
            if (imageList == null || imageList.size() == 0) {
                holder.noteMediaLayout.setVisibility(View.GONE);
            }
        } else {
            holder.noteMediaLayout.setVisibility(View.VISIBLE);
            if (videoList.size() > 0) {
                videoNodeList.addAll(videoList);
            }
            holder.vedioGrid.setVisibility(View.VISIBLE);
            NoteMediaAdapter vedioAdapter = new NoteMediaAdapter(cx, videoNodeList, message.getId());
            holder.vedioGrid.setAdapter(vedioAdapter);
            vedioAdapter.notifyDataSetChanged();
        }
        // The tapped index is used both for the node and as the start index into the URL list
        // built from imageList. That works because imageNodeList holds the same nodes in the same
        // order.
        holder.photoGrid.setOnItemClickListener((AdapterView<?> arg0, View view, int arg2, long arg3) -> {
            MediaNode node = imageNodeList.get(arg2);
            if (node instanceof ImageNode) {
                if (imageList != null && imageList.size() > 0) {
                    ArrayList<String> urlpaths = NoteUtil.filterImageUrlFromImageNode(message.getId(), imageList);
                    Utils.call4ImageBrower(cx, arg2, urlpaths);
                }
            }
        });
        // Both grids get a listener that returns false for touches that land on no item.
        holder.photoGrid.setOnTouchInvalidPositionListener((int motionEvent) -> false);
        holder.vedioGrid.setOnItemClickListener((AdapterView<?> arg0, View view, int arg2, long arg3) -> {
            MediaNode node = videoNodeList.get(arg2);
            // The cast relies on videoNodeList being filled only from message.getVideoList().
            NoteUtil.turn2NoteVideoPlaer(cx, message.getId(), (VideoNode) node, videoNodeList);
        });
        holder.vedioGrid.setOnTouchInvalidPositionListener((int motionEvent) -> false);
        // getTextNode() is dereferenced without a check, so every note must carry a text node.
        String noteText = message.getTextNode().getText();
        holder.noteContentTv.setText(noteText);
        if (noteText != null) {
            String noteText2 = noteText.trim();
            holder.noteContentTv.setText(message.getTextNode().getText());
            if (noteText2.length() > 0) {
                int width = holder.noteContentTv.getWidth();
            }
        }
        // The attachment list and its container are shown or hidden together.
        final List<FileNode> fileList = message.getFileList();
        if (fileList == null || fileList.size() <= 0) {
            holder.filesLayout.setVisibility(View.GONE);
            holder.listview.setVisibility(View.GONE);
        } else {
            holder.filesLayout.setVisibility(View.VISIBLE);
            holder.listview.setVisibility(View.VISIBLE);
            // A new file adapter per bind, backed directly by the note's own list.
            newListAdapter adapter = new newListAdapter(fileList);
            holder.listview.setAdapter(adapter);

            // The file tap sends the FileNode as msg.obj, with the note's teId and noteMsgId in
            // the Bundle, so the owner can locate the attachment.
            holder.listview.setOnItemClickListener((AdapterView<?> arg0, View view, int arg2, long arg3) -> {
                FileNode attachmentNode = fileList.get(arg2);
                Message msg = handler.obtainMessage();
                msg.what = NoteListFragment.CLICKED_ITEM_FILE_EVENT;
                msg.obj = attachmentNode;
                Bundle bundle = new Bundle();
                bundle.putString("teId", message.getTeId());
                bundle.putString("noteMsgId", message.getId());
                msg.setData(bundle);
                handler.sendMessage(msg);
            });
        }
        LocationNode locationNode = message.getLocationNode();
        if (locationNode == null) {
            holder.noteLocationLayout.setVisibility(RelativeLayout.GONE);
        } else {
            holder.noteLocationLayout.setVisibility(RelativeLayout.VISIBLE);
            // With a name, the text is "name address"; an empty address leaves a trailing space,
            // e.g. "Park ". Without a name, it shows "longitude, latitude".
            if (locationNode.getName() != null) {
                String address = "";
                if (!TextUtils.isEmpty(locationNode.getAddress())) {
                    address = locationNode.getAddress();
                }
                holder.noteLocationTv.setText(String.format("%s %s", locationNode.getName(), address));
            } else {
                holder.noteLocationTv.setText(String.format("%s, %s", locationNode.getLongitude(),
                        locationNode.getLatitude()));
            }
        }

        LinkNode linkNode = message.getLinkNode();
        // The split line is tied to the link card: both are shown only when the note has a link.
        if (linkNode == null) {
            holder.spliteLine.setVisibility(View.GONE);
            holder.noteLinkLayout.setVisibility(RelativeLayout.GONE);
        } else {
            holder.spliteLine.setVisibility(View.VISIBLE);
            holder.noteLinkLayout.setVisibility(RelativeLayout.VISIBLE);
            holder.noteLinkIcon.setVisibility(View.VISIBLE);
            // The icon starts as launcher_loading_bg and is replaced only if the link has an icon
            // URL.
            thePicShowLogic(holder.noteLinkIcon, R.drawable.launcher_loading_bg, linkNode.getLinkIcon());
            holder.noteLinkTitleTv.setText(linkNode.getLinkTitle());
            String detail = linkNode.getLinkDetail();
            holder.noteLinkDetailTv.setText(detail);
            // A null description hides its view; an empty string still shows it.
            if (linkNode.getLinkDesc() != null) {
                holder.noteLinkDesc.setVisibility(View.VISIBLE);
                holder.noteLinkDesc.setText(linkNode.getLinkDesc());
            } else {
                holder.noteLinkDesc.setVisibility(View.GONE);
            }
        }
        // Type 10 notes on the timeline hide the comment count.
        if (isFromTimeLine && message.getType() == 10) {
            holder.noteComentNumTv.setVisibility(View.GONE);
        } else {
            // Counts of 0 or less hide the badge. 1 to 99 show the number with a trailing space,
            // e.g. 5 becomes "5 ". 100 or more shows "99+".
            if (message.getCommentNum() > 0) {
                holder.noteComentNumTv.setVisibility(View.VISIBLE);
                if (message.getCommentNum() > 99) {
                    holder.noteComentNumTv.setText("99+");
                } else {
                    holder.noteComentNumTv.setText(message.getCommentNum() + " ");
                }
            } else {
                holder.noteComentNumTv.setVisibility(View.GONE);
            }
        }
        // The avatar loads last, with icon_singlechat as its placeholder.
        thePicShowLogic(holder.creatorIcon, R.drawable.icon_singlechat, creator.getIcon());
        return convertView;
    }

    /**
     * Loads a remote image into the view, keeping a local placeholder until it arrives.
     */
    private void thePicShowLogic(ImageView imageView, int defaultPicId, String url) {
        // The default is set first, so a recycled view never keeps the previous image while
        // loading or when there is no URL.
        imageView.setImageResource(defaultPicId);
        if (url == null || "".equals(url)) {
            return;
        }
        String dataUrl;
        // Anything not starting with "http" (which also covers https) is treated as relative and
        // expanded by DataUtil.formatImageUrl.
        if (!url.startsWith("http")) {
            dataUrl = DataUtil.formatImageUrl(url);
        } else {
            dataUrl = url;
        }
        // The placeholder is passed again so the loader can show it while fetching; custom headers
        // are turned on for the request.
        ImageOptions options = new ImageOptions.Builder().targetView(imageView).placeHodler(defaultPicId).url(dataUrl)
                .withCustomHeader(true).build();
        AcuImageLoader.getInstance().loadImage(cx, options);
    }

    /**
     * Installs one listener that branches on which holder view v is, compared by reference, so v
     * must be one of the holder's fields.
     */
    public void setOnclickListener(View v, ViewHolder holder, NoteMessage message) {
        v.setOnClickListener((view) -> {
            if (v == holder.noteLocationLayout) {
                LocationNode locationNode = message.getLocationNode();
                // Latitude is passed before longitude. The location node is not null-checked here;
                // the layout is only visible when it exists.
                Utils.call4SysLocation(cx, locationNode.getLatitude(), locationNode.getLongitude(),
                        locationNode.getName());
            } else if (v == holder.noteLinkLayout) {
                LinkNode linkNode = message.getLinkNode();
                if (linkNode != null) {
                    Utils.callForBrowser(cx, linkNode.getLinkDetail());
                }
            } else if (v == holder.noteCommentMarkTv || v == holder.noteMediaLayout) {
                // Both the comment mark and the media area open the detail screen with the
                // keyboard requested.
                Intent intent = new Intent();
                intent.setClass(cx, NoteDetailActivity.class);
                //如果是转发的notemessage需要传入noteMsgId
                if (message.getType() == 10) {
                    intent.putExtra("noteMsgId", message.getId());
                } else {
                    intent.putExtra("noteMsg", message);
                }
                // The detail screen always gets the topic id, the timeline flag and a
                // from_notelist origin tag.
                intent.putExtra("teId", message.getTeId());
                intent.putExtra("isFromTimeLine", isFromTimeLine);
                intent.putExtra("isNeedShowKeyBorad", true);
                intent.putExtra("type_from", "from_notelist");
                cx.startActivity(intent);
            } else if (v == holder.noteTeNameTv) {
                String teId = message.getTeId();
                // A null teId, or one no longer in the runtime topic map, shows a toast with the
                // badge text in quotes instead of navigating.
                if (teId == null ||
                        !(com.lornevo.runtime.Runtime.getInstance().getAllTopicEntity()).containsKey(teId)) {
                    String tename = holder.noteTeNameTv.getText().toString();
                    String msg = I18nUtils.formatString(cx, R.string.group_hasbeen_deleted,
                            new String[]{"\"" + tename + "\""});
                    Toast.makeText(cx, msg, Toast.LENGTH_LONG).show();

                } else {
                    // The badge's current text is passed along as the group name.
                    Intent intent = new Intent(cx, GroupNoteTabActivity.class);// 未删除，直接进入
                    intent.putExtra("isFromTeam", true);
                    intent.putExtra("teId", message.getTeId());
                    intent.putExtra("teName", holder.noteTeNameTv.getText().toString());
                    cx.startActivity(intent);
                }
            } else if (v == holder.noteContentTv) {
                // Tapping the text does the same as tapping the row root.
                Message msg = handler.obtainMessage();
                msg.what = NoteListFragment.CLICKED_ITEM_ROOT_EVENT;
                msg.obj = message;
                handler.sendMessage(msg);

            } else if (v == holder.shareIcon || v == holder.shareLayout) {//点击分享的实现逻辑
                // Sharing sends only the note id, not the whole message.
                Message msg = handler.obtainMessage();
                msg.what = NoteListFragment.SHARE_NOTE;
                msg.obj = message.getId();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Lists a note's file attachments; it is bound to one note's list and never re-pointed.
     */
    class newListAdapter extends BaseAdapter {
        private List<FileNode> list;

        public newListAdapter(List<FileNode> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            newViewHolder holder = null;
            if (convertView == null) {
                holder = new newViewHolder();
                // attachToRoot is false, so the row is returned on its own for the list to attach.
                convertView = mInflater.inflate(R.layout.note_file_item, null, false);
                holder.fileImg = (ImageView) convertView.findViewById(R.id.file_icon);
                holder.fileName = (TextView) convertView.findViewById(R.id.file_name_tv);
                holder.fileSize = (TextView) convertView.findViewById(R.id.file_size_tv);
                convertView.setTag(holder);
            } else {
                holder = (newViewHolder) convertView.getTag();
            }
            FileNode attnode = list.get(position);
            String fileName = attnode.getName();
            holder.fileName.setText(fileName);
            // The size is formatted by Utils.getResourceKBLength from the node's raw size.
            holder.fileSize.setText(Utils.getResourceKBLength(attnode.getSize()));
            int fileimgid = R.drawable.timeline_icon_others;// 无后缀的setother
            // The extension is whatever follows the last dot. "report.final.pdf" gives "pdf".
            // "notes." gives an empty extension and keeps the default icon.
            if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
                String curFileExt = fileName.substring(fileName.lastIndexOf(".") + 1);
                if (!TextUtils.isEmpty(curFileExt)) {
                    // A null view is passed, so only the returned drawable id is used, and it is
                    // applied below.
                    fileimgid = Utils.setImageViewByFileExtension(null, curFileExt);
                }
            }
            holder.fileImg.setImageResource(fileimgid);

            return convertView;
        }

    }

    /**
     * lenLimitTextView计算文字总共占多少行，参数为TextView，文字，TextView的宽度，和最多展示几行，
     * 如果超过最多几行返回最大行结束的下标值。
     */
    public int getLastCharIndexForLimitTextView(TextView tv, String text, int width, int line) {
        Log.i("Jordan", "宽度是" + width);
        TextPaint paint = tv.getPaint();
        // The text is laid out at the given width with no extra line spacing, the same way the
        // TextView would wrap it.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        // line is a count, and getLineStart is zero-based, so getLineStart(line) is the first
        // character past the allowed lines. Example: with line=3, if line index 3 starts at 120,
        // the method returns 119. It returns -1 when the text fits.
        if (layout.getLineCount() > line) {
            int lastCharIndex = layout.getLineStart(line);
            return lastCharIndex - 1;
        }
        return -1;
    }

}
