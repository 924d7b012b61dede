/*
 * Builds paged sticker-suit sources with Integer keys for one category, and publishes each new
 * source through LiveData so observers can reach the current one.
 */
package com.lornevo.activities.manager.dummy;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.lornevo.activities.manager.StickerListDataSource;
import com.lornevo.data.StickerSuit;

/**
 * Creates a fresh StickerListDataSource for one category name and id each time paging asks for a
 * new source.
 */
public class StickerDataSouceFactory extends DataSource.Factory<Integer, StickerSuit> {

    private final String mCategoryId, mCategory;
    private MutableLiveData<StickerListDataSource> mStickerListDataSourceMutableLiveData = new MutableLiveData<>();

    /**
     * Takes the category first and the id second, but StickerListDataSource receives them the
     * other way round.
     */
    StickerDataSouceFactory(String category, String categoryId) {
        this.mCategoryId = categoryId;
        this.mCategory = category;
    }

    @Override
    public DataSource<Integer, StickerSuit> create() {
        StickerListDataSource dataSource = new StickerListDataSource(mCategoryId, mCategory);
        // create can run off the main thread, so the value is posted rather than set; observers
        // receive it later on the main thread.
        mStickerListDataSourceMutableLiveData.postValue(dataSource);
        return dataSource;
    }

    public MutableLiveData<StickerListDataSource> getStickerListDataSourceMutableLiveData() {
        return mStickerListDataSourceMutableLiveData;
    }
}
