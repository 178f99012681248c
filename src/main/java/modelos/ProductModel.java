/*
 * Holds one catalogue product: identity, category fields, stock, list price, tax rates and
 * discounts, mostly as text. The mapper methods build product lists in one of two ways. One reads
 * a Cursor whose columns carry JSON text for the product, its price-list entry and its stock. The
 * other reads parallel JSON arrays matched by product code. Both apply defaults, skip entries
 * without code or name, then compute a price with tax that they store in description. Instances
 * move between Android components through Parcel, can be copied with getCopy, reduced to a
 * ProductMinModel, and sorted by name.
 */
package modelos;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import helper.HelperApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product entity on top of GenericModel, which supplies image, sourceImage, enable, name,
 * description, number, keyToFilter and identificador. Comparable is used raw, so compareTo
 * receives an Object and casts it.
 */
public class ProductModel extends GenericModel implements Parcelable, Comparable {

    public String subCategory;
    /**
     * Base price from the price list, kept as text. The mappers store the price after tax in
     * description instead, so the two differ whenever iva or impinternos apply.
     */
    public String price;
    /**
     * Stock as text. The mappers overwrite the value from the product JSON with the one from the
     * stock source, which can be empty.
     */
    public String stock;
    public String priceoriginal;
    public boolean isnew;
    public String codigo;
    public String detalle;
    public String rubro;
    public String subrubro;
    public String especie;
    public String subespecie;
    public String incremento;
    public String grupo_dto;
    public String descuentos;
    /**
     * Exposed as getDescuento1, while dto1 and dto2 back getDescuento2 and getDescuento3. Both
     * mappers set all three to 0.
     */
    public double dto;
    public double dto1;
    public double dto2;
    /**
     * Becomes 1 for true and 0 for false when copied into a ProductMinModel.
     */
    public boolean modifdto;
    /**
     * -1 means no internal tax in setDefaultValues and the mappers. Any other value is added as a
     * fixed amount to the final price.
     */
    public double impinternos;
    /**
     * Tax rate in percent, or -1 when there is none. The mappers read it only when the product has
     * stock data.
     */
    public double iva;
    /**
     * Tax amount as text, built with String.valueOf on a double, so an amount of 21 is stored as
     * "21.0".
     */
    public String iva_importe;
    public String precio_0;
    /**
     * getCopy resets this to 0 instead of copying it.
     */
    public int modifprecio;
    private String fecmodpre;
    private String fecmodsto;
    private String estrella;
    private String cantidad;
    private String cliente;
    private int tiempo_rep;
    private String adicional1;
    private String posicion;
    private String fechaentrega;
    private String cod_alfa;
    private String fecultcomp;

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    /**
     * Leaves several category and tax fields null, and iva and impinternos at 0. The mappers call
     * setDefaultValues right after, which sets rubro, subrubro, especie, subespecie and grupo_dto
     * to empty and iva and impinternos to -1.
     */
    public ProductModel() {
        super(0, "", "", "", "", "", "");
        subCategory = "";
        price = "0";
        stock = "0";
        priceoriginal = "0";
        isnew = false;
        fecmodpre = "";
        fecmodsto = "";
        estrella = "0";
        cantidad = "0";
        // "-1" is also the client value the mappers use when none is given.
        cliente = "-1";
        tiempo_rep = 0;
        adicional1 = "";
        posicion= "";
        fechaentrega= "";
        cod_alfa= "";
        fecultcomp= "";
    }

    /**
     * Resets inherited and own fields to empty text, "0" or -1, so later parsing and tax checks
     * start from known values. iva and impinternos at -1 are what the price calculation treats as
     * absent. codigo, incremento, descuentos and the three discounts are not touched here.
     */
    public void setDefaultValues(){
        this.image = 0;
        this.sourceImage = "";
        this.enable = "";
        this.name = "";
        this.description = "";
        this.number = "0";
        this.keyToFilter = "";
        this.identificador = "";
        this.subCategory = "";
        this.price = "0";
        this.priceoriginal = "0";
        this.stock = "0";
        this.rubro = "";
        this.subrubro = "";
        this.grupo_dto = "";
        this.impinternos = -1;
        this.iva = -1;
        this.iva_importe = "";
        this.especie = "";
        this.subespecie = "";
        this.fecmodpre = "";
        this.fecmodsto = "";
        this.estrella = "0";
        this.cantidad = "0";
        this.cantidad = "-1";
        this.tiempo_rep = 0;
        this.adicional1 = "";
        this.posicion= "";
        this.fechaentrega= "";
        this.cod_alfa= "";
        this.fecultcomp= "";
    }

