/*
 * Holds one Localizacao record, holding coordinates and the codes in its fields, and stores a
 * batch of them locally through RepositorioLocalizacao. That repository is built from the user and
 * the idAparelho passed in. JsonLocalizacao wraps a plain array with no @SerializedName, so Gson
 * reads it from the key "localizacoes" by field name. loadJson upserts each entry and commits
 * every SQLHelper.getMaxRegistrosTransacao() records. It takes no progress task and only returns
 * whether the whole batch succeeded.
 */
package com.prirazo.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.prirazo.dao.SQLHelper;
import com.prirazo.dao.repositorios.RepositorioLocalizacao;

import java.io.Serializable;
import java.sql.Timestamp;

public class Localizacao implements Serializable {

    private static final long serialVersionUID = 5603198816261334227L;

    @SerializedName("codregistro")
    private String codRegistro;

    /**
     * Primitive, so a key missing from the JSON leaves 0; the same holds for latitude and
     * longitude.
     */
    @SerializedName("id_localizacaodispositivo")
    private int  idLocalizacaoDispositivo;

    @SerializedName("codvendedor")
    private String codVendedor;

    @SerializedName("idaparelho")
    private String idAparelho;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("nome_vendedor")
    private String nomeVendedor;

    @SerializedName("data_ultima_atualizacao")
    private Timestamp dataUltimaAtualizacao;

    public class JsonLocalizacao {

        private Localizacao[] localizacoes;

        public Localizacao[] getLocalizacoes() {
            return localizacoes;
        }
    }

    public String getCodRegistro() {
        return codRegistro;
    }

    public void setCodRegistro(String codRegistro) {
        this.codRegistro = codRegistro;
    }

    public int getIdLocalizacaoDispositivo() {
        return idLocalizacaoDispositivo;
    }

    public void setIdLocalizacaoDispositivo(int idLocalizacaoDispositivo) {
        this.idLocalizacaoDispositivo = idLocalizacaoDispositivo;
    }

    public String getCodVendedor() {
        return codVendedor;
    }

    public void setCodVendedor(String codVendedor) {
        this.codVendedor = codVendedor;
    }

    public String getIdAparelho() {
        return idAparelho;
    }

    public void setIdAparelho(String idAparelho) {
        this.idAparelho = idAparelho;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getNomeVendedor() {
        return nomeVendedor;
    }

    public void setNomeVendedor(String nomeVendedor) {
        this.nomeVendedor = nomeVendedor;
    }

    public Timestamp getDataUltimaAtualizacao() {
        return dataUltimaAtualizacao;
    }

    public void setDataUltimaAtualizacao(Timestamp dataUltimaAtualizacao) {
        this.dataUltimaAtualizacao = dataUltimaAtualizacao;
    }

    /**
     * Returns true only when every entry was written and the final commit succeeded; any failure
     * is printed and yields false.
     */
    public boolean loadJson(Object dadosJson, final Context context, final String usuario, final String idAparelho) {
        boolean importou = false;

        try {
            final RepositorioLocalizacao repositorioLocalizacao = new RepositorioLocalizacao(context, usuario, idAparelho);

            repositorioLocalizacao.comecaTransacao();

            // The inner try rolls back the transaction opened above and rethrows, leaving only
            // printing to the outer catch. A failure in the repository constructor or the first
            // comecaTransacao happens before this try, so no rollback is attempted for it.
            try {
                // A dadosJson of another type throws ClassCastException here, and a null array
                // makes the for loop throw NullPointerException; both trigger the rollback below.
                Localizacao[] localizacoes = ((JsonLocalizacao) dadosJson).getLocalizacoes();

                int cont = 0;

                for (final Localizacao localizacao : localizacoes) {
                    repositorioLocalizacao.insertOrUpdate(localizacao);

                    // Incrementando o contador
                    cont++;

                    // Commitando a transação no banco de dados
                    if (cont % SQLHelper.getMaxRegistrosTransacao() == 0) {
                        // With a limit of 50 and 120 entries, commits follow entries 50 and 100,
                        // and the last 20 commit after the loop. Batches already committed survive
                        // a later failure.
                        repositorioLocalizacao.terminaTransacao(true);
                        repositorioLocalizacao.comecaTransacao();
                    }
                }

                repositorioLocalizacao.terminaTransacao(true);
            } catch (Exception e) {
                // If this rollback itself throws, that exception replaces the original one and
                // still reaches the outer catch.
                repositorioLocalizacao.terminaTransacao(false);
                throw e;
            }

            // Reached only when the final commit returned without an exception.
            importou = true;
        } catch( Exception e) {
            e.printStackTrace();
        }

        return importou;
    }

    public static final class Localizacoes {
        public static final String COD_REGISTRO = "codregistro";
        public static final String ID_LOCALIZACAODISPOSITIVO = "id_localizacaodispositivo";
        public static final String COD_VENDEDOR = "codvendedor";
        public static final String ID_APARELHO = "idaparelho";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String NOME_VENDEDOR = "nome_vendedor";
        public static final String DATA_ULTIMA_ATUALIZACAO = "data_ultima_atualizacao";

        /**
         * Column names in field order, each equal to the JSON key on the matching field.
         */
        public static final String[] COLUNAS = {COD_REGISTRO, ID_LOCALIZACAODISPOSITIVO, COD_VENDEDOR, ID_APARELHO,
                LATITUDE, LONGITUDE, NOME_VENDEDOR, DATA_ULTIMA_ATUALIZACAO};
    }
}
