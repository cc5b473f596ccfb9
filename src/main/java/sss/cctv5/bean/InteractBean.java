package sss.cctv5.bean;

import android.graphics.Bitmap;

import java.util.List;

import sss.cctv5.interfaces.NotifyListener;

/**
 * A post (live, question, my comment or official message): author, text, optional picture and
 * audio, place, time (datetime in seconds, time its display text) and its comments. The avatar
 * and the picture load asynchronously.
 */
public class InteractBean extends ImageBean {
	private String id, pid, nickname, avatar, content, image, audio, type, address, time;
	private long datetime;
	private List<CommentBean> commentList;
	/** The avatar; the picture is this bean's own image. */
	private ImageBean head = new ImageBean();

	/** Loads the avatar asynchronously, as loadImage does for the picture. */
	public void loadHeadImage(String path, int width, int height, NotifyListener listener) {
		head.loadImage(path, width, height, listener);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<CommentBean> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentBean> commentList) {
		this.commentList = commentList;
	}

	public Bitmap getHeadImg() {
		return head.getBitmap();
	}

	public Bitmap getImg() {
		return getBitmap();
	}
}
