package com.prirazo.net.tarefa;

import android.content.Context;

import com.prirazo.classes.CcVendCRealizados;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioCcVendCRealizados;
import com.prirazo.dao.repositorios.RepositorioConfigs;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Computes the debit/credit balance of the seller configured in Configs from the stored
 * CcVendCRealizados records.
 */
public class TarefaConsultaSaldoDebCred {
    
    public static double getSaldoDebCred(Context context, String codRegistro) {
        double saldoDebCred = 0;
        List<CcVendCRealizados> listaDebCreds = new RepositorioCcVendCRealizados(context, codRegistro).listar();
        Configs configs = new RepositorioConfigs(context).buscaConfigs();
        
        // With "N", sums (base price − sale price) × quantity over the seller's records; base 10,
        // sale 8 and quantity 3 add 6. Any other value sums getTotal for records dated in the
        // device's current month and year. DebCredSdMes must not be null.
        if(configs.getDebCredSdMes().equalsIgnoreCase("N")) {
            for(CcVendCRealizados debCred : listaDebCreds) {
                if (debCred.getCodVendedor().equalsIgnoreCase(configs.getCodVendedor())) {
                    saldoDebCred += (debCred.getPrecoBasePont() - debCred.getPrecoVenda()) * debCred.getQuantidade();
                }
            }
        }
        else {
            for(CcVendCRealizados debCred : listaDebCreds) {
                // Pega o mes certo do aparelho.
                int mesDebito = Calendar.getInstance().get(Calendar.MONTH) + 1;

                // Pega o ano certo do aparelho.
                int anoDebito = Calendar.getInstance().get(Calendar.YEAR);

                // Pega a data do cadastro e codigo do vendedor do debito de cadastro.
                GregorianCalendar mesAnoDebitoCadastrado = new GregorianCalendar();
                mesAnoDebitoCadastrado.setTime(debCred.getDataVenda());
                int mesDebCred = mesAnoDebitoCadastrado.get(Calendar.MONTH) + 1;
                int anoDebCred = mesAnoDebitoCadastrado.get(Calendar.YEAR);

                // Compara os codigos dos vendedores, o mes e ano atual do aparelho com o mes e ano do debito cadastrado.
                if (debCred.getCodVendedor().equalsIgnoreCase(configs.getCodVendedor()) && mesDebito == mesDebCred && anoDebito == anoDebCred) {
                    saldoDebCred += debCred.getTotal();
                }
            }
        }

        return saldoDebCred;
    }

    /**
     * Same rule for one record. The seller code is not checked here: the report passes the rows of
     * the seller it shows.
     */
    public static double getSaldoDebCred(Context context, CcVendCRealizados ccVendCRealizado) {
        Configs configs = new RepositorioConfigs(context).buscaConfigs();

        if(configs.getDebCredSdMes().equalsIgnoreCase("N"))
            return (ccVendCRealizado.getPrecoBasePont() - ccVendCRealizado.getPrecoVenda()) * ccVendCRealizado.getQuantidade();
        else {
            double valor = 0d;

            // Pega o mes certo do aparelho.
            int mesDebito = Calendar.getInstance().get(Calendar.MONTH) + 1;

            // Pega o ano certo do aparelho.
            int anoDebito = Calendar.getInstance().get(Calendar.YEAR);

            // Pega a data do cadastro e codigo do vendedor do debito de cadastro.
            GregorianCalendar mesAnoDebitoCadastrado = new GregorianCalendar();
            mesAnoDebitoCadastrado.setTime(ccVendCRealizado.getDataVenda());
            int mesDebCred = mesAnoDebitoCadastrado.get(Calendar.MONTH) + 1;
            int anoDebCred = mesAnoDebitoCadastrado.get(Calendar.YEAR);

            // Compara o mes e ano atual do aparelho com o mes e ano do debito cadastrado.
            if (mesDebito == mesDebCred && anoDebito == anoDebCred) {
                valor = ccVendCRealizado.getTotal();
            }

            return valor;
        }
    }
}
