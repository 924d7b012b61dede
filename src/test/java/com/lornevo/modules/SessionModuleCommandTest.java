package com.lornevo.modules;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.lornevo.data.Session;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.SingleSession;
import com.lornevo.runtime.Runtime;
import com.lornevo.ui.util.AcuBoxCommandList;

import org.dradeza.CommandCenter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionModuleCommandTest {

	@Test
	public void createSingleSessionUriReachesTheSessionModule() throws Exception {
		Runtime.getInstance().setContext(RuntimeEnvironment.getApplication());
		SimpleUser peer = new SimpleUser();
		peer.setId("u42");
		peer.setName("Ann");
		SingleSession session = (SingleSession) CommandCenter.getInstance()
				.executeCommand(AcuBoxCommandList.SESSION_MODULE_CREATESINGLESESSION_URI, peer);
		assertEquals("u42", session.getId());
		assertEquals("Ann", session.getReceiverName());
		assertEquals(Session.TYPE_SINGLECHAT, session.getType());
	}
}
