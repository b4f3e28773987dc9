/*
 * Creates one process-wide holder of the system ConnectivityManager when the app process starts,
 * and lets other classes in the package reach it through getInstance to ask whether a usable
 * network is present. initialize must run before getInstance is called, otherwise getInstance
 * returns null; onCreate runs it before any activity is created.
 */
package id.liga.fantasia;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Singleton.initialize(this);
    }

    static Singleton getInstance() {
        return Singleton.INSTANCE;
    }

    static class Singleton {

        private static volatile Singleton INSTANCE;
        private ConnectivityManager connectivityManager;

        private Singleton(Context context) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        /**
         * Double-checked locking: the volatile field lets other threads see a fully built
         * instance, and repeated calls keep the first one.
         */
        static void initialize(Context context) {
            if (INSTANCE == null) {
                synchronized(Singleton.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new Singleton(context);
                    }
                }
            }
        }
        boolean haveNetworkConnection() {
            try {
                if (connectivityManager != null) {
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    // True only when an active network exists and is both available and connected;
                    // a missing manager or any thrown exception gives false.
                    return activeNetwork != null &&
                            activeNetwork.isAvailable() && activeNetwork.isConnected();
                }
            } catch (Exception ignored) {
                return false;
            }
            return false;
        }
    }
}
