package rennovo.lf;

import adaptadores.PantallasCuentaCorrienteAdapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;

import helper.HelperApp;

import java.util.ArrayList;

import modelos.ClienteModel;
import modelos.ComprobanteModel;

/**
 * Account statement preview: the comprobantes split into pages of
 * PantallasCuentaCorrienteAdapter. Extras from EclientesCuentaCorriente: comprobantes, cliente,
 * usuario, fechadesde, fechahasta, fechadesdeven, fechahastaven, deuda, cantdeuda, cantdeudaven,
 * activo.
 */
public class CuentaCorrientePreview extends BasePreview {

	@Override
	protected PagerAdapter crearAdapter(Intent intent) {
		ArrayList<ComprobanteModel> comprobantes = intent.getParcelableArrayListExtra("comprobantes");
		if (comprobantes == null) {
			comprobantes = new ArrayList<>();
		}
		ClienteModel cliente = intent.getParcelableExtra("cliente");
		getSupportActionBar().setTitle("Cuenta Corriente");
		fileName = "Cuenta_corriente_" + cliente.getName();
		// The EMPRESA column is left out when every comprobante is of the same empresa.
		boolean mismaempresa = true;
		for (ComprobanteModel comp : comprobantes) {
			if (!String.valueOf(comp.getEmpresa()).equals(String.valueOf(comprobantes.get(0).getEmpresa()))) {
				mismaempresa = false;
			}
		}
		int limite = new HelperApp(this).getCantidadForHeight(30);
		return new PantallasCuentaCorrienteAdapter(this, cliente, usuario, paginar(comprobantes, limite),
				texto(intent, "fechadesde"), texto(intent, "fechahasta"), texto(intent, "fechadesdeven"),
				texto(intent, "fechahastaven"), texto(intent, "deuda"), texto(intent, "cantdeuda"),
				texto(intent, "cantdeudaven"), intent.getBooleanExtra("activo", false), mismaempresa);
	}

	/** The adapter compares these Strings, so a missing extra becomes "". */
	private String texto(Intent intent, String extra) {
		String s = intent.getStringExtra(extra);
		return s == null ? "" : s;
	}
}
