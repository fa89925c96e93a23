/*
 * Stand-in, in stubs/: the permission utility library that the app was written against is not
 * served here. A small working replacement written from the app's calls. Func2 receives the
 * result of a permission request that PermissionUtil made.
 */
package com.github.kayvannj.permission_utils;

public abstract class Func2 {
    protected abstract void call(int requestCode, String[] permissions, int[] grantResults);
}
