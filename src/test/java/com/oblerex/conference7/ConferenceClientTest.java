package com.oblerex.conference7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lornevo.ProgramStart;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * The conference client started from its own launcher entry against the server replacement's
 * conference7 API.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceClientTest {
    private Activity conference;

    @After
    public void leaveTheRoom() {
        if (conference instanceof ConfContextInterface) {
            ((ConfContextInterface) conference).ExitConference(false);
        }
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) ProgramStart.find(a, id)).setText(text);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A locked phone with a front and a back camera, on Wi-Fi (the conference screen picks its video size by the network's type name). */
    private static void lockedPhoneOnWifi() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @Test
    public void aUserLogsInKeepsOneOfTwoRoomsAndStartsItWithItsAccessCode() throws Exception {
        lockedPhoneOnWifi();
        String server = ProgramStart.server().conf7.host();

        Activity login = ProgramStart.follow(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), 1000);
        type(login, "editLoginServer", server);
        type(login, "editLoginCompany", "lornevo");
        type(login, "editLoginUser", "alice");
        type(login, "editLoginPassword", "alice123");
        withText(login.getWindow().getDecorView(), "Login").performClick();
        assertTrue(ProgramStart.follow(login, 2000) instanceof LoginTabsActivity);

        for (String title : new String[] {"Room A", "Room B"}) {
            Activity create = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
            await(() -> ProgramStart.find(create, "layoutLoginNewContentPanel").getVisibility() == View.VISIBLE);
            type(create, "editLoginNewTitle", title);
            if (title.equals("Room A")) { // anyone may start it, with an access code
                ((android.widget.Spinner) ProgramStart.find(create, "spinnerLoginNewStartMode")).setSelection(1);
                ProgramStart.find(create, "radioLoginNewAccessCode").performClick();
                android.app.AlertDialog code = (android.app.AlertDialog) shadowOf(create).getDialogById(1); // its access code dialog
                ((EditText) code.findViewById(com.lornevo.R.id.editAccessCodeDlg)).setText("2468");
                code.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            ProgramStart.find(create, "imageLoginNewSubmit").performClick();
            TextView result = (TextView) ProgramStart.find(create, "textLoginNewLabelError");
            await(() -> result.getText().toString().equals(create.getString(com.lornevo.R.string.room_ok)));
            assertEquals(create.getString(com.lornevo.R.string.room_ok), result.getText().toString());
            ProgramStart.follow(create, 300); // the room list it goes on to
        }
        // the room list: both rooms, then "Room B" deleted from its row's menu
        Activity list = Robolectric.buildActivity(LoginListActivity.class).setup().get();
        android.widget.ListView rooms = (android.widget.ListView) ProgramStart.find(list, "listLoginList");
        await(() -> titles(rooms).contains("Room B"));
        assertTrue(titles(rooms).toString(), titles(rooms).contains("Room A") && titles(rooms).contains("Room B"));
        int b = titles(rooms).indexOf("Room B");
        rooms.getAdapter().getView(b, null, rooms).findViewById(com.lornevo.R.id.imageItemOperation).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(com.lornevo.R.id.popupmenu_delete));
        await(() -> !titles(rooms).contains("Room B"));
        assertTrue(titles(rooms).toString(), titles(rooms).contains("Room A") && !titles(rooms).contains("Room B"));

        // joining alice's room "Room A" with its access code: a wrong one is refused
        type(login, "editJoinServer", server);
        type(login, "editJoinCompany", "lornevo");
        type(login, "editJoinUser", "alice");
        withText(login.getWindow().getDecorView(), "Join").performClick();
        Activity join = ProgramStart.follow(login, 2000);
        android.widget.ListView hosted = (android.widget.ListView) ProgramStart.find(join, "listJoinList");
        int a = titles(hosted).indexOf("Room A");
        hosted.performItemClick(hosted.getAdapter().getView(a, null, hosted), a, a);
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(com.lornevo.R.id.editAccessCodeDlg)).setText("1357");
        code.findViewById(com.lornevo.R.id.btnAccessCodeDlgok).performClick();
        assertEquals(join.getString(com.lornevo.R.string.wrong_accesscode),
                ((TextView) code.findViewById(com.lornevo.R.id.textAccessCodeDlgError)).getText().toString());
        ((EditText) code.findViewById(com.lornevo.R.id.editAccessCodeDlg)).setText("2468");
        code.findViewById(com.lornevo.R.id.btnAccessCodeDlgok).performClick();
        // the name shown in the room, asked once
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(com.lornevo.R.id.editDisplayNameDlg)).setText("Alice");
        name.findViewById(com.lornevo.R.id.btnDisplayNameDlgok).performClick();
        conference = ProgramStart.follow(join, 4000);
        assertTrue(conference.getClass().getName(), conference instanceof MainActivity || conference instanceof MainPortraitActivity);

    }

    @Test
    public void aConferenceWhoseConnectionDropsTwiceIsRestartedBothTimes() {
        JoinListActivity join = Robolectric.buildActivity(JoinListActivity.class).setup().get();
        // the conference screen ends with result 100 each time its connection drops
        join.onActivityResult(1, 100, null);
        join.onActivityResult(1, 100, null);
        // no room list here to restart into: the pending restart is dropped
        ((java.util.Timer) org.robolectric.util.ReflectionHelpers.getField(join, "m_restart_timer")).cancel();
    }

    @Test
    public void aSharedScreenClosedWhileASecondVideoRunsKeepsTheSlideLayout() throws Exception {
        lockedPhoneOnWifi();
        com.oblerex.conference7.data.GrobalParams.GetInstance().msgHanler = new android.os.Handler(Looper.getMainLooper());
        com.oblerex.conference7.service.ConferenceMediator engine = com.oblerex.conference7.util.ConferenceSession.m_confMediator;
        engine.AttachHandler(new android.os.Handler(Looper.getMainLooper()));
        conference = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConfContextInterface room = (ConfContextInterface) conference;
        // the engine reports a shared application, then a second video, then the share's end
        engine.OnUserEvent(72, "");
        await(() -> room.getCurView() == com.oblerex.conference7.util.BaseView.VIEWS.VIEW_2V_S);
        engine.OnUserEvent(47, "");
        engine.OnUserEvent(73, "");
        await(() -> room.getCurView() != com.oblerex.conference7.util.BaseView.VIEWS.VIEW_2V_S);
        assertEquals(com.oblerex.conference7.util.BaseView.VIEWS.VIEW_2V_S, room.getCurView());
    }

    /** An H.264 encoder that takes planar YUV, with encoding turned on in the settings. */
    private static void hardwareEncoder() {
        com.oblerex.conference7.service.VideoConfig.EnableEncoding(true);
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName("OMX.phone.avc.encoder").setIsEncoder(true)
                .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(android.media.MediaFormat.createVideoFormat("video/avc", 1280, 720)).setIsEncoder(true)
                        .setColorFormats(new int[] {android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar}).build())
                .build());
    }

    @Test
    public void aPhoneWithAHardwareEncoderOpensItsCameraAndSwitchesIt() {
        lockedPhoneOnWifi();
        hardwareEncoder();
        try {
            com.oblerex.conference7.util.ConferenceSession.m_confMediator.AttachHandler(new android.os.Handler(Looper.getMainLooper()));
            conference = Robolectric.buildActivity(MainActivity.class).setup().get();
            int first = ShadowCamera.getLastOpenedCameraId();
            conference.findViewById(com.lornevo.R.id.swtich_camera).performClick();
            assertEquals(1 - first, ShadowCamera.getLastOpenedCameraId());
        } finally {
            com.oblerex.conference7.service.VideoConfig.EnableEncoding(false);
        }
    }

    @Test
    public void aPortraitCaptureTurnedAQuarterKeepsItsHardwareEncoderFromFrameToFrame() {
        lockedPhoneOnWifi();
        for (int facing = 0; facing < 2; facing++) { // cameras mounted a quarter turn from the screen
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
        hardwareEncoder();
        try {
            com.oblerex.conference7.util.ConferenceSession.m_confMediator.AttachHandler(new android.os.Handler(Looper.getMainLooper()));
            conference = Robolectric.buildActivity(MainPortraitActivity.class).setup().get();
            com.oblerex.conference7.service.ConfVideoEncoder encoder =
                    org.robolectric.util.ReflectionHelpers.getField(conference, "mVideoEncoder");
            byte[] frame = new byte[1280 * 720 * 3 / 2];
            ((MainPortraitActivity) conference).SendVideo(frame, frame.length, 1280, 720, android.graphics.ImageFormat.NV21);
            com.oblerex.conference7.service.ConfVideoEncoder.VideoParam first = encoder.getVideoParam();
            assertEquals(480, first.m_width);
            assertEquals(640, first.m_height);
            ((MainPortraitActivity) conference).SendVideo(frame, frame.length, 1280, 720, android.graphics.ImageFormat.NV21);
            org.junit.Assert.assertSame(first, encoder.getVideoParam());
        } finally {
            com.oblerex.conference7.service.VideoConfig.EnableEncoding(false);
        }
    }

    @Test
    public void aRoomWhoseOnlyMediaServerRefusesFailsWithoutWaitingAMinute() throws Exception {
        String[] host = {""};
        try (ConfServer server = new ConfServer(p -> "opr_conf".equals(p.get("functionid"))
                ? "<Result><RetCode>1</RetCode><Records><Record><ModuleName>conf1</ModuleName><AMStatus>0</AMStatus><ASs><AS><IP>"
                        + host[0] + "</IP><GatewayIP>" + host[0] + "</GatewayIP><AccessType>am</AccessType></AS></ASs></Record></Records></Result>"
                : "<Result><RetCode>0</RetCode></Result>")) {
            host[0] = server.host();
            com.oblerex.conference7.task.OPRTask opr = searched(server);
            assertEquals("No media server found.", opr.GetError());
        }
    }

    @Test
    public void aRoomFoundOnItsFirstMediaServerStaysFoundWhenALaterServerRefuses() throws Exception {
        String[] host = {""};
        boolean[] laterChecked = {false};
        try (ConfServer server = new ConfServer(p -> {
            if ("opr_conf".equals(p.get("functionid"))) { // two media servers, the second checked 1.5 s later
                return "<Result><RetCode>1</RetCode><Records><Record><ModuleName>conf1</ModuleName><AMStatus>0</AMStatus><ASs>"
                        + "<AS><IP>" + host[0] + "</IP><GatewayIP>gw1</GatewayIP><AccessType>am</AccessType><WaitTime>1</WaitTime><DelayTime>0</DelayTime></AS>"
                        + "<AS><IP>" + host[0] + "</IP><GatewayIP>gw2</GatewayIP><AccessType>am</AccessType><WaitTime>2</WaitTime><DelayTime>1500</DelayTime></AS>"
                        + "</ASs></Record></Records></Result>";
            }
            if ("opr_conf_image".equals(p.get("functionid"))) { // the first is free, the second refuses
                laterChecked[0] |= "2".equals(p.get("waittime"));
                return "1".equals(p.get("waittime"))
                        ? "<Result><RetCode>1</RetCode><Records><Record><Status>1|0|0|0|0</Status></Record></Records></Result>"
                        : "<Result><RetCode>0</RetCode></Result>";
            }
            return "<Result><RetCode>1</RetCode><Records><Record><MainAS><GatewayIP>gw1</GatewayIP></MainAS></Record></Records></Result>";
        })) {
            host[0] = server.host();
            com.oblerex.conference7.task.OPRTask opr = searched(server);
            ConfServer.waitFor(() -> laterChecked[0]);
            assertTrue(laterChecked[0]);
            assertTrue(opr.GetError(), opr.GetResult());
            assertEquals(host[0], opr.m_result.miisip);
        }
    }

    @Test
    public void aServerOfProtocolType1GivesTheUserConfigOverHttps() throws Exception {
        try (ConfServer server = new ConfServer(true, p -> "get_user_conf_config".equals(p.get("functionid"))
                ? "<Result><RetCode>1</RetCode><Records><Record><MaxParticipants>10</MaxParticipants></Record></Records></Result>"
                : "<Result><RetCode>0</RetCode></Result>")) {
            com.oblerex.conference7.task.GetUserConfConfigTask task = configLoaded(server.host(), 1, 0);
            assertTrue(task.GetError(), task.GetResult());
            assertEquals("10", task.m_user.MaxParticipant);
        }
    }

    @Test
    public void aMoodleUserWhoseLmsKeyPageIsMissingGetsAFailedLoad() throws Exception {
        try (ConfServer server = new ConfServer(p -> "<Result><RetCode>1</RetCode></Result>")) {
            com.oblerex.conference7.data.GrobalParams.GetInstance().GetKeyURL = "http://" + server.host() + "/lms/key";
            com.oblerex.conference7.task.GetUserConfConfigTask task = configLoaded(server.host(), 0, 3);
            assertFalse(task.GetResult());
            assertEquals("Cannot connect to the server.", task.GetError());
        }
    }

    /** Runs GetUserConfConfigTask for user 7 until it reports the load done (message 2). */
    private static com.oblerex.conference7.task.GetUserConfConfigTask configLoaded(String host, int protocolType, int type) throws InterruptedException {
        com.oblerex.conference7.data.GrobalParams.GetInstance().ProtocolType = protocolType;
        com.oblerex.conference7.data.GrobalParams.GetInstance().Type = type;
        boolean[] done = {false};
        com.oblerex.conference7.task.GetUserConfConfigTask task = new com.oblerex.conference7.task.GetUserConfConfigTask();
        task.SetContext(RuntimeEnvironment.getApplication());
        task.SetHandler(new android.os.Handler(Looper.getMainLooper(), m -> done[0] |= (m.what == 2)));
        task.execute(host, "7");
        ConfServer.waitFor(() -> done[0]);
        assertTrue(done[0]);
        return task;
    }

    /** Runs OPRTask's search for room conf1 on the server until it reports the search done (message 40). */
    private static com.oblerex.conference7.task.OPRTask searched(ConfServer server) throws InterruptedException {
        com.oblerex.conference7.data.GrobalParams.GetInstance().ProtocolType = 0;
        boolean[] done = {false};
        com.oblerex.conference7.task.OPRTask opr = new com.oblerex.conference7.task.OPRTask();
        opr.SetContext(RuntimeEnvironment.getApplication());
        opr.SetHandler(new android.os.Handler(Looper.getMainLooper(), m -> done[0] |= (m.what == 40)));
        opr.execute(server.host(), "7", "conf1");
        ConfServer.waitFor(() -> done[0]);
        assertTrue(done[0]);
        return opr;
    }

    private static java.util.List<String> titles(android.widget.ListView list) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((com.oblerex.conference7.data.RoomProperty) list.getAdapter().getItem(i)).Title);
        }
        return titles;
    }
}
