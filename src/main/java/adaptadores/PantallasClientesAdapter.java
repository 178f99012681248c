package adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import rennovo.lf.R;

import helper.HelperApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import modelos.ClienteModel;
import modelos.DomicilioEntregaModel;
import modelos.UsuarioModel;

/**
 * Pager adapter that renders each inner list of clients as one printable preview page: a header
 * with the logo, seller and totals, then a table with one row per client.
 */
public class PantallasClientesAdapter extends PagerAdapter {

    //Declaramos las variables
    private static String TAG = "PantallasCAdapter";
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ArrayList<ClienteModel>> lista;
    private LinearLayout li_body;
    private UsuarioModel usuario;
    private HashMap<String,ArrayList<String>> provyloc;
    private int opcion;
    private String cantidad_items;
    private String filtros;
    //Iniciamos las variables
    public PantallasClientesAdapter(Context context, UsuarioModel usuario, ArrayList<ArrayList<ClienteModel>> lista, HashMap<String,ArrayList<String>> provyloc,int opcion,int cantidad_items,String filtros) {
        this.context = context; //Contexto de la aplicación
        this.lista = lista; //Array donde se van a cargar todos los items para ir paginando
        this.usuario = usuario;
        this.provyloc = provyloc;
        // Any non-zero value makes each page read its first client for the province and locality
        // headings. With a non-zero opcion every inner list must be non-empty, or get(0) throws.
        this.opcion = opcion; // Si la opción es 0, se mostrará la lista completa, de lo contrario se mostrará el rubro y subrubro
        // Stored as text because it is only shown in the "(n de total)" label, never used in
        // arithmetic.
        this.cantidad_items = String.valueOf(cantidad_items); //Cantidad de items que tiene la lista en total
        this.filtros = filtros; //Filtros que se aplicaron a la consulta
        inflater = LayoutInflater.from(context); // The layout inflater fetches the XML layout and parses it to fill up the views
    }

    //Método que destruye item **DEFAULT**
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    //Método que obtiene la cantidad de items del array de listas
    @Override
    public int getCount() {
        // One page per inner list, so an empty outer list produces no pages.
        return lista.size();
    }

    //Método que instancia el item y en este caso carga el texto y la lista (según el array que le pasamos en el constructor)
    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        //Declaramos las variables que pertenecen al preview
        TextView preview_vendedor,preview_codigo,preview_items_mostrado,preview_paginas,preview_fecha,preview_filtros,preview_fechatxt;
        //Declaramos la vista del layout
        View viewLayout = inflater.inflate(R.layout.productos_preview, view, false);
        // The tag encodes the zero-based position, e.g. the third page is tagged "view2".
        viewLayout.setTag("view" + position);

        ImageView logo = (ImageView) viewLayout.findViewById(R.id.logo);
        // The image name is built from the user identifier, e.g. identificador "15" looks up
        // "15_logo.jpg" under the "add_logo_" prefix.
        logo.setImageDrawable(HelperApp.getSaveImage(context,"add_logo_",this.usuario.getIdentificador()+"_logo.jpg"));
        //Cargamos las vistas declaradas en el layout  inflado anteriormente
        TextView titulo = (TextView)viewLayout.findViewById(R.id.preview_txt2);
        preview_fecha = (TextView)viewLayout.findViewById(R.id.preview_fecha);
        preview_fechatxt = (TextView)viewLayout.findViewById(R.id.preview_fechatxt);
        preview_vendedor = (TextView)viewLayout.findViewById(R.id.preview_vendedor);
        preview_codigo = (TextView)viewLayout.findViewById(R.id.preview_codigo);
        preview_items_mostrado = (TextView)viewLayout.findViewById(R.id.preview_items_mostrado);
        preview_paginas = (TextView)viewLayout.findViewById(R.id.preview_paginas);
        preview_filtros = (TextView)viewLayout.findViewById(R.id.preview_filstros);

