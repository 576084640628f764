/*
 * Keeps one socket client alive for the live-match feature as an Android service. onCreate builds
 * the MinaClient, and a background thread connects it and sends a login request, after which a
 * Handler-driven heartbeat repeats every ten seconds. Screens drive the rest by starting the
 * service with an intent whose action picks one cmd= request; onStartCommand builds it from the
 * stored profile and the intent's extras, passes it through URLConfigControl.addSignWithSocket and
 * hands it to the client. The SessionDestroyed and Relogin actions stop and restart the heartbeat
 * around a fresh login, and onDestroy stops the heartbeat before closing a connected session.
 */
package com.selvolin.cijian.live.match.socketServer;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.selvolin.cijian.live.entity.Me_detailInfo;
import com.selvolin.cijian.live.login.control.URLConfigControl;
import com.selvolin.cijian.live.match.mina.MinaClient;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.utils.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BackService extends Service {

	public static final String SocketReceiveType_Accept_Call = "SocketReceiveType_Accept_Call";
	public static final String SocketReceiveType_Accept_Peer = "SocketReceiveType_Accept_Peer";
	public static final String SocketReceiveType_Apply_Call = "SocketReceiveType_Apply_Call";
	public static final String SocketReceiveType_Apply_Match = "SocketReceiveType_Apply_Match";
	public static final String SocketReceiveType_Begin_Video = "SocketReceiveType_Begin_Video";
	public static final String SocketReceiveType_Cancel_Call = "SocketReceiveType_Cancel_Call";
	public static final String SocketReceiveType_Close_Video = "SocketReceiveType_Close_Video";
	public static final String SocketReceiveType_Match_Reject = "SocketReceiveType_Match_Reject";
	public static final String SocketReceiveType_Reject_Call = "SocketReceiveType_Reject_Call";
	public static final String SocketReceiveType_Send_Image = "SocketReceiveType_Send_Image";
	public static final String SocketReceiveType_Start_Call = "SocketReceiveType_Start_Call";
	public static final String SocketReceiveType_Stop_Match = "SocketReceiveType_Stop_Match";

	public static final String SocketType_Match_Succ = "SocketType_Match_Succ";//匹配成功
	public static final String SocketType_Match_Exit = "SocketType_Match_Exit";//匹配退出
	public static final String SocketType_Peer_Gone = "SocketType_Peer_Gone";//配对方异常退出
	public static final String SocketType_Match_Result = "SocketType_Match_Result";//匹配结果

	public static final String SocketType_Recv_Call = "SocketType_Recv_Call";//见面请求
	public static final String SocketType_Call_Build = "SocketType_Call_Build";//见面建立
	public static final String SocketType_Call_Rejected = "SocketType_Call_Rejected";//被拒绝
	public static final String SocketType_Call_Canceled = "SocketType_Call_Canceled";//被取消

	public static final String SocketType_Recv_Image = "SocketType_Recv_Image";

	public static final String SocketType_Turnoff_Video = "SocketType_Turnoff_Video";//对方断开视频
	public static final String SocketType_Turnon_Video = "SocketType_Turnon_Video";//对方打开视频

	/**
	 * 10,000 ms, used both as the delay from login to the first heartbeat and as the gap between
	 * later heartbeats.
	 */
	private static final long HEART_BEAT_RATE = 10 * 1000;

	/**
	 * Created with the Looper of the thread that constructs the service, so the heartbeat and the
	 * failure toast run there and not on InitSocketThread.
	 */
	private Handler mHandler = new Handler();

	private MinaClient client;
	/**
	 * The reference is taken once in onCreate and reused by every request for uid, name, gender
	 * and token.
	 */
	private Me_detailInfo info;

	@Override
	public void onCreate() {
		super.onCreate();
		info = MeControl.getInstance().getMe_detailInfo();
		// Made here, so onStartCommand and onDestroy always find a client; until it connects,
		// MinaClient.send drops what it is given.
		client = new MinaClient(BackService.this);
		// initSocket runs on its own thread, so connect and the login send happen off the thread
		// that created the service.
		new InitSocketThread().start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return iBackService;
	}
	//初始化
	class InitSocketThread extends Thread {

		@Override
		public void run() {
			super.run();
			initSocket();
		}

	}

	/**
	 * Sends one heartbeat and then reposts itself, giving one send per HEART_BEAT_RATE until
	 * removeCallbacks is called. Its timestamp is in milliseconds, unlike the seconds
	 * (currentTimeMillis()/1000) used by the login and other commands.
	 */
	private Runnable heartBeatRunnable = new Runnable() {
		@Override
		public void run() {
			//客户端向服务器发送数据包

			String socketRequest = "cmd=heartbeat&uid="+ info.getUser_id()+"&timestamp="+ System.currentTimeMillis();

			client.send(URLConfigControl.addSignWithSocket(socketRequest));

			mHandler.postDelayed(this, HEART_BEAT_RATE);
		}
	};

	private void initSocket(){
		Log.d("TAG","initSocket---->");


		// The result of connect decides the path: on success it logs in and starts the heartbeat;
		// on failure only a toast is shown, and nothing in this method retries.
		if (client.connect()) {

			String socketRequest = null;

			// Nickname, gender and token are URL-encoded so that '&', '=' or spaces in them
			// cannot split the key=value pairs. Latitude, longitude and location are sent empty.
			// Keep this string in step with the relogin request in onStartCommand.
			socketRequest = "cmd=login&uid="+ info.getUser_id()+"&nickname="+urlEncode(info.getName())
					+"&gender="+urlEncode(info.getGender())
					+"&sig="+urlEncode(info.getToken())
					+"&platform=android&ver="+ DeviceUtil.getSDKVersion()
					+"&device="+DeviceUtil.getDeviceModel()
					+"&latitude=&longitude=&location=&timestamp="+ System.currentTimeMillis()/1000;

			//登陆
			client.send(URLConfigControl.addSignWithSocket(socketRequest));

			// The heartbeat is scheduled only after the login has been handed to the client, so
			// the first beat goes out 10 s after login.
			mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);//开始心跳检测

		} else {
			// The toast is posted through mHandler because this code runs on InitSocketThread,
			// which never prepares a Looper, and Toast needs one.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(BackService.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * This field is reassigned by each onStartCommand branch; the socketRequest local in
	 * initSocket shadows it.
	 */
	String socketRequest = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null or unknown action matches none of the equals checks below, so nothing is sent.
		String action = intent.getAction();
		if(SocketReceiveType_Apply_Match_ACTION.equals(action)){
			//开始匹配
			socketRequest = "cmd=apply_match&uid="+ info.getUser_id()+"&timestamp="+ System.currentTimeMillis()/1000;
			client.send(URLConfigControl.addSignWithSocket(socketRequest));

		}else if(SocketReceiveType_Accept_Peer_ACTION.equals(action)){
			//确定匹配
			String userId = intent.getExtras().getString("userId");
			// This branch reads the peer from the "userId" extra, while the other peer-bearing
			// branches read "peer". The intents for these actions must carry extras, because
			// getExtras() is dereferenced directly.
			socketRequest = "cmd=match_accept&uid="+ info.getUser_id()+"&peer="+userId
					+"&timestamp="+ System.currentTimeMillis()/1000;
			client.send(URLConfigControl.addSignWithSocket(socketRequest));

		}else if(SocketReceiveType_Stop_Match_ACTION.equals(action)){
			//停止匹配
			socketRequest = "cmd=stop_match&uid="+ info.getUser_id()+"&timestamp="+ System.currentTimeMillis()/1000;
			client.send(URLConfigControl.addSignWithSocket(socketRequest));

		}else if(SocketReceiveType_Begin_Video_ACTION.equals(action)){
			//打开视频
			socketRequest = "cmd=open_video&uid="+ info.getUser_id()+"&peer="+intent.getExtras().get("peer")+"&timestamp="+ System.currentTimeMillis()/1000;
			client.send(URLConfigControl.addSignWithSocket(socketRequest));

		}else if(SocketReceiveType_Close_Video_ACTION.equals(action)){
			//关闭视频
			socketRequest = "cmd=close_video&uid="+ info.getUser_id()+"&peer="+intent.getExtras().get("peer")+"&timestamp="+ System.currentTimeMillis()/1000;
			client.send(URLConfigControl.addSignWithSocket(socketRequest));

		}else if(SocketReceiveType_Send_Image_ACTION.equals(action)){
			//发送图片
			socketRequest = "cmd=send_image&uid="+ info.getUser_id()+"&peer="+intent.getExtras().get("peer")
					+"&imgurl="+urlEncode(intent.getExtras().getString("imgurl"))+
					"&timestamp="+ System.currentTimeMillis()/1000;
			client.send(URLConfigControl.addSignWithSocket(socketRequest));

		}else if(SocketReceiveType_Apply_Call_ACTION.equals(action)){
			//见面请求
			socketRequest = "cmd=apply_call&uid="+ info.getUser_id()+"&peer="+intent.getExtras().get("peer")
					+"&timestamp="+ System.currentTimeMillis()/1000;
			client.send(URLConfigControl.addSignWithSocket(socketRequest));

		}else if(SocketReceiveType_Cancel_Call_ACTION.equals(action)){
			//取消见面
			socketRequest = "cmd=cancel_call&uid="+ info.getUser_id()+"&peer="+intent.getExtras().get("peer")
					+"&callid="+intent.getExtras().get("callid")+"&timestamp="+ System.currentTimeMillis()/1000;
			client.send(URLConfigControl.addSignWithSocket(socketRequest));

		}else if(SocketReceiveType_Reject_Call_ACTION.equals(action)){
			//拒绝见面
			socketRequest = "cmd=reject_call&uid="+ info.getUser_id()+"&peer="+intent.getExtras().get("peer")
					+"&callid="+intent.getExtras().get("callid")+"&timestamp="+ System.currentTimeMillis()/1000;
			client.send(URLConfigControl.addSignWithSocket(socketRequest));

		}else if(SocketReceiveType_Accept_Call_ACTION.equals(action)){
			//接受见面
			socketRequest = "cmd=accept_call&uid="+ info.getUser_id()+"&peer="+intent.getExtras().get("peer")
					+"&callid="+intent.getExtras().get("callid")+"&timestamp="+ System.currentTimeMillis()/1000;
			client.send(URLConfigControl.addSignWithSocket(socketRequest));

		}else if(SocketReceiveType_Start_Call_ACTION.equals(action)){
			//见面开始
			socketRequest = "cmd=start_call&uid="+ info.getUser_id()+"&peer="+intent.getExtras().get("peer")
					+"&callid="+intent.getExtras().get("callid")+"&timestamp="+ System.currentTimeMillis()/1000;
			client.send(URLConfigControl.addSignWithSocket(socketRequest));

		}else if(SocketReceiveType_SessionDestroyed_ACTION.equals(action)){
			//Session被销毁 停止心跳
			mHandler.removeCallbacks(heartBeatRunnable);

		}else if(SocketReceiveType_Relogin_ACTION.equals(action)){
			//Session被销毁后再次登陆
			//登陆
			socketRequest = "cmd=login&uid="+ info.getUser_id()+"&nickname="+urlEncode(info.getName())
					+"&gender="+urlEncode(info.getGender())
					+"&sig="+urlEncode(info.getToken())
					+"&platform=android&ver="+ DeviceUtil.getSDKVersion()
					+"&device="+DeviceUtil.getDeviceModel()
					+"&latitude=&longitude=&location=&timestamp="+ System.currentTimeMillis()/1000;
			client.send(URLConfigControl.addSignWithSocket(socketRequest));

			// This restarts the heartbeat that SessionDestroyed removed, 10 s after the new login.
			mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);

		}else if(SocketReceiveType_Match_Reject_ACTION.equals(action)){
			//拒绝匹配
			socketRequest = "cmd=match_reject&uid="	+ info.getUser_id()+
					"&peer=" +intent.getExtras().get("peer")+
					"&timestamp="+ System.currentTimeMillis()/1000;
			client.send(URLConfigControl.addSignWithSocket(socketRequest));
		}

		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// just to call this method with a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * URL-encodes text as UTF-8, e.g. "a b&c" becomes "a+b%26c". It would return null only if UTF-8
	 * were unsupported, and Java requires every platform to support it.
	 */
	public String urlEncode(String text) {
		String encoded = null;
		try {
			// URLEncoder.encode throws NullPointerException for null text, so the profile's name,
			// gender and token must be non-null when login requests are built.
			encoded = URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encoded;
	}

	@Override
	public void onDestroy() {
		Log.v("TAG","onDestroy");

		// The heartbeat is removed before closing, so no queued beat sends on a closed client.
		mHandler.removeCallbacks(heartBeatRunnable);
		// close is called only when a session exists and is still connected; otherwise the client
		// is left untouched.
		if(client.getSession()!=null&&client.getSession().isConnected())
			client.close();
		super.onDestroy();
	}


	/**
	 * These are the intent actions that onStartCommand compares with equals. Each matching branch
	 * builds one request, except SessionDestroyed, which only stops the heartbeat.
	 */
	public static String SocketReceiveType_Apply_Match_ACTION = "SocketReceiveType_Apply_Match_ACTION";//匹配请求
	public static String SocketReceiveType_Accept_Peer_ACTION = "SocketReceiveType_Accept_Peer_ACTION";//接受匹配
	public static String SocketReceiveType_Begin_Video_ACTION = "SocketReceiveType_Begin_Video_ACTION";//开始视频
	public static String SocketReceiveType_Close_Video_ACTION = "SocketReceiveType_Close_Video_ACTION";//关闭视频
	public static String SocketReceiveType_Stop_Match_ACTION = "SocketReceiveType_Stop_Match_ACTION";//停止匹配
	public static String SocketReceiveType_Apply_Call_ACTION = "SocketReceiveType_Apply_Call_ACTION";//请求和对方见面
	public static String SocketReceiveType_Reject_Call_ACTION = "SocketReceiveType_Reject_Call_ACTION";//拒绝见面
	public static String SocketReceiveType_Accept_Call_ACTION = "SocketReceiveType_Accept_Call_ACTION";//同意见面
	public static String SocketReceiveType_Cancel_Call_ACTION = "SocketReceiveType_Cancel_Call_ACTION";//取消见面
	public static String SocketReceiveType_Start_Call_ACTION = "SocketReceiveType_Start_Call_ACTION";//见面开始
	public static String SocketReceiveType_Send_Image_ACTION = "SocketReceiveType_Send_Image_ACTION";//取景定格，发送图片
	public static String SocketClose_ACTION = "SocketClose_ACTION";
	public static String SocketReceiveType_SessionDestroyed_ACTION = "SocketReceiveType_SessionDestroyed_ACTION";
	public static String SocketReceiveType_Relogin_ACTION = "SocketReceiveType_Relogin_ACTION";
	public static String SocketReceiveType_Match_Reject_ACTION = "SocketReceiveType_Match_Reject_ACTION";


	/**
	 * This binder is returned from onBind. Its sendMessage ignores the message and returns false,
	 * so commands reach the service only through start intents.
	 */
	private IBackService.Stub iBackService = new IBackService.Stub() {

		@Override
		public boolean sendMessage(String message) throws RemoteException {
			return false;
		}
	};

}
