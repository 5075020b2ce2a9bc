/*
 * Checks whether a state tax registration number is valid for a given two-letter state code by
 * recomputing its check digits. One static method compares the state code, ignoring case, against
 * each supported code in turn. The matching branch checks length, and in some states a fixed
 * prefix or numeric range, and in most branches rejects an all-zero string. It then turns
 * characters into digits with converterCharParaInt and compares weighted-sum remainders against
 * the trailing digits. The class keeps no state beyond a constant offset, so calls are independent
 * and may run in any order; an unrecognized state code yields false.
 */
package com.prirazo.util;

/**
 * Validador de Inscrição Estadual por UF.
 */
public class ValidadorInscricaoEstadual {

    /**
     * Being private, this constructor keeps callers from creating instances; every member of the
     * class is static.
     */
    private ValidadorInscricaoEstadual() {

    }
    /**
     * Code of the character '0' in ASCII and Unicode; subtracting it maps the characters '0'
     * through '9' onto the integers 0 through 9.
     */
    private static int codigoAsciiZero = 48;

    /**
     * Metodo que converte um caracter para Inteiro
     *
     * @param character - Caracter a ser convertido
     *
     */
    private static int converterCharParaInt(Character character) {
        // For a digit character the result is its numeric value, e.g. '7' (code 55) gives 55 - 48
        // = 7. Any other character gives a value outside 0..9 instead of an error, for instance
        // 'A' gives 17, so non-digit input flows into the weighted sums rather than being rejected
        // here. A null argument throws NullPointerException on unboxing.
        return character - codigoAsciiZero;
    }

    /**
     * Metodo que converte um Inteiro para caracter
     *
     * @param i - Inteiro a ser convertido
     *
     */
    private static char converterintParaChar(int i) {
        // Inverse of the conversion above: 0..9 becomes '0'..'9', while values outside that range
        // produce other characters.
        return (char) (i + codigoAsciiZero);
    }

