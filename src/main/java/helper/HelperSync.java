/*
 * Issues the app's server lookups and background sends on behalf of an activity. The lookup
 * methods build a URL from the server address given by HelperApp and the stored authorization, run
 * a HelperAsyncData, and in its onPostExecute cast the passed activity to AsyncListener or
 * AsyncOrderListener to deliver the result under a tag, so that activity must implement the
 * matching interface. The Send methods pack a model into an Intent, place their text payload in
 * the static GlobalData slot, and start the matching service. Although it extends Activity, it is
 * used here as a plain object built with a caller's Context.
 */
package helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import rennovo.lf.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import modelos.ClienteModel;
import modelos.ExpenseModel;
import modelos.ImageModel;
import modelos.LocalizationModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ReciboModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import servicios.ServiceSendCliente;
import servicios.ServiceSendExpense;
import servicios.ServiceSendLocalization;
import servicios.ServiceSendOrder;
import servicios.ServiceSendPresupuesto;
import servicios.ServiceSendRecibo;
import servicios.ServiceSyncData;
import servicios.ServiceSyncEst;

public class HelperSync extends Activity {

    /**
     * Assigned from the activity argument inside each callback rather than in the constructor, so
     * each result goes to the activity passed to that call.
     */
    AsyncListener listener;
    AsyncOrderListener listenerOrderCli;
    private Context currentContext;
    private DatabaseHelper databaseHelper;
    private HelperApp<String> helperApp;

    public HelperSync(Context inputContext){
        this.currentContext = inputContext;
        databaseHelper = DatabaseHelper.getInstance(inputContext);
    }

