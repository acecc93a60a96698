/*
 * A marker annotation for methods with no elements, kept at run time so reflection can find it.
 */
package in.gov.selteza.dsc7.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CharEncode {}
