package sss.cctv5.bean;

/**
 * A day of the schedule's week strip: its start in ms, week-day label, MM/dd text and whether
 * it is the selected day.
 */
public class DataViewBean {
	private long timeMillis;
	private String week, data;
	private boolean select;

	public DataViewBean(long timeMillis, String week, String data, boolean select) {
		this.timeMillis = timeMillis;
		this.week = week;
		this.data = data;
		this.select = select;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public String getWeek() {
		return week;
	}

	public String getData() {
		return data;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
