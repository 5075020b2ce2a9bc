package com.prirazo.util;

import android.util.Patterns;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class Validador.
 */
public final class Validador {
    private Validador() {
        super();
    }

    /**
     * Checks the shape only, two digits/two digits/four digits. "31/02/2024" and "99/99/0000" both
     * match.
     */
    public static boolean validarData(String data) {
        Pattern pattern = Pattern.compile("[0-9]{2}/[0-9]{2}/[0-9]{4}");
        Matcher matcher = pattern.matcher(data);
        return matcher.matches();
    }

    /**
     * Only . - / ( ) and spaces are removed. Any other characters stay and count toward the 10–11
     * limit. For example, "(11) 98765-4321" becomes "11987654321" (11 chars) and is accepted.
     */
    public static boolean validarTelefone(String telefone) {

        //remove pontos, tracos, barras e parenteses
        String telefoneLimpo = telefone.replaceAll("[.]", "")
                .replaceAll("[-]", "")
                .replaceAll("[/]", "")
                .replaceAll("[(]", "")
                .replaceAll("[)]", "")
                .replaceAll("[ ]", "");

        if (!(telefoneLimpo.length() >= 10 && telefoneLimpo.length() <= 11)) {
            return false;
        }
        return true;
    }

    /**
     * Verifica if data.
     *
     * @param data A data para verificar se possui um formato valido
     * @return true, se a data for valida
     */
    @Deprecated
    public static boolean verificaData(String data) {
        Pattern pattern = Pattern.compile("[0-9]{2}/[0-9]{2}/[0-9]{4}");
        Matcher matcher = pattern.matcher(data);
        return matcher.matches();
    }

    /**
     * Método para verificar se a data escolhida para o agendamento não é anterior a data atual, se for, imprimi uma mensagem de erro.
     *
     * @param year, year to check.
     * @param month month to check.
     * @param day day to check.
     * @param horas hours to check.
     * @param minutos minutes to check.
     * @param dataDoAgendamento EditText to put mensage error.
     * @param horaDoAgendamento
     */
    public static boolean verificarDataNoFuturo(int year, int month, int day, int horas, int minutos, EditText dataDoAgendamento, EditText horaDoAgendamento) {
        //se a data setada é anterior a data atual imprimir uma mensagem de erro

        month += 1; // a variavel month comeca em 0, logo é necessario somar +1 para que tenha o valor real ao somar 1 esta com valor do mes corrente

        //pegando a iformação do ano atual
        SimpleDateFormat formataDataYear = new SimpleDateFormat("yyyy");

        // An empty time field returns false without setting any error message.
        if (horaDoAgendamento.getText().toString().equalsIgnoreCase("")) {
            return false;
        }

        // Fields are compared from year down to minute. Each step runs only while the earlier
        // fields equal the current ones.
        if (year < Integer.parseInt(formataDataYear.format(new Date()))) {
            dataDoAgendamento.setError("Forneça uma data válida");
            return false;

        } else if (year == Integer.parseInt(formataDataYear.format(new Date()))) {

            //pegando a iformação do mês atual (Ex: Junho == 6)
            SimpleDateFormat formataDataMes = new SimpleDateFormat("MM");

            if (month < Integer.parseInt(formataDataMes.format(new Date()))) {
                dataDoAgendamento.setError("Forneça uma data válida");
                return false;

            } else if (month == Integer.parseInt(formataDataMes.format(new Date()))) {

                //pegando a iformação do dia atual
                SimpleDateFormat formataDataDay = new SimpleDateFormat("dd");

                if (day < Integer.parseInt(formataDataDay.format(new Date()))) {
                    dataDoAgendamento.setError("Forneça uma data válida");
                    return false;
                } else if (day == Integer.parseInt(formataDataDay.format(new Date()))) {

                    // The date is today, so only the time can still make it invalid.
                    dataDoAgendamento.setError(null);
                    //pegando a iformação da hora atual
                    SimpleDateFormat formataDataHoras = new SimpleDateFormat("HH");

                    if (horas < Integer.parseInt(formataDataHoras.format(new Date()))) {
                        horaDoAgendamento.setError("Forneça uma hora válida");
                        return false;
                    } else if (horas == Integer.parseInt(formataDataHoras.format(new Date()))) {

                        //pegando a iformação dos mnuitos da hora atual
                        SimpleDateFormat formataDataMinutos = new SimpleDateFormat("mm");

                        // The current minute counts as past. At 14:30, 14:30 is rejected and 14:31
                        // is accepted.
                        if (minutos <= Integer.parseInt(formataDataMinutos.format(new Date()))) {
                            horaDoAgendamento.setError("Forneça uma hora válida");
                            return false;
                        }
                    }
                }
            }
        }

        // Reaching here means the chosen moment is after the current minute.
        dataDoAgendamento.setError(null);
        horaDoAgendamento.setError(null);

        return true;
    }

    public static boolean validarEmail(String email) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    public static boolean validarWebURL(String web) {
        Pattern pattern = Patterns.WEB_URL;
        return pattern.matcher(web).matches();
    }

    /**
     * Returns a code string. "1" means shorter than blackList and nothing else is checked.
     * Otherwise it starts with "0", or "02" when every char equals the first, then appends "3" for
     * a double space, "4"/"5" for a run starting with a digit/letter, and "6" for only letters or
     * only digits. "1234" gives "046" and "aaaa" gives "026". An empty pwd with blackList <= 0
     * throws at charAt(0).
     */
    public static String verificarSenha(String pwd, int blackList) {
        String erro = "";
        if (pwd.length() < blackList) {
            return (erro = "1");
        } else {
            int cont = 0;
            int tam = pwd.length();
            char senha = pwd.charAt(0);
            for (int i = 0; i < tam; i++) {
                if (pwd.charAt(i) == pwd.charAt(0)) {
                    cont++;
                }
            }
            if (cont == tam) {
                erro = "02";
            } else {
                erro = "0";
            }
            if (pwd.contains("  ")) {
                erro += "3";
            }
            if (senha >= '0' && senha <= '9') {
                if (tam > 0 && (verificarSequenciaCrescenteDecrescente(pwd))) {
                    erro += "4";
                }
            }
            if (senha >= 'A' && senha <= 'Z' || senha >= 'a' && senha <= 'z') {
                if (pwd.length() > 0 && (verificarSequenciaCrescenteDecrescente(pwd))) {
                    erro += "5";
                }
            }
            if (pwd.matches("^[a-zA-Z]*$|^[0-9]*$")) {
                erro += "6";
            }
        }
        return erro;
    }

    /**
     * True when each char code is exactly one above, or one below, the previous one, e.g. "abc",
     * "321", and also "9:". Strings of length 0 or 1 return true.
     */
    public static boolean verificarSequenciaCrescenteDecrescente(String str) { //Metodo para Verificar se é uma Sequência Crescente Decrescente

        boolean Crescente = true;
        boolean Decrescente = true;
        boolean ret = true;
        int tam = str.length();
        for (int i = 0; i < tam - 1; i++) {
            if (Crescente && (str.charAt(i) != (str.charAt(i + 1) - 1))) {
                Crescente = false;
            }
            if (Decrescente && (str.charAt(i) != (str.charAt(i + 1) + 1))) {
                Decrescente = false;
            }
        }
        if (Crescente == true) {
            return ret;

        } else if (Decrescente == true) {
            return ret;
        } else {
            return false;
        }
    }
}
