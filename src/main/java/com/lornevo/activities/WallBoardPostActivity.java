package com.lornevo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.data.FileNode;
import com.lornevo.data.ImageNode;
import com.lornevo.data.Node;
import com.lornevo.data.ShareDao;
import com.lornevo.data.TextNode;
import com.lornevo.data.VideoNode;
import com.lornevo.data.msgs.Category;
import com.lornevo.data.msgs.NoteMessage;
import com.lornevo.data.msgs.SortRichTopic;
import com.lornevo.http.RxHelper;
import com.lornevo.http.message.MessageModule;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.adapter.PostMediaAdapter;
import com.lornevo.ui.util.AcuBoxCommandList;
import com.lornevo.ui.util.ProgressDialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import io.reactivex.disposables.CompositeDisposable;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.exception.MException;

/**
 * Writes and posts a note (postType "note") or a wall board post (postType "wallboard", in the
 * category "lastCat") to the session "teId". A timeline note (isTimeLine, no teId) goes to the
 * sessions picked in TopicForwardNewActivity ("createNode", result 12). Pictures come from the
 * photo picker (PhotoByCameraOrLocalActivity) or, when shared, from "fileList"; the grid
 * (PostMediaAdapter) removes one on its message 154. Shared text ("share_content" or
 * "shareContent") is filled in. On success the posted note goes back as the "note" extra, a wall
 * board post as "wallboardTopic", with RESULT_OK.
 */
public class WallBoardPostActivity extends BaseNewActivity {

    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_SESSIONS = 2;
    private static final int RESULT_SESSIONS = 12;

