/*
 * Feeds the Paging library one category's sticker suits, fetched by a single command through
 * CommandCenter. loadInitial records the requested start and size, then loadData sends either the
 * all-suits command or the by-category command. On success the results are appended to
 * mStickerSuits and the whole list is handed to the callback. Progress is posted to
 * mNetworkStateMutableLiveData as LOADING, then LOADED or an error. loadRange does nothing, so
 * only the initial load fills the list.
 */
package com.lornevo.activities.manager;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.paging.PositionalDataSource;

import com.lornevo.activities.manager.dummy.NetworkState;
import com.lornevo.data.StickerSuit;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class StickerListDataSource extends PositionalDataSource<StickerSuit> {

    private static final String TAG = "StickerListDataSource";
    private final String mCategory;
    /**
     * Results are appended here, and this whole list, not just the new batch, goes to the
     * callback.
     */
    private List<StickerSuit> mStickerSuits = new ArrayList<>();
    private int startPos;
    private MutableLiveData<NetworkState> mNetworkStateMutableLiveData = new MutableLiveData<>();
    private final String mCategoryId;
    /**
     * Set when a response holds fewer suits than requested, for example 12 returned for a load
     * size of 20.
     */
    private boolean allDataDone;
    private int mRequestedLoadSize;

    /**
     * The id comes first and the name second, the reverse of StickerFragment.newInstance.
     */
    public StickerListDataSource(String categoryId, String category) {
        mCategory = category;
        mCategoryId = categoryId;
    }

    public void loadData(LoadInitialCallback<StickerSuit> callback) {

        mNetworkStateMutableLiveData.postValue(NetworkState.LOADING);
        Command command = null;
        // The category "All" requests the full listing. Any other category, including null, is
        // queried by mCategoryId.
        if (mCategory != null && mCategory.equals("All")) {
            command = Command.create("/lornevo/ISessionModule/getAllStickerSuit", startPos, mRequestedLoadSize);
        } else {
            Log.d(TAG, "loadData: "+mCategoryId);
            command = Command.create("/lornevo/ISessionModule/getStickerSuitByCategoryId", mCategoryId, startPos, mRequestedLoadSize);
        }
        command.addOnCommandResultListener(result -> {
            CommandResult.ResultType resultType = result.getResultType();
            switch (resultType) {
                case Success:
                    // The result is read as a SortedMap indexed from 0 to size-1, with each value
                    // cast to StickerSuit.
                    SortedMap sortedMap = (SortedMap) result.getResult();
                    if (sortedMap.size() < mRequestedLoadSize) {
                        allDataDone = true;
                    }
                    for (int i = 0; i < sortedMap.size(); i++) {

                        StickerSuit suit = (StickerSuit) sortedMap.get(i);
                        mStickerSuits.add(suit);

                    }
                    // With startPos 0 and 20 suits, the list fills positions 0 to 19.
                    callback.onResult(mStickerSuits, startPos);
                    mNetworkStateMutableLiveData.postValue(NetworkState.LOADED);
                    break;
                // On failure the callback is not called, and only the network state reports the
                // error.
                case Failed:
                    String error = result.getError().getMessage();
                    Log.d(TAG, "loadData: " + error);
                    mNetworkStateMutableLiveData.postValue(NetworkState.error(error));
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            // A send that throws is reported the same way as a failed result.
            mNetworkStateMutableLiveData.postValue(NetworkState.error(e.getMessage()));
        }
    }

    @Override
    public void loadInitial(LoadInitialParams params, LoadInitialCallback<StickerSuit> callback) {
        // The requested start position and size are kept so that loadData can send them with the command.
        startPos = params.requestedStartPosition;
        mRequestedLoadSize = params.requestedLoadSize;
        Logger.d("requestedLoadSize" + params.requestedLoadSize);
        Logger.d("requestedStartPosition" + params.requestedStartPosition);
        Logger.d("pagesize" + params.pageSize);
        loadData(callback);
    }

    @Override
    public void loadRange(LoadRangeParams params, LoadRangeCallback<StickerSuit> callback) {
        // Range loads are ignored.
    }

    public MutableLiveData<NetworkState> getNetworkStateMutableLiveData() {
        return mNetworkStateMutableLiveData;
    }
}
