/*
 * Singleton holding DataDaoHandler instances for message data, template cache entries and cached
 * results, plus a result cache on CacheBean rows. An entry is found by the MD5 of the request
 * params together with the params' cache type. Reads deserialize the stored bean, updates rewrite
 * its data column as JSON, and deletes go by result class name or clear the table.
 */
package cn.dallator.xxt2.framework.db;

import cn.dallator.framework.pojos.CacheBean;
import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.pojos.IResult;
import cn.dallator.framework.util.FUtils;
import cn.dallator.xxt2.module.message.entity.MessageData;
import cn.dallator.xxt2.module.template.entity.TemplateCacheEntity;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DataDaoHelper {
	/**
	 * Built when the class loads, which also creates the three handlers held below.
	 */
	private static DataDaoHelper mHelper = new DataDaoHelper();
	private ArrayList<Class<? extends Object>> mHandlers = new ArrayList<Class<? extends Object>>();
	
	
	private DataDaoHandler<MessageData> mMessage = new DataDaoHandler<MessageData>(MessageData.class);
	private DataDaoHandler<CacheBean> mAllCache= new DataDaoHandler<CacheBean>(CacheBean.class);
	private DataDaoHandler<TemplateCacheEntity> mTemplate= new DataDaoHandler<TemplateCacheEntity>(TemplateCacheEntity.class);

	private DataDaoHelper() {
	};
	
	public ArrayList<Class<? extends Object>> getDaoHandlers(){
		return mHandlers;
	}

	/**
	 * @return the mMessage
	 */
	public DataDaoHandler<MessageData> getMessageDao() {
		return mMessage;
	}

	public static DataDaoHelper getInstance(){
		return mHelper;
	}
	
	public DataDaoHandler<TemplateCacheEntity> getmTemplate(){
		return mTemplate;
	}
	/**
	 * 获取缓存文件
	 */
	public IResult getCacheObject(IParams params){
		QueryBuilder<CacheBean, Integer> queryBuilder = mAllCache.getQueryBuilder();
		
		try {
			System.out.println("aaaaaaaaaaaaaaaaa");
			// Several beans can share an MD5, so the loop checks the type as well; the first bean
			// with a matching type is returned, otherwise null.
			queryBuilder.where().eq("md5", FUtils.getParamsMD5(params));
			
			System.out.println("bbbbbbbb");
			List<CacheBean> list = queryBuilder.query();
			System.out.println("ccccccccccc=="+list);
			if (!list.isEmpty()) {
				int type = params.getCacheType();
				System.out.println("ccccccccccc=="+type);
				for (CacheBean cacheBean : list) {
					if (cacheBean.type == type) {
						return FUtils.deserializeCache(cacheBean);
					}
				}
				
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	public boolean updateCache(IParams params,IResult obj){
		boolean isSu = false;
		UpdateBuilder<CacheBean, Integer> builder = mAllCache.updateBuilder();
		try {
			
			builder.updateColumnValue("data", FUtils.object2JSON(obj));
			// Only an existing row with this md5 and type is changed; if none exists nothing is
			// inserted and the method returns false.
			builder.where().eq("md5", FUtils.getParamsMD5(params)).and().eq("type", params.getCacheType());
			if (builder.update()>0) {
				isSu = true;
			}
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return isSu;
	}
	public int deleteCache(IResult obj){
		// Returns -1 if a NullPointerException is caught, 0 after an SQL error, otherwise the
		// number of rows removed.
		int result = -1;
		DeleteBuilder<CacheBean, Integer> builder = mAllCache.deleteBuilder();
		try {
			// Matches the name column against the result's class name, so every cached entry of
			// that result type is removed at once.
			builder.where().eq("name", obj.getClass().getName());
			result = builder.delete();
		}catch (NullPointerException e) {
			
		}catch (SQLException e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}
	public int deleteCache() {
		DeleteBuilder<CacheBean, Integer> builder = mAllCache.deleteBuilder();
		int result = -1;
		try {
			// There is no where clause, so every cache row is removed.
			result = builder.delete();
		} catch (NullPointerException e) {

		} catch (SQLException e) {
			e.printStackTrace();
			result = 0;
		}
		return result;

	}
}
