/*
 * Permissions arrive as a String array; AbstractDvrCallback's default body ignores them.
 */
package com.bd.dvr.api.callback;

import com.bd.dvr.api.IDvr;

/**
 * Permissions trigger
 **/
public interface OnPermissionsCallback{
    void onPermissions(IDvr dvr, String[] permissions);
}
