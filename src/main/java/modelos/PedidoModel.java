/*
 * Order model on GenericModel carrying the same order fields as OrderModel, plus nroPedido,
 * domicilioentrega, id, totalitems, imagenPreview, bonifica, bonificaprice, modifbonifica,
 * empresa, empresainterna and isacopio. mapper parses cursor rows holding JSON arrays with Gson,
 * or returns four placeholder orders when there is no cursor. The class moves between Android
 * components as a Parcel whose layout appends these extra fields after the base ones. Client and
 * vendor live in fields named cliente and usuario, so Gson reads them from those JSON keys even
 * though the accessors are getClient and getVendor.
 */
package modelos;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;

import rennovo.lf.R;

import java.util.ArrayList;
import java.util.Date;

public class PedidoModel extends GenericModel implements Parcelable {

    public String state;
    public String totalCost;
    /* date of creation of order*/
    public String date;
    public String comment;
    public String condition;
    public String discount;
    public String sheepingAddress;
    public String sheepingDate;
    /* the client of order*/
    public ClienteModel cliente;
    /* the vendor of order*/
    public UsuarioModel usuario;
    //Products order
    public ProductMinModel[] productMinModel;
    public String nroPedido;
    public String domicilioentrega;
    //valor DB
    public String id;
    public int totalitems;
    /**
     * Neither constructor sets this, so it is null until setImagenPreview is called.
     */
    public byte[] imagenPreview;
    /**
     * bonifica and bonificaprice start as null, unlike the other strings, because no constructor
     * assigns them; modifbonifica starts at 0.
     */
    private String bonifica;
    private String bonificaprice;
    private int modifbonifica;
    private String empresa;
    private String empresainterna;
    /**
     * Carried through the parcel as a single byte: 1 for true, 0 for false.
     */
    private boolean isacopio;


    public ProductMinModel[] getProductMinModel() {
        return productMinModel;
    }
    public void setProductMinModel(ProductMinModel[] productMinModel) {
        this.productMinModel = productMinModel;
    }



    public byte[] getImagenPreview() {
        return imagenPreview;
    }

    public void setImagenPreview(byte[] imagenPreview) {
        this.imagenPreview = imagenPreview;
    }

    /**
     * Defaults are the same in both constructors: totalCost and discount as "0", other strings
     * empty, totalitems 0 and isacopio false. date is set to the construction time in
     * Date.toString form, and cliente, usuario and an empty product array are created fresh.
     */
    public PedidoModel() {
        super();
        this.state = "";
        this.totalCost = "0";
        this.comment = "";
        this.condition = "";
        this.discount = "0";
        this.sheepingAddress = "";
        this.sheepingDate = "";
        this.date = new Date().toString();
        this.cliente = new ClienteModel();
        this.usuario = new UsuarioModel();
        this.productMinModel = new ProductMinModel[0];
        this.nroPedido="";
        this.domicilioentrega="";
        this.id="";
        this.totalitems=0;
        this.empresa="";
        this.empresainterna="";
        this.isacopio=false;
    }

