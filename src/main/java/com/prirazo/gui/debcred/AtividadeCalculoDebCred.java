/*
 * Shows two debit/credit balances and judges their sum: the value kept in local Configs and the
 * value returned by TarefaConsultaSaldoDebCred for the configured registration code. Both are
 * printed as R$ with two decimals. The sum is labelled green when positive, red when negative, or
 * with a no-difference message at exactly zero. The Configs loaded in onCreate stay in a field
 * that the menu callbacks reuse, so onCreate has to run before them. Its getTrabDebCredVenda flag
 * chooses the menu resource and gates the report action, and menu choices start other screens by
 * intent action string.
 */
package com.prirazo.gui.debcred;

import android.content.Intent;
import android.graphics.Color;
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
import com.prirazo.net.tarefa.TarefaConsultaSaldoDebCred;
import com.prirazo.util.LogAcoesPrograma;

public class AtividadeCalculoDebCred extends Atividade implements IMenu {

    private LogAcoesPrograma lap;
    /**
     * Assigned only in onCreate; onCreateOptionsMenu and relatorioDebCred dereference it, so they
     * rely on that having happened first.
     */
    private Configs configs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lap = new LogAcoesPrograma(this);
        setContentView(R.layout.atividade_calculo_debcred);

        RepositorioConfigs repConfigs = new RepositorioConfigs(this);
        configs = repConfigs.buscaConfigs();

        setTitle(getResources().getText(R.string.titulo_atividade_calculo_debcred_acumulado));

        TextView textViewCampoPrecoCusto = (TextView) findViewById(R.id.atividade_calculo_debcred_campo_total_preco_custo);
        TextView textViewCampoPrecoVendido = (TextView) findViewById(R.id.atividade_calculo_debcred_campo_total_preco_vendido);
        TextView textViewRotuloSituacao = (TextView) findViewById(R.id.atividade_calculo_debcred_rotulo_situacao);

        double valorTotalVendido = configs.getSaldoDebCred();
        // Queried with the registration code from the same Configs. The call returns a double
        // directly, so the screen waits on it before any field is filled.
        double valorTotalComprado = TarefaConsultaSaldoDebCred.getSaldoDebCred(this, configs.getCodRegistro());
        double diferenca;

        textViewCampoPrecoCusto.setText(String.format("R$ %.2f", valorTotalComprado));
        textViewCampoPrecoVendido.setText(String.format("R$ %.2f", valorTotalVendido));

        if (valorTotalComprado >= 0) {
            diferenca = valorTotalVendido + valorTotalComprado;
        } else {
            diferenca = valorTotalVendido + valorTotalComprado;
        }

        // Example: 150.00 stored and -200.00 queried give a difference of -50.00, printed in red
        // with the default locale's decimal separator.
        if (diferenca > 0) {
            textViewRotuloSituacao.setText(String.format("Diferença de R$ %.2f", diferenca));
            textViewRotuloSituacao.setTextColor(Color.GREEN);
        } else if (diferenca < 0) {
            textViewRotuloSituacao.setText(String.format("Diferença de R$ %.2f", diferenca));
            textViewRotuloSituacao.setTextColor(Color.RED);
        } else {
            // Only an exact 0.0 arrives here, and no color is set, so the label keeps the color it
            // already had.
            textViewRotuloSituacao.setText(String.format("%s", "Não há diferença de saldo"));
        }
    }

    public void voltar(View view) {
        lap.salvarLog("atividade_calculo_debcred", "voltar");
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflaterMenu = getMenuInflater();
        // The null check comes first so a missing flag selects menu2 instead of throwing; s or S
        // selects menu, and any other value selects menu2.
        if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
            inflaterMenu.inflate(R.menu.menu, menu);
        } else {
            inflaterMenu.inflate(R.menu.menu2, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_relatorio_debcred:
                relatorioDebCred();
                return true;
            case R.id.menu_vendas_exportadas:
                vendasExportadas();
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
        // An implicit intent matched by action name; if no activity declares that action,
        // startActivity throws ActivityNotFoundException.
        startActivity(new Intent("configuracoes"));
    }

    @Override
    public void vendasExportadas() {
        startActivity(new Intent("vendas_exportadas"));
    }

    @Override
    public void relatorioDebCred() {
        // Repeats the menu flag check, so the report opens only when the flag is s or S, whichever
        // path triggered the call.
        if (configs.getTrabDebCredVenda() != null && configs.getTrabDebCredVenda().equalsIgnoreCase("S")) {
            startActivity(new Intent("relatorio_debcred"));
        }
    }
}
