package rennovo.lf;

import android.support.v7.app.AppCompatActivity;

/**
 * Reached by nothing: only the private, never-called Login.btnIngresar_onClickTEST starts it, with
 * no extras and no result. Kept as an empty screen so that call compiles.
 */
public class EcomprobantesActivity extends AppCompatActivity {
}
