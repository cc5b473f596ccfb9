/*
 * Shows a two-page week picker: the current week and the following week, each a seven-column grid
 * of DataViewBean days, sit in a ViewFlipper and a horizontal fling switches between them. Tapping
 * a day clears the selection in both weeks, marks the tapped day, stores its time in
 * thisTimeMillis and calls listener.onDataListener. Three filter tabs each call their own listener
 * method and restyle the tab strip. thisTimeMillis is shared state: getDate, drawing a selected
 * cell and tapping a day all write it, and getThisTimeMillis reads it.
 */
package sss.cctv5.control;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import sss.cctv5.R;
import sss.cctv5.bean.DataViewBean;
import sss.cctv5.interfaces.DataViewListener;

/**
 * Acts as its own gesture listener, and only onFling changes anything.
 */
public class DateView extends LinearLayout implements GestureDetector.OnGestureListener {

    private ViewFlipper viewFlipper;
    private MyScrollView scrollView;
    private GestureDetector gestureDetector;
    private LayoutInflater inflater;
    /**
     * These are pixel thresholds from dimension resources: the least horizontal travel, the most
     * vertical drift and the least horizontal speed a fling needs to change week.
     */
    private int scollMinX, scollMaxY, scollvelocityX;
    /**
     * After construction each list holds exactly seven days, and the adapter's onClick indexes
     * both lists by thisWeek's size.
     */
    private List<DataViewBean> thisWeek, nextWeek;
    private SimpleDateFormat format, weekFormat;
    DateViewAdapter thisWeekAdapter, nextWeekAdapter;
    /**
     * Reused as a scratch Date by getDate, so its value outside that method is just the last day
     * formatted.
     */
    private Date date;
    private LinearLayout dataLinear;
    private TextView dataview_all, dataview_cctv5, dataview_cctv5x;
    private Context context;
    /**
     * Time of the selected day at the hour of construction, with minutes and smaller units zeroed.
     */
    private long thisTimeMillis;
    /**
     * Text colours for the active and inactive filter tabs.
     */
    private int selectColor;
    private int defaultColor;
    private DataViewListener listener;

