package rennovo.lf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.sembozdemir.viewpagerarrowindicator.library.ViewPagerArrowIndicator;

import helper.AppConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import modelos.UsuarioModel;

/**
 * Common part of PedidoPreview, PresupuestoPreview, ReciboPreview, CuentaCorrientePreview and
 * ProductosPreview, in the manner of ClientesPreview: the pages of the subclass's adapter in a
 * pager (activity_preview_standard), menu_recibo_preview (home and share), and a PDF written
 * with iText, one sheet per page (each page drawn as an image), shared through the FileProvider.
 * Extras read here: usuario, share (false shows AppConstant.MSJSHARE instead of sharing) and
 * home (true: opened right after creation, so Back goes to Main).
 */
public abstract class BasePreview extends AppCompatActivity {
	private static final String FILEPROVIDER = "rennovo.lf.fileprovider";
	protected Context context = this;
	protected UsuarioModel usuario;
	protected boolean share, home;
	protected ViewPager mPager;
	protected PagerAdapter adapter;
	protected String fileName = "Preview";
	private String dirpath;
	private boolean generado = false;
	private int w;

	/** Builds the pages from the intent; may set fileName and the toolbar title. */
	protected abstract PagerAdapter crearAdapter(Intent intent);

	/** Hook for sheets added after the pages (ProductosPreview's charts). */
	protected void agregarExtras(Document document) throws Exception {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_standard);
		//En telefonos se fija la orientacion vertical
		if (getResources().getBoolean(R.bool.isTablet) == false) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Intent intent = getIntent();
		usuario = intent.getParcelableExtra("usuario");
		share = intent.getBooleanExtra("share", true);
		home = intent.getBooleanExtra("home", false);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ClientesPreview.verifyStoragePermissions(this);

		ViewPagerArrowIndicator viewPagerArrowIndicator = (ViewPagerArrowIndicator) findViewById(R.id.viewPagerArrowIndicator);
		mPager = (ViewPager) findViewById(R.id.pager);
		adapter = crearAdapter(intent);
		mPager.setAdapter(adapter);
		viewPagerArrowIndicator.bind(mPager);
		mPager.post(new Runnable() {
			@Override
			public void run() {
				w = mPager.getWidth();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Right after creation the wizard below is done, so Back returns to Main.
			if (home) {
				Home();
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_recibo_preview, menu);
		// Printing is hidden, as in ClientesPreview.
		menu.findItem(R.id.action_print).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_home:
				Home();
				break;
			case R.id.action_share:
				compartir();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void Home() {
		Intent intent = new Intent(getApplicationContext(), Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("usuario", usuario);
		startActivity(intent);
		finish();
	}

	public void compartir() {
		if (!share) {
			Toast.makeText(context, AppConstant.MSJSHARE, Toast.LENGTH_LONG).show();
			return;
		}
		new AsyncSendImage().execute();
	}

	/** File name of the PDF: fileName with anything but letters, digits, '-' and '_' as '_'. */
	private String archivo() {
		return fileName.replaceAll("[^A-Za-z0-9_-]", "_") + ".pdf";
	}

	/** Splits items into pages of at most limite items; always at least one page. */
	protected static <T> ArrayList<ArrayList<T>> paginar(List<T> items, int limite) {
		ArrayList<ArrayList<T>> lista = new ArrayList<>();
		ArrayList<T> pagina = new ArrayList<>();
		for (T item : items) {
			if (pagina.size() >= limite) {
				lista.add(pagina);
				pagina = new ArrayList<>();
			}
			pagina.add(item);
		}
		lista.add(pagina);
		return lista;
	}

	/** Draws page i of the adapter, built off screen at the pager's width, as a JPEG. */
	private byte[] getPagina(int i) {
		int ancho = w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
		FrameLayout contenedor = new FrameLayout(context);
		View v = (View) adapter.instantiateItem(contenedor, i);
		v.measure(View.MeasureSpec.makeMeasureSpec(ancho, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(ancho, Math.max(1, v.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		v.draw(canvas);
		adapter.destroyItem(contenedor, i, v);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		bitmap.recycle();
		return stream.toByteArray();
	}

	/** Adds an image scaled to fit one A4 sheet. */
	protected static void agregarImagen(Document document, Image image) throws Exception {
		document.newPage();
		image.scaleToFit(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin(),
				document.getPageSize().getHeight() - document.topMargin() - document.bottomMargin());
		image.setAlignment(Image.ALIGN_CENTER);
		document.add(image);
	}

	////////////////////////////////////////////
	/////////////comapartir pdf/////////////////
	////////////////////////////////////////////
	public class AsyncSendImage extends AsyncTask<Void, Boolean, Boolean> {
		private ProgressDialog progress;
		private List<byte[]> paginas = new ArrayList<>();

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(context);
			progress.setMessage("Generando PDF...");
			progress.setCancelable(false);
			progress.show();
			// The pages are views, so they are drawn here on the UI thread.
			if (!generado) {
				for (int i = 0; i < adapter.getCount(); i++) {
					paginas.add(getPagina(i));
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (generado) {
				return true;
			}
			try {
				dirpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
				new File(dirpath).mkdirs();
				Document document = new Document(PageSize.A4);
				PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(new File(dirpath, archivo())));
				writer.setFullCompression();
				document.open();
				document.addTitle(fileName);
				document.addSubject(getString(R.string.app_name2));
				document.addAuthor(getString(R.string.app_name2));
				document.addCreator(getString(R.string.app_name2));
				for (byte[] pagina : paginas) {
					agregarImagen(document, Image.getInstance(pagina));
				}
				agregarExtras(document);
				document.close();
				generado = true;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean val) {
			progress.dismiss();
			if (!val) {
				Toast.makeText(context, "No se pudo compartir. Intente nuevamente", Toast.LENGTH_LONG).show();
				return;
			}
			//MANDO A COMPARTIR EL ARCHIVO
			Intent intentShare = new Intent(Intent.ACTION_SEND);
			intentShare.setType("application/pdf");
			intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intentShare.putExtra(Intent.EXTRA_SUBJECT, fileName + ".pdf");
			intentShare.putExtra(Intent.EXTRA_TEXT, fileName + ".pdf");
			File file = new File(dirpath, archivo());
			Uri uri;
			if (Build.VERSION.SDK_INT > 23) {
				uri = FileProvider.getUriForFile(context, FILEPROVIDER, file);
			} else {
				uri = Uri.fromFile(file);
			}
			intentShare.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(intentShare, "Compartir vía"));
		}
	}
}
