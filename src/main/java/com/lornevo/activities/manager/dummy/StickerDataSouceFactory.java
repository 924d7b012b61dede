package com.lornevo.activities.manager.dummy;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.DataSource;

import com.lornevo.activities.manager.StickerListDataSource;
import com.lornevo.data.StickerSuit;

/**
 * Creates a fresh StickerListDataSource for one keyword and category each time paging asks for a
 * new source.
 */
public class StickerDataSouceFactory extends DataSource.Factory<Integer, StickerSuit> {

    private final String mCate, searchKeyword;
    private MutableLiveData<StickerListDataSource> mStickerListDataSourceMutableLiveData = new MutableLiveData<>();

    StickerDataSouceFactory(String keyword, String cate) {
        this.mCate = cate;
        this.searchKeyword = keyword;
    }

    @Override
    public DataSource<Integer, StickerSuit> create() {
        StickerListDataSource dataSource = new StickerListDataSource(mCate, searchKeyword);
        // postValue works from any thread. Observers receive the newest source, not every one
        // created.
        mStickerListDataSourceMutableLiveData.postValue(dataSource);
        return dataSource;
    }

    public MutableLiveData<StickerListDataSource> getStickerListDataSourceMutableLiveData() {
        return mStickerListDataSourceMutableLiveData;
    }
}
