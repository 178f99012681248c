package rennovo.lf;

import adaptadores.ProductAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionMenu;
import dialogos.SimpleListStringDialog;
import helper.HelperApp;
import helper.HelperSync;
import helper.Paginate;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.PresupuestoModel;
import modelos.ProductMinModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

/**
 * Wizard step that builds a budget from a paginated product list. Active filters are tracked as
 * string codes in filtros: "1" search, "2" stock, "4" star, "5" most ordered.
 */
public class Wizard_presupuesto_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener, View.OnClickListener, Paginate.Callbacks, HelperSync.AsyncOrderListener {

    AlertDialog dialog;

    /**
     * This list is static, so it belongs to the class rather than to one activity instance.
     */
    public static ArrayList<ProductModel> OrderItems;
    private UsuarioModel usuario;
    private ClienteModel cliente;
    private PresupuestoModel orderList;
    private Menu menu;
    private SearchView searchView;

    private MenuItem item_count;
    private LayerDrawable iconbadge;

    private MenuItem itemsearch;


    private FloatingActionMenu actionMenu;
    private com.github.clans.fab.FloatingActionButton floatingalphabetic;
    private com.github.clans.fab.FloatingActionButton floatingnumeric;
    private com.github.clans.fab.FloatingActionButton floatingfilterstock;
    private MenuItem action_barcode;
    private MenuItem action_volcado;
    private MenuItem action_visual;
    private MenuItem action_filtro;
    private ProductAdapter adapter;
    private TextView quitarfiltros;
    private TextView quitarultimo;

    private TextView estado;
    private List<ProductModel> beforItemsClick;
    public String modo = "";
    public int contador_item = 0;

    private ArrayList<String> filtros;
    private boolean estrella;
    private boolean maspedidos;

    private List<String> rubros;
    private List<String> rubros_checkeds;
    private boolean allrubroscheckeds = false;

    private List<String> subrubros;
    private List<String> subrubros_checkeds;
    private boolean allsubrubroscheckeds = false;

    private List<String> especie;
    private List<String> especie_checkes;
    private boolean allespeciescheckeds = false;

    private List<String> subespecie;
    private List<String> subespecies_checkes;
    private boolean allsubespeciescheckeds = false;

    private boolean filterallcancel = false;
    private int number_stock = 0;
    private int issearchfilter = 0; // 0 sin búsqueda, 1 buscando, 2 filtro por stock

    private boolean bol_showadd = true;
    private int isrubrofilter = 0;
    private int TOTALPRODUCT = 0;
    private String query = "";
    private boolean withstock = false;
    private boolean lastfilter = true;
    private int LIMITEDESDE = 0;

    private String r, sr, s, ss;


