package cn.dallator.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记不参与JSON序列化的字段(请求参数、缓存、结果均适用)<br/>
 * 由 {@link cn.dallator.framework.util.FUtils#newIgnoreGson()} 识别
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonIgnore {
}
