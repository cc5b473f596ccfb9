/*
 * Callback pair for a long-press event and for its end.
 */
package sss.cctv5.interfaces;

public interface GragGridListener {
	/**长按的点击事件	*/
	public void onLongListener();
	/**停止点击事件	*/
	public void onStopListener();
}
