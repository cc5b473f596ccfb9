/*
 * Feeds a grid of HomeBean cells, each with an image and a title, that can be reordered by
 * dragging, and can push the resulting order to the server. exchange moves an item in the list and
 * records the drop position, and getView hides that cell while showItem is false. setOrder posts a
 * home/sort map of id to position; on success it refetches "home" and caches that reply under the
 * context's class name. onNotifyListener, which image loads call back, redraws only while isNotfiy
 * is true, so setNotfiy(false) holds back those redraws.
 */
package sss.cctv5.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import sss.cctv5.bean.HomeBean;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.network.PostDateloadTask;
import sss.cctv5.util.Sing;
import sss.cctv5.util.Util;

public class HomeAdapter extends BaseAdapter implements NotifyListener {
	private Context context; // 上下文
	private LayoutInflater inflater; // 布局
	private List<HomeBean> list; // 数据
	private int holdPosition;
	private boolean isChanged = false;
	private boolean showItem = false;
	private Bitmap bitmap;
	private int imgWidth;
	private Sing sing=null;
	private boolean isNotfiy=true;

	public HomeAdapter(Context context, List<HomeBean> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
		imgWidth = (int) context.getResources().getDimension(R.dimen.home_itemWidth);// 宽度
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HomeBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new cell and ignores convertView, so the tag and visibility set
		// below always start from a fresh view.
		convertView = inflater.inflate(R.layout.home_call, null);
		TextView home_callText = (TextView) convertView.findViewById(R.id.home_callText);
		ImageView home_callImg = (ImageView) convertView.findViewById(R.id.home_callImg);
		HomeBean bean = getItem(position);
		// The list may hold null entries; they render as empty cells tagged false.
		if (bean == null) {
			home_callImg.setVisibility(View.GONE);
			home_callText.setVisibility(View.GONE);
			convertView.setTag(false);
		} else {
			bitmap = bean.getBitmap();
			// 设置图片
			if (bitmap != null) {
				home_callImg.setImageBitmap(bitmap);// 设置图片
			} else {
				home_callImg.setImageResource(R.drawable.img_default);// 设置默认的图片
				bean.loadImage(bean.getImgUrl(), imgWidth, imgWidth, this);
			}
			home_callText.setText(bean.getTitle());
			convertView.setTag(bean.isMove());
			// After any exchange, the cell at holdPosition stays invisible until
			// showDropItem(true) is called.
			if (isChanged && !showItem && position == holdPosition) {
				convertView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * 交换
	 * 
	 * @param dragPosition
	 * @param dropPosition
	 */
	public void exchange(int dragPosition, int dropPosition) {
		// Both indexes must lie within the list. With [A,B,C,D], exchange(1,3) inserts B at 4 to
		// give [A,B,C,D,B], then removes index 1 to give [A,C,D,B]; exchange(3,1) inserts D at 1
		// to give [A,D,B,C,D], then removes index 4 to give [A,D,B,C]. Equal indexes leave the
		// list unchanged.
		holdPosition = dropPosition;
		HomeBean dragged = getItem(dragPosition);
		if (dragPosition < dropPosition) {
			list.add(dropPosition + 1, dragged);
			list.remove(dragPosition);
		} else {
			list.add(dropPosition, dragged);
			list.remove(dragPosition + 1);
		}
		isChanged = true;
		setNotfiy(true);
		notifyDataSetChanged();
	}

	/**
	 * 请求排序
	 */
	public void setOrder() {
		if (sing == null) {
			sing=Sing.getInstans();
		}
		if (Util.isConnectionInterNet(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject json = sing.getParameter(context);
						if (json != null) {
							JSONObject obj = new JSONObject();
							// Positions are 1-based and count null entries, which are themselves
							// skipped: [X, null, Y] sends X as 1 and Y as 3.
							for (int index = 0; index < list.size(); index++) {
								HomeBean bean = list.get(index);
								if (bean != null) {
									obj.put(bean.getId(), index + 1);
								}
							}
							json.put("sort", obj);
							// Built and sent on a background thread; dataListener handles the
							// reply.
							new PostDateloadTask(context, "home/sort", json.toString(), dataListener);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// 请求排序
				private LoadDataListener dataListener = new LoadDataListener() {

					@Override
					public void onLoadJsonListener(String content) {
						if (content != null) {
							try {
								JSONObject root = new JSONObject(content);
								if (root.getInt("code") == 0) {
									JSONObject res = root.getJSONObject("res");
									if (res.getInt("status") == 0) {
										JSONObject json = sing.getParameter(context);
										if (json == null) {
											Util.setToast(context, context.getString(R.string.RequestMessage));
										} else {
											// A successful sort triggers a fresh "home" request,
											// whose reply homeListener caches.
											new PostDateloadTask(context, "home", json.toString(), homeListener);
										}
									} else {
										Util.setToast(context, "顺序保存失败!");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Util.setToast(context, context.getString(R.string.ReturnMessage));
							}
						}
					}

					@Override
					public void onInterNet() {
					}
				};
				// 缓存首页数据
				private LoadDataListener homeListener = new LoadDataListener() {

					@Override
					public void onLoadJsonListener(String content) {
						try {
							if (content != null) {
								JSONObject root = new JSONObject(content);
								if (root.getInt("code") == 0) {
									// Only replies with code 0 are cached, keyed by the fully
									// qualified class name of the adapter's context.
									String name = context.getClass().getName();
									sing.cacheJsonString(context, name, content);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onInterNet() {

					}
				};
			}).start();

		}
	}

	public void showDropItem(boolean showItem) {
		this.showItem = showItem;
	}

	/**
	 * 是否立即刷新
	 * 
	 * @return
	 */
	public boolean isNotfiy() {
		return isNotfiy;
	}
	/**
	 * 设置是否立即刷新
	 * 
	 * @param isNotfiy
	 */
	public void setNotfiy(boolean isNotfiy) {
		this.isNotfiy = isNotfiy;
	}

	@Override
	public void onNotifyListener() {// 刷新数据
		if (isNotfiy) {
			notifyDataSetChanged();
		}
	}

}
