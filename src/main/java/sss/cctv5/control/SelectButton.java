package sss.cctv5.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import sss.cctv5.R;
import sss.cctv5.interfaces.SelectButtonListener;

/**
 * Three segments (selectbutton: left, centre, right); the selected one is highlighted and a tap
 * calls onLeft, onCent or onRight.
 */
public class SelectButton extends LinearLayout implements View.OnClickListener {
	private static final int[] IDS = { R.id.select_left, R.id.select_cent, R.id.select_right };
	/** Left is the large text size (textsize 0 reads as "large" in InforActivity), right the small one. */
	private static final int[] SELECTED = { R.drawable.setsizebig_pressed, R.drawable.setsize_pressed,
			R.drawable.setsizesmall_pressed };
	private static final int[] DEFAULT = { R.drawable.setsizebig_deflaut, R.drawable.setsize_deflaut,
			R.drawable.setsizesmall_deflaut };
	private SelectButtonListener listener;

	/**
	 * @param selected 0 left, 1 centre, 2 right
	 */
	public SelectButton(Context context, int selected, SelectButtonListener listener) {
		super(context);
		this.listener = listener;
		LayoutInflater.from(context).inflate(R.layout.selectbutton, this);
		for (int id : IDS) {
			findViewById(id).setOnClickListener(this);
		}
		select(selected);
	}

	private void select(int index) {
		for (int i = 0; i < IDS.length; i++) {
			findViewById(IDS[i]).setBackgroundResource(i == index ? SELECTED[i] : DEFAULT[i]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_left:
			select(0);
			listener.onLeft();
			break;
		case R.id.select_cent:
			select(1);
			listener.onCent();
			break;
		case R.id.select_right:
			select(2);
			listener.onRight();
			break;
		}
	}
}
