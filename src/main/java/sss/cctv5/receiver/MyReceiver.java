package sss.cctv5.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import sss.cctv5.GuideActivity;
import sss.cctv5.R;
import sss.cctv5.util.Util;

public class MyReceiver extends BroadcastReceiver {

	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		final String MESSAGE_RECEIVED_ACTION = "android.intent.action.MyReceiver";
		Util.setToast(context, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		Log.e("************* MyReceiver ************","QQ");
		// Kept for showNotification and alert, which read it from this field.
		this.context = context;
		// The toast and log above run for every action; only this action is handled further.
		if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);    
	        // Only the top activity of the top task is checked. If GuideActivity is in front, the
	        // user gets sound, vibration and a toast; otherwise a notification. Newer releases list
	        // only this app's own tasks, or none, so this app's process must be in front as well.
	        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
	        String topActivity = "";
	        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
	        	if (process.pid == Process.myPid() && !tasks.isEmpty()
	        			&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	        		topActivity = tasks.get(0).topActivity.getClassName();
	        	}
	        }
	        if(GuideActivity.class.getName().equals(topActivity)){
	        	alert();
				// A missing title or time shows as the text "null". For example, title "A" and
				// time "B" give "A B 开始了!".
				Util.setToast(context,bundle.getString("title") + " " + bundle.getString("time") + " 开始了!", Toast.LENGTH_LONG);
	        }else{
	        	showNotification(bundle.getString("title") + " " + bundle.getString("time") + " 开始了!",bundle.getString("summary"));
	        }
        
			
		}
	}

	/** 调用系统通知 */
	@SuppressWarnings("deprecation")
	public void showNotification(String title, String message) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher,
				"比赛提醒", System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND;// 设置声音
		Intent intent = new Intent(context, GuideActivity.class);
		// The receiving activity must read this exact key spelling.
		intent.putExtra("alart", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, message, pendingIntent);
		// Fixed id 0 means each reminder replaces the previous one.
		notificationManager.notify(0, notification);
	}

	/**
	 * 声音报警
	 */
	public void alert() {
		Uri uri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Times are in milliseconds: wait 100, vibrate 300, wait 100, vibrate 300, wait 100, for
		// 900 ms in total. -1 means no repeat.
		long[] pattern = { 100, 300, 100, 300, 100 }; // 停止 开启 停止 开启
		vibrator.vibrate(pattern, -1);
		ringtone.play();
	}

}
