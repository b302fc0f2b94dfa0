/*
 * Declares an activity subclass of BaseActivity with no members of its own.
 */
package cn.dallator.xxt2.module.vote.activity;

import cn.dallator.xxt2.framework.activity.BaseActivity;

public class VoteItemVoterListActivity extends BaseActivity {

}
