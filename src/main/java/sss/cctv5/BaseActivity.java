/*
 * Provides the shared sliding side menu for the screens that extend this class. onCreate builds a
 * three-entry menu and sizes it from the window width. Menu taps close the menu and start
 * HomeActivity, MyContact or SetActivity, and the user panel opens UserActivity. onResume reloads
 * the user singleton to show the name and avatar, and registers this activity as the push
 * listener. The avatar is downloaded asynchronously and its decoded bitmap is cached on the user
 * object. Back opens the menu first; while the menu is showing, a second back within two seconds
 * clears the activities tracked by Sing.
 */
package sss.cctv5;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import sss.cctv5.adapter.MenuListAdapter;
import sss.cctv5.bean.MenuBean;
import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.network.GetImageTask;
import sss.cctv5.util.Sing;
import sss.cctv5.util.UserDate;
import sss.cctv5.util.Util;

/**
 * 基类Activity<br>
 * 主页Activity的基类(继承了SlidingFragmentActivity主页显示左侧导航条) <br>
 * 实现了侧边菜单的初始化,点击菜单跳转到对应的界面,以及初始化用户信息界面
 */
public class BaseActivity extends SlidingFragmentActivity implements AdapterView.OnItemClickListener, NotifyListener {
	/**
	 * 侧滑菜单ListView
	 */
	private ListView menuList = null;
	/**
	 * 自定义ListView的转换器MenuAdater
	 */
	private MenuListAdapter menuAdapter = null;
	/**
	 * 添加滑动的管理器
	 */
	private SlidingMenu sm = null;
	/**
	 * 添加自定义的ListView列表的数据
	 */
	private List<MenuBean> list = null;
	/**
	 * 侧边菜单中的用户信息布局
	 */
	private LinearLayout menu_user = null;
	/**
	 * 实例化用户登录信息单例模式
	 */
	private UserDate user = null;
	/**
	 * 用户头像控件
	 */
	private ImageView user_headImg;
	/**
	 * 用户名显示控件
	 */
	private TextView user_nameText;

	/**
	 * Only the user panel is registered with this listener. It closes the menu, then opens
	 * UserActivity with no transition animation.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_userLinear:
				toggle();
				Intent user = new Intent(BaseActivity.this,
						UserActivity.class);
				startActivity(user);
				overridePendingTransition(0,0);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化侧边菜单栏
		setBehindContentView(R.layout.menuleft);
		// The menu ListView and user panel live in the behind view, so findViewById can only
		// resolve them after setBehindContentView.
		if (list == null) {
			addMenuList();
		}
		if (menuAdapter == null) {
			menuAdapter = new MenuListAdapter(BaseActivity.this, list);
			menuList = (ListView) findViewById(R.id.menu_listView);
			menuList.setAdapter(menuAdapter);
			menuList.setOnItemClickListener(this);
		}
		//添加侧边管理器
		if (sm == null) {
			sm = getSlidingMenu();
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setFadeDegree(0.35f);
			sm.setShadowWidth(30);
			// The behind offset is the part of the content still visible beside the open menu:
			// window width minus menu_userWidth. For example, a 720 px window and a 600 px
			// dimension leave a 120 px strip.
			sm.setBehindOffset(Sing.getInstans()
					.getWindowSize(this).x
					- (int) getResources().getDimension(R.dimen.menu_userWidth));
			// Full-screen touch mode lets a swipe anywhere on the content open the menu. A behind
			// scroll scale of 0 keeps the menu still while the content slides over it.
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			sm.setBehindScrollScale(0);
		}
		
		if(menu_user==null){
			menu_user = (LinearLayout) findViewById(R.id.menu_userLinear);
			menu_user.setOnClickListener(clickListener);
		}
		// onResume and updateUser write into these views, so they must be found here before either
		// runs.
		user_headImg = (ImageView) findViewById(R.id.user_headImg);
		user_nameText = (TextView) findViewById(R.id.user_nameText); 
		//检查是否需要更新
		Sing.getInstans().checkUpdate(BaseActivity.this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The user is read in onResume rather than onCreate, so a login done in another screen
		// shows on return. setHeadImg also reads this field.
		user=UserDate.getInstans(getApplicationContext());
		//初始化用户头象与用户名
		if(!"".equals(user.getUid())){
			user_nameText.setText(user.getUname());
			setHeadImg(user.getAvatar());
		}
		// The listener is registered each time this activity comes to the front, so a push calls
		// onNotifyListener on the visible screen.
		Sing.getInstans().setPushListener(this);
	}
	/**
	 * 侧边菜单条目点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the order of entries added in addMenuList. Any other position is
		// ignored.
		switch (position) {
		case 0:
			toggle();
			Intent home = new Intent(this, HomeActivity.class);
			startActivity(home);
			overridePendingTransition(0,0);
			break;
		case 1:
			toggle();
			Intent contact = new Intent(this, MyContact.class);
			startActivity(contact);
			overridePendingTransition(0,0);
			break;
		case 2:
			toggle();
			Intent set = new Intent(this, SetActivity.class);
			startActivity(set);
			overridePendingTransition(0,0);
			break;
		}
	}
	@Override
	public void onNotifyListener() {
		Log.e("^^^^^^^^^^^^^^跳转到user^^^^^^^^^^^^^","a");
		// Unlike the menu navigation, this start keeps the default transition and sets the push
		// extra on the intent.
		Intent user = new Intent(this,UserActivity.class);
		user.putExtra("push", true);
		startActivity(user);
	}
	/**
	 * 添加主侧边菜单数据
	 */
	private void addMenuList() {
		// The order of the entries fixes the positions that onItemClick handles.
		list = new ArrayList<MenuBean>();
		list.add(new MenuBean(getString(R.string.menu_home),
				R.drawable.menu_home_effect));
		list.add(new MenuBean(getString(R.string.menu_take),
				R.drawable.menu_take_effect));
		list.add(new MenuBean(getString(R.string.menu_set),
				R.drawable.menu_set_effect));
	}

