/*
 * Empty abstract base: it declares no members, so subclasses inherit nothing.
 */
package com.bd.dvr.api.callback;

public abstract class AbstractPreviewCallback {

}
