/*
 * Error result type that sets Result to Integer.MIN_VALUE after the superclass constructor has
 * run.
 */
package cn.dallator.framework.pojos.result;

import cn.dallator.framework.pojos.IResult;

/**
 * 只有ErrMsg的结果(默认错误回调的对象)
 * 
 *
 */
public class DefaultErrorResult extends IResult {
	public DefaultErrorResult() {
		super();
		Result = Integer.MIN_VALUE;
	}
}
