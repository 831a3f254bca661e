/*
 * Concrete class with no fields or methods; IDvrCallback does not extend it.
 */
package com.bd.dvr.api.callback;

public class OnAnyCallback{
    
}
