/*
 * Re-sends pending records by starting a per-record sending service for each one, chosen by record
 * type, and then stops itself. onStartCommand picks one of two background tasks from the
 * "actividades" extra. One task walks the in-memory list MisActividades.sendPending. The other
 * reads every row of the "pending" database table and rebuilds each model from its JSON text with
 * Gson. Each dispatch is followed by a one-second pause on the worker thread, so the starts are
 * spaced out. Both tasks call closeServices from onPostExecute once their loop ends, while the
 * started sending services carry on independently.
 */
package servicios;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import rennovo.lf.MisActividades;

import helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.ExpenseModel;
import modelos.PedidoModel;
import modelos.PendingModel;
import modelos.PresupuestoModel;
import modelos.ReciboModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicePendingData extends Service {
    private static final String TAG = "SERVICE - PENDING";
    /**
     * Pause length in milliseconds used by weit between dispatches: 1000 ms, one second.
     */
    private static final int SEGUNDOS = 1000;
    /**
     * Rows read from the "pending" table by AsyncSyncPendingData; replaced by a fresh list on each
     * run.
     */
    ArrayList<PendingModel> items;


    /**
     * Binding is not supported; the service is only driven through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "FirstService Pending started");
        // A null intent counts as false, so the database-driven task runs.
        boolean act = intent != null && intent.getBooleanExtra("actividades", false);

        if(act){
            new AsyncSyncPendingDataActividades().execute();
        }else{
            new AsyncSyncPendingData().execute();
        }
        // Returns at once; the work continues on the AsyncTask, and the service stops itself from
        // onPostExecute.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stops the service as a whole; called once a task has dispatched everything in its loop.
     */
    public void closeServices() {
        stopSelf();
    }

    /**
     * Blocks the calling thread for SEGUNDOS ms; it is only called from doInBackground, so the UI
     * thread is never held. An interrupt is printed and ends the sleep early.
     */
    public void weit(){
        try {
            Thread.sleep(SEGUNDOS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts items of the four sendable model types whose enable flag is "3"; other types are
     * ignored. The count lets the dispatch loop tell which send is the last. For example, a
     * ReciboModel with "3", a PedidoModel with "2" and a ClienteModel give 1.
     */
    public int getCantidadEnviar(List<Object> sendPending){
        int cont = 0;
        for (Object item : sendPending) {
            try {
                if (item instanceof ReciboModel){
                    ReciboModel model = (ReciboModel)item;
                    if(model.getEnable().equals("3")) {
                        cont++;
                    }
                }else
                if (item instanceof PresupuestoModel){
                    PresupuestoModel model = (PresupuestoModel)item;
                    if(model.getEnable().equals("3")) {
                        cont++;
                    }
                } else
                if (item instanceof PedidoModel){
                    PedidoModel model = (PedidoModel)item;
                    if(model.getEnable().equals("3")) {
                        cont++;
                    }
                } else
                if (item instanceof ExpenseModel){
                    ExpenseModel model = (ExpenseModel)item;
                    if(model.getEnable().equals("3")) {
                        cont++;
                    }
                }
            }catch(Exception ex){
                Log.e("PendindActividades", "Error al calcular cantidadenviar");
                ex.printStackTrace();
            }
        }
        return cont;
    }

    /**
     * Sends each enable-"3" item from MisActividades.sendPending and, when done, broadcasts so the
     * activities screen can refresh.
     */
    public class AsyncSyncPendingDataActividades extends AsyncTask<Void, Void, Void> {

        /**
         * Number of items dispatched in the current run; onPostExecute reads it to decide whether
         * anything was sent.
         */
        private int Cont = 0;
        @Override
        protected Void doInBackground(Void... voids) {
            List<Object> sendPending = MisActividades.sendPending;
            Cont = 0;
            // Counted before the loop so each intent can say whether it is the final dispatch.
            // With 3 matching items, only the third gets "update actividades" set to true.
            int cantidadEnviar = getCantidadEnviar(sendPending);
            for (Object item : sendPending) {
                try {
                    // Every item from this list goes out in "onlyServer" mode.
                    String mode = "onlyServer";
                    if (item instanceof ReciboModel){
                        ReciboModel model = (ReciboModel)item;
                        if(model.getEnable().equals("3")){
                            // Cont is raised before the intent is built, so Cont == cantidadEnviar
                            // is true exactly on the last matching item.
                            Cont++;
                            Intent servicerecibo = new Intent(getBaseContext(), ServiceSendRecibo.class);
                            servicerecibo.putExtra("recibo", model);
                            servicerecibo.putExtra("mode", mode);
                            servicerecibo.putExtra("id", model.getNroRecibo());
                            servicerecibo.putExtra("update actividades", Cont == cantidadEnviar);
                            getBaseContext().startService(servicerecibo);
                            weit();
                        }
                    }else
                    if (item instanceof PresupuestoModel){
                        PresupuestoModel model = (PresupuestoModel)item;
                        if(model.getEnable().equals("3")){
                            Cont++;
                            Intent servicepresu = new Intent(getBaseContext(), ServiceSendPresupuesto.class);
                            servicepresu.putExtra("presupuesto", model);
                            servicepresu.putExtra("mode", mode);
                            servicepresu.putExtra("id", model.getNroPresupuesto());
                            servicepresu.putExtra("update actividades", Cont == cantidadEnviar);
                            getBaseContext().startService(servicepresu);
                            weit();
                        }
                    } else
                    if (item instanceof PedidoModel){
                        PedidoModel model = (PedidoModel)item;
                        if(model.getEnable().equals("3")){
                            Cont++;
                            Intent servicepedido = new Intent(getBaseContext(), ServiceSendOrder.class);
                            servicepedido.putExtra("pedido", model);
                            servicepedido.putExtra("mode", mode);
                            servicepedido.putExtra("id", model.getNroPedido());
                            servicepedido.putExtra("update actividades", Cont == cantidadEnviar);
                            getBaseContext().startService(servicepedido);
                            weit();
                        }
                    } else
                    if (item instanceof ExpenseModel){
                        ExpenseModel model = (ExpenseModel)item;
                        if(model.getEnable().equals("3")){
                            Cont++;
                            Intent serviceGasto = new Intent(getBaseContext(), ServiceSendExpense.class);
                            serviceGasto.putExtra("gasto", model);
                            serviceGasto.putExtra("mode", mode);
                            serviceGasto.putExtra("id", model.getNroGasto());
                            serviceGasto.putExtra("update actividades", Cont == cantidadEnviar);
                            getBaseContext().startService(serviceGasto);
                            weit();
                        }
                    }
                }catch(Exception ex){
                    Log.e("PendindActividades", "Error al reintentar enviar los pendientes");
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            Log.d(TAG, "FirstService Pending Actividades Finished");
            // Sent on every finish, even when nothing was dispatched, so listeners can reload the
            // pending list.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            Intent in = new Intent("Actualizar Mis Actividades Pendientes");
            localBroadcastManager.sendBroadcast(in);
            // Cont of 0 means no item had enable "3"; the user is told there is nothing to send.
            if(Cont == 0){
                Toast.makeText(getApplicationContext(), "No hay información pendiente para enviar", Toast.LENGTH_LONG).show();
            }
            closeServices();
        }
    }

    /**
     * Re-sends the rows stored in the "pending" table, mapping each type code to its sending
     * service.
     */
    public class AsyncSyncPendingData extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... param) {

            items = new ArrayList<>();
            //Abrir conexion
            DatabaseHelper db = DatabaseHelper.getInstance(getBaseContext());
            // Each mapped row carries a type code, a JSON payload and a stored mode.
            Cursor c = db.GetAll("pending");
            items = PendingModel.mapper(c);
            for (PendingModel obj : items) {
                try {
                    String mode = "";
                    String type = obj.getType();
                    String data = obj.getData();

                    // A stored mode of "Enviar" becomes "onlyServer"; any other stored mode passes
                    // through unchanged.
                    if(obj.getMode().equals("Enviar")){
                        mode = "onlyServer";
                    } else{
                        mode = obj.getMode();
                    }

                    // Rows with a null type are skipped; unknown type codes match no case and are
                    // skipped as well.
                    if (type != null) {
                        switch (type) {
                            case "PED":
                            // Both order codes are handled the same way and go to the same order
                            // service.
                            case "PED_SERVER":
                                PedidoModel pedidoM = new Gson().fromJson(data, PedidoModel.class);
                                Intent servicepedido = new Intent(getBaseContext(), ServiceSendOrder.class);
                                servicepedido.putExtra("pedido", pedidoM);
                                servicepedido.putExtra("mode", mode);
                                servicepedido.putExtra("id", pedidoM.getNroPedido());
                                getBaseContext().startService(servicepedido);
                                weit();
                                break;
                            case "PRE":
                                PresupuestoModel presuM = new Gson().fromJson(data, PresupuestoModel.class);
                                Intent servicepresu = new Intent(getBaseContext(), ServiceSendPresupuesto.class);
                                servicepresu.putExtra("presupuesto", presuM);
                                servicepresu.putExtra("mode", mode);
                                servicepresu.putExtra("id", presuM.getNroPresupuesto());
                                getBaseContext().startService(servicepresu);
                                weit();
                                break;
                            case "REC":
                                ReciboModel reciboM = new Gson().fromJson(data, ReciboModel.class);
                                Intent servicerecibo = new Intent(getBaseContext(), ServiceSendRecibo.class);
                                servicerecibo.putExtra("recibo", reciboM);
                                servicerecibo.putExtra("mode", mode);
                                servicerecibo.putExtra("id", reciboM.getNroRecibo());
                                getBaseContext().startService(servicerecibo);
                                weit();
                                break;
                            case "EXP":
                                ExpenseModel expenseM = new Gson().fromJson(data, ExpenseModel.class);
                                Intent serviceGasto = new Intent(getBaseContext(), ServiceSendExpense.class);
                                serviceGasto.putExtra("gasto", expenseM);
                                serviceGasto.putExtra("mode", mode);
                                serviceGasto.putExtra("id", expenseM.getNroGasto());
                                getBaseContext().startService(serviceGasto);
                                weit();
                                break;

                            // A client row is only sent when its enable flag is "3"; the payload
                            // is wrapped together with the stored user JSON.
                            case "CLI":

                                ClienteModel cliM = new Gson().fromJson(data, ClienteModel.class);
                                if(cliM.getEnable().equals("3")) {
                                    SharedPreferences pref = getSharedPreferences("Usuario", 0);
                                    // The user JSON comes from the "Usuario" preferences under
                                    // "usuariomodel". If either string fails to parse, the
                                    // exception is printed, strjson stays empty, and the client
                                    // service is still started.
                                    String usuarioJson = pref.getString("usuariomodel", "");

                                    String strjson = "";
                                    try {
                                        JSONObject json = new JSONObject();
                                        JSONObject jsonc = new JSONObject(data);
                                        JSONObject jsonu = new JSONObject(usuarioJson);
                                        // Builds {"cliente": ..., "usuario": ...}; on a fresh
                                        // object, accumulate simply puts each key once.
                                        json.accumulate("cliente", jsonc);
                                        json.accumulate("usuario", jsonu);
                                        strjson = json.toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // Client sends use the row's stored mode as is, so "Enviar" is
                                    // not rewritten here, unlike the other types.
                                    mode = obj.getMode();
                                    Intent serviceCliente = new Intent(getBaseContext(), ServiceSendCliente.class);
                                    serviceCliente.putExtra("cliente", cliM);
                                    serviceCliente.putExtra("mode", mode);
                                    serviceCliente.putExtra("data", strjson);
                                    getBaseContext().startService(serviceCliente);
                                    weit();
                                }
                                break;

                        }
                    }
                }catch(Exception ex){
                    Log.e("Pending", "Error al reintentar enviar los pendientes");
                    ex.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            Log.d(TAG, "FirstService Pending Finished");
            closeServices();
        }
    }


}
