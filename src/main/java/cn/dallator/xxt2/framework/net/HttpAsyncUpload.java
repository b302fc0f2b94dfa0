/*
 * Background task that uploads one local file as a multipart POST to a fixed URL and turns the
 * JSON reply into an UploadEntity. The request entity wraps the real output stream in a counting
 * stream. Each write reports the running byte total, which becomes a percentage published to the
 * UI thread, and the listener is then given the raw byte counts. Any failure is only logged, and
 * the listener then receives a null result. The listener is optional and should be set before
 * execute.
 */
package cn.dallator.xxt2.framework.net;

import android.os.AsyncTask;
import android.util.Log;

import cn.dallator.xxt2.module.message.entity.UploadEntity;
import cn.dallator.xxt2.utils.json.GsonParser;
import cn.dallator.xxt2.utils.log.LogUtil;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpAsyncUpload extends AsyncTask<String, Integer, UploadEntity> {
	private static String LOG_TAG = "HttpUpload";
		
	private String uploadURL_;
	private long totalSize_;
	private long progress_;
	private String path_;
	
	private OnUploadListener listener_;
	
	/**
	 * 构造函数，声明远端地址、本地路径
	 */
	public HttpAsyncUpload(String URL, String path){
		// The URL and path are fixed here. The arguments passed to execute are never read.
		this.uploadURL_ = URL;
		this.path_ = path;
		totalSize_ = 0;
		progress_ = 0;
	}
	
	/**
	 * 设置取得上传进度的监听接口
	 */
	public void setOnProgressListener(OnUploadListener l){
		listener_ = l;
	}
	
	/**
	 * PreExecute处理
	 * @remark 进入此过程是一个新的上传任务开始的时候
	 */
	protected void onPreExecute(){
		if(listener_ != null)
			listener_.onPreExecute();
		Log.v(LOG_TAG, "Uploading File...");
	}
	
	/**
	 * 运行处理，运行上传任务
	 * @param params 无用处的参数
	 */
	@Override
	protected UploadEntity doInBackground(String... params) {
		HttpPost post = new HttpPost(uploadURL_);
		UploadEntity result = null;
		
		// 设置超时
		HttpParams httpParps = new BasicHttpParams();
		httpParps.setParameter("Keep-Alive ", true);
		// A connection may take up to 15 seconds to open. After that, a read may wait up to 10
		// seconds.
		HttpConnectionParams.setConnectionTimeout(httpParps, 15000);
		HttpConnectionParams.setSoTimeout(httpParps, 10000);
		// 初始化
		HttpClient client = new DefaultHttpClient(httpParps);
		
		try{
			// 设置参数
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(
				new ProgressListener(){
					//当上传任务的进度有所改变的时候，调用此过程
					public void transferred(long num){						
						try
						{
							progress_ = num;
							// Float division keeps small fractions. For example, 500 of 2000 bytes
							// gives 0.25 × 100 = 25, whereas integer division would give 0 until
							// the end.
							int progress = (int) (((float) num / (float) totalSize_) * 100);
							Log.v("Upload", String.format("%d/%d(%d%%)", totalSize_, progress_, progress));
							publishProgress(progress);
						}
						catch(Exception ex)
						{
							LogUtil.info("json2","异常异常异常");
						}
					}
				}
			);
			
			// 对文件进行编码
			multipartContent.addPart("uploaded_file",new FileBody(new File(path_)));
			// Must be stored before execute starts writing, because every progress callback
			// divides by this total.
			totalSize_ = multipartContent.getContentLength();
			post.setEntity(multipartContent);			
			
			// 执行请求
			HttpResponse res = client.execute(post);
			Log.d("himura","HttpResponse HttAsyncUpload doInBackground");
			String jsontest=EntityUtils.toString(res.getEntity());
			LogUtil.info("json", jsontest);
			result = GsonParser.getInstance().getUploadEntity(jsontest);
		}
		catch(Exception e1){
			LogUtil.info("json2","异常异常");
		}
		
		return result;
	}
	
	//自定义实体上传类，写出时统计上传进度
	private class CustomMultiPartEntity extends MultipartEntity {
		private final ProgressListener listener;

		public CustomMultiPartEntity(final ProgressListener l) {
			this.listener = l;
		}

		@Override
		public void writeTo(final OutputStream outstream) throws IOException {
			super.writeTo(new CountingOutputStream(outstream, listener));
		}
	}
	
	//消息回调接口
	private interface ProgressListener {
		void transferred(long num);
	}

	// 定义输出流，统计已写出的字节数并回调
	private static class CountingOutputStream extends FilterOutputStream {
		private long transferred;
		private final ProgressListener listener;

		public CountingOutputStream(OutputStream out, ProgressListener l) {
			super(out);
			this.listener = l;
			this.transferred = 0;
		}

		@Override
		public void write(byte[] buf, int off, int len) throws IOException {
			// The count grows only after the underlying write returns, so the reported total never
			// exceeds the bytes actually written.
			out.write(buf, off, len);
			this.transferred += len;
			this.listener.transferred(this.transferred);
		}

		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}
	
	//消息回调接口的调用入口
	protected void onProgressUpdate(Integer... progress) {
		// The listener gets the byte fields as they stand when this runs on the UI thread, not the
		// percentage that was published. Writing may have moved the fields on since then.
		if(listener_ != null)
			listener_.onProgressUpdate(progress_, totalSize_);			
		Log.v(LOG_TAG, progress[0].toString());
	}

	//消息回调接口的调用入口
	protected void onPostExecute(UploadEntity result) {
		if(listener_ != null)
			listener_.onPostExecute(result);
	}
}
