package sss.cctv5.bean;

/**
 * The start advert: the downloaded image file and the link it opens.
 */
public class AdvertiseBean {
	private String filePath, link;

	public AdvertiseBean(String filePath, String link) {
		this.filePath = filePath;
		this.link = link;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getLink() {
		return link;
	}
}
