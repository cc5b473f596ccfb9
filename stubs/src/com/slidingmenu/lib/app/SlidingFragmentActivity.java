// Replacement for the SlidingMenu library's SlidingFragmentActivity: an Activity whose window is a SlidingMenu.
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

/**
 * setBehindContentView fills the menu, setContentView the content above it. findViewById looks in
 * the content first, then in the menu.
 */
public class SlidingFragmentActivity extends Activity {
	private SlidingMenu slidingMenu;

	/**
	 * Nothing here checks that both setBehindContentView and setContentView were called, unlike
	 * the library, which throws IllegalStateException after onCreate; a frame left unset stays
	 * empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.getMenu().removeAllViews();
		getLayoutInflater().inflate(layoutResID, slidingMenu.getMenu());
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.getContent().removeAllViews();
		getLayoutInflater().inflate(layoutResID, slidingMenu.getContent());
	}

	@Override
	public <T extends View> T findViewById(int id) {
		T view = slidingMenu == null ? null : slidingMenu.getContent().<T>findViewById(id);
		return view != null ? view : super.<T>findViewById(id);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** Opens the menu when closed, else closes it. */
	public void toggle() {
		slidingMenu.toggle();
	}
}
