/*
 * Stores and loads CityAear rows through the Dao that MapHelper supplies; each method returns null
 * or does nothing while that Dao is unset.
 */
package cn.dallator.xxt2.module.map.dao;

import android.content.Context;

import cn.dallator.xxt2.module.info.entity.CityAear;
import cn.dallator.xxt2.module.map.helper.MapHelper;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * 学区(CityAear)的DAO
 */
public class MapDao extends AbstractDao {
	/**
	 * Stays null if getMapDao throws; the methods below then return null or do nothing.
	 */
	private Dao<CityAear, ?> dao;

	/**
	 * Leaves dao null, so getList returns null and saveList does nothing.
	 */
	public MapDao() {
		super();
	}

	@SuppressWarnings("unchecked")
	public MapDao(Context context, MapHelper dHelper) {
		super(context, dHelper);
		try {
			dao = dHelper.getMapDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回全部学区
	 *
	 * @return 学区列表, 出错时为null
	 */
	public List<CityAear> getList() {
		if (dao == null) {
			return null;
		}
		try {
			return dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 保存学区列表, 先清空原有的全部学区
	 *
	 * @param cityAears 需要保存的列表
	 */
	public void saveList(List<CityAear> cityAears) {
		if (dao == null || cityAears == null) {
			return;
		}
		try {
			// All rows are deleted before the new ones are created; an exception midway stops the
			// loop, keeping only the rows created so far.
			dao.deleteBuilder().delete();
			for (CityAear cityAear : cityAears) {
				dao.create(cityAear);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
