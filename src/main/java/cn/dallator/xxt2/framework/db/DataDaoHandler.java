package cn.dallator.xxt2.framework.db;

import cn.dallator.framework.FrameworkLoader;
import cn.dallator.framework.dao.DatabaseHandler;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.Collection;
import java.util.List;

/**
 * A thin typed wrapper. mClazz selects the table for class-based calls, and calls taking an Object
 * pass it on without the class.
 */
public class DataDaoHandler<T> {
	/**
	 * One DatabaseHandler, fetched when the class loads, is shared by every instance.
	 */
	private static DatabaseHandler mHandler = FrameworkLoader.getDatabaseHandler();
	private Class<T> mClazz;

	public DataDaoHandler(Class<T> clazz) {
		mClazz = clazz;
	}

	public long countOf(){
		return mHandler.countOf(mClazz);
	}
	
	/**
	 * @param data
	 * @return 修改的条数
	 */
	public int create(Object data) {
		return mHandler.create(data);
	}

	/**
	 * 成功执行，返回一个CreateOrUpdateStatus对象，失败则CreateOrUpdateStatus.isCreated和CreateOrUpdateStatus.isUpdated都为false。
	 * 
	 * @param data
	 * @return
	 */
	public Dao.CreateOrUpdateStatus createOrUpdate(Object data) {
		return mHandler.createOrUpdate(data);
	}

	/**
	 * @param data
	 * @return 修改的条数
	 */
	public int delete(Object data) {
		return mHandler.delete(data);
	}

	/**
	 * @param data
	 * @return 修改的条数
	 */
	public int delete(Collection<T> data) {
		return mHandler.delete(mClazz, data);
	}

	/**
	 * @param pre
	 * @return 修改的条数
	 */
	public int delete(PreparedDelete<T> pre) {
		// Deletes whatever the prepared statement matches and returns the count.
		return mHandler.delete(mClazz, pre);
	}

	/**
	 * 删除器
	 * 
	 * @return
	 */
	public DeleteBuilder<T, Integer> deleteBuilder() {
		return mHandler.deleteBuilder(mClazz);
	}

	/**
	 * @param id
	 * @return 修改的条数
	 */
	public int deleteById(Integer id) {
		return mHandler.deleteById(mClazz, id);
	}

	/**
	 * @param ids
	 * @return 修改的条数
	 */
	public int deleteIds(Collection<Integer> ids) {
		return mHandler.deleteIds(mClazz, ids);
	}

	/**
	 * 查询构建器
	 * 
	 * @return {@link QueryBuilder}
	 */
	public QueryBuilder<T, Integer> getQueryBuilder() {
		return mHandler.getQueryBuilder(mClazz);
	}

	/**
	 * query all
	 * 
	 * @return
	 */

	public List<T> queryAll() {
		return mHandler.queryAll(mClazz);
	}

	/**
	 * @param id
	 * @return
	 */
	public Object queryForId(Integer id) {
		return mHandler.queryForId(mClazz, id);
	}

	/**
	 * @param data
	 * @return
	 */
	public Object queryForSameId(Object data) {
		return mHandler.queryForSameId(data);
	}

	/**
	 * @param data
	 * @return 修改的条数
	 */
	public int update(Object data) {
		return mHandler.update(data);
	}

	/**
	 * @param data
	 *            {@link PreparedUpdate}
	 * @return 修改的条数
	 */
	public int update(PreparedUpdate<T> data) {
		return mHandler.update(mClazz, data);
	}

	/**
	 * 修改构建器
	 * 
	 * @return
	 */
	public UpdateBuilder<T, Integer> updateBuilder() {
		return mHandler.updateBuilder(mClazz);
	}

	/**
	 * @param data
	 * @param newId
	 * @return
	 */
	public int updateId(Object data, Integer newId) {
		// Moves the row's id to newId and returns the number of rows changed.
		return mHandler.updateId(data, newId);
	}

}
