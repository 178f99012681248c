/*
 * Shows one client's receipts in a list and lets the user filter them by date and open, edit, send
 * or delete each one. The first list arrives in the launching Intent. A local "Recibos pendientes"
 * broadcast triggers a reload: when online, HelperSync fetches the client's receipts, then doStuff
 * and SetRecibosOnDemand merge them with pending local records from DatabaseHelper. recibos always
 * holds the full list and itemsFilter the shown subset, and every redraw goes through RefreshData.
 * Date bounds live in fechadesde and fechahasta, set either by the presets in showDialogFechas or
 * by the ComprobantesFiltro callback, and opcionPositiva applies them.
 */
package rennovo.lf;

import adaptadores.ReciboAdapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;

import dialogos.ComprobantesFiltro;
import dialogos.GenericDialog;
import dialogos.ReciboDialogo;

import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import modelos.ClienteModel;
import modelos.ReciboModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four listener interfaces, so there are two onPossitiveButtonClick overloads: the
 * (String, ReciboModel) one comes from ReciboDialogo row actions, and the (ArrayList, boolean) one
 * comes from the ComprobantesFiltro custom date dialog.
 */
public class ClienteConsultarRecibosActivity extends AppCompatActivity implements ReciboDialogo.OnReciboDialogoListener, HelperSync.AsyncOrderListener, View.OnClickListener, ComprobantesFiltro.OnCustomDialogListener {

	private static String TAG = "ClienteConsultarRecibos";
	private ClienteModel cliente;
	/**
	 * Full, unfiltered list. SetRecibosOnDemand replaces it with a new list, and every date filter
	 * starts from it rather than from the previous subset.
	 */
	private ArrayList<ReciboModel> recibos;
	private RecyclerView recycler;
	private RecyclerView.Adapter adapter;
	private RecyclerView.LayoutManager lManager;
	private UsuarioModel usuario;
	private TextView estado;
	private MenuItem action_filtro;
	private ProgressDialog dialog;
	/**
	 * Filter bounds start empty in onCreate. The Personalizado option reads them back to prefill
	 * the custom dialog, and filterDate parses them.
	 */
	private String fechadesde, fechahasta;

	private com.github.clans.fab.FloatingActionMenu actionMenu;
	private com.github.clans.fab.FloatingActionButton floatingfiltercancel, floatingfilter;
	private com.github.clans.fab.FloatingActionButton floatingalphabetic, floatingnumeric;
	Toolbar toolbar;
	/**
	 * Subset currently on screen after a filter; clearing the filter points it back at recibos
	 * itself.
	 */
	ArrayList<ReciboModel> itemsFilter;
	private TextView quitarfiltros;

