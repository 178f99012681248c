/*
 * Builds the pages of a paged customer account-statement preview, one page per inner list in
 * lista. The pager calls getCount to learn how many pages exist and instantiateItem to build the
 * page at a position. Each page inflates a header showing the customer, the date ranges and the
 * debt totals, then fills a table with a header row followed by one row per voucher on that page.
 * instantiateItem returns the page view itself, which isViewFromObject matches by equality and
 * destroyItem removes. All the values passed to the constructor are shared by every page; only the
 * voucher list changes with the position.
 */
package adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import rennovo.lf.R;

import helper.DatabaseHelper;
import helper.HelperApp;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.ComprobanteModel;
import modelos.UsuarioModel;

public class PantallasCuentaCorrienteAdapter extends PagerAdapter {

    //Declaramos las variables
    private Context context;
    private LayoutInflater inflater;
    /**
     * The outer index is the page position and each inner list holds the vouchers drawn on that
     * page; an empty outer list gives zero pages.
     */
    private ArrayList<ArrayList<ComprobanteModel>> lista;
    private ClienteModel cliente;
    private UsuarioModel usuario;
    /**
     * An empty date string hides its range in the header, and deuda may carry a "$" that is
     * stripped before display.
     */
    private String fechadesde,fechahasta,deuda,cantdeuda,cantdeudaven,fechadesdeven,fechahastaven;
    private int devicewidth;
    /**
     * mismaempresa set to false adds an EMPRESA column both to the header and to every voucher
     * row, so the columns stay aligned.
     */
    private boolean activo,mismaempresa;
    //Iniciamos las variables
    public PantallasCuentaCorrienteAdapter(Context context,ClienteModel cliente, UsuarioModel usuario, ArrayList<ArrayList<ComprobanteModel>> lista, String fechadesde,String fechahasta,String fechadesdeven,String fechahastaven,String deuda,String cantdeuda,String cantdeudaven,boolean activo,boolean mismaempresa) {
        this.context = context; //Contexto de la aplicación
        this.lista = lista; //Array donde se van a cargar todos los items para ir paginando
        this.cliente = cliente;
        this.usuario = usuario;
        this.fechadesde = fechadesde;
        this.fechahasta = fechahasta;
        this.fechadesdeven = fechadesdeven;
        this.fechahastaven = fechahastaven;
        this.deuda = deuda;
        this.cantdeuda = cantdeuda;
        this.cantdeudaven = cantdeudaven;
        this.activo = activo;
        this.mismaempresa = mismaempresa;
        inflater = LayoutInflater.from(context); // The layout inflater fetches the XML layout and parses it to fill up the views
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        // Width in pixels of the default display, read once when the adapter is built.
        this.devicewidth = metrics.widthPixels;
    }

