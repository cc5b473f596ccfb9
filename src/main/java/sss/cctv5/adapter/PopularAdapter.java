/*
 * Shows PopularBean items in popular_call rows, each with a title, a summary and a picture. The
 * picture comes from the bean's cached bitmap, or else a placeholder is shown and the bean is
 * asked to load it with this adapter as listener. onNotifyListener then calls
 * notifyDataSetChanged, so the row is bound again and finds the bitmap if the bean has stored it.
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
import sss.cctv5.bean.PopularBean;
import sss.cctv5.interfaces.NotifyListener;

public class PopularAdapter extends BaseAdapter implements NotifyListener {

	private List<PopularBean> list;
	private LayoutInflater inflater;
	private int imgWidth;//图像显示大小
	
	public PopularAdapter(Context context, List<PopularBean> list) {
		inflater = LayoutInflater.from(context);
		// A single dimension is used as both load width and height.
		imgWidth = (int)context.getResources().getDimension(R.dimen.contact_callimg);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PopularBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.popular_call, null);// 布局
			// Setting the tag before the fields are filled still works, because the tag holds the
			// same Holder object that is filled next.
			convertView.setTag(holder);
			holder.callImg = (ImageView) convertView
					.findViewById(R.id.popular_callImg);// 图片
			holder.title = (TextView) convertView
					.findViewById(R.id.popular_title);// 标题
			holder.summary = (TextView) convertView
					.findViewById(R.id.popular_summary);// 描诉
		} else {
			holder = (Holder) convertView.getTag();
		}
		PopularBean bean = getItem(position);
		holder.title.setText(bean.getTitle());// 标题
		holder.summary.setText(bean.getSummary());// 描诉
		// With no cached bitmap, the placeholder replaces whatever image a recycled row showed,
		// and a load is requested with this adapter as the callback.
		if (bean.getBitmap() != null) {
			holder.callImg.setImageBitmap(bean.getBitmap());
		} else {
			holder.callImg.setImageResource(R.drawable.img_default);
			bean.loadImage(bean.getImgUrl(), imgWidth, imgWidth, this);
		}
		return convertView;
	}

	class Holder {
		TextView title;// 标题
		TextView summary;// 描诉
		ImageView callImg;
	}

	/**
	 * Called back from the bean's image load to redraw the list.
	 */
	@Override
	public void onNotifyListener() {
		notifyDataSetChanged();
	}

}