    /**
     * Hands the generic fields to GenericModel and gives the product fields the same defaults as
     * the no-argument constructor plus empty category text. iva and impinternos stay 0 here, not
     * -1.
     */
    public ProductModel(int inputImage, String inputSourceImage, String inputCode, String inputName, String InputDescription, String inputNumber, String inputIdentifier) {
        super(inputImage, inputSourceImage, inputCode, inputName, InputDescription, inputNumber, inputIdentifier);
        subCategory = "";
        price = "0";
        stock = "0";
        priceoriginal = "0";
        rubro = "";
        subrubro = "";
        especie = "";
        subespecie = "";
        fecmodpre = "";
        fecmodsto = "";
        estrella = "0";
        cantidad = "0";
        cantidad = "-1";
        tiempo_rep = 0;
        adicional1 = "";
        posicion= "";
        fechaentrega= "";
        cod_alfa= "";
        fecultcomp= "";
    }

    public int getModifprecio() {
        return modifprecio;
    }

    public void setModifprecio(int modifprecio) {
        this.modifprecio = modifprecio;
    }

    public double getImpinternos() {
        return impinternos;
    }

    public void setImpinternos(double impinternos) {
        this.impinternos = impinternos;
    }

    public double getIva() {
        return iva;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    public void setRubro(String rubro) {
        this.rubro = rubro;
    }

    public String getRubro() {
        return rubro;
    }

    public void setSubRubro(String subrubro) {
        this.subrubro = subrubro;
    }

    public String getSubRubro() {
        return subrubro;
    }

    public void setGrupoDto(String grupo_dto) {
        this.grupo_dto = grupo_dto;
    }

    public String getGrupoDto() {
        return grupo_dto;
    }

    public void setDescuentos(String descuentos) {
        this.descuentos = descuentos;
    }

    public String getDescuentos() {
        return descuentos;
    }

    public void setIncremento(String incremento) {
        this.incremento = incremento;
    }

    public String getIncremento() {
        return incremento;
    }

    public void setEspecie(String especie) {
        this.especie = especie;
    }

    public String getEspecie() {
        return especie;
    }

    public void setSubEspecie(String subespecie) {
        this.subespecie = subespecie;
    }

    public String getSubEspecie() {
        return subespecie;
    }

    public double getDescuento1() {
        return dto;
    }

    public void setDescuento1(double dto) {
        this.dto = dto;
    }

    public double getDescuento2() {
        return dto1;
    }

    public void setDescuento2(double dto1) {
        this.dto1 = dto1;
    }

    public double getDescuento3() {
        return dto2;
    }

    public void setDescuento3(double dto2) {
        this.dto2 = dto2;
    }

    public boolean getModifDto() {
        return modifdto;
    }

    public void setModifDto(boolean modifdto) {
        this.modifdto = modifdto;
    }

    public boolean getIsNew(){
        return isnew;
    }

    public void setIsNew(boolean isNew){
        this.isnew = isNew;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getIva_importe() {
        return iva_importe;
    }

    public void setIva_importe(String iva_importe) {
        this.iva_importe = iva_importe;
    }

    public String getFecmodpre() {
        return fecmodpre;
    }

    public void setFecmodpre(String fecmodpre) {
        this.fecmodpre = fecmodpre;
    }

    public String getFecmodsto() {
        return fecmodsto;
    }

    public void setFecmodsto(String fecmodsto) {
        this.fecmodsto = fecmodsto;
    }

    public String getEstrella() {
        return estrella;
    }

    public void setEstrella(String estrella) {
        this.estrella = estrella;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public int getTiempo_rep() {
        return tiempo_rep;
    }

    public void setTiempo_rep(int tiempo_rep) {
        this.tiempo_rep = tiempo_rep;
    }

    public String getAdicional1() {
        return adicional1;
    }

    public void setAdicional1(String adicional1) {
        this.adicional1 = adicional1;
    }

    public String getPosicion() {
        return posicion;
    }

    public void setPosicion(String posicion) {
        this.posicion = posicion;
    }

    public String getFechaentrega() {
        return fechaentrega;
    }

    public void setFechaentrega(String fechaentrega) {
        this.fechaentrega = fechaentrega;
    }

    public String getCod_alfa() {
        return cod_alfa;
    }

    public void setCod_alfa(String cod_alfa) {
        this.cod_alfa = cod_alfa;
    }

    public String getFecultcomp() {
        return fecultcomp;
    }

    public void setFecultcomp(String fecultcomp) {
        this.fecultcomp = fecultcomp;
    }

    public static ArrayList<ProductModel> mapper(String Json) {
        ArrayList<ProductModel> data = new ArrayList<>();
        return data;
    }

    /**
     * Builds products from a cursor laid out by column. Column 0 holds the product JSON, 1 the
     * price-list entry and 2 the stock entry. Columns 4 and 5 hold the price and stock change
     * dates, and optional columns 6 and 7 the quantity and client. A row that throws is logged and
     * left out, so one bad row never aborts the list. A null or empty cursor gives an empty list,
     * and the cursor is not closed here.
     */
    public static ArrayList<ProductModel> mapper(Cursor cursor, Context context , String lista) {
        // Alias of the same cursor, used only for the column count checks.
        Cursor curso= cursor;
        ArrayList<ProductModel> data = new ArrayList<>();
        if(cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    String producto = cursor.getString(0);
                    String existencia = cursor.getString(2);

                    // Code and name are read first because they decide, further down, whether the
                    // row is kept.
                    String codigo = HelperApp.getFieldJson("codigo", producto);
                    String detalle = HelperApp.getFieldJson("detalle", producto);

                    // Defaults are applied first, then each field is overwritten with whatever
                    // getFieldJson returns for its key.
                    ProductModel p = new ProductModel();
                    p.setDefaultValues();
                    p.setIdentificador(codigo);
                    p.setName(detalle);
                    p.setRubro(HelperApp.getFieldJson("rubro", producto));
                    p.setSubRubro(HelperApp.getFieldJson("subrubro", producto));
                    // Replaced below by the stock read from column 2.
                    p.setStock(HelperApp.getFieldJson("stock", producto));
                    p.setGrupoDto(HelperApp.getFieldJson("grupo_dto", producto));
                    // The "unidades" key feeds incremento, and filtroa and filtrob feed especie
                    // and subespecie.
                    p.setIncremento(HelperApp.getFieldJson("unidades", producto));
                    p.setEspecie(HelperApp.getFieldJson("filtroa", producto));
                    p.setSubEspecie(HelperApp.getFieldJson("filtrob", producto));
                    p.setEstrella(HelperApp.getFieldJson("estrella", producto));
                    // An empty tiempo_rep stays 0. Integer.parseInt throws when it is not
                    // numeric, so the whole row is dropped by the catch below.
                    String str_tiempo = HelperApp.getFieldJson("tiempo_rep",producto);
                    p.setTiempo_rep(str_tiempo.isEmpty() ? 0 : Integer.parseInt(str_tiempo));
                    p.setAdicional1(HelperApp.getFieldJson("adicional1", producto));
                    p.setPosicion(HelperApp.getFieldJson("posicion", producto));
                    p.setFechaentrega(HelperApp.getFieldJson("fechaentrega", producto));
                    p.setSourceImage(HelperApp.getFieldJson("imagen", producto));
                    p.setCod_alfa(HelperApp.getFieldJson("cod_alfa", producto));
                    p.setFecultcomp(HelperApp.getFieldJson("fecultcomp", producto));

                    // Checked only after the model is filled. Inside a do-while, continue jumps to
                    // the loop condition, so moveToNext still runs and the next row is read.
                    if (detalle.isEmpty() || codigo.isEmpty()) {
                        continue;
                    }
                    String str_strock = "";
                    double iva = -1;
                    double impinternos = -1;
                    // iva and impinternos are parsed only when the stock entry has a value.
                    // Otherwise both stay -1 and no tax is added. A non-numeric iva or i_int_mont
                    // throws and drops the row.
                    str_strock = HelperApp.getFieldJson("stock",existencia);
                    if(!str_strock.isEmpty()){
                        String str_iva = HelperApp.getFieldJson("iva",producto);
                        String str_int = HelperApp.getFieldJson("i_int_mont",producto);
                        if(!str_iva.isEmpty()){
                            iva=Double.parseDouble(str_iva);
                        }else
                            iva = -1;

                        if(!str_int.isEmpty()){
                            impinternos= Double.parseDouble(str_int);
                        }else
                            impinternos = -1;
                    }
                    p.setStock(str_strock);
                    double iva_imp = 0;
                    String precio = "0";
                    // An empty lista skips column 1 and leaves the base price at "0".
                    if(!lista.equals("")) {
                        String listaPrecio = cursor.getString(1);
                        String str_pre = HelperApp.getFieldJson("precio",listaPrecio);
                        if(!str_pre.isEmpty()){
                            precio = str_pre;
                        }
                    }
                    String precio_ant = precio;
                    double descuento = 0;
                    double descuento2 = 0;
                    double descuento3 = 0;
                    double sumdes = 0;
                    // Throws NumberFormatException when the price text is not numeric, which drops
                    // the row through the outer catch.
                    double pre = HelperApp.getRound(Double.parseDouble(precio_ant));

                    try {

                        p.setPrice(precio);

                    }catch (Exception ex){

                    }
                    // sumdes is 0 here, so prec starts as the rounded base price.
                    double prec = pre-sumdes;

                    // Example: base 100, iva 21 and impinternos 5 give iva_imp = 100*21/100 = 21
                    // and a total of 126 before the final rounding.
                    if(iva != -1){
                        iva_imp = prec * iva / 100;
                        iva_imp = HelperApp.getRound(iva_imp);
                        prec = prec + iva_imp;
                    }

                    if(impinternos != -1 ){
                        prec = prec + impinternos;
                    }
                    // The final price goes to description while price keeps the base text.
                    precio = String.valueOf(HelperApp.getRound(prec));
                    p.setIva(iva);
                    p.setIva_importe(String.valueOf(iva_imp));
                    p.setImpinternos(impinternos);
                    // In this mapper the discount text is always "$0" and the three discounts are
                    // 0.
                    p.setDescuentos("$" + 0);
                    p.setDescription(precio);
                    p.setDescuento1(descuento);
                    p.setDescuento2(descuento2);
                    p.setDescuento3(descuento3);
                    // Fechas de modificacion de precio y stock
                    String fecmodpre ="";
                    String fecmodsto ="";
                    // If reading column 4 or 5 throws, the catch keeps any date read before the
                    // failure and leaves the rest empty.
                    try {
                        fecmodpre = cursor.getString(4);
                        fecmodsto = cursor.getString(5);
                    }catch (Exception ex){

                    }
                    p.setFecmodpre(fecmodpre);
                    p.setFecmodsto(fecmodsto);
                    String str_cantidad = "0";
                    // Columns 6 and 7 are optional. With fewer columns the quantity stays "0" and
                    // the client "-1".
                    if(curso.getColumnCount()>6)
                        str_cantidad = cursor.getString(6);
                    p.setCantidad(str_cantidad);
                    String str_cliente = "-1";
                    if(curso.getColumnCount()>7)
                        str_cliente = cursor.getString(7);
                    p.setCliente(str_cliente);
                    data.add(p);
                } catch(Exception ex){
                    // Any failure while building this row, parse errors included, lands here. The
                    // row is left out and the loop moves on to the next one.
                    Log.e("Product Error", ex.getMessage());
                    continue;
                }
            } while(cursor.moveToNext());
        }
        return data;
    }

    /**
     * Copies fields one by one into a new ProductMinModel, turning modifdto into 1 or 0. Fields
     * such as incremento, cantidad, cliente, subCategory and image are not passed across.
     */
    public static ProductMinModel ConvertToProductMinModel(ProductModel product){
        ProductMinModel model=new ProductMinModel();
        model.setPrice(product.getPrice());
        model.setDescription(product.getDescription());
        model.setIdentificador(product.getIdentificador());
        model.setName(product.getName());
        model.setNumber(product.getNumber());
        model.setStock(product.getStock());
        model.setDescuentos(product.getDescuentos());
        model.setDescuento1(product.getDescuento1());
        model.setDescuento2(product.getDescuento2());
        model.setDescuento3(product.getDescuento3());
        model.setModifDto(product.getModifDto() == true ? 1 : 0);
        model.setIsNew(product.getIsNew());
        model.setRubro(product.getRubro());
        model.setSubRubro(product.getSubRubro());
        model.setImpinternos(product.getImpinternos());
        model.setIva_importe(product.getIva_importe());
        model.setIva(product.getIva());
        model.setModifprecio(product.getModifprecio());
        model.setEspecie(product.getEspecie());
        model.setSubEspecie(product.getSubEspecie());
        model.setEnable(product.getEnable());
        model.setFecmodpre(product.getFecmodpre());
        model.setFecmodsto(product.getFecmodsto());
        model.setEstrella(product.getEstrella());
        model.setTiempo_rep(product.getTiempo_rep());
        model.setAdicional1(product.getAdicional1());
        model.setPosicion(product.getPosicion());
        model.setFechaentrega(product.getFechaentrega());
        model.setSourceImage(product.getSourceImage());
        model.setGrupoDto(product.getGrupoDto());
        model.setCod_alfa(product.getCod_alfa());
        model.setFecultcomp(product.getFecultcomp());
        return model;
    }

    /**
     * Field-by-field copy into an instance made by the no-argument constructor. modifprecio is
     * reset to 0. cliente, priceoriginal, codigo and isnew are not copied, so they take the
     * constructor values "-1", "0", null and false.
     */
    public ProductModel getCopy(){
        ProductModel copia = new  ProductModel();
        copia.setPrice(price);
        copia.setDescription(description);
        copia.setIdentificador(identificador);
        copia.setName(name);
        copia.setNumber(number);
        copia.setStock(stock);
        copia.setDescuentos(descuentos);
        copia.setDescuento1(dto);
        copia.setDescuento2(dto1);
        copia.setDescuento3(dto2);
        copia.setModifDto(modifdto);
        copia.setIncremento(incremento);
        copia.setGrupoDto(grupo_dto);
        copia.setRubro(rubro);
        copia.setSubCategory(subCategory);
        copia.setSubRubro(subrubro);
        copia.setEnable(enable);
        copia.setImage(image);
        copia.setIva(iva);
        copia.setIva_importe(iva_importe);
        copia.setImpinternos(impinternos);
        copia.setModifprecio(0);
        copia.setEspecie(especie);
        copia.setSubEspecie(subespecie);
        copia.setFecmodpre(fecmodpre);
        copia.setFecmodsto(fecmodsto);
        copia.setEstrella(estrella);
        copia.setCantidad(cantidad);
        copia.setTiempo_rep(tiempo_rep);
        copia.setAdicional1(adicional1);
        copia.setPosicion(posicion);
        copia.setFechaentrega(fechaentrega);
        copia.setSourceImage(sourceImage);
        copia.setCod_alfa(cod_alfa);
        copia.setFecultcomp(fecultcomp);
        return copia;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so this returns 0.
        return 0;
    }

    /**
     * Android rebuilds instances and arrays from a Parcel through this static field, so it must
     * stay public static final with this name.
     */
    public static final Parcelable.Creator<ProductModel> CREATOR = new Parcelable.Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            return new ProductModel(in);
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };

