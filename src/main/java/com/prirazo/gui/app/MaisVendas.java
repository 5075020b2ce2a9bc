/*
 * Runs the registration-code screen. It checks free internal storage, shows device and version
 * details, and then does one of two things: it forwards straight to login or company selection
 * from the stored configs, or it lets the user type one or more codes. A spinner sets how many
 * code fields exist, and createCamposCodRegistro keeps the field array and the layout's children
 * in step. verificaRegistro validates the fields and starts one TarefaVerificaRegistro per code.
 * Stored configs are wiped before the tasks run and kept in configsAnteriores; each task callback
 * either advances once every code is stored or restores that snapshot and shows an error.
 */
package com.prirazo.gui.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prirazo.R;
import com.prirazo.classes.Configs;
import com.prirazo.dao.repositorios.RepositorioConfigs;
import com.prirazo.gui.Atividade;
import com.prirazo.net.tarefa.Conexao;
import com.prirazo.net.tarefa.TarefaVerificaRegistro;
import com.prirazo.util.ComponenteFactory;
import com.prirazo.util.ConferenciaDataHora;
import com.prirazo.util.Constantes;
import com.prirazo.util.LogAcoesPrograma;
import com.prirazo.util.Preferencia;
import com.prirazo.util.Release;
import com.prirazo.util.TelaNotificacao;
import com.prirazo.util.VerificadorEspaco;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the task callback, so each verification task reports its start, its progress messages
 * and its final HTTP-style result code back to this screen.
 */
public class MaisVendas extends Atividade implements TarefaVerificaRegistro.ITarefaVerificaRegistro {

    /**
     * Intent extra key. When the extra is true, the screen skips automatic forwarding, prefills
     * the first field from the stored configs and sizes the spinner from their count.
     */
    public static final String IDENTIFADOR_ATUALIZA_EMPRESAS = "ATUALIZA_EMPRESAS";

    private ProgressDialog progressDialog;
    /**
     * Code fields in display order, matching the children of the codes layout one to one; null
     * until the spinner first reports a selection.
     */
    private EditText[] camposCodRegistro;
    private String versaoMenaisvendas;
    private RepositorioConfigs repositorioConfigs;
    private List<Configs> listaConfigs;
    /**
     * Read once from the launching intent in preencheCampos and also consulted later inside the
     * spinner listener.
     */
    private boolean atualizaEmpresas;
    private LogAcoesPrograma lap;
    /**
     * Snapshot of the configs taken just before verificaRegistro deletes them all; null whenever
     * there is nothing left to restore.
     */
    private List<Configs> configsAnteriores;

