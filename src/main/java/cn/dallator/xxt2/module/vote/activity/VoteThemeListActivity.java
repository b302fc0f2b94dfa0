package cn.dallator.xxt2.module.vote.activity;

import cn.dallator.xxt2.framework.activity.BaseActivity;

/**
 * All behaviour comes from BaseActivity; nothing is added here.
 */
public class VoteThemeListActivity extends BaseActivity {
}