    //Método que destruye item **DEFAULT**
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object received here is the page view that instantiateItem returned, so it can be
        // cast and detached directly.
        container.removeView((View) object);
    }

    //Método que obtiene la cantidad de items del array de listas
    @Override
    public int getCount() {
        // One page per inner list, so three inner lists give three pages.
        return lista.size();
    }

    //Método que instancia el item y en este caso carga el texto y la lista (según el array que le pasamos en el constructor)
    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        //Declaramos las variables que pertenecen al preview
        TextView preview_cliente,preview_fecha,preview_cantdeuda,preview_cantdeudaven,preview_domicilio,preview_cuit,preview_iva,preview_localidad,preview_total,fecha_desde_val,fecha_hasta_val,fecha_desde_ven_val,fecha_hasta_ven_val,preview_activo;
        //Declaramos la vista del layout
        View viewLayout = inflater.inflate(R.layout.cuentacorriente_preview, view, false);
        // Tagging the page, for example "view2" for the third page, lets it be found later with
        // findViewWithTag.
        viewLayout.setTag("view" + position);

        //Declaramos la imagen del LOGO y le cargamos la imagen guardada
        ImageView logo = (ImageView) viewLayout.findViewById(R.id.logo);
        // The logo comes from the saved image whose name is built from the user's identifier, so
        // identifier 15 gives "15_logo.jpg" under the "add_logo_" prefix.
        logo.setImageDrawable(HelperApp.getSaveImage(context,"add_logo_",this.usuario.getIdentificador()+"_logo.jpg"));
        //Cargamos las vistas declaradas en el layout  inflado anteriormente
        preview_fecha = (TextView)viewLayout.findViewById(R.id.preview_fecha);
        preview_cliente = (TextView)viewLayout.findViewById(R.id.preview_cliente);
        TextView cliente_txt = (TextView)viewLayout.findViewById(R.id.cliente_txt);
        preview_domicilio = (TextView)viewLayout.findViewById(R.id.preview_domicilio);
        preview_iva = (TextView)viewLayout.findViewById(R.id.preview_iva);
        preview_localidad = (TextView)viewLayout.findViewById(R.id.preview_localidad);
        preview_cuit = (TextView)viewLayout.findViewById(R.id.preview_cuit);
        preview_total = (TextView)viewLayout.findViewById(R.id.preview_total);
        preview_activo = (TextView)viewLayout.findViewById(R.id.preview_activo);

        LinearLayout li_fecha_desde = (LinearLayout)viewLayout.findViewById(R.id.li_fecha_desde);
        LinearLayout li_fecha_desde_ven = (LinearLayout)viewLayout.findViewById(R.id.li_fecha_desde_ven);
        LinearLayout li_fecha_hasta = (LinearLayout)viewLayout.findViewById(R.id.li_fecha_hasta);
        LinearLayout li_fecha_hasta_ven = (LinearLayout)viewLayout.findViewById(R.id.li_fecha_hasta_ven);

        fecha_desde_val = (TextView)viewLayout.findViewById(R.id.fecha_desde_val);
        fecha_hasta_val = (TextView)viewLayout.findViewById(R.id.fecha_hasta_val);
        fecha_desde_ven_val = (TextView)viewLayout.findViewById(R.id.fecha_desde_ven_val);
        fecha_hasta_ven_val = (TextView)viewLayout.findViewById(R.id.fecha_hasta_ven_val);
        preview_cantdeuda = (TextView)viewLayout.findViewById(R.id.preview_cantdeuda);
        preview_cantdeudaven = (TextView)viewLayout.findViewById(R.id.preview_cantdeudaven);
        // A customer with an empty identifier counts as eventual; only in that case is the label
        // replaced, otherwise the layout's own label stays.
        boolean eventual = cliente.getIdentificador().equals("");
        if(eventual){
            cliente_txt.setText("Cliente Eventual: ");
        }
        preview_cliente.setText(String.format("%s",cliente.getName()));
        // A CUIT stored as "0" is shown as NO INFORMADO instead of a number.
        preview_cuit.setText(String.format("%s",cliente.getCuit().equals("0") ? "NO INFORMADO" : cliente.getCuit()));
        preview_domicilio.setText(String.format("%s",cliente.getAddress()));
        preview_fecha.setText(HelperApp.getCurrentDate("dd/MM/yyyy"));
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // The customer's tipo responsable code is turned into display text through the
        // DatabaseHelper instance.
        String tiporesponsable = helper.getTipoResponsable(cliente.getTipoResponsable());
        preview_iva.setText(tiporesponsable);
        // An empty postal code is shown as dashes, so locality Rosario and province Santa Fe give
        // "(----) - Rosario - Santa Fe".
        preview_localidad.setText(String.format("(%s) - %s - %s",cliente.getCodigoPostal().isEmpty() ? "----" : cliente.getCodigoPostal(),cliente.getLocation(),cliente.getProvince()));
        // The text is set only when activo is true; otherwise the layout's default text is left as
        // it is.
        if(activo){
            preview_activo.setText("SI");
        }
        // Both ends of a range must be non-empty before its rows are made visible and filled; a
        // single date on its own is not shown.
        if(!fechadesde.equals("") && !fechahasta.equals("")) {
            li_fecha_desde.setVisibility(View.VISIBLE);
            li_fecha_hasta.setVisibility(View.VISIBLE);
            fecha_desde_val.setText(fechadesde);
            fecha_hasta_val.setText(fechahasta);
        }
        if(!fechadesdeven.equals("") && !fechahastaven.equals("")) {
            li_fecha_desde_ven.setVisibility(View.VISIBLE);
            li_fecha_hasta_ven.setVisibility(View.VISIBLE);
            fecha_desde_ven_val.setText(fechadesdeven);
            fecha_hasta_ven_val.setText(fechahastaven);
        }

        // Any "$" is removed first so it is not doubled, so "$1.234,50" becomes "$1.234,50.-".
        preview_total.setText(String.format("$%s.-",deuda.replace("$","")));
        preview_cantdeuda.setText(cantdeuda);
        preview_cantdeudaven.setText(cantdeudaven);
        //Declaramos la tabla con la vista ya inflada
        TableLayout table = (TableLayout)viewLayout.findViewById(R.id.table);
        //Declaramos el width y el height
        TableRow.LayoutParams wrap = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)1);
        //Se crea la fila
        TableRow tr = new TableRow(context);
        // The header row gets its own background, separate from the white voucher rows.
        tr.setBackground(context.getDrawable(R.color.marron_back));
        //Se setean los weidth y heights
        tr.setLayoutParams(wrap);

        int color;
        // The EMPRESA header cell is added first so that it sits above the company cell that each
        // voucher row adds first at the same condition.
        if(!mismaempresa){
            //Se añaden las columnas cabecera a la fila
            TableRow.LayoutParams wrap_content = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
            wrap_content.leftMargin = 5;
            addtxt(tr,"EMPRESA",7,wrap_content,GravityCompat.START,Typeface.BOLD,Color.BLACK);
        }
        // Each cell gets a fresh LayoutParams, because the margins set on one cell would otherwise
        // also apply to any other cell sharing the same object.
        TableRow.LayoutParams wrap_content = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
        wrap_content.leftMargin = 5;
        addtxt(tr,"FECHA",7,wrap_content,GravityCompat.START,Typeface.BOLD,Color.BLACK);
        wrap_content = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
        addtxt(tr,"VENCIMIENTO",7,wrap_content,GravityCompat.START,Typeface.BOLD,Color.BLACK);
        wrap_content = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
        addtxt(tr,"COMPROBANTE",7,wrap_content,GravityCompat.START,Typeface.BOLD,Color.BLACK);
        wrap_content = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
        // The numeric columns NUMERO and IMPORTE are aligned to the end, like their row values.
        addtxt(tr,"NUMERO",7,wrap_content,GravityCompat.END,Typeface.BOLD,Color.BLACK);
        wrap_content = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
        wrap_content.rightMargin = 5;
        addtxt(tr,"IMPORTE",7,wrap_content,GravityCompat.END,Typeface.BOLD,Color.BLACK);
        //Se añade la fila a la tabla
        table.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

        // Only the vouchers for this position are drawn, and the table is rebuilt each time the
        // pager instantiates the page.
        for(ComprobanteModel comp : lista.get(position)){
            //Los comprobantes de tipo 2 se muestran en rojo
            color = Color.BLACK;
            // Vouchers whose tipo is "2" are drawn in red in every cell of their row.
            if(comp.getTipo().equals("2")){
                color = Color.RED;
            }
            //Declaramos el width y el height
            TableRow.LayoutParams wrap2 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)1);
            //Se crea la fila
            TableRow tr1 = new TableRow(context);
            // Voucher rows use a white background to stand apart from the header row.
            tr1.setBackground(context.getDrawable(R.color.white));
            //Se setean los weidth y heights
            tr1.setLayoutParams(wrap2);

            if(!mismaempresa) {
                //Se añade la columna de la empresa a la fila
                TableRow.LayoutParams wrap_content1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, (float) 0.1);
                wrap_content1.leftMargin = 5;
                // The company cell uses the same color as the rest of the row.
                addtxt(tr1, comp.getEmpresa(), 6, wrap_content1, GravityCompat.START, Typeface.NORMAL,color);
            }
            TableRow.LayoutParams wrap_content1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, (float) 0.1);
            wrap_content1.leftMargin = 5;
            addtxt(tr1,comp.getFecha(),6,wrap_content1,GravityCompat.START,Typeface.NORMAL,color);
            wrap_content1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
            addtxt(tr1,comp.getFechaVencimieto(),6,wrap_content1,GravityCompat.START,Typeface.NORMAL,color);
            wrap_content1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
            addtxt(tr1,comp.getFormulario(),6,wrap_content1,GravityCompat.START,Typeface.NORMAL,color);
            wrap_content1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
            addtxt(tr1,comp.getNro(),6,wrap_content1,GravityCompat.END,Typeface.NORMAL,color);
            wrap_content1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT,(float)0.1);
            wrap_content1.rightMargin = 5;
            // The amount is turned into a double, formatted by HelperApp.getFormatMonto and
            // wrapped, so a formatted "150,00" is shown as "$150,00.-".
            addtxt(tr1,String.format("$%s.-", HelperApp.getFormatMonto(comp.getImporte().doubleValue())),6,wrap_content1,GravityCompat.END,Typeface.NORMAL,color);
            //Se añade la fila a la tabla
            table.addView(tr1, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }

        //Añadimos la vista de encabezado a la página
        view.addView(viewLayout,0);

        // The returned view is the key object the pager later passes to isViewFromObject and
        // destroyItem.
        return viewLayout;
    }

    /**
     * Cells are appended to the end of the row, so the order of the calls sets the order of the
     * columns; the size is passed to setTextSize(float), which reads it in scaled pixels.
     */
    private void addtxt(TableRow tr, String str, float size, TableRow.LayoutParams param,int gravity,int typeface,int color){
        TextView txt = new TextView(context);
        txt.setText(str);
        txt.setGravity(gravity);
        txt.setTextSize(size);
        txt.setLayoutParams(param);
        // Passing a null typeface applies the requested style, bold or normal, to the default font
        // family.
        txt.setTypeface(null,typeface);
        txt.setTextColor(color);
        tr.addView(txt);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view matches only the object that instantiateItem returned for it.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * restoreState ignores any saved state, so the pages are rebuilt from the constructor values.
     */
    @Override
    public Parcelable saveState() {
        // Returning null means the pager saves no adapter state.
        return null;
    }
}
