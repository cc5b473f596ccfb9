package sss.cctv5.interfaces;

/**
 * 切换页面的监听器
 */
public interface OnViewChangeListener {

	/** 当界面切换的时候的监听器	*/
	public void onViewChange(int page);
	/**	当所有页面加载完成之后的回调方法	*/
	public void onComplete();

}
