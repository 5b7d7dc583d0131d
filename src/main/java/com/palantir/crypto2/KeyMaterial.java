package com.palantir.crypto2;

import javax.crypto.SecretKey;

/**
 * A symmetric secret key together with the iv used with it.
 */
public abstract class KeyMaterial {

  /**
   * @return The secret key
   */
  public abstract SecretKey getSecretKey();

  /**
   * @return The iv
   */
  public abstract byte[] getIv();

  /**
   * Creates immutable key material; public because {@link ImmutableKeyMaterial} is package-private.
   * @param secretKey The secret key
   * @param iv The iv, copied
   * @return An immutable KeyMaterial instance
   */
  public static KeyMaterial of(SecretKey secretKey, byte[] iv) {
    // Equality and hash code of the result follow the key and iv values, not the instance.
    return ImmutableKeyMaterial.of(secretKey, iv);
  }
}
