/*
 * Factory interface for the map-related DAOs, each built from a context and a MapHelper.
 */
package cn.dallator.xxt2.framework.db;

import android.content.Context;

import cn.dallator.xxt2.module.map.dao.AbstractDao;
import cn.dallator.xxt2.module.map.helper.MapHelper;

/**
 * 地图相关 dao 的工厂
 */
public interface IDao {

	AbstractDao getMapDao(Context context, MapHelper dHelper);

	AbstractDao getTopUserDao(Context context, MapHelper dHelper);
}
