/*
 * Lets a user set or enter an unlock pattern on nine buttons built in code. Taps on the buttons
 * feed marcar, which grows the patron string. Aceptar runs aceptar, whose path depends on tipo.
 * The state is patron for the current entry and, only when defining a pattern, primero for the
 * first entry awaiting confirmation. Every finishing path goes through devolver, except the
 * toolbar back arrow.
 */
package rennovo.lf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import helper.DatabaseHelper;
import helper.HelperApp;

import modelos.UsuarioModel;

/**
 * Access pattern on a 3x3 grid of buttons, stored as the numbers (1-9) of the touched points in
 * order. tipo 0 (BaseActivity, extra "usuario"): the pattern is entered twice, saved with
 * UpdateUsuarios and RESULT_OK with "isok"=true is returned. tipo 1 (Login): the pattern is checked
 * against HelperApp.getLastUser(); a match returns "isok"=true and "usuario", "Usar contraseña"
 * returns "isok"=false. Back returns RESULT_CANCELED, which makes Login quit.
 */
public class PatronActivity extends AppCompatActivity {

    /**
     * Read once in onCreate. It chooses where the user comes from, the title, whether the password
     * button exists, the prompt text and the path aceptar takes.
     */
    private int tipo;
    private UsuarioModel usuario;
    /**
     * Digits of the touched points in touch order; for example, top-left, center, bottom-right
     * gives "159".
     */
    private String patron = "";
    /**
     * First accepted entry while defining a pattern. It is null until then and goes back to null
     * when the repeat does not match.
     */
    private String primero = null;
    private Button[] puntos = new Button[9];
    private TextView mensaje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        tipo = getIntent().getIntExtra("tipo", 0);
        if (tipo == 0) {
            usuario = getIntent().getParcelableExtra("usuario");
        } else {
            // The last user can be null; aceptar checks for that before comparing.
            usuario = new HelperApp<String>(this).getLastUser();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setBackgroundResource(R.color.colorPrimary);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(tipo == 0 ? "Definir Patrón" : "Ingresar Patrón");
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Sizes come from dp: at density 2, the 16dp padding is 32 px and each 80dp button is 160
        // px square.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mensaje = new TextView(this);
        mensaje.setPadding(pad, pad, pad, pad);
        root.addView(mensaje);

        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        int lado = (int) (80 * getResources().getDisplayMetrics().density);
        // With three columns the grid fills row by row, so button i sits at row i/3, column i%3.
        // Button 0 at top-left is point "1" and button 8 at bottom-right is point "9".
        for (int i = 0; i < 9; i++) {
            final int punto = i;
            puntos[i] = new Button(this);
            puntos[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    marcar(punto);
                }
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = lado;
            lp.height = lado;
            grid.addView(puntos[i], lp);
        }
        root.addView(grid);

        LinearLayout botones = new LinearLayout(this);
        botones.setPadding(pad, pad, pad, pad);
        agregarBoton(botones, "Borrar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                limpiar();
            }
        });
        agregarBoton(botones, "Aceptar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aceptar();
            }
        });
        if (tipo == 1) {
            agregarBoton(botones, "Usar contraseña", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    devolver(false);
                }
            });
        }
        root.addView(botones);
        setContentView(root);

        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sets the first prompt; it must run after mensaje and every button exist.
        limpiar();
    }

    private void agregarBoton(LinearLayout contenedor, String texto, View.OnClickListener listener) {
        Button boton = new Button(this);
        boton.setText(texto);
        boton.setOnClickListener(listener);
        contenedor.addView(boton);
    }

    /**
     * Each point counts once; its button shows its place in the pattern.
     */
    private void marcar(int punto) {
        String numero = String.valueOf(punto + 1);
        // Each point is one digit from 1 to 9, so contains is an exact test and a repeated tap
        // does nothing. After "15", touching 5 again leaves "15". The button then shows its
        // 1-based place, so a third point shows "3".
        if (patron.contains(numero)) {
            return;
        }
        patron += numero;
        puntos[punto].setText(String.valueOf(patron.length()));
    }

    /**
     * Clears the entry and the button labels but keeps primero, so a failed confirmation can be
     * retried. The prompt follows tipo and whether primero is set.
     */
    private void limpiar() {
        patron = "";
        for (Button punto : puntos) {
            punto.setText("");
        }
        if (tipo == 1) {
            mensaje.setText("Ingrese su patrón");
        } else if (primero == null) {
            mensaje.setText("Toque al menos 4 puntos en el orden del patrón");
        } else {
            mensaje.setText("Repita el patrón para confirmarlo");
        }
    }

    private void aceptar() {
        if (tipo == 1) {
            // An empty entry never matches, even if the stored pattern is empty. A failure only
            // clears the grid, and there is no limit on tries.
            if (usuario != null && !patron.equals("") && patron.equals(usuario.getPattern())) {
                devolver(true);
            } else {
                Toast.makeText(this, "Patrón incorrecto", Toast.LENGTH_SHORT).show();
                limpiar();
            }
            return;
        }

        // Defining a pattern: under 4 points is refused and primero is kept. The first valid entry
        // is stored; a different repeat drops it and starts over, and an equal repeat is saved.
        // For example, "1235" then "1235" saves, while "1235" then "1253" restarts.
        if (patron.length() < 4) {
            Toast.makeText(this, "Debe unir al menos 4 puntos", Toast.LENGTH_SHORT).show();
        } else if (primero == null) {
            primero = patron;
        } else if (!primero.equals(patron)) {
            Toast.makeText(this, "Los patrones no coinciden", Toast.LENGTH_SHORT).show();
            primero = null;
        } else {
            usuario.setPattern(patron);
            DatabaseHelper.getInstance(this).UpdateUsuarios(usuario);
            devolver(true);
            return;
        }
        // Every path that did not return clears the grid. This runs after primero has changed, so
        // the prompt shows the right stage.
        limpiar();
    }

    /**
     * Always RESULT_OK; isok tells success from the password choice, and the user is attached only
     * on a successful check.
     */
    private void devolver(boolean isok) {
        Intent data = new Intent();
        data.putExtra("isok", isok);
        if (tipo == 1 && isok) {
            data.putExtra("usuario", usuario);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
