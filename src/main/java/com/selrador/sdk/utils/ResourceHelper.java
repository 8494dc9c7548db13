/*
 * Looks up resource IDs by name at run time in the app's own package, returning 0 when no resource
 * matches.
 */
package com.selrador.sdk.utils;

import android.content.Context;

/**
 * 按名称查找资源ID
 */
public class ResourceHelper {

    public enum ResourceType {
        DRAWABLE("drawable");

        /**
         * The resource type string handed to getIdentifier.
         */
        private final String name;

        ResourceType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * @return 资源ID，找不到时为0
     */
    public static int getRes(Context context, ResourceType type, String name) {
        return context.getResources().getIdentifier(name, type.getName(), context.getPackageName());
    }
}
