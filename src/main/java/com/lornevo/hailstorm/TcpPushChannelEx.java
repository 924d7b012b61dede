/*
 * Keeps one Netty TCP connection to the push server open, registers on it, sends heartbeats and an
 * occasional access flag, and turns decrypted server frames into events. run() reads the
 * connection settings from Runtime and Conf, connects, publishes its random uuid as the runtime
 * channel id and sends the registration. It then parks the calling thread on lock until a failure
 * or a newer channel notifies it. Every outgoing string is AES-encrypted and suffixed with
 * sEndFlag, and incoming frames are split on that flag and decrypted in NettyClientHandler. Most
 * failures go through setTcpCauseAndStopTcpPush, which records a cause once, closes the socket and
 * event loop group, and wakes the parked thread.
 */
package com.lornevo.hailstorm;

import android.content.Context;

import com.lornevo.data.EntityData;
import com.lornevo.hailstorm.data.Identity;
import com.lornevo.hailstorm.data.PushMessage;
import com.lornevo.hailstorm.data.PushSortResult;
import com.lornevo.messagecenter.event.Event;
import com.lornevo.messagecenter.event.SyncCommandEvent;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.AcuServerUtils;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.ChatUtils;
import com.lornevo.util.Conf;
import com.lornevo.util.ConfUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.JsonUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.SyncNotifyUtil;
import com.lornevo.util.SyncUtils;
import com.lornevo.util.TimeUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;

import java.util.List;
import java.util.UUID;

import org.exception.MException;
import org.json.JSONException;

/**
 * isInstanceExsit and hadCalledStopTcpPush are only ever set to true in this class, so once an
 * instance has connected or stopped, those flags stay set.
 */
public class TcpPushChannelEx extends PushChannel {
	public static final String TAG = "TcpPushChannelEx";
	//心跳毫秒数
	private long hertbTime;
	/**
	 * Frame delimiter from Runtime. It is appended to every encrypted outgoing string and is also
	 * the separator the inbound frame decoder splits on.
	 */
	private String sEndFlag;

	/**
	 * Ping counter sent in each heartbeat and incremented after use.
	 */
	private int hertbValue=0;
	/**
	 * Empty array used only as a monitor. run() waits on it, and the stop paths notify it.
	 */
	private int[] lock=new int[]{};

	private String host;
	private int port;
	
	private String aesKey;
	
	/**
	 * Set once connect succeeded and registration is about to be sent. Later run() calls then skip
	 * connecting and only wait. It also decides whether setTcpCauseAndStopTcpPush must notify
	 * lock.
	 */
	private boolean isInstanceExsit;
	
	/**
	 * Makes the first stop cause win. For example, READER_IDLE records CAUSE_CONNECT_FAILED, and
	 * the channelInactive that follows the close changes nothing.
	 */
	private boolean hadCalledStopTcpPush;
	
	/**
	 * Set by stop(), so a close this class started itself is not reported again by channelInactive
	 * as CAUSE_CONNECT_FAILED.
	 */
	private boolean isHandleChanelErrorFlag;

	private boolean isRunning;
	
	//上次最新收到服务器消息的时间
	private long latestRecivedTime =0;
	
	private SocketChannel socketChannel;
	private EventLoopGroup eventLoopGroup;
	/**
	 * Identifies this connection. It is stored in Runtime after connecting, and a mismatch later
	 * means another channel has replaced this one.
	 */
	String uuid = UUID.randomUUID().toString();
	
	private static final int TIMEOUT = 2 * 60 * 1000;


	public TcpPushChannelEx(Context context) {
		super(context);
		// Starting at CAUSE_OKAY is what makes run() wait on lock after a successful start instead
		// of returning.
		super.cause = CAUSE_OKAY;
	}

