/*
 * Keeps pinned conversations for one identity in a DAO and reorders message lists by them. The
 * constructor reads the selected identity from preferences once and gets the DAO, so add, remove
 * and get all act on that identity. sort fetches the pinned records, copies each record's top
 * number onto matching entities, then orders the list by top number, highest first.
 */
package cn.dallator.xxt2.utils;

import android.content.Context;

import cn.dallator.xxt2.framework.db.IDao;
import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.map.dao.ProduceDao;
import cn.dallator.xxt2.module.map.dao.TopUserDao;
import cn.dallator.xxt2.module.map.helper.MapHelper;
import cn.dallator.xxt2.module.map.pojo.TopUser;
import cn.dallator.xxt2.module.message.entity.XXTEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TopUtiles {

  private final int TOP_MSG_COUNT = 5;
  private final String TOP_USER = "top_user";
  private PreferencesHelper helperPres;
  private Context context;
  private String identityId;
  private TopUserDao userDao;
  private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public TopUtiles(PreferencesHelper helperPres, Context mContext, MapHelper mHelper) {
    context = mContext;
    this.helperPres = helperPres;
    // The identity is read only here, so a later change to the stored selection is not seen by
    // this instance.
    this.identityId = helperPres.getString("select_identityId", "");
    IDao dao = new ProduceDao();
    userDao = (TopUserDao) dao.getTopUserDao(mContext, mHelper);
  }

  public int addTopMsgByUser(String uIdOrFunctionId) {
    return userDao.setTopUser(1, uIdOrFunctionId, identityId);
  }

  public int removeTopMsgByUser(String uId) {
    return userDao.delTopUser(uId, identityId);
  }

  public List<TopUser> getTopMsgUser() {
    return userDao.getTopUsers(identityId);
  }

  /**
   * Works in place: mList itself is reordered and returned. If the DAO returns null, the list
   * comes back unchanged. Entities matching no record keep the top number they already had.
   */
  public List<XXTEntity> sort(List<XXTEntity> mList) {
    List<TopUser> usersTopMsg = getTopMsgUser();
    List<XXTEntity> xxtEntities = new ArrayList<XXTEntity>();
    if (usersTopMsg != null) {
      for (TopUser t : usersTopMsg) {
        String uIdOrFunctionId = t.getIdOrFunctionId();
        int topIndex = t.getTopNum();
        if (t.getIdOrFunctionId() != null && !"".equals(t.getIdOrFunctionId())) {
          for (int i = 0; i < mList.size(); i++) {
            XXTEntity xxtEntity = mList.get(i);
            // Entities with function id 104 match on sender id and all others match on function
            // id, so a record can pin either one sender or a whole function.
            if (xxtEntity.getFunctionId().equals("104")) {
              if (xxtEntity.getFromId().equals(uIdOrFunctionId))
                xxtEntity.setTopNum(topIndex);;
            } else {
              if (xxtEntity.getFunctionId().equals(uIdOrFunctionId))
                xxtEntity.setTopNum(topIndex);;
            }
          }
        }
      }
      // Collections.sort is stable, so entities with equal top numbers keep their earlier relative
      // order.
      Collections.sort(mList, new Comparator<XXTEntity>() {

        @Override
        public int compare(XXTEntity f1, XXTEntity f2) {
          // Higher top number sorts first: 3 against 1 gives -1, placing the entity with 3 ahead.
          if (f1.getTopNum() - f2.getTopNum() > 0) {
            return -1;
          } else if (f1.getTopNum() - f2.getTopNum() < 0) {
            return 1;
          } else {
            return 0;
          }

        }
      });
    }
    return mList;
  }

}
