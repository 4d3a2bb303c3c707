/*
 * Declares an activity that adds nothing to MyActivity.
 */
package com.galnovex.approval.activity;

import com.galnovex.approval.MyActivity;

public class AppWelcome extends MyActivity {


}
