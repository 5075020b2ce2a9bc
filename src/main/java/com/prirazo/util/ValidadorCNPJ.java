package com.prirazo.util;

/**
 * The Class ValidadorCNPJ, funcionalidade para validar CNPJ em java.
 */
public final class ValidadorCNPJ {
    /**
     * Default Constructor.
     */
    private ValidadorCNPJ() {
        super();
    }

    /**
     * Valida CNPJ
     *
     * @param cnpj the cnpj to valida
     * @return true (CNPJ valido) e false (CNPJ invalido)
     */
    public static boolean validar(final String cnpj) {

        // considera-se erro CNPJ formado somente por zeros
        final String CNPJ_NULLO = "00000000000000";
        int soma = 0, dig;
        String cnpjStr;

        // testa se ha caracteres para nao estourar exception.
        if (cnpj.isEmpty()) {
            return false;
        }

        try {

            // Removes . / - and spaces. Other non-digits stay and make the CNPJ invalid.
            cnpjStr = cnpj.replace('.', ' ');
            cnpjStr = cnpjStr.replace('/', ' ');
            cnpjStr = cnpjStr.replace('-', ' ');
            cnpjStr = cnpjStr.replaceAll(" ", "");

            //o cnpj é composto somente por zeros
            if (cnpjStr.equalsIgnoreCase(CNPJ_NULLO)) {
                return false;
            }

            // o cnpj é diferente de 14 caracteres ou contem caracteres que nao sao digitos
            if (cnpjStr.length() != 14 || !cnpjStr.matches("[0-9]+")) {
                return false;
            }

            // The first 12 chars are kept. The two recalculated digits are appended, and the
            // result must equal the whole input.
            String cnpjCalc = cnpjStr.substring(0, 12);

            char[] chCNPJ = cnpjStr.toCharArray();

            // primeira parte da validacao.
            for (int i = 0; i < 4; i++) {
                if (chCNPJ[i] - 48 >= 0 && chCNPJ[i] - 48 <= 9) {
                    dig = (chCNPJ[i] - 48);

                    // First check digit weights: 5,4,3,2 for positions 0–3, then 9 down to 2 for
                    // positions 4–11.
                    soma += dig * (6 - (i + 1));
                }
            }

            for (int i = 0; i < 8; i++) {
                if (chCNPJ[i + 4] - 48 >= 0 && chCNPJ[i + 4] - 48 <= 9) {
                    dig = (chCNPJ[i + 4] - 48);

                    soma += dig * (10 - (i + 1));
                }
            }

            int resto = soma % 11;

            // A remainder of 0 or 1 gives 11 or 10 here, which becomes digit 0.
            dig = 11 - resto;

            // primeiro digito
            cnpjCalc += ((dig == 10 || dig == 11) ? "0" : Integer.toString(dig));

            soma = 0;
            // segunda parte da validacao.
            for (int i = 0; i < 5; i++) {
                if (chCNPJ[i] - 48 >= 0 && chCNPJ[i] - 48 <= 9) {
                    dig = (chCNPJ[i] - 48);

                    // Second check digit weights: 6 down to 2 for positions 0–4, then 9 down to 2
                    // for positions 5–12. Position 12 is the first check digit.
                    soma += dig * (7 - (i + 1));
                }
            }
            for (int i = 0; i < 8; i++) {
                if (chCNPJ[i + 5] - 48 >= 0 && chCNPJ[i + 5] - 48 <= 9) {
                    dig = (chCNPJ[i + 5] - 48);

                    soma += dig * (10 - (i + +1));
                }
            }

            resto = soma % 11;

            dig = 11 - resto;

            cnpjCalc += ((dig == 10 || dig == 11) ? "0" : Integer.toString(dig));

            // true se CNPJ for igual ao recalculado.
            return cnpjStr.equals(cnpjCalc);
        } catch (Exception ex) {

            System.err.println("Erro: " + ex);
            return false;
        }
    }

}
