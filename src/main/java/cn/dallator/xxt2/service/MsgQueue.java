/*
 * FIFO of GetMsgService.SaveTask items: put appends, and get removes the head, throwing
 * NoSuchElementException when empty.
 */
package cn.dallator.xxt2.service;

import java.util.LinkedList;

public class MsgQueue {
	private LinkedList items = new LinkedList();
	
	void put (Object x) {
	   items.addLast(x);
	}

	public GetMsgService.SaveTask get () {
	   return (GetMsgService.SaveTask) items.removeFirst();
	}
	
	public boolean empty() {
	   return items.isEmpty();
	}
}
