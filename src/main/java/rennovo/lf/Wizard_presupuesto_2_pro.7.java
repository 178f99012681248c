package rennovo.lf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.google.gson.Gson;

import dialogos.GenericDialog;
import helper.DatabaseHelper;
import helper.HelperApp;
import helper.HelperSync;
import helper.ItemsDialog;
import helper.Paginate;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import modelos.ClienteModel;
import modelos.PedidoModel;
import modelos.PresupuestoModel;
import modelos.ProductModel;
import modelos.UsuarioModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wizard_presupuesto_2_pro extends AppCompatActivity implements SearchView.OnQueryTextListener,View.OnClickListener,Paginate.Callbacks ,HelperSync.AsyncOrderListener  {
    private UsuarioModel usuario;
    private ClienteModel cliente;
    public static ArrayList<ProductModel> OrderItems;
    private static String CLASE;
    View currentView;

    /*
    Buscador on-line de productos
     */
    private String s,ss;
    private String r,sr;


    private boolean hasfilterrubro = false,hasfiltersubrubro= false,hasfilterespecie = false,hasfiltersubespecie = false;

    private List<String> especieOrigin;
    private List<String> especie;
    private List<String> subespecie;
    private List<String> subespecieOrigin;
    private List<String> rubrosOrigin;
    private List<String> subrubrosOrigin;
    private List<String> rubros;
    private List<String> subrubros;
    private ArrayList<String> filtros;
    //Filtros seleccionados por el usuario
    private List<String> sql_especies;
    private List<String> sql_rubros;
    private List<String> sql_subespecies;
    private List<String> sql_subrubros;
    private boolean estrella,maspedidos,withstock = false ;
    private ArrayList<ProductModel> productvolcado;
    private ArrayList<PedidoModel> PedidoList;
    private ArrayList<PresupuestoModel> PresupuestoList;
    private Intent i;
    List<ProductModel> P_Originals;

    List<ProductModel> itemFilter;
    private boolean isacopio=false;
    public int contador_item = 0;
    public ArrayList<String> array_count = new ArrayList<>();

    private boolean bol_showadd = true;
    private int LIMITEDESDE = 0 ;
    private int TOTALPRODUCT = 0;
    private int LIMITEHASTA = 100;
    private String query = "";

    public void showDialogVolcado(){
        ItemsDialog[] itemsdialog = { new ItemsDialog("Volcar Pedidos", R.mipmap.carrito), new ItemsDialog("Volcar Presupuestos", R.mipmap.presupuesto)};
        AlertDialog.Builder dialogo1;

        // The Material light alert theme exists only from API 21, so older devices use the default
        // dialog theme.
        if (Build.VERSION.SDK_INT >= 21) {

            dialogo1= new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            dialogo1= new AlertDialog.Builder(this);
        }

        dialogo1.setCustomTitle(HelperApp.getViewTitleDialog(this,null,0));
        dialogo1.setAdapter(HelperApp.getListAdapterDialog(this,itemsdialog,0x20),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int opcion) {
                buscarReportesOnDemand(opcion);
            }
        });
        AlertDialog dialog = dialogo1.create();
        dialog.show();

    }
    AlertDialog dialog;
    /**
     * opcion 0 fetches pedidos and any other value fetches presupuestos, matching the item order
     * in showDialogVolcado. The result arrives in doStuff under the tag passed here. The progress
     * dialog stays open until then.
     */
    public void buscarReportesOnDemand(int opcion){

        dialog = new ProgressDialog(this);
        dialog.setTitle("Buscando datos");
        dialog.setMessage("Espere por favor...");
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
        TextView t = (TextView) dialog.findViewById(android.R.id.message);
        HelperApp du = new HelperApp(this);
        t.setTypeface(du.getFontText());

        if(opcion == 0){
            new HelperSync(this).GetLastPedidosFromClient(this.cliente.getIdentificador(),this.cliente.getIdweb(),this,"buscar_pedidos",isacopio);
        }else {
            new HelperSync(this).GetLastPresupuestoFromClient(this.cliente.getIdentificador(),this.cliente.getIdweb(),this,"buscar_presupuesto");
        }
    }

    /**
     * Called with the tag given to HelperSync. Both known tags start the pending screen with
     * request code 4 when results exist, or show a no-data dialog otherwise. The progress dialog
     * is dismissed for every tag, including unknown ones.
     */
    @Override
    public void doStuff(String tag, JSONArray result) {
        switch (tag){
            case "buscar_pedidos":
                PedidoList = new ArrayList<>();
                boolean hasResults = SetPedidosOnDemand(result);
                if(!hasResults){
                    new GenericDialog(this).SinInfo(cliente.getName(),"pedidos",usuario.getRol());
                }else{
                    Intent intent = new Intent(this,Wizard_pending_order_1.class);
                    intent.putExtra("usuario",usuario);
                    intent.putExtra("cliente",cliente);
                    intent.putExtra("pedidos",PedidoList);
                    intent.putExtra("from",CLASE);
                    startActivityForResult(intent,4);
                 }
                break;
            case "buscar_presupuesto":
                PresupuestoList = new ArrayList<>();
                boolean hasResultspresu = SetPresupuestoOnDemand(result);
                if(!hasResultspresu){
                    new GenericDialog(this).SinInfo(cliente.getName(),"presupuestos",usuario.getRol());
                }else{
                    Intent intent = new Intent(this,Wizard_pending_presupuesto_1.class);
                    intent.putExtra("usuario",usuario);
                    intent.putExtra("cliente",cliente);
                    intent.putExtra("presupuesto",PresupuestoList);
                    intent.putExtra("from",CLASE);
                    startActivityForResult(intent,4);
                }
                break;
            default:break;
        }
        if(dialog!=null)
            dialog.dismiss();
    }

    /**
     * Date strings serve as the match key. An item whose getDate call throws is skipped rather
     * than ending the search.
     */
    private boolean listConteinsP(ArrayList<PedidoModel> list, String name){
        for(PedidoModel item:list){
            try{
                if(item.getDate().equals(name)){
                    return true;
                }
            }catch (Exception e){
                // Se ignora el elemento sin fecha y se sigue buscando
            }
        }
        return false;
    }

    private boolean listConteinsPre(ArrayList<PresupuestoModel> list, String name){
        for(PresupuestoModel item:list){
            try{
                if(item.getDate().equals(name)){
                    return true;
                }
            }catch (Exception e){
                // Se ignora el elemento sin fecha y se sigue buscando
            }
        }
        return false;
    }

    /**
     * Builds PedidoList from the server rows and then from the local pending pedidos. PedidoList
     * must already exist, and doStuff creates it before the call. Returns true when at least one
     * pedido ends up in the list, whether from the server or stored locally.
     */
    private boolean SetPedidosOnDemand(JSONArray result){

        PedidoModel pedido;
        ArrayList<PedidoModel> PedidotmpList = new ArrayList<>();
        String idpedido="", estadopedido="";
        int iCont;
        for(iCont=0;iCont< result.length();iCont++) {
            pedido = null;
            idpedido=""; estadopedido="";
            try{

                // Each array element is a string that holds a JSON object with "json", "id" and
                // "estado". Rows that fail to parse are logged and skipped.
                final JSONObject json = new JSONObject(result.getString(iCont));
                // pedido is set before "id" and "estado" are read. If either key is missing, the
                // row is still added with an empty id or estado.
                if(HelperApp.isJSONValid(json.getString("json"))){
                    pedido = new Gson().fromJson(json.getString("json"), PedidoModel.class);
                    idpedido = json.getString("id");
                    estadopedido = json.getString("estado");
                }


            }catch (JSONException e) {
                Log.i("SetPedidosOnDemand", "Error parseando JSON " +e.getMessage());
            }
            if (pedido != null) {
                pedido.setEnable(estadopedido);
                pedido.setId(idpedido);

                PedidoList.add(pedido);

            }
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(Wizard_presupuesto_2_pro.this);
        PedidotmpList = databaseHelper.GetPedidosFromClient(this.cliente,isacopio);

        // Local pending pedidos are matched to server ones by date only. On a match the local copy
        // is deleted, and it is kept with state "3" only if the delete reports 0. Unmatched locals
        // are always kept with state "3".
        for(iCont=0;PedidotmpList !=null && iCont < PedidotmpList.size() ;iCont++){//Los temporales

            if(listConteinsP(PedidoList,PedidotmpList.get(iCont).getDate())){
                 // Acopio pedidos are deleted under type "isacopio", all others under "PED".
                 if(   databaseHelper.DeletePendingData(PedidotmpList.get(iCont).getDate(),PedidotmpList.get(iCont).getDate(),isacopio?"isacopio":"PED",false,PedidotmpList.get(iCont).getEnable()) == 0) {
                     PedidotmpList.get(iCont).setEnable("3");
                     PedidoList.add(PedidotmpList.get(iCont));
                 }
            }else {
                PedidotmpList.get(iCont).setEnable("3");
                PedidoList.add(PedidotmpList.get(iCont));
            }

        }



         return (PedidoList.size()>0);
    }


    /**
     * Same merge as SetPedidosOnDemand but for presupuestos. Local rows are deleted under type
     * "PRE" and there is no acopio variant.
     */
    private boolean SetPresupuestoOnDemand(JSONArray result){

        PresupuestoModel pedido;
        ArrayList<PresupuestoModel> PresupuestotmpList = new ArrayList<>();
        String idpedido="", estadopedido="";
        int iCont;
        for(iCont=0;iCont< result.length();iCont++) {
            pedido = null;
            idpedido=""; estadopedido="";
            try{


                final JSONObject json = new JSONObject(result.getString(iCont));
                if(HelperApp.isJSONValid(json.getString("json"))){
                    pedido = new Gson().fromJson(json.getString("json"), PresupuestoModel.class);
                    idpedido = json.getString("id");
                    estadopedido = json.getString("estado");
                }


            }catch (JSONException e) {
                Log.i("SetPresupuestoOnDemand", "Error parseando JSON " +e.getMessage());
            }
            if (pedido != null) {
                pedido.setEnable(estadopedido);
                pedido.setId(idpedido);
                PresupuestoList.add(pedido);
            }
        }
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(Wizard_presupuesto_2_pro.this);
        PresupuestotmpList = databaseHelper.GetPresupuestosFromClient(this.cliente);

        for(iCont=0;PresupuestotmpList !=null && iCont < PresupuestotmpList.size() ;iCont++){//Borro los temporales que ya se sincronizaron
            if(listConteinsPre(PresupuestoList,PresupuestotmpList.get(iCont).getDate())){
                 if(databaseHelper.DeletePendingData(PresupuestotmpList.get(iCont).getDate(),PresupuestotmpList.get(iCont).getDate(),"PRE",false,PresupuestotmpList.get(iCont).getEnable()) ==0) {
                     PresupuestotmpList.get(iCont).setEnable("3");
                     PresupuestoList.add(PresupuestotmpList.get(iCont));
                 }
            }else {
                PresupuestotmpList.get(iCont).setEnable("3");
                PresupuestoList.add(PresupuestotmpList.get(iCont));
            }

        }

        return (PresupuestoList.size()>0);
    }

    /**
     * Merges the products in productvolcado into OrderItems. A product whose identificador is
     * already in the order gets its quantity added to the existing line and counts as an update.
     * Any other product is appended and counts as an add. Example: the order has A with 2 and
     * productvolcado brings A with 3, so A becomes 5 and update is 1.
     */
    public void addProductVolcado() {
        int add = 0;
        boolean toAdd;
        int update = 0;
        ProductModel p;
        // The scan runs over a snapshot taken before any appends. Matches are replaced at the same
        // index, so index i in auxlist and in OrderItems point to the same line.
        ArrayList<ProductModel> auxlist = new ArrayList<>(OrderItems);
        for (int v = 0; v < productvolcado.size(); v++) {
            toAdd = false;
            String idv = productvolcado.get(v).getIdentificador();
            // Every volcado quantity must parse as a double, or NumberFormatException ends the
            // whole merge.
            double cantv = Double.parseDouble(productvolcado.get(v).getNumber());
            // "N" marks the product as enabled. showOptions then opens the full quantity editor
            // for it instead of the reduced preview.
            productvolcado.get(v).setEnable("N");//Lo habilito para manipular las cantidades
            if(auxlist.size()!=0){
                for (int i = 0; i < auxlist.size(); i++) {
                    if(idv.equals(auxlist.get(i).getIdentificador())){
                        p = auxlist.get(i);
                        p.setNumber(HelperApp.verificarDecimal( String.valueOf(Double.parseDouble(p.getNumber()) + cantv)));
                        // The merged product goes back at the same position in both lists, so the
                        // order keeps its sequence.
                        productvolcado.remove(v);
                        productvolcado.add(v,p);
                        OrderItems.remove(OrderItems.get(i)); //Eliminar el original
                        OrderItems.add(i,productvolcado.get(v));
                        /*Sumar count de items*/
                        sumCountForProduct(p);
                        toAdd = true;
                        update++;
                        break;
                    }
                }
                if(!toAdd){
                    OrderItems.add(productvolcado.get(v)); //Agregar el nuevo al pedido
                    /*Sumar count de items*/
                    sumCountForProduct(productvolcado.get(v));
                    add++;
                }
            }else {
                OrderItems.add(productvolcado.get(v)); //Agregar el nuevo al pedido
                /*Sumar count de items*/
                sumCountForProduct(productvolcado.get(v));
                add++;
            }

            // itemFilter gets the same replace-or-append treatment, so the visible list shows the
            // merged quantities.
            toAdd = false;
            for(int i=0;i<itemFilter.size();i++){
                if(productvolcado.get(v).getIdentificador().equals(itemFilter.get(i).getIdentificador())){
                    itemFilter.remove(i);
                    itemFilter.add(i,productvolcado.get(v));
                    toAdd = true;
                    break;
                }
            }
            if(!toAdd){
                itemFilter.add(productvolcado.get(v));
            }

        }
        refresProducts(itemFilter);


        bol_showadd = true;
        showAdd();

        String titulo = "Atenci\u00f3n";
        String msj="",reporte = "presupuesto";
        // Example: add=2 and update=1 gives "Se agregaron 2 productos y se actualizaron 1 producto
        // del actual presupuesto." followed by the closing sentence.
        String p1 =  add !=0 ? (add==1?" producto" : " productos") : "";
        String p2 =  update !=0? (update==1?" producto" : " productos") : "";
        if(add != 0){
            msj =  msj + "Se agregaron "+add+p1+ (update !=0 ? " " : " al actual "+reporte+". ");
        }
        if(update != 0){
            msj = msj + (add != 0 ? "y se " : "Se ")+"actualizaron "+update +p2 + " del actual " + reporte + ". ";
        }
        msj = msj + "A continuaci\u00f3n visualizar\u00e1 s\u00f3lo los productos que forman parte del "+reporte+".";
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= 21) {

            builder= new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            builder= new AlertDialog.Builder(this);
        }
        builder.setCustomTitle(HelperApp.getViewTitleDialog(this,titulo,0));
        builder.setIcon(R.mipmap.ic_info_outline_black_24dp);
        builder.setMessage(msj);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

            }

        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Counts distinct products by identificador, so adding to a product that is already counted
     * leaves contador_item unchanged. setCount runs on every call.
     */
    public void sumCountForProduct(ProductModel mp) {

        if (!array_count.contains(mp.getIdentificador())) {
            contador_item++;
            array_count.add(mp.getIdentificador());
        }
        setCount();
    }

    /**
     * Requests one page of products with the active filters and also refreshes the rubro,
     * subrubro, especie and subespecie choices. An empty response or a JSON error yields an empty
     * list, unless the products were already parsed.
     */
    public List<ProductModel> buscarProductosOnLine(){
        List<ProductModel> retorno = new ArrayList<>();

        String server = new HelperApp(getApplicationContext()).GetServer();
        String anexo="/apphon/buscarproductos";

        String Uri;
        String authBase64 = HelperApp.GetAuth(getApplicationContext());
        Uri = server  + anexo;
        // The client is sent by identificador, or by idweb when identificador is empty. inicio is
        // 1 only when no filter is active. desde and hasta page the results.
        Uri = Uri + "?authorization="+authBase64 + "&cliente="+(cliente.getIdentificador().equals("")  ? cliente.getIdweb() :  cliente.getIdentificador())+"&id="+usuario.getidUsuario()+"&inicio="+(filtros.size()==0?1:0)+"&desde="+LIMITEDESDE+"&hasta="+LIMITEHASTA+"&order=codigoasc";

        // The stock, estrella and maspedidos flags default to 0 whenever their filter code is
        // absent. The loop below then sends the real value only for active codes.
        if(!filtros.contains("2")){//No hay filtro de stock entonces poner false
            Uri = Uri + "&stock=0";
        }
        if(!filtros.contains("4")){//No hay filtro de estrella entonces poner false
            Uri = Uri + "&estrella=0";
        }
        if(!filtros.contains("5")){//No hay filtro de mas pedidos entonces poner false
            Uri = Uri + "&maspedidos=0";
        }
        for(String fi: filtros){
            switch (fi){
                case "1": Uri = Uri  + "&buscar="+this.query;
                    break;
                // With the stock filter active, stock is 1 when withstock is set and 2 otherwise,
                // never 0.
                case "2": Uri = Uri  + "&stock="+(withstock?"1":"2");
                    break;
                // Each selected list is sent as quoted upper-case values joined by commas, e.g.
                // ["a","b"] becomes 'A','B'. The substring drops the trailing comma and is reached
                // only when the list has at least one entry. Only "&" is escaped.
                case "3": String allrubros ="",allsubrubros="";
                    if(hasfilterrubro && sql_rubros.size()>0){
                        allrubros = "";
                        for( String r: sql_rubros){
                            allrubros = allrubros + "'"+r.toUpperCase()+"',";
                        }
                        allrubros = allrubros.substring(0,allrubros.length()-1);
                        Uri = Uri  + "&rubro="+allrubros.replaceAll("&","%26");
                    }
                    if(hasfiltersubrubro && sql_subrubros.size()>0){
                        allsubrubros = "";
                        for(String sr: sql_subrubros){
                            allsubrubros = allsubrubros + "'"+sr.toUpperCase()+"',";
                        }
                        allsubrubros = allsubrubros.substring(0,allsubrubros.length()-1);
                        Uri = Uri  + "&subrubro="+allsubrubros.replaceAll("&","%26");
                    }
                    String allespecies ="",allsubespecies="";
                    if(hasfilterespecie && sql_especies.size()>0){
                        allespecies = "";
                        for( String s: sql_especies){
                            allespecies = allespecies + "'"+s.toUpperCase()+"',";
                        }
                        allespecies = allespecies.substring(0,allespecies.length()-1);
                        Uri = Uri  + "&filtroa="+allespecies.replaceAll("&","%26");
                    }
                    if(hasfiltersubespecie && sql_subespecies.size()>0){
                        allsubespecies = "";
                        for(String ss: sql_subespecies){
                            allsubespecies = allsubespecies + "'"+ss.toUpperCase()+"',";
                        }
                        allsubespecies = allsubespecies.substring(0,allsubespecies.length()-1);
                        Uri = Uri  + "&filtrob="+allsubespecies.replaceAll("&","%26");
                    }

                    break;
                case "4":Uri = Uri  + "&estrella="+(estrella?"1":"0");
                    break;
                case "5":Uri = Uri  + "&maspedidos="+(maspedidos?"1":"0");
                    break;

            }
        }

        URL url =HelperApp.GetUrlFromUri(Uri);

        HttpURLConnection urlConnection;

        urlConnection = HelperApp.OpenConnection(url, "POST");

        String serverResponse = HelperApp.ReadData(urlConnection);

        if (!serverResponse.isEmpty()){
            JSONArray productos,dlistapr,stock;
            JSONArray dtoauto;
            JSONArray rubrosaray,subrubrosaray,filtroaaray,filtrobaray;
            try {
                JSONObject json = new JSONObject(serverResponse);
                rubrosaray = json.getJSONArray("rubros");
                subrubrosaray = json.getJSONArray("subrubros");
                filtroaaray = json.getJSONArray("filtroa");
                filtrobaray = json.getJSONArray("filtrob");

                // An empty array from the server restores the full original list instead of
                // leaving the filter with no choices.
                if(rubrosaray.length()==0){
                    rubros = new ArrayList<>(rubrosOrigin);
                }else{
                    rubros = HelperApp.getDataForJsonArray(rubrosaray,"rubro");
                }
                if(subrubrosaray.length()== 0){
                    subrubros= new ArrayList<>(subrubrosOrigin);
                }else{
                    subrubros = HelperApp.getDataForJsonArray(subrubrosaray,"subrubro");
                }
                // Especie choices are refreshed only while s is non-empty, and subespecie only
                // while ss is. A null s or ss throws here.
                if(!s.equals("")){
                    if(filtroaaray.length() == 0){
                        especie = new ArrayList<>(especieOrigin);

                    }else{
                        especie = HelperApp.getDataForJsonArray(filtroaaray,"filtroa");
                    }
                }
                if(!ss.equals("")){
                    if(filtrobaray.length() == 0){
                        subespecie = new ArrayList<>(subespecieOrigin);

                    }else{
                        subespecie = HelperApp.getDataForJsonArray(filtrobaray,"filtrob");
                    }
                }

                productos = json.getJSONArray("productos");
                dlistapr = json.getJSONArray("dlistapr");
                stock = json.getJSONArray("stock");
                dtoauto = json.getJSONArray("dtoauto");

                // The offset advances only when products came back. For example, desde goes from 0
                // to 100 after the first page. An empty page leaves the offset where it was.
                if(productos.length()>0) {
                    retorno = getItemsFilter(productos, dlistapr, stock, dtoauto);
                    // If "cantidad" is missing, the parsed products are still returned but the
                    // offset does not advance.
                    TOTALPRODUCT = json.getInt("cantidad");
                    LIMITEDESDE = LIMITEDESDE + LIMITEHASTA;
                }

            }catch (JSONException e){
                e.printStackTrace();
            }

        }

        return retorno;
    }

    /**
     * Returns the first product in P_Originals with this identificador, or null if none matches.
     */
    public ProductModel findProductById(String id){
        ProductModel p = null;
        for(int i=0; i< P_Originals.size();i++){
            if(P_Originals.get(i).getIdentificador().equals(id)){
                p = P_Originals.get(i);
                break;
            }
        }
        return p;
    }
    /**
     * Returns a new list holding a copy of each product, built with getCopy.
     */
    public List<ProductModel> getAllCopy(List<ProductModel> p){
        List<ProductModel> retorno = new ArrayList<>();
        for(int i = 0; i<p.size();i++){
            retorno.add(p.get(i).getCopy());
        }
        return retorno;
    }
    public void addAllCopy(List<ProductModel> p){
        for(int i = 0; i<p.size();i++){
            P_Originals.add(p.get(i).getCopy());
        }
    }

    /**
     * Enabled products ("N") open the full quantity editor. Any other state opens the reduced
     * preview, which receives -1.
     */
    public void  showOptions(View view, ProductModel d,String cant){
        currentView = view;

        if(d.getEnable().equals("N")){//Mostrar los detalles normales
            showPreviewCantidad(cant,d.getIdentificador(),d.getName(),String.valueOf(d.getDescuento1()),String.valueOf(d.getDescuento2()),String.valueOf(d.getDescuento3()),d.getIsNew(),Double.parseDouble(d.getPrice()),d.getGrupoDto(),d.getCod_alfa());
        }else {                             //Si esta inactivo entonces ver un popmini con detalles
            showPreviewCantidad2(cant,d.getIdentificador(),d.getName(),String.valueOf(d.getDescuento1()),String.valueOf(d.getDescuento2()),String.valueOf(d.getDescuento3()), -1 ,d.getIsNew(),Double.parseDouble(d.getPrice()),d.getGrupoDto(),d.getCod_alfa());
        }

    }

    /**
     * The preference defaults to true, so the first-use dialog appears once and the flag is then
     * cleared.
     */
    public void showPrimerUso(){
        SharedPreferences pref = getSharedPreferences("patron", Context.MODE_PRIVATE);
        if(pref.getBoolean("primeruso_pantalla_v1",true)){
            HelperApp.showDialogPrimerUsoPantalla2(this);
            pref.edit().putBoolean("primeruso_pantalla_v1",false).apply();
        }
    }
}