    private EditText contentEdit;
    private String teId;
    private String postType;
    private boolean isTimeLine;
    private Category lastCat;
    private final List<Node> mediaList = new ArrayList<>();
    private PostMediaAdapter mediaAdapter;
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 154) {
                mediaList.remove((Node) msg.getData().getSerializable("postMsg"));
                mediaAdapter.notifyDataSetChanged();
            } else if (msg.what == 155) {
                ProgressDialogUtil.dismiss(WallBoardPostActivity.this);
                Intent result = new Intent();
                result.putExtra("wallboardTopic", (SortRichTopic) msg.obj);
                setResult(RESULT_OK, result);
                finish();
            } else if (msg.what == 156) {
                ProgressDialogUtil.dismiss(WallBoardPostActivity.this);
                Toast.makeText(WallBoardPostActivity.this, R.string.wallboard_post_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wall_board_post);
        contentEdit = findViewById(R.id.wallboard_post_content);
        Intent intent = getIntent();
        teId = intent.getStringExtra("teId");
        postType = intent.getStringExtra("postType");
        isTimeLine = intent.getBooleanExtra("isTimeLine", false);
        lastCat = (Category) intent.getSerializableExtra("lastCat");
        String shared = intent.getStringExtra("share_content");
        if (shared == null) {
            shared = intent.getStringExtra("shareContent");
        }
        if (shared != null) {
            contentEdit.setText(shared);
        }
        @SuppressWarnings("unchecked")
        List<ShareDao> fileList = (List<ShareDao>) intent.getSerializableExtra("fileList");
        boolean allImages = intent.getBooleanExtra("isAllImage", false) || "image".equals(intent.getStringExtra("share_type"));
        if (fileList != null) {
            for (ShareDao file : fileList) {
                if (file.getPath() == null) {
                    continue;
                }
                if (allImages || "image".equals(file.getType())) {
                    mediaList.add(imageNode(file.getPath(), file.getPath(), null));
                } else {
                    FileNode fileNode = (FileNode) Node.createNodeInstanceByContentType(Node.NODE_TYPE_FILES);
                    fileNode.setId(UUID.randomUUID().toString());
                    fileNode.setRid(UUID.randomUUID().toString());
                    fileNode.setPath(file.getPath());
                    fileNode.setName(new File(file.getPath()).getName());
                    fileNode.setSize(new File(file.getPath()).length());
                    mediaList.add(fileNode);
                }
            }
        }
        GridView mediaGrid = findViewById(R.id.wallboard_post_media);
        mediaAdapter = new PostMediaAdapter(this, mediaList, handler);
        mediaGrid.setAdapter(mediaAdapter);
        mediaGrid.setOnItemClickListener((parent, view, position, id) -> {
            if (position >= mediaList.size()) {
                Intent picker = new Intent(this, PhotoByCameraOrLocalActivity.class);
                picker.putExtra("type", 2);
                picker.putExtra("isFromWallBoartPostActivity", true);
                startActivityForResult(picker, REQUEST_PHOTO);
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setTitle(R.string.create_note);
        }
    }

    private static ImageNode imageNode(String bigPath, String smallPath, int[] bigWH) {
        ImageNode node = (ImageNode) Node.createNodeInstanceByContentType(Node.NODE_TYPE_IMAGE);
        node.setId(UUID.randomUUID().toString());
        node.setResourceId(UUID.randomUUID().toString());
        node.setResourceLocalPath(bigPath);
        node.setThumbRid(UUID.randomUUID().toString());
        node.setThumbLocalPath(smallPath);
        if (bigWH != null) {
            node.setBig(bigWH);
        }
        return node;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null && data.getStringExtra("bigFilePath") != null) {
            mediaList.add(imageNode(data.getStringExtra("bigFilePath"), data.getStringExtra("smallFilePath"),
                    data.getIntArrayExtra("bigWH")));
            mediaAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_SESSIONS && resultCode == RESULT_SESSIONS && data != null) {
            ArrayList<String> teList = data.getStringArrayListExtra("teList");
            if (teList != null && !teList.isEmpty()) {
                postNote(teList);
            }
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
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim()) && mediaList.isEmpty()) {
            Toast.makeText(this, R.string.note_content_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if ("wallboard".equals(postType)) {
            postWallBoardTopic();
        } else if (teId == null && isTimeLine) {
            Intent intent = new Intent(this, TopicForwardNewActivity.class);
            intent.putExtra("type", TopicForwardNewActivity.TYPE_CREATENODE);
            startActivityForResult(intent, REQUEST_SESSIONS);
        } else {
            postNote(Collections.singletonList(teId != null ? teId : Runtime.getInstance().getUserId()));
        }
    }

    private TextNode textNode() {
        String text = contentEdit.getText().toString().trim();
        TextNode textNode = (TextNode) Node.createNodeInstanceByContentType(Node.NODE_TYPE_DESCRIPTION);
        textNode.setText(TextUtils.isEmpty(text) ? null : text);
        return textNode;
    }

    private <T extends Node> List<T> media(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Node node : mediaList) {
            if (type.isInstance(node)) {
                list.add(type.cast(node));
            }
        }
        return list;
    }

    private void postWallBoardTopic() {
        SortRichTopic topic = new SortRichTopic();
        topic.setId(UUID.randomUUID().toString());
        topic.setTopicEntityId(teId);
        topic.setCategory(lastCat);
        topic.setTextNode(textNode());
        topic.setImageList(media(ImageNode.class));
        topic.setVideoList(media(VideoNode.class));
        topic.setUser(Runtime.getInstance().getCurrentUser());
        topic.setCreateTime(System.currentTimeMillis());
        Command command = Command.create(AcuBoxCommandList.MESSAGE_MODULE_SENDWALLBORADTOPIC_URI,
                lastCat != null ? lastCat.getcId() : null, topic);
        command.addOnCommandResultListener(result -> {
            Message msg = handler.obtainMessage(156);
            if (result.getResultType() == org.dradeza.CommandResult.ResultType.Success) {
                msg = handler.obtainMessage(155, result.getResult());
            }
            handler.sendMessage(msg);
        });
        ProgressDialogUtil.showLoading(this);
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            handler.sendEmptyMessage(156);
        }
    }

    private void postNote(List<String> teIds) {
        NoteMessage note = new NoteMessage();
        note.setTextNode(textNode());
        note.setImageList(media(ImageNode.class));
        note.setVideoList(media(VideoNode.class));
        note.setFileList(media(FileNode.class));
        note.setTeId(teIds.get(0));
        note.setCreator(Runtime.getInstance().getCurrentUser());
        ProgressDialogUtil.showLoading(this);
        disposables.add(MessageModule.getInstance()
                .sendNoteFromWallPost(note, teIds, note.getMultiPartPathMap(), null)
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
