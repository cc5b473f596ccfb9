/*
 * Callback for loaded JSON text, or for failure through lack of network.
 */
package sss.cctv5.interfaces;

public interface LoadDataListener {
	/**加载JSON数据成功	*/
	public void onLoadJsonListener(String jsonString);
	/**由于网络原因加载失败	*/
	public void onInterNet();

}
