/*
 * Stores, reads and searches product rows of the TMProduto SQLite table, always scoped to the
 * registration code given at construction. Writes go through createContentValues and reads through
 * createObject, which both use the same column names. Reads can also swap a product's price for
 * the matching entry of the main sale price table. That table's code is looked up once and cached
 * in codPreco. The listarPor* methods share realizaBusca, which combines the match mode, an
 * optional family or manufacturer filter, the active flag and the store's stock setting into one
 * query, then page the cursor in memory.
 */
package com.prirazo.dao.repositorios;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.classes.Fabricante;
import com.prirazo.classes.Familia;
import com.prirazo.classes.PrecoVend;
import com.prirazo.classes.Produto;
import com.prirazo.classes.TabelaPreco;
import com.prirazo.dao.DatabaseHelper;
import com.prirazo.util.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorioProduto implements IRepositorio<Produto> {
    /**
     * Kept so the search methods can compare their mode and filter arguments against the app's
     * localized resource strings.
     */
    private Context contexto;
    private SQLiteDatabase db;
    private static final String NOME_TABELA = "TMProduto";
    /**
     * Default sort by name, then family; used by getCursor and the buscarPor* lookups, and by
     * realizaBusca when it gets no order.
     */
    private String orderBy = String.format("%s ASC, %s ASC", "nome", "familia");
    /**
     * Match mode used when a search passes a null forma; it is the resource string for prefix
     * matching.
     */
    private String formaBuscaPadrao;
    private String codRegistro;
    private Configs configs;
    private RepositorioPrecoVend repositorioPrecoVend;
    private RepositorioTabelaPreco repositorioTabelaPreco;
    /**
     * Cached code of the main sale price table; stays null until a lookup finds a price table
     * marked principal.
     */
    private String codPreco;

    /**
     * Everything this instance reads or deletes by its own code is scoped to codRegistro. The
     * price repositories get the same code. The configs are loaded once here, so a later change to
     * the stock display setting is not seen by an existing instance.
     */
    public RepositorioProduto(Context context, String codRegistro) {
        this.contexto = context;
        this.repositorioPrecoVend = new RepositorioPrecoVend(this.contexto, codRegistro);
        this.repositorioTabelaPreco = new RepositorioTabelaPreco(this.contexto, codRegistro);
        db = DatabaseHelper.getInstance(context).getDb();
        formaBuscaPadrao = contexto.getResources().getString(R.string.texto_aproximacao);
        this.codRegistro = codRegistro;
        RepositorioConfigs repositorioConfigs = new RepositorioConfigs(context);
        this.configs = repositorioConfigs.buscaConfigs(this.codRegistro);
    }

    @Override
    public ContentValues createContentValues(Produto produto) {
        ContentValues values = new ContentValues();
        values.put("codregistro", produto.getCodRegistro());
        values.put("codproduto", produto.getCodProduto());
        values.put("nome", produto.getNome());
        values.put("codbarra", produto.getCodBarra());
        values.put("codfabricante", produto.getCodFabricante());
        values.put("unidade", produto.getUnidade());
        values.put("embalagem", produto.getEmbalagem());
        values.put("volume", produto.getVolume());
        values.put("localizacao", produto.getLocalizacao());
        values.put("familia", produto.getFamilia());
        values.put("preco", produto.getPreco());
        values.put("precocusto", produto.getPrecoCusto());
        values.put("precopromocao", produto.getPrecoPromocao());
        values.put("precoprodcomst", produto.getPrecoProdComSt());
        values.put("estoque", produto.getEstoque());
        values.put("dataestoque", Data.dateToStringSQL(produto.getDataEstoque()));
        values.put("figura1", produto.getfigura1());
        values.put("rentalmin", produto.getRentalMin());
        values.put("informacao", produto.getInformacao());
        values.put("precominimo", produto.getPrecoMinimo());
        values.put("precobasepont", produto.getPrecoBasePont());
        values.put("descMaximo", produto.getDescMaximo());
        values.put("codgrupo", produto.getCodGrupo());
        values.put("codsubgrupo", produto.getCodSubGrupo());
        values.put("IcmsSubstituicao", produto.getIcmsSubstituicao());
        values.put("IcmsUfEmpresa", produto.getIcmsUfEmpresa());
        values.put("ultima_data_atualizacao", produto.getUltimaDataAtualizacao());
        values.put("ativo", produto.getAtivo());
        values.put("complemento", produto.getComplemento());

        return values;
    }

    @Override
    public long insert(Produto produto) {
        ContentValues values = createContentValues(produto);
        // Returns the new row id, or -1 if the insert fails; the values are never empty, so the
        // empty nullColumnHack has no effect.
        return db.insert(NOME_TABELA, "", values);
    }

    @Override
    public long insertOrUpdate(Produto produto) {
        ContentValues values = createContentValues(produto);
        // With CONFLICT_REPLACE, a row that clashes on a unique key is deleted and this one
        // inserted in its place, so the call works as an upsert.
        return db.insertWithOnConflict(NOME_TABELA, "", values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes only the rows of this repository's registration code; other registrations stay in
     * the table.
     */
    public int deleteTudo() {
        String where = String.format("%s=?", "codregistro");
        String[] whereArgs = new String[]{
                codRegistro
        };

        return db.delete(NOME_TABELA, where, whereArgs);
    }

    /**
     * Both the product code and the registration code must match, so the same product code under
     * another registration is left alone.
     */
    public int delete(long codProduto) {
        String where = String.format("%s=? AND %s=?", "codproduto", "codregistro");
        String[] whereArgs = new String[]{
                String.valueOf(codProduto),
                codRegistro
        };

        return db.delete(NOME_TABELA, where, whereArgs);
    }

    @Override
    public int update(Produto produto)  {
        ContentValues values = createContentValues(produto);
        String where = String.format("%s=? AND %s=?", "codproduto", "codregistro");

        String[] whereArgs = new String[] {
                String.valueOf(produto.getCodProduto()),
                produto.getCodRegistro()
        };

        return db.update(NOME_TABELA, values, where, whereArgs);
    }

    /**
     * Applies each stock entry under this repository's registration code, one UPDATE per entry, in
     * list order.
     */
    public void updateEstoque(List<Produto.Estoque> atualizarEstoqueList) {
        for (Produto.Estoque estoque : atualizarEstoqueList) {
            updateEstoque(codRegistro, estoque.getCodProduto(), estoque.getEstoque());
        }
    }

    /**
     * Commas are turned into dots so the number is valid SQL even if it is written with a decimal
     * comma. The two codes are bound with LIKE, so wildcard characters in them would match more
     * rows.
     */
    public void updateEstoque(String codRegistro, String codProduto, Double estoque) {
        String query = String.format("UPDATE %s SET estoque = %s WHERE codregistro LIKE ? AND codproduto LIKE ?",
                NOME_TABELA,
                String.valueOf(estoque).replace(",", "."));
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(codRegistro), String.valueOf(codProduto)});
        // A rawQuery cursor is filled lazily, and moving it is what makes SQLite run the UPDATE;
        // closing it right after releases the statement.
        c.moveToFirst();
        c.close();
    }

    @Override
    public boolean isEmpty() {
        return count() == 0;
    }

    @Override
    public long count() {
        // The registration code is quoted by sqlEscapeString and inlined as a literal, because
        // this statement is compiled without bound arguments.
        String query = String.format("SELECT COUNT(*) FROM %s WHERE %s=%s", NOME_TABELA, "codregistro", DatabaseUtils.sqlEscapeString(codRegistro));
        SQLiteStatement stmt = db.compileStatement(query);
        long count = stmt.simpleQueryForLong();
        stmt.close();
        return count;
    }

    @Override
    public Cursor getCursor() {
        // Returns every product of this registration in the default order; returns null if the
        // query throws SQLException.
        try {
            String where = String.format("%s=?", "codregistro");
            String[] whereArgs = new String[]{
                    codRegistro
            };

            String orderBy = this.orderBy;

            return db.query(NOME_TABELA, Produto.Produtos.COLUNAS, where, whereArgs, null, null, orderBy);
        } catch (SQLException e) {
            return null;
        }

    }

    @Override
    public Map<String, Integer> getIndices(Cursor c) {
        Map<String, Integer> indices = new HashMap<>();

        for (String coluna : Produto.Produtos.COLUNAS) {
            indices.put(coluna, c.getColumnIndex(coluna));
        }

        return indices;
    }

    @Override
    public Produto createObject(Cursor c) {
        // Delegates with no price table code, so the stored price is kept.
        return this.createObject(c, null);
    }

    /**
     * Reads each column by name through getIndices, so the cursor's column order does not matter.
     * When codPreco is given and the product has a barcode, the price is replaced by the price
     * table entry for that barcode. Otherwise, or when no entry exists, the stored price stays.
     */
    public Produto createObject(Cursor c, String codPreco) {
        Map<String, Integer> indices = getIndices(c);
        Produto produto = new Produto();
        produto.setCodRegistro(c.getString(indices.get("codregistro")));
        produto.setCodProduto(c.getString(indices.get("codproduto")));
        produto.setNome(c.getString(indices.get("nome")));
        produto.setCodBarra(c.getString(indices.get("codbarra")));
        produto.setCodFabricante(c.getString(indices.get("codfabricante")));
        produto.setUnidade(c.getString(indices.get("unidade")));
        produto.setEmbalagem(c.getString(indices.get("embalagem")));
        produto.setVolume(c.getDouble(indices.get("volume")));
        produto.setLocalizacao(c.getString(indices.get("localizacao")));
        produto.setFamilia(c.getString(indices.get("familia")));
        produto.setPreco(c.getDouble(indices.get("preco")));

        produto.setPrecoCusto(c.getDouble(indices.get("precocusto")));
        produto.setPrecoPromocao(c.getDouble(indices.get("precopromocao")));
        produto.setPrecoProdComSt(c.getDouble(indices.get("precoprodcomst")));
        produto.setEstoque(c.getDouble(indices.get("estoque")));
        produto.setDataEstoque(Data.stringSQLToDate(c.getString(indices.get("dataestoque"))));
        produto.setfigura1(c.getString(indices.get("figura1")));
        produto.setRentalMin(c.getDouble(indices.get("rentalmin")));
        produto.setInformacao(c.getString(indices.get("informacao")));
        produto.setPrecoMinimo(c.getDouble(indices.get("precominimo")));
        produto.setPrecoBasePont(c.getDouble(indices.get("precobasepont")));
        produto.setDescMaximo(c.getDouble(indices.get("descMaximo")));
        produto.setCodGrupo(c.getString(indices.get("codgrupo")));
        produto.setCodSubGrupo(c.getString(indices.get("codsubgrupo")));
        produto.setIcmsSubstituicao(c.getDouble(indices.get("IcmsSubstituicao")));
        produto.setIcmsUfEmpresa(c.getDouble(indices.get("IcmsUfEmpresa")));
        produto.setUltimaDataAtualizacao(c.getString(indices.get("ultima_data_atualizacao")));
        produto.setAtivo(c.getString(indices.get("ativo")));
        produto.setComplemento(c.getString(indices.get("complemento")));

        if (codPreco != null) {
            double preco = getPrecoDaVenda(codPreco, produto.getCodBarra());

            // -1 is the not-found sentinel of getPrecoDaVenda, so only a real table entry
            // overrides the stored price.
            if (preco != -1) {
                produto.setPreco(preco);
            }
        }

        return produto;
    }

    /**
     * Queries the sale price record only while no code is cached. A record whose principal flag is
     * not "S" leaves the cache null, so the next call queries again. A principal record is queried
     * only once per instance.
     */
    private String getCodTabelaPrecoPrincipal() {
        if (codPreco == null) {
            PrecoVend precoVend = repositorioPrecoVend.buscar();
            if (precoVend != null) {
                if (precoVend.getPrincipal().equals("S")) {
                    codPreco = precoVend.getCodPreco();
                }
            }
        }

        return codPreco;
    }

    /**
     * Returns -1 when either code is null or the price table has no row for that pair.
     */
    private double getPrecoDaVenda(String codPreco, String codBarra) {
        if (codPreco != null && codBarra != null) {
            TabelaPreco tabelaPreco = repositorioTabelaPreco.buscar(codPreco, codBarra);
            if (tabelaPreco != null) {
                return tabelaPreco.getPreco();
            }
        }

        return -1;
    }

    @Override
    public List<Produto> listar() {
        // Rows arrive in the default name and family order.
        Cursor c = getCursor();

        List<Produto> resultadoList = new ArrayList<>();
        String codPreco;
        if (c.moveToFirst()) {
            // The price table code is looked up only when there is at least one row, so an empty
            // table costs no extra query.
            codPreco = getCodTabelaPrecoPrincipal();
            do {
                Produto resultado = createObject(c, codPreco);
                resultadoList.add(resultado);
            } while(c.moveToNext());
        }

        c.close();

        return resultadoList;
    }

    /**
     * A null ativo drops the active-flag condition; otherwise ativo must match exactly. Only the
     * first matching row is used, and null is returned when none match.
     */
    public Produto buscarPorCodBarra(String codBarra, String ativo) {
        Cursor c;
        if (ativo == null) {
            String query = String.format("%s=? AND %s=?", "codbarra", "codregistro");
            String[] queryArgs = new String[]{
                    codBarra,
                    codRegistro
            };
            c = db.query(NOME_TABELA, Produto.Produtos.COLUNAS, query, queryArgs, null, null, orderBy);
        } else {
            String query = String.format("%s=? AND %s=? AND %s=?", "codbarra", "codregistro", "ativo");
            String[] queryArgs = new String[]{
                    codBarra,
                    codRegistro,
                    ativo
            };
            c = db.query(NOME_TABELA, Produto.Produtos.COLUNAS, query, queryArgs, null, null, orderBy);
        }

        Produto resultado = null;
        String codPreco;
        if (c.moveToFirst()) {
            codPreco = getCodTabelaPrecoPrincipal();
            resultado = createObject(c, codPreco);
        }
        c.close();

        return resultado;
    }

    /**
     * Same flow as buscarPorCodBarra, keyed on the manufacturer code; with several products of one
     * manufacturer, the first in name and family order is returned.
     */
    public Produto buscarPorCodFabricante(String codFabricante, String ativo) {
        Cursor c;
        if (ativo == null) {
            String query = String.format("%s=? AND %s=?", "codfabricante", "codregistro");
            String[] queryArgs = new String[]{
                    codFabricante,
                    codRegistro
            };
            c = db.query(NOME_TABELA, Produto.Produtos.COLUNAS, query, queryArgs, null, null, orderBy);
        } else {
            String query = String.format("%s=? AND %s=? AND %s=?", "codfabricante", "codregistro", "ativo");
            String[] queryArgs = new String[]{
                    codFabricante,
                    codRegistro,
                    ativo
            };
            c = db.query(NOME_TABELA, Produto.Produtos.COLUNAS, query, queryArgs, null, null, orderBy);
        }

        Produto resultado = null;
        String codPreco;
        if (c.moveToFirst()) {
            codPreco = getCodTabelaPrecoPrincipal();
            resultado = createObject(c, codPreco);
        }
        c.close();

        return  resultado;
    }

    /**
     * Same flow as buscarPorCodBarra, keyed on the product code.
     */
    public Produto buscarPorCodProduto(String codProduto, String ativo) {
        Cursor c;
        if (ativo == null) {
            String query = String.format("%s=? AND %s=?", "codproduto", "codregistro");
            String[] queryArgs = new String[]{
                    codProduto,
                    codRegistro
            };
            c = db.query(NOME_TABELA, Produto.Produtos.COLUNAS, query, queryArgs, null, null, orderBy);
        } else {
            String query = String.format("%s=? AND %s=? AND %s=?", "codproduto", "codregistro", "ativo");
            String[] queryArgs = new String[]{
                    codProduto,
                    codRegistro,
                    ativo
            };
            c = db.query(NOME_TABELA, Produto.Produtos.COLUNAS, query, queryArgs, null, null, orderBy);
        }

        Produto resultado = null;
        String codPreco;
        if (c.moveToFirst()) {
            codPreco = getCodTabelaPrecoPrincipal();
            resultado = createObject(c, codPreco);
        }
        c.close();

        return  resultado;
    }

    /**
     * Searches on the product code, then pages in memory, skipping limiteInicial rows and
     * returning at most limiteQtd. The whole result is still read by the query, and only the page
     * is turned into objects.
     */
    public List<Produto> listarPorCodProduto(String texto, String tipoFiltro, Object textoFiltro, String forma, int limiteInicial, int limiteQtd, String ativo) {
        Cursor c = realizaBusca(texto, tipoFiltro, textoFiltro, forma, "codproduto", String.format("%s ASC", "codproduto"), ativo);

        List<Produto> resultadoList = new ArrayList<>();
        int seek = 0;
        String codPreco;
        if (c.moveToFirst()) {
            codPreco = getCodTabelaPrecoPrincipal();

            // An offset past the end restarts from the first row instead of returning nothing:
            // with 5 rows and limiteInicial 10, the first rows are returned again. An offset equal
            // to the count, 5 of 5, also restarts.
            if (c.getCount() > limiteInicial) {
                c.moveToPosition(limiteInicial);
            } else {
                c.moveToFirst();
            }
            do {
                // The limit is checked before each read, so limiteQtd 0 returns an empty list.
                if (seek >= limiteQtd) {
                    break;
                }

                Produto resultado = createObject(c, codPreco);
                resultadoList.add(resultado);
                seek++;
            } while(c.moveToNext());
        }

        c.close();

        return resultadoList;
    }

    /**
     * Same paging as listarPorCodProduto, searching and sorting on the barcode.
     */
    public List<Produto> listarPorCodBarra(String texto, String tipoFiltro, Object textoFiltro, String forma, int limiteInicial, int limiteQtd, String ativo) {
        Cursor c = realizaBusca(texto, tipoFiltro, textoFiltro, forma, "codbarra", String.format("%s ASC", "codbarra"), ativo);
        List<Produto> resultadoList = new ArrayList<>();
        int seek = 0;
        String codPreco;
        if (c.moveToFirst()) {
            codPreco = getCodTabelaPrecoPrincipal();

            if (c.getCount() > limiteInicial) {
                c.moveToPosition(limiteInicial);
            } else {
                c.moveToFirst();
            }
            do {
                if (seek >= limiteQtd) {
                    break;
                }

                Produto resultado = createObject(c, codPreco);
                resultadoList.add(resultado);
                seek++;
            } while(c.moveToNext());
        }

        c.close();

        return resultadoList;
    }

    /**
     * Same paging as listarPorCodProduto, searching on the name and sorting by name, then family.
     */
    public List<Produto> listarPorNome(String texto, String tipoFiltro, Object textoFiltro, String forma, int limiteInicial, int limiteQtd, String ativo) {
        Cursor c = realizaBusca(texto, tipoFiltro, textoFiltro, forma, "nome", String.format("%s ASC, %s ASC", "nome", "familia"), ativo);

        List<Produto> resultadoList = new ArrayList<>();
        int seek = 0;
        String codPreco;
        if (c.moveToFirst()) {
            codPreco = getCodTabelaPrecoPrincipal();

            if (c.getCount() > limiteInicial) {
                c.moveToPosition(limiteInicial);
            } else {
                c.moveToFirst();
            }
            do {
                if (seek >= limiteQtd) {
                    break;
                }

                Produto resultado = createObject(c, codPreco);
                resultadoList.add(resultado);
                seek++;
            } while(c.moveToNext());
        }

        c.close();

        return resultadoList;
    }

    /**
     * Same paging as listarPorCodProduto, searching and sorting on the manufacturer code.
     */
    public List<Produto> listarPorCodFabricante(String texto, String tipoFiltro, Object textoFiltro, String forma, int limiteInicial, int limiteQtd, String ativo) {
        Cursor c = realizaBusca(texto, tipoFiltro, textoFiltro, forma, "codfabricante", String.format("%s ASC", "codfabricante"), ativo);

        List<Produto> resultadoList = new ArrayList<>();
        int seek = 0;
        String codPreco;
        if (c.moveToFirst()) {
            codPreco = getCodTabelaPrecoPrincipal();

            if (c.getCount() > limiteInicial) {
                c.moveToPosition(limiteInicial);
            } else {
                c.moveToFirst();
            }
            do {
                if (seek >= limiteQtd) {
                    break;
                }

                Produto resultado = createObject(c, codPreco);
                resultadoList.add(resultado);
                seek++;
            } while(c.moveToNext());
        }

        c.close();

        return resultadoList;
    }

    /**
     * Turns a filter type and value into a column condition. No filter is made when either is null
     * or the type equals the localized "none" string. The localized manufacturer and family labels
     * map to their columns. Any other type is used as the column name unchanged. When no filter
     * applies, the "filtro" entry is null.
     */
    private Map<String, String> criaFiltro(String tipoFiltro, Object textoFiltro) {
        String campo = tipoFiltro;
        String filtro = null;
        String texto = null;
        if ((tipoFiltro != null && textoFiltro != null) && !(contexto != null && tipoFiltro.equals(contexto.getResources().getString(R.string.texto_nenhum)))) {
            if (contexto != null && tipoFiltro.equalsIgnoreCase(contexto.getResources().getString(R.string.texto_fabricante))) {
                campo = "codfabricante";
            } else if (contexto != null && tipoFiltro.equalsIgnoreCase(contexto.getResources().getString(R.string.texto_familia))) {
                campo = "familia";
            } else {
                campo = tipoFiltro;
            }

            // A family or manufacturer picked in the search spinner is matched by its code.
            texto = textoFiltro instanceof Familia ? ((Familia) textoFiltro).getCodFamilia()
                    : textoFiltro instanceof Fabricante ? ((Fabricante) textoFiltro).getCodFabricante() : textoFiltro.toString();
            // The value is bound as a parameter; only the column name is formatted into the
            // clause.
            filtro = String.format("%s=?", campo);
        }

        Map<String, String> filt = new HashMap<>();
        filt.put("tipo_filtro", campo);
        filt.put("filtro", filtro);
        filt.put("texto_filtro", texto);

        return filt;
    }

    /**
     * Builds one query from the search text, the match mode, the optional filter, the active flag
     * and the stock setting.
     */
    private Cursor realizaBusca(String texto, String tipoFiltro, Object textoFiltro, String forma, String campoChave, String orderBy, String ativo) {
        String where;
        String[] whereArgs;
        Map<String, String> filt = criaFiltro(tipoFiltro, textoFiltro);
        String filtroTexto = filt.get("texto_filtro");

        String formaBusca;
        if (forma == null) {
            formaBusca = this.formaBuscaPadrao;
        } else {
            formaBusca = forma;
        }

        // Exact mode uses equality. Prefix mode turns "arroz" into "arroz%". Any other mode
        // matches a substring, "%arroz%", where the doubled %% in the format writes one literal
        // percent sign.
        if (formaBusca.equals(contexto.getResources().getString(R.string.texto_igual))) {
            where = String.format("%s=? AND %s=?", campoChave, "codregistro");
        } else if (formaBusca.equals(contexto.getResources().getString(R.string.texto_aproximacao))) {
            where = String.format("%s LIKE ? AND %s=?", campoChave, "codregistro");
            // This changes only the local copy of texto, so the caller's string is untouched.
            texto += "%";
        } else {
            where = String.format("%s LIKE ? AND %s=?", campoChave, "codregistro");
            texto = String.format("%%%s%%", texto);
        }

        String whereFiltro = filt.get("filtro");
        // The argument array must follow the placeholder order of the final clause: key field,
        // registration code, then the filter value when there is one, then the active flag that is
        // appended below.
        if (whereFiltro != null) {
            where += String.format(" AND %s", whereFiltro);
            whereArgs = new String[]{
                    texto,
                    codRegistro,
                    filtroTexto,
                    String.valueOf(ativo)
            };
        } else {
            whereArgs = new String[]{
                    texto,
                    codRegistro,
                    String.valueOf(ativo)
            };
        }

        // Adiciona o filtro de ativo
        where += " AND ativo LIKE ?";

        // Exibe apenas produtos com estoque, se configurado
        if ((configs.getExibeProdComEstoque() != null && configs.getExibeProdComEstoque().equalsIgnoreCase("S"))) {
            where += " AND estoque > 0";
        }

        // A null order falls back to the default name and family sort.
        if (orderBy == null) orderBy = this.orderBy;

        return db.query(NOME_TABELA, Produto.Produtos.COLUNAS, where, whereArgs, null, null, orderBy);
    }

    /**
     * Returns the newest update stamp by text order across the whole table, not just this
     * registration, or null if the table is empty.
     */
    public String getUltimaDataAtualizacao() {
        String query = String.format("SELECT ultima_data_atualizacao FROM %s ORDER BY ultima_data_atualizacao DESC LIMIT 1", NOME_TABELA);
        Cursor cursor = db.rawQuery(query, null);
        // The cursor holds just one column, so the other map entries are -1 and only
        // ultima_data_atualizacao is read.
        Map<String, Integer> indices = getIndices(cursor);
        String resultado = null;
        if (cursor.moveToFirst()) {
            resultado = cursor.getString(indices.get("ultima_data_atualizacao"));
        }
        cursor.close();

        return resultado;
    }

    @Override
    public void comecaTransacao() {
        if (!db.inTransaction()) {
            db.beginTransaction();
        }
    }

    @Override
    public void terminaTransacao(boolean setaTransacao) {
        if (db.inTransaction()) {
            if (setaTransacao) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
    }

    @Override
    public void fecharDB() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
