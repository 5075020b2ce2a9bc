/*
 * Converts between Date, Timestamp or Time values and text in day-first, SQL year-first and
 * time-of-day forms, and computes month bounds and date differences. Every conversion builds a new
 * Calendar in the default time zone, so no state is shared apart from the MESES constant. Calendar
 * months run from 0 to 11, so formatters add 1, builders subtract 1 from parsed months, and getMes
 * returns the 0-based value. Several parsers return the current moment when input cannot be
 * parsed, while others let the exception reach the caller.
 */
package com.prirazo.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class Data {
    /**
     * Index 0 is January, so getMes's 0-based result can index this array directly.
     */
    public static final String[] MESES = {
            "Janeiro", "Fevereiro", "Março", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro",
            "Outubro", "Novembro", "Dezembro"
    };

    private Data() {}

    public static Date getDataAtual() {
        Calendar calendar = Calendar.getInstance();
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * Expects year-first text with a 24-hour time and returns the current moment when parsing
     * fails.
     */
    public static Timestamp stringSQLToTimestamp(String data) {
        return stringToTimestamp(data, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Falling back to now means callers cannot tell a parse failure from a genuine current
     * timestamp.
     */
    private static Timestamp stringToTimestamp(String data, String formato) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(formato, Locale.getDefault());
            return new Timestamp(format.parse(data).getTime());
        } catch (ParseException e) {
            Date agora = Data.getDataAtual();
            return new Timestamp(agora.getTime());
        }
    }

    /**
     * Builds dd/MM/yyyy HH:mm:ss by hand, padding each field below 10 with a zero. The year is not
     * padded.
     */
    public static String timestampToString(Timestamp data) {
        if (data == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        String dia, mes, ano, horas, minutos, segundos;

        dia = calendar.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH is 0-based, so 1 is added: index 0 becomes "01".
        mes = (calendar.get(Calendar.MONTH) + 1) < 10 ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : String.valueOf((calendar.get(Calendar.MONTH) + 1));
        ano = String.valueOf(calendar.get(Calendar.YEAR));

        // HOUR_OF_DAY gives a 24-hour value from 0 to 23.
        horas = calendar.get(Calendar.HOUR_OF_DAY) < 10 ? ("0" + calendar.get(Calendar.HOUR_OF_DAY)) : String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        minutos = calendar.get(Calendar.MINUTE) < 10 ? ("0" + calendar.get(Calendar.MINUTE)) : String.valueOf(calendar.get(Calendar.MINUTE));
        segundos = calendar.get(Calendar.SECOND) < 10 ? ("0" + calendar.get(Calendar.SECOND)) : String.valueOf(calendar.get(Calendar.SECOND));

        return (dia + "/" + mes + "/" + ano + " " + horas + ":" + minutos + ":" + segundos);
    }

    /**
     * Same fields as timestampToString, ordered year-month-day for SQL text.
     */
    public static String timestampToStringSql(Timestamp data) {
        if (data == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        String dia, mes, ano, horas, minutos, segundos;
        dia = calendar.get(Calendar.DAY_OF_MONTH) < 10 ?
                ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        mes = (calendar.get(Calendar.MONTH) + 1) < 10 ?
                ("0" + (calendar.get(Calendar.MONTH) + 1)) : String.valueOf((calendar.get(Calendar.MONTH) + 1));
        ano = String.valueOf(calendar.get(Calendar.YEAR));
        horas = calendar.get(Calendar.HOUR_OF_DAY) < 10 ?
                ("0" + calendar.get(Calendar.HOUR_OF_DAY)) : String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        minutos = calendar.get(Calendar.MINUTE) < 10 ?
                ("0" + calendar.get(Calendar.MINUTE)) : String.valueOf(calendar.get(Calendar.MINUTE));
        segundos = calendar.get(Calendar.SECOND) < 10 ?
                ("0" + calendar.get(Calendar.SECOND)) : String.valueOf(calendar.get(Calendar.SECOND));
        return (ano + "-" + mes + "-" + dia + " " + horas + ":" + minutos + ":" + segundos);
    }

    /**
     * Drops the time of day. For example, day 5 of month index 2 gives "05" + separador + "03" +
     * separador + year.
     */
    public static String dateToString(Date data, String separador){
        if (data == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        String dia = calendar.get(Calendar.DAY_OF_MONTH) < 10 ?
                ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String mes = (calendar.get(Calendar.MONTH) + 1) < 10 ?
                ("0" + (calendar.get(Calendar.MONTH) + 1)) : String.valueOf((calendar.get(Calendar.MONTH) + 1));
        String ano = String.valueOf(calendar.get(Calendar.YEAR));
        return dia + "" + separador + "" + mes + "" + separador + "" + ano;
    }

    public static String dateToString(Date data){
        return dateToString(data, "-");
    }

    /**
     * Year-first counterpart of dateToString, used by the public overload with "-".
     */
    private static String dateToStringSQL(Date data, String separador){
        if (data == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        String dia = calendar.get(Calendar.DAY_OF_MONTH) < 10 ?
                ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String mes = (calendar.get(Calendar.MONTH) + 1) < 10 ?
                ("0" + (calendar.get(Calendar.MONTH) + 1)) : String.valueOf((calendar.get(Calendar.MONTH) + 1));
        String ano = String.valueOf(calendar.get(Calendar.YEAR));
        return ano + "" + separador + "" + mes + "" + separador + "" + dia;
    }

    public static String dateToStringSQL(Date data){
        return dateToStringSQL(data, "-");
    }

    /**
     * Only hour, minute and second are read, so any date part inside the Time value is ignored.
     */
    public static String timeToStringSQL(Time hora){
        if (hora == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(hora);
        String horas, minutos, segundos;
        horas = calendar.get(Calendar.HOUR_OF_DAY) < 10 ? ("0" + calendar.get(Calendar.HOUR_OF_DAY)) : String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        minutos = calendar.get(Calendar.MINUTE) < 10 ? ("0" + calendar.get(Calendar.MINUTE)) : String.valueOf(calendar.get(Calendar.MINUTE));
        segundos = calendar.get(Calendar.SECOND) < 10 ? ("0" + calendar.get(Calendar.SECOND)) : String.valueOf(calendar.get(Calendar.SECOND));
        return (horas + ":" + minutos + ":" + segundos);
    }

    /**
     * Accepts "HH:mm:ss" or "HH:mm", and null gives null. Text without any colon throws on the
     * first substring and is not caught.
     */
    public static Time stringToTime(String hora){
        if(hora == null){
            return null;
        }
        int horas = Integer.parseInt(hora.substring(0, hora.indexOf(":")));
        int minutos, segundos;
        try {
            // For "14:30", indexOf and lastIndexOf both return 2, so substring(3, 2) throws, and
            // the catch reparses the text as hours and minutes only.
            minutos = Integer.parseInt(hora.substring(hora.indexOf(":") + 1, hora.lastIndexOf(":")));
            segundos = Integer.parseInt(hora.substring(hora.lastIndexOf(":") + 1));
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
            minutos = Integer.parseInt(hora.substring(hora.indexOf(":") + 1));
            segundos = 0;
        }
        Calendar calendar = Calendar.getInstance();
        // getMes already returns the 0-based month that Calendar.set expects, so no adjustment is
        // needed. The resulting Time carries today's date.
        calendar.set(getAno(new Date()), getMes(new Date()), getDia(new Date()), horas, minutos, segundos);
        return new Time(calendar.getTimeInMillis());
    }

    public static String stringDateTimeToStringSQL(String data, String hora) {
        // Requires exactly "dd/MM/yyyy" (10 chars) and "HH:mm" (5 chars). Anything else gives "".
        if(data == null || hora == null || data.length() != 10 || hora.length() != 5) {
            return "";
        }
        // Leaves "ddMMyyyy", so 4 to 8 is the year, 2 to 4 the month and 0 to 2 the day. Seconds
        // are always written as "00".
        data = data.replaceAll("\\/", "");
        hora = hora.replaceAll(":", "");
        return String.format("%s-%s-%s %s:%s:00",
                data.substring(4, 8), data.substring(2, 4), data.substring(0, 2),
                hora.substring(0, 2), hora.substring(2, 4)
        );
    }

    public static Date stringSQLToDate(String data) {
        return stringSQLToDate(data, '-');
    }

    /**
     * The year is read before the first separator, the month between the first and the last, and
     * the day after the last. Any failure is printed and gives the current date.
     */
    public static Date stringSQLToDate(String data, char separador) {
        if (data == null) return null;
        try {
            int ano = Integer.parseInt(data.substring(0, data.indexOf(separador)));
            int mes = Integer.parseInt(data.substring(data.indexOf(separador) + 1, data.lastIndexOf(separador)));
            int dia = Integer.parseInt(data.substring(data.lastIndexOf(separador) + 1));
            Calendar calendar = Calendar.getInstance();
            // set(year, month, day) leaves the hour, minute, second and millisecond at their
            // current values, so the result keeps the current time of day. Calendar is lenient by
            // default, so an out-of-range month or day rolls over instead of failing.
            calendar.set(ano, mes - 1, dia);
            return new Date(calendar.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
            return new Date();
        }
    }

    /**
     * Reads fixed positions (day at 0 to 2, month at 3 to 5, year from 6), so any one-char
     * separator works. Bad input throws, and the exception is not caught.
     */
    public static Date criarDate(String data) {
        Calendar calendar = Calendar.getInstance();
        int dia = Integer.parseInt(data.substring(0, 2));
        int mes = Integer.parseInt(data.substring(3, 5));
        int ano = Integer.parseInt(data.substring(6));
        calendar.set(ano, mes - 1, dia);
        return new Date(calendar.getTimeInMillis());
    }

    public static int getDia(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns 0 for January, not 1.
     */
    public static int getMes(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH);
    }

    public static int getAno(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * An IllegalArgumentException from format gives null.
     */
    public static String timestampToStringDB(Timestamp data){
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return simpleDateFormat.format(data);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Produces the same text as timestampToStringSql.
     */
    public static String timestampToStringSQL(Timestamp data){
        if (data == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        String dia, mes, ano, horas, minutos, segundos;
        dia = calendar.get(Calendar.DAY_OF_MONTH) < 10 ?
                ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        mes = (calendar.get(Calendar.MONTH) + 1) < 10 ?
                ("0" + (calendar.get(Calendar.MONTH) + 1)) : String.valueOf((calendar.get(Calendar.MONTH) + 1));
        ano = String.valueOf(calendar.get(Calendar.YEAR));
        horas = calendar.get(Calendar.HOUR_OF_DAY) < 10 ?
                ("0" + calendar.get(Calendar.HOUR_OF_DAY)) : String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        minutos = calendar.get(Calendar.MINUTE) < 10 ?
                ("0" + calendar.get(Calendar.MINUTE)) : String.valueOf(calendar.get(Calendar.MINUTE));
        segundos = calendar.get(Calendar.SECOND) < 10 ?
                ("0" + calendar.get(Calendar.SECOND)) : String.valueOf(calendar.get(Calendar.SECOND));
        return (ano + "-" + mes + "-" + dia + " " + horas + ":" + minutos + ":" + segundos);
    }

    /**
     * Like stringSQLToTimestamp, but SimpleDateFormat uses its own default locale. Unparseable
     * text also gives now.
     */
    public static Timestamp stringToTimestampDefault(String data) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dataUtil = simpleDateFormat.parse(data);
            return new Timestamp(dataUtil.getTime());
        } catch (ParseException e) {
            Date agora = Data.getDataAtual();
            return new Timestamp(agora.getTime());
        }
    }

    /**
     * Positive when data is in the past, negative when it is in the future, and 0 when it equals
     * the current millisecond.
     */
    public static int comparaDataComAtual(Date data) {
        return comparaData(getDataAtual(), data);
    }

    public static int comparaData(Date data1, Date data2) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data1);
        Long inicio = calendar.getTimeInMillis();
        calendar.setTime(data2);
        // Long.compareTo gives -1, 0 or 1 from the millisecond values. The Calendar round trip
        // does not change them.
        return inicio.compareTo(calendar.getTimeInMillis());
    }

    public static Date getDataAtualUltimoDiaMes(){
        Calendar calendar = Calendar.getInstance();
        // getActualMaximum gives the length of the current month, so February yields 28 or 29. The
        // current time of day is kept.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new Date(calendar.getTimeInMillis());
    }

    public static Date getDataAtualPrimeiroDiaMes(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return new Date(calendar.getTimeInMillis());
    }

    public static Date stringToDate(String data) {
        return stringToDate(data, '-');
    }

    /**
     * Expects "dd-MM-yyyy" with the given separator, optionally followed by a space and a time.
     * Text shorter than 10 chars gives null.
     */
    public static Date stringToDate(String data, char separador) {
        if (data == null || data.length() < 10) return null;
        int dia = Integer.parseInt(data.substring(0, data.indexOf(separador)));
        int mes = Integer.parseInt(data.substring(data.indexOf(separador) + 1, data.lastIndexOf(separador)));
        int ano;
        try {
            ano = Integer.parseInt(data.substring(data.lastIndexOf(separador) + 1));
        } catch (Exception e) {
            e.printStackTrace();
            ano = Integer.parseInt(data.substring(data.lastIndexOf(separador) + 1, data.indexOf(" ")));
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(ano, mes - 1, dia);
        return new Date(calendar.getTimeInMillis());
    }

    /**
     * Converts a slash-separated day/month/year into year-month-day with zero-padded month and
     * day: day 5 and month 3 give "-03-05". When Validador.validarData rejects the text, it is
     * returned unchanged.
     */
    public static String stringDataToMySqlStringData(String data) {
        if (Validador.validarData(data)) {
            int dia = Integer.parseInt(data.substring(0, data.indexOf("/")));
            int mes = Integer.parseInt(data.substring(data.indexOf("/") + 1, data.lastIndexOf("/")));
            int ano = Integer.parseInt(data.substring(data.lastIndexOf("/") + 1, data.length()));
            String retorno = String.format("%s-%s-%s",
                    ano,
                    mes < 10 ? "0" + String.valueOf(mes) : String.valueOf(mes),
                    dia < 10 ? "0" + String.valueOf(dia) : String.valueOf(dia));
            return retorno;
        } else {
            return data;
        }
    }

    public static String criarDataString(int dia, int mes, int ano) {
        return criarDataString(dia, mes, ano, "/");
    }

    /**
     * Pads day and month below 10 with a zero and uses them as given, without month-index
     * conversion: (5, 3, year) gives "05/03/" followed by the year.
     */
    public static String criarDataString(int dia, int mes, int ano, String separador) {
        return String.format(
                "%s%s%s%s%s",
                dia < 10 ? "0" + String.valueOf(dia) : String.valueOf(dia),
                separador,
                mes < 10 ? "0" + String.valueOf(mes) : String.valueOf(mes),
                separador,
                String.valueOf(ano)
        );
    }

    public static Date getUltimoDiaAnoAtual() {
        Calendar calendarAtual = Calendar.getInstance();
        // The month is set first so that the following getActualMaximum(DAY_OF_MONTH) measures the
        // last month. In the Gregorian calendar that gives December 31 at the current time of day.
        calendarAtual.set(Calendar.MONTH, calendarAtual.getActualMaximum(Calendar.MONTH));
        calendarAtual.set(Calendar.DAY_OF_MONTH, calendarAtual.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new Date(calendarAtual.getTimeInMillis());
    }

    public static Long diferencaDataAtual(Date data){
        // Integer division by 86400000, the number of milliseconds in a day, truncates toward
        // zero: 36 hours give 1. The result is positive when data is in the past.
        return (Data.diferencaData(Data.getDataAtual(), data)/86400000);
    }

    public static Long diferencaData(Date data1, Date data2){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data1);
        Long t1 = calendar.getTimeInMillis();
        calendar.setTime(data2);
        Long t2 = calendar.getTimeInMillis();
        // Result in milliseconds, positive when data1 is later than data2.
        return (t1 - t2);
    }

    public static int getPrimeiroDiaMes(Date data) {
        Calendar calendar = dateToCalendar(data);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Always returns 1, because the day was just set to 1.
        return getDia(calendar.getTime());
    }

    public static int getUltimoDiaMes(Date data) {
        Calendar calendar = dateToCalendar(data);
        // Returns the number of days in data's month, from 28 to 31.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getDia(calendar.getTime());
    }

    public static Calendar dateToCalendar(Date data) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(data);
        return calendar;
    }
}
