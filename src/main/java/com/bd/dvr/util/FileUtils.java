/*
 * Declares an empty final class with no fields or methods.
 */
package com.bd.dvr.util;

public final class FileUtils  {

}
