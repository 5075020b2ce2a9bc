/*
 * Shows a help screen with the installed app version, the device identifier and the company and
 * seller names from the stored Configs, plus menu actions and buttons. onCreate loads Configs into
 * a field that the menu methods read later, so they depend on onCreate having run first. A
 * debit/credit flag of "S" in Configs picks one of two menu layouts and enables the report entry.
 * Button handlers log the action before acting.
 */
package com.prirazo.gui.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IMenu;
import com.prirazo.util.Constantes;
import com.prirazo.util.LogAcoesPrograma;

public class AtividadeAjuda extends Atividade implements IMenu{
	
	/**
	 * Set in onCreate; onCreateOptionsMenu, onOptionsItemSelected and relatorioDebCred read its
	 * debit/credit flag.
	 */
	private Configs configs;
	
	private LogAcoesPrograma lap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.atividade_ajuda);
		
		lap = new LogAcoesPrograma(this);
		
		TextView textoVersao = (TextView) findViewById(R.id.atividade_ajuda_versao_mais_vendas);
		TextView textoIdAparelho = (TextView)findViewById(R.id.atividade_ajuda_id_aparelho);
		String imei = Constantes.getImei(AtividadeAjuda.this);
		
		// The ID line is filled only for a non-null, non-empty identifier; otherwise the layout's
		// own text stays.
		if(imei != null && imei.length() > 0){
			textoIdAparelho.setText(String.format("ID do Aparelho %s:\n%s","Identificador do aparelho",imei));	
		}
		
		// Appends to the label's current text, so a label "Versão" with versionName "2.1" becomes
		// "Versão: 2.1"; a missing version gives the placeholder from getNomeVersaoSistema.
		textoVersao.setText(String.format("%s: %s", textoVersao.getText().toString(),this.getNomeVersaoSistema()));		
		
		String nomeEmpresa;
		String nomeVendedor;
				
		TextView textotituloNomeEmpresaList = (TextView) findViewById(R.id.atividade_ajuda_rotulo_nome_empresa_atual);
		TextView textotituloNomeVendedores = (TextView) findViewById(R.id.atividade_ajuda_rotulo_nome_vendedor_atual);
		
		RepositorioConfigs repositorioConfigs = new RepositorioConfigs(AtividadeAjuda.this);	     
		configs = repositorioConfigs.buscaConfigs();
		
		nomeEmpresa = configs.getNomeEmpresa();
		nomeVendedor = configs.getNomeVendedor();
		// A null or empty name leaves the label untouched.
		if (nomeEmpresa != null && !nomeEmpresa.equals("")) {
			// Long names go below the label: a 40-character name gives "label:\nname", a
			// 20-character one "label: name".
			if (nomeEmpresa.length() > 35) // Se for muito grande o nome da
												// empresa
				textotituloNomeEmpresaList.setText(String.format("%s:\n%s",
						getResources().getString(R.string.rotulo_empresa),
						nomeEmpresa));
			else
				textotituloNomeEmpresaList.setText(String.format("%s: %s",
						getResources().getString(R.string.rotulo_empresa),
						nomeEmpresa));
		}
		if (nomeVendedor != null && !nomeVendedor.equals("")) {
			textotituloNomeVendedores.setText(String
					.format("%s: %s", getResources().getString(
							R.string.rotulo_vendedor), nomeVendedor));
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		
		// The flag is compared ignoring case, so "s" also selects menu; null or any other value
		// selects menu2.
		if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")){
			inflater.inflate(R.menu.menu, menu);
		}else{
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
			// The item counts as handled (returns true) even when the flag is off and nothing
			// opens.
			if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")){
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
	
	public void abreSiteAddTI(View view){
		lap.salvarLog("atividade_ajuda", "abrir_site");
		
		// Only "Sim" opens the browser through a browsable VIEW intent; "Não" just closes the
		// dialog.
		new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("WebSite empresaexemplo.example")
		.setMessage("Acessar o website da Empresa Exemplo?")
		.setPositiveButton("Sim", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//abrir site
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.addCategory(Intent.CATEGORY_BROWSABLE);
				i.setData(Uri.parse("http://empresaexemplo.example"));
				startActivity(i);
				
			}
				
		}).
		setNegativeButton("Não", null).show();
	}
	
	@Override
	public void configuracoes() {
		// Implicit intent by action name; Android starts whichever activity declares this action.
		Intent intent = new Intent("configuracoes");
		startActivity(intent);
	}
	
	@Override
	public void vendasExportadas() {
		Intent intent = new Intent("vendas_exportadas");
		startActivity(intent);
	}
	
	@Override
	public void relatorioDebCred() {
		// Checked again here so any caller, not just the menu, respects the flag.
		if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")){
			Intent intent = new Intent("relatorio_debcred");
			startActivity(intent);
		}
	}
	
	public void voltar(View view){
		lap.salvarLog("atividade_ajuda", "voltar");
		finish();
	}	
	
}//fim