	/**
	 * Registered only between onResume and onPause, so broadcasts sent while the screen is paused
	 * are not seen. An optional "msj" extra is shown as an error dialog, and a reload follows
	 * either way.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("msj"))
				HelperApp.showDialogError(ClienteConsultarRecibosActivity.this, intent.getStringExtra("msj"));
			ClienteConsultarRecibosActivity.this.buscarRecibosOnDemand();
		}
	};

	/**
	 * Finishes this screen and returns to Main with CLEAR_TOP, passing the current usuario along.
	 */
	public void Home(){
		finish();
		Intent intent = new Intent(getApplicationContext(), Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("usuario", usuario);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_recibo_consulta, menu);
		action_filtro = menu.findItem(R.id.action_filtro);
		MenuItem miCC = menu.findItem(R.id.action_cuentacorriente);
		// The current-account entry appears only when the user has that permission; usuario must
		// already be set from the Intent in onCreate.
		miCC.setVisible(usuario.getPermisos().isP_eclientes_cuentacorriente());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		switch (id){
			case R.id.action_home:
				Home();
				break;
			// Shows the floating menu and opens it; the toggle listener in onCreate hides it again
			// once it closes.
			case R.id.action_filtro:
				actionMenu.setVisibility(View.VISIBLE);
				actionMenu.open(true);
				break;
			case R.id.action_cuentacorriente:
				Intent intent = new Intent(ClienteConsultarRecibosActivity.this, EclientesCuentaCorriente.class);
				intent.putExtra("cliente", cliente);
				intent.putExtra("usuario", usuario);
				startActivity(intent);
				break;
		}
		// Every case falls through to the superclass result instead of returning true itself.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cliente_crecibo_act);

		// Phones are locked to portrait; tablets, per the isTablet resource, may rotate.
		if (!getResources().getBoolean(R.bool.isTablet))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		this.SetBack();
		Intent i = getIntent();
		cliente = i.getParcelableExtra("cliente");
		usuario = i.getParcelableExtra("usuario");
		// The Intent must carry a non-null list, because the itemsFilter copy below dereferences
		// it.
		recibos = i.getParcelableArrayListExtra("recibos");
		fechadesde = "";
		fechahasta = "";

		actionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
		estado = (TextView) findViewById(R.id.estado);
		floatingalphabetic = (FloatingActionButton) findViewById(R.id.sort_alphabetic);
		floatingnumeric = (FloatingActionButton) findViewById(R.id.sort_numeric);
		floatingfilter = (FloatingActionButton) findViewById(R.id.filter);
		floatingfiltercancel = (FloatingActionButton) findViewById(R.id.filter4);

		FloatingActionButton floatingfilterStock = (FloatingActionButton) findViewById(R.id.filter_stock);

		// The floating menu layout is shared, so only the date filter and clear-filter buttons
		// stay visible here.
		floatingfilter.setLabelText("Filtrar por fecha");
		floatingfilterStock.setVisibility(View.GONE);
		floatingalphabetic.setVisibility(View.GONE);
		floatingnumeric.setVisibility(View.GONE);
		findViewById(R.id.filter6).setVisibility(View.GONE);

		floatingfilter.setOnClickListener(this);
		floatingfiltercancel.setOnClickListener(this);

		actionMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
			@Override
			public void onMenuToggle(boolean opened) {
				// Closing the menu hides it entirely, so it comes back only through the toolbar
				// filter item.
				if (!opened)
					actionMenu.setVisibility(View.GONE);
			}
		});

		quitarfiltros = (TextView) findViewById(R.id.quitarfiltros);
		quitarfiltros.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onNegativeButtonClickFilteraux();
			}
		});

		recycler = (RecyclerView) findViewById(R.id.reciclador);
		recycler.setHasFixedSize(true);

		lManager = new LinearLayoutManager(this);
		recycler.setLayoutManager(lManager);

		recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Scrolling collapses the floating menu and hides its button; onScrollStateChanged
				// shows the button again once the list comes to rest.
				if (dy > 0 || dy < 0 && actionMenu.isShown())
					actionMenu.hideMenuButton(true);
				actionMenu.close(true);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE)
					actionMenu.showMenuButton(true);
				super.onScrollStateChanged(recyclerView, newState);
			}
		});

		// Filtering starts from a separate copy of the initial list, and the first draw shows
		// every receipt.
		itemsFilter = new ArrayList<>(recibos);
		RefreshData(recibos);

		android.support.design.widget.FloatingActionButton fab = (android.support.design.widget.FloatingActionButton) findViewById(R.id.fab);
		final Activity activity = this;
		// The help button opens GenericDialog's ConsultaChequesAyuda help dialog.
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new GenericDialog(activity).ConsultaChequesAyuda();
			}
		});
	}

	/**
	 * Installs the toolbar as the action bar with the title "Recibos"; its back arrow just
	 * finishes this activity.
	 */
	private void SetBack(){
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Recibos");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClienteConsultarRecibosActivity.this.finish();
			}
		});
	}

	/**
	 * Runs a row action chosen in ReciboDialogo. It always ends with RefreshData(recibos), which
	 * shows the full list and hides the filter notice, even if a filter was active.
	 */
	@Override
	public void onPossitiveButtonClick(String opcion, ReciboModel recibo) {
		String json;
		new HelperApp<>(this);
		switch(opcion){
			case "Borrar":
				// Receipts marked "3" are the local ones added by SetRecibosOnDemand. They are
				// deleted from the local pending data by their date, with a green or red
				// notification depending on whether any rows were removed.
				if (recibo.getEnable().equals("3")) {
					int idBorrado = DatabaseHelper.getInstance(getBaseContext()).DeletePendingData(recibo.getFechaRecibo(), "", "REC", true,recibo.getEnable());
					// The notification id is the current time in seconds, reduced modulo
					// Integer.MAX_VALUE so it fits an int, so deletions in different seconds get
					// separate notifications.
					int idNumber = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
					String title = "Recibo";
					if (idBorrado > 0) {
						HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Borrado", recibo.getFechaRecibo()), idNumber, R.color.noti_verde);
						recibos.remove(recibo);
					} else
						HelperApp.showNotification(getApplicationContext(), title, String.format("%s | Error al borrar", recibo.getFechaRecibo()), idNumber, R.color.noti_rojo);
				} else {
					// Other receipts are sent to the server as JSON with the "Borrar" action and
					// removed from the list at once, without waiting for the reply.
					json = new HelperApp<>(getApplicationContext()).convertToJson(recibo);
					new HelperSync(this).SendRecibo(recibo, "Borrar", json);
					recibos.remove(recibo);
				}
				break;
			case "Editar":
				// Editing passes this layout id as "from" and the receipt's enable state to the
				// generation screen.
				Intent intent = new Intent(ClienteConsultarRecibosActivity.this, ClienteGeneracionReciboActivity.class);
				intent.putExtra("usuario", usuario);
				intent.putExtra("recibo", recibo);
				intent.putExtra("from", R.layout.cliente_crecibo_act);
				intent.putExtra("enable", recibo.getEnable());
				startActivity(intent);
				break;
			case "Enviar":
				// Sending goes to the server only ("onlyServer") and needs a connection; offline,
				// only a toast is shown.
				if (HelperApp.isOnline(this)) {
					json = new HelperApp<>(getApplicationContext()).convertToJson(recibo);
					new HelperSync(this).SendRecibo(recibo, "onlyServer", json);
				} else {
					Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_LONG).show();
				}
				break;
			case "Detalle":
				// Sharing is offered unless the receipt is a local one marked "3".
				boolean eliminable = (!recibo.getEnable().equals("3"));
				intent = new Intent(ClienteConsultarRecibosActivity.this, ReciboPreview.class);
				intent.putExtra("usuario", usuario);
				intent.putExtra("recibo", recibo);
				intent.putExtra("recibos", recibos);
				intent.putExtra("from", R.layout.cliente_crecibo_act);
				intent.putExtra("share", eliminable);
				intent.putExtra("home", false);
				startActivity(intent);
				break;

		}
		RefreshData(recibos);
	}

	@Override
	public void onNegativeButtonClick() {

	}


	/**
	 * Builds a fresh adapter on every call instead of notifying the old one. The counter reads "1
	 * Recibo" for exactly one item and, for example, "0 Recibos" or "4 Recibos" otherwise. It also
	 * hides quitarfiltros, so callers with an active filter call activateFilter afterwards.
	 */
	public void RefreshData(ArrayList<ReciboModel> items) {
		adapter = new ReciboAdapter(items, ClienteConsultarRecibosActivity.this);
		recycler.setAdapter(adapter);
		estado.setText(new StringBuilder().append(items.size()).append(items.size() == 1 ?  " Recibo" :  " Recibos").toString());
		quitarfiltros.setVisibility(View.GONE);
	}

	@Override
	public void onResume(){
		super.onResume();
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		// The action string must match the one the sender broadcasts exactly.
		manager.registerReceiver(broadcastReceiver, new IntentFilter("Recibos pendientes"));
	}

	@Override
	public void onPause(){
		super.onPause();
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Online, it replaces any open progress dialog and starts an asynchronous request whose result
	 * comes back through doStuff with the "buscar_recibos" tag. Offline, it calls doStuff directly
	 * with a null result, so only local pending records are listed.
	 */
	public void buscarRecibosOnDemand(){
		if (HelperApp.isOnline(this)){
			if(dialog != null){
				dialog.dismiss();
			}
			dialog = new ProgressDialog(this);
			dialog.setTitle("Buscando recibos");
			dialog.setMessage("Espere por favor...");
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			dialog.show();
			new HelperSync(this).GetLastRecibosFromClientes(cliente.getIdentificador(), cliente.getIdweb(), this, "buscar_recibos");
		}else{
			doStuff("buscar_recibos", null);
		}
	}

	/**
	 * Closes the progress dialog. With no receipts it shows the SinInfo dialog and leaves the
	 * screen as it was, even though recibos has already been replaced by the empty list.
	 */
	@Override
	public void doStuff(String tag, JSONArray result) {
		if (tag == "buscar_recibos"){
			boolean hasResults = SetRecibosOnDemand(result);
			if(dialog != null){
				dialog.dismiss();
			}
			if(!hasResults){
				new GenericDialog(this).SinInfo(cliente.getName(), "recibos", usuario.getRol());
			}else{
				RefreshData(recibos);
			}
		}
	}

	/**
	 * Each array element is a string holding an object with "json", "id" and "estado" keys.
	 * Elements whose "json" is invalid, or that throw JSONException, are skipped. Then each local
	 * pending record is matched by date against the server list: unmatched records are added with
	 * enable "3"; matched ones have their pending data deleted, and only if that deletes nothing
	 * is the local copy also added as "3". For example, server {A,B} and local {B,C} give A, B,
	 * C(3), plus B(3) if B's delete returns 0.
	 */
	private boolean SetRecibosOnDemand(JSONArray result){
		ArrayList<ReciboModel> ReciboList = new ArrayList<>();
		ReciboModel recibo = null;
		if(result != null){
			for (int iCont = 0; iCont < result.length(); iCont++) {
				recibo = null;
				String idRecibo = "";
				String estadoRecibo = "";
				try{
					// The element string is re-parsed for every key it reads.
					if(HelperApp.isJSONValid(new JSONObject(result.getString(iCont)).getString("json"))){
						recibo = new ReciboModel();
						recibo = new Gson().fromJson((new JSONObject(result.getString(iCont))).getString("json"), ReciboModel.class);
						idRecibo = (new JSONObject(result.getString(iCont))).getString("id");
						estadoRecibo = (new JSONObject(result.getString(iCont))).getString("estado");
					}
				}catch(JSONException e) {
					Log.i(TAG, "Error parseando JSON " + e.getMessage());
				}
				// The server's "estado" overwrites the receipt's enable value, and its "id"
				// becomes the receipt id.
				if (recibo != null){
					recibo.setEnable(estadoRecibo);
					recibo.setId(idRecibo);
					ReciboList.add(recibo);
				}
			}
		}
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(this);
		ArrayList<ReciboModel> tmpList = databaseHelper.GetRecibosFromClient(cliente);
		for (int iCont = 0; tmpList != null && iCont < tmpList.size(); iCont++) {
			if (listConteins(ReciboList, tmpList.get(iCont).getFechaRecibo())) {
				if (databaseHelper.DeletePendingData(tmpList.get(iCont).getFechaRecibo(), tmpList.get(iCont).getFechaRecibo(), "REC", false, tmpList.get(iCont).getEnable()) == 0) {
					tmpList.get(iCont).setEnable("3");
					ReciboList.add(tmpList.get(iCont));
				}
			} else {
				tmpList.get(iCont).setEnable("3");
				ReciboList.add(tmpList.get(iCont));
			}
		}
		Log.i(TAG, "Recibos actualizados");
		// Replaces the full list; true when either the server or the local database supplied at
		// least one receipt.
		recibos = ReciboList;
		return ReciboList.size() > 0;
	}

	/**
	 * Receipt date is the identity key here. Any exception while comparing an item, such as a null
	 * date, just skips that item.
	 */
	private boolean listConteins(ArrayList<ReciboModel> list, String name) {
		for (ReciboModel item : list) {
			try{
				if (item.getFechaRecibo().equals(name))
					return true;
			} catch (Exception e) {
				continue;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on back and still passes the event on to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears the date filter: shows the whole recibos list, resets the counter and icons, and
	 * restores the filter button's accent colour.
	 */
	public void onNegativeButtonClickFilteraux(){
		itemsFilter = recibos;
		RefreshData(itemsFilter);
		activateFilter(false, recibos.size());
		floatingfilter.setColorNormalResId(R.color.colorAccent);
	}

	/**
	 * Switches the floating menu colour, the " | Filtros Activos" counter suffix, the
	 * quitarfiltros notice and the toolbar icon together. action_filtro is set only in
	 * onCreateOptionsMenu, so this relies on the menu having been created.
	 */
	public void activateFilter(boolean activate, int size) {
		if (activate) {
			actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
			estado.setText(new StringBuilder().append(size).append(size == 1 ?  " Recibo" :  " Recibos").append(" | Filtros Activos").toString());
			quitarfiltros.setVisibility(View.VISIBLE);
			action_filtro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
		} else {
			actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
			estado.setText(new StringBuilder().append(size).append(size == 1 ?  " Recibo" :  " Recibos").toString());
			quitarfiltros.setVisibility(View.GONE);
			action_filtro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
		}
	}

	@Override
	public void onPossitiveButtonClick(ArrayList<Object> result, boolean isAction) {
		// The custom dialog returns start and end dates in dd/MM/yyyy at indexes 0 and 1; they are
		// stored as yyyy-MM-dd for filterDate.
		String filtroFechaInicio = result.get(0).toString();
		String filtroFechaFin = result.get(1).toString();
		fechadesde = HelperApp.chengeFormattDate(filtroFechaInicio, "dd/MM/yyyy", "yyyy-MM-dd");
		fechahasta = HelperApp.chengeFormattDate(filtroFechaFin, "dd/MM/yyyy", "yyyy-MM-dd");
		opcionPositiva();
	}
	/**
	 * Always filters the full recibos list, so successive filters replace each other instead of
	 * stacking.
	 */
	public void opcionPositiva(){
		floatingfilter.setColorNormalResId(R.color.colorPrimary);
		itemsFilter = filterDate(recibos);
		RefreshData(itemsFilter);
		recycler.scrollToPosition(0);
		activateFilter(true, itemsFilter.size());
	}

	@Override
	public void onClick(View view) {
		actionMenu.close(true);
		switch (view.getId()) {
			case R.id.filter:
				showDialogFechas();
				break;
			case R.id.filter4:
				onNegativeButtonClickFilteraux();
				break;
		}
	}

	@Override
	public void onNegativeButtonClick(boolean isAction) {

	}

	public void showDialogFechas() {

		// The order of these options fixes the indexes 0 to 4 used by the switch below.
		final String[] arrayOptions = {getString(R.string.dialog_opcion_fecha_hoy),
				getString(R.string.dialog_opcion_fecha_semana),
				getString(R.string.dialog_opcion_fecha_mes),
				getString(R.string.dialog_opcion_fecha_dias),
				getString(R.string.dialog_opcion_fecha_personalizado)};

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new android.view.ContextThemeWrapper(this, R.style.AppTheme));//creación del builder
		alertDialogBuilder
				.setTitle("FILTRO DE FECHAS")
				.setItems(arrayOptions, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichSup) {
						boolean personalizado = false;
						final String currentdate = HelperApp.getCurrentDate("yyyy-MM-dd HH:mm:ss");
						switch (whichSup) {
							case 0://Hoy
								fechadesde = HelperApp.sumorestDiasFecha(currentdate, 0);
								fechahasta = HelperApp.sumorestDiasFecha(currentdate, 0);
								break;
							case 1://Semana
								// Five days back through today spans six calendar days; the 30-day
								// option goes 29 days back so that, with today, it spans exactly
								// 30.
								fechadesde = HelperApp.sumorestDiasFecha(currentdate, -5);
								fechahasta = HelperApp.sumorestDiasFecha(currentdate, 0);
								break;
							case 2://Mes
								String anio = currentdate.split("-")[0];
								String mes = currentdate.split("-")[1];
								// Builds the first day of the current month from the first two
								// dash-separated fields of the current date.
								fechadesde = anio + "-" + mes + "-01 00:00:00";
								fechahasta = HelperApp.sumorestDiasFecha(currentdate, 0);
								break;
							case 3://Ultimos 30 dias
								fechadesde = HelperApp.sumorestDiasFecha(currentdate, -29);
								fechahasta = HelperApp.sumorestDiasFecha(currentdate, 0);
								break;
							case 4://Personalizado

								// Prefills the custom dialog with the current bounds, converted to
								// dd/MM/yyyy once they hold a dash; on first use both are empty
								// strings. The chosen range returns through
								// onPossitiveButtonClick(ArrayList, boolean).
								String fdesde = fechadesde.split(" ")[0];
								String fhasta = fechahasta.split(" ")[0];
								if(fechadesde.contains("-")){
									fdesde= HelperApp.chengeFormattDate(fechadesde, "yyyy-MM-dd", "dd/MM/yyyy");
									fhasta = HelperApp.chengeFormattDate(fechahasta, "yyyy-MM-dd", "dd/MM/yyyy");
								}
								FragmentManager fm = getFragmentManager();
								ComprobantesFiltro dialogFragment = new ComprobantesFiltro();
								Bundle args = new Bundle();
								args.putString("title", "Filtros por Fecha");
								args.putString("fecha_inicio", fdesde);
								args.putString("fecha_fin", fhasta);
								args.putString("condicion_venta", "");
								dialogFragment.setArguments(args);
								dialogFragment.show(fm, "");
								personalizado = true;
								break;
						}
						// Preset options apply immediately; the custom option waits for its own
						// dialog's callback.
						if (!personalizado)
							opcionPositiva();
					}
				})
				.setCancelable(false)
				.setPositiveButton("CANCELAR", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})
				.setNeutralButton("Quitar Filtro", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						onNegativeButtonClickFilteraux();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setOnShowListener( new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// The buttons exist only once the dialog is shown, so the neutral button is
				// coloured red in the show listener.
				alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.RED);
			}
		});
		alertDialog.show();
	}

	/**
	 * Converts each receipt date from "dd-MM-yyyy HH:mm:ss" to a day string and keeps the receipts
	 * inside the bounds. A receipt that fails to parse is logged and dropped, and a ParseException
	 * on a bound drops every receipt.
	 */
	public ArrayList<ReciboModel> filterDate(List<ReciboModel> lista) {
		// parse(String) reads only as much text as the pattern needs, so bounds with a trailing
		// time part still parse to their day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

		ArrayList<ReciboModel> listret = new ArrayList<>();
		String d;
		for(ReciboModel o: lista) {
			try {
				d = HelperApp.chengeFormattDate(o.getFechaRecibo(), "dd-MM-yyyy HH:mm:ss", "yyyy-MM-dd");
				// Both bounds are inclusive, and a receipt passes when its day is on or after
				// fechadesde and on or before fechahasta. The preset options therefore set
				// fechahasta to today, and "Hoy" sets fechadesde to today, so that only today's
				// receipts pass.
				if(dateFormat.parse(d).compareTo(dateFormat.parse(fechadesde))>=0 && dateFormat.parse(fechahasta).compareTo(dateFormat.parse(d))>=0){
					listret.add(o);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return listret;
	}
}
