package sss.cctv5.bean;

/**
 * A content row of a program or match: type news, video, audio, picture, vote, apply or interact.
 */
public class CommDetailsBean extends ImageBean {
	private String id, type, title, summary, datetime, imageUrl;

	public CommDetailsBean(String id, String type, String title, String summary, String datetime, String imageUrl) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.summary = summary;
		this.datetime = datetime;
		this.imageUrl = imageUrl;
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

	public String getDatetime() {
		return datetime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

}
