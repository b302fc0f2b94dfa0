package cn.dallator.xxt2.module.video.pojos.result;

import cn.dallator.xxt2.module.common.pojo.result.BaseResult;

/**
 * 点赞成功结果
 *
 */
public class SuccessResult extends BaseResult {

}
