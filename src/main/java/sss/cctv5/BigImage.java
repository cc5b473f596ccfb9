/*
 * Shows images full screen in a swipeable gallery. onCreate reads the image list from the SingDate
 * singleton and measures the window to get the image area. An inner adapter feeds the list to an
 * ImgGallery. Each page shows its bean's cached bitmap, or a progress bar while the bean loads the
 * image at that size; the bean then calls back so the gallery redraws. Selecting an item shows
 * that bean's title, and the back view finishes the activity.
 */
package sss.cctv5;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import sss.cctv5.bean.BigImgBean;
import sss.cctv5.control.ImgGallery;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.util.SingDate;

/**
 *
 * 图片放大显示界面(采用滑动切换图片显示效果Gallery；支持左右滑动来切换图片) <br>
 */

public class BigImage extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	/**
	 * 布局中的自定义的画廊布局
	 */
	private ImgGallery gallery;
	/**
	 * 需要显示的图片数据集合
	 */
	private List<BigImgBean> list;
	/**
	 * 标题控件
	 */
	private TextView title;
	/**
	 * 需要显示的图片的位置
	 */
	private int position;
	/**
	 * 画廊的适配器
	 */
	private GalleryAdapter adapter;
	/**
	 * 屏幕的宽度与高度
	 */
	private int imgWidth, imgHeight;
	/**
	 * 自定义资源文件 为了在adapter中得到资源
	 */
	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The image area is the display width by the display height minus the title bar. For
		// example, 720x1280 with a 96 px contact_titleHeight gives 720x1184 for each loaded image.
		Display display = getWindowManager().getDefaultDisplay();
		imgWidth = display.getWidth();
		imgHeight = display.getHeight()
				- (int) getResources().getDimension(R.dimen.contact_titleHeight);
		setContentView(R.layout.bigimg);
		// The list must hold at least one bean, since the title is taken from element 0 below.
		list = SingDate.getInstans().getImageList();// 得到需要显示的图片
		res = getResources();
		gallery = (ImgGallery) findViewById(R.id.ImgGallery);
		adapter = new GalleryAdapter();
		gallery.setAdapter(adapter);
		gallery.setSelection(position);
		gallery.setOnItemSelectedListener(this);
		gallery.setSpacing(5);//设置图片之间的大小间隙
		title = (TextView) findViewById(R.id.img_title);
		findViewById(R.id.img_back).setOnClickListener(this);//返回按钮
		title.setText(list.get(0).getTitle());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Keeps the title in step with the selected image as the user swipes.
		title.setText(list.get(position).getTitle());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	/**
	 * 自定义适配器
	 */
	private class GalleryAdapter extends BaseAdapter implements NotifyListener {
		/**
		 * 布局转换器
		 */
		private LayoutInflater inflater;
		/**
		 * 条目的宽度和高度
		 */
		private Gallery.LayoutParams params;

		/**
		 * Fill-parent params make every page as large as the gallery.
		 */
		public GalleryAdapter() {
			this.inflater = LayoutInflater.from(BigImage.this);
			this.params = new Gallery.LayoutParams(
					Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled view is reused when one is given, but its three children are looked up
			// again on each call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.img_call, null);
			}
			ImageView imgGrally = (ImageView) convertView
					.findViewById(R.id.imgGrally);
			ProgressBar imgBar = (ProgressBar) convertView
					.findViewById(R.id.imgBar);
			TextView img_content = (TextView) convertView
					.findViewById(R.id.img_content);
			final BigImgBean bean = list.get(position);
			// The bitmap is shown only once the bean holds it. Otherwise the progress bar shows
			// and the image is cleared, so a recycled view does not show another bean's picture.
			if (bean.getBitmap() != null) {
				imgBar.setVisibility(View.GONE);
				imgGrally.setVisibility(View.VISIBLE);
				imgGrally.setImageBitmap(bean.getBitmap());
			} else {
				imgBar.setVisibility(View.VISIBLE);
				imgGrally.setVisibility(View.GONE);
				imgGrally.setImageResource(0);
				// This adapter is passed as the listener. When loading ends, onNotifyListener
				// reruns getView, and the branch above then shows the bitmap.
				bean.loadImage(res, bean.getPath(), imgWidth, imgHeight, this);
			}
			convertView.setLayoutParams(params);
			img_content.setText(bean.getContent());
			return convertView;
		}

		@Override
		public void onNotifyListener() {
			// Redraws the gallery each time a bean reports that its image has loaded.
			notifyDataSetChanged();
		}
	}
}
