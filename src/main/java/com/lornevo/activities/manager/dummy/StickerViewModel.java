/*
 * Each getSticker call builds a fresh data source factory and returns a LiveData of paged
 * StickerSuit pages backed by it. It also replaces the network-state LiveData with one that
 * follows the factory's current data source. getLoadStatus hands back whichever state LiveData the
 * latest getSticker call created, so it should be read after getSticker.
 */
package com.lornevo.activities.manager.dummy;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.lornevo.activities.manager.StickerListDataSource;
import com.lornevo.data.StickerSuit;

/**
 * Builds a paged list of StickerSuit filtered by category name and id, and exposes the network state
 * of the data source currently in use.
 */
public class StickerViewModel extends ViewModel {

    /**
     * Null until getSticker runs, and replaced on every later call, so observers of an earlier
     * instance stop seeing newer sources.
     */
    private MutableLiveData<NetworkState> mNetworkStateLiveData;

    /**
     * pageSize sets both the page size and the initial load hint, and pageIndex becomes the key of
     * the first load.
     */
    public LiveData<PagedList<StickerSuit>> getSticker(int pageIndex, int pageSize, String category, String categoryId)
    {
        //初始化参数
        PagedList.Config mConfig = new PagedList.Config.Builder()
                .setPageSize(pageSize)//配置分页加载的数量
                .setInitialLoadSizeHint(pageSize)//初始化加载的数量
                .setPrefetchDistance(5)
                .setEnablePlaceholders(false)//配置是否启动PlaceHolders
                .build();

        StickerDataSouceFactory mdsFactory = new StickerDataSouceFactory(category, categoryId);

        // switchMap re-subscribes whenever the factory publishes a new StickerListDataSource, so
        // the state always comes from the source currently in use.
        mNetworkStateLiveData = (MutableLiveData<NetworkState>) Transformations.switchMap(mdsFactory.getStickerListDataSourceMutableLiveData(),
                StickerListDataSource::getNetworkStateMutableLiveData);


        // The factory is typed by Integer keys, which is why pageIndex can serve as the initial
        // load key.
        return new LivePagedListBuilder<Integer, StickerSuit>(mdsFactory,mConfig)
                .setInitialLoadKey(pageIndex)
                .setBoundaryCallback(new PagedList.BoundaryCallback<StickerSuit>() {

                    // Each boundary override only delegates to the default, which does nothing, so
                    // reaching either end of the list triggers no extra loading.
                    @Override
                    public void onZeroItemsLoaded() {
                        super.onZeroItemsLoaded();
                    }

                    @Override
                    public void onItemAtFrontLoaded(StickerSuit itemAtFront) {
                        super.onItemAtFrontLoaded(itemAtFront);
                    }

                    @Override
                    public void onItemAtEndLoaded(StickerSuit itemAtEnd) {
                        super.onItemAtEndLoaded(itemAtEnd);
                    }
                })
                .build();

    }

    /**
     * Returns null if getSticker has not been called yet.
     */
    public MutableLiveData<NetworkState> getLoadStatus()
    {
        return mNetworkStateLiveData;
    }
}
