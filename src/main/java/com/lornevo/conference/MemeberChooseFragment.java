/*
 * Shows a full-screen dialog where the user picks up to a set number of contacts and hands the
 * picks to an OnSelectListener. Entries are loaded into tempList, a cache keyed by id. They come
 * either from a query of every user group (when the session id is "ALL") or from the session's
 * participants. list, the adapter's backing list, is refilled and sorted from that cache on each
 * load, search or group drill-down. Command callbacks post Messages to handler, which hides the
 * spinner, refreshes the adapter or chains the next request. onViewCreated must bind views and
 * build the adapter before initData runs, because the load callbacks touch both.
 */
package com.lornevo.conference;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.webrtc_conference.WebRTCConferenceService;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.google.android.material.button.MaterialButton;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

public class MemeberChooseFragment extends DialogFragment {

    private static final String TAG = "MemeberChooseFragment";
    /**
     * Message codes for handler; GET_USERGROUPS_SUCCESS starts a second request rather than ending
     * one.
     */
    private static final int GETPARTICIPANTS_SUCCESS = 0;
    private static final int GETPARTICIPANTS_FAILED = 1;
    private static final int GET_USERGROUPS_SUCCESS = 2;
    private static final int GET_USERGROUPS_FAILED = 3;
    private RelativeLayout mSearchFrame;
    private TextView mSearchBtn;
    private EditText mSearchEdit;
    private ImageView mSearchCancel;
    private RecyclerView mGroupNumberChooseListview;
    private Toolbar mTl;
    private TextView mTvSelectCounr;
    private String mTeid;
    private ProgressBar mPbLoading;
    private ImageView mBtnBack;
    /**
     * Rows currently shown by the adapter; it is the same instance passed to MemberChooseAdapter,
     * so it is mutated in place and never reassigned.
     */
    private List<ContactUserGroup> list = new ArrayList<>();
    /**
     * Cache of every loaded entry keyed by id, so a repeated id replaces the earlier entry; search
     * filters from here into list.
     */
    private SortedMap<String, ContactUserGroup> tempList = new SortedMap<>();
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private MemberChooseAdapter mChosseAdapter ;
    
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment and handleMessage runs there; command results are routed through it instead of
     * touching views directly.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case GETPARTICIPANTS_SUCCESS:
                    mPbLoading.setVisibility(View.GONE);
                    // Rebuilds the visible rows from the whole cache, which also drops any active
                    // search filter.
                    if(list != null){
                        list.clear();
                        list.addAll(tempList.values());
                        Collections.sort(list,ContactUserGroups);
                        mChosseAdapter.notifyDataSetChanged();
                    }
                    break;
                case GETPARTICIPANTS_FAILED:
                case GET_USERGROUPS_FAILED:
                    mPbLoading.setVisibility(View.GONE);
                    String errorMsg = (String) msg.obj;
                    if (getActivity() != null) Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    break;
                case GET_USERGROUPS_SUCCESS:
                    // Carries the group id and company relation from getSubUserGroups so the user
                    // fetch for the same group can follow.
                    Bundle data = msg.getData();
                    String groupId = data.getString("groupId");
                    String parentCRID = data.getString("parentCRID");
                    getSubUsers(groupId,parentCRID);
                    // Keeps the spinner shown because a second request is still pending.
                    mPbLoading.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
    /**
     * Selection limit; it applies only when no arguments bundle exists, since a bundle without
     * "selectCount" falls back to 3.
     */
    private int canSelectCount = 8;
    private MaterialButton mBtnDone;
    private AppCompatActivity mActivity;
    private SimpleUser loginer;
    
    
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (AppCompatActivity) context;
        Bundle bundle = getArguments();
        if (bundle != null){
            mTeid = bundle.getString("teid");
            // newInstance always stores both keys, so the fallback matters only for arguments
            // built elsewhere.
            canSelectCount = bundle.getInt("selectCount", 3);
        }
    }
    
    /**
     * Users picked so far, in tap order; shared by the tap handler, the Done button and every
     * dismiss path.
     */
    private ArrayList<ContactUserGroup> selectionList = new ArrayList<>();
    
    private OnSelectListener mOnSelectListener;
    
    
    public interface OnSelectListener{
        void onSelectComplete(ArrayList<ContactUserGroup> selections);
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,R.style.DialogFullScreen);
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        // requestFeature must run before super.onActivityCreated, which installs the dialog's
        // content view; the window rejects feature requests after content has been set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(),R.color.main_text_color));
        
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        return inflater.inflate(R.layout.member_choose_fragment, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The current user is kept so both participant loads can leave them out of the list.
        loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
        initView(view);
        initEvent();
        initListView();
        initData();
        
    }
    
    public static MemeberChooseFragment newInstance(String teId, int selectCount){
        MemeberChooseFragment memeberChooseFragment = new MemeberChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("teid", teId);
        bundle.putInt("selectCount", selectCount);
        memeberChooseFragment.setArguments(bundle);
        return  memeberChooseFragment;
    }
    
    private void initData(){
        // "ALL" selects a REST query of every user group; any other value is treated as a session
        // id resolved through the command center. mTeid must be non-null here.
        if(mTeid.equals("ALL")){
            Disposable disposable = NetClient.create(WebRTCConferenceService.class).queryAllUser()
                                             .compose(RxHelper.applySchedulers())
                                             .doOnSubscribe(dis -> mPbLoading.setVisibility(View.VISIBLE))
                                             .doFinally(() -> mPbLoading.setVisibility(View.GONE))
                                             .subscribe(resp -> {
                                                 Logger.t(TAG).d("query all user:" + String.valueOf(resp));
                                                 // Only code 1 updates the rows; other codes are just
                                                 // logged and the list stays as it was.
                                                 if (resp.getCode() == 1) {
                                                     if(list != null){
                                                         list.clear();
                                                         list.addAll(resp.getUserGroups());
                                                         // The cache is refilled too, so later searches
                                                         // filter the full result rather than an empty map.
                                                         tempList.clear();
                                                         for (ContactUserGroup item : list) {
                                                             tempList.put(item.getId(), item);
                                                         }
                                                         Collections.sort(list,ContactUserGroups);
                                                         mChosseAdapter.notifyDataSetChanged();
                                                     }
                                                 }
                                             }, e -> Logger.t(TAG).e(e, "query all user error"));
            mCompositeDisposable.add(disposable);
        }else{
            // Spinner is hidden again by the handler on success or failure.
            mPbLoading.setVisibility(View.VISIBLE);
            getParticipants(mTeid);
        }
    }
    
    /**
     * 获取会话参与者（不含当前用户）
     */
    private void getParticipants(String teId){
        Command command = Command.create("/lornevo/ISessionModule/getDetailTeById", teId);
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success:{
                    TopicEntity topic = (TopicEntity) result.getResult();
                    // Participants and admins are merged and grouped by the utility; the third
                    // argument is passed as null.
                    SortedMap<String, ContactUserGroup> tempMap = DataUtil.sortTeAndUeParticipantsByLetter(
                            topic.getParticipants(), topic.getAdmins(), null);
                    // The old cache is cleared only when the new result has entries, so an empty
                    // result leaves earlier entries in place.
                    if(tempMap != null && tempMap.size() > 0){
                        if(tempList != null && tempList.size() > 0){
                            tempList.clear();
                        }
                        // The map is read by position, and its entries are copied into tempList
                        // keyed by id.
                        for(int i = 0; i < tempMap.size() ; i++){
                            ContactUserGroup item = tempMap.get(i);
                            tempList.put(item.getId(),item);
                        }
                    }
                    // Removing the current user keeps them from selecting themselves.
                    if(tempList.containsKey(loginer.getId())){
                        tempList.remove(loginer.getId());
                    }
                    handler.sendEmptyMessage(GETPARTICIPANTS_SUCCESS);
                    break;
                }
                case Failed: {
                    Message message = handler.obtainMessage();
                    message.obj = result.getError().getMessage();
                    message.what = GETPARTICIPANTS_FAILED;
                    handler.sendMessage(message);
                    break;
                }
            }
        });
        // A failure to send takes the same path as a Failed result, so the spinner is hidden and
        // the error is toasted.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.obj = e.getMessage();
            message.what = GETPARTICIPANTS_FAILED;
            handler.sendMessage(message);
        }
    }
    
    
    private void initListView(){
        mChosseAdapter =  new MemberChooseAdapter(list, getContext());
        mChosseAdapter.addOnSelectionListener(new MemberChooseAdapter.OnSelectionListener(){
            @Override
            public void onClick(ContactUserGroup item, View view, int position){
                // type 10: a user; anything else is a group that is opened
                if(item.getType() == ContactUserGroup.VIEWTYPE_USER){
                    // Tapping a selected user deselects it; the label text set in this branch is
                    // replaced by the select_count text after the branch.
                    if(selectionList.contains(item)){
                        selectionList.remove(item);
                        mChosseAdapter.select(false,position);
                        mTvSelectCounr.setText(String.format("Selected :%d",selectionList.size()));
                    }else{
                        // With a limit of 3 and three users picked, a fourth tap only shows the
                        // toast and returns, leaving labels and selection unchanged.
                        if(canSelectCount <= selectionList.size()){
                            Toast.makeText(getActivity(), String.format(getResources().getString(R.string.selection_limiter_pix), selectionList.size()), Toast.LENGTH_SHORT)
                                 .show();
                            return;
                        }
                        selectionList.add(item);
                        mChosseAdapter.select(true,position);
                    }
                    mTvSelectCounr.setText(String.format(getString(R.string.select_count),selectionList.size()));
                    mBtnDone.setText(String.format(getString(R.string.done_show), selectionList.size(), canSelectCount));
                }else{
                    // Opening a group clears the cache so the group's children replace the current
                    // entries; the visible rows stay until the refresh message arrives.
                    if(tempList != null && tempList.size() > 0){
                        tempList.clear();
                    }
                  mPbLoading.setVisibility(View.VISIBLE);
                  // Starts a chain: sub groups are fetched first, and on success the handler
                  // requests the group's users, both merging into tempList before one refresh.
                  getSubUserGroups(item.getId(),item.getCompanyRelation());
                }
            }
            
            @Override
            public void onLongClick(ContactUserGroup item, View view, int position){
                
            }
        });
        mGroupNumberChooseListview.setLayoutManager(new LinearLayoutManager(getContext()));
        mGroupNumberChooseListview.setAdapter(mChosseAdapter);
    }
    
    private void initEvent(){
        mSearchBtn.setOnClickListener(view -> {
            doSearchLogical(mSearchEdit.getText().toString().trim());
            Utils.hideSoftKeyboard(getActivity());
        });
        
        // Setting empty text fires afterTextChanged, which hides this icon and refilters the
        // cache.
        mSearchCancel.setOnClickListener(view -> mSearchEdit.setText(""));
        
        mSearchEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
                
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                
            }
            
            @Override
            public void afterTextChanged(Editable s){
                // Every edit refilters immediately, so the search button and IME action only
                // repeat the same filter.
                String editString = mSearchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(editString)) {
                    mSearchCancel.setVisibility(View.GONE);
                } else {
                    mSearchCancel.setVisibility(View.VISIBLE);
                }
                doSearchLogical(editString);
            }
        });
        
        mSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(mSearchEdit.getText())) {
                    doSearchLogical(mSearchEdit.getText().toString().trim());
                } 
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
            }
            // Returning false leaves the editor's default action handling in place.
            return false;
        });
        
        mBtnDone.setOnClickListener(view -> {
            // Done does nothing with no selection. The listener receives the live selectionList,
            // which is cleared right after the call, so a receiver that keeps the entries must
            // copy them during onSelectComplete. The listener must be set before Done is pressed,
            // because it is called without a check.
            if(selectionList.size() > 0){
                mOnSelectListener.onSelectComplete(selectionList);
                selectionList.clear();
                dismiss();
            }
        });
    }
    
    private void initView(View view){
        mSearchFrame = (RelativeLayout) view.findViewById(R.id.search_frame);
        mSearchBtn = (TextView) view.findViewById(com.lornevo.cchat.R.id.search_btn);
        mSearchEdit = (EditText) view.findViewById(com.lornevo.cchat.R.id.search_edit);
        mSearchCancel = (ImageView) view.findViewById(com.lornevo.cchat.R.id.search_cancel);
        mGroupNumberChooseListview = (RecyclerView) view.findViewById(com.lornevo.cchat.R.id.group_number_choose_listview);
        mSearchCancel.setVisibility(View.GONE);
        mTl =  (Toolbar) view.findViewById(com.lornevo.cchat.R.id.tl);
        mTvSelectCounr = (TextView) view.findViewById(com.lornevo.cchat.R.id.tv_select_counr);
        mPbLoading = (ProgressBar) view.findViewById(com.lornevo.cchat.R.id.pb_loading);
        mBtnBack = (ImageView) view.findViewById(com.lornevo.cchat.R.id.btn_back);
        mBtnDone = (MaterialButton) view.findViewById(com.lornevo.cchat.R.id.btn_done);
        // Initial label shows only the limit; the tap handler later rewrites it with the count and
        // the limit.
        mBtnDone.setText(String.format(getString(R.string.done), canSelectCount));
        mTl.setNavigationIcon(R.drawable.actionbar_back);
        // Both back controls dismiss and clear the selection; onDismiss clears it as well.
        mTl.setNavigationOnClickListener(v -> {
            dismiss();
            selectionList.clear();
        });
        mBtnBack.setOnClickListener(v -> {
            dismiss();
            selectionList.clear();
        });
    }
    
    @Override
    public void onDismiss(@NonNull DialogInterface dialog){
        super.onDismiss(dialog);
        // Disposing the pending "ALL" query stops its callbacks from touching the spinner and
        // adapter after the dialog closes.
        mCompositeDisposable.clear();
        selectionList.clear();
    }
    
    /**
     * 组织联系人排序方法
     */
    private Comparator<ContactUserGroup> ContactUserGroups = new Comparator<ContactUserGroup>(){
        @Override
        public int compare(ContactUserGroup o1, ContactUserGroup o2){
            // Compares only the upper-cased first letter. For example, "alice" and "Bob" give
            // 'A'(65) − 'B'(66) = −1, so alice sorts first. "Bob" and "bill" give 0 and keep their
            // relative order, because Collections.sort is stable.
            return o1.getName().toUpperCase().charAt(0) - o2.getName().toUpperCase().charAt(0);
        }
    };
    
    /**
     * Rebuilds the visible rows from the cache using case-insensitive substring matching. For
     * example, "AN" matches "Dan" through the lower-cased check.
     */
    private void doSearchLogical(String searchString){
        list.clear();
        for (int i = 0; i < tempList.size(); i++) {
            ContactUserGroup item = tempList.get(i);
            if(item.getName().toLowerCase().contains(searchString.toLowerCase())
                    || item.getName().toUpperCase().contains(searchString.toUpperCase())){
                list.add(item);
                
            }
        }
        Collections.sort(list,ContactUserGroups);
        mChosseAdapter.notifyDataSetChanged();
    }
    
    private void getSubUserGroups(String id, String parentCrid){
        Command command = Command.create("/lornevo/ISessionModule/getSubUserGroups", id, 0, Integer.MAX_VALUE - 1,parentCrid);
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success:
                    SortedMap<String,ContactUserGroup> sortedMap = (SortedMap<String,ContactUserGroup>)result.getResult();
                    // Sub groups are merged into the cache that the group click just cleared; the
                    // users are added by the follow-up request.
                    tempList.putAll(sortedMap);
                    Message msg = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("groupId", id);
                    bundle.putString("parentCRID", parentCrid);
                    msg.what = GET_USERGROUPS_SUCCESS;
                    msg.setData(bundle);
                    // The chained user request is started from the handler, not here, so it begins
                    // on the handler's thread.
                    handler.sendMessage(msg);
                    break;
                case Failed:
                    Message msg1 = handler.obtainMessage();
                    msg1.what = GET_USERGROUPS_FAILED;
                    msg1.obj = result.getError().getMessage();
                    handler.sendMessage(msg1);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message msg = handler.obtainMessage();
            msg.what = GET_USERGROUPS_FAILED;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
    }
    
    public void setOnSelectListener(OnSelectListener listener){
        this.mOnSelectListener = listener;
    }
    
    private void getSubUsers(String id,String parentCrid){
            Command command = Command.create("/lornevo/ISessionModule/getSubUsers", id, 0, Integer.MAX_VALUE - 1, false, false, parentCrid);
            command.addOnCommandResultListener(result -> {
                switch (result.getResultType()) {
                    case Success:
                        SortedMap<String, ContactUser> sortedMap = (SortedMap<String, ContactUser>) result.getResult();
                        for (int i = 0; i < sortedMap.size(); i++) {
                            ContactUser contactUser = sortedMap.get(i);
                            // Each user except the current one is wrapped as a user-type
                            // ContactUserGroup, so the adapter and the selection logic treat these
                            // users like session participants.
                            if(!TextUtils.equals(contactUser.getId(), loginer.getId())){
                                ContactUserGroup contactUserGroup = new ContactUserGroup();
                                contactUserGroup.setId(contactUser.getId());
                                contactUserGroup.setType(ContactUserGroup.VIEWTYPE_USER);
                                contactUserGroup.setName(contactUser.getName());
                                contactUserGroup.setIcon(contactUser.getIcon());
                                tempList.put(contactUserGroup.getId(), contactUserGroup);
                            }
                        }
                        // Reuses the participants success code, so the rebuilt cache is copied
                        // into the visible rows and sorted.
                        handler.sendEmptyMessage(GETPARTICIPANTS_SUCCESS);
                        break;
                    case Failed:
                        Message msg = handler.obtainMessage();
                        msg.what = GETPARTICIPANTS_FAILED;
                        msg.obj = result.getError().getMessage();
                        handler.sendMessage(msg);
                        break;
                }
            });
            try {
                CommandCenter.getInstance().sendCommand(command);
            } catch (MException e) {
                Message msg = handler.obtainMessage();
                msg.what = GETPARTICIPANTS_FAILED;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }
    }
    
}
