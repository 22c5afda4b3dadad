/*
 * Formats bytes as colon-separated hex and uses that to build the SHA-1 fingerprint of the app's
 * signing certificate.
 */
package com.ai.images.generation.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AppUtils {
    /**
     * Each byte becomes two uppercase hex digits, joined by colons; {0x0A, -1} gives 0A:FF.
     * Integer.toHexString sign-extends negative bytes to eight digits (ffffffff for -1), so only
     * the last two are kept, and single digits get a leading zero.
     */
    public static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
            if (i < (arr.length - 1)) str.append(':');
        }
        return str.toString();
    }

    public static String getSignature(Context context) {
        String sig = null;
        InputStream input = null;
        String pkg = context.getPackageName();

        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Only the first signature in the package info is used.
        byte[] cert_input = pi.signatures[0].toByteArray();
        input = new ByteArrayInputStream(cert_input);

        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // The hash covers the whole encoded certificate and gives 20 bytes, so the result is
            // 59 characters: 40 hex digits and 19 colons.
            byte[] publicKey = md.digest(c.getEncoded());
            sig = byte2HexFormatted(publicKey);
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            // Errors are printed and not rethrown; a digest failure leaves sig null.
            e.printStackTrace();
        }

        return sig;
    }


}
