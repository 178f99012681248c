/*
 * A data record for one multi-item document that travels between Android components as a
 * Parcelable and is rebuilt from database rows. It holds a client, a user, an array of
 * ProductMinModel line items, money values kept as strings, and delivery, comment and company
 * strings. writeToParcel and the Parcel constructor must handle fields in the same order, with the
 * GenericModel part first. mapper turns each cursor row's JSON in column 1 into one instance via
 * Gson. For a null cursor it returns four fixed placeholder entries instead.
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

public class PresupuestoModel extends GenericModel implements Parcelable {
    /**
     * Stored as given and never computed from productMinModel, so nothing here keeps it equal to
     * the array length.
     */
    public int totalitems;
    public String state;
    /**
     * Kept as a string with default "0"; any arithmetic requires the caller to parse it.
     */
    public String totalCost;
    /**
     * Both constructors fill this with the creation time in Date.toString() form, using the
     * device's default time zone.
     */
    public String date;
    private String empresa;
    private String empresainterna;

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

    /**
     * Exposed through getClient/setClient and getVendor/setVendor. Both constructors assign fresh
     * empty instances, so these are non-null until a setter, Gson or a parcel replaces them.
     */
    public ClienteModel cliente;
    public UsuarioModel usuario;
    public String condition;
    public String discount;
    public String sheepingAddress;
    public String sheepingDate;
    public String comment;
    public String id;
    public String nroPresupuesto;

    /**
     * Starts as an empty array rather than null, so writeTypedArray and loops over it work on a
     * new instance.
     */
    public ProductMinModel[] productMinModel;

    public String domicilioentrega;

    /**
     * Neither constructor sets this, so it stays null until setImagenPreview, Gson or a parcel
     * fills it.
     */
    public byte[] imagenPreview;

    public byte[] getImagenPreview() {
        return imagenPreview;
    }

    public void setImagenPreview(byte[] imagenPreview) {
        this.imagenPreview = imagenPreview;
    }

    public ProductMinModel[] getProductMinModel() {
        return productMinModel;
    }

    public void setProductMinModel(ProductMinModel[] productMinModel) {
        this.productMinModel = productMinModel;
    }

    public PresupuestoModel()
    {
        // Gson uses this no-argument constructor, so any field missing from a row's JSON keeps the
        // default assigned here.
        super(0,"","","","","","");
        this.state="";
        this.totalCost="0";
        this.comment="";
        this.condition="";
        this.discount="0";
        this.sheepingAddress="";
        this.sheepingDate="";
        this.date= new Date().toString();
        this.cliente= new ClienteModel();
        this.usuario= new UsuarioModel();
        this.productMinModel= new ProductMinModel[0];
        this.nroPresupuesto="";
        this.domicilioentrega="";
        this.id="";
        this.totalitems=0;
        this.empresa= "";
        this.empresainterna= "";
    }

    public PresupuestoModel(int inputImage, String inputSourceImage, String inputCode, String inputName, String InputDescription, String inputNumber, String inputIdentifier)
    {
        // Gives the same defaults as the no-argument constructor; only the values passed to
        // GenericModel differ.
        super(inputImage, inputSourceImage, inputCode, inputName, InputDescription, inputNumber,inputIdentifier);
        this.state="";
        this.totalCost="0";
        this.comment="";
        this.condition="";
        this.discount="0";
        this.sheepingAddress="";
        this.sheepingDate="";
        this.date= new Date().toString();
        this.cliente= new ClienteModel();
        this.usuario= new UsuarioModel();
        this.productMinModel= new ProductMinModel[0];
        this.nroPresupuesto="";
        this.domicilioentrega="";
        this.id="";
        this.totalitems=0;
        this.empresa= "";
        this.empresainterna= "";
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
     * The "client" accessors read and write the cliente field.
     */
    public ClienteModel getClient() {
        return cliente;
    }

    public void setClient(ClienteModel client) {
        this.cliente = client;
    }

    /**
     * The "vendor" accessors read and write the usuario field.
     */
    public UsuarioModel getVendor() {
        return usuario;
    }

    public void setVendor(UsuarioModel usuario) {
        this.usuario = usuario;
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

    protected PresupuestoModel(Parcel in) {
        // The GenericModel part must be read first because super.writeToParcel writes it first.
        // Every read below consumes the next value in writeToParcel's order, so a field added to
        // one side must go at the same position on the other.
        super(in);
        state = in.readString();
        totalCost = in.readString();
        date = in.readString();
        condition = in.readString();
        discount = in.readString();
        sheepingAddress = in.readString();
        sheepingDate = in.readString();
        comment = in.readString();
        // Each nested Parcelable is read with its own class's loader so its CREATOR can be found.
        cliente = in.readParcelable(ClienteModel.class.getClassLoader());
        usuario = in.readParcelable(UsuarioModel.class.getClassLoader());
        // Paired with writeTypedArray; each element is rebuilt through ProductMinModel.CREATOR.
        productMinModel = in.createTypedArray(ProductMinModel.CREATOR);
        imagenPreview = in.createByteArray();
        nroPresupuesto = in.readString();
        domicilioentrega = in.readString();
        id = in.readString();
        totalitems = in.readInt();
        bonifica = in.readString();
        bonificaprice = in.readString();
        // Paired with writeInt; Android's Parcel stores a byte in an int-sized slot, so the
        // following reads stay aligned.
        modifbonifica = in.readByte();
        empresa = in.readString();
        empresainterna = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor field for field. A change in order here without the
        // same change there shifts every later value.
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
        dest.writeByteArray(imagenPreview);
        dest.writeString(nroPresupuesto);
        dest.writeString(domicilioentrega);
        dest.writeString(id);
        dest.writeInt(totalitems);
        dest.writeString(bonifica);
        dest.writeString(bonificaprice);
        dest.writeInt(modifbonifica);
        dest.writeString(empresa);
        dest.writeString(empresainterna);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<PresupuestoModel> CREATOR = new Parcelable.Creator<PresupuestoModel>() {
        @Override
        public PresupuestoModel createFromParcel(Parcel in) {
            return new PresupuestoModel(in);
        }

        @Override
        public PresupuestoModel[] newArray(int size) {
            return new PresupuestoModel[size];
        }
    };

    public String getNroPresupuesto() {
        return nroPresupuesto;
    }

    public void setNroPresupuesto(String nroPresupuesto) {
        this.nroPresupuesto = nroPresupuesto;
    }

    /**
     * The accessor name is spelled as it stands and maps to domicilioentrega, which is a separate
     * field from sheepingAddress.
     */
    public String getDomicilioRntrega() {
        return domicilioentrega;
    }

    public void setDomicilioRntrega(String domicilioentrega)
    {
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

    //region Bonificaciones
    private String bonifica;
    /**
     * None of the three values in this region is set by either constructor. The strings start null
     * and modifbonifica starts 0 unless Gson or a parcel supplies them.
     */
    private String bonificaprice;
    private int modifbonifica;

    public void setModifbonifica(int modifbonifica){ this.modifbonifica = modifbonifica; }
    public int getModifbonifica(){ return modifbonifica; }

    public void setBonifica(String bonifica){ this.bonifica = bonifica; }
    public String getBonifica(){ return bonifica; }

    public void setBonificaprice(String bonificaprice){ this.bonificaprice = bonificaprice; }
    public String getBonificaprice(){ return bonificaprice; }
    //endregion

    public static ArrayList<PresupuestoModel> mapper(Cursor cursor){
        // Returns a new list that is never null: placeholders for a null cursor, an empty list for
        // a cursor with no rows, otherwise at most one item per row.
        ArrayList<PresupuestoModel> data = new ArrayList<>();

        // With no cursor, four fixed entries are returned. They use the launcher icon, names
        // PRESUPUESTO 1 to 4 and identifier "0".
        if(cursor == null){
            data.add(new PresupuestoModel(R.mipmap.ic_launcher, "","","PRESUPUESTO 1","","","0"));
            data.add(new PresupuestoModel(R.mipmap.ic_launcher, "","","PRESUPUESTO 2","Descripcion 2","","0"));
            data.add(new PresupuestoModel(R.mipmap.ic_launcher, "","","PRESUPUESTO 3","Descripcion 44","","0"));
            data.add(new PresupuestoModel(R.mipmap.ic_launcher, "","","PRESUPUESTO 4","Descripcion 50","","0"));
        }else {
            // A cursor with no rows makes moveToFirst return false, so the list comes back empty.
            if (cursor.moveToFirst()) {
                do {
                    try {
                        Gson gson = new Gson();
                        // Column 1 must hold a JSON array of these objects. Gson returns null for
                        // a null string, which the next check skips.
                        PresupuestoModel[] presupuestoModel = gson.fromJson(cursor.getString(1), PresupuestoModel[].class);
                        if(presupuestoModel != null){
                            // Only the first element of each row's array is kept, and its image is
                            // replaced with the client icon. An empty array "[]" makes this index
                            // throw, and the catch below drops that row.
                            presupuestoModel[0].setImage(R.mipmap.icono_cliente);
                            data.add(presupuestoModel[0]);
                        }
                    } catch (Exception e) {
                        // Failures are caught per row, so one bad row is logged and skipped while
                        // the loop goes on with the next.
                        Log.e("Product Error", e.getMessage());
                    }
                } while (cursor.moveToNext());
            }
        }

        return data;
    }
}
