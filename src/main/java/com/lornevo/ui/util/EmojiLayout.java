/*
 * Builds an input panel with a paged content area (ViewPager plus a dot indicator) over a
 * horizontal strip of tabs (RecyclerView). Construction inflates the layout, merges downloaded
 * sticker suits into dataList through a command, builds the tab models, and fills the pager with
 * emoji pages. Tapping a tab swaps the pager adapter: emoji grids hold 20 emojis a page and
 * sticker grids hold 8 stickers a page. Emoji taps go to the EmojiClickListener. Sticker taps are
 * moved to the front of the recent list, saved through DataUtil, and sent to the outer handler as
 * message 146. curShowStickerKey records what the pager shows and decides how a sticker tap is
 * resolved.
 */
package com.lornevo.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.data.StickerSortInfo;
import com.lornevo.data.StickerSuit;
import com.lornevo.ui.AcuEmotionGridViewAdapter;
import com.lornevo.ui.EmojiIndicatorView;
import com.lornevo.ui.adapter.EmotionPagerAdapter;
import com.lornevo.ui.adapter.MyViewPagerAdapter;
import com.lornevo.ui.adapter.Sticker_GridViewAdapter;
import com.lornevo.ui.emojiutil.Emoji;
import com.lornevo.ui.emojiutil.EmojiUtil;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.imageloader.MyRequestListener;
import com.lornevo.ui.util.sticker_ind.StickerIconInfo;
import com.lornevo.ui.util.sticker_ind.StickerIndicatorAdapter;
import com.lornevo.util.BitmapCache;
import com.lornevo.util.DataUtil;
import com.lornevo.util.DisplayUtils;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class EmojiLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Outer handler set through setHandler. It receives message 157 from the store button and
     * message 146 carrying the chosen StickerSortInfo. It is used without a null check, so it must
     * be set before the user can tap a sticker or the store button.
     */
    private Handler handler;

    private EmojiIndicatorView stickerPointLayout;// 当前页所在位置的小点
    private RecyclerView mStickerRvIndicator;//底部存放所有表情集合容器
    private ImageButton stickerAddBtn;//表情包商店
    private ViewPager stickerViewPager;
    private NumberFormat numberFormat;
    private RelativeLayout stickerLayout;
    private int curShowType;
    private static int TYPE_STICKER = 0;
    private static final String TAG = "EmojiLayout";
    private static int TYPE_EMOJISTR = 1;

    /**
     * Index in mStickerIconInfos of the highlighted tab. The tab click listener uses it to clear
     * the old highlight and ignores taps on this same index, so every rebuild of the tab list must
     * reset it, as addAllStickerTitle and doRefresh do.
     */
    private int oldSeletedPos = 0;
    /**
     * Tab models in display order: the recent tab (only when at least one suit is downloaded),
     * then the emoji tab, then one tab per downloaded suit whose id is not "recent".
     */
    private List<StickerIconInfo> mStickerIconInfos = new ArrayList<>();
    private PopupWindow window;
    /**
     * Sticker cells per page. Both the page count in setViewPager and the global pressPos in the
     * sticker click handlers are computed from this value.
     */
    private int mPageSize = 8;
    private String thumbNailLocalPath;// 表情包缩略图文件夹
    private String emojiStorePath;// 表情包商店下载的表情文件路径
    /**
     * Downloaded suits keyed by suit id and filled by scanLocalSticker. This class reads it both
     * by key and by position with get(i).
     */
    private SortedMap<String, StickerSuit> dataList = new SortedMap<String, StickerSuit>();
    /**
     * Recent-sticker suit loaded from shared preferences in addAllStickerTitle. Every change to
     * its sort list is written back with DataUtil.saveRecentSickers2Sp.
     */
    private StickerSuit mRecentSS;
    private Map<String, String> downloadingMap = new HashMap<String, String>();
    /**
     * Empty until a suit is picked in the strip, and again while emoji pages show. It is compared
     * with "recent" to decide whether
     * the recent page needs redrawing.
     */
    private String curShowStickerKey = "";
    /**
     * Set to true only by the LOADTITLEICON_SUCCESS message after a thumbnail download finishes.
     * Nothing in this class resets it.
     */
    public boolean downloadStickerTitleIconNeedRefresh = false;
    private Context cx;
    /**
     * Page views for the sticker pager. The list is created once and cleared at the start of each
     * setViewPager call.
     */
    private List<View> viewPagerList;
    private LayoutInflater inflater;
    /**
     * The two message codes that sHandler handles.
     */
    private static final int REFRESH_RECENT_STICKER_DATA = 10;
    private static final int LOADTITLEICON_SUCCESS = 11;
    private StickerIndicatorAdapter mStickerAdapter;
    private SharedPreferences sharedPreferences;
    private static final String EMOJI_KEYBOARD = "softkeyboradHeight";

    private static final String KEY_SOFT_KEYBOARD_HEIGHT = "SoftKeyboardHeight";

    /**
     * Both constructors do the same setup. inflate() reaches initEmotion, which casts the context
     * to Activity, so this view must be created with an Activity context.
     */
    public EmojiLayout(Context context) {
        super(context);
        this.cx = context;
        inflater = LayoutInflater.from(cx);

        sharedPreferences = cx.getSharedPreferences(EMOJI_KEYBOARD, Context.MODE_PRIVATE);

        inflate();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public EmojiLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cx = context;
        inflater = LayoutInflater.from(cx);

        sharedPreferences = cx.getSharedPreferences(EMOJI_KEYBOARD, Context.MODE_PRIVATE);

        inflate();
    }

    public boolean isEmojiLayoutShow() {
        return this.isShown();
    }

    /**
     * A true argument shows the panel, and the inner sticker area appears only for TYPE_STICKER.
     * inflate sets curShowType to TYPE_STICKER, and no other code in this class changes it.
     */
    public void isShowEmojiLayout(Boolean isShown) {
        if (isShown) {
            this.setVisibility(View.VISIBLE);
            if (curShowType == TYPE_STICKER) {
                stickerLayout.setVisibility(View.VISIBLE);
                sticker_emptyShowLogic();
            } else if (curShowType == TYPE_EMOJISTR) {
                stickerLayout.setVisibility(View.GONE);
            }
        } else {
            this.setVisibility(View.GONE);
            stickerLayout.setVisibility(View.GONE);
        }
    }

    private void inflate() {
        LogEx.d(TAG," call inflate()");
        // The layout is inflated with attachToRoot false. It is added only at the end of
        // inflate(), with MATCH_PARENT in both directions, after the tabs and pages are built.
        View rootView = inflater.inflate(R.layout.mobile_emoji_layout, this, false);
        LinearLayout emoji_layout = (LinearLayout) rootView.findViewById(R.id.emoji_layout);
        RelativeLayout mySticker = (RelativeLayout) rootView.findViewById(R.id.mySticker_area);
        mStickerRvIndicator = (RecyclerView) rootView.findViewById(R.id.sticker_rv_indicator);

        // An alpha of 100 out of 255 leaves the panel background about 39 percent opaque.
        emoji_layout.getBackground().setAlpha(100);
        stickerAddBtn = (ImageButton) rootView.findViewById(R.id.sticker_add);
        //表情控制布局逻辑
        stickerLayout = (RelativeLayout) rootView.findViewById(R.id.emoji_sticker_LinearLayout);
        stickerPointLayout = (EmojiIndicatorView) rootView.findViewById(R.id.emoji_sticker_pointLayout);
        stickerViewPager = (ViewPager) rootView.findViewById(R.id.emoji_sticker_viewPager);
        stickerAddBtn.setOnClickListener(this);

        // Folder for suit thumbnails. addAllStickerTitle uses it to find cached tab icons and as
        // the download target for missing ones.
        thumbNailLocalPath = DataUtil.getIconPath(Utils.getSDAbsPath());
        /**
         * 获取表情包商店下载的文件到本地
         */
        emojiStorePath = DataUtil.getAmimenojiPath(Utils.getSDAbsPath());
        // The scan must run before the tabs are built, because the recent tab, the suit tabs and
        // oldSeletedPos all depend on dataList.
        scanLocalSticker();// 扫描本地文件系统表情包获取数据

        if (Utils.isSDCardExist()) {
            /**
             * 添加所有表情包的标题
             */
            addAllStickerTitle();
        } else {
            LogEx.d(TAG,"sdcard not exist in EmojiLayout inflate()");
        }
        /**
         * 初始化表情面板
         */
        initEmotion();

        // The panel starts in sticker mode with emoji pages loaded and the content area visible.
        sticker_emptyShowLogic();
        curShowType = TYPE_STICKER;
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Caps formatted numbers at zero fraction digits.
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(0);
    }

    /**
     * 添加所有表情包的标题
     */
    public void addAllStickerTitle() {
        // Rebuilds the tab models from dataList and mRecentSS, marks the emoji tab as selected,
        // loads the emoji pages, and installs the click listener that swaps the pager content for
        // each kind of tab.
        Resources resource = getContext().getResources();
        mStickerIconInfos.clear();
        // 获取最近使用的表情
        mRecentSS = DataUtil.getRecentStickersFromSp();
        // With no downloaded suits there is no recent tab, and the stored recent list is cleared
        // and saved.
        if (!dataList.isEmpty()){
            ImageView imageView = new ImageView(cx);
            imageView.setImageResource(R.drawable.stickerbar_recent_sticker);
            int width2 = cx.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 5;
            LayoutParams params2 = new LayoutParams(width2, LayoutParams.MATCH_PARENT);
            params2.gravity = Gravity.CENTER;
            imageView.setLayoutParams(params2);
            imageView.setTag("recent");
            imageView.setBackgroundDrawable(resource.getDrawable(R.drawable.emojistr_item_normal));
            StickerIconInfo info = new StickerIconInfo();
            info.setDrawbleId(R.drawable.stickerbar_recent_sticker);
            info.setType(1);
            // emojiType 3 sends a tap on this tab to the recent branch of the switch below.
            info.setEmojiType(3);

            info.setSelected(false);
            mStickerIconInfos.add(info);
        }else {
            mRecentSS.getSortList().clear();
            DataUtil.saveRecentSickers2Sp(mRecentSS);
        }

        initEmotion();

        ImageView emojiImage = new ImageView(cx);
        emojiImage.setImageResource(R.drawable.new_sticker_dl_list_icon_01_default);
        emojiImage.setBackgroundDrawable(resource.getDrawable(R.color.tabTransparent));
        emojiImage.setBackgroundColor(Color.WHITE);
        emojiImage.setTag("emoji");


        StickerIconInfo emojiIconInfo = new StickerIconInfo();
        emojiIconInfo.setType(1);
        // emojiType 2 makes a tap on this tab rebuild the emoji pages.
        emojiIconInfo.setEmojiType(2);
        emojiIconInfo.setSelected(true);


        // The emoji tab sits at index 0 when no recent tab precedes it, and at index 1 otherwise.
        // oldSeletedPos must point at it because it is the tab marked as selected.
        if (dataList.isEmpty()) {
            oldSeletedPos = 0;
        } else {
            oldSeletedPos = 1;
        }
        emojiIconInfo.setDrawbleId(R.drawable.new_sticker_dl_list_icon_01_default);
        mStickerIconInfos.add(emojiIconInfo);

        if (dataList != null && dataList.size() > 0) {
            int width = cx.getApplicationContext().getResources().getDisplayMetrics().widthPixels / 5;
            LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            for (int i = 0; i < dataList.size(); i++) {
                StickerSuit suit = dataList.get(i);
                ImageView titleImage = new ImageView(cx);
                String ssId = suit.getId();
                // A suit whose id equals "recent" gets a placeholder image and no tab model.
                if (!RECENT.equals(ssId)) {
                    String simpSthumNailUrl = DataUtil.getStickerThumByRid(ssId, suit.getThumbnail());
                    String simpleSThumLocalPath = DataUtil.getIconStorePathByUrl(thumbNailLocalPath, simpSthumNailUrl);
                    File file = new File(simpleSThumLocalPath);
                    // A cached thumbnail is decoded directly. Any failure, including errors,
                    // because Throwable is caught, falls back to the placeholder icon.
                    if (file.exists()) {
                        try {
                            titleImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                        } catch (Throwable e) {
                            e.printStackTrace();
                            titleImage.setImageResource(R.drawable.chat_icon_link);
                        }
                    } else {
                        // A missing thumbnail shows the placeholder and starts a download to the
                        // same local path. The tab model still stores the remote URL.
                        titleImage.setImageResource(R.drawable.chat_icon_link);// 兜底，等待下载
                        LogEx.d(TAG,"addAllStickerTitle() titleIcon not exist will download it ssId=="+ ssId+" sThumbLocalPath=="+ simpleSThumLocalPath);
                        // down load title icon
                        downLoadTitleIcon(simpSthumNailUrl, simpleSThumLocalPath);
                    }
                    StickerIconInfo stickerIconInfo = new StickerIconInfo();
                    stickerIconInfo.setType(2);
                    stickerIconInfo.setUrl(simpSthumNailUrl);
                    // emojiType 4, together with the suit id, lets the switch look the suit up in
                    // dataList when the tab is tapped.
                    stickerIconInfo.setEmojiType(4);
                    stickerIconInfo.setSid(suit.getId());
                    mStickerIconInfos.add(stickerIconInfo);
                } else {
                    titleImage.setImageResource(R.drawable.stickerbar_recent_sticker);
                }

                titleImage.setLayoutParams(params);
                titleImage.setTag(suit.getId());
                titleImage.setBackgroundDrawable(resource.getDrawable(R.drawable.emojistr_item_normal));

            }
        }


        stickerViewPager.setCurrentItem(0);
        mStickerRvIndicator.setLayoutManager(new LinearLayoutManager(cx, LinearLayoutManager.HORIZONTAL, false));
        mStickerAdapter = new StickerIndicatorAdapter(cx, mStickerIconInfos);
        mStickerRvIndicator.setAdapter(mStickerAdapter);
        mStickerAdapter.setClickStickerIndicatorListener((info, position) -> {
            // Tapping the highlighted tab does nothing. Otherwise both the old and the new index
            // are redrawn and the selection moves to the tapped tab.
            if (oldSeletedPos != position) {
                mStickerIconInfos.get(oldSeletedPos).setSelected(false);
                info.setSelected(true);
                mStickerAdapter.notifyItemChanged(oldSeletedPos);
                mStickerAdapter.notifyItemChanged(position);
                oldSeletedPos = position;
                int emojiType = info.getEmojiType();
                switch (emojiType) {
                    case 2:
                        //加载表情
                        initEmotion();

                        break;
                    case 3:
                        // The key is set before setViewPager so that sticker taps on the new pages
                        // resolve against mRecentSS, and so that later recent-list changes redraw
                        // this page.
                        curShowStickerKey = RECENT;
                        setViewPager(mRecentSS.getSortList());
                        sticker_emptyShowLogic();
                        break;
                    case 4:
                        String sid = info.getSid();
                        // If the suit is no longer in dataList, the highlight still moves but the
                        // pager keeps its previous content.
                        if (dataList != null && dataList.containsKey(sid)) {
                            // Sticker taps outside preview mode look up the suit by
                            // curShowStickerKey.
                            curShowStickerKey = sid;
                            StickerSuit suit = dataList.get(sid);
                            if (suit != null) {
                                SortedMap<String, StickerSortInfo> sortList = suit.getSortList();
                                setViewPager(sortList);
                            }
                            sticker_emptyShowLogic();
                        }
                        break;
                }
            }
        });
    }

    private void simplePicShowLogic(ImageView imageView, String url) {
        // A non-empty URL is loaded asynchronously through AcuImageLoader, showing the placeholder
        // until then. An empty URL only sets the default icon as the background.
        if (!TextUtils.isEmpty(url)){
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .targetView(imageView)
                    .url(url)
                    .placeHodler(R.drawable.chat_icon_link)
                    .withCustomHeader(true)
                    .requestListener(new MyRequestListener() {
                        @Override
                        public boolean onLoadFailed(String errorMsg) {
                            Logger.t(TAG).e(errorMsg);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady() {
                            Logger.t(TAG).d("onResourceReady");
                            return false;
                        }
                    })
                    .build();
            AcuImageLoader.getInstance().loadImage(imageView.getContext(), imageOptions);
        } else {
            imageView.setBackgroundResource(R.drawable.new_sticker_dl_list_icon_01_default);
        }
    }

    private void initEmotion() {
        // Clearing the key marks the pager as showing emoji pages. Recent-list updates then skip
        // their redraw, and key-based sticker lookups find no suit.
        curShowStickerKey = "";
        // 获取屏幕宽度@创建表情视图容器
        int width = DisplayUtils.getScreenWidthPixels((Activity) cx);
        int horizontalSpacing = DisplayUtils.dp2px(getContext(), 8);
        // Example with a 1080 px screen at density 3: spacing 24 px, itemWidth (1080 - 192) / 7 =
        // 126, itemHeight 126 * 3 + 24 * 6 = 522. The height fits three rows with their gaps.
        int itemWidth = (width - horizontalSpacing * 8) / 7;
        int itemHeight = itemWidth * 3 + horizontalSpacing * 6;

        // 每页一个GridView
        List<GridView> gvs = new ArrayList<>();

        // 获取表情数据，每20个一页
        List<Emoji> emojiList = new ArrayList<>();
        // Emojis are cut into pages of 20. For example, 45 emojis give pages of 20, 20 and 5, and
        // the remainder is added after the loop.
        for (Emoji emoji : EmojiUtil.getEmojiList()) {
            emojiList.add(emoji);
            if (emojiList.size() == 20) {
                GridView gridView = createEmotionGridView(emojiList, width, horizontalSpacing, itemWidth, itemHeight);
                gvs.add(gridView);
                emojiList = new ArrayList<>();
            }
        }

        if (emojiList.size() > 0) {
            GridView gridView = createEmotionGridView(emojiList, width, horizontalSpacing, itemWidth, itemHeight);
            gvs.add(gridView);
        }

        // 添加item数据@设置适配器
        EmotionPagerAdapter emotionPagerAdapter = new EmotionPagerAdapter(gvs);

        // Setting a new adapter replaces whatever pages were shown before, sticker pages included.
        stickerViewPager.setAdapter(emotionPagerAdapter);

        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        stickerViewPager.setLayoutParams(relativeParams);
        /**
         * 设置向导点
         */
        stickerPointLayout.initIndicator(gvs.size());
        // Each call installs a new listener whose oldPagerPos starts at 0. The dot animation
        // therefore starts again from the first dot with every new adapter.
        stickerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private int oldPagerPos = 0;

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                stickerPointLayout.playByStartPointToNext(oldPagerPos, position);
                oldPagerPos = position;
            }
        });

    }

    /**
     * 创建一页表情，7列，最后一项为删除
     */
    private GridView createEmotionGridView(List<Emoji> emojiList, int width, int horizontalSpacing, int itemWidth, int itemHeight) {
        // Builds one emoji page: 7 columns, one spacing unit at the sides and bottom, two at the
        // top, and a fixed height of itemHeight.
        GridView gridView = new GridView(getContext());
        gridView.setNumColumns(7);
        gridView.setPadding(horizontalSpacing, horizontalSpacing * 2, horizontalSpacing, horizontalSpacing);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(horizontalSpacing * 2);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, itemHeight);
        gridView.setLayoutParams(layoutParams);
        gridView.setAdapter(new AcuEmotionGridViewAdapter(getContext(), emojiList, itemWidth, 0));
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            Log.d(TAG, "onItemClick: ");
            Adapter adapter = parent.getAdapter();
            if (adapter instanceof AcuEmotionGridViewAdapter) {
                AcuEmotionGridViewAdapter acuEmotionGridViewAdapter = (AcuEmotionGridViewAdapter) adapter;
                // The adapter's last position is treated as delete and every other position as an
                // emoji. mEmojiClickListenerl must be set before any emoji tap.
                if (position == acuEmotionGridViewAdapter.getCount() - 1) {
                    mEmojiClickListenerl.clickDelete();
                } else {
                    String item = acuEmotionGridViewAdapter.getItem(position);
                    mEmojiClickListenerl.clickEmoji(item);
                }
            }
        });

        return gridView;
    }

    @Deprecated
    private void oldIndicator() {
    }

    /**
     * 扫描本地文件下所有的表情包文件，获取list
     */
    public void scanLocalSticker() {
        // The command returns the downloaded suits synchronously. putAll merges them into dataList
        // without clearing it first. On MException, dataList keeps its earlier contents.
        LogEx.d(TAG,"befor call scanLocalSticker");
        try {
            SortedMap<String, StickerSuit> result = (SortedMap<String, StickerSuit>) CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/getDownloadStickers");
            if (result != null) {
                dataList.putAll(result);
            }
        } catch (MException e) {
            e.printStackTrace();
        }
        LogEx.d(TAG,"after call scanLocalSticker");
    }

    public File getSDPath() {
        File sdDir = null;
        // Returns null when external storage is not mounted.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
        }
        return sdDir;
    }
    private static final String RECENT = "recent";// 用于判断是否是最近使用过的表情包

    public int getMyStickerSize() {
        int myStickerSize = 1;
        return myStickerSize;
    }

    // 改变选中表情包标题的状态
    @Deprecated
    public void stickerTitleStateChanged(View view) {
        Resources resource = getContext().getResources();
        // 设置背景颜色
        view.setBackgroundColor(Color.WHITE);
    }

    /**
     * 点击表情包商店按钮
     */
    @Override
    public void onClick(View v) {
        // The store button posts message 157 to the outer handler. Clicks from any other view are
        // ignored.
        if (v == stickerAddBtn) {
            handler.sendEmptyMessage(157);
        }
    }

    /**
     * 表情包布局显示与消失的逻辑
     */
    private void sticker_emptyShowLogic() {
        // The sticker area is made visible whatever the current content.
        stickerLayout.setVisibility(View.VISIBLE);
    }

    public void addStickerInfo2RecentLogical(StickerSortInfo info) {
        if (mRecentSS != null) {
            SortedMap<String, StickerSortInfo> sortList = mRecentSS.getSortList();
            // Moves the sticker to the front without creating a duplicate. For example, recent [a,
            // b, c] becomes [b, a, c] after tapping b. The list is saved after every change.
            if (sortList.containsKey(info.getId())) {
                sortList.remove(info.getId());
            }
            sortList.insert(0, info.getId(), info);
            DataUtil.saveRecentSickers2Sp(mRecentSS);

            // The recent page is rebuilt only while it is the page on screen. The rebuild is
            // posted to sHandler, not run inline.
            if (curShowStickerKey != null && curShowStickerKey.equals(RECENT)) {
                sHandler.sendEmptyMessage(REFRESH_RECENT_STICKER_DATA);
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * view, so the queued pager rebuilds run on that thread.
     */
    private Handler sHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_RECENT_STICKER_DATA:// 显示最新收藏的表情包
                    setViewPager(mRecentSS.getSortList());
                    break;
                case LOADTITLEICON_SUCCESS:
                    downloadStickerTitleIconNeedRefresh = true;
                    break;
            }
        }
    };

    /**
     * 删除表情包后需要删除最近表情包里相关表情
     *
     * @param suitId
     */
    public void updateRecentStickersAfterRemoveLogical(String suitId) {
        // Removes from the recent list every sticker that belongs to the deleted suit, then saves
        // the list.
        if (suitId != null && dataList != null) {
            if (mRecentSS != null && mRecentSS.getSortList() != null && mRecentSS.getSortList().size() > 0) {
                SortedMap<String, StickerSortInfo> frontData = mRecentSS.getSortList();
                SortedMap<String, StickerSortInfo> toRemoveMap = new SortedMap<>();
                // Matches are collected first and removed in a second pass, so the scan over
                // frontData never sees its own entries shift under the index.
                for (int i = 0; i < frontData.size(); i++) {
                    StickerSortInfo info = frontData.get(i);
                    if (suitId.equals(info.getSuitId())) {
                        toRemoveMap.put(info.getId(), info);
                    }
                }

                if (toRemoveMap.size() > 0) {
                    for (int i = 0; i < toRemoveMap.size(); i++) {
                        frontData.remove(toRemoveMap.get(i));
                    }
                }
                // The list is saved even when nothing matched. The visible recent page is rebuilt
                // only if it is on screen.
                DataUtil.saveRecentSickers2Sp(mRecentSS);
                if (curShowStickerKey != null && curShowStickerKey.equals(RECENT)) {
                    sHandler.sendEmptyMessage(REFRESH_RECENT_STICKER_DATA);
                }
            }
        }
    }

    public void setStickerTitleOnClickListener(View.OnClickListener listener) {

    }

    protected void showPreStickerLogcial(StickerSortInfo info, float x, float y) {
        int padding = Utils.dip2px(cx, 20);
        int preWidth = Utils.dip2px(cx, 30);
        x = x - padding > 0 ? x - padding : 0;
        y = y - preWidth > 0 ? y - preWidth : 0;
        int maxHeight = Utils.dip2px(cx, 270) - Utils.dip2px(cx, 120);
        y = y > maxHeight ? maxHeight : y;
        int maxWidth = Utils.dip2px(cx, 360) - Utils.dip2px(cx, 120);
        x = x > maxWidth ? maxWidth : x;

        // A local sticker file path has the form emojiStorePath + suitId + "/" + rid + suffix. The
        // bitmap is loaded into BitmapCache only when that file exists.
        String ridPath = emojiStorePath + info.getSuitId() + "/" + info.getRid() + info.getSuffix();

        LogEx.d(TAG,"suitId= " + info.getSuitId() + "  sticker title= " + info.getTitle() + "  localfile= " + ridPath);
        if (Utils.isSDCardExist() && Utils.isFileIsExist(ridPath)) {
            BitmapCache.getInstance().getBitmap(ridPath + "_emojiSticker", ridPath, false, 0f, R.drawable.launcher_loading_bg, null);
        }
    }

    @Deprecated
    private void downLoadTitleIcon(String url, String sThumbLocalPath) {
        // Without external storage no download is started, and the tab keeps its placeholder icon.
        if (!Utils.isSDCardExist()) {
            return;
        }

        String srsPath = url;
        String desPath = sThumbLocalPath;

        Command cmd = Command.create("/lornevo/IDownloadModule/downloadFile", srsPath, desPath, null, null);

        // Only a Success result is acted on: it posts LOADTITLEICON_SUCCESS to sHandler. Every
        // other result type is ignored.
        cmd.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();

            switch (resultType) {
                case Success:
                    sHandler.sendEmptyMessage(LOADTITLEICON_SUCCESS);
                    break;

                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(cmd);
        } catch (MException e) {
            e.printStackTrace();
        }

    }

    private void setViewPager(SortedMap<String, StickerSortInfo> data) {
        if (viewPagerList == null){
            viewPagerList = new ArrayList<>();
        } else if (viewPagerList.size()>0){
            viewPagerList.clear();
        }
        // Page count is the ceiling of the size over mPageSize. For example, 17 stickers give
        // ceil(2.125) = 3 pages, and an empty map gives 0 pages and no dots.
        int pageSize = (int)Math.ceil(data.size()*1.0/mPageSize);
        DisplayUtils.dp2px(getContext(), 8);


        SortedMap<String, StickerSortInfo> itemMap = new SortedMap<>();
        // Entries are taken in the map's key order and cut into pages of 8. That size must stay
        // equal to mPageSize, or the dot count and the pressPos arithmetic in the click handler
        // stop matching the pages.
        for (String key : data.keySet()) {
            StickerSortInfo sortInfo = data.get(key);
            itemMap.put(key,sortInfo);
            if (itemMap.size() == 8) {
                LinearLayout linearLayout = createStickerGridView(itemMap);
                viewPagerList.add(linearLayout);
                itemMap = new SortedMap<>();
            }
        }
        if (itemMap.size()>0) {
            LinearLayout linearLayout = createStickerGridView(itemMap);
            viewPagerList.add(linearLayout);
        }

        MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(viewPagerList);

        stickerViewPager.setAdapter(viewPagerAdapter);
        // One indicator dot per sticker page.
        stickerPointLayout.initIndicator(pageSize);
        stickerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private int oldPagerPos = 0;

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                stickerPointLayout.playByStartPointToNext(oldPagerPos, position);
                oldPagerPos = position;
            }
        });
    }

    @Deprecated
    private void oldSetviewPager(SortedMap<String, StickerSortInfo> suitList, int pageSize, int verticalSpacing) {
        // Builds pageSize pages. Each page adapter gets the full suit and its own page index i,
        // instead of a per-page map.
        if (pageSize <= 0) {
            return;
        }
        for (int i = 0; i < pageSize; i++) {
            LinearLayout linearLayout = (LinearLayout) View.inflate(cx, R.layout.custom_production_mode_griditem, null);
            GridView gridView = (GridView) linearLayout.findViewById(R.id.custom_production_mode_gridview);
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setGravity(Gravity.CENTER);
            gridView.setAdapter(new Sticker_GridViewAdapter(cx, suitList, handler, i, mPageSize));
            gridView.setOnItemClickListener((parent, view1, position, id) -> {
                // When the oem_name string resource matches either value, a tap opens the preview
                // instead of sending the sticker.
                if (TextUtils.equals(cx.getString(R.string.oem_name), "oblerex") ||
                        TextUtils.equals(cx.getString(R.string.oem_name), "cat")) {
                    setItemClick(view1, position);
                } else {
                    StickerSuit suit;
                    if ((null != curShowStickerKey) && dataList.containsKey(curShowStickerKey)) {
                        suit = dataList.get(curShowStickerKey);
                    }
                    else {
                        suit = null;
                    }

                    int pressPos = (stickerViewPager.getCurrentItem() * mPageSize) + position;
                    StickerSortInfo stickerSortInfo = null;
                    if (null != suit) {
                        stickerSortInfo = (StickerSortInfo) suit.getSortList().get(pressPos);
                    }

                    addStickerInfo2RecentLogical(stickerSortInfo);
                    // 根据所处的位置传送表情包的id
                    Message msg = handler.obtainMessage();
                    msg.obj = stickerSortInfo;
                    msg.what = 146;
                    handler.sendMessage(msg);
                }
            });
            gridView.setOnItemLongClickListener((parent, view1, position, id) -> {
                setItemClick(view1, position);
                return true;
            });
            linearLayout.setTag(gridView);
            viewPagerList.add(linearLayout);
        }
    }
    /**
     * Builds one sticker page with 4 columns, sharing initEmotion's width and height arithmetic,
     * with an adapter over just this page's entries.
     */
    private LinearLayout createStickerGridView(SortedMap<String, StickerSortInfo> mapData) {
        int width = DisplayUtils.getScreenWidthPixels((Activity) cx);
        int horizontalSpacing = DisplayUtils.dp2px(getContext(), 8);
        int itemWidth = (width - horizontalSpacing * 8) / 7;
        int itemHeight = itemWidth * 3 + horizontalSpacing * 6;
        // Continuing the 1080 px example: (522 - 130) / 3 = 130 px between rows.
        int verticalSpacing = (itemHeight - 130 )/3;
        Logger.t(TAG).d("oone page size :"+mapData.size());
        LinearLayout linearLayout = (LinearLayout) View.inflate(cx, R.layout.custom_production_mode_griditem, null);
        GridView gridView = (GridView) linearLayout.findViewById(R.id.custom_production_mode_gridview);
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setNumColumns(4);
        gridView.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(width, itemHeight);
        layoutParams.gravity = Gravity.CENTER;
        gridView.setLayoutParams(layoutParams);
        gridView.setAdapter(new Sticker_GridViewAdapter(cx, mapData, handler, 0, mPageSize));
        gridView.setOnItemClickListener((parent, view1, position, id) -> {
            if (TextUtils.equals(cx.getString(R.string.oem_name), "oblerex") ||
                    TextUtils.equals(cx.getString(R.string.oem_name), "cat")) {
                // The preview reads mapData.get(position), an index within this page only, while
                // the send path below uses the global pressPos.
                setItemClick(view1, mapData.get(position));
            } else {
                StickerSuit suit;
                // The recent suit is checked first, because "recent" is not a key in dataList.
                if (RECENT.equals(curShowStickerKey)) {
                    suit = mRecentSS;
                } else if (null != curShowStickerKey && dataList.containsKey(curShowStickerKey)) {
                    suit = dataList.get(curShowStickerKey);
                } else {
                    suit = null;
                }

                // Global index into the whole suit: page 2, cell 3 gives 2 * 8 + 3 = 19. When
                // curShowStickerKey names neither recent nor a downloaded suit, stickerSortInfo
                // stays null and the tap is ignored.
                int pressPos = stickerViewPager.getCurrentItem() * mPageSize + position;
                StickerSortInfo stickerSortInfo = null;
                if (null != suit) {
                    stickerSortInfo = (StickerSortInfo) suit.getSortList().get(pressPos);
                }
                if (null == stickerSortInfo) {
                    return;
                }

                addStickerInfo2RecentLogical(stickerSortInfo);
                // 根据所处的位置传送表情包的id
                Message msg = handler.obtainMessage();
                msg.obj = stickerSortInfo;
                msg.what = 146;
                handler.sendMessage(msg);
            }
        });
        // A long press always opens the preview and consumes the event.
        gridView.setOnItemLongClickListener((parent, view1, position, id) -> {
            setItemClick(view1, mapData.get(position));
            return true;
        });
        linearLayout.setTag(gridView);
        return linearLayout;
    }


    /**
     * 根据适配器的数据刷新界面
     */
    public void doRefresh() {
        // Runs only when at least one suit is downloaded. It reselects the emoji tab, moves
        // oldSeletedPos to it, redraws the whole strip and rebuilds the emoji pages.
        if (dataList != null && dataList.size() > 0) {
            if (mStickerAdapter != null) {
                for (int i = 0; i < mStickerIconInfos.size(); i++) {
                    StickerIconInfo info = mStickerIconInfos.get(i);
                    if (info.getEmojiType() == 2) {
                        oldSeletedPos = i;
                        info.setSelected(true);
                    } else {
                        info.setSelected(false);
                    }
                }
                mStickerAdapter.notifyDataSetChanged();
            }
            initEmotion();
        }
    }

    public int getVerticalSpacing(int height) {
        // Subtracts 50, 20 and twice 65 dp, then splits the rest into three. At density 3, a
        // height of 1200 px gives (1200 - 600) / 3 = 200.
        height = height - Utils.dip2px(cx, 50) - Utils.dip2px(cx, 20) - (Utils.dip2px(cx, 65) * 2);
        height = height / 3;
        return height;
    }

    public void setItemClick(View view1, StickerSortInfo sortInfo) {
        // Opens a preview popup showing the sticker's local image if the file exists. Tapping the
        // image records the sticker as recent, sends it as message 146 and dismisses the popup.
        ImageView tempImage = new ImageView(cx);
        String ridPath = emojiStorePath + sortInfo.getSuitId() + "/" + sortInfo.getRid() + sortInfo.getSuffix();
        LogEx.d(TAG,"suitId= " + sortInfo.getSuitId() + "  sticker title= " + sortInfo.getTitle() + "  localfile= " + ridPath);
        if (Utils.isSDCardExist() && Utils.isFileIsExist(ridPath)) {
            Bitmap bitMap = BitmapCache.getInstance().getBitmap(ridPath + "_emojiSticker", ridPath, false, 0f,
                    R.drawable.launcher_loading_bg, null);
            if (bitMap != null) {
                tempImage.setImageBitmap(bitMap);
            }
        }

        tempImage.setOnClickListener(view -> {
            window.dismiss();
            addStickerInfo2RecentLogical(sortInfo);
            // 根据所处的位置传送表情包的id
            Message msg = handler.obtainMessage();
            msg.obj = sortInfo;
            msg.what = 146;
            handler.sendMessage(msg);
        });

        // The popup is 120 dp square and focusable. It is placed 150 dp above the anchor's bottom
        // edge, which puts it over the tapped cell. The window field always holds the latest
        // popup.
        window = new PopupWindow(tempImage, Utils.dip2px(cx, 120), Utils.dip2px(cx, 120), true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.setTouchable(true);

        window.showAsDropDown(view1, 0, -Utils.dip2px(cx, 150));
    }

    @Deprecated
    public void setItemClick(View view1, int position) {
        // 得到表格中所有的表情信息
        StickerSuit suit;
        // Resolves the suit from dataList only, through curShowStickerKey. It then takes the
        // sticker at the global index, page times mPageSize plus position.
        if (null != curShowStickerKey && dataList.containsKey(curShowStickerKey)) {
            suit = dataList.get(curShowStickerKey);
        } else {
            suit = null;
        }

        int pressPos = stickerViewPager.getCurrentItem() * mPageSize + position;
        StickerSortInfo sSInfo = (StickerSortInfo) suit.getSortList().get(pressPos);

        // 得到表情的大图
        ImageView tempImage = new ImageView(cx);
        String ridPath = emojiStorePath + sSInfo.getSuitId() + "/" + sSInfo.getRid() + sSInfo.getSuffix();
        LogEx.d(TAG,"suitId= " + sSInfo.getSuitId() + "  sticker title= " + sSInfo.getTitle() + "  localfile= " + ridPath);
        if (Utils.isSDCardExist() && Utils.isFileIsExist(ridPath)) {
            Bitmap bitMap = BitmapCache.getInstance().getBitmap(ridPath + "_emojiSticker", ridPath, false, 0f,
                    R.drawable.launcher_loading_bg, null);
            if (bitMap != null) {
                tempImage.setImageBitmap(bitMap);
            }
        }

        tempImage.setOnClickListener(view -> {
            window.dismiss();
            addStickerInfo2RecentLogical(sSInfo);

            // 根据所处的位置传送表情包的id
            Message msg = handler.obtainMessage();
            msg.obj = sSInfo;
            msg.what = 146;
            handler.sendMessage(msg);
        });

        window = new PopupWindow(tempImage, Utils.dip2px(cx, 120), Utils.dip2px(cx, 120), true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.setTouchable(true);

        window.showAsDropDown(view1, 0, -Utils.dip2px(cx, 150));
    }
    /**
     * Receives emoji picks and delete taps from the emoji pages.
     */
    private EmojiClickListener mEmojiClickListenerl;

    /**
     * Must be called before the user can tap an emoji grid cell.
     */
    public void setEmojiClickListenerl(EmojiClickListener emojiClickListenerl) {
        mEmojiClickListenerl = emojiClickListenerl;
    }

    /**
     * clickDelete fires for the last cell of an emoji page. clickEmoji receives the adapter's
     * string for any other cell.
     */
    public interface EmojiClickListener{
        void clickDelete();
        void clickEmoji(String unicodeStr);
    }
}
