package com.lornevo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lornevo.R;
import com.lornevo.data.SimpleUser;
import com.lornevo.runtime.Runtime;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MemberAtActivity (its views through the kotlinx.android.synthetic stand-in) lists the members
 * of a chat that a server on 127.0.0.1 returns, without the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberAtActivityTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rest/apis/chat/te1", ex -> {
            byte[] body = ("{\"te\":{\"id\":\"te1\",\"participants\":[{\"id\":\"u1\",\"name\":\"Zoe\"},"
                    + "{\"id\":\"me\",\"name\":\"Me\"},{\"id\":\"u2\",\"name\":\"adam\"}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        Runtime rt = Runtime.getInstance();
        rt.setContext(RuntimeEnvironment.getApplication());
        rt.setLornevoServer("http://127.0.0.1:" + server.getAddress().getPort());
        SimpleUser me = new SimpleUser();
        me.setId("me");
        rt.setCurrentUser(me);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void listsTheChatMembersButTheLoggedInUser() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberAtActivity.class)
                .putExtra("actionFrom", "at").putExtra("teid", "te1");
        MemberAtActivity activity = Robolectric.buildActivity(MemberAtActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.group_number_choose_listview);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the rows that the list shows, each as high as its content
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.group_number_choose_item_nameTv);
            names.add(name.getText().toString());
        }
        assertEquals(Arrays.asList("adam", "Zoe"), names);
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
    }
}
