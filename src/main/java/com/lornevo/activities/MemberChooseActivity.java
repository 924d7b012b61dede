package com.lornevo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.activities.event.FinishMemberActivityEvent;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.activities.memchoose.MemberAtChooseAdapter;
import com.lornevo.data.ContactUser;
import com.lornevo.data.ContactUserGroup;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.session.SessionService;
import com.lornevo.http.session.request.SearchUserRequest;
import com.lornevo.runtime.Runtime;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Picks up to "max" users by searching the user directory (within session "teid" when one is
 * given). Confirming puts the picked users into Runtime's selection list and posts
 * FinishMemberActivityEvent on RxBus, which the screen that opened this one ("actionFrom", with
 * the "action" it asked for, e.g. "add_user") handles.
 */
public class MemberChooseActivity extends AppCompatActivity {

    private final List<ContactUserGroup> list = new ArrayList<>();
    private final List<ContactUserGroup> selected = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private MemberAtChooseAdapter adapter;
    private View loading;
    private Button confirm;
    private int max;
    private String teid;

    public static void show(Context context, String actionFrom, String type, int max, String teid, String action) {
        Intent intent = new Intent(context, MemberChooseActivity.class);
        intent.putExtra("actionFrom", actionFrom);
        intent.putExtra("type", type);
        intent.putExtra("max", max);
        intent.putExtra("teid", teid);
        intent.putExtra("action", action);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_choose);
        max = getIntent().getIntExtra("max", 1);
        teid = getIntent().getStringExtra("teid");
        loading = findViewById(R.id.member_choose_loading);
        confirm = findViewById(R.id.member_choose_confirm);
        EditText searchEdit = findViewById(R.id.member_choose_search_edit);
        RecyclerView listView = findViewById(R.id.member_choose_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MemberAtChooseAdapter(list, this);
        adapter.addOnSelectionListener(new MemberAtChooseAdapter.OnSelectionListener() {
            @Override
            public void onClick(ContactUserGroup user, View view, int position) {
                toggle(user, position);
            }

            @Override
            public void onLongClick(ContactUserGroup user, View view, int position) {
            }
        });
        listView.setAdapter(adapter);
        findViewById(R.id.member_choose_search_btn).setOnClickListener(v ->
                search(searchEdit.getText().toString().trim()));
        confirm.setOnClickListener(v -> confirm());
        updateConfirm();
    }

    private void toggle(ContactUserGroup user, int position) {
        boolean select = !user.isSelect();
        if (select && selected.size() >= max) {
            Toast.makeText(this, getString(R.string.member_choose_max, max), Toast.LENGTH_SHORT).show();
            return;
        }
        if (select) {
            selected.add(user);
        } else {
            selected.remove(user);
        }
        adapter.select(select, position);
        updateConfirm();
    }

    private void updateConfirm() {
        confirm.setEnabled(!selected.isEmpty());
        confirm.setText(getString(R.string.member_choose_confirm, selected.size(), max));
    }

    private void search(String key) {
        SearchUserRequest request = new SearchUserRequest(null, 18, 0, key, 2,
                TextUtils.isEmpty(teid) ? null : teid, null, null);
        disposables.add(NetClient.create(SessionService.class).queryUsersWhileStartConference(request)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(d -> loading.setVisibility(View.VISIBLE))
                .doFinally(() -> loading.setVisibility(View.GONE))
                .subscribe(resp -> {
                    if (resp.getCode() != 1) {
                        Toast.makeText(this, resp.getDescription(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    list.clear();
                    list.addAll(selected);
                    if (resp.getUsers() != null) {
                        for (ContactUser user : resp.getUsers()) {
                            if (TextUtils.equals(user.getId(), Runtime.getInstance().getUserId())
                                    || containsId(selected, user.getId())) {
                                continue;
                            }
                            ContactUserGroup group = new ContactUserGroup();
                            group.setId(user.getId());
                            group.setType(10);
                            group.setName(user.getName());
                            group.setIcon(user.getIcon());
                            list.add(group);
                        }
                    }
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }, throwable -> Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show()));
    }

    private static boolean containsId(List<ContactUserGroup> groups, String id) {
        for (ContactUserGroup group : groups) {
            if (TextUtils.equals(group.getId(), id)) {
                return true;
            }
        }
        return false;
    }

    private void confirm() {
        ArrayList<ContactUserGroup> selection = Runtime.getInstance().getSelectionList();
        selection.clear();
        selection.addAll(selected);
        RxBus.create().postE(new FinishMemberActivityEvent());
        finish();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
