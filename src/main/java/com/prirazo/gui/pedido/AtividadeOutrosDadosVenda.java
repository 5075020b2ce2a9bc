/*
 * Activity for editing extra sale settings held in an OutrosDadosVenda: five S/N flags shown as
 * checkboxes and five money amounts shown as text fields. onCreate loads Configs, reads the object
 * from the intent extra, binds the widgets, and fills them from the object. voltar writes the
 * widgets back into the same object and returns it with RESULT_OK under the same extra key. The
 * options menu and the debit/credit report are offered only when the config's TrabDebCredVenda is
 * "S".
 */
package com.prirazo.gui.pedido;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.IMenu;
import com.prirazo.util.Conversor;

public class AtividadeOutrosDadosVenda extends Activity implements IMenu {
	public static final int CODIGO_ACTIVITY = 59581673;
	/**
	 * The same key is used to read the incoming object and to return the edited one.
	 */
	public static final String OUTROS_DADOS_VENDA_IDENTIFICADOR = "OUTROS_DADOS_VENDA";
	
	private CheckBox checkBoxDescontoProdutoDefeituoso;
	private CheckBox checkBoxValorCreditoDevolucao;
	private CheckBox checkBoxAcrescimoFinancceiro;
	private CheckBox checkBoxFatorFinanceiro;
	private CheckBox checkBoxCustoBoleta;
	private EditText editTextDescontoProdutoDefeituoso;
	private EditText editTextValorCreditoDevolucao;
	private EditText editTextAcrescimoFinancceiro;
	private EditText editTextFatorFinanceiro;
	private EditText editTextCustoBoleta;
	private EditText abaFinalizarPedidoCampoTextoValorAcrescimo;
	private OutrosDadosVenda outrosDadosVenda;
	private Configs configs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_outros_dados_venda);
		
		RepositorioConfigs repositorioConfigs = new RepositorioConfigs(this);
		// Configs must be loaded here, before the options menu is built, because
		// onCreateOptionsMenu and the menu handlers read it.
		this.configs = repositorioConfigs.buscaConfigs();

		Intent intent = getIntent();
		// The caller must supply this extra. preencheDados uses it straight away and calls
		// equalsIgnoreCase on each flag getter, so none of them may return null.
		this.outrosDadosVenda = (OutrosDadosVenda) intent.getSerializableExtra(OUTROS_DADOS_VENDA_IDENTIFICADOR);

		this.checkBoxDescontoProdutoDefeituoso = (CheckBox) findViewById(R.id.atividade_outros_dados_venda_checkbox_desconto_produto_defeituoso);
		this.checkBoxValorCreditoDevolucao = (CheckBox) findViewById(R.id.atividade_outros_dados_venda_checkbox_credito_devolucao);
		this.checkBoxAcrescimoFinancceiro = (CheckBox) findViewById(R.id.atividade_outros_dados_venda_checkbox_acrescimo_financeiro);
		this.checkBoxFatorFinanceiro = (CheckBox) findViewById(R.id.atividade_outros_dados_venda_checkbox_fator_financeiro);
		this.checkBoxCustoBoleta = (CheckBox) findViewById(R.id.atividade_outros_dados_venda_checkbox_valor_boleta);
		this.editTextDescontoProdutoDefeituoso = (EditText) findViewById(R.id.atividade_outros_dados_venda_campo_texto_desconto_produto_defeituoso);
		this.editTextValorCreditoDevolucao = (EditText) findViewById(R.id.atividade_outros_dados_venda_campo_texto_credito_devolucao);
		this.editTextAcrescimoFinancceiro = (EditText) findViewById(R.id.atividade_outros_dados_venda_campo_texto_acrescimo_financeiro);
		this.editTextFatorFinanceiro = (EditText) findViewById(R.id.atividade_outros_dados_venda_campo_texto_fator_financeiro);
		this.editTextCustoBoleta = (EditText) findViewById(R.id.atividade_outros_dados_venda_campo_texto_valor_boleta);
		// This field is always reset to "0" on open, and obtemDados always stores 0.0 whatever is
		// typed.
		this.abaFinalizarPedidoCampoTextoValorAcrescimo = (EditText) findViewById(R.id.aba_finalizar_pedido_campo_texto_valor_acrescimo);
		this.preencheDados();
	}

	/**
	 * The View parameter lets the layout bind this as an android:onClick handler. obtemDados runs
	 * before putExtra so the returned object carries the edited values.
	 */
	public void voltar(View v) {
		Intent intent = new Intent();
		this.obtemDados();
		intent.putExtra(OUTROS_DADOS_VENDA_IDENTIFICADOR, this.outrosDadosVenda);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void preencheDados() {
		// A box is checked only when its flag equals "S" in any case; any other value leaves it
		// unchecked.
		this.checkBoxDescontoProdutoDefeituoso.setChecked(this.outrosDadosVenda.getDescProdDefVend().equalsIgnoreCase("S"));
		this.checkBoxValorCreditoDevolucao.setChecked(this.outrosDadosVenda.getVlrCredDevVend().equalsIgnoreCase("S"));
		this.checkBoxAcrescimoFinancceiro.setChecked(this.outrosDadosVenda.getAcFinanVend().equalsIgnoreCase("S"));
		this.checkBoxFatorFinanceiro.setChecked(this.outrosDadosVenda.getDebPrazoMedioVend().equalsIgnoreCase("S"));
		this.checkBoxCustoBoleta.setChecked(this.outrosDadosVenda.getValBolVend().equalsIgnoreCase("S"));
		// Amounts are shown in currency format, and obtemDados parses them back with
		// converterStringMoedaParaDouble, so the two formats must match.
		this.editTextDescontoProdutoDefeituoso.setText(Conversor.converteDoubleParaStringMoeda(this.outrosDadosVenda.getDescProdDef()));
		this.editTextValorCreditoDevolucao.setText(Conversor.converteDoubleParaStringMoeda(this.outrosDadosVenda.getVlrCredDev()));
		this.editTextAcrescimoFinancceiro.setText(Conversor.converteDoubleParaStringMoeda(this.outrosDadosVenda.getAcFinan()));
		this.editTextFatorFinanceiro.setText(Conversor.converteDoubleParaStringMoeda(this.outrosDadosVenda.getDebPrazoMedio()));
		this.editTextCustoBoleta.setText(Conversor.converteDoubleParaStringMoeda(this.outrosDadosVenda.getCustoBoleta()));
		this.abaFinalizarPedidoCampoTextoValorAcrescimo.setText("0");
	}

	private void obtemDados() {
		// Checked boxes write "S" and unchecked boxes write "N", so a stored "s" comes back as
		// "S".
		this.outrosDadosVenda.setDescProdDefVend(this.checkBoxDescontoProdutoDefeituoso.isChecked() ? "S" : "N");
		this.outrosDadosVenda.setVlrCredDevVend(this.checkBoxValorCreditoDevolucao.isChecked() ? "S" : "N");
		this.outrosDadosVenda.setAcFinanVend(this.checkBoxAcrescimoFinancceiro.isChecked() ? "S" : "N");
		this.outrosDadosVenda.setDebPrazoMedioVend(this.checkBoxFatorFinanceiro.isChecked() ? "S" : "N");
		this.outrosDadosVenda.setValBolVend(this.checkBoxCustoBoleta.isChecked() ? "S" : "N");
		this.outrosDadosVenda.setDescProdDef(Conversor.converterStringMoedaParaDouble(this.editTextDescontoProdutoDefeituoso.getText().toString()));
		this.outrosDadosVenda.setVlrCredDev(Conversor.converterStringMoedaParaDouble(this.editTextValorCreditoDevolucao.getText().toString()));
		this.outrosDadosVenda.setAcFinan(Conversor.converterStringMoedaParaDouble(this.editTextAcrescimoFinancceiro.getText().toString()));
		this.outrosDadosVenda.setDebPrazoMedio(Conversor.converterStringMoedaParaDouble(this.editTextFatorFinanceiro.getText().toString()));
		this.outrosDadosVenda.setCustoBoleta(Conversor.converterStringMoedaParaDouble(this.editTextCustoBoleta.getText().toString()));
		this.outrosDadosVenda.setValorAcrescimo(0.0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		// Checking for null before equalsIgnoreCase keeps a missing setting from crashing. "S"
		// inflates R.menu.menu; null or any other value inflates R.menu.menu2.
		if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			mi.inflate(R.menu.menu, menu);
		} else {
			mi.inflate(R.menu.menu2, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_configuracoes:
			this.configuracoes();
			return true;
		case R.id.menu_vendas_exportadas:
			this.vendasExportadas();
			return true;
		case R.id.menu_relatorio_debcred:
			// When the flag isn't "S", the report item is still consumed without opening anything.
			if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
				relatorioDebCred();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void configuracoes() {
		// Activities are started by action name, so the target depends on the intent filters
		// declared for "configuracoes", "vendas_exportadas" and "relatorio_debcred".
		Intent i = new Intent("configuracoes");
		startActivity(i);
	}

	@Override
	public void vendasExportadas() {
		Intent i = new Intent("vendas_exportadas");
		startActivity(i);
	}
	
	@Override
	public void relatorioDebCred() {
		// The flag is checked again here so direct calls respect the setting as well as menu
		// clicks.
		if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			Intent i = new Intent("relatorio_debcred");
			startActivity(i);
		}
	}
}
