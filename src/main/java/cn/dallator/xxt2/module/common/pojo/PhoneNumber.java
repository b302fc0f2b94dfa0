/*
 * Holds one phone-number record as an ORMLite row with a generated id; toString prints only
 * IdentityId, LastDate and flag.
 */
package cn.dallator.xxt2.module.common.pojo;

import com.j256.ormlite.field.DatabaseField;

public class PhoneNumber{

    @DatabaseField(generatedId = true, unique = true)
    int id;
    @DatabaseField
    public String phoneNumber;
    @DatabaseField
    public String UserType;//类型
    @DatabaseField
    public String IdentityId;//班级号
    @DatabaseField
    public String schoolName;//学校/小区
    @DatabaseField
    public String ServiceUrl;//服务器url
    @DatabaseField
    public String LastDate;//最后时间
    @DatabaseField
    public int flag = 0;//标志位
    @DatabaseField
    public String sid;

	@Override
	public String toString() {
		return "[ IdentityId=" + IdentityId
                + ", LastDate=" + LastDate
                + "Flag=" + flag + "]";
	}
}
