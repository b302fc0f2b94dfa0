package cn.dallator.xxt2.framework;

/**
 * @ClassName OnReloadListener
 * @Description 重新加载监听器
 */
public interface OnReloadListener {
	
	/**
	 * 重新加载
	 */
	public void onReload();
}
