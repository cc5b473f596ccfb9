/*
 * Lists the user's subscriptions from "user/subscribe", ten rows per page, on a BaseActivity
 * screen whose back control calls toggle. Each onResume reloads page 1 and replaces the list, so
 * the first load and every return to the screen rebuild it; pull-down does the same, and pull-up
 * appends the next page. One listener handles every reply and reads the page and isClear values
 * set by getDate, reading rows from res.subscribes. Tapping a program or program_group row opens
 * ColumnDetails through SingDate, and any other type does nothing.
 */
package sss.cctv5;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sss.cctv5.adapter.ContactAdapter;
import sss.cctv5.bean.ContactBean;
import sss.cctv5.control.DownRefreshListView;
import sss.cctv5.interfaces.LoadDataListener;
import sss.cctv5.network.CachePostDateloadTask;
import sss.cctv5.util.Sing;
import sss.cctv5.util.SingDate;
import sss.cctv5.util.Util;

public class MyContact extends BaseActivity implements View.OnClickListener, DownRefreshListView.OnRefreshListener,
		DownRefreshListView.OnUpRefreshListener {

	// 标题
	private TextView title_text;

	private DownRefreshListView listView;
	private ContactAdapter adapter;
	private List<ContactBean> list;
	private int page = 1;// 第几页，默认第一页
	private boolean isClear;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Sing.getInstans().addActivity(this);

		setContentView(R.layout.contact);

		// Created before init, because init hands it to the adapter.
		list = new ArrayList<ContactBean>();

		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads the first page and replaces the list.
		if (listView != null) {
			listView.setThisRefresh();
		}
		page = 1;
		// onCreate sends no request of its own, so this call is the first load as well.
		getDate(String.valueOf(page), true);
	}

	/**
	 * 初始化获取
	 */
	private void init() {

		findViewById(R.id.contact_back).setOnClickListener(this);
		findViewById(R.id.contact_Linear).setVisibility(View.GONE);
		// 标题
		title_text = (TextView) this.findViewById(R.id.title_text);
		title_text.setText("我的订阅");

		adapter = new ContactAdapter(this, list);
		listView = (DownRefreshListView) findViewById(R.id.contact_listView);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
		listView.setOnUpRefreshListener(this);
		listView.setOnItemClickListener(clickListener);

	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_back:
			// The back control calls the base activity's toggle instead of finishing.
			toggle();
			break;
		default:
			break;
		}
	}

	@Override
	public void onUpRefresh() {
		page = page + 1;
		getDate(String.valueOf(page), false);
	}

	@Override
	public void onRefresh() {
		page = 1;
		getDate(String.valueOf(page), true);
	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Positions are one ahead of the adapter's list, as in MatchActivity. Both accepted
			// types lead to the same call, with the type passed through.
			ContactBean bean = adapter.getItem(position - 1);
			
			if("program".equals(bean.getType())){
				SingDate.getInstans().getColumnDate(MyContact.this, bean.getId(), bean.getType(), ColumnDetails.class);
			}else if("program_group".equals(bean.getType())){
				SingDate.getInstans().getColumnDate(MyContact.this, bean.getId(), bean.getType(), ColumnDetails.class);
			}
		}
	};

	private List<NameValuePair> parameters = null;

	private void getDate(String page, boolean isClear) {
		this.isClear = isClear;
		if (parameters == null) {
			parameters = new ArrayList<NameValuePair>();
		}
		parameters.clear();
		parameters.add(new BasicNameValuePair("count", "10"));
		parameters.add(new BasicNameValuePair("page", page));

		// Unlike the match list, no id is sent; the request carries only count=10 and the page
		// number.
		new CachePostDateloadTask(this, "user/subscribe", parameters, listener);
	}

	private LoadDataListener listener = new LoadDataListener() {

		@Override
		public void onLoadJsonListener(String date) {
			if (date == null) {
				Util.setToast(MyContact.this, getResources().getString(R.string.ReturnMessage));
				listView.onRefreshComplete();
				if (!isClear) {
					page--;
				}
			} else {
				try {
					JSONObject jsonObject = new JSONObject(date);
					if (jsonObject.getInt("code") == 0) {
						// 网络图片地址
						String imgAdress = Util.getImgAddress();
						// Rows sit under res.subscribes, not directly under res.
						jsonObject = jsonObject.getJSONObject("res");
						JSONArray jsonArray = jsonObject.getJSONArray("subscribes");
						if (isClear) {
							list.clear();
						}

						// 判断是否有数据
						if (jsonArray.length() == 0) {
							adapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							Util.setToast(MyContact.this, "没有数据!");
							return;
						}

						String image;
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);
							image = jsonObject.getString("image");
							list.add(new ContactBean(jsonObject.getString("id"), 
									jsonObject.getString("type"), 
									jsonObject.getString("title"),
									jsonObject.getString("summary"), 
									"".equals(image) ? "" : imgAdress + image, 
									jsonObject.getInt("status")));

						}

						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Util.setToast(MyContact.this, getResources().getString(R.string.ReturnMessage));
				listView.onRefreshComplete();
				if (!isClear) {
					page--;
				}
			}
		}

		@Override
		public void onInterNet() {
			// A missing connection stops the indicator, keeps the list, and gives back a load-more
			// page.
			listView.onRefreshComplete();
			if (!isClear) {
				page--;
			}
		}
	};
}