    /**
     * Hands the display fields to GenericModel, then applies the defaults of the no-argument
     * constructor.
     */
    public PedidoModel(int inputImage, String inputSourceImage, String inputCode, String inputName, String InputDescription, String inputNumber, String inputIdentifier) {
        super(inputImage, inputSourceImage, inputCode, inputName, InputDescription, inputNumber, inputIdentifier);
        this.state = "";
        this.totalCost = "0";
        this.comment = "";
        this.condition = "";
        this.discount = "0";
        this.sheepingAddress = "";
        this.sheepingDate = "";
        this.date = new Date().toString();
        this.cliente = new ClienteModel();
        this.usuario = new UsuarioModel();
        this.productMinModel = new ProductMinModel[0];
        this.nroPedido="";
        this.domicilioentrega="";
        this.id="";
        this.totalitems=0;
        this.empresa="";
        this.empresainterna="";
        this.isacopio=false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Reads the cliente field, which is also what the JSON key and the parcel slot use.
     */
    public ClienteModel getClient() {
        return cliente;
    }

    public void setClient(ClienteModel client) {
        this.cliente = client;
    }

    public UsuarioModel getVendor() {
        return usuario;
    }

    public void setVendor(UsuarioModel vendor) {
        this.usuario = vendor;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getSheepingAddress() {
        return sheepingAddress;
    }

    public void setSheepingAddress(String sheepingAddress) {
        this.sheepingAddress = sheepingAddress;
    }

    public String getSheepingDate() {
        return sheepingDate;
    }

    public void setSheepingDate(String sheepingDate) {
        this.sheepingDate = sheepingDate;
    }

    public String getNroPedido() {
        return nroPedido;
    }

    public void setNroPedido(String nroPedido) {
        this.nroPedido = nroPedido;
    }

    public String getDomicilioRntrega() {
        return domicilioentrega;
    }

    public void setDomicilioRntrega(String domicilioentrega) {
        this.domicilioentrega = domicilioentrega;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTotalItems() {
        return totalitems;
    }

    public void setTotalItems(int cantidad) {
        this.totalitems = cantidad;
    }

    public void setModifbonifica(int modifbonifica) {
        this.modifbonifica = modifbonifica;
    }

    public int getModifbonifica() {
        return modifbonifica;
    }

    public void setBonifica(String bonifica){this.bonifica = bonifica;}

    public String getBonifica(){return bonifica;}

    public void setBonificaprice(String bonificaprice){this.bonificaprice = bonificaprice;}

    public String getBonificaprice(){return bonificaprice;}

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getEmpresainterna() {
        return empresainterna;
    }

    public void setEmpresainterna(String empresainterna) {
        this.empresainterna = empresainterna;
    }

    public boolean isIsacopio() {
        return isacopio;
    }

    public void setIsacopio(boolean isacopio) {
        this.isacopio = isacopio;
    }

    /**
     * A null cursor gives four fixed placeholders with the launcher icon. Otherwise, Gson parses
     * each row's column 1 as a PedidoModel array, and only element 0 is kept, with its image set
     * to icono_cliente. Gson builds through the no-argument constructor, so absent keys keep its
     * defaults, including null for bonifica and bonificaprice.
     */
    public static ArrayList<PedidoModel> mapper(Cursor cursor){
        ArrayList<PedidoModel> data = new ArrayList <>();
        if(cursor==null)
        {
            data.add(new PedidoModel(R.mipmap.ic_launcher,"","","PEDIDO 1","","","0"));
            data.add(new PedidoModel(R.mipmap.ic_launcher,"","","PEDIDO 2","Descripcion 2","","0"));
            data.add(new PedidoModel(R.mipmap.ic_launcher,"","","PEDIDO 3","Descripcion 44","","0"));
            data.add(new PedidoModel(R.mipmap.ic_launcher,"","","PEDIDO 4","Descripcion 50","","0"));

        }else {
            if (cursor.moveToFirst()) {
                do {

                    try {
                        PedidoModel[] pedidoModel = new Gson().fromJson(cursor.getString(1),PedidoModel[].class);

                        // A null parse result is skipped; an empty array throws on index 0 and
                        // lands in the catch, so that row is dropped and logged.
                        if(pedidoModel != null){
                            pedidoModel[0].setImage(R.mipmap.icono_cliente);
                            data.add(pedidoModel[0]);
                        }

                    } catch (Exception e) {
                        // Logs under the tag Product Error; each failure skips only its own row.
                        Log.e("Product Error", e.getMessage());

                    }

                } while ((cursor.moveToNext()));
            }
        }

        return data;
    }

    public static final Creator<PedidoModel> CREATOR = new Creator<PedidoModel>() {
        @Override
        public PedidoModel createFromParcel(Parcel in) {
            return new PedidoModel(in);
        }

        @Override
        public PedidoModel[] newArray(int size) {
            return new PedidoModel[size];
        }
    };

    /**
     * Field order must mirror writeToParcel exactly: base fields, eight strings, cliente, usuario,
     * products, preview bytes, nroPedido, domicilioentrega, id, totalitems, bonifica,
     * bonificaprice, modifbonifica, empresa, empresainterna, then the isacopio byte. A new field
     * has to be appended at the same position in both methods.
     */
    protected PedidoModel(Parcel in) {
        super(in);
        state = in.readString();
        totalCost = in.readString();
        date = in.readString();
        condition = in.readString();
        discount = in.readString();
        sheepingAddress = in.readString();
        sheepingDate = in.readString();
        comment = in.readString();
        cliente = in.readParcelable(ClienteModel.class.getClassLoader());
        usuario = in.readParcelable(UsuarioModel.class.getClassLoader());
        productMinModel = in.createTypedArray(ProductMinModel.CREATOR);
        imagenPreview= in.createByteArray();
        nroPedido = in.readString();
        domicilioentrega= in.readString();
        id= in.readString();
        totalitems=in.readInt();
        bonifica= in.readString();
        bonificaprice=in.readString();
        modifbonifica=in.readInt();
        empresa= in.readString();
        empresainterna= in.readString();
        // Any nonzero byte reads back as true.
        isacopio= in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields are written first since the parcel constructor reads them first through
        // super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(state);
        dest.writeString(totalCost);
        dest.writeString(date);
        dest.writeString(condition);
        dest.writeString(discount);
        dest.writeString(sheepingAddress);
        dest.writeString(sheepingDate);
        dest.writeString(comment);
        dest.writeParcelable(cliente, flags);
        dest.writeParcelable(usuario, flags);
        dest.writeTypedArray(productMinModel, flags);
        // A null imagenPreview is written as a null array and comes back as null from
        // createByteArray.
        dest.writeByteArray(imagenPreview);
        dest.writeString(nroPedido);
        dest.writeString(domicilioentrega);
        dest.writeString(id);
        dest.writeInt(totalitems);
        dest.writeString(bonifica);
        dest.writeString(bonificaprice);
        dest.writeInt(modifbonifica);
        dest.writeString(empresa);
        dest.writeString(empresainterna);
        dest.writeByte((byte) (isacopio ? 1 : 0));
    }
}
