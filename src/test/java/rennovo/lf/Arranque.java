package rennovo.lf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;


/**
 * Launcher (README "Start"), not a test: points the endpoint at the given server (the base's own
 * stub stays idle), starts Login, logs in
 * with -Dusuario / -Dclave when given, and prints the visible texts of the screen it reaches.
 * Run: mvn -q test -Dtest=Arranque -Dservidor=http://127.0.0.1:8080 -Dusuario=... -Dclave=... -Dredirigir=false
 */
public class Arranque extends ConServidor {

    @Test
    public void arrancar() throws Exception {
        db.UpdateAppConfig(System.getProperty("servidor", "http://127.0.0.1:8080"), "SERVER");
        Activity pantalla = Robolectric.buildActivity(Login.class).setup().get();
        correrServicios();   // what Login starts (FindUpdate), as the host does
        esperarTareas();
        shadowOf(Looper.getMainLooper()).idle();
        String usuario = System.getProperty("usuario");
        if (usuario != null) {
            ((EditText) pantalla.findViewById(R.id.etMail)).setText(usuario);
            ((EditText) pantalla.findViewById(R.id.etPassword)).setText(System.getProperty("clave", ""));
            pantalla.findViewById(R.id.btLogin).performClick();
            try {
                Intent main = abre(pantalla, Main.class);
                pantalla = Robolectric.buildActivity(Main.class, main).setup().get();
            } catch (AssertionError e) {
                System.out.println("(no Main: Login stays)");
            }
        }
        System.out.println("== " + pantalla.getClass().getSimpleName());
        imprimir(pantalla.getWindow().getDecorView());
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {   // e.g. the forced update's dialog over Login
            System.out.println("== diálogo");
            imprimir(dialogo.getWindow().getDecorView());
        }
    }

    private static void imprimir(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimir(((ViewGroup) v).getChildAt(i));
        }
    }
}
