/*
 * FIFO over a raw LinkedList: put appends, get removes the head as a String and throws when the
 * list is empty, and setLl swaps the list behind it.
 */
package cn.dallator.xxt2.service;

import java.util.LinkedList;

public class GetMsgQueue {
	private LinkedList items = new LinkedList();
	
	void put(Object x){
		   items.addLast(x);
		}

		public String get(){
		   return (String) items.removeFirst();
		}
		
		public boolean empty(){
		   return items.isEmpty();
		}
		 public  LinkedList getLl() {
	        return items;
	    }

	    public  void setLl(LinkedList ll) {
	        this.items = ll;
	    }
}
