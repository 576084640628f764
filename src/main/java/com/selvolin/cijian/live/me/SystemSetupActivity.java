/*
 * Settings screen that sends taps on its rows to sub-screens, shows and clears a cache size, and
 * signs the user out. onClick is the single listener that initEvents attaches to every row, and
 * the cache label is refreshed both in onResume and right after a clear. Sign-out shuts down the
 * background service, the RongIM session and stored user data, asks AppManager to finish all
 * activities, then opens WelcomeActivity.
 */
package com.selvolin.cijian.live.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.selvolin.cijian.live.R;
import com.selvolin.cijian.live.base.AppManager;
import com.selvolin.cijian.live.base.BaseActivity;
import com.selvolin.cijian.live.im.other.DemoContext;
import com.selvolin.cijian.live.login.WelcomeActivity;
import com.selvolin.cijian.live.login.utils.Toaster;
import com.selvolin.cijian.live.match.socketServer.BackService;
import com.selvolin.cijian.live.me.control.MeControl;
import com.selvolin.cijian.live.me.utils.SDCardUtils;
import com.selvolin.cijian.live.utils.GlobalConfig;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;

public class SystemSetupActivity extends BaseActivity implements View.OnClickListener
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemsetup);

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

		initViews();
		initEvents();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		((TextView)findViewById(R.id.cacheLength)).setText(calculateCache());
	}

	@Override
	protected void initViews()
	{

	}

	public String calculateCache()
	{
		// Divides the reported length by 1024 twice and formats with no decimals; DecimalFormat
		// rounds half-even, so 1,572,864 gives 1.5 and then "2 M", while 2,621,440 gives 2.5 and
		// also "2 M".
		float cache = SDCardUtils.readFileLength()/1024f/1024f;
		DecimalFormat decimalFormat = new DecimalFormat("0");
		return decimalFormat.format(cache) + " M";
	}

	protected void initEvents()
	{
		findViewById(R.id.reg_btn_previous).setOnClickListener(this);
		findViewById(R.id.system_accountsafe_layout).setOnClickListener(this);
		findViewById(R.id.system_exit_layout).setOnClickListener(this);
		findViewById(R.id.system_messageAlert_layout).setOnClickListener(this);
		findViewById(R.id.system_clearMemory_layout).setOnClickListener(this);
		findViewById(R.id.system_disturbance_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.reg_btn_previous:
			finish();
			break;

		case R.id.system_accountsafe_layout:
			startActivity(AccountSafeActivity.class);
			break;

		case R.id.system_messageAlert_layout:
			startActivity(MessageAlertSetupActivity.class);
			break;

		case R.id.system_disturbance_layout:
			startActivity(DisturbanceSetupActivity.class);
			break;

		case R.id.system_clearMemory_layout:
			// The toast appears before clearSD runs, and the label is read again afterwards so it
			// shows what is left after clearing.
			Toaster.showShortToast("已清除全部缓存");
			SDCardUtils.clearSD();
			((TextView)findViewById(R.id.cacheLength)).setText(calculateCache());
			break;

		case R.id.system_exit_layout://清空数据，退出语聊，跳会启动界面
			// Sign-out order: stop BackService and log out of RongIM, wipe the stored profile,
			// user infos and settings, finish all activities, and only then start WelcomeActivity.
			stopService(new Intent(this, BackService.class));
			RongIM.getInstance().logout();
			MeControl.clearMeDetailInfoSharePreferences(this);
			DemoContext.getInstance().deleteUserInfos();
			GlobalConfig.clearSetting(this);
			AppManager.getAppManager().finishAllActivity();
			startActivity(new Intent(this, WelcomeActivity.class));
			break;
		}
	}

	public void sendHomeActivityBoardCast()
	{
		//发送广播
		Intent intent = new Intent("android.intent.action.HOMEACTIVITY_BROADCAST");
		// Implicit broadcast with a custom action; only receivers registered for that exact action
		// string receive it.
		sendBroadcast(intent);
	}

	protected AlertDialog showAlertDialog(String title, String message,String positive,DialogInterface.OnClickListener onPositiveClickListener,String negative,DialogInterface.OnClickListener onNegativeClickListener)
	{
		// Builds with the MyDialog style and shows at once, so the returned dialog is already
		// visible; a null listener leaves the button to just dismiss.
		return new AlertDialog.Builder(this,R.style.MyDialog).setTitle(title).setMessage(message)
				.setPositiveButton(positive,onPositiveClickListener).setNegativeButton(negative,onNegativeClickListener).show();
	}
}
