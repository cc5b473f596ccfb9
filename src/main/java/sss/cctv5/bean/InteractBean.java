package sss.cctv5.bean;

import android.graphics.Bitmap;

import java.io.File;
import java.util.List;

import sss.cctv5.interfaces.LoadImgListener;
import sss.cctv5.interfaces.NotifyListener;
import sss.cctv5.network.GetImageTask;
import sss.cctv5.util.Util;

/**
 * A post (live, question, my comment or official message): author, text, optional picture and
 * audio, place, time (datetime in seconds, time its display text) and its comments. The avatar
 * and the picture load asynchronously.
 */
public class InteractBean {
	private String id, pid, nickname, avatar, content, image, audio, type, address, time;
	private long datetime;
	private List<CommentBean> commentList;
	private Bitmap headImg, img;
	private boolean isHeadLoad = false, isLoad = false;

	/**
	 * 异步加载头像, decoded to about width x height. A running load blocks another; only a
	 * successful decode clears that and notifies the listener, as in VideoBean.
	 */
	public void loadHeadImage(String path, final int width, final int height,
			final NotifyListener listener) {
		if (!isHeadLoad) {
			new GetImageTask(path, new LoadImgListener() {

				@Override
				public void onImgListener(String path) {
					if (path != null) {
						headImg = Util.decodeSampledBitmapFromResource(path, width, height);
						if (headImg == null) {
							// A file that cannot be decoded is deleted so it is not decoded again.
							File file = new File(path);
							if (file.exists())
								file.delete();
						} else {
							isHeadLoad = false;
							if (listener != null)
								listener.onNotifyListener();
						}
					}
				}

			});
			isHeadLoad = true;
		}
	}

	/**
	 * 异步加载图片, decoded to about width x height. A running load blocks another; only a
	 * successful decode clears that and notifies the listener, as in VideoBean.
	 */
	public void loadImage(String path, final int width, final int height,
			final NotifyListener listener) {
		if (!isLoad) {
			new GetImageTask(path, new LoadImgListener() {

				@Override
				public void onImgListener(String path) {
					if (path != null) {
						img = Util.decodeSampledBitmapFromResource(path, width, height);
						if (img == null) {
							// A file that cannot be decoded is deleted so it is not decoded again.
							File file = new File(path);
							if (file.exists())
								file.delete();
						} else {
							isLoad = false;
							if (listener != null)
								listener.onNotifyListener();
						}
					}
				}

			});
			isLoad = true;
		}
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
		return headImg;
	}

	public Bitmap getImg() {
		return img;
	}
}
