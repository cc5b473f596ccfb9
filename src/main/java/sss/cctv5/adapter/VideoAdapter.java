/*
 * Shows VideoBean items in video_call rows as a thumbnail with the bean's description below it.
 * Unlike the square loads in the other lists, thumbnails are requested at a separate width and
 * height taken from the vote dimensions. While no bitmap is cached, a background drawable stands
 * in, and the bean reports a finished load through onNotifyListener, which redraws the list.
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
import sss.cctv5.bean.VideoBean;
import sss.cctv5.interfaces.NotifyListener;

public class VideoAdapter extends BaseAdapter implements NotifyListener {

	private List<VideoBean> list;
	private LayoutInflater inflater;
	/**
	 * Pixel width and height of the load target, read from the vote_imgWidth and vote_imgHeight
	 * dimensions and cast to int.
	 */
	private int imgWidth;//显示图像大小
	private int imgHeight;
	
	public VideoAdapter(Context context, List<VideoBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		imgWidth = (int) context.getResources().getDimension(
				R.dimen.vote_imgWidth);
		imgHeight = (int) context.getResources().getDimension(
				R.dimen.vote_imgHeight);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public VideoBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Hodle holder = null;
		// The row is inflated once, and its Hodle holder is kept as the tag so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new Hodle();
			convertView = inflater.inflate(R.layout.video_call,
					null);
			convertView.setTag(holder);
			holder.video_callImg = (ImageView) convertView//图像
			.findViewById(R.id.video_callImg);
			holder.video_callText = (TextView) convertView//标题
			.findViewById(R.id.video_callText);
		} else {
			holder = (Hodle) convertView.getTag();
		}
		VideoBean bean = getItem(position);

		// The label text comes from the bean's description.
		holder.video_callText.setText(bean.getDesc());
		if (bean.getBitmap() != null) {

			holder.video_callImg.setImageBitmap(bean.getBitmap());
		} else {
			// Stands in with the vote_imgbackgrounp drawable and requests a load at imgWidth by
			// imgHeight, with this adapter as the listener.
			holder.video_callImg.setImageResource(R.drawable.vote_imgbackgrounp);
			bean.loadImage(bean.getImgUrl(), imgWidth, imgHeight, this);
		}

		return convertView;
	}

	class Hodle {
		ImageView video_callImg;
		TextView video_callText;
	}

	/**
	 * Redraws the list when a thumbnail load reports back, so rows are bound again.
	 */
	@Override
	public void onNotifyListener() {
		notifyDataSetChanged();
	}

}
