/*
 * Shows schedule entries from GuideBean: title, summary, time, a channel label, a lazily loaded
 * image, a media-type badge and a status area that holds either a text label or an alarm icon.
 * Tapping the alarm area of an entry whose status is 3 or 4 posts a match/remind request. The
 * shared listener from getListener handles the reply. On success it switches the status between 3
 * and 4 and schedules or cancels a local alarm broadcast to MyReceiver. The adapter itself is the
 * click listener for rows, and finds the item through the position stored in the clicked view's
 * tag.
 */
package sss.cctv5.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.R;
import sss.cctv5.bean.GuideBean;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.network.PostDateloadTask;
import sss.cctv5.receiver.MyReceiver;
import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

public class GuideAdapter extends BaseAdapter implements NotifyListener, View.OnClickListener {
	private Context context;
	private LayoutInflater inflater;
	private int imgWidth;
	private List<GuideBean> list;
	/**
	 * Text colour for the ended status; selectColor is used for the live status.
	 */
	private int deflautColor;// 默认的字体颜色
	private int selectColor;// 选中时字体的颜色

	public GuideAdapter(Context context, List<GuideBean> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imgWidth = (int) context.getResources().getDimension(R.dimen.contact_callimg);
		this.list = list;
		deflautColor = context.getResources().getColor(R.color.contact_text);
		selectColor = context.getResources().getColor(R.color.dialogue_blue);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public GuideBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.guide_call, null);
			holder.guicall_right = (LinearLayout) convertView.findViewById(R.id.guicall_right);
			holder.guicall_callImg = (ImageView) convertView.findViewById(R.id.guicall_callImg);
			holder.guicall_callTypeImg = (ImageView) convertView.findViewById(R.id.guicall_callTypeImg);
			holder.guicall_alarm = (ImageView) convertView.findViewById(R.id.guicall_alarm);
			holder.guicall_titleText = (TextView) convertView.findViewById(R.id.guicall_titleText);
			holder.guicall_descText = (TextView) convertView.findViewById(R.id.guicall_descText);
			holder.guicall_time = (TextView) convertView.findViewById(R.id.guicall_time);
			holder.guide_typeText = (TextView) convertView.findViewById(R.id.guide_typeText);
			holder.guicall_status = (TextView) convertView.findViewById(R.id.guicall_status);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GuideBean bean = getItem(position);
		holder.guicall_titleText.setText(bean.getTitle());
		holder.guicall_descText.setText(bean.getSummary());
		holder.guicall_time.setText(bean.getTime());
		// 判断是在是cctv5还是cctv5+
		if ("cctv5".equals(bean.getChannel())) {
			holder.guide_typeText.setText("cctv5");
		} else {
			holder.guide_typeText.setText("cctv5+");
		}
		// 判断显示哪一种
		switch (bean.getStatus()) {
		case 1:// 回看
			holder.guicall_alarm.setVisibility(View.GONE);
			holder.guicall_status.setVisibility(View.VISIBLE);
			holder.guicall_status.setText("结束");
			holder.guicall_status.setTextColor(deflautColor);
			break;
		case 2:// 直播中
			holder.guicall_alarm.setVisibility(View.GONE);
			holder.guicall_status.setVisibility(View.VISIBLE);
			holder.guicall_status.setText("直播中");
			holder.guicall_status.setTextColor(selectColor);
			break;
		case 3:// 未设置
			holder.guicall_alarm.setVisibility(View.VISIBLE);
			holder.guicall_alarm.setImageResource(R.drawable.alarm_deflaut);// 闹钟默认背景图片
			holder.guicall_status.setVisibility(View.GONE);
			holder.guicall_right.setOnClickListener(this);
			break;
		case 4:// 已设置
			holder.guicall_alarm.setVisibility(View.VISIBLE);
			holder.guicall_alarm.setImageResource(R.drawable.alarm_pressed);// 闹钟已按下背景图片
			holder.guicall_status.setVisibility(View.GONE);
			holder.guicall_right.setOnClickListener(this);
			break;
		}
		// Set for every status so onClick can map the tapped view back to its list position.
		holder.guicall_right.setTag(position);

