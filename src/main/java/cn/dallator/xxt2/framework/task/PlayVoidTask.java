/*
 * Plays the start_voice raw sound. The player is created in the constructor, start is called from
 * doInBackground, and the task returns isSuccess.
 */
package cn.dallator.xxt2.framework.task;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import cn.dallator.xxt2.R;

public class PlayVoidTask extends AsyncTask<Void, Void, Boolean> {
	
	MediaPlayer  startRecordPlay;
	boolean isSuccess =true;
	private Context context;
	
	public PlayVoidTask(Context context) {
        this.context=context;
        // MediaPlayer.create returns an already-prepared player, so doInBackground needs no
        // prepare call before start.
        startRecordPlay =  MediaPlayer.create(context, R.raw.start_voice);
	}
	
	@Override
	protected void onPreExecute() {
		
	}
	@Override
	protected Boolean doInBackground(Void... args) {
      
		startRecordPlay.start();
		return isSuccess;
	}

	
	@Override
	protected void onPostExecute(Boolean result) {

	}


}