    private void showInfo(){
        AlertDialog.Builder dialogo1;
        // The Material dialog theme is used only on API 21 and up.
        if (Build.VERSION.SDK_INT >= 21)
            dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            dialogo1 = new AlertDialog.Builder(this);
        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Información", 0));
        dialogo1.setIcon(R.mipmap.ic_info_outline_black_24dp);
        dialogo1.setMessage("Guía de uso:\n\n\n- Para acceder a la opción de búsqueda utilice el icono con forma de lupa, ubicado en la parte superior derecha.\nLos criterios de búsqueda pueden ser: por código o nombre.\n\n- Para añadir una unidad al producto, tocar sobre el mismo\n\n- Para añadir mas de una unidad al producto, mantener presionado sobre el mismo. Luego el producto quedará añadido al presupuesto automáticamente.\nSi el producto ya esta añadio al presupuesto se podrá elegir entre agregar un nuevo producto, similar al seleccionado, o modificar su cantidad o si posee los permisos adecuados podrá modificar el precio.\n\n- Para añadir el producto al presupuesto, deslizar hacía la derecha.\n\n- Para descartar un producto, deslizar hacia la izquierda.\n\n- Para ordenar los items alfabéticamente y por código, utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para filtrar los items por stock utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para filtrar los items por "+r+" y "+sr+" utilizar el botón de menú ubicado en la parte inferior izquierda.\n\n- Para visualiar todos los productos agregados al presupuesto, presione sobre la cantidad de items que figura en la parte superior derecha. También se mostrán los productos a los cuales se les cambió la cantidad.\nPresione nuevamente para visualizar la lista original.\n\n- Si posee los permisos adecuados, podrá modificar los descuentos manteniendo presionado sobre un item hasta que aparezca la ventana para cargar los mismos.");
        dialogo1.setCancelable(false);
        dialogo1.setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo1, int id) {
            }
        });
        AlertDialog dialog = dialogo1.create();
        // The message view exists only after show(), so its typeface can be set only after this
        // call.
        dialog.show();
		((TextView)dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_producto, menu);

        itemsearch = menu.findItem(R.id.action_search);
        item_count = menu.findItem(R.id.item_count);
		// The item_count icon must be a LayerDrawable or this cast throws. setCount runs after
		// iconbadge is assigned.
		iconbadge = (LayerDrawable)item_count.getIcon();
        action_barcode = menu.findItem(R.id.action_barcode);
        action_volcado = menu.findItem(R.id.action_volcado);
		action_filtro = menu.findItem(R.id.action_filtro);

        action_barcode.setVisible(false);
        action_volcado.setVisible(false);
        menu.findItem(R.id.action_visual).setVisible(false);
		// usuario must already be set when the menu is built. The current-account item is visible
		// only with that permission.
		menu.findItem(R.id.action_cuentacorriente).setVisible(usuario.getPermisos().isP_eclientes_cuentacorriente());
		setCount();
        searchView = (SearchView) MenuItemCompat.getActionView(itemsearch);
        if (searchView != null) {
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				@Override
				public boolean onClose() {
					// Closing the search undoes what the debounced search set: it drops code "1"
					// from filtros and resets paging before reloading.
					issearchfilter = 0;
					filtros.remove("1");
					query = "";
					LIMITEDESDE = 0;
					TOTALPRODUCT = 0;
					new AsyncMapperProduct(Wizard_presupuesto_2_pro.this).execute(1);
					// Returning false lets SearchView carry on with its default collapse.
					return false;
				}
			});
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.action_filtro:
				actionMenu.setVisibility(View.VISIBLE);
				actionMenu.open(true);
				break;
			case R.id.action_cuentacorriente:
				Intent intent = new Intent(this, EclientesCuentaCorriente.class);
				intent.putExtra("cliente", cliente);
				intent.putExtra("usuario", usuario);
				startActivity(intent);
				break;
			case R.id.item_count:
				next();
				break;
			case R.id.action_barcode:
				showCodeBar();
				break;
			case R.id.action_volcado:
				showDialogVolcado();
				break;
			case R.id.action_agregados:
				showAdd();
		}
		// Every branch, handled or not, still returns the superclass result.
		return super.onOptionsItemSelected(item);
    }

	/**
	 * Toggles between the products already added and the list shown before. The current list is
	 * saved first so the second call can restore it. OrderItems is passed as a copy, so changes to
	 * the displayed list leave OrderItems itself alone.
	 */
	public void showAdd(){
		if (bol_showadd) {
			List<ProductModel> filteredModelList = adapter.getItems();
			beforItemsClick = new ArrayList<>(filteredModelList);
			itemsearch.setVisible(false);
			action_filtro.setVisible(false);
			estado.setVisibility(View.GONE);
			refresProducts(new ArrayList<>(OrderItems));
		}
		else{
			itemsearch.setVisible(true);
			estado.setVisibility(View.VISIBLE);
			action_filtro.setVisible(true);
			refresProducts(beforItemsClick);
		}
		bol_showadd = bol_showadd ? false : true;
	}

	@Override
	public void onClick(View v) {
		actionMenu.close(true);
		// Every menu action, including the sort toggles, needs a connection. Offline, only the
		// toast is shown, though the menu has already closed.
		if (HelperApp.isOnline(this))
		switch (v.getId()) {
			case R.id.filter_stock:
				// Paging state is reset so the reload starts from zero.
				LIMITEDESDE = 0;
				TOTALPRODUCT = 0;
				List<ProductModel> filteredModelList = new ArrayList<>();
				issearchfilter = 2;
				// Every tap of the stock button reaches this line, so the check keeps a single "2"
				// in filtros.
				if (!filtros.contains("2")) {
					filtros.add("2");
				}
				// Each tap cycles 0 -> 1 -> 2 -> 0: with stock, without stock, then off. The third
				// tap removes code "2" from filtros.
				switch (number_stock) {
					case 0:
						withstock = true;
						floatingfilterstock.setImageResource(R.mipmap.con_stock);
						floatingfilterstock.setColorNormalResId(R.color.colorPrimary);
						floatingfilterstock.setLabelText("Con stock");
						number_stock = 1;
						break;
					case 1:
						withstock = false;
						floatingfilterstock.setImageResource(R.mipmap.sin_stock);
						floatingfilterstock.setColorNormalResId(R.color.colorPrimary);
						floatingfilterstock.setLabelText("Sin stock");
						number_stock = 2;
						break;
					case 2:
						filtros.remove("2");
						floatingfilterstock.setImageResource(R.mipmap.con_stock);
						floatingfilterstock.setColorNormalResId(R.color.colorAccent);
						floatingfilterstock.setLabelText("Filtrar por stock");
						number_stock = 0;
						break;
				}
				new AsyncMapperProduct(this).execute(2);
				break;
			case R.id.filter:
				isrubrofilter = 0;
				SimpleListStringDialog dialogsimplelist = new SimpleListStringDialog();
				// The dialog gets a copy of the checked list, so its edits never reach
				// rubros_checkeds directly. isrubrofilter (0 to 3) marks which of the four lists
				// is being edited.
				dialogsimplelist.setArgumentos(2, "Filtros por "+r, r, this, rubros, new ArrayList<>(rubros_checkeds), allrubroscheckeds);
				dialogsimplelist.setCancelable(false);
				dialogsimplelist.show(getFragmentManager(), "Filtros por "+r);
				break;
			case R.id.filter2:
				isrubrofilter = 1;
				SimpleListStringDialog dialogsimplelist2 = new SimpleListStringDialog();
				dialogsimplelist2.setArgumentos(2, "Filtros por "+sr, sr, this, subrubros, new ArrayList<>(subrubros_checkeds), allsubrubroscheckeds);
				dialogsimplelist2.setCancelable(false);
				dialogsimplelist2.show(getFragmentManager(), "Filtros por "+sr);
				break;
			case R.id.filter3:
				isrubrofilter = 2;
				SimpleListStringDialog dialogsimplelist3 = new SimpleListStringDialog();
				dialogsimplelist3.setArgumentos(2, "Filtros por "+s, s, this, especie, new ArrayList<>(especie_checkes), allespeciescheckeds);
				dialogsimplelist3.setCancelable(false);
				dialogsimplelist3.show(getFragmentManager(), "Filtros por "+s);
				break;
			case R.id.filter5:
				isrubrofilter = 3;
				SimpleListStringDialog dialogsimplelist4 = new SimpleListStringDialog();
				dialogsimplelist4.setArgumentos(2, "Filtros por "+ss, ss, this, subespecie, new ArrayList<>(subespecies_checkes), allsubespeciescheckeds);
				dialogsimplelist4.setCancelable(false);
				dialogsimplelist4.show(getFragmentManager(), "Filtros por "+ss);
				break;
			case R.id.sort_alphabetic:
				LIMITEDESDE = 0;
				TOTALPRODUCT = 0;
				estrella = !estrella;
				if (estrella) {
					floatingalphabetic.setColorNormalResId(R.color.colorPrimary);
					floatingalphabetic.setImageResource(R.mipmap.star_on);
					filtros.add("4");
				} else {
					floatingalphabetic.setColorNormalResId(R.color.colorAccent);
					floatingalphabetic.setImageResource(R.mipmap.star_off);
					filtros.remove("4");
				}
				new AsyncMapperProduct(this).execute(1);
				break;
			case R.id.sort_numeric:
				LIMITEDESDE = 0;
				TOTALPRODUCT = 0;
				maspedidos = !maspedidos;
				if (maspedidos) {
					filtros.add("5");
					floatingnumeric.setColorNormalResId(R.color.colorPrimary);
				}else {
					filtros.remove("5");
					floatingnumeric.setColorNormalResId(R.color.colorAccent);
				}
				new AsyncMapperProduct(this).execute(1);
				break;
			case R.id.filter4:
				// activateFilter writes "Filtros Activos" only when filtros is non-empty.
				// Clear-all and remove-last therefore do nothing without active filters, and that
				// wording must stay in step with this check.
				if (estado.getText().toString().contains("Filtros Activos")) {
					LIMITEDESDE = 0;
					TOTALPRODUCT = 0;
					// The flag is true only for the duration of this call.
					filterallcancel = true;
					onNegativeButtonClickFilter(4);
					filterallcancel = false;
				}
				break;
			case R.id.filter6:
				if (estado.getText().toString().contains("Filtros Activos")) {
					quitarUltimoFiltro();
				}
				break;
		}else
			Toast.makeText(this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
	}

	public void activateFilter(){
		if (filtros.size() > 0){
            actionMenu.setMenuButtonColorNormalResId(R.color.colorPrimary);
            // For example, TOTALPRODUCT 1 gives "1 Producto | Filtros Activos", and 12 with no
            // filters gives "12 Productos".
            estado.setText(String.format("%s%s | Filtros Activos", TOTALPRODUCT, TOTALPRODUCT == 1 ? " Producto" : " Productos"));
            quitarfiltros.setVisibility(View.VISIBLE);
			action_filtro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter_active));
		}else {
            actionMenu.setMenuButtonColorNormalResId(R.color.colorAccent);
            estado.setText(String.format("%s%s", TOTALPRODUCT, TOTALPRODUCT == 1 ? " Producto" : " Productos"));
            quitarfiltros.setVisibility(View.GONE);
			action_filtro.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_action_filter));
		}
		// "Remove last" shows only while filters are active and lastfilter is false. lastfilter
		// starts true and is cleared after every call, so the first call always hides it.
		if (lastfilter || quitarfiltros.getVisibility() == View.GONE)
			quitarultimo.setVisibility(View.GONE);
		else
			quitarultimo.setVisibility(View.VISIBLE);
		lastfilter = false;
	}

	private void next(){
		actionMenu.close(true);
		// If the added-items view is showing, the previous list is restored before leaving.
		if (!bol_showadd){
			showAdd();
		}
		if (OrderItems.size() > 0) {
			boolean note = false;
			for (int iCont = 0; iCont < OrderItems.size(); iCont++) {
				String number = OrderItems.get(iCont).getNumber();
				String enable = OrderItems.get(iCont).getEnable();
				// number must be empty or parse as a float. An item counts when its number is
				// above 0 and enable is not "N", and one such item is enough to show the warning.
				if (!number.isEmpty() && Float.valueOf(number) > 0 && !enable.equals("N")){
					note = true;
					break;
				}
			}
			if (note) {
				AlertDialog.Builder dialogo1;
				if (Build.VERSION.SDK_INT >= 21)
					dialogo1 = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this, android.R.style.Theme_Material_Light_Dialog_Alert);
				else
					dialogo1 = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this);
				dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.dialog_pago_tit), 0));
				dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
				dialogo1.setMessage("Su presupuesto tiene productos sin confirmar.\n\n¿Desea continuar de todos modos?\n\nRecuerde deslizar el producto hacia la derecha para añadirlo al presupuesto.");
				dialogo1.setCancelable(false);
				dialogo1.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {
						pintarTodo();
						// The next step receives OrderItems as ProductMinModel parcelables, along
						// with cliente, usuario, the budget and modo, under request code 1.
						ArrayList<ProductMinModel> productsminmodel = new ArrayList<ProductMinModel>();
						for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
							productsminmodel.add(ProductModel.ConvertToProductMinModel(OrderItems.get(iCont)));
						}
						Intent intent = new Intent(Wizard_presupuesto_2_pro.this, Wizard_presupuesto_3_det.class);
						intent.putExtra("cliente", cliente);
						intent.putParcelableArrayListExtra("productos min", productsminmodel);
						intent.putExtra("usuario", usuario);
						intent.putExtra("presupuesto", orderList);
						intent.putExtra("mode", modo);
						startActivityForResult(intent, 1);
					}
				});
				dialogo1.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogo1, int id) {
					}
				});
				AlertDialog dialog = dialogo1.create();
				dialog.show();
				((TextView)dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
			} else {
				ArrayList<ProductMinModel> productsminmodel = new ArrayList<ProductMinModel>();
				for (int iCont = 0; OrderItems != null && iCont < OrderItems.size(); iCont++) {
					productsminmodel.add(ProductModel.ConvertToProductMinModel(OrderItems.get(iCont)));
				}
				Intent intent = new Intent(this, Wizard_presupuesto_3_det.class);
				intent.putExtra("cliente", cliente);
				intent.putParcelableArrayListExtra("productos min", productsminmodel);
				intent.putExtra("usuario", usuario);
				intent.putExtra("presupuesto", orderList);
				intent.putExtra("mode", modo);
				startActivityForResult(intent, 1);
			}
		}else{
            AlertDialog.Builder dialogo1;
            if (Build.VERSION.SDK_INT >= 21)
                dialogo1 = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                dialogo1 = new AlertDialog.Builder(Wizard_presupuesto_2_pro.this);
            dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, getString(R.string.dialog_pago_tit), 0));
            dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogo1.setMessage("Debe seleccionar al menos un producto. Recuerde deslizar el producto hacia la derecha para añadirlo al presupuesto.");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("De acuerdo", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                }
            });
            AlertDialog dialog = dialogo1.create();
            dialog.show();
			((TextView)dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
        }
	}

    private void back(){
        // The activity closes without asking only when nothing was added and contador_item is not
        // positive. Otherwise the user must confirm losing the entered data.
        if (OrderItems.size() <= 0 && contador_item <= 0) {
            this.finish();
        }else {
            AlertDialog.Builder dialogo1;
            if (Build.VERSION.SDK_INT >= 21)
                dialogo1 = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            else
                dialogo1 = new AlertDialog.Builder(this);
            dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this, "Atención", 0));
            dialogo1.setIcon(R.mipmap.ic_warning_black_24dp);
            dialogo1.setMessage("Al realizar esta acción, perderá todos los datos que ha ingresado. ¿Desea continuar de todos modos?");
            dialogo1.setCancelable(false);
            dialogo1.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                    finish();
                }
            });
            dialogo1.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo1, int id) {
                }
            });
            AlertDialog dialog = dialogo1.create();
            dialog.show();
			((TextView)dialog.findViewById(android.R.id.message)).setTypeface(new HelperApp(this).getFontText());
        }
    }


	Handler mHandler = new Handler();

    @Override
    public boolean onQueryTextChange(final String query) {
        this.query = query;
        // Each keystroke cancels the pending search and schedules a new one 1000 ms later, so only
        // the last text typed within a second is searched. Typing "abc" quickly runs one search
        // for "abc", not three.
        mHandler.removeCallbacksAndMessages(null);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing the text to empty starts no reload. Only the close listener
                    // restores the unfiltered list.
                    if (!query.equals("")) {
						if (HelperApp.isOnline(Wizard_presupuesto_2_pro.this)){
							issearchfilter = 1;
							if (!filtros.contains("1"))
								filtros.add("1");
							LIMITEDESDE = 0;
							TOTALPRODUCT = 0;
							new AsyncMapperProduct(Wizard_presupuesto_2_pro.this).execute(1);
						}else
							Toast.makeText(Wizard_presupuesto_2_pro.this, getString(R.string.conexion), Toast.LENGTH_SHORT).show();
						// Focus is cleared whether or not the search ran.
						searchView.clearFocus();
                    }
                }
            }, 1000);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView. The search itself runs only through the
        // debounced text change.
        return false;
    }
}
