package com.prirazo.gui.pedido.eventos;

import android.view.KeyEvent;
import android.view.View;

import com.prirazo.classes.Produto;
import com.prirazo.gui.pedido.AtividadePedido;

/**
 * Classe responsável por controlar o que será feito nos diferentes eventos de teclado da atividade pedido.
 *
 */
public class TratadorEventoTecladoAtividadePedido implements View.OnKeyListener {

    private AtividadePedido atividadePedido;

    /**
     * Construtor padrão obrigatório.
     *
     * @param atividadePedido A atividade de pedido atual.
     */
    public TratadorEventoTecladoAtividadePedido(AtividadePedido atividadePedido) {
        this.atividadePedido = atividadePedido;
    }

    /**
     * Chamado quando uma tecla é enviada à view. Atualiza o nome, a embalagem e o preço com ST conforme o código
     * do produto informado corresponda ou não ao produto atual.
     *
     * @param view A view que recebeu a tecla.
     * @param keyCode O código da tecla.
     * @param event Objeto de evento com informações completas sobre o evento.
     * @return Sempre falso, para que o evento siga o fluxo normal.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        // This runs for every key event, both down and up, without looking at which key was
        // pressed.
        Produto objProdEncontrado = this.atividadePedido.getProdutoAtual();

        if(objProdEncontrado != null) {

            // When the typed code no longer matches, the name and packaging are cleared. The
            // current product and the ST price are left unchanged.
            if( !objProdEncontrado.getCodProduto().equals(this.atividadePedido.getCodigoProduto()) ){
                this.atividadePedido.setNomeProduto("");
                this.atividadePedido.setEmbalagem("");
            } else {
                this.atividadePedido.setNomeProduto(objProdEncontrado.getNome());

                // This ST price comes from getPrecoProdComSt, not from the formula in
                // TratadorEventoCampos.
                this.atividadePedido.setPrecoSt(objProdEncontrado.getPrecoProdComSt());

                // This uses the same packaging format as TratadorEventoCampos, so changes to one
                // should be made to both.
                if (objProdEncontrado.getVolume() > 1) {
                    this.atividadePedido.setEmbalagem(String.format("%s / R$ %.2f", objProdEncontrado.getEmbalagem()
                            , (objProdEncontrado.getPreco() / objProdEncontrado.getVolume())));
                } else {
                    this.atividadePedido.setEmbalagem(objProdEncontrado.getEmbalagem());
                }
            }
        }

        // Returning false lets the field still handle the key, so typing goes on normally.
        return false;
    }
}
