/*
 * Limits an int to two re-entry values; only lint checks it, since the annotation is kept in
 * source alone.
 */
package com.lornevo.type;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({ReEnterType.CanEnter, ReEnterType.CanNotEnter })
//这儿是固定的几个值中取一个
@Retention(RetentionPolicy.SOURCE)
//注解只保留在源码中，不会编译进class字节码文件
public @interface ReEnterType {
    int CanEnter = 1;
    int CanNotEnter = 2;
}