        // This field is overwritten on every call, so it only ever refers to the body of the most
        // recently instantiated page.
        li_body = (LinearLayout)viewLayout.findViewById(R.id.li_body);
        //Seteamos los distintos TextView y el título para el preview
        preview_filtros.setText(this.filtros);
        // Shows the rows on this page against the overall total, e.g. 20 clients here out of 57
        // gives "(20 de 57)".
        preview_items_mostrado.setText("("+lista.get(position).size()+" de "+cantidad_items+")");
        // Position is zero-based, so the first of 3 pages reads "(1 de 3)".
        preview_paginas.setText("("+(position+1)+" de "+lista.size()+")");
        // The layout text carries a "%s" placeholder that is filled with the word for this
        // listing.
        preview_fechatxt.setText(preview_fechatxt.getText().toString().replace("%s","clientes"));
        // The timestamp is taken when the page is built, so a page recreated later by the pager
        // can show a later time.
        preview_fecha.setText(HelperApp.getCurrentDate("dd/MM/yyyy HH:mm"));
        titulo.setText("LISTA DE CLIENTES");
        //Ocultamos el item perteneciente al cliente
        viewLayout.findViewById(R.id.rel_cliente).setVisibility(View.GONE);

        //Inflamos el layout del body del producto
        View inflate = inflater.inflate(R.layout.productos_list,view,false);
        //Añadimos al li_body la vista que inflamos arriba
        li_body.addView(inflate);
        //Verificamos la opción: si es 0 ocultamos el rubro y el subrubro, sino los mostramos
        if(opcion == 0){
            //OPCION 0: Ocultamos el rubro y el subrubro
            inflate.findViewById(R.id.txt_rubro).setVisibility(View.GONE);
            inflate.findViewById(R.id.txt_subrubro).setVisibility(View.GONE);
        }else{
            //OPCION 1: Mostramos la provincia y la localidad en el rubro y el subrubro
            ((TextView)inflate.findViewById(R.id.txt_rubro)).setText(lista.get(position).get(0).getProvince());
            ((TextView)inflate.findViewById(R.id.txt_subrubro)).setText(lista.get(position).get(0).getLocation());
        }

        //Declaramos la tabla con la vista ya inflada
        TableLayout table = (TableLayout)inflate.findViewById(R.id.table);
        addTable(table,lista.get(position));

        //Seteamos los datos que accedemos a través del modelo usuario
        preview_vendedor.setText(usuario.getName());
        preview_codigo.setText("("+usuario.getIdentificador()+")");

        //Añadimos la vista de encabezado a la página
        view.addView(viewLayout,0);

