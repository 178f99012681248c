package dialogos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import rennovo.lf.Login;
import rennovo.lf.R;

import helper.AppConstant;
import helper.HelperApp;
import helper.HelperSync;

import modelos.UsuarioModel;

/**
 * Plain dialogs shown at once from an activity: information, help texts and the confirmations of
 * the drawer entries (licence, sync, exit, close session).
 */
public class GenericDialog {

    private Activity activity;

    public GenericDialog(Activity activity) {
        this.activity = activity;
    }

    private AlertDialog.Builder getBuilder(String titulo) {
        AlertDialog.Builder dialogo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialogo = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            dialogo = new AlertDialog.Builder(activity);
        dialogo.setCustomTitle(HelperApp.getViewTitleDialog(activity, titulo, 0));
        dialogo.setCancelable(false);
        return dialogo;
    }

    /**
     * The message view exists only after show(), so the font is applied afterwards.
     */
    private void mostrar(AlertDialog.Builder dialogo) {
        AlertDialog dialog = dialogo.create();
        dialog.show();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null) message.setTypeface(new HelperApp(activity).getFontText());
    }

    private void showInfo(String titulo, String msj) {
        AlertDialog.Builder dialogo = getBuilder(titulo);
        dialogo.setIcon(R.mipmap.ic_info_outline_black_24dp);
        dialogo.setMessage(msj);
        dialogo.setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        mostrar(dialogo);
    }

    private void showConfirm(String msj, DialogInterface.OnClickListener onSi) {
        AlertDialog.Builder dialogo = getBuilder("Confirmación");
        dialogo.setIcon(R.mipmap.ic_warning_black_24dp);
        dialogo.setMessage(msj);
        dialogo.setPositiveButton("Confirmar", onSi);
        dialogo.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        mostrar(dialogo);
    }

    /**
     * Tells that the search found no documents of the given kind. A customer user (role "2") is
     * told about his own account instead of a client's.
     */
    public void SinInfo(String nombreCliente, String tipo, String rol) {
        String msj;
        if (AppConstant.ISCLIENTE.equals(rol))
            msj = "No se encontraron " + tipo.toLowerCase() + " en su cuenta.";
        else
            msj = "No se encontraron " + tipo.toLowerCase() + " del cliente " + nombreCliente + ".";
        showInfo("Atención", msj);
    }

    /**
     * Shows what the licence is bound to: the product, its build and this device's address.
     */
    public void Licencia() {
        String msj = activity.getString(R.string.app_name2) + "\n"
                + "Versión: " + activity.getString(R.string.build2) + "\n"
                + "Dispositivo: " + HelperApp.getMacAddr() + "\n\n"
                + "La licencia de uso está asociada a este dispositivo.";
        showInfo("Licencia", msj);
    }

    /**
     * After confirmation starts the manual sync of every table (ServiceSyncData and
     * ServiceSyncEst); the service reports the end by notification.
     */
    public void Syncronizar(UsuarioModel usuario) {
        showConfirm("¿Desea sincronizar los datos ahora?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (HelperApp.isOnline(activity)) {
                    new HelperSync(activity).SyncAll(true);
                    Toast.makeText(activity, "Sincronizando datos...", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.conexion), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Leaves the app; the session stays open, so the next start goes straight to Main.
     */
    public void Salir() {
        showConfirm("¿Desea salir de " + activity.getString(R.string.app_name2) + "?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                activity.finishAffinity();
            }
        });
    }

    /**
     * Marks the session as closed (prefs "sesion"/"open") and goes back to Login.
     */
    public void cerrarSesion() {
        showConfirm("¿Desea cerrar la sesión?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences sesion = activity.getSharedPreferences("sesion", Context.MODE_PRIVATE);
                sesion.edit().putBoolean("open", false).apply();
                activity.finishAffinity();
                activity.startActivity(new Intent(activity, Login.class));
            }
        });
    }

    /**
     * Shown by Login when no server address is stored yet.
     */
    public void showEmptyEndPoint() {
        showInfo("Atención", "No hay un servidor configurado. Ingrese la dirección del servidor desde el menú, en Configuración.");
    }

    public void ConsultaChequesAyuda() {
        showInfo("Ayuda", "Mantenga presionado un recibo o use su botón de opciones para ver las acciones que permite su estado: enviar, editar, ver el detalle o borrar.\n\n"
                + "Los recibos en rojo están guardados solo en este dispositivo. El botón de filtro limita la lista por fecha.");
    }

    public void RetencionesListadoAyuda() {
        showInfo("Ayuda", "Toque una retención para seleccionarla y use los botones de la barra superior para editarla o borrarla.");
    }
}
