/*
 * Base Android service that answers DefaultService error callbacks and starts background request
 * commits. Session problems (status -18, login elsewhere, service stop) open LoginOtherDialog when
 * the app is in the foreground; in the background they only store a no-tip flag. An argument error
 * resets the shared host of the loader and committer from a URL stored for the user's id. An
 * invalid token starts a server time fetch through a LoginBiz created on first need, and
 * preResolveResult passes the resulting ServiceTimeResult to it.
 */
package cn.dallator.xxt2.service;

import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;

import cn.dallator.framework.net.OnUploadProgressListener;
import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.service.DefaultService;
import cn.dallator.framework.task.AsyncCommitTask;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.common.Constant;
import cn.dallator.xxt2.framework.task.AsyncTaskCommitter;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.login.activity.LoginOtherDialog;
import cn.dallator.xxt2.module.login.biz.LoginBiz;
import cn.dallator.xxt2.service.pojo.ServiceTimeResult;

public class BaseService extends DefaultService {

    /**
     * Returns the saved "select_identityId" preference, or "" when none is stored; mPreHelper is
     * set only in onCreate, so calling this earlier throws NullPointerException.
     */
    protected String getCurrentIdentityId () {
    	return mPreHelper.getString("select_identityId", "");
    }

    private PreferencesHelper mPreHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        mPreHelper = new PreferencesHelper(this);
   }

    protected PreferencesHelper getPreferencesHelper () {
    	return mPreHelper;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding to this service yields no interface.
        return null;
    }
    
    @Override
    public void onLoginOtherNotice(String msg) {
    	serverException(msg);
    }
    
    @Override
    public void onServiceStopException(String msg) {
    	serverException(msg);
    }
    
	@Override
	public boolean preResolveResult(IResult result) {
		// Takes only a ServiceTimeResult, and only while a LoginBiz exists, and returns true to
		// mark it handled; every other result returns false.
		if (result instanceof ServiceTimeResult && mServiceTimeBiz != null) {
			mServiceTimeBiz.resolveServerTime((ServiceTimeResult)result);
			return true;
		}
		return false;
	}

    private void serverException(String msg) {
		PreferencesHelper preferencesHelper = new PreferencesHelper(this);
		// When preferences say the service is stopped, neither the flag nor the dialog is touched.
		if (preferencesHelper.isStopService()) {
			return ;
		}
    	ActivityManager am = (ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE);
		// In the background only the no-tip flag is set to true; in the foreground the flag is
		// cleared and the dialog starts with the message under "flag_data".
		if (CommonUtils.isRunBackground(this, am)) {
			preferencesHelper.setLoginOtherNotTip(true);
		} else {
			preferencesHelper.setLoginOtherNotTip(false);
			Intent i = new Intent(this, LoginOtherDialog.class);
            i.putExtra("flag_data", msg);
		    // FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no activity task to
		    // start into.
		    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		    startActivity(i);
		}
    }
    
    @Override
    public void onArguemntException() {
    	PreferencesHelper preferencesHelper = new PreferencesHelper(this);
    	// Looks up the service URL saved for the current id, stores it in the static
    	// Constant.URL.SERVICE_URL, then gives it to both task classes' static setHostName so
    	// later loaders and committers use it.
    	String xxtId = preferencesHelper.getId();
    	String url = preferencesHelper.getServiceURLById(xxtId);
        Constant.URL.SERVICE_URL = url;
        AsyncTaskLoader.setHostName(Constant.URL.SERVICE_URL);
        AsyncTaskCommitter.setHostName(Constant.URL.SERVICE_URL);
    }
    
    @Override
    public void onInvalidTokenException() {
    	// Creates the LoginBiz on first use; after that a new fetch starts only when none is
    	// already loading, so repeated token errors do not stack duplicate requests.
    	if (mServiceTimeBiz == null) {
    		mServiceTimeBiz = new LoginBiz(this);
    		mServiceTimeBiz.doAsyncGetServiceTime(this);
    	} else if (!mServiceTimeBiz.isLoadingServiceTime()) {
    		mServiceTimeBiz.doAsyncGetServiceTime(this);
    	}
    }

	@Override
	public final void onSpecifyStatusCodeException(int statusCode, String msg) {
		// Subclasses get the first chance through onSpecifyStatusCode; only when it returns false
		// does the default handling run, where -18 goes to onLoginOtherNotice and every other code
		// is ignored.
		if (onSpecifyStatusCode(statusCode, msg) == false) {
			switch (statusCode) {
				// logged in elsewhere
				case -18: {
					onLoginOtherNotice(msg);
				}
			}
		}
	}
	/**
	 * Hook for subclasses: returning true claims the status code and skips the default handling;
	 * this base version claims none.
	 */
	protected boolean onSpecifyStatusCode (int statusCode, String msg) {
		return false;
	}
	

    @Override
    public void onDestroy() {
        // Clears the LoginBiz and nulls the field before the parent's teardown, so a later
        // onInvalidTokenException would build a new one.
        if (mServiceTimeBiz != null) {
        	mServiceTimeBiz.clear();
        	mServiceTimeBiz = null;
        }
    	super.onDestroy();
    }
  
    private LoginBiz mServiceTimeBiz;
    
	/**
	 * The shorter overloads all pass on to the five-argument version with null for the host,
	 * message, cancel listener or progress listener they lack.
	 */
	public final AsyncCommitTask taskCommitData (IParams params) {
    	return taskCommitData(params, null);
    }
    
	public final AsyncCommitTask taskCommitData (IParams params, String host) {
    	return taskCommitData(params, host, null, null, null);
    }

	public final AsyncCommitTask taskCommitData (IParams params, String host, OnUploadProgressListener listener) {
    	return taskCommitData(params, host, null, null, listener);
    }

	public final AsyncTaskCommitter taskCommitData (IParams params, String host, String commitMssage, DialogInterface.OnCancelListener cancelListener, OnUploadProgressListener listener) {
    	// Each call builds a new AsyncTaskCommitter bound to this service, applies the optional
    	// host, message and listeners, starts it with execute, and returns the running task.
    	AsyncTaskCommitter commiter = new AsyncTaskCommitter(this, false, false);
    	commiter.setPriorityHostName(host);
    	commiter.setCommitMessage(commitMssage);
    	commiter.setOnCancelListener(cancelListener);
    	commiter.setOnUploadProgressListener(listener);
    	
    	commiter.execute(params);
    	return commiter;
    }
}
