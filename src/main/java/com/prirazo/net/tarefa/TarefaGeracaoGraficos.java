package com.prirazo.net.tarefa;

import android.content.Context;
import android.os.AsyncTask;

import com.prirazo.classes.Configs;
import com.prirazo.classes.PedConfC;
import com.prirazo.classes.PedConfI;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioPedConfI;
import com.prirazo.gui.IGeracaoGrafico;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TarefaGeracaoGraficos extends AsyncTask<String, String, Integer> {
    /**
     * These control prefixes are published as progress text: "{TAMANHO}=" with the order count,
     * "{PROGRESSO}=" with the 1-based index, then "{FIM}".
     */
    public static final String MSG_CONTROLE_FIM_IMPORTACAO = "{FIM}";
    public static final String MSG_CONTROLE_PROGRESSO_IMPORTACAO = "{PROGRESSO}=";
    public static final String MSG_CONTROLE_TAMANHO_TOTAL = "{TAMANHO}=";
    private static final String MSG_CONTROLE_MENSAGEM_FINAL = "mensagem_final";
    private IGeracaoGrafico atividadeAnaliseDados;
    private Map<String, Double> valoresDias;
    private StringBuffer mensagemFinal;
    private Map<String, String> titulos;
    private double min;
    private double max;
    private double valorMeta;
    private int diaInicial;
    private int diaFinal;
    private List<PedConfC> pedidos;
    private List<String> periodos;
    private RepositorioPedConfI repositorioPedConfI;

    /**
     * Construtor
     *
     * @param parAtividadeAnaliseDados
     */
    public TarefaGeracaoGraficos(IGeracaoGrafico parAtividadeAnaliseDados, List<PedConfC> parPedidos, Map<String, String> parTitulos) {
        // Verifica a necessidade de uma classe Context
        if (!(parAtividadeAnaliseDados instanceof Context)) {
            throw new IllegalArgumentException("AtividadeImportacao deve ser um Context");
        }

        Context parContexto = (Context) parAtividadeAnaliseDados;

        // Buscando títulos do gráfico
        titulos = parTitulos;

        this.atividadeAnaliseDados = parAtividadeAnaliseDados;
        this.pedidos = parPedidos;
        periodos = new ArrayList<String>();

        // Carregando configurações do MaisVendas
        RepositorioConfigs repositorioConfigs = new RepositorioConfigs(parContexto);
        Configs configs = repositorioConfigs.buscaConfigs();

        // Items are looked up through the registration code read from the configs.
        this.repositorioPedConfI = new RepositorioPedConfI(parContexto, configs.getCodRegistro());
    }

    /**
     * Construtor
     *
     * @param parAtividadeAnaliseDados
     */
    public TarefaGeracaoGraficos(IGeracaoGrafico parAtividadeAnaliseDados, List<PedConfC> parPedidos, double parValorMeta, Map<String, String> parTitulos) {
        // Verifica a necessidade de uma classe Context
        if (!(parAtividadeAnaliseDados instanceof Context)) {
            throw new IllegalArgumentException("AtividadeImportacao deve ser um Context");
        }

        Context parContexto = (Context) parAtividadeAnaliseDados;

        // Buscando títulos do gráfico
        titulos = parTitulos;

        this.atividadeAnaliseDados = parAtividadeAnaliseDados;
        this.pedidos = parPedidos;
        // This constructor leaves periodos null, so it can only be used with the PIZZA type.
        // calculaDadosMeta is the one path that never reads periodos, while the others call
        // periodos.contains.
        periodos = null;
        this.valorMeta = parValorMeta;

        // Carregando configurações do MaisVendas
        RepositorioConfigs repositorioConfigs = new RepositorioConfigs(parContexto);
        Configs configs = repositorioConfigs.buscaConfigs();

        this.repositorioPedConfI = new RepositorioPedConfI(parContexto, configs.getCodRegistro());
    }

    @Override
    protected void onPreExecute() {
        atividadeAnaliseDados.comecouExecucao();
        mensagemFinal = new StringBuffer();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        atividadeAnaliseDados.mostrarMensagem(values[0]);
        // Tagged messages are collected, but terminouExecucao receives only the chart data, not
        // this text.
        if (values.length > 1 && values[1].equalsIgnoreCase(MSG_CONTROLE_MENSAGEM_FINAL))
            mensagemFinal.append(String.format("%s\n", values[0]));
    }

    @Override
    protected void onPostExecute(Integer result) {
        // In the PIZZA path, min, max, diaInicial and diaFinal stay at their defaults of 0, and
        // periodos is whatever the constructor set.
        atividadeAnaliseDados.terminouExecucao(periodos, valoresDias, min, max, diaInicial, diaFinal, titulos);
    }

    /**
     * Método para gerar os dados do gráfico de linha/barra
     */
    private void calculaDados() {
        // Carrega os Itens dos Pedidos Carrega o pedido que foi clicado
        publishProgress("Carregando os Itens dos Pedidos...");

        // Armazena os valores de venda por período e dia
        valoresDias = new HashMap<String, Double>();
        // 31 and 0 are the outer limits of a day of month, so the first order sets both bounds.
        this.diaInicial = 31;
        this.diaFinal = 0;

        min = 0; // Valor mínimo
        max = 0; // Valor máximo
        int rowIndex = 0; // Progresso

        // Mapeia a lista de itens do pedido 1
        List<PedConfI> itensFixo = repositorioPedConfI.listarPorCodigoVendaC(pedidos.get(0).getCodVenda());
        publishProgress("Calculando os Dados para Geração do Gráfico...");

        // Calcula o ticket fixo
        if (!pedidos.isEmpty()) {
            // PROGRESSO (vários)
            publishTamanho(pedidos.size());
            for (PedConfI itemFixo : itensFixo) {
                // min starts at the first order's total rather than 0, and only a smaller
                // accumulated total below lowers it. 2 × 10.0 gives a start of 20.0, and a day
                // summing 15.0 brings it to 15.0.
                min += (itemFixo.getQuantidade() * itemFixo.getPrecoUnit());
            }

            Calendar calendario;
            int dia;
            double total;
            // Calcula os dados de todas as vendas
            for (PedConfC pedido : pedidos) {
                rowIndex++;
                publishProgresso(rowIndex);
                /* Fim do Progresso */

                calendario = Calendar.getInstance();
                calendario.setTime(pedido.getDtVenda());

                // Preenche o Array de Períodos
                String periodo = Data.MESES[calendario.get(Calendar.MONTH)] + " de " + calendario.get(Calendar.YEAR);
                if (!periodos.contains(periodo)) {
                    periodos.add(periodo);
                }

                // Calculando vendas de cada período
                List<PedConfI> itens = repositorioPedConfI.listarPorCodigoVendaC(pedido.getCodVenda());
                total = 0;
                for (PedConfI item : itens) {
                    total += (item.getQuantidade() * item.getPrecoUnit());
                }

                // Setando valores para linha do gráfico
                dia = calendario.get(Calendar.DAY_OF_MONTH);

                // Chave para hashmap
                String keyNums = periodo + "{SEPARADOR}" + dia;

                // Setando menor dia do mês
                if (dia < diaInicial) {
                    diaInicial = dia;
                }
                // Setando maior dia do mês
                if (dia > diaFinal) {
                    diaFinal = dia;
                }

                // Caso o dia já exista no array, faz a soma
                if (valoresDias.containsKey(keyNums)) {
                    // The sum is added before the min and max checks, so both track per-day
                    // running totals. Orders of 30 and 50 on one day compare 30 and then 80.
                    total += valoresDias.get(keyNums);
                }

                // Setando maior valor de venda
                if (total > max) {
                    max = total;
                }
                // Setando um valor mínimo de venda
                if (total < min) {
                    min = total;
                }

                valoresDias.put(keyNums, total);
            }
        }
        publishFimProgresso();
    }

    /**
     * Método para gerar os dados do gráfico de linha/barra sendo apresentado mensalmente
     */
    private void calculaDadosMensal() {
        // Carrega os Itens dos Pedidos Carrega o pedido que foi clicado
        publishProgress("Carregando os Itens dos Pedidos...");

        // Armazena os valores de venda por mês
        valoresDias = new HashMap<String, Double>();
        // Months here run 1 to 12, hence the start at 12.
        this.diaInicial = 12;
        this.diaFinal = 0;

        min = 0; // Valor mínimo
        max = 0; // Valor máximo
        int rowIndex = 0; // Progresso

        // Mapeia a lista de itens do pedido 1
        List<PedConfI> itensFixo = repositorioPedConfI.listarPorCodigoVendaC(pedidos.get(0).getCodVenda());
        publishProgress("Calculando os Dados para Geração do Gráfico...");

        // Calcula o ticket fixo
        if (!itensFixo.isEmpty()) {
            // PROGRESSO (vários)
            publishTamanho(pedidos.size());
            for (PedConfI itemFixo : itensFixo) {
                min += (itemFixo.getQuantidade() * itemFixo.getPrecoUnit());
            }

            Calendar calendario;
            int dia;
            double total;
            // Calcula os dados de todas as vendas
            for (PedConfC pedido : pedidos) {
                rowIndex++;
                publishProgresso(rowIndex);
                /* Fim do Progresso */

                calendario = Calendar.getInstance();
                calendario.setTime(pedido.getDtVenda());

                // Preenche o Array de Períodos
                String periodo = String.valueOf(calendario.get(Calendar.MONTH) + 1);
                if (!periodos.contains(periodo)) {
                    periodos.add(periodo);
                }

                // Calculando vendas de cada período
                List<PedConfI> itens = repositorioPedConfI.listarPorCodigoVendaC(pedido.getCodVenda());
                total = 0;
                for (PedConfI item : itens) {
                    total += (item.getQuantidade() * item.getPrecoUnit());
                }

                // Setando valores para linha do gráfico
                dia = calendario.get(Calendar.MONTH) + 1;

                // Setando menor mês
                if (dia < diaInicial) {
                    diaInicial = dia;
                }
                // Setando maior mês
                if (dia > diaFinal) {
                    diaFinal = dia;
                }

                // Caso o mês já exista no array, faz a soma
                if (valoresDias.containsKey(periodo)) {
                    total += valoresDias.get(periodo);
                }

                // Setando maior valor de venda
                if (total > max) {
                    max = total;
                }
                // Setando um valor mínimo de venda
                if (total < min) {
                    min = total;
                }

                valoresDias.put(periodo, total);
            }
        }
        publishFimProgresso();
    }

    private void calculaDadosMetaAcompanhamento() {
        // Carrega os Itens dos Pedidos Carrega o pedido que foi clicado
        publishProgress("Carregando os Itens dos Pedidos...");

        // Armazena os valores de venda por mês
        valoresDias = new HashMap<String, Double>();
        // Months here are 0 to 11, so 31 only serves as an upper bound that the first order
        // lowers.
        this.diaInicial = 31;
        this.diaFinal = 0;

        min = 0; // Valor mínimo
        max = 0; // Valor máximo
        int rowIndex = 0; // Progresso

        // Mapeia a lista de itens do pedido 1
        List<PedConfI> itensFixo = repositorioPedConfI.listarPorCodigoVendaC(pedidos.get(0).getCodVenda());
        publishProgress("Calculando os Dados para Geração do Gráfico...");

        if (!itensFixo.isEmpty()) {
            // One Calendar is reused for every order; setTime replaces its whole value each time.
            Calendar calendario = Calendar.getInstance();

            // PROGRESSO (vários)
            publishTamanho(pedidos.size());
            double total;
            int mes;

            // Calcula os dados de todas as vendas
            for (PedConfC pedido : pedidos) {
                rowIndex++;
                publishProgresso(rowIndex);
                /* Fim do Progresso */

                calendario.setTime(pedido.getDtVenda());
                // Calendar.MONTH is zero-based, so keys and the range run "0" to "11" here, one
                // less than in calculaDadosMensal.
                mes = calendario.get(Calendar.MONTH);

                // Chave para hashmap
                String key = String.valueOf(mes);

                // Calculando vendas de cada período
                List<PedConfI> itens = repositorioPedConfI.listarPorCodigoVendaC(pedido.getCodVenda());
                total = 0;
                for (PedConfI item : itens) {
                    total += (item.getQuantidade() * item.getPrecoUnit());
                }

                // Preenche o Array de Períodos
                if (!periodos.contains(key)) {
                    periodos.add(key);
                }

                // Caso o mês já exista no array, faz a soma
                if (valoresDias.containsKey(key)) {
                    total += valoresDias.get(key);
                }

                valoresDias.put(key, total);

                // Setando menor mês
                if (mes < diaInicial) {
                    diaInicial = mes;
                }
                // Setando maior mês
                if (mes > diaFinal) {
                    diaFinal = mes;
                }

                // Setando maior valor de venda
                if (total > max) {
                    max = total;
                }
                // Setando um valor mínimo de venda
                if (total < min) {
                    min = total;
                }
            }
        }
        publishFimProgresso();
    }

    /**
     * Método para gerar o array contendo os
     * dados de venda da meta
     */
    private void calculaDadosMeta() {
        valoresDias = new HashMap<String, Double>();
        // Carrega os Itens dos Pedidos Carrega o pedido que foi clicado
        publishProgress("Carregando os Itens dos Pedidos...");
        List<PedConfI> itensFixo = repositorioPedConfI.listarPorCodigoVendaC(pedidos.get(0).getCodVenda());

        publishProgress("Calculando os Dados para Geração do Gráfico...");
        // Calcula o total vendido
        double total;
        if (!pedidos.isEmpty()) {
            int rowIndex = 0;
            // PROGRESSO (vários)
            publishTamanho(pedidos.size());
            total = 0;
            // Calcula os dados de todas as vendas
            for (PedConfC pedido : pedidos) {
                rowIndex++;
                publishProgresso(rowIndex);
                /* Fim do Progresso */

                // Calculando vendas de cada período
                double totalPedidoTemp = 0;
                List<PedConfI> itens = repositorioPedConfI.listarPorCodigoVendaC(pedido.getCodVenda());
                for (PedConfI item : itens) {
                    totalPedidoTemp += (item.getQuantidade() * item.getPrecoUnit());
                }
                total += totalPedidoTemp;
            }
        } else {
            total = 0;
        }

        // Gerando a porcentagem dos valores
        publishProgress("Gerando a porcentagem dos Valores Calculados...");
        // Modifica os valores, caso acheve com "overvenda"
        if (total >= valorMeta) {
            valorMeta = 0;
            total = 100;
        } else {
            // Porcentagem do total dividido pela meta 100
            total = (total / valorMeta) * 100;
            // Novo valor da meta
            valorMeta = 100 - total;
        }

        valoresDias.put("MES_ATUAL", total);
        valoresDias.put("META", valorMeta);

        publishFimProgresso();
    }

    /**
     * Publica o tamanho total do laço de geração
     */
    private void publishTamanho(int tamanho) {
        publishProgress(
                String.format("%s%d",
                        MSG_CONTROLE_TAMANHO_TOTAL, tamanho));
    }

    /**
     * Publica mensagem de fim do laço de geração
     */
    private void publishFimProgresso() {
        publishProgress(
                MSG_CONTROLE_FIM_IMPORTACAO);
    }

    /**
     * Altera status da barra de progresso
     *
     * @param parIndex
     */
    private void publishProgresso(int parIndex) {
        publishProgress(
                MSG_CONTROLE_PROGRESSO_IMPORTACAO + parIndex);
    }

    @Override
    protected Integer doInBackground(String... params) {
        publishProgress("Iniciando Importação");
        // TIPO_GRAFICO must be present in titulos, or this throws NullPointerException. The exact
        // matches are tested first. The MENSAL test is a case-sensitive substring match, and
        // anything else falls to the daily chart.
        if (titulos.get("TIPO_GRAFICO").equalsIgnoreCase("ACOMPANHAMENTO")) {
            calculaDadosMetaAcompanhamento();
        } else if (titulos.get("TIPO_GRAFICO").equalsIgnoreCase("PIZZA")) {
            // Se tipo de gráfico for PIZZA
            calculaDadosMeta();
        } else if (titulos.get("TIPO_GRAFICO").contains("MENSAL")) {
            calculaDadosMensal();
        } else {
            // Demais tipos de gráfico (linha/barra)
            calculaDados();
        }
        // Publicando mensagem final para que não apareça no progress dialog (pois o código de sucesso será retornado)
        publishProgress("Geração do Gráfico Realizado Com Sucesso!", MSG_CONTROLE_MENSAGEM_FINAL);
        // onPostExecute does not read the result, so null is returned.
        return null;
    }
}
