package sss.cctv5.bean;

/**
 * A program (or vote item) row: status 1 subscribed (or voted), 0 not.
 */
public class ContactBean extends ImageBean {
	private String id, type, title, desc, imgUrl;
	private int status;

	public ContactBean(String id, String title, String desc, String imgUrl, int status) {
		this.id = id;
		this.title = title;
		this.desc = desc;
		this.imgUrl = imgUrl;
		this.status = status;
	}

	public ContactBean(String id, String type, String title, String desc, String imgUrl, int status) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.desc = desc;
		this.imgUrl = imgUrl;
		this.status = status;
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

	public String getDesc() {
		return desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