    /**
     * Records the current time in milliseconds under "seconds" in the "PrimerLogin" preferences,
     * then starts the data sync service in manual mode and the second sync service; it returns
     * true without waiting for either.
     */
    public boolean SyncAll(boolean appregbor){

        SharedPreferences prefs = currentContext.getSharedPreferences("PrimerLogin",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("seconds", Calendar.getInstance().getTime().getTime());
        editor.apply();

        Intent intent = new Intent(currentContext,ServiceSyncData.class);
        intent.putExtra("mode","manual");
        intent.putExtra("appregbor",appregbor);

        currentContext.startService(intent);
        Intent intentest = new Intent(currentContext, ServiceSyncEst.class);
        currentContext.startService(intentest);
        return true;
    }

    /**
     * Asks the server about mac and reports to the activity as "mac" with "code|mail". The code
     * starts at "4" and becomes "2" only when the reply's "res" is "1"; a null or empty reply
     * gives "8|". Example: {"res":"1","macmail":"m","clave":"k"} stores clave and reports "2|m",
     * while {"res":"0"} reports "4|". A reply that is not JSON, or one with res "1" but no clave,
     * throws JSONException and no callback is made.
     */
    public void ValidarMac (final String mac, final Activity activity){

        String SYNC_URL = "/api/mac";
        String MY_URL_STRING = "%s%s/%s";

        String SYNC_URL1 = "http://www.app-server.example";

        // The mac is appended as a path segment without encoding.
        String Uri = String.format(MY_URL_STRING,SYNC_URL1,SYNC_URL,mac);

        SharedPreferences prefs = activity.getSharedPreferences("configuracion", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        try {
            new HelperAsyncData(){
                @Override
                public void onPostExecute(String result) {
                    String res = "4";
                    String mail = "";
                    listener = (AsyncListener) activity;
                    if(result != null && !result.isEmpty()){
                        try {
                            JSONObject jObj = new JSONObject(result);
                            String parse;
                            if (jObj.has("res")) {
                                parse = jObj.getString("res");
                            } else {
                                parse = "";
                            }

                            if (jObj.has("macmail")) {
                                mail = jObj.getString("macmail");
                            } else {
                                mail = "";
                            }

                            if (parse.equals("1")) {

                                res = "2";

                                editor.putString("clave", jObj.getString("clave"));
                                editor.apply();

                                final DatabaseHelper db = DatabaseHelper.getInstance(currentContext);
                                Cursor c  = db.Get("SERVER","AppMaster");
                                if(c != null){
                                    c.moveToFirst();
                                    // The reply's endpoint is stored only when column 1 of the
                                    // SERVER row is null or empty, the endpoint is non-empty and
                                    // mac is not the literal "02:00:00:00:00:00"; an existing
                                    // value is never overwritten by this method.
                                    if((c.getString(1) == null || c.getString(1).isEmpty()) && !jObj.getString("endpoint").equals("") && !mac.equals("02:00:00:00:00:00")) {
                                        db.UpdateAppConfig(jObj.getString("endpoint"), "SERVER");
                                    }
                                }
                            }

                            listener.doStuff("mac",  String.format("%s|%s",res,mail));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        listener.doStuff("mac",  String.format("%s|%s","8",mail));
                    }
                }
            }.execute(Uri, "GET");
        }
        catch (Exception e){
            listener.doStuff("mac","8");
        }
    }

    /**
     * Posts the login form and forwards the server's raw reply to the activity as "vendor", or
     * "ERROR" when the reply is null or empty. The reply is parsed only to check that it holds
     * "res"; a parse failure is printed but the raw text is still delivered.
     */
    public void ValidarVendor(String mail,String pass,final Activity activity,String mac)
    {
        String SYNC_URL = "/apphon/login/app";

        String authBase64 = HelperApp.GetAuth(activity);

        String build = currentContext.getString(R.string.build2);

        String endpoint = new HelperApp(this).GetServer();

        // The credentials go in the form body, where server and proxy logs do not record them.
        String Uri = String.format("%s%s",endpoint,SYNC_URL);
        // authorization, email and password are URL-encoded so characters such as & or = cannot
        // split the form fields; mac and build are inserted as they are.
        String form = String.format("authorization=%s&email=%s&password=%s&mac=%s&build=%s",encodeQueryValue(authBase64.trim()),encodeQueryValue(mail),encodeQueryValue(pass),mac,build);

        try {
            new HelperAsyncData(){
                @Override
                public void onPostExecute(String result) {
                    listener = (AsyncListener) activity;
                    if(result != null  && !result.isEmpty()){
                        try {
                            JSONObject jObj = new JSONObject(result);
                            jObj.getString("res");
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                    listener.doStuff("vendor",result);
                    }else {
                        listener.doStuff("vendor","ERROR");
                    }
                }
            }.execute(Uri, "POST", form);
        }
        catch (Exception e){
            listener.doStuff("vendor","ERROR");
        }

    }

    /**
     * Percent-encodes a value in UTF-8, for example "a b&c" becoming "a+b%26c". Null stays null,
     * which String.format then writes as "null"; UTF-8 is a charset every Java platform must
     * support, so the fallback returning the raw value is not reached in practice.
     */
    private static String encodeQueryValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * An empty nroCliente switches the lookup to codCliente with eventual "1"; otherwise eventual
     * is "0". Example: ("", "C7") sends cliente=C7&eventual=1. The reply's "recibos" array goes to
     * the activity under TAG; a null reply, a non-JSON reply such as the "" HelperAsyncData
     * returns on failure, or a missing key all give an empty array.
     */
    public void GetLastRecibosFromClientes(String nroCliente, String codCliente, final Activity activity, final String TAG) {

        String eventual = "0";

        if(nroCliente.equals("")){
            nroCliente = codCliente;
            eventual = "1";
        }

        String SYNC_URL = "/apphon/consultar/recibos";

        String auth = HelperApp.GetAuth(activity);
        String endpoint = new HelperApp(this).GetServer();

        String MY_URL_STRING = "%s%s?authorization=%s&cliente=%s&eventual=%s";
        // auth and cliente go into the query string without encoding.
        String Uri = String.format(MY_URL_STRING,endpoint,SYNC_URL,auth,nroCliente,eventual);

        try {
            new HelperAsyncData(){
                @Override
                public void onPostExecute(String result) {
                    JSONArray json = new JSONArray();

                    listenerOrderCli = (AsyncOrderListener) activity;

                    if(result != null){

                        try {
                            JSONObject jObj = new JSONObject(result);
                            json = jObj.getJSONArray("recibos"); }
                        catch (JSONException e){
                            json = new JSONArray();
                        }
                        listenerOrderCli.doStuff(TAG,json);
                    }
                    else
                        listenerOrderCli.doStuff(TAG,new JSONArray());
                }
            }.execute(Uri, "POST");
        }
        catch (Exception e){
            listenerOrderCli.doStuff(TAG,new JSONArray());
        }
    }

    /**
     * Same client rule and callback flow as the recibos lookup, reading "pedidos"; isacopio
     * switches the request to the acopios path. On a JSON failure the empty array created at the
     * top of the callback is delivered.
     */
    public void GetLastPedidosFromClient(String nroCliente, String codCliente, final Activity activity, final String TAG, boolean isacopio) {

        String eventual = "0";

        if(nroCliente.equals("")){
            nroCliente = codCliente;
            eventual = "1";
        }

        String SYNC_URL = "/apphon/consultar/pedidos";

        if (isacopio) {
            SYNC_URL = "/apphon/consultar/acopios";
        }

        String auth = HelperApp.GetAuth(activity);
        String endpoint = new HelperApp(this).GetServer();

        String MY_URL_STRING = "%s%s?authorization=%s&cliente=%s&eventual=%s";
        String Uri = String.format(MY_URL_STRING,endpoint,SYNC_URL,auth,nroCliente,eventual);

        try {
            new HelperAsyncData(){
                @Override
                public void onPostExecute(String result) {
                    JSONArray json = new JSONArray();

                    listenerOrderCli = (AsyncOrderListener) activity;

                    if(result != null){

                        try {
                           JSONObject jObj = new JSONObject(result);
                           json = jObj.getJSONArray("pedidos"); }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                        listenerOrderCli.doStuff(TAG,json);
                    }
                    else
                        listenerOrderCli.doStuff(TAG,new JSONArray());
            }
            }.execute(Uri, "POST");
        }
        catch (Exception e){
            listenerOrderCli.doStuff(TAG,new JSONArray());
        }

    }

    /**
     * StaticFieldLeak is suppressed because the anonymous HelperAsyncData holds references to this
     * helper and the activity while the request runs. Reads "presupuestos" with the same client
     * rule and empty-array fallbacks as the pedidos lookup.
     */
    @SuppressLint("StaticFieldLeak")
    public void GetLastPresupuestoFromClient(String nroCliente, String codCliente, final Activity activity, final String TAG) {

        String eventual = "0";

        if(nroCliente.equals("")){
            nroCliente = codCliente;
            eventual = "1";
        }

        String SYNC_URL = "/apphon/consultar/presupuestos";

        String auth = HelperApp.GetAuth(activity);
        String endpoint = new HelperApp(this).GetServer();

        String MY_URL_STRING = "%s%s?authorization=%s&cliente=%s&eventual=%s";
        String Uri = String.format(MY_URL_STRING,endpoint,SYNC_URL,auth,nroCliente,eventual);

        try {
            new HelperAsyncData(){
                @Override
                public void onPostExecute(String result) {
                    JSONArray json = new JSONArray();

                    listenerOrderCli = (AsyncOrderListener) activity;

                    if(result != null){

                        try {
                            JSONObject jObj = new JSONObject(result);
                            json = jObj.getJSONArray("presupuestos"); }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                        listenerOrderCli.doStuff(TAG,json);
                    }
                    else
                        listenerOrderCli.doStuff(TAG,new JSONArray());
                }
            }.execute(Uri, "POST");
        }
        catch (Exception e){
            listenerOrderCli.doStuff(TAG,new JSONArray());
        }

    }

    /**
     * Queries expenses for codVendedor between desde and hasta; only centroGasto and proveedor are
     * URL-encoded, so the other values must already be valid in a query string. A null or empty
     * reply goes straight to an empty array without parsing.
     */
    @SuppressLint("StaticFieldLeak")
    public void GetGastosFromVendedor(String codVendedor, String desde, String hasta, String centroGasto, String proveedor,final Activity activity, final String TAG) {

        String SYNC_URL = "/apphon/consultar/gasto";

        String auth = HelperApp.GetAuth(activity);
        String endpoint = new HelperApp(this).GetServer();

        String MY_URL_STRING = "%s%s?authorization=%s&usuario=%s&fecdesde=%s&fechasta=%s&centroGasto=%s&proveedor=%s";
        String Uri = String.format(MY_URL_STRING,endpoint,SYNC_URL,auth,codVendedor,desde,hasta,encodeQueryValue(centroGasto),encodeQueryValue(proveedor));

        try {
            new HelperAsyncData(){
                @Override
                public void onPostExecute(String result) {
                    JSONArray json = new JSONArray();

                    listenerOrderCli = (AsyncOrderListener) activity;

                    if(result != null && result.length() > 0){

                        try {
                            JSONObject jObj = new JSONObject(result);
                            json = jObj.getJSONArray("gastos"); }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                        listenerOrderCli.doStuff(TAG,json);
                    }
                    else
                        listenerOrderCli.doStuff(TAG,new JSONArray());
                }
            }.execute(Uri, "POST");
        }
        catch (Exception e){
            listenerOrderCli.doStuff(TAG,new JSONArray());
        }

    }

    /**
     * Clears GlobalData, then stores the expense text there, so the service gets that payload from
     * the static slot while the model, mode and expense number travel in the Intent. Because the
     * slot is shared, a later Send call replaces the payload even if this service has not read it
     * yet.
     */
    public void SendExpense(ExpenseModel expense,String mode, String gasto) {

        GlobalData.Clean();
        Intent intent = new Intent(currentContext,ServiceSendExpense.class);
        intent.putExtra("gasto",expense);
        intent.putExtra("mode",mode);
        GlobalData.setDataService(gasto);
        intent.putExtra("id",expense.getNroGasto());
        currentContext.startService(intent);

    }

    /**
     * Unlike the other Send methods, passes data as an Intent extra and leaves GlobalData
     * untouched.
     */
    public void SendLocalization(LocalizationModel locModel,String mode, String data){

        Intent intent = new Intent(currentContext,ServiceSendLocalization.class);
        intent.putExtra("localizationModel",locModel);
        intent.putExtra("mode",mode);
        intent.putExtra("data",data);
        intent.putExtra("id",locModel.getIdentificador());
        currentContext.startService(intent);
    }

    /**
     * Follows the SendExpense order: clear GlobalData, store data there, then start the order
     * service with the model, mode and order number.
     */
    public void SendOrder(PedidoModel pedido,String mode, String data) {
        GlobalData.Clean();
        Intent intent = new Intent(currentContext,ServiceSendOrder.class);
        intent.putExtra("pedido",pedido);
        intent.putExtra("mode",mode);
        GlobalData.setDataService(data);
        intent.putExtra("id",pedido.getNroPedido());
        currentContext.startService(intent);
    }

    public void SendPresupuesto(PresupuestoModel presupuesto,String mode, String data) {

        GlobalData.Clean();
        Intent intent = new Intent(currentContext,ServiceSendPresupuesto.class);
        intent.putExtra("presupuesto",presupuesto);
        intent.putExtra("mode",mode);
        GlobalData.setDataService(data);
        intent.putExtra("id",presupuesto.getNroPresupuesto());
        currentContext.startService(intent);
    }

    /**
     * Same pattern, and it always attaches an empty "imagenes" list, so the service receives no
     * images from this method.
     */
    public void SendRecibo(ReciboModel recibo,String mode, String data) {

        GlobalData.Clean();
        Intent intent = new Intent(currentContext,ServiceSendRecibo.class);
        intent.putExtra("recibo",recibo);
        intent.putExtra("mode",mode);
        GlobalData.setDataService(data);
        intent.putExtra("id",recibo.getNroRecibo());

        ArrayList<ImageModel> imagenes = new ArrayList<>();

        intent.putParcelableArrayListExtra("imagenes",imagenes);

        currentContext.startService(intent);
    }

    /**
     * Sends data both as the "data" extra and through GlobalData, and sets no "id" extra.
     */
    public void SendCliente(ClienteModel cliente,String mode, String data) {

        GlobalData.Clean();
        Intent intent = new Intent(currentContext,ServiceSendCliente.class);
        intent.putExtra("cliente",cliente);
        intent.putExtra("mode",mode);
        intent.putExtra("data",data);
        GlobalData.setDataService(data);
        currentContext.startService(intent);
    }

    /**
     * Implemented by activities passed to ValidarMac or ValidarVendor; tag is "mac" or "vendor".
     */
    public interface AsyncListener {
        void doStuff(String tag , String data);
    }

    /**
     * Implemented by activities passed to the lookup methods; tag is the caller's TAG, and data is
     * never null, only empty when nothing could be read.
     */
    public interface AsyncOrderListener {
        void doStuff(String tag , JSONArray data);
    }
}
