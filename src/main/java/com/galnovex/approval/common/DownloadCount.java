/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.galnovex.approval.common;

public class DownloadCount {
}
