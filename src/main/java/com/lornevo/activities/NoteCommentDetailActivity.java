/*
 * Shows the text of a single note comment as one list row, fetched by id through the command
 * center, with optional search-keyword highlighting. onActivityCreate reads the comment id, user
 * id and search key from the intent, builds the list and adapter, then initData opens a cancelable
 * loading dialog and sends the comment and highlight-key commands. Their result listeners write
 * into shared fields (comment, hightlisthKeyList) and post messages. MyHandler dismisses the
 * dialog, appends the content or shows an error toast, and refreshes the adapter. Tapping the row
 * opens the full note of the loaded comment.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.ui.adapter.CommentTextAdapter;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.LogEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class NoteCommentDetailActivity extends BaseNewActivity {


    private static final String TAG = "NoteCommentDetailActi";
    private CommentTextAdapter adapter;
    private List<String> list;//存放评论内容

    private NoteComment comment;//评论信息
    private String teId;//te用户id
    private String searchKey;//搜索关键字
    private String commentId;//评论id
    /**
     * The adapter keeps this same instance from initListView. Keys appended later by the search
     * listener show up on the next notifyDataSetChanged, so this field must not be reassigned.
     */
    private List<String> hightlisthKeyList = new ArrayList<>();

    /**
     * Values of Message.what that MyHandler switches on. They must stay distinct.
     */
    private final static int GETCOMMENT_SUCCESSED = 0;
    private final static int GETCOMMENT_FAILED = 1;
    private final static int GET_HIGHTLIGHTKEY_SUCCESS = 2;
    /**
     * Built in the field initializer, so it already exists when initListView passes it to the
     * adapter and when the command listeners post to it.
     */
    private MyHandler handler = new MyHandler(this);


    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        // Android requires window features to be requested before setContentView, so this order
        // must hold.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.fulltext_ex);
        initActionBar();

        // Any extra may be absent and read as null. A null or empty searchKey just skips the
        // highlight request.
        teId = getIntent().getStringExtra("teId");
        commentId = getIntent().getStringExtra("commentId");
        searchKey = getIntent().getStringExtra("searchKey");

        initListView();
        initData();
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setTitle("");
        }
    }

    private void initListView() {
        list = new ArrayList<String>();
        ListView listView = (ListView) findViewById(R.id.fulltext_list);
        // The adapter wraps the same list that the GETCOMMENT_SUCCESSED branch appends to.
        adapter = new CommentTextAdapter(this, handler, list);
        adapter.setHighlightKeys(hightlisthKeyList);
        listView.setAdapter(adapter);
        // Opens the full note, passing the note id taken from the comment loaded by getComment and
        // the same teId.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra("noteMsgId", comment.getNoteId());
            intent.putExtra("teId", teId);
            intent.setClass(NoteCommentDetailActivity.this, NoteDetailActivity.class);
            startActivity(intent);
        });
    }

    private void initData() {
        // The dialog is shown before the commands are sent, so cancelling it can abort them. Only
        // the comment request's outcome dismisses it; the highlight request never does.
        showLoadingDialog();
        getComment(commentId);
        getHightlightKeys(searchKey, teId);
    }

    protected void showLoadingDialog() {
        ProgressDialogUtil.showLoading(this, (dialog) -> {
            // Cancelling the dialog cancels every command whose path matches "/lornevo/.*", which
            // covers both requests sent from this screen.
            CommandCenter.getInstance().cancelCommand("/lornevo/.*");
            dialog.dismiss();
        });
    }


    public void getHightlightKeys(String searchKey, String teId) {
        LogEx.d(TAG, "getHightlightKeys() called with: searchKey = [" + searchKey + "], teId = [" + teId + "]");
        // With no search key, no command is sent and the key list stays empty, so nothing is
        // highlighted.
        if (searchKey == null || searchKey.length() <= 0) {
            return;
        }

        Command search = Command.create("/lornevo/ISessionModule/SearchHightLightKey", searchKey, teId);
        search.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult commandResult) {
                CommandResult.ResultType resultType = commandResult.getResultType();
                switch (resultType) {
                    case Success:
                        // The result is treated as a List<String> and appended rather than
                        // replacing the list, so repeated calls accumulate keys.
                        List<String> list = (List<String>) commandResult.getResult();
                        hightlisthKeyList.addAll(list);
                        handler.sendEmptyMessage(GET_HIGHTLIGHTKEY_SUCCESS);
                        break;
                    // Any outcome other than Success is dropped silently; the comment still shows,
                    // without highlights.
                    default:
                        break;
                }
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(search);
        } catch (MException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取评论
     */
    private void getComment(String commentId) {

        LogEx.d(TAG, "getComment() called with: commentId = [" + commentId + "]");

        // The comment id is the command's only argument.
        Command command = Command.create("/lornevo/INoteModule/getNoteComment", commentId);
        command.addOnCommandResultListener(new Command.OnCommandResultListener() {
            @Override
            public void onCommandResult(CommandResult commandResult) {
                CommandResult.ResultType resultType = commandResult.getResultType();
                switch (resultType) {
                    case Success:
                        // Stored on the activity so the row click listener can read its note id
                        // later.
                        comment = (NoteComment) commandResult.getResult();
                        Message msg = handler.obtainMessage();
                        msg.obj = comment.getContent();

                        // The empty bundle carries nothing; MyHandler reads only what and obj.
                        Bundle bundle = new Bundle();
                        msg.what = GETCOMMENT_SUCCESSED;
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        break;
                    case Failed:
                        // The error's message becomes the toast text. A null message leads to a
                        // dismissed dialog and no toast.
                        Message msgFialed = handler.obtainMessage();
                        msgFialed.obj = commandResult.getError().getMessage();
                        msgFialed.what = GETCOMMENT_FAILED;
                        handler.sendMessage(msgFialed);
                        break;
                    // For other result types no message is posted, so the loading dialog stays
                    // until the user cancels it.
                    default:
                        break;
                }
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException exception) {
            // A send that throws goes through the same failed path, so the dialog is still
            // dismissed and the reason toasted.
            Message msgFialed = handler.obtainMessage();
            msgFialed.obj = exception.getMessage();
            msgFialed.what = GETCOMMENT_FAILED;
            handler.sendMessage(msgFialed);
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Once it has been collected, every message is ignored.
     */
    private static class MyHandler extends Handler {

        private WeakReference<NoteCommentDetailActivity> weakReference;

        public MyHandler(NoteCommentDetailActivity activity) {
            weakReference = new WeakReference<NoteCommentDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final NoteCommentDetailActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case GETCOMMENT_SUCCESSED:
                    ProgressDialogUtil.dismiss(activity);
                    // Each success adds one row. A second success for the same screen would show
                    // the text twice.
                    activity.list.add((String) msg.obj);
                    activity.adapter.notifyDataSetChanged();
                    break;
                case GETCOMMENT_FAILED:
                    ProgressDialogUtil.dismiss(activity);
                    String msgText = (String) msg.obj;
                    if (msgText != null && msgText.length() > 0) {
                        Toast.makeText(activity, msgText, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Keys may arrive before or after the comment. Refreshing here re-renders any row
                // already present with the new keys, and the adapter null check guards the
                // refresh.
                case GET_HIGHTLIGHTKEY_SUCCESS:
                    if (activity.adapter != null) activity.adapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
