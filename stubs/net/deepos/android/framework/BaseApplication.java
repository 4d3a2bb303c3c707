// Stand-in for net.deepos.android.framework.BaseApplication (outside framework, not served by any
// registry): the app's Application base; the callers use nothing of it beyond Application.
package net.deepos.android.framework;

import android.app.Application;

public class BaseApplication extends Application {
}
