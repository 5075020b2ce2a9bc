package com.prirazo.gui.app;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IMenu;
import com.prirazo.gui.util.GridImageAdapter;
import com.prirazo.net.tarefa.TarefaExportacaoGeoLocalizacao;
import com.prirazo.net.tarefa.TarefaImportacacaoTempoEnvioLocalizacao;
import com.prirazo.util.IGridImageAdapter;
import com.prirazo.util.LogAcoesPrograma;

/**
 * Menu inicial (action "menu_inicial"): uma grade com as telas que nenhuma outra tela abre. Enquanto
 * vive, envia a posição do aparelho no intervalo que o servidor informa.
 */
public class AtividadeMenuInicial extends Atividade implements IMenu, IGridImageAdapter,
		TarefaImportacacaoTempoEnvioLocalizacao.IAtividadeAtualizacaoEnvioLocalizacao {

	/**
	 * Mesma ordem de R.array.menu_inicial_grid_nomes_menus.
	 */
	private static final String[] ACOES_MENU = { "clientes", "pedidos_a_enviar", "vendas_exportadas",
			"consulta_precos", "importacao_dados", "exportacao_dados", "mensagem", "analise_dados",
			"calculo_debcred", "localizacao", "configuracoes" };

	private Configs configs;
	private LogAcoesPrograma lap;
	private Handler handler = new Handler();
	private long intervaloEnvioLocalizacao;

	private final Runnable envioLocalizacao = new Runnable() {
		@Override
		public void run() {
			enviarLocalizacao();
			handler.postDelayed(this, intervaloEnvioLocalizacao);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_menu_inicial);

		lap = new LogAcoesPrograma(this);
		configs = new RepositorioConfigs(this).buscaConfigs();

		((TextView) findViewById(R.id.atividade_menu_inicial_rotulo_titulo)).setText(String.format("%s: %s\n%s: %s",
				getResources().getString(R.string.rotulo_empresa), configs.getNomeEmpresa(),
				getResources().getString(R.string.rotulo_vendedor), configs.getNomeVendedor()));

		GridView gridMenu = (GridView) findViewById(R.id.atividade_menu_inicial_menu);
		gridMenu.setAdapter(new GridImageAdapter(this,
				getResources().getStringArray(R.array.menu_inicial_grid_nomes_menus),
				getResources().obtainTypedArray(R.array.menu_inicial_grid_imagens_menus)));

		ActivityCompat.requestPermissions(this, new String[] { "android.permission.ACCESS_FINE_LOCATION",
				"android.permission.ACCESS_COARSE_LOCATION" }, 1);

		new TarefaImportacacaoTempoEnvioLocalizacao(this).execute();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(envioLocalizacao);
		super.onDestroy();
	}

	@Override
	public void trataEventoMenu(int posicao) {
		lap.salvarLog("atividade_menu_inicial", ACOES_MENU[posicao]);
		startActivity(new Intent(ACOES_MENU[posicao]));
	}

	/**
	 * Envia a posição agora e depois a cada intervalo, enquanto a tela existir. Um intervalo de zero
	 * minutos não envia.
	 */
	@Override
	public void verificaTempoEnvioLocalizacao(int minutos) {
		handler.removeCallbacks(envioLocalizacao);
		if (minutos > 0 && !isDestroyed()) {
			intervaloEnvioLocalizacao = minutos * 60000L;
			handler.post(envioLocalizacao);
		}
	}

	/**
	 * Última posição conhecida do GPS ou, sem ela, da rede.
	 */
	private void enviarLocalizacao() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location localizacao = null;
		try {
			localizacao = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (localizacao == null)
				localizacao = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		if (localizacao != null)
			new TarefaExportacaoGeoLocalizacao(this, configs).execute(localizacao.getLatitude(),
					localizacao.getLongitude());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			inflater.inflate(R.menu.menu, menu);
		} else {
			inflater.inflate(R.menu.menu2, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_configuracoes:
			configuracoes();
			return true;
		case R.id.menu_relatorio_debcred:
			relatorioDebCred();
			return true;
		case R.id.menu_vendas_exportadas:
			vendasExportadas();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void configuracoes() {
		startActivity(new Intent("configuracoes"));
	}

	@Override
	public void vendasExportadas() {
		startActivity(new Intent("vendas_exportadas"));
	}

	@Override
	public void relatorioDebCred() {
		if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			startActivity(new Intent("relatorio_debcred"));
		}
	}
}
