package me.alnerix.imaging.core.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import me.alnerix.imaging.core.ImageEditFragment;

/**
 * One editor page per picked picture, over the caller's live list: after a page is removed from
 * the list, notifyDataSetChanged drops it from the pager.
 */
public class ImageEditPagerAdapter extends FragmentStatePagerAdapter {

    private final List<ImageEditFragment> fragments;

    public ImageEditPagerAdapter(FragmentManager fm, List<ImageEditFragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = fragments.indexOf(object);
        return index < 0 ? POSITION_NONE : index;
    }
}
