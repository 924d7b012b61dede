/*
 * Shows one category's sticker suits in a RecyclerView and keeps the per-row download progress
 * current. Rebuilt views reuse work from earlier ones: the adapter is kept in a static map keyed
 * by category, and the paged list is kept in the host activity's map. onCreateView loads through
 * StickerViewModel only when the activity has no list for the category, and it subscribes to
 * delete events. Both delete events and download-progress events from onEvent find a suit by id in
 * mStickerSuits and redraw that row. Subscriptions collect in mCompositeDisposable until onDestroy
 * clears them and unregisters the listener.
 */
package com.lornevo.activities.manager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.manager.dummy.DummyContent;
import com.lornevo.activities.manager.dummy.NetStatus;
import com.lornevo.activities.manager.dummy.StickerConstant;
import com.lornevo.activities.manager.dummy.StickerDeleteEvent;
import com.lornevo.activities.manager.dummy.StickerListAdapter;
import com.lornevo.activities.manager.dummy.StickerViewModel;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.data.StickerSuit;
import com.lornevo.messagecenter.EventListener;
import com.lornevo.messagecenter.event.StickerSuitChangedEvent;
import com.lornevo.util.LogEx;
import com.obralia.ui.event.StickerDownloadUIManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.dradeza.CommandCenter;
import org.exception.MException;

/**
 * A fragment representing a list of Items.
 */
public class StickerFragment extends Fragment implements EventListener<StickerSuitChangedEvent> {

    /**
     * These are argument keys, and the key named URL holds the category id, not a URL.
     */
    private static final String TITLE = "mCategory";
    private static final String URL = "url";
    private static final String TAG = "StickerFragment";
    private String mCategory;
    private String mCategoryId;

    private OnListFragmentInteractionListener mListener;
    private StickerListAdapter mStickerListAdapter;
    private NewStickerShopActivity mActivity;
    private PagedList<StickerSuit> mStickerSuits;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public StickerFragment() {
    }

