// Stand-in for the Umeng share SDK's UMSocialService: keeps the content and config it is given; openShare shares nothing.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

/**
 * The share controller of one descriptor.
 */
public class UMSocialService {

	private final String mDescriptor;
	private final RequestType mType;
	private UMImage mShareImage;
	private SocializeConfig mConfig;

	UMSocialService(String descriptor, RequestType type) {
		mDescriptor = descriptor;
		mType = type;
	}

	public void setShareImage(UMImage image) {
		mShareImage = image;
	}

	public UMImage getShareImage() {
		return mShareImage;
	}

	public void setGlobalConfig(SocializeConfig config) {
		mConfig = config;
	}

	/** Would open the share panel; there are no platforms to share to, so nothing is shown. */
	public void openShare(Context context, boolean forceLogin) {
	}
}
