package com.lornevo.ui.adapter;

import android.widget.GridView;

import java.util.List;

/**
 * The pages of the emoji panel, one grid of emoji per page.
 */
public class EmotionPagerAdapter extends MyViewPagerAdapter {

    public EmotionPagerAdapter(List<GridView> grids) {
        super(grids);
    }
}
