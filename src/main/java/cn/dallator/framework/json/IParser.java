package cn.dallator.framework.json;

import java.io.IOException;
import java.io.InputStream;

import cn.dallator.framework.pojos.IResult;

/**
 * 应答解析器, 在工作线程中调用
 */
public interface IParser {
	/**
	 * @param in 应答体(HTTP 200)
	 * @param resultClass 结果类型 {@link cn.dallator.framework.pojos.IParams#getResultClass()}
	 * @return 结果; 返回null或抛出RuntimeException表示应答无法解析
	 * @throws IOException 读取应答体失败(网络错误/超时)
	 */
	IResult parse(InputStream in, Class<? extends IResult> resultClass) throws IOException;
}
