/*
 * Lets the user choose the active company from the stored configurations, with one radio button
 * per Configs record labelled by its registry code. onCreate builds the buttons and checks the
 * current company, or the first button when none matches. selecionar saves the checked code
 * through RepositorioConfigs.setAtual and then closes the screen, first opening the start menu
 * when the intent asked for it. The options menu, and whether the debit/credit report can be
 * opened, depend on the TrabDebCredVenda flag of the configuration loaded in onCreate.
 */
package com.prirazo.gui.empresa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.IMenu;
import com.prirazo.gui.app.MaisVendas;
import com.prirazo.util.ComponenteFactory;
import com.prirazo.util.LogAcoesPrograma;

import java.util.List;

public class AtividadeSelecionaEmpresa extends Activity implements IMenu{

	/**
	 * Intent extra key. When true, confirming a company also starts the "menu_inicial" action
	 * before this screen finishes.
	 */
	public final static String CHAMAR_MENU_INICIAL = "CHAMAR_MENU_INICIAL";
	
	private Configs configs;
	
	private boolean chamarMenuInicial;
	
	private LogAcoesPrograma lap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lap = new LogAcoesPrograma(this);
		
		setContentView(R.layout.atividade_seleciona_empresa);
		// Loaded once. The menu methods use this snapshot, so choosing another company here does
		// not change which menu is shown before the screen closes.
		configs = new RepositorioConfigs(this).buscaConfigs();
		
		RepositorioConfigs repositorioConfig = new RepositorioConfigs(this);
		List<Configs> listConfig = repositorioConfig.listar();
		
		int configSize = listConfig.size();
		
		chamarMenuInicial = getIntent().getBooleanExtra(CHAMAR_MENU_INICIAL, false);
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.atividade_seleciona_empresa_radio_group_empresas);
		
		final RadioButton radioButtons[] = new RadioButton[configSize];
		Configs configAtual = repositorioConfig.buscaConfigs();
		for(int i = 0; i < configSize; i++) {
			radioButtons[i] = ComponenteFactory.createRadioButton(AtividadeSelecionaEmpresa.this);
			
			Configs config = listConfig.get(i);
			
			if(configAtual != null) {
				if(configAtual.getCodRegistro().equals(config.getCodRegistro()))
					radioButtons[i].setChecked(true);
			}
			
			radioButtons[i].setText(config.getCodRegistro());
			// Each button's id is the group id plus its index plus 123. For a group id G, the
			// third button gets G+125, so ids stay distinct within the group.
			radioButtons[i].setId(radioGroup.getId() + i + 123);
			radioGroup.addView(radioButtons[i]);
		}
		// If no configuration matches the current one, or none is current, the first button is
		// checked. With no configurations nothing is checked, and selecionar then returns without
		// saving.
		if(radioGroup.getCheckedRadioButtonId() == -1 && radioButtons.length > 0)
			radioButtons[0].setChecked(true);
			
		// Registered after the initial checks, so those checks are not logged. Each change
		// unchecks every other button, keeping a single selection.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				lap.salvarLog("atividade_selecionar_empresa", "radioGroup");
				for(RadioButton radio : radioButtons){
					if(radio.getId() != checkedId)
						radio.setChecked(false);
					
				}
			}
		});
	}
	
	public void selecionar(View view) {
		lap.salvarLog("atividade_selecionar_empresa", "selecionar");
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.atividade_seleciona_empresa_radio_group_empresas);
		// With nothing checked the group reports -1, findViewById returns null and the method
		// returns without saving.
		RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
		if(radioButton == null)
			return;
		new RepositorioConfigs(this).setAtual(radioButton.getText().toString());
		chamaAtividadeMenuInicial();
	}
	
	public void voltar(View view) {
		lap.salvarLog("atividade_selecionar_empresa", "voltar");
		finish();
	}
	
	public void chamaAtividadeMenuInicial() {
		if(chamarMenuInicial) {
			Intent it = new Intent("menu_inicial");
			// Forwards VERIFICAR_VENDEDOR to the start menu, defaulting to true when this screen's
			// intent does not carry it.
			it.putExtra("VERIFICAR_VENDEDOR", getIntent().getBooleanExtra("VERIFICAR_VENDEDOR", true));
			startActivity(it);
		}
		
		finish();
	}
	
	public void adicionarEmpresa(View view) {
		lap.salvarLog("atividade_selecionar_empresa", "adiconar_empresa");
		Toast.makeText(this, "Adicionar empresa", Toast.LENGTH_SHORT).show();
		Intent it = new Intent(this, MaisVendas.class);
		it.putExtra("ATUALIZA_EMPRESAS", true);
		// With CLEAR_TOP, an existing MaisVendas instance in the task is brought forward and the
		// activities above it are removed. The ATUALIZA_EMPRESAS extra asks it to refresh the
		// companies.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// configs can be null when no configuration is stored. The catch then leaves the menu
		// empty, but the method still returns true.
		try{
			if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")){
				menuInflater.inflate(R.menu.menu, menu);
			} else {
				menuInflater.inflate(R.menu.menu2, menu);
			}
		} catch(NullPointerException ex){
			ex.printStackTrace();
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
				// The flag is checked again, so the report item does nothing when TrabDebCredVenda
				// is not "S" (ignoring case).
				if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S"))
					relatorioDebCred();
				return true;
		}

		return super.onOptionsItemSelected(item);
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
		if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			startActivity(new Intent("relatorio_debcred"));
		}
	}
}
