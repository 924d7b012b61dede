package com.lornevo.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import com.lornevo.data.msgs.TextTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.data.msgs.UrlEntity;
import com.lornevo.intercepter.StorageIntercepter;
import com.lornevo.messagecenter.event.AddTopicEntityEvent;
import com.lornevo.messagecenter.event.AddTopicEvent;
import com.lornevo.messagecenter.event.AddUrlEntityEvent;
import com.lornevo.messagecenter.event.DeleteUrlEntityEvent;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.dao.DAO;
import com.lornevo.storage.dao.DAOException;
import com.lornevo.storage.dao.DAOFactory;
import com.lornevo.storage.dao.LauncherDAO;
import com.lornevo.storage.dao.LauncherDAOObject;
import com.lornevo.storage.dao.SessionDAO;
import com.lornevo.storage.dao.SessionDAOObject;
import com.lornevo.storage.dao.TopicDAO;
import com.lornevo.storage.dao.TopicDAOObject;

import org.dradeza.CommandCenter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private static final String TE_ID = "5f0a1b2c3d4e5f6a7b8c9d0e";

	@Before
	public void setUp() {
		Runtime.getInstance().setContext(RuntimeEnvironment.getApplication());
		StorageIntercepter intercepter = new StorageIntercepter();
		intercepter.init();
		CommandCenter.getInstance().setIntercepter(intercepter);
	}

	@After
	public void tearDown() {
		CommandCenter.getInstance().setIntercepter(null);
	}

	private static <T extends Event> T event(T e, int type) {
		e.setType(type);
		return e;
	}

	@Test
	public void sessionAndTopicStoredByEventsAreReadBackByTheSessionModule() throws Exception {
		TopicEntity te = new TopicEntity();
		te.setId(TE_ID);
		te.setTitle("team");
		te.setType("chat");
		te.setLastestSequence(3L);
		te.setUpdateTime(1000L);
		AddTopicEntityEvent addTe = event(new AddTopicEntityEvent(), Event.TYPE_ADDTOPICENTITY);
		addTe.setTopicEntity(te);

		TextTopic topic = (TextTopic) Topic.createInstanceByContentType(Topic.CONTENTTYPE_TEXT);
		topic.setId("5f0a1b2c3d4e5f6a7b8c9d01");
		topic.setTopicEntityId(TE_ID);
		topic.setSequence(3L);
		topic.setContentType(Topic.CONTENTTYPE_TEXT);
		topic.setText("hello");
		AddTopicEvent addTopic = event(new AddTopicEvent(), Event.TYPE_ADDTOPIC);
		addTopic.setTopic(topic);

		EventStorage.getInstance().onEvent(java.util.Arrays.asList(addTe, addTopic), 2000L);

		Runtime.getInstance().getAllTopicEntity().clear();
		CommandCenter.getInstance().executeCommand("/lornevo/ISessionModule/getAllLocalTes");
		TopicEntity read = Runtime.getInstance().getAllTopicEntity().get(TE_ID);
		assertEquals("team", read.getTitle());
		// the session's latest topic is found in the topic table
		assertEquals(3L, read.getMcseq());

		List<?> rows = DAOFactory.getInstance().getDAO(TopicDAO.class)
				.queryBySQL("SELECT * FROM TOPIC_V_6 WHERE SID=?", new String[]{TE_ID}, null);
		Topic stored = ((TopicDAOObject) rows.get(0)).toTopic();
		assertEquals("hello", ((TextTopic) stored).getText());
		assertEquals(Long.valueOf(3L), stored.getSequence());

		// a text topic whose content object had no caption or content is stored and read back
		TextTopic noText = (TextTopic) Topic.createInstanceByContentType(Topic.CONTENTTYPE_TEXT);
		noText.setId("5f0a1b2c3d4e5f6a7b8c9d02");
		noText.setTopicEntityId(TE_ID);
		noText.setSequence(4L);
		noText.setContentType(Topic.CONTENTTYPE_TEXT);
		AddTopicEvent addNoText = event(new AddTopicEvent(), Event.TYPE_ADDTOPIC);
		addNoText.setTopic(noText);
		EventStorage.getInstance().onEvent(Collections.singletonList(addNoText), 3000L);
		rows = DAOFactory.getInstance().getDAO(TopicDAO.class)
				.queryBySQL("SELECT * FROM TOPIC_V_6 WHERE ID=?", new String[]{noText.getId()}, null);
		assertEquals(Long.valueOf(4L), ((TopicDAOObject) rows.get(0)).toTopic().getSequence());

		// so is a call topic whose content was an object, which leaves its text unset
		Topic call = Topic.createInstanceByContentType(Topic.CONTENTTYPE_VOICECALL);
		call.fromJsonObject(com.google.gson.JsonParser.parseString("{\"content\":{\"duration\":12}}").getAsJsonObject());
		call.setId("5f0a1b2c3d4e5f6a7b8c9d03");
		call.setTopicEntityId(TE_ID);
		call.setSequence(5L);
		call.setContentType(Topic.CONTENTTYPE_VOICECALL);
		AddTopicEvent addCall = event(new AddTopicEvent(), Event.TYPE_ADDTOPIC);
		addCall.setTopic(call);
		EventStorage.getInstance().onEvent(Collections.singletonList(addCall), 4000L);
		rows = DAOFactory.getInstance().getDAO(TopicDAO.class)
				.queryBySQL("SELECT * FROM TOPIC_V_6 WHERE ID=?", new String[]{call.getId()}, null);
		assertEquals(1, rows.size());
	}

	@Test
	public void anUpdateWithoutTheShareLocationKeyKeepsTheSharingCount() throws Exception {
		TopicEntity te = new TopicEntity();
		te.setId("shared");
		te.setTitle("walk");
		te.setShareLocation(2);
		AddTopicEntityEvent addTe = event(new AddTopicEntityEvent(), Event.TYPE_ADDTOPICENTITY);
		addTe.setTopicEntity(te);
		EventStorage.getInstance().onEvent(Collections.singletonList(addTe), 1L);

		Event update = Event.getEventFromJsonObject(com.google.gson.JsonParser
				.parseString("{\"eventType\":2,\"teid\":\"shared\",\"title\":\"walk home\"}").getAsJsonObject());
		EventStorage.getInstance().onEvent(Collections.singletonList(update), 2L);
		TopicEntity read = Runtime.getInstance().getAllTopicEntity().get("shared");
		assertEquals("walk home", read.getTitle());
		assertEquals(2, read.getShareLocation());
	}

	@Test
	public void launcherEventsLandInTheLauncherTable() throws Exception {
		UrlEntity ue = new UrlEntity();
		ue.setId("ue1");
		ue.setTitle("survey");
		ue.setUpdateTime(1L);
		AddUrlEntityEvent add = event(new AddUrlEntityEvent(), Event.TYPE_ADDURLENTITY);
		add.setUe(ue);
		EventStorage.getInstance().onEvent(Collections.singletonList(add), 1L);

		DAO dao = DAOFactory.getInstance().getDAO(LauncherDAO.class);
		String[] id = {"ue1"};
		List<?> rows = dao.queryBySQL("SELECT * FROM LAUNCHER_V_2 WHERE ID=?", id, null);
		assertEquals(1, rows.size());
		assertEquals("survey", ((LauncherDAOObject) rows.get(0)).toLauncher().getTitle());
		assertTrue(Runtime.getInstance().getAllUrlEntity().containsKey("ue1"));

		DeleteUrlEntityEvent delete = event(new DeleteUrlEntityEvent(), Event.TYPE_DELETEURLENTITY);
		delete.setUeId("ue1");
		EventStorage.getInstance().onEvent(Collections.singletonList(delete), 2L);
		assertEquals(0, dao.queryBySQL("SELECT * FROM LAUNCHER_V_2 WHERE ID=?", id, null).size());
		assertTrue(!Runtime.getInstance().getAllUrlEntity().containsKey("ue1"));
	}

	@Test
	public void daoStoresARowAgainAndRejectsAMissingId() throws Exception {
		// SessionStorage.storeSession adds a session again to store its new state (after a rename)
		DAO dao = DAOFactory.getInstance().getDAO(SessionDAO.class);
		TopicEntity te = new TopicEntity();
		te.setId("again");
		te.setTitle("Lunch team");
		te.setPerm(new TopicEntity.Permission());
		SessionDAOObject row = new SessionDAOObject();
		row.fromSession(te);
		dao.add(row);
		te.setTitle("Lunch crew");
		row.fromSession(te);
		dao.add(row);
		List<?> rows = dao.queryBySQL("SELECT * FROM SESSION_V_7 WHERE ID=?", new String[] {"again"}, null);
		assertEquals(1, rows.size());
		assertEquals("Lunch crew", ((SessionDAOObject) rows.get(0)).toSession().getTitle());
		try {
			dao.query(new LauncherDAOObject());
			fail();
		} catch (DAOException e) {
			assertEquals(DAOException.ERROR_ID_IS_NULL, e.getCode());
		}
	}
}
