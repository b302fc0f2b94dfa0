/*
 * Helpers for the accident module: three date-string converters, a plain-text summary of an
 * Emergency, and Gson parsing of one report or a JSON array of reports. The methods share no state
 * and can be called in any order; each date converter makes its own SimpleDateFormat objects on
 * every call.
 */
package cn.dallator.xxt2.module.emergency.function;

import cn.dallator.xxt2.module.emergency.entity.Emergency;
import cn.dallator.xxt2.module.emergency.entity.deaths;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class EmergencyFunction {
	/**
	 * Reads the 年/月/日 form and writes the dash form with 24-hour time; on a ParseException it
	 * prints the trace and returns "".
	 */
	public String DateFormatChange(String strDate)
    {
         SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
         SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
         String result = "";
         try {
            result = df1.format(df.parse(strDate));
        } catch (ParseException e) {

            e.printStackTrace();
        }
         return result;
         
    }
	/**
	 * The reverse of DateFormatChange: dash form in, 年/月/日 form out, with "" when the input does
	 * not parse.
	 */
	public String DateFormatChangeF(String strDate)
    {
         SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
         SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
         String result = "";
         try {
        	 result = df.format(df1.parse(strDate));
        } catch (ParseException e) {

            e.printStackTrace();
        }
         return result;
         
    }
	public String DateFormatChangeF1(String strDate)
    {
         // Reads a 12-hour time with an am/pm marker and writes 24-hour time, so 02:05 with PM
         // becomes 14:05.
         SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd -- hh : mm - a");
         SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
         String result = "";
         try {
        	 // The 'a' field is parsed with the default locale's markers; swapping English AM/PM
        	 // for 上午/下午 lets parsing succeed only where the default locale uses those Chinese
        	 // markers.
        	 result = df1.format(df.parse(strDate.replace("AM", "上午").replace("PM", "下午")));
        } catch (ParseException e) {

            e.printStackTrace();
        }
         return result;
         
    }
    public String getExplain(Emergency em){
    	// Null text fields appear as "null"; the death count shown is the list size, not txtdeath.
    	String explain ="事故时间:"+em.getTestDate1()+"\n事故类型:"+em.getKind()+"\n事故子类:"+em.getSub()+"\n事故时段:"+em.getCheckTime()+"\n事故地点:"+em.getTxtplace()
			+"\n经济损失:"+em.getTxtloss()+"元\n受伤人数:"+em.getTxtwound()+"\n死亡人数:"+em.getDeathsInfo().size()+"\n\n事故内容:"+em.getAccidents()
			+"\n\n处理情况:"+em.getHandles()+"\n\n后续问题:"+em.getFollow()+"\n\n";
		// One line per dead person: name, sex, age followed by 岁, and class name, separated by
		// four spaces.
		if (em.getDeathsInfo().size()>0) {
			explain = explain + "死亡人员名单：\n";
			ArrayList<deaths> list = em.getDeathsInfo();
			for (int i = 0; i < list.size(); i++) {
				explain += list.get(i).getName()+"    "+list.get(i).getSex()
						+"    "+list.get(i).getAge()+"岁"+"    "+list.get(i).getClassname()+"\n";
			}
		}
		return explain;
  	}
    /**
     * Pretty printing and disabled HTML escaping only shape Gson output, so they do not change
     * what getEmergency parses.
     */
    private Gson getGson() {
		GsonBuilder builder = new GsonBuilder();
		builder.setPrettyPrinting();
		builder.disableHtmlEscaping();
		Gson gson = builder.create();
		return gson;
	}
    public Emergency getEmergency(String json){
		Emergency em = getGson().fromJson(json, Emergency.class);
		return em;
		
	}
    public List<Emergency> getEMList(String json){
    	Gson gson = new Gson();
    	// The TypeToken keeps the element type, so Gson builds Emergency objects instead of
    	// generic maps.
    	List<Emergency> list = gson.fromJson(json, new TypeToken<List<Emergency>>() {  }.getType());   	
		return list;
		
	}
}
