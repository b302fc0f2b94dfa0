/*
 * A database row mapped by OrmLite: _id is the assigned primary key, alongside name, uid, state
 * and a teacher flag.
 */
package cn.dallator.xxt2.framework.pojos;

import com.j256.ormlite.field.DatabaseField;

public class ConfigurationInfo {
	public static final String NAME = "name";
	public static final String IDENTITY_ID = "uid";

	@DatabaseField(id = true)
	public int _id;
	@DatabaseField
	public String name;
	@DatabaseField
	public String uid;
	@DatabaseField
	public String state;
	@DatabaseField
	public boolean isTeacher;
}
