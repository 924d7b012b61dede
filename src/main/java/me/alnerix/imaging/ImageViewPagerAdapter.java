/*
 * Supplies RecyclerView pages that each inflate the image_item editor layout and keep its controls
 * in an ImageEditHolder. The adapter keeps the file path list it is given. onCreateViewHolder
 * inflates one page, and the holder looks up every control once, when it is constructed.
 */
package me.alnerix.imaging;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import me.alnerix.imaging.view.IMGColorGroup;
import me.alnerix.imaging.view.IMGColorRadio;
import me.alnerix.imaging.view.IMGView;

public class ImageViewPagerAdapter extends RecyclerView.Adapter<ImageViewPagerAdapter.ImageEditHolder> {
    private List<String> filePath;
    /**
     * Stores the caller's list reference as is, so later changes to that list are visible to the
     * adapter.
     */
    public ImageViewPagerAdapter(List<String> filePath) {
        this.filePath = filePath;
    }

    @Override
    public ImageEditHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the returned item view itself;
        // passing parent still lets the root layout params resolve against it.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
        return new ImageEditHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ImageEditHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class ImageEditHolder extends RecyclerView.ViewHolder {
        /**
         * Each field is set once in the constructor from findViewById and is null if image_item
         * has no view with that id.
         */
        private IMGView mImageCanvas;
        private ViewSwitcher mVsOp;
        private AppCompatImageView mTvCancel;
        private RadioGroup mRgModes;
        private ImageButton mBtnUndo;
        private RadioButton mRbDoodle;
        private ImageButton mBtnText;
        private RadioButton mRbMosaic;
        private ImageButton mBtnClip;
        private LinearLayout mLayoutOpSub;
        private ViewSwitcher mVsOpSub;
        /**
         * The color fields are typed IMGColorGroup and IMGColorRadio, so those ids must be
         * declared with those classes in the layout.
         */
        private IMGColorGroup mCgColors;
        private IMGColorRadio mCrRed;
        private EditText mEtCaption;
        private Button mBtnSend;
        private ImageButton mIbClipRotate;
        private ImageButton mIbClipCancel;
        private TextView mTvClipReset;
        private ImageButton mIbClipDone;

        /**
         * Every lookup is cast to the expected widget type, so an id in image_item bound to a
         * different view class throws ClassCastException here, when the holder is created rather
         * than during binding.
         */
        public ImageEditHolder(View itemView) {
            super(itemView);
            mImageCanvas = (IMGView) itemView.findViewById(R.id.image_canvas);
            mVsOp = (ViewSwitcher) itemView.findViewById(R.id.vs_op);
            mTvCancel = (AppCompatImageView) itemView.findViewById(R.id.tv_cancel);
            mRgModes = (RadioGroup) itemView.findViewById(R.id.rg_modes);
            mBtnUndo = (ImageButton) itemView.findViewById(R.id.btn_undo);
            mRbDoodle = (RadioButton) itemView.findViewById(R.id.rb_doodle);
            mBtnText = (ImageButton) itemView.findViewById(R.id.btn_text);
            mRbMosaic = (RadioButton) itemView.findViewById(R.id.rb_mosaic);
            mBtnClip = (ImageButton) itemView.findViewById(R.id.btn_clip);
            mLayoutOpSub = (LinearLayout) itemView.findViewById(R.id.layout_op_sub);
            mVsOpSub = (ViewSwitcher) itemView.findViewById(R.id.vs_op_sub);
            mCgColors = (IMGColorGroup) itemView.findViewById(R.id.cg_colors);
            mCrRed = (IMGColorRadio) itemView.findViewById(R.id.cr_red);
            mEtCaption = (EditText) itemView.findViewById(R.id.et_caption);
            mBtnSend = (Button) itemView.findViewById(R.id.btn_send);
            mIbClipRotate = (ImageButton) itemView.findViewById(R.id.ib_clip_rotate);
            mIbClipCancel = (ImageButton) itemView.findViewById(R.id.ib_clip_cancel);
            mTvClipReset = (TextView) itemView.findViewById(R.id.tv_clip_reset);
            mIbClipDone = (ImageButton) itemView.findViewById(R.id.ib_clip_done);
        }


    }
}
