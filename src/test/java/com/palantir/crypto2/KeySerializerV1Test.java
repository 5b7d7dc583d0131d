/*
 * Checks KeySerializerV1 on three inputs: a round trip, a private key from another pair, and a
 * payload with a changed version. It also supplies the RSA pair and AES key helpers used by the
 * storage test.
 */
package com.palantir.crypto2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import org.junit.Test;

public class KeySerializerV1Test {
  private final KeySerializer serializer = new KeySerializerV1();
  private final KeyPair pair = rsaPair();
  private final KeyMaterial material = KeyMaterial.of(aesKey(), new byte[] {1, 2, 3, 4});

  @Test
  public void unwrapsWhatWasWrapped() {
    byte[] wrapped = serializer.wrap(material, pair.getPublic());
    assertEquals(material, serializer.unwrap(wrapped, pair.getPrivate()));
  }

  @Test
  public void otherPrivateKeyThrows() {
    byte[] wrapped = serializer.wrap(material, pair.getPublic());
    // A freshly generated pair's private key cannot unwrap the key. Only RuntimeException is
    // asserted, which covers both exception types unwrap throws.
    assertThrows(RuntimeException.class,
        () -> serializer.unwrap(wrapped, rsaPair().getPrivate()));
  }

  @Test
  public void otherVersionIsRefused() {
    byte[] wrapped = serializer.wrap(material, pair.getPublic());
    // The version is a big-endian int, so its last byte is at index 3.
    wrapped[3] = 2;
    // Changing the version from 1 to 2 trips the version check before any decryption.
    assertThrows(IllegalArgumentException.class,
        () -> serializer.unwrap(wrapped, pair.getPrivate()));
  }

  /**
   * The helpers turn checked exceptions into IllegalStateException so they can be called from
   * field initializers and other tests.
   */
  static KeyPair rsaPair() {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      return generator.generateKeyPair();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static SecretKey aesKey() {
    try {
      return KeyGenerator.getInstance("AES").generateKey();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
