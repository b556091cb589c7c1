/*
 * Assigns views to fields marked @ViewInject by looking up each annotation's id in a View or an
 * Activity. The public overloads only choose the lookup root and the object whose fields are
 * filled. The private inject walks that object's class and its superclasses, stopping at the first
 * class whose name starts with android. or java., and sets each annotated field whose lookup found
 * a view.
 */
package com.torsano.lib.ext.xutils;

import android.app.Activity;
import android.view.View;

import com.torsano.lib.ext.xutils.annotation.ViewInject;

import java.lang.reflect.Field;

/**
 * 视图注入工具：为带 @ViewInject 的字段(含父类字段)查找并赋值视图
 */
public class ViewUtils {

    /**
     * Only static methods, so no instances.
     */
    private ViewUtils() {
    }

    public static void inject(View view) {
        inject(view, new Finder(view, null));
    }

    public static void inject(Activity activity) {
        inject(activity, new Finder(null, activity));
    }

    /**
     * Fills the handler's fields with views found under the given view, so the handler need not be
     * a View itself.
     */
    public static void inject(Object handler, View view) {
        inject(handler, new Finder(view, null));
    }

    public static void inject(Object handler, Activity activity) {
        inject(handler, new Finder(null, activity));
    }

    private static void inject(Object handler, Finder finder) {
        // Framework classes carry no @ViewInject fields, so the walk stops at them.
        for (Class<?> cls = handler.getClass(); cls != null && !cls.getName().startsWith("android.")
                && !cls.getName().startsWith("java."); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                // A null lookup leaves the field with its current value.
                View view = finder.findViewById(inject.value());
                if (view != null) {
                    try {
                        // setAccessible lets private fields be set; a failing set is printed and
                        // the walk goes on with the remaining fields.
                        field.setAccessible(true);
                        field.set(handler, view);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 在View或Activity中查找视图
     */
    private static class Finder {
        private final View view;
        private final Activity activity;

        Finder(View view, Activity activity) {
            this.view = view;
            this.activity = activity;
        }

        View findViewById(int id) {
            // The view is searched when set, otherwise the activity; each public overload sets
            // exactly one of the two.
            return view != null ? view.findViewById(id) : activity.findViewById(id);
        }
    }
}
