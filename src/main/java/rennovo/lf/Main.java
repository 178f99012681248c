/*
 * Home menu: it records an open session in preferences, shows only the sections the user's
 * permissions allow, and starts each section with the user model in the intent. On first use it
 * asks once whether to set up an access pattern and stores a flag so the question does not come
 * back. The user model must arrive as the "usuario" extra, because every permission check and
 * every outgoing intent reads it. DomiciliosdeEntregaPreview returns here with a CLEAR_TOP intent
 * that passes the user back.
 */
package rennovo.lf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.BaseActivity;

import helper.HelperApp;

import modelos.UsuarioModel;

public class Main extends BaseActivity {

    //Views
    Toolbar toolbar;

    //Variables
    private UsuarioModel usuario;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Mode 0 is MODE_PRIVATE, and the "open" flag in "sesion" is set again each time this
        // screen is created.
        SharedPreferences pref = getSharedPreferences("sesion", 0);
        pref.edit().putBoolean("open", true).apply();

        usuario = getIntent().getParcelableExtra("usuario");

        View btVentas = findViewById(R.id.btn_ventas);
        View btEclientes = findViewById(R.id.btn_eclientes);
        View btProductos = findViewById(R.id.btn_productos);
        View btExpense = findViewById(R.id.btn_gastos);
        View btbusiness = findViewById(R.id.btn_business);
        View btactividades = findViewById(R.id.btn_actividades);

        // Sales stays visible if the user holds any of the five sales-related permissions and is
        // removed only when all five are false. For example, if only isP_main_recibos is true, the
        // button is kept.
        if(!(usuario.getPermisos().isP_main_recibos() || usuario.getPermisos().isP_main_clientes_e_pedidos() || usuario.getPermisos().isP_main_clientes_c_pedidos()
                || usuario.getPermisos().isP_main_clientes_e_presupuesto() || usuario.getPermisos().isP_main_clientes_c_presupuesto())){
            ((ViewGroup)btVentas.getParent()).removeView(btVentas);
        }

        // Each of the other sections depends on one permission, and removed buttons keep their
        // listeners but are no longer on screen.
        if(!usuario.getPermisos().isP_main_eclientes()){
            ((ViewGroup)btEclientes.getParent()).removeView(btEclientes);
        }

        if(!usuario.getPermisos().isP_main_gastos()){
            ((ViewGroup)btExpense.getParent()).removeView(btExpense);
        }

        if(!usuario.getPermisos().isP_main_c_productos()){
            ((ViewGroup)btProductos.getParent()).removeView(btProductos);
        }


        if(!usuario.getPermisos().isP_main_business()){
            ((ViewGroup)btbusiness.getParent()).removeView(btbusiness);
        }

        btVentas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btVentas_onClick();
            }
        });

        btEclientes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btEclientes_onClick();
            }
        });

        btExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btExpense_onClick();
            }
        });

        btProductos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btProductos_onClick();
            }
        });

        // The activities button has no permission check, so it is always shown.
        btactividades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btActividades_onClick();
            }
        });

        // Runs last, after the layout and listeners are ready, so the first-use question appears
        // over a working menu.
        showPrimerUso();


    }

    private void btVentas_onClick(){
        Intent intent = new Intent(this, VentasMenu.class);
        intent.putExtra("usuario", usuario);
        startActivity(intent);
    }

    private void btEclientes_onClick() {
        Intent intent = new Intent(this, EclientesMenu.class);
        intent.putExtra("usuario", usuario);
        startActivity(intent);
    }


    private void btExpense_onClick() {
        Intent intent = new Intent(this, Wizard_expenses_inter.class);
        intent.putExtra("usuario", usuario);
        startActivity(intent);
    }

    /**
     * Products is the only section told where it was opened from, through "from" set to
     * "principal".
     */
    private void btProductos_onClick() {
        Intent intent = new Intent(this, ProductosMenu.class);
        intent.putExtra("usuario", usuario);
        intent.putExtra("from", "principal");
        startActivity(intent);
    }

    private void btActividades_onClick() {
        Intent intent = new Intent(this, MisActividades.class);
        intent.putExtra("usuario", usuario);
        startActivity(intent);
    }

    /**
     * The flag lives in the "patron" preferences and defaults to true, so a fresh install sees the
     * dialog once. It is cleared right after the dialog is shown, whatever the answer, so leaving
     * the app mid-dialog still counts as asked.
     */
    public void showPrimerUso(){
        SharedPreferences pref = getSharedPreferences ("patron", 0);
        boolean firstuse =pref.getBoolean("primeruso", true);
        if(firstuse){
            showDialogPrimerUso();
            pref.edit().putBoolean("primeruso",false).apply();
        }

    }

    public void showDialogPrimerUso(){

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        // Not cancelable, so the user must choose SI, which passes control to showPatron(true), or
        // NO, which only dismisses the dialog.
        builder.setCustomTitle(HelperApp.getViewTitleDialog(this,getString(R.string.dialog_pago_tit),0))
                .setMessage("¿Desea definir un patrón de acceso para poder ingresar a "+getString(R.string.app_name2)+" sin tener que tipear su usuario y contraseña?")
                .setCancelable(false)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showPatron(true);
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

        // The font is set on the platform message view, which can be looked up only after show()
        // has built it.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        Typeface tf = new HelperApp(this).getFontText();
        message.setTypeface(tf);

    }
}
