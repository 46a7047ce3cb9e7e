/*
 * Copies an APK into a new file and gives the copy a fresh signature. sign loads the certificate
 * and key from resources, digests every file entry into a manifest, and digests each manifest
 * section into the signature file. It then signs that file and writes the three META-INF files,
 * and a second pass copies the entries. header, der and pkcs7 build the text and binary pieces.
 */
package net.elrenix.project.signing;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Signs an APK with the app's debug key (JAR signing: META-INF/MANIFEST.MF, CERT.SF and a PKCS#7
 * CERT.RSA whose signature RsaSigner makes). The key and certificate ship with the app as
 * testkey.pk8.pem and testkey.x509.pem beside this class. An old signature in the input is dropped.
 */
public class ApkSigner {
    /**
     * Ready-made DER pieces that pkcs7 puts in as they stand.
     */
    private static final byte[] OID_SIGNED_DATA = {0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07, 0x02};
    private static final byte[] OID_DATA = {0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x07, 0x01};
    private static final byte[] OID_SHA1 = {0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a};
    private static final byte[] OID_RSA = {0x06, 0x09, 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x01, 0x01};
    private static final byte[] NULL = {0x05, 0x00}, VERSION_1 = {0x02, 0x01, 0x01};

    public static void sign(String inputApkPath, String outputApkPath) throws IOException, GeneralSecurityException {
        X509Certificate certificate;
        try (InputStream in = ApkSigner.class.getResourceAsStream("testkey.x509.pem")) {
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        String pem = new String(readAll(ApkSigner.class.getResourceAsStream("testkey.pk8.pem")), StandardCharsets.US_ASCII);
        // Strips the PEM BEGIN/END lines and all whitespace, so only the base64 body holding the
        // PKCS#8 key bytes is decoded.
        byte[] pkcs8 = Base64.decode(pem.replaceAll("-----[A-Z ]+-----|\\s", ""), Base64.DEFAULT);
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8));

        try (ZipFile zip = new ZipFile(inputApkPath);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(outputApkPath)))) {
            StringBuilder manifest = new StringBuilder("Manifest-Version: 1.0\r\nCreated-By: 1.0 (Elrenix)\r\n\r\n");
            StringBuilder signatureFile = new StringBuilder();
            // One digest object serves every input, because digest() returns the hash and then
            // resets.
            MessageDigest sha1 = MessageDigest.getInstance("SHA1");
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                // Directories carry no data and old signature files are being replaced, so both
                // are left out here and in the copy. This also keeps the new META-INF names from
                // being written twice, which ZipOutputStream rejects.
                if (entry.isDirectory() || isSignatureFile(entry.getName())) continue;
                // A SHA-1 digest is 20 bytes, or 28 base64 characters, so the digest line stays
                // under 72 bytes and only the Name line can need wrapping.
                String section = header("Name: " + entry.getName()) + "SHA1-Digest: " + base64(sha1.digest(readAll(zip.getInputStream(entry)))) + "\r\n\r\n";
                manifest.append(section);
                // Each signature-file digest covers the whole manifest section, blank line
                // included, so section must be exactly the text added to the manifest.
                signatureFile.append(header("Name: " + entry.getName())).append("SHA1-Digest: ")
                        .append(base64(sha1.digest(section.getBytes(StandardCharsets.UTF_8)))).append("\r\n\r\n");
            }
            byte[] manifestBytes = manifest.toString().getBytes(StandardCharsets.UTF_8);
            // The signature file needs the finished manifest's digest, and the signature needs the
            // finished signature file, which fixes this order.
            byte[] sfBytes = ("Signature-Version: 1.0\r\nCreated-By: 1.0 (Elrenix)\r\nSHA1-Digest-Manifest: "
                    + base64(sha1.digest(manifestBytes)) + "\r\n\r\n" + signatureFile).getBytes(StandardCharsets.UTF_8);
            RsaSigner signer = RsaSigner.getInstance();
            signer.init(key);
            signer.update(sfBytes);
            byte[] signature = signer.sign();

            // The META-INF files go first and the entries after them, which is why the input is
            // read twice. Every entry is written under a new ZipEntry, so ZipOutputStream's
            // default compression applies to all of them.
            put(out, "META-INF/MANIFEST.MF", manifestBytes);
            put(out, "META-INF/CERT.SF", sfBytes);
            put(out, "META-INF/CERT.RSA", pkcs7(certificate, signature));
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (entry.isDirectory() || isSignatureFile(entry.getName())) continue;
                put(out, entry.getName(), readAll(zip.getInputStream(entry)));
            }
        }
    }

    private static boolean isSignatureFile(String name) {
        // Matches only files directly inside META-INF ending in upper-case SF, RSA, DSA or EC. For
        // example, "META-INF/CERT.SF" matches, but "META-INF/sub/A.SF" and "META-INF/cert.sf" do
        // not.
        return name.equals("META-INF/MANIFEST.MF") || name.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)");
    }

    /** A manifest header line, wrapped at 72 bytes with continuation lines. */
    private static String header(String line) {
        byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first line takes 72 bytes and each continuation line takes 71 after its leading
        // space, so no line runs past 72 bytes before its CRLF. A 100-byte line becomes 72 bytes,
        // a CRLF, then a space and the last 28 bytes.
        for (int start = 0, width = 72; start < bytes.length; start += width, width = 71) {
            if (start > 0) out.write(new byte[]{'\r', '\n', ' '}, 0, 3);
            out.write(bytes, start, Math.min(width, bytes.length - start));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8) + "\r\n";
    }

    /** PKCS#7 SignedData holding the certificate and the SHA1withRSA signature of the signature file. */
    private static byte[] pkcs7(X509Certificate certificate, byte[] signature) throws GeneralSecurityException {
        byte[] sha1 = der(0x30, OID_SHA1, NULL);
        byte[] signerInfo = der(0x30, VERSION_1,
                der(0x30, certificate.getIssuerX500Principal().getEncoded(), der(0x02, certificate.getSerialNumber().toByteArray())),
                sha1, der(0x30, OID_RSA, NULL), der(0x04, signature));
        // The content part names its type but holds no content, because the signed bytes are
        // CERT.SF itself. The signer is identified by the certificate's issuer and serial number.
        byte[] signedData = der(0x30, VERSION_1, der(0x31, sha1), der(0x30, OID_DATA),
                der(0xa0, certificate.getEncoded()), der(0x31, signerInfo));
        return der(0x30, OID_SIGNED_DATA, der(0xa0, signedData));
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) content.write(part, 0, part.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = content.size();
        // Lengths under 128 take one byte. Longer ones take 0x80 plus the count of length bytes,
        // then the length high byte first, with write keeping only the low 8 bits of each shift:
        // 300 content bytes give 0x82, 0x01, 0x2C.
        if (length < 0x80) {
            out.write(length);
        } else {
            int bytes = length > 0xffff ? 3 : length > 0xff ? 2 : 1;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) out.write(length >> (8 * i));
        }
        out.write(content.toByteArray(), 0, content.size());
        return out.toByteArray();
    }

    private static void put(ZipOutputStream out, String name, byte[] data) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // The given stream is always closed here, so callers pass a fresh stream and never close
        // it themselves.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
