/*
 * Runtime-retained type annotation naming the Intent action for which FragmentHostActivity
 * instantiates the annotated fragment class.
 */
package com.alrolix.supervise.gty;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注Fragment对应的Intent Action，FragmentHostActivity按此选择要显示的界面
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FragmentAction {
	String action();
}
