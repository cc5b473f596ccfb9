package sss.cctv5.interfaces;

/**
 * Callbacks for switching which data set is shown, or for a load failure.
 */
public interface DataViewListener {
	/**Cctv5 数据的切换	*/
	public void onDataCCTV5();
	/**Cctv5+ 数据的切换*/
	public void onDataCCTV5X();
	/**全部数据的显示	*/
	public void onDataAll();
	/**加载失败的切换	*/
	public void onDataListener();
	
	

}
