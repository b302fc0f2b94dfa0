/*
 * Keeps the chosen class in a shared preferences file named syallbus, and converts schedule JSON
 * between its text form and nested lists for display and editing. The JSON has Forenoon, Afternoon
 * and Evening arrays whose elements are rows keyed Monday through Friday. getSyallbusInfo reads it
 * row by row for display. getSyallbusEditInfo turns it into per-day columns of lesson maps, and
 * getSyallbusJson writes such columns back to the same text form, so those two form a round trip.
 * getJson returns a fixed sample in this format.
 */
package cn.dallator.xxt2.module.schedule.handler;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保存默认班级数据
 * 
 */
public class PreferencesInfo {


    /**
     * 保存班级信息、
     * @param context
     * @param position,班级序列号
     * @param currentPage,当前页
     * @param classId,班级id
     * @param className 班级名称
     */
    public static void setClassInfo(Context context , String position, String currentPage , String classId, String className)
    {
        // All four values are written in one commit, replacing earlier values under the same keys;
        // the boolean that commit returns is ignored.
        SharedPreferences shared = context.getSharedPreferences("syallbus",Context.MODE_APPEND);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString("position", position);
        editor.putString("currentPage", currentPage);
        editor.putString("classId", classId);
        editor.putString("className", className);
        editor.commit();
    }

    /**
     * 获取班级信息
     * @param context
     * @param keyName，需要获取的信息标识
     * @return
     */
    public static String getClassInfo(Context context, String keyName)
    {
        SharedPreferences shared = context.getSharedPreferences("syallbus",Context.MODE_PRIVATE);
        // Returns null when the key was never stored or has been removed, so callers must handle a
        // missing class.
        return shared.getString(keyName, null);
    }

    /**
     * 清除班级信息
     * @param context
     */
    public static void clearClassInfo(Context context)
    {
        // Removes position, className and classId only; currentPage stays stored, so getClassInfo
        // can still return it after a clear.
        SharedPreferences shared = context.getSharedPreferences("syallbus",Context.MODE_APPEND);
        SharedPreferences.Editor editor = shared.edit();
        editor.remove("position");
        editor.remove("className");
        editor.remove("classId");
        editor.commit();
    }

    /**
     * Returns a fixed schedule with two forenoon rows, three afternoon rows and two evening rows,
     * each row naming one lesson per weekday.
     */
    public static String getJson()
    {
        return "{"+
                "\"Forenoon\":"+                                               //上午
                "[{"+
                "\"Monday\":\"英语\","    +                                    //周一
                "\"Tuesday\":\"数学\","+	//其他以此类推
                "\"Wednesday\":\"外语\","+
                "\"Thursday\":\"物理\","+
                "\"Friday\":\"政治\"},"+
                "{"+
                "\"Monday\":\"英语\","    +
                "\"Tuesday\":\"英语\","+
                "\"Wednesday\":\"物理\","+
                "\"Thursday\":\"语文\","+
                "\"Friday\":\"历史\"}"+
                "],"+
                "\"Afternoon\":"+             				//下午
                "[{"+
                "\"Monday\":\"化学\","    +
                "\"Tuesday\":\"体育\","+
                "\"Wednesday\":\"英语\","+
                "\"Thursday\":\"物理\","+
                "\"Friday\":\"地理\"},"+
                "{"+
                "\"Monday\":\"地理\","    +
                "\"Tuesday\":\"数学\","+
                "\"Wednesday\":\"物理\","+
                "\"Thursday\":\"化学\","+
                "\"Friday\":\"物理\"},"+
                "{"+
                "\"Monday\":\"体育\","    +
                "\"Tuesday\":\"数学\","+
                "\"Wednesday\":\"化学\","+
                "\"Thursday\":\"数学\","+
                "\"Friday\":\"物理\"}"+
                "],"+
                "\"Evening\":"+             					//晚上
                "[{"+
                "\"Monday\":\"物理\","    +
                "\"Tuesday\":\"化学\","+
                "\"Wednesday\":\"语文\","+
                "\"Thursday\":\"体育\","+
                "\"Friday\":\"音乐\"},"+
                "{"+
                "\"Monday\":\"历史\","    +
                "\"Tuesday\":\"政治\","+
                "\"Wednesday\":\"音乐\","+
                "\"Thursday\":\"语文\","+
                "\"Friday\":\"历史\"}"+
                "]"+
                "}";
    }

