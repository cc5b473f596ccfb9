/*
 * Callback telling its implementer that loading finished and data should refresh.
 */
package sss.cctv5.interfaces;

public interface NotifyDateListener {
	/**数据加载完成时通知刷新数据	*/
	public void notifyDateListener();
	
	

}
