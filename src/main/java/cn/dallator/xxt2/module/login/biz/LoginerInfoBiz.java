/*
 * Reads and updates LoginerPicInfo rows through an ORMLite Dao obtained from MsgDao's SQLite
 * helper. Database errors are logged and never thrown to the caller.
 */
package cn.dallator.xxt2.module.login.biz;

import android.content.Context;

import cn.dallator.xxt2.module.login.entity.LoginerPicInfo;
import cn.dallator.xxt2.module.message.dao.MsgDao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

/**
 * 登录用户图片信息(LoginerPicInfo表)的读写
 */
public class LoginerInfoBiz {
	private Dao<LoginerPicInfo, Integer> mDao;

	public LoginerInfoBiz(Context context) {
		mDao = MsgDao.getInstance(context).getSqliteHelper()
				.getLoginerPicInfoDao();
	}

	/**
	 * 查找某身份的一条图片信息
	 * 
	 * @param type {@link LoginerPicInfo#PHOTO_PIC}头像，{@link LoginerPicInfo#SCHOOL_PIC}学校图片
	 * @param identityId 身份id
	 * @return 没有时为null
	 */
	public LoginerPicInfo getMy(int type, String identityId) {
		LoginerPicInfo info = null;
		try {
			QueryBuilder<LoginerPicInfo, Integer> qb = mDao.queryBuilder();
			// Matches both type and identityid and takes the first row, so null means either no
			// row or a failed query.
			qb.where().eq("type", type).and().eq("identityid", identityId);
			info = qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return info;
	}

	public void updateData(LoginerPicInfo info) {
		try {
			// ORMLite updates the row that has the same id as info.
			mDao.update(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
