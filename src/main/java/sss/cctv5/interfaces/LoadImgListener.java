/*
 * Callback handed an image path; the implementer must load the picture.
 */
package sss.cctv5.interfaces;

public interface LoadImgListener {
	/** 这个被回调的方法需要负责去加载图片	*/
	public void onImgListener(String path);

}
