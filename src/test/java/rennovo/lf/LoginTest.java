package rennovo.lf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ConServidor {

    private Login escribir(String mail, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etMail)).setText(mail);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btLogin).performClick();
        return login;
    }

    @Test
    public void usuarioRol2IngresaYAbreMain() throws Exception {
        final Login login = escribir("admin@empresa.example", "admin123");
        Intent main = abre(login, Main.class);
        assertNotNull(main.getParcelableExtra("usuario"));
    }

    @Test
    public void camposVaciosMuestranElAviso() {
        escribir("", "");
        assertEquals("Debe ingresar un usuario y una contraseña", ShadowToast.getTextOfLatestToast());
    }
}
