package cn.dallator.xxt2.utils.download;

/**
 * Reports one download's total length, progress so far and end state.
 */
public interface DownloadCallback {
    /**
     * 下载回调
     * 
     * @param length 文件总长度
     * @param sended 已发送的长度
     * @param finished 是否完成
     * @param failed 是否失败
     */
    public void onDownload(long length, long sended, boolean finished, boolean failed);
}
