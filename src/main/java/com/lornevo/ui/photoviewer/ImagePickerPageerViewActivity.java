/*
 * Previews images from the image picker in a pager and, in check mode, lets the user pick or
 * unpick the visible image. The picked set is the shared list in Runtime, limited to maxNum
 * entries. Every change is announced through a local broadcast of type 180. This activity listens
 * for the same action: it refreshes its check icon and count on type 180 and finishes on 181 or
 * 182. The done button opens ImagePickerPreViewActivity with groupName and typeFrom passed along,
 * then closes this page. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.lornevo.ui.photoviewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.activities.ImagePickerPreViewActivity;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.LogEx;

import java.util.ArrayList;

public class ImagePickerPageerViewActivity extends FragmentActivity implements View.OnClickListener {

    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_VIEWTYPE = "image_viewtype";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    // image view types @{
    public static final int VIEW_TYPE_ONLYVIEW = 0;
    /**
     * Check mode: the bottom bar stays visible so images can be picked.
     */
    public static final int VIEW_TYPE_WITHCHECK = 1;
    // image view types @}

    private static final String TAG = ImagePickerPageerViewActivity.class.getName();

    private HackyViewPager mPager;
    private ImagePagerAdapter mAdapter;

    /**
     * Starts from the intent index and is replaced by the saved position after recreation.
     */
    private int pagerPosition;
    private TextView indicator;
    private TextView doneBtn;
    private ImageView pickeed_iv;

    private RelativeLayout subButtomLayout;

    private ArrayList<String> urls;

    /**
     * Saved in onSaveInstanceState and used by the pick toggle and the broadcast refresh.
     */
    private int curViewPos = 0;
    private int curViewType = 0;

    private ActionReciver receiver;

    /**
     * groupName and typeFrom are not used here beyond being forwarded to the preview activity.
     */
    private String groupName;
    private int typeFrom;

    /**
     * How many images may be picked in total; it also drives the count shown on the done button.
     */
    int maxNum;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.imagepicker_pagerview_detail);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        // Missing extra defaults to view-only, which hides the bottom bar.
        curViewType = getIntent().getIntExtra(EXTRA_IMAGE_VIEWTYPE, VIEW_TYPE_ONLYVIEW);

        groupName = getIntent().getStringExtra("groupName");
        typeFrom = getIntent().getIntExtra("typeFrom", -1);

        LogEx.d(TAG, "onCreate pagerPosition == " + pagerPosition + " curViewType == " + curViewType
                + " groupName == " + groupName + " typeFrom == " + typeFrom
                + " urls != null was ----- " + (urls!=null) + " urls size == " + (urls!=null ? urls.size() : null));

        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);

            LogEx.d(TAG, "onCreate() savedInstanceState != null pagerPosition == " + pagerPosition);
        }

        // fall back to 9 pictures when no remaining number is set
        maxNum = Runtime.getInstance().getPostRemainingPicNum() == 0 ? 9 : Runtime.getInstance().getPostRemainingPicNum();

        initView();
        // Registered after initView so incoming broadcasts find the views already bound.
        registerBroadcastReceiver();
    }

    private void initView() {
        indicator = (TextView) findViewById(R.id.indicator);
        subButtomLayout = findViewById(R.id.sub_buttom_layout);

        doneBtn = findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(this);
        pickeed_iv = findViewById(R.id.pickeed_iv);
        pickeed_iv.setOnClickListener(this);

        // In view-only mode the sub bottom layout is hidden.
        if (curViewType == VIEW_TYPE_ONLYVIEW) {
            subButtomLayout.setVisibility(View.GONE);
        }

        mPager = (HackyViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        if (pagerPosition < 0) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }

        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // setOnPageChangeListener replaces any earlier single listener rather than adding one.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                curViewPos = position;
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);

                // Every selection re-reads the check state, so the icon always matches the visible
                // image.
                String imageUrlPath = urls.get(curViewPos);
                String imagePath = getImagePathFromImageUrl(imageUrlPath);
                updateCheckedState(imagePath);
            }
        });
        mPager.setCurrentItem(pagerPosition);

        // Sets the initial icon for the starting page, so a non-empty list needs pagerPosition to
        // be a valid index.
        if (urls != null && urls.size() > 0) {
            String t = getImagePathFromImageUrl(urls.get(pagerPosition));
            updateCheckedState(t);
        }
        updateSelectedNumTv();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogEx.d(TAG, "onSaveInstanceState() curViewPos == " + curViewPos);
        // Saves curViewPos, the last page reported by onPageSelected.
        outState.putInt(STATE_POSITION, curViewPos);
    }

    // notify the picker pages that the picked list has changed @{
    private void sendBroadCast2RefreshPreUI() {
        Intent intent = new Intent();
        intent.setAction(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
        // Type 180 means the picked list changed; all receivers in this process get it, including
        // this activity's own ActionReciver.
        intent.putExtra("type", 180);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    // notify the picker pages that the picked list has changed @}

    private void updateCheckedState(String imagePath) {
        // Membership is a plain string match against the shared picked list.
        boolean bPicked = Runtime.getInstance().getImagePickedList().contains(imagePath);
        if (bPicked == true) {
            pickeed_iv.setImageResource(R.drawable.imagepick_chekicon_pressed);
        } else {
            pickeed_iv.setImageResource(R.drawable.imagepick_chekicon_normal);
        }
    }

    private void registerBroadcastReceiver() {
        // create the LocalBroadcastManager @{
        IntentFilter intentFilter = new IntentFilter(AppBuffer.IMAGEPICKERRECEIVER_ACTION);
        receiver = new ActionReciver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        // create the LocalBroadcastManager @}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Balances the registration in onCreate, so a destroyed activity gets no broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        if (v == pickeed_iv) {
            if (urls != null && curViewPos > -1 && curViewPos < urls.size()) {
                // computer the image path according the image has added the prefix @{
                String imageUrlPath = urls.get(curViewPos);
                String imagePath = getImagePathFromImageUrl(imageUrlPath);
                // computer the image path according the image has added the prefix @}
                if (imagePath != null && imagePath.length() > 0) {
                    boolean bExist = Runtime.getInstance().getImagePickedList().contains(imagePath);
                    if(bExist) {
                        // Unpicking also removes any text stored for that image under the same
                        // path key.
                        Runtime.getInstance().getImagePickedList().remove(imagePath);

                        if (Runtime.getInstance().getImagePickedListText().containsKey(imagePath)) {
                            Runtime.getInstance().getImagePickedListText().remove(imagePath);
                        }
                        sendBroadCast2RefreshPreUI();
                    } else {
                        // The cap is checked only when adding: with maxNum 4 and 4 already picked,
                        // a toast is shown and nothing changes.
                        if (Runtime.getInstance().getImagePickedList().size() >= maxNum) {
                            Toast.makeText(this, getString(R.string.share_media_max_num_notice), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Runtime.getInstance().getImagePickedList().add(imagePath);
                        sendBroadCast2RefreshPreUI();
                    }
                    // The button and icon are updated here directly as well as through the
                    // broadcast this activity also receives.
                    updateSelectedNumTv();

                    updateCheckedState(imagePath);
                }
            }
        } else if (v == doneBtn) {
            // With nothing picked, the done button does nothing.
            if (Runtime.getInstance().getImagePickedList().size() > 0) {
                Intent intent = new Intent(ImagePickerPageerViewActivity.this, ImagePickerPreViewActivity.class);
                intent.putExtra("groupName", groupName);
                intent.putExtra("typeFrom", typeFrom);
                startActivity(intent);

                // close this page once the preview is opened
                finish();
            }
        }
    }

    /**
     * Handles picker broadcasts: 180 refreshes the count and the icon for the current page; 181
     * and 182 both close this page.
     */
    class ActionReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(AppBuffer.IMAGEPICKERRECEIVER_ACTION)) {
                int data_type = intent.getIntExtra("type", -1);
                switch (data_type) {
                    // picked list changed
                    case 180: {
                        // Reads urls at curViewPos, so this case relies on the list being present.
                        String imageUrlPath = urls.get(curViewPos);
                        String imagePath = getImagePathFromImageUrl(imageUrlPath);
                        updateSelectedNumTv();
                        updateCheckedState(imagePath);

                        break;
                    }
                    case 181: {
                        finish();
                        break;
                    }
                    case 182: {
                        finish();
                        break;
                    }
                }
            }
        }
    }

    private void updateSelectedNumTv() {
        // The size of the shared picked list decides what the done button reads.
        int pickedNumber = Runtime.getInstance().getImagePickedList().size();
        if (pickedNumber == 0) {
            doneBtn.setText(getString(R.string.imagepicker_pagerview_done));
        } else {
            String stringTpl = getString(R.string.imagepicker_pagerview_done);
            // The count is measured against 9: with maxNum 4 and 2 picked it shows 9-4+2 = 7, as
            // "label (7/9)"; with the default maxNum of 9 and 3 picked it shows "(3/9)".
            String doneMsg = String.format("%s (%d/9)", stringTpl, (9 - maxNum + pickedNumber));
            doneBtn.setText(doneMsg);
        }
    }

    /**
     * Returns the URL unchanged; being protected, a subclass can override it to map a page URL to
     * the path stored in the picked list.
     */
    protected String getImagePathFromImageUrl(String imageUrl) {
        return imageUrl;
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList.get(position);
            // These pages are built without a drag callback, so taps and drags do not reach this
            // activity.
            return ImageDetailFragmentEx.newInstance(url, false);
        }

    }

}
