/*
 * Carries WebRTC conference signalling over RxBus and the NewIMHailStormService service. connect
 * subscribes to TransmissionData: a peers event merges peer info into a shared map and compares
 * the server's peer list with the saved roster. Through ISignalingEvents it reports the peers this
 * client should offer to and the peers that have left, then saves the new roster. A msgArrived
 * event carries JSON whose action field routes an SDP offer, an SDP answer or an ICE candidate to
 * the matching callback. The send methods build that same action-tagged JSON and post it to one
 * target. setUserId must come first, and close ends the subscription.
 */
package com.lornevo.webrtc_conference;

import com.lornevo.Json;
import com.lornevo.activities.manager.dummy.util.RxBus;
import com.lornevo.new_im.NewIMHailStormService;
import com.lornevo.new_im.event.ConferenceJoinMessage;
import com.lornevo.new_im.event.ConferenceMsgArrivedMessage;
import com.lornevo.new_im.event.ConferencePeersMessage;
import com.lornevo.new_im.event.ConferencePostMSGMessage;
import com.lornevo.new_im.event.ConferenceReplaceExtraMessage;
import com.lornevo.new_im.event.MSG;
import com.lornevo.new_im.event.TransmissionData;
import com.lornevo.new_im.event.content.ConferenceJoinContent;
import com.lornevo.new_im.event.content.ConferenceMsgArrivedContent;
import com.lornevo.new_im.event.content.ConferencePeersContent;
import com.lornevo.new_im.event.content.ConferencePostMSGContent;
import com.lornevo.new_im.event.content.ConferenceReplaceExtraContent;
import com.lornevo.new_im.msg.IceCandidate;
import com.lornevo.new_im.transport.tcp.data.IncomingData;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会议信令：通过RxBus接收信令系统的消息，并通过NewIMHailStormService发送信令
 */
public class WebRTCWebSocket implements IWebSocket {

    private final String mEnterCode;
    private Bootstrap mBootstrap;
    private EventLoopGroup mWorkerGroup;
    private ISignalingEvents mISignalingEvents;
    /**
     * Remote peer ids from the previous peers event. An empty list marks the first roster, which
     * takes the initial-join path; every later roster is compared against this one.
     */
    List<String> roomMembers = new ArrayList<>();

    private Channel mChannel;

    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Ids this client must send offers to. The list is rebuilt from empty on each peers event that
     * gets past the own-info check, then handed to onJoinToRoom.
     */
    private List<String> connectingMember = new ArrayList<>();
    /**
     * Peer info keyed by peer id, merged from every peers event. An entry is removed only when its
     * peer is seen leaving the roster.
     */
    private Map<String, ConferencePeersContent.PeerBean> mStringPeerBeanMap = new HashMap<>();
    /**
     * Copy of the latest server peer list, which becomes roomMembers once the comparison finishes.
     */
    private List<String> mRemotePeers;
    /**
     * Messaging service fetched once in the constructor. Each send method skips sending if it is
     * null.
     */
    private final NewIMHailStormService mInstance;
    /**
     * This client's peer id, used to look up its own info in the peer map.
     */
    private String mUserId;

