/*
 * Lists ContactBean items as subscribable programs; each row shows a title, a description, a
 * lazily loaded image and an add-or-remove icon chosen by status. Tapping a row's right-hand area
 * sends a subscribe/submit request with the opposite operate value. A MyClick bound to that row's
 * position both starts the request and handles its reply. Only on a successful reply does the
 * bean's status flip locally and the list redraw, so the icon changes after the server confirms.
 */
package sss.cctv5.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.R;
import sss.cctv5.bean.ContactBean;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.network.PostDateloadTask;
import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

public class ContactAdapter extends BaseAdapter implements NotifyListener {
	private Context context;
	private LayoutInflater inflater;
	private List<ContactBean> list;
	private int width;

	public ContactAdapter(Context context, List<ContactBean> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Pixel size used as both the width and the height of each row image.
		width = (int) context.getResources().getDimension(R.dimen.contact_callimg);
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
		Hodler holder;
		if (convertView == null) {
			holder = new Hodler();
			convertView = inflater.inflate(R.layout.contact_call, null);
			holder.call_titleText = (TextView) convertView.findViewById(R.id.call_titleText);
			holder.call_descText = (TextView) convertView.findViewById(R.id.call_descText);
			holder.contact_callImg = (ImageView) convertView.findViewById(R.id.contact_callImg);
			holder.call_status = (ImageView) convertView.findViewById(R.id.call_status);
			holder.call_right = (RelativeLayout) convertView.findViewById(R.id.call_right);
			convertView.setTag(holder);
		} else {
			holder = (Hodler) convertView.getTag();
		}
		ContactBean bean = getItem(position);
		holder.call_titleText.setText(bean.getTitle());
		holder.call_descText.setText(bean.getDesc());
		// 控制设置控件的显示
		switch (bean.getStatus()) {
		case 0:// 添加
			holder.call_status.setImageResource(R.drawable.add_red);
			break;
		case 1:// 移除
			holder.call_status.setImageResource(R.drawable.cancel);
			break;
		}
		// 控制设置图片的加载
		if (bean.getBitmap() != null) {
			holder.contact_callImg.setImageBitmap(bean.getBitmap());
		} else {
			holder.contact_callImg.setImageResource(R.drawable.img_default);
			bean.loadImage(bean.getImgUrl(), width, width, this);
		}
		// 点击切换订阅状态
		holder.call_right.setOnClickListener(new MyClick(position));
		return convertView;
	}

	@Override
	public void onNotifyListener() {
		notifyDataSetChanged();
	}

	/**
	 * Acts both as the row's click handler and as the LoadDataListener given to PostDateloadTask,
	 * so the reply is applied to the same position that was tapped.
	 */
	class MyClick implements View.OnClickListener, LoadDataListener {
		private int position;

		public MyClick(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Without a connection nothing is sent; a null parameter object or a JSON failure
			// shows RequestMessage instead.
			try {
				if (Util.isConnectionInterNet(context)) {
					JSONObject json = Sing.getInstans().getParameter(context);
					if (json == null) {
						Util.setToast(context, context.getResources().getString(R.string.RequestMessage));
					} else {
						json.put("programId", getItem(position).getId());
						// operate is the inverse of the current status, sent as a string: status 0
						// sends "1", and any other status sends "0".
						json.put("operate", String.valueOf(getItem(position).getStatus() == 0 ? 1 : 0));
						new PostDateloadTask(context, "subscribe/submit", json.toString(), this);
						// The loading dialog opened here is closed first thing in
						// onLoadJsonListener, whatever the reply.
						Util.startDialog(context, context.getString(R.string.loading), null);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.setToast(context, context.getResources().getString(R.string.RequestMessage));
			}
		}

		@Override
		public void onLoadJsonListener(String content) {
			Util.stopDialog();
			// Null content is treated as a failed request.
			if (content == null) {
				Util.setToast(context, context.getResources().getString(R.string.ReturnMessage));
			} else {
				try {
					JSONObject root = new JSONObject(content);
					// Success needs code 0 and res.status 0; a non-zero res.status shows a failure
					// toast, while a non-zero code or a parse error falls through to
					// ReturnMessage.
					if (root.getInt("code") == 0) {
						int status = root.getJSONObject("res").getInt("status");
						if (status == 0) {
							Util.setToast(context, "操作成功!");
							// Toggles status by the same rule the request used, so the row icon
							// switches between add and remove on redraw.
							getItem(position).setStatus(getItem(position).getStatus() == 0 ? 1 : 0);
							notifyDataSetChanged();
							Sing.getInstans().refHomeDate();
						} else {
							Util.setToast(context, "操作失败!");
						}
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.setToast(context, context.getResources().getString(R.string.ReturnMessage));
			}
		}

		@Override
		public void onInterNet() {
		}
	}

	class Hodler {
		TextView call_titleText;
		TextView call_descText;
		ImageView contact_callImg;
		RelativeLayout call_right;
		ImageView call_status;
	}
}