    /**
     * super(in) first reads the GenericModel part, then the fields are read in exactly the order
     * writeToParcel writes them. Adding, removing or reordering a field must be done in both
     * places, or every later value shifts. Fields not read here (priceoriginal, codigo, detalle,
     * incremento, cantidad, cliente) stay null, 0 or false, because this constructor does not run
     * the no-argument one.
     */
    protected ProductModel(Parcel in) {
        super(in);
        subCategory = in.readString();
        price = in.readString();
        stock = in.readString();
        rubro = in.readString();
        subrubro = in.readString();
        descuentos = in.readString();
        dto = in.readDouble();
        dto1 = in.readDouble();
        dto2 = in.readDouble();
        // Booleans travel as one byte, with any nonzero value read as true.
        modifdto = in.readByte() != 0;
        isnew = in.readByte() != 0;
        impinternos = in.readDouble();
        iva = in.readDouble();
        iva_importe = in.readString();
        modifprecio = in.readInt();
        especie = in.readString();
        subespecie = in.readString();
        fecmodpre = in.readString();
        fecmodsto = in.readString();
        estrella = in.readString();
        tiempo_rep = in.readInt();
        adicional1 = in.readString();
        posicion = in.readString();
        fechaentrega = in.readString();
        grupo_dto = in.readString();
        cod_alfa = in.readString();
        fecultcomp = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its fields first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(subCategory);
        dest.writeString(price);
        dest.writeString(stock);
        dest.writeString(rubro);
        dest.writeString(subrubro);
        dest.writeString(descuentos);
        dest.writeDouble(dto);
        dest.writeDouble(dto1);
        dest.writeDouble(dto2);
        dest.writeByte((byte) (modifdto ? 1 : 0));
        dest.writeByte((byte) (isnew ? 1 : 0));
        dest.writeDouble(impinternos);
        dest.writeDouble(iva);
        dest.writeString(iva_importe);
        dest.writeInt(modifprecio);
        dest.writeString(especie);
        dest.writeString(subespecie);
        dest.writeString(fecmodpre);
        dest.writeString(fecmodsto);
        dest.writeString(estrella);
        dest.writeInt(tiempo_rep);
        dest.writeString(adicional1);
        dest.writeString(posicion);
        dest.writeString(fechaentrega);
        dest.writeString(grupo_dto);
        dest.writeString(cod_alfa);
        dest.writeString(fecultcomp);
    }

