/*
 * Robolectric tests that start the sync services by hand and then check row counts in the local
 * tables of db. Each test first calls usuario with the same credentials. It then drives
 * ServiceSyncData or ServiceSyncEst through onStartCommand and polls through esperar until a
 * condition holds, either the "date" key in the PrimerLogin preferences or a count or flag. The
 * first test runs the automatic mode twice against server so the second run can be compared with
 * the first. The second test finishes an automatic run before it starts a manual one.
 */
package servicios;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rennovo.lf.ConServidor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SincronizacionTest extends ConServidor {

    /**
     * Counts the rows by opening a full-table cursor and closing it before returning, so repeated
     * counts leave no cursor open.
     */
    private int contar(String tabla) {
        Cursor c = db.GetAll(tabla);
        int n = c.getCount();
        c.close();
        return n;
    }

    private SharedPreferences primerLogin() {
        return ctx.getSharedPreferences("PrimerLogin", Context.MODE_PRIVATE);
    }

    /**
     * Creates the service through Robolectric and calls onStartCommand directly with the mode
     * extra, using start id 1.
     */
    private ServiceSyncData sincronizar(String mode) {
        ServiceSyncData s = Robolectric.buildService(ServiceSyncData.class).create().get();
        s.onStartCommand(new Intent().putExtra("mode", mode), 0, 1);
        return s;
    }

    @Test
    public void sincronizacionAutomaticaGuardaTodoYLuegoSoloLoNuevo() throws Exception {
        usuario("admin@empresa.example", "admin123", "2", "1");
        final AtomicBoolean base = new AtomicBoolean();
        // Registered before the first run, so a "Base Activity" broadcast sent during that run
        // cannot be missed; the flag only records that one arrived.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                base.set(true);
            }
        }, new IntentFilter("Base Activity"));

        sincronizar("auto");
        // Both conditions are awaited, because the stored date alone does not show that the
        // broadcast has arrived.
        esperar(() -> primerLogin().getString("date", null) != null && base.get());
        assertEquals(3, contar("clientes"));
        assertEquals(4, contar("productos"));
        assertTrue(contar("dlistapr") > 0 && contar("stock") > 0 && contar("dtoauto") > 0);
        assertTrue(contar("codbarra") > 0 && contar("mpelectronico") > 0 && contar("bancos") > 0);

        // the second run asks with the stored dates: a row removed here stays removed, a new one arrives
        db.DeleteData("C001", "clientes");
        // Waits more than one second before the new product is added on the server.
        Thread.sleep(1100);
        Map<String, Object> nuevo = new HashMap<>();
        nuevo.put("codigo", "P900");
        nuevo.put("detalle", "Producto nuevo");
        server.agregar("productos", nuevo);
        primerLogin().edit().remove("date").apply();
        sincronizar("auto");
        esperar(() -> primerLogin().getString("date", null) != null);
        // Expected counts follow from the first run: 3 clients minus C001 gives 2, and 4 products
        // plus P900 gives 5.
        assertEquals(2, contar("clientes"));
        assertEquals(5, contar("productos"));
    }

    @Test
    public void sincronizacionManualSinNovedadesLoAvisa() throws Exception {
        usuario("admin@empresa.example", "admin123", "2", "1");
        sincronizar("auto");
        esperar(() -> primerLogin().getString("date", null) != null);

        final AtomicBoolean aviso = new AtomicBoolean();
        ServiceSyncData s = Robolectric.buildService(ServiceSyncData.class).create().get();
        // Callbacks are set before onStartCommand so that a dialog request from the manual run
        // reaches the flag; closeDialog stays empty because only the notice is checked.
        s.setCallbacks(new ServiceSyncData.ServiceCallbacks() {
            public void showDialogFromService() {
                aviso.set(true);
            }

            public void closeDialog() {
            }
        });
        s.onStartCommand(new Intent().putExtra("mode", "manual"), 0, 2);
        esperar(aviso::get);
    }

    @Test
    public void sincronizacionDeEstadisticasGuardaEstprodped() throws Exception {
        usuario("admin@empresa.example", "admin123", "2", "1");
        ServiceSyncEst s = Robolectric.buildService(ServiceSyncEst.class).create().get();
        s.onStartCommand(new Intent(), 0, 1);
        esperar(() -> contar("estprodped") == 3);
    }
}
