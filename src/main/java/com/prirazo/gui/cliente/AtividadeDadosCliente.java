package com.prirazo.gui.cliente;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Cliente;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.IMenu;
import com.prirazo.util.Conversor;
import com.prirazo.util.Data;
import com.prirazo.util.LogAcoesPrograma;

/**
 * Esta classe exibe em abas os dados complementares (Basico e adicionais) do cliente escolhido.
 * <p>
 * Atualmente usa-se um {@link TabHost} para exibir as abas.
 */
public class AtividadeDadosCliente extends Activity implements IMenu
{
    /**
     * Chave para identificar o cliente que foi selecionado.
     */
    public static final String CLIENTE_SELECIONADO = "cliente";

    /**
     * Mapeamento do campo texto nome.
     */
    private EditText campoNome;

    /**
     * Mapeamento do campo texto nome fantasia.
     */
    private EditText campoNomeFantasia;

    /**
     * Mapeamento do campo texto cnpj/cpf.
     */
    private EditText campoCPFCNPJ;

    /**
     * Mapeamento do campo texto inscricao estadual.
     */
    private EditText campoInscricaoEstadual;

    /**
     * Mapeamento do campo texto cep.
     */
    private EditText campoCEP;

    /**
     * Mapeamento do campo texto endereco.
     */
    private EditText campoEndereco;

    /**
     * Mapeamento do campo texto numero do endereco.
     */
    private EditText campoNumeroEndereco;

    /**
     * Mapeamento do campo texto bairro.
     */
    private EditText campoBairro;

    /**
     * Mapeamento do campo texto cidade.
     */
    private EditText campoCidade;

    /**
     * Mapeamento do campo texto estado.
     */
    private EditText campoEstado;

    /**
     * Mapeamento do campo texto telefone.
     */
    private EditText campoTelefone;

    /**
     * Mapeamento do campo texto email.
     */
    private EditText campoEmail;

    /**
     * Mapeamento do campo texto data de nascimento.
     */
    private EditText campoDataNascimento;

    /**
     * Mapeamento do campo texto contato.
     */
    private EditText campoContato;

    /**
     * Mapeamento do campo texto limite de credito.
     */
    private EditText campoLimiteCredito;

    /**
     * Mapeamento do campo texto complemento (endereco).
     */
    private EditText campoComplemento;

    /**
     * Mapeamento do campo texto fax.
     */
    private EditText campoFax;

    /**
     * Mapeamento do campo texto homepage.
     */
    private EditText campoHomepage;

    /**
     * Objeto da classe {@link Cliente}.
     */
    private Cliente cliente;

    /**
     * Objetos para cria logs de acoes do progrma.
     */
    private LogAcoesPrograma lap;

    /**
     * Objeto da classe {@link Configs}.
     */
    private Configs configs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        lap = new LogAcoesPrograma(this);

        setContentView(R.layout.atividade_dados_cliente);

        //Nesta atividade para desabilita a opção debitos/credito no menu.
        RepositorioConfigs rp = new RepositorioConfigs(this);
        // The configuration is read once here. The menu choice and the debit/credit guards use
        // this object, so a changed setting only applies once the activity is created again.
        configs = rp.buscaConfigs();

        // This is null when the caller leaves out the extra. Both fill methods run only after a
        // null check, and without a client every field stays empty.
        cliente = (Cliente) getIntent().getSerializableExtra(CLIENTE_SELECIONADO);

