/*
 * Shows a full-screen bottom sheet that lets the user pick up to eight people from a session's
 * participants and drill into groups to reach their users. Loading starts from the teid argument:
 * command results fill tempList, which is keyed by id, and then post a message to the handler. The
 * handler copies tempList into the sorted list that backs the adapter. Search filters list from
 * tempList, and taps on user rows add them to or remove them from selectionList. The Done button
 * hands selectionList to the registered OnSelectListener and closes the sheet.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;
import org.util.SortedMap;

/**
 * Requires a host that is an AppCompatActivity and expects to be built through newInstance so that
 * the teid argument is present.
 */
public class MemeberBottomChooseFragment extends BottomSheetDialogFragment {
    private RelativeLayout mSearchFrame;
    private RecyclerView mGroupNumberChooseListview;
    private AppCompatActivity mActivity;
    private android.widget.TextView mSearchBtn;
    private android.widget.EditText mSearchEdit;
    private android.widget.ImageView mSearchCancel;
    /**
     * Holds the rows on screen; the adapter keeps this same reference, so the code changes it in
     * place and never replaces it.
     */
    private List<ContactUserGroup> list = new ArrayList<>();
    /**
     * Holds the full current level, keyed by id, so that search can rebuild list from it and
     * duplicate ids collapse into one entry.
     */
    private SortedMap<String, ContactUserGroup> tempList = new SortedMap<>();
    private MemberChooseAdapter mChosseAdapter;
    /**
     * Message codes for the handler; the success code for participants is also reused after
     * sub-users load.
     */
    private static final int GETPARTICIPANTS_SUCCESS = 0;
    private static final int GETPARTICIPANTS_FAILED = 1;
    private SimpleUser loginer;
    private static final int GET_USERGROUPS_SUCCESS = 2;
    private static final int GET_USERGROUPS_FAILED = 3;
    private String mTeid;
    private android.widget.ProgressBar mPbLoading;
    private Toolbar mTl;
    private android.widget.TextView mTvSelectCounr;
    private android.widget.ImageView mBtnBack;
    private MaterialButton mBtnDone;
    /**
     * Command results can arrive off the UI thread, so they only post messages here. A Handler
     * built with no looper binds to the looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GETPARTICIPANTS_SUCCESS:
                    mPbLoading.setVisibility(View.GONE);
                    if (list != null) {
                        list.clear();
                        // Copies every entry of tempList, so any search filter typed earlier no
                        // longer applies after a reload.
                        list.addAll(tempList.values());
                        Collections.sort(list, ContactUserGroups);
                        mChosseAdapter.notifyDataSetChanged();
                    }
                    break;
                case GETPARTICIPANTS_FAILED:
                    mPbLoading.setVisibility(View.GONE);
                    String msgs = (String) msg.obj;
                    Toast.makeText(getActivity(), msgs, Toast.LENGTH_LONG).show();
                    break;
                // Subgroups are already in tempList at this point, so this step chains the user
                // request for the same group, reading the ids carried in the message Bundle; its
                // result posts GETPARTICIPANTS_SUCCESS to refresh the list.
                case GET_USERGROUPS_SUCCESS:
                    Bundle data = msg.getData();
                    String groupId = data.getString("groupId");
                    String parentCRID = data.getString("parentCRID");
                    getSubUsers(groupId, parentCRID);
                    mPbLoading.setVisibility(View.GONE);
                    break;
                case GET_USERGROUPS_FAILED:
                    mPbLoading.setVisibility(View.GONE);
                    String message = (String) msg.obj;
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    //可以选择的最大数量
    private int canSelectCount = 8;


    /**
     * Holds the chosen users in tap order; it is cleared on Done, on Back and on dismiss.
     */
    private ArrayList<ContactUserGroup> selectionList = new ArrayList<>();
    /**
     * Compares only the first character of each upper-cased name. For example, "bob" against
     * "Alice" gives 'B' minus 'A', which is 1, so Alice sorts first. Names that share a first
     * letter compare as 0 and keep their previous order, because Collections.sort is stable.
     */
    private Comparator<ContactUserGroup> ContactUserGroups = (o1, o2) -> o1.getName().toUpperCase().charAt(0) - o2.getName().toUpperCase().charAt(0);
    private OnSelectListener mOnSelectListener;
    private BottomSheetBehavior<View> mSheetBehavior;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies a full-screen theme with no title bar to the sheet dialog.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other kind of
        // Context.
        mActivity = (AppCompatActivity) context;
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTeid = arguments.getString("teid");
        }
    }

    /**
     * 关闭对话框
     */
    public void doclick(View view) {
        mSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Stores teid in the arguments Bundle, which the framework keeps across re-creation; onAttach
     * reads it back.
     */
    public static MemeberBottomChooseFragment newInstance(String teid) {
        MemeberBottomChooseFragment memeberChooseFragment = new MemeberBottomChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putString("teid", teid);
        memeberChooseFragment.setArguments(bundle);
        return memeberChooseFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.member_choose_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The current user must be set before initData, because both result handlers compare ids
        // against loginer.
        loginer = com.lornevo.runtime.Runtime.getInstance().getCurrentUser();
        initView(view);
        initEvent();
        initListView();
        initData();
    }

    private void initData() {
        mPbLoading.setVisibility(View.VISIBLE);
        getParticipants(mTeid);
    }

    /**
     * 获取群组参与者信息
     *
     * @param teid
     */
    private void getParticipants(String teid) {
        // Asks for the session's details by teid. The result listener parses the participants into
        // tempList and then signals the handler.
        Command command = Command.create("/lornevo/ISessionModule/getDetailTeById", teid);
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success:
                    TopicEntity teinfo = (TopicEntity) result.getResult();
                    SortedMap<String, ContactUserGroup> participants =
                            DataUtil.sortTeAndUeParticipantsByLetter(teinfo.getParticipants(), teinfo.getAdmins(), null);
                    // tempList is cleared only when the new result has entries; an empty result
                    // leaves the earlier entries in place.
                    if (participants != null && participants.size() > 0) {
                        if (tempList != null && tempList.size() > 0) {
                            tempList.clear();
                        }
                        for (int i = 0; i < participants.size(); i++) {
                            ContactUserGroup contactUserGroup = participants.get(i);
                            // Keys each entry by id, so a later entry with the same id replaces
                            // the earlier one.
                            tempList.put(contactUserGroup.getId(), contactUserGroup);
                        }
                    }
                    //去除当前登录者自己
                    if (tempList.containsKey(loginer.getId())) {
                        // Removes the logged-in user so that the user cannot select themselves.
                        tempList.remove(loginer.getId());
                    }
                    handler.sendEmptyMessage(GETPARTICIPANTS_SUCCESS);
                    break;
                case Failed:
                    Message message = handler.obtainMessage();
                    message.obj = result.getError().getMessage();
                    message.what = GETPARTICIPANTS_FAILED;
                    handler.sendMessage(message);
                    break;
            }
        });
        try {
            // sendCommand can throw MException before any result arrives. That case posts the same
            // failure message, so the progress bar still hides and a toast shows the error.
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.obj = e.getMessage();
            message.what = GETPARTICIPANTS_FAILED;
            handler.sendMessage(message);
        }
    }


    /**
     * 初始化LisView
     */
    private void initListView() {
        // Shares the list reference with the adapter, so the code elsewhere only has to mutate
        // list and call notifyDataSetChanged.
        mChosseAdapter = new MemberChooseAdapter(list, getContext());
        mChosseAdapter.addOnSelectionListener(new MemberChooseAdapter.OnSelectionListener() {
            /**
             * 点击条目
             * @param contactUserGroup 当前条目信息
             * @param view 当前条目点击的view
             * @param position 点击的条目位置
             */
            @Override
            public void onClick(ContactUserGroup contactUserGroup, View view, int position) {
                // User rows toggle selection, while every other row type is treated as a group to
                // open.
                if (contactUserGroup.getType() == ContactUserGroup.VIEWTYPE_USER) {
                    //是一个人  先判断是否已经选中过，如果选中过就要取消选中
                    if (selectionList.contains(contactUserGroup)) {
                        //点击时如果已选中,则取消选中
                        selectionList.remove(contactUserGroup);
                        mChosseAdapter.select(false, position);
                        mTvSelectCounr.setText(String.format("Selected :%d", selectionList.size()));
                    } else {
                        //将此条目添加到选中列表中
                        //判断是否已经超过最大选择数量
                        if (canSelectCount <= selectionList.size()) {
                            Toast.makeText(getActivity(), String.format(getResources().getString(R.string.selection_limiter_pix), selectionList.size()), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            selectionList.add(contactUserGroup);
                            mChosseAdapter.select(true, position);
                        }
                    }
                    // Both the add and remove paths reach this point and refresh the count text
                    // and the Done label from string resources.
                    mTvSelectCounr.setText(String.format(getString(R.string.select_count), selectionList.size()));
                    mBtnDone.setText(String.format(getString(R.string.select_submit), selectionList.size()));
                } else {
                    //是一个组 点击之后，加载下级列表
                    if (tempList != null && tempList.size() > 0) {
                        // Clearing tempList replaces the current level, so the list shows only the
                        // group's subgroups and, after the chained request, its users.
                        tempList.clear();
                    }
                    mPbLoading.setVisibility(View.VISIBLE);
                    getSubUserGroups(contactUserGroup.getId(), contactUserGroup.getCompanyRelation());
                }
            }

            @Override
            public void onLongClick(ContactUserGroup contactUserGroup, View view, int position) {

            }
        });
        mGroupNumberChooseListview.setLayoutManager(new LinearLayoutManager(getContext()));
        mGroupNumberChooseListview.setAdapter(mChosseAdapter);
    }

    private void initEvent() {
//启动搜索
        mSearchBtn.setOnClickListener(v -> {
            // Filters on the trimmed text and then hides the keyboard.
            doSearchLogical(mSearchEdit.getText().toString().trim());
            Utils.hideSoftKeyboard(getActivity());
        });
        mSearchCancel.setOnClickListener(view -> {
            // Setting empty text fires afterTextChanged, which hides this button and reruns the
            // search with "", restoring every entry of tempList.
            mSearchEdit.setText("");
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String editString = mSearchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(editString)) {
                    mSearchCancel.setVisibility(View.GONE);
                } else {
                    mSearchCancel.setVisibility(View.VISIBLE);
                }
                // Filters on every edit, so results follow the text as it is typed.
                doSearchLogical(editString);
            }
        });
        mSearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(mSearchEdit.getText())) {
                    doSearchLogical(mSearchEdit.getText().toString().trim());
                }
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
            }
            // Returning false leaves the action unconsumed, so the default handling of the editor
            // action still runs.
            return false;
        });
        //点击完成按钮时，将选中的信息返回
        mBtnDone.setOnClickListener(v -> {
            // mOnSelectListener must be set before Done is tapped. The listener receives this same
            // ArrayList, which is cleared right after the call returns, so a listener has to copy
            // any entries it keeps.
            mOnSelectListener.onSelectComplete(selectionList);
            selectionList.clear();
            dismiss();
        });
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {
        mSearchFrame = (RelativeLayout) view.findViewById(R.id.search_frame);
        this.mSearchBtn = (TextView) view.findViewById(com.lornevo.cchat.R.id.search_btn);
        this.mSearchEdit = (EditText) view.findViewById(com.lornevo.cchat.R.id.search_edit);
        this.mSearchCancel = (ImageView) view.findViewById(com.lornevo.cchat.R.id.search_cancel);
        mGroupNumberChooseListview = (RecyclerView) view.findViewById(com.lornevo.cchat.R.id.group_number_choose_listview);
        // The cancel icon stays hidden until the search text is non-empty.
        mSearchCancel.setVisibility(View.GONE);
        mTl = (Toolbar) view.findViewById(com.lornevo.cchat.R.id.tl);
        mTvSelectCounr = (TextView) view.findViewById(com.lornevo.cchat.R.id.tv_select_counr);
        mPbLoading = (ProgressBar) view.findViewById(com.lornevo.cchat.R.id.pb_loading);
        mBtnBack = (ImageView) view.findViewById(com.lornevo.cchat.R.id.btn_back);
        mBtnDone = (MaterialButton) view.findViewById(com.lornevo.cchat.R.id.btn_done);
        // Closes the sheet and drops the current selection.
        mBtnBack.setOnClickListener(v -> {
            dismiss();
            selectionList.clear();
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every way of closing the sheet empties the selection, so reopening it starts with
        // nothing chosen.
        selectionList.clear();
    }

    /**
     * 执行搜索逻辑
     *
     * @param searchString 关键词
     */
    private void doSearchLogical(String searchString) {
        // Rebuilds list from tempList on each call. An empty searchString matches everything,
        // because contains("") is true.
        list.clear();
        for (int i = 0; i < tempList.size(); i++) {

            ContactUserGroup contactUserGroup = tempList.get(i);
            // Matches the text ignoring case by comparing the lower-cased forms and also the
            // upper-cased forms.
            if ((contactUserGroup.getName().toLowerCase().contains(searchString.toLowerCase()) || contactUserGroup.getName().toUpperCase().contains(searchString.toUpperCase()))) {
                list.add(contactUserGroup);
            }
        }
        //排序
        Collections.sort(list, ContactUserGroups);
        mChosseAdapter.notifyDataSetChanged();
    }


    /**
     * 获取用户组中的信息
     *
     * @param id
     * @param companyRelation
     */
    private void getSubUserGroups(String id, String companyRelation) {
        // Fetches the subgroups of the tapped group, passing 0, Integer.MAX_VALUE - 1 and the
        // group's companyRelation along with its id.
        Command command = Command.create("/lornevo/ISessionModule/getSubUserGroups", id, 0, Integer.MAX_VALUE - 1, companyRelation);
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success:
                    SortedMap groups = (SortedMap) (result.getResult());
                    // Adds the returned map into tempList, which the tap handler has already
                    // cleared, without converting its entries.
                    tempList.putAll(groups);
                    Message message = handler.obtainMessage();
                    Bundle bundle = new Bundle();
                    // The ids travel in the message Bundle so the handler can start getSubUsers
                    // for the same group.
                    bundle.putString("groupId", id);
                    bundle.putString("parentCRID", companyRelation);
                    message.what = GET_USERGROUPS_SUCCESS;
                    message.setData(bundle);
                    handler.sendMessage(message);
                    break;
                case Failed:
                    Message message1 = handler.obtainMessage();
                    message1.what = GET_USERGROUPS_FAILED;
                    message1.obj = result.getError().getMessage();
                    handler.sendMessage(message1);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            Message message = handler.obtainMessage();
            message.what = GET_USERGROUPS_FAILED;
            message.obj = e.getMessage();
            handler.sendMessage(message);
        }
    }

    /**
     * Receives the chosen users when Done is tapped.
     */
    public interface OnSelectListener {
        void onSelectComplete(ArrayList<ContactUserGroup> selectionList);
    }

    public void setOnSelectListener(OnSelectListener mOnSelectListener) {
        this.mOnSelectListener = mOnSelectListener;
    }

    /**
     * 获取子用户信息
     */
    private void getSubUsers(String accountId, String parentCRID) {
        // Fetches the users directly under a group; a successful result reuses the participants
        // success code so the list is rebuilt the same way.
        Command command = Command.create("/lornevo/ISessionModule/getSubUsers", accountId, 0, Integer.MAX_VALUE - 1, false, false, parentCRID);
        command.addOnCommandResultListener(result -> {
            switch (result.getResultType()) {
                case Success:
                    SortedMap users = (SortedMap) result.getResult();
                    for (int i = 0; i < users.size(); i++) {
                        // Each result entry is cast to ContactUser and wrapped as a user-type
                        // ContactUserGroup, so the adapter and the tap handler treat it as a
                        // selectable person.
                        ContactUser cu = (ContactUser) users.get(i);
                        // Skips the logged-in user, as getParticipants does for the first level.
                        if (!TextUtils.equals(cu.getId(), loginer.getId())) {
                            //不是我自己的时候才添加到通讯录中
                            ContactUserGroup cug = new ContactUserGroup();
                            cug.setId(cu.getId());
                            cug.setType(ContactUserGroup.VIEWTYPE_USER);
                            cug.setName(cu.getName());
                            cug.setIcon(cu.getIcon());
                            // Adds to the subgroups already stored, so one group level shows both
                            // its subgroups and its users.
                            tempList.put(cug.getId(), cug);
                        }
                    }
                    handler.sendEmptyMessage(GETPARTICIPANTS_SUCCESS);
                    break;
                case Failed:
                    Message message = handler.obtainMessage();
                    message.what = GETPARTICIPANTS_FAILED;
                    message.obj = result.getError().getMessage();
                    handler.sendMessage(message);
                    break;
            }
        });
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            // A send failure uses the participants failure code, which hides the progress bar and
            // shows the exception message as a toast.
            Message message = handler.obtainMessage();
            message.what = GETPARTICIPANTS_FAILED;
            message.obj = e.getMessage();
            handler.sendMessage(message);
        }
    }
}