    /**
     * Expects list indexed as day, then period, then lesson, with at least five days of three
     * periods each; anything smaller throws IndexOutOfBoundsException at the size lookups, which
     * sit outside the try. Each lesson map gives its text under name.
     */
    public static String getSyallbusJson(List<List<List<Map<String, String>>>> list)
    {

        StringBuilder result = new StringBuilder();
        result.append("{");

        String[] timeArr = new String[]{"Forenoon","Afternoon","Evening"};
        String[] weekArr = new String[]{"Monday","Tuesday","Wednesday","Thursday","Friday"};
        for (int i = 0; i < timeArr.length; i++) {
            result.append("\"" + timeArr[i] + "\":[");

            // A period's row count is the longest of the five day columns, so shorter columns are
            // padded: if Monday has two forenoon lessons and Tuesday one, two rows are written and
            // Tuesday's second cell is empty.
            int max = Math.max(list.get(0).get(i).size(), list.get(1).get(i).size());
            max = Math.max(max,list.get(2).get(i).size());
            max = Math.max(max,list.get(3).get(i).size());
            max = Math.max(max,list.get(4).get(i).size());
            for (int j = 0; j < max; j++) {
                result.append("{");
                for (int z = 0; z < weekArr.length; z++) {

                    // Starts empty so that a day column shorter than max still yields a cell; the
                    // catch below swallows the index error from that short column.
                    String name = "";
                    try {
                        name = list.get(z).get(i).get(j).get("name");
                    } catch (Exception e) {
                    }

                    result.append("\"" + weekArr[z] + "\":\"" + name + "\"");
                    if(z != weekArr.length-1)
                        result.append(",");
                }
                result.append("}");
                // Commas go only between items, never after the last; a period where every day is
                // empty gives max 0 and is written as [].
                if(j != max-1)
                    result.append(",");
            }
            result.append("]");
            if(i != timeArr.length-1)
                result.append(",");
        }

        result.append("}");

        return result.toString();
    }


