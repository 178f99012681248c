/*
 * Application subclass whose startup only calls the base implementation.
 */
package helper;

public final class Application extends android.app.Application{

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
