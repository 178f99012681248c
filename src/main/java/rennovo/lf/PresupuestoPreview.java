package rennovo.lf;

import adaptadores.PantallasAdapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;

import helper.HelperApp;

import java.util.Arrays;

import modelos.ClienteModel;
import modelos.PresupuestoModel;

/**
 * Quote preview: the products of the quote split into pages of PantallasAdapter (ispedido
 * false). Extras: presupuesto, cliente (else the quote's client), usuario, share, home.
 */
public class PresupuestoPreview extends BasePreview {

	@Override
	protected PagerAdapter crearAdapter(Intent intent) {
		PresupuestoModel presupuesto = intent.getParcelableExtra("presupuesto");
		ClienteModel cliente = intent.getParcelableExtra("cliente");
		if (cliente == null) {
			cliente = presupuesto.getClient();
		}
		getSupportActionBar().setTitle("Presupuesto");
		String nro = presupuesto.getNroPresupuesto();
		fileName = "Presupuesto" + (nro != null && !nro.equals("") ? "_" + nro : "");
		int limite = new HelperApp(this).getCantidadForHeight(20);
		return new PantallasAdapter(this, false, cliente, presupuesto, usuario,
				paginar(Arrays.asList(presupuesto.getProductMinModel()), limite));
	}
}
