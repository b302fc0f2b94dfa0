/*
 * Reply to the vote-list request; it adds only the themes list to the BaseResult fields.
 */
package cn.dallator.xxt2.module.vote.pojo.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;
import cn.dallator.xxt2.module.vote.pojo.VoteThemeBean;

import java.util.ArrayList;

public class VoteThemeListResult extends BaseResult {
	/**
	 * The votes of one voter, newest first.
	 */
	public ArrayList<VoteThemeBean> themes;
}
