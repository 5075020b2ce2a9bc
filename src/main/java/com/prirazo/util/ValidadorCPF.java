package com.prirazo.util;

/**
 * The Class ValidadorCPF, funcionalidade para validar CPF em java.
 */
public final class ValidadorCPF {

    /**
     * Default Constructor.
     */
    private ValidadorCPF() {
        super();
    }

    /**
     * It validates CPF code.
     *
     * @param pCPFCode with cpf with '.' and '-'.
     * @return true in case of valid CPF code.
     */
    public static boolean validar(final String pCPFCode) {

        String invalidCPFs[] = {"00000000000", "11111111111", "22222222222",
                "33333333333", "44444444444", "55555555555", "66666666666",
                "77777777777", "88888888888", "99999999999"};

        int baseNumbersLength = 9;
        String temp2;

        int aux = 1, aux2 = 0, digit1, digit2;

        // testa se ha caracteres para nao estourar exception.
        if (pCPFCode.isEmpty()) {
            return false;
        }

        try {

            // Only . - and spaces are removed before the length check.
            temp2 = pCPFCode.replace('.', ' ');
            temp2 = temp2.replace('-', ' ');
            temp2 = temp2.replaceAll(" ", "");

            // O cpf nao possui 11 caracteres nos numeros.
            if (temp2.length() != 11) {
                return false;
            }

            // verifica se eh um cpf invalido previamente conhecido
            for (int i = 0; i < invalidCPFs.length; i++) {
                // Repeated-digit strings pass the checksum. For example, 11111111111 yields check
                // digits 1 and 1, so they are rejected here.
                if (temp2.equalsIgnoreCase(invalidCPFs[i])) {
                    return false;
                }
            }

            while (aux < (temp2.length() - 1)) {

                // Reads digits 0–8 with weights 10 down to 2. A non-digit throws
                // NumberFormatException, which the catch turns into false.
                digit1 = Integer.valueOf(temp2.substring(aux - 1, aux));

                aux2 += (((baseNumbersLength + 2) - aux)) * digit1;
                aux++;
            }

            // primeiro digito calculado.
            int resto = aux2 % 11;

            // A remainder below 2 gives digit 0.
            digit1 = resto < 2 ? 0 : (11 - resto);

            aux2 = 0;
            aux = 1;

            while (aux < temp2.length() - 1) {
                digit2 = Integer.valueOf(temp2.substring(aux - 1, aux));

                // Weights 11 down to 3 over the same nine digits. The first check digit's weight 2
                // is added in the remainder below.
                aux2 += (((baseNumbersLength + 3) - aux)) * digit2;

                aux++;
            }

            // segudo digito calculado.
            resto = (aux2 + 2 * digit1) % 11;

            digit2 = resto < 2 ? 0 : (11 - resto);

            // true se os ültimos dois numeros encontrados sao iguais
            // aos calculados.
            return temp2.substring(temp2.length() - 2, temp2.length()).equals(
                    String.valueOf(digit1) + String.valueOf(digit2));

        } catch (Exception e) {
            System.err.println("Erro: " + e);
            return false;
        }
    }
}
