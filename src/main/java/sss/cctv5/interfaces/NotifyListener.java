/*
 * Callback fired when a task finishes so an adapter can update.
 */
package sss.cctv5.interfaces;

public interface NotifyListener {
	/** 当有任务完成的时候回调方法，通知适配器更新数据	*/
	public void onNotifyListener();
	

}