    @Override
    public int compareTo(Object compare) {
        String comp1 = this.getName();
        String comp2  = ((ProductModel)compare).getName();
        return comp1.compareTo(comp2);
    }

    /**
     * Builds products the same way as the cursor mapper, but from parallel JSON arrays. Prices
     * come from jsondliapr and stock from jsonstock, matched to each product by its codigo through
     * HelperApp lookups. Every product gets empty dates, quantity "0" and client "-1". Only the
     * first element of jsondtoauto is fetched, and a JSONException there returns an empty list.
     */
    public static ArrayList<ProductModel> mapper(JSONArray jsonproducto,JSONArray jsondliapr,JSONArray jsonstock,JSONArray jsondtoauto, String lista,String version) {
        ArrayList<ProductModel> data = new ArrayList<>();
        try {
            JSONObject dautoarray =  null;
            if( jsondtoauto.length() > 0 ) {
                dautoarray = jsondtoauto.getJSONObject(0);
                dautoarray.toString();
            }
            for (int i = 0; i < jsonproducto.length(); i++) {
                try {
                    // getString returns the element as JSON text, which getFieldJson then reads
                    // key by key.
                    String producto = jsonproducto.getString(i);

                    String codigo = HelperApp.getFieldJson("codigo", producto);
                    String detalle = HelperApp.getFieldJson("detalle", producto);

                    ProductModel p = new ProductModel();
                    p.setDefaultValues();
                    p.setIdentificador(codigo);
                    p.setName(detalle);
                    p.setRubro(HelperApp.getFieldJson("rubro", producto));
                    p.setSubRubro(HelperApp.getFieldJson("subrubro", producto));
                    p.setStock(HelperApp.getFieldJson("stock", producto));
                    p.setGrupoDto(HelperApp.getFieldJson("grupo_dto", producto));
                    p.setIncremento(HelperApp.getFieldJson("unidades", producto));
                    p.setEspecie(HelperApp.getFieldJson("filtroa", producto));
                    p.setSubEspecie(HelperApp.getFieldJson("filtrob", producto));
                    p.setEstrella(HelperApp.getFieldJson("estrella", producto));
                    // A missing tiempo_rep stays 0. A non-numeric one makes parseInt throw, and
                    // that product is skipped.
                    String str_tiempo = HelperApp.getFieldJson("tiempo_rep",producto);
                    p.setTiempo_rep(str_tiempo.isEmpty() ? 0 : Integer.parseInt(str_tiempo));
                    p.setAdicional1(HelperApp.getFieldJson("adicional1", producto));
                    p.setPosicion(HelperApp.getFieldJson("posicion", producto));
                    p.setFechaentrega(HelperApp.getFieldJson("fechaentrega", producto));
                    p.setSourceImage(HelperApp.getFieldJson("imagen", producto));
                    p.setCod_alfa(HelperApp.getFieldJson("cod_alfa", producto));
                    p.setFecultcomp(HelperApp.getFieldJson("fecultcomp", producto));

                    // In a for loop, continue moves on to the next index, so this product is
                    // simply left out.
                    if (detalle.isEmpty() || codigo.isEmpty()) {
                        continue;
                    }
                    String str_strock = "";
                    double iva = -1;
                    double impinternos = -1;

                    String code = codigo;
                    // Stock is looked up in jsonstock by code. An empty result leaves iva and
                    // impinternos at -1, so no tax is applied.
                    str_strock = HelperApp.getStockForJsonArray(jsonstock,code);
                    if(!str_strock.isEmpty()){
                        String str_iva = HelperApp.getFieldJson("iva",producto);
                        String str_int = HelperApp.getFieldJson("i_int_mont",producto);
                        if(!str_iva.isEmpty()){
                            iva=Double.parseDouble(str_iva);
                        }else{
                            iva = -1;
                        }

                        if(!str_int.isEmpty()){
                            impinternos= Double.parseDouble(str_int);
                        }else {
                            impinternos = -1;
                        }
                    }
                    p.setStock(str_strock);
                    double iva_imp = 0;
                    String precio = "0";
                    // A price lookup needs both lista and version to be non-empty. Otherwise the
                    // base price stays "0".
                    if(!lista.equals("")&& !version.equals("")){
                        String str_pre = HelperApp.getPrecioForJsonArray(jsondliapr,code,lista,version);
                        if(!str_pre.isEmpty()){
                            precio = str_pre;
                        }
                    }
                    String precio_ant = precio;
                    double descuento = 0;
                    double descuento2 = 0;
                    double descuento3 = 0;
                    double sumdes = 0;
                    // A non-numeric price throws here and drops only this product.
                    double pre = HelperApp.getRound(Double.parseDouble(precio_ant));

                    try {
                        p.setPrice(precio);

                    }catch (Exception ex){

                    }

                    // Any discount equal to 100 would keep description at the base text. All three
                    // are 0 above, so the tax branch runs for every product.
                    if( descuento == 100 || descuento2 == 100 || descuento3 == 100){

                    }else{
                        double prec = pre-sumdes;
                        // Example: base 50 and iva 10 give iva_imp 5 and a total of 55 before
                        // rounding. impinternos is added on top when it is not -1.
                        if(iva != -1){
                            iva_imp = prec * iva / 100;
                            iva_imp = HelperApp.getRound(iva_imp);
                            prec = prec + iva_imp;
                        }

                        if(impinternos != -1 ){
                            prec = prec + impinternos;
                        }
                        precio = String.valueOf(HelperApp.getRound(prec));
                    }
                    p.setIva(iva);
                    p.setIva_importe(String.valueOf(iva_imp));
                    p.setImpinternos(impinternos);
                    p.setDescuentos("$" + 0);
                    // description receives the price after tax, while price keeps the list price
                    // text.
                    p.setDescription(precio);
                    p.setDescuento1(descuento);
                    p.setDescuento2(descuento2);
                    p.setDescuento3(descuento3);
                    // Fechas de modificacion de precio y stock
                    String fecmodpre ="";
                    String fecmodsto ="";
                    p.setFecmodpre(fecmodpre);
                    p.setFecmodsto(fecmodsto);
                    String str_cantidad = "0";
                    p.setCantidad(str_cantidad);
                    String str_cliente = "-1";
                    p.setCliente(str_cliente);
                    data.add(p);
                } catch(Exception ex){
                    // Per-product failures, such as a non-numeric price, iva or tiempo_rep, end up
                    // here and drop only that product.
                    Log.e("Product Error", ex.getMessage());
                    continue;
                }
            }
        }catch(JSONException ex){
            // Prints the trace, and the method returns whatever products were collected before the
            // failure.
            ex.printStackTrace();
        }
        return data;
    }
}