		// 控制设置图片的加载
		if (bean.getBitmap() != null) {
			holder.guicall_callImg.setImageBitmap(bean.getBitmap());
		} else {
			holder.guicall_callImg.setImageResource(R.drawable.img_default);
			bean.loadImage(bean.getImgUrl(), imgWidth, imgWidth, this);
		}
		// 判断显示那种类型(视频还是音频)
		if ("audio".equals(bean.getType())) {
			holder.guicall_callTypeImg.setImageResource(R.drawable.audio_img);
			holder.guicall_callTypeImg.setVisibility(View.VISIBLE);
		} else if ("video".equals(bean.getType())) {
			holder.guicall_callTypeImg.setImageResource(R.drawable.video_paly);
			holder.guicall_callTypeImg.setVisibility(View.VISIBLE);
		} else {
			holder.guicall_callTypeImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void onNotifyListener() {
		notifyDataSetChanged();
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setList(List<GuideBean> list) {
		// The passed list itself becomes the backing list; the caller's later changes to it appear
		// on the next redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer stored in getView; status 3 asks to set a reminder (operate 1),
		// status 4 asks to clear it (operate 0), and other statuses do nothing.
		int position = (Integer) v.getTag();
		GuideBean bean = getItem(position);
		switch (bean.getStatus()) {
		case 3:
			remind(bean, 1);
			break;
		case 4:
			remind(bean, 0);
			break;
		}

	}

	/**
	 * 提醒
	 * 
	 * @param bean
	 * @param operate
	 */
	private void remind(GuideBean bean, int operate) {
		// Nothing is sent without a connection; a null parameter object or a JSON failure shows
		// RequestMessage and opens no dialog.
		if (Util.isConnectionInterNet(context)) {
			JSONObject json;
			try {
				json = Sing.getInstans().getParameter(context);
				if (json == null) {
					Util.setToast(context, context.getString(R.string.RequestMessage));
				} else {
					json.put("matchId", bean.getId());
					// The reminder time is sent in whole seconds: a getTimeMillis of 90,500
					// becomes "90".
					json.put("remind", String.valueOf(bean.getTimeMillis() / 1000));
					json.put("operate", String.valueOf(operate));
					// getListener is evaluated before the request object is built, so the shared
					// fields already hold this bean and operate.
					new PostDateloadTask(context, "match/remind", json.toString(), getListener(bean, operate));
					Util.startDialog(context, context.getString(R.string.loading), null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.setToast(context, context.getString(R.string.RequestMessage));
			}

		}
	}

	/**
	 * One listener serves every reminder request; listbean and listoperate hold the bean and
	 * operate of the most recent remind call, and the reply handler reads them when it runs.
	 */
	private LoadDataListener listener = null;
	private GuideBean listbean;
	private int listoperate;

	/**
	 * 加载数据监听器
	 * 
	 * @param bean
	 * @param operate
	 * @return
	 */
	private LoadDataListener getListener(GuideBean bean, int operate) {
		listbean = bean;
		listoperate = operate;
		// Created on first use and then kept; later calls only update listbean and listoperate.
		if (listener == null) {
			listener = new LoadDataListener() {

				@Override
				public void onLoadJsonListener(String content) {
					if (content == null) {
						Util.stopDialog();
						Util.setToast(context, context.getString(R.string.ReturnMessage));
					} else {
						try {
							JSONObject root = new JSONObject(content);
							if (root.getInt("code") == 0) {
								int status = root.getJSONObject("res").getInt("status");
								if (status == 0) {
									// operate 0 returns the entry to status 3 and cancels its
									// alarm; operate 1 moves it to status 4 and schedules the
									// alarm.
									switch (listoperate) {
									case 0:// 取消设置
										listbean.setStatus(3);
										setAlarm(false, listbean);
										break;
									case 1:// 设置提醒
										listbean.setStatus(4);
										setAlarm(true, listbean);
										break;
									}
									notifyDataSetChanged();
								} else {
									Util.setToast(context, "设置失败!");
								}
								// The dialog from remind is stopped on every path: here after a
								// code-0 reply, below after a non-zero code or a parse error, and
								// above for null content.
								Util.stopDialog();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Util.stopDialog();
						Util.setToast(context, context.getString(R.string.ReturnMessage));
					}
				}

				@Override
				public void onInterNet() {
				}
			};
		}
		return listener;
	}

	/**
	 * 设置闹钟
	 * 
	 * @param enable
	 * @param bean
	 */
	private void setAlarm(boolean enable, GuideBean bean) {
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, MyReceiver.class);
		Bundle extras = new Bundle();
		extras.putString("time", bean.getTime());
		extras.putString("title", bean.getTitle());
		extras.putString("summary", bean.getSummary());
		intent.putExtras(extras);
		intent.setAction("android.intent.action.MyReceiver");
		// bean.getId() must parse as an int, or parseInt throws. As the request code it gives each
		// id its own PendingIntent, and cancel finds the one set earlier for that id because the
		// action and target class match. FLAG_UPDATE_CURRENT refreshes the extras of an existing
		// one.
		PendingIntent pi = PendingIntent.getBroadcast(context, Integer.parseInt(bean.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long triggerAtMillis = bean.getTimeMillis();
		if (enable) {
			// Only future times are scheduled; a past time shows a toast and sets nothing,
			// although the entry's status has already been set to 4.
			if (triggerAtMillis > System.currentTimeMillis()) {
				mgr.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
			} else {
				Util.setToast(context, "时间已过期,将不会提示！");
			}
		} else {
			mgr.cancel(pi);
		}
	}

	class Holder {
		LinearLayout guicall_right;// 右边背景
		ImageView guicall_callImg; // 图片
		ImageView guicall_callTypeImg;// 判断是视频还是声音
		ImageView guicall_alarm;// 是否需要闹钟提示
		TextView guicall_titleText;// 标题
		TextView guicall_descText;// 描述
		TextView guicall_time;// 时间
		TextView guide_typeText;// 判断是在是cctv5还是cctv5+
		TextView guicall_status;// 状态
	}
}
