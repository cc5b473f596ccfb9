/*
 * Settings screen that ties toggle rows to stored preferences, lets the user pick a text size,
 * shows the size of the cache directory, and offers cache clearing, update checks and an about
 * screen. A row click flips its toggle, and the toggle's change listener then saves the value or
 * switches push, so both paths write the same preference keys. The cache size comes back through
 * onFileSizeListener and is shown in whole megabytes through a Handler.
 */
package sss.cctv5;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import sss.cctv5.control.SelectButton;
import sss.cctv5.interfaces.FileListener;
import sss.cctv5.interfaces.SelectButtonListener;
import sss.cctv5.util.Config;
import sss.cctv5.util.FileThread;
import sss.cctv5.util.Sing;
import sss.cctv5.util.UpdateAPK;
import sss.cctv5.util.Util;

public class SetActivity extends BaseActivity implements SelectButtonListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener ,FileListener{
	private ToggleButton toggle_night, toggle_push, toggle_alarm,
			toggle_offline, toggle_notimg;
	private TextView set_cache;
	private LinearLayout setSelect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Sing.getInstans().addActivity(this);
		setContentView(R.layout.set);
		init();
	}

	private void init() {
		findViewById(R.id.set_back).setOnClickListener(this);

		findViewById(R.id.setRelative_night).setOnClickListener(this);
		findViewById(R.id.setRelative_push).setOnClickListener(this);
		findViewById(R.id.setRelative_alarm).setOnClickListener(this);
		findViewById(R.id.setRelative_offline).setOnClickListener(this);
		findViewById(R.id.setRelative_notimg).setOnClickListener(this);
		findViewById(R.id.setRelative_cache).setOnClickListener(this);
		findViewById(R.id.setRelative_update).setOnClickListener(this);
		findViewById(R.id.setRelative_about).setOnClickListener(this);

		set_cache = (TextView) findViewById(R.id.set_cache);

		toggle_night = (ToggleButton) findViewById(R.id.toggle_night);
		toggle_night.setOnCheckedChangeListener(this);

		toggle_push = (ToggleButton) findViewById(R.id.toggle_push);
		toggle_push.setOnCheckedChangeListener(this);

		toggle_alarm = (ToggleButton) findViewById(R.id.toggle_alarm);
		toggle_alarm.setOnCheckedChangeListener(this);

		toggle_offline = (ToggleButton) findViewById(R.id.toggle_offline);
		toggle_offline.setOnCheckedChangeListener(this);

		toggle_notimg = (ToggleButton) findViewById(R.id.toggle_notimg);
		toggle_notimg.setOnCheckedChangeListener(this);

		// The change listeners are already attached, so restoring a stored value that differs from
		// the layout's state runs onCheckedChanged, which can call startPush during startup.
		toggle_push.setChecked(Util.getBooleanPreference(this, "push", true));
		toggle_offline
				.setChecked(Util.getBooleanPreference(this, "cache", true));
		toggle_notimg
				.setChecked(Util.getBooleanPreference(this, "noImg", true));
		setSelect = (LinearLayout) findViewById(R.id.setSelect);
		// The text size index defaults to 1. SelectButton reports the user's choice back through
		// onLeft, onCent and onRight, which store 0, 1 and 2.
		View view = new SelectButton(this, Util
				.getIntPreference(this, "textsize", 1), this);
		setSelect.addView(view);
		// Runs FileThread over Config.PATH with its flag false; its result arrives in
		// onFileSizeListener.
		new FileThread(Config.PATH, false, this).start();

	}
	
	/**
	 * Created on the thread that builds the activity, which is the main thread, so handleMessage
	 * can update set_cache even when the size is reported from the file thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// arg1 holds whole megabytes rounded down, so anything under 1 MB shows the
			// less-than-1M label.
			if (msg.arg1<1) {
				set_cache.setText("小于1M");
			}else{
			 set_cache.setText(msg.arg1+" M");
			}
		}
	};
	@Override
	public void onFileSizeListener(long fileSize) {
		Message message=new Message();
		// Integer division truncates: 1,572,864 bytes gives 1 and shows "1 M", while 900,000 bytes
		// gives 0.
		message.arg1=(int) (fileSize/(1024*1024));
		handler.sendMessage(message);
	}

	@Override
	public void onLeft() {
		Util.saveIntPreference(this, "textsize", 0);
	}

	@Override
	public void onCent() {
		Util.saveIntPreference(this, "textsize", 1);

	}

	@Override
	public void onRight() {
		Util.saveIntPreference(this, "textsize", 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_back:
			toggle();
			break;
		case R.id.setRelative_push:
			// setChecked with a new state also fires onCheckedChanged, which calls startPush, so
			// push is switched from both places with the same value.
			toggle_push.setChecked(!toggle_push.isChecked());
			Sing.getInstans().startPush(toggle_push.isChecked());
			break;
		case R.id.setRelative_night:
			toggle_night.setChecked(!toggle_night.isChecked());
			break;
		case R.id.setRelative_alarm:
			toggle_alarm.setChecked(!toggle_alarm.isChecked());
			break;
		case R.id.setRelative_offline:
			toggle_offline.setChecked(!toggle_offline.isChecked());
			Util.saveBooleanPreference(this, "cache",
					toggle_offline.isChecked());
			break;
		case R.id.setRelative_notimg:
			toggle_notimg.setChecked(!toggle_notimg.isChecked());
			Util.saveBooleanPreference(this, "noImg",
					toggle_notimg.isChecked());
			break;
		case R.id.setRelative_cache:
			deleteCache();
			break;
		case R.id.setRelative_update:
			UpdateAPK.getApkInstans().checkUpdate(this, true);
			break;
		case R.id.setRelative_about:
			Intent intent=new Intent(this,SwitchActivity.class);
			intent.putExtra("isSet", true);
			startActivity(intent);
			
			break;
		default:
			break;
		}
	}

	public void deleteCache() {
		// Asks for confirmation first. Only the positive button starts FileThread with its flag
		// true, reporting back to this activity; the negative button just closes the dialog.
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
				.setTitle("删除").setMessage("确定删除缓存")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new FileThread(Config.PATH, true,SetActivity.this).start();
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Runs for direct taps on a toggle, for changes made by the row clicks and for the startup
		// restore. The keys written here match those read in init, so the saved state comes back
		// next time.
		switch (buttonView.getId()) {
		case R.id.toggle_push:
			Sing.getInstans().startPush(toggle_push.isChecked());
			break;
		case R.id.toggle_offline:
			Util.saveBooleanPreference(this, "cache",
					toggle_offline.isChecked());
			break;
		case R.id.toggle_notimg:
			Util.saveBooleanPreference(this, "noImg",
					toggle_notimg.isChecked());
			break;
		default:
			break;
		}
	}

	


}