	/**
	 * sync() blocks until the connect attempt ends. A failed attempt is rethrown by Netty, so
	 * run() sees it as an exception and maps it to CAUSE_CONNECT_FAILED.
	 */
	private void startClient() throws InterruptedException
	{ 
		eventLoopGroup = new NioEventLoopGroup();
		
		Bootstrap bootstrap = new Bootstrap();
		
		bootstrap.channel(NioSocketChannel.class);
		bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
		bootstrap.group(eventLoopGroup);  
		bootstrap.remoteAddress(host, port); 
		
		bootstrap.handler(new ChannelInitializer<SocketChannel>() { 

			@Override
			protected void initChannel(SocketChannel ch) throws Exception {
				//添加超时监听处理
				int readerIdleTimeSeconds = (int) hertbTime * 2 / (1000);    //超时连接断掉
				int writerIdleTimeSeconds = (int) hertbTime / (1000);   //心跳间隔
				LogEx.d(TAG, "startClient() readerIdleTimeSeconds == "+readerIdleTimeSeconds+" writerIdleTimeSeconds == "+writerIdleTimeSeconds+
				"channelRead() uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId());
				ch.pipeline().addLast(new IdleStateHandler(readerIdleTimeSeconds,writerIdleTimeSeconds, 0));
				
				// Splits on sEndFlag, strips it, and allows frames up to 5120000 bytes. It must
				// come before StringDecoder so each decoded String is one whole frame.
				ch.pipeline().addLast(new DelimiterBasedFrameDecoder(5120000, true, Unpooled.copiedBuffer(sEndFlag.getBytes())));
				ch.pipeline().addLast("decoder",new StringDecoder(CharsetUtil.UTF_8));
                ch.pipeline().addLast("encoder",new StringEncoder(CharsetUtil.UTF_8));
				
				// Added last, so it receives the decoded Strings.
				ch.pipeline().addLast(new NettyClientHandler());
				
			}
		});
		
		ChannelFuture channelFuture = bootstrap.connect(host, port).sync();
		LogEx.d(TAG, "startClient() future.isDone() is "+channelFuture.isDone()+"channelRead() uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId());
		if(channelFuture.isDone()){
			//如果连接成功，保存channel
			if(channelFuture.isSuccess()){
				// Kept only on success. All write paths check it for null, so nothing is sent
				// after a failed connect.
				socketChannel=(SocketChannel)channelFuture.channel();
				LogEx.d(TAG, "connect server  成功---------");
			}else{
				LogEx.d(TAG, "connect failed  will call future.cancel !!!");
				channelFuture.cancel(true);  
			}
		}
	}

	
	/**
	 * Inner class, so it reads and changes the outer fields (uuid, aesKey, lock, flags) directly,
	 * on Netty's event loop thread.
	 */
	class NettyClientHandler extends ChannelInboundHandlerAdapter{
		
		@Override 
        public void userEventTriggered(final ChannelHandlerContext ctx, Object obj) throws Exception
        {
            if (obj instanceof IdleStateEvent)
            {
                IdleStateEvent e = (IdleStateEvent) obj;
                switch (e.state())
                {
                    case READER_IDLE:  
                        LogEx.d(TAG, "READER_IDLE  hertbTime * 2 no response and will reconnect pushChanel !!");
                        // No data for two heartbeat periods: the connection is treated as dead and
                        // torn down.
                        setTcpCauseAndStopTcpPush(CAUSE_CONNECT_FAILED);
                        break;
                    case WRITER_IDLE:
                        //发送心跳
                    	LogEx.d(TAG, "WRITER_IDLE");
                        // The heartbeat and the optional access flag share the writer idle tick,
                        // and both go through writeAndflush2Server.
                        sendHeartBeat();
                        sendAccessDataLogical();
                        break; 
                    default:
                        break;
                }
            }  
            
        } 

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) {
			// Recorded before any check, so even frames that are later dropped update it.
			latestRecivedTime = System.currentTimeMillis();
			LogEx.d(TAG, "channelRead() uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId()+"  latestRecivedTime == "+TimeUtil.formatLogTime(latestRecivedTime));
			try {
				String result = (String) msg;
				
				if(result == null){
					LogEx.d(TAG, "result is null");
					return;
				}
				
				// A newer connection has put its own uuid in Runtime. This one closes itself and
				// releases its parked run() thread. It calls stop() directly, so no cause is
				// recorded.
				if(uuid != null && !uuid.equals(Runtime.getInstance().getTcpChanelId())){
					LogEx.d(TAG, "cur uuid not fix rutnimeChanelId will drop this message and close cur tcpChanel !!!! uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId());
					stop();
					synchronized(lock){
						lock.notify();
					}
					return;
				}
				String resultStr = AESTCP.Decrypt(result, aesKey);
				LogEx.d(TAG, "channelRead() resultStr === "+resultStr+"   uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId());

				JsonObject resultJson = JsonUtil.parseResponseData(resultStr.toString());
					
				// The quiet flag is parsed separately and applied in finally, so it still takes
				// effect when PushMessage parsing fails.
				PushSortResult psr = new PushSortResult();
				psr.fromJsonObject(resultJson);
	
				PushMessage pushMessage = new PushMessage();
				
				// Parse errors are logged and swallowed, and processing continues with whatever
				// events pushMessage holds.
				try{
					pushMessage.fromJsonObject(resultJson);
				}catch (Throwable e) {					
					LogEx.e(TAG, "channelRead() analyze eventJson error, we will miss the event eventJson= "+resultJson+" the error is= "+e.getMessage());
				} finally {
					AppBuffer.isNeedQuietFromServer = psr.isNeedQuiet();
				}

				List<Event> events = pushMessage.getEvents();
				LogEx.d(TAG, "channelRead() events != null is ======== "+(events!=null));
				if (events != null && events.size() > 0){
					// Only the first event decides the path. If it is a SyncCommandEvent, the
					// whole message is answered with an entity sync and the remaining events are
					// not handled here.
					Event event = events.get(0);
					if ((event instanceof SyncCommandEvent)){
						dealWithEntitySync(pushMessage.getHeartBeatTime());
					}else{
						
						//如果是第一次登陆，需要将每个event中的action都设置为特定action,为软件启动状态首次拉去数据做区分
						if(Runtime.getInstance().isFirstFromUILogin()){
							Runtime.getInstance().setFirstFromUILogin(false);
							for(Event tmpEvent : events){
								tmpEvent.setAction("ACTION_ISFIRSTFROMUILOGIN");
							}
						}
						//在处理events之前先处理同步数据
						if(resultJson.get("noteTime") != null && resultJson.get("perm") != null){
							SyncUtils.dealWithDataAfterSync(resultJson, events);
						}
						
						//判断events中是否包含消息丢失的通知
						boolean isConntiansMissedNotify = SyncNotifyUtil.isContainsMissedNotifyPreHandleSync(events);
						LogEx.d(TAG, "channelRead() isConntiansMissedNotify == "+isConntiansMissedNotify);
						handleEvents(events);
						
						//此时已将消息处理完成，根据消息丢失标识刷新通知
						if(isConntiansMissedNotify)	{
							DataUtil.dealWithRefreshNotify(true, true);
						}else{
							DataUtil.dealWithRefreshNotify(false, false);
						}
					}

				}else{
					LogEx.d(TAG, "channelRead() events is null or events size is 0!!!!!!!!!!!!!!!!!!");
				}

				
			} catch (Throwable e) {
				LogEx.d(TAG, "channelRead() uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId()+" Throwable");
				// MException codes map as follows: 4000–4999 and 1202 mean autologin, 57 means no
				// user, 1060 means login on another device, 1220 means password changed, and other
				// server exceptions mean connect failed. For example, code 4013 gives
				// CAUSE_NEED2AUTOLOGIN. Any other throwable is only logged, and the connection
				// stays up.
				if (e instanceof MException) { 
					MException ex = (MException) e;
					if ((ex.getCode() >= 4000) && (ex.getCode() < 5000)){
						setTcpCauseAndStopTcpPush(CAUSE_NEED2AUTOLOGIN);
					}else if(ex.getCode() == 57){
						setTcpCauseAndStopTcpPush(CAUSE_SERVER_NO_USER);
					}else if(ex.getCode() == 1060){
						setTcpCauseAndStopTcpPush(CAUSE_ERROR_LOGIN_OTER_DEVICE);
					}
					else if(ex.getCode() == 1220){
						setTcpCauseAndStopTcpPush(CAUSE_ERROR_PSWCHANGED);
					}
					else if(ex.getCode() == 1202){
						setTcpCauseAndStopTcpPush(CAUSE_NEED2AUTOLOGIN);
					}
					else if (ex.isServerException()){
						setTcpCauseAndStopTcpPush(CAUSE_CONNECT_FAILED);
					}
				} else {
					LogEx.d(TAG, "channelRead() catch Throwable is not MException info ==== "+e.getMessage());
				}
			} 
		}

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			super.channelActive(ctx);
			// run() reports state 11 before connecting, and this reports 12 once the socket is
			// active.
			DataUtil.refreshConnectState(12);
			LogEx.d(TAG, "channelActive() uuid======"+uuid+" runtimeChanelId == "+ Runtime.getInstance().getTcpChanelId());
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			super.channelInactive(ctx);
			LogEx.d(TAG, "channelInactive() uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId()+" isHandleChanelErrorFlag === "+isHandleChanelErrorFlag);
			
			// An inactive channel without a prior stop() means the peer or the network closed it.
			if(isHandleChanelErrorFlag == false){
				setTcpCauseAndStopTcpPush(CAUSE_CONNECT_FAILED);
			}
		}

		@Override
		public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
			super.channelUnregistered(ctx);
			LogEx.d(TAG, "channelUnregistered() uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId());
		}

		@Override
		public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
			super.channelReadComplete(ctx);
			ctx.flush();
			LogEx.d(TAG, "channelReadComplete() uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId());
		}

		@Override
		public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
			super.channelRegistered(ctx);
			LogEx.d(TAG, "channelRegistered() uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId());
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			// Only logged here. A broken connection is handled when channelInactive or READER_IDLE
			// follows.
			super.exceptionCaught(ctx, cause);
			LogEx.d(TAG, "exceptionCaught() case == "+cause+ "  uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId());
			
		}

	}
	

	@Override
	public void run() {
		// It blocks the calling thread until the connection ends, so it is meant to run on its own
		// thread.
		LogEx.d(TAG, "run()  uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId()+" isInstanceExsit == "+isInstanceExsit);
		isRunning = true;
		if(!isInstanceExsit){
			try {				
				sEndFlag = Runtime.getInstance().getTcpEndb();
				hertbTime = Runtime.getInstance().getTcpHbt();

				//获得ip和port以连接server
				host = Conf.getHailStormHost();
				port = Conf.getHailStormPort();
				
				//set aesKey
				aesKey = Runtime.getInstance().getAesKey();
				
				// A missing setting stops with CAUSE_NEED2AUTOLOGIN. The throw then goes to the
				// catch, whose guard fails, so that cause is not overwritten.
				if ((sEndFlag == null) || (host == null) || (port<=0) || (aesKey==null))
				{
					setTcpCauseAndStopTcpPush(CAUSE_NEED2AUTOLOGIN);
					//throw不需要再往上抛了。 只打log。
					throw new InterruptedException("tcp connect info not Complete will call autologin!!!!!  uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId());
				}
				prepare();
				DataUtil.refreshConnectState(11);
				
				startClient();
				
				//将当前连接的uuid存入Runtime中用来区分。
				Runtime.getInstance().setTcpChanelId(uuid);
				
				LogEx.d(TAG, "run() after startClient set Runtime.getInstance().setTcpChanelId == "+uuid);
				
				// Set before the registration write, so any failure from now on notifies lock
				// rather than leaving run() parked.
				isInstanceExsit = true;
				writeAndflush2Server(getRegistData());
			
			}catch (Throwable e) {
				e.printStackTrace();
				LogEx.d(TAG, "in run() Exception e "+e+" uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId());
				// Only when every setting was present, so a failure here is a connect or
				// registration error rather than missing data.
				if (sEndFlag != null && host != null && port > 0 && aesKey!=null)
				{
					setTcpCauseAndStopTcpPush(CAUSE_CONNECT_FAILED);
				}
				return;
			} 
		}
		synchronized(lock){
			try {
				// If a failure already set the cause before this point, the thread returns at once
				// instead of waiting for a notify that has already happened.
				if(cause == CAUSE_OKAY){
					LogEx.d(TAG, "cause == "+cause+"  thread will wait");
					lock.wait();
				}else{
					LogEx.d(TAG, "cause == "+cause+"  thread will die");
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			LogEx.d(TAG, "lock has notify");
			
		}
	}
	
	
	/**
	 * Encrypts, appends sEndFlag and blocks until the write completes. If the channel is not
	 * active, open and writable, the message is silently dropped, and errors are only printed.
	 */
	private void writeAndflush2Server(String str){
		
		if(socketChannel != null){
			try {
				LogEx.d(TAG, "writeAndflush2Server() socketChannel is active == "+socketChannel.isActive()+" isOpen == "+socketChannel.isOpen()+"  isWritable == "+socketChannel.isWritable()+"uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId());
				if((socketChannel.isActive()) && (socketChannel.isOpen()) && (socketChannel.isWritable())){
					str = AESTCP.Encrypt(str, aesKey) + sEndFlag;
					socketChannel.writeAndFlush(str).sync();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}else{
			LogEx.e(TAG, "writeAndflush2Server() socketChannel is null !!!");
		}
	}
	//定时发送心跳
	@Override
	public void sendHeartBeat(){
		LogEx.d(TAG, "sendHeartBeat() uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId());
		
		if((socketChannel != null) && (socketChannel.isActive()) && (socketChannel.isOpen())){
			JsonObject json = new JsonObject();
			// Sends {"ping":n}, where n counts 0, 1, 2 and so on across heartbeats.
			json.addProperty("ping", hertbValue++);
			writeAndflush2Server(json.toString());
		}
		
	}
	
	//给服务器存活的时候定时上传下access统计数据
	public void sendAccessDataLogical() {
		LogEx.d(TAG, "sendAccessDataLogical() uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId()+"Runtime.getInstance().isNeedSendAccessData() == "+Runtime.getInstance().isNeedSendAccessData());
		if(Runtime.getInstance().isNeedSendAccessData()){
			if((socketChannel != null) && (socketChannel.isActive()) && (socketChannel.isOpen())){
				JsonObject json = new JsonObject();
				json.addProperty("access", 1);
				writeAndflush2Server(json.toString());
				// Cleared only after a send attempt on an active, open channel, so an unsent
				// request stays pending for the next writer idle tick.
				Runtime.getInstance().setNeedSendAccessData(false);
			}
		}
	}
	

	@Override
	public void stop() {
		// Set before close() so the channelInactive triggered by this close is ignored.
		isHandleChanelErrorFlag = true;
		LogEx.d(TAG, " stop() uuid======"+uuid+" runtimeChanelId == "+Runtime.getInstance().getTcpChanelId()+" socketChannel != null is "+(socketChannel != null)+" eventLoopGroup != null is "+(eventLoopGroup != null));
		isRunning = false;
		if(socketChannel != null){
			socketChannel.close();
		}
		if(eventLoopGroup != null){
			// After shutdown this event loop group cannot serve a new connection, so restarting
			// needs a fresh startClient or instance.
			eventLoopGroup.shutdownGracefully();
		}
	}
	
	@Override
	public void terminated() {
	} 
	
	
	@Override
	public void dealWithEntitySync(int heartBeatTime)throws MException {
			// Sends {"entities":[...],"token":{"android":...}} built from the current sync
			// entities and token. A read-count refresh broadcast follows.
			EntityData[] entitiesData = AcuServerUtils.getSyncEntityData();
			
			JsonObject jsonBody = new JsonObject();
			JsonArray entitiesArray = new JsonArray();
			for(EntityData dd : entitiesData){
				entitiesArray.add(dd.toJsonObject());
			}
			jsonBody.add("entities",entitiesArray);
			JsonObject tokenObj = new JsonObject();
			tokenObj.addProperty("android", ConfUtil.getLatestUpdatedAcuToken());
			jsonBody.add("token", tokenObj);
			
			writeAndflush2Server(jsonBody.toString());
			// 收到同步消息之后重新去mytopic最近阅读情况
			ChatUtils.sendBroadCast2ReGetMyTopicReadCountsInActiveTe(context);
	}
	
	/**
	 * Registration identity built from Runtime values plus the latest token, serialized as JSON.
	 * It is encrypted later in writeAndflush2Server.
	 */
	private String getRegistData() throws JSONException{
		Identity registData = new Identity();
		registData.setDomain(Runtime.getInstance().getAcldomain());
		registData.setUserid(Runtime.getInstance().getUserId());
		registData.setTerminal(Runtime.getInstance().getTerminal());
		registData.setSessionid(Runtime.getInstance().getSid());
		registData.setVersion(Runtime.getInstance().getVersion());
		registData.setToken(ConfUtil.getLatestUpdatedAcuToken());
		registData.setLocale(Runtime.getInstance().getCurLanguage());
		return registData.toJsonObject().toString();
	}
	
	/**
	 * Only the first call has any effect. It notifies lock only when isInstanceExsit is set,
	 * because before that run() has not yet reached its wait and checks cause itself.
	 */
	private void setTcpCauseAndStopTcpPush(int causeCode){
		LogEx.d(TAG, "setTcpCauseAndStopTcpPush() case == "+causeCode+"  hadCalledStopTcpPush == "+hadCalledStopTcpPush+ "  isInstanceExsit == "+isInstanceExsit);
		
		if(hadCalledStopTcpPush == false){
			hadCalledStopTcpPush = true;
			setCause(causeCode);
			isRunning = false;
			stop();
			if(isInstanceExsit){				
				synchronized(lock){
					LogEx.d(TAG, "setTcpCauseAndStopTcpPush() will call lock.notify()");
					lock.notify();
				}		
			}
		}
	}

}
