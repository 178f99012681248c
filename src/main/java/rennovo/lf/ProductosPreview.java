package rennovo.lf;

import adaptadores.PantallasProductosAdapter;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;

import helper.HelperApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import modelos.ClienteModel;
import modelos.ProductModel;

/**
 * Product list preview from Productos: the products of the static Productos.itemFilter (opcion
 * 0) or of Productos.rubroysubrubrosproducts, one group per page run (opcion 1), in pages of
 * PantallasProductosAdapter. Extras: usuario, cliente, mode, filtros, rysr, opcion, opcion2 (0
 * writes and shares the PDF at once, 1 only previews), mostrarstock, cajaproducto, etiquetas.
 * In mode 3 the charts Productos saved to the gallery ("bar", "pie") are added to the PDF.
 */
public class ProductosPreview extends BasePreview {
	private int mode;

	@Override
	protected PagerAdapter crearAdapter(Intent intent) {
		ClienteModel cliente = intent.getParcelableExtra("cliente");
		mode = intent.getIntExtra("mode", 0);
		int opcion = intent.getIntExtra("opcion", 0);
		HashMap<String, ArrayList<String>> rysr = (HashMap<String, ArrayList<String>>) intent.getSerializableExtra("rysr");
		String[] titulos = {"Lista_de_productos", "Lista_de_precios", "Productos_estrella", "Productos_mas_pedidos"};
		fileName = titulos[mode < titulos.length ? mode : 0] + (opcion != 0 ? "_por_rubros" : "");
		getSupportActionBar().setTitle(fileName.replace("_", " "));

		int limite = new HelperApp(this).getCantidadForHeight(40);
		ArrayList<ArrayList<ProductModel>> lista;
		if (opcion == 0) {
			lista = paginar(Productos.itemFilter, limite);
		} else {
			// Each rubro-subrubro group starts its own page: the adapter titles a page by its
			// first product.
			lista = new ArrayList<>();
			for (Map.Entry<String, ArrayList<ProductModel>> entry : Productos.rubroysubrubrosproducts.entrySet()) {
				lista.addAll(paginar(entry.getValue(), limite));
			}
		}
		// Productos reloads the data only for an opcion not generated yet.
		if (Productos.generado != null && !Productos.generado.contains(String.valueOf(opcion))) {
			Productos.generado.add(String.valueOf(opcion));
		}
		if (intent.getIntExtra("opcion2", 1) == 0) {
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					compartir();
				}
			});
		}
		return new PantallasProductosAdapter(this, mode, cliente, usuario, lista, rysr, opcion,
				Productos.itemFilter.size(), intent.getStringExtra("filtros"), intent.getIntExtra("mostrarstock", 0),
				intent.getStringExtra("cajaproducto"), intent.getStringArrayExtra("etiquetas"));
	}

	@Override
	protected void agregarExtras(Document document) throws Exception {
		if (mode == 3) {
			for (String grafico : new String[]{"bar", "pie"}) {
				File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), grafico);
				if (file.exists()) {
					agregarImagen(document, Image.getInstance(file.getAbsolutePath()));
				}
			}
		}
	}
}
