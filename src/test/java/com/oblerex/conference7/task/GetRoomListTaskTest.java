package com.oblerex.conference7.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.oblerex.conference7.ConfServer;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.data.RoomProperty;
import com.oblerex.conference7.util.PasswordEncryption;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetRoomListTaskTest {

	private static GetRoomListTask load(String xml) throws Exception {
		try (ConfServer server = new ConfServer(p -> "get_content_list".equals(p.get("functionid"))
				? xml : "<Result><RetCode>0</RetCode></Result>")) {
			GrobalParams.GetInstance().ProtocolType = 0;
			boolean[] done = {false};
			GetRoomListTask task = new GetRoomListTask();
			task.SetContext(RuntimeEnvironment.getApplication());
			task.SetHandler(new Handler(Looper.getMainLooper(), m -> done[0] = (m.what == 1)));
			task.execute(server.host(), "functionid=get_content_list&userid=42&");
			ConfServer.waitFor(() -> done[0]);
			assertTrue(done[0]);
			return task;
		}
	}

	@Test
	public void parsesTheRoomsWithTheirAccessRules() throws Exception {
		String code = PasswordEncryption.PasswordEncrypt("1234");
		GetRoomListTask task = load("<Result><RetCode>1</RetCode><Records>"
				+ "<Record><Title>Weekly</Title><ModuleName>s-1</ModuleName><UserID>7</UserID>"
				+ "<UserName>ann</UserName><MaxUser>10</MaxUser><Active>1</Active>"
				+ "<Authorization Type=\"accesscode\">" + code + "</Authorization></Record>"
				+ "<Record><Title>Class</Title><ModuleName>s-2</ModuleName>"
				+ "<Authorization Type=\"domain\">g1|g2</Authorization></Record>"
				+ "<Record><Title>Open</Title><Authorization Type=\"accesscode\"></Authorization></Record>"
				+ "</Records></Result>");

		assertTrue(task.GetResult());
		assertEquals(3, task.m_Rooms.size());
		RoomProperty weekly = task.m_Rooms.get(0);
		assertEquals("Weekly", weekly.Title);
		assertEquals("s-1", weekly.SessionID);
		assertEquals("7", weekly.HostID);
		assertEquals("ann", weekly.HostAccount);
		assertEquals("10", weekly.MaxParticipant);
		assertEquals("1", weekly.Active);
		assertEquals("1", weekly.AuthType);
		assertEquals("1234", weekly.AccessCode);
		assertEquals("2", task.m_Rooms.get(1).AuthType);
		assertEquals(Arrays.asList("g1", "g2"), task.m_Rooms.get(1).Groups);
		assertEquals("0", task.m_Rooms.get(2).AuthType);
		assertEquals("2", task.m_Rooms.get(2).MaxParticipant);
	}

	@Test
	public void refusedOrEmptyListsFail() throws Exception {
		GetRoomListTask refused = load("<Result><RetCode>0</RetCode></Result>");
		assertFalse(refused.GetResult());
		assertEquals("Wrong parameters.", refused.GetError());

		GetRoomListTask empty = load("<Result><RetCode>1</RetCode><Records></Records></Result>");
		assertFalse(empty.GetResult());
		assertEquals("No rooms found.", empty.GetError());
	}
}
