/*
 * Vote-type reply on top of BaseResult. Each Type pairs a numeric id with a type name.
 */
package cn.dallator.xxt2.module.vote.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

import java.util.List;

/**
 * Reply to VoteTypeParams (ac=getvotetype): the vote types of the school. The first one is the
 * default type of a new vote.
 */
public class VoteTypeResult extends BaseResult {

	public List<Type> types;

	public static class Type {
		public int id;
		public String type;
	}
}
