package com.sollenex.fund.annotation.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a fund page with its route: the path (and alternate paths or patterns) it is opened by, its
 * numeric page id and a short description. The routers (FundUiRouter and the others) register the
 * same path and id for the page class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DJRouteNode {
    String path();

    int pageId();

    String desc() default "";

    String[] alternate() default {};
}