    public DateView(Context context, DataViewListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        date = new Date();
        // The same detector is given to the scroll view and to the flipper's touch listener, so
        // flings on either reach onFling.
        gestureDetector = new GestureDetector(this);
        scollMinX = (int) this.getResources().getDimension(
                R.dimen.scollMinX2);
        scollMaxY = (int) this.getResources().getDimension(
                R.dimen.scollMaxY2);
        scollvelocityX = (int) this.getResources().getDimension(
                R.dimen.velocityX2);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dataview, this);
        scrollView = (MyScrollView) this.findViewById(R.id.myScrollView);
        scrollView.setGestureDetector(gestureDetector);
        viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
        viewFlipper.setPersistentDrawingCache(ViewFlipper.PERSISTENT_ALL_CACHES);
        viewFlipper.setOnTouchListener(touchListener);
        thisWeek = new ArrayList<DataViewBean>();
        nextWeek = new ArrayList<DataViewBean>();
        // This call runs before the next-week fill, but the order does not matter for
        // thisTimeMillis, because only this week's call finds a day that matches today.
        this.getDate(System.currentTimeMillis(), thisWeek);
        // nextWeek holds the following week, Monday to Sunday.
        this.getDate(System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS, nextWeek);
        GridView thisWeekGrid = new GridView(context);
        // Seven columns put each week on a single row of seven cells.
        thisWeekGrid.setNumColumns(7);
        thisWeekGrid.setSelector(R.color.dateview_backgrounp);
        thisWeekAdapter = new DateViewAdapter(thisWeek, context);
        thisWeekGrid.setAdapter(thisWeekAdapter);
        // The current week is added first, so child 0 matches currentPage 0.
        viewFlipper.addView(thisWeekGrid, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        GridView nextWeekGrid = new GridView(context);
        nextWeekGrid.setSelector(R.drawable.data_background);
        nextWeekGrid.setNumColumns(7);
        nextWeekAdapter = new DateViewAdapter(nextWeek, context);
        nextWeekGrid.setAdapter(nextWeekAdapter);
        viewFlipper.addView(nextWeekGrid, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background of this strip is swapped among three drawables to show which filter tab
        // is active.
        dataLinear = (LinearLayout) this.findViewById(R.id.dataviewLinear);
        dataview_all = (TextView) this.findViewById(R.id.dataview_all);
        dataview_cctv5 = (TextView) this.findViewById(R.id.dataview_cctv5);
        dataview_cctv5x = (TextView) this.findViewById(R.id.dataview_cctv5x);
        dataview_all.setOnClickListener(clickListener);
        dataview_cctv5.setOnClickListener(clickListener);
        dataview_cctv5x.setOnClickListener(clickListener);
        selectColor = this.getResources().getColor(R.color.dateview_backgrounp);
        defaultColor = this.getResources().getColor(R.color.contact_text);
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Appends seven entries, Monday to Sunday, for the week containing time. Each entry keeps the
     * hour of time, with minutes, seconds and milliseconds set to zero. The entry whose MM/dd
     * equals today's is labelled 今天 and preselected, and its time is recorded at once, so that a
     * fetch before the first layout (GuideActivity opened from a reminder) asks for today.
     */
    private void getDate(long time, List<DataViewBean> list) {
        // 设置当前日期
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week is 0 for Sunday up to 6
        // for Saturday. The switch steps back to Monday, so Sunday counts as the last day of its
        // week. For example, Wednesday gives 3, and timeStart is newTime minus two days.
        int week = c.get(Calendar.DAY_OF_WEEK) - 1;
        // 分，秒，设置成0
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long newTime = c.getTimeInMillis();// 获取当前整点的毫秒值
        long timeStart = 0;
        switch (week) {
            case 1:
                timeStart = newTime;
                break;
            case 2:
                // These are int products, but the largest, 6 * 86,400,000 = 518,400,000, stays
                // below Integer.MAX_VALUE, so nothing overflows before the long subtraction.
                timeStart = newTime - 1 * 24 * 3600 * 1000;
                break;
            case 3:
                timeStart = newTime - 2 * 24 * 3600 * 1000;
                break;
            case 4:
                timeStart = newTime - 3 * 24 * 3600 * 1000;
                break;
            case 5:
                timeStart = newTime - 4 * 24 * 3600 * 1000;
                break;
            case 6:
                timeStart = newTime - 5 * 24 * 3600 * 1000;
                break;
            case 0:
                timeStart = newTime - 6 * 24 * 3600 * 1000;
                break;
            default:
                break;
        }
        format = new SimpleDateFormat("MM/dd");
        weekFormat = new SimpleDateFormat("EE");
        // date is a shared field, reset to now here and then reused for each day. Today is matched
        // by its MM/dd text. No day in the following week matches, so nextWeek starts with nothing
        // selected.
        date.setTime(System.currentTimeMillis());
        String today = format.format(date);
        for (int i = 0; i < 7; i++) {
            // i is at most 6, so i * 86,400,000 is at most 518,400,000 and fits in an int.
            long dayMillis = timeStart + i * 24 * 3600 * 1000;
            date.setTime(dayMillis);
            String dayText = format.format(date);
            if (today.equals(dayText)) {
                list.add(new DataViewBean(dayMillis, "今天", dayText, true));
                thisTimeMillis = dayMillis;
            } else {
                // "EE" gives the short weekday name in the default locale.
                list.add(new DataViewBean(dayMillis, weekFormat.format(date), dayText,
                        false));
            }
        }
    }

    /**
     * Forwards every touch on the flipper to the gesture detector and returns the detector's
     * result.
     */
    private OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (gestureDetector == null)
                return false;
            else
                return gestureDetector.onTouchEvent(event);
        }

    };

    /**
     * This and the next four callbacks take no action and return false, if they return anything.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * A fling is ignored when its vertical drift exceeds scollMaxY. Otherwise a leftward move goes
     * to next week and a rightward move to the previous one, and both also need speed above
     * scollvelocityX. For example, going from x 300 to x 100 is a travel of 200, which moves
     * forward if 200 is greater than scollMinX. The method returns false either way.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        viewFlipper.stopFlipping();
        if (Math.abs(e1.getY() - e2.getY()) > scollMaxY) {
            return false;
        }
        if ((e1.getX() - e2.getX()) > scollMinX && Math.abs(velocityX) > scollvelocityX) {
            showNextView();
        } else if ((e2.getX() - e1.getX()) > scollMinX && Math.abs(velocityX) > scollvelocityX) {
            showPreviousView();
        }
        return false;
    }

    /**
     * Index of the shown flipper child: 0 is the current week and 1 is the following week. The two
     * show methods keep it within 0 to childCount - 1.
     */
    int currentPage = 0;

