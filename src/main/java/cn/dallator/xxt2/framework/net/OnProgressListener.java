/*
 * Callbacks for a file download: progress, start, end result and exceptions.
 */
package cn.dallator.xxt2.framework.net;

//监听下载文件过程中的进度标量，需持续更新
public interface OnProgressListener {
    void onProgressUpdate(long progress, long size, int precent);
    void onPreExecute();
    void onPostExecute(boolean bResult);
    void onException(Exception e);
}
