/*
 * Orders Student objects by collating the sort keys that HanziToPinyin derives from their names,
 * using the China-locale Collator. Both arguments are cast to Student, so any other type throws
 * ClassCastException. A null or empty sort key becomes an empty string, which collates before any
 * non-empty key.
 */
package cn.dallator.xxt2.utils;

import cn.dallator.xxt2.module.info.pojo.Student;
import cn.dallator.xxt2.utils.convert.HanziToPinyin;
import cn.dallator.xxt2.utils.convert.StringUtil;

import java.io.Serializable;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ContactComparator implements Comparator<Object>, Serializable{
	
	private static final long serialVersionUID = -1398304146791749260L;

	@Override
	public int compare(Object object1, Object object2) {
		// A new Collator is fetched on every comparison.
		Collator cmp = Collator.getInstance(Locale.CHINA);
		Student firstInfo = (Student) object1;
		Student twoInfo = (Student) object2;
		String pingYingOne = HanziToPinyin.getInstance().getSortKey(
				firstInfo.getSname());
		String pingYingTwo = HanziToPinyin.getInstance().getSortKey(
				twoInfo.getSname());
		String tempNameFirst = "";
		if(pingYingOne == null){
			tempNameFirst = "";
		}else{
			if(StringUtil.isNullOrEmpty(pingYingOne)){
				tempNameFirst = "";
			}else{
				tempNameFirst = pingYingOne;
			}
		}
		String tempNameTwo = "";
		if(pingYingTwo == null){
			tempNameTwo = "";
		}else{
			if(StringUtil.isNullOrEmpty(pingYingTwo)){
				tempNameTwo = "";
			}else{
				tempNameTwo = pingYingTwo;
			}
		}
		// Each key's source string is the tempName value it was built from, so the returned result
		// equals cmp.compare on the two tempName strings.
		CollationKey first = (CollationKey) (cmp.getCollationKey(tempNameFirst) == null ? "":cmp.getCollationKey(tempNameFirst));
		CollationKey two = (CollationKey) (cmp.getCollationKey(tempNameTwo) == null ? "" : cmp.getCollationKey(tempNameTwo));
		return cmp.compare(first.getSourceString(), two.getSourceString());
	}
}
