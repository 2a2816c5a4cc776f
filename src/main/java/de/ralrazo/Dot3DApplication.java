/*
 * Qt application class whose onCreate only defers to QtApplication.
 */
package de.ralrazo;

import org.qtproject.qt5.android.bindings.QtApplication;

public class Dot3DApplication extends QtApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }

}
