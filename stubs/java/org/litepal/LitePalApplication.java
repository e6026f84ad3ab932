// Stands in for the LitePal library (org.litepal.LitePalApplication): an Application that keeps its
// context, through which Connector opens the database and reads assets/litepal.xml.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("LitePalApplication is not the application");
        }
        return sContext;
    }
}
