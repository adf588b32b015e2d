/*
 * Runtime-visible annotation for methods, carrying an array of integer types that reflection can
 * read.
 */
package com.melnelor.dasc.restaurant.tracer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CheckPoint {

    int[] types();
}
