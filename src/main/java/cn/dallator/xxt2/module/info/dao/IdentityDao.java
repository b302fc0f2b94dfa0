/*
 * Keeps the identities tied to a login phone number as PhoneNumber rows in a local SQLite table,
 * reached through an ORMLite Dao from SqliteHelper, and hands a chosen identity to
 * MainTabActivity. IdentityId is the key the methods match on: insertData skips an id already
 * stored, queryDataById and updateData find a row by it, and updateFlag marks matching rows as
 * current and all others as not current. Every SQLException is caught and printed, so a failed
 * query returns null and a failed write is skipped. queryDataByPhoneNumber and switchStatus also
 * use PreferencesHelper for the login number and the per-identity service URL.
 */
package cn.dallator.xxt2.module.info.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dallator.xxt2.module.common.helper.PreferencesHelper;
import cn.dallator.xxt2.module.common.helper.SqliteHelper;
import cn.dallator.xxt2.module.common.pojo.PhoneNumber;
import cn.dallator.xxt2.module.main.activity.MainTabActivity;
import cn.dallator.xxt2.service.GetMsgService;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*****************************
 * 类 名 称 : IdentityDao
 * 类 描 述 : (完成身份信息的curd操作)
 *
 ******************************/
public class IdentityDao {
    /**
     * Values stored in PhoneNumber.flag; after updateFlag, matching rows hold 1 and every other
     * row holds 0.
     */
    public static final int IS_CURRENT_STATUS = 1, NOT_CURRENT_STATUS = 0;
    /**
     * 数据库连接
     */
    private SqliteHelper helper;
    /**
     * Raw ORMLite Dao for PhoneNumber rows, taken once from the helper in the constructor.
     */
    private Dao phoneDao;
    private PreferencesHelper mHelper;

    /**
     * 构造函数
     *
     * @param context
     */
    public IdentityDao(Context context) {
        super();
        // The helper is given the application context, so it keeps no reference to the calling
        // Activity.
        this.helper = new SqliteHelper(context.getApplicationContext());
        phoneDao = helper.getPhoneDao();
        this.mHelper = new PreferencesHelper(context);
    }

    /**
     * 方法描述：(插入数据)
     *
     * @param phoneNumber
     * @return：void
     */
    public void insertData(PhoneNumber phoneNumber) {
        try {
            // Loads every row and compares ids in memory; with stored ids A and B, inserting B
            // does nothing and inserting C creates a row.
            List<PhoneNumber> list = phoneDao.queryForAll();
            if (list.size() != 0) {
                boolean isAdd = false;
                for (PhoneNumber number : list) {
                    if (number.IdentityId.equals(phoneNumber.IdentityId)) {
                        isAdd = true;
                        break;
                    }
                }
                if (!isAdd) {
                    phoneDao.create(phoneNumber);
                }
            } else {
                // An empty table needs no comparison, so the row is created directly.
                phoneDao.create(phoneNumber);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 方法描述：(根据身份id查询，单身份查询)
     *
     * @param id
     * @return：PhoneNumber
     */
    public PhoneNumber queryDataById(String id) {
        Map<String, String> map = new HashMap<String, String>();
        // Matches rows whose IdentityId column equals id exactly; only the first match is
        // returned, and null on no match or a database error.
        map.put("IdentityId", id);
        try {
            List<PhoneNumber> phoneNumber = phoneDao.queryForFieldValues(map);
            if (phoneNumber != null && phoneNumber.size() != 0) {
                return phoneNumber.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 方法描述：(查询所有身份)
     * @return List<PhoneNumber>
     */
    public List<PhoneNumber> queryForAll() {
        try {
            return phoneDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after a SQLException, so null means failure while an empty table gives an
        // empty list.
        return null;
    }

    /**
     * 方法描述：(根据手机号码查询，多身份查询)
     * @return  List<PhoneNumber>
     */
    public List<PhoneNumber> queryDataByPhoneNumber() {
        Map<String, String> map = new HashMap<String, String>();
        // The number comes from the "login_mobile" preference; when it is missing the default ""
        // makes the method return null without touching the database.
        String phoneNumber = mHelper.getString("login_mobile", "");
        if (!"".equals(phoneNumber)) {
            map.put("phoneNumber", phoneNumber);
            try {
                return phoneDao.queryForFieldValues(map);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取所有身份id
     *
     * @return：List<String>
     */
    public List<String> getAllUserId() {
        List<PhoneNumber> phoneNumbers = queryForAll();
        List<String> identityIDs = new ArrayList<String>();
        // Always returns a list, empty when queryForAll fails or the table is empty, so callers
        // need no null check.
        if (phoneNumbers != null && phoneNumbers.size() != 0) {
            for (PhoneNumber number : phoneNumbers) {
                identityIDs.add(number.IdentityId);
            }
            return identityIDs;
        }
        return identityIDs;
    }

    /**
     * 方法描述：(更新时间)
     *
     * @param LastDate
     * @param identityId
     * @return：void
     */
    public void updateData(String LastDate, String identityId) {
        // Reads the row fresh and writes it back whole with only LastDate changed; an unknown id
        // does nothing.
        PhoneNumber number = queryDataById(identityId);
        if (number != null) {
            number.LastDate = LastDate;
            try {
                phoneDao.update(number);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 方法描述：(修改flag)
     *
     * @param flag
     * @param identityId
     * @return：void
     */
    public void updateFlag(int flag, String identityId) {
        List<PhoneNumber> data = queryForAll();
        if (data != null && data.size() != 0) {
            for (PhoneNumber number : data) {
                // Each row is reset first, then set to current if its id matches; an id not in the
                // table leaves every row at NOT_CURRENT_STATUS.
                number.flag = IdentityDao.NOT_CURRENT_STATUS;
                if (number.IdentityId.equals(identityId)) {
                    number.flag = IdentityDao.IS_CURRENT_STATUS;
                }
                try {
                    // Rows are updated one by one, so a failure on one row is printed and the loop
                    // goes on with the next.
                    phoneDao.update(number);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 方法描述：(删除所有)
     * @return：void
     */
    public void delAll() {
        try {
            // Deletes exactly the rows just read, which clears the whole table.
            List<PhoneNumber> data = phoneDao.queryForAll();
            if (data != null) {
                phoneDao.delete(data);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 方法描述：(身份切换具体事项)
     *
     * @param phoneNumber
     * @param context
     * @return：void
     */
    public void switchStatus(PhoneNumber phoneNumber, Context context) {
        // The extras carry the selected school id, identity id, school name and user type for
        // MainTabActivity, plus the GetMsgService.TAG key holding its own value.
        Intent intent = new Intent(context, MainTabActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("select_school", phoneNumber.sid);
        bundle.putString("select_identityId", phoneNumber.IdentityId);
        bundle.putString("select_school_name", phoneNumber.schoolName);
        bundle.putString("select_type", phoneNumber.UserType);
        bundle.putString(GetMsgService.TAG, GetMsgService.TAG);
        intent.putExtras(bundle);

        //保存ServiceUrl
        mHelper.setServiceURLById(phoneNumber.IdentityId,
                phoneNumber.ServiceUrl);

        // The service URL is saved before the launch; context must be an Activity, since it is
        // cast and finished afterwards, closing the current screen.
        context.startActivity(intent);
        ((Activity) context).finish();
    }
}
