/*
 * Hashes text to lowercase hex digests, converts text to and from Base64, and applies XOR ciphers
 * that turn each character into a string of binary digits. In the XOR ciphers, each text
 * character's binary digits are combined position by position with those of a key character, and
 * the key is reused in a cycle. criptografartexto and decriptografarTexto form a pair: feeding the
 * list from the first into the second with the same key rebuilds the text, because XOR with the
 * same bits undoes itself. No method keeps state between calls.
 */
package com.prirazo.util;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class Criptografia {
    /**
     * Algorithm name that can be passed to gerarHash.
     */
    public static final String SHA256 = "SHA-256";

    /**
     * Takes the bytes in the platform default charset, unlike the commons-codec helpers, which use
     * UTF-8. Returns null when the runtime has no digest with that name.
     */
    public static String gerarHash(String password, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(password.getBytes());
            byte[] passwordDigest = digest.digest();
            return stringHexa(passwordDigest);
        } catch (NoSuchAlgorithmException e) {
            // Algoritmo inválido
            return null;
        }
    }

    /**
     * Rebuilds each byte as an unsigned value from 0 to 255 out of its two nibbles. For example,
     * byte -1 gives 240 | 15 = 255, which becomes "ff".
     */
    private static String stringHexa(byte[] passwordDigest) {
        StringBuilder s = new StringBuilder();
        for(byte b : passwordDigest) {
            int parteAlta = ((b >> 4) & 0xF) << 4;
            int parteBaixa = b & 0xF;
            // A zero high nibble means the value is below 16, and toHexString would give one
            // digit, so a leading '0' keeps two chars per byte: 0x0A becomes "0a".
            if (parteAlta == 0) {
                s.append('0');
            }
            s.append(Integer.toHexString(parteAlta | parteBaixa));
        }
        return s.toString();
    }

    public static String criptografar(String texto){
        int i = 0;
        String textoCriptografado = "";
        for(int j = 0; j < texto.length(); j++){
            // Cycles through the six key characters, so the seventh text character reuses the
            // first key character.
            if(i == 6) {
                i = 0;
            }
            // The binary string is read back as a decimal number so that %08d can left-pad it with
            // zeros. For example, 'A' gives "1000001", which becomes "01000001". Characters above
            // 1023 have 11 or more binary digits, do not fit in an int, and throw
            // NumberFormatException.
            textoCriptografado = String.format("%s%s,", textoCriptografado,
                    ouExclusivo(String.format("%08d", Integer.parseInt(Integer.toBinaryString(texto.charAt(j)))),
                            String.format("%08d", Integer.parseInt(Integer.toBinaryString("LnA7&~".charAt(i))))));
            ++i;
        }
        // Drops the trailing comma. An empty text throws here, because substring(0, -1) is out of
        // range.
        return textoCriptografado.substring(0, textoCriptografado.length()-1);
    }

    /**
     * XORs two digit strings digit by digit. It reads binario2 at every index of binario1, so
     * binario2 must be at least as long.
     */
    private static String ouExclusivo(String binario1, String binario2){
        String binario = "";
        for(int i = 0; i < binario1.length(); i++){
            binario = String.format("%s%s", binario,
                    Integer.parseInt(String.valueOf(binario1.charAt(i))) ^ Integer.parseInt(String.valueOf(binario2.charAt(i))));
        }
        return binario;
    }

    /**
     * BigInteger with signum 1 reads the 16 digest bytes as a non-negative number.
     */
    @Deprecated
    public static String getMd5HashJava(String senha){
        try {
            MessageDigest algoritmo = MessageDigest.getInstance("MD5");
            byte[] backHash = algoritmo.digest(senha.getBytes());
            BigInteger integer = new BigInteger(1,backHash);
            String digest = integer.toString(16);
            // toString(16) drops leading zeros, so this pads back to 32 hex chars.
            while (digest.length() < 32) {
                digest = String.format("0%s", digest);
            }
            return digest;
        } catch (NoSuchAlgorithmException e) {
            Log.e("getMd5HashJava", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * commons-codec hashes the UTF-8 bytes and Hex.encodeHex gives lowercase digits.
     */
    public static String getMd5Hash(String senha) {
        return new String(Hex.encodeHex(DigestUtils.md5(senha)));
    }

    public static String getSha1Hash(String senha) {
        return new String(Hex.encodeHex(DigestUtils.sha1(senha)));
    }

    public static String getSha256Hash(String senha) {
        return new String(Hex.encodeHex(DigestUtils.sha256(senha)));
    }

    public static String getSha512Hash(String senha) {
        try{
            MessageDigest algorithm = MessageDigest.getInstance("SHA-512");
            // Formatting with %s turns a null argument into the text "null", which is then hashed.
            algorithm.update(String.format("%s", senha).getBytes());
            byte messageDigest[] = algorithm.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                int parteAlta = ((aMessageDigest >> 4) & 0xf) << 4;
                int parteBaixa = aMessageDigest & 0xf;
                if (parteAlta == 0) hexString.append('0');
                hexString.append(Integer.toHexString(parteAlta | parteBaixa));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns "" on failure, whereas gerarHash returns null.
            return "";
        }
    }

    /**
     * With Base64.DEFAULT the output is wrapped into lines and ends with a newline.
     */
    public static String encodeBase64(String senha) {
        byte[] arrayBytes = null;
        try {
            arrayBytes = senha.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(arrayBytes, Base64.DEFAULT);
    }

    /**
     * Malformed Base64 input makes Base64.decode throw IllegalArgumentException, which is not
     * caught.
     */
    public static String decodeBase64(String senha) {
        byte[] data = Base64.decode(senha, Base64.DEFAULT);
        String text = null;
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Produces one binary-digit string per text character. A non-empty text with an empty key
     * throws on the array access, because index 0 does not exist.
     */
    public static ArrayList<String> criptografartexto(String texto, String senha) {
        ArrayList<String> lista = new ArrayList<String>();
        int i = 0;
        for(char caractere : texto.toCharArray()) {
            if(i == senha.length()) {
                i = 0;
            }
            lista.add(
                    ouExclusivo2(
                            StringUtils.preencheZerosEsquerda(Integer.toBinaryString(caractere), 8),
                            StringUtils.preencheZerosEsquerda(Integer.toBinaryString(senha.toCharArray()[i]), 8)
                    )
            );
            ++i;
        }
        return lista;
    }

    /**
     * Reverses criptografartexto: it applies the same key character at the same position and then
     * parses the result as base 2 back to a char.
     */
    public static String decriptografarTexto(ArrayList<String> lista, String senha) {
        int i = 0;
        String textoRetorno = "";
        for(String binario : lista) {
            if(i == senha.length()) {
                i = 0;
            }
            textoRetorno = String.format(
                    "%s%s", textoRetorno, (char) Integer.parseInt(
                            ouExclusivo2(StringUtils.preencheZerosEsquerda(Integer.toBinaryString(senha.toCharArray()[i]), 8), binario),
                            2));
            ++i;
        }
        return textoRetorno;
    }

    /**
     * Subtracting a '0' or '1' char from another gives 0 or 1, because 48 and 49 differ only in
     * the lowest bit. For example, '1' ^ '0' is 1.
     */
    private static String ouExclusivo2(String binario1, String binario2) {
        int i = 0;
        String binario = "";
        for(char c : binario1.toCharArray()) {
            binario = String.format("%s%s",binario, c ^ binario2.toCharArray()[i]);
            ++i;
        }
        return binario;
    }
}
