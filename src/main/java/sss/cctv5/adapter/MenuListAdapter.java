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
import sss.cctv5.bean.MenuBean;

/**
 * Side menu rows: an icon and a title.
 */
public class MenuListAdapter extends BaseAdapter {
	private List<MenuBean> list;
	private LayoutInflater inflater;

	public MenuListAdapter(Context context, List<MenuBean> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MenuBean getItem(int position) {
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
			convertView = inflater.inflate(R.layout.menu_list_cell, parent, false);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.menu_icon);
			holder.name = (TextView) convertView.findViewById(R.id.menu_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MenuBean bean = getItem(position);
		holder.icon.setImageResource(bean.getIcon());
		holder.name.setText(bean.getName());
		return convertView;
	}

	class Holder {
		ImageView icon;
		TextView name;
	}
}
