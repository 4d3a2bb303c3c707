/*
 * Subclasses the approval activity base unchanged, so contact screens share its behavior.
 */
package com.galnovex.contact;

public class MyActivity extends com.galnovex.approval.MyActivity {
}
