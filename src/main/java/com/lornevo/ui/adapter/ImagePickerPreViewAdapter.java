/*
 * Pages through selected local images, one page per path, optionally with a caption box under each
 * image. Each page view is built once per path and kept in map, so paging back to a page reuses
 * the same view along with its text. Captions are stored in the Runtime singleton's picked-text
 * map keyed by image path. That map is read when a page is first built and written as the user
 * types. Tapping an image opens ImagePickerPageerViewActivity on the whole list at that image's
 * index.
 */
package com.lornevo.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.lornevo.R;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.photoviewer.ImagePickerPageerViewActivity;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.util.SortedMap;

public class ImagePickerPreViewAdapter extends PagerAdapter {
    private Context cx;
    private List<String> list = new ArrayList<String>();
    private boolean isPreShowEidtText;
    /**
     * Page views keyed by image path. Entries are added in instantiateItem and never removed in
     * this class, so a view outlives its removal from the pager.
     */
    private SortedMap<String, View> map = new SortedMap<String, View>();
    private static final String TAG = "ImagePickerPreViewAdapter";

    public ImagePickerPreViewAdapter(Context cx, List<String> list, boolean isPreShowEidtText, Handler handler) {

        this.cx = cx;
        this.list = list;
        this.isPreShowEidtText = isPreShowEidtText;
        DataUtil.getHttpRequestHeader4ImageLoader();

    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match test.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup vg, int position, Object object) {
        // Only detaches the view from the pager; it stays in map and is reused when the page comes
        // back.
        vg.removeView((View) object);

    }

    @Override
    public Object instantiateItem(ViewGroup vg, int position) {

        final String imagePath = list.get(position);
        View view = null;
        String cacheText = null;
        // A cached view is reused as it is, so its caption box, listeners and loaded image carry
        // over from when it was first built.
        if (map.containsKey(imagePath)) {
            LogEx.d(TAG, "get view from cache imagePath == " + imagePath);
            view = map.get(imagePath);
        } else {
            LogEx.d(TAG, "will init instance view imagePath == " + imagePath);
            LayoutInflater inflater = LayoutInflater.from(cx);
            view = inflater.inflate(R.layout.imagepicker_pre_instanceview, null);
            ImageView iv = view.findViewById(R.id.ip_pre_iv);
            final EditText ev = view.findViewById(R.id.ip_pre_edit);

            View lineView = view.findViewById(R.id.ip_pre_edit_line);

            // Without caption mode, both the edit box and its divider line are hidden.
            if (!isPreShowEidtText) {
                ev.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            } else {
                ev.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);

                // A caption saved earlier for this path is restored, and the cursor is put at its
                // end.
                if (com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().containsKey(imagePath)) {
                    cacheText = com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().get(imagePath);
                }


                if (cacheText != null) {
                    ev.setText(cacheText);
                    ev.setSelection(cacheText.length());
                }

                ev.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Captions are stored trimmed. Text that is empty after trimming removes
                        // the stored entry, so typing only spaces leaves the path with no caption.
                        String editText = ev.getText().toString().trim();
                        if (editText != null && editText.length() > 0) {
                            com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().put(imagePath, editText);
                        } else {
                            if (com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().containsKey(imagePath)) {
                                com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().remove(imagePath);
                            }
                        }
                    }
                });

                ev.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Returning false leaves the editor action to its default handling.
                        return false;
                    }
                });

            }

            // The load is started only when the file exists; otherwise the image view keeps what
            // the layout gives it.
            if (Utils.isFileIsExist(imagePath)) {
                ImageOptions options = new ImageOptions.Builder()
                        .targetView(iv)
                        .placeHodler(R.drawable.launcher_loading_bg)
                        .file(new File(imagePath))
                        .withCustomHeader(true)
                        .build();
                AcuImageLoader.getInstance().loadImage(cx, options);
            }


            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    turn2ViewPageModelLogical(imagePath);
                }
            });

            // Cached only after the view is fully set up, keyed by the same path used for the
            // lookup above.
            map.put(imagePath, view);
        }


        // Fresh and cached views alike are added back to the pager container here.
        vg.addView(view);
        return view;
    }

    //Turn to viewpage
    protected void turn2ViewPageModelLogical(String imagePath) {
        // Defaults to the first page when the path is not in list.
        int selectIndex = 0;
        if (list.contains(imagePath)) {
            selectIndex = list.indexOf(imagePath);
        }

        // Example: with list [a, b, c], tapping b gives index 1. The activity then receives the
        // list returned by filterImageUrlFromLocalImagePath, that index, and view type 0.
        ArrayList<String> listUrl = DataUtil.filterImageUrlFromLocalImagePath(list);
        Intent intent = new Intent(cx, ImagePickerPageerViewActivity.class);
        intent.putExtra("image_urls", listUrl);
        intent.putExtra("image_index", (selectIndex <= 0 ? 0
                : selectIndex));
        intent.putExtra("image_viewtype", 0);
        cx.startActivity(intent);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged, so
        // pages are destroyed and re-instantiated, and cached views come back from map.
        return PagerAdapter.POSITION_NONE;
    }

}
