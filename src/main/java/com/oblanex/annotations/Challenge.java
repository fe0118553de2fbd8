/*
 * Declares a marker annotation for types, with an integer position defaulting to 0, kept only in
 * source.
 */
package com.oblanex.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public
@interface Challenge {
    int position() default 0;
}
