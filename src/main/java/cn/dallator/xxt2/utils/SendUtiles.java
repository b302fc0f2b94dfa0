/*
 * Rebuilds chat bubble text by finding where bold start and end tags sit in one string and
 * inserting the same tags at those offsets into another. It also wraps a Parcelable into an Intent
 * and broadcasts it.
 */
package cn.dallator.xxt2.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SendUtiles {

	/** 右侧气泡显示内容 **/
	public static String setRightText(String myWord,String str) {
		// Offsets come from myWord after the image replacement but are applied to str. End tags go
		// in after the start tags, so end offsets count positions that already include the start
		// tags.
		String simpleWord = changeTextToFace(myWord);
		List<Integer> usIndexs = getBoldTextStartIndex(simpleWord);
		List<Integer> ueIndexs = getBoldTextEndIndex(simpleWord);
		str = insertUstart(usIndexs,str);
		str = insertUend(ueIndexs, str);
		return str;
	}
	
	public static String changeTextToFace(String simpleWord){
		// Concatenating null yields the text "null", so only an img tag whose src is literally
		// "null" becomes [0001].
		String myWord = simpleWord.replace("<img src=\""+null+"\">","[0001]");
		return myWord;
	}
	
	/**
	 * The first segment's length is added when the text has a bold tag. Each later segment adds its length minus 1 to a
	 * running index, and the last segment is skipped unless it is the second. For example,
	 * "ab<b>cd</b>e" gives [2, 8].
	 */
	public static List<Integer> getBoldTextStartIndex(String simpleWord){
		int index = 0;
		List<Integer> uIndexs = new ArrayList<Integer>();
		String[] s = simpleWord.split("<b>");
		for(int i=0;i<s.length;i++){
			if(i == 0){
				index = s[i].length();
				if(simpleWord.contains("<b>")){
					uIndexs.add(index);
				}
			}else{
				index = s[i].length() + index - 1;
				if(i == 1){
					uIndexs.add(index);
				}else if(i != (s.length-1)){
					uIndexs.add(index);
				}
			}
		}
		return uIndexs;
	}
	
	public static String insertUstart(List<Integer> uIndexs,String myWord){
		StringBuffer stringBuffer = new StringBuffer(myWord);
		// Offsets are applied in list order, so each insertion shifts the text that later offsets
		// point into by three characters.
		for(Integer i:uIndexs){
			stringBuffer.insert(i, "<b>");
		}
		return stringBuffer.toString();
	}
	
	/**
	 * The first segment's length is added when the text has an end tag; each later segment adds
	 * its length plus four to a running index, and the last segment is skipped unless it is the
	 * second. For example, "ab<b>cd</b>e" gives [7, 12].
	 */
	public static List<Integer> getBoldTextEndIndex(String simpleWord){
		int index = 0;
		List<Integer> uIndexs = new ArrayList<Integer>();
		String[] s = simpleWord.split("</b>");
		for(int i=0;i<s.length;i++){
			if(i == 0){
				index = s[i].length();
				if(simpleWord.contains("</b>")){
					uIndexs.add(index);
				}
			}else{
				index = s[i].length() + index + 4;
				if(i == 1){
					uIndexs.add(index);
				}else if(i != (s.length-1)){
					uIndexs.add(index);
				}
			}
		}
		return uIndexs;
	}
	
	public static String insertUend(List<Integer> uIndexs,String myWord){
		StringBuffer stringBuffer = new StringBuffer(myWord);
		// Each insertion shifts the text that later offsets point into by four characters.
		for(Integer i:uIndexs){
			stringBuffer.insert(i, "</b>");
		}
		return stringBuffer.toString();
	}
	
	public static void sendBroadcast(Context c,String key,Parcelable p,String action){
				// Puts p under key in a Bundle on an Intent with the given action and sends it as
				// a broadcast from c.
				Bundle bundle = new Bundle();
				bundle.putParcelable(key, p);
				Intent intent = new Intent(action);
				intent.putExtras(bundle);
				c.sendBroadcast(intent);
	}
	
}