    /**
     * 切换到下一周
     */
    private void showNextView() {

        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
                R.anim.push_left_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
                R.anim.push_left_out));
        // ViewFlipper.showNext wraps from the last child back to the first. Incrementing and then
        // checking stops that wrap: on page 1 of 2, the value becomes 2, fails the check and is
        // reset to 1. The animations are still set even when nothing moves.
        currentPage++;
        if (currentPage < viewFlipper.getChildCount()) {
            viewFlipper.showNext();
        } else {// 如果当前是最后一页
            currentPage = viewFlipper.getChildCount() - 1;
        }
    }

    /**
     * 切换到上一周
     */
    private void showPreviousView() {

        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context,
                R.anim.push_right_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context,
                R.anim.push_right_out));
        // This mirrors showNextView. On page 0 the value drops to -1 and is reset to 0, so
        // showPrevious never wraps round to the last week.
        currentPage--;
        if (currentPage > -1) {

            viewFlipper.showPrevious();
        } else {// 如果当前是第一页
            currentPage = 0;
        }
    }

    /**
     * Two instances exist, one per week. Both share this onClick, which reaches the outer lists,
     * adapters, tabs and listener.
     */
    class DateViewAdapter extends BaseAdapter implements
            View.OnClickListener {

        private List<DataViewBean> list;
        private LayoutInflater inflater;
        /**
         * select_color is the background of a selected cell, deflaut_color is the selected text
         * and the unselected background, and text_color is the unselected text.
         */
        private int select_color, deflaut_color, text_color;

        public DateViewAdapter(List<DataViewBean> list, Context context) {
            this.list = list;
            inflater = LayoutInflater.from(context);
            select_color = context.getResources().getColor(R.color.dateview_backgrounp);
            deflaut_color = context.getResources().getColor(R.color.white);
            text_color = context.getResources().getColor(R.color.contact_text);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public DataViewBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused. Text, colours, tag and click listener are all set again
            // on every call, so a recycled cell never keeps an earlier day's look.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dataview_call, null);
            }
            TextView data_callWeek = (TextView) convertView
                    .findViewById(R.id.data_callWeek);
            TextView data_callTime = (TextView) convertView
                    .findViewById(R.id.data_callTime);
            DataViewBean bean = getItem(position);
            data_callTime.setText(bean.getData());
            data_callWeek.setText(bean.getWeek());
            if (bean.isSelect()) {
                convertView.setBackgroundColor(select_color);
                data_callWeek.setTextColor(deflaut_color);
                data_callTime.setTextColor(deflaut_color);
                // Drawing a selected cell also records its time. This lets the preselected today
                // entry set thisTimeMillis on first layout, before any tap.
                setThisTimeMillis(bean.getTimeMillis());
            } else {
                convertView.setBackgroundColor(deflaut_color);
                data_callWeek.setTextColor(text_color);
                data_callTime.setTextColor(text_color);
            }
            // The tag carries the bean, so onClick finds the tapped day without knowing its
            // position or which week it belongs to.
            convertView.setTag(bean);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The selection is made single across both weeks: all fourteen entries are cleared,
            // the tapped bean is marked, and both grids are redrawn.
            DataViewBean bean = (DataViewBean) v.getTag();
            for (int i = 0; i < thisWeek.size(); i++) {
                thisWeek.get(i).setSelect(false);
                nextWeek.get(i).setSelect(false);
            }
            bean.setSelect(true);
            if (thisWeekAdapter != null) {
                thisWeekAdapter.notifyDataSetChanged();
            }
            if (nextWeekAdapter != null) {
                nextWeekAdapter.notifyDataSetChanged();
            }
            // Tapping a day restyles the strip as if the first tab were chosen, but it reports
            // only onDataListener, not onDataAll.
            dataLinear.setBackgroundResource(R.drawable.datestatus1);
            dataview_all.setTextColor(selectColor);
            dataview_cctv5.setTextColor(defaultColor);
            dataview_cctv5x.setTextColor(defaultColor);
            setThisTimeMillis(bean.getTimeMillis());
            if (listener != null) {
                listener.onDataListener();
            }
        }
    }

    /**
     * Returns the time last written by getDate, by drawing a selected cell or by a day tap,
     * whichever came last.
     */
    public long getThisTimeMillis() {
        return thisTimeMillis;
    }

    public void setThisTimeMillis(long thisTimeMillis) {
        this.thisTimeMillis = thisTimeMillis;
    }

    /**
     * Each tab first calls its own listener method, then sets the strip drawable and colours so
     * that exactly one tab shows selectColor.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the three tab views are given this listener, so the switch covers every view
            // that can reach it.
            switch (v.getId()) {
                case R.id.dataview_all:
                    listener.onDataAll();
                    dataLinear.setBackgroundResource(R.drawable.datestatus1);
                    dataview_all.setTextColor(selectColor);
                    dataview_cctv5.setTextColor(defaultColor);
                    dataview_cctv5x.setTextColor(defaultColor);
                    break;
                case R.id.dataview_cctv5:
                    listener.onDataCCTV5();
                    dataLinear.setBackgroundResource(R.drawable.datestatus2);
                    dataview_all.setTextColor(defaultColor);
                    dataview_cctv5.setTextColor(selectColor);
                    dataview_cctv5x.setTextColor(defaultColor);
                    break;
                case R.id.dataview_cctv5x:
                    listener.onDataCCTV5X();
                    dataLinear.setBackgroundResource(R.drawable.datestatus3);
                    dataview_all.setTextColor(defaultColor);
                    dataview_cctv5.setTextColor(defaultColor);
                    dataview_cctv5x.setTextColor(selectColor);
                    break;
            }
        }
    };
}
