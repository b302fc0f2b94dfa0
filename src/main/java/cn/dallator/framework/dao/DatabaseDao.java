/*
 * Declares the framework database operations on tables with Integer primary keys. Each operation
 * is routed either by an entity class or by the runtime class of the object passed in.
 * Implementations log SQL failures instead of throwing, so callers must treat 0, null or an empty
 * list as a possible failure as well as a genuine empty result.
 */
package cn.dallator.framework.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.Collection;
import java.util.List;

/**
 * 框架数据库(缓存表等)的访问接口, 表的主键均为Integer<br/>
 * 实现不抛出SQLException: 失败时返回 0 / null / 空列表
 */
public interface DatabaseDao {
	<T> long countOf(Class<T> clazz);

	int create(Object data);

	Dao.CreateOrUpdateStatus createOrUpdate(Object data);

	int delete(Object data);

	<T> int delete(Class<T> clazz, Collection<T> datas);

	<T> int delete(Class<T> clazz, PreparedDelete<T> preparedDelete);

	<T> DeleteBuilder<T, Integer> deleteBuilder(Class<T> clazz);

	<T> int deleteById(Class<T> clazz, Integer id);

	<T> int deleteIds(Class<T> clazz, Collection<Integer> ids);

	<T> QueryBuilder<T, Integer> getQueryBuilder(Class<T> clazz);

	<T> List<T> queryAll(Class<T> clazz);

	<T> Object queryForId(Class<T> clazz, Integer id);

	/**
	 * Looks up the stored row whose id equals the id held in data.
	 */
	Object queryForSameId(Object data);

	int update(Object data);

	<T> int update(Class<T> clazz, PreparedUpdate<T> preparedUpdate);

	<T> UpdateBuilder<T, Integer> updateBuilder(Class<T> clazz);

	int updateId(Object data, Integer newId);
}
