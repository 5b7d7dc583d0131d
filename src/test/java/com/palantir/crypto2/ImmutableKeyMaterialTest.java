/*
 * Checks the value behaviour expected of ImmutableKeyMaterial: the iv is copied on the way in and
 * out, equality and hash code follow the key and iv values across KeyMaterial implementations, and
 * the builder's error names the missing attribute.
 */
package com.palantir.crypto2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

public class ImmutableKeyMaterialTest {
  /**
   * The anonymous KeyMaterial below builds an equal key from the same bytes and algorithm, so
   * equality must rest on values rather than identity.
   */
  private static final SecretKey KEY = new SecretKeySpec(new byte[16], "AES");

  @Test
  public void ivIsCopiedInAndOut() {
    byte[] iv = {1, 2, 3};
    ImmutableKeyMaterial material = ImmutableKeyMaterial.of(KEY, iv);
    // Changing the caller's array and the returned array must both leave the stored iv at {1, 2,
    // 3}.
    iv[0] = 9;
    material.getIv()[1] = 9;
    assertArrayEquals(new byte[] {1, 2, 3}, material.getIv());
  }

  @Test
  public void equalityFollowsValues() {
    KeyMaterial other = new KeyMaterial() {
      @Override
      public SecretKey getSecretKey() {
        return new SecretKeySpec(new byte[16], "AES");
      }

      @Override
      public byte[] getIv() {
        return new byte[] {1, 2};
      }
    };
    ImmutableKeyMaterial material = ImmutableKeyMaterial.of(KEY, new byte[] {1, 2});
    // Copying a different implementation must give an equal object with the same hash code.
    ImmutableKeyMaterial copy = ImmutableKeyMaterial.copyOf(other);
    assertEquals(material, copy);
    assertEquals(material.hashCode(), copy.hashCode());
    // An iv differing in one byte, {1, 3} against {1, 2}, must break equality.
    assertNotEquals(material, copy.withIv(new byte[] {1, 3}));
  }

  @Test
  public void builderNamesMissingIv() {
    IllegalStateException e = assertThrows(IllegalStateException.class,
        () -> ImmutableKeyMaterial.builder().secretKey(KEY).build());
    // The message is expected to end with the missing attribute names in brackets, here only iv.
    assertTrue(e.getMessage(), e.getMessage().endsWith("[iv]"));
  }
}
