/*
 * Feeds a list view with one row per Cliente from a list shared by reference with the caller, so
 * removeItem changes the caller's list too. getView reads the client through getItem, formats the
 * document number with formatarCPFCNPJ, and reuses row views through a ViewHolder kept in each
 * view's tag. A status line is shown only for clients not yet exported or exported but not
 * processed.
 */
package com.prirazo.gui.cliente;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prirazo.R;
import com.prirazo.classes.Cliente;

import java.util.List;

/**
 * Esta classe adapta (espelha em objetos gráficos) os dados contidos em um {@link List}<{@link Cliente}> para ser exibido em uma lista na tela.
 */
public class ListaClientesAdapter extends BaseAdapter
{
    /**
     * Armazena o {@link Context} passado no construtor.
     */
    private Context contexto;

    /**
     * Armazena a lista de clientes passados no construtor.
     */
    private List<Cliente> listaClientes;

    /**
     * Construtor padrao.
     * @param contexto
     * @param listaClientes
     */
    public ListaClientesAdapter(Context contexto, List<Cliente> listaClientes)
    {
        super();
        this.contexto = contexto;

        this.listaClientes = listaClientes;
    }

    @Override
    public int getCount()
    {
        // A null list is treated as empty, so the list view shows no rows instead of failing.
        return listaClientes != null ? listaClientes.size() : 0;

    }

    @Override
    public Object getItem(int posicao)
    {
        // Any failure of get, such as a position outside the list or a null list, is printed and
        // turned into a null result.
        try
        {
            return listaClientes.get(posicao);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long getItemId(int posicao)
    {
        // The id is just the position, so ids shift when an item before it is removed.
        return posicao;
    }

    @Override
    public View getView(int posicao, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        Cliente cliente = (Cliente)getItem(posicao);

        String cnpjcpf = cliente.getCnpj();
        String telefone = cliente.getTelefone();

        // Null or empty documents get a fixed label; anything else goes through formatarCPFCNPJ,
        // which may also return a fixed invalid label.
        if(cnpjcpf == null || cnpjcpf.equals(""))
            cnpjcpf = "CNPJ Não Cadastrado";
        else
            cnpjcpf = formatarCPFCNPJ(cnpjcpf);


        if(telefone != null)
            telefone = formatarTelefone(telefone);
        else
            telefone = "Não Cadastrado";

        // Inflation and the findViewById lookups run only for new rows; recycled rows get their
        // holder back from the tag set below.
        if(convertView == null)
        {
            LayoutInflater inflater = ((LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

            convertView = inflater.inflate(R.layout.lista_itens_titulo_sumario, null);

            holder = new ViewHolder();

            holder.codigo = (TextView)convertView.findViewById(R.id.lista_itens_titulo_sumario_rotulo_titulo);
            holder.nome = (TextView)convertView.findViewById(R.id.lista_itens_titulo_sumario_rotulo_sumario);
            holder.endereco = (TextView)convertView.findViewById(R.id.lista_itens_titulo_sumario_rotulo_texto);
            holder.observacao = (TextView)convertView.findViewById(R.id.lista_itens_titulo_sumario_rotulo_item_count);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder)convertView.getTag();

        // The holder field codigo gets the code and name line, and nome gets document, phone, city
        // and state.
        holder.codigo.setText(String.format("%s | %s", cliente.getCodCliSistema(), cliente.getNome()));
        holder.nome.setText(String.format("%s | Telefone: %s | Cidade: %s | UF: %s", cnpjcpf, telefone, cliente.getCidade(), cliente.getEstado()));
        holder.endereco.setText(String.format("Endereço: %s | Nº: %s | Bairro: %s", cliente.getEndereco(), cliente.getNumero(), cliente.getBairro()));

        //Item do cliente não exportado.
        if(cliente.getExportado().equals("N"))
        {
            holder.observacao.setText("Não Exportado");
            holder.observacao.setVisibility(View.VISIBLE);
        }
        else if(cliente.getExportado().equals("S") && cliente.getProcessadoEgestao().equals("N"))
        {
            holder.observacao.setText("Enviado para Nuvem");
            holder.observacao.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.observacao.setText("");
            holder.observacao.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The result starts as the invalid label and keeps it when the input is shorter than 11
     * characters or is 14 or longer and contains " - ".
     */
    private String formatarCPFCNPJ(String cpfCNPJ)
    {
        String retorno = "CNPJ Inválido";

        int quantCaracteres = cpfCNPJ.length();

        if(quantCaracteres >= 14)
        {
            // Input of 14 or more characters that already has separators is kept as is; the
            // positions 3, 7 and 11 decide the label, so "123.456.789-01" gets "CPF: ".
            if(cpfCNPJ.contains("/") || cpfCNPJ.contains("-"))
            {
                if(!cpfCNPJ.contains(" - "))
                {
                    if(cpfCNPJ.charAt(3) == cpfCNPJ.charAt(7) &&
                            cpfCNPJ.charAt(3) == '.' &&
                            cpfCNPJ.charAt(11) == '-')
                    {
                        retorno = "CPF: ";
                    }
                    else
                        retorno = "CNPJ: ";

                    retorno += cpfCNPJ;
                }
            }
            else
            {
                //CNPJ = 00.000.000/0000-00
                //CPF = 000.000.000-00

                char caracteresCNPJ[] = cpfCNPJ.toCharArray();

                retorno = "CNPJ: ";
                retorno += String.format("%s.%s.%s/%s-%s",
                        caracteresCNPJ[0] + "" + caracteresCNPJ[1],
                        caracteresCNPJ[2] + "" + caracteresCNPJ[3] + "" + caracteresCNPJ[4],
                        caracteresCNPJ[5] + "" + caracteresCNPJ[6] + "" + caracteresCNPJ[7],
                        caracteresCNPJ[8] + "" + caracteresCNPJ[9] + "" + caracteresCNPJ[10] + "" + caracteresCNPJ[11],
                        caracteresCNPJ[12] + "" + caracteresCNPJ[13]);
            }
        }
        else if(cpfCNPJ.length() >= 11)
        {
            // For 11 to 13 characters without a dash the first 11 are split: "12345678901" gives
            // "CPF: 123.456.789-01".
            if(!cpfCNPJ.contains("-"))
            {
                char caracteresCNPJ[] = cpfCNPJ.toCharArray();

                retorno = "CPF: ";

                retorno += String.format("%s.%s.%s-%s",
                        caracteresCNPJ[0] + "" + caracteresCNPJ[1] + "" + caracteresCNPJ[2],
                        caracteresCNPJ[3] + "" + caracteresCNPJ[4] + "" + caracteresCNPJ[5],
                        caracteresCNPJ[6] + "" + caracteresCNPJ[7] + "" + caracteresCNPJ[8],
                        caracteresCNPJ[9] + "" + caracteresCNPJ[10]);
            }
            else
                retorno = "CPF: " + cpfCNPJ;
        }

        return retorno;
    }

    private String formatarTelefone(String telefone)
    {
        return  telefone; // Retorna telefone sem formatação!
    }

    /**
     * Remove um cliente do {@link List} pela posição.
     * @param posicao Posição em que o item está no {@link List}.
     */
    public void removeItem(int posicao)
    {
        // getItem returns Object, so this calls remove(Object) and deletes the matching client,
        // not the entry at an index.
        listaClientes.remove(getItem(posicao));
    }

    private class ViewHolder
    {
        TextView nome;
        TextView codigo;
        TextView observacao;
        TextView endereco;
    }
}
