// Stand-in for Qt's QtApplication (Qt for Android's bindings): a plain Application.
package org.qtproject.qt5.android.bindings;

import android.app.Application;

public class QtApplication extends Application
{
}
