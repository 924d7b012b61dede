/*
 * Runs one signalling session for a class token. start() moves the status from created to started
 * and registers listeners for channel-status and peer-list events. It then verifies the token over
 * HTTP and starts an IM client, built from the verify reply when none was given. A connected
 * channel triggers a join request, and the other channel states emit signal.error. Peer-list
 * events are turned into MediaUser records in mediaUserMap, with peerIds holding the current
 * membership, and the differences are published as added, changed and left events. stop() ends the
 * session once; the media switches need the started status.
 */
package com.calviren.modules.signal.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calviren.modules.signal.SignalErrors;
import com.calviren.modules.signal.SignalManager;
import com.calviren.modules.signal.data.JoinData;
import com.calviren.modules.signal.data.MsgArrivedData;
import com.calviren.modules.signal.data.UpdateExtraData;
import com.calviren.modules.signal.models.MediaUser;
import com.calviren.tccore.error.CoreException;
import com.calviren.tccore.modules.imclient.IMClient;
import com.calviren.tccore.modules.imclient.IMClientBuilder;
import com.calviren.tccore.modules.imclient.data.IMData;
import com.calviren.tccore.modules.imclient.data.IMResult;
import com.calviren.tccore.modules.imclient.impls.data.OutgoingData;
import com.calviren.tccore.modules.imclient.impls.websocket.ChannelStatus;
import com.calviren.tccore.promise.Promise;
import com.calviren.tccore.promise.ResultHandler;
import com.calviren.tccore.utils.EventManager;
import com.calviren.tccore.utils.HttpUtils;
import com.calviren.tccore.utils.LoggerEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignalManagerImpl implements SignalManager {
	/**
	 * The log tag is taken from the interface name, so log lines read "SignalManager".
	 */
	private static final String TAG = SignalManager.class.getSimpleName();
	
	/**
	 * Status only moves forward: start() requires CREATED, and stop() accepts CREATED or STARTED
	 * and sets ENDED.
	 */
	public static final int STATUS_CREATED = 10;
	public static final int STATUS_STARTED = 20;
	public static final int STATUS_ENDED = 30;

	private static final String IM_PREFIX = "p2p";

	/**
	 * Filled from the verify reply and compared with each peer's userId to set the current-user
	 * flag.
	 */
	private String userId;
	private String host;
	private String classToken;
	private EventManager eventManager;
	/**
	 * May come from the constructor or the setter; if it is still null when verification succeeds,
	 * start() builds one.
	 */
	private IMClient imClient;
	private int status = STATUS_CREATED;
	/**
	 * Keyed by user id; holds every valid user seen in "infos" until that id drops out of a later
	 * peers list.
	 */
	private ConcurrentHashMap<String, MediaUser> mediaUserMap = new ConcurrentHashMap<>();
	/**
	 * Ids from the most recent "peers" array; getMediaUsers follows this order.
	 */
	private List<String> peerIds = new ArrayList<>();
	
	public SignalManagerImpl(String host, String classToken, IMClient imClient) {
		this.host = host;
		this.classToken = classToken;
		this.imClient = imClient;
		
		this.eventManager = EventManager.getInstance();
	}

	@Override
	public Promise start() {
		if (status != STATUS_CREATED) {
			LoggerEx.warn("SignalManager is already started");
			return Promise.reject();
		}
		status = STATUS_STARTED;

		LoggerEx.info(TAG, "SignalManager started");

		// Register channel status events
		eventManager.registerEventListener(this,
				"p2p.status", (String eventName, ChannelStatus data) -> {
					// This local shadows the status field; codes 0 to 3 map the known channel
					// types, and -1 (unknown type) is ignored below.
					int status;
					String type = data.getType();
					switch (type) {
					case "connected":
						status = 0;
						break;
					case "kicked":
						status = 1;
						break;
					case "bye":
						status = 2;
						break;
					case "disconnected":
						status = 3;
						break;
					default:
						status = -1;
					}

					switch (status) {
					case 0:
						// On connect, a "join" request carries the class token as the enter code;
						// success is forwarded as signal.joined, and failure as a JOIN_FAILED
						// error.
						JoinData joinData = IMData.buildSendingData("join", JoinData.class);
						joinData.setEnterCode(classToken);
						imClient.sendData(joinData).then(result -> {
							eventManager.sendEvent("signal.joined", result);
							return null;
						}).error(error -> eventManager.sendEvent("signal.error",
								new CoreException(SignalErrors.JOIN_FAILED, error.getMessage())));
						break;
					case 1:
						eventManager.sendEvent("signal.error",
								new CoreException(SignalErrors.KICKED));
						break;
					case 2:
						eventManager.sendEvent("signal.error",
								new CoreException(SignalErrors.BYE));
						break;
					case 3:
						eventManager.sendEvent("signal.error",
								new CoreException(SignalErrors.DISCONNECTED));
						break;
					default:
						break;
					}
				});

		eventManager.registerEventListener(this, "p2p.data.peers",
				(String eventName, OutgoingData data) -> {
					byte[] content = data.getContent();
					List<MediaUser> addedUsers = new ArrayList<>();
					List<MediaUser> removedUsers = new ArrayList<>();
					List<MediaUser> updatedUsers = new ArrayList<>();

					try {
						// The payload is UTF-8 JSON with an optional "peers" id array and an
						// optional "infos" object of per-user records.
						String payload = new String(content, "utf8");
						LoggerEx.info(TAG, "peers " + payload);
						JSONObject json = (JSONObject) JSON.parse(payload);
						JSONArray peersArray = json.getJSONArray("peers");
						// When "peers" is absent, newPeers stays null: membership is checked
						// against the previous peerIds and no one is removed.
						List<String> newPeers = null;
						if (peersArray != null) {
							newPeers = peersArray.toJavaList(String.class);
						}
						JSONObject infos = json.getJSONObject("infos");
						if (infos != null) {
							String id;
							Integer terminal;
							Integer connectState;
							String icon;
							String name;
							Integer audio;
							Integer video;
							if (mediaUserMap == null) {
								mediaUserMap = new ConcurrentHashMap<>();
							}
							// Only the userId inside each value is used; the entry key is ignored.
							for (Map.Entry<String, Object> entry : infos.entrySet()) {
								JSONObject value = (JSONObject) entry.getValue();
								id = value.getString("userId");
								terminal = value.getInteger("terminal");
								connectState = value.getInteger("connectState");
								JSONObject extra = value.getJSONObject("extra");
								if (extra != null) {
									icon = extra.getString("icon");
									name = extra.getString("name");
									audio = extra.getInteger("audio");
									video = extra.getInteger("video");
								} else {
									icon = name = null;
									audio = video = null;
								}
								// Records without userId or connectState are logged and skipped; a
								// missing "extra" only leaves icon, name, audio and video null.
								if (id == null || connectState == null) {
									LoggerEx.error(TAG, "MediaUser from peers is illegal, " + JSON.toJSONString(value));
									continue;
								}
								MediaUser mediaUser = new MediaUser();
								mediaUser.setVideo(video);
								mediaUser.setAudio(audio);
								// Only connectState 1 counts as connected; any other number gives
								// false.
								mediaUser.setConnected(connectState == 1);
								mediaUser.setIcon(icon);
								mediaUser.setId(id);
								mediaUser.setName(name);
								mediaUser.setTerminal(terminal);
								mediaUser.setCurrentUser((id != null && SignalManagerImpl.this.userId.equals(id)));
								MediaUser existMediaUser = mediaUserMap.get(mediaUser.getId());
								// A known user is updated through copy and reported as changed,
								// but the event list holds the new object, not the stored one.
								if(existMediaUser != null) {
									existMediaUser.copy(mediaUser);
									if ((newPeers != null ? newPeers : peerIds).contains(mediaUser.getId())) {
										updatedUsers.add(mediaUser);
									}
								} else {
									// A new user is always stored but is reported as added only
									// when listed in the current membership; an info for a
									// non-member is kept silently.
									mediaUserMap.put(mediaUser.getId(), mediaUser);
									if ((newPeers != null ? newPeers : peerIds).contains(mediaUser.getId())) {
										addedUsers.add(mediaUser);
									}
								}
							}
						}
						// Example: peerIds [a, b] and newPeers [b, c] make a a left user (its
						// stored record, which may be null) and remove it from the map, while c
						// can appear as added from infos.
						for (String oldId : peerIds) {
							if (newPeers != null && !newPeers.contains(oldId)) {
								removedUsers.add(mediaUserMap.get(oldId));
								mediaUserMap.remove(oldId);
							}
						}
						if (newPeers != null) {
							peerIds = newPeers;
						}
						// Each event is sent only when its list is non-empty.
						if (!addedUsers.isEmpty())
							eventManager.sendEvent("signal.data.UserAdded", addedUsers);
						if (!updatedUsers.isEmpty())
							eventManager.sendEvent("signal.data.UserChanged", updatedUsers);
						if (!removedUsers.isEmpty()) {
							eventManager.sendEvent("signal.data.UserLeft", removedUsers);
						}
						LoggerEx.info("userEvents, addedUsers " + Arrays.toString(addedUsers.toArray())
								+ " updatedUsers " + Arrays.toString(updatedUsers.toArray()) + " removedUsers "
								+ Arrays.toString(removedUsers.toArray()));
					} catch (Throwable t) {
						// Any parse or cast failure is logged and the event dropped; map changes
						// made before the failure remain.
						t.printStackTrace();
						LoggerEx.error("Handle peers data failed, " + t.getMessage(), t);
					}
				});

		// The outer promise settles with the verify reply; the inner one performs the blocking
		// HTTP call.
		return Promise.asyncHandle((ResultHandler<JSONObject> resultHandler) -> {
			Promise.asyncHandle((ResultHandler<JSONObject> verifyResult) -> {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("enterCode", classToken);
				// The request body holds the enter code and asks for a turn server, sent as the
				// string "true".
				jsonObject.put("needTurnserver", "true");
				try {
					JSONObject result = (JSONObject) HttpUtils
							.post(host + "/rest/tcclass/verify", jsonObject, null);
					verifyResult.resolve(result);
				} catch (Throwable e) {
					e.printStackTrace();
					verifyResult.reject(e);
				}
			}).then((JSONObject result) -> {
				// The caller's promise resolves with the verify reply before the IM client is
				// built and started.
				resultHandler.resolve(result);
				// Get userId
				userId = result.getString("userId");

				// Create imClient
				if (imClient == null) {
					IMClientBuilder builder = new IMClientBuilder();
					// The IM identity uses the reply's roomId as the user id, the class token as
					// the token, and the reply's terminal and service.
					imClient = builder.withUserId(result.getString("roomId")).withToken(classToken)
							.withTerminal(result.getInteger("terminal")).withService(result.getString("service"))
							.withPrefix(IM_PREFIX)
							.withLoginUrl(host + "/rest/tcclass/imlogin/proxy")
							.build();
				}
				// Maps the "msgArrived" content type to MsgArrivedData before the client starts.
				imClient.registerDataContentType("msgArrived", MsgArrivedData.class);
				imClient.start();
				return null;
			}).error((Throwable e) -> {
				// A failed verification rejects the caller's promise and ends the session, with
				// the error passed on in signal.closed.
				resultHandler.reject(e);
				stop(e);
			});
		});
	}

	/**
	 * Runs once: from CREATED or STARTED it sets ENDED, stops the IM client if there is one, sends
	 * signal.closed with the cause (null via stop()), and then unregisters every listener of this
	 * object.
	 */
	public void stop(Throwable e) {
		if (status != STATUS_STARTED && status != STATUS_CREATED) {
			LoggerEx.warn("SignalManager is already ended");
			return;
		}
		status = STATUS_ENDED;
		if (imClient != null) {
			imClient.stop();
		}
		eventManager.sendEvent("signal.closed", e);
		eventManager.unregisterEventListener(this);
	}

	@Override
	public Promise<IMResult> sendData(IMData imData) {
		// Delegates without a status check; with no client it returns a rejected promise.
		if (imClient != null) {
			return imClient.sendData(imData);
		}
		return Promise.reject();
	}

	@Override
	public void stop() {
		stop(null);
	}

	@Override
	public void switchVideo(int value) {
		// Requires the started status and a value of SWITCH_ON or SWITCH_OFF; otherwise it only
		// logs.
		if (status != STATUS_STARTED) {
			LoggerEx.error("witchVideo failed that status should be started, but status is " + status);
			return;
		}
		if (value != SWITCH_ON && value != SWITCH_OFF) {
			LoggerEx.error("switchVideo parameter illegal, " + value);
			return;
		}
		UpdateExtraData updateExtraData = IMData.buildSendingData(UpdateExtraData.CONTENT_TYPE,
				UpdateExtraData.class);
		// toReplace false with a MediaUser that has only video set; the outcome is only logged.
		updateExtraData.setToReplace(false);
		MediaUser mediaUser = new MediaUser();
		mediaUser.setVideo(value);
		updateExtraData.setExtra(mediaUser);
		imClient.sendData(updateExtraData).then(result -> {
			LoggerEx.info("switchVideo successfully");
			return null;
		}).error((Throwable error) -> {
			LoggerEx.error("switchVideo failed, " + error.getMessage());
		});
	}

	@Override
	public void switchAudio(int value) {
		if (status != STATUS_STARTED) {
			LoggerEx.error("witchAudio failed that status should be started, but status is " + status);
			return;
		}
		if (value != SWITCH_ON && value != SWITCH_OFF) {
			LoggerEx.error("switchAudio parameter illegal, " + value);
			return;
		}
		UpdateExtraData updateExtraData = IMData.buildSendingData(UpdateExtraData.CONTENT_TYPE,
				UpdateExtraData.class);
		// Same message as switchVideo, but with only the audio field set.
		updateExtraData.setToReplace(false);
		MediaUser mediaUser = new MediaUser();
		mediaUser.setAudio(value);
		updateExtraData.setExtra(mediaUser);
		imClient.sendData(updateExtraData).then(result -> {
			LoggerEx.info("SwitchAudio successfully");
			return null;
		}).error((Throwable error) -> {
			LoggerEx.error("SwitchAudio failed, " + error.getMessage());
		});
	}

	@Override
	public List<MediaUser> getMediaUsers() {
		// Entries follow peerIds order and may be null for ids that never had a valid info record.
		List<MediaUser> list = new ArrayList<>();
		for (String s : peerIds){
			list.add(mediaUserMap.get(s));
		}
		return list;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * A new value affects only the current-user flag of peers events handled later.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getClassToken() {
		return classToken;
	}

	public void setClassToken(String classToken) {
		this.classToken = classToken;
	}

	public IMClient getImClient() {
		return imClient;
	}

	/**
	 * A client set before verification finishes is started instead of a built one.
	 */
	public void setImClient(IMClient imClient) {
		this.imClient = imClient;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
}
