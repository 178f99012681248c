package rennovo.lf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.Callable;

import helper.DatabaseHelper;
import modelos.UsuarioModel;
import server.StubServer;
import servicios.ServiceSyncData;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run against the stub server: starts it on a free port of 127.0.0.1 and
 * stores it as the endpoint, the way the app keeps its state behind the licence checks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {
    protected StubServer server;
    protected Context ctx;
    protected DatabaseHelper db;

    @Before
    public void iniciarServidor() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
        ctx = RuntimeEnvironment.getApplication();
        db = DatabaseHelper.getInstance(ctx);
        db.UpdateAppConfig("http://127.0.0.1:" + server.port(), "SERVER");
        // the host keeps external storage and its public folders apart (a device has them in one
        // place), and FileProvider keeps an earlier test's roots in a static cache
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // the host hands the bound ServiceSyncData to BaseActivity's connection
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, ServiceSyncData.class), servicio(ServiceSyncData.class.getName()).onBind(null));
    }

    private static final Map<String, Service> servicios = new HashMap<>();
    private static int inicios;

    @SuppressWarnings("unchecked")
    private static Service servicio(String clase) throws Exception {
        if (!servicios.containsKey(clase)) {
            servicios.put(clase, Robolectric.buildService((Class<Service>) Class.forName(clase)).create().get());
        }
        return servicios.get(clase);
    }

    /** Acts as the host: runs each service the app started (the bound one is the same instance). */
    protected static void correrServicios() throws Exception {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Robolectric lists BaseActivity's bindService(BIND_AUTO_CREATE) here too: a bind, not a start
            if (i.getExtras() == null && i.getComponent().getClassName().equals(ServiceSyncData.class.getName())) continue;
            servicio(i.getComponent().getClassName()).onStartCommand(i, 0, ++inicios);
        }
    }

    @After
    public void detenerServidor() throws Exception {
        esperarTareas();   // so none writes into the next test's database
        // the support library's LocalBroadcastManager is a singleton: drop this test's receivers
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        server.stop();
        servicios.clear();
        db.close();
        Field f = DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Stores the user as Login does after a good login. */
    protected UsuarioModel usuario(String mail, String password, String rol, String id) {
        UsuarioModel u = new UsuarioModel();
        u.setMail(mail);
        u.setPassword(password);
        u.setRol(rol);
        u.setidUsuario(id);
        db.UpdateUsuarios(u);
        return u;
    }

    /** Waits until the activity starts a screen of the given class and returns its intent. */
    protected static Intent abre(final Activity activity, final Class<?> pantalla) throws Exception {
        final Intent[] abierto = new Intent[1];
        esperar(() -> {
            Intent i;
            while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(pantalla.getName())) abierto[0] = i;
            }
            return abierto[0] != null;
        });
        return abierto[0];
    }

    /** Waits until the app's background tasks (AsyncTask) have ended, e.g. the resend after a login. */
    protected static void esperarTareas() throws Exception {
        ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long fin = System.currentTimeMillis() + 15000; System.currentTimeMillis() < fin
                && (tareas.getActiveCount() > 0 || !tareas.getQueue().isEmpty()); ) {
            shadowOf(Looper.getMainLooper()).idle();
            correrServicios();
            Thread.sleep(50);
        }
    }

    /** Runs the main looper until the condition holds (background tasks use real threads). */
    protected static void esperar(Callable<Boolean> condicion) throws Exception {
        long fin = System.currentTimeMillis() + 60000;
        while (!condicion.call()) {
            if (System.currentTimeMillis() > fin) fail("timeout");
            shadowOf(Looper.getMainLooper()).idle();
            correrServicios();
            Thread.sleep(20);
        }
    }
}