    /**
     * Stores the callbacks and entry code and fetches the messaging service. Nothing is subscribed
     * until connect is called.
     */
    public WebRTCWebSocket(ISignalingEvents events, String mEnterCode) {
        mISignalingEvents = events;
        this.mEnterCode = mEnterCode;
        mInstance = NewIMHailStormService.getInstance();
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * 客户端连接信令服务器
     */
    @Override
    public void connect() {
        // Each call adds another bus subscription, so calling connect twice without close would
        // handle every event twice. The content type decides which message class the data is cast
        // to.
        Disposable subscribe = RxBus.create().toObservableE(TransmissionData.class).subscribe(data -> {
                    Logger.t("Conference").d("receive eveng:" + data);
                    if (data == null) {
                        return;
                    }
                    // Events that arrive before setUserId are dropped, because own info cannot be
                    // found without the id.
                    if (mUserId == null) {
                        return;
                    }
                    switch (data.getContentType()) {
                        case "peers": {
                            // The cast assumes a peers content type always comes with a
                            // ConferencePeersMessage; any other class throws and ends up in the
                            // error consumer.
                            ConferencePeersContent content = ((ConferencePeersMessage) data).getContent();
                            if (content == null) {
                                return;
                            }
                            Map<String, ConferencePeersContent.PeerBean> infos = content.getInfos();
                            // Infos are reported and merged before own info is looked up, so the
                            // same event that first carries this client's own entry can go on to
                            // the roster logic.
                            if (infos != null && infos.size() > 0) {
                                //修改mPeers中peers的信息
                                this.mISignalingEvents.peerStateChange(infos);
                                mStringPeerBeanMap.putAll(infos);
                            }
                            //获取自己的信息
                            //有可能会为空 就是说连接到信令服务器 但没有加入会议室的时候 拿不到自身的状态
                            ConferencePeersContent.PeerBean myInfo = mStringPeerBeanMap.get(mUserId);
                            if (myInfo == null) {
                                return;
                            }
                            //获取连接状态为待连接的peer数组
                            connectingMember = new ArrayList<>();
                            // With no saved roster, every ready peer in the list counts, not only
                            // newcomers. If the server sends an empty peer list, the roster stays
                            // empty and the next event takes this path again.
                            if (roomMembers == null || roomMembers.size() == 0) {
                                //初始化连接用户
                                roomMembers = content.getPeers();
                                // The roster is saved before this check, so even when this event
                                // has no infos, the next one is compared against it.
                                if (infos == null) {
                                    return;
                                }
                                for (String roomMember : roomMembers) {
                                    ConferencePeersContent.PeerBean reportPeer = infos.get(roomMember);
                                    if (reportPeer == null) {
                                        continue;
                                    }
                                    //只连接状态为准备状态的peer
                                    if (reportPeer.getConnectState() == 1) {
                                        // The side with the higher terminal value makes the offer.
                                        // With own terminal 3 and peer terminal 2 the peer is
                                        // added. With 2 against 3, or with equal values, it is
                                        // not, and nothing is sent to that peer from here.
                                        if (myInfo.getTerminal() > reportPeer.getTerminal()) {
                                            connectingMember.add(roomMember);
                                        } else {
                                            int terminal = myInfo.getTerminal();
                                            int terminal1 = reportPeer.getTerminal();
                                        }
                                    }
                                }
                                //通知外层需要向peer发送offer
                                if (connectingMember.size() > 0) {
                                    // The callback runs only when at least one peer qualified.
                                    mISignalingEvents.onJoinToRoom(connectingMember, mUserId);
                                }
                            } else {
                                // peerOfferMems gathers ready peers from the new list.
                                // otherMemberSum becomes the union of the old and new rosters, and
                                // oldMembers their intersection. Both are built from copies, so
                                // roomMembers is untouched until the departure step.
                                ArrayList<String> peerOfferMems = new ArrayList<>();
                                ArrayList<String> otherMemberSum = new ArrayList<>(roomMembers);
                                ArrayList<String> oldMembers = new ArrayList<>(roomMembers);
                                //收到服务器的peers数组 包含着其他人的peerId 自己的peerId则从peerBean中拿
                                //如果自己的终端大于对方终端 并且状态为准备状态 则发送offer
                                //否则等待对方的offer
                                //服务器返回的peer数组
                                List<String> outRoomMemberList = content.getPeers();
                                // Taking a private copy means the roster saved at the end cannot
                                // be changed by the in-place filtering done on newMembers below.
                                mRemotePeers = new ArrayList<>();
                                mRemotePeers.addAll(outRoomMemberList);

                                //修改mPeers中peers的信息
                                Map<String, ConferencePeersContent.PeerBean> peerBeans = content.getInfos();
                                if (peerBeans != null && peerBeans.size() > 0) {
                                    this.mISignalingEvents.peerStateChange(peerBeans);
                                }

                                // These infos are merged before the roster comparison, so
                                // newcomers' info is already in the map when they are looked up
                                // further down.
                                if (peerBeans != null) {
                                    mStringPeerBeanMap.putAll(peerBeans);
                                    for (String member : outRoomMemberList) {
                                        ConferencePeersContent.PeerBean reportPeer = peerBeans.get(member);
                                        if (reportPeer == null) {
                                            continue;
                                        }
                                        if (reportPeer.getConnectState() == 1) {
                                            peerOfferMems.add(member);
                                        }
                                    }
                                }
                                // Removing and then adding the new ids gives the union: old [A,B]
                                // with new [A,B,C] becomes [A] and then [A,B,C], size 3.
                                otherMemberSum.removeAll(outRoomMemberList);
                                otherMemberSum.addAll(outRoomMemberList);
                                // retainAll keeps only ids present in both rosters: [A,B] against
                                // [A,B,C] leaves [A,B].
                                oldMembers.retainAll(outRoomMemberList);

                                // A larger union means at least one new id. If someone also left,
                                // the departure check below runs as well: [A,B] to [B,C] does both.
                                if (otherMemberSum.size() > roomMembers.size()) {
                                    //向新的peer发送offer
                                    //合并后的人数 > 原有房间人数 则说明有新人加入连接
                                    List<String> newMembers = content.getPeers();
                                    // Taking out the ids that were already present leaves only
                                    // arrivals, so [A,B,C] minus [A,B] gives [C].
                                    newMembers.removeAll(oldMembers);
                                    //过滤后 newMembers里只剩下新加进来的人
                                    for (String member : newMembers) {
                                        // Info is read from the merged map, which already holds
                                        // this event's infos.
                                        ConferencePeersContent.PeerBean reportPeer = mStringPeerBeanMap.get(member);
                                        if (reportPeer == null) {
                                            continue;
                                        }
                                        if (reportPeer.getConnectState() == 1) {
                                            //终端值大的人作为发送offer的发起人
                                            if (myInfo.getTerminal() > reportPeer.getTerminal()) {
                                                // Unlike the other two paths, onJoinToRoom below is
                                                // called even when no newcomer qualified, so it can
                                                // receive an empty list.
                                                connectingMember.add(member);
                                            } else {
                                                int terminal = myInfo.getTerminal();
                                                int terminal1 = reportPeer.getTerminal();
                                            }
                                        }
                                    }
                                    //反馈到上层 再发送offer给peer
                                    mISignalingEvents.onJoinToRoom(connectingMember, mUserId);
                                }
                                // Departures are checked whether or not anyone arrived. A saved
                                // roster larger than the intersection means some ids dropped out:
                                // old [A,B,C] against new [B] gives 3 against 1, and A and C are
                                // reported.
                                if (roomMembers.size() > oldMembers.size()) {
                                    //有人走了 或者掉线
                                    //走了的人
                                    roomMembers.removeAll(oldMembers);
                                    for (String outMember : roomMembers) {
                                        // Dropping the departed peer's info means that if the peer
                                        // returns, its info must arrive again before it can be
                                        // chosen for an offer.
                                        mStringPeerBeanMap.remove(outMember);
                                        //直接关闭设备 关闭对端 通知到上层
                                        mISignalingEvents.onRemoteOutRoom(outMember);
                                    }
                                } else if (roomMembers.size() == oldMembers.size() && otherMemberSum.size() == roomMembers.size()) {
                                    //说明原有的人在 并且无新人加入
                                    //原来的人对原来的人发起 等待offer的流程 (这里有可能为丢包等等问题而触发的发送)
                                    for (String oldRemoteMember : roomMembers) {
                                        // This loop runs only for an unchanged roster: no ids lost
                                        // and a union no larger than before. Every ready peer with
                                        // a lower terminal is offered to again.
                                        ConferencePeersContent.PeerBean reportPeer = mStringPeerBeanMap.get(oldRemoteMember);
                                        if (reportPeer == null) {
                                            continue;
                                        }
                                        //只连接状态为准备状态的peer
                                        if (reportPeer.getConnectState() == 1) {
                                            if (myInfo.getTerminal() > reportPeer.getTerminal()) {
                                                connectingMember.add(oldRemoteMember);
                                            } else {
                                                int terminal = myInfo.getTerminal();
                                                int terminal1 = reportPeer.getTerminal();
                                            }
                                        }
                                    }
                                    if (connectingMember.size() > 0) {
                                        //通知外层需要向peer发送offer
                                        mISignalingEvents.onJoinToRoom(connectingMember, mUserId);
                                    }
                                }

                                // The new roster becomes the baseline for the next peers event. It
                                // is the copy taken earlier, not the list filtered into
                                // newMembers.
                                roomMembers = mRemotePeers;
                            }
                            break;
                        }
                        case "msgArrived": {
                            // The cast assumes a msgArrived content type always comes with a
                            // ConferenceMsgArrivedMessage.
                            ConferenceMsgArrivedContent content = ((ConferenceMsgArrivedMessage) data).getContent();
                            if (content == null) {
                                return;
                            }
                            JsonObject msg = Json.getInstance().fromJson(content.getMsg(), JsonObject.class);
                            // A message with no action member is ignored. An action that is not a
                            // JSON primitive makes getAsString throw, which sends the error to the
                            // consumer below.
                            String type = msg.has("action") ? msg.get("action").getAsString() : null;
                            if (type == null) {
                                return;
                            }
                            // Actions other than the three handled here fall through with no
                            // effect.
                            switch (type) {
                                case "sdpOffer": {
                                    // onRemoteJoinToRoom runs before onReceiveOffer for the same
                                    // sender. An offer with no content field still reaches
                                    // onReceiveOffer, with an empty SDP string.
                                    String sdp = "";
                                    //通知外层 有消息对别人进行sdp答复
                                    mISignalingEvents.onRemoteJoinToRoom(content.getFrom());
                                    if (msg.has("content")) {
                                        sdp = msg.get("content").getAsString();
                                    }
                                    //这里应该不做解析 再往上抛一层 解析出来的内容为sdp的字符串
                                    mISignalingEvents.onReceiveOffer(content.getFrom(), sdp);
                                    break;
                                }
                                case "sdpAnswer": {
                                    // As with offers, a missing content field yields an empty SDP
                                    // rather than skipping the callback.
                                    String sdp = "";
                                    if (msg.has("content")) {
                                        sdp = msg.get("content").getAsString();
                                    }
                                    mISignalingEvents.onReceiverAnswer(content.getFrom(), sdp);
                                    break;
                                }
                                case "candidate": {
                                    //收到远端的候选并进行处理
                                    JsonObject jsonObject = null;
                                    if (msg.has("content")) {
                                        // Here content must be a JSON object, not the plain string
                                        // used for offers and answers. getAsJsonObject throws on
                                        // any other kind.
                                        jsonObject = msg.get("content").getAsJsonObject();
                                    }
                                    if (jsonObject == null) {
                                        return;
                                    }
                                    // The object is mapped onto the app's IceCandidate class and
                                    // then rebuilt as a WebRTC candidate from its mid, line index
                                    // and candidate text. This is the reverse of what
                                    // sendIceCandidate packs.
                                    IceCandidate candidate = Json.getInstance().fromJson(jsonObject, IceCandidate.class);
                                    org.webrtc.IceCandidate remoteIceCandidate = new org.webrtc.IceCandidate(
                                            candidate.getSdpMid(), candidate.getSdpMLineIndex(), candidate.getCandidate());
                                    mISignalingEvents.onRemoteIceCandidate(content.getFrom(), remoteIceCandidate);
                                    break;
                                }
                            }
                            break;
                        }
                    }

                }, e ->
                        Logger.t("Conference").e(e, "conference siglin error")
        );
        // Keeping the disposable lets close end the subscription. In RxJava, an exception thrown
        // inside the handler above disposes the subscription and reaches the logging error
        // consumer, so later events are not handled until connect is called again.
        mCompositeDisposable.add(subscribe);
    }

    @Override
    public boolean isOpen() {
        // True only when a channel exists and reports itself open.
        return mChannel != null && mChannel.isOpen();
    }

    /**
     * 关闭连接
     */
    @Override
    public void close() {
        // clear disposes every bus subscription but leaves the container usable, so connect can
        // subscribe again after close.
        mCompositeDisposable.clear();
        if (mWorkerGroup != null) {
            mWorkerGroup.shutdownGracefully();
        }
    }

    /**
     * 向信令系统发送加入会议室消息
     */
    @Override
    public void joinRoom(String roomId) {
        // Wraps the room id in a join message, converts it to the service's outgoing form and
        // sends it. Nothing is sent when no service instance was available at construction.
        if (mInstance != null) {
            //向信令系统发送加入会议室消息
            ConferenceJoinMessage msg = new ConferenceJoinMessage();
            ConferenceJoinContent content = new ConferenceJoinContent();
            content.setUserId(roomId);
            msg.setContent(content);
            IncomingData transmissionData = msg.toIncomingData();
            mInstance.send(transmissionData);
        }
    }

    @Override
    public void sendIceCandidate(String socketId, org.webrtc.IceCandidate iceCandidate) {
        // Copies the candidate's sdp, sdpMid and sdpMLineIndex into the app's candidate type and
        // tags it with the candidate action the msgArrived handler switches on. It then serialises
        // it to a JSON string addressed only to the given socket id.
        if (mInstance != null) {
            ConferencePostMSGMessage msg = new ConferencePostMSGMessage();
            ConferencePostMSGContent content = new ConferencePostMSGContent();
            IceCandidate candidate = new IceCandidate();
            candidate.setCandidate(iceCandidate.sdp);
            candidate.setSdpMid(iceCandidate.sdpMid);
            candidate.setSdpMLineIndex(iceCandidate.sdpMLineIndex);
            MSG ms = new MSG();
            ms.setAction("candidate");
            ms.setContent(candidate);
            content.setMsg(Json.getInstance().toJson(ms));
            //添加发送的人
            ArrayList<String> targets = new ArrayList<>();
            targets.add(socketId);
            content.setTargets(targets);
            msg.setContent(content);
            //发送
            IncomingData transmissionData = msg.toIncomingData();
            mInstance.send(transmissionData);

        }
    }

    @Override
    public void sendAnswer(String socketId, String description) {
        // Builds the same envelope as sendOffer but with the sdpAnswer action, so the receiving
        // side routes it to onReceiverAnswer.
        if (mInstance != null) {
            ConferencePostMSGMessage msg = new ConferencePostMSGMessage();
            ConferencePostMSGContent content = new ConferencePostMSGContent();

            MSG ms = new MSG();
            ms.setAction("sdpAnswer");
            ms.setContent(description);
            content.setMsg(Json.getInstance().toJson(ms));
            //添加发送的人
            ArrayList<String> targets = new ArrayList<>();
            targets.add(socketId);
            content.setTargets(targets);
            msg.setContent(content);
            //发送
            IncomingData transmissionData = msg.toIncomingData();
            mInstance.send(transmissionData);

        }
    }


    @Override
    public void sendOffer(String socketId, String description) {
        // The sdpOffer action makes the receiving side call onRemoteJoinToRoom and then
        // onReceiveOffer for this sender.
        if (mInstance != null) {
            ConferencePostMSGMessage msg = new ConferencePostMSGMessage();
            ConferencePostMSGContent content = new ConferencePostMSGContent();

            MSG ms = new MSG();
            ms.setAction("sdpOffer");
            ms.setContent(description);
            content.setMsg(Json.getInstance().toJson(ms));
            //添加发送的人
            ArrayList<String> targets = new ArrayList<>();
            targets.add(socketId);
            content.setTargets(targets);
            msg.setContent(content);
            //发送
            IncomingData transmissionData = msg.toIncomingData();
            mInstance.send(transmissionData);

        }

    }


    /**
     * Sends a one-entry extra map that sets the given key to an int value. The message is built
     * even without a service instance; only the send itself is skipped.
     */
    public void replaceExtra(String key, int value) {
        HashMap<String, Integer> extra = new HashMap<>();
        extra.put(key, value);
        ConferenceReplaceExtraContent content = new ConferenceReplaceExtraContent();
        content.setExtra(extra);
        ConferenceReplaceExtraMessage msg = new ConferenceReplaceExtraMessage();
        msg.setContent(content);
        IncomingData transmissionData = msg.toIncomingData();
        if (mInstance != null) {
            mInstance.send(transmissionData);
        }
    }

    @Override
    public void handleMessage(String message) {

    }

    /**
     * Netty inbound handler that reports channel activation as onWebSocketOpen and deactivation as
     * onWebSocketOpenFailed.
     */
    private static class TextHandler extends SimpleChannelInboundHandler<WebSocketFrame> {
        private ISignalingEvents mISignalingEvents;


        public TextHandler(ISignalingEvents mSignalingEvents) {
            this.mISignalingEvents = mSignalingEvents;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            // The superclass call comes first so the event still passes on down the pipeline.
            super.channelActive(ctx);
            mISignalingEvents.onWebSocketOpen();
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            // Becoming inactive is reported through onWebSocketOpenFailed with an empty message,
            // whatever the cause.
            mISignalingEvents.onWebSocketOpenFailed("");
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame frame) throws Exception {
            // 判断是否为文本消息
            if (frame instanceof TextWebSocketFrame) {
                String text = ((TextWebSocketFrame) frame).text();
                System.out.println("receive msg: " + text);
            }
        }
    }
}