    /**
     * @param ie - Inscrição Estadual a ser validada
     * @param uf - Sigla do estado emissor da inscrição Ex: RJ
     *
     */
    public static boolean validarInscricaoEstadual(String ie,
            String uf) {
        // Returns true only when the branch selected by uf accepts ie; a state code with no branch
        // falls through to the final false. Most branches expect a bare digit string: only RO
        // strips non-digits, and only MG and SP look at letter prefixes. A null uf, or a null ie
        // in any matched branch, throws NullPointerException.
        int digito2, digito3;
        int soma, peso;
        int resto;
        int X, DV;
        int indice, indiceB;

        // Divisor shared by the AC, DF and BA branches; it starts at 11 on every call, and only BA
        // switches it to 10.
        int modulo = 11;
        // Scratch string reused by the branches that slice a prefix or rebuild the number (BA, GO,
        // MG, MS, PA, RR).
        String base = "";

        if (uf.equalsIgnoreCase("AC")) {
            // AC numbers have 13 digits: eleven base digits followed by two check digits at
            // indexes 11 and 12.
            if (ie.length() != 13) {
                return false;
            }

            // Without this test an all-zero input would pass, since a zero sum gives 11 - 0 = 11,
            // which maps to check digit 0 for both positions.
            if (ie.equals("0000000000000")) {
                return false;
            }

            soma = 0;
            peso = 5;

            // The weight is decremented before use and wraps from 1 to 9, giving weights
            // 4,3,2,9,8,7,6,5,4,3,2 across indexes 0..10.
            for (indice = 0; indice <= 10; indice++) {
                peso = peso - 1;
                if (peso == 1) {
                    peso = 9;
                }

                soma = soma + converterCharParaInt(ie.charAt(indice)) * peso;
            }

            X = soma % modulo;
            // The check digit is 11 minus the remainder; remainders 0 and 1 give 11 and 10, which
            // both map to 0. E.g. a sum of 150 leaves 150 % 11 = 7, so the digit must be 4.
            DV = 11 - X;
            if (DV >= 10) {
                DV = 0;
            }

            digito2 = converterCharParaInt(ie.charAt(11));

            if (DV != digito2) {
                return false;
            }

            soma = 0;
            peso = 6;

            // The second pass also covers the first check digit (indexes 0..11). Starting one
            // higher shifts the weights to 5,4,3,2,9,8,7,6,5,4,3,2.
            for (indice = 0; indice <= 11; indice++) {
                peso = peso - 1;

                if (peso == 1) {
                    peso = 9;
                }
                soma = soma + converterCharParaInt(ie.charAt(indice)) * peso;
            }

            X = soma % modulo;
            DV = 11 - X;

            if (DV >= 10) {
                DV = 0;
            }

            digito3 = converterCharParaInt(ie.charAt(12));

            if (DV != digito3) {
                return false;
            } else {
                return true;
            }

        } else if (uf.equalsIgnoreCase("AL")) {
            // AL uses nine digits: eight base digits weighted 9 down to 2, then one check digit at
            // index 8.
            if (ie.length() != 9) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            soma = 0;
            peso = 9;

            for (indice = 0; indice <= 7; indice++) {
                soma = soma + converterCharParaInt(ie.charAt(indice)) * peso;
                peso = peso - 1;
            }

            // The sum is multiplied by 10 before taking the remainder mod 11. The floor expression
            // equals soma % 11 because soma / 11 is already integer division. E.g. a sum of 100
            // becomes 1000, 1000 - 90 * 11 = 10, and 10 maps to 0.
            soma = soma * 10;
            X = soma - ((int) Math.floor(soma / 11) * 11);

            if (X == 10) {
                X = 0;
            }

            digito2 = converterCharParaInt(ie.charAt(8));

            if (X != digito2) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("AM")) {
            if (ie.length() != 9) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            soma = 0;
            peso = 9;

            for (indice = 0; indice <= 7; indice++) {
                soma = soma + converterCharParaInt(ie.charAt(indice)) * peso;
                peso = peso - 1;
            }

            // Sums below 11 take 11 minus the sum directly, e.g. 7 gives 4, while a sum of 1 or 0
            // gives 10 or 11, which no single digit can equal. From 11 up, remainders 0 and 1 give
            // 0 and others give 11 minus the remainder, e.g. 105 % 11 = 6 gives 5.
            if (soma < 11) {
                DV = 11 - soma;
            } else {
                soma = soma % 11;
                if (soma <= 1) {
                    DV = 0;
                } else {
                    DV = 11 - soma;
                }
            }

            digito2 = converterCharParaInt(ie.charAt(8));

            if (DV != digito2) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("AP")) {

            // Weights run 9 down to 2 over indexes 0..7; the check digit is at index 8.
            peso = 9;

            if (ie.length() != 9) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            // a faixa da inscrição define o valor inicial da soma e o DV padrão
            double i = Double.parseDouble(ie.substring(1, 8));
            // The seven characters at indexes 1..7 are read as a number; parseDouble throws
            // NumberFormatException when they are not numeric.
            if ((i >= 3000001) && (i <= 3017000)) {
                DV = 0;
                soma = 5;
            } else if ((i >= 3017001) && (i <= 3019022)) {
                DV = 1;
                soma = 9;
            } else {
                DV = 0;
                soma = 0;
            }

            // The weighted sum starts from the range-dependent seed rather than from zero.
            for (indice = 0; indice <= 7; indice++) {
                soma = soma + converterCharParaInt(ie.charAt(indice)) * peso;
                peso = peso - 1;
            }

            // X is 11 minus the remainder. X == 10 (remainder 1) forces 0. X == 11 (remainder 0)
            // leaves the range default, so in the second range a remainder of 0 yields check digit
            // 1. Any other X is used as is, e.g. remainder 3 gives 8.
            X = 11 - (soma % 11);

            if (X == 10) {
                DV = 0;
            } else if (X != 11) {
                DV = X;
            }

            digito2 = converterCharParaInt(ie.charAt(8));

            if (DV != digito2) {
                return false;
            } else {
                return true;
            }

        } else if (uf.equalsIgnoreCase("BA")) {
            // BA uses eight digits: six base digits at indexes 0..5 and check digits at indexes 6
            // and 7.
            if (ie.length() != 8) {
                return false;
            }

            if (ie.equals("00000000")) {
                return false;
            }

            // With the length fixed at 8, this substring is the whole input.
            base = ie.substring(0, 8);

            int digitoBA[] = new int[8];
            for (int i = 0; i <= 7; i++) {
                digitoBA[i] = converterCharParaInt(base.charAt(i));
            }

            // A first digit of 0, 1, 2, 3, 4, 5 or 8 switches both checks to modulo 10; 6, 7 and 9
            // keep modulo 11. A non-digit first character converts to a value matching none of
            // these, so it stays at 11.
            if (String.valueOf(digitoBA[0]).matches("[0123458]")) {
                modulo = 10;
            }

            soma = 0;
            peso = 7;

            // The last digit (index 7) is verified first, with weights 7..2 over indexes 0..5,
            // because its computation does not involve index 6.
            for (indiceB = 0; indiceB <= 5; indiceB++) {
                soma = soma + (digitoBA[indiceB] * peso);
                peso = peso - 1;
            }

            resto = soma % modulo;

            // A remainder of 0 under modulo 10, or 0 or 1 under modulo 11, gives 0; otherwise the
            // digit is modulo minus remainder, e.g. remainder 3 gives 7 under modulo 10 and 8
            // under modulo 11.
            if ((modulo == 10 && resto == 0) || (modulo == 11 && resto <= 1)) {
                DV = 0;
            } else {
                DV = modulo - resto;
            }

            if (DV != digitoBA[7]) {
                return false;
            }

            soma = 0;
            peso = 8;

            // The digit at index 6 uses weights 8..3 over indexes 0..5, plus the already verified
            // index 7 weighted 2.
            for (indiceB = 0; indiceB <= 5; indiceB++) {
                soma += digitoBA[indiceB] * peso;
                peso = peso - 1;
            }

            soma = soma + (digitoBA[7] * 2);

            resto = soma % modulo;

            if ((modulo == 10 && resto == 0) || (modulo == 11 && resto <= 1)) {
                DV = 0;
            } else {
                DV = modulo - resto;
            }

            if (DV != digitoBA[6]) {
                return false;
            } else {
                return true;
            }

        } else if (uf.equalsIgnoreCase("CE")) {
            // Up to nine characters are accepted; shorter input is padded with leading zeros, e.g.
            // "1234567" becomes "001234567", before the nine-digit check.
            if (ie.length() > 9) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            if (ie.length() < 9) {
                while (ie.length() <= 8) {
                    ie = "0".concat(ie);
                }
            }

            int digitoCE[] = new int[9];
            for (int i = 0; i <= 8; i++) {
                digitoCE[i] = converterCharParaInt(ie.charAt(i));
            }

            soma = 0;
            peso = 9;

            for (indiceB = 0; indiceB <= 7; indiceB++) {
                soma += digitoCE[indiceB] * peso;
                peso = peso - 1;
            }

            // 11 minus the remainder; results of 10 and 11 (remainder 1 or 0) become 0, e.g.
            // remainder 5 gives 6.
            int result = 11 - (soma % 11);

            if (result >= 10) {
                DV = 0;
            } else {
                DV = result;
            }

            if (DV != digitoCE[8]) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("DF")) {

            if (ie.length() != 13) {
                return false;
            }

            if (ie.equals("0000000000000")) {
                return false;
            }

            // Same 13-digit layout and weight sequences as AC, computed from a digit array instead
            // of re-reading characters.
            int digitoDF[] = new int[13];
            for (int i = 0; i <= 12; i++) {
                digitoDF[i] = converterCharParaInt(ie.charAt(i));
            }

            soma = 0;
            peso = 5;
            for (indiceB = 0; indiceB <= 10; indiceB++) {
                peso = peso - 1;

                if (peso == 1) {
                    peso = 9;
                }

                soma = soma + digitoDF[indiceB] * peso;
            }

            // modulo is still 11 here, since only the BA branch changes it.
            X = soma % modulo;
            DV = 11 - X;

            if (DV >= 10) {
                DV = 0;
            }

            if (DV != digitoDF[11]) {
                return false;
            }

            soma = 0;
            peso = 6;

            for (indiceB = 0; indiceB <= 11; indiceB++) {
                peso = peso - 1;

                if (peso == 1) {
                    peso = 9;
                }

                soma = soma + digitoDF[indiceB] * peso;
            }

            X = (soma % modulo);
            DV = 11 - X;

            if (DV >= 10) {
                DV = 0;
            }

            if (DV != digitoDF[12]) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("ES")) {

            soma = 0;
            resto = 0;
            peso = 9;

            if (ie.length() != 9) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            int digitoES[] = new int[9];

            for (int i = 0; i <= 8; i++) {
                digitoES[i] = converterCharParaInt(ie.charAt(i));
            }

            // Weights 9 down to 2 over indexes 0..7.
            for (indiceB = 0; indiceB <= 7; indiceB++) {
                soma = soma + (digitoES[indiceB] * peso);
                peso = peso - 1;
            }

            resto = soma % 11;

            // Remainders 0 and 1 give 0; any other remainder r gives 11 - r, e.g. 4 gives 7.
            if (resto < 2) {
                DV = 0;
            } else {
                DV = 11 - resto;
            }

            digito2 = digitoES[8];

            if (DV != digito2) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("GO")) {

            soma = 0;
            resto = 0;
            peso = 9;

            if (ie.length() != 9) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }
            // Only the prefixes 10, 11 and 15 are evaluated; any other prefix leaves this block
            // and ends at the final false.
            base = ie.substring(0, 2);

            if (base.equals("10") || base.equals("11") || base.equals("15")) {
                int digitoGO[] = new int[9];

                for (int i = 0; i <= 8; i++) {
                    digitoGO[i] = converterCharParaInt(ie.charAt(i));
                }

                // Dividing by 10 and flooring drops the check digit and leaves the first eight
                // digits as a number, e.g. "101031050" gives 10103105. parseDouble throws
                // NumberFormatException on non-numeric input.
                int s = (int) Math.floor(Double.parseDouble(ie) / 10);

                // For this single base value the check digit is accepted as 0 or 1 without
                // computing the sum; any other digit continues to the normal calculation.
                if (s == 11094402) {
                    if ((digitoGO[8] == 0) || (digitoGO[8] == 1)) {
                        return true;
                    }
                }

                for (indiceB = 0; indiceB <= 7; indiceB++) {
                    soma = soma + (digitoGO[indiceB] * peso);
                    peso = peso - 1;
                }

                // Remainder 0 gives 0. Remainder 1 gives 1 only when the base lies in the listed
                // range, otherwise 0. Other remainders give 11 minus the remainder, e.g. 7 gives
                // 4.
                switch (soma % 11) {
                    case 0:
                        DV = 0;
                        break;
                    case 1:
                        if ((s >= 10103105) && (s <= 10119997)) {
                            DV = 1;
                        } else {
                            DV = 0;
                        }
                        break;
                    default:
                        DV = 11 - (soma % 11);
                }

                if (DV != digitoGO[8]) {
                    return false;
                } else {
                    return true;
                }

            }
        } else if (uf.equalsIgnoreCase("MA")) {

            soma = 0;
            resto = 0;
            peso = 9;

            if (ie.length() != 9) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            int digitoMA[] = new int[9];
            for (int i = 0; i <= 8; i++) {
                digitoMA[i] = converterCharParaInt(ie.charAt(i));
            }

            for (indiceB = 0; indiceB <= 7; indiceB++) {
                soma = soma + (digitoMA[indiceB] * peso);
                peso = peso - 1;
            }

            // Same weighting and remainder rule as ES: remainders 0 and 1 give 0, others 11 minus
            // the remainder.
            resto = (soma % 11);

            if (resto <= 1) {
                DV = 0;
            } else {
                DV = 11 - resto;
            }

            digito2 = digitoMA[8];

            if (DV != digito2) {
                return false;
            } else {
                return true;
            }

        } else if (uf.equalsIgnoreCase("MG")) {
            //Módulo 11 Peso A e B: 3 2 11 10 9 8 7 6 5 4 3 2
            String lastB = "", lastC = "";

            // Numbers starting with PR or ISENT (case-sensitive) return true before any length or
            // digit check.
            String nmrInscricao = ie;

            // TRATAMENTO PARA PRODUTOR RURAL
            if (nmrInscricao.startsWith("PR")) {
                return true;
            }

            // TRATAMENTO PARA ISENTO
            if (nmrInscricao.startsWith("ISENT")) {
                return true;
            }

            // TRATAMENTO PARA OS NÃO ISENTOS
            if (nmrInscricao.length() != 13) {
                return false;
            }

            if (nmrInscricao.equals("0000000000000")) {
                return false;
            }

            // The two check digits at indexes 11 and 12 are kept as one-character strings and
            // converted only at comparison time.
            lastB = nmrInscricao.substring(11, 12);
            lastC = nmrInscricao.substring(12, 13);

            // CALCULAR PRIMEIRO DIGITO VERIFICADOR // Passo 1: Multiplique os algarismos de bases (Números iniciais + zero inserido antes do DV) pelos pesos correspondentes
            // Passo 2: Some os algarismos dos respectivos produtos.
            // Passo 3: Encontre o resto da divisão da soma por 10 (Base)
            // Passo 4: Subtraia o resultado 10
            // Passo 5: Se o resultado da subtração for igual ao Numero original da posição então ok! (DV1)
            base = nmrInscricao.substring(0, 3) + "0" + nmrInscricao.substring(3, 11);
            soma = 0;

            // The base is 12 characters: the first three digits, an inserted zero, then indexes
            // 3..10. Walking it right to left, peso rises to 2, is reset to 0 after use, then
            // rises to 1 on the next step, so weights alternate 2,1,2,1 from the rightmost
            // character.
            peso = 1;
            int produto, numero;

            for (indiceB = 11; indiceB >= 0; indiceB--) {
                peso = peso + 1;
                produto = peso * converterCharParaInt(base.charAt(indiceB));

                // A product of 10 or more is at most 18 (9 × 2), so subtracting 9 yields the sum
                // of its two digits, e.g. 14 becomes 5.
                if (produto >= 10) {
                    produto = produto - 9;
                }

                soma = soma + produto;

                if (peso == 2) {
                    peso = 0;
                }
            }
            numero = soma % 10;

            // Mapping remainder 0 to 10 makes the digit 0 rather than 10; otherwise it is 10 minus
            // the remainder, e.g. a sum of 43 gives 7.
            if (numero == 0) {
                numero = 10;
            }

            DV = 10 - numero;

            if (DV != converterCharParaInt(lastB.charAt(0))) {
                return false;
            }

            // CALCULAR SEGUNDO DIGITO VERIFICADOR // Passo 1: Multiplique os algarismos de bases pelos pesos correspondentes
            // Passo 2: Some os respectivos produtos.
            // Passo 3: Encontre o resto da divisão da soma por 11 (Base)
            // Passo 4: Subtraia o resultado 11
            // Passo 5: Se o resultado da subtração for igual ao Numero original da posição então ok! (DV2)
            /*
             Módulo 11 Peso A e B: 3 2 11 10 9 8 7 6 5 4 3 2
             */
            soma = 0;
            // The second pass reads the original first twelve characters right to left, including
            // the first check digit. peso runs 2..11 and wraps from 12 back to 2, so indexes 1 and
            // 0 receive 2 and 3.
            peso = 1;

            for (indiceB = 11; indiceB >= 0; indiceB--) {
                peso = peso + 1;
                if (peso == 12) {
                    peso = 2;
                }

                produto = peso * converterCharParaInt(nmrInscricao.charAt(indiceB));
                soma = soma + produto;
            }

            numero = soma % 11;

            // Remainders 0 and 1 become 11 so the digit is 0; otherwise it is 11 minus the
            // remainder, e.g. 9 gives 2.
            if ((numero == 0) || (numero == 1)) {
                numero = 11;
            }

            DV = 11 - numero;

            if (DV != converterCharParaInt(lastC.charAt(0))) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("MT")) {

            soma = 0;
            peso = 3;

            // Only a lower bound is checked here; longer inputs are handled by the length test
            // below.
            if (ie.length() < 9) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            // Inputs of 9 or 10 characters are left-padded with zeros to 11. Inputs of more than 11
            // characters skip this block and reach the final return false.
            if (ie.length() <= 11) {
                while (ie.length() <= 10) {
                    ie = "0".concat(ie);
                }

                int digitoMT[] = new int[11];

                for (int i = 0; i <= 10; i++) {
                    digitoMT[i] = converterCharParaInt(ie.charAt(i));
                }

                // Weights start at 3 and wrap from 1 to 9, giving 3,2,9,8,7,6,5,4,3,2 over indexes
                // 0..9; the check digit is at index 10. E.g. "123456789" is padded to
                // "00123456789".
                for (indiceB = 0; indiceB <= 9; indiceB++) {
                    soma += digitoMT[indiceB] * peso;
                    peso = peso - 1;

                    if (peso == 1) {
                        peso = 9;
                    }
                }

                resto = soma % 11;

                // Remainders 0 and 1 give 0; others give 11 minus the remainder.
                if (resto <= 1) {
                    DV = 0;
                } else {
                    DV = 11 - resto;
                }

                digito3 = digitoMT[10];

                if (DV != digito3) {
                    return false;
                } else {
                    return true;
                }
            }
        } else if (uf.equalsIgnoreCase("MS")) {

            soma = 0;
            resto = 0;
            peso = 9;

            if (ie.length() != 9) {
                return false;
            }

            base = ie.substring(0, 2);
            // The prefix test runs before the all-zero test, so nine zeros already fail here.
            if (!base.equals("28")) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            int digitoMS[] = new int[9];
            for (int i = 0; i <= 8; i++) {
                digitoMS[i] = converterCharParaInt(ie.charAt(i));
            }

            for (indiceB = 0; indiceB <= 7; indiceB++) {
                soma = soma + (digitoMS[indiceB] * peso);
                peso = peso - 1;
            }

            // Weights 9..2 over indexes 0..7; remainders 0 and 1 give 0, others 11 minus the
            // remainder.
            resto = (soma % 11);

            if (resto <= 1) {
                DV = 0;
            } else {
                DV = 11 - resto;
            }

            digito2 = digitoMS[8];

            if (DV != digito2) {
                return false;
            } else {
                return true;
            }

        } else if (uf.equalsIgnoreCase("PA")) {

            soma = 0;
            resto = 0;
            peso = 9;

            if (ie.length() != 9) {
                return false;
            }

            base = ie.substring(0, 2);
            // PA numbers must start with 15; the rest follows the nine-digit, weights 9..2 rule.
            if (!base.equals("15")) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            int digitoPA[] = new int[9];
            for (int i = 0; i <= 8; i++) {
                digitoPA[i] = converterCharParaInt(ie.charAt(i));
            }

            for (indiceB = 0; indiceB <= 7; indiceB++) {
                soma = soma + (digitoPA[indiceB] * peso);
                peso = peso - 1;
            }

            resto = soma % 11;

            if (resto <= 1) {
                DV = 0;
            } else {
                DV = 11 - resto;
            }

            digito2 = digitoPA[8];

            if (DV != digito2) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("PB")) {

            soma = 0;
            resto = 0;
            peso = 9;

            if (ie.length() != 9) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            int digitoPB[] = new int[9];
            for (int i = 0; i <= 8; i++) {
                digitoPB[i] = converterCharParaInt(ie.charAt(i));
            }

            for (indiceB = 0; indiceB <= 7; indiceB++) {
                soma = soma + (digitoPB[indiceB] * peso);
                peso = peso - 1;
            }

            // Remainders 0 and 1 give 0; otherwise 11 minus the remainder, compared with index 8.
            resto = soma % 11;

            if (resto <= 1) {
                DV = 0;
            } else {
                DV = 11 - resto;
            }

            digito2 = digitoPB[8];

            if (DV != digito2) {
                return false;
            } else {
                return true;
            }

        } else if (uf.equalsIgnoreCase("PR")) {

            soma = 0;
            resto = 0;
            peso = 3;

            if (ie.length() != 10) {
                return false;
            }

            if (ie.equals("0000000000")) {
                return false;
            }

            int digitoPR[] = new int[10];
            for (int i = 0; i <= 9; i++) {
                digitoPR[i] = converterCharParaInt(ie.charAt(i));
            }

            // The first check digit (index 8) uses weights 3,2,7,6,5,4,3,2 over indexes 0..7,
            // wrapping from 1 to 7.
            for (indiceB = 0; indiceB <= 7; indiceB++) {
                soma += digitoPR[indiceB] * peso;
                peso = peso - 1;

                if (peso == 1) {
                    peso = 7;
                }
            }

            resto = soma % 11;
            if (resto <= 1) {
                DV = 0;
            } else {
                DV = 11 - resto;
            }

            if (DV != digitoPR[8]) {
                return false;
            }

            soma = 0;
            peso = 4;

            // The second check digit (index 9) covers indexes 0..8, including the first check
            // digit, with weights 4,3,2,7,6,5,4,3,2.
            for (indiceB = 0; indiceB <= 8; indiceB++) {
                soma = soma + digitoPR[indiceB] * peso;
                peso = peso - 1;
                if (peso == 1) {
                    peso = 7;
                }
            }

            resto = soma % 11;
            if (resto <= 1) {
                DV = 0;
            } else {
                DV = 11 - resto;
            }

            if (DV != digitoPR[9]) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("PE")) {

            soma = 0;
            peso = 5;

            if (ie.length() != 14) {
                return false;
            }

            if (ie.equals("00000000000000")) {
                return false;
            }

            int digitoPE[] = new int[14];
            for (int i = 0; i <= 13; i++) {
                digitoPE[i] = converterCharParaInt(ie.charAt(i));
            }

            // The wrap happens at 0 rather than 1, so weight 1 is used: 5,4,3,2,1,9,8,7,6,5,4,3,2
            // over indexes 0..12.
            for (indiceB = 0; indiceB <= 12; indiceB++) {
                soma = soma + digitoPE[indiceB] * peso;
                peso = peso - 1;
                if (peso == 0) {
                    peso = 9;
                }
            }

            // Results above 9 lose 10: remainder 0 gives 11 and then 1, remainder 1 gives 10 and
            // then 0, and remainder 4 gives 7.
            int result = 11 - soma % 11;
            if (result > 9) {
                DV = result - 10;
            } else {
                DV = result;
            }

            if (DV != digitoPE[13]) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("PI")) {

            soma = 0;
            resto = 0;
            peso = 9;

            if (ie.length() != 9) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            int digitoPI[] = new int[9];
            for (int i = 0; i <= 8; i++) {
                digitoPI[i] = converterCharParaInt(ie.charAt(i));
            }

            for (indiceB = 0; indiceB <= 7; indiceB++) {
                soma = soma + (digitoPI[indiceB] * peso);
                peso = peso - 1;
            }

            // Same rule as the other nine-digit states: weights 9..2, with remainders 0 and 1
            // giving 0.
            resto = soma % 11;

            if (resto <= 1) {
                DV = 0;
            } else {
                DV = 11 - resto;
            }

            digito2 = digitoPI[8];

            if (DV != digito2) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("RJ")) {

            soma = 0;
            resto = 0;
            peso = 2;

            if (ie.length() != 8) {
                return false;
            }

            if (ie.equals("00000000")) {
                return false;
            }

            int digitoRJ[] = new int[8];

            for (int i = 0; i <= 7; i++) {
                digitoRJ[i] = converterCharParaInt(ie.charAt(i));
            }

            // Weights 2,7,6,5,4,3,2 over indexes 0..6; the single check digit is at index 7.
            for (indiceB = 0; indiceB <= 6; indiceB++) {
                soma += digitoRJ[indiceB] * peso;
                peso = peso - 1;

                if (peso == 1) {
                    peso = 7;
                }
            }

            resto = soma % 11;

            if (resto <= 1) {
                DV = 0;
            } else {
                DV = 11 - resto;
            }

            if (DV != digitoRJ[7]) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("RN")) {

            soma = 0;
            resto = 0;
            peso = 9;

            if (ie.length() != 9) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            int digitoRN[] = new int[9];
            for (int i = 0; i <= 8; i++) {
                digitoRN[i] = converterCharParaInt(ie.charAt(i));
            }

            for (indiceB = 0; indiceB <= 7; indiceB++) {
                soma = soma + (digitoRN[indiceB] * peso);
                peso = peso - 1;
            }

            // As in AL, the sum times 10 taken mod 11 is the digit itself, with 10 mapped to 0;
            // e.g. a sum of 50 gives 500 % 11 = 5.
            soma = soma * 10;

            resto = soma % 11;

            if (resto == 10) {
                DV = 0;
            } else {
                DV = resto;
            }

            if (DV != digitoRN[8]) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("RS")) {

            soma = 0;
            peso = 2;

            if (ie.length() != 10) {
                return false;
            }

            if (ie.equals("0000000000")) {
                return false;
            }

            // The first three digits must form a number from 1 to 467; parseInt throws
            // NumberFormatException if they are not digits. digito2 is reused here as a temporary.
            digito2 = Integer.parseInt(ie.substring(0, 3));
            if ((digito2 < 1) || (digito2 > 467)) {
                return false;
            }

            int digitoRS[] = new int[10];

            for (int i = 0; i <= 9; i++) {
                digitoRS[i] = converterCharParaInt(ie.charAt(i));
            }

            // Weights 2,9,8,7,6,5,4,3,2 over indexes 0..8, wrapping from 1 to 9.
            for (indiceB = 0; indiceB <= 8; indiceB++) {
                soma = soma + (digitoRS[indiceB] * peso);
                peso = peso - 1;

                if (peso == 1) {
                    peso = 9;
                }
            }

            // 11 minus the remainder; results of 10 and 11 map to 0.
            resto = 11 - (soma % 11);

            if (resto >= 10) {
                DV = 0;
            } else {
                DV = resto;
            }

            if (DV != digitoRS[9]) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("RO")) {

            String StrIE = ""; //Variável que armazenará o N.I.E.
            String peso1 = ""; //Dígito da posição (como String)
            String Digito = ""; //Dígito (após convertido para String)
            String verificador2 = ""; //Dígito verificador 2 (após convertido para String)

            int count = 0; //Variável responsável pela estrutura de repetição "for"
            int Peso = 0; //Responsável pelo peso do N.I.E.
            int MaxDig = 0; //Responsável pela quantidade de dígitos do N.I.E.
            int Total = 0; //Responsável por manter o total da multiplicação 
            int totalLoop = 0; //Responsável pelo total do loop da validação

            // Only digit characters are kept, so punctuated input such as dots and dashes is
            // accepted by the first check.
            for (count = 0; count <= ie.length() - 1; count++) {
                if (String.valueOf(ie.charAt(count)).matches("[0123456789]")) {
                    StrIE += ie.charAt(count);
                }
            }

            //Podendo possuir até 14 dígitos, quando possuir menos que isso preencher de zeros.
            while (StrIE.length() < 14) {
                StrIE = "0" + StrIE;
            }

            // Primeira Validação - Começando por Valores de Peso 6 e Máximo de Dígito N.I.E. -1                                         
            Peso = 6;
            // For a 14-digit string MaxDig is 12. Indexes 0..12 get weights
            // 6,5,4,3,2,9,8,7,6,5,4,3,2, and index 13 is the check digit.
            MaxDig = StrIE.length() - 2;

            // Calculando a validação
            Total = 0;
            for (count = 0; count <= MaxDig; count++) {
                peso1 = String.valueOf(StrIE.charAt(count));
                Digito = peso1;
                Total += (Integer.parseInt(Digito) * Peso);
                if (Peso > 2) {
                    Peso -= 1;
                } else {
                    Peso = 9;
                }
            }

            //Encontrando o dígito verificador.
            totalLoop = 11 - (Total % 11);
            // Results of 10 and 11 (remainders 1 and 0) reduce to 0 and 1.
            if (totalLoop >= 10) {
                totalLoop = totalLoop - 10;
            }
            verificador2 = String.valueOf(StrIE.charAt(13));

            //Verificar a primeira validação com o dígito da posição 14.
            if (totalLoop == Integer.parseInt(verificador2)) {
                // A match accepts regardless of the raw length, so a nine-digit input padded to 14
                // can also pass here.
                return true;
            }

            // Reached only when the padded check fails; the nine-digit rule then runs on the raw
            // input, which must be exactly nine characters.
            if (ie.length() != 9) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            int digitoRO[] = new int[9];
            for (int i = 0; i <= 8; i++) {
                digitoRO[i] = converterCharParaInt(ie.charAt(i));
            }

            // Segunda validação - formato de 9 dígitos, pesos de 6 a 2 a partir da quarta posição
            soma = 0;
            peso = 6;

            // Only indexes 3..7 enter the sum, weighted 6 down to 2; indexes 0..2 are ignored.
            for (indiceB = 3; indiceB <= 7; indiceB++) {
                soma += digitoRO[indiceB] * peso;
                peso = peso - 1;
            }

            // Remainder 0 gives 11 and then 1, remainder 1 gives 10 and then 0, others give 11
            // minus the remainder.
            DV = 11 - soma % 11;
            if (DV >= 10) {
                DV = DV - 10;
            }

            digito2 = digitoRO[8];
            if (DV != digito2) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("RR")) {
            soma = 0;

            if (ie.length() != 9) {
                return false;
            }

            base = ie.substring(0, 2);
            if (!base.equals("24")) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            int digitoRR[] = new int[9];
            for (int i = 0; i <= 8; i++) {
                digitoRR[i] = converterCharParaInt(ie.charAt(i));
            }

            for (indiceB = 0; indiceB <= 7; indiceB++) {
                // Weights equal position plus one, 1..8, and the sum mod 9 is compared directly
                // with index 8. E.g. digits 2,4,0,0,0,0,0,1 give 2 + 8 + 8 = 18, so the check
                // digit must be 0.
                soma = soma + digitoRR[indiceB] * (indiceB + 1);
            }

            resto = soma % 9;
            digito2 = digitoRR[8];

            if (resto != digito2) {
                return false;
            } else {
                return true;
            }

        } else if (uf.equalsIgnoreCase("SC")) {
            soma = 0;
            resto = 0;
            peso = 9;

            if (ie.length() != 9) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            int digitoSC[] = new int[9];
            for (int i = 0; i <= 8; i++) {
                digitoSC[i] = converterCharParaInt(ie.charAt(i));
            }

            for (indiceB = 0; indiceB <= 7; indiceB++) {
                soma = soma + digitoSC[indiceB] * peso;
                peso = peso - 1;
            }

            // Weights 9..2; remainders 0 and 1 give 0, others 11 minus the remainder.
            resto = soma % 11;

            if (resto <= 1) {
                DV = 0;
            } else {
                DV = 11 - resto;
            }

            if (DV != digitoSC[8]) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("SP")) {
            soma = 0;
            resto = 0;

            String nmrInscricao = ie;

            // TRATAMENTO PARA PRODUTOR RURAL
            if (nmrInscricao.substring(0, 1).toUpperCase().equals("P")) {
                String novNumero = nmrInscricao.substring(1, 9);

                int digitoPR[] = new int[12];
                for (int i = 0; i <= 7; i++) {
                    digitoPR[i] = converterCharParaInt(novNumero.charAt(i));
                }
                resto = (digitoPR[0] * 1) + (digitoPR[1] * 3) + (digitoPR[2] * 4)
                        + (digitoPR[3] * 5) + (digitoPR[4] * 6) + (digitoPR[5] * 7)
                        + (digitoPR[6] * 8) + (digitoPR[7] * 10);

                resto = resto % 11;

                digito2 = digitoPR[8]; //Primeiro digito verificador

                return false; // inscrição de produtor rural não é validada
            }

            // At least twelve characters are required; only the first twelve enter the checks.
            if (ie.length() < 12) {
                return false;
            }

            if (ie.equals("000000000000")) {
                return false;
            }

            int digitoSP[] = new int[12];
            for (int i = 0; i <= 11; i++) {
                digitoSP[i] = converterCharParaInt(ie.charAt(i));
            }

            // The first check digit (index 8) weights indexes 0..7 by 1,3,4,5,6,7,8,10. The
            // remainder itself, not 11 minus it, is the digit, with 10 mapped to 0; e.g. a sum of
            // 100 leaves 1.
            resto = (digitoSP[0] * 1) + (digitoSP[1] * 3) + (digitoSP[2] * 4)
                    + (digitoSP[3] * 5) + (digitoSP[4] * 6) + (digitoSP[5] * 7)
                    + (digitoSP[6] * 8) + (digitoSP[7] * 10);

            resto = resto % 11;

            if (resto >= 10) {
                DV = 0;
            } else {
                DV = resto;
            }

            digito2 = digitoSP[8]; //Primeiro digito verificador

            // A mismatch on the first digit skips this block and ends at the final false.
            if (DV == digito2) {
                // The second check digit (index 11) weights indexes 0..10, including the first
                // check digit, by 3,2,10,9,8,7,6,5,4,3,2; again the remainder is the digit, with
                // 10 mapped to 0.
                soma = (digitoSP[0] * 3) + (digitoSP[1] * 2) + (digitoSP[2] * 10)
                        + (digitoSP[3] * 9) + (digitoSP[4] * 8) + (digitoSP[5] * 7)
                        + (digitoSP[6] * 6) + (digitoSP[7] * 5) + (digitoSP[8] * 4)
                        + (digitoSP[9] * 3) + (digitoSP[10] * 2);

                soma = soma % 11;

                if (soma >= 10) {
                    DV = 0;
                } else {
                    DV = soma;
                }

                digito2 = digitoSP[11]; //Segundo digito verificador

                if (DV == digito2) {
                    return true;
                } else {
                    return false;
                }

            }
        } else if (uf.equalsIgnoreCase("SE")) {
            soma = 0;
            peso = 9;

            if (ie.length() != 9) {
                return false;
            }

            if (ie.equals("000000000")) {
                return false;
            }

            int digitoSE[] = new int[9];
            for (int i = 0; i <= 8; i++) {
                digitoSE[i] = converterCharParaInt(ie.charAt(i));
            }

            for (indiceB = 0; indiceB <= 7; indiceB++) {
                soma = soma + (digitoSE[indiceB] * peso);
                peso = peso - 1;
            }

            // digito2 holds 11 minus the remainder here; results of 10 and 11 become 0.
            digito2 = 11 - soma % 11;
            if (digito2 >= 10) {
                DV = 0;
            } else {
                DV = digito2;
            }

            if (DV != digitoSE[8]) {
                return false;
            } else {
                return true;
            }
        } else if (uf.equalsIgnoreCase("TO")) {

            int tamanho_brasao = 2;

            // TO accepts nine or eleven characters only.
            if ((ie.length() != 9) && (ie.length() != 11)) {
                return false;
            }

            String l_ieverdadeira = "";
            if (ie.length() == 9) {
                // Nine-character input gets "02" inserted after its first two characters to form
                // the eleven-character layout, e.g. "291234567" becomes "29021234567".
                l_ieverdadeira = ie.substring(0, 2) + "02" + ie.substring(2);
            } else {
                l_ieverdadeira = ie;
            }

            if (!l_ieverdadeira.equals("000000000")) {
                if (!l_ieverdadeira.equals("00000000000")) {
                    soma = 0;
                    peso = 9;
                    //gera os digitos verificadores
                    for (int i = 0; i < l_ieverdadeira.length() - 1; i++) {
                        // as posições 2 e 3 ficam fora do cálculo
                        if ((i != tamanho_brasao) && (i != (tamanho_brasao + 1))) {
                            // Indexes 2 and 3 are skipped. The other eight positions before the
                            // last (0, 1 and 4..9) are weighted 9 down to 2, and parseInt throws
                            // NumberFormatException on a non-digit.
                            soma += Integer.parseInt(String.valueOf(l_ieverdadeira.charAt(i))) * peso;
                            peso = peso - 1;
                        }
                    }
                    resto = soma % 11;
                    String l_brstr;

                    // Remainders 0 and 1 give "0"; others give 11 minus the remainder as text,
                    // e.g. remainder 5 gives "6". The result is compared as a string with the last
                    // character.
                    if (resto < 2) {
                        l_brstr = "0";
                    } else {
                        l_brstr = String.valueOf(11 - resto);
                    }

                    String b = l_ieverdadeira.substring((l_ieverdadeira.length() - 1), (l_ieverdadeira.length()));

                    if (!b.equals(l_brstr)) {
                        return false;
                    }

                    return true;
                }
            }
        }
        // Reached for an unrecognized state code and for paths that leave their branch without
        // returning: a GO prefix other than 10, 11 or 15, MT input longer than eleven characters,
        // an SP first check digit mismatch, and all-zero TO input.
        return false;
    }
}
