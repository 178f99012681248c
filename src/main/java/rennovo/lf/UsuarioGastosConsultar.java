/*
 * Shows a user's expenses filtered by a start and end date and hour, a cost centre and, when any
 * are stored locally, a provider. Pressing consult either asks HelperSync for the server's
 * expenses, when online, or passes an empty JSONArray straight to doStuff. doStuff is the callback
 * that starts AsyncData, which parses the rows in the background and merges in the user's expenses
 * stored in DatabaseHelper. RefreshData then shows the merged list through ExpenseAdapter.
 * DateTimeDialog and GastoDialogo report back through the two onPossitiveButtonClick overloads,
 * and a local broadcast re-runs the query while the screen is resumed.
 */
package rennovo.lf;

import adaptadores.ExpenseAdapter;
import adaptadores.KeyValueArrayAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import dialogos.DateTimeDialog;
import dialogos.GastoDialogo;

import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import modelos.ExpenseModel;
import modelos.GenericModel;
import modelos.ProveedorModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsuarioGastosConsultar extends AppCompatActivity implements DateTimeDialog.OnSimpleDialogListener, HelperSync.AsyncOrderListener, GastoDialogo.OnGastoDialogoListener {
    private UsuarioModel usuario;

    private Toolbar toolbar;

    /**
     * Start and end date and hour labels; their text is the only place the query range is kept,
     * and getFechaInicio and getFechaFin read it back on each query.
     */
    TextView tvDate, tvDateValue,tvDateValueFin;
    TextView tvDateFin,tvHoraValue,tvHourValueFin;
    ImageView ivDate,ivHours,ivDateFin,ivHourFin;

    /**
     * Current result list; onCreate fills it from the intent, but each AsyncData run replaces it
     * with a fresh list before RefreshData hands it to a new adapter.
     */
    ArrayList<ExpenseModel> expenseModelArrayList;
    /**
     * The user's locally stored expenses, reloaded from the database on every AsyncData run and
     * merged into expenseModelArrayList.
     */
    ArrayList<ExpenseModel> tmpList= new ArrayList<>();
    ProgressDialog dialog;
    EditText etproveedor;
    /**
     * Hidden provider code sent as the provider filter: "-1" when no providers are stored, "0"
     * after a cancelled pick, otherwise the chosen provider's identifier.
     */
    EditText etproveedorcode;


    KeyValueArrayAdapter adapterSpinnerCentroDeCosto;
    Spinner spinnerCentroDeCosto;

    /**
     * Request code that onActivityResult matches to tell the provider picker's result apart.
     */
    public final int REQUEST_PROVEEDORES = 5555;
    private Button btnconsultar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuario_gastos_consultar);
        SetBack();

        if (!getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Must be set before any query runs, because AsyncData uses this field for its progress
        // dialog and database access.
        context = this;

        //adapter centro de costo
        HelperApp helperApp = new HelperApp(this);
        ArrayList<GenericModel> arrayListSpinnerCentroDeCosto = helperApp.GetCentroDeGastos();
        adapterSpinnerCentroDeCosto = new KeyValueArrayAdapter(this,
                android.R.layout.simple_spinner_item);
        adapterSpinnerCentroDeCosto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter keeps parallel key and value lists; getCentroGasto reads back the key at the
        // spinner's selected position, not the shown text.
        adapterSpinnerCentroDeCosto.setKeyValue(helperApp.GetCentroDeGastosKeys(arrayListSpinnerCentroDeCosto,true)
                , helperApp.GetCentroDeGastosValues(arrayListSpinnerCentroDeCosto, true));

        btnconsultar = findViewById(R.id.btnconsultar);

        btnconsultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefrescarGastos();
            }
        });


        etproveedorcode = findViewById(R.id.etproveedorcode);
        etproveedor = findViewById(R.id.etproveedor);
        LinearLayout liproveedor = findViewById(R.id.layout_proveedor);
        Cursor c = DatabaseHelper.getInstance(getApplicationContext()).GetAll("proveedores");


        // With no providers stored there is nothing to pick, so the provider row is hidden and the
        // filter code becomes "-1".
        if (c.getCount() == 0){
            liproveedor.setVisibility(View.GONE);
            etproveedorcode.setText("-1");
        }
        // Only the row count was needed, so the cursor is closed at once.
        c.close();



        etproveedor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startActivityForResult(new Intent(UsuarioGastosConsultar.this, Proveedores.class), REQUEST_PROVEEDORES);
            }
        });


        //ajuste de bajada de teclado
        findViewById(R.id.li).requestFocus();

        //fecha y hora
        ivDate = findViewById(R.id.ivDate);
        tvDate = findViewById(R.id.tvDate);
        tvDateValue = findViewById(R.id.tvDateValue);
        ivHours = findViewById(R.id.ivHour);
        tvHoraValue = findViewById(R.id.tvHourValue);
        // Both dates start as today in dd/MM/yyyy, the same pattern getFechaInicio and getFechaFin
        // parse back.
        tvDateValue.setText(getCurrentDate("dd/MM/yyyy"));
        ivDateFin = findViewById(R.id.ivDateFin);
        tvDateFin = findViewById(R.id.tvDateFin);
        tvDateValueFin = findViewById(R.id.tvDateValueFin);
        ivHourFin = findViewById(R.id.ivHourFin);
        tvHourValueFin = findViewById(R.id.tvHourValueFin);
        tvDateValueFin.setText(getCurrentDate("dd/MM/yyyy"));

        //spinner centro de costo
        spinnerCentroDeCosto = findViewById(R.id.spinnerCentroDeCosto);
        spinnerCentroDeCosto.setAdapter(adapterSpinnerCentroDeCosto);

        // Icon, caption and value all open the same picker; the string passed is the name
        // onPossitiveButtonClick switches on to choose which label to update.
        ivDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetDate("tvDateValue");
            }
        });
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetDate("tvDateValue");
            }
        });
        tvDateValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetDate("tvDateValue");
            }
        });
        ivHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetHour("tvHoraValue");
            }
        });

        tvHoraValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetHour("tvHoraValue");
            }
        });

        ivDateFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetDate("tvDateValueFin");
            }
        });
        tvDateFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetDate("tvDateValueFin");
            }
        });
        tvDateValueFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetDate("tvDateValueFin");
            }
        });
        ivHourFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetHour("tvHourValueFin");
            }
        });

        tvHourValueFin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetHour("tvHourValueFin");
            }
        });

        Intent i = getIntent();
        // The user whose id drives the server query and whose local expenses AsyncData merges in.
        usuario = i.getParcelableExtra("usuario");
        expenseModelArrayList = i.getParcelableArrayListExtra("expenseModelArrayList");

        recycler = (RecyclerView) findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(getApplicationContext());
        recycler.setLayoutManager(lManager);
        // All three gesture handlers are empty, so touches on rows do nothing here.
        recycler.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }

            @Override
            public void onFling(View view, int position) {

            }


        }));
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only the provider picker's result is handled; other request codes fall through.
        switch (requestCode){
            case REQUEST_PROVEEDORES:
                String n = "";
                String i  ="0";
                // data is read only on RESULT_OK; on any other result the name is cleared and the
                // code reset to "0".
                if (resultCode == Activity.RESULT_OK) {
                    ProveedorModel proveedor = data.getParcelableExtra("proveedores");
                    n = proveedor.getName();
                    i = proveedor.getIdentificador();

                }
                etproveedor.setText(n);
                etproveedorcode.setText(i);
                break;
        }
    }

    private String getCurrentDate(String format) {
        Calendar c;
        SimpleDateFormat df;
        String formattedDate;
        //today
        c = Calendar.getInstance();
        df = new SimpleDateFormat(format);
        formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Opens DateTimeDialog in date mode; filtro tells which label the chosen value goes to.
     */
    private void SetDate(String filtro) {
        FragmentManager fm = getFragmentManager();
        DateTimeDialog dialogFragment = new DateTimeDialog();
        Bundle args = new Bundle();
        args.putBoolean("date", true);
        args.putString("filtro",filtro);
        // 15 days in milliseconds is 15 × 86,400,000 = 1,296,000,000; the value passed as "dias"
        // is twice that, 2,592,000,000 ms or 30 days, held in a long.
        long dias = 1296000000; // 15 dias
        args.putLong("dias", 2*dias);
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, "");
    }

    /**
     * Same dialog in hour mode; no day span is passed.
     */
    private void SetHour(String filtro) {
        FragmentManager fm = getFragmentManager();
        DateTimeDialog dialogFragment = new DateTimeDialog();
        Bundle args = new Bundle();
        args.putBoolean("date", false);
        args.putString("filtro",filtro);
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, "");
    }

    @Override
    public void onPossitiveButtonClick(String fecha,String componente) {
        // The case names match the filtro strings SetDate and SetHour pass, so each pick lands in
        // the label that opened it; an unknown name changes nothing.
        switch (componente){
            case "tvDateValue":
                tvDateValue.setText(fecha);
                break;
            case "tvDateValueFin":
                tvDateValueFin.setText(fecha);
                break;
            case "tvHoraValue":
                tvHoraValue.setText(fecha);
                break;
            case "tvHourValueFin":
                tvHourValueFin.setText(fecha);
                break;
        }
    }

    /**
     * Offline, the empty JSONArray makes AsyncData show only the locally stored expenses.
     */
    private void RefrescarGastos() {
        if (HelperApp.isOnline(this)) {
            // Dismisses any earlier search dialog so repeated presses don't stack dialogs.
            if (dialog != null) dialog.dismiss();
            dialog = new ProgressDialog(this);
            dialog.setTitle("Buscando gastos");
            dialog.setMessage("Espere por favor...");
            dialog.setCancelable(true);
            // Cancelling only hides the dialog; the request keeps going and its result still
            // reaches doStuff.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                }
            });
            dialog.show();
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            textView.setTypeface(new HelperApp(this).getFontText());

            // Sends user id, formatted range, cost-centre key and provider code; this activity is
            // passed as the listener, so the result comes back through doStuff with the tag given.
            new HelperSync(this).GetGastosFromVendedor(usuario.getidUsuario(), getFechaInicio(), getFechaFin(),getCentroGasto(),
                    etproveedorcode.getText().toString(),this, "btConsultarGasto_onClick");
        }
        else {
            doStuff("btConsultarGasto_onClick", new JSONArray());
        }
    }

    private String getFechaInicio(){
        // Joins date and hour and adds seconds, e.g. "dd/MM/yyyy" plus "HH:mm" plus ":00", then
        // rewrites it as "yyyy-MM-dd+HH:mm:ss", with "+" between date and time.
        return HelperApp.chengeFormattDate(tvDateValue.getText().toString()+" "+
                tvHoraValue.getText().toString()+":00","dd/MM/yyyy HH:mm:ss","yyyy-MM-dd+HH:mm:ss");
    }

    private String getFechaFin(){
        return HelperApp.chengeFormattDate(tvDateValueFin.getText().toString()+" "+
                tvHourValueFin.getText().toString()+":00","dd/MM/yyyy HH:mm:ss","yyyy-MM-dd+HH:mm:ss");
    }

    private String getCentroGasto(){
        // Returns the adapter key for the selected position; the key "-1" makes AsyncData's range
        // check accept any local expense.
        return adapterSpinnerCentroDeCosto.getKey(spinnerCentroDeCosto.getSelectedItemPosition());
    }


    //sincronizar
    @Override
    public void doStuff(String tag, JSONArray result) {
        // The tag is ignored; online results and the offline empty array take the same path.
        new AsyncData().execute(result);
    }

    /**
     * Parses and merges off the UI thread, then redraws on it in onPostExecute.
     */
    public class AsyncData extends AsyncTask<JSONArray, Void, Void> {
        private ProgressDialog dialogcargar;

        @Override
        protected void onPreExecute() {
            // Closes the search dialog from RefrescarGastos before showing the loading one.
            if (UsuarioGastosConsultar.this.dialog!= null) UsuarioGastosConsultar.this.dialog.dismiss();
            dialogcargar = new ProgressDialog(context);
            dialogcargar.setTitle("Cargando gastos");
            dialogcargar.setMessage("Espere por favor...");
            dialogcargar.setCancelable(true);
            dialogcargar.show();
        }

        @Override
        protected Void doInBackground(JSONArray... result) {
            expenseModelArrayList = new ArrayList<>();
            expenseModelArrayList.clear();
            for (int iCont = 0; iCont < result[0].length(); iCont++) {
                ExpenseModel pedido = null;
                String idpedido = "";
                String estado = "";
                try {
                    // Each element is read as a string and parsed as an object whose "json" field
                    // holds a serialized ExpenseModel, with "id" and "estado" beside it.
                    JSONObject json = new JSONObject(result[0].getString(iCont));
                    // A row whose "json" text is not valid JSON leaves pedido null and is skipped;
                    // a missing field throws, is logged, and skips the row too.
                    if (HelperApp.isJSONValid(json.getString("json"))) {
                        pedido = new Gson().fromJson(json.getString("json"), ExpenseModel.class);
                        idpedido = json.getString("id");
                        estado = json.getString("estado");
                    }
                } catch (JSONException e) {
                    Log.i("SetPedidosOnDemand", "Error parseando JSON " + e.getMessage());
                }
                if (pedido != null) {
                    // The server's "estado" becomes the expense's enable value and "id" its id,
                    // taking the place of whatever the embedded JSON held.
                    pedido.setEnable(estado);
                    pedido.setId(idpedido);
                    expenseModelArrayList.add(pedido);
                }
            }
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            if (tmpList != null) tmpList.clear();
            tmpList = databaseHelper.GetGastossFromUsuario(usuario);
            String centrocosto  = getCentroGasto();
            // Both range bounds are parsed so local expenses can be compared with them below.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateini = null, datefin =null;
            try {
                // The "+" between date and time is swapped for a space to match the formatter's
                // pattern.
                dateini = formatter.parse(getFechaInicio().replace("+"," "));
                datefin = formatter.parse(getFechaFin().replace("+"," "));
            } catch (ParseException e) {
                Log.e("UsuarioGastoConsulta","no se pudo obtener date de fecha ini y fin");
                e.printStackTrace();
            }
            for (int iCont = 0; tmpList!= null && iCont < tmpList.size(); iCont++) {
                // If either bound failed to parse, every local expense is added with enable "3"
                // and no filtering.
                if (dateini != null && datefin != null) {
                    // getDate is the key matched against the server rows; a local expense the
                    // server did not return is added with enable "3" whatever its cost centre or
                    // date.
                    if (!listConteins(expenseModelArrayList, tmpList.get(iCont).getDate())) {
                        tmpList.get(iCont).setEnable("3");
                        expenseModelArrayList.add(tmpList.get(iCont));
                    } else {
                        //borra pending data si coincide el id de respuesta del servidor con algún id local
                        if(databaseHelper.DeletePendingData(tmpList.get(iCont).getDate(),tmpList.get(iCont).getDate(),"EXP",false, tmpList.get(iCont).getEnable()) ==0) {
                            //revisar centro de costo y rango de fecha
                            try {
                                // Local expense dates use "yyyy/MM/dd HH:mm", a different pattern
                                // from the range bounds, so they need their own parser.
                                Date date = new SimpleDateFormat("yyyy/MM/dd HH:mm").parse(tmpList.get(iCont).getFechaGasto());
                                // The start bound is exclusive and the end inclusive: with a range
                                // from 08:00 to 18:00 on one day, an expense at 08:00 gives
                                // compareTo 0 and is left out, while one at 18:00 is kept.
                                // Cost-centre key "-1" keeps any local expense whatever its date.
                                if ((tmpList.get(iCont).getCentroGastos().equals(centrocosto) && dateini.compareTo(date) < 0 && datefin.compareTo(date) >= 0)||centrocosto.equals("-1")){
                                    tmpList.get(iCont).setEnable("3");
                                    expenseModelArrayList.add(tmpList.get(iCont));
                                }
                            } catch (ParseException e) {
                                Log.e("UsuarioGastoConsulta","no se pudieron compara fechas");
                                e.printStackTrace();
                            }
                        }
                    }
                }else{
                    tmpList.get(iCont).setEnable("3");
                    expenseModelArrayList.add(tmpList.get(iCont));
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (dialogcargar != null) dialogcargar.dismiss();
            // Runs on the UI thread after merging, so the new adapter sees the complete list.
            RefreshData();
        }
    }

    /**
     * Linear scan comparing each item's getDate with the given key; true on the first match.
     */
    private boolean listConteins(ArrayList<ExpenseModel> list, String name){
        for (ExpenseModel p1: list){
            if (p1.getDate().equals(name))
                return true;
        }
        return false;
    }


    private void SetBack(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Consultar Gastos");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UsuarioGastosConsultar.this.finish();
            }
        });
    }

    private RecyclerView recycler;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager lManager;
    private Context context;

    /**
     * Each call builds a new ExpenseAdapter over the current list; swapAdapter with true drops the
     * views already created so rows are rebuilt from the new data.
     */
    public void RefreshData() {
        recycler = (RecyclerView) findViewById(R.id.reciclador);
        recycler.setHasFixedSize(true);
        lManager = new LinearLayoutManager(getApplicationContext());
        recycler.setLayoutManager(lManager);
        adapter = null;
        adapter = new ExpenseAdapter(expenseModelArrayList, UsuarioGastosConsultar.this);
        recycler.swapAdapter(adapter, true);

    }

    @Override
    public void onNegativeButtonClick() {

    }

    @Override
    public void onPossitiveButtonClick(String opcion, ExpenseModel gasto) {
        HelperApp helperApp = new HelperApp(this);
        switch (opcion) {
            case "Editar":
                // Editing goes to UsuarioGastosGenerar with this layout as "from" and the
                // expense's enable value, so that screen knows where it came from and the
                // expense's state.
                Intent intent = new Intent(this, UsuarioGastosGenerar.class);
                intent.putExtra("usuario", usuario);
                intent.putExtra("gasto", gasto);
                intent.putExtra("from", R.layout.activity_usuario_gastos_consultar);
                intent.putExtra("enable", gasto.getEnable());
                intent.putExtra("mode", "Editar");
                startActivity(intent);

                break;
            case "Borrar":
                String json = new HelperApp(getApplicationContext()).convertToJson(gasto);
                // Sends a delete through HelperSync with the expense as JSON, and drops it from
                // the shown list without waiting for the outcome.
                new HelperSync(this).SendExpense(gasto, "Borrar",json);
                expenseModelArrayList.remove(gasto);
                break;
            case "Enviar":
                // "Enviar" needs a connection; offline only a toast is shown and nothing is sent.
                if (HelperApp.isOnline(this)) {

                    json = new HelperApp(getApplicationContext()).convertToJson(gasto);
                    new HelperSync(this).SendExpense(gasto, "onlyServer",json);

                } else Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
                break;
            case "Detalle":
                showDetalles(gasto);

                break;
        }
        // Redraws after every option, so a "Borrar" removal shows at once.
        RefreshData();
    }

    /**
     * When a "Gasto pendientes" broadcast arrives, any "msj" extra is shown as an error dialog and
     * the query is run again with the current filters.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("msj")) {
                HelperApp.showDialogError(UsuarioGastosConsultar.this, intent.getStringExtra("msj"));
            }
            RefrescarGastos();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        // Registered in onResume and unregistered in onPause, so broadcasts are handled only while
        // the screen is in front.
        lbm.registerReceiver(broadcastReceiver, new IntentFilter("Gasto pendientes"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(broadcastReceiver);
    }



    /**
     * Builds a read-only detail view; codes for provider, payment form, voucher type, cost centre
     * and VAT rate are turned into display text by HelperApp.
     */
    public void showDetalles(ExpenseModel gasto){
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.detalle_gastos,null);

        byte[] img = gasto.getImageGasto();
        // The image view is filled only when the expense carries image bytes.
        if (img!=null) {
            Bitmap image = BitmapFactory.decodeByteArray(img, 0, img.length);
            ImageView imgv = (ImageView) v.findViewById(R.id.image);
            imgv.setImageBitmap(image);
        }

        HelperApp helperApp = new HelperApp(this);

        TextView vproveedor = (TextView) v.findViewById(R.id.vproveedor);
        TextView vformapago = (TextView) v.findViewById(R.id.vformapago);
        TextView vcomprobante = (TextView) v.findViewById(R.id.vcomprobante);
        TextView vnrocomprobante = (TextView) v.findViewById(R.id.vnrocomprobante);
        TextView vcomentario = (TextView) v.findViewById(R.id.vcomentario);
        TextView vcentrogasto = (TextView) v.findViewById(R.id.vcentrogasto);

        TextView vimportenetosiniva = (TextView) v.findViewById(R.id.vimportenetosiniva);
        TextView valicuotaiva = (TextView) v.findViewById(R.id.valicuotaiva);
        TextView vimporteiva = (TextView) v.findViewById(R.id.vimporteiva);

        TextView vimportenogravado = (TextView) v.findViewById(R.id.vimportenogravado);
        TextView vtotal = (TextView) v.findViewById(R.id.vtotal);
        TextView vfechagasto = (TextView) v.findViewById(R.id.vfechagasto);

        vproveedor.setText(helperApp.GetProveedor(gasto.getProveedor()));
        vformapago.setText(helperApp.GetFormaPago(gasto.getFormapago()));
        vcomprobante.setText(helperApp.GetTipoComprobante(gasto.getTipoComprobante()));
        vnrocomprobante.setText(gasto.getNroComprobante());
        // Optional text fields fall back to "" when null.
        vcomentario.setText(gasto.getComment() == null ? "" : gasto.getComment());
        vcentrogasto.setText(helperApp.GetCentrodecosto(gasto.getCentroGastos()));

        vimportenetosiniva.setText(gasto.getImporteNetoSinIva() == null ? "" : gasto.getImporteNetoSinIva());
        valicuotaiva.setText(helperApp.GetAlicuotaIva(gasto.getAlicuotaDelIva() == null ? "" : gasto.getAlicuotaDelIva()));
        vimporteiva.setText(gasto.getImporteDelIva() == null ? "" : gasto.getImporteDelIva());

        vimportenogravado.setText(gasto.getImporteNoGravado() == null ? "" : gasto.getImporteNoGravado());
        vtotal.setText(gasto.getMonto());
        vfechagasto.setText(gasto.getFechaGasto());


        AlertDialog.Builder builder;
        // On API 21 and above the Material light alert theme is used; older versions get the
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setView(v)
                .setTitle("DETALLES DEL GASTO")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
        // sin mensaje el dialogo no tiene vista de mensaje
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setTypeface(new HelperApp(this).getFontText());
        }

    }
}
