/*
 * Callback interface delivering a single long size value to its implementer.
 */
package sss.cctv5.interfaces;

public interface FileListener {

	public void onFileSizeListener(long sizeNumber);

}
