/*
 * Robolectric tests of DatabaseHelper. They cover price lookup by the customer's price list,
 * discounts by group and quantity step, the pending-send queue and the count of days without a
 * connection. abrir takes the singleton helper for the test application. cerrar closes it and
 * clears the private static instance field by reflection, so the next test gets a new helper bound
 * to its own application. Rows are loaded through sincronizar, which passes each JSON row to
 * InsertData with one compiled statement.
 */
package helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import modelos.ClienteModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private DatabaseHelper db;

    @Before
    public void abrir() {
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void cerrar() throws Exception {
        db.close();
        // Without clearing the singleton, the next test would reuse the helper closed here, still
        // tied to the previous application.
        Field f = DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Stores rows the way ServiceSyncData does. */
    private void sincronizar(String tabla, String sql, String clave, String... filas) throws Exception {
        SQLiteStatement stmt = db.getWritableDatabase().compileStatement(sql);
        for (String fila : filas) {
            JSONObject json = new JSONObject(fila);
            // The key comes from the named JSON field, or is null when no key name is given, as
            // for dlistapr. Every row is stamped with the current date.
            db.InsertData(clave == null ? null : json.getString(clave), fila, tabla, stmt, json, db.getCurrentDate());
        }
    }

    private ClienteModel cliente(String codigo, String lista) {
        ClienteModel c = new ClienteModel();
        c.setIdentificador(codigo);
        c.setListaPre(lista);
        c.setVersion("1");
        return c;
    }

    @Test
    public void precioSegunLaListaDelCliente() throws Exception {
        sincronizar("dlistapr", "INSERT OR REPLACE INTO dlistapr VALUES (?,?,?,?,?)", null,
                "{\"codigo\":\"P001\",\"listapre\":\"1\",\"version\":\"1\",\"precio\":\"1250.00\"}",
                "{\"codigo\":\"P001\",\"listapre\":\"2\",\"version\":\"1\",\"precio\":\"1190.00\"}");
        // Customer list 2 selects the 1190.00 row of P001 rather than list 1's 1250.00.
        Cursor c = db.getProductPrice(cliente("C001", "2"), "P001");
        assertTrue(c.moveToFirst());
        assertEquals("1190.00", new JSONObject(c.getString(0)).getString("precio"));
        c.close();
        // A list with no price row gives an empty cursor, not a fallback price.
        c = db.getProductPrice(cliente("C001", "3"), "P001");
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void descuentosPorClienteGrupoYEscala() throws Exception {
        sincronizar("dtoauto", "INSERT OR REPLACE INTO dtoauto VALUES (?,?,?,?,?,?,?,?,?,?,?)", "id_rws",
                "{\"id_rws\":\"1\",\"cliente\":\"C001\",\"grupo_dto\":\"G1\",\"cantidad\":\"10\",\"dto1\":\"5\",\"dto2\":\"0\",\"dto3\":\"0\"}",
                "{\"id_rws\":\"2\",\"cliente\":\"C001\",\"grupo_dto\":\"G1\",\"cantidad\":\"50\",\"dto1\":\"10\",\"dto2\":\"2\",\"dto3\":\"0\"}",
                "{\"id_rws\":\"3\",\"cliente\":\"C001\",\"grupo_dto\":\"G2\",\"cantidad\":\"1\",\"dto1\":\"100\",\"dto2\":\"0\",\"dto3\":\"0\"}");
        ClienteModel c = cliente("C001", "1");
        // Quantity 60 reaches both G1 steps (10 and 50). The higher step, 50, supplies the
        // discounts 10, 2 and 0.
        assertArrayEquals(new double[]{10, 2, 0}, db.getDescuentos(c, "G1", 60), 0);
        // At 20 only the step at 10 applies, giving 5, 0, 0. At 5 no step is reached, so every
        // discount is zero.
        assertArrayEquals(new double[]{5, 0, 0}, db.getDescuentos(c, "G1", 20), 0);
        assertArrayEquals(new double[]{0, 0, 0}, db.getDescuentos(c, "G1", 5), 0);
        assertArrayEquals(new double[]{100, 0, 0}, db.getDescuentos(c, "G2", 3), 0);
        // Discounts are per customer: C002 has no rows, so all three values are zero.
        assertArrayEquals(new double[]{0, 0, 0}, db.getDescuentos(cliente("C002", "1"), "G1", 60), 0);
        // The list form returns every step reached at quantity 60, which here is both G1 rows.
        assertEquals(2, db.getDescuentosList(c, "G1", "60").size());
    }

    @Test
    public void colaDePendientes() {
        assertTrue(db.InsertPendingData("2024-06-01 10:00", "{}", "PED", "2024-06-01 10:00", "Enviar"));
        db.InsertPendingData("2024-06-02 10:00", "{}", "PED", "2024-06-02 10:00", "Enviar");
        db.InsertPendingData("2024-06-01 10:00", "{}", "PRE", "2024-06-01 10:00", "Enviar");
        // A second date that matches no row removes nothing.
        assertEquals(0, db.DeletePendingData("2024-06-01 10:00", "otra fecha", "PED", true, "3"));
        // With an empty second date, the one PED row with that key is removed. The PRE row with
        // the same key stays, so two rows remain.
        assertEquals(1, db.DeletePendingData("2024-06-01 10:00", "", "PED", true, "3"));
        Cursor c = db.GetAll("pending");
        assertEquals(2, c.getCount());
        c.close();
        // replacing is delete then insert, as the send services do
        db.DeletePendingData("2024-06-01 10:00", "2024-06-01 10:00", "PRE", true, "3");
        db.InsertPendingData("2024-06-01 10:00", "{\"n\":2}", "PRE", "2024-06-01 10:00", "Editar");
        // After the delete and the insert, only one pending row carries that key.
        c = db.Get("2024-06-01 10:00", "pending");
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void diasSinConexion() {
        // With no CON record yet, the count is 0.
        assertEquals(0, db.DiasSinConexion());
        db.resetLastValue("CON");
        assertEquals(0, db.DiasSinConexion());
        // Moving the CON date back 3 days and 1 hour gives 3 whole days.
        db.getWritableDatabase().execSQL("UPDATE AppMaster SET fecha = datetime('now', 'localtime', '-3 days', '-1 hour') WHERE nombre = ?",
                new Object[]{"CON"});
        assertEquals(3, db.DiasSinConexion());
        db.updateLastValue("CON");
        assertFalse(db.DiasSinConexion() == 0);
    }
}
