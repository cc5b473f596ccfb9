/*
 * Shows PlayBean activities in play_call rows. Each row has a title, a summary, a start time after
 * a fixed label, a small icon chosen from the type string, and a picture fetched through the bean.
 * The adapter does not implement NotifyListener itself; instead it hands the bean an inner
 * listener field that calls the outer notifyDataSetChanged, so a finished load redraws the list.
 */
package sss.cctv5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sss.cctv5.R;
import sss.cctv5.bean.PlayBean;
import sss.cctv5.interfaces.NotifyListener;

public class PlayAdapter extends BaseAdapter {

	private List<PlayBean> list;
	private LayoutInflater inflater;
	private int imgWidth;//图像显示大小
	/**
	 * An anonymous inner listener that redraws this adapter; it is passed to every image load in
	 * getView.
	 */
	private NotifyListener listener = new NotifyListener() {

		@Override
		public void onNotifyListener() {
			notifyDataSetChanged();
		}
	};

	public PlayAdapter(Context context, List<PlayBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// A single dimension is used as both the width and the height of the load target.
		imgWidth = (int)context.getResources().getDimension(R.dimen.contact_callimg);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PlayBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflates only when no recycled view is supplied and stores the Holder as the tag so
		// reused rows skip the lookups.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.play_call, null);// 布局
			holder.play_callTitle = (TextView) convertView
					.findViewById(R.id.play_callTitle);// 标题
			holder.play_callDesc = (TextView) convertView
					.findViewById(R.id.play_callDesc);// 描诉
			holder.play_callTime = (TextView) convertView
					.findViewById(R.id.play_callTime);// 时间
			holder.play_callImg = (ImageView) convertView
					.findViewById(R.id.play_callImg);// 活动图片
			holder.play_callType = (ImageView) convertView
					.findViewById(R.id.play_callType);// 类型图片
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PlayBean bean = getItem(position);
		holder.play_callTitle.setText(bean.getTitle());// 标题
		holder.play_callDesc.setText(bean.getSummary());// 描诉
		// The start time is joined to a fixed label by string concatenation, so a null time would
		// appear as the text "null".
		holder.play_callTime.setText("活动时间："+bean.getStartTime());// 时间
		
		// Maps "apply", "interact" and "vote" to their small icons. Comparing from the literal
		// keeps a null type from throwing. Any other value clears the icon, so a recycled row does
		// not keep the previous row's icon.
		if("apply".equals(bean.getType())){
			holder.play_callType.setImageResource(R.drawable.small_apply);
		}else if("interact".equals(bean.getType())){
			holder.play_callType.setImageResource(R.drawable.small_interact);
		}else if("vote".equals(bean.getType())){
			holder.play_callType.setImageResource(R.drawable.small_vote);
		}else{
			holder.play_callType.setImageBitmap(null);
		}

		// Shows the cached bitmap, or else a placeholder while the bean is asked to load imgUrl at
		// the square size.
		if (bean.getBitmap() != null) {
			holder.play_callImg.setImageBitmap(bean.getBitmap());
		} else {
			holder.play_callImg.setImageResource(R.drawable.img_default);
			bean.loadImage(bean.getImgUrl(), imgWidth, imgWidth, listener);
		}
		return convertView;
	}

	class Holder {
		TextView play_callTitle;
		TextView play_callDesc;
		TextView play_callTime;
		ImageView play_callImg;
		ImageView play_callType;
	}

}
