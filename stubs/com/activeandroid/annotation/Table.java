/*
 * Stand-in for ActiveAndroid (com.activeandroid), which no registry serves: names the table of a
 * Model class (without it the table is named after the class).
 */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
