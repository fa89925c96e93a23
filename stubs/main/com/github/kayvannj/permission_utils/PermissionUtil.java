/*
 * Stand-in, in stubs/: the permission utility library that the app was written against is not
 * served here. A small working replacement written from the app's calls:
 * with(activity).request(permissions...).onResult(func).ask(code) asks the framework for the
 * permissions, and the returned object's onRequestPermissionsResult hands a result with that code
 * to the Func2.
 */
package com.github.kayvannj.permission_utils;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {

    public static PermissionObject with(Activity activity) {
        return new PermissionObject(activity);
    }

    public static class PermissionObject {
        private final Activity activity;

        PermissionObject(Activity activity) {
            this.activity = activity;
        }

        public PermissionRequestObject request(String... permissions) {
            return new PermissionRequestObject(activity, permissions);
        }
    }

    public static class PermissionRequestObject {
        private final Activity activity;
        private final String[] permissions;
        private Func2 func;
        private int requestCode;

        PermissionRequestObject(Activity activity, String[] permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public PermissionRequestObject onResult(Func2 func) {
            this.func = func;
            return this;
        }

        public PermissionRequestObject ask(int requestCode) {
            this.requestCode = requestCode;
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return this;
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == this.requestCode && func != null) {
                func.call(requestCode, permissions, grantResults);
            }
        }
    }
}
