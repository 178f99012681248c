/*
 * A product line-item record with list price, stock, category fields, three discount values, tax
 * values and several dates and flags. Prices and stock are strings, while discounts and taxes are
 * doubles. It is Parcelable so PresupuestoModel can carry an array of these through a parcel.
 * writeToParcel and the Parcel constructor must keep the same field order after the GenericModel
 * part. ConvertToProductModel copies most fields into a new ProductModel when the fuller type is
 * needed.
 */
package modelos;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class ProductMinModel extends GenericModel implements Parcelable {
    private String subCategory;
    /**
     * Read and written through getPrice/setPrice; both constructors default it to "0".
     */
    private String preciolista;
    private String stock;
    private boolean isnew;

    private String fecmodpre;
    private String fecmodsto;
    private String estrella;
    private int tiempo_rep;
    private String adicional1;
    private String posicion;
    private String fechaentrega;
    /**
     * Neither parceled nor copied by ConvertToProductModel, so it comes back false after a parcel
     * round trip and is lost on conversion.
     */
    private boolean seleccionado;
    /**
     * Public and also reachable through getGrupoDto/setGrupoDto. ConvertToProductModel carries it
     * over and logs it.
     */
    public String grupo_dto;
    private String cod_alfa;
    private String fecultcomp;

    //region Descuentos
    private String descuentos;
    /**
     * The numbering is offset: dto is Descuento1, dto1 is Descuento2 and dto2 is Descuento3.
     */
    private double dto;
    private double dto1;
    private double dto2;
    /**
     * Parceled but not copied by ConvertToProductModel, so a converted ProductModel does not
     * receive it.
     */
    private int modifdto;
    /**
     * Never returns null; a null field comes back as "", and that is what ConvertToProductModel
     * passes on.
     */
    public String getDescuentos() { return descuentos == null ? "" : descuentos; }
    public void setDescuentos(String descuentos) { this.descuentos = descuentos; }
    public double getDescuento1(){ return this.dto; }
    public void setDescuento1(double dto){ this.dto= dto; }
    public double getDescuento2(){ return this.dto1; }
    public void setDescuento2(double dto1){ this.dto1 = dto1; }
    public double getDescuento3(){ return this.dto2; }
    public void setDescuento3(double dto2){ this.dto2 = dto2; }
    public int getModifDto(){ return modifdto; }
    public void setModifDto(int modifdto){this.modifdto = modifdto;}
    //endregion

    public boolean getIsNew(){ return this.isnew; }
    public void setIsNew(boolean isNew){ this.isnew=isNew;}

    /**
     * The rate is a double, while iva_importe, declared further down, is a separate string.
     */
    private double iva;

    public double getIva() {
        return iva;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    /**
     * No constructor sets these, so the strings start null and impinternos starts 0.0 until set.
     */
    private String rubro;
    private String subrubro;
    private String especie;
    private String subespecie;
    private double impinternos;

    public void setRubro(String rubro){ this.rubro = rubro; }
    public String getRubro(){ return rubro; }

    public void setSubRubro(String subrubro){ this.subrubro = subrubro; }
    public String getSubRubro(){ return subrubro; }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getPrice() {
        return preciolista;
    }

    public void setPrice(String preciolista) {
        this.preciolista = preciolista;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public ProductMinModel() {
        // Builds an empty product with zero price and stock as the strings "0" and estrella "0".
        // The GenericModel part gets image 0 and empty strings.
        super(0, "", "", "", "", "", "");
        this.subCategory = "";
        this.preciolista = "0";
        this.stock = "0";
        this.isnew = false;
        this.fecmodpre = "";
        this.fecmodsto = "";
        this.estrella = "0";
        this.tiempo_rep = 0;
        this.adicional1 = "";
        this.posicion = "";
        this.fechaentrega = "";
        this.seleccionado = false;
        this.grupo_dto = "";
        this.cod_alfa = "";
        this.fecultcomp = "";
    }

    public ProductMinModel(int inputImage, String inputSourceImage, String inputCode, String inputName, String InputDescription, String inputNumber, String inputIdentifier) {
        // Same defaults as the no-argument constructor. isnew is not assigned here but is false
        // anyway as a Java field default.
        super(inputImage, inputSourceImage, inputCode, inputName, InputDescription, inputNumber, inputIdentifier);
        this.subCategory = "";
        this.preciolista = "0";
        this.stock = "0";
        this.fecmodpre = "";
        this.fecmodsto = "";
        this.estrella = "0";
        this.tiempo_rep = 0;
        this.adicional1 = "";
        this.posicion = "";
        this.fechaentrega = "";
        this.seleccionado = false;
        this.grupo_dto = "";
        this.cod_alfa = "";
        this.fecultcomp = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    //region impinternos
    public String getIva_importe() {
        return iva_importe;
    }

    public void setIva_importe(String iva_importe) {
        this.iva_importe = iva_importe;
    }

    /**
     * Declared after its accessors, but it behaves like any other field: null until set.
     */
    private String iva_importe;

    public void setEspecie(String especie){ this.especie = especie; }
    public String getEspecie(){ return especie; }

    public void setSubEspecie(String subespecie){ this.subespecie = subespecie; }
    public String getSubespecie(){ return subespecie; }


    public double getImpinternos(){ return impinternos; }
    public void setImpinternos(double impinternos){ this.impinternos= impinternos; }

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

    //endregion

    //region MODIF PRECIO
    private int modifprecio;

    public int getModifprecio() {
        return modifprecio;
    }

    public void setModifprecio(int modifprecio) {
        this.modifprecio = modifprecio;
    }

    //endregion

    public String getEstrella() {
        return estrella;
    }

    public void setEstrella(String estrella) {
        this.estrella = estrella;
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

    public boolean isSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(boolean seleccionado) {
        this.seleccionado = seleccionado;
    }

    public void setGrupoDto(String grupo_dto){ this.grupo_dto = grupo_dto; }
    public String getGrupoDto(){ return this.grupo_dto; }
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

    protected ProductMinModel(Parcel in) {
        // The GenericModel part is read first, then each field in exactly the order writeToParcel
        // writes it. A mismatch would shift every later read.
        super(in);
        subCategory = in.readString();
        preciolista = in.readString();
        stock = in.readString();
        rubro = in.readString();
        subrubro = in.readString();
        descuentos = in.readString();
        dto = in.readDouble();
        dto1 = in.readDouble();
        dto2 = in.readDouble();
        // modifdto and modifprecio are written with writeInt. readByte consumes the same int-sized
        // slot in an Android Parcel, so alignment holds.
        modifdto = in.readByte();
        modifprecio = in.readByte();
        // Written as 1 or 0; any non-zero byte reads back as true.
        isnew = in.readByte() != 0;
        impinternos = in.readDouble();
        iva = in.readDouble();
        iva_importe = in.readString();
        especie = in.readString();
        subespecie = in.readString();
        fecmodpre = in.readString();
        fecmodsto = in.readString();
        estrella = in.readString();
        // Paired with writeInt at the same position in writeToParcel. seleccionado has no slot in
        // the parcel and keeps its Java default of false.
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
        // The order here is the contract for the Parcel constructor and for PresupuestoModel's
        // writeTypedArray/createTypedArray pairing.
        super.writeToParcel(dest, flags);
        dest.writeString(subCategory);
        dest.writeString(preciolista);
        dest.writeString(stock);
        dest.writeString(rubro);
        dest.writeString(subrubro);
        dest.writeString(descuentos);
        dest.writeDouble(dto);
        dest.writeDouble(dto1);
        dest.writeDouble(dto2);
        dest.writeInt(modifdto);
        dest.writeInt(modifprecio);
        dest.writeByte((byte) (isnew ? 1 : 0));
        dest.writeDouble(impinternos);
        dest.writeDouble(iva);
        dest.writeString(iva_importe);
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

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ProductMinModel> CREATOR = new Parcelable.Creator<ProductMinModel>() {
        @Override
        public ProductMinModel createFromParcel(Parcel in) {
            return new ProductMinModel(in);
        }

        @Override
        public ProductMinModel[] newArray(int size) {
            return new ProductMinModel[size];
        }
    };

    public static ProductModel ConvertToProductModel(ProductMinModel productMinModel){
        // Copies fields one by one into a new ProductModel, so later changes to either object do
        // not affect the other's fields. A null argument throws NullPointerException on the first
        // getter. The GenericModel image, source image and code values, plus subCategory,
        // seleccionado and modifdto, are not copied and stay at ProductModel's defaults.
        ProductModel productModel = new ProductModel();

        productModel.setPrice(productMinModel.getPrice());
        productModel.setDescription(productMinModel.getDescription());
        productModel.setIdentificador(productMinModel.getIdentificador());
        productModel.setName(productMinModel.getName());
        productModel.setNumber(productMinModel.getNumber());

        // getDescuentos has already turned a null value into "", so the target never receives null
        // for this field.
        productModel.setDescuentos(productMinModel.getDescuentos());
        productModel.setDescuento1(productMinModel.getDescuento1());
        productModel.setDescuento2(productMinModel.getDescuento2());
        productModel.setDescuento3(productMinModel.getDescuento3());
        productModel.setRubro(productMinModel.getRubro());
        productModel.setSubRubro(productMinModel.getSubRubro());
        productModel.setStock(productMinModel.getStock());
        productModel.setIsNew(productMinModel.getIsNew());
        productModel.setImpinternos(productMinModel.getImpinternos());
        productModel.setIva_importe(productMinModel.getIva_importe());
        productModel.setIva(productMinModel.getIva());
        productModel.setModifprecio(productMinModel.getModifprecio());
        productModel.setEspecie(productMinModel.getEspecie());
        productModel.setSubEspecie(productMinModel.getSubespecie());
        // The enable flag comes from the inherited GenericModel state.
        productModel.setEnable(productMinModel.getEnable());
        productModel.setFecmodpre(productMinModel.getFecmodpre());
        productModel.setFecmodsto(productMinModel.getFecmodsto());
        productModel.setEstrella(productMinModel.getEstrella());
        productModel.setTiempo_rep(productMinModel.getTiempo_rep());
        productModel.setAdicional1(productMinModel.getAdicional1());
        productModel.setPosicion(productMinModel.getPosicion());
        productModel.setFechaentrega(productMinModel.getFechaentrega());
        productModel.setGrupoDto(productMinModel.getGrupoDto());
        productModel.setCod_alfa(productMinModel.getCod_alfa());
        productModel.setFecultcomp(productMinModel.getFecultcomp());

        // Logs the discount group at error level on every conversion, so each call adds one log
        // line.
        Log.e("productminmodel", "grupo=" + productMinModel.getGrupoDto());

        return productModel;
    }
}