        campoNome = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_nome);
        campoNomeFantasia = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_nome_fantasia);
        campoCEP = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_cep);
        campoEndereco = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_endereco);
        campoNumeroEndereco = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_numero_endereco);
        campoBairro = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_bairro);
        campoCidade = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_cidade);
        campoEstado = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_estado);
        campoCPFCNPJ = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_cpfcnpj);
        campoInscricaoEstadual = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_inscricao_estadual);
        campoTelefone = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_telefone);
        campoEmail = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_email);
        campoDataNascimento = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_data_nascimento);
        campoContato = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_contato);
        campoLimiteCredito = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_limite_credito);
        campoComplemento = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_complemento);
        campoFax = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_fax);
        campoHomepage = (EditText) findViewById(R.id.atividade_dados_cliente_campo_texto_homepage);

        //Abas.
        TabHost tabs = (TabHost) findViewById(R.id.atividade_dados_cliente_tabHost);

        // setup() must run before addTab, because this TabHost is looked up with findViewById
        // rather than being provided by a TabActivity.
        tabs.setup();

        //Aba basico.
        String titulo = getResources().getString(R.string.titulo_aba_dados_cliente_inf_baisco);

        // The tab tag is the localized title. Renaming the string resource changes the tag that
        // onTabChanged compares against.
        TabHost.TabSpec aba = tabs.newTabSpec(titulo);

        aba.setIndicator(titulo);
        aba.setContent(R.id.atividade_dados_cliente_aba_inf_basico);

        //Aba Adicionais
        titulo = getResources().getString(R.string.titulo_aba_dados_cliente_inf_adicionais);

        TabHost.TabSpec aba2 = tabs.newTabSpec(titulo);

        aba2.setIndicator(titulo);
        aba2.setContent(R.id.atividade_dados_cliente_aba_inf_adicionais);

        // The basic tab is added first, so it is the one shown on opening. Only its fields are
        // filled at creation time.
        tabs.addTab(aba);
        tabs.addTab(aba2);

        //Esta parte seta a cor do texto das abas.
        int qtdeAbas = tabs.getTabWidget().getChildCount();

        // This colours each tab title. It relies on the default indicator layout having an
        // android.R.id.title view, which holds because setIndicator gets a plain string.
        for(int i=0;i<qtdeAbas;i++)
        {
            TextView textoAba = (TextView)tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);

            textoAba.setTextColor(this.getResources().getColor(R.color.texto_cor));
        }

        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String tabId)
            {
                // The additional tab is filled only when the user switches to it, and again on
                // every later switch. The match is on the tab tag, which is this same localized
                // title string, so the tag and this check must use the same resource.
                if(tabId.equals(getResources().getString(R.string.titulo_aba_dados_cliente_inf_adicionais)))
                {
                    if(cliente != null)
                        preencheCamposAdicionais();
                }
            }
        });

        if(cliente != null)
            preencheCamposBasicos();
    }

    /**
     * Retorna para a atividade anterior.
     * @param v
     */
    public void voltar(View v)
    {
        // The action is logged before the activity closes.
        lap.salvarLog("atividade_dados_cliente","voltar");
        finish();
    }

    /**
     * Insere os dados do cliente nas abas basico.
     */
    private void preencheCamposBasicos()
    {
        campoNome.setText(cliente.getNome());
        campoNomeFantasia.setText(cliente.getNomeFantasia());
        campoCPFCNPJ.setText(cliente.getCnpj());
        campoInscricaoEstadual.setText(cliente.getInscricaoEstadual());
        campoTelefone.setText(cliente.getTelefone());
        campoEmail.setText(cliente.getE_mail());
        // The birth date is shown with "/" as the separator.
        campoDataNascimento.setText(Data.dateToString(cliente.getDataNascimento(), "/"));

        campoLimiteCredito.setText(Conversor.converteDoubleParaStringMoeda(cliente.getLimiteCredito()));
        campoFax.setText(cliente.getFax());

        final String urlHomepage = cliente.getHomepage();
        campoHomepage.setText(urlHomepage);

        // A click handler that opens the page in a browser is attached only for a non-empty
        // homepage. The value is final so the listener can capture it.
        if(!urlHomepage.equals(""))
        {
            campoHomepage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intentUrl = new Intent();
                    intentUrl.setAction(Intent.ACTION_VIEW);
                    intentUrl.addCategory(Intent.CATEGORY_BROWSABLE);
                    intentUrl.setData(Uri.parse(urlHomepage));
                    startActivity(intentUrl);
                }
            });
        }

    }

    /**
     * Insere os dados do cliente nas abas adicionais.
     */
    private void preencheCamposAdicionais()
    {
        campoCEP.setText(cliente.getCep());
        campoEndereco.setText(cliente.getEndereco());
        campoNumeroEndereco.setText(cliente.getNumero());
        campoBairro.setText(cliente.getBairro());
        campoCidade.setText(cliente.getCidade());
        campoEstado.setText(cliente.getEstado());
        campoContato.setText(cliente.getContato());
        campoComplemento.setText(cliente.getEndComplemento());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater infla = getMenuInflater();

        // A value of "S", in any case, inflates the menu that includes the debit/credit report.
        // Any other value, including null, inflates menu2.
        if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S"))
            infla.inflate(R.menu.menu, menu);
        else
            infla.inflate(R.menu.menu2, menu);


        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case R.id.menu_configuracoes:
                configuracoes();
                return true;
            case R.id.menu_vendas_exportadas:
                vendasExportadas();
                return true;

            case R.id.menu_relatorio_debcred:
                // The same "S" check is repeated in relatorioDebCred, so the report opens only
                // with the setting on, whichever way it is reached.
                if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")){
                    relatorioDebCred();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void configuracoes() {
        // These screens are opened by implicit action strings, so the manifest must declare a
        // matching intent filter. Otherwise startActivity throws ActivityNotFoundException.
        Intent abrirConfiguracoes = new Intent("configuracoes");
        startActivity(abrirConfiguracoes);
    }

    @Override
    public void vendasExportadas() {
        Intent i = new Intent("vendas_exportadas");
            startActivity(i);
    }
    @Override
    public void relatorioDebCred() {
        if(configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")){
            Intent i = new Intent("relatorio_debcred");
                startActivity(i);
            }
    }

}
