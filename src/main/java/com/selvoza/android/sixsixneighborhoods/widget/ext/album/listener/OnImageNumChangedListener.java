package com.selvoza.android.sixsixneighborhoods.widget.ext.album.listener;

/**
 * 图片点击事件<br>
 * @description 图片被选中时的实时回调<br>
 *              外部类,需要展现监听图片被选中的数量变化,就实现它即可.
 */
public interface OnImageNumChangedListener {
	/**
	 * @param num 返回被选中图片的数量
	 */
	public void onNumChanged(int num);
}
