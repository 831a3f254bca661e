/*
 * Declares no methods, so implementing it adds no obligations at all.
 */
package com.bd.dvr.api.callback;

public interface IPreviewCallback {

}
