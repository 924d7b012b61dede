package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lornevo.R;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.data.RoomProperty;
import com.oblerex.conference7.task.CreateRoomTask;
import com.oblerex.conference7.task.GetRoomListTask;
import com.oblerex.conference7.task.LoginTask;
import com.oblerex.conference7.util.LoginEncryption;
import com.oblerex.conference7.util.PasswordEncryption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The conference7 API of the server replacement through the client's own tasks: a seeded user
 * logs in (a wrong password is refused), creates a room, and finds it in his room list.
 */
@RunWith(RobolectricTestRunner.class)
public class Conf7ApiTest {
    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private int messages;
    private final Handler handler = new Handler(Looper.getMainLooper(), m -> ++messages > 0);

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new File(System.getProperty("stubserver.dir", "stubs/server"), "users.properties"));
        server.start(0);
        GrobalParams.GetInstance().ProtocolType = -1;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the task's message to the handler (the task's onPostExecute). */
    private void finished(int expected) throws InterruptedException {
        for (int i = 0; i < 200 && messages < expected; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(expected, messages);
    }

    private LoginTask login(String user, String password) throws InterruptedException {
        LoginTask task = new LoginTask();
        task.SetContext(context);
        task.SetHandler(handler);
        task.execute(server.conf7.host(), "author", "", user, LoginEncryption.LoginEncrypt(password));
        finished(messages + 1);
        return task;
    }

    private GetRoomListTask rooms(String userId) throws InterruptedException {
        GetRoomListTask task = new GetRoomListTask();
        task.SetContext(context);
        task.SetHandler(handler);
        task.execute(server.conf7.host(), "functionid=get_content_list&moduletype=acuconference&startpos=0"
                + "&recordcount=0&conflisttype=1&userid=" + userId + "&");
        finished(messages + 1);
        return task;
    }

    @Test
    public void createdRoomsAppearInTheOwnersList() throws Exception {
        LoginTask refused = login("alice", "wrong");
        assertFalse(refused.GetResult());
        assertEquals(context.getString(R.string.login_failed_password), refused.GetError());

        LoginTask alice = login("alice", "alice123");
        assertTrue(alice.GetResult());
        assertEquals(server.user("alice").id, alice.m_sUserID);
        assertEquals(0, GrobalParams.GetInstance().ProtocolType);

        CreateRoomTask create = new CreateRoomTask();
        create.SetContext(context);
        create.SetHandler(handler);
        create.execute(server.conf7.host(), "authmode=2&authvalue=" + PasswordEncryption.PasswordEncrypt("1234")
                + "&functionid=create_conf_room&maxuser=8&title=Weekly%20sync&userid=" + alice.m_sUserID + "&");
        finished(messages + 1);
        assertTrue(create.GetResult());

        GetRoomListTask list = rooms(alice.m_sUserID);
        assertTrue(list.GetResult());
        assertEquals(1, list.m_Rooms.size());
        RoomProperty room = list.m_Rooms.get(0);
        assertEquals(create.m_SessionID, room.SessionID);
        assertEquals("Weekly sync", room.Title);
        assertEquals("8", room.MaxParticipant);
        assertEquals("alice", room.HostAccount);
        assertEquals("1", room.AuthType);
        assertEquals("1234", room.AccessCode);

        // bob owns no room
        GetRoomListTask bobs = rooms(server.user("bob").id);
        assertFalse(bobs.GetResult());
        assertEquals(context.getString(R.string.error_no_room), bobs.GetError());
    }
}
