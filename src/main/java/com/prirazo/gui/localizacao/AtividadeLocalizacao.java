/*
 * Shows the stored positions of sellers as plain text. onCreate loads the configs and at once
 * starts TarefaImportacacaoGeoLocalizacao, which calls back gerarMapa. gerarMapa reads
 * RepositorioLocalizacao and fills the text view, and atualizarMapa repeats that cycle. The
 * options menu opens other screens by implicit intent.
 */
package com.prirazo.gui.localizacao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Localizacao;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioLocalizacao;
import com.prirazo.gui.IMenu;
import com.prirazo.net.tarefa.TarefaImportacacaoGeoLocalizacao;
import com.prirazo.util.Data;

public class AtividadeLocalizacao extends Activity implements
		TarefaImportacacaoGeoLocalizacao.IAtividadeLocalizacao, IMenu {

	/**
	 * Loaded in onCreate before the first import, which needs its registration and seller codes.
	 */
	private Configs configs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_localizacao);
		RepositorioConfigs repositorioConfigs = new RepositorioConfigs(this);
		configs = repositorioConfigs.buscaConfigs();
		importarDados();
	}

	public void voltar(View v) {
		finish();
	}

	/**
	 * Lists the stored positions of the company's sellers: seller, latitude, longitude and time.
	 */
	@Override
	public void gerarMapa() {
		StringBuilder linhas = new StringBuilder();
		for (Localizacao localizacao : new RepositorioLocalizacao(this, configs.getCodRegistro(),
				configs.getCodVendedor()).listar()) {
			// Each position becomes one block: the name, a line such as "Latitude: -23.5 |
			// Longitude: -46.6", the update time, then a blank line. An empty list leaves the view
			// blank.
			linhas.append(String.format("%s\nLatitude: %s | Longitude: %s\n%s\n\n", localizacao.getNomeVendedor(),
					localizacao.getLatitude(), localizacao.getLongitude(),
					Data.timestampToString(localizacao.getDataUltimaAtualizacao())));
		}
		((TextView) findViewById(R.id.atividade_localizacao_texto_posicoes)).setText(linhas.toString());
	}

	/**
	 * Bound to a refresh control; the text changes only after the new import ends, not at once.
	 */
	public void atualizarMapa(View view) {
		importarDados();
	}

	/**
	 * Imports the positions; the task calls gerarMapa when it ends, whatever the result.
	 */
	public void importarDados() {
		new TarefaImportacacaoGeoLocalizacao(this, configs.getCodRegistro(), configs.getCodVendedor()).execute();
	}

	public void CGMenuItemClick(int id) {
	}

	// Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Unlike the other screens, this always inflates R.menu.menu, so the debit/credit item
		// appears even when the flag is off; the handlers below still check the flag.
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_configuracoes:
			configuracoes();

			return true;
		// The item is consumed even when the flag is off, and then nothing happens.
		case R.id.menu_relatorio_debcred:
			if (configs.getTrabDebCredVenda() != null
					&& configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
				relatorioDebCred();
			}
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
		Intent atividadeConfiguracoes = new Intent(
				"configuracoes");
		startActivity(atividadeConfiguracoes);

	}

	@Override
	public void vendasExportadas() {
		Intent atividadeVendasExportadas = new Intent(
				"vendas_exportadas");
		startActivity(atividadeVendasExportadas);
	}

	@Override
	public void relatorioDebCred() {
		if (configs.getTrabDebCredVenda() != null
				&& configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			Intent atividadeRelatorioDebCred = new Intent(
					"relatorio_debcred");
			startActivity(atividadeRelatorioDebCred);
		}
	}
}
