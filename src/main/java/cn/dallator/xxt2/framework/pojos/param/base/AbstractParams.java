/*
 * Base for request parameters. It holds a context, an id read once at construction, a tag and
 * cache settings, all kept out of JSON by @JsonIgnore. getCommonParams builds the per-request
 * time, code and crc signature. Subclasses get relative URLs, non-file requests and null blocks
 * unless they override.
 */
package cn.dallator.xxt2.framework.pojos.param.base;

import android.content.Context;

import cn.dallator.framework.FrameworkLoader;
import cn.dallator.framework.annotation.JsonIgnore;
import cn.dallator.framework.dao.DatabaseDao;
import cn.dallator.framework.pojos.IParams;
import cn.dallator.xxt2.common.App;
import cn.dallator.xxt2.common.CommonUtils;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.pojo.param.CommonParams;
import cn.dallator.xxt2.utils.convert.TimeUtil;
import cn.dallator.xxt2.utils.encrypt.MD5Util;

/**
 * 提供参数保存,缓存设置,唯一ID及公共参数
 * 
 * @see cn.dallator.framework.pojos.IParams
 */
public abstract class AbstractParams implements IParams {

	@JsonIgnore
	private Object mTag;
	@JsonIgnore
	private boolean mIsCache = false;
	@JsonIgnore
	private Context mContext;
	@JsonIgnore
	private int mCacheType;
	@JsonIgnore
	private String id;

	public AbstractParams(Context context) {
		mContext = context;
		// The id is read only here, so a later change in preferences does not reach an existing
		// instance.
		id = new PreferencesHelper(mContext).getId();
	}

	public AbstractParams() {
		// Falls back to the application instance as the context.
		this(App.getInstance());
	}

	
	public final Object getCommonParams() {
		Context cxt = mContext;
		CommonParams param = new CommonParams();
		TimeUtil util = new TimeUtil(cxt);
		// The time is read once so the same value goes into both crc and param.time.
		String time = String.valueOf(util.getTime());
		String code = CommonUtils.getIdentityId(cxt);
		// action 取 "=" 之后的部分参与校验
		String[] actionParts = getAction().split("=");
		String action = "";
		if (actionParts.length > 1) {
			action = actionParts[1];
		}
		// The MD5 input is the lowercased action, then the identity code, then the time, then the
		// salt; changing the order or the case changes the hash.
		String crc = MD5Util.getMD5(action.toLowerCase() + code + time
				+ "CRC_SALT_PLACEHOLDER");
		param.time = time;
		param.code = code;
		param.crc = crc;
		return param;
	}


	public final Object getTag() {
		return mTag;
	}

	/**
	 * @return false 默认返回为false;
	 */
	
	public boolean isAbsoluteUrl() {
		return false;
	}

	public final void setTag(Object mTag) {
		this.mTag = mTag;
	}

	/**
	 * 默认返回{@code false}<br />
	 * {@link #setIsCacheNewest(boolean)}
	 */
	public boolean isCacheNewest() {
		return mIsCache;
	}

	public void setIsCacheNewest(boolean isCache) {
		this.mIsCache = isCache;
	}

	public final DatabaseDao getCacheDatabaseDao() {
		return FrameworkLoader.getDatabaseHandler();
	}

	public final int getCacheType() {
		return mCacheType;
	}

	public final void setCacheType(int cacheType) {
		this.mCacheType = cacheType;
	}

	public final String getId() {
		return id;
	}

	public final String getVersion() {
		return App.getInstance().VERSION;
	}

	
	public boolean isFile() {
		return false;
	}

	
	public byte[] getBlocks() {
		return null;
	}

}
