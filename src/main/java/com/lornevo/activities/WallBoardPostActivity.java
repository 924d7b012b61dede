package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.TextNode;
import com.lornevo.http.RxHelper;
import com.lornevo.http.message.MessageModule;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.util.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Writes and posts a note (postType "note") or a wall board post (postType "wallboard") to the
 * session "teId", or, without one, to the user's own notes. Shared text ("share_content" or
 * "shareContent") is filled in. On success the posted note goes back as the "note" extra with
 * RESULT_OK.
 */
public class WallBoardPostActivity extends BaseNewActivity {

    private EditText contentEdit;
    private String teId;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wall_board_post);
        contentEdit = findViewById(R.id.wallboard_post_content);
        Intent intent = getIntent();
        teId = intent.getStringExtra("teId");
        String shared = intent.getStringExtra("share_content");
        if (shared == null) {
            shared = intent.getStringExtra("shareContent");
        }
        if (shared != null) {
            contentEdit.setText(shared);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setTitle(R.string.create_note);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wallboard_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_post) {
            post();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void post() {
        String text = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(this, R.string.note_content_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        String target = teId != null ? teId : Runtime.getInstance().getUserId();
        NoteMessage note = new NoteMessage();
        TextNode textNode = new TextNode();
        textNode.setText(text);
        note.setTextNode(textNode);
        note.setImageList(new ArrayList<>());
        note.setVideoList(new ArrayList<>());
        note.setFileList(new ArrayList<>());
        note.setTeId(target);
        note.setCreator(Runtime.getInstance().getCurrentUser());
        List<String> teIds = Collections.singletonList(target);
        ProgressDialogUtil.showLoading(this);
        disposables.add(MessageModule.getInstance()
                .sendNoteFromWallPost(note, teIds, new HashMap<>(), null)
                .compose(RxHelper.applySchedulers())
                .subscribe(posted -> {
                    ProgressDialogUtil.dismiss(this);
                    Intent result = new Intent();
                    result.putExtra("note", posted);
                    setResult(RESULT_OK, result);
                    finish();
                }, throwable -> {
                    ProgressDialogUtil.dismiss(this);
                    Toast.makeText(this, getString(R.string.post_note_failed) + " " + throwable.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }));
    }

    @Override
    protected void onActivityDestroy() {
        disposables.clear();
    }
}
