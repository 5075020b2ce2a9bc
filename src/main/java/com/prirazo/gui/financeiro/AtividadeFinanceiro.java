/*
 * Shows a client's receivables screen and its totals. onCreate reads the client from the intent
 * extra "CLIENTE_SELECIONADO", loads the settings (registration code, interest type and rate) and
 * builds the receivables repository. onStart runs after onCreate and again each time the screen
 * becomes visible. It lists the client's receivables, adds up open, overdue and interest totals,
 * fills the fields, and hands the same list and interest settings to ListaReceberAdapter. The
 * options menu and the debit/credit report depend on the settings flag TrabDebCredVenda being "S".
 */
package com.prirazo.gui.financeiro;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Receber;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioReceber;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IMenu;
import com.prirazo.util.Calculo;
import com.prirazo.util.Data;
import com.prirazo.util.LogAcoesPrograma;

import java.util.List;

/**
 * A classe Atividade Financeiro é responsavel por exibir os dados de títulos
 * financeiros de um cliente.
 * 
 * @see Atividade
 */
public class AtividadeFinanceiro extends Atividade implements IMenu {

	/**
	 * Set once in onCreate from the intent; onStart uses its system code to look up the
	 * receivables.
	 */
	private Cliente cliente;
	private LogAcoesPrograma lap;
	private ListView listaReceber;
	private RepositorioReceber repositorioReceber;
	/**
	 * Daily interest inputs copied from the settings in onCreate. A tipoJuros of "S" selects
	 * simple interest, any other non-null value selects compound, and null means no interest.
	 */
	private double taxaJuros;
	private String tipoJuros;
	/**
	 * Kept so the menu code can check the TrabDebCredVenda flag without another lookup.
	 */
	private Configs configs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_financeiro);

		this.lap = new LogAcoesPrograma(this);
		this.configs = new RepositorioConfigs(this).buscaConfigs();

		cliente = (Cliente) getIntent().getSerializableExtra(
				"CLIENTE_SELECIONADO");

		Configs config = new RepositorioConfigs(this).buscaConfigs();
		String codRegistro = config.getCodRegistro();

		repositorioReceber = new RepositorioReceber(this, codRegistro);

		this.tipoJuros = config.getTipoJuros();
		this.taxaJuros = config.getTaxaJuros();

		listaReceber = (ListView) findViewById(R.id.atividade_financeiro_lista_receber);

		TextView txtTituloFinanceiro = (TextView) findView(R.id.atividade_financeiro_rotulo_titulo);
		txtTituloFinanceiro.setText(String.format("Financeiro de %s",
				cliente.getNome()));
	}

	@Override
	protected void onStart() {

		// These totals start at zero on every onStart, so returning to the screen recomputes them
		// instead of accumulating.
		int mMaiorNumeroDiaAtraso = 0;
		int mNumeroTitulosAbertos = 0;
		int mNumeroTitulosAtraso = 0;
		double mTotalAberto = 0;
		double mTotalAtraso = 0;
		double mTotalJuros = 0;
		double mTotalTituloJuros = 0;

		// Busca todos os recebiveis do cliente.
		List<Receber> listaReceber = repositorioReceber
				.listarPorCodigo(cliente.getCodCliSistema());

		// Percorre a Lista pegando as informacoes necessarias para calculo.
		for (Receber receber : listaReceber) {

			// Total dos titulos em aberto.
			if (receber.getStatus().equalsIgnoreCase("Aberto")
					|| receber.getStatus().equalsIgnoreCase(
							"Liquidado Parcial")) {

				// A title counts as open when its status is "Aberto" or "Liquidado Parcial",
				// ignoring case, and its full valor is added.
				mNumeroTitulosAbertos++;
				mTotalAberto += receber.getValor();
			}

			// Total dos titulos em atraso.
			if (Data.comparaDataComAtual(receber.getDataVencimento()) == 1) {

				// The overdue check looks only at the due date, not the status, so a title can
				// count as overdue without counting as open.
				mNumeroTitulosAtraso++;
				mTotalAtraso += receber.getValor();
			}

			// Lewando em conta a diferenca da data de vencimento com a data
			// atual.
			int numeroDiasAtraso = Integer.parseInt(Data.diferencaDataAtual(
					receber.getDataVencimento()).toString());

			// Apenas se tiver dias em atraso realiza o calculo de juros.
			if (numeroDiasAtraso > 0) {

				// Verifica se o dia atual e maior q o ja encontrado e salva o
				// maior.
				if (numeroDiasAtraso > mMaiorNumeroDiaAtraso)
					mMaiorNumeroDiaAtraso = numeroDiasAtraso;

				// Pega o tipo de juros e calcula de acordo.
				double mValorJuros = 0;

				// mValorJuros stays 0 when tipoJuros is null.
				if (this.tipoJuros != null) {
					// Any value other than exactly "S" (case-sensitive) falls through to compound
					// interest.
					if (this.tipoJuros.equals("S")) {
						mValorJuros = Calculo.jurosSimples(receber.getValor(),
								this.taxaJuros, numeroDiasAtraso);
					} else {
						mValorJuros = Calculo.jurosComposto(receber.getValor(),
								this.taxaJuros, numeroDiasAtraso);
					}
				}

				// Calculo de totais de juros.
				mTotalJuros += mValorJuros;
				// Only titles with days late are added here. For example, a title of 100 that is
				// 10 days late and earns 2 in interest adds 102, while a title that is not late
				// adds nothing. So this is not open total plus interest.
				mTotalTituloJuros += receber.getValor() + mValorJuros;

			}

		}

		// Preenche os campos na view.
		EditText txtNumeroDiasAtraso = (EditText) findViewById(R.id.atividade_financeiro_campo_texto_maior_numero_dias_atraso);
		txtNumeroDiasAtraso.setText(String.valueOf(mMaiorNumeroDiaAtraso));

		EditText txtNumeroTitulosAbertos = (EditText) findViewById(R.id.atividade_financeiro_campo_texto_numero_titulos_abertos);
		txtNumeroTitulosAbertos.setText(String.valueOf(mNumeroTitulosAbertos));

		// Money totals go through the inherited formatting helper, while the counts above are
		// written as plain integers.
		setDoubleToStringCampoTexto(
				R.id.atividade_financeiro_campo_texto_total_aberto,
				mTotalAberto);

		EditText txtNumeroTitulosAtraso = (EditText) findViewById(R.id.atividade_financeiro_campo_texto_titulos_em_atraso);
		txtNumeroTitulosAtraso.setText(String.valueOf(mNumeroTitulosAtraso));

		setDoubleToStringCampoTexto(
				R.id.atividade_financeiro_campo_texto_total_titulos_em_atraso,
				mTotalAtraso);
		setDoubleToStringCampoTexto(
				R.id.atividade_financeiro_campo_texto_total_juros, mTotalJuros);
		setDoubleToStringCampoTexto(
				R.id.atividade_financeiro_campo_texto_total_com_juros,
				mTotalTituloJuros);

		// The adapter recomputes interest per row with the same type and rate. When tipoJuros is
		// null, the rows show "Não definido", while the totals here count that interest as 0.
		ListaReceberAdapter adapter = new ListaReceberAdapter(this,
				listaReceber, this.tipoJuros, this.taxaJuros);

		this.listaReceber.setAdapter(adapter);

		super.onStart();
	}

	/**
	 * Evento onClick do botao voltar da tela.
	 * 
	 * @param view
	 */
	public void voltar(View view) {

		lap.salvarLog("atividade_financeiro", "botao_voltar");

		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// menu2 is used when the flag is missing or not "S"; the full menu only when it is "S".
		if (this.configs.getTrabDebCredVenda() == null
				|| !this.configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {

			inflater.inflate(R.menu.menu2, menu);

		} else {
			inflater.inflate(R.menu.menu, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.menu_configuracoes:
			configuracoes();
			return true;

		case R.id.menu_vendas_exportadas:
			vendasExportadas();
			return true;

		case R.id.menu_relatorio_debcred:

			// The debit/credit item is still consumed when the flag is off; it just does nothing.
			if (this.configs.getTrabDebCredVenda() != null
					&& this.configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {

				relatorioDebCred();

			}

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void configuracoes() {

		Intent novaTela = new Intent("configuracoes");

		startActivity(novaTela);
	}

	@Override
	public void vendasExportadas() {

		Intent novaTela = new Intent("vendas_exportadas");

		startActivity(novaTela);
	}

	@Override
	public void relatorioDebCred() {

		// Repeats the flag check, so a direct call also opens the report only when the flag is
		// "S".
		if (this.configs.getTrabDebCredVenda() != null
				&& this.configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {

			Intent novaTela = new Intent("relatorio_debcred");

			startActivity(novaTela);

		}

	}
}
