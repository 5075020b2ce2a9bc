package com.prirazo.gui.importacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prirazo.Apoio;
import com.prirazo.dao.repositorios.RepositorioCliente;
import com.prirazo.dao.repositorios.RepositorioProduto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtividadeImportacaoDadosTest {

    @Test
    public void importacaoPreencheTabelas() {
        String mensagem = Apoio.registrarEImportar();
        assertTrue(mensagem, mensagem.contains("Tabela ncliente atualizada com sucesso."));
        Context contexto = RuntimeEnvironment.getApplication();
        assertTrue(new RepositorioCliente(contexto, "1001").count() >= 5);
        assertEquals(10, new RepositorioProduto(contexto, "1001").count());
    }
}
