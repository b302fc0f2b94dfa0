/*
 * Fetches advertisements from a server and keeps them in a local SQLite table through ORMLite,
 * using Position as the lookup key rather than the generated id. The no-argument constructor
 * leaves advDao null, so addADV, delADV, selADV and isADV need an instance built with a Context.
 * Each database method logs an SQLException and carries on, returning null or false where it
 * returns a value.
 */
package cn.dallator.xxt2.module.advertisement.biz;

import android.content.Context;

import cn.dallator.framework.pojos.IParams;
import cn.dallator.framework.task.AsyncTaskCallBack;
import cn.dallator.xxt2.framework.task.AsyncTaskLoader;
import cn.dallator.xxt2.module.advertisement.pojo.AdvResult;
import cn.dallator.xxt2.module.common.helper.SqliteHelper;
import cn.dallator.xxt2.module.common.pojo.param.AdvParams;
import cn.dallator.xxt2.utils.convert.DateUtil;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class AdvertisementBiz {

	private Dao advDao;
	private SqliteHelper sqliteHelper;
	
	public AdvertisementBiz(){
		
	}
	
	public AdvertisementBiz(Context context){
		// The application context is used so the helper does not hold on to a caller's Activity.
		sqliteHelper = new SqliteHelper(context.getApplicationContext());
		advDao = sqliteHelper.getAdvDao();
	}
	
	/**
	 * 获取广告信息
	 */
	public void getAdvertisement(String Mobile,String Adids,String Schoolid,AsyncTaskCallBack callBack){
		AdvParams params = new AdvParams();
		params.mobile = Mobile;
		params.Adids = Adids;
		params.Schoolid = Schoolid;
		
		AsyncTaskLoader task = new AsyncTaskLoader(callBack, false, false);
		task.setPriorityHostName("http://media1.adv-host.example:89/adv");
		task.execute(new IParams[]{params});
	}
	
	
	/**
	 * 添加广告
	 */
	public void addADV(List<AdvResult.Adv> list){
		// Each ad is stamped with the current time, which isADV later compares against. It is then
		// stored by Position: a row that already has that position is replaced, otherwise the ad is
		// created.
		QueryBuilder qb = advDao.queryBuilder();
		try {
			for(int i=0;i<list.size();i++){
				AdvResult.Adv adv = list.get(i);
				adv.time = DateUtil.getLongTime(new Date());
				// The same builder is reused on every pass. Each pass looks up the row for the
				// current ad's Position.
				qb.where().eq("Position", adv.Position);
				AdvResult.Adv advinfo = (AdvResult.Adv) qb.queryForFirst();
				System.out.println("advinfoadvinfoadvinf="+advinfo);
				// When several rows share a Position, only the first is replaced.
				if(advinfo==null){
					advDao.create(adv);
				}else{
					advDao.delete(advinfo);
					advDao.create(adv);
				}
				System.out.println("成功");
			}
		} catch (SQLException e) {
			e.printStackTrace();
			
		}
	}
	/**
	 * 删除广告
	 */
	public void delADV(int id){
		QueryBuilder qb = advDao.queryBuilder();
		try {
			// The id argument is matched against Position, not the generated id column. Only the
			// first matching row is deleted.
			qb.where().eq("Position", id);
			AdvResult.Adv advinfo = (AdvResult.Adv) qb.queryForFirst();
			if(advinfo!=null){
				advDao.delete(advinfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询广告
	 */
	public AdvResult.Adv selADV(int id){
		QueryBuilder qb = advDao.queryBuilder();
		AdvResult.Adv advinfo = null;
		try {
			qb.where().eq("Position", id);
			// Stays null when no row has that Position or the query throws.
			advinfo = (AdvResult.Adv) qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return  advinfo;
	}
	
	
	/**
	 * 是否选取广告
	 */
	public boolean isADV(int txt_id,int img_id){
		QueryBuilder qb = advDao.queryBuilder();
		boolean result = false;
		try {
			qb.where().eq("Position", txt_id).or().eq("Position", img_id);
			AdvResult.Adv advinfo = (AdvResult.Adv) qb.queryForFirst();
			if(advinfo!=null){
				// The result is true only when the stored time string equals the string
				// DateUtil.getLongTime produces now. How often that holds depends on that method's
				// format.
				if(DateUtil.getLongTime(new Date()).equals(advinfo.time)){
					result = true;
				}else{
					result = false;
				}
			}else{
				result=false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
}
