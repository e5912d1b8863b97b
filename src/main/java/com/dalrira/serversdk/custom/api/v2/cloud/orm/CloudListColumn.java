/*
 * Like CloudColumn, a field annotation with no attributes, kept at runtime so reflection can find
 * the fields it marks.
 */
package com.dalrira.serversdk.custom.api.v2.cloud.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CloudListColumn {
}
