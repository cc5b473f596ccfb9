package sss.cctv5.bean;

/**
 * An "everyone's playing" row: type vote, apply or interact, with its start and end times.
 */
public class PlayBean extends ImageBean {
	private String id, type, title, summary, startTime, endTime, imgUrl;

	public PlayBean(String id, String type, String title, String summary, String startTime, String endTime, String imgUrl) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.summary = summary;
		this.startTime = startTime;
		this.endTime = endTime;
		this.imgUrl = imgUrl;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getImgUrl() {
		return imgUrl;
	}

}
