/*
 * Shows a contact's profile and lets the viewer message or call that contact. onActivityCreate
 * resolves the basic user from the intent or the user cache, fills the header through initView,
 * then fetches the full profile over HTTP and fills the detail rows in profileShowLogica. Tapping
 * the message row sends a command that creates a single chat; its result reaches MyHandler, which
 * opens SessionActivity. Tapping the audio or video row posts a start-conference request, and
 * handleStartWebRTC opens either a web view or the native conference screen. Rx subscriptions
 * share mCompositeDisposable, which onDestroy clears, while command results pass through a Handler
 * that holds the activity weakly.
 */
package com.lornevo.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.conference.ConferenceWebViewActivity;
import com.lornevo.data.AcuUser;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.WebRTCConfig;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.http.NetClient;
import com.lornevo.http.RxHelper;
import com.lornevo.http.contacts.ContactsService;
import com.lornevo.http.webrtc_conference.WebRTCConferenceService;
import com.lornevo.http.webrtc_conference.request.StartConferenceRequest;
import com.lornevo.http.webrtc_conference.response.StartConferenceResponse;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.lornevo.ui.AcuTextView;
import com.lornevo.ui.CustomListDialog;
import com.lornevo.ui.imageloader.AcuImageLoader;
import com.lornevo.ui.imageloader.ImageOptions;
import com.lornevo.ui.util.ProgressDialogUtil;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.JsonUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.TimeUtil;
import com.lornevo.util.UserCacheManager;
import com.lornevo.util.Utils;
import com.lornevo.webrtc_conference.data.TCRuntime;
import com.calviren.data.ConferenceCaller;
import com.calviren.data.MemberBean;
import com.calviren.views.ConferenceActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class UserProfileActivity extends BaseNewActivity implements View.OnClickListener{
    private static final String TAG = "UserProfileActivity";
    /**
     * Basic contact data, taken from the "user" intent extra or, failing that, from the user
     * cache; initView and the click handlers read it, so it must be non-null once onActivityCreate
     * has run.
     */
    private SimpleUser user;
    private RoundedImageView userIv;
    /**
     * Full profile returned by the server; it replaces the header name and account and fills the
     * optional detail rows.
     */
    private AcuUser acuUser;
    private TextView mUserNameTv;
    private TextView mAccountNameTv;
    private AcuTextView mobileTv;
    private AcuTextView emailTv;
    private TextView addressTv;
    private TextView companyTv;
    private TextView jobTv;
    private TextView commentTv;
    private TextView departmentTv;
    private TextView lastLoginTv;
    /**
     * Detail rows that profileShowLogica switches to VISIBLE only when the matching profile field
     * is non-empty.
     */
    private RelativeLayout companyLayout,jobLayout,departmentLayout,emailLayout,addressLayout,mobilelayout,commentLayout;
    private LinearLayout sendMsgLayout, adiocallLayout,vedioCallLayout;
    private TextView personalProfileTv;
    private TopicEntity voiceTe;
    private WebRTCConfig webRTCConfig;
    /**
     * Container whose visibility onActivityCreate sets from canChatInChat and from whether the
     * profile belongs to the signed-in user.
     */
    private LinearLayout mRelativeLayout;
    /**
     * Holds every Rx request this screen starts, so that onDestroy can stop them in one call
     * before their callbacks touch views.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Read from the "chatInChat" extra, default false, and forced to true for the special accounts
     * handled in onActivityCreate; while it is false the container mRelativeLayout stays hidden.
     */
    private boolean canChatInChat;
    private ImageView ivAudio,ivVideo;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing disposes the profile and conference requests, so their success, error and
        // doFinally callbacks do not run against a destroyed activity.
        mCompositeDisposable.clear();
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.userprofile);
        // teId is read here but not used further in this method.
        String teId =getIntent().getStringExtra("fromTeId");
        String fromUserid = getIntent().getStringExtra("userId");
        SimpleUser user = (SimpleUser) getIntent().getSerializableExtra("user");
        // A SimpleUser passed in the intent takes precedence, and its id replaces the "userId"
        // extra, so the profile request below asks for the same user the header shows.
        if(user!=null){
            this.user = user;
            fromUserid = user.getId();
        }else{
            this.user = UserCacheManager.getInstance().getUserIfExist(fromUserid);
        }
        canChatInChat = getIntent().getBooleanExtra("chatInChat",false);
        // initView must run before getUserProfile, because the profile callback writes into the
        // views that initView looks up.
        initView();
        initActionBar();
        getUserProfile(fromUserid);
        // Users of type 6 and the call-assistant account get disabled call icons and no click
        // listeners on the call rows, so tapping those rows does nothing; chat is still allowed
        // for them.
        if (this.user.getType() ==6 || getString(R.string.callassistantID).equals(fromUserid)) {
            ivAudio.setEnabled(false);
            ivVideo.setEnabled(false);
            canChatInChat = true;
        }else{
            ivAudio.setEnabled(true);
            ivVideo.setEnabled(true);
            vedioCallLayout.setOnClickListener(this);
            adiocallLayout.setOnClickListener(this);
        }
        // Example: with canChatInChat true, the container is hidden only when the signed-in user's
        // id equals this.user's id, that is, when viewing one's own profile.
        if(!canChatInChat || com.lornevo.runtime.Runtime.getInstance().getCurrentUser().getId().equals(this.user.getId())){
            mRelativeLayout.setVisibility(View.GONE);
        }else{
            mRelativeLayout.setVisibility(View.VISIBLE);
        }
       
    }

    private void getUserProfile(String userId) {
        // The request runs on the schedulers chosen by RxHelper.applySchedulers, shows the loading
        // dialog when subscribed and dismisses it in doFinally, which runs after success, after
        // error and after disposal.
        Disposable disposable = NetClient.create(ContactsService.class).getUserProfileById(userId)
                .flatMap(response -> {
                    String content = response.toString();
                    // parseResponseData extracts the data part of the response as a JsonObject;
                    // the profile is read from its "user" member.
                    JsonObject resultObj = JsonUtil.parseResponseData(content);
                    JsonElement object = resultObj.get("user");
                    AcuUser user = new AcuUser();
                    // When "user" is missing or is not an object, a freshly constructed AcuUser is
                    // still emitted, so the subscriber below also receives a non-null value in
                    // that case.
                    if (object != null && object.isJsonObject()) {
                        JsonObject o = object.getAsJsonObject();
                        user.fromJsonObject(o);
                    }
                    return Observable.just(user);
                })
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(disposable1 -> showLoadingDialog())
                .doFinally(()->ProgressDialogUtil.dismiss(UserProfileActivity.this))
                .subscribe(
                        acuUser -> {
                            // On success the server profile replaces the cached header values; an
                            // error only shows its message in a toast and leaves the header from
                            // initView in place.
                            if (acuUser != null) {
                                this.acuUser = acuUser;
                                profileShowLogica();
                            }
                        },
                        e -> {
                            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
                            Logger.e(e,"");
                        }
                );
        // Registering the disposable ties this request's lifetime to onDestroy.
        mCompositeDisposable.add(disposable);

    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The app icon is hidden and the up arrow shown, using the custom back drawable.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            AppBarNewUtil.setBackgroundDrawable(actionBar, this);
            AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);
            actionBar.setTitle(getString(R.string.profile_title));
        }
    }

    private void initView() {
        userIv = findViewById(R.id.user_iv);
        // Rounded corners are set up before the icon is loaded into this view by
        // userIconShowLogical.
        ImageUtil.initIv2RoundCorner(userIv);
        mUserNameTv = findViewById(R.id.username_tv);
        mAccountNameTv = findViewById(R.id.accountname_tv);
        companyLayout = findViewById(R.id.company_layout);
        LinearLayout hideL = findViewById(R.id.hideL);
        companyTv = findViewById(R.id.company_tv);
        jobLayout = findViewById(R.id.jobtitle_layout);
        jobTv = findViewById(R.id.jobtitle_tv);
        departmentLayout = findViewById(R.id.department_layout);
        departmentTv = findViewById(R.id.department_tv);
        commentLayout = findViewById(R.id.comment_layout);
        commentTv = findViewById(R.id.comment_tv);
        mobilelayout = findViewById(R.id.mobile_layout);
        mobileTv = findViewById(R.id.mobile_tv);
        emailLayout = findViewById(R.id.email_layout);
        emailTv = findViewById(R.id.email_tv);
        addressLayout = findViewById(R.id.address_layout);
        addressTv = findViewById(R.id.address_tv);
        lastLoginTv = findViewById(R.id.lastlogin_tv);
        sendMsgLayout = findViewById(R.id.userprofile_message_layoot);
        adiocallLayout = findViewById(R.id.userprofile_audiocall_layout);
        vedioCallLayout = findViewById(R.id.userprofile_vediocall_layout);
        personalProfileTv = findViewById(R.id.userprofile_personal_profile);
        mRelativeLayout = findViewById(R.id.userprofile_linearlayout);
        ivAudio=findViewById(R.id.iv_audio);
        ivVideo=findViewById(R.id.ivVideo);
        // Only the avatar and the message row get listeners here; the call rows get theirs in
        // onActivityCreate, and only when calls are allowed.
        userIv.setOnClickListener(this);
        sendMsgLayout.setOnClickListener(this);
        // The header first shows the cached name, account and icon, so something is on screen
        // before the network profile arrives.
        mUserNameTv.setText(user.getName());
        mAccountNameTv.setText(user.getAccount());
        userIconShowLogical(userIv,user.getIcon());
    }

    private void profileShowLogica() {
        // Guard for calls made before any profile has been received.
        if (acuUser == null) {
            return;
        }
        mAccountNameTv.setText(acuUser.getAccount());
        mUserNameTv.setText(acuUser.getName());
        // The personal-profile heading is hidden only when mobile, email, address and comment are
        // all null or empty; company, job title and department do not count toward this check.
        if ((acuUser.getMobile() == null || acuUser.getMobile().length() == 0)
                && (acuUser.getEmail() == null || acuUser.getEmail().length() == 0)
                && (acuUser.getAddress() == null || acuUser.getAddress().length() == 0)
                && (acuUser.getComment() == null || acuUser.getComment().length() == 0)) {
            personalProfileTv.setVisibility(View.GONE);
        } else {
            personalProfileTv.setVisibility(View.VISIBLE);
        }
        // Each optional row is switched to VISIBLE and filled only when its field is non-empty;
        // this method never hides a row, so a row shown by an earlier call stays shown.
        if (acuUser.getCompany() != null && acuUser.getCompany().length() > 0) {
            companyLayout.setVisibility(View.VISIBLE);
            companyTv.setText(acuUser.getCompany());
        }
        if (acuUser.getJobTitle() != null && acuUser.getJobTitle().length() > 0) {
            jobLayout.setVisibility(View.VISIBLE);
            jobTv.setText(acuUser.getJobTitle());
        }
        if (acuUser.getDepartment() != null && acuUser.getDepartment().length() > 0) {
            departmentLayout.setVisibility(View.VISIBLE);
            departmentTv.setText(acuUser.getDepartment());
        }
        if (acuUser.getComment() != null && acuUser.getComment().length() > 0) {
            commentLayout.setVisibility(View.VISIBLE);
            commentTv.setText(acuUser.getComment());
        }
        if (acuUser.getMobile() != null && acuUser.getMobile().length() > 0) {
            mobilelayout.setVisibility(View.VISIBLE);
            mobileTv.setText(acuUser.getMobile());
        }
        if (acuUser.getAddress() != null && acuUser.getAddress().length() > 0) {
            addressLayout.setVisibility(View.VISIBLE);
            addressTv.setText(acuUser.getAddress());
        }
        if (acuUser.getEmail() != null && acuUser.getEmail().length() > 0) {
            emailLayout.setVisibility(View.VISIBLE);
            emailTv.setText(acuUser.getEmail());
        }
        // The last-login text is set only when the server sent a time, formatted by
        // TimeUtil.formatNoteTime; otherwise the label keeps its layout text.
        if (null != acuUser.getLastLoginTime()) {
            lastLoginTv.setText(TimeUtil.formatNoteTime(acuUser.getLastLoginTime()));
        }
    }

    private void userIconShowLogical(ImageView iv, String userIcon) {
        // The default single-chat icon is set first, so a null or empty icon value leaves that
        // icon in place and the loader also uses it as placeholder.
        iv.setImageResource(R.drawable.icon_singlechat);
        if (userIcon != null && !"".equals(userIcon)) {
            // A non-empty icon value is formatted into a loadable URL by DataUtil before loading,
            // and the request is sent with the custom header option.
            userIcon = DataUtil.formatImageUrl(userIcon);
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .targetView(iv)
                    .placeHodler(R.drawable.icon_singlechat)
                    .url(userIcon)
                    .withCustomHeader(true)
                    .build();
            AcuImageLoader.getInstance().loadImage(this, imageOptions);
        }
    }

    @Deprecated
    protected void getUserProfileById(String userId) {
        // Command-bus form of the profile request, kept beside the HTTP version used by
        // onActivityCreate; results are forwarded to the handler as GET_ACUUSER_SUCESS or
        // GET_ACUUSER_FAILED.
        Command command = Command.create("/lornevo/IUserModule/getUserProfileById",
                userId);
        command.addOnCommandResultListener(commandResult -> {
            CommandResult.ResultType resultType = commandResult.getResultType();
            switch (resultType) {
                case Success:
                    AcuUser acuUser = (AcuUser) commandResult.getResult();
                    Logger.t(TAG).d("Command getUserProfileById" + acuUser);
                    // Posting through the handler moves the result onto the looper the handler was
                    // bound to when the activity was created, where touching views is allowed.
                    Message message = handler.obtainMessage();
                    message.obj = acuUser;
                    message.what = GET_ACUUSER_SUCESS;
                    handler.sendMessage(message);
                    break;
                case Failed:
                    message = handler.obtainMessage();
                    message.obj = commandResult.getError().getMessage();
                    message.what = GET_ACUUSER_FAILED;
                    handler.sendMessage(message);
                    break;
                default:
                    break;
            }
        });

        // A failure to send the command is reported with the same failure code as a failed result,
        // so the handler dismisses the dialog and shows a toast in both cases.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.obj = e.getMessage();
            message.what = GET_ACUUSER_FAILED;
            handler.sendMessage(message);
        }
    }

    protected void createSingleSession(String userId) {
        // Asks the session module for a "singlechat" whose member list contains only the given
        // user id; success goes to GOTO_TARGET_WHISPER and failure to CREATE_SINGLESESSION_FAILED.
        Command command = Command.create("/lornevo/ISessionModule/createChatByType",
                "singlechat", null, null, new String[] { userId }, null);
        command.addOnCommandResultListener(commandResult -> {
            CommandResult.ResultType resultType = commandResult.getResultType();
            switch (resultType) {
                case Success:
                    TopicEntity te = (TopicEntity) commandResult.getResult();
                    Message message = handler.obtainMessage();
                    message.obj = te;
                    message.what = GOTO_TARGET_WHISPER;
                    handler.sendMessage(message);
                    LogEx.d(TAG,
                            "createSingleSession resutl latestSeq= "
                                    + (te != null ? te.getLatesMsgUser() : null));
                    break;
                case Failed:
                    message = handler.obtainMessage();
                    message.obj = commandResult.getError().getMessage();
                    message.what = CREATE_SINGLESESSION_FAILED;
                    handler.sendMessage(message);
                    break;
                default:
                    break;
            }
        });

        // onClick shows the loading dialog before calling this, and each handler path for both
        // codes dismisses it.
        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.obj = e.getMessage();
            message.what = CREATE_SINGLESESSION_FAILED;
            handler.sendMessage(message);
        }
    }

    protected void showLoadingDialog() {
        // Used by both the profile request and the message row; cancelling the dialog runs the
        // listener below.
        ProgressDialogUtil.showLoading(this, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the loading dialog cancels every pending command matching
                // "/lornevo/.*", not only the one this screen sent.
                CommandCenter.getInstance().cancelCommand("/lornevo/.*");
                dialog.dismiss();
            }
        });
    }

    /**
     * Joins participant names with "&" and puts no separator after the last one. Example: names A,
     * B and C give "A&B&C", one name gives just that name, and an empty map gives "".
     */
    private String getInfo(Map<String, StartConferenceEvent.ConferenceBean.User> userMap) {
        //创建StringBuilder
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for(StartConferenceEvent.ConferenceBean.User user : userMap.values()){
            // The counter detects the last entry, because a Map's values view has no index; the
            // name order follows the map's own iteration order.
            if(i!=userMap.size()-1){
                sb.append(user.getName());
                sb.append("&");
            }else {
                sb.append(user.getName());
            }
            i++;
        }
        //返回拼接后的结果
        return sb.toString();
    }

    /**
     * onClick passes callType 2 from the video row and 1 from the audio row; userIds holds the
     * single contact id and is cleared when the request ends.
     */
    private void startConference(ArrayList<String> userIds, int callType) {
        StartConferenceRequest startConferenceRequest = new StartConferenceRequest();
        startConferenceRequest.setCallType(callType);
        startConferenceRequest.setPIds(userIds);
        Disposable disposable = NetClient.create(WebRTCConferenceService.class).startConference(startConferenceRequest)
                .compose(RxHelper.applySchedulers())
                .doOnSubscribe(disposable1 -> ProgressDialogUtil.showWaiting(this, dialog -> {
                    if (!disposable1.isDisposed()) {
                        disposable1.dispose();
                    }
                }, true))
                .doFinally(() -> {
                    // The list belongs to this call, because onClick builds a new one for every
                    // tap, so clearing it here affects no other caller.
                    userIds.clear();
                    ProgressDialogUtil.dismiss(UserProfileActivity.this);
                })
                .subscribe(
                        resp -> handleStartWebRTC(resp, callType),
                        throwable -> {
                            // On a network error the current conference held by TCRuntime is reset
                            // to null, and the same is done for a non-success response in
                            // handleStartWebRTC.
                            TCRuntime.setCurTcConference(null);
                            Log.e(TAG, "accept: ", throwable);
                            Toast.makeText(UserProfileActivity.this, "create conference failed", Toast.LENGTH_SHORT).show();
                        });
        mCompositeDisposable.add(disposable);
    }

    private void handleStartWebRTC(StartConferenceResponse resp, int callType) {
        Logger.t("Conference").d( "startConferenceResponse:" + resp );
        // Code 1 is the only value treated as success; any other code shows the server's
        // description.
        if (resp.getCode() == 1) {
            String conferenceParams = resp.getClassUrl();
            // The conference is stored in TCRuntime before either conference screen is opened.
            TCRuntime.setCurTcConference(resp.getConference());
            if (com.lornevo.runtime.Runtime.isUseWebViewTC) {
                ConferenceWebViewActivity.show(UserProfileActivity.this, conferenceParams, resp.getConference());
            } else {
                String scheme = Uri.parse(conferenceParams).getScheme();
                String authority = Uri.parse(conferenceParams).getEncodedAuthority();
                String url = new Uri.Builder().scheme(scheme).encodedAuthority(authority).build().toString();
                String[] split = conferenceParams.split("/");
                String enterCode = split[ split.length - 1 ];
                if (enterCode != null) {
                    long wsConnectTimeout = resp.getConference().getWsConnectTimeout();
                    StartConferenceEvent.ConferenceBean conference = resp.getConference();
                    Map<String, StartConferenceEvent.ConferenceBean.User> userMap = conference.getUserMap();
                    // The caller's own member entry is built from the signed-in user's id; name
                    // and avatar are added only when the conference user map contains that id.
                    MemberBean memberBean = new MemberBean(com.lornevo.runtime.Runtime.getInstance().getUserId());
                    String nameTitle = "";
                    if (userMap != null) {
                        StartConferenceEvent.ConferenceBean.User user = userMap.get(com.lornevo.runtime.Runtime.getInstance().getUserId());
                        if (user != null) {
                            memberBean.setName(user.getName());
                            memberBean.setAvatar(user.getIcon());
                        }
                        // The signed-in user is removed before building the title, so the title
                        // lists only the other participants, for example "B" in a one-to-one call.
                        userMap.remove(com.lornevo.runtime.Runtime.getInstance().getUserId());
                      nameTitle = getInfo(userMap);
                    }
                    ConferenceCaller conferenceCaller = new ConferenceCaller();
                    conferenceCaller.setNameTitle(nameTitle);
                    conferenceCaller.setCallerId(conference.getCallerId());
                    conferenceCaller.setCurMemberBean(memberBean);
                    conferenceCaller.setConferenceId(conference.getIdX());
                    // The "caller" role, enter code, server url, call type, socket timeout and
                    // caller details together open the native conference screen.
                    ConferenceActivity.openActivity(UserProfileActivity.this, "caller", enterCode, url, callType, wsConnectTimeout, conferenceCaller);
                }
                Logger.t("Conference").d("enterCode :" + enterCode);
            }
        } else {
            TCRuntime.setCurTcConference(null);
            Toast.makeText(UserProfileActivity.this, resp.getDescription(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initView.
        if (v == sendMsgLayout) {
            showLoadingDialog();
            createSingleSession(user.getId());
        } else if (v == userIv) {
            // show original size imaged
            Utils.call4ImageBrower(UserProfileActivity.this, 0, DataUtil.filterImageUrlFromSimpleUser(user, null));
        } else if (v == vedioCallLayout) {
            ArrayList<String> userIds = new ArrayList<>();
            userIds.add(user.getId());
            startConference(userIds, 2);
        } else if (v == adiocallLayout) {
            ArrayList<String> userIds = new ArrayList<>();
            userIds.add(user.getId());
            startConference(userIds, 1);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // DIALOG_VOICE_CALL builds a two-item list (video call, audio call); any other id goes to
        // the one-argument super method, so args is not passed on.
        if (id == DIALOG_VOICE_CALL) {
            List<String> stringLists = new ArrayList<>();
            stringLists.add(getString(R.string.video_call_show));
            stringLists.add(getString(R.string.audio_call_show));
            CustomListDialog customListDialog = new CustomListDialog(this, stringLists, CustomListDialog.ITEMSTYLE_ALIGN_LEFT);
            customListDialog.SetOnClickListener(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            return customListDialog.showCustomListDialog();
        } else
            return super.onCreateDialog(id);
    }

    @Deprecated
    private void createSingleVoiceSession(String userId) {
        Command command = Command.create("/lornevo/ISessionModule/createChatByType",
                "singlechat", null, null, new String[] { userId }, null);
        command.addOnCommandResultListener(commandResult -> {
            CommandResult.ResultType resultType = commandResult.getResultType();
            switch (resultType) {
                case Success:
                    TopicEntity te = (TopicEntity) commandResult.getResult();
                    Message message = handler.obtainMessage();
                    message.obj = te;
                    // CREATE_SINGLEVOICESESSION_SUCCESS stores the topic in voiceTe and then
                    // starts WebRTC for that topic id.
                    message.what = CREATE_SINGLEVOICESESSION_SUCCESS;
                    handler.sendMessage(message);
                    LogEx.d(TAG,
                            "createSingleSession resutl latestSeq= "
                                    + (te != null ? te.getLatesMsgUser() : null));
                    break;
                case Failed:
                    message = handler.obtainMessage();
                    message.obj = commandResult.getError().getMessage();
                    message.what = CREATE_SINGLEVOICESESSION_FAILED;
                    handler.sendMessage(message);
                    break;
                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message message = handler.obtainMessage();
            message.obj = e.getMessage();
            message.what = CREATE_SINGLEVOICESESSION_FAILED;
            handler.sendMessage(message);
        }
    }

    @Deprecated
    int voiceCallType = 0;

    @Deprecated
    private void startOrJoinWebRTC(String teId, int voiceCallType) {
        // Sends the topic id and call type to the message module; the WebRTC config that comes
        // back is delivered as STARTWEBRTC_FROMSERVER_SUCCESS.
        Command command = Command.create("/acucom/IMessageModule/startWebRTC2Server",
                teId, voiceCallType);

        command.addOnCommandResultListener(commandResult -> {
            CommandResult.ResultType resultType = commandResult.getResultType();
            switch (resultType) {
                case Success:
                    WebRTCConfig webRTCConfig = (WebRTCConfig) commandResult.getResult();
                    // A new Message is sent on the handler in the same way as an obtained one;
                    // only where the object comes from differs.
                    Message message = new Message();
                    message.what = STARTWEBRTC_FROMSERVER_SUCCESS;
                    message.obj = webRTCConfig;
                    handler.sendMessage(message);
                    break;
                case Failed:
                    message = new Message();
                    message.obj = commandResult.getError().getMessage();
                    message.what = STARTWEBRTC_FROMSERVER_FAILED;
                    handler.sendMessage(message);
                    break;
                default:
                    break;
            }
        });

        try {
            CommandCenter.getInstance().sendCommand(command);
        } catch (MException e) {
            e.printStackTrace();
            Message message = new Message();
            message.obj = e.getMessage();
            message.what = STARTWEBRTC_FROMSERVER_FAILED;
            handler.sendMessage(message);
        }
    }

    @Deprecated
    private void turn2WebRTCActivityLogical(WebRTCConfig webRTCConfig) {
        if (webRTCConfig != null) {
            // Reads voiceTe, which the CREATE_SINGLEVOICESESSION_SUCCESS handler sets before
            // startOrJoinWebRTC is called, so it belongs to the same call.
            String remoteIcon = DataUtil.getIconStorePathByTe(voiceTe);
            webRTCConfig.setRemoteLocalIconPath(remoteIcon);
        }
    }

    /**
     * Created as the activity is constructed; the handler keeps only a weak reference, so a
     * pending message does not stop the activity from being garbage-collected.
     */
    private final MyHandler handler = new MyHandler(this);

    /**
     * Message codes for the handler below; each value is distinct, which keeps every switch case
     * unambiguous.
     */
    private static final int GOTO_TARGET_WHISPER = 2;
    private static final int GET_ACUUSER_SUCESS = 4;
    private static final int CREATE_SINGLESESSION_FAILED = 3;
    private static final int GET_ACUUSER_FAILED = 5;
    /**
     * Dialog id used by onCreateDialog, not a handler message code.
     */
    private static final int DIALOG_VOICE_CALL = 105;
    private static final int CREATE_SINGLEVOICESESSION_SUCCESS = 6;
    private static final int CREATE_SINGLEVOICESESSION_FAILED = 7;
    private static final int STARTWEBRTC_FROMSERVER_SUCCESS = 40;
    private static final int STARTWEBRTC_FROMSERVER_FAILED = 41;

    private static class MyHandler extends Handler {
        private WeakReference<UserProfileActivity> mActivity;

        MyHandler(UserProfileActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message message) {
            UserProfileActivity activity = mActivity.get();
            // Once the activity has been collected, messages are dropped without effect.
            if (activity == null) {
                LogEx.d("BaseNewActivity", "handleMessage: WeakReference activity is null we will drop it");
                return;
            }

            switch (message.what) {
                case GOTO_TARGET_WHISPER:
                    ProgressDialogUtil.dismiss(activity);
                    TopicEntity te = (TopicEntity) message.obj;
                    // Opens the chat for the created session id, marks this screen's result OK,
                    // and broadcasts type 104 on the session receiver action before finishing this
                    // screen.
                    Intent intent = new Intent(activity, SessionActivity.class);
                    intent.putExtra("sessionId", te.getId());
                    activity.startActivity(intent);
                    activity.setResult(RESULT_OK, new Intent());
                    Intent sendIntent = new Intent(AppBuffer.SESSIONRECEIVER_ACTION);
                    sendIntent.putExtra("type", 104);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(sendIntent);
                    activity.finish();
                    break;
                case GET_ACUUSER_SUCESS: {
                    ProgressDialogUtil.dismiss(activity);
                    AcuUser acuUser = (AcuUser) message.obj;
                    if (acuUser != null) {
                        activity.acuUser = acuUser;
                        activity.profileShowLogica();
                    }
                }
                break;
                // Stores the WebRTC config on the activity and in the global runtime, then sets
                // the remote icon path through turn2WebRTCActivityLogical.
                case STARTWEBRTC_FROMSERVER_SUCCESS: {
                    ProgressDialogUtil.dismiss(activity);
                    activity.voiceCallType = 0;
                    activity.webRTCConfig = (WebRTCConfig) message.obj;
                    com.lornevo.runtime.Runtime.getInstance().setWebRTCConfig(activity.webRTCConfig);
                    activity.turn2WebRTCActivityLogical(activity.webRTCConfig);
                }
                break;
                case CREATE_SINGLESESSION_FAILED:
                // Both failure codes carry the error message as a String in obj, which is shown in
                // a long toast.
                case GET_ACUUSER_FAILED: {
                    ProgressDialogUtil.dismiss(activity);
                    Toast.makeText(activity, (String) message.obj, Toast.LENGTH_LONG).show();
                }
                break;
                // No dialog is dismissed here, because the loading state continues into the WebRTC
                // start that follows.
                case CREATE_SINGLEVOICESESSION_SUCCESS: {
                    activity.voiceTe = (TopicEntity) message.obj;
                    activity.startOrJoinWebRTC(activity.voiceTe.getId(), activity.voiceCallType);
                }
                break;
                case STARTWEBRTC_FROMSERVER_FAILED:
                case CREATE_SINGLEVOICESESSION_FAILED: {
                    ProgressDialogUtil.dismiss(activity);
                    activity.voiceCallType = 0;
                    Toast.makeText(activity, (String) message.obj, Toast.LENGTH_LONG).show();
                }
                break;
                default:
                    break;
            }

        }
    }
}
