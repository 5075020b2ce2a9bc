package com.prirazo.gui.pedido.eventos;

import android.view.View;
import android.widget.EditText;

import com.prirazo.R;
import com.prirazo.classes.Produto;
import com.prirazo.classes.TabelaPreco;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.dao.repositorios.RepositorioTabelaPreco;
import com.prirazo.gui.pedido.AtividadePedido;
import com.prirazo.util.Conversor;

import java.util.List;

/**
 * Classe responsável por controlar o que será feito nos diferentes eventos de foco dos campos da aba de venda,
 * incluindo a leitura da tabela de preços para definir o preço unitário do produto.
 *
 */
public class TratadorEventoCampos implements View.OnFocusChangeListener {

    private String codRegistro;
    private AtividadePedido atividadePedido;

    /**
     * Construtor padrão obrigatório.
     *
     * @param atividadePedido A atividade de pedido atual.
     */
    public TratadorEventoCampos(AtividadePedido atividadePedido){
        this.atividadePedido = atividadePedido;

        RepositorioConfigs repoConfig = new RepositorioConfigs(atividadePedido);

        // codRegistro is read once here and reused for every price table lookup. A later change to
        // the configs is not seen by this handler.
        this.codRegistro = repoConfig.buscaConfigs().getCodRegistro();

    }

