/*
 * Shows vote results as rows, each with a name, a coloured bar sized to the option's share, the
 * percentage in the same colour and an icon. Bar sizes and the icon size come from dimension
 * resources read once in the constructor. Icons load asynchronously and report back through
 * onNotifyListener, which redraws the list.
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
import sss.cctv5.bean.VoteResultBean;
import sss.cctv5.interfaces.NotifyListener;

public class VoteResultAdapter extends BaseAdapter implements NotifyListener {
	private List<VoteResultBean> list;
	private LayoutInflater inflater;
	/**
	 * textHeight is the bar height, linearWidth the width of a 100% bar, imgWidth the square icon
	 * size, all in pixels.
	 */
	private int textHeight, linearWidth,
			imgWidth;

	public VoteResultAdapter(Context context, List<VoteResultBean> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		textHeight = (int) (context.getResources()
				.getDimension(R.dimen.vote_resultTextHeight)); // 获得文本的高度
		linearWidth = (int) (context.getResources()
				.getDimension(R.dimen.vote_resultTextWidth));// 获得比例条的最大宽度
		imgWidth = (int) context.getResources()
				.getDimension(R.dimen.contact_callimg); // 获得图片规定大小
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public VoteResultBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Reuses recycled rows; a new Holder is created and tagged only when a row is first
		// inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.voteresult_call, null);
			holder = new Holder();
			holder.voteresult_name = (TextView) convertView
					.findViewById(R.id.voteresult_name);
			holder.voteresult_text = (TextView) convertView
					.findViewById(R.id.voteresult_text);
			holder.ratio = (TextView) convertView
					.findViewById(R.id.voteresult_ratio);
			holder.vote_callImg = (ImageView) convertView
					.findViewById(R.id.vote_callImg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The bar width is linearWidth * ratio / 100 in integer math, multiplied first so little
		// is lost to truncation. For example, linearWidth 300 and ratio 45 give 135 pixels, and
		// ratio 0 gives a zero-width bar.
		VoteResultBean bean = getItem(position);
		// 设置名称
		holder.voteresult_name.setText(bean.getName());
		// 设置比例条的宽度和高度
		holder.voteresult_text.getLayoutParams().width = linearWidth
				* bean.getRatio() / 100;
		holder.voteresult_text.getLayoutParams().height = textHeight;
		// The bar and the percentage text share the bean's colour, so each option is told apart by
		// colour.
		holder.voteresult_text.setBackgroundColor(bean.getColor());
		// 设置百分比和颜色
		holder.ratio.setText(bean.getRatio()+"%");
		holder.ratio.setTextColor(bean.getColor());

		// 加载图片
		if (bean.getBitmap() != null)
			holder.vote_callImg.setImageBitmap(bean.getBitmap());
		else {
			// The load is started before the placeholder is set, and its callback redraws the list
			// through this adapter.
			bean.loadImage(bean.getImgUrl(), imgWidth, imgWidth, this);
			holder.vote_callImg
					.setImageResource(R.drawable.img_default);
		}
		return convertView;
	}

	class Holder {
		TextView voteresult_name;// 名称
		TextView voteresult_text;// 投票比例条
		TextView ratio;// 投票比例
		ImageView vote_callImg;// 图标
	}

	@Override
	public void onNotifyListener() {
		this.notifyDataSetChanged();
	}

}
