/*
 * Downloads a chat message's attached file in the background and reports the outcome. Type 6
 * downloads finish by posting a message with what 4001 to the given Handler, other types by
 * broadcasting the message id; any failure status deletes the file at path and broadcasts a
 * type-specific failure action. sendHandler posts the same 4001 message directly, without
 * downloading.
 */
package cn.dallator.xxt2.utils.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.dallator.framework.net.OnDownloadProgressListener;
import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.pojo.param.DownloadUserFileParams;
import cn.dallator.xxt2.module.message.pojo.result.GetSessionMsgHisResult;
import cn.dallator.xxt2.utils.file.FileUtil;

public class NetUtiles {
	public static void download(final Context context,AsyncTaskCallBack callBack,final Handler handler,final GetSessionMsgHisResult.HisMsgs c,final int type,String key,int thumbnail,final String path,final String msgId,final String fromType,final int direction,final String myname){
		DownloadUserFileParams params=new DownloadUserFileParams();
		params.type=type;
		params.key=key;
		// The thumbnail value is sent only for type 4; other types leave the field at its default.
		if(type==4)
		params.thumbnail=thumbnail;
		params.toPath=path;
		params.setFileName(path);
		AsyncTaskLoader loader = new AsyncTaskLoader(callBack, false, false);
		loader.setLoadingMessage("下载文件");
		loader.setOnDownloadProgressListener(new OnDownloadProgressListener() {
			
			@Override
			public void onFinish(String result) {
				//下载完成
				if(type==6){
					Message msg=handler.obtainMessage();
					Bundle b=new Bundle();
					b.putString("path", path);
					// direction 0 puts myname in the bundle, any other direction a fixed
					// placeholder name; the ids and send time come from the history entry either
					// way.
					if(direction==0){
						b.putString("Receiverid", c.Reciverid);
						b.putString("Id", c.Senderid);
						b.putString("name", myname);
					}else{
						b.putString("Receiverid", c.Reciverid);
						b.putString("Id", c.Senderid);
						b.putString("name", "无名字");
					}
					b.putString("msgId", msgId);
					b.putString("time", c.Sendtime);
					b.putString("fromType", fromType);
					msg.setData(b);
					msg.what=4001;
					msg.sendToTarget();
				}else{
					Intent intent = new Intent(
							"android.intent.action.xxt.pingan.DownLoadImgBroadcast");
					intent.putExtra("msgId", msgId);
					context.sendBroadcast(intent);
				}
			}
		
			@Override
			public void onDownload(long totalCount, Object object, long downloadCount,
					int status) {
				// Any status other than 1 or 7 counts as failure: the file at path is deleted and
				// a failure broadcast carrying msgId is sent, the DownVoiceFaile action for type 6
				// and DownLoadImgFaile otherwise.
				if(7!=status&&1!=status){
					FileUtil.deleteFile(path);
					if(type==6){
						//语音下载失败
						Intent f = new Intent(
								"android.intent.action.xxt.pingan.DownVoiceFaile");
						f.putExtra("msgId", msgId);
						context.sendBroadcast(f);
					}else{
						Intent f = new Intent(
								"android.intent.action.xxt.pingan.DownLoadImgFaile");
						f.putExtra("msgId", msgId);
						context.sendBroadcast(f);
					}
				}
			}
		});
		loader.execute(new IParams[]{params});
	}

	/**
	 * Builds the same bundle keys and what code 4001 as the type 6 finish path of download, so a
	 * receiving Handler treats both alike; c must be non-null since its fields are read.
	 */
	public static void sendHandler(Handler handler,String path,String fromType,String msgId,int direction,GetSessionMsgHisResult.HisMsgs c,String myname){
		Message msg=handler.obtainMessage();
		Bundle b=new Bundle();
		b.putString("path", path);
		if(direction==0){
			b.putString("Receiverid", c.Reciverid);
			b.putString("Id", c.Senderid);
			b.putString("name", myname);
		}else{
			b.putString("Receiverid", c.Reciverid);
			b.putString("Id", c.Senderid);
			b.putString("name", "无名字");
		}
		b.putString("msgId", msgId);
		b.putString("time",c.Sendtime);
		b.putString("fromType", fromType);
		msg.setData(b);
		msg.what=4001;
		msg.sendToTarget();
	}
}
