/*
 * Holds a list of records, each pairing an id and number with a count.
 */
package cn.dallator.xxt2.module.contact.pojo;

import java.util.List;

public class DialRecordBean {

	public List<Record> records;
	
	public static class Record{
		public String id;
		public String num;
		public int count;
	}
}
