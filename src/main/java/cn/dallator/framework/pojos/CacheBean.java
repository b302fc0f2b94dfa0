/*
 * ORMLite entity for a row of table_cache that stores cached data as a string, together with a
 * key, a class name and a type code. The column-name constants let queries refer to the same
 * columns the fields map to.
 */
package cn.dallator.framework.pojos;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 缓存实体
 * 
 */
@DatabaseTable(tableName="table_cache")
public class CacheBean {
	/**
	 * The action field, not a field named md5, is stored in this column.
	 */
	public static final String COLUMN_NAME_MD5	   = "md5";
	/**
	 * The className field is stored in this column, which is named name.
	 */
	public static final String COLUMN_NAME_CLASS   = "name";
	public static final String COLUMN_NAME_TYPE	   = "type";
	public static final String COLUMN_NAME_DATA	   = "data";
	
	/**
	 * The database assigns this value on insert.
	 */
	@DatabaseField(generatedId = true,unique = true)
	public int id;
	@DatabaseField(columnName = COLUMN_NAME_MD5)
	public String action;
	@DatabaseField(columnName = COLUMN_NAME_CLASS)
	public String className;
	@DatabaseField(columnName = COLUMN_NAME_TYPE)
	public int type;
	@DatabaseField(columnName = COLUMN_NAME_DATA)
	public String data;
	
	@Override
	public String toString() {
		return "md5: " + action + ", name: " + className + ", type: " + type + ",\ndata: " + data; 
	}
	
}
