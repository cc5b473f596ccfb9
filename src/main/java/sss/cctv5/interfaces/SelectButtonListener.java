/*
 * Callback for selecting the current, previous or next control of a Fragment.
 */
package sss.cctv5.interfaces;

public interface SelectButtonListener {
	
	/**当Fragment选中的时候	*/
	public void onCent();
	/**当Fragment上一个控件被选中的时候	*/
	public void onLeft();
	/**当Fragment下一个控件被选中的时候	*/
	public void onRight();
}
