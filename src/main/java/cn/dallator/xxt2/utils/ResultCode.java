/*
 * String result codes for comparing against server replies: "0" means success and negative values
 * name failures such as an exception, token timeout, invalid phone or password, a locked account
 * or invalid parameters.
 */
package cn.dallator.xxt2.utils;

/**
 * 返回码
 */
public class ResultCode {
	public static final String RESULT_OK = "0";
	public static final String RESULT_EXCEPTION = "-1";
	public static final String RESULT_TOKEN_TIMEOUT = "-2";
	public static final String RESULT_TIMESOUT = "-3";
	public static final String RESULT_PHONEINVALID = "-4";
	public static final String RESULT_PASSINVALID = "-5";
	public static final String RESULT_ACCOUNT_LOCK = "-19";
	public static final String RESULT_PARAINVALID = "-100";
}
