/*
 * Converts app entity objects to and from JSON through one shared Gson instance built with pretty
 * printing and HTML escaping turned off, so characters such as < and & stay literal in the output.
 * Callers get the object via getInstance and use the typed wrappers, each of which is a single
 * toJson or fromJson call on that instance.
 */
package cn.dallator.xxt2.utils.json;

import cn.dallator.xxt2.module.comment.entity.SchoolContent;
import cn.dallator.xxt2.module.common.entity.BaseEntity;
import cn.dallator.xxt2.module.dailyfood.pojo.params.AddFoodParams;
import cn.dallator.xxt2.module.message.entity.Content;
import cn.dallator.xxt2.module.message.entity.HomeWork;
import cn.dallator.xxt2.module.message.entity.NotificationContent;
import cn.dallator.xxt2.module.message.entity.UploadEntity;
import cn.dallator.xxt2.module.message.entity.UrgentNotice;
import cn.dallator.xxt2.module.message.pojo.MessageContent;
import cn.dallator.xxt2.module.scoreline.entity.ScoreContent;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class GsonParser {
	
	public static GsonParser instance;
	
	private static final String TAG = GsonParser.class.getSimpleName();
	
	private GsonBuilder builder;
	/**
	 * Configured once in the private constructor and reused by every conversion method.
	 */
	private Gson gson;
	private GsonParser(){
		builder = new GsonBuilder();
		builder.setPrettyPrinting(); //Pretty print JSON
		builder.disableHtmlEscaping();
		gson = builder.create();
	}

	/**
	 * Creates the parser lazily on the first call and returns the stored instance afterwards.
	 */
	public static GsonParser getInstance(){
		if(instance == null){
			synchronized (GsonParser.class) {
				instance = new GsonParser();
			}
		}
		return instance;
	}
	
	public UploadEntity getUploadEntity(String result) {
		// Gson returns null for null or empty input and throws JsonSyntaxException for malformed
		// JSON; the other fromJson wrappers behave the same way.
		UploadEntity entity = gson.fromJson(result, UploadEntity.class);
		return entity;
	}

	public MessageContent getMessageContentEntity(String result) {
		MessageContent infos = gson.fromJson(result, MessageContent.class);
		return infos;
	}


	public String setMessageContentStr(MessageContent messageContent) {
		return gson.toJson(messageContent);
	}

	public String getJsonStrByObject(BaseEntity pojo) {
		return gson.toJson(pojo);
	}
	
	public String ContentToJson(Content c){
		return gson.toJson(c);
	}
	public Content JsonToContent(String json){
		Content c=gson.fromJson(json, Content.class);
		return c;
	}
	
	public String HomeWkToJson(HomeWork c){
		return gson.toJson(c);
	}
	public HomeWork JsonToHomeWork(String json){
		HomeWork c=gson.fromJson(json, HomeWork.class);
		return c;
	}
	
	public String NotificationContentToJson(NotificationContent c){
		return gson.toJson(c);
	}
	public NotificationContent JsonToNotificationContent(String json){
		NotificationContent c=gson.fromJson(json, NotificationContent.class);
		return c;
	}
	
	public String ScoreContentToJson(ScoreContent c){
		return gson.toJson(c);
	}
	public ScoreContent JsonToScoreContent(String json){
		ScoreContent c=gson.fromJson(json, ScoreContent.class);
		return c;
	}
	
	public String SchoolContentToJson(SchoolContent c){
		return gson.toJson(c);
	}
	
	public SchoolContent JsonToSchoolContent(String json){
		SchoolContent c=gson.fromJson(json, SchoolContent.class);
		return c;
	}
	
	public UrgentNotice jsonToUrgentNotice(String json){
		UrgentNotice c=gson.fromJson(json, UrgentNotice.class);
		return c;
	}
	
	/**
	 * Serializes the list into a JSON array string, e.g. two params become an array of two
	 * objects.
	 */
	public String jsonToFood(List<AddFoodParams> urls){
		return gson.toJson(urls);
	}
}
