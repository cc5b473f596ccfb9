package sss.cctv5.bean;

/**
 * A schedule row. timeMillis is the start, time its HH:mm text; status 1 ended, 2 live, 3 no
 * reminder, 4 reminder set.
 */
public class GuideBean extends ImageBean {
	private String id, title, type, summary, time, imgUrl, channel, url;
	private long timeMillis;
	private int status;

	public GuideBean(String id, String title, String type, String summary, long timeMillis, String time, String imgUrl, String channel, int status, String url) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.summary = summary;
		this.timeMillis = timeMillis;
		this.time = time;
		this.imgUrl = imgUrl;
		this.channel = channel;
		this.status = status;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getSummary() {
		return summary;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	public String getTime() {
		return time;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getChannel() {
		return channel;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

}