    /**
     * 获取课程表数据
     * @param jsonContent
     * @return
     */
    public static List<List<List<Map<String, String>>>> getSyallbusEditInfo(String jsonContent)
    {
        // Builds the day, period, lesson shape that getSyallbusJson consumes: five day lists,
        // Monday first, each holding three period lists in Forenoon, Afternoon, Evening order.
        List<List<List<Map<String, String>>>> list = new ArrayList<List<List<Map<String,String>>>>();
        List<List<Map<String, String>>> MonList ;
        List<List<Map<String, String>>> TueList ;
        List<List<Map<String, String>>> WedList ;
        List<List<Map<String, String>>> ThuList ;
        List<List<Map<String, String>>> FriList ;

        MonList = new ArrayList<List<Map<String, String>>>();
        TueList = new ArrayList<List<Map<String, String>>>();
        WedList = new ArrayList<List<Map<String, String>>>();
        ThuList = new ArrayList<List<Map<String, String>>>();
        FriList = new ArrayList<List<Map<String, String>>>();

        String[] time = new String[]{"Forenoon","Afternoon","Evening"};

        try
        {
            JSONObject json = new JSONObject(jsonContent);
            for (int i = 0; i < time.length; i++)
            {
                List<Map<String, String>> oneList = new ArrayList<Map<String, String>>();
                List<Map<String, String>> twoList = new ArrayList<Map<String, String>>();
                List<Map<String, String>> threeList = new ArrayList<Map<String, String>>();
                List<Map<String, String>> fourList = new ArrayList<Map<String, String>>();
                List<Map<String, String>> fiveList = new ArrayList<Map<String, String>>();

                // A missing or non-array period still gets five empty lists added below, keeping
                // three periods per day.
                JSONArray JsonArray = json.optJSONArray(time[i]);
                if(JsonArray != null)
                {
                    for (int j = 0; j < JsonArray.length(); j++)
                    {
                        JSONObject jsonItem = JsonArray.optJSONObject(j);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name", jsonItem.optString("Monday"));
                        // Only names longer than one character are kept, and optString gives an
                        // empty string for a missing key, so blanks and one-character names are
                        // dropped and later lessons shift up: a Monday column of Math, empty, Art
                        // becomes two maps, with Art at index 1.
                        if(jsonItem.optString("Monday").length() > 1)
                            oneList.add(map);

                        Map<String, String> map1 = new HashMap<String, String>();
                        map1.put("name",  jsonItem.optString("Tuesday"));
                        if(jsonItem.optString("Tuesday").length() > 1)
                            twoList.add(map1);

                        Map<String, String> map2 = new HashMap<String, String>();
                        map2.put("name",  jsonItem.optString("Wednesday"));
                        if(jsonItem.optString("Wednesday").length() > 1)
                            threeList.add( map2);

                        Map<String, String> map3 = new HashMap<String, String>();
                        map3.put("name",  jsonItem.optString("Thursday"));
                        if(jsonItem.optString("Thursday").length() > 1)
                            fourList.add(map3);

                        Map<String, String> map4 = new HashMap<String, String>();
                        map4.put("name", jsonItem.optString("Friday") );
                        if(jsonItem.optString("Friday").length() > 1)
                            fiveList.add(map4);
                    }
                }
                MonList.add(oneList);
                TueList.add(twoList);
                WedList.add(threeList);
                ThuList.add(fourList);
                FriList.add(fiveList);
            }
        }
        catch (Exception e)
        {
            // Reached when the text cannot be parsed as JSON; each day then gets three empty
            // periods, so callers indexing by day and period still find lists.
            for (int i = 0; i < time.length; i++)
            {
                List<Map<String, String>> oneList = new ArrayList<Map<String, String>>();
                List<Map<String, String>> twoList = new ArrayList<Map<String, String>>();
                List<Map<String, String>> threeList = new ArrayList<Map<String, String>>();
                List<Map<String, String>> fourList = new ArrayList<Map<String, String>>();
                List<Map<String, String>> fiveList = new ArrayList<Map<String, String>>();

                MonList.add(oneList);
                TueList.add(twoList);
                WedList.add(threeList);
                ThuList.add(fourList);
                FriList.add(fiveList);
            }
        }

        // This order must match weekArr in getSyallbusJson, which reads index 0 as Monday through
        // index 4 as Friday.
        list.add(MonList);
        list.add(TueList);
        list.add(WedList);
        list.add(ThuList);
        list.add(FriList);


        return list;
    }

    /**
     * 获取课程表数据
     * @param jsonContent
     * @return
     */
    public static List<List<Map<String, String>>> getSyallbusInfo(String jsonContent)
    {
        // Unlike getSyallbusEditInfo, rows are kept whole, blanks included, with one map per row
        // under the keys Mon to Fri; optString turns a missing weekday into an empty string.
        List<List<Map<String, String>>> list;
        try
        {
            JSONObject json = new JSONObject(jsonContent);
            list = new ArrayList<List<Map<String,String>>>();
            String[] time = new String[]{"Forenoon","Afternoon","Evening"};
            for (int i = 0; i < time.length; i++)
            {
                // An absent period still adds an empty list, so a parsed result always has exactly
                // three entries.
                JSONArray JsonArray = json.optJSONArray(time[i]);
                List<Map<String, String>> listItem = new ArrayList<Map<String, String>>();
                if(JsonArray != null)
                {
                    for (int j = 0; j < JsonArray.length(); j++)
                    {
                        JSONObject jsonItem = JsonArray.optJSONObject(j);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("Mon", jsonItem.optString("Monday"));
                        map.put("Tue", jsonItem.optString("Tuesday"));
                        map.put("Wed", jsonItem.optString("Wednesday"));
                        map.put("Thu", jsonItem.optString("Thursday"));
                        map.put("Fri", jsonItem.optString("Friday"));
                        listItem.add(map);
                    }
                }

                list.add(listItem);
            }
        }
        catch (Exception e)
        {
            // Text that cannot be parsed yields null rather than an empty list, so callers must
            // check for it.
            list = null;
        }
        return list;
    }
}