	/**
	 * 初始化用户头象与用户名
	 * 
	 * @param isLogin
	 */
	public void updateUser(boolean isLogin) {
		// This method reads the singleton directly and does not use the field that onResume sets.
		UserDate user = UserDate.getInstans(getApplicationContext());
		if (isLogin) {
			user_nameText.setText(user.getUname());
			setHeadImg(user.getAvatar());
		} else {
			user_headImg.setImageResource(R.drawable.user_img);
			user_nameText.setText("点击创建账号或登录");
		}
	}

	/**
	 * Filled lazily with the userHeadImg dimension when the first avatar arrives. -1 means it has
	 * not been read yet.
	 */
	private int headWidth = -1;

	private void setHeadImg(String url) {
		// A bitmap already cached on the user singleton is shown without downloading. Otherwise
		// GetImageTask reports a local file path, or null, which is ignored.
		if (user.getHeadBitmap() != null) {
			user_headImg.setImageBitmap(user.getHeadBitmap());
		} else {
			new GetImageTask(url,
					new LoadImgListener() {
						@Override
						public void onImgListener(String filePath) {
							if (filePath != null) {
								if (headWidth < 0) {
									headWidth = (int) getResources()
											.getDimension(R.dimen.userHeadImg);
								}
								// Decodes the file down-sampled to a headWidth square and caches
								// it on the user, so later resumes reuse it.
								user.setHeadBitmap(Util
										.decodeSampledBitmapFromResource(
												filePath, headWidth, headWidth));
								if (user.getHeadBitmap() != null) {
									user_headImg.setImageBitmap(user
											.getHeadBitmap());
								}
							}
						}
					});
		}
	}
	/**
	 * 点击返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. With the menu closed it opens the menu; with it open it goes to
		// the exit check. Other keys get the default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getSlidingMenu().isMenuShowing()) {
				showExit();
			} else {
				toggle();
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false for back without calling super keeps the base class from running its own
		// back action on key up.
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyUp(
				keyCode, event);
	}

	private long lastPressTime = 0;

	private void showExit() {
		long time = System.currentTimeMillis();
		// Two presses within 2000 ms exit. For example, presses at 10000 and 11500 exit, but a
		// second press at 12500 shows the toast again. Because lastPressTime starts at 0, the first
		// press always shows the toast.
		if (time - lastPressTime > 2000) {
			Util.setToast(BaseActivity.this, "再按一次推出");
			lastPressTime = time;
		} else {
			// Cancels the pending toast before Sing clears the activities.
			Util.cancelToast();
			Sing.getInstans().clearActivity();
		}
	}

}
