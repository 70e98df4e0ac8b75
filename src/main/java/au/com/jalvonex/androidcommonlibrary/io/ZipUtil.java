/*
 * Declares an empty class with no fields or methods.
 */
package au.com.jalvonex.androidcommonlibrary.io;

public class ZipUtil {}
