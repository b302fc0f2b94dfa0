/*
 * Stores and reads template entities through the ORMLite template Dao from the shared SqliteHelper
 * of MsgDao. The string insert tags each row with the identity saved in preferences under
 * "select_identityId", and getAllData returns only rows for that same identity, newest first. SQL
 * failures are printed and turned into 0 or an empty list rather than thrown.
 */
package cn.dallator.xxt2.module.template.biz;

import android.content.Context;

import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.helper.SqliteHelper;
import cn.dallator.xxt2.module.message.dao.MsgDao;
import cn.dallator.xxt2.module.template.entity.TemplateCacheEntity;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存模板业务类
 * <p>
 * 1. 将自定义模板缓存至数据库
 *
 * 2. 模板数据库操作
 *
 *
 */
public class TemplateBiz {
    private Context context;

    private Dao myDao;

    private SqliteHelper helper;
    
    private PreferencesHelper pHelper;

    public TemplateBiz(Context context) {
        this.context = context;
        this.helper = MsgDao.getInstance(context).getSqliteHelper();
        this.myDao = helper.getTemplateDao();
        pHelper = new PreferencesHelper(context);
    }

    /**
     * 缓存模板信息至数据库
     * @param content
     * @return
     */
    public int insertData(String content, String id) {
        TemplateCacheEntity mCacheEntity = new TemplateCacheEntity();

        String identityId = pHelper.getString("select_identityId", "");
        String identityName = pHelper.getString("select_name", "");
        
        mCacheEntity.Content = content;
        mCacheEntity.identityId = identityId;
        mCacheEntity.identityName = identityName;
        mCacheEntity.Templateid = id;

        return insertData(mCacheEntity);
    }

    /**
     * 缓存模板信息至数据库
     * @param mCacheEntity
     * @return
     */
    public int insertData(TemplateCacheEntity mCacheEntity) {
        int result = 0;
        try {
            // create returns the number of rows inserted, so 1 means success and 0 means the
            // exception path was taken.
            result = myDao.create(mCacheEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取当前身份的全部缓存模板数据
     * @return
     */
    public List<TemplateCacheEntity> getAllData() {
        List<TemplateCacheEntity> CacheEntitys;
        String identityId = pHelper.getString("select_identityId", "");
        try {
            QueryBuilder<TemplateCacheEntity, Integer> builderIdentity = myDao.queryBuilder();
            builderIdentity.where().eq("identityId", identityId);
            // date holds milliseconds as text, so this descending sort is by string and matches
            // time order only while the timestamps have the same number of digits.
            builderIdentity.orderBy("date", false);
            CacheEntitys = builderIdentity.query();
        } catch (SQLException e) {
            e.printStackTrace();
            CacheEntitys = new ArrayList<TemplateCacheEntity>();
        }

        return CacheEntitys;
    }

    // 删除某条模板的数据
    public int deleteTemplate(TemplateCacheEntity mCacheEntity) {
        int result = 0;
        try {
            // Deletes by the entity's generated _id and returns the number of rows removed, or 0
            // on failure.
            result = myDao.delete(mCacheEntity);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void deleteComment(String id) {
        DeleteBuilder<TemplateCacheEntity, Integer> comBuilder = myDao.deleteBuilder();
        try {
            // Removes every row with this Templateid, whichever identity it belongs to.
            comBuilder.where().eq("Templateid", id);
            comBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
