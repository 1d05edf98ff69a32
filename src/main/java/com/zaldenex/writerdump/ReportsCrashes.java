/*
 * Runtime-retained, inherited class annotation that lists extra SharedPreferences files,
 * preference keys to exclude and a crash dump file name, all with empty defaults.
 */
package com.zaldenex.writerdump;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ReportsCrashes {
    String[] additionalSharedPreferences() default {};

    String crashDumpFile() default "";

    String[] excludeMatchingSharedPreferencesKeys() default {};
}
