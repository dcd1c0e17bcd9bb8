/*
 * Stores the constructed Application in a static field so code without a Context can reach the
 * application context; calling getAppContext before construction throws NullPointerException.
 */
package com.pelrolix.iran_free;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    private static App instance;

    public App() {
        instance = this;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

}
