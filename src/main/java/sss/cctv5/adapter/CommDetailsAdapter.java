/*
 * Binds CommDetailsBean items to rows of the commdetails_call layout, and reuses inflated rows
 * through a Holder kept in each view's tag. When a bean has no bitmap yet, its row shows a
 * placeholder and the bean is asked to load its image. The adapter passes itself to that load as
 * the NotifyListener, so onNotifyListener can redraw the list. The type string decides which badge
 * icon, if any, appears over the picture.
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
import sss.cctv5.bean.CommDetailsBean;
import sss.cctv5.interfaces.NotifyListener;

public class CommDetailsAdapter extends BaseAdapter implements NotifyListener {
	private LayoutInflater inflater;
	private List<CommDetailsBean> list;
	private int width;

	public CommDetailsAdapter(Context context, List<CommDetailsBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		// Pixel size of this dimension, used as both the width and the height when requesting item
		// images.
		width = (int) context.getResources().getDimension(R.dimen.contact_callHeight);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CommDetailsBean getItem(int position) {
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
			convertView = inflater.inflate(R.layout.commdetails_call, null);
			convertView.setTag(holder);
			holder.callImg = (ImageView) convertView.findViewById(R.id.details_callImg);
			holder.callTypeImg = (ImageView) convertView.findViewById(R.id.details_callTypeImg);
			holder.title = (TextView) convertView.findViewById(R.id.details_title);
			holder.summary = (TextView) convertView.findViewById(R.id.details_summary);
			holder.playtime = (TextView) convertView.findViewById(R.id.details_playtime);
		} else {
			// A recycled row already carries its Holder, so findViewById runs only once for each
			// inflated view.
			holder = (Holder) convertView.getTag();
		}
		CommDetailsBean bean = getItem(position);
		// 控制标题
		holder.title.setText(bean.getTitle());
		// 控制描述
		holder.summary.setText(bean.getSummary());
		// 控制日期
		holder.playtime.setText(bean.getDatetime() + "");
		// 控制节目图片
		if (bean.getBitmap() != null) {
			holder.callImg.setImageBitmap(bean.getBitmap());
		} else {
			holder.callImg.setImageResource(R.drawable.img_default);
			// The placeholder shows for now; getBitmap is checked again on the next redraw, which
			// onNotifyListener triggers through notifyDataSetChanged.
			bean.loadImage(bean.getImageUrl(), width, width, this);
		}

		// 判断类型显示
		if ("news".equals(bean.getType())) {
			holder.callTypeImg.setVisibility(View.GONE);
		} else if ("video".equals(bean.getType())) {
			holder.callTypeImg.setImageResource(R.drawable.video_paly);
			holder.callTypeImg.setVisibility(View.VISIBLE);
		} else if ("audio".equals(bean.getType())) {
			holder.callTypeImg.setImageResource(R.drawable.audio_img);
			holder.callTypeImg.setVisibility(View.VISIBLE);
		} else {
			holder.callTypeImg.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onNotifyListener() {
		notifyDataSetChanged();
	}

	class Holder {
		ImageView callImg;
		ImageView callTypeImg;
		TextView title;
		TextView summary;
		TextView playtime;
	}
}
