/*
 * Encodes key material as bytes and decodes it again. wrap writes four fields in order: the format
 * version, the secret key's algorithm name, the secret key wrapped under an RSA public key, and
 * the iv. The two arrays carry length prefixes. unwrap reads the same fields in the same order,
 * refuses any version other than 1, and unwraps the key under the matching private key. Crypto
 * failures surface as IllegalStateException and stream failures as UncheckedIOException.
 */
package com.palantir.crypto2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Version 1: the version, the key's algorithm, the key wrapped under RSA-OAEP, then the iv; the
 * arrays are prefixed with their lengths.
 */
final class KeySerializerV1 implements KeySerializer {
  private static final int VERSION = 1;
  /**
   * wrap and unwrap must use this same transformation, or the wrapped key cannot be recovered.
   */
  private static final String CIPHER = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

  @Override
  public byte[] wrap(KeyMaterial payload, PublicKey key) {
    SecretKey secretKey = payload.getSecretKey();
    try {
      Cipher cipher = Cipher.getInstance(CIPHER);
      cipher.init(Cipher.WRAP_MODE, key);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(VERSION);
      // The algorithm name is stored because unwrap needs it to rebuild the key; writeUTF adds a
      // two-byte length prefix.
      out.writeUTF(secretKey.getAlgorithm());
      writeArray(out, cipher.wrap(secretKey));
      writeArray(out, payload.getIv());
      out.flush();
      // For an AES key, a 2048-bit RSA pair and a 4-byte iv the result is 4 + (2+3) + (4+256) +
      // (4+4) = 277 bytes.
      return bytes.toByteArray();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Unable to wrap key material", e);
    } catch (IOException e) {
      throw new UncheckedIOException("Unable to write key material", e);
    }
  }

  @Override
  public KeyMaterial unwrap(byte[] payload, PrivateKey key) {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
    try {
      int version = in.readInt();
      // The version is checked first, so a payload in another format fails here instead of being
      // misread.
      if (version != VERSION) {
        throw new IllegalArgumentException(
            "Expected key material version " + VERSION + " but found " + version);
      }
      String algorithm = in.readUTF();
      byte[] wrappedKey = readArray(in);
      byte[] iv = readArray(in);
      Cipher cipher = Cipher.getInstance(CIPHER);
      cipher.init(Cipher.UNWRAP_MODE, key);
      // Cipher.SECRET_KEY asks for a secret key of the stored algorithm, which is then cast to
      // SecretKey.
      Key secretKey = cipher.unwrap(wrappedKey, algorithm, Cipher.SECRET_KEY);
      return ImmutableKeyMaterial.of((SecretKey) secretKey, iv);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Unable to unwrap key material", e);
    } catch (IOException e) {
      throw new UncheckedIOException("Unable to read key material", e);
    }
  }

  @Override
  public int getVersion() {
    return VERSION;
  }

  private static void writeArray(DataOutputStream out, byte[] array) throws IOException {
    out.writeInt(array.length);
    out.write(array);
  }

  private static byte[] readArray(DataInputStream in) throws IOException {
    // A payload shorter than its stated length makes readFully throw, which unwrap reports as
    // UncheckedIOException.
    byte[] array = new byte[in.readInt()];
    in.readFully(array);
    return array;
  }
}
