/*
 * Shows vote options as rows with an image, a title, a summary and a vote button, and carries out
 * the vote request for the tapped row. A tap reads the row position from the button tag and stores
 * that item in the shared bean field. If its status is 0, vote() posts a vote/submit request;
 * otherwise VoteResult opens at once. The server reply arrives in onLoadJsonListener, which uses
 * the same bean field and vote_id, so vote_id has to be set through setVote_id from outside. Image
 * loads finish through onNotifyListener, which redraws the list.
 */
package sss.cctv5.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.R;
import sss.cctv5.VoteResult;
import sss.cctv5.bean.ContactBean;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.network.PostDateloadTask;
import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

public class VoteAdapter extends BaseAdapter implements NotifyListener,
		View.OnClickListener, LoadDataListener {
	private LayoutInflater inflater;
	private Context context;
	private List<ContactBean> list;
	/**
	 * Pixel size from a dimension resource, used as both width and height when loading row images.
	 */
	private int imgWidth;
	/**
	 * Item from the most recent button tap, shared by onClick, vote() and onLoadJsonListener; a
	 * second tap before the reply replaces it.
	 */
	private ContactBean bean;
	private String vote_id;

	public VoteAdapter(Context context, List<ContactBean> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		imgWidth = (int) context.getResources()
				.getDimension(R.dimen.contact_callimg); // 获得图片规定大小
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ContactBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Rows are inflated once and then reused; the Holder in the tag saves the findViewById
		// lookups on later binds.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.vote_call, null);
			convertView.setTag(holder);
			holder.vote_callImg = (ImageView) convertView
					.findViewById(R.id.vote_callImg);
			holder.vote_callsub = (ImageView) convertView
					.findViewById(R.id.vote_callsub);
			holder.vote_callTitle = (TextView) convertView
					.findViewById(R.id.vote_callTitle);
			holder.vote_callSummary = (TextView) convertView
					.findViewById(R.id.vote_callSummary);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ContactBean bean = getItem(position);
		holder.vote_callTitle.setText(bean.getTitle());
		holder.vote_callSummary.setText(bean.getDesc());
		if (bean.getBitmap() != null)
			holder.vote_callImg.setImageBitmap(bean.getBitmap());
		else {
			holder.vote_callImg.setImageResource(R.drawable.img_default);
			// The default image shows until the bean finishes loading; passing this adapter means
			// onNotifyListener redraws the row with the bitmap.
			bean.loadImage(bean.getImgUrl(), imgWidth, imgWidth, this);
		}

		// 给投票按钮添加监听
		holder.vote_callsub.setTag(position);
		// The position tag is set on every bind because a recycled row now stands for a different
		// item; onClick reads it back.
		holder.vote_callsub.setOnClickListener(this);
		return convertView;
	}

	class Holder {
		ImageView vote_callImg;// 图片
		ImageView vote_callsub;// 投票按钮
		TextView vote_callTitle;// 标题
		TextView vote_callSummary;// 简介.
	}

	@Override
	public void onClick(View v) {
		// Unboxes the Integer tag stored by getView.
		int position = (Integer) v.getTag();
		bean = getItem(position);
		if (bean.getStatus() == 0) {// 未投票
			vote();
		} else {
			Util.setToast(context, "您已投票!");
			Intent intent = new Intent(context, VoteResult.class);
			intent.putExtra("id", vote_id);
			intent.putExtra("itemId", bean.getId());
			context.startActivity(intent);
		}

	}

	/**
	 * 投票
	 */
	private void vote() {
		// The request is sent only when Util.isConnectionInterNet reports a connection.
		if (Util.isConnectionInterNet(context)) {
			JSONObject json = null;
			try {
				// A null parameter object means no base request could be built, so a
				// RequestMessage toast is shown and nothing is sent.
				json = Sing.getInstans().getParameter(context);
				if (json == null)
					Util.setToast(context,
							context.getResources().getString(R.string.RequestMessage));
				else {
					json.put("id", vote_id);
					json.put("itemId", bean.getId());
					// This adapter is the LoadDataListener, so the reply is handled in
					// onLoadJsonListener.
					new PostDateloadTask(context, "vote/submit",
							json.toString(), this); // 加载数据
					// The loading dialog stays up until onLoadJsonListener calls Util.stopDialog.
					Util.startDialog(context, context.getString(R.string.loading),
							null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.setToast(context,
						context.getString(R.string.RequestMessage));
			}
		}

	}

	public String getVote_id() {
		return vote_id;
	}

	public void setVote_id(String vote_id) {
		this.vote_id = vote_id;
	}

	@Override
	public void onNotifyListener() {
		this.notifyDataSetChanged();
	}

	@Override
	public void onInterNet() {

	}


	@Override
	public void onLoadJsonListener(String json) {
		// A null reply is reported with the ReturnMessage toast and the dialog is closed.
		if (json == null) {
			Util.setToast(context, context.getString(R.string.ReturnMessage));
			Util.stopDialog();
		} else {
			JSONObject jsonRoot;
			try {
				jsonRoot = new JSONObject(json);
				int code = jsonRoot.getInt("code");
				// Only code 0 takes the success path. There, res.status 0 flips the item's status
				// from 0 to 1, so a later tap opens the results instead of voting again.
				// VoteResult opens whatever status the server returns.
				if (code == 0) {
					Util.stopDialog();
					JSONObject resJson = jsonRoot.getJSONObject("res");
					int status = resJson.getInt("status");
					if(status==0){
						Util.setToast(context, "投票成功!");
						bean.setStatus( bean.getStatus()==0?1:0);
					}else{
						Util.setToast(context, "投票失败!");
					}
					Intent intent = new Intent(context, VoteResult.class);
					intent.putExtra("id", vote_id);
					intent.putExtra("itemId", bean.getId());
					context.startActivity(intent);
					return;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached when code is not 0 or the JSON could not be parsed.
			Util.setToast(context, context.getString(R.string.ReturnMessage));
			Util.stopDialog();
		}
		
	}

}
