/*
 * ORMLite table row, also Serializable, for one cached template: generated row id, template id,
 * owning identity, creation time, JSON content and send type. date defaults to the creation time,
 * which getAllData sorts on.
 */
package cn.dallator.xxt2.module.template.entity;

import cn.dallator.xxt2.module.comment.entity.SchoolContent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 缓存模板实体类
 */
@DatabaseTable
public class TemplateCacheEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 模板在数据库唯一id
	 */
    @DatabaseField(generatedId = true)
    public int _id;

    /**
	 * 模板id
	 */
    @DatabaseField
    public String Templateid;

    /**
	 * identityId
	 */
    @DatabaseField
    public String identityId;
    
    /**
	 * identityName
	 */
    @DatabaseField
    public String identityName;

    /**
	 * 缓存时间
	 */
    @DatabaseField
    public String date = System.currentTimeMillis() + "";

    /**
	 * 模板评语内容
	 */
    @DatabaseField
    public String Content;
    
    /**
     * Has no DatabaseField, so it is not stored, and getSc parses Content again without filling
     * it.
     */
    public SchoolContent sc;

    /**
	 * 模板发送类型
	 */
    @DatabaseField
    public int sendType;
    /*
	 * 评语的转换器
	 */
    public SchoolContent getSc() {
        // A new Gson is built on every call, and a null Content makes fromJson return null.
        Gson gson = getGson();
        return gson.fromJson(Content, SchoolContent.class);
    }
    private Gson getGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        //格式化json输出
        gsonBuilder.setPrettyPrinting();
        //解析时，可以解析html，不转义
        gsonBuilder.disableHtmlEscaping();
        return gsonBuilder.create();
    }
}