        return viewLayout;
    }

    /**
     * Builds a header row and then one row per client. The five columns are client, address,
     * locality, province and price list, and every data row must add its cells in this same order.
     */
    public void addTable(TableLayout table,ArrayList<ClienteModel> cliente){
        //Declaramos el width y el height
        TableRow.LayoutParams wrap = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)1);
        // Stretching lets the five columns share the full width instead of sizing to their text.
        table.setStretchAllColumns(true);
        TableRow.LayoutParams param = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
        TableRow.LayoutParams param1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
        TableRow.LayoutParams param2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
        TableRow.LayoutParams param3 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
        TableRow.LayoutParams param4 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
        //Se crea la fila
        TableRow tr = new TableRow(context);
        // Context.getDrawable(int) requires API level 21.
        tr.setBackground(context.getDrawable(R.drawable.border_table1));
        //Se setean los weidth y heights
        tr.setLayoutParams(wrap);
        //Se añaden los márgenes
        param.rightMargin = 5;
        addtxt(tr,"CLIENTE.",5.5f,param,Gravity.START,Typeface.BOLD,Color.WHITE);
        param1.leftMargin = 5;
        addtxt(tr,"DOMICILIO",5.5f,param1,Gravity.START,Typeface.BOLD,Color.WHITE);
        param2.leftMargin = 5;
        addtxt(tr,"LOCALIDAD",5.5f,param2,Gravity.START,Typeface.BOLD,Color.WHITE);
        param3.leftMargin = 5;
        addtxt(tr,"PROVINCIA",5.5f,param3,Gravity.START,Typeface.BOLD,Color.WHITE);
        param4.leftMargin = 5;
        addtxt(tr,"LISTA",5.5f,param4,Gravity.START,Typeface.BOLD,Color.WHITE);
        //Se añade la fila a la tabla
        table.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        //Se recorre el cliente y se añaden las filas
        for(ClienteModel cli : cliente){
            //Verificamos si la id es vacia para ponerle el id o el idweb
            String codigo;
            // Clients without their own identificador fall back to the web id. getIdentificador()
            // must not return null, or equals throws.
            if(cli.getIdentificador().equals("")){
                codigo = cli.getIdweb();
            } else {
                codigo = cli.getIdentificador();
            }
            TableRow.LayoutParams wrap_content = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
            //Se crea la fila
            TableRow tr1 = new TableRow(context);
            //Se setea el width y height
            tr1.setLayoutParams(wrap_content);
            //Se añaden los márgenes y se añaden los text
            wrap_content.rightMargin = 5;
            // The cell reads "codigo | name", e.g. "A12 | " followed by the client's name.
            addtxt(tr1, codigo + " | " + cli.getName(),5.5f, wrap_content,Gravity.START,0,-1);
            //Declaramos y verificammos los domicilios de entrega
            String dom = "";
            // With no delivery addresses the cell is still added as an empty string, so the later
            // columns stay aligned.
            if(cli.getDomicilioEntrega() != null){
                // Arrays.asList is backed by the client's array, so sorting it also reorders that
                // array in place. DomicilioEntregaModel must be Comparable.
                List<DomicilioEntregaModel> domicilios = Arrays.asList(cli.getDomicilioEntrega());
                int i = 0;
                Collections.sort(domicilios);
                for(DomicilioEntregaModel domicilio : domicilios){
                    // Addresses are joined by line breaks with none after the last, e.g. three
                    // addresses give "a\nb\nc".
                    if(i == domicilios.size()-1) {
                        dom += domicilio.getDomicilio();
                    } else {
                        dom += domicilio.getDomicilio() + "\n";
                    }
                    i++;
                }
            }
            wrap_content.leftMargin = 5;
            wrap_content = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
            addtxt(tr1,dom,5.5f, wrap_content,Gravity.START,0,-1);
            wrap_content.leftMargin = 5;
            wrap_content = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
            addtxt(tr1,cli.getLocation(),5.5f, wrap_content,Gravity.START,0,-1);
            wrap_content = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
            wrap_content.rightMargin = 5;
            addtxt(tr1,cli.getProvince(),5.5f, wrap_content,Gravity.START,0,-1);
            wrap_content.leftMargin = 5;
            wrap_content = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
            addtxt(tr1,cli.getListaPre(),5.5f, wrap_content,Gravity.START,0,-1);
            //Se añade la fila
            table.addView(tr1, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }


    }

    private void addtxt(TableRow tr, String str, float size, TableRow.LayoutParams param,int gravity,int typeface,int color){
        //Un color -1 se reemplaza por el negro de los recursos
        if(color == -1){
            // A colour of -1 selects the black resource; any other value is applied as given.
            color = context.getResources().getColor(R.color.black);
        }
        TextView txt = new TextView(context);
        txt.setText(str);
        txt.setGravity(gravity);
        txt.setTextSize(size);
        txt.setLayoutParams(param);
        // A null family keeps the default font and applies only the style (0 is normal, as the
        // data rows pass).
        txt.setTypeface(null,typeface);
        txt.setTextColor(color);
        tr.addView(txt);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page view itself as the key object.
        return view.equals(object);
    }

    /**
     * Nothing is restored; pages are always rebuilt from lista.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * No pager state is saved.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
