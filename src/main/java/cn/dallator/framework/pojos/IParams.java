package cn.dallator.framework.pojos;

import cn.dallator.framework.dao.DatabaseDao;
import cn.dallator.framework.json.IParser;

/**
 * 请求参数(Get, Post, Upload, Download...)信息接口<br/>
 * 默认工作线程继承本接口实现
 * 
 *
 */
public interface IParams {
	/**POST 请求参数*/
	public static final int DO_POST   = 0;
	/**GET 请求参数*/
	public static final int DO_GET	 = 1;
	/**JSON POST&部分参数 请求参数*/
	public static final int DO_UPLOAD   = 2;
	/**DOWNLOAD 请求参数*/
	public static final int DO_DOWNLOAD = 3;
	/**默认 请求参数(不含DO_TYPE)*/
	public static final int Do_DEFAULT  = 4;
	
	/**
	 * Action路径(如:/boss5/b90/msg?f=details&inboxId=100021)
	 * @return
	 */
	public String getAction();
	
	/**
	 * 结果类型
	 * @return
	 */
	public Class<? extends IResult> getResultClass();
	
	/**
	 * 数据类型,具体查看{@link #DO_GET}<br/>
	 * 除了POST和GET请求之外的请求方法,返回{@link #Do_DEFAULT}
	 * @return
	 */
	public int getDoType();
	
	/**
	 * 默认工作线程所有Params都会从本通用参数对象中继承公共参数
	 * @return 通用参数对象
	 */
	public Object getCommonParams();
	
	/**
	 * 数据是否是文件(用于上传)
	 * 
	 * @return
	 */
	public boolean isFile();
	
	/**
	 * 文件名称(只在文件时使用)
	 * 
	 * @return 文件名
	 */
	public String getFileName();
	
	/**
	 * 文件的二进制流数据
	 * 
	 * @return
	 */
	public byte[] getBlocks();
	
	/**
	 * 返回本次Task执行的版本号
	 * @return 字符串数值
	 */
	public String getVersion();
	/**
	 * 请求是否使用完整地址
	 * @return
	 */
	public boolean isAbsoluteUrl();
	/**
	 * 返回本次Task执行的Id
	 * 
	 * @return 字符串数值
	 */
	public String getId();
	
	/**
	 * 返回Task执行中需要使用的用户自定义变量
	 * 
	 * @return 自定义变量
	 */
	public Object getTag();
	/**
	 * 是否使用最新的缓存查看页面
	 * @return
	 */
	public boolean isCacheNewest();
	/**
	 * 缓存类型
	 * 
	 * @return 缓存类型
	 */
	public int getCacheType();
	/**
	 * 返回当前缓存数据库对象的实例
	 * 
	 * @return
	 */
	public DatabaseDao getCacheDatabaseDao();
	
	/**
	 * 设置用户自定义变量,如果需要区分异常时的回调函数<br/>
	 * 可以在此存放,在回调時拿出来使用
	 * 
	 * @param tag 需要存放的自定义变量
	 */
	public void setTag(Object tag);
	
	/**
	 * 返回用于解析结果的解析器
	 * 
	 * @return
	 */
	public IParser getParser();
	
}