    /**
     * The framework recreates the fragment through the empty constructor, so newInstance puts both
     * values in the arguments, where onCreate can read them back.
     */
    public static StickerFragment newInstance(String category, String categoryId) {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, category);
        args.putString(URL, categoryId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mCategory stays null, and the adapter map and the activity map are
        // then keyed by null.
        if (getArguments() != null) {
            mCategory = getArguments().getString(TITLE);
            mCategoryId = getArguments().getString(URL);

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast needs a NewStickerShopActivity host, because its mPagedListSortedMap stores
        // each category's list across view rebuilds.
        mActivity = (NewStickerShopActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        // Registration comes before any list exists, so an event that arrives first finds
        // mStickerSuits null and findSuit returns -1.
        initListener();
        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            // An adapter made once per category is shared by every later view for that category,
            // so its submitted list outlives this view.
            mStickerListAdapter = StickerConstant.sAdapterHashMap.get(mCategory);
            if (mStickerListAdapter == null) {
                mStickerListAdapter = new StickerListAdapter(mCategory);
                StickerConstant.sAdapterHashMap.put(mCategory,mStickerListAdapter);
            }

            RecyclerView recyclerView = (RecyclerView) view;
            StickerViewModel model = ViewModelProviders.of(this).get(StickerViewModel.class);
            // The fetch starts only when the activity holds no list for the category, asking for
            // 20 suits from position 0. Each PagedList the observer delivers is stored in the
            // field and the activity map, then submitted.
            if (mActivity.mPagedListSortedMap.get(mCategory) == null) {
                model.getSticker(0,20,mCategory,mCategoryId).observe(this, stickerSuits -> {
                    Log.d(TAG, "onChanged: "+ stickerSuits);
                    mStickerSuits = stickerSuits;
                    mActivity.mPagedListSortedMap.put(mCategory,mStickerSuits);
                    mStickerListAdapter.submitList(stickerSuits);
                });
            }
            if (model.getLoadStatus() != null) {
                model.getLoadStatus().observe(this, status -> {
                    if (status!= null) {
                        NetStatus netStatus = status.getNetStatus();
                        switch (netStatus) {
                            case RUNNING:
                                break;
                            case SUCCESS:
                                break;
                            case FAILED:
                                break;
                        }
                    }
                });
            }
            recyclerView.setAdapter(mStickerListAdapter);
            // The list is read back from the activity map so that the lookups in findSuit and
            // findSuitDe search the same list the adapter shows, including a cached one on a
            // rebuilt view.
            if (mActivity != null) {
                mStickerSuits = mActivity.mPagedListSortedMap.get(mCategory);
                mStickerListAdapter.submitList(mStickerSuits);
            }
            // This subscription is disposed only in onDestroy, not when the view is destroyed, so
            // each view rebuild adds one more.
            Disposable subscribe = RxBus.create()
                    .toObservableE(StickerDeleteEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(stickerDeleteEvent -> {
                        int positon = findSuitDe(stickerDeleteEvent.getDeleteId(), -1);
                        if (positon != -1) {
                            // With no payload the whole row is rebound, unlike the progress update
                            // in onEvent.
                            mStickerListAdapter.notifyItemChanged(positon);
                        }

                    });
            mCompositeDisposable.add(subscribe);

        }
        return view;
    }

    /**
     * This runs each time the view is built; the module adds the fragment only once, and onDestroy
     * removes it. If registration fails, the exception is only printed and the fragment receives
     * no progress events.
     */
    private void initListener() {
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/registerEventListener", this, StickerSuitChangedEvent.class);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onEvent(List<StickerSuitChangedEvent> events) {
        // Each event in the batch gets its own main-thread task and its own disposable.
        for (StickerSuitChangedEvent event : events) {

            LogEx.d(TAG, "In StickerSuitListFragment CallBack " +
                    "categoryId= " + event.getCategoryId() +
                    " suitId= " + event.getSuitId() +
                    " proNum= " + event.getProNum());
            String suitId = event.getSuitId();
            // The search and notify are posted to the main thread because onEvent may be called
            // from another thread.
            Disposable subscribe = Observable.just(suitId).observeOn(AndroidSchedulers.mainThread()).subscribe(id -> {
                // findSuit also copies the current progress onto the matching suit. The same
                // number is then passed as the payload: a suit at index 3 with progress 40 gives
                // notifyItemChanged(3, 40), so the adapter can update only the progress part.
                int pos = findSuit(id, -1);
                Log.d(TAG, "onEvent: "+ "pos" + pos);
                Log.d(TAG, "onEvent: "+ StickerDownloadUIManager.getInstance().getProNumBySuitId(id));
                if (pos != -1) {
                    mStickerListAdapter.notifyItemChanged(pos, StickerDownloadUIManager.getInstance().getProNumBySuitId(id));
                }
            });
            mCompositeDisposable.add(subscribe);

        }
    }

    /**
     * Linear search by id that returns the first matching index, or the given index when nothing
     * matches or mStickerSuits is null. Null entries, which are PagedList placeholders not yet
     * loaded, are skipped.
     */
    private int findSuitDe(String id, int index) {
        int position = index;
        for (int i = 0; mStickerSuits != null && i < mStickerSuits.size(); i++) {
            if (mStickerSuits.get(i) == null) {
                continue;
            }
            if (mStickerSuits.get(i) == null) {
                continue;
            }
            if (mStickerSuits.get(i).getId().equals(id)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Same search as findSuitDe. On a match it also writes the progress from
     * StickerDownloadUIManager into the suit, so the rebound row reads the current value.
     */
    private int findSuit(String id, int index) {
        int position = index;
        for (int i = 0; mStickerSuits != null && i < mStickerSuits.size(); i++) {
            if (mStickerSuits.get(i) == null) {
                continue;
            }
            if (mStickerSuits.get(i) == null) {
                continue;
            }
            if (mStickerSuits.get(i).getId().equals(id)) {
                position = i;
                StickerSuit stickerSuit = mStickerSuits.get(i);
                if (stickerSuit != null) {
                    int proNumBySuitId = StickerDownloadUIManager.getInstance().getProNumBySuitId(id);
                    stickerSuit.setProgress(proNumBySuitId);
                }
                break;
            }
        }
        return position;

    }

    @Override
    public void onDestroyView() {
        // The adapter lives on in the static map, so it is detached here so that it no longer
        // feeds a destroyed view.
        View view = getView();
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing first disposes main-thread tasks still pending from onEvent, so none runs after
        // the fragment is gone.
        mCompositeDisposable.clear();
        try {
            CommandCenter.getInstance().executeCommand("/lornevo/IEventModule/unRegisterEventListener", this);
        } catch (MException e) {
            e.printStackTrace();
        }

    }

    /**
     * Listener for interactions with items in this list.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }
}
