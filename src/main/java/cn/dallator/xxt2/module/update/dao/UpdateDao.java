/*
 * Persists download progress for an app update in a SQLite table through an ORMLite Dao, keyed by
 * the version column. savaDownAppUpdate replaces every stored row with the new record, so a
 * version lookup sees at most the one current download. The other methods read that row, rewrite
 * its completed-byte count, or clear the table. SQL errors are printed and swallowed, so callers
 * get false, null or no change instead of an exception.
 */
package cn.dallator.xxt2.module.update.dao;

import android.content.Context;

import cn.dallator.xxt2.module.common.helper.SqliteHelper;
import cn.dallator.xxt2.module.update.pojo.DownloadInfo;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class UpdateDao {

	private SqliteHelper sqliteHelper; 
	private Dao downDao;
	public UpdateDao(Context ctx){
		sqliteHelper=new SqliteHelper(ctx.getApplicationContext());
		downDao=sqliteHelper.getDownloadInfoDao();
		System.out.println("downDaodownDaodownDao=="+downDao);
	}
	
	/**
	 * Returns true when no row exists for the version, which Downloader treats as a fresh
	 * download; returns false when a row exists or the query fails.
	 */
	public boolean isHasInfors(String version){
		System.out.println("downDao=="+downDao);
		QueryBuilder builder = downDao.queryBuilder();
		try {
			builder.where().eq("version", version);
			DownloadInfo downInfor =(DownloadInfo) builder.queryForFirst();
			if(downInfor==null)
				return true;
			else 
				return false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 下载更新插入数据库，如果数据库里有应用再进行删除
	 * @param Infor
	 */
	public void savaDownAppUpdate(DownloadInfo Infor){
		QueryBuilder builder = downDao.queryBuilder();
		try {
			// Deletes every row, whatever its version, before inserting, so the table only ever
			// keeps the newest record.
			List<DownloadInfo> list = builder.query();
			if(list!=null&&list.size()>0){
				for(int i=0;i<list.size();i++){
					downDao.delete(list.get(i));
				}
			}
			downDao.create(Infor);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 下载更新获取数据库里对象
	 * @param version
	 */
	public DownloadInfo getInfos(String version){
		QueryBuilder builder = downDao.queryBuilder();
		DownloadInfo downinfo=null;
		try {
			builder.where().eq("version", version);
			downinfo =(DownloadInfo) builder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return downinfo;
	}
	
	/**
	 * Only the completed-byte count changes; if no row matches the version, nothing is written.
	 */
	public void updataInfos(String version,int compeleteSize){
		QueryBuilder builder = downDao.queryBuilder();
		try {
			builder.where().eq("version", version);
			DownloadInfo  downinfo =(DownloadInfo) builder.queryForFirst();
			if(downinfo!=null){
				downinfo.compeleteSize= compeleteSize;
				downDao.update(downinfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True once the completed count covers the whole range: with endPos 4999 the row must hold
	 * exactly 5000 completed bytes.
	 */
	public boolean getDownSize(String version){
		QueryBuilder builder = downDao.queryBuilder();
		try {
			builder.where().eq("version", version);
			DownloadInfo  downinfo =(DownloadInfo) builder.queryForFirst();
			if(downinfo!=null){
				if((downinfo.endPos+1)==downinfo.compeleteSize)
				    return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void delDownApp(){
		QueryBuilder builder = downDao.queryBuilder();
		try {
			List<DownloadInfo> list = builder.query();
			System.out.println("list=="+list);
			if(list!=null&&list.size()>0){
				for(int i=0;i<list.size();i++){
					downDao.delete(list.get(i));
				}
			}else
			{
				return;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