    /**
     * É chamado quando o foco de um campo de texto é alterado.
     * Ao ocorrer este evento no objeto de quantidade, verifica se o campo de preço está vazio e realiza
     * o preenchimento do campo com o preço do produto atual.
     *
     * @param v O campo que ganhou ou perdeu o foco
     * @param hasFocus Verdadeiro se o campo ganhou foco, e falso se perdeu o foco.
     */
    @Override
    public void onFocusChange(final View v, boolean hasFocus) {

        // This check runs when the quantity field gains or loses focus. It fills the price only
        // while the price field is empty, so a typed price is never overwritten.
        if(v.equals( atividadePedido.findViewById(R.id.aba_venda_campo_texto_quantidade))){
            if( ((EditText) atividadePedido.findViewById(R.id.aba_venda_campo_texto_preco)).getText().toString()
                    .equalsIgnoreCase("") ){
                // If there is no current product, the call throws NullPointerException. The
                // exception is printed and the price field stays empty.
                try {
                    ((EditText) atividadePedido.findViewById(R.id.aba_venda_campo_texto_preco))
                            .setText(Conversor.converteDoubleParaStringMoeda(atividadePedido.getProdutoAtual().getPreco()));
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        // Everything below runs only when a field loses focus.
        if(!hasFocus) {
            if(v.equals(atividadePedido.findViewById(R.id.aba_venda_campo_texto_produto))) {
                // An empty product code skips the lookup and also the resetarCodPreco call.
                if (!atividadePedido.getCodigoProduto().isEmpty()) {
                    Produto prodBuscado = atividadePedido.pesquisarProduto();

                    if(prodBuscado != null && !atividadePedido.isModoEdicao() ){
                        //Fora do modo de edição, produtos inativos não podem ser utilizados
                        if(!prodBuscado.getAtivo().equalsIgnoreCase("S")){
                            // An inactive product is dropped here, so setProdutoAtual below stores
                            // null.
                            prodBuscado = null;
                        }
                    }

                    // This is stored even when null, which clears the previous product.
                    atividadePedido.setProdutoAtual(prodBuscado);

                    if(atividadePedido.getProdutoAtual() != null ){

                        //Objeto é o valor do preço digitado na aba de vendas dos produtos
                        if( atividadePedido.getPrecoInformadoAsString().equalsIgnoreCase(String.valueOf(prodBuscado.getPreco())) ==  false)
                        {
                            // Reached when the price text differs from String.valueOf(preco). For
                            // example, preco 10.0 gives "10.0", so a field showing "10,00" counts
                            // as different. A codPreco of "-1" skips the table check.
                            if(atividadePedido.getCodPreco().equalsIgnoreCase("-1") == false){
                                // The flag stays 1 only if no table row for this barcode has the
                                // current codPreco. Only then is the base price set. When a row
                                // matches, the price is not set here.
                                int nenhumPrecoEncontrado = 1;
                                RepositorioTabelaPreco repoTabPreco = new RepositorioTabelaPreco(atividadePedido, codRegistro);

                                List<TabelaPreco> listaDePrecos = repoTabPreco.listarPorCodBarra(prodBuscado.getCodBarra());

                                for (TabelaPreco objTabelaPreco : listaDePrecos) {
                                    if(objTabelaPreco.getCodPreco().equalsIgnoreCase( atividadePedido.getCodPreco() )) {
                                        nenhumPrecoEncontrado = 0;
                                    }
                                }
                                //Seta o preco de acordo com a tabela base
                                if(nenhumPrecoEncontrado != 0){
                                    atividadePedido.setPreco( prodBuscado.getPreco() );
                                }
                            }

                        }

                        Produto objProdEncontrado = atividadePedido.getProdutoAtual();

                        if(objProdEncontrado.getVolume() > 1){
                            // With volume over 1 the unit price is appended. For example, "CX"
                            // with price 12.00 and volume 6 gives "CX / R$ 2.00". The format uses
                            // the default locale, so the separator may be a comma.
                            atividadePedido.setEmbalagem( String.format("%s / R$ %.2f",  objProdEncontrado.getEmbalagem()
                                    , (objProdEncontrado.getPreco() / objProdEncontrado.getVolume()) ));
                        } else {
                            atividadePedido.setEmbalagem( objProdEncontrado.getEmbalagem() );
                        }

                        atividadePedido.setNomeProduto(objProdEncontrado.getNome());



                    }
                    //Reseta o cod preco antes do próximo atributo
                    atividadePedido.resetarCodPreco();
                }

            } else{
                // Losing focus on any field other than the product field recomputes the discounts
                // and the total.
                String auxQuantidade = ((EditText) atividadePedido.findViewById(R.id.aba_venda_campo_texto_quantidade)).getText().toString();
                String auxDescontoDinheiro = ((EditText) atividadePedido.findViewById(R.id.aba_venda_campo_texto_desconto_dinheiro)).getText().toString();
                String auxDescontoPorcentagem = ((EditText) atividadePedido.findViewById(R.id.aba_venda_campo_texto_desconto_porcentagem)).getText().toString();
                String auxPreco = ((EditText) atividadePedido.findViewById(R.id.aba_venda_campo_texto_preco)).getText().toString();

                // A comma marks Brazilian format, so "1.234,56" becomes "1234.56". Text without a
                // comma is parsed as is, so "1.234" reads as 1.234. Any other text makes
                // parseDouble throw NumberFormatException, and the recalculation is skipped.
                if(auxPreco.contains(",")) {
                    auxPreco = auxPreco.replace(".",  "").replace(",","."); }
                if(auxQuantidade.contains(",")) {
                    auxQuantidade = auxQuantidade.replace(".",  "").replace(",","."); }
                if(auxDescontoDinheiro.contains(",")) {
                    auxDescontoDinheiro = auxDescontoDinheiro.replace(".",  "").replace(",","."); }
                if(auxDescontoPorcentagem.contains(",")) {
                    auxDescontoPorcentagem = auxDescontoPorcentagem.replace(".",  "").replace(",","."); }

                // An empty quantity or price counts as 0.
                double valorTotal, descDinheiro, descPorcentagem;
                try {
                    valorTotal = (auxQuantidade.length() > 0 ? Double.parseDouble(auxQuantidade) : 0 ) * (auxPreco.length() > 0 ? Double.parseDouble(auxPreco) : 0);
                    descDinheiro = auxDescontoDinheiro.length() > 0 ? Double.parseDouble(auxDescontoDinheiro) : 0;
                    descPorcentagem = auxDescontoPorcentagem.length() > 0 ? Double.parseDouble(auxDescontoPorcentagem) : 0;
                } catch (NumberFormatException e) {
                    return;
                }


                /*Alterar desconto em dinheiro perde o foco*/
                if( v.equals( atividadePedido.findViewById(R.id.aba_venda_campo_texto_desconto_dinheiro))){

                    // If the money discount exceeds the total, it is replaced by the amount from
                    // the percent field. For example, a total of 100 at 10% gives 10. Otherwise
                    // the percent is derived: 25 off 100 gives 25. A total of 0 with a money
                    // discount of 0 gives 0/0, which is NaN.
                    if(descDinheiro > valorTotal ){

                       descDinheiro = ( (valorTotal / 100) * descPorcentagem );
                    } else{
                        descPorcentagem = (( descDinheiro / valorTotal)   * 100) ;
                    }
                }
                else{
                    /*Alterar desconto em porcentagem perde o foco*/
                    if( v.equals( atividadePedido.findViewById(R.id.aba_venda_campo_texto_desconto_porcentagem))){

                        // A percent above 100 is replaced by the value derived from the money
                        // field. Otherwise the money amount is derived: a total of 200 at 5% gives
                        // 10.
                        if(descPorcentagem > 100){
                            descPorcentagem = (( descDinheiro / valorTotal) * 100);
                        } else{
                            descDinheiro = ( (valorTotal / 100) * descPorcentagem);
                        }
                    }
                    else{
                            /*Alterar o preço/quantidade perde o foco*/
                        if(auxDescontoDinheiro.length() > 0 && auxDescontoPorcentagem.length() == 0){
                            // When only the money field is filled, the percent is derived from it.
                            // When both are filled or both are empty, the parsed values are kept.
                            descPorcentagem = (( descDinheiro / valorTotal) * 100);
                        } else{
                            if (auxDescontoPorcentagem.length() > 0 && auxDescontoDinheiro.length() == 0) {
                                descDinheiro = ( (valorTotal / 100) * descPorcentagem);
                            }
                        }
                    }
                }

                /*Calculando o preço mínimo pela rentabilidade mínima*/
                Produto currentProduct = atividadePedido.getProdutoAtual();
                if (currentProduct != null) {
                    double custo = currentProduct.getPrecoCusto();
                    double rentabilidadeMinima = currentProduct.getRentalMin();
                    // A rentalMin of 0 skips this step. For example, with a total of 200 and
                    // rentalMin 20, maxDiscRental is 90, and a cost of 45 gives a minimum price of
                    // 45 / 0.9 = 50. This changes the product object the activity holds.
                    if (rentabilidadeMinima != 0 && valorTotal != 0) {
                        //calculo do preco minimo
                        double maxDiscRental = (100 - ((rentabilidadeMinima * 100) / valorTotal));
                        double newPriceRental = custo / (maxDiscRental / 100);
                        currentProduct.setPrecoMinimo(newPriceRental);
                    }

                    //preencher preco com ST apenas com produto obtido
                    if (!auxPreco.equalsIgnoreCase("")) {
                        // auxPreco is already normalized at this point. For example, a price of
                        // 100 with ICMS substitution 40 and UF rate 18 gives 100 × 0.4 × 0.18 +
                        // 100 = 107.2.
                        atividadePedido.setPrecoSt(
                                (
                                        (Double.parseDouble(auxPreco) *
                                                (currentProduct.getIcmsSubstituicao() / 100)
                                        ) *
                                                (currentProduct.getIcmsUfEmpresa() / 100)
                                ) + Double.parseDouble(auxPreco)
                        );
                    }
                }

                atividadePedido.setDescontoPorcentagem(descPorcentagem);
                atividadePedido.setDescontoDinheiro(descDinheiro);
                // For example, 3 × 10.00 with 5.00 off gives a total of 25.00.
                atividadePedido.setTotalProduto( valorTotal - descDinheiro );
            }
        }
    }
}
