package cn.dallator.xxt2.module.camera.inter;

/**
 * 通讯回调
 * 
 * @ClassName IHandlerLikeNotify
 *
 */
public interface IHandlerLikeNotify {
    /** jovision通讯回调 */
    public void onNotifyCamera_jovision(int what, int arg1, int arg2, Object msg);

}
