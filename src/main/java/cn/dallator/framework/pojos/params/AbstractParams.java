/*
 * Base for request parameter objects. At construction it captures a context and a stored id. It
 * also keeps a caller tag and cache settings, and builds the time, code and crc fields common to
 * requests. The crc depends on the subclass's getAction, which must be usable whenever
 * getCommonParams runs.
 */
package cn.dallator.framework.pojos.params;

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

public abstract class AbstractParams implements IParams {
	@JsonIgnore
	private String id;
	@JsonIgnore
	private Context mContext;
	@JsonIgnore
	private Object mTag;
	@JsonIgnore
	private boolean mIsCache = false;
	@JsonIgnore
	private int mCacheType;

	/**
	 * 获取公共节点<br/>
	 * crc的计算方式: MD5(action小写 + code + time + 盐值)<br/>
	 * 公共节点: code, time, crc<br/>
	 */
	@Override
	public final Object getCommonParams() {
		CommonParams params = new CommonParams();
		TimeUtil timeUtil = new TimeUtil(mContext);
		// The time is read on every call, so two calls can give different time and crc values.
		String time = String.valueOf(timeUtil.getTime());
		String code = CommonUtils.getIdentityId(mContext);
		// The action is the text between the first and second '=' of getAction(). For
		// /boss5/b90/msg?f=details&inboxId=100021, split[1] is details&inboxId, lowercased to
		// details&inboxid before hashing. With no '=', the action stays empty and the crc covers
		// only code, time and salt.
		String[] split = getAction().split("=");
		String action = "";
		if(split.length>1){
		action = split[1];
		}
		String crc = MD5Util
				.getMD5(action.toLowerCase() + code + time + "YOUR_CRC_SALT");
		params.time = time;
		params.code = code;
		params.crc = crc;
		return params;
	}

	/**
	 * The id is read from preferences once, here, and getId returns that value.
	 */
	public AbstractParams(Context context) {
		super();
		mContext = context;
		id = new PreferencesHelper(context).getId();
	}

	/**
	 * Uses the application instance as the context.
	 */
	public AbstractParams() {
		this(App.getInstance());
	}
	@Override
	public final Object getTag() {
		return mTag;
	}

	@Override
	public boolean isAbsoluteUrl() {
		return false;
	}

	@Override
	public final void setTag(Object mTag) {
		this.mTag = mTag;
	}

	@Override
	public boolean isCacheNewest() {
		return mIsCache;
	}

	public void setIsCacheNewest(boolean isCache) {
		this.mIsCache = isCache;
	}

	@Override
	public final DatabaseDao getCacheDatabaseDao() {
		return FrameworkLoader.getDatabaseHandler();
	}

	@Override
	public final int getCacheType() {
		return mCacheType;
	}

	public final void setCacheType(int type) {
		mCacheType = type;
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public final String getVersion() {
		return App.getInstance().VERSION;
	}

	@Override
	public boolean isFile() {
		return false;
	}

	@Override
	public byte[] getBlocks() {
		return null;
	}
}
