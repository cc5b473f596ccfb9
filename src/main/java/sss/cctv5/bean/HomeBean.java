package sss.cctv5.bean;

/**
 * A home grid tile: id, title, type, image URL and whether it is held in place ("hold" "1").
 */
public class HomeBean extends ImageBean {
	private String id, title, type, imgUrl, hold;

	public HomeBean(String id, String title, String type, String imgUrl, String hold) {
		this.id = id;
		this.title = title;
		this.type = type;
		this.imgUrl = imgUrl;
		this.hold = hold;
	}

	/** A held tile ("hold" is "1") stays in place; the others can be dragged. */
	public boolean isMove() {
		return !"1".equals(hold);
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

	public String getImgUrl() {
		return imgUrl;
	}

}
