// Stand-in for xUtils 2's database annotation com.lidroid.xutils.db.annotation.Foreign (xUtils is
// not served). Nothing in the app reads it.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Foreign {

    String column();

    String foreign();
}
