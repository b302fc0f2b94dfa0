/*
 * Decodes the buffered reply as UTF-8 text and converts it with FUtils.json2Object into the
 * requested result class.
 */
package cn.dallator.framework.json;

import java.nio.charset.StandardCharsets;

import cn.dallator.framework.util.FUtils;

/**
 * UTF-8 JSON 应答 → getResultClass() (Gson, 字段名与JSON键相同, 忽略@JsonIgnore字段)
 */
public class DefaultJSONParser extends ByteParserParser {

	@Override
	protected void parse(byte[] buffer) {
		mResult = FUtils.json2Object(new String(buffer, StandardCharsets.UTF_8), mClazz);
	}
}
