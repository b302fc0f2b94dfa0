// Stand-in for the Umeng share SDK's SocializeConfig: keeps the platforms and options of the share panel.
package com.umeng.socialize.bean;

public class SocializeConfig {

	private SHARE_MEDIA[] mPlatforms = new SHARE_MEDIA[0];
	private boolean mShareSms = true;
	private boolean mShareMail = true;
	private boolean mDefaultShareLocation = true;

	public SocializeConfig() {
	}

	/** The platforms offered, in this order. */
	public void setPlatforms(SHARE_MEDIA... platforms) {
		mPlatforms = platforms;
	}

	public void setShareSms(boolean shareSms) {
		mShareSms = shareSms;
	}

	public void setShareMail(boolean shareMail) {
		mShareMail = shareMail;
	}

	public void setDefaultShareLocation(boolean shareLocation) {
		mDefaultShareLocation = shareLocation;
	}
}
