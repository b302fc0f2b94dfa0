/*
 * Factory for the map module's DAOs: each call builds a new MapDao or TopUserDao around the given
 * Context and MapHelper and returns it as an AbstractDao.
 */
package cn.dallator.xxt2.module.map.dao;

import android.content.Context;

import cn.dallator.xxt2.framework.db.IDao;
import cn.dallator.xxt2.module.map.helper.MapHelper;

/**
 * 工厂生成dao
 */
public class ProduceDao implements IDao {
	@Override
	public AbstractDao getMapDao(Context context, MapHelper dHelper) {
		return new MapDao(context, dHelper);
	}

	@Override
	public AbstractDao getTopUserDao(Context context, MapHelper dHelper) {
		return new TopUserDao(context, dHelper);
	}
}
