package rennovo.lf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import helper.DatabaseHelper;
import modelos.UsuarioModel;
import server.StubServer;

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
    }

    @After
    public void detenerServidor() throws Exception {
        server.stop();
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

    /** Runs the main looper until the condition holds (background tasks use real threads). */
    protected static void esperar(Callable<Boolean> condicion) throws Exception {
        long fin = System.currentTimeMillis() + 20000;
        while (!condicion.call()) {
            if (System.currentTimeMillis() > fin) fail("timeout");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