    public static String[] storage_permissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
    };

    public static String[] storage_permissions_33 = {
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_AUDIO",
            "android.permission.READ_MEDIA_VIDEO",
            "android.permission.POST_NOTIFICATIONS",
    };

    /**
     * Returns the shared static array itself rather than a copy, so a caller that writes into it
     * changes what later requests ask for.
     */
    public static String[] permissions() {

        String[] p;

        // From API 33 the broad storage permissions were split into per-media read permissions, so
        // the requested set depends on the running SDK. Posting notifications needs asking from API 33 too.
        if (Build.VERSION.SDK_INT >= 33) {
            p = storage_permissions_33;
        } else {
            p = storage_permissions;
        }
        return p;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atividade_inicial);
        // The permission request is asynchronous, so preencheCampos runs straight away without
        // waiting for the user's answer; 1 is the request code.
        ActivityCompat.requestPermissions(this, permissions(), 1);
        preencheCampos();
    }

    private void preencheCampos() {

        lap = new LogAcoesPrograma(this);

        long espacoDisponivel = VerificadorEspaco.verificarEspacoInterno();

        // Compared with 50, the minimum that the message states in MB. Below it, the screen only
        // shows the warning and sets up nothing else.
        if (espacoDisponivel < 50) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("MaisVendas")
                    .setMessage(String.format("Você possui %.2f MB de espaço livre no seu dispositivo. O MaisVendas necessita de, no mínimo, 50 MB.", Float.parseFloat(String.valueOf(espacoDisponivel))))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            MaisVendas.this.finish();
                        }
                    })
                    .show();
        } else {
            listaConfigs = new ArrayList<>();
            repositorioConfigs = new RepositorioConfigs(this);

            // Missing extra defaults to false, which means the normal startup path with automatic
            // forwarding.
            atualizaEmpresas = getIntent().getBooleanExtra(IDENTIFADOR_ATUALIZA_EMPRESAS, false);

            Spinner spinnerNumeroRegistros = (Spinner) findViewById(R.id.atividade_inicial_spinner_numero_cod_registros);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                    R.array.vetor_atividade_inicial_numero_cod_registros, R.layout.spinner_item);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spinnerNumeroRegistros.setAdapter(adapter);

            // The list is read once here and captured by the listener, so the prefill uses this
            // snapshot and not configs changed afterwards.
            final List<Configs> list = repositorioConfigs.listar();
            final int numConfigs = list.size();

            spinnerNumeroRegistros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (view != null) {
                        Integer numCodRegistros;
                        TextView ttv = (TextView) view;
                        // The selected item's text is parsed as the number of fields; picking "3"
                        // builds or trims the layout to three code fields.
                        numCodRegistros = Integer.valueOf(String.valueOf(ttv.getText()));
                        if (numCodRegistros != null) {
                            createCamposCodRegistro(numCodRegistros);
                            if (atualizaEmpresas) {
                                LinearLayout layoutCodRegistros = (LinearLayout) findViewById(R.id.atividade_inicial_layout_cod_registros);
                                // Only the first field is prefilled, and only when at least one
                                // config is stored and the chosen count is above zero.
                                if ((numConfigs > 0) && (numCodRegistros > 0)) {
                                    ((EditText) layoutCodRegistros.getChildAt(0)).setText(list.get(0).getCodRegistro());
                                    lap.salvarLog("atividade_inicial", "spinnerNumeroCodRegistros", list.get(0).getCodRegistro());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // sem implementação
                }
            });

            TextView rotuloTipoId = (TextView) findViewById(R.id.atividade_inicial_rotulo_identificador_dispositivo_tipo);
            TextView rotuloId = (TextView) findViewById(R.id.atividade_inicial_rotulo_identificador_dispositivo_numero);
            TextView rotuloVersaoAndroid = (TextView) findViewById(R.id.atividade_inicial_rotulo_versao_android);
            TextView rotuloVersaoAplicativo = (TextView) findViewById(R.id.atividade_inicial_rotulo_versao_aplicativo);
            Preferencia preferencia = new Preferencia(this, "maivendas_preferencias");
            String id = Constantes.getImei(MaisVendas.this);
            preferencia.setStatusBackup(true);
            try {
                // Each label's layout text carries a placeholder token that is replaced in place;
                // if the replacement throws, a fixed label built with String.format is used
                // instead.
                rotuloTipoId.setText(rotuloTipoId.getText().toString().replace("{TIPO}", "Identificador do aparelho"));
            } catch (Exception e) {
                rotuloTipoId.setText(String.format("Tipo: %s", "Identificador do aparelho"));
            }
            try {
                // String.replace throws NullPointerException when id is null, which sends this
                // label to the fallback and shows "Número: null".
                rotuloId.setText(rotuloId.getText().toString().replace("{NUMERO}", id));
            } catch (Exception e) {
                rotuloId.setText(String.format("Número: %s", id));
            }
            try {
                rotuloVersaoAndroid.setText(rotuloVersaoAndroid.getText().toString().replace("{VERSAO_ANDROID}", getVersaoAndroid()));
            } catch (Exception e) {
                rotuloVersaoAndroid.setText(String.format("Versão Android: %s", getVersaoAndroid()));
            }
            try {
                rotuloVersaoAplicativo.setText(rotuloVersaoAplicativo.getText().toString().replace("{VERSAO_APLICATIVO}", getNomeVersaoSistema()));
            } catch (Exception e) {
                rotuloVersaoAplicativo.setText(String.format("Versão Aplicativo: %s", getNomeVersaoSistema()));
            }

            versaoMenaisvendas = Release.obterVersaoMaisVendas(this);

            if (!atualizaEmpresas) {
                // With no config returned, the stored list decides the route: one entry is made
                // current and opens login, several open company selection, and none leaves the
                // user on this screen to type codes.
                Configs configs = repositorioConfigs.buscaConfigs();
                if (configs == null) {
                    List<Configs> listConfigs = repositorioConfigs.listar();
                    if (listConfigs.size() > 0) {
                        if (listConfigs.size() == 1) {
                            repositorioConfigs.setAtual(listConfigs.get(0).getCodRegistro());
                            chamaAtividadeLogin(true);
                        } else {
                            chamaAtividadeSelecionaEmpresa(true);
                        }
                    }
                } else if (configs.getCodRegistro() != null) {
                    // The version is refreshed by deleting the stored row and inserting the same
                    // object again with the new version set.
                    configs.setVersaoMaisvendas(versaoMenaisvendas);
                    repositorioConfigs.delete(configs);
                    repositorioConfigs.insert(configs);
                    chamaAtividadeLogin(true);
                }
            } else {
                // Selects the spinner entry at position count minus one, so with two stored
                // configs position 1 is selected and the listener sizes the fields from that
                // entry.
                spinnerNumeroRegistros.setSelection(repositorioConfigs.listar().size() - 1);
            }

            // Runs even after a chamaAtividade call above, because finish() does not stop this
            // method from continuing.
            ConferenciaDataHora conferenciaDataHora = new ConferenciaDataHora(this);
            conferenciaDataHora.atualizarDataConferencia();
        }
    }

    /**
     * Marks every empty field with an error and returns false when any field is empty. When all
     * fields are filled, it compares the number of distinct codes with the number of fields.
     * Separators are stripped first, so "12.345-6" and "123456" count as the same code.
     */
    public boolean verificaRegistros() {

        boolean preenchido = true;
        Set<String> conjunto = new HashSet<>();

        for (EditText campoCodRegistro : camposCodRegistro) {
            String textoCodRegistro = campoCodRegistro.getText().toString();
            // Only this local copy is stripped; the field text keeps its dots, dashes and slashes.
            textoCodRegistro = textoCodRegistro.replace(".", "").replace(".", "").replace(".", "").replace("-", "").replace("/", "");
            if (textoCodRegistro.equals("")) {
                campoCodRegistro.setError("Preencha o campo");
                preenchido = false;
            } else {
                campoCodRegistro.setError(null);
            }
            // Empty codes are added too, but the duplicate check below runs only when every field
            // is filled, so two blank fields report "Preencha o campo" rather than repetition.
            conjunto.add(textoCodRegistro);
        }

        // With three fields holding "1", "2" and "1", the set has two entries against a length of
        // three, so the toast appears and false is returned.
        if (preenchido && conjunto.size() != camposCodRegistro.length) {
            Toast.makeText(this, "Há campos repetidos", Toast.LENGTH_SHORT).show();
            preenchido = false;
        }

        return preenchido;
    }

    public void verificaRegistro(View v) {

        if (verificaRegistros()) {
            // Snapshot first, then delete: each successful task stores its own config, and a
            // failure puts this snapshot back.
            configsAnteriores = repositorioConfigs.listar();
            repositorioConfigs.deleteTudo();
            listaConfigs.clear();
            lap.salvarLog("atividade_inicial", "botao_ok");
            for (EditText campoCodRegistro : camposCodRegistro) {
                // The raw field text, separators included, is what each task receives.
                String codRegistro = campoCodRegistro.getText().toString();
                // A new dialog is created for each field and overwrites the field, so the
                // callbacks act on the dialog of the last task started.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Verificando Código de Registro...");
                progressDialog.setCancelable(false);
                // Connectivity is checked for each field. On the first failure the previous
                // configs are restored and no further tasks start, while tasks already started
                // keep running.
                if (Conexao.verificaConexao(this)) {
                    TarefaVerificaRegistro tarefaVerificaRegistro = new TarefaVerificaRegistro(this, this, progressDialog);
                    tarefaVerificaRegistro.execute(codRegistro, versaoMenaisvendas);
                } else {
                    Toast.makeText(this, "Nenhuma rede conectada.\nSeu dispositivo não está conectado à internet", Toast.LENGTH_LONG).show();
                    restauraConfigsAnteriores();
                    break;
                }
            }
        }
    }

    private void restauraConfigsAnteriores() {
        // The null guard, together with clearing the snapshot at the end, means only the first
        // failure report restores anything; later failures return here without effect.
        if (configsAnteriores == null) {
            return;
        }
        repositorioConfigs.deleteTudo();
        for (Configs c : configsAnteriores) {
            repositorioConfigs.insert(c);
        }
        configsAnteriores = null;
    }

    public void chamaAtividadeSelecionaEmpresa(boolean verificarVendedor) {
        // Opens the next screen by implicit action name, then finishes this one so that going back
        // does not return here.
        Intent intent = new Intent("seleciona_empresa");
        intent.putExtra("CHAMAR_MENU_INICIAL", true);
        intent.putExtra("VERIFICAR_VENDEDOR", verificarVendedor);
        startActivity(intent);
        finish();
    }

    public void chamaAtividadeLogin(boolean verificarVendedor) {
        Intent intent = new Intent("login_vendedor");
        intent.putExtra("VERIFICAR_VENDEDOR", verificarVendedor);
        intent.putExtra("VERSAO_MAISVENDAS", versaoMenaisvendas);
        startActivity(intent);
        finish();
    }

    public void voltar(View v) {
        finish();
    }

    /**
     * Shrinking from three fields to one removes layout children 1 and 2 and keeps the first field
     * object. Growing from one to three copies field 0 and creates fields 1 and 2. On the first
     * call the array is null, so every field present in the new array is newly created.
     */
    public void createCamposCodRegistro(int numCodRegistros) {

        LinearLayout layoutCodRegistros = (LinearLayout) findViewById(R.id.atividade_inicial_layout_cod_registros);

        int numAtuais = layoutCodRegistros.getChildCount();

        if (numAtuais > numCodRegistros) {
            // Extra views are removed from the end, so fields that are kept retain their typed
            // text.
            layoutCodRegistros.removeViews(numCodRegistros, numAtuais - numCodRegistros);
            numAtuais = numCodRegistros;
        }

        EditText[] vetorCamposCodRegistroAux = camposCodRegistro;
        camposCodRegistro = new EditText[numCodRegistros];

        if (vetorCamposCodRegistroAux != null) {
            for (int i = 0; i < camposCodRegistro.length; i++) {
                if (i < vetorCamposCodRegistroAux.length) {
                    camposCodRegistro[i] = vetorCamposCodRegistroAux[i];
                }
            }
        }

        // Starting at the current child count means only positions that have no view yet get a new
        // field, which is also appended to the layout.
        for (int i = numAtuais; i < numCodRegistros; i++) {
            camposCodRegistro[i] = criaCampoCodRegistro();
            layoutCodRegistros.addView(camposCodRegistro[i]);
        }
    }

    public EditText criaCampoCodRegistro() {
        final EditText campo = ComponenteFactory.createEditText(this);
        campo.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        campo.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME action buttons can arrive with a null event; those, and any key other than
                // Enter, return false and keep their default handling.
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // Enter only hides the keyboard, and returning true consumes the key.
                        mgr.hideSoftInputFromWindow(campo.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        });

        return campo;
    }

    @Override
    public void comecouExecucao() {
        progressDialog.show();
    }

    @Override
    public void terminouExecucao(int codigoResposta, String mensagem) {
        // Any result other than OK puts back the configs that existed before verification.
        if (codigoResposta != HttpURLConnection.HTTP_OK) {
            restauraConfigsAnteriores();
        }
        if (codigoResposta == HttpURLConnection.HTTP_OK) {
            listaConfigs = repositorioConfigs.listar();
            // The screen only moves on once the stored config count equals the number of fields.
            // Each task reports back separately, so with three codes the first two successes do
            // nothing and only the last one opens login or company selection. When the configs
            // were all stored before the tasks reported, the first report opens the next screen and
            // finishes this one, so later reports open nothing.
            if (listaConfigs.size() == camposCodRegistro.length && !isFinishing()) {
                if (listaConfigs.size() == 1) {
                    // Colocando a que foi inserida agora como 'atual', ou seja, a que está em uso no momento.
                    repositorioConfigs.setAtual(listaConfigs.get(0).getCodRegistro());
                    // Passes false here, whereas the automatic forwarding in preencheCampos passes
                    // true.
                    chamaAtividadeLogin(false);
                } else {
                    chamaAtividadeSelecionaEmpresa(false);
                }
            }
        } else if (codigoResposta == HttpURLConnection.HTTP_UNAUTHORIZED) {
            TelaNotificacao.criarTelaNotificacao(this, "Vendedor Inativo");
        } else if (codigoResposta == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            TelaNotificacao.criarTelaNotificacao(this, "O servidor está fora do ar");
        } else if (codigoResposta == HttpURLConnection.HTTP_NOT_FOUND) {
            // A 404 is split by the server's message text, compared without regard to case, into
            // an invalid registration code or an invalid ID/IMEI.
            if (mensagem.equalsIgnoreCase("codregistro invalido")) {
                TelaNotificacao.criarTelaNotificacao(this, "Código de Registro inválido");
            } else {
                TelaNotificacao.criarTelaNotificacao(this, "ID ou IMEI inválido");
            }
        } else if (codigoResposta == HttpURLConnection.HTTP_FORBIDDEN) {
            TelaNotificacao.criarTelaNotificacao(this, "Sua versão do MaisVendas está desatualizada. Acesse o GooglePlay para obter a versão mais recente do aplicativo.");
        } else if (codigoResposta == -1) {
            TelaNotificacao.criarTelaNotificacao(this, "Importação automática em andamento. Por favor, aguarde um momento para poder realizar esta operação");
        } else {
            TelaNotificacao.criarTelaNotificacao(this, "Erro interno no servidor.");
        }
    }

    @Override
    public void mostrarMensagem(String mensagem) {
        // Lets the running task replace the progress text shown while verification is in progress.
        progressDialog.setMessage(mensagem);
    }
}
