package sss.cctv5.bean;

/**
 * A match row (hot matches carry a play time too).
 */
public class PopularBean extends ImageBean {
	private String id, title, summary, playtime, imgUrl;

	public PopularBean(String id, String title, String summary, String playtime, String imgUrl) {
		this.id = id;
		this.title = title;
		this.summary = summary;
		this.playtime = playtime;
		this.imgUrl = imgUrl;
	}

	public PopularBean(String id, String title, String summary, String imgUrl) {
		this.id = id;
		this.title = title;
		this.summary = summary;
		this.imgUrl = imgUrl;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getImgUrl() {
		return imgUrl;
	}

}
