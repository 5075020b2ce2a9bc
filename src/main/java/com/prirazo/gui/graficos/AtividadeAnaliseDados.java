/*
 * Runs the sales analysis screen: the user picks a chart type and a date range, and the matching
 * sales, plus the monthly goal for the goal chart, are read from the repositories and passed to
 * TarefaGeracaoGraficos. That task reports back through comecouExecucao, mostrarMensagem and
 * terminouExecucao, which opens the chart activity chosen by the TIPO_GRAFICO key. The titulos map
 * and dialogoProcesso are shared between the request methods and these callbacks. A processar*
 * method must create dialogoProcesso before its task starts, because every callback uses it
 * without a null check.
 */
package com.prirazo.gui.graficos;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.Cadmtvi;
import com.prirazo.classes.Configs;
import com.prirazo.classes.PedConfC;
import com.prirazo.dao.repositorios.RepositorioCadmtvi;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioPedConfC;
import com.prirazo.graficos.GraficoLinhaBarraCombinada;
import com.prirazo.graficos.GraficoLinhaBarraDiario;
import com.prirazo.graficos.GraficoLinhaBarraMensal;
import com.prirazo.graficos.GraficoPizza;
import com.prirazo.gui.Atividade;
import com.prirazo.gui.IGeracaoGrafico;
import com.prirazo.gui.IMenu;
import com.prirazo.net.tarefa.TarefaGeracaoGraficos;
import com.prirazo.util.ComponenteFactory;
import com.prirazo.util.Data;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.Validador;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AtividadeAnaliseDados extends Atividade implements IGeracaoGrafico, IMenu {

	/**
	 * Passed to showDialog and matched in onCreateDialog to choose the listener that fills the
	 * start or end field.
	 */
	private static final int DATA_INICIAL_DIALOG_ID = 1;
	private static final int DATA_FINAL_DIALOG_ID = 2;

	/* Variaveis utilizadas para montagem de componentes na tela */
	private RadioGroup radioGroup;
	/**
	 * Holds the four daily or monthly line and bar options, and is visible only while the first
	 * chart type is checked.
	 */
	private RadioGroup radioGroupDiarioMensal;
	private EditText campoDataInicial, campoDataFinal;
	private Button botaoInicial, botaoFinal;
	private TextView rotuloTitulo;

	private LogAcoesPrograma lap;
	
	/**
	 * Chart captions and the TIPO_GRAFICO selector sent to the task, then handed back to
	 * terminouExecucao. The map is reused across runs, and each request overwrites the keys it
	 * sets.
	 */
	private Map<String, String> titulos;
	/**
	 * Array order matters: index i becomes the radio button id, and processar maps ids 0, 1 and 2
	 * to these three charts.
	 */
	private String[] graficos = {"Vendas Por Período", "Meta do Mês Atual", "Acompanhamento de Metas"};
	/**
	 * Indexed by Calendar.MONTH, which counts from zero, so MONTH 2 gives "Março".
	 */
	private String[] meses = {"Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho",
	           "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro"};
	/**
	 * Index i becomes the sub-option id, which processarVendasPorPeriodo turns into LINHA_DIARIO,
	 * LINHA_MENSAL, BARRA_DIARIO or BARRA_MENSAL.
	 */
	private String[] diaMen = {"Linha Diário", "Linha Mensal", "Barra Diário", "Barra Mensal"};
	
	private ProgressDialog dialogoProcesso;
	
	private RepositorioPedConfC repositorioPedConfC;
	private RepositorioCadmtvi repositorioCadmtvi;
	
	private Configs configs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		lap = new LogAcoesPrograma(this);

		setContentView(R.layout.atividade_analise_dados);
		
		// Kept for the options menu, whose items depend on getTrabDebCredVenda.
		configs = new RepositorioConfigs(this).buscaConfigs();

		// The registration code scopes both repositories below, so every query reads only that
		// registration's data.
		String codRegistro = new RepositorioConfigs(this).buscaConfigs().getCodRegistro();

		repositorioPedConfC = new RepositorioPedConfC(this, codRegistro);
		repositorioCadmtvi = new RepositorioCadmtvi(this, codRegistro);
		
		titulos = new HashMap<String, String>();

		campoDataInicial = (EditText) findView(R.id.atividade_analise_dados_campo_texto_data_inicial);
		// The range defaults to the current month, from its first day to its last.
		campoDataInicial.setText(Data.dateToString(Data.getDataAtualPrimeiroDiaMes(), "/"));

		campoDataFinal = (EditText) findView(R.id.atividade_analise_dados_campo_texto_data_final);
		campoDataFinal.setText(Data.dateToString(Data.getDataAtualUltimoDiaMes(), "/"));

		rotuloTitulo = (TextView) findView(R.id.atividade_analise_dados_selecione_periodo);

		botaoInicial = (Button) findView(R.id.atividade_analise_dados_botao_mostrar_datepicker_inicial);
		botaoFinal = (Button) findView(R.id.atividade_analise_dados_botao_mostrar_datepicker_final);

		radioGroup = (RadioGroup) findViewById(R.id.atividade_analise_dados_radio_group_tipo_graficos);

		campoDataInicial.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Logs the typed text only when focus leaves the field, not on every keystroke.
				if (!hasFocus) {
					lap.salvarLog("atividade_analise_dados","campoDataInicial", campoDataInicial.getText().toString());
				}
			}
		});

		campoDataFinal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus) {
					lap.salvarLog("atividade_analise_dados","campoDataFinal", campoDataFinal.getText().toString());
				}
			}
		});

		final RadioButton[] radioButtons = new RadioButton[3];
		
		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i] = ComponenteFactory.createRadioButton(this);
			radioButtons[i].setText(graficos[i]);
			// Each id equals its index in graficos, and processar relies on that.
			radioButtons[i].setId(i);
			radioGroup.addView(radioButtons[i]);
		}
		// Checked before the listener below is registered, so no callback runs while
		// radioGroupDiarioMensal is still unassigned.
		radioButtons[0].setChecked(true);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				for (RadioButton radioButton : radioButtons) {
					if (radioButton.getId() == checkedId) {
						lap.salvarLog("atividade_analise_dados", "radioGroup", String.format("checado: %d", radioButton.getId()));
						// linha é diário ou mensal
						if (radioButton.getId() == 0) {
							radioGroupDiarioMensal.setVisibility(View.VISIBLE);
						} else if (radioButton.getId() == 1) {
							// The goal chart always uses the current month, so the date fields and
							// picker buttons are disabled while it is selected.
							campoDataInicial.setEnabled(false);
							campoDataFinal.setEnabled(false);
							rotuloTitulo.setEnabled(false);
							botaoInicial.setEnabled(false);
							botaoFinal.setEnabled(false);
						}
					} else {
						// linha é diário ou mensal
						if (radioButton.getId() == 0) {
							radioGroupDiarioMensal.setVisibility(View.GONE);
						} else if (radioButton.getId() == 1) {
							// Runs for button 1 whenever another button is picked, turning the
							// date controls back on.
							campoDataInicial.setEnabled(true);
							campoDataFinal.setEnabled(true);
							rotuloTitulo.setEnabled(true);
							botaoInicial.setEnabled(true);
							botaoFinal.setEnabled(true);
						}
						// Clears each button that was not picked, so only the chosen chart stays
						// checked.
						radioButton.setChecked(false);
					}
				}
			}
		});
		
		radioGroupDiarioMensal = (RadioGroup) findViewById(R.id.atividade_analise_dados_radio_group_diario_mensal);

		radioGroupDiarioMensal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				for (RadioButton radioButton : radioButtons) {
					if (radioButton.getId() == checkedId) {
						lap.salvarLog("atividade_analise_dados", "radioGroupDiarioMensal", String.format("checado: %d", radioButton.getId()));
						break;
					}
				}
			}
		});
		
		final RadioButton[] radioButtonsDiaMen = new RadioButton[4];

		for (int i = 0; i < radioButtonsDiaMen.length; i++) {
			radioButtonsDiaMen[i] = ComponenteFactory.createRadioButton(this);
			radioButtonsDiaMen[i].setText(diaMen[i]);
			radioButtonsDiaMen[i].setId(i);
			radioGroupDiarioMensal.addView(radioButtonsDiaMen[i]);
		}
		// The first option, daily line, starts selected, so processarVendasPorPeriodo has a choice
		// even if the user never touches this group.
		radioButtonsDiaMen[0].setChecked(true);

		radioGroupDiarioMensal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Unchecks every sub-option except the one just picked.
				for (RadioButton radioButton : radioButtonsDiaMen) {
					if (radioButton.getId() != checkedId) {
						radioButton.setChecked(false);
					}
				}
			}
		});

	}
	
	/**
	 * Checks the range length, then dispatches on the id of the checked chart type.
	 */
	public void processar(View view) {

		lap.salvarLog("atividade_analise_dados", "botaoProcessar");
		
		String data_ini = campoDataInicial.getText().toString();
		String data_fin = campoDataFinal.getText().toString();

		// Returns -1 when nothing is checked; the lookup below then gives null and the "Selecione"
		// message is shown.
		int tipoGrafico = radioGroup.getCheckedRadioButtonId();
		RadioButton rb = (RadioButton) radioGroup.findViewById(tipoGrafico);
		
		// Turns each date into a running month count so the difference works across year
		// boundaries; for example, year 10 month 12 gives 132 and year 11 month 2 gives 134, a
		// span of 2.
		int mesI = Data.getAno(Data.stringToDate(data_ini, '/')) * 12 + Data.getMes(Data.stringToDate(data_ini, '/'));
		int mesF = Data.getAno(Data.stringToDate(data_fin, '/')) * 12 + Data.getMes(Data.stringToDate(data_fin, '/'));

		// The months of the two dates are compared, years included. For example, January and July
		// differ by 6 and are rejected, while November and the next April differ by 5 and pass.
		// The Meta chart (id 1) skips this check because it always uses the current month.
		if (Math.abs(mesI - mesF) > 5 && tipoGrafico != 1) {
			Toast.makeText(this, "Escolha um Período Menor que 6 Meses.", Toast.LENGTH_SHORT).show();
		} else if (rb != null) {
			if (tipoGrafico == 0) {
				processarVendasPorPeriodo();
			} else if (tipoGrafico == 1) {
				processarMeta();
			} else if (tipoGrafico == 2) {
				processarAcompanhamento();
			} else {
				// Reached only if the checked id is outside 0 to 2.
				Toast.makeText(this, "Selecione um Tipo de Gráfico", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "Selecione um Tipo de Gráfico", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Builds the goal-tracking chart for the chosen range. An empty or null sales list stops it
	 * with a message, before any dialog is created.
	 */
	public void processarAcompanhamento() {
		
		String data_ini = campoDataInicial.getText().toString();
		String data_fin = campoDataFinal.getText().toString();
		
		// The field text is converted to SQL date form, and rows come back in ascending order,
		// which the chart task receives as given.
		List<PedConfC> listaVendas = repositorioPedConfC.listarPedConfCsASC(Data.stringDataToMySqlStringData(data_ini), Data.stringDataToMySqlStringData(data_fin));
		
		if (listaVendas != null && !listaVendas.isEmpty()) {
			// Only configured here; comecouExecucao shows it once the task begins.
			dialogoProcesso = new ProgressDialog(this);
			dialogoProcesso.setMessage("Começando a Geração do Gráfico...");
			dialogoProcesso.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialogoProcesso.setCancelable(false);
			
			Calendar c = Calendar.getInstance();
			
			c.setTime(Data.stringToDate(data_ini, '/'));
			// The caption uses only month and year, so a range starting on day 15 is still
			// labelled with the whole month.
			titulos.put("DATA_INICIO", meses[c.get(Calendar.MONTH)] + " de " + c.get(Calendar.YEAR));
			
			c.setTime(Data.stringToDate(data_fin, '/'));
			titulos.put("DATA_FIM", meses[c.get(Calendar.MONTH)] + " de " + c.get(Calendar.YEAR));

			// Any TIPO_GRAFICO value without LINHA, BARRA or PIZZA makes terminouExecucao build
			// the combined chart with per-month goals.
			titulos.put("TIPO_GRAFICO", "ACOMPANHAMENTO");
			
			new TarefaGeracaoGraficos(this, listaVendas, titulos).execute();
			
		} else {
			Toast.makeText(this, "Não Existem Vendas para esse Período", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Builds the line or bar chart picked in the daily or monthly sub-group for the range in the
	 * date fields.
	 */
	public void processarVendasPorPeriodo() {
		
		// The sub-option id, 0 to 3, picks the TIPO_GRAFICO value; terminouExecucao later looks
		// for MENSAL in it to pick the monthly builder.
		int iddm = radioGroupDiarioMensal.getCheckedRadioButtonId();
		RadioButton rbdm = (RadioButton) radioGroupDiarioMensal.findViewById(iddm);
		
		if (rbdm != null) {
			
			if (iddm == 0) {
				titulos.put("TIPO_GRAFICO", "LINHA_DIARIO");
			} else if (iddm == 1) {
				titulos.put("TIPO_GRAFICO", "LINHA_MENSAL");
			} else if (iddm == 2) {
				titulos.put("TIPO_GRAFICO", "BARRA_DIARIO");
			} else if (iddm == 3) {
				titulos.put("TIPO_GRAFICO", "BARRA_MENSAL");
			}
			
			// TIPO_GRAFICO is read from the shared map, which can still hold a value written by an
			// earlier request.
			if (titulos.get("TIPO_GRAFICO") != null) {
				
				String data_ini = campoDataInicial.getText().toString();
				String data_fin = campoDataFinal.getText().toString();
				
				List<PedConfC> listaVendas = repositorioPedConfC.listarPedConfCsASC(Data.stringDataToMySqlStringData(data_ini), Data.stringDataToMySqlStringData(data_fin));
				
				if (listaVendas != null && !listaVendas.isEmpty()) {
					
					dialogoProcesso = new ProgressDialog(this);
					dialogoProcesso.setMessage("Começando a Geração do Gráfico...");
					dialogoProcesso.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dialogoProcesso.setCancelable(false);
					
					Calendar c = Calendar.getInstance();
					
					c.setTime(Data.stringToDate(data_ini, '/'));
					titulos.put("DATA_INICIO", meses[c.get(Calendar.MONTH)] + " de " + c.get(Calendar.YEAR));
					
					c.setTime(Data.stringToDate(data_fin, '/'));
					titulos.put("DATA_FIM", meses[c.get(Calendar.MONTH)] + " de " + c.get(Calendar.YEAR));

					new TarefaGeracaoGraficos(this, listaVendas, titulos).execute();
				} else {
					Toast.makeText(this, "Não Existem Vendas para esse Período", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "Este Tipo de Gráfico Ainda Não Foi Implementado.", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "Defina o Tipo de Gráfico.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the pie chart of current-month sales against that month's goal, ignoring the date
	 * fields.
	 */
	public void processarMeta() {
		
		Date data_ini = Data.getDataAtualPrimeiroDiaMes();
		Date data_fin = Data.getDataAtualUltimoDiaMes();

		List<Cadmtvi> listaMetas = repositorioCadmtvi.listar();
		
		// Uses the first goal of type "M" whose start month and year equal the current ones; the break
		// below ends the loop after it. Without such a goal nothing is done and no message shown.
		for (Cadmtvi c : listaMetas) {
			if (Data.getMes(c.getDataInicio()) == Data.getMes(data_ini)
					&& Data.getAno(c.getDataInicio()) == Data.getAno(data_ini)
					&& c.getTpMeta().equalsIgnoreCase("M")) {
				
				// This goal value is passed to the task through the constructor that takes a goal
				// amount.
				double valorMetaMes = c.getValor();
				
				// The current month's first and last days are converted with dateToStringSQL,
				// since they are Date objects rather than field text.
				List<PedConfC> listaVendas = repositorioPedConfC.listarPedConfCsASC(Data.dateToStringSQL(data_ini), Data.dateToStringSQL(data_fin));
				
				if (listaVendas != null && !listaVendas.isEmpty()) {
					
					dialogoProcesso = new ProgressDialog(this);
					dialogoProcesso.setMessage("Começando a Geração do Gráfico...");
					dialogoProcesso.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					dialogoProcesso.setCancelable(false);
					
					Calendar cal = Calendar.getInstance();
					
					cal.setTime(data_ini);
					titulos.put("DATA_INICIO", meses[cal.get(Calendar.MONTH)] + " de " + cal.get(Calendar.YEAR));
					
					cal.setTime(data_fin);
					titulos.put("DATA_FIM", meses[cal.get(Calendar.MONTH)] + " de " + cal.get(Calendar.YEAR));

					titulos.put("TIPO_GRAFICO", "PIZZA");
					
					new TarefaGeracaoGraficos(this, listaVendas, valorMetaMes, titulos).execute();
				} else {
					Toast.makeText(this, "Não Existem Vendas para esse Período", Toast.LENGTH_SHORT).show();
				}
			} else {
				continue;
			}
			break;
		}
	}

	public void voltar(View view) {
		finish();
	}

	/**
	 * With showDialog, onCreateDialog runs only the first time for each id, and later calls reuse
	 * that dialog.
	 */
	public void mostraDatePickerInicial(View view) {
		lap.salvarLog("atividade_analise_dados", "botaoDataInicial");
		showDialog(DATA_INICIAL_DIALOG_ID);
	}

	public void mostraDatePickerFinal(View view) {
		lap.salvarLog("atividade_analise_dados", "botaoDataFinal");
		showDialog(DATA_FINAL_DIALOG_ID);
	}
	
	/**
	 * Writes the picked date into the start field and marks the field when Validador rejects the
	 * text.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListenerInicial = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months count from zero, so one is added before building the day, month
			// and year string.
			String data = Data.criarDataString(dayOfMonth, monthOfYear + 1, year);
			campoDataInicial.setText(data);
			String dataTexto = campoDataInicial.getText().toString();
			
			lap.salvarLog("atividade_analise_dados", "campoDataInicial", data);
			
			// An empty field is left without an error mark.
			if (!dataTexto.equals("")) {
				if (!Validador.validarData(dataTexto)) {
					campoDataInicial.setError("Data inválida");
				} else {
					campoDataInicial.setError(null);
				}
			}
		}
	};
	
	/**
	 * Same as the start listener, but for the end field.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListenerFinal = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String data = Data.criarDataString(dayOfMonth, monthOfYear + 1, year);
			campoDataFinal.setText(data);
			String dataTexto = campoDataFinal.getText().toString();
			
			lap.salvarLog("atividade_analise_dados", "campoDataFinal", data);
			
			if (!dataTexto.equals("")) {
				if (!Validador.validarData(dataTexto)) {
					campoDataFinal.setError("Data inválida");
				} else {
					campoDataFinal.setError(null);
				}
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each picker opens on today's date; because showDialog reuses the dialog, this applies to
		// the first opening.
		final Calendar calendario = Calendar.getInstance();
		int ano = calendario.get(Calendar.YEAR);
		int mes = calendario.get(Calendar.MONTH);
		int dia = calendario.get(Calendar.DAY_OF_MONTH);

		switch (id) {
			case DATA_INICIAL_DIALOG_ID:
				return new DatePickerDialog(this, mDateSetListenerInicial, ano, mes, dia);
			case DATA_FINAL_DIALOG_ID:
				return new DatePickerDialog(this, mDateSetListenerFinal, ano, mes, dia);
		}
		return null;
	}
	
	@Override
	public void comecouExecucao() {
		// Requires dialogoProcesso from the processar* method that started the task.
		dialogoProcesso.show();
	}

	@Override
	public void mostrarMensagem(String mensagem) {
		// Reads a small text protocol from the task; for example, "{TAMANHO}=40" sets the maximum
		// to 40 and resets progress to 0.
		if (mensagem.startsWith("{TAMANHO}=")) {
			int tamanho = Integer.parseInt(mensagem.replace("{TAMANHO}=", ""));
			dialogoProcesso.setMax(tamanho);
			dialogoProcesso.setProgress(0);
		} else if (mensagem.equals("{FIM}")) {
			// Fills the bar completely, whatever the last reported step was.
			dialogoProcesso.setProgress(dialogoProcesso.getMax());
		} else if (mensagem.startsWith("{PROGRESSO}=")) {
			try {
				// Values above the maximum are ignored, and a non-numeric value is only logged, so
				// one bad message does not stop the task.
				int progresso = Integer.parseInt(mensagem.replace("{PROGRESSO}=", ""));
				if (progresso <= dialogoProcesso.getMax())
					dialogoProcesso.setProgress(progresso);
			} catch (NumberFormatException e) {
				Log.d("mostrarMensagem erro", e.getMessage());
			}
		} else {
			// Any message without a known prefix replaces the dialog text.
			dialogoProcesso.setMessage(mensagem);
		}
	}

	@Override
	public void terminouExecucao(List<String> labels, Map<String, Double> valores, double metaMensal, double maiorValor, int maiorDia, int maiorQtde, Map<String, String> titulos) {
		
		dialogoProcesso.dismiss();
		Intent grafico = null;
		
		// LINHA or BARRA values go to the monthly builder when they contain MENSAL, and to the
		// daily builder otherwise.
		if (titulos.get("TIPO_GRAFICO").contains("LINHA") || titulos.get("TIPO_GRAFICO").contains("BARRA")) {
			if (titulos.get("TIPO_GRAFICO").contains("MENSAL")) {
				GraficoLinhaBarraMensal graficoL = new GraficoLinhaBarraMensal(valores, metaMensal, maiorValor, maiorDia, maiorQtde, titulos);
				grafico = graficoL.executar(this);
				startActivity(grafico);
			} else {
				GraficoLinhaBarraDiario graficoL = new GraficoLinhaBarraDiario(labels, valores, metaMensal, maiorValor, maiorDia, maiorQtde, titulos);
				grafico = graficoL.executar(this);
				startActivity(grafico);
			}
		} else if (titulos.get("TIPO_GRAFICO").equalsIgnoreCase("PIZZA")) {
			// The pie expects the task to have put META and MES_ATUAL into valores.
			GraficoPizza graficoP = new GraficoPizza(valores.get("META"), valores.get("MES_ATUAL"), titulos);
			grafico = graficoP.executar(this);
			startActivity(grafico);
		} else {
			// Goal tracking: collects every goal keyed by its start month, counted from 1, for the
			// combined chart.
			Map<String, Double> metasMs = new HashMap<String, Double>();

			List<Cadmtvi> listaMetas = repositorioCadmtvi.listar();

			Calendar cal = Calendar.getInstance();
			for (int i = 0; i < listaMetas.size(); i++) {
				cal.setTime(listaMetas.get(i).getDataInicio());
				// Calendar.MONTH counts from zero, so a goal starting in March is stored under
				// "3". HashMap.put replaces earlier values, so with goals from different years in
				// the same month, the last one listed is kept.
				String numeroMes = String.valueOf(cal.get(Calendar.MONTH) + 1);
				double meta = listaMetas.get(i).getValor();
				Log.d(numeroMes, String.valueOf(meta));
				metasMs.put(numeroMes, meta);
			}
			
			GraficoLinhaBarraCombinada graficoLC = new GraficoLinhaBarraCombinada(
					metasMs,
					labels,
					valores,
					metaMensal,
					maiorValor,
					maiorDia,
					maiorQtde,
					titulos);
			
			grafico = graficoLC.executar(this);
			startActivity(grafico);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Picks one of two menu layouts based on the configuration flag "S", compared without
		// regard to case.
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
		case R.id.menu_vendas_exportadas:
			vendasExportadas();
			return true;
		case R.id.menu_relatorio_debcred:
			// The debit and credit report opens only when the flag is "S", and the item is marked
			// handled either way.
			if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
				relatorioDebCred();
			}
			return true;
		case R.id.menu_configuracoes:
			configuracoes();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void configuracoes() {
		// Starts the screen by an implicit intent action string, which must match a declared
		// intent filter.
		startActivity(new Intent("configuracoes"));
	}

	@Override
	public void vendasExportadas() {
		startActivity(new Intent("vendas_exportadas"));
	}

	@Override
	public void relatorioDebCred() {
		// Repeats the flag check, so a direct call also does nothing unless the flag is "S".
		if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
			startActivity(new Intent("relatorio_debcred"));
		}
	}

}
